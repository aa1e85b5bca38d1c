package com.lge.media.lgbluetoothremote2015.widget.cursorloader;

import android.content.Context;
import android.net.Uri;

/**
 * Loads the audio rows of the folder list, with the album_art column of AlbumArtCursorLoader.
 */
public class FolderCursorLoader extends AlbumArtCursorLoader {

    public FolderCursorLoader(Context context, Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder, String albumIdColumn) {
        super(context, uri, projection, selection, selectionArgs, sortOrder, albumIdColumn);
    }
}
