/*
 * Hosts the folder-members add fragment on a screen without the player pane, building it from the
 * launching intent's DIRNAME, FILEPATH, SONGCOUNT and COVERART extras. It finishes itself on one
 * message code in multi-jukebox mode and shows an empty options menu.
 */
package com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.folders;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.Window;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaTracksActivity;
import com.lge.media.lgbluetoothremote2015.R;

public class FolderMembersAddActivity extends MediaTracksActivity {

    @Override
    public boolean canShowSlidingUpPane() {
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only code 102 in multi-jukebox mode is handled here: arg1 0 finishes the activity, and
        // any other arg1 is dropped without reaching super.
        if (MediaActivity.isMultiJukeBoxMode() && msg.what == 102) {
            switch (msg.arg1) {
                case 0:
                    finish();
                    break;
            }
        } else {
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before a content view is set, so this call comes
        // before super.onCreate and setupMediaContentView.
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

        super.onCreate(savedInstanceState);
        setupMediaContentView(R.layout.activity_media_no_player);

        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // load folder item
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // On recreation the fragment manager restores the existing fragment, so a new one is
            // added only on first creation.
            if (savedInstanceState == null) {
                FolderMembersAddFragment verticalFragment = FolderMembersAddFragment.newInstance(extras.getString("DIRNAME"), extras.getString("FILEPATH"), extras.getInt("SONGCOUNT"), extras.getString("COVERART"));
                getSupportFragmentManager().beginTransaction().replace(R.id.container, verticalFragment).commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        restoreActionBar();
        return true;
    }
}
