/*
 * A view whose height follows the point's radius, whose line runs across the padded width inset by
 * the radius, and whose point sits at the progress fraction along that line. Touch down and move
 * both map the finger's x to a clamped progress and report it; only lifting the finger reports
 * completion.
 */
package com.prilelor.terminal.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * A 0..100 slider: a horizontal line with a round point at the progress. Dragging reports
 * onProgressChanged, releasing reports onProgressComplete.
 */
public class TouchProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    /**
     * Sizes are raw pixels, not scaled by screen density.
     */
    private int lineHeight = 4;
    private int lineColor = Color.GRAY;
    private int pointRadius = 10;
    private int pointColor = Color.GRAY;
    private OnProgressChangedListener onProgressChangedListener;

    public TouchProgressView(Context context) {
        this(context, null);
    }

    public TouchProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    /**
     * Takes a color resource id, not a color value.
     */
    public void setLineColor(int colorResId) {
        lineColor = ContextCompat.getColor(getContext(), colorResId);
        invalidate();
    }

    /**
     * The radius sets the measured height, so layout is requested as well as a redraw.
     */
    public void setPointRadius(int pointRadius) {
        this.pointRadius = pointRadius;
        requestLayout();
        invalidate();
    }

    public void setPointColor(int colorResId) {
        pointColor = ContextCompat.getColor(getContext(), colorResId);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so a drag past either end sticks at the bound.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: radius 10 with 4 px padding above and below asks for 28 px, then adjusted to
        // the parent's spec.
        int height = 2 * pointRadius + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float lineStart() {
        // Inset by the radius so the point stays inside the padding at 0 and at 100.
        return getPaddingLeft() + pointRadius;
    }

    private float lineEnd() {
        return getWidth() - getPaddingRight() - pointRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Vertical centre of the content area.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float start = lineStart();
        float end = lineEnd();
        mPaint.setColor(lineColor);
        canvas.drawRect(start, centerY - lineHeight / 2f, end, centerY + lineHeight / 2f, mPaint);
        mPaint.setColor(pointColor);
        // Example: start 10, end 210 and progress 25 put the point's centre at 60.
        canvas.drawCircle(start + (end - start) * progress / 100f, centerY, pointRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float start = lineStart();
                // Example: with start 10 and end 210, x 110 gives round(100*100/200) = 50, and x
                // 250 gives 120, which clamps to 100.
                setProgress(Math.round((event.getX() - start) * 100 / (lineEnd() - start)));
                if (onProgressChangedListener != null) {
                    // Reported on every down and move, even when the value did not change.
                    onProgressChangedListener.onProgressChanged(this, progress);
                }
                // Returning true on down keeps the move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
                if (onProgressChangedListener != null) {
                    onProgressChangedListener.onProgressComplete(this, progress);
                }
                return true;
            // Cancel and every other action go to the default handling without reporting
            // completion.
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(View view, int progress);

        void onProgressComplete(View view, int progress);
    }
}
