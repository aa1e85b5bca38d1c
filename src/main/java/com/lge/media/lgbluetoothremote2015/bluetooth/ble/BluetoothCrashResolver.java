/*
 * Counts the distinct device addresses reported through either LE scan API. When the count reaches
 * MAX_DISTINCT_DEVICES, it stops that scan and starts a classic discovery. The broadcast receiver
 * ends the recovery on ACTION_DISCOVERY_FINISHED. mIsRecoveryInProgress is written both from the
 * scan callback path and from the receiver, so it is volatile, and callers poll it through
 * isRecoveryInProgress.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Guards against the Bluetooth stack crash some builds show once an LE scan has seen too many
 * distinct devices. Before the count reaches the stack's limit, the scan is stopped and a classic
 * discovery is run, which clears the stack's device cache. Scans wait while that recovery runs.
 */
public class BluetoothCrashResolver {
	private static final String TAG = "BluetoothCrashResolver";
	/**
	 * The 1590th distinct address is the one that makes countAndCheckLimit return true.
	 */
	private static final int MAX_DISTINCT_DEVICES = 1590;

	private final Context mContext;
	private final Set<String> mDistinctDevices = new HashSet<String>();
	private volatile boolean mIsRecoveryInProgress = false;
	private volatile boolean mIsCancelPending = false;
	private boolean mIsRegistered = false;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction()) && mIsRecoveryInProgress) {
				// A discovery that was already running was cancelled by startRecovery. Its finish
				// broadcast starts the recovery discovery instead of ending the recovery.
				if (mIsCancelPending) {
					mIsCancelPending = false;
					// If discovery cannot start, recovery ends so that scans are not held back
					// indefinitely.
					if (!BluetoothAdapter.getDefaultAdapter().startDiscovery())
						mIsRecoveryInProgress = false;
					return;
				}
				Log.d(TAG, "recovery discovery finished");
				mIsRecoveryInProgress = false;
			}
		}
	};

	public BluetoothCrashResolver(Context context) {
		mContext = context.getApplicationContext();
	}

	public void start() {
		if (!mIsRegistered) {
			mContext.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			mIsRegistered = true;
		}
	}

	public void stop() {
		if (mIsRegistered) {
			mContext.unregisterReceiver(mReceiver);
			mIsRegistered = false;
		}
	}

	public boolean isRecoveryInProgress() {
		return mIsRecoveryInProgress;
	}

	public void notifyScannedDevice(BluetoothDevice device, BluetoothAdapter.LeScanCallback callback) {
		if (countAndCheckLimit(device)) {
			BluetoothAdapter.getDefaultAdapter().stopLeScan(callback);
			startRecovery();
		}
	}

	public void notifyScannedDevice(BluetoothDevice device, ScanCallback callback) {
		if (countAndCheckLimit(device)) {
			BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
			if (scanner != null)
				scanner.stopScan(callback);
			startRecovery();
		}
	}

	private synchronized boolean countAndCheckLimit(BluetoothDevice device) {
		// Addresses still count while recovery runs, but the check returns false then, so a scan
		// is stopped only once per round.
		mDistinctDevices.add(device.getAddress());
		if (mIsRecoveryInProgress || mDistinctDevices.size() < MAX_DISTINCT_DEVICES)
			return false;
		Log.w(TAG, "distinct device count reached " + mDistinctDevices.size() + ", clearing the device cache");
		mIsRecoveryInProgress = true;
		// The count restarts from zero, so the next recovery needs another 1590 distinct
		// addresses, counting those seen during this recovery.
		mDistinctDevices.clear();
		return true;
	}

	private void startRecovery() {
		// The receiver is registered here if needed, because ending the recovery depends on the
		// finish broadcast.
		start();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter.isDiscovering()) {
			// The flag is set before cancelling so that the cancel's finish broadcast is
			// recognised. If the cancel fails, the flag is dropped and discovery is started
			// directly.
			mIsCancelPending = true;
			if (adapter.cancelDiscovery())
				return;
			mIsCancelPending = false;
		}
		if (!adapter.startDiscovery())
			mIsRecoveryInProgress = false;
	}
}
