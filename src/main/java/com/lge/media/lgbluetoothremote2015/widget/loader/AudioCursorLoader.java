/*
 * Passes all seven arguments unchanged to AlbumArtCursorLoader, so its cursors carry the album art
 * column built from albumIdColumn; it adds no behaviour of its own.
 */
package com.lge.media.lgbluetoothremote2015.widget.loader;

import android.content.Context;
import android.net.Uri;

import com.lge.media.lgbluetoothremote2015.widget.cursorloader.AlbumArtCursorLoader;

/**
 * Loads audio rows with the album_art column of AlbumArtCursorLoader.
 */
public class AudioCursorLoader extends AlbumArtCursorLoader {

    public AudioCursorLoader(Context context, Uri uri, String[] projection, String selection,
                             String[] selectionArgs, String sortOrder, String albumIdColumn) {
        super(context, uri, projection, selection, selectionArgs, sortOrder, albumIdColumn);
    }
}
