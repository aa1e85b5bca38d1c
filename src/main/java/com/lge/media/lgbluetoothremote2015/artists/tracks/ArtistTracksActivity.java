/*
 * Shows one artist's tracks inside the drawer-and-player list layout. onCreate requests the
 * action-mode overlay feature before super.onCreate, sets up the content view, drawer and playback
 * panel, and then builds the Artist from saved state or from the launching intent's extras. It
 * then places an ArtistTracksFragment for that artist in the container. onSaveInstanceState writes
 * the artist under the same "key_artist" key that onCreate reads back when the activity is
 * recreated.
 */
package com.lge.media.lgbluetoothremote2015.artists.tracks;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Window;

import com.lge.media.lgbluetoothremote2015.MediaTracksActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Artist;

public class ArtistTracksActivity extends MediaTracksActivity
{

    // ~ Instance fields ============================================================

    protected Artist artist;

    // ~ Methods ====================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // should call before super.onCreate()
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

        super.onCreate(savedInstanceState);

        setupMediaContentView(R.layout.activity_media_list_parallax);
        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
        setupPlaybackSlidingUpPanel();

        // On recreation the artist comes only from the saved bundle and the intent extras are
        // ignored; a missing "key_search_result" falls back to false.
        if (savedInstanceState != null)
        {
            artist = savedInstanceState.getParcelable("key_artist");
            searchResult = savedInstanceState.getBoolean("key_search_result", false);
        }
        else
        {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                // Absent keys give 0 for the id and song count and null for the name and image, so
                // an Artist is built whenever any extras bundle exists.
                long id = extras.getLong("key_id");
                String name = extras.getString("key_name");
                Uri image = extras.getParcelable("key_image");
                int numberOfSongs = extras.getInt("key_number_of_songs");
                artist = new Artist(id, name, image, numberOfSongs);
                searchResult = extras.getBoolean("key_search_result", false);
            }
        }

        // With no saved state and no extras the artist stays null, no fragment is added and the
        // container stays empty.
        if (artist != null)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container,
                            ArtistTracksFragment.newInstance(artist))
                    .commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Save the user's current artist
        outState.putParcelable("key_artist", artist);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    /**
     * Reports parallax as off for this screen, although it uses the parallax list layout.
     */
    protected boolean isParallaxEnabled()
    {
        return false;
    }

}
