/*
 * Displays a loading dialog that the user cannot cancel. Its image runs two animations at once: a
 * rotation loaded from a resource and started during construction, and a frame animation driven by
 * a helper. The show and dismiss overrides bracket the helper: it starts after the window appears
 * and pauses after the window closes, so the same instance can be shown again.
 */
package com.valvano.hdgenius.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.valvano.hdgenius.R;
import com.valvano.hdgenius.lib.utils.FrameAnimHelperUtils;

public class BindLoadingDialog extends Dialog {
    private FrameAnimHelperUtils mAnimHelperUtils;
    private ImageView mIvLoading;

    public BindLoadingDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bind_loading, null, false);
        setContentView(view);
        mIvLoading =  findViewById(R.id.iv_loading);
        mAnimHelperUtils = new FrameAnimHelperUtils(mIvLoading, R.drawable.anim_loading);

        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.refresh);
        // Linear interpolation keeps the spin at a constant speed instead of easing at each cycle.
        rotate.setInterpolator(new LinearInterpolator());
        mIvLoading.setAnimation(rotate);
        mIvLoading.startAnimation(rotate);
        // Back presses and outside taps do not close it, so only a dismiss call from code ends it.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        mAnimHelperUtils.startAnim();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mAnimHelperUtils.pauseAnim();
    }
}
