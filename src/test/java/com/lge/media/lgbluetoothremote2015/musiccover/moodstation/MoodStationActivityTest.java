/*
 * Checks the mood station screen from the tagged tracks to a mood's playlist. Three tracks are
 * added with mood tags, a connectivity broadcast starts the lookup, and the test waits until the
 * mood grid's adapter reports the counts and the grid has a click listener. Tapping the Sunny day
 * cell must start MoodPlaylistActivity. That activity is then opened from the captured intent, and
 * its list is compared by title.
 */
package com.lge.media.lgbluetoothremote2015.musiccover.moodstation;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiccover.moodstation.playlist.MoodPlaylistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoodStationActivityTest {
	/**
	 * Grid positions of the two moods used here. The "0" check below expects position 0 to be a
	 * mood that none of the three tracks carries.
	 */
	private static final int SUNNY_DAY = 1;
	private static final int CALM = 8;

	/**
	 * Builds a fresh cell from the adapter instead of looking one up in the laid-out grid, so any
	 * position can be read whether it is on screen or not.
	 */
	private static String count(GridView grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.mood_grid_item_count))
				.getText().toString();
	}

	@Test
	public void moodGridCountsTheTaggedTracksAndOpensAMoodsPlaylist() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHost.start();
		// The last element of each triple is the mood tag, and Beach carries two moods split by ";
		// ". Sunny day therefore counts 2 (Sunrise and Beach) and Calm counts 1.
		AppHost.addTaggedTracks(new String[]{"Sunrise", "Pop", "Sunny day"}, new String[]{"Beach", "Pop", "Party; Sunny day"},
				new String[]{"Blue", "Pop", "Calm"});

		MoodStationActivity activity = AppHost.open(MoodStationActivity.class, new Intent(app, MoodStationActivity.class)).get();
		// The network comes up: the app looks its tracks up and the grid fills from their moods.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		final GridView grid = (GridView) activity.findViewById(R.id.mood_grid_view);
		// The wait also covers the listener, because the click below does nothing until the
		// listener is set.
		AppHost.waitFor(() -> "2".equals(count(grid, SUNNY_DAY)) && grid.getOnItemClickListener() != null);
		assertEquals("1", count(grid, CALM));
		assertEquals("0", count(grid, 0));

		grid.performItemClick(null, SUNNY_DAY, SUNNY_DAY);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoodPlaylistActivity.class.getName(), started.getComponent().getClassName());
		MoodPlaylistActivity playlist = AppHost.open(MoodPlaylistActivity.class, started).get();
		ListView list = (ListView) playlist.findViewById(android.R.id.list);
		// Gathered into a set, so the playlist's order is not checked, only its membership.
		Set<String> titles = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((Track) list.getAdapter().getItem(i)).getTitle());
		assertEquals(new HashSet<String>(Arrays.asList("Sunrise", "Beach")), titles);
	}
}
