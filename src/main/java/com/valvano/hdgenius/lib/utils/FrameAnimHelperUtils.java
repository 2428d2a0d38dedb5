/*
 * Sets an animation-list on an ImageView and keeps its AnimationDrawable, so startAnim and
 * pauseAnim control that one animation.
 */
package com.valvano.hdgenius.lib.utils;

import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

/**
 * Plays an animation-list drawable on an ImageView.
 */
public class FrameAnimHelperUtils {
    private AnimationDrawable mAnimationDrawable;

    public FrameAnimHelperUtils(ImageView imageView, @DrawableRes int animationListRes) {
        imageView.setImageResource(animationListRes);
        // The cast only holds when the resource is an animation-list; any other drawable throws
        // ClassCastException here.
        mAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
    }

    public void startAnim() {
        mAnimationDrawable.start();
    }

    public void pauseAnim() {
        // stop halts the animation; a later start plays it again.
        mAnimationDrawable.stop();
    }
}
