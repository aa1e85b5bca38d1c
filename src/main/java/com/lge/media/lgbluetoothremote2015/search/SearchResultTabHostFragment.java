/*
 * Tab host for one search's results. newInstance packs the query and the local flag into
 * arguments, and onCreate unpacks them. The pager adapter builds songs, artists and albums tabs,
 * each running the keyword against the device media store. The TAB_POSITION constants index both
 * the title array and the adapter's switch, and the tab fragments pass them back to this host when
 * they set their loading flags.
 */
package com.lge.media.lgbluetoothremote2015.search;

import android.app.SearchManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lge.media.lgbluetoothremote2015.MediaTabHostFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.search.local.LocalAlbumsSearchFragment;
import com.lge.media.lgbluetoothremote2015.search.local.LocalArtistsSearchFragment;
import com.lge.media.lgbluetoothremote2015.search.local.LocalSongsSearchFragment;

public class SearchResultTabHostFragment extends MediaTabHostFragment {
    public static final String TAG = SearchResultTabHostFragment.class.getSimpleName();

    /**
     * Values must match the order of titles in initPagerAdapter and the cases in getItem.
     */
    public static final int TAB_POSITION_SONG = 0;
    public static final int TAB_POSITION_ARTIST = 1;
    public static final int TAB_POSITION_ALBUM = 2;

    private String mSearchKeyword;

    private boolean mLocalSearch = true;

    public static SearchResultTabHostFragment newInstance(String query, boolean isLocaleSearch) {
        SearchResultTabHostFragment f = new SearchResultTabHostFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SearchManager.QUERY, query);
        bundle.putBoolean(MusicSearchActivity.TAG_SEARCH_LOCAL, isLocaleSearch);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects arguments from newInstance; if the boolean key were missing, getBoolean would
        // give false, unlike the field's initial true.
        Bundle bundle = getArguments();
        mSearchKeyword = bundle.getString(SearchManager.QUERY);
        mLocalSearch = bundle.getBoolean(MusicSearchActivity.TAG_SEARCH_LOCAL);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected MediaPagerAdapter initPagerAdapter() {
        String titles[] = new String[] {
                getString(R.string.search_result_songs),
                getString(R.string.search_result_artists),
                getString(R.string.search_result_albums)
        };
        // Each tab gets a new fragment built from mSearchKeyword, and a position outside 0 to 2
        // yields null; the songs tab opens first through getInitTabPosition.
        MediaPagerAdapter pagerAdapter = new MediaPagerAdapter(getChildFragmentManager(), titles) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;

                switch(position) {
                    case TAB_POSITION_SONG:
                        fragment = LocalSongsSearchFragment.newInstance(mSearchKeyword);
                        break;
                    case TAB_POSITION_ARTIST:
                        fragment = LocalArtistsSearchFragment.newInstance(mSearchKeyword);
                        break;
                    case TAB_POSITION_ALBUM:
                        fragment = LocalAlbumsSearchFragment.newInstance(mSearchKeyword);
                        break;
                }
                return fragment;
            }

        };
        return pagerAdapter;
    }

    @Override
    protected int getInitTabPosition() {
        return TAB_POSITION_SONG;
    }
}
