package com.lge.media.lgbluetoothremote2015.musiccover;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.coachmark.CoachMarkView;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseHelper;
import com.lge.media.lgbluetoothremote2015.playlists.favorites.FavoritesTrack;
import com.lge.media.lgbluetoothremote2015.playlists.mostplayed.MostPlayedTrack;
import com.lge.media.lgbluetoothremote2015.playlists.timeline.TimelineTrack;
import com.lge.media.lgbluetoothremote2015.widget.CreativeImageButton;
import com.viewpagerindicator.CirclePageIndicator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MusicCoverFragment extends MediaFragment
{
    private int pageCount = 4;
    private int mMoodIndex;

    private List<PageInfo> pageInfo;

    private LinearLayout mDefaultMusicCover;

    private TextView mCampaignText, mGracenoteLogoText;

    private CreativeImageButton moodStationButton, mFavoritesButton, mMostPlayedButton, mTimeLineButton;

    private DatabaseHelper mDatabaseHelper;

    private boolean mCoachMarkEnabled;
    private CoachMarkView mCoachMarkView;
    private ViewPager mViewPager;
    CirclePageIndicator mPageIndicator;

    private CreativeImageViewAdapter mAdapter;

    /**
     * Static, so these lists outlive the fragment instance. They are the seed for the
     * more-like-this recommendation.
     */
    private static List<Track> trackListFavorite = new ArrayList<Track>();
    private static List<Track> trackListMostPlayed = new ArrayList<Track>();
    private static List<Track> trackListUserPlayList = new ArrayList<Track>();

    private boolean[] lastProcess;
    private List<List<Track>> recommendationLists = new ArrayList<List<Track>>();

    private boolean mUseCreateViewCoachMark = false;

    // One page of the cover pager: its recommendation type, title and tracks
    private class PageInfo
    {
        private int pageType;
        private String coverText;
        private List<Track> trackList;

        public PageInfo(final int pageType, final String coverText, final List<Track> trackList)
        {
            this.pageType = pageType;
            this.coverText = coverText;
            // A null title becomes "" and a null list becomes a new empty list, so a freshly built
            // page never returns null from its getters.
            if(this.coverText == null){
                this.coverText = "";            
            }
            
            this.trackList = trackList;
            if(this.trackList == null){
                this.trackList = new ArrayList<Track>();
            }
        }

        public int getPageType()
        {
            return pageType;
        }

        public void setPageType(final int pageType)
        {
            this.pageType = pageType;
        }

        public List<Track> getTrackList()
        {
            return trackList;
        }

        public void setTrackList(final List<Track> trackList)
        {
            this.trackList = trackList;
        }

        public String getCoverText()
        {
            return coverText;
        }

        public void setCoverText(final String coverText)
        {
            this.coverText = coverText;
        }        
    }

    /**
     * These values are passed as a whole to generateRecommendTempoPlayList.
     */
    public enum TempoLevel1
    {
        SLOW("34282"),
        MEDIUM("34283"),
        FAST("43078");

        String value;

        TempoLevel1(final String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    }    

    @Override
    public void onStart()
    {
        super.onStart();

        // Cover art is refreshed before the receiver is registered. The receiver is unregistered
        // in onStop, so each start registers once.
        updateFavoritesCoverArt();
        updateUserPlaylistCoverArt();
        updateMostPlayedCoverArt();
        updateTimelineCoverArt();

        final IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_favorites");
        filter.addAction("action_update_user_playlists");
        filter.addAction("action_update_most_played");
        filter.addAction("action_update_timeline");
        LocalBroadcastManager.getInstance(mActivityReference.get()).registerReceiver(mDatabaseUpdateReceiver, filter);

        mCoachMarkEnabled = mPreferences.getBoolean("tutorial_home_on_off", true);
        if(!mUseCreateViewCoachMark)
        {
            // The coach mark is built only when enabled and absent. onStop always tears it down
            // and nulls it, so each start rebuilds it.
            if(mCoachMarkEnabled == true && mCoachMarkView == null)
            {
                initCoachMarkView();
            }
            invalidateCoachView();
        }
    }

    @Override
    public void onStop()
    {
        LocalBroadcastManager.getInstance(mActivityReference.get()).unregisterReceiver(mDatabaseUpdateReceiver);
        // The coach view is hidden and emptied even when the activity is gone. Only
        // removeAllCoachViews needs the activity.
        if(mCoachMarkView != null){
            mCoachMarkView.setVisibility(View.GONE);
            if(mActivityReference != null  && mActivityReference.get() != null ) {
                mCoachMarkView.removeAllCoachViews(mActivityReference.get(), mCoachMarkView);
            }
            mCoachMarkView.removeAllViews();
            mCoachMarkView  = null;
        }
        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (mActivityReference != null && mActivityReference.get() != null) {
            if (mActivityReference.get().getMusicCurationManager() != null) {
                if (!mMusicCurationManager.isNotUse()) {
                    mMusicCurationManager.setCurrentHandler(mHandler);
                    mMusicCurationManager.setMessageSleepMode(false);
                    setForceProgressBarVisibility(true);
                    moodStationButton.setEnabled(true);
                    BTLogcat
                            .getInstance()
                            .Log(0,
                                    "MusicCoverFragment, onResume(), isCompleteFirstSearching : "
                                            + mMusicCurationManager.isCompleteFirstSearching());
                    BTLogcat
                            .getInstance()
                            .Log(0,
                                    "MusicCoverFragment, onResume(), isNeedReloadMusicCover : "
                                            + MediaActivity.isNeedReloadMusicCover());
                    // When the first search is done, playlists are regenerated only if a reload is
                    // pending. Otherwise the progress bar is hidden unless a search is still
                    // running.
                    if (mMusicCurationManager.isCompleteFirstSearching()) {
                        if(MediaActivity.isNeedReloadMusicCover()){
                            mGracenoteLogoText.setVisibility(View.VISIBLE);
                            setMusicCoverView();
                            generateMusicCurationPlayList();
                        } else{
                            if(!mMusicCurationManager.isSearching()){
                                setForceProgressBarVisibility(false);
                            }
                        }
                    } else {
                        // Once at least 20 music IDs are registered, the cover is built without
                        // waiting for the first search to finish. Message 201 is posted in place
                        // of generating the playlists here.
                        if (mMusicCurationManager.getMusicIdDBRegisterFullCount() >= 20) {
                            if(MediaActivity.isNeedReloadMusicCover()){
                                mGracenoteLogoText.setVisibility(View.VISIBLE);
                                if(isNetworkEnable()) {
                                    // The fail flag is reset only when the network is up and
                                    // before setMusicCoverView, because collectingMusic reads it
                                    // to choose between the error text and the collecting text.
                                    if(mMusicCurationManager.isSearchFail()) {
                                        mMusicCurationManager.setSearchFail(false);
                                    }
                                }
                                setMusicCoverView();
                                final Message subComplete = mHandler.obtainMessage(201);
                                mHandler.sendMessage(subComplete);
                            } else{
                                if(!mMusicCurationManager.isSearching()){
                                    setForceProgressBarVisibility(false);
                                }
                            }
                        } else {

                            if(isNetworkEnable()) {
                                if(mMusicCurationManager.isSearchFail()) {
                                    mMusicCurationManager.setSearchFail(false);
                                }
                            }
                            setMusicCoverView();
                        }
                    }
                } else {
                    setForceProgressBarVisibility(false);
                    moodStationButton.setEnabled(false);
                    mGracenoteLogoText.setVisibility(View.INVISIBLE);
                    setMusicCoverView();
                }
            }
        }

    }

    private void setMusicCoverView()
    {
        collectingMusic();
    }

    /**
     * This is the reverse of the default-cover state: the campaign is hidden and the pager and
     * indicator are shown.
     */
    private void hideCampaign()
    {
        mDefaultMusicCover.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
        mPageIndicator.setVisibility(View.VISIBLE);
    }

    private void collectingMusic()
    {
        if(mMusicCurationManager != null) 
        {
            // Views change only while the first search is incomplete. After that this leaves the
            // current cover as it is.
            if (!mMusicCurationManager.isCompleteFirstSearching()) {
                mDefaultMusicCover.setVisibility(View.VISIBLE);
                mDefaultMusicCover.setClickable(false);
                mViewPager.setVisibility(View.GONE);
                mPageIndicator.setVisibility(View.INVISIBLE);
                // Message priority is not-in-use, then search failure, then still collecting. Only
                // the collecting state keeps the progress bar and logo visible.
                if(mMusicCurationManager.isNotUse()){
                    setForceProgressBarVisibility(false);
                    mCampaignText.setText(R.string.gn_not_use);
                    mGracenoteLogoText.setVisibility(View.INVISIBLE);
                } else if(mMusicCurationManager.isSearchFail()){
                    setForceProgressBarVisibility(false);
                    mCampaignText.setText(getString(R.string.gn_db_building_error) + "\n"
                            + getString(R.string.network_reconnect));
                    mGracenoteLogoText.setVisibility(View.INVISIBLE);
                } else{
                    setForceProgressBarVisibility(true);
                    mCampaignText.setText(R.string.music_cover_collecting_music);
                    mGracenoteLogoText.setVisibility(View.VISIBLE);
                }
            }

        } else {
            mDefaultMusicCover.setVisibility(View.VISIBLE);
            mDefaultMusicCover.setClickable(false);
            mViewPager.setVisibility(View.GONE);
            mPageIndicator.setVisibility(View.INVISIBLE);
            mGracenoteLogoText.setVisibility(View.INVISIBLE);
            setForceProgressBarVisibility(false);
            mCampaignText.setText(R.string.gn_not_use);
        }
    }

    private void resultZeroCover()
    {
        mGracenoteLogoText.setVisibility(View.INVISIBLE);
        mDefaultMusicCover.setVisibility(View.VISIBLE);
        mDefaultMusicCover.setClickable(false);
        mViewPager.setVisibility(View.GONE);
        mPageIndicator.setVisibility(View.INVISIBLE);
        setForceProgressBarVisibility(false);
        // The campaign text is updated only when a manager exists. Otherwise it keeps its previous
        // text.
        if(mMusicCurationManager != null){
            if(mMusicCurationManager.isZeroTrack()){
                mCampaignText.setText(getString(R.string.no_song_text));
            }else{
                mCampaignText.setText(getString(R.string.music_cover_no_result));
            }
        }
    }

    private void moveToPageForUseMusicCuration()
    {
    }

    private boolean resizeView(final View view, final int width, final int height)
    {
        final ViewGroup.LayoutParams params = view.getLayoutParams();

        // Returns false without touching the view when the size is already right, so an unchanged
        // size does not trigger a new layout pass. The view must already have layout params.
        if ( params.height == height && params.width == width ) return false;

        params.height = height;
        params.width = width;

        view.setLayoutParams(params);
        return true;
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        ((MediaActivity) activity).onSectionAttached(101);
    }

    @Override
    public void onDetach()
    {
        if ( mMusicCurationManager != null )
        {
            // Hands the handler over as the last handler and turns on sleep mode. onResume turns
            // sleep mode off again and sets the current handler.
            mMusicCurationManager.setLastHandler(mHandler);
            mMusicCurationManager.setMessageSleepMode(true);
        }
        super.onDetach();
    }

    private void setMusicCurationList()
    {
        mMusicCurationManager.generateRecommendTempoPlayList(0, TempoLevel1.values());
        // -1 is passed on when no mood has been selected.
        mMoodIndex = mPreferences.getInt("selected_mood", -1);
        mMusicCurationManager.generateRecommendMoodPlayList(0, mMoodIndex);
        int genreLength = 0;
        String[] genreSaveArray = null;
        // Genres are read only when a size was stored, from keys like "media_preferences_genre-0".
        // Missing entries become "", and a null array is passed when no size is stored.
        if((genreLength = mPreferences.getInt("media_preferences_genre_size", -1)) != -1)
        {
            genreSaveArray = new String[genreLength];
            for(int i = 0; i < genreLength; i++)
            {
                genreSaveArray[i] = mPreferences.getString(new StringBuilder().append("media_preferences_genre").append("-").append(i).toString(), "");
            }
        }

        mMusicCurationManager.generateRecommendGenrePlayList(0, genreSaveArray);

        // The seed for more-like-this is favorites, then most played, then user playlists, with
        // duplicates kept. null is passed when the seed is empty, or when the first search is
        // incomplete and fewer than 20 IDs are registered.
        if(!mMusicCurationManager.isCompleteFirstSearching())
        {
            if(mMusicCurationManager.getMusicIdDBRegisterFullCount() < 20)
            {
                mMusicCurationManager.generateRecommendMoreLikeThisPlayList(0, null);
            } 
            else
            {
                final List<Track> playListRecommend = new ArrayList<Track>();
                playListRecommend.addAll(trackListFavorite);
                playListRecommend.addAll(trackListMostPlayed);
                playListRecommend.addAll(trackListUserPlayList);
                if(playListRecommend.size() > 0){
                    mMusicCurationManager.generateRecommendMoreLikeThisPlayList(0, playListRecommend);
                }
                else{
                    mMusicCurationManager.generateRecommendMoreLikeThisPlayList(0, null);
                }
            }
        } 
        else
        {
            final List<Track> playListRecommend = new ArrayList<Track>();
            playListRecommend.addAll(trackListFavorite);
            playListRecommend.addAll(trackListMostPlayed);
            playListRecommend.addAll(trackListUserPlayList);
            if(playListRecommend.size() > 0){
                mMusicCurationManager.generateRecommendMoreLikeThisPlayList(0, playListRecommend);
            }
            else{
                mMusicCurationManager.generateRecommendMoreLikeThisPlayList(0, null);
            }
        }
    }

    protected void generateMusicCurationPlayList()
    {
        setMusicCurationList();
    }

    protected void updateMusicCurationPlayList(final int type)
    {
        int index = -1;
        boolean isDup = false;
    
        // result must be non-null because its size is read below.
        final List<Track> result = mMusicCurationManager.getResultTrackList(type);
        // Finds the page already showing this type. isDup stops a second page of the same type
        // from being appended.
        for(int i = 0; i < pageInfo.size(); i++)
        {
            if(pageInfo.get(i).getPageType() == type)
            {
                index = i;
                isDup = true;
                break;
            }
        }

        if (mActivityReference != null && mActivityReference.get() != null && isAdded()) {

            if(result.size() > 0) {
                if(MediaActivity.isNeedReloadMusicCover()){

                    // Pages are appended only while pageCount is below 4, so with the starting
                    // value of 4 this path adds nothing.
                    if(pageCount < 4 && isDup == false){
                        switch(type){
                            case 50:
                                pageInfo.add(new PageInfo(50, getResources().getString(R.string.music_cover_mood), null));
                                break;
                            case 51:
                                pageInfo.add(new PageInfo(51, getResources().getString(R.string.music_cover_genre), null));
                                break;
                            case 52:
                                pageInfo.add(new PageInfo(52, getResources().getString(R.string.music_cover_tempo), null));
                                break;
                            case 53:
                                pageInfo.add(new PageInfo(53, getResources().getString(R.string.music_cover_morelikethis), null));
                                break;
                        }
                        // The new page is read back at index pageCount, so pageInfo must hold
                        // exactly pageCount entries before the add and type must be one of 50 to
                        // 53 for a page to be added.
                        index = pageCount;
                        pageCount++;
                        recommendationLists.add(pageInfo.get(index).getTrackList());
                        mAdapter.notifyDataSetChanged();
                    }

                    // Persists the page count and each page's type under "page_0", "page_1" and so
                    // on. The loop reads pageInfo up to pageCount, so pageInfo must never be
                    // shorter than pageCount.
                    mPreferences.edit().putInt("page_count", pageCount).commit();
                    for(int i = 0; i < pageCount; i++){
                        mPreferences.edit().putInt(new StringBuilder().append("page").append("_").append(i).toString(), pageInfo.get(i).getPageType()).commit();
                    }
                    if(index > -1) {
                        pageInfo.get(index).getTrackList().clear();
                        pageInfo.get(index).getTrackList().addAll(result);
                        // Only the reload path marks the page as processed, so lastProcess must
                        // have a slot for every page index.
                        lastProcess[index] = true;

                    }
                } else{
                    // Without a pending reload the existing page's tracks are refreshed, but no
                    // page is added and nothing is persisted.
                    if(index > -1) {
                        pageInfo.get(index).getTrackList().clear();
                        pageInfo.get(index).getTrackList().addAll(result);
                    }
                }
            }
            else {
                // An empty result leaves the page untouched and posts message 205 carrying the
                // type under "type" instead.
                final Message message = mHandler.obtainMessage(205);
                final Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }
    }

    private static Uri resIdToUri(final Context context, final int resId)
    {
        return Uri.parse(new StringBuilder(ContentResolver.SCHEME_ANDROID_RESOURCE).append("://")
                .append(context.getPackageName()).append("/").append(resId)
                .toString());
    }

    /**
     * Returns exactly count cover URIs when count is positive, taking real covers first in list
     * order and defaults after. trackList must be non-null.
     */
    public static String[] retrieveRecommendationCoverArts(final Context context, final int count, final List<Track> trackList,
            final int[] defaultAlbumArt)
    {
        List<String> albumList = new ArrayList<String>();

        if(!trackList.isEmpty())
        {
            for(Track track : trackList)
            {
                String path = "";
                if(track.getCoverArt() != null){
                    path = track.getCoverArt().toString();
                }

                // Empty paths and repeated covers are skipped, so several tracks from one album
                // fill only one slot.
                if(!path.isEmpty() && !albumList.contains(path))
                {
                    albumList.add(path);
                }

                if(albumList.size() >= count)
                {
                    break;
                }
            }
        } 
        else 
        {
            albumList = new ArrayList<String>();
        }

        // Fill the remaining slots with the default album arts in turn
        while(albumList.size() < count)
        {
            // Defaults are taken in turn by slot index. With count 4, two distinct covers found
            // and three defaults, slot 2 gets defaultAlbumArt[2] and slot 3 gets
            // defaultAlbumArt[0]. defaultAlbumArt must be non-empty whenever fewer than count
            // covers are found, or the modulo divides by zero.
            Uri defaultAlbumUri = resIdToUri(context, defaultAlbumArt[(albumList.size() % defaultAlbumArt.length)]);
            albumList.add(defaultAlbumUri.toString());
        }

        return albumList.toArray(new String[albumList.size()]);
    }

    private void updateFavoritesCoverArt()
    {
        String coverArt = "";
        try
        {
            final QueryBuilder<FavoritesTrack, Long> builder = mDatabaseHelper.getFavoritesDao().queryBuilder();
            // The highest "order" value comes first, and that track supplies the button's cover.
            builder.orderBy("order", false);

            final FavoritesTrack track = builder.queryForFirst();
            if(track != null)
            {
                coverArt = track.getCoverArt();
                // A missing path or a content URI is resolved again from the album id. When that
                // yields nothing, null is passed to loadCoverArt.
                if(coverArt == null || coverArt.startsWith("content"))
                {
                    Uri coverArtUri = null;
                    if (mActivityReference != null && mActivityReference.get() != null) {
                        // Negative album ids are not looked up.
                        if (track.getAlbumId() >= 0) {
                            coverArtUri = Track.retrieveCoverArt(mActivityReference.get().getContentResolver(),
                                    track.getAlbumId());
                        }
                    }
                    if(coverArtUri != null)
                    {
                        coverArt = coverArtUri.toString();
                    } else {
                        coverArt = null;
                    }
                }
            }
            // The static list is cleared only after the query succeeds, so on SQLException it
            // keeps its previous contents.
            final List<FavoritesTrack> trackList = builder.query();
            trackListFavorite.clear();
            for(final FavoritesTrack t : trackList){
                trackListFavorite.add(t.toTrack());
            }
        } catch (final SQLException e)
        {
            e.printStackTrace();
        }
        loadCoverArt(coverArt, mFavoritesButton, R.drawable.cover_menu_image_01);
    }

    private void updateMostPlayedCoverArt()
    {
        String coverArt = "";
        try
        {
            final QueryBuilder<MostPlayedTrack, Long> builder = mDatabaseHelper.getMostPlayedDao().queryBuilder();
            // Sorted by play count, highest first, so the most played track supplies the cover.
            builder.orderBy("play_count", false);

            final MostPlayedTrack track = builder.queryForFirst();
            if(track != null)
            {
                coverArt = track.getCoverArt();
                if(coverArt == null || coverArt.startsWith("content"))
                {
                    Uri coverArtUri = null;
                    if (mActivityReference != null && mActivityReference.get() != null) {
                        if (track.getAlbumId() >= 0) {
                            coverArtUri = Track.retrieveCoverArt(mActivityReference.get().getContentResolver(),
                                    track.getAlbumId());
                        }
                    }
                    if(coverArtUri != null)
                    {
                        coverArt = coverArtUri.toString();
                    } else {
                        coverArt = null;
                    }
                }
            }
            final List<MostPlayedTrack> trackList = builder.query();
            trackListMostPlayed.clear();
            for(final MostPlayedTrack t : trackList){
                trackListMostPlayed.add(t.toTrack());
            }
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        loadCoverArt(coverArt, mMostPlayedButton, R.drawable.cover_menu_image_03);
    }

    private void updateTimelineCoverArt()
    {
        String coverArt = "";
        try
        {
            final QueryBuilder<TimelineTrack, Long> builder = mDatabaseHelper.getTimelineDao().queryBuilder();
            // Sorted by play time, newest first. Unlike the other two updates, this one fills no
            // track list.
            builder.orderBy("play_time", false);

            final TimelineTrack track = builder.queryForFirst();
            if(track != null)
            {
                coverArt = track.getCoverArt();
                if(coverArt == null || coverArt.startsWith("content"))
                {
                    Uri coverArtUri = null;
                    if (mActivityReference != null && mActivityReference.get() != null) {
                        if (track.getAlbumId() >= 0) {
                            coverArtUri = Track.retrieveCoverArt(mActivityReference.get().getContentResolver(),
                                    track.getAlbumId());
                        }
                    }
                    if(coverArtUri != null)
                    {
                        coverArt = coverArtUri.toString();
                    } else {
                        coverArt = null;
                    }
                }
            }

        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        loadCoverArt(coverArt, mTimeLineButton, R.drawable.cover_menu_image_02);
    }


}
