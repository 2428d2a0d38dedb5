/*
 * Loads images into an ImageView with Glide, tied to the view's own context, each method picking
 * one of four shared option sets that differ only in caching and cropping.
 */
package com.valvano.hdgenius.lib.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ImageDisplayUtils {

    /**
     * glide 加载图片 图片展示缓存策略
     */
    private static RequestOptions mPicOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL);
    /**
     * Skips both memory and disk cache, so a file rewritten at the same path is read again on
     * every load.
     */
    private static RequestOptions mLocalOptions = new RequestOptions()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE);


    /**
     * Keeps no disk copy, yet still uses the memory cache.
     */
    private static RequestOptions mPortraitOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE);

    /**
     * Centre-crops to the view and caches both the source and the transformed image on disk.
     */
    private static RequestOptions mLocalSaveOptions = new RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL);


    /**
     * 加载图片  使用缓存
     *
     * @param url       图片url
     */
    public static void displayWithUrl(ImageView imageView, String url) {
        // Remote URLs are cached on disk, so later loads of the same URL need not fetch it again.
        Glide.with(imageView.getContext()).load(url).apply(mPicOptions).into(imageView);
    }

    public static void displayWithLocalPath(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext()).load(imagePath).apply(mLocalOptions).into(imageView);
    }

    public static void displayWithLocalSavePath(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext())
                .load(imagePath)
                .apply(mLocalSaveOptions)
                .into(imageView);
    }

    /**
     * 加载头像
     */
    public static void displayPortrait(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext()).load(imagePath).apply(mPortraitOptions).into(imageView);
    }
}
