package com.lge.media.lgbluetoothremote2015.device.multijukebox;

/**
 * A phone that has joined the speaker's jukebox, with the name and icon it told the speaker.
 */
public class PlaylistUser {
    public final String address;
    public final String name;
    public final int icon;

    public PlaylistUser(String address, String name, int icon) {
        this.address = address;
        this.name = name;
        this.icon = icon;
    }
}
