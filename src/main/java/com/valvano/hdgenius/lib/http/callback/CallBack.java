package com.valvano.hdgenius.lib.http.callback;

/**
 * Success callback of a web service request: the result code and the message.
 */
public interface CallBack<E> {
    void onResponse(int code, String msg);
}
