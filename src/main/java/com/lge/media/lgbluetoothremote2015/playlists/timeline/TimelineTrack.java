/*
 * ORMLite row of the timeline table: a track plus the wall-clock time of its last play in
 * milliseconds, set on creation and by updateTime; the timeline tab sorts on this time, latest
 * first.
 */
package com.lge.media.lgbluetoothremote2015.playlists.timeline;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseTrack;

@DatabaseTable(tableName = "timeline")
public class TimelineTrack extends DatabaseTrack {

    public static final String PLAY_TIME = "play_time";

    @DatabaseField(columnName = PLAY_TIME)
    protected long playTime;

    /*
     * No-argument constructor used by ORMLite.
     */
    protected TimelineTrack() {
    }

    public TimelineTrack(Track track) {
        super(track);
        updateTime();
    }

    /**
     * Changes only the field in memory; the row has to be written back through the DAO before the
     * timeline reorders.
     */
    public void updateTime() {
        // Uses the wall clock, so changing the device time can move rows out of play order.
        playTime = System.currentTimeMillis();
    }

    public long getPlayTime() {
        return playTime;
    }
}
