/*
 * Media item for one artist that adds an optional image URI and a song count to the id and name
 * kept by Media. It can be passed in a Parcel; CREATOR rebuilds it through the private Parcel
 * constructor.
 */
package com.lge.media.lgbluetoothremote2015.media;

import android.net.Uri;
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

    private Uri mImage;
    private int mNumberOfSongs;

    /**
     * Leaves the image null and the song count 0.
     */
    public Artist(long mediaId, String name) {
        super(mediaId, name);
    }

    public Artist(long mediaId, String name, Uri image, int numberOfSongs) {
        super(mediaId, name);
        mImage = image;
        mNumberOfSongs = numberOfSongs;
    }

    private Artist(Parcel in) {
        super(in);
        // Reads the fields in the same order writeToParcel writes them: Media's own fields first,
        // then the image, then the count.
        mImage = in.readParcelable(Uri.class.getClassLoader());
        mNumberOfSongs = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mImage, flags);
        dest.writeInt(mNumberOfSongs);
    }

    public Uri getImage() {
        return mImage;
    }

    public int getNumberOfSongs() {
        return mNumberOfSongs;
    }
}
