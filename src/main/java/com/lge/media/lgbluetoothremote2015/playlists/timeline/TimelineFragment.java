/*
 * The timeline tab: it binds the shared played-tracks list to the timeline DAO, sorted by play
 * time with the latest first, and reports loading under the timeline tab position.
 */
package com.lge.media.lgbluetoothremote2015.playlists.timeline;

import com.j256.ormlite.dao.Dao;
import com.lge.media.lgbluetoothremote2015.playlists.PlayedTracksFragment;
import com.lge.media.lgbluetoothremote2015.playlists.PlaylistTabHostFragment;

/**
 * The timeline tab: the played tracks, last played first.
 */
public class TimelineFragment extends PlayedTracksFragment<TimelineTrack> {

    public static TimelineFragment newInstance() {
        return new TimelineFragment();
    }

    public TimelineFragment() {
        // The string must equal TimelineTrack.PLAY_TIME, the column that the loader sorts on.
        super("play_time", PlaylistTabHostFragment.TAB_POSITION_TIMELINE);
    }

    @Override
    protected Dao<TimelineTrack, Long> getDao() {
        return getDatabaseHelper().getTimelineDao();
    }
}
