package com.lge.media.lgbluetoothremote2015;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;

import com.lge.media.lgbluetoothremote2015.device.audiolist.DeviceAudioListFragment;
import com.lge.media.lgbluetoothremote2015.device.djmode.DjModeFragment;
import com.lge.media.lgbluetoothremote2015.device.folderlist.DeviceFolderListFragment;
import com.lge.media.lgbluetoothremote2015.device.ledpattern.DeviceLedPatternFragment;
import com.lge.media.lgbluetoothremote2015.device.radio.DeviceRadioFragment;
import com.lge.media.lgbluetoothremote2015.device.soundcapsule.SoundCapsuleFragment;
import com.lge.media.lgbluetoothremote2015.device.soundeffect.DeviceSoundEffectFragment;
import com.lge.media.lgbluetoothremote2015.musicapp.MusicAppFragment;

/**
 * Hosts the screen of one drawer item, given by the "navigation_drawer_item_type" extra. The
 * fragment is opened once the controller service is bound, through openFragment.
 */
public class SubActivity extends MediaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setupMediaContentView(R.layout.activity_media);
		setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), true);
		setupPlaybackSlidingUpPanel();
	}

	@Override
	protected boolean isUsedGoToParentActivity() {
		return false;
	}

	/**
	 * As in MainActivity, the section's title (mTitle, set by onSectionAttached) goes on the action
	 * bar.
	 */
	@Override
	protected void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(mTitle);
			actionBar.setDisplayShowTitleEnabled(true);
		}
		super.restoreActionBar();
	}

	@Override
	public void onSectionAttached(int number) {
		super.onSectionAttached(number);
		if (mNavigationDrawerFragment != null && !mNavigationDrawerFragment.isDrawerOpen()) {
			restoreActionBar();
		}
	}

	/**
	 * CD (1) lists files or folders by disk type, which DeviceAudioListFragment chooses itself.
	 * USB 1 and 2 (4, 5) always list folders. Each fragment goes under the tag it is looked up by.
	 */
	@Override
	public void openFragment(int position) {
		Fragment fragment = null;
		String tag = null;
		switch (position) {
			case 1:
				fragment = DeviceAudioListFragment.newInstance();
				tag = DeviceAudioListFragment.TAG;
				break;
			case 4:
			case 5:
				fragment = DeviceFolderListFragment.newInstance();
				tag = DeviceFolderListFragment.TAG;
				break;
			case 9:
				fragment = SoundCapsuleFragment.newInstance();
				tag = SoundCapsuleFragment.TAG;
				break;
			case 10:
			case 11:
				fragment = DeviceRadioFragment.newInstance(position);
				tag = DeviceRadioFragment.TAG;
				break;
			case 50:
				fragment = DeviceSoundEffectFragment.newInstance();
				tag = DeviceSoundEffectFragment.TAG;
				break;
			case 51:
				fragment = DeviceLedPatternFragment.newInstance();
				tag = DeviceLedPatternFragment.TAG;
				break;
			case 52:
				fragment = DjModeFragment.newInstance();
				tag = DjModeFragment.TAG;
				break;
			case 102:
				fragment = MusicLibraryFragment.newInstance();
				tag = "MusicLibraryFragment";
				break;
			case 103:
				fragment = MusicAppFragment.newInstance();
				tag = MusicAppFragment.TAG;
				break;
		}

		if (fragment != null) {
			// Reached from the service connection, which may come after the state is saved.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, fragment, tag).commitAllowingStateLoss();
		}
	}
}
