package com.lge.media.lgbluetoothremote2015.bluetooth.opp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;

import java.io.IOException;

/**
 * Sends a batch to its device over one OPP session. Each finished share is reported as
 * MESSAGE_BLUETOOTH_SEND_COMPLETE (share id in arg1, this transfer in obj). The next share goes
 * when processCurrentShare is called, or at once when the transfer is continuous; after the last
 * one the session disconnects. A failure is reported as MESSAGE_BLUETOOTH_SEND_FAIL (status in
 * arg1) and ends the session.
 */
public class Opptransfer {
	private final Context mContext;
	private final BluetoothOppBatch mBatch;
	private final Handler mHandler;
	private final boolean mIsContinuous;
	private volatile BluetoothOppObexSession mSession;

	public Opptransfer(Context context, BluetoothOppBatch batch, Handler handler, boolean isContinuous) {
		mContext = context;
		mBatch = batch;
		mHandler = handler;
		mIsContinuous = isContinuous;
	}

	/** Connects the OPP socket off the calling thread, then sends the first share. */
	public void start() {
		new Thread("OppConnect") {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mBatch.mDestination)
							.createRfcommSocketToServiceRecord(ObexHelper.OPP_UUID);
					socket.connect();
					mSession = new BluetoothOppObexClientSession(mContext, socket, mHandler);
					mSession.start(mSessionHandler);
					processCurrentShare();
				} catch (IOException e) {
					BTLogcat.getInstance().OppLog(1, "OPP connect failed: " + e);
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException ignored) {
						}
					}
					mHandler.obtainMessage(BTControllerService.MESSAGE_BLUETOOTH_SEND_FAIL,
							BluetoothOppShareInfo.STATUS_CONNECTION_ERROR, 0).sendToTarget();
				}
			}
		}.start();
	}

	public void processCurrentShare() {
		BluetoothOppShareInfo share = mBatch.getPendingShare();
		if (share != null && mSession != null) {
			share.mStatus = BluetoothOppShareInfo.STATUS_RUNNING;
			mSession.addShare(share);
		}
	}

	public void stop() {
		if (mSession != null)
			mSession.stop();
	}

	private final Handler mSessionHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			BluetoothOppShareInfo share = (BluetoothOppShareInfo) msg.obj;
			int status = msg.what == BluetoothOppObexSession.MSG_SHARE_COMPLETE ? share.mStatus
					: BluetoothOppShareInfo.STATUS_CONNECTION_ERROR;
			if (status == BluetoothOppShareInfo.STATUS_SUCCESS) {
				mHandler.obtainMessage(BTControllerService.MESSAGE_BLUETOOTH_SEND_COMPLETE, share.mId, 0,
						Opptransfer.this).sendToTarget();
				if (mBatch.getPendingShare() == null)
					mSession.stop();
				else if (mIsContinuous)
					processCurrentShare();
			} else {
				mSession.stop();
				mHandler.obtainMessage(BTControllerService.MESSAGE_BLUETOOTH_SEND_FAIL, status, 0).sendToTarget();
			}
		}
	};
}
