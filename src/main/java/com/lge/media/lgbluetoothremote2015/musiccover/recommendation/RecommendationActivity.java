/*
 * Hosts the recommendation screen: on first creation it reads the track list passed in the
 * launching intent and gives it to a RecommendationFragment placed in the container view, after
 * the content view, navigation drawer and playback panel are set up.
 */
package com.lge.media.lgbluetoothremote2015.musiccover.recommendation;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.lge.media.lgbluetoothremote2015.MediaTracksActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Track;

import java.util.ArrayList;

public class RecommendationActivity extends MediaTracksActivity {

    /**
     * Extras key that RecommendationFragment also uses as its own argument key, so one name covers
     * both the intent and the fragment arguments.
     */
    public static final String PLAYLIST = "recommendation_playlist";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(10);

        setupMediaContentView(R.layout.activity_media);

        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);

        setupPlaybackSlidingUpPanel();

        // On recreation the fragment manager restores the fragment already attached, so replacing
        // it again here would discard that restored state.
        if (savedInstanceState == null) {
            final ArrayList<Track> playlist;
            Bundle bundle = getIntent().getExtras();
            playlist = bundle.getParcelableArrayList(PLAYLIST);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, RecommendationFragment.newInstance(playlist))
                    .commit();
        }
    }
}
