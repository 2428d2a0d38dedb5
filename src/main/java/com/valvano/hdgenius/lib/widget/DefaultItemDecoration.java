/*
 * Draws thin filled dividers between RecyclerView items for vertical lists, horizontal lists and
 * grids. getItemOffsets runs for each item, reserves divider space below and/or to the right of
 * it, and records the layout it saw in mLayoutType. onDraw later reads that field to pick one of
 * three draw methods, which paint rectangles into the reserved space. Sizes given in dp are turned
 * into pixels once in the constructor, and the shared Paint is built from them there.
 */
package com.valvano.hdgenius.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvano.hdgenius.R;

public class DefaultItemDecoration extends RecyclerView.ItemDecoration {
    //竖直布局
    private static final int LAYOUT_VERTICAL = 0;
    //水平布局
    private static final int LAYOUT_HORIZONTAL = 1;
    //表格布局
    private static final int LAYOUT_GRID = 2;
    //当前的布局类型，默认是线性布局
    private int mLayoutType;
    //默认的分割线宽度
    private static final float DIVIDER_HEIGHT = 0.6f;
    //"分割线"的 Paint
    private Paint mDividerPaint;
    //上下文环境
    private Context mContext;
    //分割线颜色
    private int mDividerColor;
    //Item 左右边距
    private int mLeftAndRightMargin;
    //真正的分割线宽度
    private int mDividerHeight;

    /**
     * Uses no side margin, so vertical-list dividers run from padding to padding.
     */
    public DefaultItemDecoration(Context context) {
        this(context, 0);
    }

    /**
     * leftAndRightMargin is in dp and is applied only when drawing a vertical list; the color
     * defaults to the line_gray resource.
     */
    public DefaultItemDecoration(Context context, int leftAndRightMargin) {
        this(context, leftAndRightMargin, R.color.line_gray);
    }

    /**
     * color is a resource id, resolved to a real color in initPaint; with density 3 the 0.6 dp
     * divider becomes (int)(1.8 + 0.5) = 2 px.
     */
    public DefaultItemDecoration(Context context, int leftAndRightMargin, @ColorRes int color) {
        mContext = context;
        mDividerColor = color;
        mLeftAndRightMargin = dp2px(leftAndRightMargin);
        mDividerHeight = dp2px(DIVIDER_HEIGHT);
        // Must run after mContext, mDividerColor and mDividerHeight are set, because the paint
        // reads all three.
        initPaint();
    }

    private void initPaint() {
        mDividerPaint = new Paint();
        mDividerPaint.setColor(ContextCompat.getColor(mContext, mDividerColor));
        mDividerPaint.setStrokeWidth(mDividerHeight);
        mDividerPaint.setStyle(Paint.Style.FILL);
    }

    //dp 转 px 代码
    private int dp2px(float dpValue) {
        // Adding 0.5 before truncation rounds to the nearest pixel; 0.6 dp at density 2 gives
        // (int)1.7 = 1 px.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // mLayoutType holds what the last getItemOffsets call recorded; before any call it is 0,
        // so vertical drawing is used, and an unsupported layout manager leaves it unchanged.
        switch (mLayoutType) {
            case LAYOUT_VERTICAL:
                onDrawVertical(c, parent);
                break;
            case LAYOUT_HORIZONTAL:
                onDrawHorizontal(c, parent);
                break;
            case LAYOUT_GRID:
                onDrawGrid(c, parent);
                break;
        }
    }

    private void onDrawVertical(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        // The line spans the parent's inner width, shortened by the side margin at each end.
        int startX = parent.getPaddingLeft() + mLeftAndRightMargin;
        int endX = parent.getWidth() - parent.getPaddingRight() - mLeftAndRightMargin;
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            // Every visible child, the last one included, gets a strip of mDividerHeight pixels
            // just under its bottom edge, in the space getItemOffsets reserved.
            canvas.drawRect(startX, childAt.getBottom(), endX, childAt.getBottom() + mDividerHeight, mDividerPaint);
        }
    }

    private void onDrawHorizontal(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        // Strips span the parent's inner height; no side margin is applied in this orientation.
        int startY = parent.getPaddingTop();
        int endY = parent.getHeight() - parent.getPaddingBottom();
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            // Each strip sits just right of its child, in the gap reserved by outRect.right.
            canvas.drawRect(childAt.getRight(), startY, childAt.getRight() + mDividerHeight, endY, mDividerPaint);
        }
    }

    private void onDrawGrid(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            // The bottom strip is widened by mDividerHeight so it also fills the bottom-right
            // corner gap; child left 0, right 100, bottom 50 with a 2 px divider gives rect (0,
            // 50, 102, 52).
            c.drawRect(childAt.getLeft(), childAt.getBottom(), childAt.getRight() + mDividerHeight, childAt.getBottom() + mDividerHeight, mDividerPaint);
        }
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            // The right strip runs from the child's top to past its bottom by mDividerHeight,
            // overlapping that corner; for the same child it is (100, top, 102, 52).
            c.drawRect(childAt.getRight(), childAt.getTop(), childAt.getRight() + mDividerHeight, childAt.getBottom() + mDividerHeight, mDividerPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        //只有 LinearLayoutManager(包括其子类GridLayoutManager) 才可以使用该ItemDecoration
        if (layoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager extends LinearLayoutManager, so it has to be tested first here;
            // otherwise grids would fall into the linear branch and get only one divider per item.
            if (layoutManager instanceof GridLayoutManager) {
                // Written for every item laid out; onDraw uses whichever value was written last.
                mLayoutType = LAYOUT_GRID;
                // Grids reserve both right and bottom so each cell has room for its two strips.
                outRect.right = mDividerHeight;
                outRect.bottom = mDividerHeight;
            } else {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                // Orientation decides whether the gap goes below each item (vertical) or to its
                // right (horizontal).
                if (linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                    mLayoutType = LAYOUT_VERTICAL;
                    outRect.bottom = mDividerHeight;
                } else if (linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                    mLayoutType = LAYOUT_HORIZONTAL;
                    outRect.right = mDividerHeight;
                }
            }
        }
    }
}
