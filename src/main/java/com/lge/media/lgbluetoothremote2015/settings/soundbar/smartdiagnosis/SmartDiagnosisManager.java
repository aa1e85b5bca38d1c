package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis;

import android.content.Context;
import android.os.Handler;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar.SoundCheckItem;

import java.util.List;

/**
 * Drives the smart diagnosis list: its items, and a sound check started from it. The sound check
 * runs on the speaker (13, 45, 1); its result comes back as a settings message. A check that gets
 * no result within SOUND_CHECK_TIMEOUT_MS ends as finished without one.
 */
public class SmartDiagnosisManager {

    private static final long SOUND_CHECK_TIMEOUT_MS = 30 * 1000;

    private final Context context;
    private SmartDiagnosisView view;
    private final Handler handler = new Handler();
    private boolean soundCheckActive = false;
    private boolean checkFinished = false;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            endSoundCheck();
        }
    };

    public SmartDiagnosisManager(Context context, SmartDiagnosisView view) {
        this.context = context;
        this.view = view;
    }

    public void loadItems(List<SmartDiagnosisItem> items) {
        items.clear();
        items.add(new SmartDiagnosisItem(0, R.string.smart_diagnosis_connectivity_check));
        items.add(new SmartDiagnosisItem(1, R.string.smart_diagnosis_sound_check));
    }

    /**
     * The sound check first lists the settings that differ from their defaults, since they change
     * what the check hears; with none, its screen opens at once.
     */
    public void selectItem(SmartDiagnosisItem item) {
        ConnectedDeviceInfo info = getDeviceInfo();
        if (item.type == 1 && info != null) {
            List<SoundCheckItem> changed = SoundCheckItem.listChanged(context, info);
            if (!changed.isEmpty()) {
                view.showSoundCheckDialog(changed);
                return;
            }
        }
        view.onItemSelected(item);
    }

    public void startSoundCheck() {
        BTControllerService controllerService = MediaActivity.getBtControllerService();
        if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
            soundCheckActive = true;
            checkFinished = false;
            controllerService.SendMessage(13, 45, 1);
            handler.postDelayed(timeout, SOUND_CHECK_TIMEOUT_MS);
        }
    }

    /**
     * Waits again for the result of a check still running, asking the speaker for its state.
     */
    public void resumeSoundCheck() {
        BTControllerService controllerService = MediaActivity.getBtControllerService();
        if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
            controllerService.SendMessage(13, 45, 0);
        }
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, SOUND_CHECK_TIMEOUT_MS);
    }

    /**
     * Stops waiting while the screen is hidden; the check stays active.
     */
    public void stopSoundCheck() {
        handler.removeCallbacks(timeout);
    }

    public boolean isSoundCheckActive() {
        return soundCheckActive;
    }

    public void setSoundCheckActive(boolean active) {
        soundCheckActive = active;
    }

    public boolean isCheckFinished() {
        return checkFinished;
    }

    /**
     * A check running when the speaker goes away ends without a result.
     */
    public void updateState() {
        if (soundCheckActive && getDeviceInfo() == null) {
            endSoundCheck();
        }
    }

    public void release() {
        handler.removeCallbacks(timeout);
        view = null;
    }

    private void endSoundCheck() {
        handler.removeCallbacks(timeout);
        soundCheckActive = false;
        checkFinished = true;
        if (view != null) {
            view.hideProgress();
        }
    }

    private static ConnectedDeviceInfo getDeviceInfo() {
        BTControllerService controllerService = MediaActivity.getBtControllerService();
        return controllerService == null ? null : controllerService.getConnectedDeviceInfo();
    }
}
