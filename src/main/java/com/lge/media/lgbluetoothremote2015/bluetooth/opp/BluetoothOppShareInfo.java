package com.lge.media.lgbluetoothremote2015.bluetooth.opp;

/**
 * One file of an OPP batch: what is sent or was received, and how far it got. Direction 0 is
 * outbound and 1 inbound; mStatus takes the STATUS_ codes below.
 */
public class BluetoothOppShareInfo {
	public static final int STATUS_PENDING = 190;
	public static final int STATUS_RUNNING = 192;
	public static final int STATUS_SUCCESS = 200;
	public static final int STATUS_CANCELED = 490;
	public static final int STATUS_ERROR_SDCARD_FULL = 494;
	public static final int STATUS_CONNECTION_ERROR = 497;

	public int mId;
	public String mUri;
	public String mHint;
	public String mFilename;
	public String mMimetype;
	public int mDirection;
	public String mDestination;
	public int mVisibility;
	public int mConfirm;
	public int mStatus;
	public int mTotalBytes;
	public int mCurrentBytes;
	public int mTimestamp;
	public boolean mMediaScanned;

	public BluetoothOppShareInfo(int id, String uri, String hint, String filename, String mimetype, int direction,
			String destination, int visibility, int confirm, int status, int totalBytes, int currentBytes,
			int timestamp, boolean mediaScanned) {
		mId = id;
		mUri = uri;
		mHint = hint;
		mFilename = filename;
		mMimetype = mimetype;
		mDirection = direction;
		mDestination = destination;
		mVisibility = visibility;
		mConfirm = confirm;
		mStatus = status;
		mTotalBytes = totalBytes;
		mCurrentBytes = currentBytes;
		mTimestamp = timestamp;
		mMediaScanned = mediaScanned;
	}
}
