/*
 * Saves a playback playlist and its resume state in a private SharedPreferences file, and rebuilds
 * them later. savePreferences first clears the file. It then writes the playlist size and one
 * group of keys for each track, each key ending in the track's list index. It also writes the
 * current track index, the position, and the shuffle and repeat settings read from
 * MediaPlayService. loadPreferences reads the size back, rebuilds each track from its indexed
 * keys, pushes shuffle and repeat back into MediaPlayService, and returns the rest in a
 * Preferences holder.
 */
package com.lge.media.lgbluetoothremote2015;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;

import java.util.ArrayList;
import java.util.List;

/**
 * MediaPreferences is putting Preference about Music playing and Playlist.<br>
 * <br>
 * <br>
 * +  Current Playing Track<br>
 * +  Current Playing Position<br>
 * +  Current Play Mode ( Shuffle, Repeat )<br>
 * +  Count of PlayList<br>
 * <br>
 * And when inserting function be called, it will be store informations for current playing.
 */

public class MediaPreferences {

    // /------------ Application preferences Start -----------/
    /**
     * Name of the shared preferences file<br>
     */
    public static final String PLAYLIST_PREFERENCES = "playlist_pref";
    public static final String KEY_CURRENT_TRACK = "media_preferences_current_track";
    public static final String KEY_CURRENT_POSITION = "media_preferences_current_position";
    /* Track */
    public static final String KEY_TRACK_ID_PREFIX = "media_preferences_track_id-";
    /**
     * Each prefix is completed with the track's zero-based playlist index; for example, the title
     * of the third track is stored under media_preferences_title-2.
     */
    public static final String KEY_TITLE_PREFIX = "media_preferences_title-";
    public static final String KEY_ALBUM_PREFIX = "media_preferences_album-";
    public static final String KEY_COVER_ART_PREFIX = "media_preferences_cover_art-";
    public static final String KEY_ARTIST_PREFIX = "media_preferences_artist-";
    public static final String KEY_DURATION_PREFIX = "media_preferences_duration-";
    public static final String KEY_ALBUM_ID_PREFIX = "media_preferences_album_id-";
    public static final String KEY_DATA_PATH_PREFIX = "media_preferences_data_path-";
    public static final String KEY_SIZE_PREFIX = "media_preferences_size-";
    public static final String KEY_MIME_TYPE_PREFIX = "media_preferences_mime_type-";
    /**
     * loadPreferences reads exactly this many indexed groups, so it must equal the number of
     * groups written in the same save.
     */
    public static final String KEY_PLAYLIST_SIZE = "media_preferences_playlist_size";
    public static final String KEY_SHUFFLE = "media_preferences_shuffle";
    public static final String KEY_REPEAT = "media_preferences_repeat";

    private SharedPreferences mSharedPreferences = null;

    public MediaPreferences(Context context) {
        // Every MediaPreferences instance works on the same app-private file named playlist_pref.
        mSharedPreferences = context.getSharedPreferences(PLAYLIST_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * store playlist informations
     * @param preferences Preferences what set by user
     */
    public void savePreferences(Preferences preferences) {
        List<Track> playlist = preferences.playlist;
        int currentTrack = preferences.currentTrack;

        // The editor is cleared before anything is written, so the save replaces the whole file.
        // Saving 3 tracks after an earlier save of 5 removes the keys for indices 3 and 4 instead
        // of leaving them stale.
        SharedPreferences.Editor editor = mSharedPreferences.edit().clear();

        // A null or empty playlist is stored as size 0, and loading then returns an empty list.
        if (null != playlist && playlist.size() > 0) {
            editor.putInt(KEY_PLAYLIST_SIZE, playlist.size());
            // Save List
            for ( int index = 0 ; index < playlist.size() ; index++ ) {
                Track track = playlist.get(index);
                // Save Track
                editor.putLong(KEY_TRACK_ID_PREFIX+index, track.getMediaId());
                editor.putString(KEY_TITLE_PREFIX+index, track.getTitle());
                editor.putString(KEY_ALBUM_PREFIX+index, track.getAlbumTitle());
                // When there is no cover art, no key is written. On load the missing key gives
                // a null Uri, so the track comes back without cover art.
                if (null != track.getCoverArt()) {
                    editor.putString(KEY_COVER_ART_PREFIX+index, track.getCoverArt().toString());
                }
                editor.putString(KEY_ARTIST_PREFIX+index, track.getArtist());
                editor.putLong(KEY_DURATION_PREFIX+index, track.getDuration());
                editor.putLong(KEY_ALBUM_ID_PREFIX+index, track.getAlbumId());
                // The path key is only written when a path exists. On load a missing key is read
                // as an empty string and parsed, so the track gets an empty Uri rather than null.
                if (null != track.getDataPath()) {
                    editor.putString(KEY_DATA_PATH_PREFIX+index, track.getDataPath().toString());
                }
                editor.putLong(KEY_SIZE_PREFIX+index, track.getDataSize());
                editor.putString(KEY_MIME_TYPE_PREFIX+index, track.getMimeType());
            }
        } else {
            editor.putInt(KEY_PLAYLIST_SIZE, 0);
        }
        editor.putInt(KEY_CURRENT_TRACK, currentTrack);
        editor.putLong(KEY_CURRENT_POSITION, preferences.position);
        // Shuffle and repeat come from MediaPlayService's static state, not from the Preferences
        // argument.
        editor.putBoolean(KEY_SHUFFLE, MediaPlayService.isShuffle());
        editor.putInt(KEY_REPEAT, MediaPlayService.getRepeatState().getValue());
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Load Playlist preferences what current MediaPlayService. saved Preference were retrieved.
     *
     * @return Preferences what set by user
     */
    public Preferences loadPreferences() {
        // Stays null only when no SharedPreferences object was obtained.
        Preferences preferences = null;

        if (null != mSharedPreferences) {
            // -1 means no current track was ever saved, so callers must allow an index outside the
            // list.
            int currentTrack = mSharedPreferences.getInt(KEY_CURRENT_TRACK, -1);
            int playlistSize = mSharedPreferences.getInt(KEY_PLAYLIST_SIZE, 0);
            long currentPosition = mSharedPreferences.getLong(KEY_CURRENT_POSITION, 0L);
            List<Track> playlist = new ArrayList<Track>(playlistSize);
            for ( int index = 0 ; index < playlistSize ; index++ ) {
                // A missing key falls back to a default: -1 for the ids, an empty string for text,
                // and 0 for duration and size.
                long trackId = mSharedPreferences.getLong(KEY_TRACK_ID_PREFIX+index, -1);
                String trackTitle = mSharedPreferences.getString(KEY_TITLE_PREFIX+index, "");
                String trackAlbumTitle = mSharedPreferences.getString(KEY_ALBUM_PREFIX+index, "");
                String trackCoverArtString = mSharedPreferences.getString(KEY_COVER_ART_PREFIX+index, null);
                Uri trackCoverArt = (null != trackCoverArtString) ? Uri.parse(trackCoverArtString) : null;
                String trackArtist = mSharedPreferences.getString(KEY_ARTIST_PREFIX+index, "");
                long trackDuration = mSharedPreferences.getLong(KEY_DURATION_PREFIX+index, 0);
                long trackAlbumId = mSharedPreferences.getLong(KEY_ALBUM_ID_PREFIX+index, -1);
                Uri trackDataPath = Uri.parse(mSharedPreferences.getString(KEY_DATA_PATH_PREFIX+index, ""));
                long trackSize = mSharedPreferences.getLong(KEY_SIZE_PREFIX+index, 0);
                String trackMimeType = mSharedPreferences.getString(KEY_MIME_TYPE_PREFIX+index, "");

                playlist.add(new Track(trackId, trackTitle, trackAlbumTitle,
                        trackCoverArt, trackArtist, trackDuration, trackAlbumId,
                        trackDataPath, trackSize, trackMimeType));
            }

            // Loading has side effects: it restores the global repeat and shuffle modes,
            // defaulting to repeat value 0 and shuffle off when nothing was saved.
            MediaPlayService.setRepeatState(MediaPlayService.Repeat.getRepeat(mSharedPreferences.getInt(KEY_REPEAT, 0)));
            MediaPlayService.setShuffle(mSharedPreferences.getBoolean(KEY_SHUFFLE, false));

            preferences = new Preferences(playlist, currentTrack, currentPosition);
        }

        return preferences;
    }

    /**
     * Playlist Clear
     */
    public void clearPreferences() {
        // commit writes synchronously, unlike apply in savePreferences, so the file is already
        // empty when this returns.
        mSharedPreferences.edit().clear().commit();
    }

    /**
     * Mutable holder that savePreferences reads and loadPreferences builds; position is the saved
     * playback position as a long.
     */
    public static class Preferences {
        public List<Track> playlist = null;
        public int currentTrack = 0;
        public long position = 0;

        public Preferences(List<Track> playlist, int currentTrack, long position) {
            this.playlist = playlist;
            this.currentTrack = currentTrack;
            this.position = position;
        }
    }
}
