/*
 * Collects the codes the app shares for its link to an audio set. These are major and minor
 * command numbers, byte offsets into command buffers, feature bit positions, reply values,
 * firmware-update states and limits, and five parallel resource arrays that describe the source
 * list. The class has no methods and no instance state, so callers read its static fields by name.
 * Primitive and String fields with constant initializers are compile-time constants that javac
 * copies into each class using them, so changing one needs every user rebuilt. The arrays and the
 * non-final version-check field are read at run time instead.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.controller;

import com.lge.media.lgbluetoothremote2015.R;

import java.util.UUID;

/**
 * Every member is public and static, so the class is used by name and never needs an instance; a
 * field added here is visible to any class that imports it.
 */
public class Define {

	/**
	 * Result codes are Strings, not ints, so they must be compared with equals; a == check against
	 * a string built at run time compares references and can fail even when the text matches.
	 */
	public static final String UPDATE_RESULT_CD_ERROR = "710";
	public static final String UPDATE_RESULT_CD_OK = "900";
	/**
	 * The firmware version check address. It is not final, so a run can point it at another server.
	 */
	public static String versionCheckURL = "http://update.example/servlet/CdnCheckBEInfoCmd.cbec";

	// firmware update state
	public static final int STATE_VERSION_CHECKING = 0;
	/**
	 * Update states form one numbering from STATE_VERSION_CHECKING 0 through 9; a new state needs
	 * an unused number such as 10, since a switch over them needs each value distinct.
	 */
	public static final int STATE_UPDATE_AVAILABLE = 1;
	public static final int STATE_UPDATE_NOT_AVAILABLE = 2;

	/**
	 * Downloading, failed and complete take 3 to 5, the send phase 6 to 8, and
	 * STATE_UPDATE_COMPLETE 9 ends the run; an ordering test such as state >= STATE_DOWNLOADING
	 * depends on this numeric order being kept.
	 */
	public static final int STATE_DOWNLOADING = 3;
	public static final int STATE_DOWNLOAD_FAILED = 4;
	public static final int STATE_DOWNLOAD_COMPLETE = 5;
	public static final int STATE_OPP_SEND_START = 6;
	public static final int STATE_OPP_FAILED = 7;
	public static final int STATE_OPP_SEND_COMPLETE = 8;
	public static final int STATE_UPDATE_COMPLETE = 9;

	/**
	 * APP_EXECUTION_CASE is a key, and the three values below are the Strings "0", "1" and "2"
	 * rather than ints, so a stored value only matches if it is written and read in String form.
	 */
	public static final String APP_EXECUTION_CASE = "APP_EXECUTION_CASE";
	public static final String EXECUTED_BY_APP_ICON = "0";
	public static final String EXECUTED_BY_LAUNCHER = "1";
	public static final String EXECUTED_BY_NFC = "2";

	/**
	 * The UUID is parsed once when the class loads; UUID.fromString throws
	 * IllegalArgumentException on malformed text, which would fail class initialization and with
	 * it every later use of Define, so the literal must keep the 8-4-4-4-12 hex form.
	 */
	public static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * These two codes are 1 and 2; the REQ_ codes below start at 995, so the two sets do not
	 * overlap.
	 */
	public static final int ADMIN_REQUEST = 1;
	public static final int ALREADY_CHECKED = 2;

	/**
	 * Request codes run from 995 to 998, and REQ_OK is derived as REQ_COMPLETE + 1 = 999, so
	 * renumbering REQ_COMPLETE moves REQ_OK with it.
	 */
	public static final int REQ_FINISH = 995;
	public static final int REQ_BT_ENABLE_TO_CONNECT = 996;
	public static final int REQ_BT_SELECT_STATE = 997;
	public static final int REQ_COMPLETE = 998;

	public static final int REQ_OK = REQ_COMPLETE + 1;
	/**
	 * Button codes by value are PREV 0, NEXT 1, MINUS 2 and PLUS 3; they are declared in a
	 * different order, so map them by value, not by line order.
	 */
	public static final int VOLUME_PLUS_BUTTON = 3;
	public static final int VOLUME_MINUS_BUTTON = 2;
	public static final int PREV_BUTTON = 0;
	public static final int NEXT_BUTTON = 1;

	public static final int RES_FEATURE_STOP = 0;
	public static final int RES_FEATURE_PLAYING = 1;
	public static final int RES_FEATURE_PAUSE = 2;
	// profile value
	public static final int BT_PROFILE_SPP = 1;
	/**
	 * Profile values are single bits, SPP 1, A2DP 2 and HFP 4, so a set of profiles is their OR,
	 * e.g. SPP | HFP = 5, tested with (value & BT_PROFILE_A2DP) != 0; ALL_PROFILE is 255 with all
	 * eight low bits set, so it passes every such test.
	 */
	public static final int BT_PROFILE_A2DP = 2;
	public static final int BT_PROFILE_HFP = 4;
	public static final int BT_PROFILE_ALL_PROFILE = 255;

	public static final String TOAST = "toast";
	/**
	 * BT_START is -1, below every zero-based index in this class, so it cannot equal a valid
	 * index.
	 */
	public static final int BT_START = -1;
	/**
	 * SPP_CONNECT_TYPE_COUNT equals the number of types declared next, 0 and 1, so it can size an
	 * array indexed by type; a third type would need the count raised to 3.
	 */
	public static final int SPP_CONNECT_TYPE_COUNT = 2;
	public static final int SPP_CONNECT_TYPE_REFERENCE_TYPE = 0;
	public static final int SPP_CONNECT_TYPE_INVOKE_TYPE = 1;
	public static final String SPP_CONNECT_TYPE = "Bluetooth Connection Type";

	// bluetooth profile connect status
	public static final int DISCONNECT_BT_PROFILE = 0;
	public static final int CONNECT_BT_PROFILE = 1;
	/**
	 * BUFFER_PTR_ offsets describe a layout with the major command at 0, minor at 1, a length byte
	 * at 2 and data from 3, so data byte n sits at 3 + n, e.g. BUFFER_PTR_DATA_BYTE_7 = 10. Being
	 * bytes, they widen to int automatically when used as array indices.
	 */
	public static final byte BUFFER_PTR_MAJOR_CMD = 0;
	public static final byte BUFFER_PTR_MINOR_CMD = 1;
	public static final byte BUFFER_PTR_DATA_LENGTH = 2;
	public static final byte BUFFER_PTR_DATA_BYTE_0 = 3;
	public static final byte BUFFER_PTR_DATA_BYTE_1 = 4;
	public static final byte BUFFER_PTR_DATA_BYTE_2 = 5;
	public static final byte BUFFER_PTR_DATA_BYTE_3 = 6;
	public static final byte BUFFER_PTR_DATA_BYTE_4 = 7;
	public static final byte BUFFER_PTR_DATA_BYTE_5 = 8;
	public static final byte BUFFER_PTR_DATA_BYTE_6 = 9;
	public static final byte BUFFER_PTR_DATA_BYTE_7 = 10;
	// function index
	public static final int IDLE = 0;
	/**
	 * Source indices chain from INDEX_BLUETOOTH = 0, each the previous plus one: CD 1, SD 3, FM
	 * 10, HDMI1 18, up to INDEX_STREAMING_SERVICE 26. Inserting an entry in the middle shifts
	 * every later value by one. IDLE is also 0, so a 0 alone cannot tell IDLE from
	 * INDEX_BLUETOOTH.
	 */
	public static final int INDEX_BLUETOOTH = 0;
	public static final int INDEX_CD = INDEX_BLUETOOTH + 1;
	public static final int INDEX_IPOD = INDEX_CD + 1;
	public static final int INDEX_SD = INDEX_IPOD + 1;
	public static final int INDEX_USB1 = INDEX_SD + 1;
	public static final int INDEX_USB2 = INDEX_USB1 + 1;
	public static final int INDEX_AUX1 = INDEX_USB2 + 1;
	public static final int INDEX_AUX_MIC = INDEX_AUX1 + 1;
	public static final int INDEX_PORTABLE = INDEX_AUX_MIC + 1;
	public static final int INDEX_SOUNDCAPSULE = INDEX_PORTABLE + 1;
	public static final int INDEX_FM = INDEX_SOUNDCAPSULE + 1;
	public static final int INDEX_AM = INDEX_FM + 1;
	public static final int INDEX_DAB = INDEX_AM + 1;
	public static final int INDEX_AIRPLAY = INDEX_DAB + 1;
	public static final int INDEX_IR = INDEX_AIRPLAY + 1;
	public static final int INDEX_ANDROID = INDEX_IR + 1;
	public static final int INDEX_DMR = INDEX_ANDROID + 1;
	public static final int INDEX_AUX2 = INDEX_DMR + 1;
	public static final int INDEX_HDMI1 = INDEX_AUX2 + 1;
	public static final int INDEX_HDMI2 = INDEX_HDMI1 + 1;
	public static final int INDEX_HDMI3 = INDEX_HDMI2 + 1;
	public static final int INDEX_OPT1 = INDEX_HDMI3 + 1;
	public static final int INDEX_OPT2 = INDEX_OPT1 + 1;
	public static final int INDEX_COAX = INDEX_OPT2 + 1;
	public static final int INDEX_LGTV = INDEX_COAX + 1;
	public static final int INDEX_ARC = INDEX_LGTV + 1;
	public static final int INDEX_STREAMING_SERVICE = INDEX_ARC + 1;

	// smart dj state
	public static final int INDEX_SMART_DJ_OFF = 0;
	/**
	 * Smart DJ states chain from OFF = 0 up to SAMBA = 4, so OFF is the only zero and any nonzero
	 * value is a style.
	 */
	public static final int INDEX_SMART_DJ_HOUSE = INDEX_SMART_DJ_OFF + 1;
	public static final int INDEX_SMART_DJ_ELECTRONIC = INDEX_SMART_DJ_HOUSE + 1;
	public static final int INDEX_SMART_DJ_REGUETONE = INDEX_SMART_DJ_ELECTRONIC + 1;
	public static final int INDEX_SMART_DJ_SAMBA = INDEX_SMART_DJ_REGUETONE + 1;
	// feature value
	public static final int FEATURE_VOLUME_CONTROL = 0;
	/**
	 * The first feature numbering runs 0 to 23 and then 25 for FOLDER_LIST, with 24 unused; an
	 * array indexed by these values needs 26 slots.
	 */
	public static final int FEATURE_TEMPO = 1;
	public static final int FEATURE_EQUALIZER = 2;
	public static final int FEATURE_MUTE_DISABLE = 3;
	public static final int FEATURE_TREBLE = 4;
	public static final int FEATURE_FILE_COPY = 5;
	public static final int FEATURE_RECORDING = 6;
	public static final int FEATURE_FREQUENCY = 7;
	public static final int FEATURE_PRESET = 8;
	public static final int FEATURE_ID3_TAG = 9;
	public static final int FEATURE_ID3_TAG_IMAGE = 10;
	public static final int FEATURE_PLAY_TIME = 11;
	public static final int FEATURE_PLAY_PAUSE = 12;
	public static final int FEATURE_FF_REW = 13;
	public static final int FEATURE_PLAY_LIST = 14;
	public static final int FEATURE_FILE_LIST = 15;
	public static final int FEATURE_ARTIST_LIST = 16;
	public static final int FEATURE_TOTAL_LIST = 17;
	public static final int FEATURE_REPEAT = 18;
	public static final int FEATURE_SMART_DJ = 19;
	public static final int FEATURE_USER_EQ_14Y = 20;
	public static final int FEATURE_DJ_EFFECT = 21;
	public static final int FEATURE_DJ_PRO = 22;
	public static final int FEATURE_DJ_SCRATCH = 23;
	public static final int FEATURE_FOLDER_LIST = 25;
	/**
	 * A second numbering restarts at 0, from FEATURE_DJ_EFFECT_SCRATCH to FEATURE_BASS at 3, so
	 * these share values with FEATURE_VOLUME_CONTROL through FEATURE_MUTE_DISABLE; Java rejects
	 * duplicate case labels, so both runs cannot sit in one switch.
	 */
	public static final int FEATURE_DJ_EFFECT_SCRATCH = 0;
	public static final int FEATURE_LR_LEVEL_METER = 1;
	public static final int FEATURE_AUTO_SYNC = 2;
	public static final int FEATURE_BASS = 3;

	/**
	 * Chip types as plain numbers are ESS 0 here and MCS 1 and CSR 2 further down. The
	 * SUPPORTED_FIRMWARE_CHIP_TYPE_ masks equal 1 shifted left by these numbers: 1 << 0 = 1, 1 <<
	 * 1 = 2, 1 << 2 = 4.
	 */
	public static final int FIRWMARE_CHIP_TYPE_ESS = 0;
	// length value
	public static final int PTR_DATA_LENGTH = 4;
	// data byte index value
	public static final int PTR_DATA_BYTE_0 = 5;
	/**
	 * The PTR_ set counts two header bytes at the front, so the major command is at 2, minor at 3,
	 * length at 4 and data byte n at 5 + n. PTR_DATA_BYTE_20 is 25, so reading it needs a buffer
	 * of at least 26 bytes.
	 */
	public static final int PTR_DATA_BYTE_1 = 6;
	public static final int PTR_DATA_BYTE_2 = 7;
	public static final int PTR_DATA_BYTE_3 = 8;
	public static final int PTR_DATA_BYTE_4 = 9;
	public static final int PTR_DATA_BYTE_5 = 10;
	public static final int PTR_DATA_BYTE_6 = 11;
	public static final int PTR_DATA_BYTE_7 = 12;
	public static final int PTR_DATA_BYTE_8 = 13;
	public static final int PTR_DATA_BYTE_9 = 14;
	public static final int PTR_DATA_BYTE_10 = 15;
	public static final int PTR_DATA_BYTE_11 = 16;
	public static final int PTR_DATA_BYTE_12 = 17;
	public static final int PTR_DATA_BYTE_13 = 18;
	public static final int PTR_DATA_BYTE_14 = 19;
	public static final int PTR_DATA_BYTE_15 = 20;
	public static final int PTR_DATA_BYTE_16 = 21;
	public static final int PTR_DATA_BYTE_17 = 22;
	public static final int PTR_DATA_BYTE_18 = 23;
	public static final int PTR_DATA_BYTE_19 = 24;
	public static final int PTR_DATA_BYTE_20 = 25;

	// major cmd
	public static final int MAJOR_TYPE_GENERAL = 0;
	/**
	 * The tuner group starts at 128 and counts up: FM 129, AM 130, DAB 131, HD 132, IR 133. Values
	 * from 128 to 255 do not fit a signed Java byte, e.g. (byte)129 is -127, so a byte read from a
	 * buffer must be masked with & 0xFF before it is compared with these ints.
	 */
	public static final int MAJOR_TYPE_TUNER = 128;
	public static final int MAJOR_TYPE_FM = MAJOR_TYPE_TUNER + 1;
	public static final int MAJOR_TYPE_AM = MAJOR_TYPE_FM + 1;
	public static final int MAJOR_TYPE_DAB = MAJOR_TYPE_AM + 1;
	public static final int MAJOR_TYPE_HD = MAJOR_TYPE_DAB + 1;
	public static final int MAJOR_TYPE_IR = MAJOR_TYPE_HD + 1;

	/**
	 * Major types are written in mixed decimal and hex, e.g. CD 16 is 0x10, SDMMC 48 is 0x30, AUX
	 * 80 is 0x50 and DMR 176 is 0xB0. Related sources share an upper nibble, as HDMI 0xC0 to 0xC2
	 * with ARC 0xC3 and OPT 0xD0 to 0xD1 show. Each value must stay unique, or two sources could
	 * not be told apart.
	 */
	public static final int MAJOR_TYPE_INTERNET_STREAMING_SERVICE = 0x08;
	public static final int MAJOR_TYPE_LGTV = 0x09;
	public static final int MAJOR_TYPE_SOUNDCAPSULE = 0x0A;
	public static final int MAJOR_TYPE_CD = 16;
	public static final int MAJOR_TYPE_TAPE = 112;
	public static final int MAJOR_TYPE_BLUETOOTH = 7;
	public static final int MAJOR_TYPE_IPOD = 32;
	public static final int MAJOR_TYPE_USB_1 = 64;
	public static final int MAJOR_TYPE_USB_2 = 65;
	public static final int MAJOR_TYPE_SDMMC = 48;
	public static final int MAJOR_TYPE_AUX = 80;
	/**
	 * AUX_MIC and AUX_2 are derived from MAJOR_TYPE_AUX as 81 and 82, so changing AUX moves both.
	 */
	public static final int MAJOR_TYPE_AUX_MIC = MAJOR_TYPE_AUX + 1;
	public static final int MAJOR_TYPE_AUX_2 = MAJOR_TYPE_AUX_MIC + 1;
	public static final int MAJOR_TYPE_PORTABLE = 96;
	public static final int MAJOR_TYPE_DMR = 176;
	public static final int MAJOR_TYPE_AIRPLAY = 0x90;
	public static final int MAJOR_TYPE_ANDROID_OPEN_ACCESSORY = 0xA0;
	public static final int MAJOR_TYPE_HDMI_1 = 0xC0;
	public static final int MAJOR_TYPE_HDMI_2 = 0xC1;
	public static final int MAJOR_TYPE_HDMI_3 = 0xC2;
	public static final int MAJOR_TYPE_OPT_1 = 0xD0;
	public static final int MAJOR_TYPE_OPT_2 = 0xD1;
	public static final int MAJOR_TYPE_ARC = 0xC3;
	public static final int MAJOR_TYPE_COAX = 0xE0;
	public static final int MAJOR_TYPE_FILESEND = 14;

	/**
	 * UPGRADE 0x0C (12), UTILITY 13 and FILESEND 14 sit just above SOUNDCAPSULE 0x0A (10); no
	 * major type here uses 11.
	 */
	public static final int MAJOR_TYPE_UPGRADE = 0x0C;
	public static final int MAJOR_TYPE_UTILITY = 13;
	// gnr 마이너 cmd
	public static final int MINOR_GNR_TYPE_AUDIO_SOURCE = 0;
	/**
	 * The MINOR_GNR_ codes take 0 to 23 with no repeats; OPTION_NAME 14, PROTOCOL_STRING 15 and
	 * RECORDING 16 are declared out of numeric order.
	 */
	public static final int MINOR_GNR_TYPE_SET_MODE = 1;
	public static final int MINOR_GNR_TYPE_WATCH_DOG = 2;
	public static final int MINOR_GNR_TYPE_IDENTIFY_DEVICE = 3;
	public static final int MINOR_GNR_TYPE_SUPPORTED_MODE = 4;
	public static final int MINOR_GNR_TYPE_SETTING_VALUE = 5;
	public static final int MINOR_GNR_TYPE_SUPPORTED_FEATURE_LISTS = 6;
	public static final int MINOR_GNR_TYPE_STORAGE_STATE = 7;
	public static final int MINOR_GNR_TYPE_EXTENDED_SUPPORTED_FEATURE_LISTS = 8;
	public static final int MINOR_GNR_TYPE_RDS_09 = 9;
	public static final int MINOR_GNR_TYPE_POWER_CONTROL = 10;
	public static final int MINOR_GNR_TYPE_MODE = 11;
	public static final int MINOR_GNR_TYPE_PORT_LINK = 12;
	public static final int MINOR_GNR_TYPE_BT_PROFILE_MANAGEMENT = 13;
	public static final int MINOR_GNR_TYPE_RECORDING = 16;
	public static final int MINOR_GNR_TYPE_PROTOCOL_STRING = 15;
	public static final int MINOR_GNR_TYPE_OPTION_NAME = 14;
	public static final int MINOR_GNR_TYPE_FILE_COPY = 17;
	public static final int MINOR_GNR_TYPE_MANUFATURED_DATE = 18;
	public static final int MINOR_GNR_TYPE_LOCAL_INFO = 19;
	public static final int MINOR_GNR_TYPE_APP_CONNECT_INFO = 20;
	public static final int MINOR_GNR_TYPE_ANDROID_CHECK_COMMAND = 21;
	public static final int MINOR_GNR_TYPE_EMERGENCY_CHECK_COMMAND = 22;
	public static final int MINOR_GNR_TYPE_SUPPORTED_FIRMWARE_CHIP_TYPE = 23;
	/**
	 * These selectors share small values: CURRENT_INFO_REQUEST and FOLDER_INFO are both 0,
	 * FILE_INFO_ALL is FILE_INFO_IN_FOLDER + 1 = 2, and CANCEL_FOLDER_AND_FILE_INFO stands apart
	 * at 15.
	 */
	public static final int CURRENT_INFO_REQUEST = 0;
	public static final int FOLDER_INFO = 0;
	public static final int FILE_INFO_IN_FOLDER = 1;
	public static final int FILE_INFO_ALL = FILE_INFO_IN_FOLDER + 1;
	public static final int CANCEL_FOLDER_AND_FILE_INFO = 15;
	// File Copy
	public static final byte FILE_COPY_OPTION_ONE_FILE = 0x00;
	/**
	 * Copy options are declared as byte, values 0 to 4, so they go into a byte array without a
	 * cast.
	 */
	public static final byte FILE_COPY_OPTION_FOLDER = 0x01;
	public static final byte FILE_COPY_OPTION_PROGRAM = 0x02;
	public static final byte FILE_COPY_OPTION_ALL_FILE = 0x03;
	public static final byte FILE_COPY_OPTION_SET_SCENARIO = 0x04;

	/**
	 * Copy replies use 0 and 1 for start and copying and the top of the byte range for end states:
	 * FULL 252, CANCEL 254 (0xfe), FINISH 255 (0xff). COPY_STATE_DEFAULT 100 matches none of
	 * these, so a variable set to it equals no reply value until one is stored.
	 */
	public static final int RES_COPY_START = 0;
	public static final int RES_COPY_COPYING = 1;
	public static final int RES_COPY_CANCEL = 0xfe;
	public static final int RES_COPY_FINISH = 0xff;
	public static final int RES_COPY_FULL = 252;
	public static final int COPY_STATE_DEFAULT = 100;

	/**
	 * CHANGE_STORAGE_STATE is 4, the same number as RES_STORAGE_READING_DONE, so the value alone
	 * does not say which is meant.
	 */
	public static final int CHANGE_STORAGE_STATE = 4;

	// result value
	public static final int RES_STORAGE_UNMOUNTED = 0;
	/**
	 * Storage results are declared out of order; by value they run UNMOUNTED 0, ERROR 1, READY 2,
	 * READING 3 and READING_DONE 4, with RES_STORAGE_DATA_IS_CHANGED 5 further down.
	 */
	public static final int RES_STORAGE_READY = 2;
	public static final int RES_STORAGE_READING_DONE = 4;
	public static final int RES_STORAGE_ERROR = 1;
	public static final int RES_STORAGE_READING = 3;
	// track title, artist, album
	public static final int ID3_TAG_INDEX_INCREASE_VALUE = 300;
	public static final int ID3_TAG_SLEEP_VALUE = 1500;

	/**
	 * Storage slots number CD, SD, USB1 and USB2 consecutively from 0 to 3, unlike the INDEX_
	 * values, where SD is 3 and USB1 is 4.
	 */
	public static final int STORAGE_CD = 0;
	public static final int STORAGE_SD = 1;
	public static final int STORAGE_USB1 = 2;
	public static final int STORAGE_USB2 = 3;

	/**
	 * Shuffle replies and requests differ for program mode: RES_SHUFFLE_PROGRAM is 4 while
	 * SHUFFLE_PROGRAM is 3, so a reply value cannot be sent back as a request unmapped; the other
	 * three agree at 0, 1 and 2.
	 */
	public static final int RES_SHUFFLE_OFF = 0;
	public static final int RES_SHUFFLE_ALL = 1;
	public static final int RES_SHUFFLE_FOLDER = 2;
	public static final int RES_SHUFFLE_PROGRAM = 4;

	public static final int SHUFFLE_OFF = 0;
	public static final int SHUFFLE_ALL = 1;
	public static final int SHUFFLE_FOLDER = 2;
	public static final int SHUFFLE_PROGRAM = 3;

	/**
	 * Repeat replies use 0 and the powers 1, 2, 4 and 16, with 8 unused, so a mapping to another
	 * state has to list each value rather than rely on a range.
	 */
	public static final int RES_REPEAT_NORMAL = 0;
	public static final int RES_REPEAT_ONE = 1;
	public static final int RES_REPEAT_FOLDER = 2;
	public static final int RES_REPEAT_ALL = 4;
	public static final int RES_REPEAT_PROGRAM = 16;

	/**
	 * Sync direction, sync type, time display mode and alarm codes each start again at 0, so one
	 * number means different things depending on the field it fills.
	 */
	public static final int SYNC_DIRECTION_FORM_DEVICE_TO_SET = 0;
	public static final int SYNC_DIRECTION_FORM_SET_TO_DEVICE = 1;
	public static final int SYNC_DIRECTION_JUST_TIME_INFO = 2;
	public static final int SYNC_TYPE_CALENDAR = 0;
	public static final int SYNC_TYPE_TIME = 1;
	public static final int SYNC_TYPE_ALARM = 2;
	public static final int SYNC_TYPE_SLEEP = 3;
	public static final int TIME_DISPLAY_MODE_INVALID = 0;
	public static final int TIME_DISPLAY_MODE_AMPM = 1;
	public static final int TIME_DISPLAY_MODE_24HOURS = 2;
	public static final int ALARM_OFF_TIME = 0;
	public static final int ALARM_ON_TIME = 1;
	/**
	 * SUPPORTED 1 pairs with NOT_SUPPORTED 0, declared near the end of the class;
	 * SUPPORTED_EQ_LIST is 2.
	 */
	public static final int SUPPORTED = 1;
	public static final int SUPPORTED_EQ_LIST = 2;

	/**
	 * The two volume-range codes are 4 and 1; the 100 and 40 in their names are not their values.
	 */
	public static final int CHANGE_VOLUME_VALUE_MAX_100 = 4;
	public static final int CHANGE_VOLUME_VALUE_MAX_40 = 1;
	/**
	 * The TWS mode pair and the on/off pair both use 0 and 1, so a bare 0 or 1 does not say which
	 * pair is meant.
	 */
	public static final int TWS_DUAL_MODE = 0;
	public static final int TWS_STEREO_MODE = 1;
	public static final int TWS_MODE_OFF = 0;
	public static final int TWS_MODE_ON = 1;
	/**
	 * TOTAL_FILE_NAME and CURRENT_PLAYING_INDEX are both 3, so a switch over these selectors can
	 * hold only one of them as a case label; the others run 0 to 8 without repeats.
	 */
	public static final int TOTAL_FOLDER_NUMBER = 0;
	public static final int TOTAL_FILE_NUMBER = 1;
	public static final int TOTAL_FOLDER_NAME = 2;
	public static final int TOTAL_FILE_NAME = 3;
	public static final int CURRENT_PLAYING_INDEX = 3;
	public static final int TOTAL_FOLODER_NUMBER_ON_CURRENT_FOLDER = 4;
	public static final int TOTAL_FILE_NUMBER_ON_CURRENT_FOLDER = 5;
	public static final int TOTAL_FOLODER_NAME_ON_CURRENT_FOLDER = 6;
	public static final int TOTAL_FILE_NAME_ON_CURRENT_FOLDER = 7;
	public static final int CURRENT_PLAYING_FILE_INDEX = 8;
	public static final int MAX_FOLDER_SIZE = 500;

	/**
	 * INITIAL_SCAN 0x01 and SCAN 0 carry the same values as SCAN_TYPE_INITIAL_SCAN and
	 * SCAN_TYPE_SCAN further down, so either pair gives the same ints.
	 */
	public static final int INITIAL_SCAN = 0x01;

	public static final int SCAN = 0;
	/**
	 * Sleep states run consecutively: off 0, on 1, one minute left 2, power off 3.
	 */
	public static final int SLEEP_OFF = 0;
	public static final int SLEEP_ON = 1;
	public static final int SLEEP_ONE_MINUTE_LEFT = 2;
	public static final int SLEEP_POWER_OFF = 3;
	public static final int RES_RECORDING = 1;
	public static final int MESSAGE_UPDATE_DIABLE_CANCEL_BUTTON = 88;

	// protocol string 요청
	public static final int RES_CHARACTERSET_ASCII = 0;
	/**
	 * Character set codes run 0 to 5, ASCII at 0 and LOCAL at 5.
	 */
	public static final int RES_CHARACTERSET_UNICODE = 1;
	public static final int RES_CHARACTERSET_UTF_8 = 2;
	public static final int RES_CHARACTERSET_UTF_16 = 3;
	public static final int RES_CHARACTERSET_UTF_32 = 4;
	public static final int RES_CHARACTERSET_LOCAL = 5;

	// language
	public static final int KOREAN = 0;
	/**
	 * Language codes run 0 to 7 with KOREAN at 0, so an int field left at Java's default of 0
	 * reads as KOREAN.
	 */
	public static final int ENGLISH = 1;
	public static final int JAPANESE = 2;
	public static final int CHINESE = 3;
	public static final int SPANISH = 4;
	public static final int GERMAN = 5;
	public static final int PORTUGUESE = 6;
	public static final int FRENCH = 7;

	public static final int SCAN_TYPE_SCAN = 0;
	public static final int SCAN_TYPE_INITIAL_SCAN = 0x01;

	/**
	 * Android package names must match the installed package exactly, case included, for a lookup
	 * by name to find it.
	 */
	public static final String PACKAGE_NAME_VTUNER = "com.mlsdev.android.vtuner.original";
	public static final String PACKAGE_NAME_TUNEIN = "tunein.player";
	public static final String PACKAGE_NAME_RHAPSODY = "com.rhapsody";
	public static final String PACKAGE_NAME_SPOTIFY = "com.spotify.mobile.android.ui";

	/**
	 * Tray states are declared out of order; by value they run OPENING 1, OPENED 2, CLOSING 3 and
	 * CLOSED 4, with 0 unused.
	 */
	public static final int CD_TRAY_STATE_OPENED = 2;
	public static final int CD_TRAY_STATE_OPENING = 1;
	public static final int CD_TRAY_STATE_CLOSING = 3;
	public static final int CD_TRAY_STATE_CLOSED = 4;

	/**
	 * DISK_DEFAULT_TYPE is -1, outside the 0 and 1 of the two disk types, so it matches neither.
	 */
	public static final int DISK_DEFAULT_TYPE = -1;
	public static final int DISK_AUDIO_TYPE = 0;
	public static final int DISK_DATA_TYPE = 1;

	public static final int DEVICE_FILE_LIST_UPDATE_CYCLE = 10;
	public static final int ELAPSED_TIME_VALUE = 1000;

	public static final int SLEEP_MESSAGE = 0;

	/**
	 * Failure reasons are 0 and 1; SPP_CONNECTION_FAIL_CODE is a String key named like them.
	 */
	public static final int SPP_CONNECTION_FAIL = 0;
	public static final int SPP_CONNECTION_FAIL_NULL_POINTER_EXCEPTION = 1;
	public static final String SPP_CONNECTION_FAIL_CODE = "SPP_CONNECTION_FAIL_CODE";

	/**
	 * Terminate states are ERROR -1, UNINITIALIZED 0 and OK 1, so an int field at its default of 0
	 * reads as uninitialized.
	 */
	public static final int TERMINATE_STATE_UNINITIALIZED = 0;
	public static final int TERMINATE_STATE_OK = 1;

	public static final int TERMINATE_STATE_ERROR = -1;

	/**
	 * 1024 * 64 = 65,536, folded to one constant at compile time.
	 */
	public static final int MAIN_BUFFER_SIZE = 1024 * 64;

	/**
	 * The tempo default of 100 sits midway between MIN 50 and MAX 150, so the range spans 50 on
	 * each side.
	 */
	public static final int DJ_TEMPO_DEFAULT_VALUE = 100;
	public static final int DJ_TEMPO_MIN_VALUE = 50;
	public static final int DJ_TEMPO_MAX_VALUE = 150;
	/**
	 * MAX_SUPPORTED_EQ_LIST is 0x33, which is 51; USER_EQ_INDEX 49 lies below it, while
	 * USER_EQ_2BAND_INDEX 117 lies above it.
	 */
	public static final int MAX_SUPPORTED_EQ_LIST = 0x33;
	public static final int EQ_MODE_INDEX = 0;
	public static final int USER_EQ_INDEX = 49;
	public static final int USER_EQ_2BAND_INDEX = 117;
	/**
	 * Band indices differ by set: the 14Y set has bass 0, mid 1 and treble 2, while the 15Y set
	 * has bass 0 and treble 1, so treble's index depends on which set is in use.
	 */
	public static final int BASS_BAND_14Y = 0;
	public static final int MID_BAND_14Y = 1;
	public static final int TREBLE_BAND_14Y = 2;
	public static final int BASS_BAND_15Y = 0;
	public static final int TREBLE_BAND_15Y = 1;
	public static final int USER_EQ_VALUE_14Y = 1;
	public static final int USER_EQ_VALUE_15Y = 3;

	/**
	 * Effect modes 0 to 3 match NUM_OF_DJ_EFFECT_MODE = 4, so an array of that length has one slot
	 * per mode; DJ_EFFECT_OFF is 0xff (255), outside that range.
	 */
	public static final int DJ_EFFECT_FLANGER_MODE = 0;
	public static final int DJ_EFFECT_PHASER_MODE = 1;
	public static final int DJ_EFFECT_CHORUS_MODE = 2;
	public static final int DJ_EFFECT_DELAY_MODE = 3;
	public static final int DJ_EFFECT_OFF = 0xff;
	public static final int DJ_EFFECT_MAX_VALUE = 15;
	public static final int NUM_OF_DJ_EFFECT_MODE = 4;

	/**
	 * Scratch codes reuse 1 and 2 for both LEFT/RIGHT and VOICE1/VOICE2, so their meaning depends
	 * on the field; SCRATCH_OFF is 0xff, like DJ_EFFECT_OFF.
	 */
	public static final int DJ_EFFECT_SCRATCH = 0;
	public static final int DJ_EFFECT_SCRATCH_LEFT = 1;
	public static final int DJ_EFFECT_SCRATCH_RIGHT = 2;
	public static final int DJ_EFFECT_SCRATCH_OFF = 0xff;
	public static final int DJ_EFFECT_SCRATCH_VOICE1 = 1;
	public static final int DJ_EFFECT_SCRATCH_VOICE2 = 2;
	public static final int DJ_EFFECT_SCRATCH_VOICE3 = 3;

	public static final int DJ_PRO_CLUB_MODE = 0;
	public static final int DJ_PRO_FOOTBALL_MODE = 1;

	public static final int DJ_CROSSFADE_MAX_VALUE = 10;

	public static final int SEEK_INCREASE_VALUE = 4000;

	public static final int SLEEP_DISPLAY_ORG_VALUE = 0;
	public static final int SLEEP_DISPLAY_APP_CHG_VALUE = 1;
	public static final int SLEEP_DISPLAY_DEV_CHG_VALUE = 2;

	/**
	 * These are bit positions, not masks: the mask is 1 << position, so USER_EQ_15Y at 0 is 0x01,
	 * CROSSFADE at 2 is 0x04 and NIGHT_MODE at 7 is 0x80. A flag is read with (flags >> bit) & 1.
	 */
	public static final int SPECIAL_FEATURE_BIT0_USER_EQ_15Y = 0;
	public static final int SPECIAL_FEATURE_BIT1_MIX_ON = 1;
	public static final int SPECIAL_FEATURE_BIT2_CROSSFADE = 2;

	public static final int SPECIAL_FEATURE_BIT3_CONTENT_SHARING = 3;
	/**
	 * The content sharing actions 0 to 2 are plain codes, separate from the bit position 3
	 * declared just above.
	 */
	public static final int CONTENT_SHARING_START = 0;
	public static final int CONTENT_SHARING_CANCEL = 1;
	public static final int CONTENT_SHARING_INFO = 2;

	public static final int SPECIAL_FEATURE_BIT4_MULTI_PHONE_PAIRING = 4;
	public static final int SPECIAL_FEATURE_BIT5_TWS = 5;

	public static final int SPECIAL_FEATURE_BIT6_LED_PATTERN = 6;
	public static final int SPECIAL_FEATURE_BIT7_NIGHT_MODE = 7;
	/**
	 * ISOUND_INDEX 0x81 is 129, above 127, so as a signed Java byte it reads -127 unless masked
	 * with 0xFF.
	 */
	public static final int ISOUND_INDEX = 0x81;

	/**
	 * The SPECIAL_FEATURE2_ prefix starts its own bit numbering at 0, separate from the
	 * SPECIAL_FEATURE_ positions above.
	 */
	public static final int SPECIAL_FEATURE2_BIT0_DJ_PRO_3PAD = 0;

	public static final int MINOR_TYPE_VOLUME_UP = 0;// minor_type from 0x00 ~
														// 0x0F
	public static final int MINOR_TYPE_VOLUME_DOWN = 1;
	/**
	 * Minor families reuse numbers: MINOR_UTILITY_TYPE_BEEP_SOUND is 6 like
	 * MINOR_TYPE_PREVIOUS_TRACK, and MINOR_TYPE_RSD_04 and MINOR_TRAN_TYPE_RSD_04 are both 4. A
	 * minor value on its own therefore does not identify a command.
	 */
	public static final int MINOR_TYPE_VOLUME_CONTROL = 2;
	public static final int MINOR_TYPE_CURR_FEATURE_STATE = 3;
	public static final int MINOR_TYPE_NEXT_TRACK = 5;
	public static final int MINOR_TYPE_PREVIOUS_TRACK = 6;
	public static final int MINOR_TYPE_PRESET_CHANNEL_UP = 7;
	public static final int MINOR_TYPE_PRESET_CHANNEL_DOWN = 8;
	public static final int MINOR_TYPE_PLAYANDPAUSE = 9;
	public static final int MINOR_TYPE_PLAY = 10;
	public static final int MINOR_TYPE_PAUSE = 11;
	public static final int MINOR_TYPE_STOP = 12;
	public static final int MINOR_TYPE_VOLUME_UP_LONG = 13;
	public static final int MINOR_TYPE_VOLUME_DOWN_LONG = 14;
	public static final int MINOR_TYPE_BEGIN_FF = 15;
	public static final int MINOR_TYPE_END_FF = 16;
	public static final int MINOR_TYPE_BEGIN_REW = 17;
	public static final int MINOR_TYPE_END_REW = 18;
	public static final int MINOR_TYPE_MUTE = 29;
	public static final int MINOR_TYPE_AUTO_SYNC = 47;
	public static final int MINOR_TYPE_EQ = 30;// minor_type 0x10 ~ 0x1F
	public static final int MINOR_TYPE_EQ_14Y = 31;
	public static final int MINOR_TYPE_TREBLE = 32;
	public static final int MINOR_TYPE_SURROUND = 33;
	public static final int MINOR_TYPE_LRLEVEL = 34;
	public static final int MINOR_TYPE_RUNNING_TIME = 35;
	public static final int MINOR_TYPE_AUTO_REVERSE_SET = 36;
	public static final int MINOR_UTILITY_TYPE_BEEP_SOUND = 6; // minor_type
																// 0x00 ~ 0x0F
	public static final int MINOR_UTILITY_TYPE_BATTERY_SAVING = 7;
	public static final int MINOR_UTILITY_TYPE_SYNC = 8;
	public static final int MINOR_UTILITY_TYPE_RSD_09 = 9;
	public static final int MINOR_UTILITY_TYPE_SNOOZE = 17;
	public static final int MINOR_UTILITY_TYPE_ACCESSORY_BATTERY = 22;
	public static final int MINOR_UTILITY_TYPE_SLEEP_TIMER_SETTING = 20;
	public static final int MINOR_UTILITY_TYPE_SLEEP_TIMER_STATUS = 21;
	public static final int MINOR_TRAN_TYPE_PRESET_FREQUENCY = 1; // minor_type
																	// 0x00 ~
																	// 0x0F
	public static final int MINOR_TRAN_TYPE_SCAN_RX_FREQUENCY = 3;
	public static final int MINOR_TRAN_TYPE_ACKNOWLEDGE = 9;
	/**
	 * ELAPSED_TIME 22, ID3TAG 23 and ID3TAG_IMG 24 follow MINOR_TYPE_FOLDER_INFO 0x15 = 21, so 21
	 * through 24 form one unbroken run.
	 */
	public static final int MINOR_TYPE_ELAPSED_TIME = 22;
	public static final int MINOR_TYPE_ID3TAG = 23;
	public static final int MINOR_TYPE_ID3TAG_IMG = 24;
	public static final int MINOR_TYPE_FOLDER_INFO = 0x15;
	public static final int MINOR_TYPE_REPEAT_MODE = 37;
	public static final int MINOR_TRAN_TYPE_TOTAL_PRESET_NUM = 0;
	public static final int MINOR_TRAN_TYPE_SET_TX_FREQUENCY = 2;
	public static final int MINOR_TYPE_DJ_EFFECT = 42;
	public static final int MINOR_TYPE_DJ_PRO = 43;
	public static final int MINOR_TYPE_DJ_SCRATCH = 44;
	public static final int MINOR_TYPE_DJ_EFFECT_SCRATCH = 45;
	public static final int MINOR_TYPE_TEMPO = 46;
	public static final int MINOR_UTILITY_TYPE_CONFIRM = 0;
	public static final int MINOR_TYPE_RSD_04 = 4;
	public static final int MINOR_TRAN_TYPE_RSD_04 = 4;
	public static final int MINOR_TRAN_TYPE_RSD_05 = 5;
	public static final int MINOR_TRAN_TYPE_RSD_06 = 6;
	public static final int MINOR_TRAN_TYPE_RSD_07 = 7;
	public static final int MINOR_TRAN_TYPE_RSD_08 = 8;
	public static final int MINOR_TYPE_EJECT_CD = 41;
	public static final int MINOR_TYPE_RSD_19 = 25;
	public static final int MINOR_TYPE_RSD_1A = 26;
	public static final int MINOR_TYPE_RSD_1B = 27;
	public static final int MINOR_TYPE_RSD_1C = 28;
	public static final int MINOR_TYPE_RSD_13 = 19;
	public static final int MINOR_TYPE_RSD_14 = 20;
	public static final int MINOR_UTILITY_TYPE_RSD_10 = 0x10;
	public static final int MINOR_UTILITY_TYPE_RSD_12 = 0x12;
	public static final int MINOR_UTILITY_TYPE_RSD_13 = 0x13;
	public static final int MINOR_UTILITY_TYPE_RSD_0A = 0x0A;
	public static final int MINOR_UTILITY_TYPE_RSD_0B = 0x0B;
	public static final int MINOR_UTILITY_TYPE_RSD_0F = 0x0F;
	public static final int MINOR_TYPE_ENTER_PRESET = 51;
	public static final int MINOR_TYPE_FREQ = 49;
	public static final int MINOR_TYPE_TOTAL_PROGRAM_NUM = 50;
	public static final int MINOR_TYPE_SHUFFLE_MODE = 38;
	public static final int MINOR_TYPE_SMART_DJ = 39;// minor_type function 0x20
														// ~ 0x2F
	public static final int MINOR_TYPE_RSD_28 = 40;
	public static final int MINOR_TYPE_SET_PRESET_CHANNEL = 56;
	public static final int MINOR_TYPE_RSD_30 = 48;
	public static final int MINOR_TYPE_STORE_PRESET = 54;
	public static final int MINOR_TYPE_CLEAR_ALL_PRESET = 55;
	public static final int MINOR_TYPE_PRESET_FREQ = 52;
	public static final int MINOR_TYPE_SET_RADIO_MODE = 53;
	public static final int MINOR_TYPE_CHANNEL_LIST_REQ = 57;
	public static final int MINOR_TYPE_DAB_SCAN_CONTROL = 58;
	public static final int MINOR_TYPE_DAB_STATE = 59;
	public static final int MINOR_TYPE_DAB_CURRENT_CHANNEL_INFO_REQ = 60;
	public static final int MINOR_TYPE_DAB_CHANNLE_NAME_TO_PLAY = 61;
	/**
	 * MINOR_TYPE_RSD_3A is 58, the same as MINOR_TYPE_DAB_SCAN_CONTROL, so a switch over
	 * MINOR_TYPE_ values can carry only one of the two labels.
	 */
	public static final int MINOR_TYPE_RSD_3A = 58;
	public static final int MINOR_TYPE_RSD_3E = 62;
	public static final int MINOR_TYPE_RSD_3F = 63;
	public static final int MINOR_TYPE_RSD_40 = 64;
	public static final int MINOR_TYPE_RSD_41 = 65;
	public static final int MINOR_TYPE_RSD_42 = 66;
	public static final int MINOR_TYPE_RSD_43 = 67;
	/**
	 * MIX_ON 68 through NIGHT_MODE 74 and SOUNDCAPSULE_STATE 75 span 0x44 to 0x4B; FM_RDS_INFO 80
	 * is 0x50.
	 */
	public static final int MINOR_TYPE_MIX_ON = 68;
	public static final int MINOR_TYPE_CROSSFADE = 69;
	public static final int MINOR_TYPE_SOUNDCAPSULE_STATE = 75;

	public static final int MINOR_TYPE_CONTENT_SHARING = 70;
	public static final int MINOR_TYPE_PARTY_MODE = 71;
	public static final int MINOR_TYPE_TWS = 72;
	public static final int MINOR_TYPE_LED_PATTERN = 73;
	public static final int MINOR_TYPE_NIGHT_MODE = 74;
	public static final int MINOR_TYPE_FM_RDS_INFO = 80;

	public static final int MINOR_TYPE_RSD_4C = 76;
	public static final int MINOR_TYPE_RSD_4D = 77;
	public static final int MINOR_TYPE_RSD_4E = 78;
	public static final int MINOR_TYPE_RSD_4F = 79;
	/**
	 * Utility codes 1 to 5 fill the gap between CONFIRM 0 and BEEP_SOUND 6, and the alarm codes
	 * 0x0C to 0x0E fill the gap between RSD_0B and RSD_0F, so the MINOR_UTILITY_ numbers from 0 to
	 * 0x10 have no holes.
	 */
	public static final int MINOR_UTILITY_TYPE_MENU = 1;
	public static final int MINOR_UTILITY_TYPE_SELECT = 2;
	public static final int MINOR_UTILITY_TYPE_UP = 3;
	public static final int MINOR_UTILITY_TYPE_DOWN = 4;
	public static final int MINOR_UTILITY_TYPE_MP_VERSION_INFO = 5;
	public static final int MINOR_UTILITY_TYPE_ALARM = 0x0C;
	public static final int MINOR_UTILITY_TYPE_ALARM_FUNCTION_LIST = 0x0D;
	public static final int MINOR_UTILITY_TYPE_ALARM_STATUS = 0x0E;

	// File Protocol
	public static final int MINOR_FILESEND_READY = 0;
	/**
	 * File-send minors run 0 to 2; each result pair uses 0 for success and 1 for failure, and the
	 * two send types are 0 and 1.
	 */
	public static final int MINOR_FILESEND_COMPLETE = 1;
	public static final int MINOR_FILESEND_CANCEL = 2;
	public static final int FILESEND_READY_SUCCESS = 0;
	public static final int FILESEND_READY_FAIL = 1;
	public static final int FILESEND_COMPLETE_SUCCESS = 0;
	public static final int FILESEND_COMPLETE_FAIL = 1;
	public static final int FILESEND_TYPE_SOUNDCAPSULE = 0;
	public static final int FILESEND_TYPE_DJ_PRO_SOUND = 1;
	/**
	 * Sound capsule states are EMPTY 0, FULL 1 and DISABLE 2.
	 */
	public static final int SOUNDCAPSULE_STATE_EMPTY = 0;
	public static final int SOUNDCAPSULE_STATE_FULL = 1;
	public static final int SOUNDCAPSULE_STATE_DISABLE = 2;

	public static final String RECORDING_START_STATE_TAG = "RecordingStart";
	public static final String RECORDING_END_STATE_TAG = "RecordingEnd";
	public static final String RECORDING_TIME_DEFAULT = "00:00:00";
	public static final String RUNNING_TIME_DEFAULT = "";
	public static final int RECORDING_STATE_DEFAULT = 100;
	/**
	 * Recording replies use 0 for start and the top of the byte range for end states: FULL 0xFC
	 * (252), ERROR 0xFD (253), PAUSE 0xFE (254), END 0xFF (255); RECORDING_STATE_DEFAULT 100
	 * matches none. The request bytes use other numbers: START 1, PAUSE 2, STOP 0.
	 */
	public static final int RES_RECORDING_START = 0;
	public static final int RES_RECORDING_END = 0xFF;
	public static final int RES_RECORDING_FULL = 0xFC;
	public static final int RES_RECORDING_PAUSE = 0xFE;
	public static final int RES_RECORDING_ERROR = 0xFD;
	public static final byte RECORDING_START = 0x01;
	public static final byte RECORDING_PAUSE = 0x02;
	public static final byte RECORDING_STOP = 0x00;
	/**
	 * MCS 0x01 and CSR 0x02 continue the plain chip numbering from FIRWMARE_CHIP_TYPE_ESS 0; the
	 * SUPPORTED_ values are the matching masks, so a support value of 5 is 1 | 4, ESS and CSR.
	 */
	public static final int FIRMWARE_CHIP_TYPE_MCS = 0x01;
	public static final int FIRMWARE_CHIP_TYPE_CSR = 0x02;
	public static final int SUPPORTED_FIRMWARE_CHIP_TYPE_ESS = 1;
	public static final int SUPPORTED_FIRMWARE_CHIP_TYPE_MCS = 2;
	public static final int SUPPORTED_FIRMWARE_CHIP_TYPE_CSR = 4;
	/**
	 * NUMBER_OF_FIRMWARE_TYPE 8 covers indices 0 to 7, so an array of that length has a slot for
	 * FIRMWARE_TYPE_MAIN at 7; index 6 has no named type.
	 */
	public static final int NUMBER_OF_FIRMWARE_TYPE = 8;
	public static final int FIRMWARE_TYPE_EQ = 0;
	public static final int FIRMWARE_TYPE_TOUCH = 1;
	public static final int FIRMWARE_TYPE_DSP = 2;
	public static final int FIRMWARE_TYPE_SUB = 3;
	public static final int FIRMWARE_TYPE_DJ_SOUND = 4;
	public static final int FIRMWARE_TYPE_MICOM = 5;
	public static final int FIRMWARE_TYPE_MAIN = 7;

	public static final int FIRMWARE_TRANSFER_READY = 2;
	public static final int FIRMWARE_TRANSFER_COMPLETE = 3;
	public static final int FIRMWARE_FLASHING_CHECK = 4;

	/**
	 * PTR_HEADER_A and PTR_HEADER_T are the two leading bytes that push the major command to
	 * offset 2, which is why PTR_DATA_BYTE_0 is 5 while BUFFER_PTR_DATA_BYTE_0 is 3.
	 */
	public static final int PTR_HEADER_A = 0;
	public static final int PTR_HEADER_T = 1;
	public static final int PTR_MAJOR_CMD = 2;
	public static final int PTR_MINOR_CMD = 3;
	/**
	 * Upgrade minors run 0 to 6; the two CDN download values 0 and 1 declared among them are a
	 * separate pair, not upgrade minors.
	 */
	public static final int MINOR_UPGRADE_TYPE_FIRMWARE_TYPE = 0;
	public static final int MINOR_UPGRADE_TYPE_FIRMWARE_INFO = 1;
	public static final int MINOR_UPGRADE_TYPE_FIRMWARE_UPDATE = 2;
	public static final int FIRMWARE_START_CDN_DOWNLOAD_START = 0;
	public static final int FIRMWARE_START_CDN_DOWNLOAD_END = 1;
	public static final int MINOR_UPGRADE_TYPE_CANCEL = 3;
	public static final int MINOR_UPGRADE_TYPE_COMPLETE = 4;
	public static final int MINOR_UPGRADE_TYPE_SPP_TRANSFER_END_CHECK = 5;
	public static final int MINOR_UPGRADE_TYPE_SPP_DATA_PACKET_ACK = 6;
	/**
	 * Each info field is a length byte followed by its data, with fields 16 bytes apart: product
	 * number 8/9, name 24/25, model 40/41, type 56/57, image version 72/73, country 88/89. From a
	 * data start to the next length byte, e.g. 9 to 24, there is room for at most 15 data bytes,
	 * and the country data from 89 ends before COMPLETE_ENABLE at 104.
	 */
	public static final int PTR_FIRMWARE_INFO_PRODUCT_NO = 9;
	public static final int PTR_FIRMWARE_INFO_PRODUCT_NO_LENGTH = 8;
	public static final int PTR_FIRMWARE_INFO_PRODUCT_NAME = 25;
	public static final int PTR_FIRMWARE_INFO_PRODUCT_NAME_LENGTH = 24;
	public static final int PTR_FIRMWARE_INFO_MODEL_NAME = 41;
	public static final int PTR_FIRMWARE_INFO_MODEL_NAME_LENGTH = 40;
	public static final int PTR_FIRMWARE_INFO_FIRM_TYPE = 57;
	public static final int PTR_FIRMWARE_INFO_FIRM_TYPE_LENGTH = 56;
	public static final int PTR_FIRMWARE_INFO_IMAGEVER = 73;
	public static final int PTR_FIRMWARE_INFO_IMAGEVER_LENGTH = 72;
	public static final int PTR_FIRMWARE_INFO_COUNTRY_CODE = 89;
	public static final int PTR_FIRMWARE_INFO_COUNTRY_CODE_LENGTH = 88;
	public static final int PTR_FIRMWARE_INFO_COMPLETE_ENABLE = 104;
	/**
	 * Info selectors chain from PRODUCT_NO 0 to COMPLETE_RESPONSE_FLAG 6, and FIRMWARE_INFO_ALL is
	 * 7, one past the last; FIRMWARE_INFO_END 0xFF stands apart.
	 */
	public static final int FIRMWARE_INFO_PRODUCT_NO = 0;
	public static final int FIRMWARE_INFO_PRODUCT_NAME = FIRMWARE_INFO_PRODUCT_NO + 1;
	public static final int FIRMWARE_INFO_MODEL_NAME = FIRMWARE_INFO_PRODUCT_NAME + 1;
	public static final int FIRMWARE_INFO_FIRM_TYPE = FIRMWARE_INFO_MODEL_NAME + 1;
	public static final int FIRMWARE_INFO_IMAGE_VERSION = FIRMWARE_INFO_FIRM_TYPE + 1;
	public static final int FIRMWARE_INFO_COUNTRY_CODE = FIRMWARE_INFO_IMAGE_VERSION + 1;
	public static final int FIRMWARE_INFO_COMPLETE_RESPONSE_FLAG = FIRMWARE_INFO_COUNTRY_CODE + 1;
	public static final int FIRMWARE_INFO_ALL = FIRMWARE_INFO_COMPLETE_RESPONSE_FLAG + 1;
	public static final int FIRMWARE_INFO_END = 0xFF;
	/**
	 * The product is computed in int and then widened to long: 1024 * 1024 * 20 = 20,971,520, and
	 * the next limit is 1024 * 1024 * 30 = 31,457,280, both well below the int maximum.
	 */
	public static final long FIRMWARE_MAX_SIZE_LIMIT = 1024 * 1024 * 20;
	public static final long GRACENOTE_MAX_SIZE_LIMIT = 1024 * 1024 * 30;
	public static final String FIRMWARE_TEST_SUFFIX = "T";
	/**
	 * General feature bits run 0 to 3, so their masks are 0x01 to 0x08, e.g. BATTERY_SAVING at 3
	 * is 1 << 3 = 8.
	 */
	public static final int GENERAL_FEATURE_BIT0_NFC_DIRECT_PLAY = 0;
	public static final int GENERAL_FEATURE_BIT1_BEEP_SOUND = 1;
	public static final int GENERAL_FEATURE_BIT2_PROGRESS_VOLUME_UI = 2;
	public static final int GENERAL_FEATURE_BIT3_BATTERY_SAVING = 3;
	/**
	 * Values derive from 1000 by integer division: preset channel 1000 / 2 = 500, seek 1000 / 10 =
	 * 100; the volume value is set directly to 150.
	 */
	public static final int LONGTIME_MILLISECOND_VALUE = 1000;
	public static final int LONGTIME_MILLISECOND_PRESET_CHANNEL_VALUE = 1000 / 2;
	public static final int LONGTIME_MILLISECOND_SEEK_VALUE = 1000 / 10;
	public static final int LONGTIME_MILLISECOND_VOLUME_VALUE = 150;

	/**
	 * 0x05 continues the storage result numbering after RES_STORAGE_READING_DONE 4.
	 */
	public static final int RES_STORAGE_DATA_IS_CHANGED = 0x05;

	public static final int FREQUENCY_STEP_INTERVAL_100K = 100;
	public static final int FREQUENCY_STEP_INTERVAL_50K = 50;
	public static final int FREQUENCY_STEP_INTERVAL_10K = 10;
	public static final int FREQUENCY_STEP_INTERVAL_9K = 9;

	/**
	 * Preset results use 0 for success; save failures split into FULL 1 and UNKNOWN 2.
	 */
	public static final int CLEAR_ALL_PRESET_SUCCESS = 0;
	public static final int CLEAR_ALL_PRESET_FAIL = 1;

	public static final int SAVE_PRESET_SUCCESS = 0;
	public static final int SAVE_PRESET_FAIL_FULL = 1;
	public static final int SAVE_PRESET_FAIL_UNKNOWN = 2;

	public static final int PRESET_NUMBER = 0;
	public static final int PRESET_LIST_REQ = 1;
	public static final int PRESET_LIST_CANCEL = 2;

	/**
	 * DAB states run 0 to 5 with SCANNING at 0 and READY at 1, so a zero value is scanning, not
	 * ready.
	 */
	public static final int DAB_STATE_SCANNING = 0;
	public static final int DAB_STATE_READY = 1;
	public static final int DAB_STATE_TUNING = 2;
	public static final int DAB_STATE_NO_SERVICE = 3;
	public static final int DAB_STATE_NO_SIGNAL = 4;
	public static final int DAB_STATE_INVALID_COMPONENT = 5;

	/**
	 * Position i of each FUNCTION_ array describes one source, so all five must keep the same
	 * length, 22, and the same order; position 3 holds INDEX_CD (1), navigation_cd, MAJOR_TYPE_CD
	 * (16) and the cd icons. The order is not INDEX_ order: position 1 holds INDEX_LGTV, 24, so an
	 * INDEX_ value has to be searched for here to find its position. SD, IR, DMR, ARC and
	 * STREAMING_SERVICE have no entry. The names are Android string resource ids, and being final
	 * only fixes each array reference, so a write to any element changes it for every reader.
	 */
	public static final int FUNCTION_INDEX_SEQUENCE[] = { INDEX_BLUETOOTH, INDEX_LGTV, INDEX_SOUNDCAPSULE, INDEX_CD,
			INDEX_IPOD, INDEX_USB1, INDEX_USB2, INDEX_AUX1, INDEX_AUX_MIC, INDEX_AUX2, INDEX_PORTABLE, INDEX_HDMI1,
			INDEX_HDMI2, INDEX_HDMI3, INDEX_OPT1, INDEX_OPT2, INDEX_COAX, INDEX_FM, INDEX_AM, INDEX_DAB,
			INDEX_AIRPLAY, INDEX_ANDROID };
	// Function Item Name Define
	public static final int FUNCTION_NAME_SEQUENCE[] = { R.string.navigation_bluetooth, R.string.navigation_lgtv,
			R.string.navigation_soundcapsule, R.string.navigation_cd, R.string.navigation_ipod,
			R.string.navigation_usb1, R.string.navigation_usb2, R.string.navigation_aux1,
			R.string.navigation_aux_mic, R.string.navigation_aux2, R.string.navigation_portable,
			R.string.navigation_hdmi1, R.string.navigation_hdmi2, R.string.navigation_hdmi3, R.string.navigation_opt1,
			R.string.navigation_opt2, R.string.navigation_coax, R.string.navigation_fm, R.string.navigation_am,
			R.string.navigation_dab, R.string.navigation_airplay, R.string.navigation_android };
	// Function Item Major Type Define
	public static final int FUNCTION_MAJOR_TYPE_SEQUENCE[] = { MAJOR_TYPE_BLUETOOTH, MAJOR_TYPE_LGTV,
			MAJOR_TYPE_SOUNDCAPSULE, MAJOR_TYPE_CD, MAJOR_TYPE_IPOD, MAJOR_TYPE_USB_1, MAJOR_TYPE_USB_2, MAJOR_TYPE_AUX,
			MAJOR_TYPE_AUX_MIC, MAJOR_TYPE_AUX_2, MAJOR_TYPE_PORTABLE, MAJOR_TYPE_HDMI_1, MAJOR_TYPE_HDMI_2,
			MAJOR_TYPE_HDMI_3, MAJOR_TYPE_OPT_1, MAJOR_TYPE_OPT_2, MAJOR_TYPE_COAX, MAJOR_TYPE_FM, MAJOR_TYPE_AM,
			MAJOR_TYPE_DAB, MAJOR_TYPE_AIRPLAY, MAJOR_TYPE_ANDROID_OPEN_ACCESSORY };
	// Function Item Icon Define
	public static final int FUNCTION_ICON_SEQUENCE[] = { R.drawable.ic_global_drawer_bluetooth,
			R.drawable.ic_global_drawer_lgtv, R.drawable.ic_global_drawer_soundcapsule, R.drawable.ic_global_drawer_cd,
			R.drawable.ic_global_drawer_ipod, R.drawable.ic_global_drawer_usb, R.drawable.ic_global_drawer_usb,
			R.drawable.ic_global_drawer_aux, R.drawable.ic_global_drawer_aux, R.drawable.ic_global_drawer_aux,
			R.drawable.ic_global_drawer_portablein, R.drawable.ic_global_drawer_hdmi,
			R.drawable.ic_global_drawer_hdmi, R.drawable.ic_global_drawer_hdmi, R.drawable.ic_global_drawer_optical,
			R.drawable.ic_global_drawer_optical, R.drawable.ic_global_drawer_coaxial, R.drawable.ic_global_drawer_fm,
			R.drawable.ic_global_drawer_am, R.drawable.ic_global_drawer_mobile, R.drawable.ic_global_drawer_mobile,
			R.drawable.ic_global_drawer_mobile };

	/**
	 * This array and FUNCTION_ICON_SEQUENCE above line up by position with the other FUNCTION_
	 * arrays. Several sources share a drawable: USB1 and USB2, the three AUX entries, the three
	 * HDMI entries and the last three sources. At position 4 this array uses the mobile image
	 * where the other array uses the ipod icon.
	 */
	public static final int FUNCTION_ICON_IMAGE_SEQUENCE[] = { R.drawable.ic_global_drawer_bt_normal,
			R.drawable.ic_global_drawer_lgtv_normal, R.drawable.ic_global_drawer_soundcapsule_normal,
			R.drawable.ic_global_drawer_cd_normal, R.drawable.ic_global_drawer_mobile_normal,
			R.drawable.ic_global_drawer_usb_normal, R.drawable.ic_global_drawer_usb_normal,
			R.drawable.ic_global_drawer_aux_normal, R.drawable.ic_global_drawer_aux_normal,
			R.drawable.ic_global_drawer_aux_normal, R.drawable.ic_global_drawer_portable_normal,
			R.drawable.ic_global_drawer_hdmi_normal, R.drawable.ic_global_drawer_hdmi_normal,
			R.drawable.ic_global_drawer_hdmi_normal, R.drawable.ic_global_drawer_optical_normal,
			R.drawable.ic_global_drawer_optical_normal, R.drawable.ic_global_drawer_coaxial_normal,
			R.drawable.ic_global_drawer_fm_normal, R.drawable.ic_global_drawer_am_normal,
			R.drawable.ic_global_drawer_mobile_normal, R.drawable.ic_global_drawer_mobile_normal,
			R.drawable.ic_global_drawer_mobile_normal };

	/**
	 * NOT_SUPPORTED 0 pairs with SUPPORTED 1 declared earlier.
	 */
	public static final int NOT_SUPPORTED = 0;

	// LED Pattern

	public static final int MAX_SUPPORTED_LED_PATTERN_LIST = 16;
	public static final int DATA0_LED_PATTERN_INDEX = 0;
	public static final int DATA0_SUPPORTED_LED_PATTERN_LIST = 1;
	/**
	 * The 16 icons match MAX_SUPPORTED_LED_PATTERN_LIST and repeat in groups of four, so pattern i
	 * uses ic_led_0(i % 4 + 1); pattern 6, SPARKLE_LED_PATTERN_INDEX, gets ic_led_03. The trailing
	 * comma is allowed in a Java array initializer and adds no element.
	 */
	public static final int LED_PATTERN_ICON_LIST[] = { R.drawable.ic_led_01, R.drawable.ic_led_02,
			R.drawable.ic_led_03, R.drawable.ic_led_04, R.drawable.ic_led_01, R.drawable.ic_led_02,
			R.drawable.ic_led_03, R.drawable.ic_led_04, R.drawable.ic_led_01, R.drawable.ic_led_02,
			R.drawable.ic_led_03, R.drawable.ic_led_04, R.drawable.ic_led_01, R.drawable.ic_led_02,
			R.drawable.ic_led_03, R.drawable.ic_led_04, };

	public static final int SPARKLE_LED_PATTERN_INDEX = 6;

	/**
	 * The path begins with "/", so appending it to a directory path without a trailing slash gives
	 * a valid path, while one that ends in a slash yields a double slash.
	 */
	public static final String PLAYLIST_ALBUM_COVER_CACHE_DIR = "/cover_cache";

	// Drone Pad
	public static final int DRONE_PAD_STATE_NORMAL = 0;
	/**
	 * Pads are normal 0 or pressed 1; an array sized by NUM_OF_DRONE_PAD has indices 0 to 5.
	 */
	public static final int DRONE_PAD_STATE_PRESSED = 1;

	public static final int NUM_OF_DRONE_PAD = 6;

}
