/*
 * Landscape form of the folder members screen: after the parent's setup it locks the navigation
 * drawer and turns off its touch handling, if the drawer exists, and reports that the sliding-up
 * pane cannot be shown.
 */
package com.lge.media.lgbluetoothremote2015.folders.members;

import android.os.Bundle;

public class FolderMembersActivityLandscape extends FolderMembersActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.setDrawerLock(true);
            mNavigationDrawerFragment.setTouchDisable(true);
        }
    }

    @Override
    public boolean canShowSlidingUpPane() {
        return false;
    }
}
