/*
 * Hosts DeviceUsb2FolderListFragment in a media activity with the navigation drawer locked and the
 * sliding playback panel disabled. Results from child screens first finish this activity when the
 * connected device's mix is off, and are then handed to the fragment found under its tag.
 */
package com.lge.media.lgbluetoothremote2015.device.folderlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

public class DeviceUsb2FolderListActivity extends MediaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setupMediaContentView(R.layout.activity_media);
		setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
		setupPlaybackSlidingUpPanel();
		//disable navigation drawer
		if (mNavigationDrawerFragment != null) {
			mNavigationDrawerFragment.setDrawerLock(true);
		}
		// The fragment is registered under its TAG so that onActivityResult can look it up later.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, DeviceUsb2FolderListFragment.newInstance(), DeviceUsb2FolderListFragment.TAG)
				.commit();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		BTControllerService service = getBtControllerService();
		if (service != null && service.getConnectedDeviceInfo() != null) {
			// Finishing does not stop delivery, because the result still reaches super and the
			// fragment afterwards.
			if (service.getConnectedDeviceInfo().isMixOn() == false) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

		// The result is forwarded to the fragment explicitly; nothing happens if no fragment has
		// that tag.
		DeviceUsb2FolderListFragment fragment = (DeviceUsb2FolderListFragment) getSupportFragmentManager().findFragmentByTag(DeviceUsb2FolderListFragment.TAG);
		if (fragment != null)
			fragment.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		restoreActionBar();
		return true;
	}

	@Override
	public boolean canShowSlidingUpPane() {
		// Returning false keeps the sliding playback panel from showing on this screen.
		return false;
	}

}
