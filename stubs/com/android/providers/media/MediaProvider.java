/*
 * Stand-in for the phone's media provider (MediaStore, authority "media"), which Robolectric
 * lacks. It keeps audio rows in SQLite and answers the audio URIs the app queries: media, albums,
 * artists, an artist's albums, genres, genre members and album art, applying the caller's
 * projection, selection, arguments and sort order. Albums and artists are views over the audio
 * rows. Whoever starts the app registers it and inserts the rows: audio into
 * Audio.Media.EXTERNAL_CONTENT_URI (album_id, artist_id and _display_name are filled in when
 * absent), genres into Audio.Genres, members (audio_id) into Audio.Genres.Members, and art
 * (album_id, _data) into content://media/external/audio/albumart.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class MediaProvider extends ContentProvider {

    private static final String ALBUM_COLUMNS = "album_id AS _id, album_id, album, artist, artist_id,"
            + " COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear FROM audio GROUP BY ";

    /** Match codes are indexes into PATHS, TABLES and ID_COLUMNS. */
    private static final String[] PATHS = {"media", "media/#", "albums", "albums/#", "artists", "artists/#",
            "artists/#/albums", "genres", "genres/#", "genres/#/members", "albumart", "albumart/#"};
    private static final String[] TABLES = {"audio", "audio", "albums", "albums", "artists", "artists",
            "artist_albums", "genres", "genres", "genre_members", "album_art", "album_art"};
    private static final String[] ID_COLUMNS = {null, "_id", null, "_id", null, "_id",
            "artist_id", null, "_id", "genre_id", null, "album_id"};

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < PATHS.length; i++) {
            sMatcher.addURI("media", "*/audio/" + PATHS[i], i);
        }
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                        + " _size INTEGER, mime_type TEXT, title TEXT, artist TEXT, artist_id INTEGER, album TEXT,"
                        + " album_id INTEGER, duration INTEGER, track INTEGER, year INTEGER,"
                        + " is_music INTEGER DEFAULT 1, date_added INTEGER)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " audio_id INTEGER, genre_id INTEGER)");
                db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
                db.execSQL("CREATE VIEW albums AS SELECT " + ALBUM_COLUMNS + "album_id");
                db.execSQL("CREATE VIEW artist_albums AS SELECT " + ALBUM_COLUMNS + "artist_id, album_id");
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist,"
                        + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                        + " FROM audio GROUP BY artist_id");
                db.execSQL("CREATE VIEW genre_members AS SELECT audio.*, audio._id AS audio_id, genre_id"
                        + " FROM audio JOIN audio_genres_map ON audio._id = audio_genres_map.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static int match(Uri uri) {
        int code = sMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /** Prefixes the caller's selection with the id that the URI carries, as a parameter. */
    private static String where(int code, String selection) {
        if (ID_COLUMNS[code] == null) {
            return selection;
        }
        return ID_COLUMNS[code] + "=?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private static String[] whereArgs(int code, Uri uri, String[] selectionArgs) {
        if (ID_COLUMNS[code] == null) {
            return selectionArgs;
        }
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = uri.getPathSegments().get(3);
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Other URIs, such as the media scanner's, have no rows here.
        int code = sMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            return null;
        }
        Cursor cursor = mHelper.getReadableDatabase().query(TABLES[code], projection, where(code, selection),
                whereArgs(code, uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String table = TABLES[code];
        values = new ContentValues(values);
        if ("media".equals(PATHS[code])) {
            fillKey(db, values, "album", "album_id");
            fillKey(db, values, "artist", "artist_id");
            String data = values.getAsString("_data");
            if (!values.containsKey("_display_name") && data != null) {
                values.put("_display_name", new File(data).getName());
            }
        } else if ("genres/#/members".equals(PATHS[code])) {
            table = "audio_genres_map";
            values.put("genre_id", uri.getPathSegments().get(3));
        }
        long rowId = db.insertOrThrow(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    /** Gives a new album or artist the id its name already has, or the next free one. */
    private static void fillKey(SQLiteDatabase db, ContentValues values, String nameColumn, String idColumn) {
        if (values.containsKey(idColumn)) {
            return;
        }
        String name = values.getAsString(nameColumn);
        Cursor cursor = db.query("audio", new String[]{idColumn}, nameColumn + (name == null ? " IS NULL" : "=?"),
                name == null ? null : new String[]{name}, null, null, null, "1");
        long id = cursor.moveToFirst() ? cursor.getLong(0)
                : DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(" + idColumn + "), 0) + 1 FROM audio", null);
        cursor.close();
        values.put(idColumn, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = mHelper.getWritableDatabase().delete(TABLES[code], where(code, selection),
                whereArgs(code, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = mHelper.getWritableDatabase().update(TABLES[code], values, where(code, selection),
                whereArgs(code, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** An audio item's type is its row's MIME type, as the phone's provider gives it; other URIs have none here. */
    @Override
    public String getType(Uri uri) {
        int code = sMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH || !"media/#".equals(PATHS[code])) {
            return null;
        }
        Cursor cursor = mHelper.getReadableDatabase().query("audio", new String[]{"mime_type"}, where(code, null),
                whereArgs(code, uri, null), null, null, null);
        String type = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return type;
    }
}
