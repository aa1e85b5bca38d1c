/*
 * Stand-in for the Bluetooth speaker's OPP side: a plain OBEX receiver. It reads the app's OBEX
 * requests from one stream and writes its answers to another; whoever starts it attaches them to
 * the OPP socket (in tests, Robolectric's shadow BluetoothSocket: getOutputStreamSink() in,
 * getInputStreamFeeder() out). It answers CONNECT, PUT and DISCONNECT, and keeps the bytes of each
 * file pushed to it under the file's Name header.
 */
package com.lge.media.lgbluetoothremote2015.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class SpeakerObexReceiver extends Thread {
	private static final int MAX_PACKET = 0x1000;

	private final DataInputStream mIn;
	private final OutputStream mOut;
	private final Map<String, byte[]> mFiles = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

	public SpeakerObexReceiver(InputStream in, OutputStream out) {
		super("SpeakerObexReceiver");
		mIn = new DataInputStream(in);
		mOut = out;
	}

	/** The received files by name, in order of arrival. */
	public Map<String, byte[]> getReceivedFiles() {
		return mFiles;
	}

	@Override
	public void run() {
		String name = null;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			while (true) {
				int opcode = mIn.readUnsignedByte();
				byte[] data = new byte[mIn.readUnsignedShort() - 3];
				mIn.readFully(data);
				switch (opcode) {
				case 0x80: // CONNECT: version 1.0, no flags, our packet size
					answer(0xA0, new byte[] { 0x10, 0, (byte) (MAX_PACKET >> 8), (byte) MAX_PACKET });
					break;
				case 0x81: // DISCONNECT
					answer(0xA0, new byte[0]);
					return;
				case 0x02: // PUT
				case 0x82: // PUT, final packet
					for (int i = 0; i < data.length;) {
						int id = data[i] & 0xFF;
						if (id >> 6 == 2) {
							i += 2;
							continue;
						}
						if (id >> 6 == 3) {
							i += 5;
							continue;
						}
						int end = i + (((data[i + 1] & 0xFF) << 8) | (data[i + 2] & 0xFF));
						if (id == 0x01) // Name: UTF-16 text ending in a null character
							name = new String(data, i + 3, Math.max(end - i - 5, 0), Charset.forName("UTF-16BE"));
						else if (id == 0x48 || id == 0x49) // Body, End-of-Body
							body.write(data, i + 3, end - i - 3);
						i = end;
					}
					if (opcode == 0x82) {
						mFiles.put(name, body.toByteArray());
						name = null;
						body.reset();
						answer(0xA0, new byte[0]);
					} else {
						answer(0x90, new byte[0]);
					}
					break;
				case 0xFF: // ABORT
					name = null;
					body.reset();
					answer(0xA0, new byte[0]);
					break;
				default:
					answer(0xD1, new byte[0]); // Not Implemented
					break;
				}
			}
		} catch (IOException e) {
			// the link was closed
		}
	}

	private void answer(int code, byte[] data) throws IOException {
		writePacket(mOut, code, data);
	}

	/** Writes an OBEX packet, a request or an answer: its code, its whole length in two bytes, then its fields. */
	static void writePacket(OutputStream out, int code, byte[] data) throws IOException {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.write(code);
		packet.write((data.length + 3) >> 8);
		packet.write(data.length + 3);
		packet.write(data);
		out.write(packet.toByteArray());
		out.flush();
	}
}
