/*
 * Covers the frame list screen, reached as a user would: setUp resets the singletons, launches the
 * app, stores two frames and clicks from home to the bind screen and on to its menu, keeping the
 * list's RecyclerView. Rows are renamed through the edit dialog and deleted with the delete
 * button, and each test checks both the database and the row text. The layout helper has to run
 * after each change, because rows only appear or rebind after the main looper is idled and a
 * layout pass runs.
 */
package com.valvano.hdgenius.ui;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.valvano.hdgenius.AppStart;
import com.valvano.hdgenius.R;
import com.valvano.hdgenius.Stubs;
import com.valvano.hdgenius.bean.FrameBean;
import com.valvano.hdgenius.db.DbUtils;
import com.valvano.hdgenius.dialog.EditFrameNameDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameListTest {
    private RecyclerView mList;

    @Before
    public void setUp() throws Exception {
        // Runs before launch so no database, LAN client or file server from the previous test is
        // carried over.
        Stubs.reset();
        Activity home = AppStart.launch();
        for (String id : new String[]{"SF0000000001", "SF0000000002"}) {
            FrameBean frame = new FrameBean();
            frame.setFrameId(id);
            frame.setFrameName(id);
            // Stored after launch but before the list screen opens, so the list loads both frames.
            DbUtils.getInstance().insertFrame(frame);
        }
        // Home, then the bind screen's menu, as a user gets there.
        home.findViewById(R.id.tv_frame).performClick();
        Activity bind = Robolectric.buildActivity(com.valvano.hdgenius.ui.bind.BindActivity.class,
                shadowOf(home).getNextStartedActivity()).create().get();
        bind.findViewById(R.id.tv_menu).performClick();
        Activity list = AppStart.start(shadowOf(bind).getNextStartedActivity());
        mList = list.findViewById(R.id.rv_frame);
        layout();
    }

    /**
     * Plain ints as measure specs have zero mode bits, so both sizes are measured UNSPECIFIED.
     */
    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        mList.measure(1080, 1920);
        mList.layout(0, 0, 1080, 1920);
    }

    /**
     * Row is a child index, so it only matches a data position while every row is laid out from
     * the top.
     */
    private void rename(int row, String name) {
        mList.getChildAt(row).findViewById(R.id.iv_edit_name).performClick();
        EditFrameNameDialog dialog = (EditFrameNameDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_frame_name)).setText(name);
        dialog.findViewById(R.id.bt_sure).performClick();
    }

    /**
     * An empty name must leave the stored name as Kitchen.
     */
    @Test
    public void renamesButIgnoresAnEmptyName() {
        rename(0, "Kitchen");
        assertEquals("Kitchen", DbUtils.getInstance().getAllFrame().get(0).getFrameName());
        assertEquals("Kitchen", ((TextView) mList.getChildAt(0).findViewById(R.id.tv_frame_name)).getText().toString());

        rename(0, "");
        assertEquals("Kitchen", DbUtils.getInstance().getAllFrame().get(0).getFrameName());

        // Deleting the other row rebinds this one, which keeps the new name.
        mList.getChildAt(1).findViewById(R.id.tv_del).performClick();
        layout();
        assertEquals("Kitchen", ((TextView) mList.getChildAt(0).findViewById(R.id.tv_frame_name)).getText().toString());
    }

    /**
     * Deleting row 0 should leave only the second frame in the database, in the adapter and on
     * screen.
     */
    @Test
    public void deletesTheRow() {
        mList.getChildAt(0).findViewById(R.id.tv_del).performClick();
        layout();
        assertEquals(1, DbUtils.getInstance().getAllFrame().size());
        assertEquals("SF0000000002", DbUtils.getInstance().getAllFrame().get(0).getFrameId());
        assertEquals(1, mList.getAdapter().getItemCount());
        assertEquals("SF0000000002", ((TextView) mList.getChildAt(0).findViewById(R.id.tv_frame_name)).getText().toString());
    }
}
