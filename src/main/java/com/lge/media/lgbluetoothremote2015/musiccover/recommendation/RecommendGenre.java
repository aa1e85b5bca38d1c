package com.lge.media.lgbluetoothremote2015.musiccover.recommendation;

/**
 * A genre offered for the user's choice: its curation genre id, display name and check state.
 */
public class RecommendGenre {
    private String mId;
    private String mName;
    private boolean mChecked = false;

    public RecommendGenre(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }
}
