/*
 * Base for shapes drawn over the coach-mark overlay: each subclass draws onto the overlay canvas
 * with the shared mPaint and reports its bounds in window pixels.
 */
package com.lge.media.lgbluetoothremote2015.coachmark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lge.media.lgbluetoothremote2015.R;

public abstract class CoachItem {
	protected Paint mPaint = new Paint();
	
	public CoachItem(Context context) {
		mPaint.setColor(context.getResources().getColor(R.color.coach_mark_color1));
		mPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.coach_mark_stroke_width));
		mPaint.setAntiAlias(true);
	}
	
	public abstract void draw(Canvas canvas);
	public abstract int getTop();
	public abstract int getLeft();
	public abstract int getBottom();
	public abstract int getRight();
}
