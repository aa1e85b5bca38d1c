/*
 * Process-wide singleton, built with the first context passed to getInstance, that keeps
 * recognised track data in mMusicIdDB: a map from MediaStore audio id to GnTrack, saved as a
 * properties file in the app's files directory. The search runs on a thread of its own and is the
 * only place that adds or prunes entries. Every playlist request is queued on one single-thread
 * executor that also runs loadLocale, so requests finish in the order made and see the genre list
 * as it was last loaded. Each playlist comes from findTracks or findMoreLikeThis and is turned
 * into Track objects by sendResult. The map, the result lists and the handler stack are each
 * locked while used.
 */
package com.lge.media.lgbluetoothremote2015.musiccover;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.gracenote.gnsdk.GnList;
import com.gracenote.gnsdk.GnLookupMode;
import com.gracenote.gnsdk.GnRegion;
import com.gracenote.gnsdk.GnTrack;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCoverFragment.TempoLevel1;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the music cover, mood station, genre, tempo and more-like-this playlists out of the
 * phone's tracks. A search recognises every track once (GnTrack) and registers its genre, mood
 * and tempo in the local music id database; the playlists are then drawn from that database.
 * Results go to the handler on top of the handler stack: 200 locale loaded, 206 init failed,
 * 201 enough tracks registered, 203 search done, 207 search failed, and per list 202 (tracks under
 * "type" and "result") or 205 (empty), with the caller's target in arg1.
 */
public class MusicCurationManager {

    public static final GnLookupMode kLookupModeOnline = GnLookupMode.kLookupModeOnline;
    public static final GnLookupMode kLookupModeLocal = GnLookupMode.kLookupModeLocal;

    /**
     * Its presence in the files directory is what init checks; loadLocale builds the genre list
     * from it.
     */
    private static final String LIST_DB_NAME = "gn_lists.gdb";
    private static final String MUSIC_ID_DB_NAME = "gn_music_id.gdb";
    /**
     * Set once a search has run to the end; afterwards 201 is no longer posted.
     */
    private static final String KEY_COMPLETE_SEARCHING = "music_curation_complete_searching";
    /**
     * The number of tracks recognised in one search at which 201 is posted.
     */
    private static final int MIN_REGISTER_COUNT = 20;
    /**
     * Cap on every playlist except the per-emotion lists, which are unlimited.
     */
    private static final int MAX_PLAYLIST_SIZE = 25;

    private static MusicCurationManager sInstance;
    private static boolean sInit = false;
    /**
     * Keeps a second loadLocale from being queued while one is still pending.
     */
    private static boolean sLoadingLocale = false;

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final Stack<Handler> mHandlerStack = new Stack<Handler>();
    /**
     * With an empty stack, messages go to this main-looper handler, which has no callback, so they
     * are dropped.
     */
    private final Handler mEmptyHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs loadLocale and every generate request one after another.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Random mRandom = new Random();
    /**
     * Keeps insertion order, so iteration and the saved file follow the order in which tracks were
     * first registered.
     */
    private final Map<Long, GnTrack> mMusicIdDB = new LinkedHashMap<Long, GnTrack>();
    /**
     * Lists kept for target 0, keyed by their type.
     */
    private final Map<Integer, List<Track>> mResultTrackLists = new HashMap<Integer, List<Track>>();

    private GnList mGenreList;
    private List<String> mLocalGenres = new ArrayList<String>();
    private GnLookupMode mLookupMode = kLookupModeOnline;
    private GnRegion mRegion = GnRegion.kRegionGlobal;
    /**
     * Non-null while a search runs; getGnAlbumInfo ignores calls while it is set.
     */
    private volatile Runnable mAlbumIDRunnable;
    private volatile int mMusicIdDBRegisterFullCount;
    private boolean mNotUse;
    private volatile boolean mSearching;
    private boolean mSearchFail;
    private volatile boolean mMusicIdSearchCancel;
    private boolean mCompleteFirstSearching;
    private volatile boolean mMessageSleepMode;
    /**
     * True when the last search's MediaStore query returned no music rows.
     */
    private volatile boolean mZeroTrack;

    private MusicCurationManager(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
        // The saved database is read on the caller's thread, and the count starts at its size.
        loadMusicIdDB();
        mMusicIdDBRegisterFullCount = mMusicIdDB.size();
    }

    /**
     * Later calls keep the first context; each call moves the given handler to the top of the
     * stack.
     */
    public static synchronized MusicCurationManager getInstance(Context context, Handler handler) {
        if (sInstance == null) {
            sInstance = new MusicCurationManager(context);
        }
        sInstance.setCurrentHandler(handler);
        return sInstance;
    }

    public static boolean checkInit() {
        return sInit;
    }

    public static void setInit(boolean init) {
        sInit = init;
    }

    public static void setLoadingLocale(boolean loadingLocale) {
        sLoadingLocale = loadingLocale;
    }

    // The handler stack: the top handler receives every message, as with the BT handler stack.
    public Handler getHandler() {
        synchronized (mHandlerStack) {
            return mHandlerStack.isEmpty() ? mEmptyHandler : mHandlerStack.peek();
        }
    }

    /**
     * Removing the handler first means it appears at most once and always ends up on top.
     */
    public void setCurrentHandler(Handler handler) {
        synchronized (mHandlerStack) {
            mHandlerStack.remove(handler);
            mHandlerStack.push(handler);
        }
    }

    /**
     * Removes the handler wherever it sits in the stack; handlers above it stay.
     */
    public void setLastHandler(Handler handler) {
        synchronized (mHandlerStack) {
            mHandlerStack.remove(handler);
        }
    }

    // Removes the activity's handler and every handler pushed after it.
    public void setClearCurrentActivityHandler(Handler handler) {
        // With stack [A, B, C] and handler B at index 1, C and B are popped and [A] remains. A
        // handler not in the stack gives index -1, and nothing is popped.
        synchronized (mHandlerStack) {
            int index = mHandlerStack.indexOf(handler);
            while (index > -1 && mHandlerStack.size() > index) {
                mHandlerStack.pop();
            }
        }
    }

    public void clearHandlerStack() {
        synchronized (mHandlerStack) {
            mHandlerStack.clear();
        }
    }

    private void sendMessage(int what) {
        Handler handler = getHandler();
        handler.sendMessage(handler.obtainMessage(what));
    }

    // The list database the SDK reads its genre names from. Init is refused without it.
    public void setDefaultLocaleDB() {
        // createNewFile does nothing when the file already exists, so an existing list database is
        // never overwritten.
        try {
            new File(mContext.getFilesDir(), LIST_DB_NAME).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean init() {
        // Without the list database, 206 is posted and sInit stays as it was.
        if (!new File(mContext.getFilesDir(), LIST_DB_NAME).exists()) {
            sendMessage(206);
            return false;
        }
        // sInit is set before the locale has loaded; loadLocale clears it again if loading fails.
        sInit = true;
        loadLocale();
        return true;
    }

    // Loads the genre list and region for the current locale, then posts 200 (or 206).
    public void loadLocale() {
        if (sLoadingLocale) {
            return;
        }
        sLoadingLocale = true;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Region is worked out from the default locale's country and time zone.
                    mRegion = getRegionOf(Locale.getDefault().getCountry(), TimeZone.getDefault().getID());
                    mLocalGenres = readLocalGenres();
                    mGenreList = new GnList(new File(mContext.getFilesDir(), LIST_DB_NAME));
                    // commit writes the preference synchronously, which is fine on the executor
                    // thread.
                    mPreferences.edit().putString("music_curation_language", Locale.getDefault().getLanguage()).commit();
                    sendMessage(200);
                } catch (IOException e) {
                    BTLogcat.getInstance().Log(1, "MusicCurationManager, loadLocale() failed : " + e);
                    sInit = false;
                    // A failure marks the manager uninitialised, so checkInit reports false until
                    // init succeeds again.
                    sendMessage(206);
                } finally {
                    sLoadingLocale = false;
                }
            }
        });
    }

    /**
     * Country rules are checked before time zones: "GB" with Europe/London gives Europe, "CA" with
     * America/Toronto gives Global, and "MX" with America/Mexico_City gives Latin America.
     */
    private static GnRegion getRegionOf(String country, String timeZone) {
        if (country.equals("US")) return GnRegion.kRegionUS;
        if (country.equals("KR")) return GnRegion.kRegionKorea;
        if (country.equals("CN")) return GnRegion.kRegionChina;
        if (country.equals("TW") || country.equals("HK")) return GnRegion.kRegionTaiwan;
        if (country.equals("JP")) return GnRegion.kRegionJapan;
        if (country.equals("IN")) return GnRegion.kRegionIndia;
        if (timeZone.startsWith("Europe/")) return GnRegion.kRegionEurope;
        if (timeZone.startsWith("America/") && !country.equals("CA")) return GnRegion.kRegionLatinAmerica;
        return GnRegion.kRegionGlobal;
    }

    // The phone's genres, the one with the most tracks first.
    private List<String> readLocalGenres() {
        final Map<String, Integer> counts = new HashMap<String, Integer>();
        Cursor genres = mContext.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null, null);
        if (genres != null) {
            while (genres.moveToNext()) {
                Cursor members = mContext.getContentResolver().query(
                        MediaStore.Audio.Genres.Members.getContentUri("external", genres.getLong(0)),
                        new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null);
                String name = genres.getString(1);
                if (members != null) {
                    // Blank names and genres without members are skipped; two genres whose trimmed
                    // names match keep the later one's count.
                    if (name != null && !name.trim().isEmpty() && members.getCount() > 0) {
                        counts.put(name.trim(), members.getCount());
                    }
                    members.close();
                }
            }
            genres.close();
        }
        List<String> names = new ArrayList<String>(counts.keySet());
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // With rock 12 and jazz 5 members, rock sorts first; equal counts fall back to
                // case-insensitive name order.
                int byCount = counts.get(rhs) - counts.get(lhs);
                return byCount != 0 ? byCount : lhs.compareToIgnoreCase(rhs);
            }
        });
        return names;
    }

    public String getGenreName(long id) {
        try {
            // Returns "" when the genre list is not loaded or the lookup fails, and callers treat
            // "" as no genre.
            return mGenreList == null ? "" : mGenreList.elementName(id, mLocalGenres);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public GnRegion getRegion() {
        return mRegion;
    }

    public GnLookupMode getLookupMode() {
        return mLookupMode;
    }

    public void setLookupMode(GnLookupMode lookupMode) {
        mLookupMode = lookupMode;
    }

    // Starts the search: every track of the phone is recognised and registered in the music id
    // database. 201 is posted once MIN_REGISTER_COUNT tracks are registered, 203 at the end.
    public void getGnAlbumInfo() {
        if (mNotUse || mAlbumIDRunnable != null) {
            return;
        }
        // The flags are set before the thread starts, so isSearching is already true when this
        // call returns.
        mSearching = true;
        mSearchFail = false;
        mMusicIdSearchCancel = false;
        mAlbumIDRunnable = new Runnable() {
            @Override
            public void run() {
                searchMusicId();
            }
        };
        new Thread(mAlbumIDRunnable).start();
    }

    private void searchMusicId() {
        // Only rows that MediaStore marks as music are searched.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        // On a failed query the search state is reset, so a later call can start a new search.
        if (cursor == null) {
            mSearching = false;
            mAlbumIDRunnable = null;
            sendMessage(207);
            return;
        }
        Set<Long> found = new HashSet<Long>();
        mZeroTrack = cursor.getCount() == 0;
        // The count keeps the database's size from before, or climbs from zero after
        // initMusicIdDBRegisterFullCount.
        while (!mMusicIdSearchCancel && cursor.moveToNext()) {
            // A null result means the file was not recognised; it is left out of found and the
            // database is not touched for it.
            GnTrack gnTrack = GnTrack.identify(cursor.getString(1));
            if (gnTrack != null) {
                found.add(cursor.getLong(0));
                synchronized (mMusicIdDB) {
                    // Replaces any earlier entry for the same media id with the fresh result.
                    mMusicIdDB.put(cursor.getLong(0), gnTrack);
                }
                mMusicIdDBRegisterFullCount = Math.max(mMusicIdDBRegisterFullCount, found.size());
                // The set grows by one at a time, so the equality fires once per search, and never
                // after a complete search has been recorded.
                if (found.size() == MIN_REGISTER_COUNT && !hasCompleteSearchingFlag()) {
                    sendMessage(201);
                }
            }
        }
        cursor.close();
        boolean cancelled = mMusicIdSearchCancel;
        if (!cancelled) {
            synchronized (mMusicIdDB) {
                // Tracks that no longer turned up are dropped only after a full search; a
                // cancelled search keeps old entries and saves nothing.
                mMusicIdDB.keySet().retainAll(found);
                mMusicIdDBRegisterFullCount = mMusicIdDB.size();
            }
            saveMusicIdDB();
            mPreferences.edit().putBoolean(KEY_COMPLETE_SEARCHING, true).commit();
        }
        // Clearing mAlbumIDRunnable lets getGnAlbumInfo start a new search; after a cancel no 203
        // is posted.
        mSearching = false;
        mMusicIdSearchCancel = false;
        mAlbumIDRunnable = null;
        if (!cancelled) {
            sendMessage(203);
        }
    }

    private void loadMusicIdDB() {
        File file = new File(mContext.getFilesDir(), MUSIC_ID_DB_NAME);
        if (!file.exists()) {
            return;
        }
        Properties properties = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String id : properties.stringPropertyNames()) {
            // Each entry is "tempo<TAB>genre<TAB>mood".
            String[] values = properties.getProperty(id).split("\t", 3);
            // Entries without two tabs are skipped. Because the split stops at three parts, a mood
            // that contains tabs stays whole.
            if (values.length == 3) {
                mMusicIdDB.put(Long.parseLong(id), new GnTrack(values[1], values[2], Integer.parseInt(values[0])));
            }
        }
    }

    private void saveMusicIdDB() {
        Properties properties = new Properties();
        synchronized (mMusicIdDB) {
            for (Map.Entry<Long, GnTrack> entry : mMusicIdDB.entrySet()) {
                GnTrack gnTrack = entry.getValue();
                // Writes the tempo, genre and mood fields that loadMusicIdDB reads back.
                properties.setProperty(String.valueOf(entry.getKey()),
                        gnTrack.tempo() + "\t" + gnTrack.genre() + "\t" + gnTrack.mood());
            }
        }
        try {
            OutputStream out = new FileOutputStream(new File(mContext.getFilesDir(), MUSIC_ID_DB_NAME));
            try {
                properties.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Runnable getAlbumIDRunnable() {
        return mAlbumIDRunnable;
    }

    public int getMusicIdDBRegisterFullCount() {
        return mMusicIdDBRegisterFullCount;
    }

    public void initMusicIdDBRegisterFullCount() {
        mMusicIdDBRegisterFullCount = 0;
    }

    public boolean hasCompleteSearchingFlag() {
        return mPreferences.getBoolean(KEY_COMPLETE_SEARCHING, false);
    }

    public boolean isNotUse() {
        return mNotUse;
    }

    public void setNotUse(boolean notUse) {
        mNotUse = notUse;
    }

    public boolean isSearching() {
        return mSearching;
    }

    public boolean isSearchFail() {
        return mSearchFail;
    }

    public void setSearchFail(boolean searchFail) {
        mSearchFail = searchFail;
    }

    public boolean isMusicIdSearchCancel() {
        return mMusicIdSearchCancel;
    }

    public void setMusicIdSearchCancel(boolean cancel) {
        mMusicIdSearchCancel = cancel;
    }

    public boolean isCompleteFirstSearching() {
        return mCompleteFirstSearching;
    }

    public void setCompleteFirstSearching(boolean complete) {
        mCompleteFirstSearching = complete;
    }

    // While asleep no screen waits for playlists, so 202 and 205 are not posted.
    public boolean isMessageSleepMode() {
        return mMessageSleepMode;
    }

    public void setMessageSleepMode(boolean sleepMode) {
        mMessageSleepMode = sleepMode;
    }

    public boolean isZeroTrack() {
        return mZeroTrack;
    }

    // The last music cover lists: 50 mood, 51 genre, 52 tempo, 53 more like this.
    public List<Track> getResultTrackList(int type) {
        synchronized (mResultTrackLists) {
            List<Track> result = mResultTrackLists.get(type);
            // A type with no stored list gives a new empty list, not null.
            return result != null ? result : new ArrayList<Track>();
        }
    }

    public void clearMusicCoverInfo() {
        synchronized (mResultTrackLists) {
            mResultTrackLists.clear();
        }
    }

    public void generateRecommendMoodPlayList(final int target, final int moodIndex) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String[] emotions = getEmotionNames();
                int index = moodIndex;
                // With no mood chosen, one is drawn from those that have tracks.
                if (index < 0 || index >= emotions.length) {
                    List<Integer> candidates = new ArrayList<Integer>();
                    for (int i = 0; i < emotions.length; i++) {
                        // Each candidate check runs a full findTracks over the database.
                        if (!findTracks(emotions[i], null, -1).isEmpty()) {
                            candidates.add(i);
                        }
                    }
                    index = candidates.isEmpty() ? -1 : candidates.get(mRandom.nextInt(candidates.size()));
                }
                // With no mood that has tracks, an empty list is sent, which posts 205.
                sendResult(target, 50, index < 0 ? new ArrayList<Long>() : findTracks(emotions[index], null, -1), MAX_PLAYLIST_SIZE);
            }
        });
    }

    public void generateRecommendGenrePlayList(final int target, final String[] genreIds) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Set<String> genres = new HashSet<String>();
                if (genreIds != null) {
                    for (String id : genreIds) {
                        try {
                            // Ids that do not parse, or that map to "", are skipped.
                            String name = getGenreName(Long.parseLong(id));
                            if (!name.isEmpty()) {
                                genres.add(name.toLowerCase(Locale.getDefault()));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // With no genre chosen, the genre of the most registered tracks is used.
                if (genres.isEmpty()) {
                    String topGenre = getTopGenre();
                    if (topGenre != null) {
                        genres.add(topGenre);
                    }
                }
                // If even the fallback found no genre, the empty set matches no track and 205 is
                // posted.
                sendResult(target, 51, findTracks(null, genres, -1), MAX_PLAYLIST_SIZE);
            }
        });
    }

    public void generateRecommendTempoPlayList(final int target, final TempoLevel1[] tempoLevels) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // One of the given tempo levels that has tracks is drawn at random.
                List<Long> result = new ArrayList<Long>();
                List<TempoLevel1> levels = new ArrayList<TempoLevel1>();
                Collections.addAll(levels, tempoLevels);
                // Shuffling gives each given level that has tracks an equal chance; an empty
                // tempoLevels array leaves the result empty.
                Collections.shuffle(levels, mRandom);
                for (TempoLevel1 level : levels) {
                    result = findTracks(null, null, level.ordinal());
                    if (!result.isEmpty()) {
                        break;
                    }
                }
                sendResult(target, 52, result, MAX_PLAYLIST_SIZE);
            }
        });
    }

    public void generateRecommendMoreLikeThisPlayList(final int target, final List<Track> seedTracks) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<Long> seeds = new ArrayList<Long>();
                if (seedTracks != null) {
                    for (Track track : seedTracks) {
                        // Seeds are media ids; a seed that is not registered adds no scoring but
                        // is still excluded from the results.
                        seeds.add(track.getMediaId());
                    }
                } else {
                    // With no seed, a registered track is drawn at random.
                    synchronized (mMusicIdDB) {
                        List<Long> ids = new ArrayList<Long>(mMusicIdDB.keySet());
                        if (!ids.isEmpty()) {
                            seeds.add(ids.get(mRandom.nextInt(ids.size())));
                        }
                    }
                }
                sendResult(target, 53, findMoreLikeThis(seeds), MAX_PLAYLIST_SIZE);
            }
        });
    }

    public void generatePlayerMoreLikeThisPlayList(final int target, final Track track) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<Long> seeds = new ArrayList<Long>();
                if (track != null) {
                    seeds.add(track.getMediaId());
                }
                // A null track means no seeds, so the list is empty and 205 is posted.
                sendResult(target, 53, findMoreLikeThis(seeds), MAX_PLAYLIST_SIZE);
            }
        });
    }

    // One list per mood station emotion, its index as the type.
    public void generateEmotionPlayList(final int target) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String[] emotions = getEmotionNames();
                for (int i = 0; i < emotions.length; i++) {
                    // The type is the emotion's index, 0 upward, rather than one of the 50 to 53
                    // list types.
                    sendResult(target, i, findTracks(emotions[i], null, -1), Integer.MAX_VALUE);
                }
            }
        });
    }

    private String[] getEmotionNames() {
        // The order of this resource array fixes the emotion indexes that moodIndex and
        // generateEmotionPlayList use.
        TypedArray typedArray = mContext.getResources().obtainTypedArray(R.array.mood_category_name);
        String[] names = new String[typedArray.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = typedArray.getString(i);
        }
        typedArray.recycle();
        return names;
    }

    private static String normalize(String text) {
        // Lowercases and drops every character that is not a letter or digit, e.g. "Peaceful &
        // Calm!" becomes "peacefulcalm".
        return text == null ? "" : text.toLowerCase(Locale.getDefault()).replaceAll("[^\\p{L}\\p{N}]", "");
    }

    // A track's mood tag may list several moods.
    private static boolean hasMood(GnTrack gnTrack, String emotion) {
        for (String mood : gnTrack.mood().split("[;,/]")) {
            // A mood of "Sad / Blue" splits into "Sad " and " Blue", so the emotion "blue"
            // matches.
            if (!normalize(mood).isEmpty() && normalize(mood).equals(normalize(emotion))) {
                return true;
            }
        }
        return false;
    }

    // Tempo levels in order: slow under 90, medium under 120, fast from 120 beats per minute.
    private static int getTempoLevel(int bpm) {
        // 0 or a negative value means no known tempo. 89 is slow, 90 medium, 119 medium and 120
        // fast.
        if (bpm <= 0) return -1;
        return bpm < 90 ? TempoLevel1.SLOW.ordinal() : bpm < 120 ? TempoLevel1.MEDIUM.ordinal() : TempoLevel1.FAST.ordinal();
    }

    // Registered tracks matching every given criterion (null or -1 means any), in random order.
    private List<Long> findTracks(String emotion, Set<String> genres, int tempoLevel) {
        List<Long> result = new ArrayList<Long>();
        synchronized (mMusicIdDB) {
            for (Map.Entry<Long, GnTrack> entry : mMusicIdDB.entrySet()) {
                GnTrack gnTrack = entry.getValue();
                // A non-null genre set is compared with the lowercased genre, so an empty set
                // matches no track.
                if ((emotion == null || hasMood(gnTrack, emotion))
                        && (genres == null || genres.contains(gnTrack.genre().toLowerCase(Locale.getDefault())))
                        && (tempoLevel < 0 || getTempoLevel(gnTrack.tempo()) == tempoLevel)) {
                    result.add(entry.getKey());
                }
            }
        }
        // Shuffled so that trimming to the limit in sendResult picks different tracks each time.
        Collections.shuffle(result, mRandom);
        return result;
    }

    private String getTopGenre() {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        String topGenre = null;
        synchronized (mMusicIdDB) {
            for (GnTrack gnTrack : mMusicIdDB.values()) {
                String genre = gnTrack.genre().toLowerCase(Locale.getDefault());
                if (genre.isEmpty()) {
                    continue;
                }
                counts.put(genre, counts.containsKey(genre) ? counts.get(genre) + 1 : 1);
                // Ties keep the genre that reached the lead first: with counts rock 3 and pop 3,
                // whichever reached 3 first stays on top.
                if (topGenre == null || counts.get(genre) > counts.get(topGenre)) {
                    topGenre = genre;
                }
            }
        }
        return topGenre;
    }

    // Tracks like the seeds: a shared genre counts two, a shared mood or tempo level one each, and
    // a track needs two to qualify. The best come first.
    private List<Long> findMoreLikeThis(List<Long> seeds) {
        final Map<Long, Integer> scores = new HashMap<Long, Integer>();
        synchronized (mMusicIdDB) {
            List<GnTrack> seedTracks = new ArrayList<GnTrack>();
            for (Long seed : seeds) {
                if (mMusicIdDB.containsKey(seed)) {
                    seedTracks.add(mMusicIdDB.get(seed));
                }
            }
            for (Map.Entry<Long, GnTrack> entry : mMusicIdDB.entrySet()) {
                // The seeds themselves never appear in the result.
                if (seeds.contains(entry.getKey())) {
                    continue;
                }
                GnTrack gnTrack = entry.getValue();
                int best = 0;
                for (GnTrack seedTrack : seedTracks) {
                    int score = 0;
                    if (!gnTrack.genre().isEmpty() && gnTrack.genre().equalsIgnoreCase(seedTrack.genre())) score += 2;
                    // Each seed adds at most one mood point, however many of its moods match.
                    for (String seedMood : seedTrack.mood().split("[;,/]")) {
                        if (!normalize(seedMood).isEmpty() && hasMood(gnTrack, seedMood)) {
                            score++;
                            break;
                        }
                    }
                    // A track with no known tempo never earns the tempo point.
                    if (getTempoLevel(gnTrack.tempo()) >= 0 && getTempoLevel(gnTrack.tempo()) == getTempoLevel(seedTrack.tempo())) score++;
                    best = Math.max(best, score);
                }
                // A shared genre alone qualifies with 2, as do mood plus tempo; a shared mood or
                // tempo alone does not. The score kept is the best over all seeds.
                if (best >= 2) {
                    scores.put(entry.getKey(), best);
                }
            }
        }
        List<Long> result = new ArrayList<Long>(scores.keySet());
        Collections.shuffle(result, mRandom);
        // Collections.sort is stable, so tracks with equal scores keep the shuffled order and ties
        // come out in random order.
        Collections.sort(result, new Comparator<Long>() {
            @Override
            public int compare(Long lhs, Long rhs) {
                return scores.get(rhs) - scores.get(lhs);
            }
        });
        return result;
    }

    // Builds at most limit tracks from MediaStore and posts 202, or 205 when there are none.
    private void sendResult(int target, int type, List<Long> mediaIds, int limit) {
        ArrayList<Track> result = new ArrayList<Track>();
        for (Long mediaId : mediaIds) {
            Track track = Track.getEmptyTrack();
            track.retrieveTrackInfoForMoodStation(mContext.getContentResolver(), mediaId);
            // Ids whose lookup leaves the media id at -1 are left out, and the limit counts only
            // the tracks kept.
            if (track.getMediaId() != -1) {
                result.add(track);
            }
            if (result.size() >= limit) {
                break;
            }
        }
        // Only target 0 results are stored for getResultTrackList; they are stored even in sleep
        // mode.
        if (target == 0) {
            synchronized (mResultTrackLists) {
                mResultTrackLists.put(type, result);
            }
        }
        if (mMessageSleepMode) {
            return;
        }
        Handler handler = getHandler();
        // The caller's target travels in arg1 and arg2 is 0.
        Message message = handler.obtainMessage(result.isEmpty() ? 205 : 202, target, 0);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putParcelableArrayList("result", result);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
