/*
 * Holds the state the app keeps for one connected speaker, built either from a BluetoothDevice or
 * from a bare name and address, and filled field by field through setters as other code handles
 * the speaker's replies. Capability data sits in flag arrays indexed by function number and
 * feature bit, plus a variable-sized extended feature table reached through a per-function row
 * index, which must be created and mapped before it is read. Playback, folder and file lists,
 * radio presets, firmware update counters, DJ, recording, pairing and sound bar values are plain
 * fields, and the clear methods reset related groups of them together. Only the methods on the
 * multi jukebox playlist and user lists take the object's lock; every other field is read and
 * written without synchronization.
 */
package com.lge.media.lgbluetoothremote2015.device;

import android.bluetooth.BluetoothDevice;

import com.lge.media.lgbluetoothremote2015.device.filelist.DeviceFileInfo;
import com.lge.media.lgbluetoothremote2015.device.folderlist.DeviceFolderInfo;
import com.lge.media.lgbluetoothremote2015.device.ledpattern.DeviceLedPatternInfo;
import com.lge.media.lgbluetoothremote2015.device.multijukebox.PlaylistChange;
import com.lge.media.lgbluetoothremote2015.device.multijukebox.PlaylistItem;
import com.lge.media.lgbluetoothremote2015.device.multijukebox.PlaylistUser;
import com.lge.media.lgbluetoothremote2015.device.radio.PresetInfo;
import com.lge.media.lgbluetoothremote2015.device.soundeffect.DeviceSoundEffectInfo;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.settings.alarmnsleep.AlarmInfo;
import com.lge.media.lgbluetoothremote2015.settings.update.FirmwareInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class ConnectedDeviceInfo {

	public static final int MAX_PRESET = 50;

	/**
	 * Number of function slots: the support mode, per-function feature, extended feature row index
	 * and alarm music type arrays each hold one entry per function number 0 to 24, and
	 * getSupportFeature also accepts 25 as an alias.
	 */
	public static final int MAX_FUNCTION = 25;
	/**
	 * Feature bits per function in supportFeatureListArray; feature bit arguments are not range
	 * checked, so they must stay within 0 to 31.
	 */
	public static final int MAX_FEATURE_BIT = 32;
	/**
	 * Width of each row of the table built by createSupportExtendedFeatureListArray, so extended
	 * feature bits run from 0 to 23.
	 */
	public static final int MAX_EXTENDED_FEATURE_BIT = 24;
	public static final int BITS_PER_BYTE = 8;

	/**
	 * Values for cdnDownloadState; setCdnDownloadState stores whatever int it is given and does
	 * not check it against these.
	 */
	public static final int CDN_DOWNLOAD_READY = 0;
	public static final int CDN_DOWNLOAD_RUNNING = 1;
	public static final int CDN_DOWNLOAD_COMPLETE = 2;
	public static final int CDN_DOWNLOAD_FAIL = 3;
	public static final int CDN_DOWNLOAD_CANCEL = 4;

	/**
	 * Values for cdnVersionCheckState, stored unchecked in the same way as the download states.
	 */
	public static final int CDN_VERSION_CHECK_READY = 0;
	public static final int CDN_VERSION_CHECK_RUNNING = 1;
	public static final int CDN_VERSION_CHECK_COMPLETE = 2;
	public static final int CDN_VERSION_CHECK_FAIL = 3;

	private String toastMessage;
	/**
	 * Null when the object was built from a name and address rather than a BluetoothDevice.
	 */
	private BluetoothDevice device = null;
	private String name = null;
	private String address = null;
	/**
	 * Major type of the active function, starting at 0x07 until setCurrentFunctionMajorType runs;
	 * getStorageState and setStorageState take a major type to pick a storage slot.
	 */
	private byte currentFunctionMajorType = (byte) 0x07;
	/**
	 * -1 until a function index is set.
	 */
	private int currentFunctionIndex = -1;
	/**
	 * Brought in line with the jukebox playlist's length whenever setPlaylistItem or
	 * clearMJukeBoxPlaylist runs, but setPlaylistSize can also set it directly, so it can differ
	 * from the list's length between those calls.
	 */
	private int mPlaylistSize = 0;
	private int mDeviceCode = -1;
	private String currentFunctionName = "";
	private boolean isControllingByApp = false;
	private boolean isNeedStopTrackingProcess = false;
	private boolean isEmerencyMode = false;
	private boolean supportAlarm = false;
	private boolean supportFirmwareUpdate = false;
	private boolean supportExtendedSupportedFeature = false;
	private boolean supportSleep = false;
	private boolean supportPowerOff = false;
	private boolean supportSoundEffect = false;
	private boolean supportDjMode = false;
	/**
	 * One flag per function number, reached through getSupportMode and setSupportMode, which
	 * ignore numbers outside 0 to 24.
	 */
	private boolean[] supportModeArray = new boolean[MAX_FUNCTION];
	/**
	 * Rows by function number, columns by feature bit; row 18 also answers for function number 25
	 * in the getter and setter.
	 */
	private boolean[][] supportFeatureListArray = new boolean[MAX_FUNCTION][MAX_FEATURE_BIT];
	/**
	 * Null until createSupportExtendedFeatureListArray runs with a positive count; while null,
	 * extended feature reads give false and writes are dropped.
	 */
	private boolean[][] supportExtendedFeatureListArray;
	/**
	 * Maps each function number to a row of supportExtendedFeatureListArray, so several functions
	 * can share one row; every entry starts at 0 and so points to the first row.
	 */
	private int[] extendedFeatureModeIndexArray = new int[MAX_FUNCTION];
	/**
	 * Eight flags each for the general, special and second special feature groups; their getters
	 * answer false for bits of 8 or more.
	 */
	private boolean[] supportGeneralFeatureListArray = new boolean[8];
	private boolean[] supportSpecialFeatureListArray = new boolean[8];
	private boolean[] supportSpecialFeature2ListArray = new boolean[8];
	private boolean isPlaying = false;
	private boolean isStopped = false;
	private MediaPlayService.Repeat repeatMode = MediaPlayService.Repeat.NONE;
	private boolean shuffleMode = false;
	/**
	 * -1 until set; clearDiskType puts it back to -1.
	 */
	private int diskType = -1;
	private String runningTime = "";
	/**
	 * clearMediaInfo resets the play time, content and playing indices to these starting values.
	 */
	private String playTime = "00:00";
	private String playContent = "";
	private int playingFolderIndex = -1;
	private int playingFileIndex = -1;
	/**
	 * One storage state per slot chosen by major type: 16 uses slot 0, 64 slot 2 and 65 slot 3;
	 * slot 1 is never read or written by this class.
	 */
	private int[] storageState = new int[4];
	private boolean isCancelState = false;
	private boolean isReceivingFileList = false;
	/**
	 * -1 marks the total as not yet known; clearFileListInfo restores -1 for both the folder and
	 * file totals.
	 */
	private int totalFolderNum = -1;
	private int savedFolderCount = 0;
	private int selectedFolderIndex = -1;
	private List<DeviceFolderInfo> deviceFolderInfoList = new ArrayList<DeviceFolderInfo>();
	private int totalFileNum = -1;
	private int savedFileCount = 0;
	private List<DeviceFileInfo> deviceFileInfoList = new ArrayList<DeviceFileInfo>();
	/**
	 * clearRadioInfo resets the frequency, preset and RDS name to these starting values.
	 */
	private String tunerFrequency = "";
	private int tunerPreset = -1;
	private String tunerFmRdsName = "";
	private int fmFrequencyStepInterval = 50;
	/**
	 * Holds at most one entry per preset index and is kept in PresetInfo's natural order; see
	 * addPresetInfo.
	 */
	private List<PresetInfo> presetList = new ArrayList<PresetInfo>();
	private boolean isRadioAutoTunning = false;
	private AlarmInfo alarmInfo;
	private boolean[] supportAlarmMusicTypeArray = new boolean[MAX_FUNCTION];
	private int sleepTime;
	private int sleepState;
	/**
	 * Starts at 0 from the field default, but clearFirmwareInfo sets it to -1.
	 */
	private int firmwareChipType;
	private int receivedDeviceFirmwareInfoCnt;
	private int updateFirmwareInfoCnt;
	private List<FirmwareInfo> deviceFirmwareInfoList = new ArrayList<FirmwareInfo>();
	/**
	 * Firmware images to fetch; the image size of each added entry is summed into
	 * cdnDownloadTargetTotalSize.
	 */
	private List<FirmwareInfo> cdnFirmwareInfoList = new ArrayList<FirmwareInfo>();
	private boolean isReceivedFirmwareInfo = false;
	private boolean ignoreDisable;
	private int cdnVersionCheckState = CDN_VERSION_CHECK_READY;
	private int cdnDownloadState = CDN_DOWNLOAD_READY;
	/**
	 * Running total of image sizes from addCdnFirmwareInfo; only clearFirmwareInfo sets it back to
	 * 0.
	 */
	private int cdnDownloadTargetTotalSize = 0;
	/**
	 * Only stored here; replacing or clearing the reference does not cancel the earlier Timer.
	 */
	private Timer sendCdnDownloadStartCommandTimer = null;
	private int volume = 0;
	private boolean volumeMute = false;
	/**
	 * 40 until setMaxVolume changes it.
	 */
	private int maxVolume = 40;
	private int mBeforeSendVolumeData = 0;
	private boolean mIsVolumeFastMoving = false;
	private boolean mIsStartVolumeFastMoving = false;
	private boolean mIsCompleteResponseEnable = true;
	private int curSoundEffectIndex = 0;
	/**
	 * Three bands; the Year14 accessors skip writes and read 0 for band 3 or higher.
	 */
	private int[] curUserEqYear14ValueArray = new int[3];
	private List<DeviceSoundEffectInfo> soundEffectListInfo = new ArrayList<DeviceSoundEffectInfo>();
	/**
	 * Null until set; the array is kept by reference, so later changes the caller makes to it show
	 * through.
	 */
	private int[] mBeforeSendUserEqData;
	/**
	 * Starts at 0xFF until setDjEffectMode runs; djEffectValue is indexed separately by effect
	 * number 0 to 3.
	 */
	private int djEffectMode = 0xFF;
	private int[] djEffectValue = new int[4];
	private int djProMode = 0x00;
	private boolean isMixOn = false;
	private int usb2PlayingFolderIndex = -1;
	private int usb2PlayingFileIndex = -1;
	/**
	 * Starts null, unlike playContent which starts empty, so getUsb2PlayContent can return null.
	 */
	private String usb2PlayContent;
	private boolean isUsb2Playing;
	private int usb2TotalFolderNum = -1;
	private int usb2SavedFolderCount = 0;
	private int usb2SelectedFolderIndex = -1;
	private List<DeviceFolderInfo> deviceUsb2FolderInfoList = new ArrayList<DeviceFolderInfo>();
	private int crossfadeValue = 0;
	/**
	 * The before-send crossfade and tempo fields start at 255, while the live crossfade starts at
	 * 0 and both tempos at 100.
	 */
	private int mBeforeCrossfadeData = 255;
	private int leftTempo = 100;
	private int rightTempo = 100;
	private int mBeforeSendLeftTempoData = 255;
	private int mBeforeSendRightTempoData = 255;
	private boolean isAutoSyncMode = false;
	/**
	 * Two bands; the Year15 accessors skip writes and read 0 for band 2 or higher.
	 */
	private int[] curUserEqYear15ValueArray = new int[2];
	private boolean isPartyMode = false;
	private boolean isTwsOn = false;
	/**
	 * Starts true, and clearTwsInfo restores true while it sets isTwsOn back to false.
	 */
	private boolean isDualMode = true;
	private String twsSecondaryDeviceName = null;
	private String twsSecondaryDeviceAddress = null;
	private boolean isNightMode = false;
	private boolean isRecording = false;
	private String recordingTime = "00:00:00";
	/**
	 * recordingState and filecopyState both start at 0x64, and no method in this class resets
	 * either.
	 */
	private int recordingState = 0x64;
	private String recordingFileName = null;
	private String curRecordingContentName = null;
	private boolean isFileCopying = false;
	private String filecopyNumberStr = "";
	private int filecopyState = 0x64;
	private int filecopyProgress;
	private int curLedPatternIndex = 0;
	private List<DeviceLedPatternInfo> ledPatternInfoList = new ArrayList<DeviceLedPatternInfo>();
	private boolean isBeepSoundOn = false;
	private int shareFolderIndex = -1;
	private int curOppReceiveProgress = 0;
	private boolean isReceivingContent = false;
	private boolean isMainApp = false;

	private boolean isBatteryCharging = false;
	/**
	 * Both battery levels stay -1 until set.
	 */
	private int batteryMaxLevel = -1;
	private int batteryLevel = -1;

	private int mSoundCapsuleState = 0;
	private int mSoundCapsuleTransferMaxSize = 0;

	private boolean mIsBatterySavingOn = false;

	/**
	 * Copies the name and address once, so later changes to the device's name are not reflected
	 * here; aDevice must not be null.
	 */
	public ConnectedDeviceInfo(BluetoothDevice aDevice) {
		device = aDevice;
		name = aDevice.getName();
		address = aDevice.getAddress();
	}

	/**
	 * Leaves device null, so getDevice returns null for objects built this way.
	 */
	public ConnectedDeviceInfo(String aName, String aAddress) {
		name = aName;
		address = aAddress;
	}

	public String getToastMessage() {
		return toastMessage;
	}

	public void setToastMessage(String aMessage) {
		toastMessage = aMessage;
	}

	/**
	 * Clears only the support mode flags; feature lists and alarm music types have their own clear
	 * methods.
	 */
	public void clearSupportMode() {
		for (int index = 0; index < supportModeArray.length; index++) {
			supportModeArray[index] = false;
		}
	}

	/**
	 * Resets every bit of all 25 function rows; the extended feature table is left alone and is
	 * replaced only by createSupportExtendedFeatureListArray.
	 */
	public void clearSupportFeatureLists() {
		for (int modeIndex = 0; modeIndex < MAX_FUNCTION; modeIndex++) {
			for (int byteIndex = 0; byteIndex < MAX_FEATURE_BIT; byteIndex++) {
				supportFeatureListArray[modeIndex][byteIndex] = false;
			}
		}
	}

	public boolean isMainApp() {
		return isMainApp;
	}

	public void setMainApp(boolean aIsMainApp) {
		isMainApp = aIsMainApp;
	}

	public boolean isControllingByApp() {
		return isControllingByApp;
	}

	public void setControllingByApp(boolean aIsControllingByApp) {
		isControllingByApp = aIsControllingByApp;
	}

	public boolean isNeedStopTrackingProcess() {
		return isNeedStopTrackingProcess;
	}

	public void setNeedStopTrackingProcess(boolean aNeedStopTrackingProcess) {
		isNeedStopTrackingProcess = aNeedStopTrackingProcess;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice aDevice) {
		device = aDevice;
	}

	public String getName() {
		return name;
	}

	public void setName(String aName) {
		name = aName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String aAddress) {
		address = aAddress;
	}

	public byte getCurrentFunctionMajorType() {
		return currentFunctionMajorType;
	}

	public void setCurrentFunctionMajorType(byte aCurrentFunctionMajorType) {
		currentFunctionMajorType = aCurrentFunctionMajorType;
	}

	public int getCurrentFunctionIndex() {
		return currentFunctionIndex;
	}

	public void setCurrentFunctionIndex(int aCurrentFunctionIndex) {
		currentFunctionIndex = aCurrentFunctionIndex;
	}

	public String getCurrentFunctionName() {
		return currentFunctionName;
	}

	public void setCurrentFunctionName(String aCurrentFunctionName) {
		currentFunctionName = aCurrentFunctionName;
	}

	public boolean isEmerencyMode() {
		return isEmerencyMode;
	}

	public void setEmerencyMode(boolean aIsEmerencyMode) {
		isEmerencyMode = aIsEmerencyMode;
	}

	public boolean isSupportAlarm() {
		return supportAlarm;
	}

	public void setSupportAlarm(boolean aSupportAlarm) {
		supportAlarm = aSupportAlarm;
	}

	public boolean isSupportFirmwareUpdate() {
		return supportFirmwareUpdate;
	}

	public void setSupportFirmwareUpdate(boolean aSupportFirmwareUpdate) {
		supportFirmwareUpdate = aSupportFirmwareUpdate;
	}

	public boolean isSupportExtendedSupportedFeature() {
		return supportExtendedSupportedFeature;
	}

	public void setSupportExtendedSupportedFeature(boolean aSupportExtendedSupportedFeature) {
		supportExtendedSupportedFeature = aSupportExtendedSupportedFeature;
	}

	public boolean isSupportSleep() {
		return supportSleep;
	}

	public void setSupportSleep(boolean aSupportSleep) {
		supportSleep = aSupportSleep;
	}

	public boolean isSupportPowerOff() {
		return supportPowerOff;
	}

	public void setSupportPowerOff(boolean aSupportPowerOff) {
		supportPowerOff = aSupportPowerOff;
	}

	public boolean isSupportSoundEffect() {
		return supportSoundEffect;
	}

	public void setSupportSoundEffect(boolean aSupportSoundEffect) {
		supportSoundEffect = aSupportSoundEffect;
	}

	public boolean isSupportDjMode() {
		return supportDjMode;
	}

	public void setSupportDjMode(boolean aSupportDjMode) {
		supportDjMode = aSupportDjMode;
	}

	/**
	 * Function numbers outside 0 to 24 read as unsupported instead of throwing.
	 */
	public boolean getSupportMode(int aState_function) {
		if (aState_function >= 0 && aState_function < supportModeArray.length) {
			return supportModeArray[aState_function];
		}
		return false;

	}

	/**
	 * Numbers outside 0 to 24 are ignored, so no flag changes.
	 */
	public void setSupportMode(int aState_function, boolean aValue) {
		if (aState_function >= 0 && aState_function < supportModeArray.length) {
			supportModeArray[aState_function] = aValue;
		}
	}

	/**
	 * Function number 25 is redirected to row 18, so getSupportFeature(25, 3) returns the same
	 * flag as getSupportFeature(18, 3); any other number outside 0 to 25 gives false. aFeatureBit
	 * is used as given and must be in 0 to 31.
	 */
	public boolean getSupportFeature(int aFeature_function, int aFeatureBit) {
		if (aFeature_function >= 0 && aFeature_function < MAX_FUNCTION) {
			return supportFeatureListArray[aFeature_function][aFeatureBit];
		} else if (aFeature_function == MAX_FUNCTION) {
			return supportFeatureListArray[18][aFeatureBit];
		}

		return false;
	}

	/**
	 * Applies the same redirect as getSupportFeature: writing function 25 changes row 18, and
	 * other out-of-range function numbers are ignored.
	 */
	public void setSupportFeature(int aFeature_function, int aFeatureBit,
			boolean aValue) {
		if (aFeature_function >= 0 && aFeature_function < MAX_FUNCTION) {
			supportFeatureListArray[aFeature_function][aFeatureBit] = aValue;
		} else if (aFeature_function == MAX_FUNCTION) {
			supportFeatureListArray[18][aFeatureBit] = aValue;
		}
	}

	/**
	 * Out-of-range function numbers are ignored, leaving the earlier row index in place.
	 */
	public void setExtendedFeatureModeIndex(int aFunction, int aSetNum) {
		if (aFunction >= 0 && aFunction < extendedFeatureModeIndexArray.length) {
			extendedFeatureModeIndexArray[aFunction] = aSetNum;
		}
	}

	/**
	 * Returns -1 for a function number outside 0 to 24, which names no row.
	 */
	public int getExtendedFeatureModeIndex(int aFunction) {
		if (aFunction >= 0 && aFunction < extendedFeatureModeIndexArray.length) {
			return extendedFeatureModeIndexArray[aFunction];
		}

		return -1;
	}

	/**
	 * Always 25, the number of function numbers that can carry a row index.
	 */
	public int getExtendedFeatureModeIndexArraySize() {
		return extendedFeatureModeIndexArray.length;
	}

	/**
	 * Replaces any earlier table and discards its flags; a count of 0 or less sets it to null,
	 * after which reads give false and writes are skipped. Row indices stored through
	 * setExtendedFeatureModeIndex must stay below aCount for reads to reach a row.
	 */
	public void createSupportExtendedFeatureListArray(int aCount) {
		if (aCount > 0) {
			supportExtendedFeatureListArray = new boolean[aCount][MAX_EXTENDED_FEATURE_BIT];

			for (int i = 0; i < supportExtendedFeatureListArray.length; i++) {
				for (int j = 0; j < supportExtendedFeatureListArray[i].length; j++) {
					supportExtendedFeatureListArray[i][j] = false;
				}
			}
		} else {
			supportExtendedFeatureListArray = null;
		}
	}

	/**
	 * 0 while no table exists.
	 */
	public int getSupportExtendedFeatureListArraySize() {
		if (supportExtendedFeatureListArray != null) {
			return supportExtendedFeatureListArray.length;
		}

		return 0;
	}

	/**
	 * aFunction here is a row of the table, not a function number, and both it and aFeatureBit are
	 * used without range checks; nothing is written while the table is null.
	 */
	public void setSupportExtendedFeature(int aFunction, int aFeatureBit, boolean aValue) {
		if (supportExtendedFeatureListArray != null) {
			supportExtendedFeatureListArray[aFunction][aFeatureBit] = aValue;
		}
	}

	/**
	 * Reads in two steps: the function number indexes extendedFeatureModeIndexArray, and that
	 * entry names the table row. When the function number is not below the table's row count, 26
	 * is treated as function 0 and 25 as the first of functions 18, 19 and 20 that getSupportMode
	 * reports; other numbers stay unchanged. For example, with 4 rows, function 26 reads row
	 * extendedFeatureModeIndexArray[0], and with 19 supported but not 18, function 25 reads row
	 * extendedFeatureModeIndexArray[19].
	 */
	public boolean getSupportExtendedFeature(int aFunction, int aFeatureBit) {
		boolean aIsFeatureOn = false;
		if (supportExtendedFeatureListArray != null) {
			int index = aFunction;
			if (aFunction >= supportExtendedFeatureListArray.length) {
				switch (index) {
				case 26:
					index = 0;
					break;
				case 25: // use the first supported mode of 18, 19 and 20
					if (getSupportMode(18)) {
						index = 18;
					} else if (getSupportMode(19)) {
						index = 19;
					} else if (getSupportMode(20)) {
						index = 20;
					}
					break;
				default:
					break;
				}
			}

			// extendedFeatureModeIndexArray holds 25 entries, so the final index must be in 0 to
			// 24 and the row it gives must be below the table's row count.
			aIsFeatureOn = supportExtendedFeatureListArray[extendedFeatureModeIndexArray[index]][aFeatureBit];
		}
		return aIsFeatureOn;
	}

	/**
	 * Always 8, the width of the general feature group.
	 */
	public int getSupportGeneralFeatureListArraySize() {
		return supportGeneralFeatureListArray.length;
	}

	/**
	 * Only the upper bound is checked: bits of 8 or more are ignored, and the bit must not be
	 * negative.
	 */
	public void setSupportGeneralFeature(int aFeatureBit, boolean aValue) {
		if (aFeatureBit < supportGeneralFeatureListArray.length) {
			supportGeneralFeatureListArray[aFeatureBit] = aValue;
		}
	}

	/**
	 * Bits of 8 or more read false; as in the setter, the bit must not be negative.
	 */
	public boolean getSupportGeneralFeature(int aFeatureBit) {
		return aFeatureBit < supportGeneralFeatureListArray.length ? supportGeneralFeatureListArray[aFeatureBit]
				: false;
	}

	public int getSupportSpecialFeatureListArraySize() {
		return supportSpecialFeatureListArray.length;
	}

	public void setSupportSpecialFeature(int aFeatureBit, boolean aValue) {
		if (aFeatureBit < supportSpecialFeatureListArray.length) {
			supportSpecialFeatureListArray[aFeatureBit] = aValue;
		}
	}

	public boolean getSupportSpecialFeature(int aFeatureBit) {
		return aFeatureBit < supportSpecialFeatureListArray.length ? supportSpecialFeatureListArray[aFeatureBit]
				: false;
	}

	public int getSupportSpecialFeature2ListArraySize() {
		return supportSpecialFeature2ListArray.length;
	}

	public void setSupportSpecialFeature2(int aFeatureBit, boolean aValue) {
		if (aFeatureBit < supportSpecialFeature2ListArray.length) {
			supportSpecialFeature2ListArray[aFeatureBit] = aValue;
		}
	}

	public boolean getSupportSpecialFeature2(int aFeatureBit) {
		return aFeatureBit < supportSpecialFeature2ListArray.length ? supportSpecialFeature2ListArray[aFeatureBit]
				: false;
	}

	public boolean isVolumeMute() {
		return volumeMute;
	}

	public void setVolumeMute(boolean aVolumeMute) {
		volumeMute = aVolumeMute;
	}

	public int getMaxVolume() {
		return maxVolume;
	}

	public void setMaxVolume(int aMaxVolume) {
		maxVolume = aMaxVolume;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int aVolume) {
		volume = aVolume;
	}

	public int getBeforeSendVolumeData() {
		return mBeforeSendVolumeData;
	}

	public void setBeforeSendVolumeData(int aBeforeSendVolumeData) {
		mBeforeSendVolumeData = aBeforeSendVolumeData;
	}

	public boolean isVolumeFastMoving() {
		return mIsVolumeFastMoving;
	}

	public void setVolumeFastMoving(boolean aIsVolumeFastMoving) {
		mIsVolumeFastMoving = aIsVolumeFastMoving;
	}

	public boolean isStartVolumeFastMoving() {
		return mIsStartVolumeFastMoving;
	}

	public void setStartVolumeFastMoving(boolean aIsStartVolumeFastMoving) {
		mIsStartVolumeFastMoving = aIsStartVolumeFastMoving;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void setRecording(boolean aIsRecording) {
		isRecording = aIsRecording;
	}

	public String getRecordingTime() {
		return recordingTime;
	}

	public void setRecordingTime(String aRecordingTime) {
		recordingTime = aRecordingTime;
	}

	public int getRecordingState() {
		return recordingState;
	}

	public void setRecordingState(int aRecordingState) {
		recordingState = aRecordingState;
	}

	public String getRecordingFileName() {
		return recordingFileName;
	}

	public void setRecordingFileName(String aRecordingFileName) {
		recordingFileName = aRecordingFileName;
	}

	public String getCurRecordingContentName() {
		return curRecordingContentName;
	}

	public void setCurRecordingContentName(String aFileName) {
		curRecordingContentName = aFileName;
	}

	public boolean isFileCopying() {
		return isFileCopying;
	}

	public void setFileCopying(boolean aIsFileCopying) {
		isFileCopying = aIsFileCopying;
	}

	public String getFilecopyNumberStr() {
		return filecopyNumberStr;
	}

	public void setFilecopyNumberStr(String aFilecopyNumberStr) {
		filecopyNumberStr = aFilecopyNumberStr;
	}

	public int getFilecopyState() {
		return filecopyState;
	}

	public void setFilecopyState(int aFilecopyState) {
		filecopyState = aFilecopyState;
	}

	public int getFilecopyProgress() {
		return filecopyProgress;
	}

	public void setFilecopyProgress(int aProgress) {
		filecopyProgress = aProgress;
	}

	public int getCurSoundEffectIndex() {
		return curSoundEffectIndex;
	}

	public void setCurSoundEffectIndex(int aSoundEffectIndex) {
		curSoundEffectIndex = aSoundEffectIndex;
	}

	/**
	 * Writes to band 3 or higher are skipped; the band must not be negative.
	 */
	public void setCurUserEqYear14Value(int band, int value) {
		if (band < curUserEqYear14ValueArray.length) {
			curUserEqYear14ValueArray[band] = value;
		}
	}

	/**
	 * Band 3 or higher reads 0, the same value as a band that was never set.
	 */
	public int getCurUserEqYear14Value(int band) {
		return band < curUserEqYear14ValueArray.length ? curUserEqYear14ValueArray[band] : 0;
	}

	/**
	 * Same rule over two bands, so band 2 and higher are skipped.
	 */
	public void setCurUserEqYear15Value(int band, int value) {
		if (band < curUserEqYear15ValueArray.length) {
			curUserEqYear15ValueArray[band] = value;
		}
	}

	public int getCurUserEqYear15Value(int band) {
		return band < curUserEqYear15ValueArray.length ? curUserEqYear15ValueArray[band] : 0;
	}

	/**
	 * Entries are appended in arrival order, so a list position is the sound effect index the
	 * getters below use; nothing in this class removes entries.
	 */
	public void addSoundEffectInfo(DeviceSoundEffectInfo aSoundEffectInfo) {
		soundEffectListInfo.add(aSoundEffectInfo);
	}

	/**
	 * Returns null for an index at or past the list size; a negative index goes on to List.get and
	 * throws.
	 */
	public DeviceSoundEffectInfo getSoundEffectInfo(int aIndex) {
		return soundEffectListInfo.size() > aIndex ? soundEffectListInfo.get(aIndex) : null;
	}

	public int soundEffectInfoListSize() {
		return soundEffectListInfo.size();
	}

	/**
	 * Unlike getSoundEffectInfo, both bounds are checked, so any index outside the list reports
	 * false.
	 */
	public boolean getSupportedSoundEffect(int aIndex) {
		return aIndex > -1 && soundEffectListInfo.size() > aIndex ? soundEffectListInfo.get(aIndex).isSupported()
				: false;
	}

	/**
	 * Indices outside the list are ignored.
	 */
	public void setSupportedSoundEffect(int aIndex, boolean aIsEnabled) {
		if (aIndex > -1 && soundEffectListInfo.size() > aIndex) {
			soundEffectListInfo.get(aIndex).setSupported(aIsEnabled);
		}
	}

	public int[] getBeforeSendUserEqData() {
		return mBeforeSendUserEqData;
	}

	public void setBeforeSendUserEqData(int[] aBeforeSendUserEqData) {
		mBeforeSendUserEqData = aBeforeSendUserEqData;
	}

	public boolean isNightMode() {
		return isNightMode;
	}

	public void setNightMode(boolean aIsNightMode) {
		isNightMode = aIsNightMode;
	}

	public int getCurLedPatternIndex() {
		return curLedPatternIndex;
	}

	public void setCurLedPatternIndex(int aLedPatternIndex) {
		curLedPatternIndex = aLedPatternIndex;
	}

	/**
	 * Same layout as the sound effect list: list position is the pattern index, and nothing here
	 * removes entries.
	 */
	public void addLedPatternInfo(DeviceLedPatternInfo aLedPatternInfo) {
		ledPatternInfoList.add(aLedPatternInfo);
	}

	/**
	 * Returns null at or past the list size; a negative index is not guarded and throws in
	 * List.get.
	 */
	public DeviceLedPatternInfo getLedPatternInfo(int aIndex) {
		return ledPatternInfoList.size() > aIndex ? ledPatternInfoList.get(aIndex) : null;
	}

	public int getLedPatternListSize() {
		return ledPatternInfoList.size();
	}

	/**
	 * Checks both bounds and reports false for any index outside the list.
	 */
	public boolean getSupportedLedPattern(int aIndex) {
		return aIndex > -1 && ledPatternInfoList.size() > aIndex ? ledPatternInfoList
				.get(aIndex).isSupported() : false;
	}

	public void setSupportedLedPattern(int aIndex, boolean aIsEnabled) {
		if (aIndex > -1 && ledPatternInfoList.size() > aIndex) {
			ledPatternInfoList.get(aIndex).setSupported(aIsEnabled);
		}
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean aIsPlaying) {
		isPlaying = aIsPlaying;
	}

	public boolean isStopped() {
		return isStopped;
	}

	public void setStopped(boolean aIsStopped) {
		isStopped = aIsStopped;
	}

	public MediaPlayService.Repeat getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(MediaPlayService.Repeat aRepeatMode) {
		repeatMode = aRepeatMode;
	}

	public boolean getShuffleMode() {
		return shuffleMode;
	}

	public void setShuffleMode(boolean aShuffleMode) {
		shuffleMode = aShuffleMode;
	}

	public int getDiskType() {
		return diskType;
	}

	public void setDiskType(int aDiskType) {
		diskType = aDiskType;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String aPlayTime) {
		playTime = aPlayTime;
	}

	public String getRunningTime() {
		return runningTime;
	}

	public void setRunningTime(String aRunningTime) {
		runningTime = aRunningTime;
	}

	public String getPlayContent() {
		return playContent;
	}

	public void setPlayContent(String aPlayContent) {
		playContent = aPlayContent;
	}

	public int getPlayingFolderIndex() {
		return playingFolderIndex;
	}

	public void setPlayingFolderIndex(int aPlayingFolderIndex) {
		playingFolderIndex = aPlayingFolderIndex;
	}

	public int getPlayingFileIndex() {
		return playingFileIndex;
	}

	public void setPlayingFileIndex(int aPlayingFileIndex) {
		playingFileIndex = aPlayingFileIndex;
	}

	/**
	 * Maps the major type to a slot as laid out on storageState; any other type, including the
	 * starting 0x07, returns -1.
	 */
	public int getStorageState(byte aCurrentFunctionMajorType) {
		int aIndex = -1;

		switch (aCurrentFunctionMajorType) {
		case 16:
			aIndex = 0;
			break;
		case 64:
			aIndex = 2;
			break;
		case 65:
			aIndex = 3;
			break;
		}
		// A negative slot means the major type has no storage slot.
		return aIndex < 0 ? -1 : storageState[aIndex];
	}

	/**
	 * Takes an int where the getter takes a byte; the same three types select slots and others are
	 * ignored. Example: setStorageState(64, 2) followed by getStorageState((byte) 64) returns 2.
	 */
	public void setStorageState(int currentFunctionMajorType, int aStorageState) {
		int aIndex = -1;

		switch (currentFunctionMajorType) {
		case 16:
			aIndex = 0;
			break;
		case 64:
			aIndex = 2;
			break;
		case 65:
			aIndex = 3;
			break;
		}

		if (aIndex > -1) {
			storageState[aIndex] = aStorageState;
		}

	}

	/**
	 * Resets only the now-playing values; play status flags, disk type, running time and the file
	 * lists are kept.
	 */
	public void clearMediaInfo() {
		playTime = "00:00";
		playContent = "";
		playingFolderIndex = -1;
		playingFileIndex = -1;
	}

	/**
	 * Empties both folder and file lists and marks their totals unknown with -1;
	 * selectedFolderIndex, the playing indices and isCancelState are left as they are, and the
	 * USB2 folder list has its own clear.
	 */
	public void clearFileListInfo() {
		deviceFolderInfoList.clear();
		totalFolderNum = -1;
		savedFolderCount = 0;
		deviceFileInfoList.clear();
		totalFileNum = -1;
		savedFileCount = 0;
		runningTime = "";
		isReceivingFileList = false;
	}

	public void clearDiskType() {
		diskType = -1;
	}

	/**
	 * Checks both bounds and returns null for any index outside the list.
	 */
	public DeviceFolderInfo getFolderInfo(int aIndex) {
		return aIndex > -1 && deviceFolderInfoList.size() > aIndex ? deviceFolderInfoList.get(aIndex) : null;
	}

	public void addFolderInfo(DeviceFolderInfo aFolderInfo) {
		deviceFolderInfoList.add(aFolderInfo);
	}

	/**
	 * Replaces an existing entry; the index must be below folderInfoListSize because List.set does
	 * not grow the list.
	 */
	public void setFolderInfo(int aIndex, DeviceFolderInfo aFolderInfo) {
		deviceFolderInfoList.set(aIndex, aFolderInfo);
	}

	public int folderInfoListSize() {
		return deviceFolderInfoList.size();
	}

	public boolean isCancelState() {
		return isCancelState;
	}

	public void setCancelState(boolean aIsCancelState) {
		isCancelState = aIsCancelState;
	}

	public int getTotalFolderNum() {
		return totalFolderNum;
	}

	public void setTotalFolderNum(int aTotalFolderNum) {
		totalFolderNum = aTotalFolderNum;
	}

	public int getSavedFolderCount() {
		return savedFolderCount;
	}

	public void setSavedFolderCount(int aSavedFolderCount) {
		savedFolderCount = aSavedFolderCount;
	}

	public int getSelectedFolderIndex() {
		return selectedFolderIndex;
	}

	public void setSelectedFolderIndex(int aSelectedFolderIndex) {
		selectedFolderIndex = aSelectedFolderIndex;
	}

	public boolean isReceivingFileList() {
		return isReceivingFileList;
	}

	public void setReceivingFileList(boolean aIsReceivingFileList) {
		isReceivingFileList = aIsReceivingFileList;
	}

	public int getTotalFileNum() {
		return totalFileNum;
	}

	public void setTotalFileNum(int aTotalFileNum) {
		totalFileNum = aTotalFileNum;
	}

	public int getSavedFileCount() {
		return savedFileCount;
	}

	public void setSavedFileCount(int aSavedFileCount) {
		savedFileCount = aSavedFileCount;
	}

	public DeviceFileInfo getFileInfo(int aIndex) {
		return aIndex > -1 && deviceFileInfoList.size() > aIndex ? deviceFileInfoList.get(aIndex) : null;
	}

	public void addFileInfo(DeviceFileInfo aFileInfo) {
		deviceFileInfoList.add(aFileInfo);
	}

	/**
	 * As with setFolderInfo, the index must already exist in the list.
	 */
	public void setFileInfo(int aIndex, DeviceFileInfo aFileInfo) {
		deviceFileInfoList.set(aIndex, aFileInfo);
	}

	public int fileInfoListSize() {
		return deviceFileInfoList.size();
	}

	public String getTunerFrequency() {
		return tunerFrequency;
	}

	public void setTunerFrequency(String aTunerFrequency) {
		tunerFrequency = aTunerFrequency;
	}

	public int getTunerPreset() {
		return tunerPreset;
	}

	public void setTunerPreset(int aTunerPreset) {
		tunerPreset = aTunerPreset;
	}

	public String getTunerFmRdsName() {
		return tunerFmRdsName;
	}

	public void setTunerFmRdsName(String aTunerFmRdsName) {
		tunerFmRdsName = aTunerFmRdsName;
	}

	public int getFmFrequencyStepInterval() {
		return fmFrequencyStepInterval;
	}

	public void setFmFrequencyStepInterval(int aFmFrequencyStepInterval) {
		fmFrequencyStepInterval = aFmFrequencyStepInterval;
	}

	public boolean isRadioAutoTunning() {
		return isRadioAutoTunning;
	}

	public void setRadioAutoTunning(boolean aIsRadioAutoTunning) {
		isRadioAutoTunning = aIsRadioAutoTunning;
	}

	public void clearPresetList() {
		presetList.clear();
	}

	/**
	 * Checks both bounds and returns null outside the list.
	 */
	public PresetInfo getPresetInfo(int aIndex) {
		return aIndex > -1 && aIndex < presetList.size() ? presetList.get(aIndex) : null;
	}

	/**
	 * Keeps one entry per preset index: an entry with the same getIndex() replaces the old one in
	 * place without a re-sort, while a new index is appended and the list is sorted with
	 * PresetInfo's compareTo. For example, with presets 1 and 5 stored, adding preset 3 orders the
	 * list by compareTo, while adding another preset 5 swaps out the stored one.
	 */
	public void addPresetInfo(PresetInfo aPresetInfo) {
		boolean isContain = false;
		for (int i = 0; i < presetList.size(); i++) {
			if (presetList.get(i).getIndex() == aPresetInfo.getIndex()) {
				presetList.set(i, aPresetInfo);
				isContain = true;
				break;
			}
		}
		if (!isContain) {
			presetList.add(aPresetInfo);
			Collections.sort(presetList);
		}
	}

	/**
	 * List.remove matches by the element's equals, not by preset index as addPresetInfo does.
	 */
	public void removePresetInfo(PresetInfo aPresetInfo) {
		presetList.remove(aPresetInfo);
	}

	public int getPresetListSize() {
		return presetList.size();
	}

	/**
	 * Leaves the preset list, the FM step interval and the auto tuning flag untouched.
	 */
	public void clearRadioInfo() {
		tunerFrequency = "";
		tunerPreset = -1;
		tunerFmRdsName = "";
	}

	public AlarmInfo getAlarmInfo() {
		return alarmInfo;
	}

	public void setAlarmInfo(AlarmInfo aAlarInfo) {
		alarmInfo = aAlarInfo;
	}

	/**
	 * No range check: aFunction must be in 0 to 24.
	 */
	public void setSupportAlarmMusicType(int aFunction, boolean aValue) {
		supportAlarmMusicTypeArray[aFunction] = aValue;
	}

	/**
	 * Also unchecked, so a number of 25 or more throws instead of returning false as
	 * getSupportMode does.
	 */
	public boolean isSupportAlarmMusicType(int aFunction) {
		return supportAlarmMusicTypeArray[aFunction];
	}

	public void clearSupportAlarmMusicTypeArray() {
		for (int i = 0; i < supportAlarmMusicTypeArray.length; i++) {
			supportAlarmMusicTypeArray[i] = false;
		}
	}

	/**
	 * Always 25, one slot per function number.
	 */
	public int getSupportAlarmMusicTypeArraySize() {
		return supportAlarmMusicTypeArray.length;
	}

	public int getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(int aSleepTime) {
		sleepTime = aSleepTime;
	}

	public int getSleepState() {
		return sleepState;
	}

	public void setSleepState(int aSleepState) {
		sleepState = aSleepState;
	}

	/**
	 * Resets the firmware update data as a group, including the download size total; the CDN
	 * version check and download states and the start command timer are not reset here.
	 */
	public void clearFirmwareInfo() {
		firmwareChipType = -1;
		receivedDeviceFirmwareInfoCnt = 0;
		updateFirmwareInfoCnt = 0;
		cdnDownloadTargetTotalSize = 0;
		ignoreDisable = false;
		deviceFirmwareInfoList.clear();
		cdnFirmwareInfoList.clear();
		isReceivedFirmwareInfo = false;
	}

	public boolean isReceivedFirmwareInfo() {
		return isReceivedFirmwareInfo;
	}

	public void setReceivedFirmwareInfo(boolean aIsReceivedFirmwareInfo) {
		isReceivedFirmwareInfo = aIsReceivedFirmwareInfo;
	}

	public boolean isIgnoreDisable() {
		return ignoreDisable;
	}

	public void setIgnoreDisable(boolean aIgnoreDisable) {
		ignoreDisable = aIgnoreDisable;
	}

	public int getReceivedDeviceFirmwareInfoCnt() {
		return receivedDeviceFirmwareInfoCnt;
	}

	public void setReceivedDeviceFirmwareInfoCnt(int aReceivedDeviceFirmwareInfoCnt) {
		receivedDeviceFirmwareInfoCnt = aReceivedDeviceFirmwareInfoCnt;
	}

	/**
	 * Adds one; setReceivedDeviceFirmwareInfoCnt and clearFirmwareInfo are the ways to lower it.
	 */
	public void increaseReceivedDeviceFIrmwareInfoCnt() {
		++receivedDeviceFirmwareInfoCnt;
	}

	public void addDeviceFirmwareInfo(FirmwareInfo aFirmwareInfo) {
		deviceFirmwareInfoList.add(aFirmwareInfo);
	}

	public int getDeviceFirmwareInfoListSize() {
		return deviceFirmwareInfoList.size();
	}

	public FirmwareInfo getDeviceFirmwareInfo(int aIndex) {
		return aIndex >= 0 && aIndex < deviceFirmwareInfoList.size() ? deviceFirmwareInfoList.get(aIndex) : null;
	}

	/**
	 * The image size is parsed from its decimal string after the entry is added, so a non-numeric
	 * size throws NumberFormatException with the entry already listed and the total unchanged.
	 * Example: adding images with sizes "1000" and "2500" gives a total of 3500.
	 */
	public void addCdnFirmwareInfo(FirmwareInfo aFirmwareInfo) {
		cdnFirmwareInfoList.add(aFirmwareInfo);
		cdnDownloadTargetTotalSize += Integer.parseInt(aFirmwareInfo.mImageSize);
	}

	public int getCdnFirmwareInfoListSize() {
		return cdnFirmwareInfoList.size();
	}

	public FirmwareInfo getCdnFirmwareInfo(int aIndex) {
		return aIndex >= 0 && aIndex < cdnFirmwareInfoList.size() ? cdnFirmwareInfoList.get(aIndex) : null;
	}

	public int getUpdateFirmwareInfoCnt() {
		return updateFirmwareInfoCnt;
	}

	public void setUpdateFirmwareInfoCnt(int aUpdateFirmwareInfoCnt) {
		updateFirmwareInfoCnt = aUpdateFirmwareInfoCnt;
	}

	/**
	 * Adds one; clearCdnFirmwareInfo and clearFirmwareInfo set it back to 0.
	 */
	public void increaseUpdateFirmwareInfoCnt() {
		++updateFirmwareInfoCnt;
	}

	/**
	 * Empties the CDN list and its update counter but keeps cdnDownloadTargetTotalSize; only
	 * clearFirmwareInfo zeroes all three.
	 */
	public void clearCdnFirmwareInfo() {
		updateFirmwareInfoCnt = 0;
		cdnFirmwareInfoList.clear();
	}

	public int getFirmwareChipType() {
		return firmwareChipType;
	}

	public void setFirmwareChipType(int aFirmwareChipType) {
		firmwareChipType = aFirmwareChipType;
	}

	public int getCdnVersionCheckState() {
		return cdnVersionCheckState;
	}

	public void setCdnVersionCheckState(int aCdnVersionCheckState) {
		cdnVersionCheckState = aCdnVersionCheckState;
	}

	public int getCdnDownloadTargetTotalSize() {
		return cdnDownloadTargetTotalSize;
	}

	public int getCdnDownloadState() {
		return cdnDownloadState;
	}

	public void setCdnDownloadState(int aCdnDownloadState) {
		cdnDownloadState = aCdnDownloadState;
	}

	public Timer getSendCdnDownloadStartCommandTimer() {
		return sendCdnDownloadStartCommandTimer;
	}

	public void setSendCdnDownloadStartCommandTimer(Timer aTimer) {
		sendCdnDownloadStartCommandTimer = aTimer;
	}

	public boolean isCompleteResponseEnable() {
		return mIsCompleteResponseEnable;
	}

	public void setCompleteResponseEnable(boolean aIsCompleteResponseEnable) {
		mIsCompleteResponseEnable = aIsCompleteResponseEnable;
	}

	public int getDjEffectMode() {
		return djEffectMode;
	}

	public void setDjEffectMode(int aDjEffectMode) {
		djEffectMode = aDjEffectMode;
	}

	public int getDjProMode() {
		return djProMode;
	}

	public void setDjProMode(int aDjProMode) {
		djProMode = aDjProMode;
	}

	/**
	 * Returns -1 for effect numbers outside 0 to 3.
	 */
	public int getDjEffectValue(int aEffectMode) {
		return aEffectMode > -1 && aEffectMode < djEffectValue.length ? djEffectValue[aEffectMode] : -1;
	}

	/**
	 * No range check here: aEffectMode must be in 0 to 3.
	 */
	public void setDjEffectValue(int aEffectMode, int aValue) {
		djEffectValue[aEffectMode] = aValue;
	}

	public boolean isMixOn() {
		return isMixOn;
	}

	public void setMixOn(boolean aIsMixOn) {
		isMixOn = aIsMixOn;
	}

	public int getCrossfadeValue() {
		return crossfadeValue;
	}

	public void setCrossfadeValue(int aCrossfadeValue) {
		crossfadeValue = aCrossfadeValue;
	}

	public int getBeforeCrossfadeData() {
		return mBeforeCrossfadeData;
	}

	public void setBeforeCrossfadeData(int aBeforeCrossfadeData) {
		mBeforeCrossfadeData = aBeforeCrossfadeData;
	}

	public int getLeftTempo() {
		return leftTempo;
	}

	public void setLeftTempo(int aLeftTempo) {
		leftTempo = aLeftTempo;
	}

	public int getRightTempo() {
		return rightTempo;
	}

	public void setRightTempo(int aRightTempo) {
		rightTempo = aRightTempo;
	}

	public int getBeforeSendLeftTempoData() {
		return mBeforeSendLeftTempoData;
	}

	public void setBeforeSendLeftTempoData(int aBeforeSendLeftTempoData) {
		mBeforeSendLeftTempoData = aBeforeSendLeftTempoData;
	}

	public int getBeforeSendRightTempoData() {
		return mBeforeSendRightTempoData;
	}

	public void setBeforeSendRightTempoData(int aBeforeSendRightTempoData) {
		mBeforeSendRightTempoData = aBeforeSendRightTempoData;
	}

	public boolean isAutoSyncMode() {
		return isAutoSyncMode;
	}

	public void setAutoSyncMode(boolean aIsAutoSyncMode) {
		isAutoSyncMode = aIsAutoSyncMode;
	}

	public int getUsb2PlayingFolderIndex() {
		return usb2PlayingFolderIndex;
	}

	public void setUsb2PlayingFolderIndex(int aPlayingFolderIndex) {
		usb2PlayingFolderIndex = aPlayingFolderIndex;
	}

	public int getUsb2PlayingFileIndex() {
		return usb2PlayingFileIndex;
	}

	public void setUsb2PlayingFileIndex(int aPlayingFileIndex) {
		usb2PlayingFileIndex = aPlayingFileIndex;
	}

	public String getUsb2PlayContent() {
		return usb2PlayContent;
	}

	public void setUsb2PlayContent(String aPlayContent) {
		usb2PlayContent = aPlayContent;
	}

	public boolean isUsb2Playing() {
		return isUsb2Playing;
	}

	public void setUsb2Playing(boolean aIsPlaying) {
		isUsb2Playing = aIsPlaying;
	}

	/**
	 * Clears only the USB2 folder list and its counts; the USB2 playing indices, content and
	 * selected folder stay.
	 */
	public void clearUsb2FileListInfo() {
		deviceUsb2FolderInfoList.clear();
		usb2TotalFolderNum = -1;
		usb2SavedFolderCount = 0;
	}

	/**
	 * Checks both bounds and returns null outside the list.
	 */
	public DeviceFolderInfo getUsb2FolderInfo(int aIndex) {
		return aIndex > -1 && deviceUsb2FolderInfoList.size() > aIndex ? deviceUsb2FolderInfoList.get(aIndex) : null;
	}

	public void addUsb2FolderInfo(DeviceFolderInfo aFolderInfo) {
		deviceUsb2FolderInfoList.add(aFolderInfo);
	}

	/**
	 * The index must already exist in the USB2 folder list, as List.set does not grow it.
	 */
	public void setUsb2FolderInfo(int aIndex, DeviceFolderInfo aFolderInfo) {
		deviceUsb2FolderInfoList.set(aIndex, aFolderInfo);
	}

	public int usb2FolderInfoListSize() {
		return deviceUsb2FolderInfoList.size();
	}

	public int getUsb2TotalFolderNum() {
		return usb2TotalFolderNum;
	}

	public void setUsb2TotalFolderNum(int aTotalFolderNum) {
		usb2TotalFolderNum = aTotalFolderNum;
	}

	public int getUsb2SavedFolderCount() {
		return usb2SavedFolderCount;
	}

	public void setUsb2SavedFolderCount(int aSavedFolderCount) {
		usb2SavedFolderCount = aSavedFolderCount;
	}

	public int getUsb2SelectedFolderIndex() {
		return usb2SelectedFolderIndex;
	}

	public void setUsb2SelectedFolderIndex(int aSelectedFolderIndex) {
		usb2SelectedFolderIndex = aSelectedFolderIndex;
	}

	public boolean isPartyMode() {
		return isPartyMode;
	}

	public void setPartyMode(boolean aPartyMode) {
		isPartyMode = aPartyMode;
	}

	public boolean isTwsOn() {
		return isTwsOn;
	}

	public void setTwsOn(boolean aIsTwsOn) {
		isTwsOn = aIsTwsOn;
	}

	public boolean isDualMode() {
		return isDualMode;
	}

	public void setDualMode(boolean aDualMode) {
		isDualMode = aDualMode;
	}

	public String getTwsSecondaryDeviceName() {
		return twsSecondaryDeviceName;
	}

	public void setTwsSecondaryDeviceName(String aSecondaryDeviceName) {
		twsSecondaryDeviceName = aSecondaryDeviceName;
	}

	public String getTwsSecondaryDeviceAddress() {
		return twsSecondaryDeviceAddress;
	}

	public void setTwsSecondaryDeviceAddress(String aSecondaryDeviceAddress) {
		twsSecondaryDeviceAddress = aSecondaryDeviceAddress;
	}

	/**
	 * Restores the pairing fields to their starting values: pairing off, dual mode on, and no
	 * secondary name or address.
	 */
	public void clearTwsInfo() {
		isTwsOn = false;
		isDualMode = true;
		twsSecondaryDeviceName = null;
		twsSecondaryDeviceAddress = null;
	}

	public boolean isBeepSoundOn() {
		return isBeepSoundOn;
	}

	public void setBeepSoundOn(boolean aIsBeepSoundOn) {
		isBeepSoundOn = aIsBeepSoundOn;
	}

	public int getShareFolderIndex() {
		return shareFolderIndex;
	}

	public void setShareFolderIndex(int aShareFolderIndex) {
		shareFolderIndex = aShareFolderIndex;
	}

	public int getCurOppReceiveProgress() {
		return curOppReceiveProgress;
	}

	public void setCurOppReceiveProgress(int aOppReceiveProgress) {
		curOppReceiveProgress = aOppReceiveProgress;
	}

	public boolean isReceivingContent() {
		return isReceivingContent;
	}

	public void setReceivingContent(boolean aIsReceivingContent) {
		isReceivingContent = aIsReceivingContent;
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public int getBatteryMaxLevel() {
		return batteryMaxLevel;
	}

	public void setBatteryMaxLevel(int batteryMaxLevel) {
		this.batteryMaxLevel = batteryMaxLevel;
	}

	public boolean isBatteryCharging() {
		return isBatteryCharging;
	}

	public void setBatteryCharging(boolean isBatteryCharging) {
		this.isBatteryCharging = isBatteryCharging;
	}

	public int getSoundCapsuleState() {
		return mSoundCapsuleState;
	}

	public void setSoundCapsuleState(int soundCapsuleState) {
		mSoundCapsuleState = soundCapsuleState;
	}

	public int getSoundCapsuleTransferMaxSize() {
		return mSoundCapsuleTransferMaxSize;
	}

	public void setSoundCapsuleTransferMaxSize(int soundCapsuleTransferMaxSize) {
		mSoundCapsuleTransferMaxSize = soundCapsuleTransferMaxSize;
	}

	public boolean isBatterySavingOn() {
		return mIsBatterySavingOn;
	}

	public void setBatterySavingOn(boolean aIsBatterySavingOn) {
		mIsBatterySavingOn = aIsBatterySavingOn;
	}

	// Sound bar settings (major 13). SppServer fills them from the speaker's replies: the
	// settings it supports (24), one value per setting command, kept by the command's minor (9,
	// 25 to 42), with a flag that tells whether the setting can be used now, and the smart
	// diagnosis results (44, 45).
	private final boolean[] supportSettingArray = new boolean[64];
	/**
	 * Indexed directly by command minor, so its 43 slots cover minors 0 to 42; other minors throw
	 * in getSettingValue and setSettingValue.
	 */
	private final int[] settingValueArray = new int[43];
	/**
	 * Parallel to settingValueArray and written in the same call; only minors 38 and 42 have
	 * accessors for it.
	 */
	private final boolean[] settingAvailableArray = new boolean[43];
	private boolean hasDvd = false;
	private boolean isDiagnosisConnected = false;
	private String diagnosisSourceName = "";
	private int soundCheckState = 0; // 0 never run, 1 running, 2 done
	/**
	 * Starts true, so the amplifier reads as normal before any sound check result is stored.
	 */
	private boolean isAmpNormal = true;
	private boolean isWooferSupported = false;
	private boolean isWooferConnected = false;

	/**
	 * Any setting number outside 0 to 63 reads as unsupported.
	 */
	public boolean isSupported(int aSetting) {
		return aSetting >= 0 && aSetting < supportSettingArray.length && supportSettingArray[aSetting];
	}

	/**
	 * Unlike isSupported, this writes into the 64 slots without a range check.
	 */
	public void setSupported(int aSetting, boolean aValue) {
		supportSettingArray[aSetting] = aValue;
	}

	public boolean hasDvd() {
		return hasDvd;
	}

	public void setDvd(boolean aHasDvd) {
		hasDvd = aHasDvd;
	}

	/**
	 * No range check: aMinor must be in 0 to 42.
	 */
	public int getSettingValue(int aMinor) {
		return settingValueArray[aMinor];
	}

	/**
	 * Writes the value and its availability flag for the same minor in one step.
	 */
	public void setSettingValue(int aMinor, int aValue, boolean aAvailable) {
		settingValueArray[aMinor] = aValue;
		settingAvailableArray[aMinor] = aAvailable;
	}

	/**
	 * The boolean accessors treat any nonzero value as on, so a stored 2 reads the same as 1.
	 */
	public boolean isDrcOn() { return settingValueArray[9] != 0; }
	public boolean isTvRemoconOn() { return settingValueArray[25] != 0; }
	public int getAvSyncDelay() { return settingValueArray[26]; }
	public int getWooferLevel() { return settingValueArray[27]; }
	public boolean isAutoVolumeOn() { return settingValueArray[28] != 0; }
	public boolean isAutoPowerOn() { return settingValueArray[29] != 0; }
	public boolean isDisplayOn() { return settingValueArray[30] != 0; }
	public int getRearLevel() { return settingValueArray[33]; }
	public boolean isSurroundOn() { return settingValueArray[34] != 0; }
	public int getCenterLevel() { return settingValueArray[35]; }
	public int getSideLevel() { return settingValueArray[36]; }
	public int getUpwardLevel() { return settingValueArray[37]; }
	public int getDialogControlLevel() { return settingValueArray[38]; }
	/**
	 * Reads the availability flag stored with minor 38, separate from its level.
	 */
	public boolean isDialogControlAvailable() { return settingAvailableArray[38]; }
	public int getAudioProcessingMode() { return settingValueArray[39]; }
	public boolean isNeuralXOn() { return settingValueArray[42] != 0; }
	public boolean isNeuralXAvailable() { return settingAvailableArray[42]; }

	public boolean isDiagnosisConnected() { return isDiagnosisConnected; }
	public String getDiagnosisSourceName() { return diagnosisSourceName; }

	/**
	 * Sets the connection flag and source name together, so the name always belongs to the last
	 * reported connection state.
	 */
	public void setDiagnosisConnectivity(boolean aConnected, String aSourceName) {
		isDiagnosisConnected = aConnected;
		diagnosisSourceName = aSourceName;
	}

	public int getSoundCheckState() { return soundCheckState; }
	public boolean isAmpNormal() { return isAmpNormal; }
	public boolean isWooferSupported() { return isWooferSupported; }
	public boolean isWooferConnected() { return isWooferConnected; }

	/**
	 * Overwrites all four results at once, so no result from an earlier check survives a new one.
	 */
	public void setSoundCheckResult(int aState, boolean aAmpNormal, boolean aWooferSupported, boolean aWooferConnected) {
		soundCheckState = aState;
		isAmpNormal = aAmpNormal;
		isWooferSupported = aWooferSupported;
		isWooferConnected = aWooferConnected;
	}

	/**
	 * Number of tracks in the speaker's multi jukebox playlist; the library add screens count it
	 * against the jukebox's limit of 30.
	 */
	public int getPlaylistSize() {
		return mPlaylistSize;
	}

	/**
	 * Changes only the count, not the playlist; setPlaylistItem and clearMJukeBoxPlaylist call it
	 * to keep the count in step with the list.
	 */
	public void setPlaylistSize(int playlistSize) {
		mPlaylistSize = playlistSize;
	}

	/**
	 * The speaker's product code, whose bits 4 to 7 give its product group; -1 while the speaker
	 * has reported none.
	 */
	public int getDeviceCode() {
		return mDeviceCode;
	}

	public void setDeviceCode(int deviceCode) {
		mDeviceCode = deviceCode;
	}

	// ---- Multi jukebox, group play (multi play, stereo play) and lighting effect ----
	private final List<PlaylistItem> mJukeBoxPlaylist = new ArrayList<PlaylistItem>();
	/**
	 * Users in the jukebox session; hasUser matches them by address.
	 */
	private final List<PlaylistUser> mJukeBoxUsers = new ArrayList<PlaylistUser>();
	private boolean mJukeBoxMode, mJukeBoxEditMode, mSendingJukeBoxPlaylist, mReceivingJukeBoxPlaylist;
	private boolean mCompleteReceivingJukeBoxTotalList;
	private PlaylistChange mPlaylistChange;
	/**
	 * -1 until a current track index is set.
	 */
	private int mJukeBoxTrackIndex = -1;
	private long mPlaytimeMillis;
	private int mCurrentFace;
	/**
	 * mVolumeAutoUpdate starts true; the other three volume flags start false.
	 */
	private boolean mVolumeKeyPressed, mVolumeRepeating, mVolumeTracking, mVolumeAutoUpdate = true;
	/**
	 * -1 until a requested volume is set.
	 */
	private int mRequestedVolume = -1;
	private boolean mMultiPlayOn;
	/**
	 * Final and handed out live by getMultiPlaySpeakers, so callers change its contents rather
	 * than replace it.
	 */
	private final List<String> mMultiPlaySpeakers = new ArrayList<String>();
	/**
	 * Null when no stereo partner is set; isGroupPlayEnabled tests for null.
	 */
	private StereoPlayInfo mStereoPlayInfo;
	private int mLightingColor;

	/** The other speaker of a stereo pair, and which side this one plays. */
	public static class StereoPlayInfo {
		/**
		 * All three fields are final, so changing the partner or side means building a new
		 * StereoPlayInfo and passing it to setStereoPlayInfo.
		 */
		public final String partnerName;
		public final String partnerAddress;
		public final boolean left;

		public StereoPlayInfo(String partnerName, String partnerAddress, boolean left) {
			this.partnerName = partnerName;
			this.partnerAddress = partnerAddress;
			this.left = left;
		}
	}

	public boolean isMJukeBoxMode() { return mJukeBoxMode; }
	public void setMJukeBoxMode(boolean on) { mJukeBoxMode = on; }
	public boolean isMJukeBoxEditMode() { return mJukeBoxEditMode; }
	public void setMJukeBoxEditMode(boolean on) { mJukeBoxEditMode = on; }
	public boolean isSendingMJukeBoxPlaylist() { return mSendingJukeBoxPlaylist; }
	public void setSendingMJukeBoxPlaylist(boolean sending) { mSendingJukeBoxPlaylist = sending; }
	public boolean isReceivingMJukeBoxPlaylist() { return mReceivingJukeBoxPlaylist; }
	public void setReceivingMJukeBoxPlaylist(boolean receiving) { mReceivingJukeBoxPlaylist = receiving; }
	public boolean isCompleteReceivingMJukeBoxTotalList() { return mCompleteReceivingJukeBoxTotalList; }
	public void setCompleteReceivingMJukeBoxTotalList(boolean complete) { mCompleteReceivingJukeBoxTotalList = complete; }
	/** The list is in flux while it is sent either way. */
	public boolean isPlaylistUpdating() { return mSendingJukeBoxPlaylist || mReceivingJukeBoxPlaylist; }

	/**
	 * Also sets the playlist size to 0 and marks the full list as not yet received, under the same
	 * lock as setPlaylistItem so a clear cannot interleave with an item being stored.
	 */
	public synchronized void clearMJukeBoxPlaylist() {
		mJukeBoxPlaylist.clear();
		setPlaylistSize(0);
		mCompleteReceivingJukeBoxTotalList = false;
	}

	/** Sets item index of the speaker's playlist; index 0 starts a new list. */
	public synchronized void setPlaylistItem(int index, PlaylistItem item) {
		// Index 0 empties the list first, so a resent list starts over instead of being appended
		// to the old one.
		if (index == 0) {
			mJukeBoxPlaylist.clear();
		}
		// Only the next position in order is stored; an index above the current size, or one
		// already filled, is dropped. For example, receiving 0, 1, 2 gives three items, a repeated
		// 1 then changes nothing, and a later 0 clears the list and leaves one item.
		if (index == mJukeBoxPlaylist.size()) {
			mJukeBoxPlaylist.add(item);
		}
		// Runs even when the item was dropped, so the count matches the list at the end of every
		// call.
		setPlaylistSize(mJukeBoxPlaylist.size());
	}

	/**
	 * Returns null for any index outside the list.
	 */
	public synchronized PlaylistItem getPlaylistItem(int index) {
		return index >= 0 && index < mJukeBoxPlaylist.size() ? mJukeBoxPlaylist.get(index) : null;
	}

	public synchronized void clearMJukeBoxUsers() { mJukeBoxUsers.clear(); }
	public synchronized void addUser(PlaylistUser user) { mJukeBoxUsers.add(user); }
	public synchronized int getUserCount() { return mJukeBoxUsers.size(); }
	/**
	 * Unchecked: the index must be below getUserCount, or List.get throws.
	 */
	public synchronized PlaylistUser getUser(int index) { return mJukeBoxUsers.get(index); }

	/**
	 * Matches by address alone, so a user with the same address but other details counts as
	 * present; every listed user's address must be non-null for the comparison to run.
	 */
	public synchronized boolean hasUser(PlaylistUser user) {
		for (PlaylistUser u : mJukeBoxUsers) {
			if (u.address.equals(user.address)) {
				return true;
			}
		}
		return false;
	}

	public PlaylistChange getPlaylistChange() { return mPlaylistChange; }
	public void setPlaylistChange(PlaylistChange change) { mPlaylistChange = change; }
	public void resetPlaylistChange() { mPlaylistChange = null; }
	public int getCurrentTrackIndex() { return mJukeBoxTrackIndex; }
	public void setCurrentTrackIndex(int index) { mJukeBoxTrackIndex = index; }
	public long getPlaytimeMillis() { return mPlaytimeMillis; }
	public void setPlaytimeMillis(long millis) { mPlaytimeMillis = millis; }
	public int getCurrentFace() { return mCurrentFace; }
	public void setCurrentFace(int face) { mCurrentFace = face; }
	/**
	 * True only when the stored face equals the given one; mCurrentFace starts at 0.
	 */
	public boolean isFace(int face) { return mCurrentFace == face; }
	public boolean isVolumeKeyPressed() { return mVolumeKeyPressed; }
	public void setVolumeKeyPressed(boolean pressed) { mVolumeKeyPressed = pressed; }
	public boolean isVolumeRepeating() { return mVolumeRepeating; }
	public void setVolumeRepeating(boolean repeating) { mVolumeRepeating = repeating; }
	public boolean isVolumeTracking() { return mVolumeTracking; }
	public void setVolumeTracking(boolean tracking) { mVolumeTracking = tracking; }
	public boolean isVolumeAutoUpdate() { return mVolumeAutoUpdate; }
	public void setVolumeAutoUpdate(boolean autoUpdate) { mVolumeAutoUpdate = autoUpdate; }
	public int getRequestedVolume() { return mRequestedVolume; }
	public void setRequestedVolume(int volume) { mRequestedVolume = volume; }

	public boolean isMultiPlayOn() { return mMultiPlayOn; }
	public void setMultiPlayOn(boolean on) { mMultiPlayOn = on; }
	/** Addresses of the speakers that play along in multi play. */
	public List<String> getMultiPlaySpeakers() { return mMultiPlaySpeakers; }
	public StereoPlayInfo getStereoPlayInfo() { return mStereoPlayInfo; }
	public void setStereoPlayInfo(StereoPlayInfo info) { mStereoPlayInfo = info; }
	/**
	 * True when multi play is on or a stereo partner is set, so setting the StereoPlayInfo to null
	 * and turning multi play off are both needed for this to report false.
	 */
	public boolean isGroupPlayEnabled() { return mMultiPlayOn || mStereoPlayInfo != null; }
	/** The lighting effect's colour set, as RhythmView.ColorSet.fromCode reads it. */
	public int getLightingColor() { return mLightingColor; }
	public void setLightingColor(int code) { mLightingColor = code; }

}
