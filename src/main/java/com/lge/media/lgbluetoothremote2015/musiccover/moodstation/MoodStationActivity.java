package com.lge.media.lgbluetoothremote2015.musiccover.moodstation;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.lge.media.lgbluetoothremote2015.MediaTracksActivity;
import com.lge.media.lgbluetoothremote2015.R;

/**
 * Hosts the MoodGridFragment, the grid of mood categories.
 */
public class MoodStationActivity extends MediaTracksActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(10);

        setupMediaContentView(R.layout.activity_media);

        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);

        setupPlaybackSlidingUpPanel();

        // Only on first creation; after recreation the fragment manager restores the grid.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MoodGridFragment.newInstance())
                    .commit();
        }
    }
}
