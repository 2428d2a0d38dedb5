/*
 * Shows a media picker preloaded with any selection passed in under the "album" extra, and returns
 * the chosen items under the same key when the user completes. While Global.isShowMask() is true,
 * it also runs a guide. With no preselection, the close and complete buttons are dimmed and
 * disabled and a hand animation points the way; once one item is chosen, the guide switches to a
 * second hand and the buttons come back. mFrameAnimHelperUtils holds whichever animation is
 * current.
 */
package com.valvano.hdgenius.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.valvano.hdgenius.R;
import com.valvano.hdgenius.constant.Global;
import com.valvano.hdgenius.lib.base.BaseActivity;
import com.valvano.hdgenius.lib.media.MediaView;
import com.valvano.hdgenius.lib.media.bean.MediaBean;
import com.valvano.hdgenius.lib.utils.FrameAnimHelperUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity {

    private MediaView mMediaView;
    private TextView mTvClose;
    private TextView mTvComplete;
    private ImageView mIvMask1;//第一次遮罩
    private ImageView mIvMask1Hand;//第一次手
    private ImageView mIvMask2Hand;//第二次手
    private FrameAnimHelperUtils mFrameAnimHelperUtils;//帧动画

    @Override
    protected void initToolbar() {


    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: judgeMask may clear the click listeners that initListener just set, and
        // the choose callback from initAlbum attaches them again.
        initView();
        initListener();
        initAlbum();
        mMediaView.startReadMedia();
        //遮罩提示
        judgeMask();
    }


    private void initView() {
        mTvClose = findViewById(R.id.tv_close);
        mIvMask1 = findViewById(R.id.iv_mask1);
        mMediaView = findViewById(R.id.media_view);
        mTvComplete = findViewById(R.id.tv_complete);
        mIvMask1Hand = findViewById(R.id.iv_mask1_hand);
        mIvMask2Hand = findViewById(R.id.iv_mask2_hand);
    }


    private void initListener() {
        mTvClose.setOnClickListener(v -> onBackPressed());
        mTvComplete.setOnClickListener(v -> {
            //获取已经选择的
            List<MediaBean> allChooseMedia = mMediaView.getAllChooseMedia();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The cast requires getAllChooseMedia to return an ArrayList at runtime.
            bundle.putParcelableArrayList("album", (ArrayList<? extends Parcelable>) allChooseMedia);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    /**
     * 相册初始化
     */
    private void initAlbum() {
        //传递过来的数据
        ArrayList<MediaBean> chooseList = getIntent().getParcelableArrayListExtra("album");
        if (chooseList == null || chooseList.isEmpty()) {
            mTvComplete.setText(getString(R.string.album_ok, "0"));
        } else {
            // remove(null) drops only the first null element, so [a, null, b] becomes [a, b], and
            // the count shown is 2.
            chooseList.remove(null);
            mMediaView.setChooseMediaList(chooseList);
            mTvComplete.setText(getString(R.string.album_ok, "" + chooseList.size()));
        }

        mMediaView.setOnChooseAlbumListener(size -> {
            // This step runs whenever the selection count becomes 1 while the mask setting is on.
            if (size == 1 && Global.isShowMask()) {
                mIvMask1.setVisibility(View.GONE);
                mIvMask1Hand.setVisibility(View.GONE);
                // Pauses whichever animation judgeMask started before the field is replaced.
                mFrameAnimHelperUtils.pauseAnim();
                //显示第二步指引
                mIvMask2Hand.setVisibility(View.VISIBLE);
                mFrameAnimHelperUtils = new FrameAnimHelperUtils(mIvMask2Hand, R.drawable.anim_hand);
                mFrameAnimHelperUtils.startAnim();
                //恢复按钮
                mTvClose.setAlpha(1);
                mTvComplete.setAlpha(1);
                // Attaches again the click listeners that judgeMask cleared.
                initListener();
            }
            mTvComplete.setText(getString(R.string.album_ok, "" + size));
        });
    }


    private void judgeMask() {
        if (Global.isShowMask()) {
            ArrayList<MediaBean> chooseList = getIntent().getParcelableArrayListExtra("album");
            if (chooseList == null || chooseList.isEmpty()) {
                mTvClose.setOnClickListener(null);
                mTvClose.setAlpha(0.6f);
                mTvComplete.setOnClickListener(null);
                mTvComplete.setAlpha(0.6f);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mIvMask1.getLayoutParams();
                // Offsets the first mask by an eighth of the screen width, so 1080 gives 135.
                layoutParams.leftMargin = ScreenUtils.getScreenWidth() / 8;
                mIvMask1.setVisibility(View.VISIBLE);
                mIvMask1Hand.setVisibility(View.VISIBLE);
                mFrameAnimHelperUtils = new FrameAnimHelperUtils(mIvMask1Hand, R.drawable.anim_hand);
                mFrameAnimHelperUtils.startAnim();
            } else {
                // When items are already preselected, only the second-step hand is shown and the
                // buttons stay active.
                mIvMask2Hand.setVisibility(View.VISIBLE);
                mFrameAnimHelperUtils = new FrameAnimHelperUtils(mIvMask2Hand, R.drawable.anim_hand);
                mFrameAnimHelperUtils.startAnim();
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field stays null when the guide never started.
        if (mFrameAnimHelperUtils != null) {
            mFrameAnimHelperUtils.pauseAnim();
        }
    }
}
