/*
 * Portrait screen that shows the files of the connected device's selected folder by hosting a
 * DeviceFileListFragment in its container. On creation it sets up the media content view, the
 * navigation drawer and the playback panel. It then adds the fragment only when a device is
 * connected and its selected folder index names existing folder info.
 */
package com.lge.media.lgbluetoothremote2015.device.filelist;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;

public class DeviceFileListActivity extends MediaActivity {

	public static final String IS_FROM_DEVICE_FOLDER_ACTIVITY_KEY = "is_from_device_folder_activity_key";

	private boolean isFromDeviceFolderAcitivityKey = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setupMediaContentView(R.layout.activity_media);
		
        // Defaults to false when the launching intent carries no such extra.
        isFromDeviceFolderAcitivityKey = getIntent().getBooleanExtra(IS_FROM_DEVICE_FOLDER_ACTIVITY_KEY, false);
		
		//Set up the drawer.
		setupNavigationDrawer((DrawerLayout)findViewById(R.id.drawer_layout), false);
	    setupPlaybackSlidingUpPanel();
		
		// A selected folder index of -1 means no folder is chosen. In that case, or with no
		// service or no connected device, the container stays empty.
		if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null &&
				mBtControllerService.getConnectedDeviceInfo().getSelectedFolderIndex() != -1 &&
				mBtControllerService.getConnectedDeviceInfo().getFolderInfo(mBtControllerService.getConnectedDeviceInfo().getSelectedFolderIndex()) != null){
			// Add fragment here
			getSupportFragmentManager().beginTransaction()
										.replace(R.id.container, DeviceFileListFragment.newInstance())
										.commit();
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
            restoreActionBar();
        return true;
    }

	/**
	 * Answers false to the base class's go-to-parent hook.
	 */
	@Override
	protected boolean isUsedGoToParentActivity() {
		return false;
	}
	
}
