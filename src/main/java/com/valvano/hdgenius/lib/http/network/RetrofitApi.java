/*
 * Holds a single shared OkHttp client and a Retrofit instance built on it. The Retrofit instance
 * uses BASE_URL, Gson for bodies and RxJava2 for call results. getInstance creates it lazily.
 */
package com.valvano.hdgenius.lib.http.network;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApi {
    /**
     * The web service's address; the system property "hdgenius.server" points it elsewhere.
     */
    public static final String BASE_URL = System.getProperty("hdgenius.server", "https://upload.example/");
    private static RetrofitApi sInstance;

    public final OkHttpClient mOkHttpClient = new OkHttpClient();
    public final Retrofit mRetrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(mOkHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();

    /**
     * synchronized keeps two threads from each building an instance on the first call.
     */
    public static synchronized RetrofitApi getInstance() {
        if (sInstance == null) {
            sInstance = new RetrofitApi();
        }
        return sInstance;
    }
}
