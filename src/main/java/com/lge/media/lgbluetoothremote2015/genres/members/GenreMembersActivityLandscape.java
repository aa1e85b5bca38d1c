package com.lge.media.lgbluetoothremote2015.genres.members;

import android.os.Bundle;

/**
 * A GenreMembers landscape activity that presents the list of songs of a genre
 */
public class GenreMembersActivityLandscape extends GenreMembersActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The drawer fragment may be null. When present, it is locked and ignores touches in this
        // layout.
        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.setDrawerLock(true);
            mNavigationDrawerFragment.setTouchDisable(true);
        }
    }

    /**
     * Left empty on purpose: the base onCreate calls this, so no playback panel is built here.
     */
    @Override
    protected void setupPlaybackSlidingUpPanel() {
        // Does nothing
    }

    @Override
    public boolean canShowSlidingUpPane() {
        return false;
    }

}
