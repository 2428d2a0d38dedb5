/*
 * Creates a single NetService implementation from the shared Retrofit instance when the class is
 * first initialized.
 */
package com.valvano.hdgenius.net;

import com.valvano.hdgenius.lib.http.network.RetrofitApi;

public class Net {

    public static final NetService NET_SERVICE;

    static {
        NET_SERVICE = RetrofitApi.getInstance().mRetrofit.create(NetService.class);
    }
}
