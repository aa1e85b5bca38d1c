/*
 * Represents one scanned Bluetooth device: its address, name, raw and compensated RSSI, a
 * representative value set from outside, and fields decoded from its advertisement's
 * manufacturer-specific data. The constructor copies the device details and then parses the scan
 * record. setModelInfo and setRssi keep the compensated RSSI equal to the raw RSSI plus the
 * model's compensation. Instances sort in descending order of representative value and travel
 * across a Parcel without their model info.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;

import java.util.Arrays;
import java.util.Locale;

public class Speaker implements Parcelable, Comparable<Speaker> {
    public static final int LG_MANUFACTURER_ID_1 = 196;
    public static final int LG_MANUFACTURER_ID_2 = 0;
    private static final int MANUFACTURER_ID_1_POSITION = 0;
    private static final int MANUFACTURER_ID_2_POSITION = 1;
    /**
     * Byte 2 of the manufacturer data holds the common data length in its high nibble and the
     * platform in its low nibble.
     */
    private static final int COMMON_DATA_LENGTH_CHIP_FLAG_POSITION = 2;
    private static final int SUPPORTED_SEAMLESS_BT_PROFILE_POSITION = 3;
    public static final int PLATFORM_MTK = 0;
    public static final int PLATFORM_MCS = 1;
    public static final int DUAL_PLAY_NONE = 0;
    public static final int DUAL_PLAY_MASTER = 1;
    public static final int DUAL_PLAY_SLAVE = 2;

    /**
     * Profile flags sit in bits 4 and 5, so they compare directly with byte 3 masked by 0x30.
     */
    public static final int SEAMLESS_NOT_SUPPORTED = 0x0 << 4;
    public static final int SEAMLESS_SPP_SUPPORTED = 0x2 << 4;
    public static final int SEAMLESS_A2DP_SUPPORTED = 0x1 << 4;
    public static final int SEAMLESS_SPP_A2DP_SUPPORTED = 0x3 << 4;
    
    private String mAddress;
    private String mName;
    private MusicFlowModelInfo mModelInfo;
    private Integer mRssi;
    private Integer mCompensatedRssi;
    private double mRepresentative;
    private int mPlatform = PLATFORM_MTK;
    private int mSupportedSeamlessBtProfile = SEAMLESS_NOT_SUPPORTED;
    private int mDualPlayInfo = DUAL_PLAY_NONE;
    private String mDualPlayMasterAddress = "";
    
    public Speaker(BluetoothDevice device, int rssi, byte[] scanRecord) {
        mAddress = device.getAddress();
        mName = device.getName();
        mRssi = rssi;
        // No model info exists yet, so the compensated value equals the raw value until
        // setModelInfo is called.
        mCompensatedRssi = rssi;
        mModelInfo = null;
        
        // Runs after mAddress is set, because a master-role advertisement copies mAddress as the
        // master address.
        parseAdvertisementPacket(scanRecord);
    }
    
    public String getAddress() {
        return mAddress;
    }
    
    public String getName() {
        return mName;
    }
    
    public Integer getRssi() {
        return mRssi;
    }
    
    public void setRssi(int rssi) {
    	// Backup raw RSSI
        mRssi = rssi;
        // update compensated RSSI
        if (mModelInfo != null) {
            // Example: raw -70 with compensation 6 gives -64; without model info the raw value is
            // used.
            mCompensatedRssi = mModelInfo.getRssiCompensation() + mRssi;
        } else {
        	mCompensatedRssi = rssi;
        }
    }

    public Integer getCompensatedRssi() {
    	return mCompensatedRssi;
    }
    
    public double getRepresentativeValue() {
        return mRepresentative;
    }
    
    public void setRepresentativeValue(double representativeValue) {
        mRepresentative = representativeValue;
    } 
    
    public int getSupportedSeamlessBtProfile() {
    	return mSupportedSeamlessBtProfile;
    }

    public int getPlatform() {
        return mPlatform;
    }
    
    public int getDualPlayInfo () {
        return mDualPlayInfo;
    }

    public String getDualPlayMasterAddress () {
        return mDualPlayMasterAddress;
    }
    
    public void setModelInfo(MusicFlowModelInfo info) {
        // A null argument leaves both the model and the compensated RSSI unchanged.
        if (info != null) {
            mModelInfo = info;
            mCompensatedRssi = mRssi + mModelInfo.getRssiCompensation();
        }
    }
    
    public MusicFlowModelInfo getModelInfo() {
        return mModelInfo;
    }

    /**
     * Resets the advertisement-derived fields to the same defaults a fresh Speaker starts with.
     */
    public void clearBleMSDInfo() {
        mPlatform = PLATFORM_MTK;
        mSupportedSeamlessBtProfile = SEAMLESS_NOT_SUPPORTED;
        mDualPlayInfo = DUAL_PLAY_NONE;
        mDualPlayMasterAddress = "";
    }

    /**
     * Copies only the four advertisement-derived fields from a newer scan; address, name and RSSI
     * values stay.
     */
    public void updateBleMSDInfo(Speaker speaker) {
        mPlatform = speaker.mPlatform;
        mSupportedSeamlessBtProfile = speaker.mSupportedSeamlessBtProfile;
        mDualPlayInfo = speaker.mDualPlayInfo;
        mDualPlayMasterAddress = speaker.mDualPlayMasterAddress;
    }
    
    protected void readScanRecord(byte[] scanRecord) {
        // do nothing but override this method
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order must match the Parcel constructor. mModelInfo is not written, so a rebuilt
        // Speaker has null model info until setModelInfo is called.
        out.writeString(mAddress);
        out.writeString(mName);
        out.writeInt(mRssi);
        out.writeInt(mCompensatedRssi);
        out.writeDouble(mRepresentative);
        out.writeInt(mPlatform);
        out.writeInt(mSupportedSeamlessBtProfile);
        out.writeInt(mDualPlayInfo);
        out.writeString(mDualPlayMasterAddress);
    }

    public static final Parcelable.Creator<Speaker> CREATOR = new Parcelable.Creator<Speaker>() {
        public Speaker createFromParcel(Parcel in) {
            return new Speaker(in);
        }

        public Speaker[] newArray(int size) {
            return new Speaker[size];
        }
    };
    
    protected Speaker(Parcel in) {
        mAddress = in.readString();
        mName = in.readString();
        mRssi = in.readInt();
        mCompensatedRssi = in.readInt();
        mRepresentative = in.readDouble();
        mPlatform = in.readInt();
        mSupportedSeamlessBtProfile = in.readInt();
        mDualPlayInfo = in.readInt();
        mDualPlayMasterAddress = in.readString();
    }

    @Override
    public String toString() {
        // Shows the representative value with one decimal, not the raw RSSI.
        return String.format(Locale.US, "%s [%s], RSSI %.1f dBm", mName, mAddress, mRepresentative);
    }

    @Override
    public int compareTo(Speaker another) {
        // Arguments are swapped so higher representative values sort first: -60 comes before -75.
        return Double.compare(another.mRepresentative, this.mRepresentative);
    }

    private void parseAdvertisementPacket(final byte[] scanRecord) {
        byte[] advertisedData = Arrays.copyOf(scanRecord, scanRecord.length);
        int offset = 0;

        // Each structure starts with a length byte that counts the type byte plus its data. The
        // loop stops once fewer than three bytes remain, and a zero length ends parsing.
        while (offset < (advertisedData.length - 2)) {
            int len = advertisedData[offset++] & 0xFF;
            if (len == 0)
                break;

            int type = advertisedData[offset++] & 0xFF;
            switch (type) {
                case 0xFF: // Manufacturer Specific data (Manufacturer Specific data)
                    if (len >= 4) {
                        byte[] manufacturerData = new byte[len - 1];
                        // Clamps the copy when a structure claims more bytes than remain; the rest
                        // of manufacturerData stays zero.
                        int available = Math.max(0, Math.min(len - 1, advertisedData.length - offset));
                        System.arraycopy(advertisedData, offset, manufacturerData, 0, available);
                        // Advances past the whole structure by its declared length, even when
                        // fewer bytes were copied.
                        offset += (len - 1);
                        if (((manufacturerData[MANUFACTURER_ID_1_POSITION] & 0xFF) == LG_MANUFACTURER_ID_1) &&
                            ((manufacturerData[MANUFACTURER_ID_2_POSITION] & 0xFF) == LG_MANUFACTURER_ID_2)) {
                            // Example: a byte 2 of 0x11 gives common data length 1 and platform 1.
                            int common_data_length = (manufacturerData[COMMON_DATA_LENGTH_CHIP_FLAG_POSITION] & 0xF0) >> 4;
                            mPlatform = manufacturerData[COMMON_DATA_LENGTH_CHIP_FLAG_POSITION] & 0x0F;

                            // Byte 3 is read only when the common data is non-empty and present.
                            if (common_data_length > 0 && SUPPORTED_SEAMLESS_BT_PROFILE_POSITION < manufacturerData.length) {
                                mSupportedSeamlessBtProfile = manufacturerData[SUPPORTED_SEAMLESS_BT_PROFILE_POSITION] & 0x30;
                            }

                            // Platform values other than the two known ones decode nothing
                            // further.
                            switch (mPlatform) {
                                case PLATFORM_MTK:
                                    break;

                                case PLATFORM_MCS:
                                    // The dual-play byte follows the common data at index 3 plus
                                    // its length; with common length 1 it is index 4.
                                    if (COMMON_DATA_LENGTH_CHIP_FLAG_POSITION + common_data_length + 1 >= manufacturerData.length) {
                                        BTLogcat.getInstance().Log(1, "Manufacturer Specific Data length is too short.");
                                        break;
                                    }
                                    int dual_play_and_master_data_length = (manufacturerData[COMMON_DATA_LENGTH_CHIP_FLAG_POSITION + common_data_length + 1] & 0xF0) >> 4;
                                    mDualPlayInfo = manufacturerData[COMMON_DATA_LENGTH_CHIP_FLAG_POSITION + common_data_length + 1] & 0x0F;

                                    // Master address details are decoded only when the dual-play
                                    // byte announces six bytes of address data.
                                    if (dual_play_and_master_data_length == 6) {
                                        switch (mDualPlayInfo) {
                                            case DUAL_PLAY_NONE:
                                                mDualPlayMasterAddress = "";
                                                break;
                                            case DUAL_PLAY_MASTER:
                                                mDualPlayMasterAddress = mAddress;
                                                break;
                                            case DUAL_PLAY_SLAVE:
                                                // Needs six address bytes after the dual-play byte:
                                                // with common length 1 they are indices 5 to 10, so
                                                // the data must be at least 11 bytes long.
                                                if (COMMON_DATA_LENGTH_CHIP_FLAG_POSITION + common_data_length + 7 >= manufacturerData.length) {
                                                    BTLogcat.getInstance().Log(1, "Manufacturer Specific Data length is too short.");
                                                    break;
                                                }
                                                StringBuilder builder = new StringBuilder();
                                                for (int i = COMMON_DATA_LENGTH_CHIP_FLAG_POSITION + common_data_length + 2; i < COMMON_DATA_LENGTH_CHIP_FLAG_POSITION + common_data_length + 8; i++) {
                                                    // Each byte becomes two upper-case hex digits joined
                                                    // by colons, so bytes 00 11 22 33 44 55 become
                                                    // 00:11:22:33:44:55.
                                                    builder.append(String.format("%02X", manufacturerData[i] & 0xFF));
                                                    if (i < COMMON_DATA_LENGTH_CHIP_FLAG_POSITION + common_data_length + 7)
                                                        builder.append(":");
                                                }
                                                mDualPlayMasterAddress = builder.toString();
                                                break;
                                        }
                                    }

                                    break;
                            }
                        } else {
                            BTLogcat.getInstance().Log(1, "Manufacturer ID is wrong. ID1 : " + manufacturerData[MANUFACTURER_ID_1_POSITION] + ", ID2 : " + manufacturerData[MANUFACTURER_ID_2_POSITION]);
                        }
                    } else {
                        BTLogcat.getInstance().Log(1, "Manufacturer Specific Data length is too short.");
                    }
                    break;

                default:
                    // skip
                    offset += (len - 1);
                    break;

            }
        }
    }
}
