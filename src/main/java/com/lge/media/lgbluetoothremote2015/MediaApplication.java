/*
 * Tracks whether any MediaActivity is currently resumed, for the static isVisible(). On API 14 and
 * later, a registered LifecycleCallbacks counts resumes minus pauses of MediaActivity instances.
 * On older APIs, activities must call onResumedActivity and onPausedActivity themselves.
 */
package com.lge.media.lgbluetoothremote2015;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

public class MediaApplication extends Application {

    @TargetApi(14)
    public class LifecycleCallbacks implements ActivityLifecycleCallbacks {

        /**
         * Resumes minus pauses of MediaActivity only. If B resumes before A pauses, the count goes
         * 1, 2, 1 and stays visible; other activity types are ignored.
         */
        private int mResumed = 0;

        public boolean isApplicationVisible() {
            return mResumed > 0;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof MediaActivity) {
                mResumed++;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity instanceof MediaActivity) {
                mResumed--;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outstate) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    private static LifecycleCallbacks mCallbacks = null;
    private static int mResumedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 14) {
            mCallbacks = new LifecycleCallbacks();
            registerActivityLifecycleCallbacks(mCallbacks);
        }
    }

    @Override
    public void onTerminate() {
        if (Build.VERSION.SDK_INT >= 14) {
            unregisterActivityLifecycleCallbacks(mCallbacks);
        }
        super.onTerminate();
    }

    public static boolean isVisible() {
        if (Build.VERSION.SDK_INT >= 14) {
            // Depends on onCreate having already set mCallbacks.
            return mCallbacks.isApplicationVisible();
        } else {
            return mResumedActivities > 0;
        }
    }

    /**
     * Does nothing on API 14 and later, so the two counters are never both updated.
     */
    public static void onResumedActivity() {
        if (Build.VERSION.SDK_INT < 14) {
            mResumedActivities++;
        }
    }

    public static void onPausedActivity() {
        if (Build.VERSION.SDK_INT < 14) {
            mResumedActivities--;
        }
    }

}
