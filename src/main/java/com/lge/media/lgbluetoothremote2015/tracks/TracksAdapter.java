/*
 * Binds rows of a MediaStore audio cursor to track list items, reading title, artist and duration
 * by column name. Checkbox and overflow visibility follow the shared action-mode flag. Check and
 * highlight state are looked up by the cursor's row position, which equals the index into the
 * track list because the list header has no cursor row.
 */
package com.lge.media.lgbluetoothremote2015.tracks;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActionModeFragment;
import com.lge.media.lgbluetoothremote2015.MediaCursorAdapter;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;

public class TracksAdapter extends MediaCursorAdapter {
	
	public TracksAdapter(Context context, Cursor c, MediaFragment f) {
		super(context, c, f);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		mInflater = LayoutInflater.from(context);

		View view = mInflater.inflate(R.layout.item_tracks_list, parent, false);
		View number = view.findViewById(R.id.tracks_list_track_number);
		number.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.tracks_list_checkbox);
		// Rows are recycled, so the checkbox visibility is set on both branches. The checkbox is
		// neither focusable nor clickable, so row taps reach the list's item click listener, which
		// toggles the check.
		if (mIsActionMode) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setFocusable(false);
			checkBox.setClickable(false);

			// The fragment must be a MediaActionModeFragment whenever action mode is on, or this
			// cast throws.
			checkBox.setChecked(((MediaActionModeFragment) mFragment).isTrackChecked(cursor.getPosition()));
		} else
			checkBox.setVisibility(View.GONE);

		TextView title = (TextView) view.findViewById(R.id.tracks_list_track_title);
		title.setText(cursor.getString(cursor.getColumnIndex(Audio.Media.TITLE)));

		TextView artist = (TextView) view.findViewById(R.id.tracks_list_track_artist);
		String artistName = cursor.getString(cursor.getColumnIndex(Audio.Media.ARTIST));
		// A null artist and the literal "<unknown>" both show the localized placeholder, the same
		// rule the fragment uses for the album subtitle.
		if (artistName == null || artistName.equals("<unknown>")) {
			artistName = context.getResources().getString(R.string.artist_unknown);
		}
		artist.setText(artistName);

		long durationInMillis = cursor.getLong(cursor.getColumnIndex(Audio.Media.DURATION));
		TextView duration = (TextView) view.findViewById(R.id.tracks_list_track_duration);
		duration.setText(Utils.toTimedString(durationInMillis));

		ImageButton overflow = (ImageButton) view.findViewById(R.id.list_item_overflow_menu);
		if (mIsActionMode)
			overflow.setVisibility(View.GONE);
		else
			setOverflowButton(overflow, cursor.getPosition());

		setHighlightView(title, cursor.getPosition());
	}

}
