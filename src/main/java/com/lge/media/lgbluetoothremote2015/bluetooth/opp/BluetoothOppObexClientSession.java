package com.lge.media.lgbluetoothremote2015.bluetooth.opp;

import android.bluetooth.BluetoothSocket;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * OBEX client on a connected OPP socket. One thread connects, then pushes each share handed to
 * addShare with a PUT, and disconnects on stop. It alone reads and writes the socket. Packet
 * progress goes to the progress handler as MESSAGE_BLUETOOTH_SEND_FIRST_PACKET and
 * MESSAGE_BLUETOOTH_SEND_PACKET (bytes sent of the share in arg1, its size in arg2); a finished
 * share goes to the session handler as MSG_SHARE_COMPLETE, a broken link as MSG_SESSION_ERROR.
 */
public class BluetoothOppObexClientSession implements BluetoothOppObexSession {
	private final Context mContext;
	private final BluetoothSocket mSocket;
	private final Handler mProgressHandler;
	private Handler mCallback;
	private BluetoothOppShareInfo mShare;
	private volatile boolean mInterrupted = false;
	private InputStream mInput;
	private OutputStream mOutput;
	private int mMaxPacket = ObexHelper.MAX_PACKET;

	public BluetoothOppObexClientSession(Context context, BluetoothSocket socket, Handler progressHandler) {
		mContext = context;
		mSocket = socket;
		mProgressHandler = progressHandler;
	}

	@Override
	public void start(Handler handler) {
		mCallback = handler;
		new Thread("OppClientSession") {
			@Override
			public void run() {
				runSession();
			}
		}.start();
	}

	@Override
	public synchronized void addShare(BluetoothOppShareInfo share) {
		mShare = share;
		notifyAll();
	}

	@Override
	public void stop() {
		mInterrupted = true;
		unblock();
	}

	/** Wakes the session thread while it waits for a share. */
	@Override
	public synchronized void unblock() {
		notifyAll();
	}

	private void runSession() {
		BluetoothOppShareInfo share = null;
		try {
			mInput = mSocket.getInputStream();
			mOutput = mSocket.getOutputStream();
			byte[] response = request(ObexHelper.CONNECT, ObexHelper.CONNECT_FIELDS);
			if ((response[0] & 0xFF) != ObexHelper.RESPONSE_OK || response.length < 7)
				throw new IOException("OBEX connect refused");
			mMaxPacket = Math.min(mMaxPacket, ((response[5] & 0xFF) << 8) | (response[6] & 0xFF));
			while ((share = nextShare()) != null) {
				share.mStatus = sendShare(share);
				mCallback.obtainMessage(MSG_SHARE_COMPLETE, share).sendToTarget();
			}
			request(ObexHelper.DISCONNECT, new byte[0]);
		} catch (Exception e) {
			BTLogcat.getInstance().OppLog(1, "OPP session ended: " + e);
			if (!mInterrupted)
				mCallback.obtainMessage(MSG_SESSION_ERROR, share).sendToTarget();
		} finally {
			try {
				mSocket.close();
			} catch (IOException e) {
				BTLogcat.getInstance().OppLog(1, "OPP socket close: " + e);
			}
		}
	}

	private synchronized BluetoothOppShareInfo nextShare() throws InterruptedException {
		while (mShare == null && !mInterrupted)
			wait();
		BluetoothOppShareInfo share = mInterrupted ? null : mShare;
		mShare = null;
		return share;
	}

	private byte[] request(int code, byte[] data) throws IOException {
		ObexHelper.writePacket(mOutput, code, data);
		return ObexHelper.readPacket(mInput);
	}

	/** Pushes one share with Name and Length headers and returns its status. */
	private int sendShare(BluetoothOppShareInfo share) throws IOException {
		Uri uri = Uri.parse(share.mUri);
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			share.mTotalBytes = (int) new File(uri.getPath()).length();
		ByteArrayOutputStream headers = new ByteArrayOutputStream();
		ObexHelper.putText(headers, ObexHelper.HEADER_NAME, share.mHint != null ? share.mHint : uri.getLastPathSegment());
		ObexHelper.putInt(headers, ObexHelper.HEADER_LENGTH, share.mTotalBytes);
		PutOperation put = new PutOperation(headers);
		InputStream file = mContext.getContentResolver().openInputStream(uri);
		try {
			byte[] buffer = new byte[mMaxPacket];
			int n;
			while ((n = file.read(buffer)) > 0 && put.write(buffer, n)) {
				share.mCurrentBytes += n;
				mProgressHandler.obtainMessage(BTControllerService.MESSAGE_BLUETOOTH_SEND_PACKET, share.mCurrentBytes,
						share.mTotalBytes).sendToTarget();
			}
		} finally {
			file.close();
		}
		put.streamClosed(false);
		return ObexHelper.toStatus(put.mResponse);
	}

	/** One PUT request: body bytes collect until a packet is full, and closing sends End-of-Body. */
	private class PutOperation implements BaseStream {
		private final ByteArrayOutputStream mHeaders;
		private final ByteArrayOutputStream mBody = new ByteArrayOutputStream();
		private int mResponse = ObexHelper.RESPONSE_CONTINUE;
		private boolean mDone = false;
		private boolean mFirstSent = false;

		PutOperation(ByteArrayOutputStream headers) {
			mHeaders = headers;
		}

		/** Returns false once the peer has refused the PUT. */
		boolean write(byte[] b, int len) throws IOException {
			ensureOpen();
			ensureNotDone();
			int off = 0;
			while (off < len) {
				int n = Math.min(len - off, mMaxPacket - 6 - mHeaders.size() - mBody.size());
				mBody.write(b, off, n);
				off += n;
				if (off < len && !continueOperation(false, true))
					return false;
			}
			return true;
		}

		@Override
		public void ensureOpen() throws IOException {
			if (mInterrupted)
				throw new IOException("OPP session stopped");
		}

		@Override
		public void ensureNotDone() throws IOException {
			if (mDone)
				throw new IOException("PUT already finished");
		}

		@Override
		public boolean continueOperation(boolean inStream, boolean inRequest) throws IOException {
			sendPacket(ObexHelper.PUT, ObexHelper.HEADER_BODY);
			return mResponse == ObexHelper.RESPONSE_CONTINUE;
		}

		@Override
		public void streamClosed(boolean inStream) throws IOException {
			ensureOpen();
			ensureNotDone();
			mDone = true;
			if (mResponse == ObexHelper.RESPONSE_CONTINUE)
				sendPacket(ObexHelper.PUT_FINAL, ObexHelper.HEADER_END_OF_BODY);
		}

		/** Sends the waiting headers and body bytes in one packet and keeps the peer's answer. */
		private void sendPacket(int code, int bodyHeader) throws IOException {
			ObexHelper.putBytes(mHeaders, bodyHeader, mBody.toByteArray(), mBody.size());
			mBody.reset();
			mResponse = request(code, mHeaders.toByteArray())[0] & 0xFF;
			mHeaders.reset();
			if (!mFirstSent) {
				mFirstSent = true;
				mProgressHandler.sendEmptyMessage(BTControllerService.MESSAGE_BLUETOOTH_SEND_FIRST_PACKET);
			}
		}
	}
}
