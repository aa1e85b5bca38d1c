/*
 * Measures and draws the SeekBar on its side and maps touches itself. Width and height are swapped
 * in measuring and in onSizeChanged, and the canvas is turned a quarter turn before the base
 * draws. onTouchEvent turns the touch's y into progress, so the base's own horizontal touch
 * handling is never used. For that reason the class keeps the listener and calls
 * onStartTrackingTouch, onProgressChanged and onStopTrackingTouch itself.
 */
package com.lge.media.lgbluetoothremote2015.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: the minimum is at the bottom, the maximum at the top.
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base lays out track and thumb along its width, so it is given the height as the
        // width.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base measured with the specs swapped, so its result is swapped back.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // Rotating by -90 moves the drawing above the canvas; shifting by -height brings it back,
        // so the base's left end lands at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener);
        mListener = listener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb is placed in onSizeChanged, which the rotation bypasses otherwise.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                // Measured from the top inside the padding and then reversed. With max 100, 200 px
                // of track and no padding, y 50 gives 100 - 25 = 75. Touches beyond the track give
                // values outside 0..max, which are clamped below.
                int progress = getMax() - (int) (getMax() * (event.getY() - getPaddingTop()) / height);
                int oldProgress = getProgress();
                setProgress(Math.max(0, Math.min(getMax(), progress)));
                if (mListener != null) {
                    if (getProgress() != oldProgress) {
                        mListener.onProgressChanged(this, getProgress(), true);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mListener.onStopTrackingTouch(this);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
