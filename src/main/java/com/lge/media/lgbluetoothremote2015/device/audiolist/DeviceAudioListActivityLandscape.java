/*
 * Landscape variant of the device audio list screen. It shows the same fragment in the media
 * layout, but it locks the navigation drawer and returns false from canShowSlidingUpPane. It
 * records the device's function major type at creation. On any activity result it finishes when
 * that type has changed or the device reports mix off. It then still passes the result to super
 * and to the tagged fragment.
 */
package com.lge.media.lgbluetoothremote2015.device.audiolist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

public class DeviceAudioListActivityLandscape extends MediaActivity {
	
	/**
	 * 64 is kept only when no service or device info exists at creation; otherwise onCreate
	 * overwrites it.
	 */
	private byte mCurrentFunction = 64;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setupMediaContentView(R.layout.activity_media);
		setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
		setupPlaybackSlidingUpPanel();
		// The lock is applied only when the drawer fragment field is non-null.
		if (mNavigationDrawerFragment != null) {
			mNavigationDrawerFragment.setDrawerLock(true);
		}
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.container, DeviceAudioListFragment.newInstance(), "DeviceAudioListFragment").commit();
		
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
			mCurrentFunction = btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
			// Example: the screen was created at major type 64. If the device now reports 64 but
			// mix is off, the second condition alone triggers finish.
			if (mCurrentFunction != btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()
					|| !btControllerService.getConnectedDeviceInfo().isMixOn()) {
				finish();
			}
		}
		
		// Both super and the fragment receive the result, with or without data.
		super.onActivityResult( requestCode, resultCode, data);
		DeviceAudioListFragment audioListFragment = (DeviceAudioListFragment) getSupportFragmentManager().findFragmentByTag("DeviceAudioListFragment");
		if (audioListFragment != null) {
			audioListFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		restoreActionBar();
		return true;
	}

	@Override
	public boolean canShowSlidingUpPane() {
		return false;
	}
	
}
