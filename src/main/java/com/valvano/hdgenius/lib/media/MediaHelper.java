/*
 * Queries the device's image media store through a LoaderManager, newest modification first. Each
 * row becomes a MediaBean with a path and a time, and the resulting list goes to a listener. Each
 * startReadAlbum call discards the previous loader and starts a new one under a fresh ID. The same
 * list object is cleared and refilled on every delivery.
 */
package com.valvano.hdgenius.lib.media;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.valvano.hdgenius.lib.media.bean.MediaBean;

import java.util.ArrayList;
import java.util.List;

public class MediaHelper {
    /**
     * Column order matters: index 0 is read as the file path and index 1 as the modification time.
     */
    private static final String[] IMAGE_PROJECTION = {MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_MODIFIED};

    private Activity mActivity;
    private OnGetAllPicListener mOnGetAllPicListener;

    private Loader<Cursor> mPicLoader;
    /**
     * Incremented on each start, so initLoader never hands back an existing loader holding an old
     * cursor.
     */
    private int mLoadId;

    private List<MediaBean> mMediaList = new ArrayList<>();

    public MediaHelper(@NonNull Activity activity, @NonNull OnGetAllPicListener onGetAllPicListener) {
        mActivity = activity;
        mOnGetAllPicListener = onGetAllPicListener;
    }

    public void startReadAlbum() {
        // Destroying the earlier loader stops it from delivering results to the previous
        // callbacks.
        if (mPicLoader != null) {
            LoaderManager loaderManager = mActivity.getLoaderManager();
            loaderManager.destroyLoader(mPicLoader.getId());
        }

        LoaderManager loaderManager = mActivity.getLoaderManager();
        mPicLoader = loaderManager.initLoader(mLoadId++, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new CursorLoader(mActivity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC"); // 全部图片
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // Clearing reuses the list the listener already received, so anyone holding it
                // sees the new contents too.
                mMediaList.clear();
                // A cursor delivered again, as after a restart, has already been read to its end.
                data.moveToPosition(-1);
                while (data.moveToNext()) {
                    String path = data.getString(data.getColumnIndex(IMAGE_PROJECTION[0]));
                    // Rows without a path are skipped, so the list can be shorter than the cursor.
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    // DATE_MODIFIED is in seconds; multiplying by 1000 gives milliseconds, so 1600
                    // becomes 1600000.
                    long time = data.getLong(data.getColumnIndex(IMAGE_PROJECTION[1])) * 1000;

                    //写入到列表
                    MediaBean mediaBean = new MediaBean();
                    mediaBean.setFilePath(path);
                    mediaBean.setTime(time);
                    mMediaList.add(mediaBean);
                }
                mOnGetAllPicListener.getAlbumList(mMediaList);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
    }

    public interface OnGetAllPicListener {
        void getAlbumList(List list);
    }
}
