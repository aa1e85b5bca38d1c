/*
 * Screen that sets up the shared media layout, navigation drawer and playback panel, then places
 * Mp3RecordingFragment in the layout's container.
 */
package com.lge.media.lgbluetoothremote2015.mp3recording;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;

/**
 * Hosts Mp3RecordingFragment under the tag "Mp3RecordingFragment", which MediaActivity looks it up
 * by.
 */
public class Mp3RecordingActivity extends MediaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        setupMediaContentView(R.layout.activity_media);
        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
        setupPlaybackSlidingUpPanel();

        // Only on first creation; after a recreation the fragment manager restores the fragment
        // already in the container, so replacing it here would discard that instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, Mp3RecordingFragment.newInstance(), Mp3RecordingFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected boolean isUsedGoToParentActivity() {
        return false;
    }
}
