/*
 * The activity is the view side of the send screen. It looks up its widgets, passes send clicks,
 * back presses and activity results to the presenter, and shows or hides widgets when the
 * presenter asks. Two recycler views take their adapters and layout managers from the presenter. A
 * guide mask works in stages: a hand animation first points at the add-photo text, then at the
 * mask send button, and finally a success image appears that a tap on the mask dismisses. One
 * animation helper field is shared by these stages, so each stage pauses the previous animation
 * before it starts its own, and onDestroy pauses whatever is still running.
 */
package com.valvano.hdgenius.ui.send;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvano.hdgenius.R;
import com.valvano.hdgenius.lib.base.BaseActivity;
import com.valvano.hdgenius.lib.utils.FrameAnimHelperUtils;
import com.valvano.hdgenius.lib.utils.aop.annotation.SingleClick;

public class SendActivity extends BaseActivity<SendPresenter> implements SendContract.IView, View.OnClickListener {

    private RecyclerView mRvAlbum;
    private RecyclerView mRvFrame;
    private Button mBtSend;
    private View mViewMask;
    private TextView mTvMaskSend;
    private ImageView mIvMaskHand;
    private Button mBtMaskSend;
    private ImageView mIvMaskSuccess;
    private FrameAnimHelperUtils mAnimHelperUtils;
    private ImageView mIvMaskSendHand;

    @Override
    @SingleClick
    public void onClick(View v) {
        // Both send buttons lead to the presenter's onSendPhotoListener. The mask button first
        // hides itself, its hand pointer and the mask view.
        switch (v.getId()) {
            case R.id.bt_send:
                mPresent.onSendPhotoListener();
                break;
            case R.id.bt_mask_send:
                mViewMask.setVisibility(View.GONE);
                mBtMaskSend.setVisibility(View.GONE);
                mIvMaskSendHand.setVisibility(View.GONE);
                mPresent.onSendPhotoListener();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up after super.onCreate. Every later setter on these fields assumes
        // that the lookups found views in the layout named by getLayoutId.
        initView();
    }

    private void initView() {
        mBtSend = findViewById(R.id.bt_send);
        mRvAlbum = findViewById(R.id.rv_album);
        mRvFrame = findViewById(R.id.rv_frame);
        mViewMask = findViewById(R.id.view_mask);
        mTvMaskSend = findViewById(R.id.tv_mask_send);
        mIvMaskHand = findViewById(R.id.iv_mask_hand);
        mBtMaskSend = findViewById(R.id.bt_mask_send);
        mIvMaskSendHand = findViewById(R.id.iv_mask_send_hand);
        mIvMaskSuccess = findViewById(R.id.iv_mask_success);

        // Only the two send buttons use this activity as their click listener. The add-photo text
        // gets its listener from the presenter in showSendAddMask, and the mask view gets one in
        // showSuccessMask.
        mBtSend.setOnClickListener(this);
        mBtMaskSend.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_send;
    }

    @Override
    public void setAlbumAdapter(RecyclerView.Adapter adapter, RecyclerView.LayoutManager manager) {
        mRvAlbum.setAdapter(adapter);
        mRvAlbum.setLayoutManager(manager);
    }

    @Override
    public void setFrameAdapter(RecyclerView.Adapter adapter, RecyclerView.LayoutManager manager) {
        mRvFrame.setAdapter(adapter);
        mRvFrame.setLayoutManager(manager);
    }

    @Override
    public void setSendBtnState(int visibility) {
        mBtSend.setVisibility(visibility);
    }

    @Override
    public void showSendAddMask(View.OnClickListener listener) {
        // The send-stage widgets are hidden first, so only the add-photo stage is on screen.
        mBtMaskSend.setVisibility(View.GONE);
        mIvMaskSendHand.setVisibility(View.GONE);

        mViewMask.setVisibility(View.VISIBLE);
        mTvMaskSend.setVisibility(View.VISIBLE);
        mIvMaskHand.setVisibility(View.VISIBLE);
        mTvMaskSend.setOnClickListener(listener);
        // The running animation is paused before the helper is replaced. Otherwise it would keep
        // running with no reference left to stop it.
        if (mAnimHelperUtils != null) {
            mAnimHelperUtils.pauseAnim();
        }
        mAnimHelperUtils = new FrameAnimHelperUtils(mIvMaskHand, R.drawable.anim_hand);
        mAnimHelperUtils.startAnim();
    }

    @Override
    public void showMaskSend() {
        mTvMaskSend.setVisibility(View.GONE);
        mIvMaskHand.setVisibility(View.GONE);

        // In this stage the dark mask is hidden, and only the mask send button and its hand
        // pointer stay over the normal screen.
        mViewMask.setVisibility(View.GONE);
        mBtMaskSend.setVisibility(View.VISIBLE);
        mIvMaskSendHand.setVisibility(View.VISIBLE);
        if (mAnimHelperUtils != null) {
            mAnimHelperUtils.pauseAnim();
        }
        mAnimHelperUtils = new FrameAnimHelperUtils(mIvMaskSendHand, R.drawable.anim_hand);
        mAnimHelperUtils.startAnim();
    }

    @Override
    public void showSuccessMask() {
        mBtMaskSend.setVisibility(View.GONE);
        mIvMaskSendHand.setVisibility(View.GONE);
        mViewMask.setVisibility(View.VISIBLE);
        mIvMaskSuccess.setVisibility(View.VISIBLE);
        // Each call replaces the mask's listener. A tap anywhere on the mask hides both the
        // success image and the mask.
        mViewMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIvMaskSuccess.setVisibility(View.GONE);
                mViewMask.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter acts only on the album-pick request code and ignores every other result.
        mPresent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity does not finish here. The presenter
        // decides between an exit dialog and opening the home screen.
        mPresent.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pauses the animation left running from the last mask stage, if there is one.
        if (mAnimHelperUtils != null) {
            mAnimHelperUtils.pauseAnim();
        }
    }
}
