/*
 * Turns circular drags on an image into a rotation angle and step notifications. The touch
 * listener converts each touch point into a 0 to 360 degree bearing around the center of the
 * configured width and height, adds the change to angle, and onDraw rotates the canvas by that
 * angle. Notifications follow a small state machine: mCheckAngle holds a reference angle, with 999
 * meaning none, and mIsRotating separates the first movement past 6 degrees from later steps.
 * While a finger is down, the grandparent view is asked not to intercept touches.
 */
package com.lge.media.lgbluetoothremote2015.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lge.media.lgbluetoothremote2015.R;

public class RotaryKnobView extends ImageView {
    public interface RotaryKnobListener {
        public void onKnobChanged(int arg, float angle);
    }

    private RotaryKnobListener listener;

    private float   angle = 0;
    private float theta_old = 0;
    /**
     * 999 lies outside the 0 to 360 range and is used to mean that no reference angle has been
     * recorded yet.
     */
    float mCheckAngle = 999;
    int mDirection = 1;
    /**
     * Set to 1 or -1 when angle wraps past max clockwise or below min counter-clockwise, and reset
     * to 0 once reported.
     */
    int mIsPassedZero = 0;
    private boolean mIsRotating = false;

    /**
     * The rotation center in getTheta and onDraw comes from these values, not from the measured
     * size, so setSize has to match the drawn image.
     */
    int width = 240;
    int height = 240;

    float max = 0;
    float min = 0;


    public RotaryKnobView(Context context) {
        super(context);
    }

    public RotaryKnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RotaryKnobView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public void setKnobMaxMin(float a, float b) {
        max = a;
        min = b;
    }

    public void setKnobListener(RotaryKnobListener knobListener) {
        listener = knobListener;
    }

    public void setSize(int aWidth, int aHeight) {
        width = aWidth;
        height = aHeight;
    }

    /**
     * Takes atan2 of the normalized offset from the center, converts it to degrees, and shifts it
     * from -180..180 into 0..360; exactly at the center, the previous bearing is returned to avoid
     * dividing by zero.
     */
    private float getTheta(float x, float y) {
        float   sx = x - (width / 2.0f);
        float   sy = y - (height / 2.0f);
        // A point outside the box lets the grandparent intercept touches again, so a scrolling
        // parent can take over.
        if (sx > width/2 || sx < -(width/2) || sy > height/2 || sy < -(height/2)) {
        	getParent().getParent().requestDisallowInterceptTouchEvent(false);
        }
        float   length = (float)Math.sqrt(sx * sx + sy * sy);
        if (length == 0) return theta_old;
        float   nx = sx / length;
        float   ny = sy / length;
        float   theta = (float)Math.atan2(ny, nx);
        final   float   rad2deg = (float)(180.0f / Math.PI);
        float theta2 = theta * rad2deg;
        if (theta2 < 0) theta2 += 360.0f;
        return theta2;
    }

    public void initialize() {
    	setImageResource(R.drawable.djmode_album_default_2);

        setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, android.view.MotionEvent event) {
                int     action = event.getAction();
                float   x, y, theta;
                float   delta_theta;

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX(0);
                        y = event.getY(0);
                        theta_old = getTheta(x, y);
                        v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        RotaryKnobView.this.invalidate();

                        x = event.getX(0);
                        y = event.getY(0);
                        theta = getTheta(x, y);
                        delta_theta = theta - theta_old;

                        float wMoveAngle = delta_theta;
                        // Corrects a jump across 0 degrees: going from 5 to 355, the raw delta of
                        // 350 becomes 355 - 5 - 360 = -10, and going from 355 to 5, the raw -350
                        // becomes 360 - 355 + 5 = 10.
                        if(delta_theta > 300 && theta > theta_old){	 // Screen Tuching is started before 0 degree
                            wMoveAngle = theta - theta_old - 360;
                        }else if(delta_theta < -300  && theta < theta_old ){	// Screen Tuching is started after 0 degree
                            wMoveAngle = 360 - theta_old + theta;
                        }

                        theta_old = theta;

                        // Direction comes from the wrap-corrected delta, not the raw one.
                        int direction = 1;
                        if(wMoveAngle > 0) {
                            direction = 1;
                        } else {
                            direction = -1;
                        }

                        // Passing Zero Degree CW, CCW
                        if (angle > max) { 
                            // Once angle is past max, a clockwise move restarts it at the move
                            // amount; with max 360, for example, an angle of 362 moved by +4
                            // becomes 4. Below min, a counter-clockwise move restarts it at 360
                            // plus the move.
                            if (direction == -1){ 
                                angle+= wMoveAngle;
                            } else { // Passing Zero Degree CW 
                                angle =  0 + wMoveAngle;
                                mIsPassedZero = 1; 
                            }  
                        }else if(angle < min) {
                            if (direction == 1){
                                angle += wMoveAngle;
                            } else { // Passing Zero Degree CCW
                                angle = 360 + wMoveAngle;
                                mIsPassedZero = -1; 
                            }
                        } else {
                            angle += wMoveAngle;   
                        }

                        // Move and Stop
                        if(mCheckAngle == 999f){
                            // The first move only records the reference and direction, with no
                            // notification yet.
                            mCheckAngle = angle;
                            mDirection = direction;
                            break;
                        } else if(  Math.abs(mCheckAngle - angle)>6 ) {
                            // Reached only after the angle has moved more than 6 degrees from the
                            // reference.
                            if(mIsRotating) {
                                // A wrap past the bounds is reported first and resets the
                                // reference to the current angle, so the step checks below see no
                                // difference on this event.
                                if(mIsPassedZero != 0) {
                                    // is passed zero
                                    if(mIsPassedZero==1) {
                                        mCheckAngle = angle;
                                        mDirection = 1;
                                        notifyListener(mDirection, angle);
                                        mIsPassedZero = 0;
                                    } else {
                                        mCheckAngle = angle;
                                        mDirection = -1;
                                        notifyListener(mDirection, angle);
                                        mIsPassedZero = 0;
                                    }
                                } 
                                // mCheckAngle minus angle below -45 means the knob turned more
                                // than 45 degrees forward. A turn of more than 10 degrees against
                                // the last reported direction also counts as a step, so a reversal
                                // is reported sooner than a continued turn.
                                if((mCheckAngle-angle)<-45) {
                                    mCheckAngle = angle;
                                    mDirection = 1;
                                    notifyListener(mDirection, angle);                
                                } else if((mCheckAngle-angle)>45){
                                    mCheckAngle = angle;
                                    mDirection = -1;
                                    notifyListener(mDirection, angle);                
                                } else if(mDirection==-1 && (mCheckAngle-angle)<-10) {
                                    mCheckAngle = angle;
                                    mDirection = 1;
                                    notifyListener(mDirection, angle);                
                                } else if(mDirection==1 && (mCheckAngle-angle)>10){
                                    mCheckAngle = angle;
                                    mDirection = -1;
                                    notifyListener(mDirection, angle);                
                                }
                            }  else {
                                // The first movement past 6 degrees notifies once and clears the
                                // reference, so the next move records a fresh reference and later
                                // steps are measured from it.
                                mCheckAngle = 999f;
                                mDirection = direction;                    
                                notifyListener(mDirection, angle);
                                mIsRotating = true;
                            }
                        } 
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Lifting or cancelling ends the gesture: the reference is cleared, the
                        // next move starts a new rotation sequence, and the parent may intercept
                        // again.
                        mCheckAngle = 999f;
                        mIsRotating = false;
                        v.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return true;
            }
        });
    }

    private void notifyListener(int direction, float value) {
        if (listener != null) {
            listener.onKnobChanged(direction, value);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating about the configured center before the image is drawn shows the accumulated
        // angle.
        c.rotate(angle, width/2, height/2);
        super.onDraw(c);
    }
}
