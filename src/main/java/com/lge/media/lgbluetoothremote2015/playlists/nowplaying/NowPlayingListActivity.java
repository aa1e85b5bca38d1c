/*
 * Hosts the now playing list. After the base setup it requests an overlaid action mode, sets the
 * media layout, and wires up the navigation drawer and the playback sliding panel.
 * NowPlayingListFragment is added to the container only on a fresh start.
 */
package com.lge.media.lgbluetoothremote2015.playlists.nowplaying;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Window;

import com.lge.media.lgbluetoothremote2015.MediaPlaylistMembersActivity;
import com.lge.media.lgbluetoothremote2015.R;

/**
 * Hosts the now playing list.
 */
public class NowPlayingListActivity extends MediaPlaylistMembersActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before the content view is set, so this comes ahead
        // of setupMediaContentView.
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setupMediaContentView(R.layout.activity_media);

        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
        setupPlaybackSlidingUpPanel();

        // On recreation the fragment manager restores the existing fragment, so replacing it again
        // would build a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, NowPlayingListFragment.newInstance()).commit();
        }
    }

    @Override
    protected boolean isUsedGoToParentActivity() {
        return false;
    }
}
