/*
 * Hosts the playlists screen. It sets up the shared media layout, the navigation drawer and the
 * playback panel, then on first creation adds a PlaylistTabHostFragment to the container. That
 * fragment opens on the tab from the intent's KEY_TAB_POSITION extra. The edit menu item reaches
 * into the host's current page to start its selection mode. A slide animation plays on entry and
 * the reverse one plays in finish.
 */
package com.lge.media.lgbluetoothremote2015.playlists;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.UserPlaylistsFragment;

public class PlaylistsTabHostActivity extends MediaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called right after super so the slide-in replaces the default opening transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        supportRequestWindowFeature(10);

        setupMediaContentView(R.layout.activity_media);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        setupNavigationDrawer(drawerLayout, false);

        setupPlaybackSlidingUpPanel();

        // If the intent has no tab extra, the screen opens on favorites.
        int tabPosition = getIntent().getIntExtra(PlaylistTabHostFragment.KEY_TAB_POSITION,
                PlaylistTabHostFragment.TAB_POSITION_FAVORITES);

        // A recreated activity gets its tab host back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container,
                            PlaylistTabHostFragment.newInstance(tabPosition),
                            PlaylistTabHostFragment.TAG)
                    .commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // If the menu inflates, restoreActionBar runs and true shows the menu; otherwise the
        // superclass decides.
        boolean isInflated = inflateOptionsMenu(R.menu.ab_playlists, menu);
        if (isInflated) {
            restoreActionBar();
        } else {
            return super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.edit_playlist) {
            // This assumes the container holds the tab host added in onCreate.
            PlaylistTabHostFragment tabHostFragment = (PlaylistTabHostFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.container);
            Fragment currentFragment = tabHostFragment.getCurrentTabFragment();
            // Only the two page types that support selection start action mode. On any other page
            // nothing happens, but the item is still reported as handled.
            if (currentFragment instanceof DatabaseTracksFragment) {
                ((DatabaseTracksFragment) currentFragment).startActionMode();
            } else if (currentFragment instanceof UserPlaylistsFragment) {
                ((UserPlaylistsFragment) currentFragment).startActionMode();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();

        // Called after super.finish so the reverse slide replaces the default closing transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
