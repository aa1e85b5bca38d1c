/*
 * Remembers the last drawable passed to setThumb and returns it from getSeekBarThumb.
 */
package com.lge.media.lgbluetoothremote2015.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that hands out its thumb, so labels can follow it.
 */
public class CustomSeekBar extends SeekBar {

    private Drawable mThumb;

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // mThumb has no initializer, so a thumb set by the SeekBar constructor while it reads the
        // style stays recorded; it is null only if no thumb was ever set.
        mThumb = thumb;
    }

    public Drawable getSeekBarThumb() {
        return mThumb;
    }
}
