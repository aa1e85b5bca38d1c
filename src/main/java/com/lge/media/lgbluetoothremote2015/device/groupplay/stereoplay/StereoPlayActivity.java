/*
 * Hosts the stereo-play screens. onCreate builds the shared media layout and then fills the
 * container: it uses the modify fragment when the connected device already has stereo-play info,
 * and the create fragment otherwise. onResume closes the screen whenever no service or connected
 * device is available. Back presses get special handling while stereo play is set up on a
 * group-play device.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.create.StereoPlayCreateFragment;
import com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.modify.StereoPlayModifyFragment;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class StereoPlayActivity extends MediaActivity {

  @Override
  public void onBackPressed() {
    // The custom handling applies only when the connected device has group play enabled and
    // stereo-play info. Otherwise the normal MediaActivity back behaviour runs.
    if (mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null
        && mBtControllerService.getConnectedDeviceInfo().isGroupPlayEnabled()
        && mBtControllerService.getConnectedDeviceInfo().getStereoPlayInfo() != null) {
      // The playback fragment is told about the press first. After that, at most one of the
      // following steps runs: collapsing an expanded panel comes before closing the drawer, which
      // comes before finishing.
      if (mPlaybackFragment != null) {
        PlaybackFragment.handleBackPressed(mPlaybackFragment);
      }
      if (mSlidingUpPanelLayout != null && mSlidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
      }
      else if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen()) {
        mNavigationDrawerFragment.closeDrawer();
      }
      else if (mBtControllerService == null || mBtControllerService.getConnectedDeviceInfo() == null
          || (mBtControllerService.getConnectState() != 2 && !mBtControllerService.getSppServer().isInitProcess())) {
        finish();
      }
    }
    else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    setupMediaContentView(R.layout.activity_media);
    setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
    setupPlaybackSlidingUpPanel();

    // Without a service or a connected device no fragment is added here; onResume then finishes
    // the activity.
    if (mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null) {
      MediaFragment baseFragment;
      if (mBtControllerService.getConnectedDeviceInfo().getStereoPlayInfo() != null) {
        baseFragment = StereoPlayModifyFragment.newInstance();
        if (baseFragment == null) {
          return;
        }
      }
      else {
        baseFragment = StereoPlayCreateFragment.newInstance();
        if (baseFragment == null) {
          return;
        }
      }
      getSupportFragmentManager().beginTransaction().replace(R.id.container, baseFragment).commit();
    }
  }

  @Override
  protected boolean isUsedGoToParentActivity() {
    return false;
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (mBtControllerService == null || mBtControllerService.getConnectedDeviceInfo() == null) {
      finish();
    }
  }
}
