/*
 * Dialog for one sound bar speaker level, chosen by a level type index from the arguments. That
 * index picks the command, title and range from parallel tables. A seek bar cannot go below 0, so
 * its progress is the level minus the type's minimum, and each read or write adds or subtracts
 * that offset. OK sends the level with that type's command and notifies the target fragment with
 * result code 122.
 */
package com.lge.media.lgbluetoothremote2015.settings.soundbar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaDialogFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

/**
 * Sets one speaker level of the sound bar. The level type selects it: 0 center, 1 side, 2 rear,
 * 3 woofer, 4 upward, 5 dialog control. OK sends the chosen level to the speaker (settings, major
 * 13) and tells the target fragment, which refreshes its rows.
 */
public class SpeakerLevelDialogFragment extends MediaDialogFragment {

    /** Per level type: the command, its title, and the lowest and highest level. */
    private static final int[] COMMANDS = { 35, 36, 33, 27, 37, 38 };
    private static final int[] TITLES = { R.string.center_level, R.string.side_level, R.string.rear_level,
            R.string.woofer_level, R.string.upward_level, R.string.dialog_control };
    /**
     * The tables are indexed by level type, so they must keep the same order and length. Woofer
     * goes down to -15 while the others stop at -6, and dialog control runs from 0 to 6.
     */
    private static final int[] MIN_LEVELS = { -6, -6, -6, -15, -6, 0 };
    private static final int[] MAX_LEVELS = { 6, 6, 6, 6, 6, 6 };

    private int levelType;
    private SeekBar levelSeekBar;
    private TextView levelTextView;

    public static SpeakerLevelDialogFragment newInstance(int levelType) {
        Bundle args = new Bundle();
        // The type travels in the arguments bundle so it survives the fragment being recreated.
        args.putInt("level_type", levelType);
        SpeakerLevelDialogFragment fragment = new SpeakerLevelDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public int getLevelType() {
        return levelType;
    }

    @Override
    protected View createDialog(AlertDialog.Builder dialogBuilder) {
        // The type is read when the dialog is built; getLevelType returns 0 before then.
        levelType = getArguments().getInt("level_type");
        View view = mActivityReference.get().getLayoutInflater().inflate(R.layout.dialog_speaker_level, null);
        levelSeekBar = (SeekBar) view.findViewById(R.id.level_seekbar);
        levelTextView = (TextView) view.findViewById(R.id.level_value);
        // The bar's range is the level's span; for woofer that is 6 - (-15) = 21 steps.
        levelSeekBar.setMax(MAX_LEVELS[levelType] - MIN_LEVELS[levelType]);
        levelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shifts progress back to a level, so woofer progress 0 shows -15 dB and progress
                // 21 shows 6 dB.
                showLevel(progress + MIN_LEVELS[levelType]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Must come after setMax so the clamp in updateLevel uses this type's range.
        updateLevel();

        dialogBuilder.setTitle(TITLES[levelType])
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BTControllerService controllerService = MediaActivity.getBtControllerService();
                        if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
                            // Sends the level, not the progress, so center progress 8 goes out as
                            // 8 + (-6) = 2.
                            controllerService.SendMessage(13, COMMANDS[levelType],
                                    levelSeekBar.getProgress() + MIN_LEVELS[levelType]);
                        }
                        if (getTargetFragment() != null) {
                            // The target fragment is notified whether or not a device received the
                            // value.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), 122, null);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return view;
    }

    /**
     * Shows the level the speaker last reported.
     */
    public void updateLevel() {
        BTControllerService controllerService = MediaActivity.getBtControllerService();
        if (levelSeekBar != null && controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
            int level = controllerService.getConnectedDeviceInfo().getSettingValue(COMMANDS[levelType]);
            // Clamps into the bar's range, so a reported value beyond the table's limits pins to
            // an end while the label still shows it unclamped. For example, a woofer report of -20
            // gives progress 0 but the label reads -20 dB.
            levelSeekBar.setProgress(Math.max(0, Math.min(levelSeekBar.getMax(), level - MIN_LEVELS[levelType])));
            showLevel(level);
        }
    }

    /**
     * Needs levelTextView, so it is only reached after createDialog has found the views.
     */
    private void showLevel(int level) {
        // Dialog control is a plain step; the speaker levels are in dB.
        levelTextView.setText(levelType == 5 ? String.valueOf(level) : getString(R.string.db_num, level));
    }
}
