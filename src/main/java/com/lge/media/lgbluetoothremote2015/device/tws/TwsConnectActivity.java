package com.lge.media.lgbluetoothremote2015.device.tws;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;

/**
 * Hosts TwsConnectFragment, which moves on to the mode screen in the same container.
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
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, TwsConnectFragment.newInstance(), TwsConnectFragment.TAG)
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
