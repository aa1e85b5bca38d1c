/*
 * Hosts DeviceAudioListFragment inside the shared media layout, with a navigation drawer and a
 * playback panel. On creation it records the connected device's current function major type.
 * Whenever a started activity returns a result, it compares the recorded type with the device's
 * current one and finishes if they differ. It then still forwards the result to super and to the
 * fragment, which it looks up by tag. Going to the parent activity is turned off.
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

public class DeviceAudioListActivity extends MediaActivity {
	
	/**
	 * 16 is kept only when no service or connected device info exists at creation; otherwise
	 * onCreate overwrites it.
	 */
	private byte mCurrentFunction = 16;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setupMediaContentView(R.layout.activity_media);
		setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
		setupPlaybackSlidingUpPanel();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		// This tag must match the one onActivityResult uses to find the fragment again.
		fragmentManager.beginTransaction().replace(R.id.container, DeviceAudioListFragment.newInstance(), "DeviceAudioListFragment").commit();
		
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
			mCurrentFunction = btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
		}
	}
	
	@Override
	protected boolean isUsedGoToParentActivity() {
		return false;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
			// The device function changed while away; this list no longer applies
			if (mCurrentFunction != btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
				// finish() only schedules the close, so execution continues and the result is
				// still delivered below.
				finish();
			}
		}
		
		// Both super and the fragment below get the result, even when data is null.
		super.onActivityResult( requestCode, resultCode, data);
		DeviceAudioListFragment audioListFragment = (DeviceAudioListFragment) getSupportFragmentManager().findFragmentByTag("DeviceAudioListFragment");
		if (audioListFragment != null) {
			audioListFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the options menu be shown after the action bar is restored.
		restoreActionBar();
		return true;
	}

}
