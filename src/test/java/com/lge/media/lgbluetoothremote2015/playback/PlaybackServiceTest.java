/*
 * Tests PlaybackService against Robolectric's shadow media player, using the static queue, index
 * and repeat state that MediaPlayService exposes. setUp prepares three playable tracks (Morning,
 * Noon, Evening), opens MainActivity, and takes the service the activity started from
 * MediaActivity. It also registers a listener that logs each started title and each stop into
 * mEvents. The tests drive the service directly and run the main looper with idle or playFor. They
 * then check the queue, the current index, the events, the play statistics in the database, error
 * toasts, intents from other apps, and a restored queue. tearDown stops the activity and resets
 * playback, because the static state otherwise carries into the next test.
 */
package com.lge.media.lgbluetoothremote2015.playback;

import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseHelper;
import com.lge.media.lgbluetoothremote2015.playlists.mostplayed.MostPlayedTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackServiceTest {
    /**
     * Holds the track files that playableTracks prepares; the error test deletes one of them.
     */
    @Rule
    public TemporaryFolder mStorage = new TemporaryFolder();

    private ActivityController<MainActivity> mMain;
    private PlaybackService mService;
    private List<Track> mTracks;
    /** Titles of the tracks the player started, and "stopped" for each stop, in order. */
    private final List<String> mEvents = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        AppHost.resetPlayback();
        AppHost.start();
        mTracks = AppHost.playableTracks(mStorage.getRoot());
        mMain = AppHost.open(MainActivity.class, null);
        // The service instance the activity started, taken from MediaActivity's static reference.
        mService = MediaActivity.getPlaybackService();
        // The test instance is registered as the listener's owner. Starts and stops are recorded
        // in the order they arrive.
        MediaPlayService.registerPlaybackStatusChangeListener(this, new SimplePlaybackStatusChangeListener() {
            @Override
            public void onPlaybackStatusStarted(Track track, int index, long position) {
                mEvents.add(track.getTitle());
            }

            @Override
            public void onPlaybackStatusStopped(int state) {
                mEvents.add("stopped");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        mMain.pause().stop();
        AppHost.resetPlayback();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the simulated clock so the shadow player's playback moves forward and completions
     * fire. A test calls this with 181 seconds when it needs a track to finish.
     */
    private static void playFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Titles from the static now-playing list, in queue order.
     */
    private static List<String> queue() {
        List<String> titles = new ArrayList<String>();
        for (Track track : MediaPlayService.getNowPlayingList()) {
            titles.add(track.getTitle());
        }
        return titles;
    }

    /**
     * playNext(true) stands for a user skip, as opposed to a finished track. The looper is idled
     * so the switch completes before the index is read.
     */
    private int next() {
        mService.playNext(true);
        idle();
        return MediaPlayService.getCurrentTrackIndex();
    }

    private int previous() {
        mService.playPrevious();
        idle();
        return MediaPlayService.getCurrentTrackIndex();
    }

    @Test
    public void playingAListStartsTheChosenTrackAndCountsEachPlayFromItsStart() throws Exception {
        mService.play(mTracks, 1);
        idle();
        assertTrue(mService.isLocalPlaying());
        assertEquals(Arrays.asList("Noon"), mEvents);
        // Playing from index 1 starts Noon, but the queue still holds the whole list.
        assertEquals(Arrays.asList("Morning", "Noon", "Evening"), queue());

        // Restarting the same track from 0 counts as a second play.
        mService.play(1, 0);
        idle();
        // Going on from a position is no new play.
        mService.play(1, 5000);
        idle();
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        List<MostPlayedTrack> mostPlayed = helper.getMostPlayedDao().queryForAll();
        // One most-played row for Noon with count 2: the first play plus the restart from 0. The
        // resume at 5000 ms adds nothing. The timeline also gets one row.
        assertEquals(1, mostPlayed.size());
        assertEquals(2, mostPlayed.get(0).getPlayCount());
        assertEquals(1, helper.getTimelineDao().queryForAll().size());
    }

    @Test
    public void nextAndPreviousFollowRepeatAndShuffle() {
        mService.play(mTracks, 1);
        idle();
        assertEquals(2, next());
        // With repeat off, skipping past the last track returns false and stays on index 2.
        assertFalse(mService.playNext(true));
        assertEquals(1, previous());

        // toggleRepeat cycles NONE, ALL, ONE and back to NONE, as the checks below follow.
        mService.toggleRepeat();
        assertEquals(MediaPlayService.Repeat.ALL, MediaPlayService.getRepeatState());
        next();
        // Under ALL the index wraps: 2 to 0 going forward and 0 to 2 going back.
        assertEquals(0, next());
        assertEquals(2, previous());

        // Repeat one repeats a finished track; a skip still moves on.
        mService.toggleRepeat();
        assertEquals(MediaPlayService.Repeat.ONE, MediaPlayService.getRepeatState());
        // playNext(false) is a finished track. Under ONE it stays on index 2 and returns true,
        // while the skip on the next lines moves on.
        assertTrue(mService.playNext(false));
        assertEquals(2, MediaPlayService.getCurrentTrackIndex());
        assertEquals(1, previous());
        assertEquals(2, next());
        mService.toggleRepeat();
        assertEquals(MediaPlayService.Repeat.NONE, MediaPlayService.getRepeatState());

        // Shuffle plays each track once, from the chosen one, and previous walks the order back.
        mService.toggleShuffle();
        mService.play(mTracks, 1);
        idle();
        List<Integer> order = new ArrayList<Integer>(Arrays.asList(1));
        // Skips until playNext refuses, collecting the shuffled order, which starts at the chosen
        // index 1.
        while (mService.playNext(true)) {
            idle();
            order.add(MediaPlayService.getCurrentTrackIndex());
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2)), new HashSet<Integer>(order));
        assertEquals(3, order.size());
        // From the last shuffled track, previous returns order[1] and then order[0], which is 1. A
        // third previous stays on 1, the start of the order.
        assertEquals(order.get(1), (Integer) previous());
        previous();
        assertEquals(1, previous());
        // Under ALL, two skips reach the end of the shuffled order, and a further skip still
        // succeeds.
        MediaPlayService.setRepeatState(MediaPlayService.Repeat.ALL);
        next();
        next();
        assertTrue(mService.playNext(true));
    }

    @Test
    public void aFinishedTrackGoesOnUntilTheEndOfTheList() {
        mService.play(mTracks, 1);
        idle();
        // 181 s lets Noon finish and Evening start on its own.
        playFor(181);
        assertEquals(2, MediaPlayService.getCurrentTrackIndex());
        assertTrue(mService.isLocalPlaying());
        playFor(181);
        // When the last track ends with repeat off, the listener reports a stop after the last
        // start.
        assertEquals(Arrays.asList("Noon", "Evening", "stopped"), mEvents.subList(mEvents.size() - 3, mEvents.size()));
        assertFalse(mService.isPlaying());

        MediaPlayService.setRepeatState(MediaPlayService.Repeat.ONE);
        mService.play(2, 0);
        idle();
        playFor(181);
        // Under ONE a finished Evening starts again, so its title is logged twice.
        assertEquals(Arrays.asList("Evening", "Evening"), mEvents.subList(mEvents.size() - 2, mEvents.size()));
        assertTrue(mService.isLocalPlaying());
    }

    @Test
    public void nowPlayingListTakesAddedTracksAndKeepsTheCurrentOne() {
        mService.play(mTracks.subList(0, 2), 0);
        idle();
        // Appending gives Morning, Noon, Evening. Play-next then inserts after the current index
        // 0, giving Morning, Evening, Noon, Evening.
        mService.addToNowPlayingList(mTracks.get(2));
        mService.addToPlayNext(mTracks.get(2));
        assertEquals(Arrays.asList("Morning", "Evening", "Noon", "Evening"), queue());
        // Moves to index 1, the inserted Evening.
        next();
        // Removing a track before the current one leaves the current one playing.
        mService.removeFromNowPlayingList(0);
        // Removing index 0 shifts the current track from 1 to 0 while it keeps playing.
        assertEquals(0, MediaPlayService.getCurrentTrackIndex());
        assertTrue(mService.isLocalPlaying());
        // Removing the current track stops it; the one after it takes its place.
        mService.removeFromNowPlayingList(0);
        assertFalse(mService.isLocalPlaying());
        assertEquals("Noon", MediaPlayService.getCurrentTrack().getTitle());

        // Inserts all three after the current Noon, giving Noon, Morning, Noon, Evening, Evening.
        mService.addToPlayNext(new ArrayList<Track>(mTracks));
        assertEquals(Arrays.asList("Noon", "Morning", "Noon", "Evening", "Evening"), queue());
        mService.playInList(4, 0);
        // Removing 4, 0 and 2 from that queue leaves the old entries 1 and 3, Morning and Evening.
        // The current track was at 4, and the index lands on 1, the last remaining entry.
        mService.removeFromNowPlayingList(Arrays.asList(4, 0, 2));
        assertEquals(Arrays.asList("Morning", "Evening"), queue());
        assertEquals(1, MediaPlayService.getCurrentTrackIndex());
        // Emptying the queue leaves no current track, so a skip returns false.
        mService.removeFromNowPlayingList(Arrays.asList(0, 1));
        assertNull(MediaPlayService.getCurrentTrack());
        assertFalse(mService.playNext(true));
    }

    @Test
    public void aTrackThatCannotBePlayedIsReportedAndNotGoneOnFrom() throws Exception {
        String error = RuntimeEnvironment.getApplication().getString(R.string.media_playback_error);
        // The shadow player throws on setting this data source, so Morning fails as it starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource(mTracks.get(0).getDataPathStr()), new IOException("unreadable"));
        mService.play(mTracks, 0);
        idle();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // A track whose file is gone.
        new File(mTracks.get(1).getDataPathStr()).delete();
        ShadowToast.reset();
        mService.play(1, 0);
        idle();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Neither failing track was reported as started, and nothing plays.
        assertTrue(mEvents.isEmpty());
        assertFalse(mService.isLocalPlaying());

        // A player error in the middle of a track.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(180000, 0);
        failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mTracks.get(2).getDataPathStr()), failing);
        ShadowToast.reset();
        mService.play(2, 0);
        idle();
        playFor(2);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Evening started once. The error started no other track and was not logged as a stop.
        assertEquals(Arrays.asList("Evening"), mEvents);
        assertFalse(mService.isLocalPlaying());
    }

    private void openWithApp(Uri item) {
        // An ACTION_VIEW intent for an audio item, as another app would send it. The activity is
        // run through setup and stopped, then the looper is idled so the playback it started goes
        // through.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(item, "audio/mpeg");
        Robolectric.buildActivity(MainActivity.class, view).setup().pause().stop();
        idle();
    }

    @Test
    public void anAudioItemOpenedFromAnotherAppIsPlayedAlone() {
        openWithApp(Uri.fromFile(new File(mTracks.get(2).getDataPathStr())));
        // A file URI gives a one-track queue titled with the file name.
        assertEquals(Arrays.asList("evening.mp3"), queue());
        assertTrue(mService.isLocalPlaying());
        openWithApp(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mTracks.get(1).getMediaId()));
        // A media store URI with the track's id gives a one-track queue with the store's title,
        // replacing the previous queue.
        assertEquals(Arrays.asList("Noon"), queue());
        // Items the media store does not have leave the player as it was.
        openWithApp(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 99));
        openWithApp(Uri.parse("content://media/external/audio/media/none"));
        assertEquals(Arrays.asList("Noon"), queue());
        // The two URIs the store has no item for left no trace in the events.
        assertEquals(Arrays.asList("evening.mp3", "Noon"), mEvents);
    }

    @Test
    public void aNewServiceTakesUpTheSavedQueueWhereItStopped() {
        mService.play(mTracks, 1);
        idle();
        mService.toggleRepeat();
        // Repeat is now ALL, and the position saved below is 42000 ms.
        mService.seek(42000);
        mService.stop();
        // The process ends, and with it the app's static state.
        mService.onDestroy();
        // Clears the static state by hand, so the values checked below can only come from what the
        // new service restores.
        MediaPlayService.getNowPlayingList().clear();
        MediaPlayService.setCurrentTrackIndex(-1);
        MediaPlayService.setRepeatState(MediaPlayService.Repeat.NONE);

        ServiceController<PlaybackService> restarted = Robolectric.buildService(PlaybackService.class).create();
        assertEquals(Arrays.asList("Morning", "Noon", "Evening"), queue());
        assertEquals(1, MediaPlayService.getCurrentTrackIndex());
        assertEquals(42000, MediaPlayService.getCurrentPosition());
        assertEquals(MediaPlayService.Repeat.ALL, MediaPlayService.getRepeatState());
        restarted.get().play();
        idle();
        assertTrue(restarted.get().isLocalPlaying());
        // Noon started, then was stopped by stop, then started again from the restored queue.
        assertEquals(Arrays.asList("Noon", "stopped", "Noon"), mEvents);
        restarted.destroy();
    }

    @Test
    public void aSavedTrackWithoutCoverArtComesBackWithoutIt() {
        // Morning starts with no cover art, which the restored queue must keep.
        assertNull(mTracks.get(0).getCoverArt());
        mService.play(mTracks, 0);
        idle();
        mService.stop();
        // The process ends, and with it the app's static state.
        mService.onDestroy();
        MediaPlayService.getNowPlayingList().clear();
        MediaPlayService.setCurrentTrackIndex(-1);

        ServiceController<PlaybackService> restarted = Robolectric.buildService(PlaybackService.class).create();
        assertEquals(Arrays.asList("Morning", "Noon", "Evening"), queue());
        assertNull(MediaPlayService.getNowPlayingList().get(0).getCoverArt());
        restarted.destroy();
    }
}
