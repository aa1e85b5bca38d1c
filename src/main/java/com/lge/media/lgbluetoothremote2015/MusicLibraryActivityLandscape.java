package com.lge.media.lgbluetoothremote2015;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

/**
 * Landscape music library, opened from DJ mix. The navigation drawer is locked with touch
 * disabled, and the sliding-up playback pane is never shown.
 */
public class MusicLibraryActivityLandscape extends MediaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setupMediaContentView(R.layout.activity_media);
        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
        setupPlaybackSlidingUpPanel();

        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.setDrawerLock(true);
            mNavigationDrawerFragment.setTouchDisable(true);
        }

        // The tag is the one getMusicLibraryFragment looks up.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MusicLibraryFragment.newInstance(), "MusicLibraryFragment")
                    .commit();
        }
    }

    @Override
    protected boolean isUsedGoToParentActivity() {
        return false;
    }

    @Override
    public boolean canShowSlidingUpPane() {
        return false;
    }
}
