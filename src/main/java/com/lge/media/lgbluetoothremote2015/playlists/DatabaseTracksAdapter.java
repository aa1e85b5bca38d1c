/*
 * Binds rows of a cursor over the app's track tables into list items of a DatabaseTracksFragment,
 * which mFragment is cast to throughout. Each row shows its title, artist, formatted duration and
 * cover art. In action mode, a checkbox bound to the fragment's check state and, if enabled, a
 * drag handle replace the overflow button. Cover art behind a content URI comes from
 * MediaActivity's album art map, keyed by album id. On a miss it is fetched by a GetAlbumArtTask
 * tracked per list position in mGetAlbumArtTaskMap.
 */
package com.lge.media.lgbluetoothremote2015.playlists;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaCursorAdapter;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;

/**
 * The cursor adapter for tracks from the app database.
 */
public class DatabaseTracksAdapter extends MediaCursorAdapter {

    /**
     * Create a cursor adapter instance.
     *
     * @param context The application context.
     * @param c The cursor.
     * @param fragment The track fragment.
     */
    public DatabaseTracksAdapter(Context context, Cursor c,
            MediaFragment fragment) {
        super(context, c, fragment);
    }



    @Override
    public void bindView(View view, final Context context,
            final Cursor cursor) {
        TextView titleView = (TextView) view.findViewById(R.id.list_item_title);
        String title = cursor.getString(cursor.getColumnIndex(DatabaseTrack.TITLE));
        titleView.setText(title);

        TextView tv = (TextView) view.findViewById(R.id.list_item_subtitle);
        String subtitle = cursor.getString(cursor.getColumnIndex(DatabaseTrack.ARTIST));

        tv.setText(subtitle);

        long durationMS = cursor.getLong(cursor.getColumnIndex(DatabaseTrack.DURATION));
        tv = (TextView) view.findViewById(R.id.list_item_desc);
        // tv now points at the duration view, so later visibility changes on tv affect the
        // duration text, not the artist subtitle.
        tv.setText(Utils.toTimedString(durationMS));

        ImageView iv = (ImageView) view.findViewById(R.id.list_item_cover_art);
        Uri albumArtUri = null;
        String imageUriStr = cursor.getString(cursor.getColumnIndex(DatabaseTrack.ALBUM_ART));
        if (null != imageUriStr) {
            albumArtUri = Uri.parse(imageUriStr);
        }

        ImageButton overflow = (ImageButton) view
                .findViewById(R.id.list_item_overflow_menu);

        setHighlightView(titleView, cursor.getPosition());

        // Copied into a final local because the click listener runs later, when the shared cursor
        // may point at another row.
        final int position = cursor.getPosition();
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.list_item_check_box);
        final ImageView dragHandle = (ImageView) view.findViewById(R.id.list_item_drag_sort_handle);
        if (mIsActionMode) {
            checkBox.setVisibility(View.VISIBLE);
            // Not focusable, so the checkbox does not take focus from the row and block the list's
            // item clicks.
            checkBox.setFocusable(false);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((DatabaseTracksFragment) mFragment).toggleTrackChecked(position);
                }
            });
            checkBox.setChecked(((DatabaseTracksFragment) mFragment).isTrackChecked(position));

            // With drag sorting enabled, the handle takes the place of the duration text.
            if (((DatabaseTracksFragment) mFragment).supportDragHandle()) {
                tv.setVisibility(View.GONE);
                dragHandle.setVisibility(View.VISIBLE);
            }
            overflow.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.GONE);
            // Restores the views that action mode may have hidden on this recycled row.
            tv.setVisibility(View.VISIBLE);
            dragHandle.setVisibility(View.GONE);
            setOverflowButton(overflow, cursor.getPosition());
        }
        // Only content URIs go through the album art map and tasks; other non-null URIs go
        // straight to loadCoverArt.
        if (null != albumArtUri && albumArtUri.toString().startsWith("content")) {
            // clean or stop previously existed task.
            int firstVisibleItemPos = ((DatabaseTracksFragment) mFragment).mListView.getFirstVisiblePosition();
            int lastVisibleItemPos = ((DatabaseTracksFragment) mFragment).mListView.getLastVisiblePosition();
            // Stops and drops tasks for positions outside the visible range, scanning every cursor
            // position. For example, with positions 5 to 12 visible, a task at 3 is stopped and
            // removed while one at 8 keeps running. Both blocks lock on GetAlbumArtTask.class, so
            // each check and change of the map happens under the same lock.
            synchronized (GetAlbumArtTask.class) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (mGetAlbumArtTaskMap.get(i, null) != null) {
                        if (i < firstVisibleItemPos || i > lastVisibleItemPos) {
                            mGetAlbumArtTaskMap.get(i, null).stopTask();
                            mGetAlbumArtTaskMap.remove(i);
                        }
                    }
                }
            }
            // On a miss in the album art map, starts at most one task per position and passes null
            // to loadCoverArt for now. On a hit, the stored URI for the album id is used instead.
            if (MediaActivity.getAlbumArtMap(cursor.getLong(cursor.getColumnIndex(DatabaseTrack.ALBUM_ID))) == null) {
                synchronized (GetAlbumArtTask.class) {
                    if (mGetAlbumArtTaskMap.get(cursor.getPosition(), null) == null) {
                        GetAlbumArtTask task = new GetAlbumArtTask(mContext, cursor.getPosition(),
                                cursor.getLong(cursor.getColumnIndex(DatabaseTrack.ALBUM_ID)), albumArtUri, iv, mHandler);
                        mGetAlbumArtTaskMap.put(cursor.getPosition(), task);
                        task.start();
                    }
                }
                albumArtUri = null;
            } else {
                albumArtUri = MediaActivity.getAlbumArtMap(cursor.getLong(cursor.getColumnIndex(DatabaseTrack.ALBUM_ID)));
            }
        }

        // While mBusy is set, cover art is loaded with a null URI, so no art is requested for this
        // row.
        if (mBusy) {
            loadCoverArt(context, iv, null);
        } else {
            loadCoverArt(context, iv, albumArtUri);
        }
    }
}
