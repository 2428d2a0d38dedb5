/*
 * Lists frames in an adapter whose rows can be deleted or renamed, with each change written
 * straight to the frame table through DbUtils. The DiffUtil callback given to BaseAdapter matches
 * rows by frame id and treats a row as unchanged while its name is equal, so a change to the
 * choose state alone does not count as a content change. Deleting removes the database row, then
 * the list entry, then tells the optional OnDeleteFrameListener. Renaming updates the database,
 * the bean and the visible label together.
 */
package com.valvano.hdgenius.adapter;

import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.valvano.hdgenius.R;
import com.valvano.hdgenius.bean.FrameBean;
import com.valvano.hdgenius.db.DbUtils;
import com.valvano.hdgenius.dialog.EditFrameNameDialog;
import com.valvano.hdgenius.lib.adapter.BaseAdapter;
import com.valvano.hdgenius.lib.adapter.BaseViewHolder;
import com.valvano.hdgenius.lib.widget.slide.SlideView;

import java.util.List;

public class FrameAdapter extends BaseAdapter<FrameBean> {
    /**
     * Optional; when null, deletion still updates the database and the list, but nothing else is
     * told.
     */
    private OnDeleteFrameListener mOnDeleteFrameListener;

    public FrameAdapter(int layoutId, List<FrameBean> data) {
        super(layoutId, data, new DiffUtil.ItemCallback<FrameBean>() {
            @Override
            public boolean areItemsTheSame(FrameBean oldItem, FrameBean newItem) {
                return oldItem.getFrameId().equals(newItem.getFrameId());
            }

            @Override
            public boolean areContentsTheSame(FrameBean oldItem, FrameBean newItem) {
                return oldItem.getFrameName().equals(newItem.getFrameName());
            }
        });
    }

    public void setOnDeleteFrameListener(OnDeleteFrameListener onDeleteFrameListener) {
        mOnDeleteFrameListener = onDeleteFrameListener;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, FrameBean data, int position) {
        holder.setText(R.id.tv_frame_name, data.getFrameName());
        holder.setOnClickListener(R.id.tv_del, v -> {
            SlideView slideView = holder.getView(R.id.slide);
            // The row's SlideView is reset first so that a reused holder does not keep the swiped
            // state of the deleted row.
            slideView.backToNormal();
            // The database row is removed before the list entry, so one click drops the frame from
            // both stores.
            DbUtils.getInstance().removeFrame(data.getFrameId());
            mSourceData.remove(position);
            if (mOnDeleteFrameListener != null) {
                mOnDeleteFrameListener.onDeleteFrame();
            }
        });
        holder.setOnClickListener(R.id.iv_edit_name, v ->
                new EditFrameNameDialog(mContext, newName -> {
                    // An empty or null name is ignored, leaving the database, the bean and the
                    // label as they were.
                    if (!TextUtils.isEmpty(newName)) {
                        DbUtils.getInstance().changeFrameName(data.getFrameId(), newName);
                        data.setFrameName(newName);
                        holder.setText(R.id.tv_frame_name, newName);
                    }
                }).show());
    }

    /**
     * Called after a frame has been removed from both the database and the adapter's list.
     */
    public interface OnDeleteFrameListener {
        void onDeleteFrame();
    }
}
