/*
 * Shows four playlist pages in a pager (favorites, user playlists, most played and timeline) and
 * opens on the tab given to newInstance or restored from saved state. While the fragment exists, a
 * local broadcast receiver listens for four update actions and tells the matching page to refresh
 * its list. Other screens can therefore report database changes without holding a page reference.
 * The TAB_POSITION constants are used as pager positions, so they, the title array and the switch
 * in getItem must stay in the same order. Long action bar titles are drawn at a smaller size.
 */
package com.lge.media.lgbluetoothremote2015.playlists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import com.lge.media.lgbluetoothremote2015.MediaTabHostFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.playlists.favorites.FavoritesFragment;
import com.lge.media.lgbluetoothremote2015.playlists.mostplayed.MostPlayedFragment;
import com.lge.media.lgbluetoothremote2015.playlists.timeline.TimelineFragment;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.UserPlaylistsFragment;

public class PlaylistTabHostFragment extends MediaTabHostFragment {

    public static final String TAG = PlaylistTabHostFragment.class.getSimpleName();


    /**
     * One key serves three places: the fragment arguments, the saved state bundle and the intent
     * extra that the activity reads.
     */
    public static final String KEY_TAB_POSITION = "key_tab_position";

    /**
     * These are pager positions; getItem, the title array and the broadcast receiver all index
     * pages by them.
     */
    public static final int TAB_POSITION_FAVORITES = 0;
    public static final int TAB_POSITION_USER_PLAYLISTS = 1;
    public static final int TAB_POSITION_MOST_PLAYED = 2;
    public static final int TAB_POSITION_TIMELINE = 3;

    /**
     * This field is assigned only in onCreate, so it holds the starting tab and not the page
     * currently shown.
     */
    private int mTabPosition = 0;

    /**
     * The tab goes into the arguments so onCreate can read it after a fresh creation; after
     * recreation, onCreate reads the saved state instead.
     */
    public static PlaylistTabHostFragment newInstance(int tabPosition) {
        PlaylistTabHostFragment fragment = new PlaylistTabHostFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_TAB_POSITION, tabPosition);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, and both store the value under
        // KEY_TAB_POSITION.
        if (savedInstanceState != null) {
            mTabPosition = savedInstanceState.getInt(KEY_TAB_POSITION);
        } else {
            Bundle args = getArguments();
            mTabPosition = args.getInt(KEY_TAB_POSITION);
        }

        // Registered on every creation, a restored one too; onDestroy unregisters it.
        IntentFilter updateDatabaseFilter = new IntentFilter();
        updateDatabaseFilter.addAction("action_update_favorites");
        updateDatabaseFilter.addAction("action_update_user_playlists");
        updateDatabaseFilter.addAction("action_update_most_played");
        updateDatabaseFilter.addAction("action_update_timeline");
        // Only broadcasts sent through LocalBroadcastManager reach this receiver; the same four
        // action strings must be used by the senders and by onReceive.
        LocalBroadcastManager.getInstance(mActivityReference.get())
                .registerReceiver(mDatabaseUpdateReceiver, updateDatabaseFilter);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setActionBarTitle(getString(R.string.title_playlists));
    }

    @Override
    protected MediaPagerAdapter initPagerAdapter() {
        // Entry i is the title of pager position i, so favorites is 0 and timeline is 3.
        final String[] pageTitles = new String[4];
        pageTitles[0] = getString(R.string.playlist_favorites);
        pageTitles[1] = getString(R.string.playlist_my_playlists);
        pageTitles[2] = getString(R.string.playlist_most_played);
        pageTitles[3] = getString(R.string.playlist_timeline);

        final MediaPagerAdapter pagerAdapter = new MediaPagerAdapter(getChildFragmentManager(), pageTitles) {

            @Override
            public Fragment getItem(int position) {

                Fragment fragment = null;
                switch (position) {
                    case TAB_POSITION_FAVORITES:
                        fragment = FavoritesFragment.newInstance();
                        break;
                    case TAB_POSITION_USER_PLAYLISTS:
                        fragment = UserPlaylistsFragment.newInstance();
                        break;
                    case TAB_POSITION_MOST_PLAYED:
                        fragment = MostPlayedFragment.newInstance();
                        break;
                    case TAB_POSITION_TIMELINE:
                        fragment = TimelineFragment.newInstance();
                    default:
                        break;
                }
                return fragment;
            }
        };

        return pagerAdapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // This saves the tab read in onCreate. Nothing in this class changes it when the user
        // swipes, so a recreated host opens on that same starting tab.
        outState.putInt(KEY_TAB_POSITION, mTabPosition);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getInitTabPosition() {
        return mTabPosition;
    }

    public Fragment getCurrentTabFragment() {
        // getCurrentItem gives the visible position, and instantiateItem asks the adapter for the
        // page fragment at that position.
        int position = mViewPager.getCurrentItem();
        Fragment f = (Fragment) mPagerAdapter.instantiateItem(mViewPager, position);
        return f;
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so the receiver stops firing
        // once the fragment is destroyed.
        LocalBroadcastManager.getInstance(mActivityReference.get())
                .unregisterReceiver(mDatabaseUpdateReceiver);

        super.onDestroy();
    }

    private BroadcastReceiver mDatabaseUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Each action maps to one tab. The favorites, most played and timeline pages are cast
            // to DatabaseTracksFragment, and the user playlists page to UserPlaylistsFragment, so
            // these casts must match what getItem builds for each position.
            String action = intent.getAction();
            if ("action_update_favorites".equals(action)) {
                DatabaseTracksFragment tracksFragment = (DatabaseTracksFragment) mPagerAdapter
                        .instantiateItem(mViewPager, TAB_POSITION_FAVORITES);
                tracksFragment.refreshList();

            } else if ("action_update_user_playlists".equals(action)) {
                UserPlaylistsFragment playlistsFragment = (UserPlaylistsFragment) mPagerAdapter
                        .instantiateItem(mViewPager, TAB_POSITION_USER_PLAYLISTS);
                playlistsFragment.refreshList();

            } else if ("action_update_most_played".equals(action)) {
                DatabaseTracksFragment tracksFragment = (DatabaseTracksFragment) mPagerAdapter
                        .instantiateItem(mViewPager, TAB_POSITION_MOST_PLAYED);
                tracksFragment.refreshList();

            } else if ("action_update_timeline".equals(action)) {
                DatabaseTracksFragment tracksFragment = (DatabaseTracksFragment) mPagerAdapter
                        .instantiateItem(mViewPager, TAB_POSITION_TIMELINE);
                tracksFragment.refreshList();

            }
        }
    };

    @Override
    protected void setActionBarTitle(CharSequence title) {

        // With no action bar, the title is silently not set.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {

            // Thresholds count characters. Over 20 draws at 80 percent, 16 to 20 at 90 percent,
            // and 15 or fewer at normal size; for example, an 18-character title gets the 0.9 span
            // across its whole length.
            if (title.length() > 20) {
                SpannableStringBuilder spannableString = new SpannableStringBuilder(title);
                spannableString.setSpan(
                        new RelativeSizeSpan(0.8f),
                        0,
                        title.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                actionBar.setTitle(spannableString);
            } else if (title.length() > 15) {
                SpannableStringBuilder spannableString = new SpannableStringBuilder(title);
                spannableString.setSpan(
                        new RelativeSizeSpan(0.9f),
                        0,
                        title.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                actionBar.setTitle(spannableString);
            } else {
                actionBar.setTitle(title);
            }
        }
    }
}
