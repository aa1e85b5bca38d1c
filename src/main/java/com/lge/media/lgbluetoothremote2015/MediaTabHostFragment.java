/*
 * Base fragment that shows tab pages in a ViewPager under a sliding tab strip; subclasses supply
 * the adapter and the starting tab. The adapter is built once in onCreate and reused each time the
 * view is created. onCreateView wires the pager to the tabs and resets an array with one loading
 * flag per tab. Pages report their loading state through setLoadingFlag, and updateLoadingUI shows
 * the progress bar only for the selected tab. Selecting a page stops the action mode of every
 * other page.
 */
package com.lge.media.lgbluetoothremote2015;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.UserPlaylistsFragment;

public abstract class MediaTabHostFragment extends MediaFragment {

    protected PagerSlidingTabStrip mTabs;
    protected ViewPager mViewPager;
    protected MediaPagerAdapter mPagerAdapter;
    protected boolean[] mLoadingFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps an existing adapter, so a subclass's initPagerAdapter runs at most once for this
        // instance.
        if (mPagerAdapter == null) {
            mPagerAdapter = initPagerAdapter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media_tabs, container, false);

        // Find the sliding tabs
        mTabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);

        // Find the view pager
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        // A limit equal to the page count keeps every tab's fragment alive when off screen, so
        // hidden tabs keep their loaded lists and flags.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
        mViewPager.setCurrentItem(getInitTabPosition());

        // Set the view pager in the sliding tabs
        mTabs.setViewPager(mViewPager);
        // The listener is set on the tab strip, which takes the pager's page events and passes
        // them on.
        mTabs.setOnPageChangeListener(mPageChangeListener);

        // Init loading flag
        mLoadingFlag = new boolean[mPagerAdapter.getCount()];
        for (int i=0; i<mLoadingFlag.length; i++) {
            mLoadingFlag[i] = false;
        }

        // Set current page
        mViewPager.setCurrentItem(getInitTabPosition());

        return rootView;
    }

    public boolean getLoadingFlag(int position) {
        // An out-of-range position reads as not loading instead of throwing.
        if (0 <= position && position < mLoadingFlag.length) {
            return mLoadingFlag[position];
        }
        return false;
    }

    /**
     * Does nothing before onCreateView: a tab of a library that is being replaced, as on a
     * rotation, may still report on pause to the new one, found under the same tag.
     */
    public void setLoadingFlag(int position, boolean enabled) {
        if (mLoadingFlag != null && 0 <= position && position < mLoadingFlag.length) {
            mLoadingFlag[position] = enabled;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MediaActivity) getActivity()).onSectionAttached(102);
    }

    /**
     * Only valid after onCreateView has set mViewPager.
     */
    public int getCurrentTabPosition() {
        return mViewPager.getCurrentItem();
    }

    protected abstract MediaPagerAdapter initPagerAdapter();
    protected abstract int getInitTabPosition();

    public void updateLoadingUI() {
        // The progress bar reflects only the selected tab's loading flag, once the tabs exist.
        if (mLoadingFlag == null) {
            return;
        }
        // Uses the selected page index to pick the flag; for example, if page 2 is selected and
        // mLoadingFlag[2] is true, the progress bar is forced visible.
        if (mLoadingFlag[mViewPager.getCurrentItem()]) {
            setForceProgressBarVisibility(true);
        } else {
            setForceProgressBarVisibility(false);
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateLoadingUI();

            int count = mPagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                if (i != position) {
                    // For a position whose fragment already exists, instantiateItem returns that
                    // fragment, so this reaches the live pages rather than new ones.
                    Fragment f = (Fragment) mPagerAdapter.instantiateItem
                        (mViewPager, i);
                    if (f instanceof MediaActionModeFragment) {
                        ((MediaActionModeFragment) f).stopActionMode();
                    } else if (f instanceof UserPlaylistsFragment) {
                      UserPlaylistsFragment userPlaylistsFragment = ((UserPlaylistsFragment) f);
                      userPlaylistsFragment.stopActionMode();
                    }
                }
            }
        }
    };

    /**
     * The length of the title array sets the tab count, and each title is matched to its tab by
     * index; subclasses supply getItem.
     */
    protected abstract class MediaPagerAdapter extends FragmentStatePagerAdapter {

        private String[] mTabTitles;

        public MediaPagerAdapter(FragmentManager fm, String[] tabTitles) {
            super(fm);
            mTabTitles = tabTitles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles[position];
        }

        @Override
        public int getCount() {
            return mTabTitles.length;
        }

    }

}
