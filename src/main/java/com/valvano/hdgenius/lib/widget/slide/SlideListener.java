/*
 * Keeps one process-wide list of touch listeners, held by a holder class that creates the single
 * instance on the first getInstance call. A view registers itself, and when it reports a touch,
 * every other registered listener's onTouch runs, so sibling views can react to a touch elsewhere.
 */
package com.valvano.hdgenius.lib.widget.slide;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听touch事件
 */
public class SlideListener {

    private List<OnTouchOtherListener> mOnTouchList = new ArrayList<>();

    private SlideListener() {

    }


    public static SlideListener getInstance() {
        return Holder.SWEEP_LISTENER;
    }

    private static class Holder {
        private static final SlideListener SWEEP_LISTENER = new SlideListener();
    }

    /**
     * Adds without checking for duplicates, and remove drops only one matching entry.
     */
    public void setOnTouchOtherListener(OnTouchOtherListener onTouchOtherListener) {
        mOnTouchList.add(onTouchOtherListener);
    }

    public void removeListener(OnTouchOtherListener onTouchOtherListener) {
        mOnTouchList.remove(onTouchOtherListener);
    }

    public void onTouch(OnTouchOtherListener onTouchOtherListener) {
        for (OnTouchOtherListener listener : mOnTouchList) {
            // The caller is skipped by reference identity, so the view that was touched is not
            // notified.
            if (listener != onTouchOtherListener) {
                listener.onTouch();
            }
        }
    }

    public interface OnTouchOtherListener {
        void onTouch();
    }
}
