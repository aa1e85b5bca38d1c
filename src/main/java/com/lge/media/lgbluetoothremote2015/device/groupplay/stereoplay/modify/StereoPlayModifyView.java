package com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.modify;

/**
 * What StereoPlayModifyPresenter tells the stereo pair screen.
 */
public interface StereoPlayModifyView {
    void updateSpeakers();

    void goBack();

    void finishActivity();
}
