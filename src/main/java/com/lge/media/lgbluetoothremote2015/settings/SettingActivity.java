/*
 * Opens one settings page chosen by the integer "type" extra of the launching intent. The page
 * goes inside the shared media layout, and the navigation drawer and playback panel are set up
 * before it is added. The sliding playback pane is always reported as not showable.
 */
package com.lge.media.lgbluetoothremote2015.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.settings.automusicplay.AutoMusicPlayFragment;
import com.lge.media.lgbluetoothremote2015.settings.automusicplay.ModelInfoListFragment;
import com.lge.media.lgbluetoothremote2015.settings.automusicplaydistance.AutoMusicPlayDistanceFragment;
import com.lge.media.lgbluetoothremote2015.settings.help.HelpFragment;
import com.lge.media.lgbluetoothremote2015.settings.opensource.OpenSourceFragment;
import com.lge.media.lgbluetoothremote2015.settings.service.ManageServiceFragment;

public class SettingActivity extends MediaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setupMediaContentView(R.layout.activity_media);
		setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout),
				false);
		setupPlaybackSlidingUpPanel();

		// A missing extra gives -1, which has no case, so the container stays empty, as it does
		// for any other unlisted value. On recreation the restored page is kept and none is added.
		int type = savedInstanceState == null ? getIntent().getIntExtra("type", -1) : -1;
		switch (type) {
		case 4:
			startFragment(ManageServiceFragment.newInstance());
			break;
		case 13:
			startFragment(OpenSourceFragment.newInstance());
			break;
		case 14:
			startFragment(HelpFragment.newInstance());
			break;
		case 15:
			startFragment(AutoMusicPlayFragment.newInstance());
			break;
		case 16:
			startFragment(AutoMusicPlayDistanceFragment.newInstance());
			break;
		case 17:
			startFragment(ModelInfoListFragment.newInstance());
			break;
		}
	}

	/**
	 * Replaces whatever is in the container and records the step on the back stack, so Back
	 * returns to the empty container. Allowing state loss means a commit made after state is saved
	 * is not rejected, but it may not survive a restore.
	 */
	private void startFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment).addToBackStack(null)
				.commitAllowingStateLoss();
	}

	/**
	 * Returning false keeps the playback pane hidden on every settings page this activity hosts.
	 */
	@Override
	public boolean canShowSlidingUpPane() {
		return false;
	}

}
