/*
 * Artists tab of a search. It reuses the list UI of ArtistsFragment with a plain CursorLoader that
 * matches the keyword against artist names only. Load progress is reported to the result host
 * under TAB_POSITION_ARTIST: onResume sets the flag from whether loaders are running, while
 * onLoadFinished and onPause clear it, each followed by updateLoadingUI. After a load, either the
 * list or the no-result text is shown.
 */
package com.lge.media.lgbluetoothremote2015.search.local;

import android.app.SearchManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.artists.ArtistsFragment;
import com.lge.media.lgbluetoothremote2015.search.SearchResultTabHostFragment;

public class LocalArtistsSearchFragment extends ArtistsFragment {
    private String mKeyword;

    public static LocalArtistsSearchFragment newInstance(String keyword) {
        LocalArtistsSearchFragment fragment = new LocalArtistsSearchFragment();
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
        // The keyword is wrapped in %, so it may appear anywhere in the name, e.g. "ain" finds
        // "Rainbow"; a % or _ typed by the user also acts as a wildcard. Sorting by the
        // upper-cased artist keeps letter case from changing the order.
        return new CursorLoader(getActivity(),
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, ARTISTS_PROJECTION,
                "artist LIKE ?",
                new String[]{"%" + mKeyword + "%"},
                "UPPER(artist) COLLATE UNICODE ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        MediaActivity mediaActivity = (MediaActivity) getActivity();
        // Clears this tab's loading flag once results arrive; skipped when the fragment is
        // detached or no host is found.
        if(mediaActivity != null && mediaActivity.getSearchResultTabHostFragment() != null) {
            mediaActivity.getSearchResultTabHostFragment().setLoadingFlag(SearchResultTabHostFragment.TAB_POSITION_ARTIST, false);
            mediaActivity.getSearchResultTabHostFragment().updateLoadingUI();
        }
        // A null or empty cursor hides the list and shows the search-specific empty text; the
        // inherited no-song text is hidden in both branches.
        if (data != null && data.getCount() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mNoSongTextView.setVisibility(View.GONE);
            mNoSearchResultTextView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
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
                mediaActivity.getSearchResultTabHostFragment().setLoadingFlag(SearchResultTabHostFragment.TAB_POSITION_ARTIST, true);
            } else {
                mediaActivity.getSearchResultTabHostFragment().setLoadingFlag(SearchResultTabHostFragment.TAB_POSITION_ARTIST, false);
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
            host.setLoadingFlag(SearchResultTabHostFragment.TAB_POSITION_ARTIST, false);
            host.updateLoadingUI();
        }
    }
}
