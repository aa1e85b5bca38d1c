/*
 * Dialog with a seek bar for the sound bar's AV sync delay, where each step is 10 ms. The bar is
 * filled from the value the connected device last reported and labelled in milliseconds. OK sends
 * the step count to the speaker through the controller service, then notifies the target fragment
 * with result code 119. updateValue can be called again while the dialog is open to refresh the
 * bar from the device.
 */
package com.lge.media.lgbluetoothremote2015.settings.soundbar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaDialogFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

/**
 * Sets the sound bar's AV sync delay, in tens of milliseconds (0 to 300 ms). OK sends it to the
 * speaker (13, 26) and tells the target fragment, which refreshes its rows.
 */
public class AvSyncDialogFragment extends MediaDialogFragment {

    /**
     * This is the highest step; at 10 ms per step the bar spans 0 to 300 ms.
     */
    private static final int MAX_DELAY = 30;

    private SeekBar delaySeekBar;
    private TextView delayTextView;

    public static AvSyncDialogFragment newInstance() {
        return new AvSyncDialogFragment();
    }

    @Override
    protected View createDialog(AlertDialog.Builder dialogBuilder) {
        View view = mActivityReference.get().getLayoutInflater().inflate(R.layout.dialog_speaker_level, null);
        delaySeekBar = (SeekBar) view.findViewById(R.id.level_seekbar);
        delayTextView = (TextView) view.findViewById(R.id.level_value);
        delaySeekBar.setMax(MAX_DELAY);
        delaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts steps to milliseconds for the label, so progress 12 reads as 120 ms;
                // this runs for both user drags and programmatic setProgress calls.
                delayTextView.setText(getString(R.string.ms_num, progress * 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Runs after the views are found and the listener is set, since updateValue writes both
        // the bar and the label.
        updateValue();

        dialogBuilder.setTitle(R.string.av_sync)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BTControllerService controllerService = MediaActivity.getBtControllerService();
                        if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
                            // The raw step count is sent, not milliseconds, so 120 ms goes out as
                            // 12.
                            controllerService.SendMessage(13, 26, delaySeekBar.getProgress());
                        }
                        // The target fragment is notified even when nothing was sent because no
                        // device is connected.
                        if (getTargetFragment() != null) {
                            getTargetFragment().onActivityResult(getTargetRequestCode(), 119, null);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return view;
    }

    /**
     * Shows the delay the speaker last reported.
     */
    public void updateValue() {
        BTControllerService controllerService = MediaActivity.getBtControllerService();
        // Does nothing while the dialog's views do not exist yet or no device is connected, which
        // leaves the bar as it was.
        if (delaySeekBar != null && controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
            int delay = controllerService.getConnectedDeviceInfo().getAvSyncDelay();
            delaySeekBar.setProgress(delay);
            delayTextView.setText(getString(R.string.ms_num, delay * 10));
        }
    }
}
