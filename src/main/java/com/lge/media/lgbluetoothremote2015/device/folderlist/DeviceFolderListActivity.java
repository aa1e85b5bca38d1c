/*
 * Slides in from the right and builds the media layout with its navigation drawer and playback
 * panel. It then places one DeviceFolderListFragment in the container under the fragment's TAG.
 * onActivityResult uses that tag to find the fragment again and pass results on to it.
 */
package com.lge.media.lgbluetoothremote2015.device.folderlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;

/**
 * Hosts DeviceFolderListFragment for the device's current USB or CD function.
 */
public class DeviceFolderListActivity extends MediaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setupMediaContentView(R.layout.activity_media);
		setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
		setupPlaybackSlidingUpPanel();

		// replace rather than add, so a recreated activity still ends up with a single fragment in
		// the container.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, DeviceFolderListFragment.newInstance(), DeviceFolderListFragment.TAG)
				.commit();
	}

	@Override
	protected boolean isUsedGoToParentActivity() {
		return false;
	}

	/**
	 * The file list started from a folder row returns here, and the fragment gets the result too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		DeviceFolderListFragment fragment = (DeviceFolderListFragment) getSupportFragmentManager().findFragmentByTag(DeviceFolderListFragment.TAG);
		if (fragment != null)
			fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the action bar is restored and no items are inflated; returning true lets the menu
		// be shown.
		restoreActionBar();
		return true;
	}
}
