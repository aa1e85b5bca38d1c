package com.lge.media.lgbluetoothremote2015.coachmark;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Wraps calls that exist only from a given API level.
 */
public class ApiUtils {
	 /**
     * Tries to apply {@link View#setFitsSystemWindows(boolean)} to {@code view}
     * if running on an Android version which supports it.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setFitsSystemWindowsCompat(View view) {
        if (isCompatWith(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
        	view.setFitsSystemWindows(true);
        }
    }

    /**
     * True when the running platform's SDK level is at least sdk.
     */
    private boolean isCompatWith(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }
}
