package com.lge.media.lgbluetoothremote2015.bluetooth.opp;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

/**
 * Starts and stops the OPP push of files to the device at an address. Its messages go to the
 * handler that it is given.
 */
public class BluetoothFileTransfer {
	private final Context mContext;
	private final String mAddress;
	private final Handler mHandler;
	private Uri mUri;
	private Opptransfer mTransfer;

	public BluetoothFileTransfer(Context context, String address, Uri uri, Handler handler) {
		this(context, address, handler);
		mUri = uri;
	}

	public BluetoothFileTransfer(Context context, String address, Handler handler) {
		mContext = context;
		mAddress = address;
		mHandler = handler;
	}

	/** Sends the one file given at construction, if Bluetooth is on and the address is valid. */
	public void checkBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mAddress)) {
			mHandler.obtainMessage(BTControllerService.MESSAGE_BLUETOOTH_SEND_FAIL,
					BluetoothOppShareInfo.STATUS_CONNECTION_ERROR, 0).sendToTarget();
			return;
		}
		BluetoothOppShareInfo info = new BluetoothOppShareInfo(0, mUri.toString(), null, null, "*/*", 0, mAddress, 0, 2,
				BluetoothOppShareInfo.STATUS_PENDING, 0, 0, (int) System.currentTimeMillis(), false);
		startTransfer(new BluetoothOppBatch(mContext, info), true);
	}

	/** A continuous transfer sends its shares one after another; otherwise each waits for processCurrentShare. */
	public void startTransfer(BluetoothOppBatch batch, boolean isContinuous) {
		mTransfer = new Opptransfer(mContext, batch, mHandler, isContinuous);
		mTransfer.start();
	}

	public void stopTransfer() {
		if (mTransfer != null)
			mTransfer.stop();
	}
}
