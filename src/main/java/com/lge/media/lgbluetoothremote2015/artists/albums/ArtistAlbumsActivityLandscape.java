/*
 * Landscape variant of the artist album screen. After the parent setup it locks the navigation
 * drawer and disables its touch, and it never allows the sliding playback panel. It closes itself
 * when the track-list request returns while no Bluetooth controller service or connected device is
 * available.
 */
package com.lge.media.lgbluetoothremote2015.artists.albums;

import android.content.Intent;
import android.os.Bundle;

public class ArtistAlbumsActivityLandscape extends ArtistAlbumsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.setDrawerLock(true);
            mNavigationDrawerFragment.setTouchDisable(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ArtistAlbumsActivity.REQUEST_ARTIST_ALBUM_TRACK_LIST:
                if (mBtControllerService == null || mBtControllerService.getConnectedDeviceInfo() == null) {
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean canShowSlidingUpPane() {
        return false;
    }
}
