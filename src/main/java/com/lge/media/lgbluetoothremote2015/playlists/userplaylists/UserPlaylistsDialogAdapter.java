/*
 * Reuses the playlist adapter's row binding with a different row layout for a dialog list.
 */
package com.lge.media.lgbluetoothremote2015.playlists.userplaylists;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseHelper;

public class UserPlaylistsDialogAdapter extends UserPlaylistsAdapter {

    private boolean mOverflowMenuVisible = true;
    private boolean mIsActionMode = false;
    final private DatabaseHelper mHelper;

    public UserPlaylistsDialogAdapter(Context context, Cursor c, MediaFragment fragment) {
        super(context, c, fragment);
        mHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates item_playlist_dialog_list directly instead of calling the parent newView, so
        // the cover art and description views are not hidden here; rows are still filled by the
        // inherited bindView.
        return mInflater.inflate(R.layout.item_playlist_dialog_list, parent, false);
    }
}
