package com.valvano.smartframe.innernet.client;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

import fi.iki.elonen.NanoHTTPD;

/**
 * The phone's HTTP file server: the frame fetches an announced file with
 * GET http://host:port/<absolute file path>. It listens on an ephemeral port. Setting: system
 * property smartframe.local.host, the address announced to the frame and listened on; without it
 * the Wi-Fi address is announced (loopback when there is none) and all interfaces are listened on.
 */
public final class StreamServer {
    private static final String TAG = "StreamServer";
    private static StreamServer sInstance;
    private NanoHTTPD mHttp;

    private StreamServer() { }

    public static synchronized StreamServer instance() {
        if (sInstance == null) {
            sInstance = new StreamServer();
        }
        return sInstance;
    }

    public static InputStream getimage(String path) throws IOException {
        return new FileInputStream(path);
    }

    /** Starts the server; does nothing when it is already running. */
    public synchronized void start() {
        if (mHttp != null && mHttp.isAlive()) {
            return;
        }
        mHttp = new NanoHTTPD(System.getProperty("smartframe.local.host"), 0) {
            @Override
            public Response serve(IHTTPSession session) {
                File file = new File(session.getUri());
                if (session.getMethod() != Method.GET || !file.isFile()) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
                }
                try {
                    return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                            new FileInputStream(file), file.length());
                } catch (IOException e) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
                }
            }
        };
        try {
            mHttp.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            Log.w(TAG, "start failed", e);
            mHttp = null;
        }
    }

    public synchronized void stop() {
        if (mHttp != null) {
            mHttp.stop();
            mHttp = null;
        }
    }

    /**
     * "/address:port", like InetAddress.toString() without a host name, e.g. "/192.168.1.5:40123".
     */
    public synchronized String getNetworkInfo() {
        String host = System.getProperty("smartframe.local.host");
        if (host == null) {
            InetAddress addr = ServerUtil.getWifiAddress();
            host = (addr != null ? addr : InetAddress.getLoopbackAddress()).getHostAddress();
        }
        return "/" + host + ":" + (mHttp != null ? mHttp.getListeningPort() : 0);
    }
}
