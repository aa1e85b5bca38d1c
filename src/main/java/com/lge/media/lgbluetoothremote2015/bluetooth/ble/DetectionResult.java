/*
 * Wraps a collection of Speaker objects so it can be written to and rebuilt from an Android
 * Parcel. writeToParcel flattens the collection into a Parcelable array, and CREATOR rebuilds it
 * as an ArrayList in the same order, so the rebuilt collection's type may differ from the one
 * passed in.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.ble;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;

public class DetectionResult implements Parcelable {
    public static final String ID = "detectionResult";
    private static final String TAG = DetectionResult.class.getSimpleName();
    
    private Collection<Speaker> mSpeakers;
    
    public DetectionResult(Collection<Speaker> speakers) {
        // Keeps a reference to the caller's collection rather than a copy, so later changes to
        // that collection show through getSpeakers.
        synchronized (speakers) {
            mSpeakers = speakers;
        }
    }
    
    public Collection<Speaker> getSpeakers() {
        return mSpeakers;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelableArray(mSpeakers.toArray(new Parcelable[0]), flags);
    }

    public static final Parcelable.Creator<DetectionResult> CREATOR = new Parcelable.Creator<DetectionResult>() {
        public DetectionResult createFromParcel(Parcel in) {
            return new DetectionResult(in);
        }

        public DetectionResult[] newArray(int size) {
            return new DetectionResult[size];
        }
    };
    
    private DetectionResult(Parcel in) {
        // Uses this class's loader so the Speaker elements can be resolved; each element is then
        // cast back to Speaker, so the array must hold only Speakers.
        Parcelable[] parcelables = in.readParcelableArray(getClass().getClassLoader());
        mSpeakers = new ArrayList<Speaker>(parcelables.length);
        for(int i=0; i<parcelables.length; i++) {
            mSpeakers.add((Speaker)parcelables[i]);
        }
    }
}
