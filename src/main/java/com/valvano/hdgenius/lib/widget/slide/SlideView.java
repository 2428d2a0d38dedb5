/*
 * A row that reveals a menu when it is swiped left. The first child is the content and the second
 * is the menu, laid out side by side, and a ViewDragHelper drags only the content, clamped between
 * minus the menu width and 0, while the menu follows its right edge. Releasing past half the menu
 * width settles it open; releasing short of that settles it closed and fires OnDismissListener.
 * Between attach and detach the view is registered with SlideListener, so a touch on one row
 * closes any other row that is fully open.
 */
package com.valvano.hdgenius.lib.widget.slide;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 支持左滑显示 悬浮在屏幕右侧的view
 */
public class SlideView extends ViewGroup implements SlideListener.OnTouchOtherListener {

    private ViewDragHelper mViewDragHelper;
    //测量的拉动的距离
    private int mContentWidth, mContentHeight, mTouchSlop, mMenuWidth;
    private View mMenuView, mContentView;
    //是否滑动了
    private boolean isOpenState;
    private OnDismissListener mOnDismissListener;
    private int mDownX;


    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewDragHelper = ViewDragHelper.create(this, new ViewDragBack());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 2;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Expects exactly these two children in this order; onMeasure, onLayout and the drag
        // callback all use both views.
        mContentView = getChildAt(0);
        mMenuView = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // The row is as wide as both children side by side, so a 1080 content and a 240 menu give
        // 1320; the height follows the content alone.
        setMeasuredDimension(mContentView.getMeasuredWidth() + mMenuView.getMeasuredWidth(), mContentView.getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mContentWidth = mContentView.getMeasuredWidth();
        mContentHeight = mContentView.getMeasuredHeight();
        mMenuWidth = mMenuView.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children go back to their rest positions here, with the menu just right of the
        // content, so the saved state is applied again below.
        mContentView.layout(0, 0, mContentWidth, mContentHeight);
        mMenuView.layout(mContentWidth, 0, mContentWidth + mMenuWidth, mContentHeight);

        if (isOpenState) {
            //回到显示位置
            mViewDragHelper.smoothSlideViewTo(mContentView, -mMenuWidth, 0);
        } else {
            //平滑隐藏
            mViewDragHelper.smoothSlideViewTo(mContentView, 0, 0);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public void onTouch() {
        // Only a fully open row closes, with the content's left exactly at minus the menu width; a
        // row that is mid-drag or mid-animation is left alone.
        if (mContentView.getLeft() == -mMenuWidth) {
            backToNormal();
        }
    }

    /**
     * Closes and fires onDismiss even if the row is already closed.
     */
    public void backToNormal() {
        //平滑隐藏
        mViewDragHelper.smoothSlideViewTo(mContentView, 0, 0);
        // The posted frame calls computeScroll, which keeps the settle animation running.
        ViewCompat.postInvalidateOnAnimation(SlideView.this);
        isOpenState = false;
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    // 处理滑动逻辑
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mViewDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mViewDragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                //及时切断item点击事件
                if (Math.abs(event.getRawX() - mDownX) >= mTouchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        //通知其他正在显示的view 收回
        SlideListener.getInstance().onTouch(this);


        // After other rows have been told to close, dispatch continues normally, so interception,
        // the drag helper and the children still receive this event.
        return super.dispatchTouchEvent(event);
    }


    @Override
    public void computeScroll() {
        // Each call advances the settle animation by one step, and another frame is posted until
        // it finishes.
        if (mViewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(SlideView.this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment, so a row that is detached stops closing on other
        // rows' touches.
        SlideListener.getInstance().setOnTouchOtherListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SlideListener.getInstance().removeListener(this);
        // After removing itself, the row still tells the remaining open rows to close.
        SlideListener.getInstance().onTouch(this);
    }

    private class ViewDragBack extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content can be captured; the menu is moved by onViewPositionChanged.
            return mContentView == child;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // With a 240 menu, a proposed left of 30 becomes 0 and one of -300 becomes -240.
            if (left > 0) {
                left = 0;
            } else if (left < -mMenuWidth) {
                left = -mMenuWidth;
            }
            return left;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Keeps the menu against the content's right edge: with a left of -100 and content
            // 1080, the menu spans 980 to 1220.
            mMenuView.layout(mContentWidth + left, 0, mContentWidth + mMenuWidth + left, mContentHeight);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Release speed is ignored. With a 240 menu, a left of -121 opens the row and a left
            // of -120 closes it, because 120 is not greater than 120.
            if (Math.abs(releasedChild.getLeft()) > (mMenuWidth / 2)) {
                //回到显示位置
                isOpenState = true;
                mViewDragHelper.smoothSlideViewTo(mContentView, -mMenuWidth, 0);
            } else {
                //平滑隐藏
                isOpenState = false;
                mViewDragHelper.smoothSlideViewTo(mContentView, 0, 0);
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
            ViewCompat.postInvalidateOnAnimation(SlideView.this);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets ViewDragHelper treat movement over the content as a drag once
            // it passes the touch slop.
            return mContentView == child ? child.getWidth() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return mContentView == child ? child.getHeight() : 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Vertical movement is always pinned to the top.
            return 0;
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
