/*
 * Adds an album art column to whatever cursor the base loader returns, by wrapping it. The wrapper
 * puts the column one past the last real one and answers the name, index, type and null lookups
 * for it itself. getString builds the column's value from the row's album id, and all other
 * columns pass through to the wrapped cursor.
 */
package com.lge.media.lgbluetoothremote2015.widget.cursorloader;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import java.util.Arrays;

/**
 * A CursorLoader whose rows carry one more column, album_art, holding the album art Uri of the
 * row's album (content://media/external/audio/albumart/<album id>). It is never null.
 */
public class AlbumArtCursorLoader extends CursorLoader {

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    private final String mAlbumIdColumn;

    public AlbumArtCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder, String albumIdColumn) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mAlbumIdColumn = albumIdColumn;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        // The album id column must be in the projection, or getColumnIndexOrThrow fails the load.
        // A null from the base stays null.
        return cursor == null ? null : new AlbumArtCursor(cursor, cursor.getColumnIndexOrThrow(mAlbumIdColumn));
    }

    private static class AlbumArtCursor extends CursorWrapper {

        private final int mAlbumIdIndex;
        private final int mAlbumArtIndex;

        AlbumArtCursor(Cursor cursor, int albumIdIndex) {
            super(cursor);
            mAlbumIdIndex = albumIdIndex;
            // One past the last real column: a cursor of 3 columns gets the art at index 3 and
            // reports 4 columns.
            mAlbumArtIndex = cursor.getColumnCount();
        }

        @Override
        public int getColumnCount() {
            return mAlbumArtIndex + 1;
        }

        @Override
        public String[] getColumnNames() {
            // Copies the real names into an array one longer and leaves the last slot for the new
            // column.
            String[] names = Arrays.copyOf(super.getColumnNames(), mAlbumArtIndex + 1);
            names[mAlbumArtIndex] = MediaStore.Audio.Albums.ALBUM_ART;
            return names;
        }

        @Override
        public int getColumnIndex(String columnName) {
            return MediaStore.Audio.Albums.ALBUM_ART.equals(columnName) ? mAlbumArtIndex : super.getColumnIndex(columnName);
        }

        @Override
        public int getColumnIndexOrThrow(String columnName) {
            return MediaStore.Audio.Albums.ALBUM_ART.equals(columnName) ? mAlbumArtIndex : super.getColumnIndexOrThrow(columnName);
        }

        @Override
        public String getColumnName(int columnIndex) {
            return columnIndex == mAlbumArtIndex ? MediaStore.Audio.Albums.ALBUM_ART : super.getColumnName(columnIndex);
        }

        @Override
        public String getString(int columnIndex) {
            return columnIndex == mAlbumArtIndex
                    ? ContentUris.withAppendedId(ALBUM_ART_URI, getLong(mAlbumIdIndex)).toString()
                    : super.getString(columnIndex);
        }

        @Override
        public int getType(int columnIndex) {
            return columnIndex == mAlbumArtIndex ? FIELD_TYPE_STRING : super.getType(columnIndex);
        }

        @Override
        public boolean isNull(int columnIndex) {
            // The art column is never null, since getString always builds a Uri for it.
            return columnIndex != mAlbumArtIndex && super.isNull(columnIndex);
        }
    }
}
