/*
 * Shows one album's track list by setting up the media shell (content view, navigation drawer,
 * playback panel) and then placing a TracksFragment for that album in the container. The album
 * comes from saved state when the activity is recreated, and otherwise from the intent extras. It
 * is written back under the same "key_media" key on save.
 */
package com.lge.media.lgbluetoothremote2015.tracks;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Window;

import com.lge.media.lgbluetoothremote2015.MediaTracksActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Album;
import com.lge.media.lgbluetoothremote2015.media.Track;

import java.util.ArrayList;

public class TracksActivity extends MediaTracksActivity {

	protected Album mAlbum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before any content is added, so this call comes
		// ahead of the setup calls.
		supportRequestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

		setupMediaContentView(R.layout.activity_media_list_parallax);
		setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
		setupPlaybackSlidingUpPanel();

		// Saved state is checked before the intent so a recreated activity keeps the album it
		// already had. With neither source, mAlbum stays null and no fragment is added.
		if (savedInstanceState != null) {
			mAlbum = savedInstanceState.getParcelable("key_media");
		} else {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				long id = extras.getLong("key_id");
				String title = extras.getString("key_title");
				String albumArtist = extras.getString("album_key_artist");
				Uri coverUri = extras.getParcelable("album_key_uri");
				// The track list starts empty here; it is built later from the loaded cursor.
				mAlbum = new Album(id, title, albumArtist, new ArrayList<Track>(), coverUri);
			}
		}

		if (mAlbum != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.container, TracksFragment.newInstance(mAlbum))
					.commit();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle b) {
		b.putParcelable("key_media", mAlbum);
		super.onSaveInstanceState(b);
	}

	@Override
	protected boolean isUsedGoToParentActivity() {
		return false;
	}

}
