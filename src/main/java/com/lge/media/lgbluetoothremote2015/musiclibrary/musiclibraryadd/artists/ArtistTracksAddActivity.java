/*
 * Shows one artist's tracks for adding, with no drawer and no player bar. On recreation the Artist
 * comes from the saved state; otherwise it is built from the intent extras. It is then handed to
 * ArtistTracksAddFragment. onSaveInstanceState stores it under the same key so the saved-state
 * branch can find it.
 */
package com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.artists;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaTracksActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Artist;

public class ArtistTracksAddActivity extends MediaTracksActivity {
    protected Artist artist;

    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(10);
        super.onCreate(savedInstanceState);
        setupMediaContentView(R.layout.activity_media_no_player);
        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState != null) {
            this.artist = (Artist) savedInstanceState.getParcelable("key_artist");
        } else {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                this.artist = new Artist(b.getLong("key_id"), b.getString("key_name"), (Uri) b.getParcelable("key_image"), b.getInt("key_number_of_songs"));
            }
        }
        // With neither saved state nor extras, the artist stays null and no fragment is added,
        // which leaves the container empty.
        if (this.artist != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, ArtistTracksAddFragment.newInstance(this.artist))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing the menu keeps inherited items off this screen before restoreActionBar runs.
        menu.clear();
        restoreActionBar();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("key_artist", this.artist);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void handleMessage(Message msg) {
        // Same rule as the library add screen: message 102 in multi-jukebox mode is consumed, and
        // the screen finishes only when arg1 is 0.
        if (MediaActivity.isMultiJukeBoxMode() && msg.what == 102) {
            if (msg.arg1 == 0) {
                finish();
                return;
            }
            return;
        }
        super.handleMessage(msg);
    }
}
