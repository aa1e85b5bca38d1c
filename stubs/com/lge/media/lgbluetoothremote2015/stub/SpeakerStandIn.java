/*
 * Stand-in for the Bluetooth speaker that the app remote-controls over SPP. It reads the app's
 * frames ('A' 'T' major minor len payload... checksum, where the checksum is the two's complement
 * of the byte sum of len and the payload) from one stream and writes its replies, in the same
 * form, to another. Whoever starts it attaches those streams to the link; in tests that is
 * Robolectric's shadow BluetoothSocket (getOutputStreamSink() in, getInputStreamFeeder() out).
 *
 * It answers the connect handshake (current function, status, supported modes and features,
 * firmware parts; the time sent last needs no answer), then each command with the frame the app
 * parses, from its own state: function, volume, mute, play state and sound effect (with a status
 * it also tells which sound effects the function supports); the phone that holds main control;
 * the FM frequency, stepped and recalled, with its presets; user EQ and tone control levels; TWS
 * with a second speaker; DJ mode on AUX (effect, pro mode, tempo); the LED pattern; the multi
 * jukebox's shared playlist and its users; multi play and stereo play with other speakers; the
 * lighting effect's colour set; the folders of a USB stick and the tracks of an audio CD; the
 * alarm and the sleep timer (settings, major 13). In a firmware update it is ready for each
 * image announced, then flashing and updated once all are in; its sound capsule takes files over
 * OPP up to the size it tells, ready for each file announced and done once all are in. Commands
 * it does not know get no reply, and firmware sent over SPP is not taken in.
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
	private static final int FUNCTION_USB = 0x40;
	private static final int FUNCTION_CD = 0x10;
	private static final int FUNCTION_SOUND_CAPSULE = 0x0A; // takes files over OPP, has no feature row
	private static final int SOUND_CAPSULE_MAX_SIZE = 64 * 1024;
	/** Supported functions and the app's row for each in the feature list. */
	private static final int[][] FUNCTIONS = { { FUNCTION_BLUETOOTH, 0 }, { FUNCTION_CD, 1 }, { FUNCTION_USB, 4 }, { FUNCTION_AUX, 6 },
			{ FUNCTION_FM, 10 } };
	/** The USB stick's folders: name, path and number of files. */
	/** The audio CD's tracks. */
	private static final String[] CD_TRACKS = { "Track 01", "Track 02", "Track 03" };
	private static final String[][] USB_FOLDERS = { { "Music", "/Music", "3" }, { "Podcasts", "/Podcasts", "1" } };
	private static final int[] FEATURES = { 0 /* volume */, 2 /* equalizer */, 12 /* play pause */ };
	private static final int[] FM_FEATURES = { 7 /* frequency */, 8 /* preset */ };
	private static final int[] AUX_FEATURES = { 21 /* DJ effect */, 22 /* DJ pro */ };
	private static final int[] SOUND_EFFECTS = { 0, 1, 2 };
	private static final int FIRMWARE_PART_MAIN = 7;
	private static final int MAX_VOLUME = 40;
	private static final int MAX_PRESETS = 20;
	private static final int[] LED_PATTERNS = { 0, 1, 2, 6 };

	private final String mModelName;
	private final InputStream mIn;
	private final OutputStream mOut;

	private int mFunction = FUNCTION_BLUETOOTH;
	private int mVolume = 8;
	private boolean mMute = false;
	private int mSoundEffect = 0;
	private boolean mPlaying = false;
	private int mFmFrequency = 9810; // 98.10 MHz
	private byte[] mAlarm = null; // as the app last set it
	private int mSleepMinutes = 0;
	private final java.util.List<Integer> mPresets = new java.util.ArrayList<Integer>(); // frequency of preset i + 1
	private byte[] mMainApp = new byte[6]; // address of the phone holding main control
	private int mLedPattern = 0;
	private int mDjEffect = 255;
	private final byte[] mDjEffectValues = new byte[4];
	private int mDjProMode = 0;
	private final byte[] mTempo = { 100, 100 };
	private static final String TWS_SECOND_SPEAKER = "LG Speaker 2";
	private boolean mTwsOn = false;
	private boolean mTwsStereo = false;
	private final byte[] mUserEq = new byte[3]; // bass, mid, treble, -5..5
	private final byte[] mToneControl = new byte[2]; // bass, treble, -5..5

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
				byte[] functions = new byte[FUNCTIONS.length + 1];
				for (int i = 0; i < FUNCTIONS.length; i++)
					functions[i] = (byte) FUNCTIONS[i][0];
				functions[FUNCTIONS.length] = FUNCTION_SOUND_CAPSULE;
				send(0, 4, functions);
				break;
			case 6: // supported features
				send(0, 6, featureList());
				break;
			case 7: // storage status of a storage function: USB stick and audio CD (disk type 0) are in and readable (2)
				if (data.length == 1 && (data[0] & 0xFF) == FUNCTION_USB)
					send(0, 7, (byte) FUNCTION_USB, (byte) 2);
				else if (data.length == 1 && data[0] == FUNCTION_CD)
					send(0, 7, (byte) FUNCTION_CD, (byte) 2, (byte) 0);
				break;
			case 11: // current function
				send(0, 11, (byte) mFunction);
				break;
			case 20: // main control: 1 and the asking phone's address; the reply names the holder
				if (data.length == 7 && data[0] == 1)
					mMainApp = java.util.Arrays.copyOfRange(data, 1, 7);
				send(0, 20, mMainApp);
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
			} else if (minor == 2 && data.length == 3 && data[0] == 2) {
				// an image of this part comes next (over OPP): ready to receive it
				send(12, 2, (byte) 2, data[1]);
			} else if (minor == 2 && data.length == 1 && data[0] == 3) {
				// every image is in: flashing, then updated
				send(12, 2, (byte) 3);
				send(12, 4);
			}
			break;
		case 13: // settings
			handleSetting(minor, data);
			break;
		case FUNCTION_SOUND_CAPSULE:
			if (minor == 75) // state 0 and the largest file it takes, big-endian
				send(major, 75, (byte) 0, (byte) (SOUND_CAPSULE_MAX_SIZE >> 24), (byte) (SOUND_CAPSULE_MAX_SIZE >> 16),
						(byte) (SOUND_CAPSULE_MAX_SIZE >> 8), (byte) SOUND_CAPSULE_MAX_SIZE);
			break;
		case 14: // file send: 0 is ready for the file announced (type 0, count, index), 1 is all in
			if ((minor == 0 && data.length == 3 && data[0] == 0) || minor == 1)
				send(14, minor, (byte) 0);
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
		case 10: // play: 0 is success; on the CD a track index picks the track, told as playing index (from 1)
			mPlaying = true;
			send(major, 10, (byte) 0);
			if (major == FUNCTION_CD && data.length == 2)
				send(major, 21, (byte) 8, data[0], (byte) (data[1] + 1), (byte) 0, (byte) 1);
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
		case 31: // sound effect: 0, index; user EQ: 1, bass, mid, treble; tone control: 3, bass, treble
			if (data.length == 2 && data[0] == 0) {
				mSoundEffect = data[1] & 0xFF;
				send(major, 31, (byte) 0, (byte) mSoundEffect);
			} else if (data.length == 4 && data[0] == 1) {
				System.arraycopy(data, 1, mUserEq, 0, 3);
				send(major, 31, (byte) 1, mUserEq[0], mUserEq[1], mUserEq[2]);
			} else if (data.length == 3 && data[0] == 3) {
				System.arraycopy(data, 1, mToneControl, 0, 2);
				send(major, 31, (byte) 3, mToneControl[0], mToneControl[1]);
			}
			break;
		case 5: // next / previous track: on FM a step of 100 kHz up or down
		case 6:
		case 56: // preset recall: number
			if (major != FUNCTION_FM)
				break;
			if (minor == 56 && data.length == 1 && data[0] >= 1 && data[0] <= mPresets.size())
				mFmFrequency = mPresets.get(data[0] - 1);
			else if (minor != 56)
				mFmFrequency = Math.max(8750, Math.min(10800, mFmFrequency + (minor == 5 ? 10 : -10)));
			// fall through: the tuner frequency follows
		case 49: // tuner frequency: preset flag and number, then the digits
			if (major == FUNCTION_FM) {
				int preset = mPresets.indexOf(mFmFrequency) + 1;
				send(major, 49, concat(new byte[] { (byte) (preset > 0 ? 1 : 0), (byte) preset },
						String.format("%05d0", mFmFrequency).getBytes("US-ASCII")));
			}
			break;
		case 50: // preset list: one frame per preset (1, number, digits), or (0, 0) for none
			if (major != FUNCTION_FM)
				break;
			for (int i = 0; i < mPresets.size(); i++)
				send(major, 50, preset(1, i + 1, mPresets.get(i)));
			if (mPresets.isEmpty())
				send(major, 50, (byte) 0, (byte) 0);
			break;
		case 54: // store the frequency: 0, number, digits; 1 when full
			if (major != FUNCTION_FM)
				break;
			if (mPresets.size() >= MAX_PRESETS) {
				send(major, 54, (byte) 1, (byte) 0);
			} else {
				mPresets.add(mFmFrequency);
				send(major, 54, preset(0, mPresets.size(), mFmFrequency));
			}
			break;
		case 55: // clear all presets: 0 is success
			if (major == FUNCTION_FM) {
				mPresets.clear();
				send(major, 55, (byte) 0);
			}
			break;
		case 21: // file list: (3, first index) asks for the CD's tracks, (2, first index) for the
			// USB folders; the count, then a frame per track or folder
			if (major == FUNCTION_CD && data.length == 3 && data[0] == 3) {
				send(major, 21, (byte) 1, (byte) 0, (byte) CD_TRACKS.length);
				for (int i = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF); i < CD_TRACKS.length; i++)
					send(major, 21, concat(new byte[] { 3, 0, (byte) i, 0 }, CD_TRACKS[i].getBytes("US-ASCII")));
			}
			if (major != FUNCTION_USB || data.length != 3 || data[0] != 2)
				break;
			send(major, 21, (byte) 0, (byte) 0, (byte) USB_FOLDERS.length);
			for (int i = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF); i < USB_FOLDERS.length; i++) {
				byte[] name = USB_FOLDERS[i][0].getBytes("US-ASCII");
				byte[] path = USB_FOLDERS[i][1].getBytes("US-ASCII");
				byte[] head = { 2, 0, (byte) i, 0, (byte) Integer.parseInt(USB_FOLDERS[i][2]), 0, (byte) name.length };
				send(major, 21, concat(concat(head, name), concat(new byte[] { 0, (byte) path.length }, path)));
			}
			break;
		case 42: // DJ effect: mode (255 off), then a value 0..15 per effect
			if (data.length == 5) {
				mDjEffect = data[0] & 0xFF;
				System.arraycopy(data, 1, mDjEffectValues, 0, 4);
			}
			send(major, 42, concat(new byte[] { (byte) mDjEffect }, mDjEffectValues));
			break;
		case 43: // DJ pro: mode, then a bit for the sound played
			if (data.length == 2)
				mDjProMode = data[0] & 0xFF;
			send(major, 43, (byte) mDjProMode, (byte) 0);
			break;
		case 46: // tempo: left, right
			if (data.length == 2)
				System.arraycopy(data, 0, mTempo, 0, 2);
			send(major, 46, mTempo);
			break;
		case 72: // TWS: on (1) or off (0), then mode 0 dual or 1 L/R stereo; the reply names the second speaker
			if (data.length == 2) {
				mTwsOn = data[0] == 1;
				mTwsStereo = data[1] != 0;
			}
			byte[] name = mTwsOn ? TWS_SECOND_SPEAKER.getBytes("US-ASCII") : new byte[2];
			send(major, 72, concat(new byte[] { (byte) (mTwsOn ? 1 : 0), (byte) (mTwsStereo ? 1 : 0), 0,
					(byte) (mTwsOn ? name.length : 0) }, name));
			break;
		case 73: // LED pattern: (0, index) sets it; (1) asks which are supported
			if (data.length == 2 && data[0] == 0)
				mLedPattern = data[1] & 0xFF;
			if (data.length == 1 && data[0] == 1) {
				int bits = 0;
				for (int pattern : LED_PATTERNS)
					bits |= 1 << pattern;
				send(major, 73, (byte) 1, (byte) (bits >> 8), (byte) bits);
			} else {
				send(major, 73, (byte) 0, (byte) mLedPattern);
			}
			break;
		case 62: // multi jukebox
		case 63: // multi play: (0, on) turns it on or off; (1, count, addresses) connects those speakers
		case 64: // stereo play: (1, address, name length, name) pairs, this one left; (2) swaps; (0) ends
		case 65: // lighting effect: colour set
			handleGroupCommand(major, minor, data);
			break;
		}
	}

	// ---- Multi jukebox, group play and lighting effect ----
	private static final byte[] GUEST_PHONE = { 0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC };
	/**
	 * The jukebox playlist, each item as sent after index and total: owner, id, copy, duration,
	 * title. It starts with a track of a guest phone that has joined.
	 */
	private final java.util.List<byte[]> mJukeBox = new java.util.ArrayList<byte[]>(java.util.Collections.singletonList(
			concat(GUEST_PHONE, concat(new byte[] { 0, 0, 0, 1, 0, 5 }, "03:00Sunrise - Guest Band".getBytes(java.nio.charset.StandardCharsets.UTF_8)))));
	/** The phones that joined, each as the users frame carries it: address, icon, name length, name. */
	private final java.util.List<byte[]> mJukeBoxUsers = new java.util.ArrayList<byte[]>(java.util.Collections.singletonList(
			concat(GUEST_PHONE, concat(new byte[] { 0, 11 }, "Guest Phone".getBytes(java.nio.charset.StandardCharsets.UTF_8)))));
	private int[] mJukeBoxChange; // remove count, start, insert count of the change being sent
	private final java.util.List<byte[]> mJukeBoxInserts = new java.util.ArrayList<byte[]>();
	private int mJukeBoxTrack = -1;
	private int mJukeBoxRepeat = 0;
	private int mJukeBoxShuffle = 0;
	private boolean mMultiPlayOn = false;
	private final java.util.List<byte[]> mMultiPlaySpeakers = new java.util.ArrayList<byte[]>();
	private byte[] mStereoPartner = null; // address, name length, name
	private boolean mStereoLeft = true;
	private int mLightingColor = 0;

	/**
	 * Jukebox (62), by group and command: join (0, 1) is answered with mode, users, playlist and
	 * status; a request (1, 2) with the edit reply (granted); a change (1, 4:
	 * remove count, start, insert count) asks for the items (1, 6) and, once they are in (1, 5:
	 * index, total, item), reports the new playlist; user info (2, 1: 255, address, icon, 1, name
	 * length, name) joins or renames a user; control (3, 1: play, track, repeat, shuffle; 255 keeps
	 * one) is answered with the status. The play time (3, 2) needs no answer.
	 */
	private void handleGroupCommand(int major, int minor, byte[] data) throws IOException {
		if (minor == 62 && data.length >= 2) {
			switch (data[0] << 8 | data[1]) {
			case 0x0001:
				send(major, 62, (byte) 0, (byte) 1, (byte) 1, (byte) 0);
				sendJukeBoxUsers(major);
				sendJukeBox(major);
				sendJukeBoxStatus(major);
				break;
			case 0x0102:
				send(major, 62, (byte) 1, (byte) 3, (byte) 0);
				break;
			case 0x0104:
				if (data.length == 5) {
					mJukeBoxChange = new int[] { data[2] & 0xFF, data[3] & 0xFF, data[4] & 0xFF };
					mJukeBoxInserts.clear();
					if (mJukeBoxChange[2] == 0)
						applyJukeBoxChange(major);
					else
						send(major, 62, (byte) 1, (byte) 6, (byte) 0);
				}
				break;
			case 0x0105:
				if (mJukeBoxChange != null && data.length > 4) {
					mJukeBoxInserts.add(java.util.Arrays.copyOfRange(data, 4, data.length));
					if (mJukeBoxInserts.size() == mJukeBoxChange[2])
						applyJukeBoxChange(major);
				}
				break;
			case 0x0201:
				if (data.length >= 12 && data.length == 12 + (data[11] & 0xFF)) {
					byte[] user = concat(java.util.Arrays.copyOfRange(data, 3, 10), java.util.Arrays.copyOfRange(data, 11, data.length));
					for (java.util.Iterator<byte[]> it = mJukeBoxUsers.iterator(); it.hasNext();)
						if (java.util.Arrays.equals(java.util.Arrays.copyOf(it.next(), 6), java.util.Arrays.copyOf(user, 6)))
							it.remove();
					mJukeBoxUsers.add(user);
					sendJukeBoxUsers(major);
				}
				break;
			case 0x0301:
				if (data.length == 6) {
					if ((data[2] & 0xFF) != 255)
						mPlaying = data[2] == 1;
					if ((data[3] & 0xFF) != 255 && (data[3] & 0xFF) < mJukeBox.size())
						mJukeBoxTrack = data[3] & 0xFF;
					if ((data[4] & 0xFF) != 255)
						mJukeBoxRepeat = data[4];
					if ((data[5] & 0xFF) != 255)
						mJukeBoxShuffle = data[5];
					sendJukeBoxStatus(major);
				}
				break;
			}
		} else if (minor == 63) {
			if (data.length == 2 && data[0] == 0) {
				mMultiPlayOn = data[1] == 1;
				if (!mMultiPlayOn)
					mMultiPlaySpeakers.clear();
			} else if (data.length >= 2 && data[0] == 1 && mMultiPlayOn && data.length == 2 + 6 * (data[1] & 0xFF)) {
				for (int i = 0; i < (data[1] & 0xFF); i++)
					mMultiPlaySpeakers.add(java.util.Arrays.copyOfRange(data, 2 + 6 * i, 8 + 6 * i));
			}
			byte[] reply = { (byte) (mMultiPlayOn ? 1 : 0), (byte) mMultiPlaySpeakers.size() };
			for (byte[] speaker : mMultiPlaySpeakers)
				reply = concat(reply, speaker);
			send(major, 63, reply);
		} else if (minor == 64) {
			if (data.length >= 8 && data[0] == 1 && data.length == 8 + (data[7] & 0xFF)) {
				mStereoPartner = java.util.Arrays.copyOfRange(data, 1, data.length);
				mStereoLeft = true;
			} else if (data.length == 1 && data[0] == 2 && mStereoPartner != null) {
				mStereoLeft = !mStereoLeft;
			} else if (data.length == 1 && data[0] == 0) {
				mStereoPartner = null;
			}
			send(major, 64, mStereoPartner == null ? new byte[] { 0 }
					: concat(new byte[] { 1, (byte) (mStereoLeft ? 0 : 1) }, mStereoPartner));
		} else if (minor == 65 && data.length == 1) {
			mLightingColor = data[0] & 0xFF;
			send(major, 65, (byte) mLightingColor);
		}
	}

	private void applyJukeBoxChange(int major) throws IOException {
		int start = Math.min(mJukeBoxChange[1], mJukeBox.size());
		for (int i = 0; i < mJukeBoxChange[0] && start < mJukeBox.size(); i++)
			mJukeBox.remove(start);
		mJukeBox.addAll(start, mJukeBoxInserts);
		mJukeBoxChange = null;
		mJukeBoxInserts.clear();
		if (mJukeBoxTrack >= mJukeBox.size())
			mJukeBoxTrack = mJukeBox.isEmpty() ? -1 : 0;
		sendJukeBox(major);
		sendJukeBoxStatus(major);
	}

	private void sendJukeBox(int major) throws IOException {
		if (mJukeBox.isEmpty())
			send(major, 62, (byte) 1, (byte) 1, (byte) 0, (byte) 0);
		for (int i = 0; i < mJukeBox.size(); i++)
			send(major, 62, concat(new byte[] { 1, 1, (byte) i, (byte) mJukeBox.size() }, mJukeBox.get(i)));
	}

	private void sendJukeBoxUsers(int major) throws IOException {
		byte[] frame = { 2, 2, (byte) mJukeBoxUsers.size() };
		for (byte[] user : mJukeBoxUsers)
			frame = concat(frame, user);
		send(major, 62, frame);
	}

	private void sendJukeBoxStatus(int major) throws IOException {
		send(major, 62, (byte) 3, (byte) 3, (byte) mJukeBoxTrack, (byte) (mPlaying ? 1 : 0), (byte) mJukeBoxRepeat, (byte) mJukeBoxShuffle);
	}

	private static byte[] preset(int first, int number, int frequency) throws IOException {
		return concat(new byte[] { (byte) first, (byte) number }, String.format("%05d", frequency).getBytes("US-ASCII"));
	}

	/**
	 * Alarm (12): the app's eight bytes (set flag, on, hour, minute, source, max volume, volume,
	 * 127); a set flag of 1 stores it, and the reply is the stored alarm. Alarm sources (13): the
	 * functions. Sleep (20): on/off and minutes. The time (8) needs no answer.
	 */
	private void handleSetting(int minor, byte[] data) throws IOException {
		switch (minor) {
		case 12:
			if (data.length == 8 && data[0] == 1)
				mAlarm = data.clone();
			if (mAlarm != null)
				send(13, 12, mAlarm);
			break;
		case 13: // alarm sources: the functions that can wake
			send(13, 13, (byte) FUNCTION_AUX, (byte) FUNCTION_FM);
			break;
		case 20:
			if (data.length == 2)
				mSleepMinutes = data[0] == 1 ? data[1] & 0xFF : 0;
			send(13, 20, (byte) (mSleepMinutes > 0 ? 1 : 0), (byte) mSleepMinutes);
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
		list[0] |= 0x01; // alarm
		list[1] |= 0x01; // sleep
		for (int[] entry : FUNCTIONS) {
			for (int feature : FEATURES)
				setFeature(list, entry[1], feature);
			if (entry[0] == FUNCTION_FM) {
				for (int feature : FM_FEATURES)
					setFeature(list, entry[1], feature);
			}
			if (entry[0] == FUNCTION_AUX) {
				for (int feature : AUX_FEATURES)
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
