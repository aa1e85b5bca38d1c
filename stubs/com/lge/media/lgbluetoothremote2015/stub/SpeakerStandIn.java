/*
 * Stand-in for the Bluetooth speaker that the app remote-controls over SPP. It reads the app's
 * frames ('A' 'T' major minor len payload... checksum, where the checksum is the two's complement
 * of the byte sum of len and the payload) from one stream and writes its replies, in the same
 * form, to another. Whoever starts it attaches those streams to the link; in tests that is
 * Robolectric's shadow BluetoothSocket (getOutputStreamSink() in, getInputStreamFeeder() out).
 * It answers the connect handshake (current function, status, supported modes and features,
 * firmware parts; the time sent last needs no answer) and then each command with the frame the app parses, from its own state:
 * function, volume, mute, sound effect and play state; with a status it also tells which sound
 * effects the function supports. Commands it does not know get no
 * reply, and firmware sent over SPP is not taken in.
 */
package com.lge.media.lgbluetoothremote2015.stub;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SpeakerStandIn extends Thread {
	private static final int FUNCTION_BLUETOOTH = 0x07;
	private static final int FUNCTION_AUX = 0x50;
	private static final int FUNCTION_FM = 0x81;
	/** Supported functions and the app's row for each in the feature list. */
	private static final int[][] FUNCTIONS = { { FUNCTION_BLUETOOTH, 0 }, { FUNCTION_AUX, 6 }, { FUNCTION_FM, 10 } };
	private static final int[] FEATURES = { 0 /* volume */, 2 /* equalizer */, 12 /* play pause */ };
	private static final int[] FM_FEATURES = { 7 /* frequency */, 8 /* preset */ };
	private static final int[] SOUND_EFFECTS = { 0, 1, 2 };
	private static final int FIRMWARE_PART_MAIN = 7;
	private static final int MAX_VOLUME = 40;

	private final String mModelName;
	private final InputStream mIn;
	private final OutputStream mOut;

	private int mFunction = FUNCTION_BLUETOOTH;
	private int mVolume = 8;
	private boolean mMute = false;
	private int mSoundEffect = 0;
	private boolean mPlaying = false;
	private int mFmFrequency = 9810; // 98.10 MHz

	public SpeakerStandIn(String modelName, InputStream in, OutputStream out) {
		super("SpeakerStandIn");
		mModelName = modelName;
		mIn = in;
		mOut = out;
	}

	/**
	 * Serves until the app's stream ends or breaks.
	 */
	@Override
	public void run() {
		try {
			while (true) {
				readFrame();
			}
		} catch (IOException e) {
			// link closed
		}
	}

	private int readByte() throws IOException {
		int b = mIn.read();
		if (b < 0)
			throw new EOFException();
		return b;
	}

	private void readFrame() throws IOException {
		int b = readByte();
		while (true) {
			if (b != 'A') {
				b = readByte();
			} else if ((b = readByte()) == 'T') {
				break;
			}
		}
		int major = readByte();
		int minor = readByte();
		int length = readByte();
		byte[] data = new byte[length];
		int sum = length;
		for (int i = 0; i < length; i++) {
			data[i] = (byte) readByte();
			sum += data[i];
		}
		if (((sum + readByte()) & 0xFF) == 0)
			handle(major, minor, data);
	}

	private void send(int major, int minor, byte... data) throws IOException {
		byte[] frame = new byte[data.length + 6];
		frame[0] = 'A';
		frame[1] = 'T';
		frame[2] = (byte) major;
		frame[3] = (byte) minor;
		frame[4] = (byte) data.length;
		byte sum = (byte) data.length;
		for (int i = 0; i < data.length; i++) {
			frame[5 + i] = data[i];
			sum += data[i];
		}
		frame[data.length + 5] = (byte) -sum;
		mOut.write(frame);
		mOut.flush();
	}

	private void handle(int major, int minor, byte[] data) throws IOException {
		switch (major) {
		case 0: // general
			switch (minor) {
			case 1: // set function
				if (data.length == 1 && featureRow(data[0] & 0xFF) >= 0)
					mFunction = data[0] & 0xFF;
				send(0, 11, (byte) mFunction);
				break;
			case 4: // supported functions
				byte[] functions = new byte[FUNCTIONS.length];
				for (int i = 0; i < FUNCTIONS.length; i++)
					functions[i] = (byte) FUNCTIONS[i][0];
				send(0, 4, functions);
				break;
			case 6: // supported features
				send(0, 6, featureList());
				break;
			case 11: // current function
				send(0, 11, (byte) mFunction);
				break;
			case 22: // emergency check: running normally
				send(0, 22, (byte) 0);
				break;
			}
			break;
		case 12: // firmware
			if (minor == 0) {
				// chip type 0, one part (MAIN), ignore-disable off
				send(12, 0, (byte) 0, (byte) (1 << FIRMWARE_PART_MAIN), (byte) 0);
			} else if (minor == 1 && data.length == 2 && data[0] == FIRMWARE_PART_MAIN) {
				send(12, 1, firmwareImageInfo(data[1]));
			}
			break;
		default: // a function's own commands; the time (13, 8) and others need no answer
			if (featureRow(major) >= 0)
				handleFunctionCommand(major, minor, data);
			break;
		}
	}

	private void handleFunctionCommand(int major, int minor, byte[] data) throws IOException {
		switch (minor) {
		case 0: // volume up
		case 13:
			mVolume = Math.min(MAX_VOLUME, mVolume + 1);
			send(major, 2, (byte) MAX_VOLUME, (byte) mVolume);
			break;
		case 1: // volume down
		case 14:
			mVolume = Math.max(0, mVolume - 1);
			send(major, 2, (byte) MAX_VOLUME, (byte) mVolume);
			break;
		case 2: // volume: max, value
			if (data.length == 2)
				mVolume = Math.max(0, Math.min(MAX_VOLUME, data[1]));
			send(major, 2, (byte) MAX_VOLUME, (byte) mVolume);
			break;
		case 3: // status, followed by the sound effects this function supports
			send(major, 3, status(major));
			send(major, 31, supportedSoundEffects());
			break;
		case 10: // play: 0 is success
			mPlaying = true;
			send(major, 10, (byte) 0);
			break;
		case 11: // pause: 1 is success
			mPlaying = false;
			send(major, 11, (byte) 1);
			break;
		case 12: // stop
			mPlaying = false;
			send(major, 12);
			break;
		case 29: // mute
			if (data.length == 1)
				mMute = data[0] != 0;
			send(major, 29, (byte) (mMute ? 1 : 0));
			break;
		case 31: // sound effect: 0, index
			if (data.length == 2 && data[0] == 0) {
				mSoundEffect = data[1] & 0xFF;
				send(major, 31, (byte) 0, (byte) mSoundEffect);
			}
			break;
		case 49: // tuner frequency: no preset, then the digits
			if (major == FUNCTION_FM)
				send(major, 49, concat(new byte[] { 0, 0 }, String.format("%05d0", mFmFrequency).getBytes("US-ASCII")));
			break;
		}
	}

	private static int featureRow(int function) {
		for (int[] entry : FUNCTIONS) {
			if (entry[0] == function)
				return entry[1];
		}
		return -1;
	}

	/**
	 * 65 bytes: flags (firmware update), sleep, power off, two spare bytes, then four feature bytes
	 * per function row, highest feature first. Byte 45 also gives the FM step of 100 kHz.
	 */
	private static byte[] featureList() {
		byte[] list = new byte[65];
		list[0] = 0x04;
		for (int[] entry : FUNCTIONS) {
			for (int feature : FEATURES)
				setFeature(list, entry[1], feature);
			if (entry[0] == FUNCTION_FM) {
				for (int feature : FM_FEATURES)
					setFeature(list, entry[1], feature);
			}
		}
		list[45] |= 100;
		return list;
	}

	private static void setFeature(byte[] list, int row, int feature) {
		list[5 + 4 * row + 3 - feature / 8] |= 1 << (feature % 8);
	}

	/**
	 * 17 bytes: play state, mute, max volume, volume, four spare bytes, repeat, shuffle, disk type,
	 * then for FM the frequency as five digits, e.g. "09810" for 98.10 MHz.
	 */
	private byte[] status(int major) throws IOException {
		byte[] status = new byte[17];
		status[0] = (byte) (mPlaying ? 1 : 2);
		status[1] = (byte) (mMute ? 1 : 0);
		status[2] = (byte) MAX_VOLUME;
		status[3] = (byte) mVolume;
		if (major == FUNCTION_FM)
			System.arraycopy(String.format("%05d", mFmFrequency).getBytes("US-ASCII"), 0, status, 11, 5);
		return status;
	}

	/**
	 * 9 bytes: kind 2, then a bit per effect, effect 0 in bit 0 of the last byte.
	 */
	private static byte[] supportedSoundEffects() {
		byte[] supported = new byte[9];
		supported[0] = 2;
		for (int effect : SOUND_EFFECTS)
			supported[8 - effect / 8] |= 1 << (effect % 8);
		return supported;
	}

	/**
	 * 100 bytes: part, the echoed request value, plain text, then six length-prefixed fields in
	 * 16-byte slots (product, device, model, part name, version, country) and the completion
	 * response flag last.
	 */
	private byte[] firmwareImageInfo(byte echo) throws IOException {
		byte[] info = new byte[100];
		info[0] = FIRMWARE_PART_MAIN;
		info[1] = echo;
		String[] fields = { "SPK-01", "SPEAKER", mModelName, "MAIN", "1.00", "EU" };
		for (int i = 0; i < fields.length; i++) {
			byte[] text = fields[i].getBytes("US-ASCII");
			int length = Math.min(text.length, 15);
			info[3 + 16 * i] = (byte) length;
			System.arraycopy(text, 0, info, 4 + 16 * i, length);
		}
		return info;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] joined = new byte[a.length + b.length];
		System.arraycopy(a, 0, joined, 0, a.length);
		System.arraycopy(b, 0, joined, a.length, b.length);
		return joined;
	}
}
