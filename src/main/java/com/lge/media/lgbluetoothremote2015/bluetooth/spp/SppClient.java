package com.lge.media.lgbluetoothremote2015.bluetooth.spp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.Define;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The SPP link to the speaker. connect opens an RFCOMM socket on a worker thread; once it is up, a
 * reader thread hands every received byte to SppServer, and one writer thread sends the frames that
 * any thread queues. The state is one of BTControllerService.STATE_NONE, STATE_LISTEN (ready, no
 * link), STATE_CONNECTING and STATE_CONNECTED. Ending a link that was up, by init, stop or a read
 * or write failure, posts MESSAGE_DEVICE_DISCONNECTED.
 */
public class SppClient {
	private final Handler mHandler;
	private final BTControllerService mBtCtrl;

	private int mState = BTControllerService.STATE_NONE;
	private BluetoothDevice mDevice = null;
	private String mDeviceName = null;
	private ConnectThread mConnectThread = null;
	private ConnectedThread mConnectedThread = null;

	public SppClient(Handler handler, BTControllerService btController) {
		mHandler = handler;
		mBtCtrl = btController;
	}

	/**
	 * Drops any connection or attempt and waits for the next connect.
	 */
	public synchronized void init() {
		cancelThreads();
		mState = BTControllerService.STATE_LISTEN;
	}

	public synchronized void stop() {
		cancelThreads();
		mState = BTControllerService.STATE_NONE;
	}

	public synchronized int getState() {
		return mState;
	}

	public synchronized BluetoothDevice getDevice() {
		return mDevice;
	}

	/**
	 * Replaces any connection or attempt with an attempt to the given device.
	 */
	public synchronized void connect(String name, String address) {
		BTLogcat.getInstance().Log(1, "SppClient connect : " + name + " " + address);
		cancelThreads();
		mDeviceName = name;
		mDevice = mBtCtrl.getBTAdapter().getRemoteDevice(address);
		mConnectThread = new ConnectThread(mDevice);
		mState = BTControllerService.STATE_CONNECTING;
		mConnectThread.start();
		sendDeviceMessage(BTControllerService.MESSAGE_DEVICE_CONNECTING, BTControllerService.CONNECTED_DEVICE_NAME_KEY,
				BTControllerService.CONNECTED_DEVICE_ADDR_KEY);
	}

	public void SendMessage(int majorCmd, int minorCmd) {
		SendMessage(majorCmd, minorCmd, 0, null);
	}

	public void SendMessage(int majorCmd, int minorCmd, int data) {
		SendMessage(majorCmd, minorCmd, 1, new byte[] { (byte) data });
	}

	/**
	 * Frames the payload as 'A' 'T' major minor len payload... checksum, where the checksum is the
	 * two's complement of the byte sum of len and the payload.
	 */
	public void SendMessage(int majorCmd, int minorCmd, int dataLength, byte[] data) {
		byte[] frame = new byte[dataLength + 6];
		frame[0] = 'A';
		frame[1] = 'T';
		frame[2] = (byte) majorCmd;
		frame[3] = (byte) minorCmd;
		frame[4] = (byte) dataLength;
		byte sum = (byte) dataLength;
		for (int i = 0; i < dataLength; i++) {
			frame[5 + i] = data[i];
			sum += data[i];
		}
		frame[dataLength + 5] = (byte) -sum;
		write(frame);
	}

	/**
	 * Firmware chunks are sent as they are, without a frame: a chunk may be longer than the one
	 * length byte of a frame can count.
	 */
	public void sendFirmwareBySpp(byte[] buffer, int len) {
		byte[] chunk = new byte[len];
		System.arraycopy(buffer, 0, chunk, 0, len);
		write(chunk);
	}

	private void write(byte[] bytes) {
		ConnectedThread connectedThread;
		synchronized (this) {
			connectedThread = mConnectedThread;
		}
		if (connectedThread != null)
			connectedThread.write(bytes);
	}

	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
			mHandler.obtainMessage(BTControllerService.MESSAGE_DEVICE_DISCONNECTED).sendToTarget();
		}
	}

	private void sendDeviceMessage(int what, String nameKey, String addressKey) {
		Message msg = mHandler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(nameKey, mDeviceName);
		bundle.putString(addressKey, mDevice.getAddress());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private synchronized void connected(ConnectThread connectThread, BluetoothSocket socket) {
		if (mConnectThread != connectThread) {
			closeSocket(socket);
			return;
		}
		mConnectThread = null;
		try {
			mConnectedThread = new ConnectedThread(socket);
		} catch (IOException e) {
			closeSocket(socket);
			connectionFailed();
			return;
		}
		mConnectedThread.start();
		mState = BTControllerService.STATE_CONNECTED;
		sendDeviceMessage(BTControllerService.MESSAGE_DEVICE_CONNECTED, BTControllerService.CONNECTED_DEVICE_NAME_KEY,
				BTControllerService.CONNECTED_DEVICE_ADDR_KEY);
	}

	private synchronized void connectFailed(ConnectThread connectThread) {
		if (mConnectThread == connectThread) {
			mConnectThread = null;
			connectionFailed();
		}
	}

	private void connectionFailed() {
		BTLogcat.getInstance().Log(1, "SppClient connect failed : " + mDeviceName);
		mState = BTControllerService.STATE_LISTEN;
		sendDeviceMessage(BTControllerService.MESSAGE_DEVICE_CONNECT_FAILED, "last_devicename", "last_deviceaddress");
	}

	private synchronized void connectionLost(ConnectedThread connectedThread) {
		if (mConnectedThread == connectedThread) {
			BTLogcat.getInstance().Log(1, "SppClient connection lost : " + mDeviceName);
			mState = BTControllerService.STATE_LISTEN;
			cancelThreads();
		}
	}

	private static void closeSocket(BluetoothSocket socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mTargetDevice;
		private volatile BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device) {
			super("SppClientConnect");
			mTargetDevice = device;
		}

		@Override
		public void run() {
			BluetoothSocket socket = null;
			try {
				socket = mTargetDevice.createRfcommSocketToServiceRecord(Define.MY_UUID);
				mSocket = socket;
				// An active discovery slows the connection down.
				mBtCtrl.getBTAdapter().cancelDiscovery();
				socket.connect();
			} catch (IOException | SecurityException e) {
				closeSocket(socket);
				connectFailed(this);
				return;
			}
			connected(this, socket);
		}

		void cancel() {
			closeSocket(mSocket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private final InputStream mInStream;
		private final OutputStream mOutStream;
		private final LinkedBlockingQueue<byte[]> mWriteQueue = new LinkedBlockingQueue<byte[]>();
		private volatile boolean mCancelled = false;

		/** Queued by cancel after the last frame: the writer closes the socket when it gets here. */
		private final byte[] mEnd = new byte[0];

		/**
		 * The one thread that writes to the socket, for as long as the link is up, so frames queued
		 * from short-lived threads still go out in order. It sends all that was queued before cancel,
		 * then closes the socket.
		 */
		private final Thread mWriterThread = new Thread("SppClientWriter") {
			@Override
			public void run() {
				try {
					for (byte[] bytes = mWriteQueue.take(); bytes != mEnd; bytes = mWriteQueue.take()) {
						mOutStream.write(bytes);
						mOutStream.flush();
					}
				} catch (IOException e) {
					if (!mCancelled)
						connectionLost(ConnectedThread.this);
				} catch (InterruptedException e) {
					// not reached: nothing interrupts the writer
				}
				closeSocket(mSocket);
			}
		};

		ConnectedThread(BluetoothSocket socket) throws IOException {
			super("SppClientReader");
			mSocket = socket;
			mInStream = socket.getInputStream();
			mOutStream = socket.getOutputStream();
		}

		@Override
		public void run() {
			mWriterThread.start();
			byte[] buffer = new byte[1024];
			try {
				while (!mCancelled) {
					int count = mInStream.read(buffer);
					if (count < 0)
						throw new IOException("end of stream");
					if (count > 0)
						mBtCtrl.getSppServer().writeBufferRequest(count, buffer);
				}
			} catch (IOException e) {
				if (!mCancelled)
					connectionLost(this);
			}
		}

		void write(byte[] bytes) {
			mWriteQueue.offer(bytes);
		}

		void cancel() {
			mCancelled = true;
			mWriteQueue.offer(mEnd);
		}
	}
}
