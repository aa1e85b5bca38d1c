/*
 * Holds two long scan timing values and carries them across an Android Parcel; no units or ranges
 * are checked.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.ble;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanParameter implements Parcelable {
    private long mScanPeriod;
    private long mBetweenScanPeriod;

    /**
     * Values are stored as given, so zero or negative periods are accepted unchanged.
     */
    public ScanParameter(long scanPeriod, long betweenScanPeriod) {
        mScanPeriod = scanPeriod;
        mBetweenScanPeriod = betweenScanPeriod;
    }
    
    public long getScanPeriod() {
        return mScanPeriod;
    }
    
    public long getBetweenScanPeriod() {
        return mBetweenScanPeriod;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written in the same order the private Parcel constructor reads them; changing one order
        // without the other swaps the two values.
        out.writeLong(mScanPeriod);
        out.writeLong(mBetweenScanPeriod);
    }

    public static final Parcelable.Creator<ScanParameter> CREATOR = new Parcelable.Creator<ScanParameter>() {
        public ScanParameter createFromParcel(Parcel in) {
            return new ScanParameter(in);
        }

        public ScanParameter[] newArray(int size) {
            return new ScanParameter[size];
        }
    };
    
    private ScanParameter(Parcel in) {
        mScanPeriod = in.readLong();
        mBetweenScanPeriod = in.readLong();
    }
}
