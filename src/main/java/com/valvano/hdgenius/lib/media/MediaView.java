/*
 * A RecyclerView that shows every local image in a four-column grid, using MediaHelper for loading
 * and MediaAdapter for ticking. Paths passed to setChooseMediaList are matched against each load
 * so those images start ticked. getAllChooseMedia collects the ticked beans afterwards. The
 * adapter and its listener are set up when the first load arrives; later loads only submit the new
 * list.
 */
package com.valvano.hdgenius.lib.media;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.valvano.hdgenius.R;
import com.valvano.hdgenius.lib.adapter.AdapterHelper;
import com.valvano.hdgenius.lib.media.bean.MediaBean;

import java.util.ArrayList;
import java.util.List;

public class MediaView extends RecyclerView {

    private MediaAdapter mMediaAdapter;
    private List<MediaBean> mMediaList;
    private MediaHelper mMediaHelper;

    private List<String> mChooseMediaList = new ArrayList<>();

    private MediaAdapter.OnChooseAlbumListener mOnChooseAlbumListener;

    public MediaView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPictureHelper();
    }

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPictureHelper() {
        //读取所有的图片
        mMediaHelper = new MediaHelper((Activity) getContext(), list -> {
            //整合新的数据
            mMediaList = AdapterHelper.getNewRegisterList(list);
            initList();
        });
    }

    private void initList() {
        //赋予原有数据
        int size = mMediaList.size();
        // Counts the matched beans so the adapter's limit starts from the number already ticked;
        // for example, three preselected paths found in the album give 3.
        int chooseNumber = 0;
        for (int i = 0; i < size; i++) {
            MediaBean mediaBean = mMediaList.get(i);

            if (mChooseMediaList.contains(mediaBean.getFilePath())) {
                mediaBean.setChoose(true);
                chooseNumber++;
            }
        }

        //设置adapter
        if (mMediaAdapter == null) {
            mMediaAdapter = new MediaAdapter(R.layout.item_media, mMediaList);
            mMediaAdapter.setOnChooseAlbumListener(mOnChooseAlbumListener);
            mMediaAdapter.setChooseNumber(chooseNumber);
            setAdapter(mMediaAdapter);
            setLayoutManager(new GridLayoutManager(getContext(), 4));
        } else {
            mMediaAdapter.submitList(mMediaList);
        }
    }

    /**
     * 设置已选择的列表
     */
    public void setChooseMediaList(List<MediaBean> chooseMediaList) {
        // Paths are appended, not replaced, and only take effect when the next load is matched.
        for (MediaBean mediaBean : chooseMediaList) {
            mChooseMediaList.add(mediaBean.getFilePath());
        }
    }

    public void setOnChooseAlbumListener(MediaAdapter.OnChooseAlbumListener onChooseAlbumListener) {
        mOnChooseAlbumListener = onChooseAlbumListener;
    }

    //读取所有本地媒体文件
    public void startReadMedia() {
        //读取
        mMediaHelper.startReadAlbum();
    }

    //获取所有选中的媒体文件
    public List<MediaBean> getAllChooseMedia() {
        List<MediaBean> list = new ArrayList<>();

        // mMediaList is assigned only when a load delivers, so call this after the album has been
        // read.
        int size = mMediaList.size();
        for (int i = 0; i < size; i++) {
            MediaBean mediaBean = mMediaList.get(i);

            if (mediaBean.isChoose()) {
                list.add(mediaBean);
            }
        }

        return list;
    }


}
