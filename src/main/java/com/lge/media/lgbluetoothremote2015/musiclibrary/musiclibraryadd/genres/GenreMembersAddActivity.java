/*
 * Hosts the genre-member picker in a layout without the player and without the sliding up pane.
 * onCreate builds the picker fragment from the intent extras key_id, key_name and the optional
 * genre_members list, but only on a fresh start. In multi jukebox mode, message 102 with arg1 0
 * closes the screen. Every other message goes to the parent handler.
 */
package com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.genres;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.Window;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaTracksActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.genres.members.GenreMembersFragment;

import java.util.ArrayList;

public class GenreMembersAddActivity extends MediaTracksActivity {

    @Override
    public void handleMessage(Message message) {
        // In multi jukebox mode, what 102 is handled here. The screen finishes only when arg1 is
        // 0. Other arg1 values are dropped and never reach super.handleMessage.
        if (MediaActivity.isMultiJukeBoxMode() && message.what == 102) {
            if (message.arg1 == 0) {
                finish();
            }
        } else {
            super.handleMessage(message);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Removes every item other code has added, so the action bar shows only what
        // restoreActionBar sets up.
        menu.clear();
        restoreActionBar();

        return true;
    }

    @Override
    public boolean canShowSlidingUpPane() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before super.onCreate sets up the window.
        supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

        super.onCreate(savedInstanceState);
        setupMediaContentView(R.layout.activity_media_no_player);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setupNavigationDrawer(drawerLayout, false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // check if there is intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // After a restore, the fragment manager re-creates the earlier fragment from saved
            // state. Running replace again would discard that state.
            if (savedInstanceState == null) {
                // A missing key_id reads as 0 and a missing key_name as null, because these are
                // the Bundle defaults.
                long id = bundle.getLong("key_id");
                String name = bundle.getString("key_name");
                GenreMembersFragment fragment;
                // For example, extras {key_id 7, key_name "Jazz"} without genre_members go to
                // newInstance(7, "Jazz"). With the list present, it is passed on unchanged.
                if (bundle.containsKey("genre_members")) {
                    ArrayList<String> genreMembers = bundle.getStringArrayList("genre_members");
                    fragment = GenreMembersAddFragment.newInstanceWithMembers(id, name, genreMembers);
                } else {
                    fragment = GenreMembersAddFragment.newInstance(id, name);
                }
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment).commit();
            }
        }
    }
}
