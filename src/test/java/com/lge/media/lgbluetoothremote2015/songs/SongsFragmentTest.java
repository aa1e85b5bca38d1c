/*
 * Checks, under Robolectric with the speaker device shadowed, that the songs screen lists only
 * music rows, sorted by title regardless of case. It seeds the media store, saves the terms-of-use
 * and skip-setup flags, builds MainActivity and swaps a SongsFragment into its container. It then
 * waits for the fragment's track list before comparing titles and the list view's row count.
 */
package com.lge.media.lgbluetoothremote2015.songs;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.MediaStore;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.setup.SetupWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class SongsFragmentTest {

    /**
     * Adds one audio row through the content resolver; the title "apple" gets the path
     * "/sdcard/Misc/apple.mp3", and isMusic 0 marks a row that is not music.
     */
    private static void insert(String title, int isMusic) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DATA, "/sdcard/Misc/" + title + ".mp3");
        values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void songsListsTheMusicByTitleWhateverItsCase() throws Exception {
        AppHost.start(); // Morning, Noon, Evening
        // Lower-case "apple" must come before "Evening"; a case-sensitive order would put it last.
        // "Alarm" has is_music 0 and must not appear.
        insert("apple", 1);
        insert("Alarm", 0);

        RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("terms_of_use", true).putBoolean(SetupWelcomeActivity.KEY_SKIP_SETUP_WIZARD, true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SongsFragment fragment = SongsFragment.newInstance();
        // commitNow attaches the fragment at once, so its loading has started before the wait
        // below.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, SongsFragment.TAG).commitNow();

        // Polls at most 500 times, idling the main looper 10 ms and sleeping 10 ms each time, so
        // about 5 s in all; if the list is still null, the loop below throws NullPointerException.
        for (int i = 0; i < 500 && fragment.getTrackList() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The tracks that a tap on a row plays, in the list's order.
        List<String> titles = new ArrayList<String>();
        for (Track track : fragment.getTrackList()) {
            titles.add(track.getTitle());
        }
        assertEquals(Arrays.asList("apple", "Evening", "Morning", "Noon"), titles);
        assertEquals(4, fragment.mListView.getAdapter().getCount());
    }
}
