package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar;

/**
 * A function of the sound bar as the connectivity check shows it: its name, its state text when
 * not connected (0) and connected (1), and the guides that help connect it.
 */
public class SBarFunctionItem {
    public final int nameRes;
    private final int[] stateRes;
    private final SBarCheckItem[] guides;

    public SBarFunctionItem(int nameRes, int notConnectedRes, int connectedRes, SBarCheckItem... guides) {
        this.nameRes = nameRes;
        this.stateRes = new int[] { notConnectedRes, connectedRes };
        this.guides = guides;
    }

    public int getStateRes(int connected) {
        return stateRes[connected];
    }

    public int getGuideCount() {
        return guides.length;
    }

    public int getGuideTitle(int index) {
        return guides[index].titleRes;
    }

    public SBarCheckItem getGuide(int index) {
        return index < guides.length ? guides[index] : null;
    }
}
