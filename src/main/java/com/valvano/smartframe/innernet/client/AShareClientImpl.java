package com.valvano.smartframe.innernet.client;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * One TCP connection to a frame. Every message both ways is UTF-8 text: a first line KIND:value,
 * Key:value lines, an empty line, then ContLen body bytes when ContLen is given.
 * <p>Phone to frame: REQ:ACTION (ActionMsg), REQ:DATA (FileDataMsg, one chunk each),
 * REQ:APPLIST (AppListMsg), REQ:SETTING (SettingMsg), all with SeqId; and REPLY:200 (or 404 when
 * there is none) with SeqId and FileName answering the frame's REQ:SIBLING.
 * <p>Frame to phone: REPLY:code with the SeqId of each REQ; EVENT:Upload (State 1 start,
 * 2 progress with Percent, 3 done, 4 failed); EVENT:MediaReport; EVENT:ServState (Volume, Type,
 * FileName, Playing); EVENT:AppInfo (PackageName, ClassName, AppName, a PNG icon as body);
 * REQ:SIBLING (SeqId, Direction) asking for the file next to the shown one.
 * <p>This thread connects and writes; a second thread reads.
 */
final class AShareClientImpl extends Thread {
    private static final String TAG = "AShareClientImpl";
    private static final int CONNECT_TIMEOUT = 5000;

    public final AShareClient.ServiceProp mServerProp;
    private final Socket mSocket = new Socket();
    private final LinkedList<BaseMsg> mQueue = new LinkedList<BaseMsg>();
    /** Messages sent and waiting for their REPLY. */
    private final LinkedList<BaseMsg> mPending = new LinkedList<BaseMsg>();
    private volatile boolean mExit;
    private volatile boolean mDone;

    AShareClientImpl(AShareClient.ServiceProp p) {
        super("AShareClientImpl");
        mServerProp = p;
    }

    void sendFileAction(BaseMsg msg) {
        synchronized (mQueue) {
            mQueue.add(msg);
            mQueue.notifyAll();
        }
    }

    BaseMsg sendFileData(String name, String type, String route, int delType) {
        String extra = "DelType:" + delType + (route != null ? "\nRoute:" + route : "");
        FileDataMsg msg = new FileDataMsg(name, type, extra, delType);
        sendFileAction(msg);
        return msg;
    }

    /** Closes the connection; the thread then ends without reporting the close. */
    void askExit() {
        mExit = true;
        close();
    }

    private void close() {
        mDone = true;
        try {
            mSocket.close();
        } catch (IOException e) {
        }
        synchronized (mQueue) {
            mQueue.notifyAll();
        }
    }

    @Override
    public void run() {
        AShareClient client = AShareClient.getInstance();
        try {
            mSocket.connect(new InetSocketAddress(mServerProp.addr, mServerProp.port), CONNECT_TIMEOUT);
            final InputStream in = new BufferedInputStream(mSocket.getInputStream());
            OutputStream out = new BufferedOutputStream(mSocket.getOutputStream());
            new Thread("AShareClientReader") {
                @Override
                public void run() {
                    readLoop(in);
                }
            }.start();
            client.serverConnected(this);
            StringBuffer tmp = new StringBuffer();
            byte[] buffer = new byte[65536];
            while (true) {
                BaseMsg msg;
                synchronized (mQueue) {
                    while (!mDone && mQueue.isEmpty()) {
                        mQueue.wait();
                    }
                    if (mDone) {
                        break;
                    }
                    msg = mQueue.removeFirst();
                }
                boolean finished = msg.writeToStream(out, tmp, buffer, mPending);
                out.flush();
                // An unfinished message goes back to the end, so other messages go between chunks.
                if (!finished) {
                    synchronized (mQueue) {
                        mQueue.addLast(msg);
                    }
                }
            }
        } catch (Exception e) {
            if (!mExit) {
                Log.w(TAG, "connection to " + mServerProp + " ended", e);
            }
        }
        close();
        LinkedHashSet<BaseMsg> dropped = new LinkedHashSet<BaseMsg>();
        synchronized (mQueue) {
            dropped.addAll(mQueue);
            mQueue.clear();
        }
        synchronized (mPending) {
            dropped.addAll(mPending);
            mPending.clear();
        }
        for (BaseMsg msg : dropped) {
            msg.onRemoved();
            client.sendMsgStatus(-1, msg, null);
        }
        client.serverClosed(this, !mExit, true);
    }

    private void readLoop(InputStream in) {
        AShareClient client = AShareClient.getInstance();
        byte[] tmp = new byte[8192];
        try {
            AShareRequest req;
            while ((req = AShareRequest.read(in)) != null) {
                String event = req.getString("EVENT");
                if (req.getString("REPLY") != null) {
                    BaseMsg msg = takePending(req.getInt("SeqId", -1));
                    if (msg != null) {
                        msg.onReply(req, in, tmp);
                        client.sendMsgStatus(req.getInt("REPLY", 0), msg, req);
                    }
                } else if ("Upload".equals(event)) {
                    client.sendUploadState(req);
                } else if ("MediaReport".equals(event)) {
                    client.sendMediaReportEvent(req);
                } else if ("ServState".equals(event)) {
                    client.sendServerState(new ServerState(req));
                } else if ("AppInfo".equals(event)) {
                    byte[] icon = req.readBody(in);
                    client.sendAppInfo(req, icon.length > 0
                            ? BitmapFactory.decodeByteArray(icon, 0, icon.length) : null);
                } else if ("SIBLING".equals(req.getString("REQ"))) {
                    String name = client.getCurFocusSibling(this, req.getInt("Direction", 0));
                    sendFileAction(new SiblingReply(req.getInt("SeqId", -1), name));
                }
                req.skipBody(in, tmp);
            }
        } catch (IOException e) {
            if (!mDone) {
                Log.w(TAG, "read failed", e);
            }
        }
        close();
    }

    private BaseMsg takePending(int seqId) {
        synchronized (mPending) {
            for (Iterator<BaseMsg> it = mPending.iterator(); it.hasNext();) {
                BaseMsg msg = it.next();
                if (msg.mSeqId == seqId) {
                    it.remove();
                    return msg;
                }
            }
        }
        return null;
    }

    /** The phone's answer to REQ:SIBLING; it expects no reply. */
    private static final class SiblingReply extends BaseMsg {
        private final int mReplyTo;
        private final String mName;

        SiblingReply(int replyTo, String name) {
            mReplyTo = replyTo;
            mName = name;
        }

        @Override
        boolean writeToStream(OutputStream out, StringBuffer tmp, byte[] buffer,
                LinkedList<BaseMsg> pendingList) throws IOException {
            tmp.setLength(0);
            tmp.append("REPLY:").append(mName != null ? 200 : 404).append("\n");
            tmp.append("SeqId:").append(mReplyTo).append("\n");
            if (mName != null) {
                tmp.append("FileName:").append(mName).append("\n");
            }
            tmp.append("\n");
            out.write(tmp.toString().getBytes("UTF-8"));
            return true;
        }
    }
}
