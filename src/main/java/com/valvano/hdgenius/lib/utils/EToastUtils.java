/*
 * Shows short toasts through the application context held in LibApplication.mApplication, which
 * must be set before either method runs; the resource overload resolves the string first.
 */
package com.valvano.hdgenius.lib.utils;

import android.support.annotation.StringRes;
import android.widget.Toast;

import com.valvano.hdgenius.lib.application.LibApplication;

public class EToastUtils {
    public static void showNormalMessage(@StringRes int message) {
        showNormalMessage(LibApplication.mApplication.getString(message));
    }

    public static void showNormalMessage(String message) {
        Toast.makeText(LibApplication.mApplication, message, Toast.LENGTH_SHORT).show();
    }
}
