/*
 * Hosts a MoodPlaylistFragment built from the title, mood index and track list passed in the
 * intent extras, inside the media layout with a navigation drawer and a playback sliding panel.
 */
package com.lge.media.lgbluetoothremote2015.musiccover.moodstation.playlist;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.lge.media.lgbluetoothremote2015.MediaTracksActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Track;

import java.util.List;

public class MoodPlaylistActivity extends MediaTracksActivity {

    /**
     * These extra keys are shared by MoodGridFragment, this activity and MoodPlaylistFragment's
     * arguments.
     */
    public static final String TITLE = "mood_title";
    public static final String MOOD_INDEX = "mood_index";
    public static final String RESULT_LIST = "result_list";
    public static final int REQUEST_SEARCH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(10);
        setupMediaContentView(R.layout.activity_media);

        // Set up the Navigation Drawer.
        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);

        setupPlaybackSlidingUpPanel();

        // On recreation the fragment manager restores the fragment itself, so it is added, and the
        // extras are read, only on first creation.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras();
            String title = args.getString(TITLE);
            int index = args.getInt(MOOD_INDEX);
            List<Track> trackList = args.getParcelableArrayList(RESULT_LIST);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container,
                            MoodPlaylistFragment.newInstance(title, index, trackList)).commit();
        }
    }

}
