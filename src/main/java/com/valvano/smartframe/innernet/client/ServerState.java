/*
 * Turns the Key:value fields of one frame message into fixed typed values. It applies a default
 * when a field is missing or malformed.
 */
package com.valvano.smartframe.innernet.client;

/**
 * The frame's state, from its EVENT:ServState message.
 */
public final class ServerState {
    public final int mVolume;
    public final String mType;
    public final String mFileName;
    public final boolean mPlaying;

    ServerState(AShareRequest req) {
        // A missing or non-numeric Volume gives -1.
        mVolume = req.getInt("Volume", -1);
        mType = req.getString("Type");
        mFileName = req.getString("FileName");
        // Only the text "true", in any case, counts as playing; a missing field gives false.
        mPlaying = "true".equalsIgnoreCase(req.getString("Playing"));
    }

    @Override
    public String toString() {
        return "ServerState [mVolume=" + mVolume + ", mType=" + mType + ", mFileName=" + mFileName
                + ", mPlaying=" + mPlaying + "]";
    }
}
