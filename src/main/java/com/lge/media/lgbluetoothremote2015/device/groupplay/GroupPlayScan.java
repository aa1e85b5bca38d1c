package com.lge.media.lgbluetoothremote2015.device.groupplay;

import android.content.Context;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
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
 * The group play screens' scan: it runs the speaker scanner for SCAN_CYCLES results and hands on
 * the speakers that could play along with the connected one, each once, in the order found. The
 * connected speaker itself and a speaker that already plays along with another are left out.
 */
public class GroupPlayScan implements SpeakerScanner.OnDetectListener {
    public interface Listener {
        void onScanEnd(List<Speaker> speakers);
    }

    static final int SCAN_CYCLES = 3;

    private final Context context;
    private final Listener listener;
    private ContinualScan scanner;
    private final Map<String, Speaker> found = new LinkedHashMap<String, Speaker>();
    private int cycles;

    public GroupPlayScan(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The connected speaker, or null without one. */
    public static ConnectedDeviceInfo device() {
        BTControllerService service = MediaActivity.getBtControllerService();
        return service != null ? service.getConnectedDeviceInfo() : null;
    }

    /** Starts a scan; false when the adapter can not scan. */
    public boolean start() {
        if (scanner == null) {
            scanner = new ContinualScan(context, this);
        }
        found.clear();
        cycles = 0;
        scanner.start();
        return scanner.isScanning();
    }

    public void stop() {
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
                found.put(speaker.getAddress(), speaker);
            }
        }
        if (++cycles >= SCAN_CYCLES) {
            stop();
            listener.onScanEnd(new ArrayList<Speaker>(found.values()));
        }
    }

    public void release() {
        stop();
        if (scanner != null) {
            scanner.release();
        }
    }
}
