/*
 * Lists frames as checkboxes whose ticks write only to each bean's in-memory nowChooseState,
 * leaving the stored chooseState and the database untouched.
 */
package com.valvano.hdgenius.adapter;

import android.support.annotation.NonNull;
import android.widget.CheckBox;

import com.valvano.hdgenius.R;
import com.valvano.hdgenius.bean.FrameBean;
import com.valvano.hdgenius.lib.adapter.BaseAdapter;
import com.valvano.hdgenius.lib.adapter.BaseViewHolder;

import java.util.List;

public class SendFrameAdapter extends BaseAdapter<FrameBean> {
    public SendFrameAdapter(int layoutId, List<FrameBean> data) {
        super(layoutId, data);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, FrameBean data, int position) {
        CheckBox cb = holder.getView(R.id.cb_frame);
        cb.setText(data.getFrameName());
        // The listener is replaced before setChecked so that this call does not fire a listener
        // still bound to the holder's previous frame.
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> data.setNowChooseState(isChecked ? FrameBean.TRUE : FrameBean.FALSE));
        cb.setChecked(data.getNowChooseState() == FrameBean.TRUE);
    }

}
