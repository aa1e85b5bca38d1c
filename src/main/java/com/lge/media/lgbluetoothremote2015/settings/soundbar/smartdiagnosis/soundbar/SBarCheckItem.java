package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar;

/**
 * A guide of the connectivity check: its title, its description lines and a picture (-1 for
 * none).
 */
public class SBarCheckItem {
    public final int titleRes;
    public final int imageRes;
    private final int[] descriptionRes;

    public SBarCheckItem(int titleRes, int imageRes, int... descriptionRes) {
        this.titleRes = titleRes;
        this.imageRes = imageRes;
        this.descriptionRes = descriptionRes;
    }

    public int getDescription(int index) {
        return descriptionRes[index];
    }

    public int getDescriptionCount() {
        return descriptionRes.length;
    }
}
