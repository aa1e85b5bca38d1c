/*
 * Hosts the multi-play screen in the shared media layout. onCreate builds the navigation drawer
 * and the playback sliding panel, then puts a MultiPlayFragment in the container. Back presses go
 * to the default handling while the now-playing list is empty; otherwise the playback fragment,
 * the sliding panel, the drawer and then the connection checks each get a turn. onResume closes
 * the screen when the controller service or its device info is missing.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.multiplay;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class MultiPlayActivity extends MediaActivity {

    /**
     * Each press does at most one of collapse, close drawer or finish. With a non-empty list and
     * none of the three conditions holding, only PlaybackFragment.handleBackPressed runs.
     */
    @Override
    public void onBackPressed() {
        if (MediaPlayService.getNowPlayingList().isEmpty()) {
            super.onBackPressed();
            return;
        }

        if(mPlaybackFragment != null){
            PlaybackFragment.handleBackPressed(mPlaybackFragment);
        }

        if (mSlidingUpPanelLayout != null
                && mSlidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen()){
            mNavigationDrawerFragment.closeDrawer();
        } else if (mBtControllerService == null || mBtControllerService.getConnectedDeviceInfo() == null
                || mBtControllerService.getConnectState() != 2 && !mBtControllerService.getSppServer().isInitProcess()) {
            // && binds tighter than ||. So besides a missing service or device info, the screen
            // finishes when the connect state is not 2 and the SPP server is not in its init
            // process.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called right after super.onCreate so the screen slides in from the right.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        setupMediaContentView(R.layout.activity_media);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setupNavigationDrawer(drawerLayout, false);

        setupPlaybackSlidingUpPanel();

        MultiPlayFragment fragment = MultiPlayFragment.newInstance();
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    protected boolean isUsedGoToParentActivity() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Leaves the screen on resume whenever no speaker is connected.
        if (mBtControllerService == null || mBtControllerService.getConnectedDeviceInfo() == null) {
            finish();
        }
    }
}
