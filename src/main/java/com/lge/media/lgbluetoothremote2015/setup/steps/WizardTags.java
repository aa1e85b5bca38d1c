package com.lge.media.lgbluetoothremote2015.setup.steps;

import com.lge.media.lgbluetoothremote2015.R;

public enum WizardTags {
    // Resource IDs are used as the step tags
    TERMS_OF_USE(R.string.setup_lgbluetoothremote_terms_of_use),
    WELCOME(R.string.setup_index_welcome),
    PAIRING(R.string.setup_index_pairing);


    /**
     * Holds a string resource ID, not the text. Resolve it with getResources().getString(tag).
     */
    public int tag;
    private WizardTags(int tag) {
        this.tag = tag;
    }
}
