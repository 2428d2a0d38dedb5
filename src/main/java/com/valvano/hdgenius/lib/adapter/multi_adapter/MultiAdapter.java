/*
 * Shows a list of mixed item types in a grid, taking each row's layout and column span from the
 * item's class through a MultiHelper. getItemViewType returns the registered layout id itself, and
 * onCreateViewHolder inflates that id, so the view type and the layout are the same number. The
 * constructor hooks up a PagedList source for change reports, installs a GridLayoutManager and
 * sets itself on the RecyclerView. Layouts and spans must be registered before rows are laid out,
 * because both lookups happen then.
 */
package com.valvano.hdgenius.lib.adapter.multi_adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valvano.hdgenius.lib.adapter.AdapterHelper;
import com.valvano.hdgenius.lib.adapter.BaseViewHolder;

import java.util.List;

public class MultiAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;
    private List mSourceList;
    private MultiHelper mMultiHelper;

    public MultiAdapter(RecyclerView recyclerView, List sourceList) {
        this(recyclerView, sourceList, 1);
    }

    public MultiAdapter(RecyclerView recyclerView, List sourceList, int maxSpan) {
        mContext = recyclerView.getContext();
        mSourceList = sourceList;
        mMultiHelper = new MultiHelper();
        AdapterHelper.setPagedListCallback(mSourceList, this);
        initLayoutManager(recyclerView, maxSpan);
        recyclerView.setAdapter(this);
    }


    private void initLayoutManager(RecyclerView recyclerView, int maxSpan) {
        GridLayoutManager manager = new GridLayoutManager(mContext, maxSpan);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Looked up by the item's exact runtime class, so a subclass needs its own
                // registration; a class with no registered span gets 0.
                return mMultiHelper.getSpanWithClass(mSourceList.get(position).getClass());
            }
        });
        recyclerView.setLayoutManager(manager);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

    }

    protected Object getItem(int position) {
        return mSourceList.get(position);
    }

    @Override
    public int getItemCount() {
        return mSourceList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mMultiHelper.getLayoutWithClass(getItem(position).getClass());
    }

    public void registerClassAndLayout(Class clazz, @LayoutRes int layoutId) {
        mMultiHelper.registerClassAndLayout(clazz, layoutId);
    }

    public void registerClassAndSpan(Class clazz, int span) {
        mMultiHelper.registerClassAndSpan(clazz, span);
    }


}
