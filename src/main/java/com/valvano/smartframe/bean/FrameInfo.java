package com.valvano.smartframe.bean;

import java.io.Serializable;

/**
 * A frame saved by the older app (an ArrayList of these written with ObjectOutputStream).
 */
public class FrameInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String pwd;

    public FrameInfo(String id, String name, String pwd) {
        this.id = id;
        this.name = name;
        this.pwd = pwd;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPwd() {
        return pwd;
    }
}
