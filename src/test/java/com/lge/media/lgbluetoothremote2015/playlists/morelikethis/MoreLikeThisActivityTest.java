/*
 * Checks that the More like this screen, with Sunrise as the current track, lists only Drive among
 * the tagged tracks added to the device's media store. The app's curation search runs first: a
 * connectivity broadcast to MainActivity starts it, and the test waits for its completion flag.
 * The now-playing list is then set by hand, and the screen is opened and watched until its list
 * fills.
 */
package com.lge.media.lgbluetoothremote2015.playlists.morelikethis;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.widget.ListView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCurationManager;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MoreLikeThisActivityTest {
	@After
	public void tearDown() throws Exception {
		AppHost.resetPlayback();
	}

	/**
	 * Only Track items count; any other kind of adapter item is skipped.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Track)
				titles.add(((Track) item).getTitle());
		}
		return titles;
	}

	@Test
	public void moreLikeThisListsTracksLikeTheOnePlaying() throws Exception {
		AppHost.resetPlayback();
		final Application app = RuntimeEnvironment.getApplication();
		AppHost.start();
		// Sunrise and Drive share Rock, while Blue shares none of Sunrise's strings, so Drive
		// alone is expected.
		AppHost.addTaggedTracks(new String[]{"Sunrise", "Rock", "Sunny day"}, new String[]{"Drive", "Rock", "Party"},
				new String[]{"Blue", "Jazz", "Calm"});
		// The app's search over the phone's tracks, run when the network comes up.
		final MusicCurationManager curation = AppHost.open(MainActivity.class, new Intent(app, MainActivity.class)).get()
				.getMusicCurationManager();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.waitFor(() -> curation.hasCompleteSearchingFlag());

		// Sunrise is playing.
		Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.TITLE + " = ?", new String[]{"Sunrise"}, null);
		// The _ID of the Sunrise row becomes the Track put first in the queue, and index 0 makes
		// it current.
		row.moveToFirst();
		MediaPlayService.getNowPlayingList().add(new Track(app.getContentResolver(), row.getLong(0), null));
		row.close();
		MediaPlayService.setCurrentTrackIndex(0);

		MoreLikeThisActivity activity = AppHost.open(MoreLikeThisActivity.class, new Intent(app, MoreLikeThisActivity.class)).get();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The list fills asynchronously, so the test waits until at least one Track appears before
		// checking it.
		AppHost.waitFor(() -> !titles(list).isEmpty());
		assertEquals(Arrays.asList("Drive"), titles(list));
	}
}
