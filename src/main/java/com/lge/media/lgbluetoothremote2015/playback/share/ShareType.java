/*
 * Share targets offered by the share dialog, each holding an icon drawable and a name string
 * resource id.
 */
package com.lge.media.lgbluetoothremote2015.playback.share;

import com.lge.media.lgbluetoothremote2015.R;

/**
 * Share type
 */
public enum ShareType {
    TWITTER(R.drawable.ic_popup_share_twitter, R.string.twitter);

    public int iconId;
    public int nameId;

    ShareType(int iconId, int nameId) {
        this.iconId = iconId;
        this.nameId = nameId;
    }
}
