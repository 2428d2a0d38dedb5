/*
 * Lists the frames stored in the local database in a vertical RecyclerView, under the frame list
 * title.
 */
package com.valvano.hdgenius.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.valvano.hdgenius.R;
import com.valvano.hdgenius.adapter.FrameAdapter;
import com.valvano.hdgenius.bean.FrameBean;
import com.valvano.hdgenius.db.DbUtils;
import com.valvano.hdgenius.lib.adapter.AdapterHelper;
import com.valvano.hdgenius.lib.base.BaseActivity;
import com.valvano.hdgenius.lib.widget.WrapContentLinearLayoutManager;

import java.util.List;

public class FrameListActivity extends BaseActivity {
    private RecyclerView mRvFrame;
    private List<FrameBean> mFrameBeanList;
    private FrameAdapter mFrameAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_frame;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolTitle(R.string.frame_title);
        mRvFrame = findViewById(R.id.rv_frame);
        // The database result passes through AdapterHelper.getNewRegisterList, and that list is
        // both kept in mFrameBeanList and given to FrameAdapter.
        mFrameBeanList = AdapterHelper.getNewRegisterList(DbUtils.getInstance().getAllFrame());


        mFrameAdapter = new FrameAdapter(R.layout.item_frame, mFrameBeanList);
        mRvFrame.setAdapter(mFrameAdapter);
        // The list is read once in onCreate; nothing here reloads it when the screen returns to
        // the foreground.
        mRvFrame.setLayoutManager(new WrapContentLinearLayoutManager(this));


    }
}
