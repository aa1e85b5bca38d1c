/*
 * ORMLite row of the most_played table: a track plus its play count, which starts at 1 when the
 * row is made from a track and grows with increasePlayCount; the most played tab sorts on this
 * count, highest first.
 */
package com.lge.media.lgbluetoothremote2015.playlists.mostplayed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseTrack;

@DatabaseTable(tableName = "most_played")
public class MostPlayedTrack extends DatabaseTrack {

    public static final String PLAY_COUNT = "play_count";

    @DatabaseField(columnName = PLAY_COUNT)
    protected int playCount;

    /*
     * No-argument constructor used by ORMLite.
     */
    protected MostPlayedTrack() {
    }

    public MostPlayedTrack(Track track) {
        super(track);
        // A new row starts at 1, not 0.
        playCount = 1;
    }

    public void increasePlayCount() {
        // Changes only the field in memory; the row has to be written back through the DAO before
        // the list shows the new count.
        playCount++;
    }

    public int getPlayCount() {
        return playCount;
    }
}
