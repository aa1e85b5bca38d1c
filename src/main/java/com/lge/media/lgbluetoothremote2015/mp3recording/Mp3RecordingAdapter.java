/*
 * Binds the fragment's list of recorded tracks to rows that show title, duration and an overflow
 * menu button. The row whose track the fragment reports as current is drawn in the playing color
 * with its player section shown. That row's current-time view, seek bar and play button are handed
 * to the fragment so it can update them and respond to them. Row clicks and overflow clicks go to
 * the fragment. While the fragment is recording, list refreshes are held back unless
 * setIsNeedUpdateView(true) is called first.
 */
package com.lge.media.lgbluetoothremote2015.mp3recording;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.media.Track;

import java.util.List;

public class Mp3RecordingAdapter extends ArrayAdapter<Track> {
	private int mColorHighlight;
	private int mColorNormal;
	protected int mHighlightPosition = -1;
	private Mp3RecordingFragment mFragment;
	private Context mContext;

	private LayoutInflater mInflater;
	private View mView;
	private boolean mIsNeedUpdateView = false;
	private boolean mIsTrackingSeekBar = false;

	public Mp3RecordingAdapter(Context context, List<Track> trackList,
			Mp3RecordingFragment fragment) {
		super(context, R.layout.item_mp3rec, trackList);
		this.mContext = context;
		this.mFragment = fragment;
		this.mInflater = LayoutInflater.from(context);
		Resources resources = context.getResources();
		mColorHighlight = resources.getColor(R.color.playlist_title_highlight);
		mColorNormal = resources.getColor(R.color.playlist_title_normal);
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final Track track = getItem(position);
		// Rows are recycled, so every view below is set again for this position, including the
		// player section's visibility and the text colors.
		if (convertView != null) {
			mView = convertView;
		} else {
			mView = mInflater.inflate(R.layout.item_mp3rec, parent, false);
		}

		TextView title = (TextView) mView.findViewById(R.id.mp3rec_track_title);
		final String t = track.getTitle();
		title.setText(t);

		final long d = track.getDuration();
		TextView duration = (TextView) mView
				.findViewById(R.id.mp3rec_track_duration);
		duration.setText(Utils.toTimedString(d));

		ImageButton overflow = (ImageButton) mView
				.findViewById(R.id.list_item_overflow_menu);
		setOverflowButton(overflow, position);

		View layoutRow = mView.findViewById(R.id.mp3rec_track_layout);
		final View rowView = mView;
		// The click is forwarded as if the list had reported an item click, passing the row view,
		// and that view's id as the item id.
		layoutRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragment.onItemClick((AdapterView) parent, rowView, position,
						rowView.getId());
			}
		});

		View layoutPlayer = mView.findViewById(R.id.mp3rec_player_layout);
		// Tracks are matched with compareTo rather than by identity, so an equal Track object
		// counts as current.
		if (mFragment.getCurrentTrack() != null
				&& (mFragment.getCurrentTrack().compareTo(track) == 0)) {
			layoutPlayer.setVisibility(View.VISIBLE);
			title.setTextColor(mContext.getResources().getColor(
					R.color.mp3recording_playing_track_color));
			duration.setTextColor(mContext.getResources().getColor(
					R.color.mp3recording_playing_track_color));

			// set current-time textview-------------------------
			TextView currentTime = (TextView) mView
					.findViewById(R.id.playback_current_time);
			// Recycled rows can move to other positions, so the fragment's references are replaced
			// whenever the current track's row is bound with different widgets. This keeps its
			// updates on the row that is visible.
			if (currentTime != mFragment.getCurrentTrackTimeView()) {
				mFragment.setCurrentTrackTimeView(currentTime);
			}

			// set total-time textview------------------------
			TextView totalTime = (TextView) mView
					.findViewById(R.id.playback_total_time);
			totalTime.setText(Utils.toTimedString(d));

			// set playtime seekbar------------------------
			SeekBar playtimeSeekBar = (SeekBar) mView
					.findViewById(R.id.playback_playtime_seekbar);
			if (playtimeSeekBar != mFragment.getCurrentTrackSeekBar()) {
				mFragment.setCurrentTrackSeekBar(playtimeSeekBar);
			}
			// set play-button-------------------------------
			ImageButton playPauseBtn = (ImageButton) mView
					.findViewById(R.id.playback_play_pause_button);
			if (playPauseBtn != mFragment.getCurrentTrackPlayButton()) {
				mFragment.setCurrentTrackPlayButton(playPauseBtn);
			}

		} else {
			// Setting GONE collapses the player section of a recycled row that earlier showed the
			// current track.
			layoutPlayer.setVisibility(View.GONE);
			title.setTextColor(mContext.getResources().getColor(
					R.color.mp3recording_track_color));
			duration.setTextColor(mContext.getResources().getColor(
					R.color.mp3recording_track_color));
		}

		return mView;
	}

	protected void setOverflowButton(ImageButton overflowButton, int position) {
		overflowButton.setVisibility(View.VISIBLE);
		// The button is made not focusable so that it does not take focus away from the row.
		overflowButton.setFocusable(false);

		// The fragment is the one click listener for every row's button, and this tag carries the
		// row position to it.
		overflowButton.setTag(R.id.TAG_MEDIA_LIST_POSITION, position);
		if (mFragment != null) {
			overflowButton.setOnClickListener(mFragment);
			// The enabled state follows the recording flag as it is when the row is bound, and a
			// row changes only when it is bound again.
			if (mFragment.isRecording()) {
				Utils.setViewEnable(overflowButton, false);
			} else {
				Utils.setViewEnable(overflowButton, true);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// While recording, a call is ignored. After setIsNeedUpdateView(true), the next call
		// refreshes once and clears the flag, so the call after that is ignored again until
		// recording stops.
		if (!mFragment.isRecording() || mIsNeedUpdateView) {
			mIsNeedUpdateView = false;
			super.notifyDataSetChanged();
		}
	}

	public void setIsNeedUpdateView(boolean b) {
		mIsNeedUpdateView = b;
	}

	private SeekBar.OnSeekBarChangeListener mOnSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			mIsTrackingSeekBar = false;

			long msec = seekBar.getProgress();

			mFragment.seek(msec);

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			mIsTrackingSeekBar = true;

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

}
