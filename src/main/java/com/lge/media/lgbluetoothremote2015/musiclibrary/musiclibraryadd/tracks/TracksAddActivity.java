/*
 * Hosts the album track-picking list in a layout with a navigation drawer and no player. It gets
 * the album to show from saved state, or on first creation builds it from intent extras with an
 * empty track list, then places a TracksAddFragment for it in the container. The album is saved
 * under "key_media" so the same album comes back after recreation. In multi-jukebox mode, a
 * message with code 102 and arg1 0 closes the screen; every other message goes to the parent
 * handler.
 */
package com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.tracks;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.Window;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaTracksActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Album;
import com.lge.media.lgbluetoothremote2015.media.Track;

import java.util.ArrayList;

public class TracksAddActivity extends MediaTracksActivity {

	protected Album media;

	@Override
	public void handleMessage(Message msg) {
		if(MediaActivity.isMultiJukeBoxMode() && msg.what == 102){
			if(msg.arg1 == 0){
				finish();
			}
		} else {
			super.handleMessage(msg);
		}
	}

	@Override
	public boolean canShowSlidingUpPane() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this comes ahead of
		// super.onCreate and setupMediaContentView.
		supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
		super.onCreate(savedInstanceState);

		setupMediaContentView(R.layout.activity_media_no_player);
		final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		setupNavigationDrawer(drawerLayout, false);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		if(savedInstanceState != null) {
			media = savedInstanceState.getParcelable("key_media");
        } else {
        	Bundle extras = getIntent().getExtras();
    		if(extras != null) {
    			media = new Album(extras.getLong("key_id"), extras.getString("key_title"), extras.getString("album_key_artist"), new ArrayList<Track>(), (Uri)extras.getParcelable("album_key_uri"));
    		}
        }
		// When neither saved state nor extras supply an album, no fragment is added and the
		// container stays empty.
		if(media != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.container, TracksAddFragment.newInstance(media))
                    .commit();
		}
	}

	/**
	 * Clearing the menu leaves this screen without option items, whatever the parent class added.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
        restoreActionBar();
		return true;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("key_media", media);
		super.onSaveInstanceState(outState);
	}
}
