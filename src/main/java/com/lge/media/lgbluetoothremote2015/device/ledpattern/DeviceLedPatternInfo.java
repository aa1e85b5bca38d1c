package com.lge.media.lgbluetoothremote2015.device.ledpattern;

/**
 * One LED pattern the app knows: its name, the index the device uses for it, its icon, and whether
 * the connected device reports it as supported.
 */
public class DeviceLedPatternInfo {
	private String mName;
	private int mIndex;
	private int mIconResId;
	private boolean mIsSupported = false;

	public DeviceLedPatternInfo(String aName, int aIndex, int aIconResId) {
		mName = aName;
		mIndex = aIndex;
		mIconResId = aIconResId;
	}

	public String getName() {
		return mName;
	}

	public int getIndex() {
		return mIndex;
	}

	public boolean isSupported() {
		return mIsSupported;
	}

	public void setSupported(boolean aIsSupported) {
		mIsSupported = aIsSupported;
	}
}
