/*
 * Hosts the USB2 file list screen inside the shared media layout, with the navigation drawer
 * locked and the playback sliding pane disabled. DeviceUsb2FileListFragment is attached only when
 * a connected device has a selected USB2 folder whose info exists. Otherwise the container stays
 * empty.
 */
package com.lge.media.lgbluetoothremote2015.device.filelist;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;

public class DeviceUsb2FileListActivity extends MediaActivity {
    public static final  String IS_FROM_DEVICE_FOLDER_ACTIVITY_KEY = "is_from_device_folder_activity_key";

    private boolean      isFromDeviceFolderAcitivityKey             = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        setupMediaContentView(R.layout.activity_media);

        // The extra defaults to false when the intent does not carry it.
        isFromDeviceFolderAcitivityKey = getIntent().getBooleanExtra(IS_FROM_DEVICE_FOLDER_ACTIVITY_KEY, false);

        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
        setupPlaybackSlidingUpPanel();
        // Lock the navigation drawer on this screen.
        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.setDrawerLock(true);
        }

        // Show the file list only when a connected device has a valid USB2 folder selected
        if (mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null) {

            // An index of -1 means no USB2 folder is selected. The index must also resolve to
            // folder info before the fragment is added.
            if (mBtControllerService.getConnectedDeviceInfo().getUsb2SelectedFolderIndex() != -1 &&
                    mBtControllerService.getConnectedDeviceInfo().getUsb2FolderInfo(mBtControllerService.getConnectedDeviceInfo().getUsb2SelectedFolderIndex()) != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, DeviceUsb2FileListFragment.newInstance())
                        .commit();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu is inflated. The call only restores the action bar, and returning true keeps the
        // options menu enabled.
        restoreActionBar();

        return true;
    }

    @Override
    public boolean canShowSlidingUpPane() {
        return false;
    }

}
