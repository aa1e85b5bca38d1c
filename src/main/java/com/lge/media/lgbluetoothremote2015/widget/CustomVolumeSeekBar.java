/*
 * Extends the volume seek bar so that, while a connected device's code falls in one of three
 * listed families, a tap far from the current progress moves the volume by one step instead of
 * jumping there. onTouchEvent decides per gesture whether to hand events to the normal seek bar
 * handling, and the dragging flag carries that choice from ACTION_DOWN to ACTION_UP or
 * ACTION_CANCEL. On release, stepProgress changes progress by step and reports to the listener
 * kept by setOnSeekBarChangeListener.
 */
package com.lge.media.lgbluetoothremote2015.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.SeekBar;

import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.MediaActivity;

public class CustomVolumeSeekBar extends CustomSeekBar {

    /**
     * Share of max a touch must lie away from the current progress to count as a step tap; with
     * max 30 the gap must exceed 3.
     */
    private static float thresholdFraction = 0.1f;

    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private boolean dragging;
    private int step = 1;

    public interface VolumeStepListener extends SeekBar.OnSeekBarChangeListener {
        void onVolumeIncrease(CustomVolumeSeekBar seekBar);
        void onVolumeDecrease(CustomVolumeSeekBar seekBar);
    }

    public CustomVolumeSeekBar(Context context) {
        super(context);
    }

    public CustomVolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any delta that is not positive, zero included, counts as a decrease, and setProgress keeps
     * the result inside the bar's range. A step of zero skips onProgressChanged but still reports
     * the increase or decrease to a VolumeStepListener.
     */
    private void stepProgress(float delta) {
        if (delta > 0) {
            setProgress(getProgress() + step);
        } else {
            setProgress(getProgress() - step);
        }

        if (seekBarListener != null) {
            if (step != 0) {
                seekBarListener.onProgressChanged(this, getProgress(), true);
            }

            if (seekBarListener instanceof VolumeStepListener) {
                VolumeStepListener volumeStepListener = (VolumeStepListener) seekBarListener;
                if (delta > 0) {
                    volumeStepListener.onVolumeIncrease(this);
                } else {
                    volumeStepListener.onVolumeDecrease(this);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        BTControllerService controller = MediaActivity.getBtControllerService();
        if (controller == null || controller.getConnectedDeviceInfo() == null) {
            return super.onTouchEvent(event);
        }

        // Step-wise touch handling applies only to these device types
        int deviceCode = controller.getConnectedDeviceInfo().getDeviceCode();
        if ((deviceCode & 0xf0) != 0x20 &&
                (deviceCode & 0xf0) != 0x30 &&
                (deviceCode & 0xf0) != 0x60) {
            return super.onTouchEvent(event);
        }

        // Maps the touch x, measured inside the padding, to a progress value. Example: width 200
        // after padding, max 30, progress 10 and a touch at 150 give scale 0.75, dragged progress
        // 22.5 and diff 12.5.
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int width = getWidth() - paddingLeft - paddingRight;
        int touchX = (int)event.getX();
        touchX -= paddingLeft;
        float scale = 1.0f * touchX / width;

        float max = getMax();
        float dragedProgress = scale * max + 0.0f;
        float diff = dragedProgress - getProgress();

        boolean ret = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // In the example 12.5 exceeds 3, so the gesture becomes a step tap; a touch within
                // 3 of the current progress gets the normal seek bar handling.
                if (Math.abs(dragedProgress - getProgress()) > max * thresholdFraction) {
                    dragging = true;
                } else {
                    ret = super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    ret = super.onTouchEvent(event);
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // diff comes from the release position, so the direction follows where the
                    // finger is lifted; in the example progress goes from 10 to 11 with step 1.
                    stepProgress(diff);
                } else {
                    ret = super.onTouchEvent(event);
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // During a step tap, moves are consumed without moving the thumb.
                    ret = ret && super.onTouchEvent(event);
                }
                break;
                default:
                    ret = false;
                    break;
        }
        return ret;
    }

    @Override
    public void sendAccessibilityEvent(int eventType) {
        // Selection events are not sent
        if (eventType != AccessibilityEvent.TYPE_VIEW_SELECTED) {
            super.sendAccessibilityEvent(eventType);
        }
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener);

        // The listener is kept here as well so stepProgress can call it directly.
        seekBarListener = listener;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
