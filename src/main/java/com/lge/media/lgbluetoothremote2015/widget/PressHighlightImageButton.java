/*
 * Darkens the image of a CreativeImageButton with a translucent color filter that gets deeper
 * while the button is pressed. The released mask is applied at construction and on touch up or
 * cancel. On touch down, a pressed mask derived from the released and pressed-base alphas is
 * applied instead.
 */
package com.lge.media.lgbluetoothremote2015.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PressHighlightImageButton extends CreativeImageButton {
	/**
	 * Only the alpha byte of each mask affects the pressed mask; with SRC_ATOP the color is drawn
	 * only over the image's opaque pixels.
	 */
	private int mReleasedAlbumMask = 0x4D000000;
	private int mPressedBaseMaks = 0x33000000;

	public PressHighlightImageButton(Context context) {
		super(context);
		init();
	}
	
	public PressHighlightImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PressHighlightImageButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setReleasedAlbumMask(int mask) {
		mReleasedAlbumMask = mask;
		applyReleasedMask();
	}
	
	public void setPressedBaseMask(int mask) {
		mPressedBaseMaks = mask;
	}
	
	/**
	 * Combines the two alphas the way one translucent layer stacks on another: 255 - (255 - a) *
	 * (255 - b) / 255, shifted back into the alpha byte, since the shift binds after the
	 * arithmetic. For the defaults a = 0x4D and b = 0x33, (178 * 204) / 255 = 142, giving alpha
	 * 113, so the mask is 0x71000000.
	 */
	private int getPressedAlbumMask() {
		return 0xFF - (0xFF - (mReleasedAlbumMask >>> 24)) * (0xFF - (mPressedBaseMaks >>> 24)) / 0xFF << 24;
	}
	
	private void init() {
		applyReleasedMask();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getImageView().clearColorFilter();
			getImageView().setColorFilter(getPressedAlbumMask(), PorterDuff.Mode.SRC_ATOP);
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			getImageView().clearColorFilter();
			getImageView().setColorFilter(mReleasedAlbumMask, PorterDuff.Mode.SRC_ATOP);
			invalidate();
			break;
		}

		
		// The superclass still handles the event, so the highlight does not change click handling.
		return super.onTouchEvent(event);
	}
	
	private void applyReleasedMask() {
		getImageView().clearColorFilter();
		getImageView().setColorFilter(mReleasedAlbumMask, PorterDuff.Mode.SRC_ATOP);
	}
	
	
}
