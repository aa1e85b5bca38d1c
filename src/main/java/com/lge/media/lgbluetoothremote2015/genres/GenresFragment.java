/*
 * Shows the genre list by merging two loader results on a background thread. One loader fetches
 * known genres and the other fetches the ids of all music tracks. onLoadFinished stores each
 * cursor and, once both are present, starts a GenreCursorLoaderThread after interrupting any
 * earlier one. That thread queries each genre's members and builds a MatrixCursor of id, name and
 * member count. Tracks found in no genre go into an extra row with id -2, and the result is
 * swapped into the adapter on the UI thread. Popup menu actions turn the chosen genre into Track
 * lists to play or queue.
 */
package com.lge.media.lgbluetoothremote2015.genres;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaCursorFragment;
import com.lge.media.lgbluetoothremote2015.MusicLibraryActivityLandscape;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.genres.members.GenreMembersActivity;
import com.lge.media.lgbluetoothremote2015.genres.members.GenreMembersActivityLandscape;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.MusicLibraryAddActivity;
import com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.genres.GenreMembersAddActivity;

import java.util.ArrayList;
import java.util.List;

public class GenresFragment extends MediaCursorFragment {
	public static final String TAG = "GenresFragment";
	private static final int GENRES_LOADER_ID = 0;
	private static final int SONGS_LOADER_ID = 1;
	/**
	 * Set true when the merge thread starts and false when it finishes or fails; onResume reads it
	 * to tell whether genre loading is still under way.
	 */
	private boolean mHasRunningThread = false;

	/**
	 * Columns read from each known genre row: the id for the member query and the name for the
	 * merged row.
	 */
	private static final String[] KNOWN_GENRE_PROJECTION = new String[] {
		BaseColumns._ID,
		Audio.GenresColumns.NAME
	};

	/**
	 * Only track ids are needed; they seed the list of tracks that belong to no genre.
	 */
	private static final String[] SONGS_PROJECTION = new String[] {
		BaseColumns._ID
	};

	/**
	 * Columns of the merged cursor handed to the adapter, which reads NAME and _COUNT by these
	 * names.
	 */
	private static final String[] GENRES_MATRIX_PROJECTION = new String[] {
		BaseColumns._ID,
		MediaStore.Audio.Genres.NAME,
		MediaStore.Audio.Genres.Members._COUNT
	};

	/**
	 * Latest results of the two loaders. The merge runs only once both are non-null, and the songs
	 * cursor is kept across reloads because restartLoader restarts only the genres loader.
	 */
	private Cursor mKnownGenresCursor = null;
	private Cursor mAllSongsCursor = null;
	private GenreCursorLoaderThread mGenreCursorThread;
	/**
	 * Ids of music tracks listed in no genre; rebuilt by each merge and read for the -2 row when
	 * it is opened or played.
	 */
	private ArrayList<String> mUnknownGenreMemberIdList;

	private ListView mListView;
	private TextView mNoSongTextView;

	public static GenresFragment newInstance() {
		return new GenresFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_media_list, container, false);

		mAdapter = new GenresAdapter(mActivityReference.get(), null, this);
		mListView = (ListView) view.findViewById(android.R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mPopupMenuRes = R.menu.item_media_list;

		mNoSongTextView = (TextView) view.findViewById(R.id.empty_song_list_view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both loaders start together, and their finishing order does not matter because
		// onLoadFinished waits for both cursors.
		getLoaderManager().initLoader(GENRES_LOADER_ID, null, this);
		getLoaderManager().initLoader(SONGS_LOADER_ID, null, this);
	}

	@Override
	public void onDetach() {
		// An interrupt that reaches the merge thread during its initial sleep ends it quietly
		// through the InterruptedException branch.
		if(mGenreCursorThread != null) {
			mGenreCursorThread.interrupt();
			mGenreCursorThread = null;
		}

		super.onDetach();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		switch (id) {
		case GENRES_LOADER_ID:
			// Known genres are sorted case-insensitively by name; the merged cursor keeps this
			// order and appends the unknown row last.
			loader = new CursorLoader(mActivityReference.get(),
					MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
					KNOWN_GENRE_PROJECTION, null, null, "UPPER(name) COLLATE UNICODE ASC");
			break;
		case SONGS_LOADER_ID:
			// The selection drops rows whose is_music is 0, so only music tracks can count toward
			// the unknown genre.
			loader = new CursorLoader(mActivityReference.get(),
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					SONGS_PROJECTION, "is_music <>?",
					new String[] { "0" }, "UPPER(title) COLLATE UNICODE ASC");
			break;
		default:
			// Only the two ids above are passed to initLoader or restartLoader in this class.
			throw new RuntimeException();
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case GENRES_LOADER_ID:
			mKnownGenresCursor = data;
			break;
		case SONGS_LOADER_ID:
			mAllSongsCursor = data;
			break;
		default:
			break;
		}

		// The first load to finish only stores its cursor, and the second starts the merge. Any
		// later reload replaces one cursor and starts a fresh merge, interrupting one still
		// running.
		if ((mKnownGenresCursor != null) && (mAllSongsCursor != null)) {
			if(mGenreCursorThread != null) {
				mGenreCursorThread.interrupt();
				mGenreCursorThread = null;
			}
			mGenreCursorThread = new GenreCursorLoaderThread();
			mGenreCursorThread.start();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = (Cursor) mAdapter.getItem(position);

		long genreId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
		String genreName = cursor.getString(cursor.getColumnIndex(Audio.GenresColumns.NAME));
		Intent intent = null;

		// The member screen depends on the hosting activity: the landscape library, the
		// add-to-library flow, or the default screen.
		if (mActivityReference.get() instanceof MusicLibraryActivityLandscape) {
			intent = new Intent(mActivityReference.get(), GenreMembersActivityLandscape.class);
		} else if (mActivityReference.get() instanceof MusicLibraryAddActivity) {
			intent = new Intent(mActivityReference.get(), GenreMembersAddActivity.class);
		} else {
			intent = new Intent(mActivityReference.get(), GenreMembersActivity.class);
		}

		intent.putExtra("key_id", genreId);
		intent.putExtra("key_name", genreName);
		// -2 marks the synthetic "unknown genre" row
		if (genreId == -2L) {
			// The synthetic row has no member table to query by id, so the collected track ids
			// travel with the intent.
			intent.putStringArrayListExtra("genre_members", mUnknownGenreMemberIdList);
		}

		mActivityReference.get().startActivityForResult(intent, 2);
	}

	@Override
	public Track getTrack(Cursor cursor){
		return null;
	}

	@Override
	public List<Track> getTrackList(){
		return null;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean isHandled = false;

		// With a negative popup position no tracks are built and the request goes straight to the
		// superclass.
		if (mPopupCursorPosition >= 0) {
			Cursor cursor = (Cursor) mAdapter.getItem(mPopupCursorPosition);
			long genreId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
			// For the -2 row each collected track id is fetched one by one; real genres query
			// their member table.
			List<Track> tracks = (genreId == -2L) ? getUnknownGenreTrackList() : getGenreTrackList(genreId);

			// An empty or null track list leaves isHandled false, so the item falls through to the
			// superclass handler.
			if (tracks != null && !tracks.isEmpty()) {
				switch (item.getItemId()) {
				case R.id.play:
					addToPlay(tracks);
					isHandled = true;
					break;
				case R.id.play_next:
					addToPlayNext(tracks);
					isHandled = true;
					break;
				case R.id.add_to_now_playing_list:
					addToNowPlayingList(tracks);
					isHandled = true;
					break;
				case R.id.add_to_playlist:
					addToUserPlaylistDialog(tracks);
					isHandled = true;
					break;
				default:
					break;
				}
			}
		}

		if (!isHandled) {
			isHandled = super.onMenuItemClick(item);
		}
		return isHandled;
	}

	/**
	 * Every column getGenreTrack reads; any cursor passed to it must include all of these.
	 */
	protected static final String[] TRACK_PROJECTION = new String[] {
		BaseColumns._ID,
		Audio.AudioColumns.TRACK,
		Audio.AudioColumns.TITLE,
		Audio.AudioColumns.DURATION,
		Audio.AudioColumns.ARTIST,
		Audio.AudioColumns.ALBUM,
		Audio.AudioColumns.ALBUM_ID,
		Audio.AudioColumns.DATA,
		Audio.AudioColumns.SIZE,
		Audio.AudioColumns.MIME_TYPE
	};

	private List<Track> getUnknownGenreTrackList() {
		List<Track> tracks = new ArrayList<Track>();
		if (mUnknownGenreMemberIdList == null) {
			return tracks;
		}
		ContentResolver contentResolver = mActivityReference.get().getContentResolver();
		// Iterates over a copy, so a merge that replaces or edits the shared list meanwhile does
		// not disturb this loop.
		for (String mediaId : new ArrayList<String>(mUnknownGenreMemberIdList)) {
			Cursor cursor = contentResolver.query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					TRACK_PROJECTION,
					BaseColumns._ID + "=?",
					new String[] { mediaId }, null);
			// An id whose track is gone from the media store yields an empty cursor and is
			// skipped.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					tracks.add(getGenreTrack(contentResolver, cursor));
				}
				cursor.close();
			}
		}
		return tracks;
	}

	private List<Track> getGenreTrackList(long genreId) {
		List<Track> tracks = new ArrayList<Track>();
		ContentResolver contentResolver = mActivityReference.get().getContentResolver();
		// Members are filtered to music and sorted by title, the same way as the all-songs loader.
		Cursor cursor = contentResolver.query(
				MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
				TRACK_PROJECTION,
				"is_music<>?",
				new String[] { "0" }, "UPPER(title) COLLATE UNICODE ASC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					tracks.add(getGenreTrack(contentResolver, cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return tracks;
	}

	/**
	 * Looks up column indexes by name on each call, so it works for any cursor with the
	 * TRACK_PROJECTION columns, and builds a Track from the current row; cover art is resolved
	 * through the album id and DATA is parsed as a Uri.
	 */
	public Track getGenreTrack(ContentResolver contentResolver, Cursor cursor){
		final int mediaIdColumnIndex = cursor.getColumnIndex(BaseColumns._ID);
		final int titleColumnIndex = cursor.getColumnIndex(Audio.AudioColumns.TITLE);
		final int artistColumnIndex = cursor.getColumnIndex(Audio.AudioColumns.ARTIST);
		final int albumColumnIndex = cursor.getColumnIndex(Audio.AudioColumns.ALBUM);
		final int durationColumnIndex = cursor.getColumnIndex(Audio.AudioColumns.DURATION);
		final int albumIdColumnIndex = cursor.getColumnIndex(Audio.AudioColumns.ALBUM_ID);
		final int dataColumnIndex = cursor.getColumnIndex(Audio.AudioColumns.DATA);
		final int sizeColumnIndex = cursor.getColumnIndex(Audio.AudioColumns.SIZE);
		final int mimeTypeColumnIndex = cursor.getColumnIndex(Audio.AudioColumns.MIME_TYPE);

		long albumId = cursor.getLong(albumIdColumnIndex);
		Uri coverArt = Track.retrieveCoverArt(contentResolver, albumId);
		return new Track(
				cursor.getLong(mediaIdColumnIndex),
				cursor.getString(titleColumnIndex),
				cursor.getString(albumColumnIndex),
				coverArt,
				cursor.getString(artistColumnIndex),
				cursor.getLong(durationColumnIndex),
				albumId,
				Uri.parse(cursor.getString(dataColumnIndex)),
				cursor.getLong(sizeColumnIndex),
				cursor.getString(mimeTypeColumnIndex));
	}

	class GenreCursorLoaderThread extends Thread {

		public GenreCursorLoaderThread() {
		}

		@Override
		public void run() {
			try {
				mHasRunningThread = true;
				// While the thread sleeps, an interrupt from a newer onLoadFinished or from
				// onDetach ends it before any query runs.
				Thread.sleep(100);
				// Locking on the class object lets only one merge thread at a time read the shared
				// cursors and rebuild the unknown-id list.
				synchronized (GenreCursorLoaderThread.class) {
				// If both cursors are non-null, merge the two cursors into one.
				if (mKnownGenresCursor != null
						&& mAllSongsCursor != null
						&& mActivityReference != null
						&& mActivityReference.get() != null) {
					ContentResolver contentResolver = ((MediaActivity) mActivityReference.get())
							.getContentResolver();

					final MatrixCursor matrixCursor = new MatrixCursor(
							GENRES_MATRIX_PROJECTION);
					int genreIdColumnIndex = mKnownGenresCursor.getColumnIndex(BaseColumns._ID);
					int genreNameColumnIndex = mKnownGenresCursor.getColumnIndex(Audio.GenresColumns.NAME);

					// Starts from every music track id and removes each genre's members below, so
					// what remains belongs to no genre. Example: tracks 1, 2, 3 with genre members
					// 1 and 3 leave [2], which becomes the unknown row with count 1.
					mUnknownGenreMemberIdList = new ArrayList<String>();
					// moveToFirst rewinds the songs cursor, which a later merge reuses after a
					// genres-only reload.
					if(mAllSongsCursor.moveToFirst()) {
						final int mediaIdColumnIndex = mAllSongsCursor.getColumnIndex(BaseColumns._ID);
						do {
							mUnknownGenreMemberIdList.add(mAllSongsCursor.getString(mediaIdColumnIndex));
						} while (mAllSongsCursor.moveToNext());
					}

					if (mKnownGenresCursor.moveToFirst()) {
						do {
							Uri genreMemberUri = MediaStore.Audio.Genres.Members.getContentUri(
									"external",
									mKnownGenresCursor.getInt(genreIdColumnIndex));
							Cursor genreMemberCursor = contentResolver
									.query(genreMemberUri,
											null,
											"is_music <>?",
											new String[] { "0" },
											null);
							if (genreMemberCursor != null) {
								// A genre whose member query returns no music rows is left out of
								// the list entirely.
								if (genreMemberCursor.moveToFirst()) {
									matrixCursor
									.newRow()
									.add(mKnownGenresCursor
											.getString(genreIdColumnIndex))
											.add(mKnownGenresCursor
													.getString(genreNameColumnIndex))
													.add(genreMemberCursor.getCount());

									final int mediaIdColumnIndex = genreMemberCursor.getColumnIndex(BaseColumns._ID);
									do {
										mUnknownGenreMemberIdList.remove(genreMemberCursor.getString(mediaIdColumnIndex));
									} while (genreMemberCursor.moveToNext());
								}
								genreMemberCursor.close();
							}
						} while (mKnownGenresCursor.moveToNext());
					}

					// The unknown row is added only when some track is in no genre; its id -2 is
					// how clicks and menus recognize it.
					if (!mUnknownGenreMemberIdList.isEmpty()) {
						matrixCursor
						.newRow()
						.add(-2)
						.add(getString(R.string.genre_unknown))
						.add(mUnknownGenreMemberIdList.size());
					}

					((MediaActivity) mActivityReference.get())
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The adapter and views are touched only on the UI thread, and the
							// MatrixCursor is fully built before it is posted.
							mAdapter.swapCursor(matrixCursor);
							mListView.setEmptyView(mNoSongTextView);
							mHasRunningThread = false;

							if(mActivityReference != null
								&& mActivityReference.get() != null
								&& ((MediaActivity) mActivityReference.get()).getMusicLibraryFragment() != null) {
								((MediaActivity) mActivityReference.get()).getMusicLibraryFragment().setLoadingFlag(3, false);
								((MediaActivity) mActivityReference.get()).getMusicLibraryFragment().updateLoadingUI();
							}
						}
					});
				}
				}
			} catch (Exception e) {
				mHasRunningThread = false;
				final MediaActivity activity = (mActivityReference != null)
						? (MediaActivity) mActivityReference.get() : null;
				// An interrupt means a newer merge or onDetach took over, so the thread ends
				// silently. Other failures are logged, and the loading flag is cleared so the
				// loading UI does not stay on.
				if (!(e instanceof InterruptedException) && activity != null) {
					Log.e(TAG, "Genre list merge failed", e);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (activity.getMusicLibraryFragment() != null) {
								activity.getMusicLibraryFragment().setLoadingFlag(3, false);
								activity.getMusicLibraryFragment().updateLoadingUI();
							}
						}
					});
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		if (mActivityReference != null && mActivityReference.get() != null
				&& mActivityReference.get().getMusicLibraryFragment() != null) {
			// If a loader or the merge is still running, the loading flag is raised and the update
			// flag is set. Otherwise a set update flag only clears loading, and an unset one
			// triggers a reload and then sets it.
			if (getLoaderManager().hasRunningLoaders() || mHasRunningThread) {
				mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(3, true);
				MediaActivity.putMediaChangeUpdateFlag(TAG, true);
			} else {
				if(MediaActivity.isCheckedMediaChangeUpdateFlag(TAG)) {
					mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(3, false);
				} else {
					restartLoader();
					MediaActivity.putMediaChangeUpdateFlag(TAG, true);
				}
			}

			mActivityReference.get().getMusicLibraryFragment().updateLoadingUI();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mActivityReference != null && mActivityReference.get() != null
				&& mActivityReference.get().getMusicLibraryFragment() != null) {
			mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(3, false);
			mActivityReference.get().getMusicLibraryFragment().updateLoadingUI();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Registered in onStart and removed in onStop, so update broadcasts are handled only while
		// the fragment is started.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_update_all");
		LocalBroadcastManager.getInstance(mActivityReference.get()).registerReceiver(
				mDatabaseUpdateReceiver, filter
				);
	}

	@Override
	public void onStop() {
		super.onStop();

		LocalBroadcastManager.getInstance(mActivityReference.get()).unregisterReceiver(mDatabaseUpdateReceiver);
	}

	private BroadcastReceiver mDatabaseUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("action_update_all")) {
				restartLoader();
			}
		}
	};

	protected void restartLoader() {
		// Only the genres loader restarts; its onLoadFinished reuses the stored songs cursor and
		// starts a new merge.
		getLoaderManager().restartLoader(GENRES_LOADER_ID, null, this);
	}
}
