/*
 * The most played tab: it binds the shared played-tracks list to the most played DAO, sorted by
 * play count with the highest first, and reports loading under the most played tab position.
 */
package com.lge.media.lgbluetoothremote2015.playlists.mostplayed;

import com.j256.ormlite.dao.Dao;
import com.lge.media.lgbluetoothremote2015.playlists.PlayedTracksFragment;
import com.lge.media.lgbluetoothremote2015.playlists.PlaylistTabHostFragment;

/**
 * The most played tab: the played tracks, highest play count first.
 */
public class MostPlayedFragment extends PlayedTracksFragment<MostPlayedTrack> {

    public static MostPlayedFragment newInstance() {
        return new MostPlayedFragment();
    }

    public MostPlayedFragment() {
        // The string must equal MostPlayedTrack.PLAY_COUNT, the column that the loader sorts on.
        super("play_count", PlaylistTabHostFragment.TAB_POSITION_MOST_PLAYED);
    }

    @Override
    protected Dao<MostPlayedTrack, Long> getDao() {
        return getDatabaseHelper().getMostPlayedDao();
    }
}
