/*
 * Frames one view on the overlay with a rectangle of the shared paint's stroke width and clears
 * its inside, so the view shows through. The bounds are the view's window rectangle, read again on
 * each call so they follow the view if it moves.
 */
package com.lge.media.lgbluetoothremote2015.coachmark;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

public class ViewHighlightItem extends CoachItem {
	private View mView;
	
	public ViewHighlightItem(View view) {
		super(view.getContext());
		mView = view;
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
                
		if (mView != null) {
		    int[] loc = new int[2];
            mView.getLocationInWindow(loc);
            // A filled rectangle followed by a CLEAR-mode rectangle inset by the stroke width on
            // each side leaves a frame: a 100x40 view with stroke 4 keeps a 4-pixel border around
            // a 92x32 hole.
            canvas.drawRect(loc[0], loc[1], loc[0] + mView.getWidth(), loc[1] + mView.getHeight(), mPaint);
            canvas.drawRect(loc[0] + mPaint.getStrokeWidth(), loc[1] + mPaint.getStrokeWidth(), loc[0] + mView.getWidth() - mPaint.getStrokeWidth(), loc[1] + mView.getHeight() - mPaint.getStrokeWidth(), mEraser);
        }
	}
	
	@Override
	public int getBottom() {
		int [] loc = new int[2];
		mView.getLocationInWindow(loc);
		
		return (int)(loc[1] + mView.getHeight());
	}
	
	@Override
	public int getLeft() {
		int [] loc = new int[2];
		mView.getLocationInWindow(loc);
		
		return (int)(loc[0]);
	}
	
	@Override
	public int getRight() {
		int [] loc = new int[2];
		mView.getLocationInWindow(loc);
		
		return (int)(loc[0] + mView.getWidth());
	}
	
	@Override
	public int getTop() {
		int [] loc = new int[2];
		mView.getLocationInWindow(loc);
		
		return (int)(loc[1]);
	}
}
