/*
 * Tests the now-playing queue screen. setUp opens it with no intent, then plays Morning, Noon and
 * Evening from index 0, so the queue list and the player panel fill. The tests click rows, the
 * panel's buttons and the row menus. They check the list through rows, the panel's title through
 * shownTitle, and player state through the service and MediaPlayService's static getters. Each
 * action is followed by idle, so posted updates have reached the views before an assertion.
 */
package com.lge.media.lgbluetoothremote2015.playlists.nowplaying;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackService;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The queue screen with the player panel over it, as the panel's playlist button opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NowPlayingListActivityTest {
    @Rule
    public TemporaryFolder mStorage = new TemporaryFolder();

    private ActivityController<NowPlayingListActivity> mController;
    private NowPlayingListActivity mActivity;
    private NowPlayingListFragment mFragment;
    private ListView mList;
    private PlaybackService mService;

    @Before
    public void setUp() throws Exception {
        AppHost.resetPlayback();
        AppHost.start();
        // The tracks are made before the activity opens, but they are played only after the
        // fragment and its list have been found.
        List<Track> tracks = AppHost.playableTracks(mStorage.getRoot());
        mController = AppHost.open(NowPlayingListActivity.class, null);
        mActivity = mController.get();
        mFragment = (NowPlayingListFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
        mList = (ListView) mFragment.getView().findViewById(android.R.id.list);
        mService = MediaActivity.getPlaybackService();
        mService.play(tracks, 0);
        idle();
    }

    @After
    public void tearDown() throws Exception {
        mController.pause().stop();
        AppHost.resetPlayback();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            // Queue rows are Track items themselves, unlike the cursor rows of the playlist
            // screens.
            rows.add(((Track) mList.getAdapter().getItem(i)).getTitle());
        }
        return rows;
    }

    private String shownTitle() {
        return ((TextView) mActivity.findViewById(R.id.playback_control_track_title)).getText().toString();
    }

    private void menuOnRow(int position, int itemId) {
        // The overflow click picks the row that the menu item then acts on.
        mList.getAdapter().getView(position, null, mList).findViewById(R.id.list_item_overflow_menu).performClick();
        mFragment.onMenuItemClick(new RoboMenuItem(itemId));
        idle();
    }

    /**
     * Drives the button through its touch handling, a down and then an up 50 ms later at (1, 1),
     * where performClick would skip any OnTouchListener.
     */
    private static void tap(View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    @Test
    public void theScreenShowsTheQueueAndItsButtonsDriveThePlayer() {
        assertEquals(Arrays.asList("Morning", "Noon", "Evening"), rows());
        assertEquals("Morning", shownTitle());

        // Clicking row 2 plays Evening, and the panel's title follows it.
        mList.performItemClick(null, 2, mList.getItemIdAtPosition(2));
        idle();
        assertEquals("Evening", shownTitle());
        assertTrue(mService.isLocalPlaying());

        View playPause = mActivity.findViewById(R.id.playback_play_pause_button);
        playPause.performClick();
        assertFalse(mService.isLocalPlaying());
        // Tapping the current row resumes it where it was.
        mList.performItemClick(null, 2, mList.getItemIdAtPosition(2));
        idle();
        assertTrue(mService.isLocalPlaying());
        assertEquals(2, MediaPlayService.getCurrentTrackIndex());

        // From Evening, prev gives Noon; the two nexts go to Evening and then past the end.
        tap(mActivity.findViewById(R.id.playback_prev_button));
        assertEquals("Noon", shownTitle());
        tap(mActivity.findViewById(R.id.playback_next_button));
        tap(mActivity.findViewById(R.id.playback_next_button));
        // Past the end the player stops on the last track.
        assertEquals("Evening", shownTitle());
        assertFalse(mService.isLocalPlaying());

        // One click on repeat moves the state to ALL.
        mActivity.findViewById(R.id.playback_repeat_button).performClick();
        assertEquals(MediaPlayService.Repeat.ALL, MediaPlayService.getRepeatState());
        mActivity.findViewById(R.id.playback_shuffle_button).performClick();
        assertTrue(MediaPlayService.isShuffle());
        ImageButton shuffle = (ImageButton) mActivity.findViewById(R.id.playback_shuffle_button);
        // The shuffle icon is checked by the drawable resource it was made from.
        assertEquals(R.drawable.playback_icon_shuffle_off_selected, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
        mActivity.findViewById(R.id.playback_shuffle_button).performClick();
        assertFalse(MediaPlayService.isShuffle());
    }

    @Test
    public void rowMenusQueueNextAndRemoveAndSelectionRemovesSeveral() {
        // Row 1, Noon, becomes the current track.
        mList.performItemClick(null, 1, mList.getItemIdAtPosition(1));
        idle();
        // Play next on Morning puts a copy right after the current Noon, at index 2.
        menuOnRow(0, R.id.play_next);
        assertEquals(Arrays.asList("Morning", "Noon", "Morning", "Evening"), rows());

        // Removing the playing row stops it and shows the one that takes its place.
        menuOnRow(1, R.id.remove_from_playlist);
        assertEquals(Arrays.asList("Morning", "Morning", "Evening"), rows());
        assertFalse(mService.isLocalPlaying());
        // The second Morning, moved up to index 1, is now current but not playing.
        assertEquals(1, MediaPlayService.getCurrentTrackIndex());

        // A long press starts selection; taps add rows to it; delete removes them all.
        mList.getOnItemLongClickListener().onItemLongClick(mList, null, 0, mList.getItemIdAtPosition(0));
        mList.performItemClick(null, 2, mList.getItemIdAtPosition(2));
        mFragment.contextualActionDelete();
        idle();
        assertEquals(Arrays.asList("Morning"), rows());
        assertEquals(0, MediaPlayService.getCurrentTrackIndex());
        // Tapping the row that is now current starts it playing.
        mList.performItemClick(null, 0, mList.getItemIdAtPosition(0));
        idle();
        assertTrue(mService.isLocalPlaying());
    }
}
