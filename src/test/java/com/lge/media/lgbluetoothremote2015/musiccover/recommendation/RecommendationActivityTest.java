/*
 * Checks that the home cover's pager builds one page per recommended list and that each page's
 * button hands its tracks to RecommendationActivity. The tests seed tagged tracks and the stored
 * preferences the cover reads, open MainActivity and send a connectivity broadcast. They then wait
 * until the curation manager reports its first search complete, the pager is visible and the
 * progress wheel is gone. The first test swipes to and taps every page and reads the tracks
 * carried as parcelable extras. The second test stores a page list whose first list comes back
 * empty and checks that collecting still finishes with fewer pages.
 */
package com.lge.media.lgbluetoothremote2015.musiccover.recommendation;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCurationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecommendationActivityTest {
	/**
	 * Builds an unordered set of titles, so pages can be compared without depending on the order
	 * of their tracks.
	 */
	private static Set<String> set(String... titles) {
		return new HashSet<String>(Arrays.asList(titles));
	}

	@Test
	public void homeCoverPagesOpenTheirRecommendedTracks() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		AppHost.start();
		// Tracks are given as title, genre and mood. Two are Sunny day and two are Jazz, so the
		// mood page {Sunrise, Beach} and the genre page {Beach, Blue} are distinct sets.
		AppHost.addTaggedTracks(new String[]{"Sunrise", "Pop", "Sunny day"}, new String[]{"Beach", "Jazz", "Sunny day"},
				new String[]{"Blue", "Jazz", "Calm"});
		// The stored mood index 1 matches the Sunny day position in the mood grid. It is written
		// before MainActivity opens so the cover reads it when it builds.
		app.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).edit().putInt("selected_mood", 1).commit(); // Sunny day
		MainActivity main = AppHost.open(MainActivity.class, new Intent(app, MainActivity.class)).get();
		final MusicCurationManager curation = main.getMusicCurationManager();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The cover has all its pages once it stops collecting: each list reports on its own thread.
		final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		final View progress = main.findViewById(R.id.progress_wheel);
		// Polls all three conditions together, because the pager only holds every page once the
		// manager has finished and the view has swapped the wheel for the pager.
		AppHost.waitFor(() -> curation.isCompleteFirstSearching() && pager.getVisibility() == View.VISIBLE
				&& progress.getVisibility() == View.GONE);

		// Each page of the home cover's pager, as a user swipes to it and taps it.
		List<Set<String>> pages = new ArrayList<Set<String>>();
		Intent moodPage = null;
		// Each page is made current without smooth scrolling, and the main looper is idled so the
		// page view exists. It is then found by its Integer position tag.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			pager.findViewWithTag(i).findViewById(R.id.recommend_button).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// intent from its own tap.
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(RecommendationActivity.class.getName(), intent.getComponent().getClassName());
			Set<String> titles = new HashSet<String>();
			for (Track track : intent.<Track>getParcelableArrayListExtra(RecommendationActivity.PLAYLIST))
				titles.add(track.getTitle());
			pages.add(titles);
			if (titles.equals(set("Sunrise", "Beach")))
				moodPage = intent;
		}
		// Checked by containment because the order of the pages is not fixed. The message prints
		// every page's titles when the check fails.
		assertTrue(pages.toString(), pages.contains(set("Sunrise", "Beach")));  // the chosen mood
		assertTrue(pages.toString(), pages.contains(set("Beach", "Blue")));     // the genre of most tracks

		// moodPage is only set when a page matched the mood set, which the assertion above has
		// already required.
		ListView list = (ListView) AppHost.open(RecommendationActivity.class, moodPage).get().findViewById(android.R.id.list);
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			shown.add(((Track) list.getAdapter().getItem(i)).getTitle());
		assertEquals(set("Sunrise", "Beach"), shown);
	}

	@Test
	public void homeCoverEndsCollectingWhenAListBeforeTheLastComesBackEmpty() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		AppHost.start();
		AppHost.addTaggedTracks(new String[]{"Sunrise", "Pop", "Sunny day"}, new String[]{"Blue", "Jazz", "Calm"});
		// Pages as stored: mood first, then tempo; no track has the chosen mood (Rainy day).
		app.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).edit().putInt("selected_mood", 11).putInt("page_count", 4)
				.putInt("page_0", 50).putInt("page_1", 52).putInt("page_2", 51).putInt("page_3", 53).commit();
		MediaActivity.setIsNeedGnRescan(false);
		final MainActivity main = AppHost.open(MainActivity.class, new Intent(app, MainActivity.class)).get();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		final View pager = main.findViewById(R.id.pager);
		final View progress = main.findViewById(R.id.progress_wheel);
		AppHost.waitFor(() -> main.getMusicCurationManager().isCompleteFirstSearching() && pager.getVisibility() == View.VISIBLE
				&& progress.getVisibility() == View.GONE);
		// Reaching this check at all shows that collecting ended. At most three of the four stored
		// pages may remain, because the empty list is not kept as a page.
		assertTrue(((ViewPager) pager).getAdapter().getCount() <= 3);
	}
}
