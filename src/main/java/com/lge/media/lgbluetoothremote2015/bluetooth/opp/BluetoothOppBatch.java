package com.lge.media.lgbluetoothremote2015.bluetooth.opp;

import android.content.Context;

import java.util.ArrayList;

/**
 * The shares that go to one device in one OPP session, in the order they were added.
 */
public class BluetoothOppBatch {
	public final String mDestination;
	public final ArrayList<BluetoothOppShareInfo> mShares = new ArrayList<BluetoothOppShareInfo>();

	public BluetoothOppBatch(Context context, BluetoothOppShareInfo info) {
		mDestination = info.mDestination;
		mShares.add(info);
	}

	public void addShare(BluetoothOppShareInfo info) {
		mShares.add(info);
	}

	/** Returns the first share not yet started, or null when every share has been taken. */
	public BluetoothOppShareInfo getPendingShare() {
		for (BluetoothOppShareInfo share : mShares) {
			if (share.mStatus == BluetoothOppShareInfo.STATUS_PENDING)
				return share;
		}
		return null;
	}
}
