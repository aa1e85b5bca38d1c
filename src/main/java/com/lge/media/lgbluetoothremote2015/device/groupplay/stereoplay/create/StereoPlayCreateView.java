/*
 * Callbacks that StereoPlayCreatePresenter makes into the create screen: scan results, the
 * connecting dialog, failure, moving on to the pair screen, or closing.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.create;

import com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.StereoPlayScanDevice;

import java.util.List;

/**
 * What StereoPlayCreatePresenter tells the stereo play create screen.
 */
public interface StereoPlayCreateView {
    void openModifyFragment();

    void showConnectingDialog();

    void updateScanResults(List<StereoPlayScanDevice> scanResults);

    void onConnectFailed();

    void finishActivity();
}
