package com.lge.media.lgbluetoothremote2015.device.soundeffect;

/**
 * One sound effect the app knows: its name, the index the device uses for it, and whether the
 * connected device reports it as supported.
 */
public class DeviceSoundEffectInfo {
	private String mName;
	private int mIndex;
	private boolean mIsSupported;

	public DeviceSoundEffectInfo(String aName, int aIndex) {
		this(aName, aIndex, false);
	}

	public DeviceSoundEffectInfo(String aName, int aIndex, boolean aIsSupported) {
		mName = aName;
		mIndex = aIndex;
		mIsSupported = aIsSupported;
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
