/*
 * Lifecycle contract shared by scanners: start, retime, stop, release and state query.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.ble.scantype;

public interface ScanController {

    String getType();

    void start();
    void setPeriod(long scanPeriod, long pausePeriod);
    void stop();

    void release();

    boolean isScanning();
}
