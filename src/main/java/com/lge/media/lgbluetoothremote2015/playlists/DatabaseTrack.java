package com.lge.media.lgbluetoothremote2015.playlists;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.lge.media.lgbluetoothremote2015.media.Track;

/**
 * The common fields for tables of the app database which represents track
 * instances.
 */
public abstract class DatabaseTrack {

    /**
     * These column names are also read by name from cursors in DatabaseTracksAdapter and
     * DatabaseTracksFragment. Renaming one breaks those lookups.
     */
    public static final String _ID = "_id";
    public static final String TITLE = "title";
    public static final String ALBUM = "album";
    public static final String ALBUM_ART = "album_art";
    public static final String ARTIST = "artist";
    public static final String ALBUM_ID = "album_id";
    public static final String DURATION = "duration";
    public static final String MEDIA_ID = "media_id";
    public static final String DATA = "data";

    public static final String SIZE = "size";
    public static final String MIME_TYPE = "mime_type";

    public static final long LIMIT = 30;

    /**
     * Transient, so Java serialization skips it. ORMLite fills it in when the row is inserted.
     */
    @DatabaseField(generatedId = true, columnName = _ID)
    protected transient long id;

    @DatabaseField(columnName = MEDIA_ID)
    protected long mediaId;

    @DatabaseField(columnName = TITLE, canBeNull = false)
    protected String title;

    @DatabaseField(columnName = ALBUM)
    protected String album;

    @DatabaseField(columnName = ALBUM_ID)
    protected long albumId;

    @DatabaseField(columnName = ARTIST)
    protected String artist;

    @DatabaseField(columnName = DURATION)
    protected long duration;

    @DatabaseField(columnName = ALBUM_ART)
    protected String albumArt;

    /**
     * NOT NULL column. A track without a data path leaves data null, and the insert is rejected.
     */
    @DatabaseField(columnName = DATA, canBeNull = false)
    protected String data;

    @DatabaseField(columnName = SIZE)
    protected long size;

    @DatabaseField(columnName = MIME_TYPE)
    protected String mimeType;

    /**
     * Create a database track instance.
     */
    protected DatabaseTrack() {
        // No-op.
    }

    /**
     * Create a database track instance.
     *
     * @param track The media track.
     */
    public DatabaseTrack(Track track) {
        mediaId = track.getMediaId();
        title = track.getTitle();
        album = track.getAlbumTitle();
        albumId = track.getAlbumId();
        artist = track.getArtist();
        duration = track.getDuration();
        // Cover art and data path are stored as URI strings; a null source stays null.
        if (null != track.getCoverArt()) {
            albumArt = track.getCoverArt().toString();
        }

        if (null != track.getDataPath()) {
            data = track.getDataPath().toString();
        }
        size = track.getDataSize();
        mimeType = track.getMimeType();
    }

    /**
     * Get the database id.
     *
     * @return The database id.
     */
    public long getId() {
        return id;
    }

    /**
     * Set the database id.
     *
     * @param id The database id.
     */
    public void setId(long id) {
        this.id = id;
    }


    /**
     * Get the cover art of the track.
     *
     * @return The cover art.
     */
    public String getCoverArt() {
        return albumArt;
    }

    /**
     * Get the album id of the track.
     *
     * @return The album id.
     */
    public long getAlbumId() {
        return albumId;
    }

    /**
     * Get the media track from this database track.
     *
     * @return The media track.
     */
    public Track toTrack() {
        // A null cover art maps to a null Uri. The data column is parsed directly and relies on
        // being non-null.
        return new Track(mediaId, title, album,
                albumArt == null ? null : Uri.parse(albumArt),
                artist, duration, albumId, Uri.parse(data), size, mimeType);
    }
}
