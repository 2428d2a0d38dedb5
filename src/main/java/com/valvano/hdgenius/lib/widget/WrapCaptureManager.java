/*
 * Wraps the library's barcode capture manager so that a scanned code's text goes to a listener the
 * caller registers, and the screen stays open for more scans.
 */
package com.valvano.hdgenius.lib.widget;

import android.app.Activity;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Hands each decoded text to the listener instead of finishing the activity with it.
 */
public class WrapCaptureManager extends CaptureManager {
    private OnInfoListener mOnInfoListener;

    public WrapCaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
    }

    public void setOnInfoListener(OnInfoListener onInfoListener) {
        mOnInfoListener = onInfoListener;
    }

    @Override
    protected void returnResult(BarcodeResult rawResult) {
        // With no listener set, the scan result is dropped silently.
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(rawResult.getText());
        }
    }

    public interface OnInfoListener {
        void onInfo(String scanResult);
    }
}
