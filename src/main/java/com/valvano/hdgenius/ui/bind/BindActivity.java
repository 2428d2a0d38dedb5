/*
 * Runs the bind screen, where a frame is added either by scanning a QR code or by typing an
 * account and password. Scan text and button presses go to mPresent, which calls back through the
 * IView methods to stop or restart the scan-line animation and to rescan. The WrapCaptureManager
 * is created in onCreate after the views are bound. It receives the resume, pause, destroy,
 * saved-state and permission-result calls forwarded from this activity.
 */
package com.valvano.hdgenius.ui.bind;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.valvano.hdgenius.R;
import com.valvano.hdgenius.lib.base.BaseActivity;
import com.valvano.hdgenius.lib.widget.WrapCaptureManager;
import com.valvano.hdgenius.ui.FrameListActivity;

public class BindActivity extends BaseActivity<BindPresenter> implements BindContract.IView {
    private DecoratedBarcodeView mZxingScanner;
    private ImageView mIvQr;
    private ImageView mIvQrLine;
    private WrapCaptureManager capture;
    private ValueAnimator mScanAnim;
    private EditText mEtAccount;
    private EditText mEtPassword;
    private Button mBtBind;
    private TextView mTvList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolTitle(R.string.bind_title);
        setBack();
        initView();
        initListener();
        // The manager is created after initView, because it needs the already bound scanner view.
        capture = new WrapCaptureManager(this, mZxingScanner);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
        // Raw scan text goes straight to the presenter, which decides whether it is a usable
        // "account,password" pair.
        capture.setOnInfoListener(scanResult -> mPresent.disposeScanResult(scanResult));
        startAnim();
    }

    @Override
    public void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAnim();
        // The infinite animator is cancelled before the capture manager is torn down, so it stops
        // updating the line view once the screen is gone.
        capture.onDestroy();
    }

    private void initView() {
        mZxingScanner = findViewById(R.id.zxing_scanner);
        // tv_menu is reused as a link to the frame list: it is made visible and given the frame
        // title text.
        mTvList = findViewById(R.id.tv_menu);
        mTvList.setVisibility(View.VISIBLE);
        mTvList.setText(R.string.frame_title);
        mIvQr = findViewById(R.id.iv_qr);
        mIvQrLine = findViewById(R.id.iv_qr_line);
        mEtAccount = findViewById(R.id.et_account);
        mEtPassword = findViewById(R.id.et_password);
        mBtBind = findViewById(R.id.bt_bind);

    }

    private void initListener() {
        mTvList.setOnClickListener(v -> {
            startActivity(new Intent(BindActivity.this, FrameListActivity.class));
        });
        mIvQr.setOnClickListener(v -> {
            initScanQr();
        });
        mBtBind.setOnClickListener(v -> {
            mPresent.onBindListener();
        });
    }

    /**
     * This only shows the scanner view and restarts the line; decoding is not restarted here.
     */
    private void initScanQr() {
        mZxingScanner.setVisibility(View.VISIBLE);
        startAnim();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_bind;
    }

    @Override
    public void startAnim() {
        // Moves the scan line from +50dp through 0 to −50dp and back, 2 seconds per pass, until
        // stopAnim cancels it. A running animation is cancelled first, so only one drives the line.
        stopAnim();
        // The values are converted to pixels at run time, for example 100px to -100px at a density
        // of 2.
        mScanAnim = ValueAnimator.ofInt(ConvertUtils.dp2px(50), 0, ConvertUtils.dp2px(-50));
        mScanAnim.setDuration(2000);
        mScanAnim.setRepeatCount(ValueAnimator.INFINITE);
        mScanAnim.setRepeatMode(ValueAnimator.REVERSE);
        mScanAnim.addUpdateListener(animation -> {
            int currentValue = (Integer) animation.getAnimatedValue();
            mIvQrLine.setTranslationY(currentValue);
        });
        mScanAnim.start();
    }

    @Override
    public String getAccount() {
        return mEtAccount.getText().toString();
    }

    @Override
    public String getPassword() {
        return mEtPassword.getText().toString();
    }

    @Override
    public void stopAnim() {
        // The null check covers calls made before the first startAnim, including the one at the
        // top of startAnim. Cancelling leaves the line at its current offset.
        if (mScanAnim != null) {
            mScanAnim.cancel();
        }
    }

    @Override
    public void resetQr() {
        startAnim();
        capture.decode();
        capture.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    /**
     * Lets the scanner view handle the key first.
     *
     * @param keyCode event keycode
     * @param event   key event
     * @return if the event was handled here
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mZxingScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Permission results are passed only to the capture manager; super is not called.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
