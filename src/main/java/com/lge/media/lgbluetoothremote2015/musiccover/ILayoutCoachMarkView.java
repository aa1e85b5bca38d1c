package com.lge.media.lgbluetoothremote2015.musiccover;

/**
 * Implemented by views whose coach mark must be refitted to the screen.
 */
public interface ILayoutCoachMarkView {
    /**
     * Implementation class should change the position, size
     * according to screen size
     */
    void layoutCoachMarkView();
}
