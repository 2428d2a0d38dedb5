/*
 * Turns scanned text or typed credentials into a two-step network bind. It first requests the
 * frame's state for the account, then binds with the password. On success the frame is stored
 * unless one with the same id exists, and "show_bind" is set to false so the home screen moves on
 * to the album hint. A failure in either step dismisses the loading dialog and shows a single
 * reused fail dialog; dismissing it restarts scanning through mView.resetQr.
 */
package com.valvano.hdgenius.ui.bind;

import android.text.TextUtils;

import com.valvano.hdgenius.R;
import com.valvano.hdgenius.bean.FrameBean;
import com.valvano.hdgenius.db.DbUtils;
import com.valvano.hdgenius.dialog.BindFailDialog;
import com.valvano.hdgenius.dialog.BindLoadingDialog;
import com.valvano.hdgenius.dialog.BindSameDialog;
import com.valvano.hdgenius.dialog.BindSuccessDialog;
import com.valvano.hdgenius.lib.utils.EToastUtils;
import com.valvano.hdgenius.lib.utils.GlobalUtils;
import com.valvano.hdgenius.net.Net;

public class BindPresenter extends BindContract.IPresenter {

    private BindSameDialog mBindSameDialog;
    private BindFailDialog mBindFailDialog;
    /**
     * A new loading dialog is created on each bind, and both success and failure paths dismiss it.
     */
    private BindLoadingDialog mBindLoadingDialog;

    @Override
    protected void onCreate() {
    }


    /**
     * Expects the scanned text as "account,password".
     */
    @Override
    public void disposeScanResult(String result) {
        // String.split drops trailing empty parts: "abc,123" binds abc/123, while "abc," yields
        // one part and "a,b,c" yields three, so both rescan. ",123" gives two parts and binds with
        // an empty account.
        String[] resultSplit = result.split(",");
        if (resultSplit.length == 2) {
            bind(resultSplit[0], resultSplit[1]);
        } else {
            mView.resetQr();
        }
    }

    @Override
    public void onBindListener() {
        // Presses are ignored while any of the three dialogs is showing, so a second bind can't
        // start during a running or just-answered one.
        if (mBindSameDialog != null && mBindSameDialog.isShowing()) {
            return;
        }
        if (mBindFailDialog != null && mBindFailDialog.isShowing()) {
            return;
        }
        if (mBindLoadingDialog != null && mBindLoadingDialog.isShowing()) {
            return;
        }
        String account = mView.getAccount();
        String password = mView.getPassword();
        if (TextUtils.isEmpty(account)) {
            EToastUtils.showNormalMessage(R.string.bind_account_tips);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            EToastUtils.showNormalMessage(R.string.bind_password_tips);
            return;
        }
        bind(account, password);
    }


    private void bind(String account, String password) {
        mBindLoadingDialog = new BindLoadingDialog(mContext);
        mBindLoadingDialog.show();
        // The scan line is frozen while the requests run; resetQr restarts it afterwards.
        mView.stopAnim();
        // The state response itself isn't inspected: any success callback goes on to the bind
        // request, and any error shows the fail dialog.
        mHttpRequest.requestWithDialog(Net.NET_SERVICE.getFrameState(account),
                (code, json) -> bindByOnline(account, password),
                err -> showFailDialog(), false);

    }
    private void bindByOnline(String account, String password) {
        mHttpRequest.requestWithDialog(Net.NET_SERVICE.bindFrame(account, password),
                (code, json) -> {
                    boolean findFrame = false;
                    // The account text is used as the frame id. Every stored frame is compared
                    // with it, so a match anywhere marks the bind as a duplicate.
                    for (FrameBean frameBean : DbUtils.getInstance().getAllFrame()) {
                        if (frameBean.getFrameId().equals(account)) {
                            findFrame = true;
                        }
                    }
                    FrameBean frameBean = new FrameBean();
                    frameBean.setFrameId(account);
                    frameBean.setFrameName(account);
                    frameBean.setFramePwd(password);
                    frameBean.setChooseState(FrameBean.TRUE);
                    mBindLoadingDialog.dismiss();
                    // A new frame is inserted as chosen, with the account as its name. A duplicate
                    // is not inserted; a non-cancelable dialog is shown instead, whose confirm and
                    // dismiss both restart scanning.
                    if (!findFrame) {
                        DbUtils.getInstance().insertFrame(frameBean);
                        new BindSuccessDialog(mContext, frameBean).show();
                    } else {
                        mBindSameDialog = new BindSameDialog(mContext);
                        mBindSameDialog.setOnClickSureListener(() -> {
                            mView.resetQr();
                        });
                        mBindSameDialog.setOnDismissListener(dialog -> mView.resetQr());
                        mBindSameDialog.setCancelable(false);
                        mBindSameDialog.show();

                    }
                    // Set on both the new and duplicate paths, so the home overlay then shows the
                    // album hint instead of the bind hint.
                    GlobalUtils.put("show_bind", false);

                }, err -> showFailDialog(), false);

    }

    private void showFailDialog() {
        mBindLoadingDialog.dismiss();
        mView.stopAnim();
        // The fail dialog and its listeners are created once and reused on later failures.
        if (mBindFailDialog == null) {
            mBindFailDialog = new BindFailDialog(mContext);
            mBindFailDialog.setOnClickSureListener(() -> {
                mView.resetQr();
            });
            mBindFailDialog.setOnDismissListener(dialog -> mView.resetQr());
        }
        mBindFailDialog.setCancelable(false);
        mBindFailDialog.show();
    }
}
