/*
 * An ArrayList that reports each structural change to one optional Callback after the change is
 * applied, so size() inside the callback already gives the new size. Additions report where the
 * new items went and how many there are, and removals report where items left and how many.
 * AdapterHelper installs a callback that forwards these reports to an adapter.
 */
package com.valvano.hdgenius.lib.adapter;

import java.util.ArrayList;
import java.util.Collection;

public class PagedList<T> extends ArrayList<T> {
    /**
     * Holds at most one listener; setCallback replaces any earlier one, and null stops the
     * reports.
     */
    private Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public boolean add(T t) {
        boolean add = super.add(t);
        if (add && mCallback != null) {
            mCallback.onInserted(size() - 1, 1);
        }
        return add;
    }

    @Override
    public void add(int index, T element) {
        super.add(index, element);
        if (mCallback != null) {
            mCallback.onInserted(index, 1);
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        boolean addAll = super.addAll(c);
        if (addAll && mCallback != null) {
            // The new items sit at the end, so they start at the new size minus their count: 5
            // items plus 3 gives a size of 8 and a report of 3 at position 5.
            mCallback.onInserted(size() - c.size(), c.size());
        }
        return addAll;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        boolean addAll = super.addAll(index, c);
        if (addAll && mCallback != null) {
            mCallback.onInserted(index, c.size());
        }
        return addAll;
    }

    @Override
    public T remove(int index) {
        T removeT = super.remove(index);
        if (mCallback != null) {
            mCallback.onRemoved(index, 1);
        }
        return removeT;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        // Read first because the report covers every row that existed before the removal.
        int size = this.size();
        boolean removeAll = super.removeAll(c);
        if (removeAll && mCallback != null) {
            // The removed items need not be adjacent, so every old row is reported removed and the
            // rows left are reported inserted.
            mCallback.onRemoved(0, size);
            mCallback.onInserted(0, this.size());
        }
        return removeAll;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
        if (mCallback != null) {
            mCallback.onRemoved(fromIndex, toIndex - fromIndex);
        }
    }

    @Override
    public boolean remove(Object o) {
        // the position has to be taken before the element is gone
        int index = this.indexOf(o);
        boolean remove = super.remove(o);
        if (remove && mCallback != null) {
            mCallback.onRemoved(index, 1);
        }
        return remove;
    }

    @Override
    public void clear() {
        // Read before clearing, because afterwards size() is 0; an empty list reports a removal of
        // 0 rows.
        int size = this.size();
        super.clear();
        if (mCallback != null) {
            mCallback.onRemoved(0, size);
        }
    }


    public interface Callback {
        /**
         * 正在的插入
         *
         * @param position 位置
         * @param count    插入数量
         */
        void onInserted(int position, int count);

        /**
         * 正在移除
         *
         * @param position 位置
         * @param count    移除数量
         */
        void onRemoved(int position, int count);
    }

}
