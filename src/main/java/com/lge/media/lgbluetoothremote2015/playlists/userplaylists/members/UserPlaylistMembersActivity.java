/*
 * Hosts the member list of one user playlist: it sets up the shared media layout, the navigation
 * drawer and the playback panel, then places a UserPlaylistMembersFragment built from the intent's
 * "_id" and "name" extras.
 */
package com.lge.media.lgbluetoothremote2015.playlists.userplaylists.members;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Window;

import com.lge.media.lgbluetoothremote2015.MediaPlaylistMembersActivity;
import com.lge.media.lgbluetoothremote2015.R;

public class UserPlaylistMembersActivity extends MediaPlaylistMembersActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setupMediaContentView(R.layout.activity_media);

        setupNavigationDrawer((DrawerLayout)findViewById(R.id.drawer_layout), false);
        setupPlaybackSlidingUpPanel();

        Bundle bundle = getIntent().getExtras();
        // Without extras the container stays empty.
        if (bundle != null) {
            // Only on first creation; after recreation the fragment manager restores the existing
            // fragment, and replacing it here would discard the restored one.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, UserPlaylistMembersFragment.newInstance(bundle.getLong("_id"), bundle.getString("name"))).commit();
            }
        }
    }

    @Override
    protected boolean isUsedGoToParentActivity() {
        return false;
    }
}
