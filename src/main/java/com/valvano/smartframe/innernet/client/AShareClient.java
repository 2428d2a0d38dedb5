package com.valvano.smartframe.innernet.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 客户端控制操作类
 */
public final class AShareClient {
    private static final String TAG = "AShareClient";
    /**
     * Gates the extra log lines in getServState and serverClosed.
     */
    private static boolean DEBUG = false;

    private static AShareClient instance;

    /**
     * Public flag; within this class it is only read, in a log line of serverClosed.
     */
    public static boolean needReconnet = false;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static AShareClient getInstance() {
        if (instance == null) {
            instance = new AShareClient();
        }
        return instance;
    }

    /**
     * Static monitor guarding sServerMap, sImpl and sConnectedServer, so the static command
     * helpers and the instance methods lock on the same object.
     */
    private static final Object sLock = new Object();

    private ArrayList<String> frameIds;
    private String frameId;

    private AShareClient() { }

    /**
     * Set by serverConnected only for the current worker and cleared by serverClosed and
     * networkAvaliable(false); getConnectedServer exposes it only while sImpl is non-null.
     */
    private static ServiceProp sConnectedServer;
    /**
     * The single active connection worker. selectServer replaces it, while deselectServer, an
     * Offline message for its device and serverClosed with needServerName true set it to null.
     */
    private static AShareClientImpl sImpl;
    /**
     * getCurFocusSibling posts its callback query here, so that query runs on this handler's
     * Looper thread rather than on the caller's thread.
     */
    private static Handler sUIHandler = new Handler();
    private ServiceDiscover sDiscover;
    /**
     * Both the listener registry and the event dispatcher. Registration and the query loops
     * synchronize on it, and events go out through postCall.
     */
    private CallbackList<AShareCallback> sCallbacks = new CallbackList<AShareCallback>();

    /**
     * Keyed by deviceId; LinkedHashMap keeps insertion order, so serverList and serverPropList
     * return servers in the order they were found. startupUdp, scan and shutdown empty it.
     */
    private LinkedHashMap<String, ServiceProp> sServerMap = new LinkedHashMap<String, ServiceProp>();

    private Context context;
    private final MyServiceListener sListener = new MyServiceListener();

    /**
     * Delay in milliseconds (10 000) before the TIME_OUT_REPEAT message scheduled by
     * updateClientConnect is delivered.
     */
    private static final int SERVER_STATE_TIMER = 10 * 1000;
    public static final int TIME_OUT_REPEAT = 10001;

    /**
     * Target of the delayed TIME_OUT_REPEAT messages that updateClientConnect schedules.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    /**
     * 是否打开成功
     * @return true 成功 false 失败
     */
    public boolean isUdpStartNow() {
        // False until startupUdp has created sDiscover; after that it mirrors the discover's mStop
        // flag.
        if (sDiscover == null)
            return false;
        return !sDiscover.mStop;
    }

    /**
     * 启动UDP服务发现
     * @param context 上下文
     * @return true 操作成功 false 操作失败
     */
    public boolean startupUdp(Context context) {
        Log.e(TAG, "~~~~~~ startup(), AShareCallback="
                + sCallbacks.size()  + ",frameId=" + frameId);
        synchronized(sLock)
        {
            // Servers recorded in an earlier session are dropped before the new discover starts
            // reporting.
            sServerMap.clear();
        }

        ServerUtil.initContext(context);
        this.context = context;
        // The listener set two lines below is the only route by which discovery replies reach
        // sServerMap. Always returns true.
        sDiscover = new ServiceDiscover("com.valvano.smartFrame");
        sDiscover.setContext(context);
        sDiscover.setListener(sListener);
        return true;
    }

    /**
     * 关闭UDP功能
     */
    public void closeUdp() {
        // After setListener(null) no reply reaches sServerMap, even if rescan later scans again,
        // until startupUdp installs the listener on a new discover.
        if (sDiscover != null) {
            sDiscover.setListener(null);
            sDiscover.closeSocket();
        }
    }

    /**
     * 扫描发现服务端
     */
    public void scan() {
        // The map is cleared even when sDiscover is null, so the list only holds servers that
        // answer from now on.
        synchronized(sLock)
        {
            sServerMap.clear();
        }
        Log.e(TAG, "+++++====== scan()+sDiscover=" + sDiscover);
        if (sDiscover != null) {
            sDiscover.scan();
        }
    }

    /**
     * 注册回调接口
     * @param c 回调接口
     */
    public void registerCallback(AShareCallback c) {
        // Uses the same monitor as the query loops in getCurFocusSibling and
        // getCurFocusSiblingDirectly, so registration never interleaves with a running query.
        synchronized (sCallbacks) {
            sCallbacks.add(c);
            Log.e(TAG, "->in registerCallback: c=" + c);
        }
    }

    /**
     * 反注册
     * @param c 需要反注册的接口
     */
    public void unregisterCallback(AShareCallback c) {
        synchronized (sCallbacks) {
            sCallbacks.remove(c);
        }
    }

    /**
     * 清空所有回调
     */
    public void clearAllCallback() {
        synchronized (sCallbacks)
        {
            sCallbacks.clear();
            Log.e(TAG, "-----clearAllCallback(), sCallbacks=" + sCallbacks.size());
        }
    }

    /**
     * rescan server
     * @param withClose discover is close socket
     */
    public void rescan(boolean withClose, Context context) {
        // Unlike scan, this keeps sServerMap, so known servers stay listed while the scan repeats.
        // With withClose set, the socket is closed before scanning. Does nothing before
        // startupUdp.
        if (sDiscover == null) return;
        if (withClose) {
            sDiscover.closeSocket();
        }
        sDiscover.scan();
    }

    /**
     * when network state changed, update client state
     * @param available has true
     * @param context appContext value
     */
    public void networkAvaliable(boolean available, Context context) {
        // When the network is available, rescans with the socket closed and reopened. When it is
        // not, drops the worker and the connected pointer but keeps the server list.
        if (available) {
            Log.d(TAG, " networkAvaliable \u7f03\u6220\u7cb6\u9418\u8235\ufffd\u9359\ue21c\u6564  sServerList.size = "  +sServerMap.size());
            rescan(true, context);
        } else {
            deselectServer();
            sConnectedServer = null;
            Log.d(TAG, " networkAvaliable \u7f03\u6220\u7cb6\u9418\u8235\ufffd\u6d93\u5d85\u5f72\u9422\ufffd sServerList.size = " + sServerMap.size());
        }
    }

    /**
     * 关闭客户端逻辑
     */
    public void shutdown() {
        // Callbacks are cleared first, so any event posted during or after the teardown reaches no
        // registered listener. Exceptions from deselectServer are only printed.
        clearAllCallback();
        closeUdp();
        synchronized (sLock) {
            sServerMap.clear();
        }
        try {
            Log.e(TAG, "~~~~~ shutdown(), sServerList=" + sServerMap
                    + ",sCallbacks.size=" + sCallbacks);
            deselectServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get all server name
     * @return server name list
     */
    public String[] serverList() {
        // Snapshot taken under sLock, in map order. Returns an empty array when no server is
        // known.
        synchronized (sLock) {
            String[] list = new String[sServerMap.size()];
            int i = 0;
            for (ServiceProp prop : sServerMap.values()) {
                list[i++] = prop.name;
            }
            return list;
        }
    }

    /**
     * 用服务端属性数组返回
     * @return 服务数组
     */
    public ServiceProp[] serverPropList() {
        // The array is new, but its elements are the same ServiceProp objects the map holds.
        Log.e(TAG, ">>>1111>>>> serverPropList.size=" + sServerMap.size());
        synchronized (sLock)
        {
            ServiceProp[] list = new ServiceProp[sServerMap.size()];
            int i = 0;
            for (ServiceProp prop : sServerMap.values()) {
                list[i++] = prop;
            }
            return list;
        }
    }

    /**
     * 选出自动连接的服务端：优先返回设备ID为空的，否则返回第一个
     * @param props 服务端数组
     * @return 服务端，数组为空时返回 null
     */
    private ServiceProp getAutoConnectServer(ServiceProp[] props) {
        // Example: ids ["x", ""] return the second element, and ids ["x", "y"] return the first.
        // Null or empty input returns null.
        if (props == null || props.length == 0) {
            return null;
        } else {
            for (int i = 0; i < props.length; i++) {
                ServiceProp s = props[i];
                if (s.deviceId.equalsIgnoreCase("")) {
                    return s;
                }
            }
            return props[0];
        }
    }

    /**
     * try connect service
     * @param s ServiceProp
     * @return is success
     */
    public boolean tryConnectService(ServiceProp s) {
        // If s has the same deviceId as the selected server, state 2 is posted and false is
        // returned, meaning no new connection was started. Otherwise the result of selectServer is
        // returned. A null s returns false.
        if (s != null) {
            ServiceProp sp=getSelectedServer();
            if(sp!=null && sp.deviceId!=null && sp.deviceId.equals(s.deviceId)){
                sendServerChangeEvent(s.deviceId, 2);
                return false;
            }else{
                return selectServer(s.deviceId);
            }
        }
        return false;
    }

    /**
     * renovate waiting  new connect time
     */
    public void updateClientConnect() {
        // Removing the pending message first keeps at most one timeout queued, so each call
        // restarts the 10 s window. Does nothing unless connected.
        if (getConnectedServer() != null) {
            handler.removeMessages(TIME_OUT_REPEAT);
            handler.sendEmptyMessageDelayed(TIME_OUT_REPEAT, SERVER_STATE_TIMER);
            Log.e(TAG, "@@@@@@@@@@ send timeout delay  repeat server");
        }
    }

    /**
     * 当点击主界面中连接服务时 如果已有服务正在连接 如果将重新连接 则先停止之前的
     * @param deviceId 设备ID
     * @return is success
     */
    public boolean selectServer(String deviceId) {
        // Selecting the current device returns true without a restart. Any other id first stops
        // and drops the old worker, so an unknown id leaves no worker. Example: connected to "A",
        // select "B" absent from the map: A is asked to exit, sImpl becomes null, false.
        synchronized (sLock) {
            Log.e(TAG, "~~~~33~~~~~selectServer(),sImpl=" + sImpl);
            if (sImpl != null) {
                if (sImpl.mServerProp.deviceId.equals(deviceId)) {
                    Log.e(TAG, "~~~~44~~~~~selectServer(),return ture");
                    return true;
                } else {
                    sImpl.askExit();
                    sImpl = null;
                }
            }
            for (Map.Entry<String,ServiceProp> entry :sServerMap.entrySet()) {
                ServiceProp p = entry.getValue();
                if (p.deviceId.equals(deviceId)) {
                    sImpl = new AShareClientImpl(p);
                    sImpl.start();
                    return true;
                }
            }
            Log.e(TAG, "~~~~55~~~~~selectServer(),return false");
            return false;
        }
    }

    /**
     * 当前正在连接的服务
     */
    public static ServiceProp getSelectedServer() {
        // Returns the worker's target as soon as the worker exists, even before serverConnected
        // has run; getConnectedServer only reports it after connection.
        synchronized(sLock) {
            if (sImpl != null) {
                return sImpl.mServerProp;
            }
            return null;
        }
    }

    /**
     * 退出客户端线程操作
     */
    public static void deselectServer() {
        // Leaves sConnectedServer set, but getConnectedServer still returns null because it
        // requires sImpl.
        synchronized(sLock) {
            if (sImpl != null) {
                sImpl.askExit();
                sImpl = null;
            }
        }
    }

    /**
     * 当前已连接的服务
     */
    public static ServiceProp getConnectedServer() {
        // Returns null whenever there is no worker, even if sConnectedServer still holds a value.
        synchronized(sLock) {
            if (sImpl != null) {
                return sConnectedServer;
            }
            return null;
        }
    }

    /**
     * 根据服务端的ID查找服务端属性
     * @param id 设备ID
     */
    public ServiceProp getServerById(String id){
        // Looks up by the deviceId key; returns null for ids never found or already removed.
        return sServerMap.get(id);
    }

    /**
     * Returns the live map itself, not a copy, so discovery changes show through and caller
     * changes alter the client's list. The declared type works because LinkedHashMap extends
     * HashMap.
     */
    public HashMap<String, ServiceProp> getAllServer() {
        return sServerMap;
    }

    /**
     * 停止传输数据
     * @param type string类型的资源id
     */
    public static void sendStop(String type) {
        // Every command helper builds its message and calls sendFileAction while holding sLock, so
        // the worker cannot be swapped during the send. When sImpl is null the command is dropped
        // with no error.
        synchronized(sLock) {
            if (sImpl != null) {
                ActionMsg msg = new ActionMsg();
                msg.mType = type;
                msg.mAction = "Stop";
                sImpl.sendFileAction(msg);
            }
        }
    }

    /**
     * 播放暂停
     * @param type 资源id
     * @param isPlaying 当前是播放还是暂停
     */
    public static void sendPlayPause(String type, boolean isPlaying) {
        synchronized(sLock) {
            if (sImpl != null) {
                ActionMsg msg = new ActionMsg();
                msg.mType = type;
                msg.mAction = "Pause";
                // The value sent is the negation of isPlaying: isPlaying true sends "false", false
                // sends "true".
                msg.mValue = ""+!isPlaying;
                sImpl.sendFileAction(msg);
            }
        }
    }

    /**
     * 设置播放音量
     * @param type 资源id
     * @param vol 音量
     */
    public static void sendSetVolume(String type, int vol) {
        synchronized(sLock) {
            if (sImpl != null) {
                ActionMsg msg = new ActionMsg();
                msg.mType = type;
                msg.mAction = "SetVolume";
                // The volume goes out as a decimal string with no range check; vol 35 becomes
                // "35".
                msg.mValue = String.valueOf(vol);
                sImpl.sendFileAction(msg);
            }
        }
    }

    /**
     * 获取当前音量
     */
    public static void sendGetVolume(String type) {
        synchronized(sLock) {
            if (sImpl != null) {
                ActionMsg msg = new ActionMsg();
                msg.mType = type;
                msg.mAction = "GetVolume";
                sImpl.sendFileAction(msg);
            }
        }
    }

    /**
     * 获取当前服务状态
     */
    public static void getServState() {
        synchronized(sLock) {
            if (DEBUG) {
                Log.d(TAG, " sImpl  "+sImpl);
            }
            if (sImpl != null) {
                ActionMsg msg = new ActionMsg();
                // The only request here with no mType; the action alone identifies it.
                msg.mAction = "ServState";
                sImpl.sendFileAction(msg);
                if (DEBUG) {
                    Log.d(TAG, " action =  " + msg.mAction);
                }
            }
        }
    }

    /**
     * 获取当前正在播放的媒体信息
     */
    public static void sendGetPlayingInfo(String type) {
        Log.e(TAG, "~~~1~~~~sendGetPlayingInfo() ");
        synchronized(sLock) {
            if (sImpl != null) {
                ActionMsg msg = new ActionMsg();
                msg.mType = type;
                msg.mAction = "GetPlayingInfo";
                sImpl.sendFileAction(msg);
            }
        }
    }

    /**
     * 设置播放时间
     * @param type 资源类型
     * @param time 播放位置
     */
    public void sendSeek(String type, int time) {
        synchronized(sLock) {
            if (sImpl != null) {
                ActionMsg msg = new ActionMsg();
                msg.mType = type;
                msg.mAction = "Seek";
                msg.mValue = String.valueOf(time);
                sImpl.sendFileAction(msg);
            }
        }
    }

    /**
     * @param v 设置当前视频播放缩放模式
     */
    public static void sendVideoScaleMode(String v) {
        synchronized(sLock) {
            if (sImpl != null) {
                ActionMsg msg = new ActionMsg();
                msg.mType = "Video";
                msg.mAction = "ScaleMode";
                msg.mValue = v;
                sImpl.sendFileAction(msg);
            }
        }
    }

    /**
     * 传输照片
     * @param name photo file full name
     * @param route route value
     * @param useFlag 是否由服务端自动删除
     * @return photo send staus
     */
    public static BaseMsg sendPhoto(String name, String route,
            boolean useFlag) {
        synchronized(sLock) {
            if (sImpl != null) {
                // delType is 0 by default and 4 when useFlag is set, while sendFile always passes
                // 4. Callers must handle the null returned when there is no worker.
                int delType = 0;
                if(useFlag){
                    delType = 4;
                }
                return sImpl.sendFileData(name, "Photo", route, delType);
            }
            return null;
        }
    }

    /**
     * 发送文件到服务端
     * @param file 文件名
     * @param fileType filetype
     * @return msg
     */
    public static BaseMsg sendFile(String file,String fileType) {
        synchronized(sLock) {
            if (sImpl != null) {
                return sImpl.sendFileData(file, fileType, null, 4);
            }
            return null;
        }
    }

    /**
     * 打开本地文件
     * @param action name
     */
    public static void sendOpenFile(String action) {
        synchronized(sLock) {
            if (sImpl != null) {
                ActionMsg msg = new ActionMsg();
                msg.mType = action;
                msg.mAction = "OpenFile";
                sImpl.sendFileAction(msg);
            }
        }
    }

    public static void sendOpenWebPage(String webpageName, String url) {
        synchronized(sLock) {
            if (sImpl != null) {
                ActionMsg msg = new ActionMsg();
                // The page name travels in mFileName and the URL in mValue, under the fixed type
                // "DOCUMENT".
                msg.mType = "DOCUMENT";
                msg.mAction = "OpenWebPage";
                msg.mFileName = webpageName;
                msg.mValue = url;
                sImpl.sendFileAction(msg);
            }
        }
    }

    /**
     * 获取视频文件
     * @param fileHash mFileName
     * @param playTime 播放位置
     * @param newUrl 附加信息
     */
    public void sendVideo(String fileHash, int playTime, String newUrl) {
        synchronized (sLock) {
            if (sImpl != null) {
                ActionMsg msg = new ActionMsg();
                // Matches sendMusic field for field except mType ("Video" here); the position goes
                // out as a decimal string in mValue, and newUrl goes in mExtra.
                msg.mType = "Video";
                msg.mFileName = fileHash;
                msg.mAction = "Play";
                msg.mValue = String.valueOf(playTime);
                msg.mExtra = newUrl;
                sImpl.sendFileAction(msg);
            }
        }
    }

    /**
     * 获取音乐文件
     * @param fileHash mFileName
     * @param playTime 播放位置
     * @param newUrl 附加信息
     */
    public void sendMusic(String fileHash, int playTime, String newUrl) {
        synchronized (sLock) {
            if (sImpl != null) {
                ActionMsg msg = new ActionMsg();
                msg.mType = "Music";
                msg.mFileName = fileHash;
                msg.mAction = "Play";
                msg.mValue = String.valueOf(playTime);
                msg.mExtra = newUrl;
                sImpl.sendFileAction(msg);
            }
        }
    }

    /**
     * 发送自定义命令
     */
    public static void sendCustom(String action, String v1, String v2) {
        synchronized(sLock) {
            if (sImpl != null) {
                ActionMsg msg = new ActionMsg();
                // Free-form command: the caller's action becomes mAction, v1 becomes mValue and v2
                // becomes mExtra.
                msg.mType = "CUSTOM";
                msg.mAction  = action;
                msg.mValue = v1;
                msg.mExtra = v2;
                sImpl.sendFileAction(msg);
            }
        }
    }

    /**
     * 打开服务端应用
     */
    public static void openApp(String packageName, String className) {
        synchronized(sLock) {
            if (sImpl != null) {
                AppListMsg msg = new AppListMsg("Play",
                        packageName, className);
                sImpl.sendFileAction(msg);
            }
        }
    }

    public static void getAppInfos() {
        synchronized(sLock) {
            if (sImpl != null) {
                // Package and class are null because this request names no single app.
                AppListMsg msg = new AppListMsg("GetAppInfos", null, null);
                sImpl.sendFileAction(msg);
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // internal & private
    //
    // ////////////////////////////////////////////////////////////////////////

    /**
     * 服务端发现或服务端ID改变等情况的事件通知
     * @param name 服务端名称或ID
     * @param state 1,表示服务器断开通知 0,表示新服务器加入通知 2，表示服务器连接成功 3,表示服务器断开连接
     */
    void sendServerChangeEvent(final String name, final int state) {
        // Listeners are not called directly; the runnable goes to CallbackList.postCall with name
        // and state captured. The name argument varies by caller: serverConnected and Online
        // handling pass a deviceId, Offline handling passes the display name, and serverClosed
        // passes display names.
        sCallbacks.postCall(new CallbackList.CallbackRunnable<AShareCallback>() {
            @Override
            public void fireEvent(AShareCallback c) {
                if (c != null) {
                    c.onServerChanged(name, state);
                }
            }
        });
    }

    /**
     * 返回媒体播放结果
     * @param req 播放结果
     */
    void sendMediaReportEvent(final AShareRequest req) {
        // Uses the same posting pattern as sendServerChangeEvent. These event methods are
        // package-private, so only classes in this package can fire them.
        sCallbacks.postCall(new CallbackList.CallbackRunnable<AShareCallback>() {

            @Override
            public void fireEvent(AShareCallback c) {
                if (c != null) {
                    c.onMediaReport(req);
                }
            }
        });
    }

    /**
     * 返回到服务端应用的图标和名字
     * @param req AShareRequest
     * @param icon bitmap
     */
    void sendAppInfo(final AShareRequest req, final Bitmap icon){
        sCallbacks.postCall(new CallbackList.CallbackRunnable<AShareCallback>() {

            @Override
            public void fireEvent(AShareCallback c) {
                if (c != null) {
                    c.onSendAppInfo(req, icon);
                }
            }
        });
    }

    /**
     * 发送返回 返回客户端的播放状态
     * @param state serverstate
     */
    void sendServerState(final ServerState state) {
        sCallbacks.postCall(new CallbackList.CallbackRunnable<AShareCallback>() {

            @Override
            public void fireEvent(AShareCallback c) {
                if (c != null) {
                    c.onServerState(state);
                }
            }
        });
    }

    /**
     * 发送消息返回 是否已发送成功
     * @param state int 发送状态
     * @param msg 发送的信息
     * @param req result
     */
    void sendMsgStatus(final int state, final BaseMsg msg, final AShareRequest req) {
        sCallbacks.postCall(new CallbackList.CallbackRunnable<AShareCallback>() {

            @Override
            public void fireEvent(AShareCallback c) {
                if (c != null) {
                    c.onMsgStatusReport(state, msg, req);
                }
            }
        });
    }

    /**
     * 文件上传服务端完成
     * @param req AShareRequest
     */
    void sendUploadState(final AShareRequest req) {
        sCallbacks.postCall(new CallbackList.CallbackRunnable<AShareCallback>() {

            @Override
            public void fireEvent(AShareCallback c) {
                if (c != null) {
                    c.onUploadReport(req);
                }
            }
        });
    }

    /**
     * 客户端服务端断开时的处理
     * @param impl AShareClientImpl
     * @param needCallback 是否需要回调
     * @param needServerName true 时清除当前连接，false 时从服务端列表中移除该服务端
     */
    void serverClosed(AShareClientImpl impl, boolean needCallback, boolean needServerName) {
        // Shared state changes only when impl is the current worker; a stale worker still produces
        // state 3 if needCallback is set. Example: with the current worker connected and
        // needServerName false, connectProp is 1, its map entry is removed and sImpl is kept; then
        // state 3 is posted with the worker's name, followed by state 1 with the removed entry's
        // name.
        Log.e(TAG, "~~~~~~~11~~~~~~ serverClosed(), needReconnet=" + needReconnet);
        int connectProp = 0;
        ServiceProp p = null;
        boolean needGone = false;
        synchronized (sLock) {
            if (impl == sImpl) {
                if(sConnectedServer != null){
                    connectProp = 1 ;
                } else {
                    connectProp = 0;
                }
                if (!needServerName) {
                    for (Map.Entry<String, ServiceProp> entry :sServerMap.entrySet()) {
                        ServiceProp pass = entry.getValue();
                        if (pass.deviceId.equals(impl.mServerProp.deviceId)) {
                            if (DEBUG) {
                                Log.d(TAG, ">>>222>> serverClosed, remove server=" + pass.name);
                            }
                            p = pass;
                            needGone = true;
                            sServerMap.remove(entry.getKey());
                            break;
                        }
                    }
                }
                sConnectedServer = null;
                if (needServerName) {
                    sImpl = null;
                }
            }
        }
        // Events are posted after sLock is released.
        if (connectProp == 1 || needCallback) {
            sendServerChangeEvent(impl.mServerProp.name, 3);
        }
        // needGone is only true after p has been assigned, so p is non-null here.
        if (needGone && p.name != null) {
            sendServerChangeEvent(p.name, 1);
        }
    }

    /**
     * 服务端连接成功时的处理
     * @param impl AShareClientImpl
     */
    void serverConnected(AShareClientImpl impl) {
        // name starts as the deviceId and becomes null if the server is already listed. State 0 is
        // therefore posted only for a server reached without being discovered first; state 2
        // always follows for the current worker. A stale worker returns with no events.
        String name = impl.mServerProp.deviceId;
        synchronized(sLock) {
            if (impl != sImpl) {
                return;
            }
            sConnectedServer = impl.mServerProp;
            for (Map.Entry<String, ServiceProp> entry :sServerMap.entrySet()) {
                ServiceProp pass = entry.getValue();
                if (pass.deviceId.equals(impl.mServerProp.deviceId)) {
                    name = null;
                    break;
                }
            }
        }
        if (name != null) {
            synchronized (sLock) {
                sServerMap.put(impl.mServerProp.deviceId, impl.mServerProp);
                Log.d(TAG, "---------有新的服务端发现并记录----onServerMessage(), sServerList="
                        + sServerMap);
            }
            sendServerChangeEvent(name, 0);
        }
        sendServerChangeEvent(impl.mServerProp.deviceId, 2);
    }

    /**
     * Invoked from onServerMessage only for newly recorded servers, on whatever thread delivers
     * discovery messages.
     */
    private OnFoundFrameListener mFoundFrameListener;

    public void setOnFoundFrameListener(OnFoundFrameListener foundFrameListener)
    {
        this.mFoundFrameListener = foundFrameListener;
    }

    /**
     * Queries callbacks on the caller's own thread, in registration order; the first non-null
     * answer wins and null entries are skipped. Returns null for a stale worker.
     */
    String getCurFocusSiblingDirectly(AShareClientImpl impl, int direction) {
        synchronized (sLock) {
            if (impl != sImpl) {
                return null;
            }
        }

        String fileName = null;
        synchronized (sCallbacks) {
            for (AShareCallback c : sCallbacks) {
                if (c == null) {
                    continue;
                }
                fileName = c.getCurFocusSibling(direction);
                if (fileName != null) {
                    break;
                }
            }
        }

        return fileName;
    }

    /**
     * Must not be called on sUIHandler's thread: the posted runnable could not run until this
     * method returns, so it would always wait the full 2 s and return null. Returns null for a
     * stale worker.
     */
    String getCurFocusSibling(AShareClientImpl impl, final int direction) {
        synchronized (sLock) {
            if (impl != sImpl) {
                return null;
            }
        }

        // query the callbacks on the UI thread and wait up to 2 seconds for the result
        final boolean[] finishFlag = {false};
        final String[] fileName = new String[1];
        sUIHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (sCallbacks) {
                    for (AShareCallback c : sCallbacks) {
                        String value1 = c.getCurFocusSibling(direction);
                        if (value1 != null) {
                            fileName[0] = value1;
                            break;
                        }
                    }
                }
                synchronized (finishFlag) {
                    finishFlag[0] = true;
                    finishFlag.notify();
                }
            }
        });
        synchronized (finishFlag) {
            // Checking the flag before waiting covers the case where the runnable finished before
            // this thread took the monitor, which would otherwise miss the notify.
            if (!finishFlag[0]) {
                try {
                    finishFlag.wait(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // On timeout fileName[0] is still unset, so null is returned; a later run of the
            // runnable writes into an array nobody reads.
            if (!finishFlag[0]) {
                Log.w(TAG, "Warn: wait result timeout");
            }
        }
        return fileName[0];
    }

    /**
     * 发送退出消息
     */
    public void exit() {
        synchronized (sLock) {
            if(sImpl!= null){
                ActionMsg action = new ActionMsg();
                // Action string sent as spelled, with no type or value.
                action.mAction = "ManulExit";
                sImpl.sendFileAction(action);
                Log.d(TAG, " action "+ action.mAction);
            }
        }
    }

    /**
     * 打开miracast功能
     */
    public void openMiracast() {
        synchronized (sLock) {
            if(sImpl!= null){
                ActionMsg action = new ActionMsg();
                action.mAction = "openMiracast";
                sImpl.sendFileAction(action);
                Log.d(TAG, " action "+ action.mAction);
            }
        }
    }

    /***
     * 由客户端上传到服务端
     * @param filePath 文件名
     * @param type 类型
     * @param action ACTION
     */
    public void uploadFile(String filePath, String type, String action) {
        // Length stays 0 if the file is missing or opening or reading fails; otherwise it is
        // whatever available() reports on a freshly opened stream. This file I/O runs before sLock
        // is taken.
        long flen = 0;
        File file = new File(filePath);
        if(file.exists()){
            try (InputStream in = StreamServer.getimage(filePath)) {
                flen = in.available();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        synchronized (sLock) {
            if(sImpl!= null){
                ActionMsg action1 = new ActionMsg();
                action1.mType = type;
                action1.mAction = action;
                action1.mFileName = filePath;
                // The host is built by placing the network info string between "http:/" and a
                // trailing "/".
                action1.mHost ="http:/"+StreamServer.instance().getNetworkInfo()+"/";
                action1.mFileLen = flen;
                sImpl.sendFileAction(action1);
            }
        }
    }

    /**
     * 将手机的语言发送给服务端
     */
    public static void setCastSystemLanague() {
        synchronized (sLock) {
            if(sImpl!= null){
                Locale locale = Locale.getDefault();
                // Locale.toString gives language and country joined by an underscore, e.g.
                // "en_US", under the key "Lanague".
                String language =  locale.toString();
                Log.d(TAG, " lanague =  " + locale.toString());
                SettingMsg msg = new SettingMsg("Lanague",language);
                sImpl.sendFileAction(msg);
            }
        }
    }

    public static void setCastSystemTime() {
        synchronized (sLock) {
            if(sImpl!= null){
                Date date = new Date();
                // Sends the current time as milliseconds since the epoch, written as a decimal
                // string.
                SettingMsg msg = new SettingMsg("SetTime",date.getTime()+"");
                sImpl.sendFileAction(msg);
            }
        }
    }

    /**
     * 将手机的系统当前时区发送给服务端
     */
    public static void setCastSystemTimeZone() {
        synchronized (sLock) {
            if(sImpl!= null){
                TimeZone timeZone = TimeZone.getDefault();
                // Sends the zone ID string, e.g. "Europe/Paris", not an offset.
                SettingMsg msg = new SettingMsg("SetTimeZone",timeZone.getID());
                sImpl.sendFileAction(msg);
            }
        }
    }

    public interface OnFoundFrameListener
    {

        void onFoundFrame(String key, ServiceProp serviceProp);

    }

    /**
     * 服务端服务数据属性
     */
    public static final class ServiceProp {

        /**
         * deviceId is the map key and the sole basis of equality; addr and port come from the UDP
         * reply, with port -1 when the reply has no Port.
         */
        public String deviceId; // 标记
        public String name; // 名字
        public InetAddress addr; // 地址
        public int port; // 端口
        
        @Override
        public String toString() {
            return "Name:" + name + "Addr:" + addr + ",Port:" + port+",Id="+deviceId;
        }
        
        @Override
        public int hashCode() {
            // Only deviceId feeds the hash: 31 * 1 + deviceId.hashCode(), or 31 for a null id.
            // This matches equals, which also compares deviceId only, so two props with the same
            // id but different names or addresses are equal.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((deviceId == null) ? 0 : deviceId.hashCode());
            return result;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ServiceProp other = (ServiceProp) obj;
            if (deviceId == null) {
                if (other.deviceId != null)
                    return false;
            } else if (!deviceId.equals(other.deviceId))
                return false;
            return true;
        }
        
    }
    
    /**
     * Receives every discovery reply. Replies without a Name are ignored, and replies whose State
     * is neither "Online" nor "Offline" are built and then discarded.
     */
    final class MyServiceListener implements ServiceDiscover.Listener {
        @Override
        public void onServerMessage(ServiceMessage msg, InetAddress from) {
            final String name = msg.getString("Name");
            if (name == null) {
                return;
            }
            ServiceProp serviceProp = new ServiceProp();
            serviceProp.addr = from;
            serviceProp.port = msg.getInt("Port", -1);
            serviceProp.deviceId = msg.getString("Id");
            serviceProp.name = name;
            String state = msg.getString("State");
            Log.e(TAG, "---------1-1----onServerMessage(), sServerList=" + sServerMap);
            boolean realNew = true;
            String removedName = null;
            // Same id with the same name marks the server as known, and the stored entry is kept
            // without taking the new address or port. Same id with a new name removes the old
            // entry, so it is re-added. Example: "7" named "Kitchen" then "7" named "Hall":
            // remove, post state 1 with "7", put, post state 0 with "7".
            if ("Online".equals(state)) {
                synchronized (sLock) {
                    for (Iterator<Map.Entry<String, ServiceProp>> it = sServerMap.entrySet().iterator(); it.hasNext();) {
                        Map.Entry<String, ServiceProp> entry = it.next();
                        ServiceProp pass = entry.getValue();
                        if (pass.deviceId.equals(serviceProp.deviceId)) {
                            Log.d(TAG, "  oldname = " + pass.name + "  name = " + name);
                            if (!pass.name.equals(name)) {
                                removedName = pass.deviceId;
                                // Removing through the iterator avoids a
                                // ConcurrentModificationException during the loop.
                                it.remove();
                                continue;
                            }
                            realNew = false;
                        }
                    }
                    if (realNew) {
                        sServerMap.put(serviceProp.deviceId, serviceProp);
                    }
                }
                // Events are posted after the lock is released, removal before addition.
                if (removedName != null) {
                    sendServerChangeEvent(removedName, 1);
                }
                Log.e(TAG, "----1-2-----,realNew=" + realNew
                        + ",removedName="+removedName+",sServerList.size=" + sServerMap .size());
                if (realNew) {
                    Log.d(TAG, "-----2-----service found:" + serviceProp.toString());
                    sendServerChangeEvent(serviceProp.deviceId, 0);
                    // The found-frame listener is told only after the state 0 event has been
                    // posted.
                    if (mFoundFrameListener != null) {
                        mFoundFrameListener.onFoundFrame(serviceProp.deviceId, serviceProp);
                    }
                }
            } else if ("Offline".equals(state)) {
                // Removes every entry with this id. If the active worker targets it, the worker is
                // asked to exit and dropped; sConnectedServer is left set, but getConnectedServer
                // returns null without a worker.
                synchronized (sLock) {
                    for (Iterator<Map.Entry<String, ServiceProp>> it = sServerMap.entrySet().iterator(); it.hasNext();) {
                        Map.Entry<String, ServiceProp> entry = it.next();
                        ServiceProp pass = entry.getValue();
                        if (pass.deviceId.equals(serviceProp.deviceId)) {
                            it.remove();
                        }
                    }
                }
                synchronized (sLock) {
                    if (sImpl != null && sImpl.mServerProp.deviceId.equals(serviceProp.deviceId)) {
                        sImpl.askExit();
                        sImpl = null;
                        Log.d(TAG, "   Offline   ");
                    }
                }
                Log.d(TAG, "serviceRemoved:" + name);
                // State 1 is posted with the display name even when the id was not in the map.
                sendServerChangeEvent(name, 1);
            }
        }
    }

}
