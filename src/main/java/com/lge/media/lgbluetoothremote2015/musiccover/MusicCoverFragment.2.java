package com.lge.media.lgbluetoothremote2015.musiccover;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaApplication;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.coachmark.CoachMarkView;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseHelper;
import com.lge.media.lgbluetoothremote2015.widget.CreativeImageButton;
import com.viewpagerindicator.CirclePageIndicator;
import java.util.ArrayList;
import java.util.List;

public class MusicCoverFragment extends MediaFragment {
    private ViewPager mViewPager;
    /**
     * These lists are static, so they are shared by every instance of this fragment.
     */
    private static List<Track> trackListFavorite = new ArrayList<Track>();
    private static List<Track> trackListMostPlayed = new ArrayList<Track>();
    private static List<Track> trackListUserPlayList = new ArrayList<Track>();
    private int pageCount = 4; // dynamic change
    private int pageYouMayLike = -1;
    private int pageRandomTempo = -1; // SLOW, MEDIUM, FAST
    private int pagePlaylistForYou = -1;
    private int pageMoreLikeThis = -1;
    private List<List<Track>> recommendationLists = new ArrayList<List<Track>>();
    private CreativeImageViewAdapter mAdapter;
    private String[] coverArtCreator1 = new String[3];
    private String[] coverArtCreator2 = new String[4];
    private String[] coverArtCreator3 = new String[4];
    private String[] coverArtCreator4 = new String[3];
    private long updateListTime = -1L;
    private CreativeImageButton moodStationButton;
    private boolean[] lastProcess;
    private TextView mCampaignText;
    private LinearLayout mDefaultMusicCover;
    private TempoLevel1 mRandomTempo;
    private int mMoodIndex;
    private CreativeImageButton mFavoritesButton;
    private CreativeImageButton mMostPlayedButton;
    private CreativeImageButton mUserPlaylistButton;
    private CreativeImageButton mTimeLineButton;
    private DatabaseHelper mDatabaseHelper;
    private List<PageInfo> pageInfo;
    private int selectMediaId;
    private int mCurrentCoachMarkPage;
    private boolean mCoachMarkEnabled = false;
    CirclePageIndicator mPageIndicator;
    private List<ILayoutCoachMarkView> mLayoutCoachMarkViewCallbacks;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private CoachMarkView mCoachMarkView;
    private TextView mGracenoteLogoText;
    private View mMenuFirstRow;
    private View mMenuSecondRow;
    private float mMenuPadding;
    private int mScreenWidth;
    private View mView = null;
    private boolean mUseCreateViewCoachMark = false;

    // Refreshes the matching cover art when the playlist database changes
    private BroadcastReceiver mDatabaseUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_update_favorites".equals(action)) {
                updateFavoritesCoverArt();
            } else if ("action_update_user_playlists".equals(action)) {
                updateUserPlaylistCoverArt();
            } else if ("action_update_most_played".equals(action)) {
                updateMostPlayedCoverArt();
            } else if ("action_update_timeline".equals(action)) {
                updateTimelineCoverArt();
            }
        }
    };

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 200:
                        // A failure flag set earlier is cleared once the network returns, and the
                        // cover is rebuilt only if a reload is pending.
                        if (isNetworkEnable() && mMusicCurationManager.isSearchFail()) {
                            mMusicCurationManager.setSearchFail(false);
                            if (MediaActivity.isNeedReloadMusicCover()) {
                                setMusicCoverView();
                            }
                        }
                        sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                        break;
                    case 201:
                        // Curation playlists need at least 20 registered tracks; below that, only
                        // the button and activity are updated.
                        if (mMusicCurationManager.getMusicIdDBRegisterFullCount() >= 20) {
                            generateMusicCurationPlayList();
                        }
                        if (moodStationButton != null) {
                            moodStationButton.setEnabled(true);
                        }
                        sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                        break;
                    case 202:
                        if (msg.arg1 == 0) {
                            // The page type comes from the message bundle and is -1 when absent.
                            int type = msg.getData().getInt("type", -1);
                            updateMusicCurationPlayList(type);
                            boolean fullComplete = true;
                            // Completion requires every lastProcess entry to be true, including
                            // those set for pages that do not exist.
                            for (boolean val : lastProcess) {
                                if (!val) {
                                    fullComplete = false;
                                }
                            }
                            if (fullComplete) {
                                // Before the first search completes, while a search is running or
                                // fewer than 20 tracks are registered, the progress bar is kept
                                // and handling stops here. The campaign is hidden only if some
                                // list already has results and the app is visible.
                                if (!mMusicCurationManager.isCompleteFirstSearching()
                                        && (mMusicCurationManager.isSearching()
                                        || mMusicCurationManager.getMusicIdDBRegisterFullCount() < 20)) {
                                    if (mMusicCurationManager.getMusicIdDBRegisterFullCount() >= 20
                                            && (mMusicCurationManager.getResultTrackList(50).size() != 0
                                            || mMusicCurationManager.getResultTrackList(51).size() != 0
                                            || mMusicCurationManager.getResultTrackList(52).size() != 0
                                            || mMusicCurationManager.getResultTrackList(53).size() != 0)
                                            && MediaApplication.isVisible()) {
                                        MediaActivity.setIsNeedReloadMusicCover(false);
                                        hideCampaign();
                                    }
                                    break;
                                }
                                setForceProgressBarVisibility(false);
                                MediaActivity.setIsNeedGnRescan(false);
                                if (MediaApplication.isVisible()) {
                                    MediaActivity.setIsNeedReloadMusicCover(false);
                                    hideCampaign();
                                }
                                // The zero-result cover is shown only when all four recommendation
                                // types came back empty.
                                if (mMusicCurationManager.getResultTrackList(50).size() == 0
                                        && mMusicCurationManager.getResultTrackList(51).size() == 0
                                        && mMusicCurationManager.getResultTrackList(52).size() == 0
                                        && mMusicCurationManager.getResultTrackList(53).size() == 0) {
                                    resultZeroCover();
                                }
                            }
                        }
                        break;
                    case 203:
                        mMusicCurationManager.setCompleteFirstSearching(true);
                        generateMusicCurationPlayList();
                        if (moodStationButton != null) {
                            moodStationButton.setEnabled(true);
                        }
                        sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                        break;
                    case 205:
                        if (msg.arg1 == 0) {
                            int delItemType = msg.getData().getInt("type", -1);
                            int delItemIndex = -1;
                            for (int i = 0; i < pageInfo.size(); i++) {
                                if (pageInfo.get(i).getPageType() == delItemType) {
                                    delItemIndex = i;
                                    break;
                                }
                            }
                            // Drop a page whose track list ended up empty
                            if (delItemIndex != -1 && pageInfo.get(delItemIndex).getTrackList().size() <= 0) {
                                pageInfo.remove(delItemIndex);
                                recommendationLists.remove(delItemIndex);
                                // Shrinking the count marks the trailing slot as done. Going from
                                // 4 to 3 pages sets lastProcess[3], so the completion check no
                                // longer waits on it.
                                pageCount--;
                                for (int i = pageCount; i < lastProcess.length; i++) {
                                    lastProcess[i] = true;
                                }
                                boolean fullComplete = true;
                                for (boolean val : lastProcess) {
                                    if (!val) {
                                        fullComplete = false;
                                    }
                                }
                                if (fullComplete) {
                                    if (mMusicCurationManager.isCompleteFirstSearching()) {
                                        setForceProgressBarVisibility(false);
                                        if (MediaApplication.isVisible()) {
                                            MediaActivity.setIsNeedReloadMusicCover(false);
                                            hideCampaign();
                                        }
                                        // Once no pages remain after the first search, the
                                        // zero-result cover is shown.
                                        if (pageCount < 1) {
                                            resultZeroCover();
                                        }
                                    } else if (pageCount > 0 && MediaApplication.isVisible()) {
                                        MediaActivity.setIsNeedReloadMusicCover(false);
                                        hideCampaign();
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 207:
                        // A search failure is recorded only when no search has ever completed and
                        // fewer than 20 tracks are registered.
                        if (!mMusicCurationManager.hasCompleteSearchingFlag()
                                && !mMusicCurationManager.isCompleteFirstSearching()
                                && mMusicCurationManager.getMusicIdDBRegisterFullCount() < 20) {
                            mMusicCurationManager.setSearchFail(true);
                        } else {
                            mMusicCurationManager.setSearchFail(false);
                        }
                        if (MediaActivity.isNeedReloadMusicCover()) {
                            setMusicCoverView();
                        }
                        break;
                    case 208:
                        setMusicCoverView();
                        break;
                    case 209:
                        mMusicCurationManager.setSearchFail(false);
                        if (MediaActivity.isNeedReloadMusicCover()) {
                            setMusicCoverView();
                        }
                        break;
                    default:
                        // Unhandled codes are forwarded to the activity through both channels.
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                        sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                        break;
                }
            } catch (Exception e) {
                // Any exception while handling a message is printed and swallowed, so one bad
                // message does not stop later ones.
                e.printStackTrace();
            }
        }
    };

    /**
     * Each tempo level carries a fixed string value, read through getValue.
     */
    public enum TempoLevel1 {
        SLOW("34282"),
        MEDIUM("34283"),
        FAST("43078");

        String value;
        TempoLevel1(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }

    }

    public static MusicCoverFragment newInstance() {
        return new MusicCoverFragment();
    }


    /**
     * Null cover text becomes "" and a null track list becomes an empty list, so values set
     * through the constructor are never null.
     */
    private class PageInfo {
        private int pageType;
        private String coverText;
        private List<Track> trackList;

        public PageInfo(int pageType, String coverText, List<Track> trackList) {
            this.pageType = pageType;
            this.coverText = coverText;
            if (this.coverText == null) {
                this.coverText = "";
            }
            this.trackList = trackList;

            if (this.trackList == null) {
                this.trackList = new ArrayList<Track>();
            }
        }

        public int getPageType() {
            return pageType;
        }

        public void setPageType(int pageType) {
            this.pageType = pageType;
        }

        public List<Track> getTrackList() {
            return trackList;
        }

        public void setTrackList(List<Track> trackList) {
            this.trackList = trackList;
        }

        public String getCoverText() {
            return coverText;
        }

        public void setCoverText(String coverText) {
            this.coverText = coverText;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is obtained only once per fragment. OpenHelperManager counts each getHelper
        // call, and it should be matched by releaseHelper.
        if (mDatabaseHelper == null) {
            mDatabaseHelper = OpenHelperManager.getHelper(mActivityReference.get(), DatabaseHelper.class);
        }

        // lastProcess is sized from the default page count of 4, before the stored count is read,
        // so it always has four entries however many pages are restored.
        lastProcess = new boolean[pageCount];
        for (int i = 0; i < lastProcess.length; i++) {
            lastProcess[i] = false;
        }

        pageInfo = new ArrayList<PageInfo>();
        pageCount = mPreferences.getInt("page_count", 4);
        // Entries at or beyond the stored page count are marked done, so the completion checks in
        // the handler only wait for pages that exist. With a stored count of 3, lastProcess[3]
        // starts as true.
        for (int i = pageCount; i < lastProcess.length; i++) {
            lastProcess[i] = true;
        }

        // pageInfo is filled with null slots first so the position-based set() calls below can
        // place each page at its index.
        int[] type = new int[pageCount];
        boolean isFirstRun = true;
        for (int i = 0; i < pageCount; i++) {
            pageInfo.add(null);
            type[i] = mPreferences.getInt("page_"+i, -1);
            // A missing "page_i" key reads as -1; only when every key is missing is this treated
            // as a first run.
            if(type[i] != -1) {
                isFirstRun = false;
            }
        }

        // On a rescan or first run, positions are redrawn. Each randomPageNum call is given the
        // other three current positions, which start at -1.
        if (MediaActivity.isNeedGnRescan() || isFirstRun) {
            if (pageCount == 4) {
                pageYouMayLike = randomPageNum(pageRandomTempo, pagePlaylistForYou, pageMoreLikeThis);
                pageRandomTempo = randomPageNum(pageYouMayLike, pagePlaylistForYou, pageMoreLikeThis);
                pagePlaylistForYou = randomPageNum(pageYouMayLike, pageRandomTempo, pageMoreLikeThis);
                pageMoreLikeThis = randomPageNum(pageYouMayLike, pageRandomTempo, pagePlaylistForYou);
            } else {
                // With fewer than four pages, only the types still stored get a new position; the
                // rest stay at -1 and get no page.
                for (int i = 0; i < type.length; i++) {
                    switch (type[i]) {
                        case 50:
                            pagePlaylistForYou = randomPageNum(pageYouMayLike, pageRandomTempo, pageMoreLikeThis);
                            break;
                        case 51:
                            pageYouMayLike = randomPageNum(pageRandomTempo, pagePlaylistForYou, pageMoreLikeThis);
                            break;
                        case 52:
                            pageRandomTempo = randomPageNum(pageYouMayLike, pagePlaylistForYou, pageMoreLikeThis);
                            break;
                        case 53:
                            pageMoreLikeThis = randomPageNum(pageYouMayLike, pageRandomTempo, pagePlaylistForYou);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            // Otherwise the stored layout is reused: the key index i becomes the position of the
            // type stored under it.
            for (int i = 0; i < type.length; i++) {
                switch (type[i]) {
                    case 50:
                        pagePlaylistForYou = i;
                        break;
                    case 51:
                        pageYouMayLike = i;
                        break;
                    case 52:
                        pageRandomTempo = i;
                        break;
                    case 53:
                        pageMoreLikeThis = i;
                        break;
                    default:
                        break;
                }
            }
        }

        // Type codes map to cover text: 50 mood, 51 genre, 52 tempo, 53 more like this.
        if (pageYouMayLike != -1) {
            pageInfo.set(pageYouMayLike, new PageInfo(51, getResources().getString(R.string.music_cover_genre), null));
        }
        if (pageRandomTempo != -1) {
            pageInfo.set(pageRandomTempo, new PageInfo(52, getResources().getString(R.string.music_cover_tempo), null));
        }
        if (pagePlaylistForYou != -1) {
            pageInfo.set(pagePlaylistForYou, new PageInfo(50, getResources().getString(R.string.music_cover_mood), null));
        }
        if (pageMoreLikeThis != -1) {
            pageInfo.set(pageMoreLikeThis, new PageInfo(53, getResources().getString(R.string.music_cover_morelikethis), null));
        }

        // recommendationLists holds the same list objects as pageInfo, in the same order; the
        // handler removes from both at one index to keep them aligned.
        recommendationLists.clear();
        for (PageInfo info : pageInfo) {
            recommendationLists.add(info.getTrackList());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The layout listener is detached here so it cannot fire against the destroyed view.
        removeOnGlobalLayoutListener();
    }

    private void removeOnGlobalLayoutListener() {
        // removeOnGlobalLayoutListener exists from API 16; older releases only offer
        // removeGlobalOnLayoutListener. Both paths need mView to have been assigned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mView.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(mLayoutListener);
        } else {
            mView.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(mLayoutListener);
        }
    }

}
