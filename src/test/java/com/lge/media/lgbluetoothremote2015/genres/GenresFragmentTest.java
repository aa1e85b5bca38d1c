/*
 * Checks the genre list of GenresFragment hosted in MainActivity. Genres come from MediaStore
 * genre and member rows, and each count takes in only music members. A genre with no music is
 * dropped, and music that belongs to no genre is gathered under a genre-unknown row. The adapter
 * fills asynchronously, so the test polls until it has rows and then compares names and counts row
 * by row.
 */
package com.lge.media.lgbluetoothremote2015.genres;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.setup.SetupWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class GenresFragmentTest {

    /**
     * Creates a genre and parses its new id from the returned URI to build the members URI; when
     * no members are given, the genre stays empty.
     */
    private static void addGenre(ContentResolver resolver, String name, long... members) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Genres.NAME, name);
        Uri genre = resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values);
        for (long member : members) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Audio.Genres.Members.AUDIO_ID, member);
            resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external",
                    Long.parseLong(genre.getLastPathSegment())), row);
        }
    }

    @Test
    public void genresCountTheirMusicAndTheRestIsGenreUnknown() throws Exception {
        AppHost.start(); // Morning 1, Noon 2, Evening 3
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues ringtone = new ContentValues();
        ringtone.put(MediaStore.Audio.Media.TITLE, "Ring");
        ringtone.put(MediaStore.Audio.Media.DATA, "/sdcard/Ringtones/ring.mp3");
        ringtone.put(MediaStore.Audio.Media.IS_MUSIC, 0);
        // Keeps the ringtone's row id so that a non-music member can be put into rock.
        long ring = Long.parseLong(resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ringtone).getLastPathSegment());
        // rock lists tracks 1 and 2 plus the ringtone, and only the two music tracks should count.
        addGenre(resolver, "rock", 1, 2, ring);
        addGenre(resolver, "Jazz", 2);
        // This genre has no members and must not be listed.
        addGenre(resolver, "Empty");

        RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("terms_of_use", true).putBoolean(SetupWelcomeActivity.KEY_SKIP_SETUP_WIZARD, true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GenresFragment fragment = GenresFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, GenresFragment.TAG).commitNow();

        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Polls while the adapter is unset or empty, up to about 5 s of combined looper time and
        // sleep.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        ListAdapter adapter = list.getAdapter();
        // The counts work out this way: Jazz has track 2, rock has tracks 1 and 2, and only track
        // 3, Evening, is in no genre, so the unknown row counts 1.
        String[][] rows = {{"Jazz", "1"}, {"rock", "2"}, {activity.getString(R.string.genre_unknown), "1"}};
        assertEquals(rows.length, adapter.getCount());
        for (int i = 0; i < rows.length; i++) {
            Cursor row = (Cursor) adapter.getItem(i);
            assertEquals(rows[i][0], row.getString(row.getColumnIndex(MediaStore.Audio.Genres.NAME)));
            // Counts are read from the cursor's count column and compared as strings.
            assertEquals(rows[i][1], row.getString(row.getColumnIndex(MediaStore.Audio.Genres.Members._COUNT)));
        }
        // The unknown row is recognised by -2 in its first column.
        assertTrue(((Cursor) adapter.getItem(2)).getLong(0) == -2L);
    }
}
