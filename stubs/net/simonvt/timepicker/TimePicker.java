/*
 * Stand-in for net.simonvt.timepicker.TimePicker, a backport of the platform time picker that no
 * registry serves. It hands on to android.widget.TimePicker, which has the same calls; only the
 * listener type is its own, so that callbacks name this class.
 */
package net.simonvt.timepicker;

import android.content.Context;
import android.util.AttributeSet;

public class TimePicker extends android.widget.TimePicker {

    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hourOfDay, int minute);
    }

    public TimePicker(Context context) {
        super(context);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTimeChangedListener(final OnTimeChangedListener listener) {
        super.setOnTimeChangedListener(listener == null ? null : new android.widget.TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(android.widget.TimePicker view, int hourOfDay, int minute) {
                listener.onTimeChanged(TimePicker.this, hourOfDay, minute);
            }
        });
    }
}
