/*
 * Models an audio track: its title and id (held by the parent Media), album, artist, cover art,
 * duration, file path, size and MIME type. A Track is built from explicit values, from a
 * MediaStore lookup by id or by content URI, from a Parcel, or as a copy of another Track. The
 * MediaStore constructors fill fields through retrieveTrackInfo first and only then resolve cover
 * art, because that lookup needs the album id it stores. equals, compareTo and isSameTrackList
 * identify tracks by media id, and fall back to the data path when both ids are negative.
 * setAppContext must be called before construction for an unknown artist to be replaced with the
 * localized string.
 */
package com.lge.media.lgbluetoothremote2015.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.lge.media.lgbluetoothremote2015.R;

import java.util.List;

public class Track extends Media implements Comparable<Track> {
    public static final String KEY = "track_key";
    public static final String PREFIX_CONTENT_AUDIO_URI = "content://media/external/audio/media/";
    /**
     * Shared by every Track and set only through setAppContext; while it is null, constructors
     * store the artist exactly as given, even null or "<unknown>".
     */
    private static Context mApplicationContext = null;
    /**
     * Rebuilds tracks through the protected Parcel constructor, so its read order must match
     * writeToParcel.
     */
    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
    private final static Uri ALBUM_ART_CONTENT_URI = Uri.parse("content://media/external/audio/albumart");
    /**
     * Transient and absent from the parcel layout, so a parcelled or copied track always starts
     * unchecked.
     */
    public transient boolean mIsChecked;
    private int SOURCE_DLNA = 0;
    private int SOURCE_CP = 1;
    private Uri mCoverArt;
    private String mArtist;
    private String mAlbumTitle;
    private long mDuration;
    private long mAlbumId;
    private Uri mDataPath;
    private long mDataSize;
    private String mMimeType;
    /**
     * Set to SOURCE_DLNA by every constructor except the Parcel one, which restores the written
     * value.
     */
    private int mSource;
    /**
     * Stays -1 unless the eleven-argument constructor or a parcel supplies it.
     */
    private long mCursorId;

    /**
     * Assigns defaults first and then overwrites them from the arguments; mCursorId and mSource
     * keep their defaults here.
     */
    public Track(long id, String mediaTitle, String albumTitle, Uri coverArt, String artist, long duration, long albumId, Uri dataPath, long dataSize, String mimeType) {
        super(id, mediaTitle);

        mCoverArt = null;
        mArtist = "";
        mAlbumTitle = "";
        mDuration = 0;
        mAlbumId = -1;
        mDataPath = null;
        mDataSize = 0;
        mMimeType = "";
        mSource = SOURCE_DLNA;
        mCursorId = -1;

        this.mAlbumTitle = albumTitle;
        this.mCoverArt = coverArt;
        // && binds tighter than ||, so the artist is kept when it is a real name or when no
        // context is set; e.g. a null artist with a context set becomes the localized "unknown
        // artist" string.
        if (artist != null && !artist.equals("<unknown>") || mApplicationContext == null) {
            this.mArtist = artist;
        } else {
            this.mArtist = mApplicationContext.getResources().getString(R.string.artist_unknown);
        }
        this.mDuration = duration;
        this.mAlbumId = albumId;
        this.mDataPath = dataPath;
        this.mDataSize = dataSize;
        this.mMimeType = mimeType;
    }

    public Track(long id, String mediaTitle, String albumTitle, Uri coverArt, String artist, long duration, long albumId, Uri dataPath, long dataSize, String mimeType, long cursorId) {
        super(id, mediaTitle);

        mCoverArt = null;
        mArtist = "";
        mAlbumTitle = "";
        mDuration = 0;
        mAlbumId = -1;
        mDataPath = null;
        mDataSize = 0;
        mMimeType = "";
        mSource = SOURCE_DLNA;
        mCursorId = -1;

        this.mAlbumTitle = albumTitle;
        this.mCoverArt = coverArt;
        if (artist != null && !artist.equals("<unknown>") || mApplicationContext == null) {
            this.mArtist = artist;
        } else {
            this.mArtist = mApplicationContext.getResources().getString(R.string.artist_unknown);
        }
        this.mDuration = duration;
        this.mAlbumId = albumId;
        this.mDataPath = dataPath;
        this.mDataSize = dataSize;
        this.mMimeType = mimeType;
        this.mCursorId = cursorId;
    }

    /**
     * Media fields are filled from the MediaStore row for mediaId; a passed cover art URI wins,
     * otherwise it is looked up from the album id just read.
     */
    public Track(ContentResolver contentResolver, long mediaId, Uri coverArt) {
        mCoverArt = null;
        mArtist = "";
        mAlbumTitle = "";
        mDuration = 0;
        mAlbumId = -1;
        mDataPath = null;
        mDataSize = 0;
        mMimeType = "";
        mSource = SOURCE_DLNA;
        mCursorId = -1;

        // Must run before the cover art lookup, since it sets mAlbumId; when no row is found,
        // mAlbumId is -1 and retrieveCoverArt returns null.
        retrieveTrackInfo(contentResolver, mediaId);

        if (coverArt == null) {
            this.mCoverArt = retrieveCoverArt(contentResolver, this.mAlbumId);
        } else {
            this.mCoverArt = coverArt;
        }
    }

    /**
     * Resolves the track from a content URI whose last path segment is the numeric audio id, and
     * always looks up cover art from the resulting album id.
     */
    public Track(ContentResolver contentResolver, Uri uri) {
        mCoverArt = null;
        mArtist = "";
        mAlbumTitle = "";
        mDuration = 0;
        mAlbumId = -1;
        mDataPath = null;
        mDataSize = 0;
        mMimeType = "";
        mSource = SOURCE_DLNA;
        mCursorId = -1;

        retrieveTrackInfo(contentResolver, uri);

        this.mCoverArt = retrieveCoverArt(contentResolver, this.mAlbumId);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, after the parent's fields.
     */
    protected Track(Parcel in) {
        super(in);
        this.mAlbumTitle = in.readString();
        this.mArtist = in.readString();

        String coverArtStr = in.readString();
        // An empty string marks a null URI, so a URI that was written as an empty string also
        // comes back as null.
        if (coverArtStr.isEmpty()) {
            this.mCoverArt = null;
        } else {
            this.mCoverArt = Uri.parse(coverArtStr);
        }

        this.mDuration = in.readLong();
        this.mAlbumId = in.readLong();

        String strDataPath = in.readString();
        if (strDataPath.isEmpty()) {
            this.mDataPath = null;
        } else {
            this.mDataPath = Uri.parse(strDataPath);
        }

        this.mDataSize = in.readLong();
        this.mMimeType = in.readString();

        this.mSource = in.readInt();
        this.mCursorId = in.readLong();
    }

    /**
     * With id -1 and no data path, two empty tracks are never equal under equals, yet compareTo
     * returns 0 for them.
     */
    public static Track getEmptyTrack() {
        return new Track(-1, "", "", null, "", 0, -1, null, 0, "");
    }

    /**
     * Delegates to the eleven-argument constructor, so mSource resets to SOURCE_DLNA and the
     * artist check runs again on the copied artist.
     */
    public Track(Track track) {
        this(track.mMediaId, track.mTitle,
                track.mAlbumTitle, track.mCoverArt,
                track.mArtist, track.mDuration,
                track.mAlbumId, track.mDataPath,
                track.mDataSize, track.mMimeType, track.mCursorId);
    }

    public String toString() {
        return "Id: " + mMediaId + ", Title:" + mAlbumTitle + ", Artist: " + mArtist + ", Duration: " + mDuration;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format read by Track(Parcel); adding a field means changing
     * both methods in the same position.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mAlbumTitle);
        dest.writeString(this.mArtist);
        // Null URIs are written as empty strings, because the reader parses non-empty strings with
        // Uri.parse.
        dest.writeString(this.mCoverArt != null ? this.mCoverArt.toString() : "");
        dest.writeLong(this.mDuration);
        dest.writeLong(this.mAlbumId);
        dest.writeString(this.mDataPath != null ? this.mDataPath.toString() : "");
        dest.writeLong(this.mDataSize);
        dest.writeString(this.mMimeType);

        dest.writeInt(this.mSource);
        dest.writeLong(this.mCursorId);
    }

    public Uri getCoverArt() {
        return mCoverArt;
    }

    public Uri getDataPath() {
        return mDataPath;
    }

    public long getDataSize() {
        return mDataSize;
    }

    public long getMediaId() {
        return mMediaId;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getAlbumTitle() {
        return mAlbumTitle;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public int getSource() {
        return mSource;
    }

    public long getCursorId() {
        return mCursorId;
    }

    public String getDataPathStr() {
        return (mDataPath != null ? mDataPath.toString() : "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Track another = (Track) o;

        // Two negative ids mean neither track has a MediaStore id, so the data paths are compared
        // ignoring case; a missing or empty path on either side makes them unequal.
        if (this.mMediaId < 0 && another.getMediaId() < 0) {
            //if we cant refer to any id then we will use file path for comparison
            if (mDataPath == null || mDataPath.toString().isEmpty()
                    || another.getDataPath() == null || another.getDataPath().toString().isEmpty()) {
                return false;
            } else {
                if (this.mDataPath.toString().equalsIgnoreCase(another.getDataPath().toString())) {
                    return true;
                } else {
                    return false;
                }
            }
        } else if (this.mMediaId != another.getMediaId()) {
            // When only one id is negative, or both are non-negative but differ, the tracks are
            // unequal.
            return false;
        }

        return true;
    }

    @Override
    public int compareTo(Track another) {
        // A null argument sorts after this track.
        if (another == null)
            return -1;

        long anotherMediaId = another.getMediaId();

        // Mirrors equals: ids decide unless both are negative, e.g. ids 3 and 5 give -1 whatever
        // their paths.
        if (this.mMediaId < 0 && anotherMediaId < 0) {
            //if we cant refer to any id then we will use file path for comparison
            if (mDataPath == null || mDataPath.toString().isEmpty()
                    || another.getDataPath() == null || another.getDataPath().toString().isEmpty()) {
                // Id-less tracks without a path sort after those with one, and by id among themselves.
                boolean thisHasPath = !getDataPathStr().isEmpty();
                if (thisHasPath != !another.getDataPathStr().isEmpty())
                    return thisHasPath ? -1 : 1;
                return Long.valueOf(this.mMediaId).compareTo(anotherMediaId);
            } else {
                // Both id-less tracks have paths, so Uri ordering, which compares the string
                // forms, decides.
                return mDataPath.compareTo(another.getDataPath());
            }
        } else {
            return Long.valueOf(this.mMediaId).compareTo(another.getMediaId());
        }
    }

    @Override
    public int hashCode() {
        // Truncates the 64-bit id to an int; all negative ids share one value, as equals compares their paths.
        return mMediaId < 0 ? -1 : (int) mMediaId;
    }

    /**
     * Queries the external audio table for the row whose _ID equals mediaId, filling title, album,
     * artist, duration, album id and path; mDataSize and mMimeType are not read here.
     */
    private void retrieveTrackInfo(ContentResolver contentResolver, long mediaId) {
        String[] proj = new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM
        };

        // The id is bound as a selection argument instead of being written into the where clause.
        String where = MediaStore.Audio.Media._ID + "=?";
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                proj, where, new String[]{Long.toString(mediaId)}, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                this.mMediaId = mediaId;
                this.mAlbumTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                this.mTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                this.mArtist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                this.mDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                this.mAlbumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                this.mDataPath = Uri.parse(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
            } else {
                // No matching row: identity fields reset so equals and compareTo treat the track
                // as id-less, but mDataPath keeps its previous value.
                this.mMediaId = -1;
                this.mAlbumTitle = "";
                this.mTitle = "";
                this.mArtist = "";
                this.mDuration = 0;
                this.mAlbumId = -1;
            }

            cursor.close();
        } else {
            this.mMediaId = -1;
            this.mAlbumTitle = "";
            this.mTitle = "";
            this.mArtist = "";
            this.mDuration = 0;
            this.mAlbumId = -1;
        }
    }

    public void retrieveTrackInfo(ContentResolver contentResolver, Uri uri) {
        List<String> segments = uri.getPathSegments();
        try {
            // A non-numeric segment throws NumberFormatException, which is printed, leaving the
            // fields at their constructor defaults.
            long audioId = Long.parseLong(segments.get(segments.size() - 1));
            retrieveTrackInfo(contentResolver, audioId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns an album id into a file URI for its artwork by querying the album art content URI and
     * reading the _data column of the first row.
     */
    public static Uri retrieveCoverArt(ContentResolver contentResolver, long albumId) {
        Uri coverArt;
        // -1 is the album id left behind by a failed lookup and means no artwork.
        if (albumId == -1) {
            coverArt = null;
        } else {
            coverArt = ContentUris.withAppendedId(ALBUM_ART_CONTENT_URI, albumId);

            if (coverArt != null && coverArt.toString().startsWith("content")) {
                Cursor cursor = contentResolver.query(coverArt, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        coverArt = new Uri.Builder().scheme("file").path(cursor.getString(cursor.getColumnIndex("_data"))).build();
                    } else {
                        coverArt = null;
                    }

                    cursor.close();
                } else {
                    coverArt = null;
                }
            }
        }

        return coverArt;
    }

    /**
     * Unlike the two-argument form, this does no query and returns the content URI itself, without
     * checking that artwork exists.
     */
    public static Uri retrieveCoverArt(long albumId) {
        Uri coverArt;
        if (albumId == -1) {
            coverArt = null;
        } else {
            coverArt = ContentUris.withAppendedId(ALBUM_ART_CONTENT_URI, albumId);
        }

        return coverArt;
    }

    public void retrieveTrackInfoForMoodStation(ContentResolver contentResolver, long mediaId) {
        retrieveTrackInfo(contentResolver, mediaId);
        // Cover art is only refreshed for positive album ids; otherwise any previous cover art URI
        // is kept.
        if (mAlbumId > 0) {
            this.mCoverArt = retrieveCoverArt(contentResolver, this.mAlbumId);
        }
    }

    /**
     * Lists match only when they have equal sizes and compareTo returns 0 at each index, so order
     * matters; a null list, even with two nulls, gives false.
     */
    public static boolean isSameTrackList(List<Track> list1, List<Track> list2) {
        if ((list1 == null || list2 == null) || (list1.size() != list2.size()))
            return false;

        for (int i = 0; i < list1.size(); i++) {
            if (list1.get(i).compareTo(list2.get(i)) != 0)
                return false;
        }

        return true;
    }

    /**
     * Called with a context so that later constructors can load the localized unknown-artist
     * string.
     */
    public static void setAppContext(Context context) {
        mApplicationContext = context;
    }
}
