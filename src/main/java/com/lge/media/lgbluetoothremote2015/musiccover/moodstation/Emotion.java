/*
 * Carries one mood category's display data and the results gathered for it: the track list starts
 * empty and is replaced as a reference by setTrackList, while the count is stored apart from that
 * list.
 */
package com.lge.media.lgbluetoothremote2015.musiccover.moodstation;

import com.lge.media.lgbluetoothremote2015.media.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * One mood station category: its name, icon and generation query, and the tracks found for it.
 */
public class Emotion {
    private int mIndex;
    private String mName;
    private int mIcon;
    private String mPdl;
    /**
     * Starts at zero and changes only through setCount; nothing here ties it to the track list's
     * size.
     */
    private int mCount = 0;
    private List<Track> mTrackList = new ArrayList<Track>();

    public Emotion(int index, String name, int icon, String pdl) {
        mIndex = index;
        mName = name;
        mIcon = icon;
        mPdl = pdl;
    }

    public String getName() {
        return mName;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public List<Track> getTrackList() {
        return mTrackList;
    }

    public void setTrackList(List<Track> trackList) {
        mTrackList = trackList;
    }
}
