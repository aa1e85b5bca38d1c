/*
 * Tests MusicCurationManager, a process-wide singleton that reads the phone's tracks through the
 * media provider. It counts as registered only the tracks whose MP3 tags it recognises and builds
 * mood, genre, tempo and more-like-this lists from them. Each test registers a provider and writes
 * tagged files with AppHost.writeMp3 before inserting them. It then calls init and getGnAlbumInfo
 * before asking for lists. Answers come through the main-looper handler as a what code, a type and
 * a result list, which next and titles read back in order. Static state is reset by reflection
 * between tests and to mimic a restart.
 */
package com.lge.media.lgbluetoothremote2015.musiccover;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCoverFragment.TempoLevel1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicCurationManagerTest {
    private Application mApp;
    /**
     * Holds copies of the posted messages, oldest first.
     */
    private final List<Message> mMessages = new ArrayList<Message>();
    // The handler on top of the manager's stack, as MusicCoverFragment's is.
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Keeps a copy because the looper recycles the original once handleMessage returns.
            mMessages.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        // The reset comes before the application is read, so no manager left over from an earlier
        // test is reused.
        restartProcess();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** The manager is a process-wide singleton; each test, and a restart, is a new process for it. */
    private static void restartProcess() throws Exception {
        // Clears the cached instance through reflection and then the init and locale-loading
        // flags, so the next getInstance call builds a new manager.
        Field instance = MusicCurationManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        MusicCurationManager.setInit(false);
        MusicCurationManager.setLoadingLocale(false);
    }

    private long addTrack(String title, String genre, String mood, int bpm) throws Exception {
        // The file's tags carry the genre, mood and tempo; the media row points at that file, and
        // the new row id is returned.
        File file = AppHost.writeMp3(new File(mApp.getCacheDir(), title + ".mp3"), 4, genre, mood, bpm);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ALBUM, "Tagged");
        values.put(MediaStore.Audio.Media.ARTIST, "Artist");
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        Uri uri = mApp.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Adds a genre row and then one member row per track id, in the same way as the genres test.
     */
    private void addGenre(String name, long... members) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Genres.NAME, name);
        Uri genre = mApp.getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values);
        for (long member : members) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Audio.Genres.Members.AUDIO_ID, member);
            mApp.getContentResolver().insert(MediaStore.Audio.Genres.Members.getContentUri("external",
                    Long.parseLong(genre.getLastPathSegment())), row);
        }
    }

    /** Waits for the next message the manager posts to the handler. */
    private Message next() throws Exception {
        // Polls up to 1000 rounds of 10 ms looper time plus sleep, fails if nothing has arrived,
        // and takes the oldest message.
        for (int i = 0; i < 1000 && mMessages.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("no message from the manager", !mMessages.isEmpty());
        return mMessages.remove(0);
    }

    /** Titles of a 202 of the given type, or empty for the 205 of that type. */
    private Set<String> titles(int type) throws Exception {
        Message message = next();
        assertEquals(type, message.getData().getInt("type"));
        assertEquals(0, message.arg1);
        List<Track> result = message.getData().getParcelableArrayList("result");
        // The what code must be 205 exactly when the result is empty and 202 otherwise, and arg1
        // must be 0.
        assertEquals(result.isEmpty() ? 205 : 202, message.what);
        // Collecting into a set keeps the assertions independent of list order.
        Set<String> titles = new HashSet<String>();
        for (Track track : result) {
            titles.add(track.getTitle());
        }
        return titles;
    }

    private static Set<String> set(String... titles) {
        return new HashSet<String>(Arrays.asList(titles));
    }

    /** Starts the manager as MediaActivity does and runs the search to its 203. */
    private MusicCurationManager startAndSearch() throws Exception {
        // setNotUse(false) and the default locale database come before init; init must answer 200
        // and getGnAlbumInfo 203 before any list is requested.
        MusicCurationManager manager = MusicCurationManager.getInstance(mApp, mHandler);
        manager.setNotUse(false);
        manager.setDefaultLocaleDB();
        assertTrue(manager.init());
        assertEquals(200, next().what);
        manager.getGnAlbumInfo();
        assertEquals(203, next().what);
        return manager;
    }

    @Test
    public void musicCoverListsAreDrawnFromTheTracksTags() throws Exception {
        // The provider is registered under the media authority before any track is inserted.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        long sunrise = addTrack("Sunrise", "Rock", "Sunny day", 130);
        long drive = addTrack("Drive", "Rock", "Party", 125);
        long blue = addTrack("Blue", "Jazz", "Calm", 70);
        addGenre("Rock", sunrise, drive);
        addGenre("Jazz", blue);
        MusicCurationManager manager = startAndSearch();

        manager.generateRecommendMoodPlayList(0, 1);                 // "Sunny day"
        assertEquals(set("Sunrise"), titles(50));
        manager.generateRecommendGenrePlayList(0, new String[]{"7"}); // the phone's first genre
        // Rock holds Sunrise and Drive.
        assertEquals(set("Sunrise", "Drive"), titles(51));
        manager.generateRecommendTempoPlayList(0, new TempoLevel1[]{TempoLevel1.SLOW});
        // At 70 bpm, Blue is the only slow track.
        assertEquals(set("Blue"), titles(52));
        Track seed = Track.getEmptyTrack();
        // The seed is read back from Sunrise's media row.
        seed.retrieveTrackInfoForMoodStation(mApp.getContentResolver(), sunrise);
        manager.generateRecommendMoreLikeThisPlayList(0, Collections.singletonList(seed));
        // Drive shares the seed's Rock genre, and the seed itself is not returned.
        assertEquals(set("Drive"), titles(53));
        manager.generateRecommendMoodPlayList(0, 11);                // "Rainy day": none
        // An empty list arrives as 205 with type 50.
        assertEquals(set(), titles(50));
    }

    /**
     * Stands in as a media provider that answers every query and insert with null.
     */
    public static class UnavailableMediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Test
    public void searchAndInitFailuresAreReported() throws Exception {
        // The media provider answers no cursor: the search cannot read the phone's tracks.
        Robolectric.setupContentProvider(UnavailableMediaProvider.class, "media");
        MusicCurationManager manager = MusicCurationManager.getInstance(mApp, mHandler);
        manager.setNotUse(false);
        // Without a cursor, init returns false and posts 206, and the search that follows posts
        // 207.
        assertTrue(!manager.init());
        assertEquals(206, next().what);
        manager.getGnAlbumInfo();
        assertEquals(207, next().what);
    }

    @Test
    public void matchingRulesOfMoodTempoAndLikeness() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        addTrack("Mixed", "Pop", "party; Sunny-Day", 90);   // two moods, tempo on the medium bound
        long edge = addTrack("Edge", "Jazz", "Calm", 119);            // medium, upper bound
        addTrack("Quick", "Jazz", "Gentle", 120);          // fast from 120
        addTrack("Untagged", null, null, 0);               // not recognised
        // Untagged is inserted but not registered, as the count of 3 below confirms.
        MusicCurationManager manager = startAndSearch();

        // Mixed matches both 1 and 3 even though its tag differs from the mood names in case and
        // separators.
        manager.generateRecommendMoodPlayList(0, 1);       // "Sunny day" within a list of moods
        assertEquals(set("Mixed"), titles(50));
        manager.generateRecommendMoodPlayList(0, 3);       // "Party"
        assertEquals(set("Mixed"), titles(50));
        manager.generateRecommendTempoPlayList(0, new TempoLevel1[]{TempoLevel1.MEDIUM});
        // These are both sides of the medium bound: 90 and 119 count as medium, and 120 falls in
        // fast.
        assertEquals(set("Mixed", "Edge"), titles(52));
        manager.generateRecommendTempoPlayList(0, new TempoLevel1[]{TempoLevel1.FAST});
        assertEquals(set("Quick"), titles(52));
        // With no genre chosen, the genre of most registered tracks.
        manager.generateRecommendGenrePlayList(0, null);
        // Jazz has Edge and Quick, while Pop has only Mixed; this test inserts no genre rows.
        assertEquals(set("Edge", "Quick"), titles(51));
        // A shared genre alone qualifies; a shared tempo level alone does not.
        Track seed = Track.getEmptyTrack();
        seed.retrieveTrackInfoForMoodStation(mApp.getContentResolver(), edge);
        manager.generatePlayerMoreLikeThisPlayList(0, seed);
        // With Edge as the seed, Quick shares Jazz and is returned, while Mixed shares only the
        // medium tempo level and is not.
        assertEquals(set("Quick"), titles(53));
        assertEquals(3, manager.getMusicIdDBRegisterFullCount());

        // Asleep, lists are kept for the cover but not posted.
        manager.setMessageSleepMode(true);
        // Clears the kept lists so the single Calm result can be recognised.
        manager.clearMusicCoverInfo();
        manager.generateRecommendMoodPlayList(0, 8);       // "Calm"
        // Polls the kept list in real time without idling the looper; idling afterwards must then
        // deliver no message.
        for (int i = 0; i < 100 && manager.getResultTrackList(50).size() != 1; i++) {
            Thread.sleep(10);
        }
        assertEquals("Edge", manager.getResultTrackList(50).get(0).getTitle());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mMessages.isEmpty());

        // After a restart the registered tracks are read back without a new search.
        restartProcess();
        // The new instance gets no init and no search, yet the Gentle list still finds Quick from
        // the earlier registration.
        manager = MusicCurationManager.getInstance(mApp, mHandler);
        manager.generateRecommendMoodPlayList(0, 2);       // "Gentle"
        assertEquals(set("Quick"), titles(50));
    }

    @Test
    public void moreLikeThisMatchesOneOfTheSeedsMoods() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        long mixed = addTrack("Mixed", "Pop", "party; Sunny-Day", 90);   // two moods, medium tempo
        addTrack("Dance", "Jazz", "Party", 100);           // one of the seed's moods and its tempo level
        addTrack("Edge", "Jazz", "Calm", 119);             // its tempo level alone
        MusicCurationManager manager = startAndSearch();

        Track seed = Track.getEmptyTrack();
        // The seed is Mixed: Pop, with the moods party and Sunny day, at a medium tempo.
        seed.retrieveTrackInfoForMoodStation(mApp.getContentResolver(), mixed);
        manager.generateRecommendMoreLikeThisPlayList(0, Collections.singletonList(seed));
        // Dance shares Party and the tempo level and is returned; Edge shares only the tempo level
        // and is left out.
        assertEquals(set("Dance"), titles(53));
    }
}
