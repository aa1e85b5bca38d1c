/*
 * Opens an artist's track list with the extras the artists screen passes, then checks the title
 * and the listed tracks. It then taps one entry and checks that the service plays that track, with
 * only the artist's tracks queued. The activity controller is kept in a field so the @After step
 * can pause and stop it.
 */
package com.lge.media.lgbluetoothremote2015.artists.tracks;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.ListView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtistTracksActivityTest {
    /**
     * A per-test folder, handed to AppHost.playableTracks as the root for the track files.
     */
    @Rule
    public TemporaryFolder mStorage = new TemporaryFolder();

    /**
     * Set by the test, so tearDown can pause and stop the same activity.
     */
    private ActivityController<ArtistTracksActivity> mController;

    @After
    public void tearDown() throws Exception {
        mController.pause().stop();
        // Clears the now-playing state so the next test starts without a current track.
        AppHost.resetPlayback();
    }

    @Test
    public void anArtistsTracksAreListedAndATapPlaysOne() throws Exception {
        AppHost.resetPlayback();
        AppHost.start(); // Morning, Noon and Evening by Stand-in Band
        AppHost.playableTracks(mStorage.getRoot());
        // A track by another artist, which must not show up in the list or the queue.
        ContentValues other = new ContentValues();
        other.put(MediaStore.Audio.Media.TITLE, "Elsewhere");
        other.put(MediaStore.Audio.Media.ARTIST, "Other Band");
        other.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/elsewhere.mp3");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, other);
        Cursor artist = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID}, MediaStore.Audio.Artists.ARTIST + "=?", new String[]{"Stand-in Band"}, null);
        artist.moveToFirst();
        // key_number_of_songs is 3, matching Morning, Noon and Evening.
        Intent intent = new Intent().putExtra("key_id", artist.getLong(0)).putExtra("key_name", "Stand-in Band")
                .putExtra("key_number_of_songs", 3);
        artist.close();

        mController = AppHost.open(ArtistTracksActivity.class, intent);
        final ArtistTracksFragment fragment = (ArtistTracksFragment) mController.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment loads its tracks asynchronously, and getTrackList stays null until then.
        AppHost.waitFor(() -> fragment.getTrackList() != null);
        assertEquals("Stand-in Band", mController.get().getSupportActionBar().getTitle().toString());
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // The titles are compared as a set, so only which tracks appear is checked and not their
        // order.
        HashSet<String> titles = new HashSet<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(fragment.getTrackList().get(i).getTitle());
        }
        assertEquals(new HashSet<String>(Arrays.asList("Morning", "Noon", "Evening")), titles);

        // The tap on position 1 must play the track at index 1 of the fragment's list.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        AppHost.waitFor(() -> MediaPlayService.getCurrentTrack() != null);
        assertEquals(fragment.getTrackList().get(1).getTitle(), MediaPlayService.getCurrentTrack().getTitle());
        // All three of the artist's tracks are queued, and the other artist's track is left out.
        assertEquals(3, MediaPlayService.getNowPlayingList().size());
    }
}
