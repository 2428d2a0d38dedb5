/*
 * Sends the chosen photos to the chosen frames. The photos come from the intent or from an album
 * result, and the frames come from the database. Over Wi-Fi the presenter scans the local network
 * for a chosen frame and uploads the photos to it one by one through the AShare client, then
 * rescans for the next frame. If no frame answers, or there is no Wi-Fi, it falls back to HTTP,
 * sending one photo per request addressed to all chosen frames. mNowUploadMedia indexes the
 * current photo in both paths, and both paths end in clearAllMedia. Dialog and list updates are
 * posted through mHandler, because OkHttp callbacks arrive on a background thread.
 */
package com.valvano.hdgenius.ui.send;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.valvano.hdgenius.R;
import com.valvano.hdgenius.adapter.SendAlbumAdapter;
import com.valvano.hdgenius.adapter.SendFrameAdapter;
import com.valvano.hdgenius.bean.FrameBean;
import com.valvano.hdgenius.constant.Global;
import com.valvano.hdgenius.db.DbUtils;
import com.valvano.hdgenius.dialog.SendExitHintDialog;
import com.valvano.hdgenius.dialog.SendFailDialog;
import com.valvano.hdgenius.dialog.SendStateFailDialog;
import com.valvano.hdgenius.dialog.UploadDialog;
import com.valvano.hdgenius.lib.adapter.AdapterHelper;
import com.valvano.hdgenius.lib.http.upload.UploadRequest;
import com.valvano.hdgenius.lib.media.bean.MediaBean;
import com.valvano.hdgenius.lib.utils.MediaUtils;
import com.valvano.hdgenius.net.Net;
import com.valvano.hdgenius.ui.AlbumActivity;
import com.valvano.hdgenius.ui.HomeActivity;
import com.valvano.smartframe.innernet.client.AShareCallback;
import com.valvano.smartframe.innernet.client.AShareClient;
import com.valvano.smartframe.innernet.client.AShareRequest;
import com.valvano.smartframe.innernet.client.ServerState;
import com.valvano.smartframe.innernet.client.StreamServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SendPresenter extends SendContract.IPresenter {

    /**
     * Time in milliseconds to wait for a chosen frame to answer the scan before the upload falls
     * back to the internet.
     */
    private static final int SEARCH_NUMBER_TIME = 10 * 1000;
    /**
     * After a send click is accepted, further clicks are ignored for this many milliseconds.
     */
    private static final int CLICK_TIME = 1 * 1000;

    /**
     * Copy of mMediaBeans without the trailing null. This is what is uploaded, and onResume also
     * passes it to the album screen.
     */
    List<MediaBean> mChooseMediaList;

    /**
     * Set false when a frame is found and true once it connects. States 1 and 3 show the fail
     * dialog only after a connection was made.
     */
    private boolean canShowFailDialog;
    private List<FrameBean> mFrameBeanList;
    private SendAlbumAdapter mSendAlbumAdapter;
    private List<MediaBean> mMediaBeans;
    private Handler mHandler = new Handler();
    private List<FrameBean> mChooseFrameList;
    /**
     * Index into mChooseMediaList of the photo being sent. It is reset to 0 for each send and for
     * each LAN frame.
     */
    private int mNowUploadMedia;
    /**
     * Id of the frame the LAN upload targets. Its last six characters appear in the dialog text,
     * so the id must have at least six characters.
     */
    private String mUploadingFrameId;
    private AShareClient mAShareClient;
    private boolean canClickSend = true;
    private Call mCall;
    private UploadDialog mUploadDialog;
    /**
     * Set only in onDestroy. It stops showFailDialog from opening a dialog after cancel.
     */
    private boolean mCancelUpload;

    @Override
    protected void onCreate() {
        initAlbum();
        initFrame();
        initLocalLan();
    }

    private void initAlbum() {
        mMediaBeans = AdapterHelper.getNewRegisterList();
        Intent intent = ((Activity) mContext).getIntent();
        List<MediaBean> intentAlbum = intent.getParcelableArrayListExtra("album");
        // The send button is shown only if the intent brought at least one photo. The null entry
        // is appended after this check, so it is not counted.
        if (intentAlbum != null && intentAlbum.size() > 0) {
            mMediaBeans.addAll(intentAlbum);
            mView.setSendBtnState(View.VISIBLE);
        } else {
            mView.setSendBtnState(View.GONE);
        }
        // Every place that fills mMediaBeans ends the list with one null entry, which is removed
        // before sending.
        mMediaBeans.add(null);
        mSendAlbumAdapter = new SendAlbumAdapter(R.layout.item_send_album, mMediaBeans);
        // The album is shown in three columns.
        mView.setAlbumAdapter(mSendAlbumAdapter, new GridLayoutManager(mContext, 3));
    }

    private void initFrame() {
        mFrameBeanList = DbUtils.getInstance().getAllFrame();
        SendFrameAdapter sendFrameAdapter = new SendFrameAdapter(R.layout.item_send_frame, mFrameBeanList);
        mView.setFrameAdapter(sendFrameAdapter, new LinearLayoutManager(mContext));
    }

    private void initLocalLan() {
        mAShareClient = AShareClient.getInstance();
        // The local stream server is started here and stopped in onDestroy.
        StreamServer.instance().start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick with no data is ignored. The returned list replaces the old one: with 2
        // photos the button becomes VISIBLE and the list holds 3 entries.
        if (requestCode == SendAlbumAdapter.CHOOSE_ALBUM_REQUEST && data != null) {
            List<MediaBean> mediaBeans = data.getParcelableArrayListExtra("album");
            mView.setSendBtnState(mediaBeans.isEmpty() ? View.GONE : View.VISIBLE);
            mediaBeans.add(null);
            mMediaBeans = mediaBeans;
            mSendAlbumAdapter.submitList(mMediaBeans);
        }
    }

    @Override
    public void onSendPhotoListener() {
        //如果正在点击发送,直接跳出
        if (!canClickSend) return;
        // The lock is released by the delayed post or by a LAN connection, whichever comes first.
        canClickSend = false;
        mHandler.postDelayed(() -> canClickSend = true, CLICK_TIME);

        //排除没有选中的相框
        mChooseFrameList = new ArrayList<>();
        for (FrameBean frameBean : mFrameBeanList) {
            if (frameBean.getNowChooseState() == FrameBean.TRUE) {
                mChooseFrameList.add(frameBean);
            }
        }
        // When nothing is chosen the method just returns, and the click lock still expires after
        // CLICK_TIME.
        if (mChooseFrameList.isEmpty()) {
            return;
        }
        //排除空数据, 清除null图片
        mChooseMediaList = new ArrayList<>();
        mChooseMediaList.addAll(mMediaBeans);
        // remove(Object) drops only the first null, which is the single trailing entry, so [a, b,
        // null] becomes [a, b].
        mChooseMediaList.remove(null);
        if (mChooseMediaList.isEmpty()) {
            return;
        }

        mNowUploadMedia = 0;
        mUploadingFrameId = "";
        startUpload(true);
        // The choose state of each frame is written back through DbUtils after the upload has
        // started.
        for (FrameBean frameBean : mFrameBeanList) {
            DbUtils.getInstance().changeFrameChooseState(frameBean.getFrameId(), frameBean.getNowChooseState());
        }
    }

    private void startUpload(boolean showDialog) {
        // While the guide mask is on, the state of the first chosen frame is fetched over HTTP,
        // and a success starts the internet upload directly.
        if (Global.isShowMask()) {
            mHttpRequest.requestWithDialog(Net.NET_SERVICE.getFrameState(mChooseFrameList.get(0).getFrameId()),
                    (bean, response) -> internetUploadImage(),
                    error -> {
                        mUploadDialog.dismiss();
                        new SendStateFailDialog(mContext).show();
                    }, false);
        } else {
            if (NetworkUtils.isWifiConnected()) {
                // The UDP client is closed first, so it is restarted and the callback is
                // registered again on each attempt. Unregistering before registering keeps the
                // callback from being added twice.
                mAShareClient.closeUdp();
                if (!mAShareClient.isUdpStartNow()) {
                    mAShareClient.unregisterCallback(mAShareCallback);
                    mAShareClient.startupUdp(mContext.getApplicationContext());
                    mAShareClient.registerCallback(mAShareCallback);
                }
                mAShareClient.scan();
                //10s内搜不到，进行互联网上传
                // The scan is closed first, so a frame answering later starts no LAN upload beside it.
                mHandler.postDelayed(() -> {
                    // A LAN connection removes this post. Otherwise the internet path takes over
                    // from the current mNowUploadMedia.
                    mAShareClient.closeUdp();
                    internetUploadImage();
                }, SEARCH_NUMBER_TIME);
            } else {
                internetUploadImage();
            }
        }
        // The LAN retry for the next frame passes false, so the dialog already open stays in
        // place.
        if (showDialog) {
            showUploadDialog();
        }
    }

    private void showUploadDialog() {
        mUploadDialog = new UploadDialog(mContext);
        mUploadDialog.setMessage(mContext.getString(R.string.send_upload_loading));
        // Cancel runs this presenter's onDestroy. That sets mCancelUpload, drops pending posts,
        // shuts down the LAN client and cancels any HTTP call.
        mUploadDialog.setOnClickCancelListener(this::onDestroy);
        mUploadDialog.show();
    }

    /*
     * 以下都是实现局域网上传功能
     */
    AShareCallback mAShareCallback = new AShareCallback() {
        @Override
        public void onServerChanged(String id, int state) {
            if (state == 0) {
                //找到服务
                Log.d("SendPresenter", "扫描到:" + id);
                canShowFailDialog = false;
                // Only a scanned id that matches a chosen frame leads to a connection. Recording
                // the id lets later progress reports name this frame.
                for (FrameBean frameBean : mChooseFrameList) {
                    String frameId = frameBean.getFrameId();
                    if (frameId.equals(id)) {
                        mAShareClient.closeUdp();
                        AShareClient.ServiceProp serverItem = mAShareClient.getServerById(id);
                        mUploadingFrameId = frameId;
                        mAShareClient.tryConnectService(serverItem);
                    }
                }
            } else if (state == 2) {
                //连接成功
                canShowFailDialog = true;
                // removeCallbacksAndMessages on the next line also drops the pending click-lock
                // reset, so the lock is released here.
                canClickSend = true;
                mHandler.removeCallbacksAndMessages(null);
                innerNetUploadImage();
            } else if (state == 3 || state == 1) {
                if (canShowFailDialog) {
                    showFailDialog();
                }
            }
        }

        @Override
        public void onServerState(ServerState serverState) {
        }

        @Override
        public void onUploadReport(AShareRequest aShareRequest) {
            disposeUploadSchedule(aShareRequest);
        }
    };

    private void innerNetUploadImage() {
        // A compressed copy is uploaded when compressPicture returns one; otherwise the original
        // path is used.
        String filePath = mChooseMediaList.get(mNowUploadMedia).getFilePath();
        File compressPicture = MediaUtils.compressPicture(mContext, filePath);
        if (compressPicture != null) {
            filePath = compressPicture.getAbsolutePath();
        }
        mAShareClient.uploadFile(filePath, "Photo", "Upload");
    }

    private void disposeUploadSchedule(AShareRequest aShareRequest) {
        // A missing key reads as -1, which matches no state, so that report is ignored.
        int state = aShareRequest.getInt("State", -1);  //上传状态
        int percent = aShareRequest.getInt("Percent", -1);  //上传进度
        if (state == 1) {  //开始上传
            // For a frame id ending in ABC123, sending photo 2 of 5 gives "ABC123  2/5".
            String startUpload = mContext.getString(R.string.send_upload_inner_net,
                    (mUploadingFrameId.substring(mUploadingFrameId.length() - 6, mUploadingFrameId.length())
                            + "  " + (mNowUploadMedia + 1) + "/" + mChooseMediaList.size()));
            setUploadDialogMessage(startUpload);
        } else if (state == 2) {   //传输中
            Log.d("SendPresenter", "上传进度:" + percent);
            setUploadDialogProgress(percent);
        } else if (state == 3) {   //上传完成
            Log.e("SendPresenter", "传输完成");
            startNextUploadMedia();
        } else if (state == 4) {   //上传失败
            Log.e("SendPresenter", "发送失败");
            showFailDialog();
        }
    }

    private void setUploadDialogMessage(String message) {
        // The dialog is touched only on the handler's thread. It may still be null when the upload
        // began without showDialog.
        mHandler.post(() -> {
            if (mUploadDialog != null) {
                mUploadDialog.setMessage(message);
            }
        });
    }

    private void setUploadDialogProgress(int percent) {
        mHandler.post(() -> {
            if (mUploadDialog != null) {
                mUploadDialog.setProgress(percent);
            }
        });
    }

    private void showFailDialog() {
        if (mCancelUpload) return;
        mHandler.post(() -> {
            mUploadDialog.dismiss();
            SendFailDialog dialog = new SendFailDialog(mContext,
                    () -> startUpload(true));
            try {
                // The dialog is shown only while the album lists at least one photo besides the
                // trailing null, and any exception from show is swallowed.
                if (mMediaBeans.size() > 1) {
                    dialog.show();
                }
            } catch (Exception e) {
            }
        });
    }

    private void startNextUploadMedia() {
        // With 2 photos and frames A and B: A gets photos 0 and 1 and is then removed, a rescan
        // finds B, B gets both photos, and the list is empty, so clearAllMedia runs.
        mNowUploadMedia++;
        if (mNowUploadMedia >= mChooseMediaList.size()) {
            Iterator<FrameBean> iterator = mChooseFrameList.iterator();
            while (iterator.hasNext()) {
                FrameBean frameBean = iterator.next();
                if (frameBean.getFrameId().equals(mUploadingFrameId)) {
                    iterator.remove();
                    break;
                }
            }
            if (!mChooseFrameList.isEmpty()) {
                mNowUploadMedia = 0;
                startUpload(false);
                return;
            }
            clearAllMedia();
        } else {
            innerNetUploadImage();
        }
    }

    private void clearAllMedia() {
        mHandler.post(() -> {
            // The album is emptied back to just the trailing null, and the send button is hidden.
            mMediaBeans.clear();
            mMediaBeans.add(null);
            mSendAlbumAdapter.submitList(mMediaBeans);
            if (mUploadDialog != null && mUploadDialog.isShowing()) {
                mUploadDialog.dismiss();
            }
            mView.setSendBtnState(View.GONE);
            if (Global.isShowMask()) {
                // The flag is cleared first, so the success mask shows only once.
                Global.setShowMask(false);
                mView.showSuccessMask();
            }
            Toast.makeText(mContext, mContext.getString(R.string.send_upload_success), Toast.LENGTH_SHORT).show();
        });
    }

    /*
     * 以下都是实现互联网上传功能
     */
    private void internetUploadImage() {
        MediaBean mediaBean = mChooseMediaList.get(mNowUploadMedia);
        File file = new File(mediaBean.getFilePath());
        File compressPicture = MediaUtils.compressPicture(mContext, mediaBean.getFilePath());
        if (compressPicture == null) {
            compressPicture = file;
        }
        // The argument is the 1-based position over the total, e.g. "1/3".
        String uploadProgress = mContext.getString(R.string.send_upload_internet, mNowUploadMedia + 1 + "/" + mChooseMediaList.size());
        setUploadDialogMessage(uploadProgress);
        //拼装所有选中相框字符串
        StringBuilder frameIdsString = new StringBuilder();
        for (FrameBean frameBean : mChooseFrameList) {
            frameIdsString.append(frameBean.getFrameId() + ",");
        }
        // The ids are joined with commas and the last comma is cut off, so F1 and F2 give "F1,F2".
        // Both callers guarantee at least one chosen frame.
        String ids = frameIdsString.substring(0, frameIdsString.length() - 1);

        // The progress fraction f is scaled to a percent, so 0.42 becomes 42.
        mCall = new UploadRequest(ids, compressPicture, (f, progress) -> setUploadDialogProgress((int) (f * 100.0f)))
                .upload(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showFailDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Each successful response moves on to the next photo. One request reaches all
                // chosen frames. An error status fails the send like a failed request.
                response.close();
                if (!response.isSuccessful()) {
                    showFailDialog();
                    return;
                }
                // The index advances only after a success, so a retry after a failure sends the
                // same photo again.
                mNowUploadMedia++;
                if (mNowUploadMedia < mChooseMediaList.size()) {
                    internetUploadImage();
                } else {
                    clearAllMedia();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Global.isShowMask()) {
            // A non-null first entry means at least one photo is listed. If no upload dialog is
            // open, the mask points at the send button.
            if (mMediaBeans.size() > 0 && mMediaBeans.get(0) != null) {
                if (mUploadDialog == null || !mUploadDialog.isShowing()) {
                    mView.showMaskSend();
                }
            } else {
                // Otherwise the add-photo stage is shown. Its tap asks for storage permission and
                // opens AlbumActivity, whose result comes back through onActivityResult.
                mView.showSendAddMask(view -> {
                    PermissionUtils.permission(PermissionConstants.STORAGE)
                            .callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    Intent intent = new Intent(mContext, AlbumActivity.class);
                                    Bundle albumBundle = new Bundle();
                                    albumBundle.putParcelableArrayList("album", (ArrayList<MediaBean>) mChooseMediaList);
                                    intent.putExtras(albumBundle);
                                    ((Activity) mContext).startActivityForResult(intent, SendAlbumAdapter.CHOOSE_ALBUM_REQUEST);
                                }

                                @Override
                                public void onDenied() {
                                }
                            }).request();
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A listed photo leads to the exit hint; an empty album goes straight to the home screen.
        if (mMediaBeans.size() > 0 && mMediaBeans.get(0) != null) {
            new SendExitHintDialog(mContext).show();
        } else {
            mContext.startActivity(new Intent(mContext, HomeActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before teardown, so late failure callbacks open no dialog.
        mCancelUpload = true;
        // This drops the pending fallback timer and any posted dialog updates.
        mHandler.removeCallbacksAndMessages(null);
        mAShareClient.unregisterCallback(mAShareCallback);
        // Errors during teardown are ignored, so the HTTP call below is still cancelled.
        try {
            StreamServer.instance().stop();
            mAShareClient.shutdown();
            mAShareClient.exit();
        } catch (Exception e) {
        }
        if (mCall != null) {
            mCall.cancel();
        }
    }
}
