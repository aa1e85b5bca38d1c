/*
 * Binds each cursor row of a genre's tracks to a list item. It fills the title, the artist (with a
 * fallback string) and the formatted duration, and shows the checkbox only in action mode with its
 * state taken from the fragment's selection. Outside action mode it shows the overflow button, and
 * it applies the highlight. Cover art comes from the album-id cache in MediaActivity when present;
 * otherwise a GetAlbumArtTask is started per cursor position and kept in mGetAlbumArtTaskMap, and
 * tasks for rows outside the visible range are stopped. mFragment is cast to GenreMembersFragment
 * to read its list view.
 */
package com.lge.media.lgbluetoothremote2015.genres.members;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActionModeFragment;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaCursorAdapter;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;

/**
 * An adapter that binds the tracks of a genre to corresponding View components
 */
public class GenreMembersAdapter extends MediaCursorAdapter {

    public GenreMembersAdapter(Context context, Cursor c, MediaFragment mediaFragment) {
        super(context, c, mediaFragment);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.list_item_check_box);
        // The checkbox is made non-focusable and non-clickable so taps fall through to the list's
        // item click listener, which owns the selection state.
        if(mIsActionMode) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setFocusable(false);
            checkBox.setClickable(false);
            // Selection is looked up by cursor position, so the fragment's checked indices must
            // follow the same row order as this cursor.
            checkBox.setChecked(((MediaActionModeFragment)mFragment).isTrackChecked(cursor.getPosition()));
        } else {
            checkBox.setVisibility(View.GONE);
        }

        TextView titleView = (TextView) view.findViewById(R.id.list_item_title);
        String title = cursor.getString(cursor
                .getColumnIndex("title"));
        titleView.setText(title);

        TextView artistView = (TextView) view.findViewById(R.id.list_item_subtitle);
        String artist = cursor.getString(cursor
                .getColumnIndex("artist"));
        // MediaStore reports a missing artist as the literal "<unknown>", which is treated the
        // same as null and replaced by the localized string.
        if (artist == null || artist.equals("<unknown>")) {
            artist = mContext.getResources().getString(R.string.artist_unknown);
        }
        artistView.setText(artist);

        TextView durationView = (TextView) view.findViewById(R.id.list_item_desc);
        long duration = cursor.getLong(cursor
                .getColumnIndex("duration"));
        durationView.setText(Utils.toTimedString(duration));

        // Simple thread to load album art
        ImageView albumArtView = (ImageView) view.findViewById(R.id.list_item_cover_art);

        String coverArtString = cursor.getString(cursor
                .getColumnIndex("album_art"));
        Uri coverArtUri = null;
        if (coverArtString != null)
            coverArtUri = Uri.parse(coverArtString);

        ImageButton overflowBtn = (ImageButton) view
                .findViewById(R.id.list_item_overflow_menu);
        if(mIsActionMode) {
            overflowBtn.setVisibility(View.GONE);
        } else {
            setOverflowButton(overflowBtn, cursor.getPosition());
        }

        setHighlightView(titleView, cursor.getPosition());

        // Only content URIs go through the task and cache path; any other non-null URI is handed
        // straight to loadCoverArt below.
        if (coverArtUri != null && coverArtUri.toString().startsWith("content")) {
            int firstVisiblePosition = ((GenreMembersFragment) mFragment).mListView
                    .getFirstVisiblePosition();
            int lastVisiblePosition = ((GenreMembersFragment) mFragment).mListView
                    .getLastVisiblePosition();
            // Every access to mGetAlbumArtTaskMap locks on the GetAlbumArtTask class so binds and
            // tasks don't change the map at the same time.
            synchronized (GetAlbumArtTask.class) {
                // Scans every cursor position and stops tasks for rows that have scrolled away;
                // with rows 10 to 20 visible, a task at 3 is stopped and removed while one at 15
                // keeps running.
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (mGetAlbumArtTaskMap.get(i, null) != null) {
                        if (i < firstVisiblePosition || i > lastVisiblePosition) {
                            mGetAlbumArtTaskMap.get(i, null).stopTask();
                            mGetAlbumArtTaskMap.remove(i);
                        }
                    }
                }
            }

            if (MediaActivity.getAlbumArtMap(cursor.getLong(cursor
                    .getColumnIndex("album_id"))) == null) {
                synchronized (GetAlbumArtTask.class) {
                    // At most one task runs per position, so rebinding the same row while its art
                    // is still loading doesn't start a duplicate.
                    if (mGetAlbumArtTaskMap.get(cursor.getPosition(), null) == null) {
                        GetAlbumArtTask coverArtThread = new GetAlbumArtTask(mContext
                                .getApplicationContext(), cursor.getPosition(), cursor.getLong(cursor
                                .getColumnIndex("album_id")),
                                coverArtUri, albumArtView, mHandler);
                        mGetAlbumArtTaskMap.put(cursor.getPosition(), coverArtThread);
                        coverArtThread.start();
                    }
                }
                // No art is shown for this bind; the task holds the view and the handler and
                // delivers the image later.
                coverArtUri = null;
            } else {
                coverArtUri = MediaActivity.getAlbumArtMap(cursor.getLong(cursor
                        .getColumnIndex("album_id")));
            }
        }

        // While mBusy is set, null is passed even for a cached URI, so no cover art is loaded
        // during this bind.
        if (mBusy) {
            loadCoverArt(context, albumArtView, null);
        } else {
            loadCoverArt(context, albumArtView, coverArtUri);
        }
    }

}
