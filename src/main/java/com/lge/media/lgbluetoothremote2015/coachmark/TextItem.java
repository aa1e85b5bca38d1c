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
			// The cast requires the text to be a String. Any other CharSequence throws
			// ClassCastException here and in the bounds getters.
			canvas.drawText((String) mText, mX, mY, mPaint);
		}
	}

	@Override
	public int getBottom() {
		Rect bounds = new Rect();
		mPaint.getTextBounds((String) mText, 0, mText.length(), bounds);
		
		// Width and height come from the measured text bounds on each call.
		return mY + bounds.height();
	}

	@Override
	public int getLeft() {
		return mX;
	}

	@Override
	public int getRight() {
		Rect bounds = new Rect();
		mPaint.getTextBounds((String) mText, 0, mText.length(), bounds);
		
		return mX + bounds.width();
	}

	@Override
	public int getTop() {
		return mY;
	}
}
