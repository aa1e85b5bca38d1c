package com.lge.media.lgbluetoothremote2015.device.groupplay.multiplay;

/**
 * A speaker found by the multi play scan, and whether the user picked it.
 */
public class SpeakerItem {
    public final String name;
    public final String address;
    public boolean selected;

    public SpeakerItem(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
