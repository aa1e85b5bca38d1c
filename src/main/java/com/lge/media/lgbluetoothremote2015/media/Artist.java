package com.lge.media.lgbluetoothremote2015.media;

import android.os.Parcel;

/**
 * A class that holds data for a particular artist
 */
public final class Artist extends Media {

    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    public Artist(long mediaId, String name) {
        super(mediaId, name);
    }

    private Artist(Parcel in) {
        super(in);
    }
}
