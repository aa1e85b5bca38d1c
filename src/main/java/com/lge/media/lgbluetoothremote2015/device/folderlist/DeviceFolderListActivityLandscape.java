/*
 * Builds the same layout and fragment as DeviceFolderListActivity, then locks the navigation
 * drawer and reports through canShowSlidingUpPane that the sliding panel may not be shown. When a
 * result returns and the connected device reports mix off, the activity finishes itself. It still
 * hands that result to the fragment it finds by tag.
 */
package com.lge.media.lgbluetoothremote2015.device.folderlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

/**
 * Hosts DeviceFolderListFragment for DJ mix, with the navigation drawer locked and no sliding panel.
 */
public class DeviceFolderListActivityLandscape extends MediaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setupMediaContentView(R.layout.activity_media);
		setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
		setupPlaybackSlidingUpPanel();
		// The drawer fragment may be null after setup, so the lock is applied only when it exists.
		if (mNavigationDrawerFragment != null) {
			mNavigationDrawerFragment.setDrawerLock(true);
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, DeviceFolderListFragment.newInstance(), DeviceFolderListFragment.TAG)
				.commit();
	}

	@Override
	protected boolean isUsedGoToParentActivity() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the service or its device info is missing, the screen stays open.
		BTControllerService service = getBtControllerService();
		// With mix off this screen no longer applies; the result is still passed on below.
		if (service != null && service.getConnectedDeviceInfo() != null && !service.getConnectedDeviceInfo().isMixOn()) {
			// finish only schedules the close, so the code below still runs and the fragment still
			// sees the result.
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);

		DeviceFolderListFragment fragment = (DeviceFolderListFragment) getSupportFragmentManager().findFragmentByTag(DeviceFolderListFragment.TAG);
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
		// Returning false keeps the sliding panel away on this screen, even though onCreate set it
		// up.
		return false;
	}
}
