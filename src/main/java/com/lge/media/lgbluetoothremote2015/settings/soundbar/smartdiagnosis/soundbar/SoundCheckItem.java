package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar;

import android.content.Context;

import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A sound bar setting that differs from its default: its name, the speaker's value and the
 * default, as the sound check lists them before it runs.
 */
public class SoundCheckItem {

    /** Per setting: the support flag, the command that reports it, its name and its default. */
    private static final int[][] SETTINGS = { { 4, 9, R.string.drc, 0 }, { 27, 28, R.string.auto_volume, 0 },
            { 26, 27, R.string.woofer_level, 0 }, { 31, 33, R.string.rear_level, 0 },
            { 47, 35, R.string.center_level, 0 }, { 46, 36, R.string.side_level, 0 },
            { 53, 37, R.string.upward_level, 0 }, { 54, 42, R.string.neural_x, 0 } };

    public final String name;
    public final String curState;
    public final String defState;

    public SoundCheckItem(String name, String curState, String defState) {
        this.name = name;
        this.curState = curState;
        this.defState = defState;
    }

    public static List<SoundCheckItem> listChanged(Context context, ConnectedDeviceInfo info) {
        List<SoundCheckItem> items = new ArrayList<>();
        for (int[] setting : SETTINGS) {
            int value = info.getSettingValue(setting[1]);
            if (info.isSupported(setting[0]) && value != setting[3]) {
                items.add(new SoundCheckItem(context.getString(setting[2]), describe(context, setting[1], value),
                        describe(context, setting[1], setting[3])));
            }
        }
        return items;
    }

    /** Switches read on or off; levels in dB. */
    private static String describe(Context context, int command, int value) {
        if (command == 9 || command == 28 || command == 42) {
            return context.getString(value != 0 ? R.string.on : R.string.off);
        }
        return context.getString(R.string.db_num, value);
    }
}
