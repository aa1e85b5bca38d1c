/*
 * Tests the track pick screen that hands selected tracks back to the screen that started it. setUp
 * marks MediaActivity's library-add state active and clears its static selection. It then opens
 * the activity, finds the songs tab among the library fragment's child fragments, and waits for
 * the multi-add bar and all three rows. The tests tap rows and press done, then read the finishing
 * flag, the result code and the static selection list. Because that state is static and outlives
 * each activity, tearDown resets the jukebox mode, the selection and playback.
 */
package com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.artists.ArtistsFragment;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.artists.ArtistTracksAddActivity;
import com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.songs.SongsAddFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicLibraryAddActivityTest {

    /**
     * Replaced in backAndUpCloseWithoutAResult, so later reads in that test see the reopened
     * activity.
     */
    private ActivityController<MusicLibraryAddActivity> mController;
    /**
     * The songs tab that every row tap and done press goes through.
     */
    private SongsAddFragment mSongs;

    @Before
    public void setUp() throws Exception {
        AppHost.resetPlayback();
        AppHost.start(); // Morning, Noon and Evening
        // As a caller that wants tracks picked starts the screen for a result.
        MediaActivity.getLibraryAddState().active = true;
        MediaActivity.clearSelectedItems();
        mController = AppHost.open(MusicLibraryAddActivity.class, null);
        // If several children were SongsAddFragment instances, the last one found would win.
        for (Fragment f : mController.get().getMusicLibraryFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof SongsAddFragment) {
                mSongs = (SongsAddFragment) f;
            }
        }
        // Three rows matches the three tracks seeded by start.
        AppHost.waitFor(() -> mSongs.getView().findViewById(R.id.layout_multi_jukebox_add).isShown()
                && ((StickyListHeadersListView) mSongs.getView().findViewById(android.R.id.list)).getAdapter().getCount() == 3);
    }

    @After
    public void tearDown() throws Exception {
        MediaActivity.setMultiJukeBoxMode(false);
        MediaActivity.clearSelectedItems();
        AppHost.resetPlayback();
    }

    /**
     * Rows are in title order: 0 Evening, 1 Morning, 2 Noon. The click goes to the plain list
     * wrapped inside the sticky-header view, with the adapter's own item id, so id-based handling
     * sees the right row.
     */
    private void tapRow(int position) {
        StickyListHeadersListView list = (StickyListHeadersListView) mSongs.getView().findViewById(android.R.id.list);
        list.getWrappedList().performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    /**
     * Idles the main looper so work posted by the done handler, such as finishing and setting the
     * result, has run before the assertions.
     */
    private void pressDone() {
        mSongs.getView().findViewById(R.id.btn_done).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theTwoPickedTracksGoBackToTheCaller() throws Exception {
        tapRow(0); // Evening
        tapRow(2); // Noon
        pressDone();

        assertTrue(mController.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mController.get()).getResultCode());
        List<String> picked = new ArrayList<String>();
        for (Track track : MediaActivity.getSelectedItems()) {
            picked.add(track.getTitle());
        }
        // Compared as a list, so the order of the two picks is checked as well as their titles.
        assertEquals(Arrays.asList("Evening", "Noon"), picked);
    }

    @Test
    public void doneWithNothingPickedClosesWithoutAResult() throws Exception {
        pressDone();

        assertTrue(mController.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mController.get()).getResultCode());
        assertTrue(MediaActivity.getSelectedItems().isEmpty());
        // The screen's finish leaves no pick asked for.
        assertEquals(false, MediaActivity.getLibraryAddState().active);
    }

    @Test
    public void backAndUpCloseWithoutAResult() throws Exception {
        tapRow(0);
        // The toolbar's Up item is sent as a home menu item; afterwards a fresh activity is opened
        // to check Back separately.
        mController.get().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertTrue(mController.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mController.get()).getResultCode());

        mController = AppHost.open(MusicLibraryAddActivity.class, null);
        mController.get().onBackPressed();
        assertTrue(mController.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mController.get()).getResultCode());
    }

    @Test
    public void aMultiJukeBoxTakesNoMoreThanThirtyTracks() throws Exception {
        AppHost.connectSpeaker(MediaActivity.getBtControllerService());
        // The connected speaker already holds 29 tracks. One more makes 29 + 1 = 30, the limit, so
        // the second tap would make 31 and is refused with a toast.
        MediaActivity.getBtControllerService().getConnectedDeviceInfo().setPlaylistSize(29);
        MediaActivity.setMultiJukeBoxMode(true);
        tapRow(0); // Evening, the thirtieth
        tapRow(1); // Morning would be the thirty-first
        assertEquals("You can select up to 30 songs.", ShadowToast.getTextOfLatestToast());
        pressDone();

        // Only the track picked before the limit was reached remains selected.
        assertEquals(1, MediaActivity.getSelectedItems().size());
        assertEquals("Evening", MediaActivity.getSelectedItems().get(0).getTitle());
    }

    @Test
    public void anArtistOfTheArtistTabOpensItsPickScreen() throws Exception {
        ((ViewPager) mController.get().getMusicLibraryFragment().getView().findViewById(R.id.pager)).setCurrentItem(1);
        ArtistsFragment artists = null;
        for (Fragment f : mController.get().getMusicLibraryFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof ArtistsFragment) {
                artists = (ArtistsFragment) f;
            }
        }
        final ListView list = (ListView) artists.getView().findViewById(android.R.id.list);
        // All three seeded tracks belong to one artist, so the list shows a single row.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));

        Intent next = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(ArtistTracksAddActivity.class.getName(), next.getComponent().getClassName());
        // The started intent names the artist under "key_name".
        assertEquals("Stand-in Band", next.getStringExtra("key_name"));
    }
}
