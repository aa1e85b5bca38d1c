/*
 * Serializable record of one firmware component. The two-argument constructor creates a
 * device-side entry from a type name and number, which the version check later fills in and flags.
 * The five-argument constructor builds an update entry for the CDN list by copying the identity
 * fields of a device entry and adding the server's URL, version, size and image name.
 */
package com.lge.media.lgbluetoothremote2015.settings.update;

import java.io.Serializable;

public class FirmwareInfo implements Serializable{
	public static final long serialVersionUID = 1L;
	
	public int mFirmwareType = -1;
	public String mFirmType = null;
	public String mProductID = null;
	public String mModelName = null;
	public String mFWType = null;
	public String mImageVersion = null;
	public String mKernelVersion = null;
	public String mRootFS = null;
	public String mDeviceID = null;
	public String mContryCode = null;
	public String mCdnURL = null;
	public String mImageSize = null;
	public String mImageName = null;
	public String mDownloadPath = null;
	
	public boolean mIsSupported = false;
	public boolean mIsNeedUpdate = false;
	public boolean mIsFlashingComplete = false;
	
	public FirmwareInfo( String firmType, int firmTypeNum ) {
		mFirmType = firmType;
		mFirmwareType = firmTypeNum;
	}
	
	/**
	 * mImageVersion here is the server's version, not the device's; kernel, rootfs, download path
	 * and the three flags keep their defaults.
	 */
	public FirmwareInfo( FirmwareInfo deviceFirmInfo, String cdnURL, String imageVer, String imageSize, String imageName ) {
		mFirmwareType = deviceFirmInfo.mFirmwareType;
		mFirmType = deviceFirmInfo.mFirmType;
		mProductID = deviceFirmInfo.mProductID;
		mModelName = deviceFirmInfo.mModelName;
		mFWType = deviceFirmInfo.mFWType;
		mDeviceID = deviceFirmInfo.mDeviceID;
		mContryCode = deviceFirmInfo.mContryCode;
		
		mCdnURL = cdnURL;
		mImageVersion = imageVer;
		mImageSize = imageSize;
		mImageName = imageName;
	}
}
