package com.lge.media.lgbluetoothremote2015;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the screens that list tracks. Subclasses set the layout and add their fragment to
 * R.id.container; the menu adds that fragment's whole track list to now playing or to a playlist.
 */
public class MediaTracksActivity extends MediaActivity {

    /**
     * Set when the screen was opened from a search result ("key_search_result").
     */
    protected boolean searchResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (inflateOptionsMenu(R.menu.ab_albums_list, menu)) {
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Only track list fragments hold a track list; other items go to the superclass.
        if (fragment instanceof MediaCursorFragment) {
            MediaCursorFragment tracksFragment = (MediaCursorFragment) fragment;
            switch (item.getItemId()) {
                case R.id.add_to_now_playing_list:
                    tracksFragment.addToNowPlayingList(tracksFragment.getTrackList());
                    return true;
                case R.id.add_to_playlist:
                    tracksFragment.addToUserPlaylistDialog(tracksFragment.getTrackList());
                    return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isUsedGoToParentActivity() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
