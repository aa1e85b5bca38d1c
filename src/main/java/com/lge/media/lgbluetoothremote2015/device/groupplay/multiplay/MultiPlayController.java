/*
 * Sits between the multi play screen and the connected speaker. Scan results from GroupPlayScan
 * become SpeakerItems and are shown only while the screen marks it active. connect packs the
 * chosen addresses into one command 63 frame and remembers them in connecting. updateState runs on
 * the speaker's report: it compares that list with the speakers the device now lists, reports
 * progress and success or failure, and clears the list. Every send looks up the connected device
 * afresh.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.multiplay;

import android.content.Context;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.Speaker;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.device.groupplay.GroupPlayScan;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives multi play: turns it on and off on the connected speaker (command 63: 0, on), scans for
 * other speakers over BLE (GroupPlayScan), and asks the connected speaker to take the chosen ones
 * along (63: 1, count, addresses). The speaker's reply (message 72) tells which play along.
 */
public class MultiPlayController implements GroupPlayScan.Listener {
    private final MultiPlayView view;
    private final GroupPlayScan scan;
    /**
     * Set by the screen; while it is false, scan results and connect outcomes are dropped.
     */
    private boolean active;
    /**
     * Addresses of the last connect request; null when none is pending or its dialog was
     * dismissed.
     */
    private List<String> connecting;

    public MultiPlayController(Context context, MultiPlayView view) {
        this.view = view;
        this.scan = new GroupPlayScan(context, this);
    }

    private static ConnectedDeviceInfo device() {
        return GroupPlayScan.device();
    }

    /**
     * Without a connected speaker the frame is dropped silently; the major type is read from the
     * device at send time.
     */
    private static void send(byte[] payload) {
        ConnectedDeviceInfo device = device();
        if (device != null) {
            MediaActivity.getBtControllerService().SendMessage(device.getCurrentFunctionMajorType(), 63, payload.length, payload);
        }
    }

    public int getMainSpeakerImageRes() {
        return R.drawable.global_popup_tws_02;
    }

    public int getMainSpeakerOnImageRes() {
        return R.drawable.global_popup_tws_03;
    }

    public String getMainSpeakerName() {
        return device() != null ? device().getName() : "";
    }

    public boolean isMultiPlayOn() {
        return device() != null && device().isMultiPlayOn();
    }

    public void setMultiPlayOn(boolean on) {
        send(new byte[]{0, (byte) (on ? 1 : 0)});
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Starts a scan; false when the adapter can not scan. */
    public boolean startScan() {
        return scan.start();
    }

    public void stopScan() {
        scan.stop();
    }

    @Override
    public void onScanEnd(List<Speaker> speakers) {
        if (active) {
            List<SpeakerItem> items = new ArrayList<SpeakerItem>();
            for (Speaker speaker : speakers) {
                items.add(new SpeakerItem(speaker.getName(), speaker.getAddress()));
            }
            view.showScanResult(items);
        }
    }

    public void connect(List<SpeakerItem> speakers) {
        connecting = new ArrayList<String>();
        // Two header bytes plus six per address; for two speakers that is 2 + 12 = 14 bytes.
        byte[] payload = new byte[2 + 6 * speakers.size()];
        payload[0] = 1;
        payload[1] = (byte) speakers.size();
        for (int i = 0; i < speakers.size(); i++) {
            connecting.add(speakers.get(i).address);
            // Each address must be six colon-separated hex pairs; "0A:1B:2C:3D:4E:5F" yields the
            // bytes 0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F in that order.
            String[] bytes = speakers.get(i).address.split(":");
            for (int b = 0; b < 6; b++) {
                payload[2 + 6 * i + b] = (byte) Integer.parseInt(bytes[b], 16);
            }
        }
        // The view is told before the frame goes out, so its connecting dialog is already up when
        // the reply arrives.
        view.onConnecting(speakers.size());
        send(payload);
    }

    /** On the speaker's report: the on/off state, and how a pending connect ended. */
    public void updateState() {
        ConnectedDeviceInfo device = device();
        // A lost connection closes the screen even while it is inactive, because this check comes
        // before the active test.
        if (device == null) {
            view.finishIfDisabled();
            return;
        }
        if (!active) {
            return;
        }
        // With two addresses pending and one of them found among the device's multi play speakers,
        // progress shows 1 of 2 and showConnectFail(true) follows; with none found,
        // showConnectFail(false) follows.
        if (connecting != null) {
            int connected = 0;
            for (String address : connecting) {
                for (String speaker : device.getMultiPlaySpeakers()) {
                    if (speaker.equalsIgnoreCase(address)) {
                        connected++;
                    }
                }
            }
            view.updateConnectingProgress(connected, connecting.size());
            boolean all = connected == connecting.size();
            // Cleared before the view calls, so a later report only refreshes the on/off state.
            connecting = null;
            if (all) {
                view.showIdleState();
            } else {
                view.showConnectFail(connected > 0);
            }
        }
        view.updateOnOffState(device.isMultiPlayOn());
    }

    public void onConnectingDialogDismissed() {
        connecting = null;
    }

    public void onConnectFailDialogDismissed() {
        view.showIdleState();
    }

    public void release() {
        scan.release();
    }
}
