/*
 * Abstract Parcelable base for media items that holds an id and a title, plus the key names used
 * to pass media through bundles and intents. The no-arg constructor gives the id REMOTE_MEDIA_ID
 * (-1) and an empty title. Subclasses call super(in) and super.writeToParcel first, so the id and
 * title always come first in a parcel.
 */
package com.lge.media.lgbluetoothremote2015.media;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Media implements Parcelable {

    public static final String KEY = "key_media";
    public static final String KEY_ID = "key_id";
    public static final String KEY_NAME = "key_name";
    public static final String KEY_TITLE = "key_title";

    public static final long REMOTE_MEDIA_ID = -1;

    protected long mMediaId;
    protected String mTitle;

    public Media() {
        mMediaId = REMOTE_MEDIA_ID;
        mTitle = "";
    }

    public Media(long mediaId, String title) {
        mMediaId = mediaId;
        mTitle = title;
    }

    /**
     * Reads a long then a string, the same order writeToParcel writes them; subclass data follows.
     */
    protected Media(Parcel in) {
        mMediaId = in.readLong();
        mTitle = in.readString();
    }

    @Override
    public String toString() {
        return "Media Id: " + mMediaId + ", Title: " + mTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mMediaId);
        dest.writeString(mTitle);
    }

    public long getMediaId() {
        return mMediaId;
    }

    public String getTitle() {
        return mTitle;
    }
}
