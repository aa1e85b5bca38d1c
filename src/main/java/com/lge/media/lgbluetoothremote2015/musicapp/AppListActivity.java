/*
 * Hosts the screen for choosing and ordering apps: onCreate plays a slide-in transition and builds
 * the shared media layout with its navigation drawer and playback panel. It then replaces the
 * container view's content with a new AppListFragment.
 */
package com.lge.media.lgbluetoothremote2015.musicapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;

public class AppListActivity extends MediaActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        setupMediaContentView(R.layout.activity_media);
        setupNavigationDrawer((DrawerLayout)findViewById(R.id.drawer_layout), false);
        setupPlaybackSlidingUpPanel();

        Fragment fragment = AppListFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

    }

    /**
     * Reports false for this screen, whatever the base activity ties to this flag.
     */
    @Override
    protected boolean isUsedGoToParentActivity() {
        return false;
    }
}
