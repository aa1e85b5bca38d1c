/*
 * Hosts one folder's track list inside the standard media layout, with a navigation drawer and a
 * playback sliding panel. On a fresh start it reads DIRNAME and FILEPATH from the intent and
 * places a FolderMembersFragment in the container. After recreation, the fragment restored by the
 * fragment manager is kept instead of being replaced.
 */
package com.lge.media.lgbluetoothremote2015.folders.members;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Window;

import com.lge.media.lgbluetoothremote2015.MediaTracksActivity;
import com.lge.media.lgbluetoothremote2015.R;

public class FolderMembersActivity extends MediaTracksActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

        setupMediaContentView(R.layout.activity_media);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        setupNavigationDrawer(drawerLayout, false);

        setupPlaybackSlidingUpPanel();

        //Check if data has been passed to activity
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, FolderMembersFragment.newInstance(bundle.getString("DIRNAME"), bundle.getString("FILEPATH")))
                    .commit();
        }
    }

    @Override
    protected boolean isUsedGoToParentActivity() {
        return false;
    }
}
