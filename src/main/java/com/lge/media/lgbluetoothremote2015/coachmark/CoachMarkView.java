/*
 * A full-screen overlay that dims the activity and draws coach items and tip views over it.
 * Builder creates the view and adds it to the activity's decor view. Callers then add tip views,
 * place them by margin, and pass the items to setTargets. The inner draw view paints those items
 * over a background colour. A touch-up goes to the click listener, and Back hides the overlay.
 */
package com.lge.media.lgbluetoothremote2015.coachmark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lge.media.lgbluetoothremote2015.R;

import java.util.ArrayList;
import java.util.List;

public class CoachMarkView extends RelativeLayout implements View.OnKeyListener, View.OnTouchListener {
	private CoachMarkDrawView mDrawView;
	private OnClickListener mOnClickListener;
	private List<View> mChild;
	private List<CoachItem> mCoachItemList;
	
	public CoachMarkView(Context context) {
		super(context);
		
		ApiUtils apiUtils = new ApiUtils();
		apiUtils.setFitsSystemWindowsCompat(this);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		
		// Gives the overlay its own layer, or a drawing cache before Honeycomb, for the items'
		// CLEAR-mode drawing to act on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (isHardwareAccelerated()) {
		        Paint hardwarePaint = new Paint();
		        hardwarePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
		        setLayerType(View.LAYER_TYPE_HARDWARE, hardwarePaint);
		    }
		    else {
		    	setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		    }
		}
		else {
			setDrawingCacheEnabled(true);
		}
		
		mChild = new ArrayList<View>();
		
		// The draw view is added first, so tip views added later are drawn above it.
		initDrawView(context);
	    
	    // Focus plus the key listener lets Back reach onKey; focus is requested again once the
	    // view is attached.
	    setFocusableInTouchMode(true);
	    setFocusable(true);
	    setOnKeyListener(this);
	    setOnTouchListener(this);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		requestFocus();
	}
	
	public void clearCoachViews() {
        for (View tmpView : mChild) {
            tmpView.setVisibility(View.INVISIBLE);
        }
    }
	
	/**
	 * Removes the view passed in, not necessarily this one, from the decor view; mChild is left as
	 * it is.
	 */
	public void removeAllCoachViews(Activity activity, CoachMarkView coachMarkView) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if(decorView != null)
            decorView.removeView(coachMarkView);
    }
	
    private void initDrawView(Context context) {
    	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	mDrawView = new CoachMarkDrawView(context);
    	addView(mDrawView, params);
	}
    
    public void addCoachView(View tipView) {
    	addCoachView(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, tipView);
    }
    
    public void addCoachView(int width, int height, View tipView) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		tipView.setLayoutParams(params);
		
		mChild.add(tipView);
		addView(tipView, params);
		
		// Tips start hidden; showing them is up to the caller, and clearCoachViews hides them all
		// again.
		tipView.setVisibility(View.INVISIBLE);
    }
    
    public void setPosition(View coachView, int x, int y) {
    	// The cast holds for views added through addCoachView, which gives them RelativeLayout
    	// params.
    	LayoutParams params = (LayoutParams) coachView.getLayoutParams();
    	// Params are reassigned only when a margin changes, since setLayoutParams requests a new
    	// layout.
    	if(params.leftMargin != x || params. topMargin != y) {
    		params.setMargins(x, y, 0, 0);
    		coachView.setLayoutParams(params);
    	}
    }

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back hides the overlay but leaves it in the decor view.
			setVisibility(GONE);
			result = true;
		}
		
		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    boolean result = false;
	    
		if (event.getAction() == MotionEvent.ACTION_UP && mOnClickListener != null) {
		    result = true;
		    mOnClickListener.onClick(v);
		}
		else if (event.getAction() == MotionEvent.ACTION_DOWN && mOnClickListener != null) {
		    result = true;
		}
		
		return result;
	}
	
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}
	
	public static class Builder {
		final CoachMarkView mCoachMarkView;
		final Activity mActivity;
		
		public Builder(Activity activity) {
			mActivity = activity;
			mCoachMarkView = new CoachMarkView(activity);
		}
		
		public CoachMarkView build() {
			insertShowcaseView(mCoachMarkView, mActivity);
			return mCoachMarkView; 
		}
		
		private static void insertShowcaseView(CoachMarkView coachMarkView, Activity activity) {
			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
			if(decorView != null)
				decorView.addView(coachMarkView);
		}
	}
	
	/**
	 * The list is kept, not copied, so later changes to it show on the next draw.
	 */
	public void setTargets(List<CoachItem> coachItem) {
		mCoachItemList = coachItem;
		invalidate();
		mDrawView.invalidate();
	}
	
	class CoachMarkDrawView extends View {
		public CoachMarkDrawView(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Until setTargets is called, nothing is drawn, not even the background.
			if (canvas == null || mCoachItemList == null) return;
			
			final int backgroundColor = getResources().getColor(R.color.coach_mark_background);
			canvas.drawColor(backgroundColor);
			
			for (CoachItem coachItem : mCoachItemList) {
				coachItem.draw(canvas);
			}
		}
	}
}
