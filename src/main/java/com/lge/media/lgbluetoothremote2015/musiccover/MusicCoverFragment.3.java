package com.lge.media.lgbluetoothremote2015.musiccover;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.coachmark.CircleItem;
import com.lge.media.lgbluetoothremote2015.coachmark.CoachItem;
import com.lge.media.lgbluetoothremote2015.coachmark.CoachMarkView;
import com.lge.media.lgbluetoothremote2015.coachmark.PolygonItem;
import com.lge.media.lgbluetoothremote2015.coachmark.ViewHighlightItem;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiccover.moodstation.MoodStationActivity;
import com.lge.media.lgbluetoothremote2015.playlists.PlaylistsTabHostActivity;
import com.lge.media.lgbluetoothremote2015.widget.CreativeImageButton;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;
import java.util.ArrayList;
import java.util.List;

public class MusicCoverFragment extends MediaFragment {
    /**
     * Raw list of recommendation music array
     */
    private List<List<Track>> recommendationLists
            = new ArrayList<List<Track>>();

    /**
     * ViewPager Content view
     */
    private ViewPager mViewPager;
    private CreativeImageViewAdapter mAdapter;
    private LinearLayout mDefaultMusicCover;
    private TextView mCampaignText;
    private TextView mGracenoteLogoText;
    CirclePageIndicator mPageIndicator;

    // Menu buttons
    private CreativeImageButton mFavoritesButton;
    private CreativeImageButton mUserPlaylistButton;
    private CreativeImageButton mTimeLineButton;
    private CreativeImageButton mMostPlayedButton;
    private CreativeImageButton moodStationButton;

    private View mView = null;
    private int mScreenWidth;

    private View mMenuFirstRow;
    private View mMenuSecondRow;
    private float mMenuPadding;

    // CoachMark, following the next target order
    private CoachMarkView mCoachMarkView;
    private boolean mCoachMarkEnabled;
    private int mCurrentCoachMarkPage;
    private List<ILayoutCoachMarkView> mLayoutCoachMarkViewCallbacks;

    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private boolean mUseCreateViewCoachMark = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_music_cover, container, false);

        mDefaultMusicCover = (LinearLayout) mView.findViewById(R.id.no_speaker_layout);
        mDefaultMusicCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToPageForUseMusicCuration();
            }
        });
        mCampaignText = (TextView) mView.findViewById(R.id.campaign_text);
        mGracenoteLogoText = (TextView) mView.findViewById(R.id.gracenote_loading_logo);
        mGracenoteLogoText.setVisibility(View.INVISIBLE);

        mViewPager = (ViewPager) mView.findViewById(R.id.pager);
        mViewPager.setId(R.id.pager);

        // The adapter gets the same list instance, so changes to recommendationLists reach it
        // directly.
        mAdapter = new CreativeImageViewAdapter(mActivityReference.get(), recommendationLists);
        mViewPager.setAdapter(mAdapter);

        mPageIndicator = (CirclePageIndicator) mView
                .findViewById(R.id.indicator);
        mPageIndicator.setViewPager(mViewPager);

        // One intent is shared by four buttons. Each click overwrites key_tab_position before
        // starting: 0 favorites, 1 user playlist, 2 most played, 3 timeline. All use request code
        // 4.
        final Intent intent = new Intent(mActivityReference.get(),
                PlaylistsTabHostActivity.class);

        mFavoritesButton = (CreativeImageButton) mView
                .findViewById(R.id.favorites);
        updateFavoritesCoverArt();
        mFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("key_tab_position", 0);
                ((MediaActivity) mActivityReference.get()).startActivityForResult(intent,
                        4);
            }
        });
        mMostPlayedButton = (CreativeImageButton) mView
                .findViewById(R.id.most_played);
        updateMostPlayedCoverArt();
        mMostPlayedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("key_tab_position", 2);
                ((MediaActivity) mActivityReference.get()).startActivityForResult(intent,
                        4);
            }
        });
        mUserPlaylistButton = (CreativeImageButton) mView
                .findViewById(R.id.user_playlist);
        updateUserPlaylistCoverArt();
        mUserPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("key_tab_position", 1);
                ((MediaActivity) mActivityReference.get()).startActivityForResult(intent,
                        4);
            }
        });
        mTimeLineButton = (CreativeImageButton) mView.findViewById(R.id.timeline);
        updateTimelineCoverArt();
        mTimeLineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("key_tab_position", 3);
                ((MediaActivity) mActivityReference.get()).startActivityForResult(intent,
                        4);
            }
        });

        // mood play
        moodStationButton = (CreativeImageButton) mView.findViewById(R.id.mood_station);
        // fit() defers loading until the button's image view is measured, so it picks up the size
        // set by resizeView below.
        Picasso.with(mActivityReference.get()).load(R.drawable.mood_bg)
                .fit()
                .centerCrop()
                .into(moodStationButton.getImageView());
        moodStationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mood station uses its own request code, 13.
                Intent moodStationIntent = new Intent(mActivityReference.get(),
                        MoodStationActivity.class);
                ((MediaActivity) mActivityReference.get()).startActivityForResult(
                        moodStationIntent, 13);
            }
        });

        // This width is used for the menu cells and again in onGlobalLayout as the width of the
        // cover area.
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;

        float mTempPadding = mActivityReference.get().getResources()
                .getDimension(R.dimen.music_cover_menu_item_margin);
        mMenuPadding = mActivityReference.get().getResources()
                .getDimension(R.dimen.music_cover_menu_padding_side);

        // Three equal cells plus two gaps fill 90% of the screen width. With widthPixels 1080 and
        // a 20 px margin, (972 - 40) / 3 = 310.67, truncated to 310.
        int itemWidth = (int) ((mScreenWidth * 0.9 - (mTempPadding * 2)) / 3);

        int itemHeight = itemWidth;
        mMenuFirstRow = mView.findViewById(R.id.music_cover_menu_1st_row);
        mMenuSecondRow = mView.findViewById(R.id.music_cover_menu_2nd_row);
        View menuRoot = mView.findViewById(R.id.music_cover_menu_layout);

        resizeView(mFavoritesButton, itemWidth, itemHeight);
        // The mood button spans two cells and the gap between them, so its right edge lines up
        // with the third column.
        resizeView(moodStationButton, itemWidth * 2 + (int) mTempPadding, itemHeight);
        resizeView(mTimeLineButton, itemWidth, itemHeight);
        resizeView(mMostPlayedButton, itemWidth, itemHeight);
        resizeView(mUserPlaylistButton, itemWidth, itemHeight);
        // A row holds three cells and two gaps; its height adds one margin as the gap below the
        // row.
        resizeView(mMenuFirstRow, (int) (itemWidth * 3 + mTempPadding * 2), (int) (itemHeight + mTempPadding));
        resizeView(mMenuSecondRow, (int) (itemWidth * 3 + mTempPadding * 2), (int) (itemHeight + mTempPadding));
        // The menu root holds both rows plus side padding counted twice, matching the padding
        // subtracted in onGlobalLayout.
        resizeView(menuRoot, (int) (itemWidth * 3 + mTempPadding * 2), (int) ((itemHeight + mTempPadding) * 2 + mMenuPadding * 2));

        fitInRemainSpace(mView);

        // The tutorial is on unless a finished walkthrough has stored false.
        mCoachMarkEnabled = mPreferences.getBoolean("tutorial_home_on_off", true);
        mUseCreateViewCoachMark = true;
        return mView;
    }

    private void initCoachMarkView() {
        // Setting coach view behavior by following next target
        mCoachMarkView = new CoachMarkView.Builder(mActivityReference.get()).build();
        mCoachMarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page advances before invalidating. On the page after the last callback,
                // invalidateCoachView tears the overlay down. This works only because
                // mCoachMarkEnabled is still true at that point, so it must stay below the call.
                mCurrentCoachMarkPage++;
                invalidateCoachView();
                if (mCurrentCoachMarkPage >= mLayoutCoachMarkViewCallbacks.size()) {
                    mCurrentCoachMarkPage = 0;
                    // Persisting false stops the tutorial from showing again in onCreateView.
                    mPreferences.edit().putBoolean("tutorial_home_on_off", false).apply();
                    mCoachMarkEnabled = false;
                }
            }
        });

        // Showing or hiding action bar menus moves its items, so the current page's targets are
        // recomputed.
        getActionBar().addOnMenuVisibilityListener(new ActionBar.OnMenuVisibilityListener() {
            @Override
            public void onMenuVisibilityChanged(boolean b) {
                invalidateCoachView();
            }
        });

        // Adding coach mark layout
        final View menuDescView = mActivityReference.get()
                .getLayoutInflater().inflate(R.layout.coach_mark_menu, null);
        mCoachMarkView.addCoachView(menuDescView);
        final View searchCoachView = mActivityReference.get()
                .getLayoutInflater().inflate(R.layout.coach_mark_search, null);
        mCoachMarkView.addCoachView(searchCoachView);
        final View recommendCoachView = mActivityReference.get().getLayoutInflater().inflate(R.layout.coach_mark_recommend, null);
        mCoachMarkView.addCoachView(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, recommendCoachView);
        final View listCoachView = mActivityReference.get()
                .getLayoutInflater().inflate(R.layout.coach_mark_playlist, null);
        mCoachMarkView.addCoachView(listCoachView);

        final View moodCoachView = mActivityReference.get()
                .getLayoutInflater().inflate(R.layout.coach_mark_moodstation, null);
        mCoachMarkView.addCoachView(moodCoachView);

        // Reposition by view size and add CoachItem to mCoachMarkView;
        mLayoutCoachMarkViewCallbacks = new ArrayList<>();

        mLayoutCoachMarkViewCallbacks.add(new ILayoutCoachMarkView() {
            @Override
            @TargetApi(11)
            public void layoutCoachMarkView() {
                mCoachMarkView.clearCoachViews();
                List<CoachItem> targets = new ArrayList<>();

                // The highlight radius is half the action bar height, so the circles span the
                // bar's full height.
                final float circleRadius = getActionBar().getHeight() / 2;
                View searchMenuView = ((MediaActivity) mActivityReference.get()).findViewById(R.id.media_search_menu_item);
                // The search item may be absent from the action bar; its description is then
                // hidden and no circle is added.
                if (searchMenuView != null) {
                    CircleItem endPoint = new CircleItem(searchMenuView, circleRadius);
                    targets.add(endPoint);
                    // The narrow description is shifted left of the circle's center and back by
                    // half the arrow width. It sits just below the circle.
                    mCoachMarkView.setPosition(searchCoachView,
                            (endPoint.getRight() + endPoint.getLeft()) / 2
                                    - getResources().getDimensionPixelOffset(R.dimen.coach_mark_desc_width_narrow)
                                    + getResources().getDimensionPixelSize(R.dimen.coach_mark_arrow_01_width) / 2, endPoint.getBottom());
                    searchCoachView.setVisibility(View.VISIBLE);
                } else {
                    searchCoachView.setVisibility(View.INVISIBLE);
                }

                Activity activity = getActivity();
                if (activity instanceof MediaActivity) {
                    MediaActivity mediaActivity = (MediaActivity) activity;
                    Toolbar toolbar = mediaActivity.getToolbar();
                    if (toolbar != null) {
                        int[] l = new int[2];
                        toolbar.getLocationInWindow(l);

                        // The home circle's center is one radius in from the toolbar's top-left
                        // corner in window coordinates.
                        CircleItem homeCircleItem =
                                new CircleItem(activity, (int) (l[0] + circleRadius), (int) (l[1] + circleRadius), circleRadius);
                        targets.add(homeCircleItem);
                        mCoachMarkView.setPosition(menuDescView, (homeCircleItem.getRight() + homeCircleItem.getLeft()) / 2
                                - getResources().getDimensionPixelSize(R.dimen.coach_mark_arrow_01_width) / 2, homeCircleItem.getBottom());
                        menuDescView.setVisibility(View.VISIBLE);
                    } else {
                        menuDescView.setVisibility(View.INVISIBLE);
                    }
                }

                mCoachMarkView.setTargets(targets);
            }

        });

        mLayoutCoachMarkViewCallbacks.add(new ILayoutCoachMarkView() {
            @Override
            public void layoutCoachMarkView() {
                mCoachMarkView.clearCoachViews();
                List<CoachItem> targets = new ArrayList<>();

                // The no-speaker cover takes precedence over the pager. When neither is visible,
                // this page has no target.
                if (mDefaultMusicCover.getVisibility() == View.VISIBLE) {
                    targets.add(new ViewHighlightItem(mDefaultMusicCover));
                    int[] l = new int[2];
                    mDefaultMusicCover.getLocationInWindow(l);
                    mCoachMarkView.setPosition(recommendCoachView, mDefaultMusicCover.getLeft(), mDefaultMusicCover.getHeight() + l[1]);
                    recommendCoachView.setVisibility(View.VISIBLE);
                } else if (mViewPager.getVisibility() == View.VISIBLE) {
                    targets.add(new ViewHighlightItem(mViewPager));
                    int[] l = new int[2];
                    mViewPager.getLocationInWindow(l);
                    mCoachMarkView.setPosition(recommendCoachView, mViewPager.getLeft(), mViewPager.getBottom() + l[1]);
                    recommendCoachView.setVisibility(View.VISIBLE);
                }

                mCoachMarkView.setTargets(targets);
            }
        });

        mLayoutCoachMarkViewCallbacks.add(new ILayoutCoachMarkView() {
            @Override
            public void layoutCoachMarkView() {
                mCoachMarkView.clearCoachViews();
                List<CoachItem> targets = new ArrayList<>();

                // Vertices go around the outline in order, and the first point is repeated to
                // close it. Reordering them would give a crossing shape.
                View[] views = new View[]{mFavoritesButton, mUserPlaylistButton, mTimeLineButton, mMostPlayedButton};
                int[] favoritesPos = new int[2];
                mFavoritesButton.getLocationInWindow(favoritesPos);
                int[] playlistPos = new int[2];
                mUserPlaylistButton.getLocationInWindow(playlistPos);
                int[] timelinePos = new int[2];
                mTimeLineButton.getLocationInWindow(timelinePos);
                int[] moodPos = new int[2];
                moodStationButton.getLocationInWindow(moodPos);

                PolygonItem polygonTargets = new PolygonItem(views);
                polygonTargets.addPoint(favoritesPos[0], favoritesPos[1]);
                polygonTargets.addPoint(favoritesPos[0] + mFavoritesButton.getWidth(),
                        favoritesPos[1]);
                polygonTargets.addPoint(timelinePos[0] + mTimeLineButton.getWidth(),
                        timelinePos[1]);
                polygonTargets.addPoint(playlistPos[0] + mUserPlaylistButton.getWidth(),
                        playlistPos[1]);
                polygonTargets.addPoint(playlistPos[0] + mUserPlaylistButton.getWidth(),
                        playlistPos[1] + mUserPlaylistButton.getHeight());
                polygonTargets.addPoint(timelinePos[0],
                        timelinePos[1] + mTimeLineButton.getHeight());
                polygonTargets.addPoint(favoritesPos[0], favoritesPos[1]);
                targets.add(polygonTargets);

                // The playlist description sits directly above the polygon, starting at the left
                // window edge.
                int listCoachViewY = polygonTargets.getTop() - listCoachView.getHeight();
                mCoachMarkView.setPosition(listCoachView, 0, listCoachViewY);
                listCoachView.setVisibility(View.VISIBLE);


                ViewHighlightItem moodViewTargets = new ViewHighlightItem(moodStationButton);
                targets.add(moodViewTargets);
                // The mood description is right-aligned with the mood button and placed just above
                // it.
                mCoachMarkView.setPosition(moodCoachView, moodViewTargets.getRight() - moodCoachView.getWidth(), moodViewTargets.getTop() - moodCoachView.getHeight());
                moodCoachView.setVisibility(View.VISIBLE);

                mCoachMarkView.setTargets(targets);
            }
        });

    }

    /**
     * Update, Assign CoachView and next CoachTarget view as invalidate view,
     * allows disappear highlight with CoachView and changing target to next view
     * , after CoachView cancel by click event
     */
    private void invalidateCoachView() {
        if (mCoachMarkEnabled) {
            // A page index past the last callback means the tutorial is over. The overlay is
            // removed and the field nulled so onGlobalLayout can build a new one if needed.
            if (mLayoutCoachMarkViewCallbacks.size() > mCurrentCoachMarkPage) {
                final ILayoutCoachMarkView layoutCallback = mLayoutCoachMarkViewCallbacks.get(mCurrentCoachMarkPage);
                layoutCallback.layoutCoachMarkView();
            } else if (mCoachMarkView != null) {
                mCoachMarkView.setVisibility(View.GONE);

                // The activity may already be gone; the overlay's own children are still cleared.
                if (mActivityReference != null && mActivityReference.get() != null) {
                    mCoachMarkView.removeAllCoachViews(mActivityReference.get(), mCoachMarkView);
                }
                mCoachMarkView.removeAllViews();
                mCoachMarkView = null;
            }
        }
    }

    private void fitInRemainSpace(final View view) {
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires repeatedly and this listener is never removed. The coach
                // mark is built here, not in onCreateView, so view sizes and window positions are
                // known.
                mUseCreateViewCoachMark = false;
                // A null coach view means it was never built or was torn down after the last page,
                // so it is rebuilt only while the tutorial is still enabled.
                if (mCoachMarkEnabled && mCoachMarkView == null) {
                    initCoachMarkView();
                }
                // The activity may already be gone.
                if (mActivityReference == null || mActivityReference.get() == null) {
                    return;
                }

                if (mMenuFirstRow == null || mMenuSecondRow == null) {
                    Log.e("MusicCoverFragment", "Something wrong!! There is missed view component. Check indicator, music_cover_menu_1st_row, music_cover_menu_2nd_row views");
                } else {
                    ActionBar ac = getActionBar();
                    if (ac != null) {
                        // Height left for the cover area after both menu rows and padding. With a
                        // 1700 px root, 330 px rows and 24 px padding, 1700 - 660 - 48 = 992. The
                        // padding is truncated to int before doubling.
                        final int spaceHeightStandard = view.getHeight() - (mMenuFirstRow.getHeight() + mMenuSecondRow.getHeight() + (int)mMenuPadding * 2);
                        // With ||, when the first resizeView returns true the pager is not resized
                        // on this pass. Either way the coach mark is re-laid out because its
                        // targets may have moved.
                        if (resizeView(mDefaultMusicCover, mScreenWidth, spaceHeightStandard) ||
                                resizeView(mViewPager, mScreenWidth, spaceHeightStandard)) {
                            invalidateCoachView();
                        }
                    }
                }
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }
}
