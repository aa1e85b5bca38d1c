package com.lge.media.lgbluetoothremote2015.artists.tracks;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Window;

import com.lge.media.lgbluetoothremote2015.MediaTracksActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Artist;

/**
 * Landscape variant with the same artist loading. It uses a layout without the player and never
 * calls setupPlaybackSlidingUpPanel.
 */
public class ArtistTracksActivityLandscape extends MediaTracksActivity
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

        // This layout has no player, so setupPlaybackSlidingUpPanel must not be called here.
        setupMediaContentView(R.layout.activity_media_list_parallax_no_player);
        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);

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
                // A missing extras key reads as 0 or null, so an Artist is still built from
                // partial extras.
                long id = extras.getLong("key_id");
                String name = extras.getString("key_name");
                Uri image = extras.getParcelable("key_image");
                int numberOfSongs = extras.getInt("key_number_of_songs");
                artist = new Artist(id, name, image, numberOfSongs);
                searchResult = extras.getBoolean("key_search_result", false);
            }
        }

        // The artist is null when neither saved state nor extras exist; then nothing is added to
        // the container.
        if (artist != null)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container,
                            ArtistTracksFragment.newInstance(artist))
                    .commit();
        }

        // The action bar may be null, so both calls run only when it exists.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * "key_artist" must match the key onCreate restores from.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Save the user's current artist
        outState.putParcelable("key_artist", artist);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    protected boolean isParallaxEnabled()
    {
        return false;
    }

}
