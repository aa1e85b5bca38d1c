/*
 * Shows every music track on external storage in a sticky-header list sorted by upper-cased title.
 * The data comes from an AlbumArtCursorLoader and is bound by SongsAdapter. Each finished load
 * rebuilds the cached track list, highlights the track now playing, and sets the empty-list view.
 * The fragment reports its loading state to the music library fragment in slot 2 across resume,
 * pause and load completion. MediaActivity's media-change flag, stored under TAG, decides whether
 * a resume must reload. A local "action_update_all" broadcast, listened for only between onStart
 * and onStop, restarts the loader.
 */
package com.lge.media.lgbluetoothremote2015.songs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActionModeFragment;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.widget.cursorloader.AlbumArtCursorLoader;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SongsFragment extends MediaActionModeFragment {
    public static final String TAG = "SongsFragment";

    /**
     * Columns are always found by name, so their order here does not matter. The "album_art"
     * column that getTrack and the adapter read is not listed here, so it must come from the
     * loader.
     */
    protected final static String[] SONGS_PROJECTION = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.ALBUM_ID,
            MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.SIZE,
            MediaStore.Audio.AudioColumns.MIME_TYPE
    };

    protected StickyListHeadersListView mListView;
    protected TextView mNoSongTextView;
    protected TextView mNoSearchResultTextView;

    private List<Track> mTrackList;

    public static SongsFragment newInstance() {
        return new SongsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticky_header_list, container, false);

        // The adapter starts with no cursor; rows appear only once the loader delivers data.
        mAdapter = new SongsAdapter(mActivityReference.get(), null, this);

        mListView = (StickyListHeadersListView) view
                .findViewById(android.R.id.list);
        mListView.setAdapter((SongsAdapter) mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setFastScrollEnabled(true);
        // The adapter also serves as the scroll listener.
        mListView.setOnScrollListener(mAdapter);

        mNoSongTextView = (TextView) view.findViewById(R.id.empty_song_list_view);
        mNoSearchResultTextView = (TextView) view.findViewById(R.id.empty_search_list_view);

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection "is_music <> ?" with "0" keeps only rows marked as music. ALBUM_ID is
        // passed as the loader's extra argument.
        return new AlbumArtCursorLoader( mActivityReference.get(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONGS_PROJECTION,
                MediaStore.Audio.AudioColumns.IS_MUSIC + " <>?", new String[] {"0"},
                "UPPER(" + MediaStore.Audio.AudioColumns.TITLE + ") COLLATE UNICODE ASC",
                MediaStore.Audio.AudioColumns.ALBUM_ID
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);

        if (mActivityReference != null && mActivityReference.get() != null &&
                mActivityReference.get().getMusicLibraryFragment() != null) {
            // Loading for slot 2 is finished, so the library fragment's indicator is cleared and
            // redrawn.
            mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(2, false);
            mActivityReference.get().getMusicLibraryFragment().updateLoadingUI();
        }

        // getTrackList returns this cached list, which stays null until the first load finishes.
        mTrackList = updateTrackList();
        highlightTrackItem(MediaPlayService.getCurrentTrackIndex());

        if (mListView != null && mNoSongTextView != null) {
            // The empty view is attached only after a load, so the "no songs" text can't appear
            // before any data has arrived.
            mListView.setEmptyView(mNoSongTextView);

            if (mNoSearchResultTextView != null) {
                mNoSearchResultTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected Track getTrack(Cursor c) {
        // Reads the current cursor row without moving the cursor.
        final int idInx = c.getColumnIndex(MediaStore.Audio.Media._ID);
        final int titleInx = c.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
        final int artistInx = c.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
        final int albumInx = c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
        final int durInx = c.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
        final int albumIdInx = c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
        final int srcInx = c.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
        final int sizeInx = c.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE);
        final int mimeInx = c.getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE);
        final int albumArtInx = c.getColumnIndex("album_art");

        return new Track(c.getLong(idInx), c.getString(titleInx),
                c.getString(albumInx), Uri.parse(c.getString(albumArtInx)),
                c.getString(artistInx), c.getLong(durInx), c.getLong(albumIdInx),
                Uri.parse(c.getString(srcInx)), c.getLong(sizeInx), c.getString(mimeInx));
    }

    @Override
    protected List<Track> getTrackList() {
        return mTrackList;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so items added by other fragments don't stay alongside this
        // list's menu.
        menu.clear();
        inflater.inflate(R.menu.ab_media_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.media_select_menu_item:
                startActionMode();
                result = true;
                break;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mActivityReference != null && mActivityReference.get() != null &&
                mActivityReference.get().getMusicLibraryFragment() != null) {

            // Three cases follow. A running loader marks slot 2 as loading and sets the update
            // flag. If nothing is running and the flag is already set, slot 2 is just cleared.
            // Otherwise the loader restarts and the flag is set, so later resumes don't reload
            // again until the flag is reset.
            if (getLoaderManager().hasRunningLoaders()) {
                mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(2, true);
                MediaActivity.putMediaChangeUpdateFlag(TAG, true);
            } else {
                if (MediaActivity.isCheckedMediaChangeUpdateFlag(TAG)) {
                    mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(2, false);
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

        if (mActivityReference != null && mActivityReference.get() != null &&
                mActivityReference.get().getMusicLibraryFragment() != null) {
            // Pausing always clears slot 2, whether or not a load is still running.
            mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(2, false);
            mActivityReference.get().getMusicLibraryFragment().updateLoadingUI();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reload the list when the media database is updated
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_all");

        // Registered here and unregistered in onStop, so database updates trigger reloads only
        // while the fragment is started.
        LocalBroadcastManager.getInstance(mActivityReference.get())
                .registerReceiver(mDatabaseUpdateReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(mActivityReference.get())
                .unregisterReceiver(mDatabaseUpdateReceiver);

        if (mAdapter != null) {
            // Cached album art is dropped on stop.
            mAdapter.clearAlbumArtMap();
        }
    }

    protected void restartLoader() {
        // Loader id 0 is the id this fragment always uses, so a restart replaces the current
        // query.
        getLoaderManager().restartLoader(0 , null, this);
    }

    private BroadcastReceiver mDatabaseUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only this action, so this check matches every broadcast that
            // arrives.
            if (intent.getAction().equalsIgnoreCase("action_update_all")) {
                restartLoader();
            }
        }
    };
}
