package com.valvano.hdgenius.lib.adapter;

import com.valvano.hdgenius.lib.adapter.multi_adapter.MultiAdapter;

import java.util.List;

/**
 * Connects a PagedList source to an adapter so that list edits become RecyclerView change
 * notifications.
 */
public class AdapterHelper {
    /**
     * Only a PagedList gets a callback. Any other list is left untouched, so its adapter has to be
     * notified by whoever changes it.
     */
    public static <T> void setPagedListCallback(final List<T> sourceData, final BaseAdapter<T> adapter) {
        if (!(sourceData instanceof PagedList)) return;
        // The adapter reads the list live, so it is notified at once, on the thread that edits the
        // list. That has to be the thread the RecyclerView runs on.
        ((PagedList<T>) sourceData).setCallback(new PagedList.Callback() {
            @Override
            public void onInserted(final int position, final int count) {
                adapter.notifyItemRangeInserted(position, count);
                // Every row from the insert point to the end has moved and is rebound. For
                // example, after inserting 2 at 3, a size of 10 rebinds rows 3 to 9.
                adapter.notifyItemRangeChanged(position, sourceData.size() - position);
            }

            @Override
            public void onRemoved(final int position, final int count) {
                adapter.notifyItemRangeRemoved(position, count);
                // Rebinds every remaining row, not only the ones after the removal point.
                adapter.notifyItemRangeChanged(0, sourceData.size());
            }
        });
    }

    /**
     * Raw-typed counterpart for MultiAdapter, whose list holds mixed item classes.
     */
    public static void setPagedListCallback(final List sourceData, final MultiAdapter adapter) {
        if (!(sourceData instanceof PagedList)) return;
        ((PagedList) sourceData).setCallback(new PagedList.Callback() {
            @Override
            public void onInserted(final int position, final int count) {
                adapter.notifyItemRangeInserted(position, count);
                adapter.notifyItemRangeChanged(position, sourceData.size() - position);
            }

            @Override
            public void onRemoved(final int position, final int count) {
                adapter.notifyItemRangeRemoved(position, count);
                adapter.notifyItemRangeChanged(position, sourceData.size() - position);
            }
        });
    }

    /**
     * Always returns a new PagedList, empty when the source is null or empty. Items are copied
     * before any callback is set, so the copy notifies nobody.
     */
    public static <T> List<T> getNewRegisterList(List<T> sourceList) {
        PagedList<T> pagedList = new PagedList<>();
        if (sourceList == null || sourceList.isEmpty()) {
            return pagedList;
        }
        pagedList.addAll(sourceList);
        return pagedList;
    }

    public static <T> List<T> getNewRegisterList() {
        return new PagedList<>();
    }
}
