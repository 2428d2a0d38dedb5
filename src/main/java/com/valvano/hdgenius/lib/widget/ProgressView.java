/*
 * Draws a circular progress indicator: a full gray ring, with an orange arc on top that starts at
 * twelve o'clock and sweeps clockwise. setProgress turns a value into an angle at 3.6 degrees per
 * unit, so 100 covers the full circle, then asks for a redraw. onMeasure falls back to 40 dp on
 * any axis limited by AT_MOST, onSizeChanged caches the final size, and onDraw uses that cached
 * size for both shapes.
 */
package com.valvano.hdgenius.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.valvano.hdgenius.R;

public class ProgressView extends View {
    /**
     * Canvas angles count clockwise from three o'clock, so -90 puts the arc's start at twelve
     * o'clock.
     */
    private static final int START_ANGLE = -90;
    private static final int STROKE_WIDTH = 2;
    private static final int SMALL_WIDTH = 40;
    private static final int SMALL_HEIGHT = 40;
    /**
     * 360 degrees spread over 100 progress units.
     */
    private static final float ONE_PROGRESS_ANGLE = 3.6f;

    private int mWidth;
    private int mHeight;

    private Paint mOutAnnulusPaint;
    private Paint mSchedulePaint;
    /**
     * Sweep angle in degrees; it stays 0 until setProgress is called, so only the gray ring shows.
     */
    private float mAngle;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        mOutAnnulusPaint = new Paint();
        mOutAnnulusPaint.setColor(ContextCompat.getColor(getContext(), R.color.line_gray));
        // Both paints use the same stroke width so the arc covers the ring's full thickness.
        mOutAnnulusPaint.setStrokeWidth(dp2px(STROKE_WIDTH));
        mOutAnnulusPaint.setStyle(Paint.Style.STROKE);
        mOutAnnulusPaint.setAntiAlias(true);

        mSchedulePaint = new Paint();
        mSchedulePaint.setColor(ContextCompat.getColor(getContext(), R.color.line_orange));
        mSchedulePaint.setStrokeWidth(dp2px(STROKE_WIDTH));
        mSchedulePaint.setStyle(Paint.Style.STROKE);
        mSchedulePaint.setAntiAlias(true);
    }

    public int dp2px(float value) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds; 2 dp at density 2.75 gives (int)(5.5 + 0.5) = 6 px.
        return (int) (value * scale + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        // AT_MOST, the usual mode for wrap_content, gets the 40 dp default on that axis, and any
        // other mode takes the spec size as given; at density 2 with both axes AT_MOST the view is
        // 80 x 80 px.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            width = dp2px(SMALL_WIDTH);
            height = dp2px(SMALL_HEIGHT);
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            width = dp2px(SMALL_WIDTH);
            height = heightSpecSize;
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            width = widthSpecSize;
            height = dp2px(SMALL_HEIGHT);
        } else {
            width = widthSpecSize;
            height = heightSpecSize;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw reads these fields rather than asking for the size again.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Center and radius both come from half the width (81 px wide gives 40), so the ring
        // assumes a square view; height only shapes the arc's oval.
        int radius = mWidth >> 1;
        int strokeWidth = dp2px(STROKE_WIDTH);
        // A stroke is centered on its path, so pulling the radius in by a full stroke width keeps
        // the ring inside the view: width 80 and stroke 4 give radius 36 and an outer edge at 38.
        canvas.drawCircle(radius, radius, radius - strokeWidth, mOutAnnulusPaint);
        // The oval is inset by the same stroke width, so it matches the ring's circle when the
        // view is square.
        RectF rectF = new RectF(strokeWidth, strokeWidth, mWidth - strokeWidth, mHeight - strokeWidth);
        // useCenter is false, so only the curved stroke is drawn, with no wedge to the center.
        canvas.drawArc(rectF, START_ANGLE, mAngle, false, mSchedulePaint);
    }

    public void setProgress(int progress) {
        // 25 becomes a 90 degree quarter arc; values outside 0 to 100 are passed on without
        // clamping.
        mAngle = progress * ONE_PROGRESS_ANGLE;
        // invalidate schedules onDraw, which reads the new mAngle.
        invalidate();
    }
}
