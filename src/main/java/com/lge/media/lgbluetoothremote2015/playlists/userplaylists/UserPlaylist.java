/*
 * ORMLite row of the user_playlist table: a generated id, a name that cannot be null, and an
 * integer order that the playlist picker sorts on, highest first.
 */
package com.lge.media.lgbluetoothremote2015.playlists.userplaylists;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user_playlist")
public class UserPlaylist {

    public static final String _ID = "_id";
    public static final String NAME = "name";
    public static final String ORDER = "order";

    /**
     * Filled in by the database when the row is created; it stays 0 on a new object until then.
     */
    @DatabaseField(generatedId = true, columnName = _ID)
    protected long id;

    /**
     * Inserting a playlist whose name is null fails at the database.
     */
    @DatabaseField(columnName = NAME, canBeNull = false)
    protected String name;

    /**
     * Higher values are listed first in the add-to-playlist picker.
     */
    @DatabaseField(columnName = ORDER)
    protected int order;

    /*
     * No-argument constructor used by ORMLite.
     */
    protected UserPlaylist() {
    }

    public UserPlaylist(String name, int order) {
        this.name = name;
        this.order = order;
    }

    public long getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }
}
