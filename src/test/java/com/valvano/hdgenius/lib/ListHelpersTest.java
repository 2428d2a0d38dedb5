/*
 * Checks the list helpers under Robolectric. A list from AdapterHelper.getNewRegisterList is
 * expected to notify its adapter of each add, addAll, remove, removeAll and clear, and
 * RecyclerViews laid out right after a change are expected to show the reported rows. SlideView is
 * dragged with synthetic touch events and is expected to open fully past half the menu width and
 * otherwise spring back. MultiAdapter is expected to pick the view type from the layout registered
 * for an item's class and the grid span from the span registered for it.
 */
package com.valvano.hdgenius.lib;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.valvano.hdgenius.R;
import com.valvano.hdgenius.Stubs;
import com.valvano.hdgenius.bean.FrameBean;
import com.valvano.hdgenius.adapter.FrameAdapter;
import com.valvano.hdgenius.adapter.SendFrameAdapter;
import com.valvano.hdgenius.lib.adapter.AdapterHelper;
import com.valvano.hdgenius.lib.adapter.multi_adapter.MultiAdapter;
import com.valvano.hdgenius.lib.widget.slide.SlideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListHelpersTest {

    private static FrameBean frame(String id) {
        FrameBean bean = new FrameBean();
        bean.setFrameId(id);
        bean.setFrameName(id);
        return bean;
    }

    @Test
    public void pagedListReportsEachChangeToItsAdapter() {
        // Trace from [a, b]: adding c gives +2,1; adding d, e gives +3,2; removing b at index 1
        // gives -1,1, leaving [a, c, d, e]; removeAll of a and d is expected as -0,4 then +0,2,
        // all four rows out and the two survivors back; clear gives -0,2.
        List<FrameBean> frames = AdapterHelper.getNewRegisterList(Arrays.asList(frame("a"), frame("b")));
        SendFrameAdapter adapter = new SendFrameAdapter(R.layout.item_send_frame, frames);
        List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("+" + positionStart + "," + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                events.add("-" + positionStart + "," + itemCount);
            }
        });
        frames.add(frame("c"));
        frames.addAll(Arrays.asList(frame("d"), frame("e")));
        frames.remove(frames.get(1));
        frames.removeAll(Arrays.asList(frames.get(0), frames.get(2)));
        frames.clear();
        // Delivers any notifications the list posted to the main looper before the events are
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("+2,1", "+3,2", "-1,1", "-0,4", "+0,2", "-0,2"), events);
    }

    /** A layout that comes before the next message finds the rows as the adapter reported them. */
    @Test
    public void aLayoutRightAfterAChangeFindsTheReportedRows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView sendFrames = new RecyclerView(activity), frameList = new RecyclerView(activity);
        List<FrameBean> frames = AdapterHelper.getNewRegisterList(Arrays.asList(frame("a"), frame("b")));
        // The send adapter shares frames, so adding c reaches it directly; the frame adapter gets
        // its own copy and changes only through submitList.
        new SendFrameAdapter(R.layout.item_send_frame, frames).registerRecyclerView(sendFrames);
        FrameAdapter adapter = new FrameAdapter(R.layout.item_frame, AdapterHelper.getNewRegisterList(frames)).registerRecyclerView(frameList);
        layout(sendFrames, frameList);
        frames.add(frame("c"));
        // A fresh copy of the three frames, so the adapter compares against a different list
        // object.
        adapter.submitList(AdapterHelper.getNewRegisterList(frames));
        layout(sendFrames, frameList);
        // Idles the main looper until frameList has updates queued from submitList; the layout
        // that follows applies them.
        Stubs.await(frameList::hasPendingAdapterUpdates);
        layout(sendFrames, frameList);
        assertEquals(3, sendFrames.getChildCount());
        assertEquals(3, frameList.getChildCount());
    }

    /**
     * requestLayout marks each view dirty so measure and layout run again, in a fixed 500 by 2000
     * pixel box.
     */
    private static void layout(RecyclerView... views) {
        for (RecyclerView view : views) {
            view.requestLayout();
            view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 500, 2000);
        }
    }

    /**
     * Child 0 of the inflated SlideView is read as the content and child 1 as the menu; menuWidth
     * is only known after the layout pass.
     */
    @Test
    public void slideViewOpensPastHalfTheMenuAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        SlideView slide = (SlideView) LayoutInflater.from(activity).inflate(R.layout.item_frame, root, false);
        root.addView(slide);
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 1000);
        View content = slide.getChildAt(0);
        int menuWidth = slide.getChildAt(1).getWidth();

        drag(slide, 900, 900 - menuWidth * 3 / 4);
        assertEquals(-menuWidth, content.getLeft());

        slide.backToNormal();
        settle(slide);
        assertEquals(0, content.getLeft());

        drag(slide, 900, 900 - menuWidth / 4);
        assertEquals(0, content.getLeft());
    }

    /**
     * Sends a down, ten evenly spaced moves and an up: from 900 with menuWidth 200 the target is
     * 750 and the moves fall at 885, 870 and so on down to 750.
     */
    private static void drag(SlideView slide, int fromX, int toX) {
        long down = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        for (int i = 1; i <= 10; i++) {
            int x = fromX + (toX - fromX) * i / 10;
            slide.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, 20, 0));
        }
        slide.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, toX, 20, 0));
        settle(slide);
    }

    /**
     * One hundred 16 ms frames, 1.6 s in all; computeScroll is called by hand because the view is
     * never drawn here.
     */
    private static void settle(SlideView slide) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            slide.computeScroll();
        }
    }

    /**
     * Span count 2 is passed in; the test then reads a GridLayoutManager from recyclerView, so the
     * adapter is expected to install one.
     */
    @Test
    public void multiAdapterPicksLayoutAndSpanByClass() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        List<Object> items = new ArrayList<>(Arrays.asList("title", 1, 2));
        MultiAdapter adapter = new MultiAdapter(recyclerView, items, 2);
        adapter.registerClassAndLayout(String.class, R.layout.item_send_frame);
        adapter.registerClassAndLayout(Integer.class, R.layout.item_send_album);
        adapter.registerClassAndSpan(String.class, 2);
        adapter.registerClassAndSpan(Integer.class, 1);

        assertEquals(R.layout.item_send_frame, adapter.getItemViewType(0));
        assertEquals(R.layout.item_send_album, adapter.getItemViewType(1));
        View row = adapter.onCreateViewHolder(recyclerView, adapter.getItemViewType(1)).itemView;
        assertTrue(row.findViewById(R.id.iv_album) != null);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanSizeLookup();
        // Position 0 holds the String and spans the full row of 2; position 2 holds an Integer and
        // spans 1.
        assertEquals(2, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(2));
    }
}
