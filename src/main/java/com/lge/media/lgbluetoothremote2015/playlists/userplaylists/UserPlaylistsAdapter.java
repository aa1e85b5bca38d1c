/*
 * Binds rows of a playlist cursor into list items that show each playlist's name and a song count
 * taken from the member table. The cursor must have "name" and "_id" columns. In action mode each
 * row shows a check box and a drag handle. The checked state lives in the UserPlaylistsFragment,
 * not in the reused views. Outside action mode the row's overflow button is set up for its
 * position.
 */
package com.lge.media.lgbluetoothremote2015.playlists.userplaylists;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lge.media.lgbluetoothremote2015.MediaCursorAdapter;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseHelper;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.members.UserPlaylistMember;

import java.sql.SQLException;

public class UserPlaylistsAdapter extends MediaCursorAdapter {

    /**
     * When false, bindView leaves the overflow button alone in both modes.
     */
    private boolean mOverflowMenuVisible = true;
    final private DatabaseHelper mHelper;

    public UserPlaylistsAdapter(Context context, Cursor c, MediaFragment fragment) {
        super(context, c, fragment);
        // Used only for the member count query run for each row.
        mHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    public void setOverflowMenuVisible(boolean visible) {
        mOverflowMenuVisible = visible;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Reuses the parent's item layout but hides the cover art and description views.
        final View v = super.newView(context, cursor, parent);

        // Remove cover art related visual component
        final View coverArtView = v.findViewById(R.id.list_item_cover_art);
        coverArtView.setVisibility(View.GONE);

        final View descView = v.findViewById(R.id.list_item_desc);
        descView.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        final TextView textView = (TextView) v.findViewById(R.id.list_item_title);
        final String title = cursor.getString(cursor.getColumnIndex("name"));
        textView.setText(title);

        final long playlistId = cursor.getLong(cursor.getColumnIndex("_id"));
        final TextView songsCountView = (TextView) v.findViewById(R.id.list_item_subtitle);
        int songsCount = 0;
        // One count query runs for each bound row; a negative id skips it and shows a count of 0.
        if (playlistId >= 0) {
            songsCount = getMembersCount(playlistId);
        }
        
        String otherSongsStr;
        // Only counts above 1 use the plural string; 0 and 1 both use the one_song string, with
        // the count passed as its argument.
        if (songsCount > 1) {
        	otherSongsStr = context.getResources().getString(R.string.other_songs, Integer.valueOf(songsCount));
        } else {
        	otherSongsStr = context.getResources().getString(R.string.one_song, Integer.valueOf(songsCount));
        }
        songsCountView.setText(otherSongsStr);

        final int position = cursor.getPosition();

        final CheckBox checkBox = (CheckBox) v.findViewById(R.id.list_item_check_box);
        final ImageView dragHandle = (ImageView) v.findViewById(R.id.list_item_drag_sort_handle);
        final ImageButton overflowBtn = (ImageButton) v.findViewById(R.id.list_item_overflow_menu);

        if (mIsActionMode) {
            checkBox.setVisibility(View.VISIBLE);
            dragHandle.setVisibility(View.VISIBLE);
            if (mOverflowMenuVisible)
                overflowBtn.setVisibility(View.GONE);

            // Keeping the check box unfocusable lets the list row still receive item clicks.
            checkBox.setFocusable(false);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((UserPlaylistsFragment) mFragment).toggleChecked(playlistId);
                }
            });
            // The checked state is set again from the fragment on every bind, because the view may
            // have been showing another playlist.
            checkBox.setChecked(((UserPlaylistsFragment) mFragment).isChecked(playlistId));
        } else {
            checkBox.setVisibility(View.GONE);
            dragHandle.setVisibility(View.GONE);

            if (mOverflowMenuVisible)
                setOverflowButton(overflowBtn, position);
        }
    }

    /**
     * countOf returns a long, which is narrowed to int here; returns 0 if the query fails.
     */
    protected int getMembersCount(long playlistId) {
        long songsCount = 0;
        try {
            QueryBuilder<UserPlaylistMember, Long> membersQb =
                    mHelper.getUserPlaylistMemberDao().queryBuilder();
            membersQb.where().eq("playlist_id", playlistId);
            songsCount = membersQb.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return (int) songsCount;
    }
}
