/*
 * ORMLite entity for the favorites table. It is a DatabaseTrack plus an ORDER value that sets its
 * list position and an added-time stamp in milliseconds since the epoch.
 */
package com.lge.media.lgbluetoothremote2015.playlists.favorites;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseTrack;

@DatabaseTable(tableName = "favorites")
public class FavoritesTrack extends DatabaseTrack {

    public static final String ADDED_TIME = "added_time";
    public static final String ORDER = "order";

    @DatabaseField(columnName = ADDED_TIME)
    protected long addedTime;

    @DatabaseField(columnName = ORDER)
    protected int order;
    
    /*
     * No-argument constructor used by ORMLite.
     */
    protected FavoritesTrack() {
    }
    
    /**
     * The caller picks the ORDER value; reordering treats each value as unique.
     */
    public FavoritesTrack(Track track, int order) {
        super(track);
        this.order = order;

        updateTime();
    }

    /**
     * The constructor calls this, and calling it again refreshes the stamp.
     */
    public void updateTime() {
        this.addedTime = System.currentTimeMillis();
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

}
