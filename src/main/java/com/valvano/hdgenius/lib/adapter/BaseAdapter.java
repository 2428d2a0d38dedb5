/*
 * Binds a list to a RecyclerView through one row layout, and subclasses fill each row from its
 * item. Without a DiffUtil.ItemCallback, rows come straight from mSourceData and a new list
 * triggers a full refresh. With a DiffUtil.ItemCallback, an AsyncListDiffer works out the changes
 * and holds the list that rows are read from. A PagedList source also reports its own edits
 * through AdapterHelper, and the registerRecyclerView overloads attach the adapter and a layout
 * manager in one call.
 */
package com.valvano.hdgenius.lib.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.recyclerview.extensions.AsyncDifferConfig;
import android.support.v7.recyclerview.extensions.AsyncListDiffer;
import android.support.v7.util.AdapterListUpdateCallback;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    public List<T> mSourceData;
    @LayoutRes
    protected int mViewLayout;
    public Context mContext;

    /**
     * Null unless the diffing constructor ran; every read of the rows checks it to choose which
     * list to use.
     */
    private AsyncListDiffer<T> mHelper;

    public BaseAdapter(@LayoutRes int viewLayout, List<T> sourceData) {
        this.mViewLayout = viewLayout;
        this.mSourceData = sourceData;
        AdapterHelper.setPagedListCallback(this.mSourceData, this);
    }

    public BaseAdapter(int viewLayout, List<T> sourceData, @NonNull DiffUtil.ItemCallback<T> diffCallBack) {
        this(viewLayout, sourceData);

        mHelper = new AsyncListDiffer<>(new AdapterListUpdateCallback(this),
                new AsyncDifferConfig.Builder<>(diffCallBack).build());
        // Runs once the differ exists, so the first list goes to the differ instead of to
        // notifyDataSetChanged.
        submitList(sourceData);
    }


    public void submitList(List<T> sourceData) {
        this.mSourceData = sourceData;
        AdapterHelper.setPagedListCallback(this.mSourceData, this);
        if (mHelper != null) {
            // The differ compares the lists off the main thread and posts the row changes through
            // AdapterListUpdateCallback; AsyncListDiffer ignores a second submit of the same list
            // instance.
            mHelper.submitList(sourceData);
        } else {
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Set only when a row is created, so mContext is null before the first row exists.
        mContext = parent.getContext();
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(mViewLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        onBindViewHolder(holder, getItem(position), position);
    }

    protected T getItem(int position) {
        // With a differ, rows come from its list, which changes only when it reports the change.
        return mHelper != null ? mHelper.getCurrentList().get(position) : mSourceData.get(position);
    }

    @Override
    public int getItemCount() {
        return mHelper != null ? mHelper.getCurrentList().size() : mSourceData.size();
    }

    public <E extends BaseAdapter> E registerRecyclerView(RecyclerView recyclerView){
        return registerRecyclerView(recyclerView, LinearLayoutManager.VERTICAL);
    }


    public <E extends BaseAdapter> E registerRecyclerView(RecyclerView recyclerView, int orientation){
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(orientation);
        return registerRecyclerView(recyclerView,layoutManager);
    }

    public <E extends BaseAdapter> E registerRecyclerView(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
        recyclerView.setAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        // The cast follows the type the caller assigns the result to, so assigning to an unrelated
        // adapter type fails with ClassCastException at the call site.
        return (E)this;
    }

    public abstract void onBindViewHolder(@NonNull BaseViewHolder holder, T item, int position);

}
