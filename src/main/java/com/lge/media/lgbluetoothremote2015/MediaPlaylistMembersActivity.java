/*
 * Hosts a playlist's member list, sliding in from the right on open and back out to the right on
 * finish. Its edit item starts action mode on the fragment in R.id.container when that fragment is
 * a MediaActionModeFragment or a NowPlayingListFragment.
 */
package com.lge.media.lgbluetoothremote2015;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lge.media.lgbluetoothremote2015.playlists.nowplaying.NowPlayingListFragment;

public class MediaPlaylistMembersActivity extends MediaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When inflateOptionsMenu reports success the action bar is restored; otherwise default
        // menu handling applies.
        if (inflateOptionsMenu(R.menu.ab_playlist_members, menu)) {
            restoreActionBar();
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case R.id.edit_playlist:
                // The cast to MediaFragment throws if the container holds another fragment type;
                // the item counts as handled even when neither branch matches.
                MediaFragment fragment = (MediaFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment instanceof MediaActionModeFragment) {
                    ((MediaActionModeFragment) fragment).startActionMode();
                } else if(fragment instanceof NowPlayingListFragment) {
                    ((NowPlayingListFragment) fragment).startActionMode();
                }
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this closing animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
