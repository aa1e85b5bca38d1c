/*
 * Tests the screen that lists one user playlist's members. It is opened for Road, which holds
 * Morning, Noon and Evening, while Quiet holds Evening alone. setUp builds both playlists through
 * UserPlaylistHelper before opening the activity with Road's _id and name as extras. The tests
 * read rows through PlaylistsTabHostActivityTest.rows, which waits for the fragment's loader. They
 * drag with the fragment's drop listener and remove through the row menu, then check the result on
 * screen and through the helper.
 */
package com.lge.media.lgbluetoothremote2015.playlists.userplaylists.members;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseTrack;
import com.lge.media.lgbluetoothremote2015.playlists.PlaylistsTabHostActivityTest;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.UserPlaylistHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserPlaylistMembersActivityTest {
    @Rule
    public TemporaryFolder mStorage = new TemporaryFolder();

    private ActivityController<UserPlaylistMembersActivity> mController;
    private UserPlaylistMembersFragment mFragment;
    private UserPlaylistHelper mHelper;
    private List<Track> mTracks;
    private long mRoad;
    private long mQuiet;

    @Before
    public void setUp() throws Exception {
        AppHost.resetPlayback();
        AppHost.start();
        mTracks = AppHost.playableTracks(mStorage.getRoot());
        mHelper = new UserPlaylistHelper(RuntimeEnvironment.getApplication());
        // Quiet is made first and given Evening, so the tests can check that changes to Road leave
        // it alone.
        mQuiet = mHelper.createPlaylist("Quiet");
        mHelper.addToPlaylist(mQuiet, mTracks.get(2));
        mRoad = mHelper.createPlaylist("Road");
        mHelper.addToPlaylist(mRoad, mTracks);
        // The _id picks the playlist, and the name becomes the action bar's title.
        mController = AppHost.open(UserPlaylistMembersActivity.class, new Intent().putExtra("_id", mRoad).putExtra("name", "Road"));
        mFragment = (UserPlaylistMembersFragment) mController.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @After
    public void tearDown() throws Exception {
        mController.pause().stop();
        AppHost.resetPlayback();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> rows() throws InterruptedException {
        return PlaylistsTabHostActivityTest.rows(mFragment, DatabaseTrack.TITLE);
    }

    private ListView list() throws InterruptedException {
        // Called for its wait: the list is read only once the loader has finished.
        rows();
        return (ListView) mFragment.getView().findViewById(android.R.id.list);
    }

    private void removeRow(int position) throws InterruptedException {
        ListView list = list();
        // Clicking the row's overflow and then the remove item takes that row out of Road.
        list.getAdapter().getView(position, null, list).findViewById(R.id.list_item_overflow_menu).performClick();
        mFragment.onMenuItemClick(new RoboMenuItem(R.id.remove_from_playlist));
        idle();
    }

    @Test
    public void tappingAMemberPlaysThePlaylistFromThere() throws Exception {
        assertEquals("Road", mController.get().getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Morning", "Noon", "Evening"), rows());
        ListView list = list();
        // Tapping row 1, Noon, queues the whole playlist and makes Noon current.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        idle();
        assertEquals("Noon", MediaPlayService.getCurrentTrack().getTitle());
        assertEquals(3, MediaPlayService.getNowPlayingList().size());
        assertEquals("Evening", MediaPlayService.getNowPlayingList().get(2).getTitle());
    }

    @Test
    public void membersAreMovedAndRemovedInTheirOwnPlaylistOnly() throws Exception {
        assertEquals(Arrays.asList("Morning", "Noon", "Evening"), rows());
        // Dragging the first row down to the last, then the last back up to the second.
        mFragment.getDropListener().drop(0, 2);
        assertEquals(Arrays.asList("Noon", "Evening", "Morning"), rows());
        mFragment.getDropListener().drop(2, 1);
        assertEquals(Arrays.asList("Noon", "Morning", "Evening"), rows());

        // Removing row 1, Morning, leaves Noon and Evening.
        removeRow(1);
        assertEquals(Arrays.asList("Noon", "Evening"), rows());
        // A track added later goes after the last one left.
        mHelper.addToPlaylist(mRoad, mTracks.get(0));
        // The added Morning sits last, so once Noon is gone the order is Evening, Morning.
        removeRow(0);
        assertEquals(Arrays.asList("Evening", "Morning"), rows());
        // Taking Evening out of Road leaves Quiet's own Evening in place, as checked below.
        removeRow(0);
        assertEquals(Arrays.asList("Morning"), rows());
        List<Track> quiet = mHelper.getUserPlaylistMembers(mQuiet);
        assertEquals(1, quiet.size());
        assertEquals("Evening", quiet.get(0).getTitle());
    }

    @Test
    public void theHelperGivesTheMembersInTheirNewOrderAfterAMove() throws Exception {
        assertEquals(Arrays.asList("Morning", "Noon", "Evening"), rows());
        // The order is read back through the helper, not the screen, so the move is shown to hold
        // in what the helper reads.
        mFragment.getDropListener().drop(0, 2);
        List<String> titles = new ArrayList<String>();
        for (Track track : mHelper.getUserPlaylistMembers(mRoad)) {
            titles.add(track.getTitle());
        }
        assertEquals(Arrays.asList("Noon", "Evening", "Morning"), titles);
    }
}
