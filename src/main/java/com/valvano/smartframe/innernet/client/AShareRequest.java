package com.valvano.smartframe.innernet.client;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * A message from the frame: a first line KIND:value (REPLY:200, EVENT:Upload, REQ:SIBLING),
 * Key:value lines, an empty line, then ContLen body bytes. The kind is a key too, so
 * getInt("REPLY", 0) gives the reply code. read() parses the header only; the body stays in the
 * stream until readBody or skipBody takes it.
 */
public final class AShareRequest {
    private final HashMap<String, String> mValues = new HashMap<String, String>();
    private boolean mBodyDone;

    private AShareRequest() { }

    public String getString(String key) {
        return mValues.get(key);
    }

    public int getInt(String key, int def) {
        String v = mValues.get(key);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Reads one message header; returns null at the end of the stream.
     */
    static AShareRequest read(InputStream in) throws IOException {
        AShareRequest req = new AShareRequest();
        String line;
        while ((line = readLine(in)) != null) {
            if (line.length() == 0) {
                // A blank line before any header line is skipped.
                if (!req.mValues.isEmpty()) {
                    return req;
                }
                continue;
            }
            int i = line.indexOf(':');
            if (i > 0) {
                req.mValues.put(line.substring(0, i), line.substring(i + 1));
            }
        }
        return null;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                return null;
            }
            line.write(b);
        }
        String s = line.toString("UTF-8");
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** Reads the ContLen body bytes (an empty array when there is none or it was taken). */
    byte[] readBody(InputStream in) throws IOException {
        byte[] body = new byte[mBodyDone ? 0 : Math.max(0, getInt("ContLen", 0))];
        mBodyDone = true;
        int off = 0;
        while (off < body.length) {
            int n = in.read(body, off, body.length - off);
            if (n == -1) {
                throw new EOFException();
            }
            off += n;
        }
        return body;
    }

    /** Reads and drops the body unless it was already taken. */
    void skipBody(InputStream in, byte[] tmp) throws IOException {
        int left = mBodyDone ? 0 : getInt("ContLen", 0);
        mBodyDone = true;
        while (left > 0) {
            int n = in.read(tmp, 0, Math.min(left, tmp.length));
            if (n == -1) {
                throw new EOFException();
            }
            left -= n;
        }
    }

    @Override
    public String toString() {
        return "AShareRequest" + mValues;
    }
}
