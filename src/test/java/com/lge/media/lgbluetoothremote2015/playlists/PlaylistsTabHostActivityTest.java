/*
 * Drives the playlists screen against the real playback service and three playable tracks, held in
 * mTracks in the order Morning, Noon, Evening; the screen opens on its most-played tab. Each test
 * plays tracks or uses the player panel's star and add buttons. It then reads a tab's list through
 * tab, which swipes the pager and finds the tab's fragment, and through rows, which waits for that
 * fragment's loaders before reading its cursor rows. Every action is followed by idling the main
 * looper, so posted work has reached the views before an assertion. setUp and tearDown both reset
 * playback, so no queue or play counts carry over between tests.
 */
package com.lge.media.lgbluetoothremote2015.playlists;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackService;
import com.lge.media.lgbluetoothremote2015.playlists.favorites.FavoritesFragment;
import com.lge.media.lgbluetoothremote2015.playlists.mostplayed.MostPlayedFragment;
import com.lge.media.lgbluetoothremote2015.playlists.timeline.TimelineFragment;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.UserPlaylistHelper;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.UserPlaylistsFragment;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.members.UserPlaylistMembersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaylistsTabHostActivityTest {
    /**
     * A fresh folder for each test; its root goes to AppHost.playableTracks, which gives the
     * tracks the tests play.
     */
    @Rule
    public TemporaryFolder mStorage = new TemporaryFolder();

    private ActivityController<PlaylistsTabHostActivity> mController;
    private PlaylistsTabHostActivity mActivity;
    private PlaybackService mService;
    private List<Track> mTracks;

    @Before
    public void setUp() throws Exception {
        // Reset before start as well as in tearDown, so playback state left in static fields by
        // any earlier test class is gone before the host starts.
        AppHost.resetPlayback();
        AppHost.start();
        mTracks = AppHost.playableTracks(mStorage.getRoot());
        // The extra makes the most-played tab the first page shown.
        mController = AppHost.open(PlaylistsTabHostActivity.class, new Intent()
                .putExtra(PlaylistTabHostFragment.KEY_TAB_POSITION, PlaylistTabHostFragment.TAB_POSITION_MOST_PLAYED));
        mActivity = mController.get();
        mService = MediaActivity.getPlaybackService();
    }

    @After
    public void tearDown() throws Exception {
        // Pause and stop come before the reset, so the activity has left the foreground before the
        // playback state it shows is cleared.
        mController.pause().stop();
        AppHost.resetPlayback();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes to the tab at the position and gives its fragment, of the class. */
    private <T extends Fragment> T tab(int position, Class<T> tabClass) {
        ((ViewPager) mActivity.findViewById(R.id.pager)).setCurrentItem(position);
        // Idling lets the pager attach the chosen page's fragment before the search below.
        idle();
        // Tab fragments live in the child fragment manager of the fragment in R.id.container, not
        // in the activity's own manager.
        Fragment host = mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
            if (tabClass.isInstance(fragment)) {
                return tabClass.cast(fragment);
            }
        }
        // A wrong position or class fails the test with a clear message instead of giving null to
        // the caller.
        throw new AssertionError(tabClass.getSimpleName() + " is not a tab");
    }

    /** The rows a list screen shows, by the given column; waits (bounded) for its load. */
    public static List<String> rows(Fragment fragment, String column) throws InterruptedException {
        idle();
        // Polls up to 500 times at 10 ms, about 5 seconds in all, and idles between sleeps so
        // finished loads can hand their cursors over; if a load still runs after that, the rows
        // read are whatever the adapter holds then.
        for (int i = 0; i < 500 && fragment.getLoaderManager().hasRunningLoaders(); i++) {
            Thread.sleep(10);
            idle();
        }
        ListAdapter adapter = ((ListView) fragment.getView().findViewById(android.R.id.list)).getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is the cursor moved to row i, so the column is read from it at
            // once.
            Cursor cursor = (Cursor) adapter.getItem(i);
            rows.add(cursor.getString(cursor.getColumnIndex(column)));
        }
        return rows;
    }

    private List<String> titles(int position, Class<? extends Fragment> tabClass) throws InterruptedException {
        return rows(tab(position, tabClass), DatabaseTrack.TITLE);
    }

    private List<String> playlists() throws InterruptedException {
        // User playlists are read by their name column, not by the track title column the track
        // tabs use.
        return rows(tab(PlaylistTabHostFragment.TAB_POSITION_USER_PLAYLISTS, UserPlaylistsFragment.class), "name");
    }

    private void play(int index) {
        mService.play(index, 0);
        idle();
        // Advancing the clock by one second also runs work the player posts with a delay, so a
        // play has taken effect before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void backGoesUpToTheHomeScreenThatOpensIt() {
        // Back is pressed first; the assertion then checks that the parent declared for this
        // activity is MainActivity.
        mActivity.onBackPressed();
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(mActivity));
    }

    @Test
    public void mostPlayedAndTimelineTabsFollowWhatIsPlayed() throws Exception {
        assertEquals(Collections.emptyList(), titles(PlaylistTabHostFragment.TAB_POSITION_MOST_PLAYED, MostPlayedFragment.class));
        // Starts the queue at index 2, Evening; the play calls after it give Noon, Noon, Morning,
        // so Evening and Morning have one play each and Noon has two.
        mService.play(mTracks, 2);
        idle();
        play(1);
        play(1);
        play(0);
        // The open tab takes the plays in as they come: Noon twice, the others once.
        List<String> mostPlayed = titles(PlaylistTabHostFragment.TAB_POSITION_MOST_PLAYED, MostPlayedFragment.class);
        assertEquals("Noon", mostPlayed.get(0));
        assertTrue(mostPlayed.containsAll(Arrays.asList("Morning", "Evening")));
        assertEquals(3, mostPlayed.size());
        // The timeline lists the most recent first: Morning was played last, then Noon, then
        // Evening.
        assertEquals(Arrays.asList("Morning", "Noon", "Evening"), titles(PlaylistTabHostFragment.TAB_POSITION_TIMELINE, TimelineFragment.class));

        // A screen made anew, as on turning the phone, goes on taking plays in.
        mController.recreate();
        // recreate makes a new activity instance, so the field is taken again before tab reads
        // views from it.
        mActivity = mController.get();
        assertEquals(Arrays.asList("Morning", "Noon", "Evening"), titles(PlaylistTabHostFragment.TAB_POSITION_TIMELINE, TimelineFragment.class));
        play(2);
        // Playing Evening again moves it to the top instead of adding a second row, so there are
        // still three rows.
        assertEquals(Arrays.asList("Evening", "Morning", "Noon"), titles(PlaylistTabHostFragment.TAB_POSITION_TIMELINE, TimelineFragment.class));
    }

    @Test
    public void theStarOnThePlayerPutsTheTrackInFavoritesAndTakesItOut() throws Exception {
        assertEquals(Collections.emptyList(), titles(PlaylistTabHostFragment.TAB_POSITION_FAVORITES, FavoritesFragment.class));
        // With nothing playing, the star only shows the error toast.
        mActivity.findViewById(R.id.playback_favorite_btn).performClick();
        assertEquals(mActivity.getString(R.string.add_playlist_error), ShadowToast.getTextOfLatestToast());

        mService.play(mTracks, 2);
        idle();
        mActivity.findViewById(R.id.playback_favorite_btn).performClick();
        // The selected star marks the current track, Evening, as a favorite.
        assertTrue(mActivity.findViewById(R.id.playback_favorite_btn).isSelected());
        play(0);
        // After moving to Morning, the star reflects that track, which is not a favorite yet.
        assertFalse(mActivity.findViewById(R.id.playback_favorite_btn).isSelected());
        mActivity.findViewById(R.id.playback_favorite_btn).performClick();
        // Both favorites are listed, with Morning, the one starred last, first.
        assertEquals(Arrays.asList("Morning", "Evening"), titles(PlaylistTabHostFragment.TAB_POSITION_FAVORITES, FavoritesFragment.class));
        // Dragging a favorite moves it.
        DatabaseTracksFragment favorites = tab(PlaylistTabHostFragment.TAB_POSITION_FAVORITES, FavoritesFragment.class);
        // drop(0, 1) moves the first row into the second place, so Morning and Evening swap.
        favorites.getDropListener().drop(0, 1);
        assertEquals(Arrays.asList("Evening", "Morning"), rows(favorites, DatabaseTrack.TITLE));
        // Morning is still the current track, so this click takes Morning out and leaves Evening.
        mActivity.findViewById(R.id.playback_favorite_btn).performClick();
        assertFalse(mActivity.findViewById(R.id.playback_favorite_btn).isSelected());
        assertEquals(Arrays.asList("Evening"), titles(PlaylistTabHostFragment.TAB_POSITION_FAVORITES, FavoritesFragment.class));
    }

    /** The player's add button, then the dialog's row: 0 makes a playlist of the name. */
    private void addCurrentTrackToPlaylist(int row, String newName) {
        mActivity.findViewById(R.id.playback_add_btn).performClick();
        idle();
        ListView list = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.list);
        // Row 0 of the dialog's list makes a new playlist; as the tests use it, a higher row picks
        // an existing playlist.
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        idle();
        if (newName != null) {
            // Only a new playlist needs this: the latest dialog is then the name dialog, whose
            // view is the EditText.
            AlertDialog nameDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) shadowOf(nameDialog).getView()).setText(newName);
            nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    @Test
    public void addToPlaylistFromThePlayerFillsMyPlaylists() throws Exception {
        assertEquals(Collections.emptyList(), playlists());
        mService.play(mTracks, 2);
        idle();
        // Evening is playing, so Road starts out holding Evening.
        addCurrentTrackToPlaylist(0, "Road");
        assertEquals(mActivity.getString(R.string.added_to_playlist), ShadowToast.getTextOfLatestToast());
        // A name of only spaces makes no playlist, as the list checked next shows.
        addCurrentTrackToPlaylist(0, "  ");
        assertEquals(Arrays.asList("Road"), playlists());
        play(0);
        // Morning is playing now, and row 1 picks the existing Road, so Morning is added after
        // Evening.
        addCurrentTrackToPlaylist(1, null);
        addCurrentTrackToPlaylist(0, "Quiet");
        // Quiet, made later, is listed before Road.
        assertEquals(Arrays.asList("Quiet", "Road"), playlists());

        ListView list = (ListView) tab(PlaylistTabHostFragment.TAB_POSITION_USER_PLAYLISTS, UserPlaylistsFragment.class)
                .getView().findViewById(android.R.id.list);
        // Row 1 is Road; clicking it starts the members screen with the playlist's _id and name as
        // extras.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        Intent members = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(UserPlaylistMembersActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("Road", members.getStringExtra("name"));
        // The members are read back straight from the helper, using the _id the intent carries.
        List<Track> road = new UserPlaylistHelper(mActivity).getUserPlaylistMembers(members.getLongExtra("_id", -1));
        assertEquals(2, road.size());
        assertEquals("Evening", road.get(0).getTitle());
        assertEquals("Morning", road.get(1).getTitle());
    }

    @Test
    public void myPlaylistsRowsQueueTheirTracksAndAreDeleted() throws Exception {
        UserPlaylistHelper helper = new UserPlaylistHelper(mActivity);
        // Road holds Morning and Noon, Quiet holds Evening and Empty holds nothing; since the
        // helper makes them directly, the broadcast below is what makes the tab reload.
        helper.addToPlaylist(helper.createPlaylist("Road"), mTracks.subList(0, 2));
        helper.addToPlaylist(helper.createPlaylist("Quiet"), mTracks.get(2));
        helper.createPlaylist("Empty");
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(MediaFragment.ACTION_UPDATE_USER_PLAYLISTS));
        // Listed as Empty, Quiet, Road, unlike the creation order Road, Quiet, Empty.
        assertEquals(Arrays.asList("Empty", "Quiet", "Road"), playlists());
        UserPlaylistsFragment fragment = tab(PlaylistTabHostFragment.TAB_POSITION_USER_PLAYLISTS, UserPlaylistsFragment.class);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);

        // The queue is Morning, Noon, Evening with Morning current, the base the menus below
        // change.
        mService.play(mTracks, 0);
        idle();
        // Each pair is a row and a menu item: play next on Quiet puts Evening after Morning,
        // adding Road to the queue appends Morning and Noon, play next on Empty adds nothing, and
        // delete on row 2 removes Road.
        int[][] rowAndItem = {{1, R.id.play_next}, {2, R.id.add_to_now_playing_list}, {0, R.id.play_next}, {2, R.id.delete_playlist}};
        for (int[] menu : rowAndItem) {
            // The row's overflow button is clicked before the menu item goes to the fragment, so
            // the item acts on that row.
            list.getAdapter().getView(menu[0], null, list).findViewById(R.id.list_item_overflow_menu).performClick();
            fragment.onMenuItemClick(new RoboMenuItem(menu[1]));
        }
        // The empty playlist queued nothing.
        List<String> queue = new ArrayList<String>();
        for (Track track : MediaPlayService.getNowPlayingList()) {
            queue.add(track.getTitle());
        }
        assertEquals(Arrays.asList("Morning", "Evening", "Noon", "Evening", "Morning", "Noon"), queue);
        assertEquals(Arrays.asList("Empty", "Quiet"), playlists());
        // A long press selects a playlist; delete removes the selected ones only.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getItemIdAtPosition(1));
        fragment.contextualActionDelete();
        assertEquals(Arrays.asList("Empty"), playlists());
    }
}
