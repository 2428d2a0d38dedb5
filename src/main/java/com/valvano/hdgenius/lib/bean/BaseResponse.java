package com.valvano.hdgenius.lib.bean;

/**
 * The web service's JSON answer, read by Gson: a result code, a message and the data.
 */
public class BaseResponse<E> {
    private int result;
    private String msg;
    private E data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
