/*
 * Binds genre rows to the shared media list item layout. Creating a view hides its cover art and
 * description views. Binding fills the title with the genre name and the subtitle with a song
 * count, and links the overflow button to the row's cursor position. The cursor must carry the
 * genre NAME and member _COUNT columns.
 */
package com.lge.media.lgbluetoothremote2015.genres;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaCursorAdapter;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;

public class GenresAdapter extends MediaCursorAdapter {

	public GenresAdapter(Context context, Cursor c, MediaFragment mediaFragment) {
		super(context, c, mediaFragment);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = super.newView(context, cursor, parent);
		// Genre rows have no artwork or description, so both views are removed from layout for
		// every view this adapter creates, and bindView never touches them.
		v.findViewById(R.id.list_item_cover_art).setVisibility(View.GONE);
		v.findViewById(R.id.list_item_desc).setVisibility(View.GONE);

		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView title = (TextView) view.findViewById(R.id.list_item_title);
		String genreName = cursor.getString(cursor
				.getColumnIndex(Audio.GenresColumns.NAME));
		
		// A null or empty name shows the localized unknown-genre label instead of a blank title.
		if (genreName == null || genreName.isEmpty()) {
			genreName = context.getResources().getString(R.string.genre_unknown);
		}
		
		title.setText(genreName);

		TextView subtitle = (TextView) view.findViewById(R.id.list_item_subtitle);
		int genreMemberSize = cursor.getInt(cursor
				.getColumnIndex(MediaStore.Audio.Genres.Members._COUNT));
		String resultString = "";
		// Counts of 0 or 1 use the one_song string, and only counts above 1 use other_songs; for
		// example 1 gives one_song with 1, and 5 gives other_songs with 5.
		if(genreMemberSize > 1) {
			resultString = context.getResources().getString(R.string.other_songs, genreMemberSize);
		} else {
			resultString = context.getResources().getString(R.string.one_song, genreMemberSize);
		}
		subtitle.setText(resultString);

		ImageButton overflow = (ImageButton) view.findViewById(R.id.list_item_overflow_menu);
		setOverflowButton(overflow, cursor.getPosition());
	}
}
