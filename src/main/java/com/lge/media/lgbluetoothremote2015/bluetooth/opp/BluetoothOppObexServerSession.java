/*
 * Reads OBEX packets from one socket on the thread that runs it, answering each packet, until
 * DISCONNECT or an I/O error. One share is received at a time. The first PUT packet creates mShare
 * and opens mFile, later packets append body bytes, and PUT_FINAL closes the file and clears
 * mShare. fail deletes a partial file on ABORT, on DISCONNECT or on error.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.opp;

import android.bluetooth.BluetoothSocket;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * OBEX server on an accepted OPP socket: it answers CONNECT and DISCONNECT and writes each PUT to
 * a file in the "bluetooth" folder of external storage. It reports MESSAGE_BLUETOOTH_RECEIVE_PACKET
 * (bytes so far in arg1, Length in arg2), MESSAGE_BLUETOOTH_RECEIVE_COMPLETE (the share, whose
 * mFilename is the file's path, in obj) and MESSAGE_BLUETOOTH_RECEIVE_FAIL (status in arg1, and for
 * STATUS_ERROR_SDCARD_FULL the needed bytes in arg2).
 */
public class BluetoothOppObexServerSession implements Runnable {
	private final BluetoothSocket mSocket;
	private final Handler mHandler;
	private BluetoothOppShareInfo mShare;
	private OutputStream mFile;

	public BluetoothOppObexServerSession(BluetoothSocket socket, Handler handler) {
		mSocket = socket;
		mHandler = handler;
	}

	@Override
	public void run() {
		try {
			InputStream in = mSocket.getInputStream();
			OutputStream out = mSocket.getOutputStream();
			while (true) {
				byte[] packet = ObexHelper.readPacket(in);
				// The first byte of each packet is the opcode.
				int code = packet[0] & 0xFF;
				if (code == ObexHelper.CONNECT) {
					// CONNECT is answered with the same CONNECT_FIELDS that the client session
					// sends.
					ObexHelper.writePacket(out, ObexHelper.RESPONSE_OK, ObexHelper.CONNECT_FIELDS);
				} else if (code == ObexHelper.DISCONNECT) {
					// A DISCONNECT in the middle of a file counts as a connection error. With no
					// share in progress, fail does nothing.
					fail(BluetoothOppShareInfo.STATUS_CONNECTION_ERROR);
					ObexHelper.writePacket(out, ObexHelper.RESPONSE_OK, new byte[0]);
					break;
				} else if (code == ObexHelper.ABORT) {
					// After ABORT the partial file is deleted, but the loop keeps reading, so a
					// new PUT can follow on the same connection.
					fail(BluetoothOppShareInfo.STATUS_CANCELED);
					ObexHelper.writePacket(out, ObexHelper.RESPONSE_OK, new byte[0]);
				} else if (code == ObexHelper.PUT || code == ObexHelper.PUT_FINAL) {
					ObexHelper.writePacket(out, receive(packet, code == ObexHelper.PUT_FINAL), new byte[0]);
				} else {
					// Unknown opcodes are refused without ending the session.
					ObexHelper.writePacket(out, ObexHelper.RESPONSE_NOT_IMPLEMENTED, new byte[0]);
				}
			}
		} catch (IOException e) {
			BTLogcat.getInstance().OppLog(1, "OPP receive ended: " + e);
			fail(BluetoothOppShareInfo.STATUS_CONNECTION_ERROR);
		} finally {
			try {
				mSocket.close();
			} catch (IOException e) {
				BTLogcat.getInstance().OppLog(1, "OPP socket close: " + e);
			}
		}
	}

	/** Handles one PUT packet and returns the response code. */
	private int receive(byte[] packet, boolean isFinal) throws IOException {
		// Headers start at offset 3, after the one-byte opcode and the two-byte packet length of
		// the OBEX framing.
		Map<Integer, byte[]> headers = ObexHelper.parseHeaders(packet, 3);
		if (mShare == null) {
			byte[] name = headers.get(ObexHelper.HEADER_NAME);
			byte[] length = headers.get(ObexHelper.HEADER_LENGTH);
			// Without a Length header, total is 0. The space check then passes, and progress
			// messages carry 0 as the total.
			int total = length != null ? (int) ObexHelper.toLong(length) : 0;
			File dir = new File(Environment.getExternalStorageDirectory(), "bluetooth");
			dir.mkdirs();
			// With a total of 5,000,000 and 4,000,000 usable bytes, the sender gets
			// ENTITY_TOO_LARGE and the handler gets RECEIVE_FAIL with arg2 5,000,000. mShare stays
			// null, so the next PUT packet runs the check again.
			if (total > dir.getUsableSpace()) {
				mHandler.obtainMessage(BTControllerService.MESSAGE_BLUETOOTH_RECEIVE_FAIL,
						BluetoothOppShareInfo.STATUS_ERROR_SDCARD_FULL, total).sendToTarget();
				return ObexHelper.RESPONSE_ENTITY_TOO_LARGE;
			}
			// Only the last element of the sent name is kept, so any folder parts in it are
			// dropped.
			String fileName = name != null ? new File(ObexHelper.toText(name)).getName() : "received";
			File file = new File(dir, fileName);
			// An existing name gets a numeric prefix. With song.mp3 and 1_song.mp3 present, the
			// new file becomes 2_song.mp3.
			for (int i = 1; file.exists(); i++)
				file = new File(dir, i + "_" + fileName);
			// mFilename holds the full path, which fail deletes and the complete message carries.
			// mUri is the file URI of the same file.
			mShare = new BluetoothOppShareInfo(0, Uri.fromFile(file).toString(), fileName, file.getPath(), "*/*", 1,
					mSocket.getRemoteDevice().getAddress(), 0, 2, BluetoothOppShareInfo.STATUS_RUNNING, total, 0,
					(int) System.currentTimeMillis(), false);
			mFile = new FileOutputStream(file);
		}
		// Body and End-of-Body are both written, in that order, so a packet carrying either one is
		// handled the same way.
		for (int id : new int[] { ObexHelper.HEADER_BODY, ObexHelper.HEADER_END_OF_BODY }) {
			byte[] body = headers.get(id);
			if (body == null)
				continue;
			mFile.write(body);
			mShare.mCurrentBytes += body.length;
			mHandler.obtainMessage(BTControllerService.MESSAGE_BLUETOOTH_RECEIVE_PACKET, mShare.mCurrentBytes,
					mShare.mTotalBytes).sendToTarget();
		}
		// Without the final bit, the peer is told to continue and the file stays open for the next
		// packet.
		if (!isFinal)
			return ObexHelper.RESPONSE_CONTINUE;
		mFile.close();
		mShare.mStatus = BluetoothOppShareInfo.STATUS_SUCCESS;
		mHandler.obtainMessage(BTControllerService.MESSAGE_BLUETOOTH_RECEIVE_COMPLETE, mShare).sendToTarget();
		// Clearing mShare lets the next PUT start a new file on the same connection.
		mShare = null;
		return ObexHelper.RESPONSE_OK;
	}

	/** Drops the file being received, if any, and reports the failure. */
	private void fail(int status) {
		if (mShare == null)
			return;
		try {
			if (mFile != null)
				mFile.close();
		} catch (IOException e) {
			BTLogcat.getInstance().OppLog(1, "OPP file close: " + e);
		}
		// The partial file is removed so that an interrupted transfer leaves no truncated file
		// behind.
		new File(mShare.mFilename).delete();
		mHandler.obtainMessage(BTControllerService.MESSAGE_BLUETOOTH_RECEIVE_FAIL, status, 0).sendToTarget();
		// Clearing mShare means a later DISCONNECT or error does not report the same share a
		// second time.
		mShare = null;
	}
}
