/*
 * Lists the tracks of one album in a parallax list headed by the album cover. The album arrives as
 * a Parcelable argument, and a CursorLoader queries external MediaStore audio rows with that album
 * id, sorted by track number. Each finished load rebuilds the album's track list, highlights the
 * playing track and sets up the empty view. The header occupies list position 0, so click handlers
 * subtract one to reach a track index.
 */
package com.lge.media.lgbluetoothremote2015.tracks;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lge.media.lgbluetoothremote2015.MediaActionModeFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.CoverArt;
import com.lge.media.lgbluetoothremote2015.media.Album;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.nirhart.parallaxscroll.views.ParallaxListView;

import java.util.List;

public class TracksFragment extends MediaActionModeFragment {

	private ParallaxListView mListView;
	private View mEmptyView;
	private Album mAlbum;

	/**
	 * Columns fetched for each row; getTrack and TracksAdapter look them up by name.
	 * getColumnIndex gives -1 for a column left out here, which makes the later get calls fail.
	 */
	static final String[] TRACK_PROJECTION = new String[] { 
			Audio.Media._ID, 
			Audio.Media.TRACK, 
			Audio.Media.TITLE,
			Audio.Media.DURATION, 
			Audio.Media.ARTIST, 
			Audio.Media.ALBUM, 
			Audio.Media.ALBUM_ID,
			Audio.Media.ARTIST_ID,
			Audio.Media.DATA,
			Audio.Media.SIZE,
			Audio.Media.MIME_TYPE
	};

	/**
	 * Stores the parcel under "key_media", which onCreate reads back into an Album field, so
	 * callers must pass an Album.
	 */
	public static TracksFragment newInstance(Parcelable parcel) {
		TracksFragment f = new TracksFragment();
		Bundle b = new Bundle();
		b.putParcelable("key_media", parcel);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAlbum = getArguments().getParcelable("key_media");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_media_list_parallax, container, false);

		View header = inflater.inflate(R.layout.header_media_list_parallax, null, false);
		ImageView headerBackground = (ImageView) header.findViewById(R.id.header_background);

		mEmptyView = v.findViewById(android.R.id.empty);
		mListView = (ParallaxListView) v.findViewById(android.R.id.list);
		mListView.addParallaxedHeaderView(header);
		mAdapter = new TracksAdapter(getActivity(), null, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// The list does not save its own view state, so the framework does not restore its scroll
		// position.
		mListView.setSaveEnabled(false);

		setParallaxListView(mListView);

		CoverArt.loadHeaderArt(getActivity(), headerBackground, mAlbum.getCoverArt());

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			if (mAlbum != null) {
				actionBar.setTitle(mAlbum.getTitle());
				if (mAlbum.getAlbumArtist() != null&& ! mAlbum.getAlbumArtist().equals("<unknown>"))
					actionBar.setSubtitle(mAlbum.getAlbumArtist());
				else
					actionBar.setSubtitle(getString(R.string.artist_unknown));
			}
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			if (!actionBar.isShowing())
				actionBar.show();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The album id is bound to the ? as a string, for example album 42 gives ALBUM_ID=? with
		// "42". The ascending track order becomes the order of the track list and of list
		// positions.
		return new CursorLoader(getActivity(), Audio.Media.EXTERNAL_CONTENT_URI, TRACK_PROJECTION,
				Audio.Media.ALBUM_ID + "=?", new String[] { Long.toString(mAlbum.getMediaId()) }, Audio.Media.TRACK + " ASC");
	}

	/**
	 * Also sets the empty view, which is shown when the cursor has no
	 * results.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		super.onLoadFinished(loader, data);
		// The track list is rebuilt from each new cursor, so the indices used by clicks and
		// highlighting match the current rows.
		mAlbum.setTrackList(updateTrackList());
		highlightTrackItem(MediaPlayService.getCurrentTrackIndex());
		setEmptyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the parallax header, not a track; position 3 maps to track index 2.
		if (position == 0)
			return;
		// The host must be a TracksActivity, or its landscape subclass, because of the cast below.
		if (mActionMode == null) {
			((TracksActivity) getActivity()).playTrack(mAlbum, position - 1);
		} else {
			toggleTrackChecked(position - 1);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false for the header leaves the long press unconsumed. Returning true below
		// consumes it, so no item click follows.
		if (position == 0)
			return false;

		List<Track> checkList = getTrackList();
		if (checkList == null)
			return false;

		Track track = getTrackList().get(position - 1);
		if (track != null)
			track.mIsChecked = true;

		startActionMode();

		return true;
	}

	@Override
	protected Track getTrack(Cursor c) {
		int idColumn = c.getColumnIndex(MediaStore.Audio.Media._ID);
		int titleColumn = c.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int artistColumn = c.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		int durationColumn = c.getColumnIndex(MediaStore.Audio.Media.DURATION);
		int albumIdColumn = c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
		int dataColumn = c.getColumnIndex(MediaStore.Audio.Media.DATA);
		int sizeColumn = c.getColumnIndex(MediaStore.Audio.Media.SIZE);
		int mimeColumn = c.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);

		// Album title and cover come from mAlbum rather than the cursor, so every track carries
		// its album's art. The DATA column is parsed into a Uri.
		return new Track(c.getLong(idColumn), c.getString(titleColumn), mAlbum.getTitle(), mAlbum.getCoverArt(),
				c.getString(artistColumn), c.getLong(durationColumn), c.getLong(albumIdColumn), 
				Uri.parse(c.getString(dataColumn)), c.getLong(sizeColumn), c.getString(mimeColumn));
	}

	@Override
	public List<Track> getTrackList() {
		return mAlbum.getTrackList();
	}

	/**
	 * Sets the view shown by the list when the cursor has no results. It
	 * shows the album cover as header and the footer instead of the list
	 * items.
	 */
	private void setEmptyView() {
		if (mEmptyView != null)
			mEmptyView.setVisibility(View.VISIBLE);

		if (mListView != null)
			mListView.setEmptyView(mEmptyView);

		// The empty view has its own header image and footer, so the cover is loaded into it
		// again; a null album passes a null cover.
		if (mEmptyView != null) {
			ImageView empty = (ImageView) mEmptyView.findViewById(R.id.header_background);
			CoverArt.loadHeaderArt(getActivity(), empty, mAlbum != null ? mAlbum.getCoverArt() : null);

			View footer = mEmptyView.findViewById(R.id.empty_view_footer);
			footer.setVisibility(View.VISIBLE);
		}
	}
}
