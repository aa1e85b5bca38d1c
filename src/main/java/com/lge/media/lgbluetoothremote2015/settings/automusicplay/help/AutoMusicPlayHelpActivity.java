/*
 * Screen that shows the auto music play help fragment inside the shared media layout. The
 * navigation drawer is set up with the base class, and the sliding playback panel is reported as
 * not shown.
 */
package com.lge.media.lgbluetoothremote2015.settings.automusicplay.help;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;

/**
 * Hosts AutoMusicPlayHelpFragment; Back returns to the auto music play setting.
 */
public class AutoMusicPlayHelpActivity extends MediaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setupMediaContentView(R.layout.activity_media);
		setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
		setupPlaybackSlidingUpPanel();

		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores it, and replacing again would discard that restored instance.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, AutoMusicPlayHelpFragment.newInstance())
					.commit();
		}
	}

	@Override
	protected boolean isUsedGoToParentActivity() {
		// Returns false, so MediaActivity's go-to-parent handling is not used on this screen.
		return false;
	}

	@Override
	public boolean canShowSlidingUpPane() {
		return false;
	}
}
