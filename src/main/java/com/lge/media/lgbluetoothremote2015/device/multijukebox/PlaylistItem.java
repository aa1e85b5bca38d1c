package com.lge.media.lgbluetoothremote2015.device.multijukebox;

/**
 * One track of the speaker's shared jukebox playlist: the phone that owns it (by address), its id
 * in that phone's media store, which copy of that track it is, and what the list shows.
 */
public class PlaylistItem {
    public int index;
    public String path;
    public String title;
    public String ownerAddress;
    public long trackId;
    public int duplicateIndex;
    public String duration;
    public boolean checked;

    public PlaylistItem(int index, String path, String title, String ownerAddress, long trackId, int duplicateIndex, String duration) {
        this.index = index;
        this.path = path;
        this.title = title;
        this.ownerAddress = ownerAddress;
        this.trackId = trackId;
        this.duplicateIndex = duplicateIndex;
        this.duration = duration;
    }

    public PlaylistItem(PlaylistItem item) {
        this(item.index, item.path, item.title, item.ownerAddress, item.trackId, item.duplicateIndex, item.duration);
        checked = item.checked;
    }
}
