/*
 * Highlights a point on screen with a ring of the shared paint's stroke width, cleared inside so
 * the content beneath shows through.
 */
package com.lge.media.lgbluetoothremote2015.coachmark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

public class CircleItem extends CoachItem {
	private int mX;
	private int mY;
	private final float mRadius;
	
	public CircleItem(View view, float radius) {
		super(view.getContext());
		
		int[] loc = new int[2];
		
		view.getLocationInWindow(loc);
		// Centre of the view in window coordinates: its left edge plus half its width, and
		// likewise for y.
		mX = (loc[0]*2 + view.getWidth())/2;
		mY = (loc[1]*2 + view.getHeight())/2;
		int displayWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;
		// Only the right edge is kept on screen: on a 1080-pixel display, centre x 1000 and radius
		// 120 give a radius of 80.
		if(mX + radius > displayWidth) {
			mRadius = radius - (mX + radius - displayWidth);
		} else {
			mRadius = radius;
		}
	}
		
	public CircleItem(Context context, int x, int y, float radius) {
		super(context);
		mX = x;
		mY = y;
		mRadius = radius;
	}

	@Override
	public void draw(Canvas canvas) {
		PorterDuffXfermode mBlender = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		Paint mEraser = new Paint();
		mEraser.setColor(0x00ffffff);
		mEraser.setAlpha(0);
		mEraser.setXfermode(mBlender);
		mEraser.setAntiAlias(true);
		
		if (canvas == null) {
		    return;
		}
		
		// A filled circle followed by a CLEAR-mode circle smaller by the stroke width leaves a
		// ring; radius 80 and stroke 4 keep the pixels between 76 and 80.
		canvas.drawCircle(mX, mY, mRadius, mPaint);
		canvas.drawCircle(mX, mY, mRadius - mPaint.getStrokeWidth(), mEraser);
	}

	@Override
	public int getBottom() {
		return (int) (mY + mRadius);
	}

	@Override
	public int getLeft() {
		return (int) (mX - mRadius);
	}

	@Override
	public int getRight() {
		return (int) (mX + mRadius);
	}

	@Override
	public int getTop() {
		return (int) (mY - mRadius);
	}
}
