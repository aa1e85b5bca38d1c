package com.lge.media.lgbluetoothremote2015.device.multijukebox;

import java.util.ArrayList;
import java.util.List;

/**
 * A change of the jukebox playlist as the phone announces it (62: 1, 4, removeCount, startIndex,
 * insertCount): removeCount tracks from startIndex are replaced by the items here, which
 * PlaylistSendThread sends once the speaker asks for them.
 */
public class PlaylistChange {
    public final int removeCount;
    public final int startIndex;
    public final int insertCount;
    public final List<PlaylistItem> items = new ArrayList<PlaylistItem>();

    public PlaylistChange(int removeCount, int startIndex, int insertCount) {
        this.removeCount = removeCount;
        this.startIndex = startIndex;
        this.insertCount = insertCount;
    }
}
