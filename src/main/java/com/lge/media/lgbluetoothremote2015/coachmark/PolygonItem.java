/*
 * Highlights a group of views. Each view's window rectangle is erased from the overlay, a closed
 * outline is drawn through the points given by addPoint, and each point is also drawn as a dot.
 * The bounds come from the views alone, not from the points.
 */
package com.lge.media.lgbluetoothremote2015.coachmark;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PolygonItem extends CoachItem {
	List<Point> mPoints = new ArrayList<Point>();
	private View[] mViews;
	
	/**
	 * The array must hold at least one view, whose context sets up the paint.
	 */
	public PolygonItem(View[] views) {
		super(views[0].getContext());
		mViews = views;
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
                
		if(mViews != null) {
			for(View view : mViews) {
				int[] loc = new int[2];
				view.getLocationInWindow(loc);
				canvas.drawRect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight(), mEraser);
			}
		}
		
		canvas.drawLines(getArrayForDrawLine(), mPaint);
		
		for(Point point : mPoints) {
			canvas.drawPoint(point.x, point.y, mPaint);
		}
	}
	
	@Override
	public int getBottom() {
		int top = 0;
		for(View view : mViews) {
			int[] loc = new int[2];
			view.getLocationInWindow(loc);
			if(top < (loc[1] + view.getHeight())) {
				top = loc[1] + view.getHeight();
			}
		}
		return top;
	}
	
	@Override
	public int getLeft() {
		// With an empty view array this stays Integer.MAX_VALUE; getTop behaves the same way,
		// while getBottom and getRight return 0.
		int left = Integer.MAX_VALUE;
		for(View view : mViews) {
			int[] loc = new int[2];
			view.getLocationInWindow(loc);
			if(left > loc[0]) {
				left = loc[0];
			}
		}
		return left;
	}
	
	@Override
	public int getRight() {
		int right = 0;
		for(View view : mViews) {
			int[] loc = new int[2];
			view.getLocationInWindow(loc);
			if(right < loc[0] + view.getWidth()) {
				right = loc[0] + view.getWidth();
			}
		}
		return right;
	}
	
	@Override
	public int getTop() {
		int top = Integer.MAX_VALUE;
		for(View view : mViews) {
			int[] loc = new int[2];
			view.getLocationInWindow(loc);
			if(top > loc[1]) {
				top = loc[1];
			}
		}
		return top;
	}

	public void addPoint(int x, int y) {
		mPoints.add(new Point(x, y));		
	}
	
	// Builds line segments joining consecutive points and closing back to the first one
	private float[] getArrayForDrawLine() {
		// Four floats per point give one segment per point: for points p0, p1 and p2, the 12 slots
		// hold p0-p1, p1-p2 and p2-p0. At least one point is needed, since get(0) is read
		// unconditionally; a single point gives one zero-length segment.
		float[] result = new float[mPoints.size() * 2 * 2];
		
		result[0] = mPoints.get(0).x;
		result[1] = mPoints.get(0).y;
		
		// Point i ends segment i-1 in slots 4i-2 and 4i-1 and starts segment i in slots 4i and
		// 4i+1.
		for(int i = 1; i < mPoints.size(); i++) {
			result[i * 4 - 2] = mPoints.get(i).x;
			result[i * 4 - 1] = mPoints.get(i).y;
			result[i * 4] = mPoints.get(i).x;
			result[i * 4 + 1] = mPoints.get(i).y;
		}
		
		result[result.length - 2] = mPoints.get(0).x;
		result[result.length - 1] = mPoints.get(0).y;
		
		return result;
	}
}
