/*
 * Image button that swaps between a normal and an expended image resource as its expended flag
 * changes.
 */
package com.lge.media.lgbluetoothremote2015.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

public class ExpendableImageButton extends AppCompatImageButton{

    private boolean expended = false;

    /**
     * -1 marks an image as unset; both images must be set for setExpended to change what is shown.
     */
    private int normalImageRes = -1;

    private int expendedImageRes = -1;

    public ExpendableImageButton(Context context) {
        super(context);
    }

    public ExpendableImageButton(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Does not refresh the shown image; call setExpended afterwards to apply the matching one.
     */
    public void setImageResources(int normal, int expended) {
        normalImageRes = normal;

        expendedImageRes = expended;
    }

    public boolean isExpended() {
        return expended;
    }

    public void setExpended(boolean expended) {
        if (normalImageRes != -1 && expendedImageRes != -1) {
            if (expended) {
                setImageResource(expendedImageRes);
            } else {
                setImageResource(normalImageRes);
            }
        }
        this.expended = expended;
    }
}
