package com.valvano.hdgenius.lib.base;

import android.content.Context;

import com.valvano.hdgenius.lib.http.network.RetrofitNetWork;

/**
 * Follows the lifecycle of the BaseActivity that creates it. onCreate runs once the activity's own
 * onCreate has found its views.
 */
public abstract class BasePresenter<V> {
    protected V mView;
    protected Context mContext;
    protected RetrofitNetWork mHttpRequest = new RetrofitNetWork();

    void attach(V view, Context context) {
        mView = view;
        mContext = context;
    }

    protected abstract void onCreate();

    protected void onResume() {
    }

    protected void onDestroy() {
        mHttpRequest.cancelAllRequest();
    }
}
