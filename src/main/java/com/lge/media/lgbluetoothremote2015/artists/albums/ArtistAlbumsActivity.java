/*
 * Hosts the album list for one artist. onCreate builds the drawer and playback panel, then takes
 * the Artist from saved state on recreation, or from the "key_id" and "key_name" extras on first
 * start. It places an ArtistAlbumsFragment for that artist in the container. onSaveInstanceState
 * stores the same Artist so rotation rebuilds the same screen. Options-menu actions take the
 * fragment's track list and pass it to the fragment's now-playing or playlist helpers.
 */
package com.lge.media.lgbluetoothremote2015.artists.albums;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Artist;

public class ArtistAlbumsActivity extends MediaActivity {
    /**
     * The landscape subclass checks this request code in its onActivityResult.
     */
    public static final int REQUEST_ARTIST_ALBUM_TRACK_LIST = 0;

    protected Artist mArtist;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides in from the right on entry; finish plays the reverse.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        setupMediaContentView(R.layout.activity_media);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setupNavigationDrawer(drawerLayout, false);

        // Setup playback sliding up panel
        setupPlaybackSlidingUpPanel();

        if (savedInstanceState != null) { // If Activity is recreated (e.g. rotation change)
            mArtist = savedInstanceState.getParcelable("key_media");
        } else {
            Bundle extras =getIntent().getExtras();
            if (extras != null) {
                mArtist = new Artist(extras.getLong("key_id"), extras.getString("key_name"));
            }
        }

        // With no saved Artist and no extras, no fragment is added and the container stays empty.
        if (mArtist != null) {
            // replace removes any fragment already in the container, such as one the framework
            // restored, before adding the new one.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ArtistAlbumsFragment.newInstance(mArtist))
                    .commit();
        }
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
        boolean consume = false;
        // Looked up on each selection, so it is whatever fragment the container holds at that
        // moment.
        ArtistAlbumsFragment fragment = (ArtistAlbumsFragment) getSupportFragmentManager().findFragmentById(R.id.container);

        switch (item.getItemId()) {
            case R.id.add_to_now_playing_list:
                consume = true;
                fragment.addToNowPlayingList(fragment.getTrackList());
                break;

            case R.id.add_to_playlist:
                consume = true;
                fragment.addToUserPlaylistDialog(fragment.getTrackList());
                break;

            default:
                break;
        }

        if (!consume) {
            consume = super.onOptionsItemSelected(item);
        }
        return consume;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before the super call under the same key that onCreate reads back.
        outState.putParcelable("key_media", mArtist);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean isUsedGoToParentActivity() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit animation mirrors the entry one from onCreate.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
