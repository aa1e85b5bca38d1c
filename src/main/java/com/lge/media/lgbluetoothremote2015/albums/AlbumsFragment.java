/*
 * Shows the device's albums as a grid or a list, chosen by a "VIEW_TYPE" argument, and loads them
 * through loader 0 into an AlbumsAdapter. onCreateView builds the matching view and adapter,
 * onActivityCreated initializes the loader, and onLoadFinished swaps in the cursor and clears the
 * music library fragment's loading flag. onResume either marks loading, leaves current data alone,
 * or restarts the loader, using MediaActivity's media-change flag for TAG. A local
 * "action_update_all" broadcast also restarts it, but only between onStart and onStop. Tapping an
 * album starts a tracks activity chosen by the host activity's type.
 */
package com.lge.media.lgbluetoothremote2015.albums;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Albums;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.MusicLibraryActivityLandscape;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.tracks.TracksActivity;
import com.lge.media.lgbluetoothremote2015.tracks.TracksActivityLandscape;
import com.lge.media.lgbluetoothremote2015.widget.cursorloader.AlbumArtCursorLoader;
import com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.MusicLibraryAddActivity;
import com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.tracks.TracksAddActivity;

public class AlbumsFragment extends MediaFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "AlbumsFragment";

    /**
     * Shared with AlbumsAdapter, which uses the same values to pick layouts and view ids.
     */
    public static final int VIEW_GRID = 0;
    public static final int VIEW_LIST = 1;

    /* search result for updating UI */
    protected TextView mNoSearchResultTextView;
    protected TextView mNoSongTextView;

    protected static final String[] ALBUMS_PROJECTION = {

            Albums._ID, /* 0 */
            Albums.ALBUM, /* 1 */
            Albums.ARTIST,  /* 2 */
            Albums.NUMBER_OF_SONGS,  /* 3 */
    };

    /**
     * Holds a ListView or GridView depending on the view type; the adapter reads its visible
     * positions. It stays null if inflation fails.
     */
    protected AdapterView mAlbumView;

    /**
     * Created once per fragment instance, then kept across view recreations by the null check
     * below.
     */
    private ArrayAdapter<String> mViewTypeAdapter;

    private int mViewType = VIEW_GRID;

    /**
     * Without arguments, onCreate falls back to the grid.
     */
    public static AlbumsFragment newInstance() {
        AlbumsFragment fragment = new AlbumsFragment();
        return fragment;
    }

    public static AlbumsFragment newInstance(int viewType) {
        AlbumsFragment fragment = new AlbumsFragment();
        Bundle args = new Bundle();
        args.putInt("VIEW_TYPE", viewType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Any value other than VIEW_LIST ends up in the grid branch of onCreateView.
            mViewType = args.getInt("VIEW_TYPE", VIEW_GRID);
        } else {
            mViewType = VIEW_GRID;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;

        // Reset so that a failed inflation leaves null instead of a view from an earlier
        // onCreateView.
        mAlbumView = null;

        if (mViewTypeAdapter == null) {
            // Uses the action bar's themed context so the spinner title is styled to match the
            // bar.
            mViewTypeAdapter = new ArrayAdapter<String>(getActionBar().getThemedContext(), R.layout.spinner_action_bar_title,
                    android.R.id.text1, getResources().getStringArray(R.array.actionbar_album));
            mViewTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        if (mViewType == VIEW_LIST) {
            rootView = inflater.inflate(R.layout.fragment_media_list, container, false);
            if (rootView != null) {
                mAlbumView = ((ListView) rootView.findViewById(android.R.id.list));
                // A new adapter is made on each view creation, starting with no cursor until the
                // loader delivers. The adapter also acts as the scroll listener.
                mAdapter = new AlbumsAdapter(mActivityReference.get(), null, this, VIEW_LIST);
                ((ListView)mAlbumView).setOnScrollListener(mAdapter);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_albums_grid, container, false);
            if (rootView != null) {
                mAlbumView = ((GridView) rootView.findViewById(R.id.album_grid_view));
                mAdapter = new AlbumsAdapter(mActivityReference.get(), null, this, VIEW_GRID);
                ((GridView)mAlbumView).setOnScrollListener(mAdapter);
            }
        }

        if (rootView != null) {
            // Both layouts are expected to hold these ids; if one is missing, the field is null,
            // and onLoadFinished checks for that.
            mNoSongTextView = (TextView)rootView.findViewById(R.id.empty_song_list_view);
            mNoSearchResultTextView = (TextView)rootView.findViewById(R.id.empty_search_list_view);
        }



        if (mAlbumView != null) {
            mAlbumView.setAdapter(mAdapter);
            mAlbumView.setOnItemClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a restore, this hands a kept loader's data to the new adapter; onResume decides
        // whether to restart it.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection, so every album is returned. Sorting on the upper-cased title makes the
        // order ignore case.
        return new AlbumArtCursorLoader(mActivityReference.get(), Albums.EXTERNAL_CONTENT_URI, ALBUMS_PROJECTION, null,
                null, "UPPER(album) COLLATE UNICODE ASC", Albums._ID);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // The loader keeps ownership of the cursor; the adapter only switches to the new one.
        mAdapter.swapCursor(data);

        if(mActivityReference != null && mActivityReference.get() != null && mActivityReference.get().getMusicLibraryFragment() != null){
            // Tells the music library fragment that this tab's load (flag 0) is done, then
            // refreshes its indicator.
            mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(0, false);
            mActivityReference.get().getMusicLibraryFragment().updateLoadingUI();
        }

        /* show noSongTextView */
        if(mAlbumView != null && mNoSongTextView != null){
            // The empty view is attached only after the first load, so "no songs" is not shown
            // while that load is pending.
            mAlbumView.setEmptyView(mNoSongTextView);

            if(mNoSearchResultTextView != null)
                mNoSearchResultTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader releases the old cursor.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        // getItem returns the adapter's cursor moved to the clicked position, so the columns below
        // are read from that row.
        Cursor cursor = ((Cursor)mAdapter.getItem(position));
        long albumId = cursor.getLong(cursor.getColumnIndex(Albums._ID));
        String title = cursor.getString(cursor.getColumnIndex(Albums.ALBUM));
        String artist = cursor.getString(cursor.getColumnIndex(Albums.ARTIST));
        String coverArt = cursor.getString(cursor.getColumnIndex(Albums.ALBUM_ART));
        Uri albumArt = coverArt != null ? Uri.parse(coverArt) : null;

        // The host activity picks the tracks screen; anything other than the two named activities
        // gets TracksActivity.
        if (mActivityReference.get() instanceof MusicLibraryActivityLandscape) {
            intent = new Intent(mActivityReference.get(), TracksActivityLandscape.class);
        } else if (mActivityReference.get() instanceof MusicLibraryAddActivity) {
            intent = new Intent(mActivityReference.get(), TracksAddActivity.class);
        }else{
        intent = new Intent(mActivityReference.get(), TracksActivity.class);
        }
        intent.putExtra("key_id", albumId);
        intent.putExtra("key_title", title);
        intent.putExtra("album_key_artist", artist);
        intent.putExtra("album_key_uri", albumArt);
        // Started from the activity with request code 0, so any result goes to the activity.
        mActivityReference.get().startActivityForResult(intent, 0);
    }

    protected void restartLoader() {
        // Unlike initLoader, this always discards the current load and queries again.
        getLoaderManager().restartLoader(0, null, this);
    }

    public ArrayAdapter<String> getViewTypeAdapter() {
        return mViewTypeAdapter;
    }

    public int getViewType() {
        return mViewType;
    }

    /* reloads the albums when the media database has been updated */
    private BroadcastReceiver mDatabaseUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("action_update_all")) {
                restartLoader();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        /* update loading info */
        if(mActivityReference != null && mActivityReference.get() != null && mActivityReference.get().getMusicLibraryFragment() != null){
            // There are three cases: a running loader marks loading and sets the flag; a set flag
            // means data is current, so loading is cleared; otherwise the loader restarts and the
            // flag is set.
            if(getLoaderManager().hasRunningLoaders()) {
                mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(0, true);
                MediaActivity.putMediaChangeUpdateFlag(TAG, true);
            }else if(MediaActivity.isCheckedMediaChangeUpdateFlag(TAG)){
                mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(0, false);
            }else{
                restartLoader();
                MediaActivity.putMediaChangeUpdateFlag(TAG, true);
            }
            mActivityReference.get().getMusicLibraryFragment().updateLoadingUI();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        /* update loading info */
        if(mActivityReference != null && mActivityReference.get() != null && mActivityReference.get().getMusicLibraryFragment() != null){
            // Clears the loading flag so the indicator is not left on while this fragment is
            // paused.
            mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(0, false);
            mActivityReference.get().getMusicLibraryFragment().updateLoadingUI();
        }

    }


    @Override
    public void onStart() {
        super.onStart();

        IntentFilter mMediaChangeFilter = new IntentFilter();
        mMediaChangeFilter.addAction("action_update_all");

        // Registered here and removed in onStop, so broadcasts sent while the fragment is stopped
        // are not received.
        LocalBroadcastManager.getInstance(mActivityReference.get()).registerReceiver(mDatabaseUpdateReceiver, mMediaChangeFilter);
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(mActivityReference.get()).unregisterReceiver(mDatabaseUpdateReceiver);
        // mAdapter is null if onCreateView never ran, so the art map is cleared only when an
        // adapter exists.
        if(mAdapter != null){
            ((AlbumsAdapter)mAdapter).clearAlbumArtMap();
        }
    }
}
