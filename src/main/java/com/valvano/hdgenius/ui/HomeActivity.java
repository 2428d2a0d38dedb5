/*
 * Runs the home screen: three buttons open the send, bind and recommend screens, and an overlay
 * walks the user through a welcome image, a bind hint and then an album hint. onCreate sets the
 * "show_bind" preference to true, binds the views and buttons, then asks for storage permission to
 * import frames from two serialized files into the database. onResume picks the overlay step from
 * the Global flags, that preference and isFirstIn. Each step that shows the animated hand pauses
 * the previous hand animation and replaces it with a new one in mAnimHelperUtils.
 */
package com.valvano.hdgenius.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.valvano.hdgenius.R;
import com.valvano.hdgenius.bean.FrameBean;
import com.valvano.hdgenius.constant.Global;
import com.valvano.hdgenius.db.DbUtils;
import com.valvano.hdgenius.dialog.NoFrameHintDialog;
import com.valvano.hdgenius.lib.base.BaseActivity;
import com.valvano.hdgenius.lib.utils.FrameAnimHelperUtils;
import com.valvano.hdgenius.lib.utils.GlobalUtils;
import com.valvano.hdgenius.ui.bind.BindActivity;
import com.valvano.hdgenius.ui.send.SendActivity;
import com.valvano.smartframe.bean.FrameInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {
    /**
     * Copy of the "show_bind" preference, read again on every onResume; it picks the bind hint
     * when true and the album hint when false.
     */
    private boolean showBind = true;
    private TextView mTvAlbum;
    private TextView mTvFrame;
    private TextView mTvRecommend;
    private View mViewMask;
    private ImageView mIvMaskWelcome;
    private TextView mTvMaskBind;
    private TextView mTvMaskBindWord;
    private ImageView mIvMaskHand;
    /**
     * Hand animation of the current overlay step; null until a bind or album hint has been shown.
     */
    private FrameAnimHelperUtils mAnimHelperUtils;
    private TextView mTvMaskAlbum;
    /**
     * True until showWelcome runs, so the welcome image is chosen on the first resume only.
     */
    private boolean isFirstIn = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the preference on each creation, so the overlay starts again from the bind hint
        // even if an earlier bind had set it to false.
        GlobalUtils.put("show_bind", true);
        initView();
        initListener();
        // Runs after the views exist, because the import decision later feeds into the overlay
        // choice made in onResume.
        initOldFrameData();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume, any stored frame turns the overlay off, so a user with frames
        // already bound skips the guide.
        if (DbUtils.getInstance().getAllFrame().size() > 0 &&isFirstIn) {
            Global.setShowMask(false);
        }
        showBind = GlobalUtils.get("show_bind", true);
        // The overlay steps are chosen only when no welcome is pending and the welcome image isn't
        // already on screen. Otherwise the else branch clears the pending flag and shows the
        // welcome.
        if (!Global.isShowWelcome() && mIvMaskWelcome.getVisibility() != View.VISIBLE) {
            if (Global.isShowMask()) {
                // With showBind true, the first resume shows the welcome and later resumes show
                // the bind hint. With showBind false (set after a bind), the album hint is shown.
                if (showBind && isFirstIn) {
                    showWelcome();
                } else {
                    if (showBind) {
                        showBindMask();
                    } else {
                        showAlbumMask();
                    }
                }
            } else {
                // With the overlay off, all its parts are hidden and the hand animation is paused.
                // mIvMaskWelcome is not hidden here, because this branch is only reached while it
                // isn't visible.
                mViewMask.setVisibility(View.GONE);
                mTvMaskAlbum.setVisibility(View.GONE);
                mTvMaskBind.setVisibility(View.GONE);
                mTvMaskBindWord.setVisibility(View.GONE);
                mIvMaskHand.setVisibility(View.GONE);
                if (mAnimHelperUtils != null) {
                    mAnimHelperUtils.pauseAnim();
                }
            }
        } else {
            Global.setShowWelcome(false);
            showWelcome();
        }


    }

    private void initView() {

        mTvAlbum = findViewById(R.id.tv_album);
        mTvFrame = findViewById(R.id.tv_frame);
        mTvRecommend = findViewById(R.id.tv_recommend);
        mViewMask = findViewById(R.id.view_mask);
        mIvMaskWelcome = findViewById(R.id.iv_mask_welcome);
        mTvMaskAlbum = findViewById(R.id.tv_mask_album);
        mTvMaskBind = findViewById(R.id.tv_mask_bind);
        mTvMaskBindWord = findViewById(R.id.tv_mask_bind_word);
        mIvMaskHand = findViewById(R.id.iv_mask_hand);
    }

    private void initListener() {
        mTvAlbum.setOnClickListener(v -> {
            // Sending needs at least one stored frame; with none, a hint dialog is shown instead
            // of opening the send screen.
            if (!DbUtils.getInstance().getAllFrame().isEmpty()) {
                startActivity(new Intent(this, SendActivity.class));
            } else {
                new NoFrameHintDialog(this).show();
            }
        });
        mTvFrame.setOnClickListener(v -> {
            startActivity(new Intent(this, BindActivity.class));
        });
        mTvRecommend.setOnClickListener(v -> {
            startActivity(new Intent(this, RecommendActivity.class));
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }


    /**
     * Imports frames stored in the serialized files into the database.
     */
    private void initOldFrameData() {
        // If permission is denied, nothing is read and neither file is deleted, so the import runs
        // again on the next creation.
        PermissionUtils.permission(PermissionConstants.STORAGE)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        ArrayList<FrameInfo> eles = readObjectFromFile();
                        List<String> chooseFrameIdList = getChooseFrameIdList();
                        // The null check covers a file whose stored object is null. A missing or
                        // unreadable file gives an empty list, which skips the import.
                        if (eles != null) {
                            if (eles.size() > 0) {
                                // This only changes the flag read by later onResume checks; no
                                // view is touched here, so an overlay already shown stays visible.
                                Global.setShowMask(false);
                                for (FrameInfo ele : eles) {
                                    FrameBean frame = new FrameBean();
                                    frame.setFrameId(ele.getId());
                                    frame.setFrameName(ele.getName());
                                    frame.setFramePwd(ele.getPwd());
                                    // A frame is marked chosen only when its id is in the second
                                    // file's list. For example, with the ids [a, b] and the chosen
                                    // list [b], only b gets FrameBean.TRUE.
                                    if (chooseFrameIdList.contains(frame.getFrameId())) {
                                        frame.setChooseState(FrameBean.TRUE);
                                    }
                                    DbUtils.getInstance().insertFrame(frame);
                                }
                            }
                        }
                    }

                    @Override
                    public void onDenied() {

                    }
                })
                .request();


    }

    /**
     * Reads the stored frame list and deletes its file afterwards.
     */
    public ArrayList<FrameInfo> readObjectFromFile() {
        File dataFile = new File(this.getApplication().getFilesDir() + "/frameData");
        ArrayList<FrameInfo> elesBeans = new ArrayList<>();
        try {
            FileInputStream fileIS = new FileInputStream(dataFile);
            ObjectInputStream objectIS = new ObjectInputStream(fileIS);
            elesBeans = (ArrayList<FrameInfo>) objectIS.readObject();
            objectIS.close();
        } catch (Exception e) {
            // Any failure, such as a missing file or an object of another type, is only printed,
            // and the empty list created above is returned.
            e.printStackTrace();
        }

        // The file is deleted whether or not reading worked, so each stored list is imported at
        // most once.
        dataFile.delete();

        return elesBeans;
    }

    /**
     * Reads the stored ids of chosen frames and deletes their file afterwards.
     */
    public List<String> getChooseFrameIdList() {
        File dataFile = new File(this.getApplicationContext().getFilesDir() + "/selectframeData");
        ArrayList<String> elesBeans = new ArrayList<>();
        try {
            FileInputStream fileIS = new FileInputStream(dataFile);
            ObjectInputStream objectIS = new ObjectInputStream(fileIS);
            elesBeans = (ArrayList<String>) objectIS.readObject();
            objectIS.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This file is also deleted on failure, so the chosen ids apply only to the import in
        // which they were read.
        dataFile.delete();
        return elesBeans;
    }


    private void showWelcome() {
        isFirstIn = false;
        mViewMask.setVisibility(View.VISIBLE);
        mIvMaskWelcome.setVisibility(View.VISIBLE);
        // A tap on the dark overlay moves from the welcome image to the bind hint.
        mViewMask.setOnClickListener(v -> {
            // The listener removes itself first, so further taps on the overlay don't replay this
            // step.
            mViewMask.setOnClickListener(null);
            mIvMaskWelcome.setVisibility(View.GONE);
            showBindMask();

        });

    }

    private void showBindMask() {
        mViewMask.setVisibility(View.VISIBLE);
        mTvMaskBind.setVisibility(View.VISIBLE);
        mTvMaskBindWord.setVisibility(View.VISIBLE);
        // Padding is set after layout, because the measured width is zero before it. The text is
        // measured at 12sp to centre it, for example a 300px view and 120px of text give 90px of
        // left padding.
        mTvMaskBindWord.post(() -> {
            Paint paint = new Paint();
            paint.setTextSize(ConvertUtils.sp2px(12));
            float widthText = paint.measureText(getString(R.string.home_mask_bind1));
            mTvMaskBindWord.setPadding((int) ((mTvMaskBindWord.getMeasuredWidth() - widthText) / 2), 0, 0, ConvertUtils.dp2px(8));
        });
        mIvMaskHand.setVisibility(View.VISIBLE);
        mTvMaskBind.setOnClickListener(v -> startActivity(new Intent(HomeActivity.this, BindActivity.class)));
        // The old helper is paused before it is replaced, so a second call doesn't leave two
        // animations running on the same hand view.
        if (mAnimHelperUtils != null) {
            mAnimHelperUtils.pauseAnim();
        }
        mAnimHelperUtils = new FrameAnimHelperUtils(mIvMaskHand, R.drawable.anim_hand);
        mAnimHelperUtils.startAnim();


    }

    private void showAlbumMask() {
        mViewMask.setVisibility(View.VISIBLE);
        // The bind button is hidden, so only the album button can be tapped through the overlay.
        mTvMaskBind.setVisibility(View.GONE);
        mTvMaskBindWord.setVisibility(View.VISIBLE);
        mTvMaskBindWord.post(() -> {
            Paint paint = new Paint();
            paint.setTextSize(ConvertUtils.sp2px(12));
            float widthText = paint.measureText(getString(R.string.home_mask_album1));
            mTvMaskBindWord.setPadding((int) ((mTvMaskBindWord.getMeasuredWidth() - widthText) / 2), 0, 0, ConvertUtils.dp2px(8));
        });
        mIvMaskHand.setVisibility(View.VISIBLE);
        mTvMaskAlbum.setVisibility(View.VISIBLE);
        mTvMaskAlbum.setOnClickListener(v -> startActivity(new Intent(HomeActivity.this, SendActivity.class)));
        // New constraint params replace the layout file's constraints for the hint text: its right
        // edge aligns with the album button, and it sits 5dp above it. The hand is then pinned to
        // the button's top-right corner.
        ConstraintLayout.LayoutParams bindWordParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindWordParams.rightToRight = R.id.tv_album;
        bindWordParams.bottomToTop = R.id.tv_album;
        bindWordParams.bottomMargin = ConvertUtils.dp2px(5);
        mTvMaskBindWord.setLayoutParams(bindWordParams);
        ConstraintLayout.LayoutParams handParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        handParams.topToTop = R.id.tv_album;
        handParams.rightToRight = R.id.tv_album;
        mIvMaskHand.setLayoutParams(handParams);
        mTvMaskBindWord.setText(R.string.home_mask_album);
        if (mAnimHelperUtils != null) {
            mAnimHelperUtils.pauseAnim();
        }
        mAnimHelperUtils = new FrameAnimHelperUtils(mIvMaskHand, R.drawable.anim_hand);
        mAnimHelperUtils.startAnim();
    }
}
