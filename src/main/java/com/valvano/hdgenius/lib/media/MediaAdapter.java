/*
 * Binds a grid of local images in which the user may tick at most nine, with one adapter-wide
 * counter tracking how many are ticked. Tapping a cell flips its MediaBean's choose flag and the
 * counter together. A full redraw happens only when the count crosses the limit, so the lock
 * overlay appears on or leaves every unticked cell. Each change in the count goes to an optional
 * listener.
 */
package com.valvano.hdgenius.lib.media;

import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.blankj.utilcode.util.ScreenUtils;
import com.valvano.hdgenius.R;
import com.valvano.hdgenius.lib.adapter.BaseAdapter;
import com.valvano.hdgenius.lib.adapter.BaseViewHolder;
import com.valvano.hdgenius.lib.media.bean.MediaBean;
import com.valvano.hdgenius.lib.utils.ImageDisplayUtils;

import java.util.List;

public class MediaAdapter extends BaseAdapter<MediaBean> {
    //最大选择数量
    private static final int CHOOSE_MAX = 9;
    /**
     * Must start equal to the number of beans already marked chosen, via setChooseNumber, or the
     * limit and the overlays go out of step.
     */
    private int mChooseNumber;

    /**
     * Computed once when the class loads: a 1080-pixel-wide screen gives (1080 - 24) / 4 = 264
     * pixels.
     */
    private static final int MAX_WIDTH_AND_HEIGHT = (ScreenUtils.getScreenWidth() - 24) / 4;

    private OnChooseAlbumListener mOnChooseAlbumListener;

    public MediaAdapter(int layoutResId, List<MediaBean> data) {
        // Both checks compare file paths only, so a bean whose choose flag changed but whose path
        // did not counts as unchanged in a list diff.
        super(layoutResId, data, new DiffUtil.ItemCallback<MediaBean>() {
            @Override
            public boolean areItemsTheSame(MediaBean oldItem, MediaBean newItem) {
                return oldItem.getFilePath().equals(newItem.getFilePath());
            }

            @Override
            public boolean areContentsTheSame(MediaBean oldItem, MediaBean newItem) {
                return oldItem.getFilePath().equals(newItem.getFilePath());
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseViewHolder, MediaBean mediaBean, int position) {
        //图片
        ImageView ivIcon = baseViewHolder.getView(R.id.iv_pic);
        //加载
        ImageDisplayUtils.displayWithLocalSavePath(ivIcon, mediaBean.getFilePath());

        //设置宽高
        ViewGroup.LayoutParams layoutParams = ivIcon.getLayoutParams();
        // Only the height is set here; the width is left to the layout and grid.
        layoutParams.height = MAX_WIDTH_AND_HEIGHT;
        ivIcon.setLayoutParams(layoutParams);
        //设置锁
        baseViewHolder.getView(R.id.v_forge).setVisibility(mChooseNumber == CHOOSE_MAX && !mediaBean.isChoose() ? View.VISIBLE : View.GONE);
        //设置数据
        baseViewHolder.setImageViewRes(R.id.iv_choose, mediaBean.isChoose() ? R.drawable.ic_choose_album_select : R.drawable.ic_choose_album_normal);

        // The listener captures this bean and holder, and it reads and updates the mChooseNumber
        // that all cells share.
        baseViewHolder.itemView.setOnClickListener(v -> {
            if (mediaBean.isChoose()) {
                mChooseNumber--;
                mediaBean.setChoose(false);
                baseViewHolder.setImageViewRes(R.id.iv_choose, R.drawable.ic_choose_album_normal);
                // Dropping from nine to eight is the only untick that changes the lock overlays,
                // so only then are all rows rebound to hide them.
                if (mChooseNumber == 8) {
                    notifyDataSetChanged();
                }
            } else {
                // At nine chosen, tapping an unticked cell only shows the hint; the return also
                // skips the listener call.
                if (mChooseNumber == CHOOSE_MAX) {
                    Toast.makeText(mContext, mContext.getString(R.string.album_max_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                mChooseNumber++;
                mediaBean.setChoose(true);
                baseViewHolder.setImageViewRes(R.id.iv_choose, R.drawable.ic_choose_album_select);
                // Reaching nine rebinds every row so unticked cells show the lock overlay.
                if (mChooseNumber == CHOOSE_MAX) {
                    notifyDataSetChanged();
                }
            }

            if (mOnChooseAlbumListener != null) {
                mOnChooseAlbumListener.onChoose(mChooseNumber);
            }
        });
    }

    public void setChooseNumber(int number) {
        mChooseNumber = number;
    }

    public void setOnChooseAlbumListener(OnChooseAlbumListener onChooseAlbumListener) {
        mOnChooseAlbumListener = onChooseAlbumListener;
    }

    public interface OnChooseAlbumListener {
        void onChoose(int chooseNumber);
    }
}
