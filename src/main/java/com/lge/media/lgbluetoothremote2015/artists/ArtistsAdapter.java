/*
 * Renders one list row per artist from a MediaStore artists cursor, reusing the parent adapter's
 * row layout. newView hides the cover-art and description views, so only the title, subtitle and
 * overflow button remain. bindView puts the artist name, or a localized unknown label, in the
 * title. It builds an "albums, songs" subtitle from the two count columns and hands the row's
 * cursor position to the shared overflow-button setup.
 */
package com.lge.media.lgbluetoothremote2015.artists;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaCursorAdapter;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;

public class ArtistsAdapter extends MediaCursorAdapter {
    public ArtistsAdapter(Context context, Cursor c, MediaFragment fragment) {
        super(context, c, fragment);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parent inflates the shared row layout. Hiding the two views here, not in bindView,
        // does it once per inflated row, and recycled rows keep them hidden.
        View v = super.newView(context, cursor, parent);
        v.findViewById(R.id.list_item_cover_art).setVisibility(View.GONE);
        v.findViewById(R.id.list_item_desc).setVisibility(View.GONE);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Item title
        TextView tvTitle = (TextView)view.findViewById(R.id.list_item_title);
        String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
        // A null name and MediaStore's unknown placeholder both map to the localized label, so the
        // raw placeholder never reaches the screen.
        if (artist == null || artist.equals(MediaStore.UNKNOWN_STRING)) {
            artist = mContext.getResources().getString(R.string.artist_unknown);
        }
        tvTitle.setText(artist);

        // Item subtitle
        TextView subtitle = (TextView)view.findViewById(R.id.list_item_subtitle);
        int albumCount = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
        int songCount = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));

        StringBuilder subtitleBuilder = new StringBuilder();
        String albums;
        // Only counts above one pick the plural resource. Zero and one both use the singular one,
        // so albumCount 0 formats with one_album.
        if (albumCount > 1) {
            albums = context.getResources().getString(R.string.other_albums, albumCount);
        } else {
            albums = context.getResources().getString(R.string.one_album, albumCount);
        }

        String songs;
        if (songCount > 1) {
            songs = context.getResources().getString(R.string.other_songs, songCount);
        } else {
            songs = context.getResources().getString(R.string.one_song, songCount);
        }

        // For example, 3 albums and 1 song give the other_albums text, then ", ", then the
        // one_song text.
        subtitleBuilder.append(albums).append(", ").append(songs);
        subtitle.setText(subtitleBuilder);

        // Overflow menu
        ImageButton menu = (ImageButton) view.findViewById(R.id.list_item_overflow_menu);
        // Ties the popup menu to this row through its cursor position, which the fragment later
        // uses to read the row back from the adapter.
        setOverflowButton(menu, cursor.getPosition());
    }
}
