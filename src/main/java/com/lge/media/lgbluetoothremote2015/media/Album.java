/*
 * Parcelable album value. Media holds the id and title; this class adds the album artist, the
 * track list and a cover art Uri. writeToParcel and the Parcel constructor must stay in the same
 * order: base fields, artist, track list, then the cover art as a string, written as null when
 * absent.
 */
package com.lge.media.lgbluetoothremote2015.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A class that holds data for a particular album
 */
public final class Album extends Media {

    /**
     * Key names for passing album fields separately through bundles or intents.
     */
    public static final String KEY_ART_URI = "album_key_uri";
    public static final String KEY_ARTIST = "album_key_artist";

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    private String mAlbumArtist;
    private Uri mCoverArt;
    private List<Track> mTrackList;

    /**
     * Base fields are assigned directly, so Media's no-arg constructor runs first and its defaults
     * are then overwritten.
     */
    public Album(long mediaId, String title, String artist, List<Track> track, Uri coverArtUri) {
        mMediaId = mediaId;
        mTitle = title;
        mAlbumArtist = artist;
        mTrackList = track;
        mCoverArt = coverArtUri;
    }

    private Album(Parcel in) {
        super(in);
        mAlbumArtist = in.readString();
        // Tracks are read back with Track's class loader, matching the writeList call in
        // writeToParcel.
        mTrackList = in.readArrayList(Track.class.getClassLoader());

        String albumArtUriStr = in.readString();
        // Both null and an empty string decode to no cover art, so an empty-string Uri does not
        // survive a parcel round trip.
        if (albumArtUriStr == null || albumArtUriStr.isEmpty())
            mCoverArt = null;
        else
            mCoverArt = Uri.parse(albumArtUriStr);
    }

    @Override
    public String toString() {
        // Missing cover art or tracks print as empty text instead of "null".
        return "AlbumId: " + mMediaId + ", Title: " + mTitle + ", Artist: " + mAlbumArtist +
                ", CoverArt: " + (getCoverArt() != null ? getCoverArt().toString() : "") +
                ", Item: " + (mTrackList != null ? mTrackList.toString() : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mAlbumArtist);
        dest.writeList(mTrackList);
        if (mCoverArt != null)
            dest.writeString(mCoverArt.toString());
        else
            dest.writeString(null);
    }

    public void setTrackList(List<Track> trackList) {
        mTrackList = trackList;
    }

    public List<Track> getTrackList() {
        return mTrackList;
    }

    public void setCoverArt(Uri coverArt) {
        mCoverArt = coverArt;
    }

    public Uri getCoverArt() {
        return mCoverArt;
    }

    public String getAlbumArtist() {
        return mAlbumArtist;
    }

}
