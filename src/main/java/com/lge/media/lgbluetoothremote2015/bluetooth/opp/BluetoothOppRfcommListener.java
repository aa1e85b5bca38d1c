/*
 * Holds one RFCOMM server socket under the OBEX Object Push record while started. start opens it
 * and runs an accept loop on its own thread. stop closes it and the last accepted socket, which
 * makes a blocked accept or session throw IOException and so ends the loop. The listener's lock
 * guards both fields, which the loop thread shares.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.opp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;

import java.io.IOException;

/**
 * Listens for OPP connections from the device and receives each push on the listening thread, one
 * at a time, with a BluetoothOppObexServerSession that reports to the handler given to start.
 */
public class BluetoothOppRfcommListener {
	private final BluetoothAdapter mAdapter;
	private BluetoothServerSocket mServerSocket;
	private BluetoothSocket mSocket;

	public BluetoothOppRfcommListener(BluetoothAdapter adapter, Context context) {
		mAdapter = adapter;
	}

	public synchronized void start(final Handler handler) {
		// With no adapter, or while a server socket is held, start does nothing, so a started
		// listener keeps its one accept loop.
		if (mAdapter == null || mServerSocket != null)
			return;
		try {
			mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord("OBEX Object Push", ObexHelper.OPP_UUID);
		} catch (IOException e) {
			BTLogcat.getInstance().OppLog(1, "OPP listen failed: " + e);
			return;
		}
		// The thread keeps its own reference because stop sets the field to null.
		final BluetoothServerSocket serverSocket = mServerSocket;
		new Thread("OppRfcommListener") {
			@Override
			public void run() {
				try {
					while (true) {
						BluetoothSocket socket = serverSocket.accept();
						synchronized (BluetoothOppRfcommListener.this) {
							// Stored so that stop can also close the socket of the push in
							// progress.
							mSocket = socket;
						}
						new BluetoothOppObexServerSession(socket, handler).run();
					}
				} catch (IOException e) {
					BTLogcat.getInstance().OppLog(0, "OPP listener ended: " + e);
				}
			}
		}.start();
	}

	public synchronized void stop() {
		try {
			if (mServerSocket != null)
				mServerSocket.close();
			if (mSocket != null)
				mSocket.close();
		} catch (IOException e) {
			BTLogcat.getInstance().OppLog(1, "OPP listener close: " + e);
		}
		mServerSocket = null;
		mSocket = null;
	}
}
