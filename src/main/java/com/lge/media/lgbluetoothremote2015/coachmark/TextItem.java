/*
 * Draws a line of text at a baseline point on the overlay and reports its bounds from the paint's
 * measured text bounds.
 */
package com.lge.media.lgbluetoothremote2015.coachmark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

public class TextItem extends CoachItem {
	private int mX;
	private int mY;
	private CharSequence mText;
	
	public TextItem(Context context, int x, int y, CharSequence text) {
		super(context);
		mX = x;
		mY = y;
		mText = text;
	}

	@Override
	public void draw(Canvas canvas) {
		if (canvas != null) {
			// Any CharSequence is converted to a String before drawing and measuring.
			canvas.drawText(mText.toString(), mX, mY, mPaint);
		}
	}

	@Override
	public int getBottom() {
		Rect bounds = new Rect();
		mPaint.getTextBounds(mText.toString(), 0, mText.length(), bounds);
		
		return mY + bounds.bottom;
	}

	@Override
	public int getLeft() {
		return mX;
	}

	@Override
	public int getRight() {
		Rect bounds = new Rect();
		mPaint.getTextBounds(mText.toString(), 0, mText.length(), bounds);
		
		// The right edge is mX plus the measured width; bounds.left is not added.
		return mX + bounds.width();
	}

	@Override
	public int getTop() {
		Rect bounds = new Rect();
		mPaint.getTextBounds(mText.toString(), 0, mText.length(), bounds);
		
		// bounds.top is negative above the baseline: at mY 200 with a top of -30, the item starts
		// at 170.
		return mY + bounds.top;
	}
}
