package com.valvano.hdgenius.lib.http.callback;

/**
 * Failure callback of a web service request: the server's result code, or -1 for a network error.
 */
public interface ErrorBack {
    void onFailure(int code);
}
