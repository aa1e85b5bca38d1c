/*
 * Fetches the media store rows for one album, turns them into Track objects and lets the user
 * choose among them. onCreate reads the album from the arguments, onCreateLoader queries its rows,
 * getTrack builds each Track, and onLoadFinished stores the result in trackList, which all later
 * lookups read. When the shared add state is single-select, one tap adds that track at once.
 * Otherwise onResume turns on multi-select, where taps and the check-all box set Track.mIsChecked
 * and the done button calls finishSelection. Every selection path caps the count at 500 tracks. In
 * multi-jukebox mode with a connected device, it also caps the count at 30 including that device's
 * playlist size.
 */
package com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.tracks;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaActionModeFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.tracks.TracksAdapter;
import com.lge.media.lgbluetoothremote2015.media.Album;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.Utils.CoverArt;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one album's tracks for picking. Chosen tracks go to MediaActivity.addTracks, then the host
 * activity finishes.
 */
public class TracksAddFragment extends MediaActionModeFragment {
	
	/**
	 * getTrack looks columns up by name, so the order here does not matter, but every column it
	 * reads must be listed.
	 */
	static final String[] PROJECTION = new String[] {
		MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TRACK,
		MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
		MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
		MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE,
		MediaStore.Audio.Media.MIME_TYPE};
	
	/**
	 * Set from the arguments in onCreate; supplies the album id for the query, and the title and
	 * cover art copied into each Track.
	 */
	private Album media;
	private View emptyView;
	/**
	 * Kept in step with item.mIsChecked by toggleTrackChecked and OnClickAllCheck only; onItemClick counts
	 * through getCheckedTracks instead.
	 */
	private int selectedCount = 0;

	@BindView(android.R.id.list)
	ListView listView;
	@BindView(R.id.layout_multi_jukebox_add)
	View layoutMultiJukeBoxAdd;
	@BindView(R.id.check_all_item)
	CheckBox checkAllItem;
	@BindView(R.id.txt_num_check_item)
	TextView txtViewNumCheckItem;
	/**
	 * Replaced on every finished load and null before the first, which is why callers check it
	 * before use.
	 */
	private List<Track> trackList;

	Unbinder unbinder;
	/**
	 * Lets enterMultiSelectMode and finishSelection act only on a real change of mode.
	 */
	boolean multiSelectMode;

	/**
	 * Runs after each load; setEmptyView lets the list show emptyView only when the adapter has no
	 * rows, with null cover art when no album is set.
	 */
	private void setupEmptyView() {
		if(emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
		}
		if(listView != null) {
			listView.setEmptyView(emptyView);
		}
		if(emptyView != null) {
			//empty header bg info
			ImageView headerBg = (ImageView) emptyView.findViewById(R.id.header_background);
			CoverArt.loadHeaderArt(getActivity(), headerBg, media != null ? media.getCoverArt() : null);
			emptyView.findViewById(R.id.empty_view_footer).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The album travels in the arguments so it comes back with the fragment after recreation;
	 * onCreate reads it under the same key.
	 */
	public static TracksAddFragment newInstance(Parcelable media) {
		TracksAddFragment fragment = new TracksAddFragment();
		Bundle args = new Bundle();
		args.putParcelable("key_media", media);
		fragment.setArguments(args);
		return fragment;
	}

	@OnClick
	public void OnClickAddDone(){
		finishSelection();
	}

	@OnClick
	public void OnClickAllCheck(){
		// Decided once, before the loop: if the current checks already hit a cap, the press clears
		// all checks; otherwise it checks unchecked tracks in list order until a cap stops it.
		// Because a fully checked list counts as reaching a cap, a second press unchecks
		// everything.
		boolean isSelectionReached = isSelectionLimitReached();
		List<Track> tracks = getTrackList();
		BTControllerService bService = MediaActivity.getBtControllerService();
		if(tracks == null || tracks.isEmpty()) return;

		for(Track track : tracks) {
			// In the clearing branch, selectedCount drops only for tracks that were checked, so it
			// stays equal to the number of checks.
			if (isSelectionReached) {
				if(track.mIsChecked) {
					selectedCount--;
				}
				track.mIsChecked = false;
			} else {
				if(track.mIsChecked) continue;
				// Example: the device playlist holds 27 and 3 tracks are checked; 3 + 27 = 30
				// reaches the cap, so a toast shows and the remaining tracks stay unchecked.
				if (MediaActivity.isMultiJukeBoxMode() && bService != null && bService.getConnectedDeviceInfo() != null &&
						selectedCount + bService.getConnectedDeviceInfo().getPlaylistSize() >= 30) {
					showToastMessage(getString(R.string.toast_caution_mjukebox_max_select_track, 30));
					break;
				}
				// Device-independent cap: the 501st check is refused with a warning.
				if(selectedCount >= 500) {
					showMaxSelectionWarning();
					break;
				}

				track.mIsChecked = true;
				selectedCount++;
			}
		}

		// The box follows the branch taken, not the final count, so it shows checked even when a
		// cap stopped a partial fill.
		if (isSelectionReached) {
			checkAllItem.setChecked(false);
		} else {
			checkAllItem.setChecked(true);
		}

		txtViewNumCheckItem.setText(String.valueOf(selectedCount));
		// The plural label is used only above one, so zero and one both use the singular string.
		if(selectedCount > 1) {
			txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_songs,selectedCount));
		} else {
			txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song,selectedCount));
		}

		// Redraws the rows so they show the new mIsChecked values.
		getActionModeAdapter().notifyDataSetChanged();
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Tracks of this album, limited to the filtered path when one is set.
		String selection = MediaActivity.getLibraryAddState().source != null ? "album_id" + "=? AND " + MediaStore.Audio.Media.DATA + " like ?" : MediaStore.Audio.Media.ALBUM_ID + "=?";
		// The source is wrapped in % wildcards, so any DATA path containing it matches. Rows sort
		// by TRACK ascending, which is the order list positions refer to.
		String[] selectionArgs = MediaActivity.getLibraryAddState().source != null ?
				new String[]{Long.toString(media.getMediaId()), "%" + MediaActivity.getLibraryAddState().source + "%"} : new String[]{Long.toString(media.getMediaId())};
		return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, selectionArgs, MediaStore.Audio.Media.TRACK + " ASC");
	}

	@Override
	protected Track getTrack(Cursor cursor) {
		// getColumnIndex returns -1 for a column absent from PROJECTION, and reading that index
		// from the cursor fails.
		int trackId = cursor.getColumnIndex(BaseColumns._ID);
		int nameId = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int artistId = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		int durationId = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
		int albumId = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
		int pathId = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
		int sizeId = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
		int mimeTypeId = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
		// Title and cover art come from media rather than the cursor, so every Track shares this
		// album's values; DATA becomes a Uri through Uri.parse.
		return new Track(cursor.getLong(trackId), cursor.getString(nameId),
				media.getTitle(), media.getCoverArt(), cursor.getString(artistId),
				cursor.getLong(durationId), cursor.getLong(albumId), Uri.parse(cursor.getString(pathId)),
				cursor.getLong(sizeId), cursor.getString(mimeTypeId));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		super.onLoadFinished(loader, data);
		// Refreshes trackList after the parent has taken the new cursor; every later position
		// lookup and cap check reads this list.
		trackList = updateTrackList();
		highlightTrackItem(MediaPlayService.getCurrentTrackIndex());
		setupEmptyView();
	}

	protected void setLongClickEnabled(boolean enable) {
		if(listView != null) {
			listView.setLongClickable(enable);
		}
	}

	/**
	 * Called on every resume, so the guard keeps it from repeating; it shows the select bar and
	 * turns long clicks off.
	 */
	public void enterMultiSelectMode() {
		if(multiSelectMode) return;
		multiSelectMode = true;
		getActionModeAdapter().setActionMode(true);
        layoutMultiJukeBoxAdd.setVisibility(View.VISIBLE);
		setLongClickEnabled(false);
	}

	@Override
	public void toggleTrackChecked(int position) {
		// Flips one item without any cap check, so callers must refuse over-limit checks first;
		// position must lie within trackList.
		List<Track> items = getTrackList();
		if(items == null) return;
		Track item = items.get(position);
		if(item == null) return;
		item.mIsChecked = !item.mIsChecked;
		if(item.mIsChecked) {
			selectedCount++;
		} else {
			selectedCount--;
		}
		getActionModeAdapter().notifyDataSetChanged();
	}

	/**
	 * Does nothing outside multi-select mode. It leaves the mode, hides the bar, and passes the
	 * checked tracks to MediaActivity.addTracks, setting RESULT_OK only when at least one track is
	 * checked. The host finishes either way.
	 */
	public void finishSelection() {
		if(multiSelectMode) {
			getActionModeAdapter().setActionMode(false);
			multiSelectMode = false;
			layoutMultiJukeBoxAdd.setVisibility(View.GONE);

			List<Track> items = getCheckedTracks();
			// Skipped entirely when the activity reference is absent or empty, so nothing is added
			// in that case.
			if(mActivityReference != null && mActivityReference.get() != null) {
				if(items != null && !items.isEmpty()) {
					MediaActivity.addTracks(items);
					mActivityReference.get().setResult(Activity.RESULT_OK);
				}
				mActivityReference.get().finish();
			}

			setLongClickEnabled(true);
		}
	}

	/**
	 * Counts checked tracks in list order and returns true as soon as the running count hits a
	 * cap: the device total reaching 30 in multi-jukebox mode, 500, or every track in the list.
	 * Example: 12 tracks all checked returns true at count 12. A null or empty list returns false.
	 */
	protected boolean isSelectionLimitReached() {
		BTControllerService bService = MediaActivity.getBtControllerService();
		int count = 0;
		List<Track> items = getTrackList();
		if(items != null) {
			for (Track item : items) {
				if(item.mIsChecked) {
					count++;
					if ((bService != null && bService.getConnectedDeviceInfo() != null && MediaActivity.isMultiJukeBoxMode() &&
							count + bService.getConnectedDeviceInfo().getPlaylistSize() >= 30) ||
						count >= 500 || count >= items.size()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public List<Track> getTrackList() {
		return trackList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Get your support action bar
		ActionBar supportActionBar = getActionBar();
		// The action bar takes the album's title and is shown if it was hidden.
		if(supportActionBar != null && media != null) {
			supportActionBar.setTitle(media.getTitle());
		}

		if(supportActionBar != null && !supportActionBar.isShowing()) {
			supportActionBar.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the arguments that newInstance sets.
		media = getArguments().getParcelable("key_media");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_media_list, container, false);
		// Binding has to happen before listView and the counter views below are touched;
		// onDestroyView undoes it.
		unbinder = ButterKnife.bind(this, rootView);

		emptyView = rootView.findViewById(android.R.id.empty);
		// The adapter starts without a cursor; the loader's result fills it later.
		mAdapter = new TracksAdapter(getActivity(), null, this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// The list does not save its own view state, so the view layer restores no scroll
		// position.
		listView.setSaveEnabled(false);

		fullLayout = rootView.findViewById(R.id.full_layout);
		permissionView = rootView.findViewById(R.id.permission_view);

		TextView goToSettings = (TextView) rootView.findViewById(R.id.go_to_permission_settings_text);
		SpannableString spanStr = new SpannableString(getString(R.string.permission_setting));
		// Opens this app's system details settings page; the span covers the whole text.
		spanStr.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", getActivity().getPackageName(), null));
				startActivity(intent);
			}
		}, 0, spanStr.length(), 0);
		spanStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.permission_setting_text)), 0, spanStr.length(), 0);
		// Without LinkMovementMethod the ClickableSpan would not receive taps.
		goToSettings.setMovementMethod(LinkMovementMethod.getInstance());
		goToSettings.setText(spanStr, TextView.BufferType.SPANNABLE);

		// The counter starts at zero with the box unchecked, matching the starting value of
		// selectedCount.
		txtViewNumCheckItem.setText("0");
		txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song,0));
		checkAllItem.setChecked(false);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap adds just this track and finishes, without using check state.
		if (MediaActivity.getLibraryAddState().singleSelect) {
			List<Track> items = new ArrayList<>();
			items.add(getTrackList().get(position));
			if(!items.isEmpty()) {
				if(mActivityReference != null && mActivityReference.get() != null) {
					MediaActivity.addTracks(items);
					mActivityReference.get().setResult(Activity.RESULT_OK);
					mActivityReference.get().finish();
				}
			}
		} else {
			BTControllerService bService = MediaActivity.getBtControllerService();

			if (getCheckedTracks() == null || getTrackList() == null)
				return;
			// The refusals apply only to checking, so tapping a checked track always unchecks it.
			// Example: with 500 checked, tapping an unchecked row warns, while tapping a checked
			// one brings the count to 499.
			if (!getTrackList().get(position).mIsChecked &&
					bService != null && bService.getConnectedDeviceInfo() != null &&
					MediaActivity.isMultiJukeBoxMode() && getCheckedTracks().size() +
					bService.getConnectedDeviceInfo().getPlaylistSize() >= 30) {
				showToastMessage(getString(R.string.toast_caution_mjukebox_max_select_track, 30));
			} else if (!getTrackList().get(position).mIsChecked && getCheckedTracks().size() >= 500) {
				showMaxSelectionWarning();
			} else {
				toggleTrackChecked(position);
			}

			// Same limit rules as isSelectionLimitReached, but counted through getCheckedTracks.
			if ((bService != null && bService.getConnectedDeviceInfo() != null && MediaActivity.isMultiJukeBoxMode() &&
					getCheckedTracks().size() + bService.getConnectedDeviceInfo().getPlaylistSize() >= 30) ||
					getCheckedTracks().size() >= 500 || getCheckedTracks().size() == getTrackList().size()) {
				checkAllItem.setChecked(true);
			} else {
				checkAllItem.setChecked(false);
			}

			// This path takes the count from getCheckedTracks, where OnClickAllCheck uses
			// selectedCount.
			txtViewNumCheckItem.setText(String.valueOf(getCheckedTracks().size()));
			if(getCheckedTracks().size() > 1) {
				txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_songs,getCheckedTracks().size()));
			} else {
				txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song,getCheckedTracks().size()));
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves long clicks unhandled by this fragment.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Multi-select starts on resume only while the shared add state is active.
		if (MediaActivity.getLibraryAddState().active)
			enterMultiSelectMode();
	}
}
