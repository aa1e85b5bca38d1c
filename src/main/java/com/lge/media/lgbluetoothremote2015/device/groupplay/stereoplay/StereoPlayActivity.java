package com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay;

import android.os.Bundle;
import android.support.v4.widget.g;

import com.lge.media.lgbluetoothremote2015.BaseActivity;
import com.lge.media.lgbluetoothremote2015.BaseFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.create.StereoPlayCreateFragment;
import com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.modify.StereoPlayModifyFragment;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class StereoPlayActivity extends BaseActivity {

  @Override
  public void onBackPressed() {
    // Group-play navigation runs only with a connected device that has group play enabled and
    // stereo play info. Any other state falls back to the default back behaviour.
    if (deviceManager != null && deviceManager.getConnectedDevice() != null
        && deviceManager.getConnectedDevice().isGroupPlayEnabled()
        && deviceManager.getConnectedDevice().getStereoPlayInfo() != null) {
      if (playbackFragmentTag != null) {
        PlaybackFragment.handleBackPressed(getSupportFragmentManager().a(playbackFragmentTag));
      }
      // An expanded panel collapses first, then an open drawer closes. Only when neither applies
      // and the check below passes does it go back; otherwise the press is consumed.
      if (slidingUpPanel != null && slidingUpPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
        slidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
      }
      else if (drawerHelper != null && drawerHelper.isOpen()) {
        drawerHelper.close();
      }
      else if (deviceManager == null || deviceManager.getConnectedDevice() == null
          || (deviceManager.getConnectionState() != 2 && !deviceManager.getSession().isActive())) {
        goBack();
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
    setContentLayout(R.layout.activity_media);
    setupDrawer((g) findViewById(R.id.drawer_layout), false);
    initLayout();

    if (deviceManager != null && deviceManager.getConnectedDevice() != null) {
      BaseFragment baseFragment;
      // Existing stereo play info opens the modify screen. Without it, the create screen opens.
      if (deviceManager.getConnectedDevice().getStereoPlayInfo() != null) {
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
      getSupportFragmentManager().a().b(R.id.container, baseFragment).c();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The activity leaves as soon as no device is connected, including on return after a
    // disconnect.
    if (deviceManager == null || deviceManager.getConnectedDevice() == null) {
      finish();
    }
  }
}
