/*
 * Holds two lookup tables keyed by exact item class: one gives the row layout id, the other gives
 * the grid span.
 */
package com.valvano.hdgenius.lib.adapter.multi_adapter;

import android.support.annotation.LayoutRes;
import android.support.v4.util.ArrayMap;

import java.util.Map;

public class MultiHelper {
    private Map<Class, Integer> mClassLayoutMap;
    private Map<Class, Integer> mClassSpanMap;

    public MultiHelper() {
        mClassLayoutMap = new ArrayMap<>();
        mClassSpanMap = new ArrayMap<>();
    }

    public void registerClassAndLayout(Class clazz, @LayoutRes int layoutId) {
        mClassLayoutMap.put(clazz, layoutId);
    }

    @LayoutRes
    public int getLayoutWithClass(Class clazz) {
        // A class with no registered layout gives null here, which fails with NullPointerException
        // when it is unboxed to int.
        return mClassLayoutMap.get(clazz);
    }

    public void registerClassAndSpan(Class clazz, int span) {
        mClassSpanMap.put(clazz, span);
    }

    @LayoutRes
    public int getSpanWithClass(Class clazz) {
        Integer span = mClassSpanMap.get(clazz);
        return span == null ? 0 : span;
    }

}
