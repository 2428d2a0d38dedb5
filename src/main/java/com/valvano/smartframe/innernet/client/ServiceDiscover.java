package com.valvano.smartframe.innernet.client;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Finds frames over UDP. scan() sends "SCAN:serviceType" (three times, one second apart) to the
 * scan host at PORT; each frame answers to the sender with SERVICE:serviceType, Name, Id, Port and
 * State (Online/Offline) lines. Answers go to the listener on the discover thread.
 * Settings: system properties smartframe.scan.host (default the broadcast address) and
 * smartframe.scan.port (default PORT).
 */
public final class ServiceDiscover {
    private static final String TAG = "ServiceDiscover";
    public static final int PORT = 18761;
    private static final int QUERIES = 3;

    public interface Listener {
        void onServerMessage(ServiceMessage msg, InetAddress from);
    }

    private final String mServiceType;
    private Context mContext;
    private volatile Listener mListener;
    private DatagramSocket mSocket;
    private volatile int mQueriesLeft;
    private volatile long mLastQuery;
    /** True while no socket is open. */
    public volatile boolean mStop = true;

    public ServiceDiscover(String serviceType) {
        mServiceType = serviceType;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Opens the socket and its thread if needed, then has the query sent; the sending happens on
     * the discover thread, never on the caller's.
     */
    public synchronized void scan() {
        mQueriesLeft = QUERIES;
        mLastQuery = 0;
        if (mSocket != null) {
            return;
        }
        try {
            final DatagramSocket socket = new DatagramSocket();
            socket.setBroadcast(true);
            socket.setSoTimeout(300);
            mSocket = socket;
            mStop = false;
            new Thread("ServiceDiscover") {
                @Override
                public void run() {
                    loop(socket);
                }
            }.start();
        } catch (IOException e) {
            Log.w(TAG, "open socket failed", e);
        }
    }

    public synchronized void closeSocket() {
        mStop = true;
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    private void loop(DatagramSocket socket) {
        byte[] buf = new byte[2048];
        while (!mStop && !socket.isClosed()) {
            try {
                long now = System.currentTimeMillis();
                if (mQueriesLeft > 0 && now - mLastQuery >= 1000) {
                    mQueriesLeft--;
                    mLastQuery = now;
                    byte[] q = ("SCAN:" + mServiceType + "\n").getBytes("UTF-8");
                    InetAddress host = InetAddress.getByName(System.getProperty("smartframe.scan.host", "255.255.255.255"));
                    socket.send(new DatagramPacket(q, q.length, host, Integer.getInteger("smartframe.scan.port", PORT)));
                }
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                ServiceMessage msg = new ServiceMessage(new String(p.getData(), 0, p.getLength(), "UTF-8"));
                Listener l = mListener;
                if (l != null && mServiceType.equals(msg.getString("SERVICE"))) {
                    l.onServerMessage(msg, p.getAddress());
                }
            } catch (SocketTimeoutException e) {
                // no answer yet: loop to send the next query
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    Log.w(TAG, "scan failed", e);
                    mQueriesLeft = 0;
                }
            }
        }
    }
}
