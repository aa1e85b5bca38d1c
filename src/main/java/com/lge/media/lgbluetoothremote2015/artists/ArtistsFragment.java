/*
 * Shows the artists on external storage in a list and lets the user open one or act on all of that
 * artist's tracks. A CursorLoader with id 0 feeds ArtistsAdapter, and onLoadFinished swaps the
 * cursor in and updates the host library fragment's loading state. A row click starts an album or
 * track screen, chosen by the host activity type, with the artist id and name as extras. Overflow
 * actions query the artist's tracks directly and pass them to inherited playback and playlist
 * helpers. The loader restarts on resume when the shared media-change flag is unset, and on each
 * local "action_update_all" broadcast between onStart and onStop.
 */
package com.lge.media.lgbluetoothremote2015.artists;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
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
import com.lge.media.lgbluetoothremote2015.artists.albums.ArtistAlbumsActivity;
import com.lge.media.lgbluetoothremote2015.artists.albums.ArtistAlbumsActivityLandscape;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.MusicLibraryAddActivity;
import com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.artists.ArtistTracksAddActivity;

import java.util.ArrayList;
import java.util.List;

public class ArtistsFragment extends MediaCursorFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = ArtistsFragment.class.getSimpleName();
    /**
     * Columns for the artist list. ArtistsAdapter reads ARTIST and both count columns, and
     * onItemClick reads _ID and ARTIST. Dropping one makes getColumnIndex return -1 for it.
     */
    protected static final String[] ARTISTS_PROJECTION = {
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.ArtistColumns.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
    };

    /**
     * Columns for the per-artist track query. getArtistTrack looks up all of them by name except
     * TRACK.
     */
    protected static final String[] TRACK_PROJECTION = {
            MediaStore.Audio.AudioColumns._ID,
            MediaStore.Audio.AudioColumns.TRACK,
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.ALBUM_ID,
            MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.SIZE,
            MediaStore.Audio.AudioColumns.MIME_TYPE
    };

    protected ListView mListView;
    protected TextView mNoSearchResultTextView;
    protected TextView mNoSongTextView;

    public static ArtistsFragment newInstance() {
        return new ArtistsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_media_list, container, false);
        // The adapter starts with no cursor. Rows appear only once onLoadFinished swaps in the
        // loader's result.
        mAdapter = new ArtistsAdapter(mActivityReference.get(), null, this);
        mListView = (ListView) root.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // The overflow buttons use this popup menu. Its item ids are the ones onMenuItemClick
        // switches on.
        mPopupMenuRes = R.menu.item_media_list;

        mNoSongTextView = (TextView) root.findViewById(R.id.empty_song_list_view);
        mNoSearchResultTextView = (TextView) root.findViewById(R.id.empty_search_list_view);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On recreation the loader is not initialized here. onResume restarts it unless this
        // fragment's shared media-change flag is already set.
        if (savedInstanceState == null) {
            // Initialize the cursor loader
            getLoaderManager().initLoader(0, null, this);
        }
    }

    /* --- CursorLoader callbacks --- */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        String selection = null;
        String[] selectionArgs = null;
        // Uppercasing the column makes the order case-insensitive, and the Unicode collation
        // orders non-ASCII names.
        String sortOrder = "UPPER(artist) COLLATE UNICODE ASC";
        return new CursorLoader(mActivityReference.get(), uri, ARTISTS_PROJECTION, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mAdapter.swapCursor(cursor);

        // Each check guards against a late load finishing after the activity reference is cleared,
        // or while the host has no library fragment.
        if (mActivityReference != null && mActivityReference.get() != null && mActivityReference.get().getMusicLibraryFragment() != null) {
            mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(1, false);
            mActivityReference.get().getMusicLibraryFragment().updateLoadingUI();
        }

        // The empty view is attached only after a load, so the "no songs" text is not shown before
        // data arrives. The search-result empty text is hidden at the same time.
        if (mListView != null && mNoSongTextView != null) {  /// Set empty list text view
            mListView.setEmptyView(mNoSongTextView);
            if (mNoSearchResultTextView != null) {
                mNoSearchResultTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference to the old cursor so rows are not bound from it after the
        // loader releases it.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the adapter's cursor positioned at the clicked row.
        Cursor cursor = (Cursor) mAdapter.getItem(position);

        long artistId = cursor.getLong(cursor.getColumnIndex(
                MediaStore.Audio.Artists._ID));
        String artistName = cursor.getString(cursor.getColumnIndex(
                MediaStore.Audio.ArtistColumns.ARTIST));

        Intent albumListIntent;
        // The landscape library opens the landscape album list, and the add-to-library flow opens
        // the artist track picker. Any other host opens the portrait album list.
        if (mActivityReference.get() instanceof MusicLibraryActivityLandscape) {
            albumListIntent = new Intent(mActivityReference.get(), ArtistAlbumsActivityLandscape.class);
        } else if (mActivityReference.get() instanceof MusicLibraryAddActivity) {
            albumListIntent = new Intent(mActivityReference.get(), ArtistTracksAddActivity.class);
        } else {
            albumListIntent = new Intent(mActivityReference.get(), ArtistAlbumsActivity.class);
        }
        // These keys match what ArtistAlbumsActivity.onCreate reads to build its Artist.
        albumListIntent.putExtra("key_id", artistId);
        albumListIntent.putExtra("key_name", artistName);

        // The host activity starts it, so the result goes to that activity's onActivityResult, not
        // to this fragment.
        mActivityReference.get().startActivityForResult(albumListIntent, 1);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean consume = false;

        // A negative position means no row's popup is active, and the item goes straight to the
        // superclass.
        if (mPopupCursorPosition >= 0) {
            Cursor cursor = (Cursor) mAdapter.getItem(mPopupCursorPosition);

            long artistId = cursor.getLong(cursor.getColumnIndex(
                    MediaStore.Audio.Artists._ID));

            // The track query runs on the calling thread on each menu click.
            List<Track> trackList = getArtistTrackList(artistId);

            // If the artist has no tracks, consume stays false and even the four row actions fall
            // through to super.onMenuItemClick.
            if (trackList != null && !trackList.isEmpty()) {
                consume = true;
                switch (item.getItemId()) {
                    case R.id.play_next:
                        addToPlayNext(trackList);
                        break;
                    case R.id.add_to_now_playing_list:
                        addToNowPlayingList(trackList);
                        break;
                    case R.id.add_to_playlist:
                        addToUserPlaylistDialog(trackList);
                        break;
                    case R.id.play:
                        addToPlay(trackList);
                        break;

                    default:
                        // Unhandled ids reset consume so the superclass still gets the item.
                        consume = false;
                        break;
                }
            }
        }

        if (!consume) {
            consume = super.onMenuItemClick(item);
        }

        return consume;
    }

    @Override
    protected Track getTrack(Cursor cursor) {
        return null;
    }

    @Override
    protected List<Track> getTrackList() {
        return null;
    }

    /**
     * Returns an empty list, never null, when the query gives no cursor or no rows. A non-null
     * cursor is closed after reading.
     */
    private List<Track> getArtistTrackList(long artistId) {
        List<Track> trackList = new ArrayList<>();
        ContentResolver resolver = mActivityReference.get().getContentResolver();
        // The artist id is bound as a string argument to ARTIST_ID=?, and results are sorted by
        // title, case-insensitively.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_PROJECTION,
                MediaStore.Audio.Media.ARTIST_ID + "=?", new String[] {Long.toString(artistId)},
                "UPPER(title) COLLATE UNICODE ASC");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // moveToFirst skips the loop on an empty cursor. The do-while then visits each row
                // once.
                do {
                    Track track = getArtistTrack(resolver, cursor);
                    trackList.add(track);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return trackList;
    }

    /**
     * Reads only the cursor's current row, finding columns by name, so it works with any cursor
     * that has TRACK_PROJECTION's columns. Cover art is fetched for each track from its album id.
     */
    public Track getArtistTrack(ContentResolver contentResolver, Cursor cursor) {
        int columnMediaIdIdx = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        int columnTitleIdx = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        int columnArtistIdx = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        int columnAlbumIdx = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
        int columnDurationIdx = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
        int columnAlbumIdIdx = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        int columnDataIdx = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        int columnSizeIdx = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
        int columnMimeTypeIdx = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);

        Track track;
        long mediaId = cursor.getLong(columnMediaIdIdx);
        String title = cursor.getString(columnTitleIdx);
        String album = cursor.getString(columnAlbumIdx);
        long albumId = cursor.getLong(columnAlbumIdIdx);
        String artist = cursor.getString(columnArtistIdx);
        long duration = cursor.getLong(columnDurationIdx);
        Uri data = Uri.parse(cursor.getString(columnDataIdx));
        long size = cursor.getLong(columnSizeIdx);
        String mimeType = cursor.getString(columnMimeTypeIdx);

        track = new Track(mediaId, title, album, Track.retrieveCoverArt(contentResolver, albumId), artist, duration,
                albumId, data, size, mimeType);
        return track;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A running loader marks the list as loading and sets the shared flag. If the flag is
        // already set, the list is treated as loaded. Otherwise the loader restarts and the flag
        // is set, so later resumes skip reloading until the flag is cleared elsewhere.
        if (mActivityReference != null && mActivityReference.get() != null && mActivityReference.get().getMusicLibraryFragment() != null) {
            if (getLoaderManager().hasRunningLoaders()) {
                mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(1, true);
                MediaActivity.putMediaChangeUpdateFlag("ArtistsFragment", true);

            } else if (MediaActivity.isCheckedMediaChangeUpdateFlag("ArtistsFragment")) {        // Change media activity
                mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(1, false);

            } else {
                restartLoader();
                MediaActivity.putMediaChangeUpdateFlag("ArtistsFragment", true);
            }

            /// Loading flags
            mActivityReference.get().getMusicLibraryFragment().updateLoadingUI();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing clears this list's loading flag and refreshes the UI, so the library screen does
        // not keep a loading state for a paused fragment.
        if (mActivityReference != null && mActivityReference.get() != null && mActivityReference.get().getMusicLibraryFragment() != null) {
            mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(1, false);
            mActivityReference.get().getMusicLibraryFragment().updateLoadingUI();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered here and unregistered in onStop, so update broadcasts arrive
        // only between those two calls.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_all");

        LocalBroadcastManager.getInstance(mActivityReference.get()).registerReceiver(
                mDatabaseUpdateReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mActivityReference.get()).unregisterReceiver(mDatabaseUpdateReceiver);
    }


    private BroadcastReceiver mDatabaseUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A matching broadcast reloads the whole artist list through the loader.
            if (intent.getAction().equalsIgnoreCase("action_update_all"))
                restartLoader();
        }
    };

    /**
     * Discards the current loader's data and queries again through onCreateLoader. Id 0 matches
     * the id passed to initLoader.
     */
    protected void restartLoader() {
        getLoaderManager().restartLoader(0, null, this);
    }
}
