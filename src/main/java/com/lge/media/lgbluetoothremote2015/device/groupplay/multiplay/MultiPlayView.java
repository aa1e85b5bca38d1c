/*
 * Callbacks that MultiPlayController makes into the multi play screen: the idle, connecting,
 * failed and scan-result states, plus on/off and selection redraws.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.multiplay;

import java.util.List;

/**
 * What MultiPlayController tells the multi play screen.
 */
public interface MultiPlayView {
    void showIdleState();

    void onConnecting(int numSpeakers);

    void updateConnectingProgress(int numConnected, int numSpeakers);

    void showConnectFail(boolean subSpkFail);

    void showScanResult(List<SpeakerItem> items);

    void updateSelectionState();

    void finishIfDisabled();

    void updateOnOffState(boolean on);
}
