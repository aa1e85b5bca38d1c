/*
 * Songs tab of a search and the first tab shown. It reuses the list of SongsFragment with a loader
 * that matches the keyword against title, artist or album of music rows. It replaces the
 * fragment's menu with the search menu and has MusicSearchActivity wire the new search item, so
 * search stays available here. Load progress is reported to the result host under
 * TAB_POSITION_SONG: onResume sets the flag from whether loaders are running, while onLoadFinished
 * and onPause clear it. Picking the select item collapses the search field before action mode
 * starts.
 */
package com.lge.media.lgbluetoothremote2015.search.local;

import android.app.SearchManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.search.MusicSearchActivity;
import com.lge.media.lgbluetoothremote2015.search.SearchResultTabHostFragment;
import com.lge.media.lgbluetoothremote2015.songs.SongsFragment;
import com.lge.media.lgbluetoothremote2015.widget.cursorloader.AlbumArtCursorLoader;

public class LocalSongsSearchFragment extends SongsFragment {
    private String mKeyword;

    public static LocalSongsSearchFragment newInstance(String keyword) {
        LocalSongsSearchFragment fragment = new LocalSongsSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SearchManager.QUERY, keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance.
        mKeyword = getArguments().getString(SearchManager.QUERY);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops the items already in the menu, so only ab_search_media_list
        // remains.
        menu.clear();
        inflater.inflate(R.menu.ab_search_media_list, menu);

        ((MusicSearchActivity)getActivity()).setupSearchView(menu);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows whose is_music is 0 are excluded; the keyword fills three placeholders wrapped in
        // %, so "ain" in a title, artist or album such as "Purple Rain" is enough. Results sort by
        // upper-cased title, and the last argument names the album id column.
        return new AlbumArtCursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONGS_PROJECTION,
                "is_music <> ? AND (title LIKE ? OR artist LIKE ? OR album LIKE ?)",
                new String[]{"0", "%" + mKeyword + "%", "%" + mKeyword + "%", "%" + mKeyword + "%"},
                "UPPER(title) COLLATE UNICODE ASC",
                "album_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        MediaActivity mediaActivity = (MediaActivity) getActivity();
        // Clears this tab's loading flag after the inherited handling has run; skipped when the
        // fragment is detached or no host is found.
        if(mediaActivity != null && mediaActivity.getSearchResultTabHostFragment() != null) {
            mediaActivity.getSearchResultTabHostFragment().setLoadingFlag(SearchResultTabHostFragment.TAB_POSITION_SONG, false);
            mediaActivity.getSearchResultTabHostFragment().updateLoadingUI();
        }
        if (mListView != null && mNoSearchResultTextView != null) {
            // As the empty view, the no-result text is shown by the list itself whenever its
            // adapter has no rows, so no explicit count check is needed here.
            mListView.setEmptyView(mNoSearchResultTextView);
            if (mNoSongTextView != null) {
                mNoSongTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaActivity mediaActivity = (MediaActivity) getActivity();
        if(mediaActivity != null && mediaActivity.getSearchResultTabHostFragment() != null) {
            // Resuming mid-load marks the tab as busy, so the host keeps showing progress until
            // onLoadFinished clears the flag.
            if(getLoaderManager().hasRunningLoaders()) {
                mediaActivity.getSearchResultTabHostFragment().setLoadingFlag(SearchResultTabHostFragment.TAB_POSITION_SONG, true);
            } else {
                mediaActivity.getSearchResultTabHostFragment().setLoadingFlag(SearchResultTabHostFragment.TAB_POSITION_SONG, false);
            }
            mediaActivity.getSearchResultTabHostFragment().updateLoadingUI();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tab's own host: a new search adds its host under the same tag before this one pauses.
        SearchResultTabHostFragment host = (SearchResultTabHostFragment) getParentFragment();
        if(host != null) {
            host.setLoadingFlag(SearchResultTabHostFragment.TAB_POSITION_SONG, false);
            host.updateLoadingUI();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            // Collapsing the search field first means the action mode does not start while the
            // field is expanded.
            case R.id.media_select_menu_item:
                ((MusicSearchActivity)mActivityReference.get()).collapseSearchView();
                startActionMode();
                break;
            default:
                // Returns false for any other item, leaving it unhandled here.
                consumed = false;
        }
        return consumed;
    }
}
