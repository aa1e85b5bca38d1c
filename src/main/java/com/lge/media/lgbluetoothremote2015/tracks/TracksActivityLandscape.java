/*
 * Landscape variant of the album track screen. After the base setup it locks the navigation
 * drawer, if present, against touch, and reports the sliding-up playback panel as not showable.
 */
package com.lge.media.lgbluetoothremote2015.tracks;

import android.os.Bundle;

public class TracksActivityLandscape extends TracksActivity {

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
