package com.valvano.smartframe.innernet.client;

import android.graphics.Bitmap;

/**
 * Events of the LAN client. Every method does nothing by default; override the ones needed.
 */
public abstract class AShareCallback {

    /**
     * @param id the server's id or name
     * @param state 0 found, 1 gone, 2 connected, 3 disconnected
     */
    public void onServerChanged(String id, int state) { }

    /** The frame's media report (what it plays, position, volume). */
    public void onMediaReport(AShareRequest req) { }

    /** One app of the frame, with its icon (null when it sent none). */
    public void onSendAppInfo(AShareRequest req, Bitmap icon) { }

    public void onServerState(ServerState state) { }

    /**
     * @param state the REPLY code, or -1 when the message was dropped unanswered
     */
    public void onMsgStatusReport(int state, BaseMsg msg, AShareRequest req) { }

    /** Upload report: State 1 start, 2 progress (Percent), 3 done, 4 failed. */
    public void onUploadReport(AShareRequest req) { }

    /**
     * The frame asks for the file next to the shown one.
     * @return the file name, or null for none
     */
    public String getCurFocusSibling(int direction) {
        return null;
    }
}
