/*
 * Keeps the running Application in a static field and sets up the Hawk storage and the Utils
 * helpers when the process starts.
 */
package com.valvano.hdgenius.lib.application;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.orhanobut.hawk.Hawk;

public class LibApplication extends Application {
    public static LibApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        Hawk.init(this).build();
        Utils.init(this);
    }
}
