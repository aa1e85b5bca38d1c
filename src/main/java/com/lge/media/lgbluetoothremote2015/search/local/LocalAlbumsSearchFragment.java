/*
 * Albums tab of a search. It keeps the album list UI of AlbumsFragment and swaps in a loader that
 * matches the keyword against album and artist names. Load progress is reported to the result host
 * by tab index: onResume sets the flag from whether loaders are running, while onLoadFinished and
 * onPause clear it, each followed by updateLoadingUI. After a load, either the album view or the
 * no-result text is shown.
 */
package com.lge.media.lgbluetoothremote2015.search.local;

import android.app.SearchManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.Loader;
import android.view.View;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.albums.AlbumsFragment;
import com.lge.media.lgbluetoothremote2015.search.SearchResultTabHostFragment;
import com.lge.media.lgbluetoothremote2015.widget.cursorloader.AlbumArtCursorLoader;

public class LocalAlbumsSearchFragment extends AlbumsFragment {
    private String mKeyword;

    public static LocalAlbumsSearchFragment newInstance(String keyword) {
        LocalAlbumsSearchFragment fragment = new LocalAlbumsSearchFragment();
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
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Wrapping the keyword in % matches it anywhere in either column, e.g. "ain" finds "Purple
        // Rain"; a % or _ typed by the user also acts as a wildcard. Rows sort by upper-cased
        // artist, so letter case does not change the order. The last argument names the column
        // holding each row's album id.
        return new AlbumArtCursorLoader(getActivity(), MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, ALBUMS_PROJECTION,
                "album LIKE ? OR artist LIKE ?",
                new String[]{"%" + mKeyword + "%", "%" + mKeyword + "%"},
                "UPPER(artist) COLLATE UNICODE ASC",
                "_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        MediaActivity mediaActivity = (MediaActivity) getActivity();
        // Clears this tab's loading flag once results arrive; skipped when the fragment is
        // detached or no host is found.
        if(mediaActivity != null && mediaActivity.getSearchResultTabHostFragment() != null) {
            mediaActivity.getSearchResultTabHostFragment().setLoadingFlag(SearchResultTabHostFragment.TAB_POSITION_ALBUM, false);
            mediaActivity.getSearchResultTabHostFragment().updateLoadingUI();
        }
        // A null or empty cursor shows only the search-specific empty text; the inherited no-song
        // text stays hidden in both branches.
        if (data != null && data.getCount() > 0) {
            mAlbumView.setVisibility(View.VISIBLE);
            mNoSongTextView.setVisibility(View.GONE);
            mNoSearchResultTextView.setVisibility(View.GONE);
        } else {
            mAlbumView.setVisibility(View.GONE);
            mNoSongTextView.setVisibility(View.GONE);
            mNoSearchResultTextView.setVisibility(View.VISIBLE);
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
                mediaActivity.getSearchResultTabHostFragment().setLoadingFlag(SearchResultTabHostFragment.TAB_POSITION_ALBUM, true);
            } else {
                mediaActivity.getSearchResultTabHostFragment().setLoadingFlag(SearchResultTabHostFragment.TAB_POSITION_ALBUM, false);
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
            host.setLoadingFlag(SearchResultTabHostFragment.TAB_POSITION_ALBUM, false);
            host.updateLoadingUI();
        }
    }
}
