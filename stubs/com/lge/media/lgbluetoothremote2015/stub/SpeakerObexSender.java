/*
 * Stand-in for the Bluetooth speaker's OPP side when it sends a file to the phone: a plain OBEX
 * PUT client. It writes its requests to one stream and reads the phone's answers from another;
 * whoever starts it attaches them to an OPP socket that the phone accepted (in tests, Robolectric's
 * shadow BluetoothSocket: getOutputStreamSink() in, getInputStreamFeeder() out). It connects, puts
 * the file (Name and Length, then its Body in packets the size both sides take, End-of-Body last)
 * and disconnects; cancelled, it aborts the put before its next packet.
 */
package com.lge.media.lgbluetoothremote2015.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class SpeakerObexSender extends Thread {
	private static final int MAX_PACKET = 0x1000;

	private final DataInputStream mIn;
	private final OutputStream mOut;
	private final String mName;
	private final byte[] mData;
	private volatile boolean mCancelled = false;
	private int mLastCode; // the phone's last answer

	public SpeakerObexSender(InputStream in, OutputStream out, String name, byte[] data) {
		super("SpeakerObexSender");
		mIn = new DataInputStream(in);
		mOut = out;
		mName = name;
		mData = data;
	}

	/** Stops the put before its next packet. */
	public void cancel() {
		mCancelled = true;
	}

	@Override
	public void run() {
		try {
			// CONNECT: version 1.0, no flags, our packet size; the answer gives the phone's
			byte[] answer = request(0x80, new byte[] { 0x10, 0, (byte) (MAX_PACKET >> 8), (byte) MAX_PACKET });
			int packet = mLastCode != 0xA0 ? 0 : Math.min(MAX_PACKET, ((answer[2] & 0xFF) << 8) | (answer[3] & 0xFF));
			ByteArrayOutputStream headers = new ByteArrayOutputStream();
			byte[] name = (mName + "\0").getBytes(Charset.forName("UTF-16BE"));
			header(headers, 0x01, name);
			headers.write(0xC3); // Length, four bytes
			for (int shift = 24; shift >= 0; shift -= 8)
				headers.write(mData.length >> shift);
			int sent = 0;
			while (mLastCode == 0xA0 || mLastCode == 0x90) {
				if (mCancelled) {
					request(0xFF, new byte[0]); // ABORT
					break;
				}
				int size = Math.min(mData.length - sent, packet - 3 - headers.size() - 3);
				byte[] body = new byte[size];
				System.arraycopy(mData, sent, body, 0, size);
				sent += size;
				header(headers, sent == mData.length ? 0x49 : 0x48, body); // End-of-Body, Body
				request(sent == mData.length ? 0x82 : 0x02, headers.toByteArray()); // PUT, final or not
				headers.reset();
				if (sent == mData.length)
					break;
			}
			request(0x81, new byte[0]); // DISCONNECT
		} catch (IOException e) {
			// the link was closed
		}
	}

	/** Sends a request and returns the fields after the answer's code and length. */
	private byte[] request(int opcode, byte[] data) throws IOException {
		SpeakerObexReceiver.writePacket(mOut, opcode, data);
		mLastCode = mIn.readUnsignedByte();
		byte[] answer = new byte[mIn.readUnsignedShort() - 3];
		mIn.readFully(answer);
		return answer;
	}

	private static void header(ByteArrayOutputStream out, int id, byte[] value) {
		out.write(id);
		out.write((value.length + 3) >> 8);
		out.write(value.length + 3);
		out.write(value, 0, value.length);
	}
}
