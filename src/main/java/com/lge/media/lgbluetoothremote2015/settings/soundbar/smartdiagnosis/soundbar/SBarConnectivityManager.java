/*
 * Answers the connectivity check screen's questions from the connected device's info, fetched
 * through the controller service on each call. It also holds a static table of per-function names,
 * state texts and guides. Constructing it asks the speaker for the diagnosis status with (13, 44).
 * The getters return whatever the device info holds when called, and with no device connected they
 * fall back to -1, false or empty strings.
 */
package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar;

import android.content.Context;
import android.util.SparseArray;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;

/**
 * Drives the connectivity check: the sound bar's current function, whether that input gets a
 * signal (asked as 13, 44; the speaker answers with the state and the source's name) and the
 * guides for each function.
 */
public class SBarConnectivityManager {

    /** Guides and texts per function index, as SppServer numbers the functions. */
    private static final SparseArray<SBarFunctionItem> FUNCTIONS = new SparseArray<>();

    static {
        // -1 marks a guide that has no picture.
        SBarCheckItem pairing = new SBarCheckItem(R.string.guide_bluetooth_pairing, -1,
                R.string.guide_bluetooth_pairing_description);
        SBarCheckItem cable = new SBarCheckItem(R.string.guide_cable, R.drawable.icon_music_function_small,
                R.string.guide_cable_description, R.string.guide_cable_description2);
        SBarCheckItem tvOutput = new SBarCheckItem(R.string.guide_tv_output, -1, R.string.guide_tv_output_description);
        FUNCTIONS.put(0, new SBarFunctionItem(R.string.navigation_bluetooth, R.string.state_bluetooth_not_connected,
                R.string.state_bluetooth_connected, pairing));
        FUNCTIONS.put(6, new SBarFunctionItem(R.string.navigation_aux, R.string.state_not_connected,
                R.string.state_connected, cable));
        // FM has no guides, so its guide count is 0 and getGuide(0) returns null.
        FUNCTIONS.put(10, new SBarFunctionItem(R.string.navigation_fm, R.string.state_source_not_connected,
                R.string.state_source_connected));
        // The optical and ARC inputs share the same cable and TV output guide objects.
        FUNCTIONS.put(21, new SBarFunctionItem(R.string.navigation_opt, R.string.state_not_connected,
                R.string.state_connected, cable, tvOutput));
        FUNCTIONS.put(22, new SBarFunctionItem(R.string.navigation_opt1, R.string.state_not_connected,
                R.string.state_connected, cable, tvOutput));
        FUNCTIONS.put(25, new SBarFunctionItem(R.string.navigation_arc, R.string.state_not_connected,
                R.string.state_connected, cable, tvOutput));
    }

    private final Context context;

    public SBarConnectivityManager(Context context) {
        this.context = context;
        // Each new manager sends a fresh status request.
        refreshStatus();
    }

    public int getCurrentFunction() {
        ConnectedDeviceInfo info = getDeviceInfo();
        // Returns -1 with no device; that index matches no table entry, so getFunctionItem(-1)
        // returns null.
        return info == null ? -1 : info.getCurrentFunctionIndex();
    }

    public SBarFunctionItem getFunctionItem(int function) {
        // Returns null for any function index not in the table.
        return FUNCTIONS.get(function);
    }

    public boolean isFunctionConnected() {
        ConnectedDeviceInfo info = getDeviceInfo();
        return info != null && info.isDiagnosisConnected();
    }

    public String getDeviceName() {
        ConnectedDeviceInfo info = getDeviceInfo();
        // Returns an empty string rather than null when no device is connected.
        return info == null ? "" : info.getName();
    }

    public String getSourceName() {
        ConnectedDeviceInfo info = getDeviceInfo();
        return info == null ? "" : info.getDiagnosisSourceName();
    }

    /**
     * A sound bar with no display shows the functions as pictograms.
     */
    public boolean isPictogramSupported() {
        ConnectedDeviceInfo info = getDeviceInfo();
        // The support flag 29 is negated: a device that reports it gets false, one that lacks it
        // gets true, and no device also gives false.
        return info != null && !info.isSupported(29);
    }

    public boolean isOpticalSupported() {
        ConnectedDeviceInfo info = getDeviceInfo();
        // True if either optical input is available; 21 and 22 are the same indices as the table's
        // OPT and OPT1 entries.
        return info != null && (info.getSupportMode(21) || info.getSupportMode(22));
    }

    /**
     * Asks the speaker whether the current function gets a signal.
     */
    public void refreshStatus() {
        BTControllerService controllerService = MediaActivity.getBtControllerService();
        if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
            // Without a connected device the request is dropped, and nothing here retries it.
            controllerService.SendMessage(13, 44);
        }
    }

    public void dispose() {
    }

    private static ConnectedDeviceInfo getDeviceInfo() {
        BTControllerService controllerService = MediaActivity.getBtControllerService();
        // Returns null when either the service or its connected device is missing, which every
        // getter above checks.
        return controllerService == null ? null : controllerService.getConnectedDeviceInfo();
    }
}
