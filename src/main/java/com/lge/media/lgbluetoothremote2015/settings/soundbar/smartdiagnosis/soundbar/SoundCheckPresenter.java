package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;

import java.util.List;

/**
 * Drives the sound check screen. Connecting puts the speaker in sound check mode (13, 45, 0),
 * and it answers with its state and last result; running asks it to check (13, 45, 1), and it
 * answers running, then done with the result; disconnecting leaves the mode (13, 45, 2). A run
 * asked for while the speaker is still checking is started once it is done.
 */
public class SoundCheckPresenter {

    private final Context context;
    private SmartDiagnosisView view;
    private boolean connectionEnabled = true;
    private boolean runPending = false;

    private final BroadcastReceiver btStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshResult();
        }
    };

    public SoundCheckPresenter(Context context, SmartDiagnosisView view) {
        this.context = context;
        this.view = view;
    }

    public void register() {
        LocalBroadcastManager.getInstance(context).registerReceiver(btStateReceiver,
                new IntentFilter("action_bt_state_changed"));
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(btStateReceiver);
    }

    public boolean isConnectionEnabled() {
        return connectionEnabled;
    }

    public void setConnectionEnabled(boolean enabled) {
        connectionEnabled = enabled;
    }

    public void connect() {
        send(0);
    }

    public void disconnect() {
        send(2);
    }

    public boolean isRunning() {
        ConnectedDeviceInfo info = getDeviceInfo();
        return info != null && info.getSoundCheckState() == 1;
    }

    public boolean isRunPending() {
        return runPending;
    }

    /**
     * Lists the settings that differ from their defaults for the user to confirm; with none, the
     * check starts at once.
     */
    public void runSoundCheck() {
        ConnectedDeviceInfo info = getDeviceInfo();
        if (info == null || view == null) {
            return;
        }
        if (isRunning()) {
            runPending = true;
            return;
        }
        runPending = false;
        view.disableRunButton();
        List<SoundCheckItem> changed = SoundCheckItem.listChanged(context, info);
        if (changed.isEmpty()) {
            startSoundCheck();
        } else {
            view.showSoundCheckList(changed);
        }
    }

    public void startSoundCheck() {
        send(1);
        if (view != null) {
            view.enableRunButton();
        }
    }

    /**
     * The run button follows whether the speaker is free to check.
     */
    public void refreshResult() {
        if (view != null && getDeviceInfo() != null && !isRunning()) {
            view.enableRunButton();
        }
    }

    public boolean isAmpNormal() {
        ConnectedDeviceInfo info = getDeviceInfo();
        return info == null || info.isAmpNormal();
    }

    public boolean isWooferSupported() {
        ConnectedDeviceInfo info = getDeviceInfo();
        return info != null && info.isWooferSupported();
    }

    public boolean isWooferConnected() {
        ConnectedDeviceInfo info = getDeviceInfo();
        return info != null && info.isWooferConnected();
    }

    public void release() {
        view = null;
    }

    private static void send(int request) {
        BTControllerService controllerService = MediaActivity.getBtControllerService();
        if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
            controllerService.SendMessage(13, 45, request);
        }
    }

    private static ConnectedDeviceInfo getDeviceInfo() {
        BTControllerService controllerService = MediaActivity.getBtControllerService();
        return controllerService == null ? null : controllerService.getConnectedDeviceInfo();
    }
}
