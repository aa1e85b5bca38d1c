/*
 * Hosts the root settings page, adding SettingFragment under a fixed tag on first creation, and
 * routes the results of activities started from it. For requests 5 and 15 it checks the returned
 * drawer item type, forwards the result to the tagged fragment and refreshes the drawer, spinner,
 * playback controls and menu. Request 15 first brings the music curation manager up to date.
 * Request 19 refreshes the page and starts the Bluetooth auto-link, and request 120 may show a
 * playlist toast.
 */
package com.lge.media.lgbluetoothremote2015.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCurationManager;

import java.io.File;

public class SettingsRootActivity extends MediaActivity {

	public static final String SETUP_MUSIC_CURATION_RESULT = "setup_wizard_result";
	private boolean isNeedSetupMusicCurationResult = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		setupMediaContentView(R.layout.activity_media);
		setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
		setupPlaybackSlidingUpPanel();
		// This tag must match the findFragmentByTag lookups in onActivityResult. On recreation
		// the restored page is kept.
		if (savedInstanceState == null) {
			startFragment(SettingFragment.newInstance(), "SettingFragment");
		}
	}

	private void startFragment(Fragment fragment, String tag) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment, tag).addToBackStack(null)
				.commitAllowingStateLoss();
	}

	@Override
	public boolean canShowSlidingUpPane() {
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so the exit slides the opposite way to the entry animation set
		// in onCreate.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Request 120: the toast appears only for an OK result whose extras flag an addition to a
		// playlist.
		if (requestCode == 120) {
			if (resultCode == RESULT_OK) {
				if (data.getExtras().getBoolean(
						"result_add_to_playlist", false) == true) {
					mToast.setText(R.string.added_to_playlist);
					mToast.show();
				}
			}
		}
		else if(requestCode == 5) {
			if (data != null && resultCode == RESULT_OK) {
				// A result without this extra yields 101. The type is checked before the settings
				// page receives the same result.
				int type = data.getIntExtra("navigation_drawer_item_type", 101);
				finishIfTypeChanged(type, true);
			}
			SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag("SettingFragment");
			
			if (settingFragment != null) {				
				settingFragment.onActivityResult(requestCode, resultCode, data);
			}
			// These refreshes run even after a cancelled result.
			updateNavigationDrawerItems();
			updateDeviceListSpinnerItems();
			if (mPlaybackFragment != null) {
				mPlaybackFragment.setFunctionUI();
				mPlaybackFragment.updateVolumeUI();
			}
			supportInvalidateOptionsMenu();	
		} else if (requestCode == 15) {
			 // Only when curation is in use. Before initialisation, it initialises only if
			 // gn_lists.gdb exists in the app's files directory. After initialisation, it resets
			 // the connectivity receiver and posts message 207 if the last search failed.
			 if (mMusicCurationManager.isNotUse() == false) {
				 if (MusicCurationManager.checkInit() == false) {
					 File localeFile = new File(getFilesDir().getAbsolutePath()
									.concat("/gn_lists.gdb"));
					 if (localeFile.exists())
						 performMusicCurationManagerInit();
				 } else {
					 resetMusicCurationConnectivityReceiver();
					 if (mMusicCurationManager.isSearchFail()) {
						 Message message = mMusicCurationManager.getHandler().obtainMessage(207);
						 mMusicCurationManager.getHandler().sendMessage(message);
					 }
				 }
			 }
			 
			if (data != null && resultCode == RESULT_OK) {
				int type = data.getIntExtra("navigation_drawer_item_type", 101);
				finishIfTypeChanged(type, true);
			}
			SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag("SettingFragment");
			
			if (settingFragment != null) {				
				settingFragment.onActivityResult(requestCode, resultCode, data);
			}
			updateNavigationDrawerItems();
			updateDeviceListSpinnerItems();
			if (mPlaybackFragment != null) {
				mPlaybackFragment.setFunctionUI();
				mPlaybackFragment.updateVolumeUI();
			}
			supportInvalidateOptionsMenu();	
		} else if (requestCode == 19) {
			// On OK the page redraws, and the stored launcher address is handed to the service
			// once and then cleared before auto-linking.
			if (resultCode == RESULT_OK) {
				SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager()
						.findFragmentByTag("SettingFragment");
				if (settingFragment != null) {
					settingFragment.updateView();
				}

				if (mBtControllerService != null) {
					mBtControllerService.setLauncherBTAddress(mLauncherBTAddress);
					mLauncherBTAddress = null;
					mBtControllerService.autoBTLink();
				}
			}
			// Runs 200 ms later whatever the result code, and skips the resume check if it has
			// already been done.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (!mIsCheckedResumeDialog) {
						checkResumeDialog();
					}
				}
			}, 200);
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}	
	
	@Override
	public void selectNavigationDrawerItem(int type) {
	    	// Type 104 is ignored here; every other type gets the default drawer handling.
	    	switch (type) {
		case 104: // ignored in this activity
			break;
			
		default:
			super.selectNavigationDrawerItem(type);
				break;
		}
	}
}
