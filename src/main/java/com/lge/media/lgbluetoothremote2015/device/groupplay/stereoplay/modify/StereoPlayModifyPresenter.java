/*
 * Reads the stereo pair from the connected device on each call instead of caching it, so the left
 * and right speakers follow the latest report. Commands are single-byte command 64 frames, sent
 * only while a speaker is connected. The speaker's report then reaches refreshSpeakers, which
 * closes the screen, steps back, or redraws.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.modify;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.StereoPlayScanDevice;

/**
 * The stereo pair as the connected speaker reports it: this speaker and its partner, each on its
 * side. Swapping sends command 64: 2, ending it 64: 0.
 */
public class StereoPlayModifyPresenter {
    private final StereoPlayModifyView view;

    public StereoPlayModifyPresenter(StereoPlayModifyView view) {
        this.view = view;
    }

    private static ConnectedDeviceInfo device() {
        BTControllerService service = MediaActivity.getBtControllerService();
        return service != null ? service.getConnectedDeviceInfo() : null;
    }

    private static void send(int command) {
        ConnectedDeviceInfo device = device();
        if (device != null) {
            MediaActivity.getBtControllerService().SendMessage(device.getCurrentFunctionMajorType(), 64, 1, new byte[]{(byte) command});
        }
    }

    /**
     * Returns null without a connection or a pair. When pair.left equals the requested side, this
     * speaker is on that side; otherwise its partner is. So with pair.left true, left is this
     * speaker and right is the partner.
     */
    private StereoPlayScanDevice getSpeaker(boolean left) {
        ConnectedDeviceInfo device = device();
        ConnectedDeviceInfo.StereoPlayInfo pair = device != null ? device.getStereoPlayInfo() : null;
        if (pair == null) {
            return null;
        }
        return pair.left == left ? new StereoPlayScanDevice(device.getName(), device.getAddress(), 0)
                : new StereoPlayScanDevice(pair.partnerName, pair.partnerAddress, 0);
    }

    public StereoPlayScanDevice getLeftSpeaker() {
        return getSpeaker(true);
    }

    public StereoPlayScanDevice getRightSpeaker() {
        return getSpeaker(false);
    }

    public int getSpeakerImageResource(int deviceType) {
        return R.drawable.global_popup_tws_02;
    }

    public void switchLeftRight() {
        send(2);
    }

    public void disconnectStereoPlay() {
        send(0);
    }

    /** On the speaker's report: redraws the pair, or leaves once it has ended. */
    public void refreshSpeakers() {
        ConnectedDeviceInfo device = device();
        // The null check comes first: a lost connection finishes the whole activity, while an
        // ended pair only steps back.
        if (device == null) {
            view.finishActivity();
        } else if (device.getStereoPlayInfo() == null) {
            view.goBack();
        } else {
            view.updateSpeakers();
        }
    }
}
