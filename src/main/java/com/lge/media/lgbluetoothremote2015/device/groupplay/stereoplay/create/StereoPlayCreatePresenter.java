package com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.create;

import android.content.Context;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.DetectionResult;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.Speaker;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.scantype.ContinualScan;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.scantype.SpeakerScanner;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.StereoPlayScanDevice;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans over BLE for a speaker to pair with (SCAN_CYCLES results of the speaker scanner) and asks
 * the connected speaker to pair with the one chosen (command 64: 1, address, name length, name),
 * this speaker left. The speaker's reply (message 72) holds the pair, or none when it failed.
 */
public class StereoPlayCreatePresenter implements SpeakerScanner.OnDetectListener {
    static final int SCAN_CYCLES = 3;

    private final Context context;
    private final StereoPlayCreateView view;
    private ContinualScan scanner;
    private final Map<String, StereoPlayScanDevice> found = new LinkedHashMap<String, StereoPlayScanDevice>();
    private int cycles;
    private boolean active;
    private boolean connecting;

    public StereoPlayCreatePresenter(Context context, StereoPlayCreateView view) {
        this.context = context;
        this.view = view;
    }

    private static ConnectedDeviceInfo device() {
        BTControllerService service = MediaActivity.getBtControllerService();
        return service != null ? service.getConnectedDeviceInfo() : null;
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
        if (scanner == null) {
            scanner = new ContinualScan(context, this);
        }
        found.clear();
        cycles = 0;
        scanner.start();
        return scanner.isScanning();
    }

    public void stopScan() {
        if (scanner != null) {
            scanner.stop();
        }
    }

    @Override
    public void onDetect(DetectionResult result) {
        ConnectedDeviceInfo device = device();
        for (Speaker speaker : result.getSpeakers()) {
            // A speaker that already plays along with another one is not offered.
            if ((device == null || !speaker.getAddress().equalsIgnoreCase(device.getAddress()))
                    && speaker.getDualPlayInfo() != Speaker.DUAL_PLAY_SLAVE && !found.containsKey(speaker.getAddress())) {
                found.put(speaker.getAddress(), new StereoPlayScanDevice(speaker.getName(), speaker.getAddress(), 0));
            }
        }
        if (++cycles >= SCAN_CYCLES) {
            stopScan();
            if (active) {
                view.updateScanResults(new ArrayList<StereoPlayScanDevice>(found.values()));
            }
        }
    }

    public void connect(StereoPlayScanDevice speaker) {
        ConnectedDeviceInfo device = device();
        if (device == null) {
            return;
        }
        byte[] name = speaker.name.getBytes(Charset.forName("UTF-8"));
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
        if (device == null) {
            view.finishActivity();
        } else if (connecting && active) {
            connecting = false;
            if (device.getStereoPlayInfo() != null) {
                view.openModifyFragment();
            } else {
                view.onConnectFailed();
            }
        }
    }

    public void destroy() {
        stopScan();
        if (scanner != null) {
            scanner.release();
        }
    }
}
