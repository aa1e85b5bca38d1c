package com.lge.media.lgbluetoothremote2015.bluetooth.opp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * OBEX packet framing: an opcode or response code, a 2-byte big-endian length of the whole packet,
 * then the headers. A header's id tells its form by its top two bits: 00 text and 01 bytes, each
 * with a 2-byte length, 10 one byte, 11 four bytes.
 */
final class ObexHelper {
	static final UUID OPP_UUID = UUID.fromString("00001105-0000-1000-8000-00805f9b34fb");

	static final int CONNECT = 0x80;
	static final int DISCONNECT = 0x81;
	static final int PUT = 0x02;
	static final int PUT_FINAL = 0x82;
	static final int ABORT = 0xFF;

	static final int RESPONSE_CONTINUE = 0x90;
	static final int RESPONSE_OK = 0xA0;
	static final int RESPONSE_ENTITY_TOO_LARGE = 0xCD;
	static final int RESPONSE_NOT_IMPLEMENTED = 0xD1;

	static final int HEADER_NAME = 0x01;
	static final int HEADER_BODY = 0x48;
	static final int HEADER_END_OF_BODY = 0x49;
	static final int HEADER_LENGTH = 0xC3;

	static final int MAX_PACKET = 0xFFFE;
	/** Version 1.0, no flags, MAX_PACKET: the fields after the code of a CONNECT and its answer. */
	static final byte[] CONNECT_FIELDS = { 0x10, 0, (byte) (MAX_PACKET >> 8), (byte) MAX_PACKET };

	private static final Charset UTF_16BE = Charset.forName("UTF-16BE");

	private ObexHelper() {
	}

	static byte[] readPacket(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		int code = data.readUnsignedByte();
		int length = data.readUnsignedShort();
		byte[] packet = new byte[Math.max(length, 3)];
		packet[0] = (byte) code;
		packet[1] = (byte) (length >> 8);
		packet[2] = (byte) length;
		data.readFully(packet, 3, packet.length - 3);
		return packet;
	}

	static void writePacket(OutputStream out, int code, byte[] data) throws IOException {
		int length = 3 + data.length;
		byte[] packet = new byte[length];
		packet[0] = (byte) code;
		packet[1] = (byte) (length >> 8);
		packet[2] = (byte) length;
		System.arraycopy(data, 0, packet, 3, data.length);
		out.write(packet);
		out.flush();
	}

	static void putText(ByteArrayOutputStream out, int id, String text) {
		byte[] value = (text + "\0").getBytes(UTF_16BE);
		putBytes(out, id, value, value.length);
	}

	static void putBytes(ByteArrayOutputStream out, int id, byte[] value, int length) {
		out.write(id);
		out.write((length + 3) >> 8);
		out.write(length + 3);
		out.write(value, 0, length);
	}

	static void putInt(ByteArrayOutputStream out, int id, long value) {
		out.write(id);
		for (int shift = 24; shift >= 0; shift -= 8)
			out.write((int) (value >> shift));
	}

	/** Headers of a packet from offset on, by id; a value is the header's content alone. */
	static Map<Integer, byte[]> parseHeaders(byte[] packet, int offset) {
		Map<Integer, byte[]> headers = new HashMap<Integer, byte[]>();
		while (offset < packet.length) {
			int id = packet[offset] & 0xFF;
			int start = offset + 1;
			int end;
			switch (id >> 6) {
			case 2:
				end = start + 1;
				break;
			case 3:
				end = start + 4;
				break;
			default:
				start = offset + 3;
				end = offset + (((packet[offset + 1] & 0xFF) << 8) | (packet[offset + 2] & 0xFF));
				break;
			}
			headers.put(id, Arrays.copyOfRange(packet, start, Math.max(end, start)));
			offset = Math.max(end, start);
		}
		return headers;
	}

	/** A text header's value, without its closing null. */
	static String toText(byte[] value) {
		return new String(value, 0, Math.max(value.length - 2, 0), UTF_16BE);
	}

	static long toLong(byte[] value) {
		long result = 0;
		for (byte b : value)
			result = (result << 8) | (b & 0xFF);
		return result;
	}

	/** The HTTP-style status of a response code: 0xA0 gives 200, 0xC3 gives 403, 0xCD gives 413. */
	static int toStatus(int response) {
		return ((response & 0x70) >> 4) * 100 + (response & 0x0F);
	}
}
