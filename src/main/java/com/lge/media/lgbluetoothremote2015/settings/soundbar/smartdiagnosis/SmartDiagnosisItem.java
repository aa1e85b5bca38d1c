package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis;

/**
 * One row of the smart diagnosis list. The type is the sub screen it opens: 0 the connectivity
 * check, 1 the sound check.
 */
public class SmartDiagnosisItem {
    public final int type;
    public final int titleRes;

    public SmartDiagnosisItem(int type, int titleRes) {
        this.type = type;
        this.titleRes = titleRes;
    }
}
