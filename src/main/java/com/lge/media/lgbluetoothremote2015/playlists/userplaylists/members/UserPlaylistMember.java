/*
 * ORMLite row that places one track in one user playlist: it keeps the track columns inherited
 * from DatabaseTrack plus the owning playlist's id and the track's position, which the members
 * screen sorts on and uses to remove or move an entry.
 */
package com.lge.media.lgbluetoothremote2015.playlists.userplaylists.members;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseTrack;

@DatabaseTable(tableName = "user_playlist_member")
public class UserPlaylistMember extends DatabaseTrack {
    public static final String PLAYLIST_ID = "playlist_id";
    public static final String PLAY_ORDER = "order";

    @DatabaseField(columnName = PLAYLIST_ID)
    protected long playlistId;
    @DatabaseField(columnName = PLAY_ORDER)
    protected int playOrder;

    /**
     * No-argument constructor for ORMLite, which builds instances reflectively when it reads rows.
     */
    protected UserPlaylistMember() {}

    public UserPlaylistMember(long playlistId, Track track, int playOrder) {
        super(track);
        this.playlistId = playlistId;
        this.playOrder = playOrder;
    }

    public int getPlayOrder() {
        return playOrder;
    }
}
