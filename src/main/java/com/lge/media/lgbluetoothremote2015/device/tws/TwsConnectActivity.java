package com.lge.media.lgbluetoothremote2015.device.tws;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;

/**
 * Hosts TwsConnectFragment, which moves on to the mode screen in the same container, or the mode
 * screen in its connected state when the speaker already reports a TWS secondary device.
 */
public class TwsConnectActivity extends MediaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setupMediaContentView(R.layout.activity_media);
		setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
		setupPlaybackSlidingUpPanel();

		if (savedInstanceState == null) {
			// With a TWS secondary device reported, the connected state with disconnect shows.
			boolean connected = getBtControllerService() != null && getBtControllerService().getConnectedDeviceInfo() != null
					&& getBtControllerService().getConnectedDeviceInfo().getTwsSecondaryDeviceName() != null;
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, connected ? TwsConnectModeFragment.newInstance(true) : TwsConnectFragment.newInstance(),
							connected ? TwsConnectModeFragment.TAG : TwsConnectFragment.TAG)
					.commit();
		}
	}

	@Override
	protected boolean isUsedGoToParentActivity() {
		return false;
	}

	@Override
	public boolean canShowSlidingUpPane() {
		return false;
	}
}
