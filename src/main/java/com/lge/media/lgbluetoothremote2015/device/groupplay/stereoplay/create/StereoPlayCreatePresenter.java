/*
 * Works like MultiPlayController, but for a single partner. Scan results become
 * StereoPlayScanDevices of type 0 and reach the view only while the presenter is active. connect
 * sends one command 64 frame and sets connecting. The next device state change then opens the
 * modify screen if the speaker reports a stereo pair, and reports a failure if it does not.
 * Closing the dialog first clears the flag, so that change is ignored.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.create;

import android.content.Context;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.Speaker;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.device.groupplay.GroupPlayScan;
import com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.StereoPlayScanDevice;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans over BLE for a speaker to pair with (GroupPlayScan) and asks
 * the connected speaker to pair with the one chosen (command 64: 1, address, name length, name),
 * this speaker left. The speaker's reply (message 72) holds the pair, or none when it failed.
 */
public class StereoPlayCreatePresenter implements GroupPlayScan.Listener {
    private final StereoPlayCreateView view;
    private final GroupPlayScan scan;
    /**
     * Set by the screen; it gates both the scan results and the outcome of a connect.
     */
    private boolean active;
    /**
     * True from a sent connect until the next state report, or until the dialog is closed.
     */
    private boolean connecting;

    public StereoPlayCreatePresenter(Context context, StereoPlayCreateView view) {
        this.view = view;
        this.scan = new GroupPlayScan(context, this);
    }

    private static ConnectedDeviceInfo device() {
        return GroupPlayScan.device();
    }

    public int getMainSpeakerImage() {
        return R.drawable.global_popup_tws_02;
    }

    public String getMainSpeakerName() {
        return device() != null ? device().getName() : "";
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean startScan() {
        return scan.start();
    }

    public void stopScan() {
        scan.stop();
    }

    @Override
    public void onScanEnd(List<Speaker> speakers) {
        if (active) {
            List<StereoPlayScanDevice> devices = new ArrayList<StereoPlayScanDevice>();
            for (Speaker speaker : speakers) {
                devices.add(new StereoPlayScanDevice(speaker.getName(), speaker.getAddress(), 0));
            }
            view.updateScanResults(devices);
        }
    }

    public void connect(StereoPlayScanDevice speaker) {
        ConnectedDeviceInfo device = device();
        // Without a connected speaker nothing is sent and no dialog is shown.
        if (device == null) {
            return;
        }
        byte[] name = speaker.name.getBytes(Charset.forName("UTF-8"));
        // One header byte, six address bytes, one length byte, then the name; a five-byte UTF-8
        // name gives 8 + 5 = 13 bytes.
        byte[] payload = new byte[8 + name.length];
        payload[0] = 1;
        String[] bytes = speaker.address.split(":");
        for (int b = 0; b < 6; b++) {
            payload[1 + b] = (byte) Integer.parseInt(bytes[b], 16);
        }
        payload[7] = (byte) name.length;
        System.arraycopy(name, 0, payload, 8, name.length);
        connecting = true;
        view.showConnectingDialog();
        MediaActivity.getBtControllerService().SendMessage(device.getCurrentFunctionMajorType(), 64, payload.length, payload);
    }

    public void onConnectingDialogClosed() {
        connecting = false;
    }

    public void onDeviceStateChanged() {
        ConnectedDeviceInfo device = device();
        // Losing the connection finishes the screen whether or not a connect is pending.
        if (device == null) {
            view.finishActivity();
        } else if (connecting && active) {
            // Cleared first, so that a second report for the same request is not taken as another
            // result.
            connecting = false;
            if (device.getStereoPlayInfo() != null) {
                view.openModifyFragment();
            } else {
                view.onConnectFailed();
            }
        }
    }

    public void destroy() {
        scan.release();
    }
}
