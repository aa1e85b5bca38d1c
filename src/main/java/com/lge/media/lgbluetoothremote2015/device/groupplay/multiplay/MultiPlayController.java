package com.lge.media.lgbluetoothremote2015.device.groupplay.multiplay;

import android.content.Context;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.DetectionResult;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.Speaker;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.scantype.ContinualScan;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.scantype.SpeakerScanner;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives multi play: turns it on and off on the connected speaker (command 63: 0, on), scans for
 * other speakers over BLE for SCAN_CYCLES results of the speaker scanner, and asks the connected
 * speaker to take the chosen ones along (63: 1, count, addresses). The speaker's reply (message 72)
 * tells which play along.
 */
public class MultiPlayController implements SpeakerScanner.OnDetectListener {
    static final int SCAN_CYCLES = 3;

    private final Context context;
    private final MultiPlayView view;
    private ContinualScan scanner;
    private final Map<String, SpeakerItem> found = new LinkedHashMap<String, SpeakerItem>();
    private int cycles;
    private boolean active;
    private List<String> connecting;

    public MultiPlayController(Context context, MultiPlayView view) {
        this.context = context;
        this.view = view;
    }

    private static ConnectedDeviceInfo device() {
        BTControllerService service = MediaActivity.getBtControllerService();
        return service != null ? service.getConnectedDeviceInfo() : null;
    }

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
                    && speaker.getDualPlayInfo() != Speaker.DUAL_PLAY_SLAVE) {
                if (!found.containsKey(speaker.getAddress())) {
                    found.put(speaker.getAddress(), new SpeakerItem(speaker.getName(), speaker.getAddress()));
                }
            }
        }
        if (++cycles >= SCAN_CYCLES) {
            stopScan();
            if (active) {
                view.showScanResult(new ArrayList<SpeakerItem>(found.values()));
            }
        }
    }

    public void connect(List<SpeakerItem> speakers) {
        connecting = new ArrayList<String>();
        byte[] payload = new byte[2 + 6 * speakers.size()];
        payload[0] = 1;
        payload[1] = (byte) speakers.size();
        for (int i = 0; i < speakers.size(); i++) {
            connecting.add(speakers.get(i).address);
            String[] bytes = speakers.get(i).address.split(":");
            for (int b = 0; b < 6; b++) {
                payload[2 + 6 * i + b] = (byte) Integer.parseInt(bytes[b], 16);
            }
        }
        view.onConnecting(speakers.size());
        send(payload);
    }

    /** On the speaker's report: the on/off state, and how a pending connect ended. */
    public void updateState() {
        ConnectedDeviceInfo device = device();
        if (device == null) {
            view.finishIfDisabled();
            return;
        }
        if (!active) {
            return;
        }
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
        stopScan();
        if (scanner != null) {
            scanner.release();
        }
    }
}
