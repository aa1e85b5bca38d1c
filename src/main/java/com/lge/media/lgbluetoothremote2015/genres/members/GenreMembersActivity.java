/*
 * Shows the tracks of one genre. onCreate builds the shared media layout, navigation drawer and
 * playback panel. On a first launch it reads the genre id and name from the intent extras and puts
 * a GenreMembersFragment into the container, also passing an explicit list of track ids when the
 * "genre_members" extra is present.
 */
package com.lge.media.lgbluetoothremote2015.genres.members;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Window;

import com.lge.media.lgbluetoothremote2015.MediaTracksActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Media;

import java.util.ArrayList;

public class GenreMembersActivity extends MediaTracksActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

        setupMediaContentView(R.layout.activity_media);
        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
        setupPlaybackSlidingUpPanel();

        // Prepare database query info
        Bundle extras = getIntent().getExtras();
        // A non-null savedInstanceState means the fragment manager restores the existing fragment
        // itself, so adding one here would stack a second list over it; missing extras leave the
        // container empty.
        if (extras != null && savedInstanceState == null) {
            long id = extras.getLong(Media.KEY_ID);
            Fragment fragment = null;
            // Only the key's presence picks the branch; if the key maps to null, the fragment gets
            // null ids and falls back to the genre query just like the else branch.
            if (extras.containsKey("genre_members")) {
                ArrayList<String> listOfTrackIds = extras
                        .getStringArrayList("genre_members");
                fragment = GenreMembersFragment.newInstance(id, extras
                        .getString(Media.KEY_NAME), listOfTrackIds);
            } else {
                fragment = GenreMembersFragment.newInstance(id, extras
                        .getString(Media.KEY_NAME));
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment).commit();
        }
    }

    @Override
    protected boolean isUsedGoToParentActivity() {
        return false;
    }
}
