package com.valvano.hdgenius.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.valvano.hdgenius.R;
import com.valvano.hdgenius.lib.adapter.BaseAdapter;
import com.valvano.hdgenius.lib.adapter.BaseViewHolder;
import com.valvano.hdgenius.lib.media.bean.MediaBean;
import com.valvano.hdgenius.lib.utils.ImageDisplayUtils;
import com.valvano.hdgenius.ui.AlbumActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Square grid of picked media. A null entry is drawn as the add tile, which opens the album
 * picker.
 */
public class SendAlbumAdapter extends BaseAdapter<MediaBean> {
    /**
     * Request code passed to startActivityForResult for the picker.
     */
    public static int CHOOSE_ALBUM_REQUEST = 88;
    /**
     * Cell side is a third of the screen width less 60 px. For example, a 1080-wide screen gives
     * (1080 - 60) / 3 = 340. It is computed once at class load.
     */
    private final static int MAX_WIDTH_AND_HEIGHT = (ScreenUtils.getScreenWidth() - 60) / 3;

    public SendAlbumAdapter(int layoutId, List<MediaBean> data) {
        super(layoutId, data);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, MediaBean data, int position) {
        ImageView ivAlbum = holder.getView(R.id.iv_album);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.height = MAX_WIDTH_AND_HEIGHT;
        layoutParams.width = MAX_WIDTH_AND_HEIGHT;
        holder.itemView.setLayoutParams(layoutParams);
        if (data == null) {
            holder.setImageViewRes(R.id.iv_album, R.drawable.bg_add_album);
            // Storage permission is requested on every tap. The picker opens only when it is
            // granted, and a denial does nothing.
            holder.itemView.setOnClickListener(v -> PermissionUtils.permission("STORAGE")
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(mContext, AlbumActivity.class);
                            Bundle bundle = new Bundle();
                            // Throws ClassCastException unless the backing list is an ArrayList
                            // and mContext is an Activity.
                            bundle.putParcelableArrayList("album", (ArrayList<MediaBean>) mSourceData);
                            intent.putExtras(bundle);
                            ((Activity) mContext).startActivityForResult(intent, CHOOSE_ALBUM_REQUEST);
                        }

                        @Override
                        public void onDenied() {

                        }
                    }).request());
        } else {
            ImageDisplayUtils.displayWithLocalPath(ivAlbum, data.getFilePath());
            // Clears any click listener left from when this recycled view showed the add tile.
            holder.itemView.setOnClickListener(null);
        }
    }

}
