/*
 * Carries one image's data between Android components as a Parcelable: writeToParcel and the
 * Parcel constructor move the three fields in the same order.
 */
package com.valvano.hdgenius.lib.media.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device image: its path, its time (ms) and whether it is chosen.
 */
public class MediaBean implements Parcelable {
    private String filePath;
    private long time;
    private boolean choose;

    public MediaBean() {
    }

    /**
     * Reads must follow the write order (string, long, byte), or every later field is read from
     * the wrong bytes.
     */
    protected MediaBean(Parcel in) {
        filePath = in.readString();
        time = in.readLong();
        choose = in.readByte() != 0;
    }

    public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
        @Override
        public MediaBean createFromParcel(Parcel in) {
            return new MediaBean(in);
        }

        @Override
        public MediaBean[] newArray(int size) {
            return new MediaBean[size];
        }
    };

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeLong(time);
        // The flag travels as a byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte((byte) (choose ? 1 : 0));
    }
}
