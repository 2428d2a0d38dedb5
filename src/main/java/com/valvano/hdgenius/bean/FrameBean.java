/*
 * Holds one frame row: DbUtils fills the id, name and chooseState from the frame table and copies
 * chooseState into nowChooseState, which the send list then edits in memory. framePwd has no
 * column in that table, and DbUtils neither reads nor writes it.
 */
package com.valvano.hdgenius.bean;

public class FrameBean {
    /**
     * Int flags for both choose states.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    private String frameId;
    private String frameName;
    private String framePwd;
    /**
     * Stored choose flag, TRUE or FALSE, kept in the choose_state column.
     */
    private int chooseState;
    /**
     * Working choice for the current screen; it starts equal to chooseState when loaded.
     */
    private int nowChooseState;

    public String getFrameId() {
        return frameId;
    }

    public void setFrameId(String frameId) {
        this.frameId = frameId;
    }

    public String getFrameName() {
        return frameName;
    }

    public void setFrameName(String frameName) {
        this.frameName = frameName;
    }

    public String getFramePwd() {
        return framePwd;
    }

    public void setFramePwd(String framePwd) {
        this.framePwd = framePwd;
    }

    public int getChooseState() {
        return chooseState;
    }

    public void setChooseState(int chooseState) {
        this.chooseState = chooseState;
    }

    public int getNowChooseState() {
        return nowChooseState;
    }

    public void setNowChooseState(int nowChooseState) {
        this.nowChooseState = nowChooseState;
    }
}
