/*
 * Binds each row of a song cursor into a list row and supplies sticky section headers. A row shows
 * the title, the artist or a localized placeholder, and the formatted duration. In action mode it
 * shows a checkbox reflecting the fragment's checked state; otherwise it shows an overflow button.
 * Cover art comes from the "album_art" column. For a content URI whose album has no art cached in
 * MediaActivity, a GetAlbumArtTask is started for that row position, and tasks for rows scrolled
 * out of view are stopped. Headers come from an AlphabetHangulIndexer over the title column,
 * rebuilt whenever a non-empty cursor is swapped in.
 */
package com.lge.media.lgbluetoothremote2015.songs;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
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
import com.lge.media.lgbluetoothremote2015.widget.AlphabetHangulIndexer;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SongsAdapter extends MediaCursorAdapter implements
        StickyListHeadersAdapter {

    private AlphabetHangulIndexer mAlphabetHangulIndexer;

    public SongsAdapter(Context context, Cursor c, MediaFragment fragment) {
        super(context, c, fragment);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView tv;
        final CheckBox checkbox = (CheckBox) view.findViewById(R.id.list_item_check_box);
        if (mIsActionMode) {
            checkbox.setVisibility(View.VISIBLE);
            // The checkbox can't take focus or clicks, so taps fall through to the row's item
            // click, which owns the checked state.
            checkbox.setFocusable(false);
            checkbox.setClickable(false);

            // In action mode the fragment must be a MediaActionModeFragment, and the checked state
            // is looked up by cursor position.
            checkbox.setChecked(((MediaActionModeFragment)mFragment).isTrackChecked(cursor.getPosition()));
        } else {
            checkbox.setVisibility(View.GONE);
        }

        // Set title
        TextView titleView = (TextView) view.findViewById(R.id.list_item_title);
        String title = cursor.getString(cursor.getColumnIndex(
                MediaStore.Audio.AudioColumns.TITLE));

        titleView.setText(title);
        tv = (TextView) view.findViewById(R.id.list_item_subtitle);
        String artist = cursor.getString(cursor.getColumnIndex(
                MediaStore.Audio.AudioColumns.ARTIST));
        // Both a null artist and MediaStore's unknown marker show the localized "unknown artist"
        // text.
        if (artist == null || artist.equals(MediaStore.UNKNOWN_STRING)) {
            tv.setText(mContext.getResources().getString(R.string.artist_unknown));
        } else {
            tv.setText(artist);
        }

        long duration = cursor.getLong(cursor.getColumnIndex(
                MediaStore.Audio.AudioColumns.DURATION));
        tv = (TextView) view.findViewById(R.id.list_item_desc);
        tv.setText(Utils.toTimedString(duration));

        ImageView coverArt = (ImageView) view
                .findViewById(R.id.list_item_cover_art);

        ImageButton imageButton = (ImageButton) view.findViewById(R.id.list_item_overflow_menu);

        if (mIsActionMode) {
            imageButton.setVisibility(View.GONE);
        } else {
        // The overflow button is set up only outside action mode; in action mode it is hidden.
        setOverflowButton(imageButton, cursor.getPosition());
        }

        setHighlightView(titleView, cursor.getPosition());

        String mAlbumArtTrackKey = cursor
                .getString(cursor.getColumnIndex("album_art"));
        // A null key gives a null URI, which skips the task logic and reaches loadCoverArt as
        // null.
        Uri mAlbumArtTrackUri = mAlbumArtTrackKey != null ? Uri.parse(mAlbumArtTrackKey) : null;

        // Only content URIs go through the album-art task path; any other URI is passed to
        // loadCoverArt unchanged.
        if (mAlbumArtTrackUri != null && mAlbumArtTrackUri.toString().startsWith("content")) {
            int first = ((SongsFragment)mFragment).mListView.getFirstVisiblePosition();
            int last = ((SongsFragment)mFragment).mListView.getLastVisiblePosition();

            // stop tasks for rows outside the visible range
            synchronized (GetAlbumArtTask.class) {
                // Scans every cursor position on each bind. For example, with rows 10 to 20
                // visible, a task at position 3 is stopped and removed, while one at 15 keeps
                // running.
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (mGetAlbumArtTaskMap.get(i, null) != null) {
                        if (i < first || i > last) {
                            mGetAlbumArtTaskMap.get(i, null).stopTask();
                            mGetAlbumArtTaskMap.remove(i);
                        }
                    }
                }
            }

            // The cache is keyed by album id, so every song on an already cached album reuses the
            // same art without a new task.
            if (MediaActivity.getAlbumArtMap(cursor.getLong(
                    cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID))) == null) {
                synchronized (GetAlbumArtTask.class) {
                    // At most one task per row position; binding the same row again while its task
                    // runs starts no second one.
                    if (mGetAlbumArtTaskMap.get(cursor.getPosition(), null) == null) {
                        GetAlbumArtTask mTask = new GetAlbumArtTask(mContext, cursor.getPosition(),
                                cursor.getLong(cursor.getColumnIndex(
                                        MediaStore.Audio.AudioColumns.ALBUM_ID)), mAlbumArtTrackUri,
                                coverArt, mHandler);
                        mGetAlbumArtTaskMap.put(cursor.getPosition(), mTask);
                        mTask.start();
                    }
                }
                // Until the task finishes, the row loads no URI below, so no art is shown in the
                // meantime.
                mAlbumArtTrackUri = null;
            } else {
                mAlbumArtTrackUri = MediaActivity.getAlbumArtMap(
                        cursor.getLong(cursor.getColumnIndex(
                                MediaStore.Audio.AudioColumns.ALBUM_ID)));
            }
        }
        // While mBusy is true, every row gets null, whatever URI was resolved above.
        if (mBusy == true) {
            loadCoverArt(context, coverArt, null);
        } else {
            loadCoverArt(context, coverArt, mAlbumArtTrackUri);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.header_sticky_header_list, parent, false);
            holder.text = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header text is the section label for the section that holds this position.
        holder.text.setText((CharSequence) (mAlphabetHangulIndexer.getSections())[
                mAlphabetHangulIndexer.getSectionForPosition(position)]);

        return convertView;
    }


    @Override
    public long getHeaderId(int position) {

        // Rows in the same section return the same id, which is what makes them share one sticky
        // header.
        return mAlphabetHangulIndexer.getSectionForPosition(position);
    }

    class HeaderViewHolder {
        TextView text;
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        Cursor old = super.swapCursor(c);
        // A null or empty cursor leaves the previous indexer in place, or none if it was never
        // built.
        if (c != null && c.moveToFirst()) {
            mAlphabetHangulIndexer = new AlphabetHangulIndexer(c,
                    c.getColumnIndex(MediaStore.Audio.Media.TITLE));
        }
        return old;
    }
}
