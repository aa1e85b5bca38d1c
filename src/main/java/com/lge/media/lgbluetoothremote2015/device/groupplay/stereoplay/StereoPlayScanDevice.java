package com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay;

/**
 * A speaker for stereo play: one found by the scan, or one side of a pair.
 */
public class StereoPlayScanDevice {
    public final String name;
    public final String address;
    public final int deviceType;

    public StereoPlayScanDevice(String name, String address, int deviceType) {
        this.name = name;
        this.address = address;
        this.deviceType = deviceType;
    }
}
