/*
 * Stand-in for the Bluetooth speaker that the app remote-controls over SPP. It reads the app's
 * frames ('A' 'T' major minor len payload... checksum, where the checksum is the two's complement
 * of the byte sum of len and the payload) from one stream and writes its replies, in the same
 * form, to another. Whoever starts it attaches those streams to the link; in tests that is
 * Robolectric's shadow BluetoothSocket (getOutputStreamSink() in, getInputStreamFeeder() out).
 *
 * It is started with a model name. MODEL_FULL announces every feature the app reads: the extended
 * feature list (beep, battery saving, volume bar; user EQ, DJ mix, crossfade, a file sent to the
 * phone, party mode, TWS, LED pattern, night mode; the tempo), sound effects and DJ effect, pro and
 * scratch on its playing functions, recording on FM and CD, copying on CD and the USB sticks, and
 * power off; its firmware goes over OPP. MODEL_BASIC announces fewer (no extended list, no power
 * off, no sound effect or scratch, no recording or copying, DJ on AUX only) and takes its firmware
 * over SPP.
 *
 * It answers the connect handshake (current function, status, supported modes and features,
 * firmware parts; the time sent last needs no answer), then each command with the frame the app
 * parses, from its own state: function (a storage function's status follows a change), volume,
 * mute, play state and sound effect (with a status it also tells which sound effects the function
 * supports); the phone that holds main control; the FM frequency, stepped and recalled, with its
 * presets; user EQ and tone control levels; TWS with a second speaker; DJ mode (effect, pro mode,
 * tempo), the DJ mix (switchMix() turns it on or off at the speaker) and its crossfade; party and
 * night mode; the LED pattern; the folders and their files of two USB sticks and of a folder CD
 * (changeDisc() swaps it for the audio CD, whose tracks it lists), the file playing, and a list
 * cancelled; beep, battery saving, the alarm (AUX, FM or DAB) and the sleep timer (settings, major
 * 13); power off, which ends the link. Paced by its own clock, it records the current function to a
 * USB stick (the recording is a new file there once stopped) and copies files of the folder CD or a
 * stick to the other stick; it sends a USB file to the phone over OPP, on a link that whoever starts
 * it gives (setPhoneOpp). Each of its files is a short MP3 tagged with its title. In a firmware
 * update it is ready for each image announced, then flashing and updated once all are in; over SPP
 * it takes each image's bytes in chunks, acknowledged one by one, and checks them against the
 * size, sum and last bytes announced. Its sound capsule takes
 * files over OPP up to the size it tells, ready for each file announced and done once all are in.
 * The sound bar settings, the connectivity check and the sound check; the multi jukebox's shared
 * playlist and its users; multi play and stereo play with other speakers; the lighting effect's
 * colour set. Commands it does not know get no reply.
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
	private static final int FUNCTION_DAB = 0x83; // a source the alarm can wake with
	private static final int FUNCTION_USB = 0x40;
	private static final int FUNCTION_CD = 0x10;
	private static final int FUNCTION_USB2 = 0x41;
	private static final int FUNCTION_SOUND_CAPSULE = 0x0A; // takes files over OPP
	private static final int SOUND_CAPSULE_MAX_SIZE = 1024 * 1024;
	/** Announces every feature the app reads; firmware over OPP. */
	public static final String MODEL_FULL = "STANDIN-1";
	/** Announces fewer features; firmware over SPP. */
	public static final String MODEL_BASIC = "STANDIN-2";
	/** Supported functions and the app's row for each in the feature list, in row order. */
	private static final int[][] FUNCTIONS = { { FUNCTION_BLUETOOTH, 0 }, { FUNCTION_CD, 1 }, { FUNCTION_USB, 4 }, { FUNCTION_USB2, 5 },
			{ FUNCTION_AUX, 6 }, { FUNCTION_SOUND_CAPSULE, 9 }, { FUNCTION_FM, 10 } };
	/** The audio CD's tracks. */
	private static final String[] CD_TRACKS = { "Track 01", "Track 02", "Track 03" };
	/** Folders of the USB sticks and the folder CD: name, path, then the names of its files. */
	private static final String[][] USB_FOLDERS = { { "Music", "/Music", "Morning.mp3", "Noon.mp3", "Evening.mp3" },
			{ "Podcasts", "/Podcasts", "Episode 1.mp3" } };
	/** The USB folder that recordings go to, and the name of the n-th recording in it. */
	private static final String[] RECORD_FOLDER = { "Recordings", "/Recordings" };
	private static final String RECORD_NAME = "REC %03d";
	private static final String[][] USB2_FOLDERS = { { "Party", "/Party", "Dance.mp3", "Groove.mp3" } };
	private static final String[][] CD_FOLDERS = { { "MP3", "/MP3", "Side A.mp3", "Side B.mp3" } };
	private static final int[] FEATURES = { 0 /* volume */, 2 /* equalizer */, 12 /* play pause */ };
	private static final int[] FULL_FEATURES = { 20 /* sound effect */ };
	private static final int[] FM_FEATURES = { 7 /* frequency */, 8 /* preset */ };
	private static final int FEATURE_COPY = 5; // to the other USB stick: CD (folder CD) and both sticks
	private static final int FEATURE_RECORD = 6; // to a USB stick: FM and CD (audio CD)
	private static final int[] DJ_FEATURES = { 21 /* DJ effect */, 22 /* DJ pro */ };
	private static final int[] FULL_DJ_FEATURES = { 21 /* DJ effect */, 22 /* DJ pro */, 23 /* DJ scratch */ };
	private static final int[] DJ_FUNCTIONS = { FUNCTION_BLUETOOTH, FUNCTION_CD, FUNCTION_USB, FUNCTION_USB2, FUNCTION_AUX };
	private static final int EXTENDED_TEMPO = 1;
	/** Extended list: general features beep (1), volume bar (2), battery saving (3). */
	private static final int GENERAL_FEATURES = 1 << 1 | 1 << 2 | 1 << 3;
	/**
	 * Special features user EQ (0), DJ mix (1), crossfade (2), a file sent to the phone (3), party
	 * mode (4), TWS (5), LED pattern (6), night mode (7).
	 */
	private static final int SPECIAL_FEATURES = 1 | 1 << 1 | 1 << 2 | 1 << 3 | 1 << 4 | 1 << 5 | 1 << 6 | 1 << 7;
	/** The clock that paces recording and copying, and the MPEG audio frames a second of recording takes. */
	private static final int TICK_MS = 250;
	private static final int TICKS_PER_SECOND = 1000 / TICK_MS;
	private static final int FRAMES_PER_SECOND = 38;
	private static final int FIRMWARE_FIRST_CHUNK = 240; // the app's first chunk of an SPP firmware image
	private static final int FIRMWARE_BUFFER = 2048; // the chunk it asks for next
	private static final int[] SOUND_EFFECTS = { 0, 1, 2 };
	private static final int FIRMWARE_PART_MAIN = 7;
	private static final int MAX_VOLUME = 40;
	private static final int MAX_PRESETS = 20;
	private static final int[] LED_PATTERNS = { 0, 1, 2, 6 };

	private final String mModelName;
	private final boolean mFull;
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
	// Sound bar settings (major 13): the settings it supports, and per setting command its default
	// and range; the values are kept by command. Smart diagnosis: the sound check's last result.
	private static final int[] SOUND_BAR_SETTINGS = { 4, 24, 25, 26, 27, 28, 29, 31, 40, 45, 46, 47, 53, 54, 55, 62 };
	private static final int[][] SETTING_RANGES = { /* command, default, min, max */ { 9, 0, 0, 1 }, { 25, 1, 0, 1 },
			{ 26, 0, 0, 30 }, { 27, 0, -15, 6 }, { 28, 0, 0, 1 }, { 29, 1, 0, 1 }, { 30, 1, 0, 1 }, { 33, 0, -6, 6 },
			{ 34, 1, 0, 1 }, { 35, 0, -6, 6 }, { 36, 0, -6, 6 }, { 37, 0, -6, 6 }, { 38, 0, 0, 6 }, { 39, 0, 0, 0 },
			{ 42, 0, 0, 1 } };
	private final int[] mSettings = new int[43];
	private int mSoundCheckState = 0; // 0 never run, 2 done
	private boolean mFolderCd = false; // a folder CD (disk type 1) instead of the audio CD
	private boolean mMixOn = false;
	private int mCrossfade = 6; // as the app sends it: slider position + 1
	private boolean mPartyMode = false;
	private boolean mNightMode = false;
	private boolean mBeep = true;
	private boolean mBatterySaving = false;
	private volatile boolean mPoweredOff = false;
	// The SPP firmware image coming in: bytes still to come, its type, byte sum, last four bytes announced
	private int mImageRemaining = 0;
	private int mImageChunk;
	private int mImageType;
	private byte mImageSum;
	private byte[] mImageTail;
	private final byte[] mLastBytes = new byte[4];
	// The folders of the USB sticks and of the folder CD; the file playing (an index across the
	// folders) on the current function
	private final java.util.List<Folder> mUsb = folders(USB_FOLDERS);
	private final java.util.List<Folder> mUsb2 = folders(USB2_FOLDERS);
	private final java.util.List<Folder> mCdFolders = folders(CD_FOLDERS);
	private int mPlayingFile = -1;
	// Recording: the function recorded, the USB stick it goes to (0 when not recording), paused or
	// not, and the clock's ticks so far
	private int mRecordSource;
	private int mRecordStorage = 0;
	private boolean mRecordPaused;
	private int mRecordTicks;
	// Copying: type, source and destination of the copy running (null when none), each file still
	// to copy as a folder of its own, the files in all, and the current file's progress
	private byte[] mCopy;
	private final java.util.List<Folder> mCopyQueue = new java.util.ArrayList<Folder>();
	private int mCopyTotal;
	private int mCopyProgress;
	// A file sent to the phone over OPP: the way to the phone's OPP server, and the push running
	private volatile PhoneOpp mPhoneOpp;
	private SpeakerObexSender mPush;

	/** The phone's OPP server as the speaker reaches it: a push of a file to it, not yet started. */
	public interface PhoneOpp {
		SpeakerObexSender connect(String name, byte[] data) throws IOException;
	}

	public SpeakerStandIn(String modelName, InputStream in, OutputStream out) {
		super("SpeakerStandIn");
		mModelName = modelName;
		mFull = !MODEL_BASIC.equals(modelName);
		mIn = in;
		mOut = out;
		for (int[] range : SETTING_RANGES)
			mSettings[range[0]] = range[1];
	}

	/**
	 * Serves until the app's stream ends or breaks, or the speaker is powered off.
	 */
	@Override
	public void run() {
		// Its thread lives as long as the link: a pipe breaks once the last thread that wrote to it ends.
		java.util.Timer clock = new java.util.Timer("SpeakerClock", true);
		clock.schedule(new java.util.TimerTask() {
			@Override
			public void run() {
				try {
					tick();
				} catch (IOException e) {
					cancel();
				}
			}
		}, TICK_MS, TICK_MS);
		try {
			while (!mPoweredOff) {
				if (mImageRemaining > 0)
					readImageChunk();
				else
					readFrame();
			}
			mOut.close();
		} catch (IOException e) {
			// link closed
		} finally {
			clock.cancel();
		}
	}

	/** How the speaker reaches the phone's OPP server to send it a file. */
	public void setPhoneOpp(PhoneOpp phoneOpp) {
		mPhoneOpp = phoneOpp;
	}

	/** The files on a storage function by path (e.g. "/Music/Noon.mp3"), in the order it lists them. */
	public synchronized java.util.Map<String, byte[]> getStoredFiles(int function) {
		java.util.Map<String, byte[]> files = new java.util.LinkedHashMap<String, byte[]>();
		for (Folder folder : folders(function) != null ? folders(function) : new java.util.ArrayList<Folder>()) {
			for (java.util.Map.Entry<String, byte[]> file : folder.mFiles.entrySet())
				files.put(folder.mPath + "/" + file.getKey(), file.getValue());
		}
		return files;
	}

	public boolean isPoweredOff() {
		return mPoweredOff;
	}

	/** The mix button on the speaker: the current function tells the app the new mix state. */
	public synchronized void switchMix(boolean on) throws IOException {
		mMixOn = on;
		send(mFunction, 68, (byte) (on ? 1 : 0));
	}

	/** Swaps the disc in the CD player (a folder CD, disk type 1, or the audio CD), and reports it. */
	public synchronized void changeDisc(boolean folderCd) throws IOException {
		mFolderCd = folderCd;
		send(0, 7, storageStatus(FUNCTION_CD));
	}

	/**
	 * One chunk of a firmware image sent over SPP, raw: acknowledged with the buffer it takes next,
	 * then, after the last, the image is checked and reported taken (5) or failed (3).
	 */
	private void readImageChunk() throws IOException {
		for (int i = Math.min(mImageChunk, mImageRemaining); i > 0; i--, mImageRemaining--) {
			byte b = (byte) readByte();
			mImageSum += b;
			System.arraycopy(mLastBytes, 1, mLastBytes, 0, 3);
			mLastBytes[3] = b;
		}
		mImageChunk = FIRMWARE_BUFFER;
		send(12, 6, (byte) (FIRMWARE_BUFFER >> 8), (byte) FIRMWARE_BUFFER);
		if (mImageRemaining == 0) {
			if (mImageSum == 0 && java.util.Arrays.equals(mLastBytes, mImageTail))
				send(12, 5, (byte) 0, (byte) mImageType);
			else
				send(12, 3);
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

	private synchronized void send(int major, int minor, byte... data) throws IOException {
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

	private synchronized void handle(int major, int minor, byte[] data) throws IOException {
		switch (major) {
		case 0: // general
			switch (minor) {
			case 1: // set function (a recording of the one left is cancelled); a storage function's status follows
				if (data.length == 1 && featureRow(data[0] & 0xFF) >= 0 && mFunction != (data[0] & 0xFF)) {
					if (mRecordStorage != 0)
						endRecording(253);
					mFunction = data[0] & 0xFF;
					mPlayingFile = -1;
				}
				send(0, 11, (byte) mFunction);
				if (storageStatus(mFunction) != null)
					send(0, 7, storageStatus(mFunction));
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
			case 7: // storage status of a storage function
				if (data.length == 1 && storageStatus(data[0] & 0xFF) != null)
					send(0, 7, storageStatus(data[0] & 0xFF));
				break;
			case 8: // extended feature list
				if (mFull)
					send(0, 8, extendedFeatureList());
				break;
			case 10: // power off: the link ends
				mPoweredOff = true;
				break;
			case 16: // recording: (1, function, USB stick) starts or resumes it, (2, ...) pauses, (0, ...) stops
				if (data.length == 3)
					record(data[0], data[1] & 0xFF, data[2] & 0xFF);
				break;
			case 17: // copy: (1, type, source, USB stick) starts it, (0, 0, 0, 0) stops it
				if (data.length == 4)
					copy(data);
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
				// chip type 0 (OPP) or 2 (SPP), one part (MAIN), ignore-disable off
				send(12, 0, (byte) (mFull ? 0 : 2), (byte) (1 << FIRMWARE_PART_MAIN), (byte) 0);
			} else if (minor == 1 && data.length == 2 && data[0] == FIRMWARE_PART_MAIN) {
				send(12, 1, firmwareImageInfo(data[1]));
			} else if (minor == 2 && data.length == 3 && data[0] == 2) {
				// an image of this part comes next (over OPP): ready to receive it
				send(12, 2, (byte) 2, data[1]);
			} else if (minor == 2 && data.length == 12 && data[0] == 2) {
				// an image sent over SPP comes next: type, 0, size, checksum, its last four bytes
				mImageType = data[1] & 0xFF;
				mImageRemaining = ((data[3] & 0xFF) << 24) | ((data[4] & 0xFF) << 16) | ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
				mImageSum = data[7];
				mImageChunk = FIRMWARE_FIRST_CHUNK;
				mImageTail = java.util.Arrays.copyOfRange(data, 8, 12);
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
		case 75: // sound capsule: state 0 and the largest file it takes, big-endian
			if (major == FUNCTION_SOUND_CAPSULE)
				send(major, 75, (byte) 0, (byte) (SOUND_CAPSULE_MAX_SIZE >> 24), (byte) (SOUND_CAPSULE_MAX_SIZE >> 16),
						(byte) (SOUND_CAPSULE_MAX_SIZE >> 8), (byte) SOUND_CAPSULE_MAX_SIZE);
			break;
		case 68: // DJ mix: on (1) or off (0)
			if (data.length == 1)
				mMixOn = data[0] == 1;
			send(major, 68, (byte) (mMixOn ? 1 : 0));
			break;
		case 69: // crossfade, as slider position + 1
			if (data.length == 1)
				mCrossfade = data[0] & 0xFF;
			send(major, 69, (byte) mCrossfade);
			break;
		case 71: // party mode
			if (data.length == 1)
				mPartyMode = data[0] == 1;
			send(major, 71, (byte) (mPartyMode ? 1 : 0));
			break;
		case 74: // night mode
			if (data.length == 1)
				mNightMode = data[0] == 1;
			send(major, 74, (byte) (mNightMode ? 1 : 0));
			break;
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
		case 10: // play: 0 is success; on a storage a file index picks the file, told as playing file and folder (from 1)
			mPlaying = true;
			send(major, 10, (byte) 0);
			if (data.length == 2 && (folders(major) != null || major == FUNCTION_CD)) {
				int file = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
				int folder = 0; // the audio CD has one
				java.util.List<Folder> playing = folders(major);
				while (playing != null && folder < playing.size() - 1 && file >= firstFile(playing, folder + 1))
					folder++;
				mPlayingFile = file;
				send(major, 21, (byte) 8, (byte) ((file + 1) >> 8), (byte) (file + 1), (byte) ((folder + 1) >> 8), (byte) (folder + 1));
			}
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
		case 21: // file list: (15) cancels, and is acknowledged; (3, first index) asks for the audio CD's
			// tracks: the count, then a frame per track; (2, first index) for the folders: the count,
			// then a frame per folder; (7, folder, first file index) for a folder's files, one frame each.
			// File indexes run on across the folders.
			java.util.List<Folder> folders = folders(major);
			if (data.length == 1 && data[0] == 15) {
				send(major, 21, (byte) 15);
			} else if (major == FUNCTION_CD && folders == null && data.length == 3 && data[0] == 3) {
				send(major, 21, (byte) 1, (byte) 0, (byte) CD_TRACKS.length);
				for (int i = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF); i < CD_TRACKS.length; i++)
					send(major, 21, concat(new byte[] { 3, 0, (byte) i, 0 }, CD_TRACKS[i].getBytes("US-ASCII")));
			} else if (folders != null && data.length == 3 && data[0] == 2) {
				send(major, 21, (byte) 0, (byte) 0, (byte) folders.size());
				for (int i = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF); i < folders.size(); i++) {
					byte[] name = folders.get(i).mName.getBytes("US-ASCII");
					byte[] path = folders.get(i).mPath.getBytes("US-ASCII");
					byte[] head = { 2, 0, (byte) i, 0, (byte) folders.get(i).mFiles.size(), 0, (byte) name.length };
					send(major, 21, concat(concat(head, name), concat(new byte[] { 0, (byte) path.length }, path)));
				}
			} else if (folders != null && data.length == 5 && data[0] == 7 && (((data[1] & 0xFF) << 8) | (data[2] & 0xFF)) < folders.size()) {
				int folder = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
				int first = firstFile(folders, folder);
				for (int i = Math.max(first, ((data[3] & 0xFF) << 8) | (data[4] & 0xFF)); i < first + folders.get(folder).mFiles.size(); i++)
					send(major, 21, concat(new byte[] { 7, (byte) (i >> 8), (byte) i, 0 }, folders.get(folder).file(i - first).getBytes("US-ASCII")));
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
		case 70: // a file sent to the phone: (0, file index) pushes it over OPP from the next tick of the
			// clock, and is answered 0 (1 when it cannot); (1, 0, 0) cancels the push
			if (data.length == 3 && data[0] == 1 && mPush != null) {
				mPush.cancel();
			} else if (data.length == 3 && data[0] == 0) {
				int index = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
				Folder folder = major == mFunction ? folderOf(folders(major), index) : null;
				mPush = null;
				if (folder != null && mPhoneOpp != null) {
					String file = folder.file(index - firstFile(folders(major), folders(major).indexOf(folder)));
					try {
						mPush = mPhoneOpp.connect(file, folder.mFiles.get(file));
					} catch (IOException e) {
						// the phone does not take it
					}
				}
				send(major, 70, (byte) (mPush != null ? 0 : 1));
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

	/** A tick of the clock: recording counts its time, copying moves on by half a file, a push waiting starts. */
	private synchronized void tick() throws IOException {
		if (mRecordStorage != 0 && !mRecordPaused && ++mRecordTicks % TICKS_PER_SECOND == 0)
			sendRecording(1);
		if (mCopy != null) {
			mCopyProgress += 50;
			if (mCopyProgress == 100) {
				Folder file = mCopyQueue.remove(0);
				folder(folders(mCopy[3] & 0xFF), file.mName, file.mPath).mFiles.putAll(file.mFiles);
				mCopyProgress = 0;
			}
			sendCopy(mCopyQueue.isEmpty() ? 255 : 1);
			if (mCopyQueue.isEmpty())
				mCopy = null;
		}
		if (mPush != null && mPush.getState() == Thread.State.NEW)
			mPush.start();
	}

	/**
	 * Recording of the current function (one with the record feature) to a USB stick: (1) starts it,
	 * or resumes it when paused; (2) pauses it; (0) stops it, and the recording, its MPEG frames as
	 * long as it ran, is a new file in the stick's recordings folder. Each second recorded it tells
	 * the time (state 1); paused (2); stopped (255); cancelled by a function change (253).
	 */
	private void record(int action, int function, int storage) throws IOException {
		if (action == 1 && mRecordStorage == 0 && function == mFunction && hasFeature(function, FEATURE_RECORD)
				&& (storage == FUNCTION_USB || storage == FUNCTION_USB2)) {
			mRecordSource = function;
			mRecordStorage = storage;
			mRecordTicks = 0;
			mRecordPaused = false;
			sendRecording(1);
		} else if (action == 1 && mRecordPaused) {
			mRecordPaused = false;
			sendRecording(1);
		} else if (action == 2 && mRecordStorage != 0) {
			mRecordPaused = true;
			sendRecording(2);
		} else if (action == 0 && mRecordStorage != 0) {
			Folder folder = folder(folders(mRecordStorage), RECORD_FOLDER[0], RECORD_FOLDER[1]);
			String title = String.format(RECORD_NAME, folder.mFiles.size() + 1);
			folder.mFiles.put(title + ".mp3", mp3(title, mRecordTicks * FRAMES_PER_SECOND / TICKS_PER_SECOND));
			endRecording(255);
		}
	}

	/** Recording status: the function recorded, the USB stick, the state, then the time as "hh:mm:ss". */
	private void sendRecording(int state) throws IOException {
		int seconds = mRecordTicks / TICKS_PER_SECOND;
		send(0, 16, concat(new byte[] { (byte) mRecordSource, (byte) mRecordStorage, (byte) state },
				String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60).getBytes("US-ASCII")));
	}

	private void endRecording(int state) throws IOException {
		sendRecording(state);
		mRecordStorage = 0;
	}

	/**
	 * Copying from the current function (one with the copy feature) to the other USB stick: (1,
	 * type, source, stick) copies the file playing, or else the first (type 0), its folder (1) or
	 * every file (3), each into the folder of the same name on the stick, half a file a tick, telling
	 * the state (1), the file's progress, its number and the count; done (255). (0, 0, 0, 0) stops
	 * it (0xFE), and the files copied stay.
	 */
	private void copy(byte[] data) throws IOException {
		java.util.List<Folder> source = folders(data[2] & 0xFF);
		int storage = data[3] & 0xFF;
		if (data[0] == 0 && mCopy != null) {
			sendCopy(0xFE);
			mCopy = null;
			mCopyQueue.clear();
		} else if (data[0] == 1 && mCopy == null && (data[2] & 0xFF) == mFunction && hasFeature(mFunction, FEATURE_COPY)
				&& source != null && storage != mFunction && (storage == FUNCTION_USB || storage == FUNCTION_USB2)) {
			int playing = Math.max(mPlayingFile, 0);
			for (int i = 0; i < firstFile(source, source.size()); i++) {
				Folder folder = folderOf(source, i);
				if (data[1] == 3 || (data[1] == 1 && folder == folderOf(source, playing)) || (data[1] == 0 && i == playing)) {
					Folder file = new Folder(folder.mName, folder.mPath);
					String name = folder.file(i - firstFile(source, source.indexOf(folder)));
					file.mFiles.put(name, folder.mFiles.get(name));
					mCopyQueue.add(file);
				}
			}
			if (!mCopyQueue.isEmpty()) {
				mCopy = data.clone();
				mCopyTotal = mCopyQueue.size();
				mCopyProgress = 0;
				sendCopy(1);
			}
		}
	}

	/** Copy status: type, source, stick, state, progress, then the file's number and the count, each in two bytes. */
	private void sendCopy(int state) throws IOException {
		int current = Math.min(mCopyTotal, mCopyTotal - mCopyQueue.size() + 1);
		send(0, 17, mCopy[1], mCopy[2], mCopy[3], (byte) state, (byte) (state == 255 ? 100 : mCopyProgress),
				(byte) (current >> 8), (byte) current, (byte) (mCopyTotal >> 8), (byte) mCopyTotal);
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
	 * Beep (6) and battery saving (7): on or off. Alarm (12): the app's eight bytes (set flag, on,
	 * hour, minute, source, max volume, volume, 127); a set flag of 1 stores it, and the reply is the
	 * stored alarm. Alarm sources (13): the functions. Sleep (20): on/off and minutes. The time (8)
	 * needs no answer.
	 */
	private void handleSetting(int minor, byte[] data) throws IOException {
		switch (minor) {
		case 6: // beep sound: on (1) or off (0)
			if (data.length == 1)
				mBeep = data[0] == 1;
			send(13, 6, (byte) (mBeep ? 1 : 0));
			break;
		case 7: // battery saving
			if (data.length == 1)
				mBatterySaving = data[0] == 1;
			send(13, 7, (byte) (mBatterySaving ? 1 : 0));
			break;
		case 12:
			if (data.length == 8 && data[0] == 1)
				mAlarm = data.clone();
			if (mAlarm != null)
				send(13, 12, mAlarm);
			break;
		case 13: // alarm sources: the functions that can wake
			send(13, 13, (byte) FUNCTION_AUX, (byte) FUNCTION_FM, (byte) FUNCTION_DAB);
			break;
		case 20:
			if (data.length == 2)
				mSleepMinutes = data[0] == 1 ? data[1] & 0xFF : 0;
			send(13, 20, (byte) (mSleepMinutes > 0 ? 1 : 0), (byte) mSleepMinutes);
			break;
		case 24: // sound bar settings: a bit per supported setting (setting 0 in bit 0 of the last of
			// eight bytes), then 0 (no DVD drive); then each setting's value
			byte[] supported = new byte[9];
			for (int setting : SOUND_BAR_SETTINGS)
				supported[7 - setting / 8] |= 1 << (setting % 8);
			send(13, 24, supported);
			for (int[] range : SETTING_RANGES)
				sendSetting(range[0]);
			break;
		case 31: // initialize: the listed settings go back to their defaults
			for (byte command : data) {
				int[] range = settingRange(command);
				if (range != null) {
					mSettings[command] = range[1];
					sendSetting(command);
				}
			}
			break;
		case 44: // connectivity check: Bluetooth and FM get a signal; the source's name follows
			String source = mFunction == FUNCTION_FM ? String.format("%d.%02d MHz", mFmFrequency / 100, mFmFrequency % 100) : mModelName;
			send(13, 44, concat(new byte[] { (byte) (mFunction == FUNCTION_BLUETOOTH || mFunction == FUNCTION_FM ? 1 : 0) },
					source.getBytes("UTF-8")));
			break;
		case 45: // sound check: 0 enters the mode and asks the state, 1 runs it (done at once), 2 leaves
			if (data.length == 1 && data[0] == 1)
				mSoundCheckState = 2;
			if (data.length == 1 && data[0] != 2) // amp normal, woofer supported but not connected
				send(13, 45, (byte) mSoundCheckState, (byte) 1, (byte) 1, (byte) 0);
			break;
		default: // a sound bar setting: its value, clamped to its range
			int[] range = settingRange(minor);
			if (range != null && data.length == 1)
				mSettings[minor] = Math.max(range[2], Math.min(range[3], data[0]));
			if (range != null)
				sendSetting(minor);
			break;
		}
	}

	/** A setting's value, then 1: each can be used now. */
	private void sendSetting(int command) throws IOException {
		send(13, command, (byte) mSettings[command], (byte) 1);
	}

	private static int[] settingRange(int command) {
		for (int[] range : SETTING_RANGES) {
			if (range[0] == command)
				return range;
		}
		return null;
	}

	private static int featureRow(int function) {
		for (int[] entry : FUNCTIONS) {
			if (entry[0] == function)
				return entry[1];
		}
		return -1;
	}

	/**
	 * 65 bytes: flags (alarm, firmware update, extended list), sleep, power off, two spare bytes,
	 * then four feature bytes per function row, highest feature first. Byte 45 also gives the FM
	 * step of 100 kHz.
	 */
	private byte[] featureList() {
		byte[] list = new byte[65];
		list[0] = 0x04;
		list[0] |= 0x01; // alarm
		if (mFull)
			list[0] |= 0x08; // extended list
		list[1] |= 0x01; // sleep
		list[2] = (byte) (mFull ? 1 : 0); // power off
		for (int[] entry : FUNCTIONS) {
			for (int feature : FEATURES)
				setFeature(list, entry[1], feature);
			for (int feature : mFull ? FULL_FEATURES : new int[0])
				setFeature(list, entry[1], feature);
			if (entry[0] == FUNCTION_FM) {
				for (int feature : FM_FEATURES)
					setFeature(list, entry[1], feature);
			}
			if (mFull && (entry[0] == FUNCTION_FM || entry[0] == FUNCTION_CD))
				setFeature(list, entry[1], FEATURE_RECORD);
			if (mFull && (entry[0] == FUNCTION_CD || entry[0] == FUNCTION_USB || entry[0] == FUNCTION_USB2))
				setFeature(list, entry[1], FEATURE_COPY);
			if (entry[0] == FUNCTION_AUX || (mFull && isDjFunction(entry[0]))) {
				for (int feature : mFull ? FULL_DJ_FEATURES : DJ_FEATURES)
					setFeature(list, entry[1], feature);
			}
		}
		list[45] |= 100;
		return list;
	}

	/**
	 * General, special and second special feature bits, seven spare bytes, then three bytes per
	 * function, highest feature first, in the order of the rows: each DJ function has the tempo.
	 */
	private static byte[] extendedFeatureList() {
		byte[] list = new byte[10 + 3 * FUNCTIONS.length];
		list[0] = (byte) GENERAL_FEATURES;
		list[1] = (byte) SPECIAL_FEATURES;
		for (int i = 0; i < FUNCTIONS.length; i++) {
			if (isDjFunction(FUNCTIONS[i][0]))
				list[10 + 3 * i + 2 - EXTENDED_TEMPO / 8] |= 1 << (EXTENDED_TEMPO % 8);
		}
		return list;
	}

	private static boolean isDjFunction(int function) {
		for (int dj : DJ_FUNCTIONS) {
			if (dj == function)
				return true;
		}
		return false;
	}

	/** Storage status of a storage function: in and readable (2); the CD adds its disk type. Null for others. */
	private byte[] storageStatus(int function) {
		if (function == FUNCTION_CD)
			return new byte[] { (byte) FUNCTION_CD, 2, (byte) (mFolderCd ? 1 : 0) };
		if (function == FUNCTION_USB || function == FUNCTION_USB2)
			return new byte[] { (byte) function, 2 };
		return null;
	}

	/** The folders of a storage function, or null where it has none (the audio CD). */
	private java.util.List<Folder> folders(int function) {
		if (function == FUNCTION_USB)
			return mUsb;
		if (function == FUNCTION_USB2)
			return mUsb2;
		return function == FUNCTION_CD && mFolderCd ? mCdFolders : null;
	}

	/** The index of a folder's first file: the files of the folders before it come first. */
	private static int firstFile(java.util.List<Folder> folders, int folder) {
		int first = 0;
		for (int i = 0; i < folder; i++)
			first += folders.get(i).mFiles.size();
		return first;
	}

	/** The folder that holds the file of this index, or null. */
	private static Folder folderOf(java.util.List<Folder> folders, int file) {
		for (int i = 0; folders != null && i < folders.size(); i++) {
			if (file >= firstFile(folders, i) && file < firstFile(folders, i + 1))
				return folders.get(i);
		}
		return null;
	}

	/** A folder of a USB stick or of the folder CD: its name, its path and its files (name, bytes), in order. */
	private static final class Folder {
		final String mName;
		final String mPath;
		final java.util.Map<String, byte[]> mFiles = new java.util.LinkedHashMap<String, byte[]>();

		Folder(String name, String path) {
			mName = name;
			mPath = path;
		}

		String file(int i) {
			return new java.util.ArrayList<String>(mFiles.keySet()).get(i);
		}
	}

	/** Folders from rows of name, path and file names; each file is a short MP3 tagged with its title. */
	private static java.util.List<Folder> folders(String[][] rows) {
		java.util.List<Folder> folders = new java.util.ArrayList<Folder>();
		for (String[] row : rows) {
			Folder folder = new Folder(row[0], row[1]);
			for (int i = 2; i < row.length; i++)
				folder.mFiles.put(row[i], mp3(row[i].substring(0, row[i].lastIndexOf('.')), 4));
			folders.add(folder);
		}
		return folders;
	}

	/** The folder of this name on a storage; a new one is added at its end if it has none. */
	private static Folder folder(java.util.List<Folder> folders, String name, String path) {
		for (Folder folder : folders) {
			if (folder.mName.equals(name))
				return folder;
		}
		folders.add(new Folder(name, path));
		return folders.get(folders.size() - 1);
	}

	/**
	 * An MP3 of silent MPEG-1 Layer III frames (44.1 kHz, 128 kbit/s, 417 bytes each) with an ID3v1
	 * tag (128 bytes: "TAG", then the title in 30) at its end.
	 */
	private static byte[] mp3(String title, int frames) {
		byte[] mp3 = new byte[417 * frames + 128];
		for (int i = 0; i < frames; i++) {
			mp3[417 * i] = (byte) 0xFF;
			mp3[417 * i + 1] = (byte) 0xFB;
			mp3[417 * i + 2] = (byte) 0x90;
			mp3[417 * i + 3] = (byte) 0xC0;
		}
		byte[] tag = ("TAG" + title).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		System.arraycopy(tag, 0, mp3, 417 * frames, Math.min(tag.length, 33));
		return mp3;
	}

	/** The byte of the feature list that holds a feature of a function's row. */
	private static int featureByte(int row, int feature) {
		return 5 + 4 * row + 3 - feature / 8;
	}

	private static void setFeature(byte[] list, int row, int feature) {
		list[featureByte(row, feature)] |= 1 << (feature % 8);
	}

	private boolean hasFeature(int function, int feature) {
		return featureRow(function) >= 0 && (featureList()[featureByte(featureRow(function), feature)] & 1 << (feature % 8)) != 0;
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
