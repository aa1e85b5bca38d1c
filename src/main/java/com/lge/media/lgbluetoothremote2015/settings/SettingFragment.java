/*
 * Builds and runs a settings screen for a phone app that controls a connected Bluetooth speaker.
 * Each row is shown or hidden according to the features the connected device reports, the Android
 * version and Bluetooth LE support. Clicking a row writes a local preference, sends a command
 * through the shared BTControllerService, or opens a dialog or SettingActivity whose result comes
 * back through onActivityResult. Device state is read again on resume, on the local
 * "action_bt_state_changed" broadcast and when the fragment's Bluetooth handler receives certain
 * message codes; each of these paths ends in updateView, which redraws the rows through
 * updateSettingList. A firmware update passes network, storage and speaker battery checks, then
 * either starts a repeating timer and an update dialog or first asks the device for app-connect
 * info and resumes in the handler.
 */
package com.lge.media.lgbluetoothremote2015.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.MemoryStatus;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.settings.alarmnsleep.AlarmInfo;
import com.lge.media.lgbluetoothremote2015.settings.alarmnsleep.AlarmSettingDialog;
import com.lge.media.lgbluetoothremote2015.settings.alarmnsleep.TimerSettingDialog;
import com.lge.media.lgbluetoothremote2015.settings.update.FirmwareVersionInfoDialog;
import com.lge.media.lgbluetoothremote2015.settings.update.UpdateDialog;
import com.lge.media.lgbluetoothremote2015.settings.update.UpdateStatusInfo;
import com.lge.media.lgbluetoothremote2015.setup.firstuse.FirstUseActivity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings fragment hosted by MediaActivity. It uses members not declared here (mPreferences,
 * mActivityReference, pHandler, mIsNeedMainAppCommand, sendBtMessageToActivity,
 * sendGnMessageToActivity, sendMessageForAppConnectInfo, showGuidePopupNotMainPermission,
 * isNetworkEnable), which come from MediaFragment. The fields below are shared between the click
 * listeners, the handler and the redraw code, so a change to one of them shows up on the next
 * updateView.
 */
public class SettingFragment extends MediaFragment {
    public static final String TAG = "SettingFragment";

    /**
     * Extra key under which SettingActivity receives one of the SETTING_TYPE values. This file
     * sends 4, 13, 14, 15 and 16 under it, each with request code 5.
     */
    public static final String TYPE = "type";
    public static final int SETTING_TYPE_HEADER = 0;
    public static final int SETTING_TYPE_LOCK_SCREEN_SETTING = 1;
    public static final int SETTING_TYPE_USER_GUIDE = 2;
    public static final int SETTING_TYPE_MUSIC_CURATION = 3;
    public static final int SETTING_TYPE_ACCOUNT_MANAGEMENT = 4;
    public static final int SETTING_TYPE_MULTI_PAIRING_MODE = 6;
    public static final int SETTING_TYPE_BEEP_SOUND = 8;
    public static final int SETTING_TYPE_ALARM = 9;
    public static final int SETTING_TYPE_SLEEP = 10;
    public static final int SETTING_TYPE_APP_VERSION = 11;
    public static final int SETTING_TYPE_FIRMWARE_UPDATE = 12;
    public static final int SETTING_TYPE_OPEN_SOURCE_LICENSE = 13;
    public static final int SETTING_TYPE_HELP = 14;
    public static final int SETTING_TYPE_AUTO_MUSIC_PLAY = 15;
    public static final int SETTING_TYPE_AUTO_MUSIC_PLAY_DISTANCE = 16;
    public static final int SETTING_TYPE_AUTO_MUSIC_PLAY_DEVICE_SETTING = 17;

    public static final String PACKAGE_NAME_2015YEAR = "com.lge.media.lgbluetoothremote2015";
    /**
     * Lock screen preference, default true. onCreate reads it, the lock screen toggle writes it,
     * and updateSettingList forces it to true on Lollipop and later.
     */
    public static final String KEY_LOCK_SCREEN_ON_OFF = "lock_screen_on_off";
    /**
     * The three tutorial keys are read together and combined with OR, each defaulting to true. The
     * user guide toggle writes the same value to all three.
     */
    public static final String KEY_HOME_TUTORIAL_ON_OFF = "tutorial_home_on_off";
    public static final String KEY_DJ_MIX_TUTORIAL_ON_OFF = "tutorial_dj_mix_on_off";
    public static final String KEY_DJ_TUTORIAL_ON_OFF = "tutorial_dj_on_off";
    /**
     * Shake gesture preference, default false. It is the only state the gesture toggle reads, and
     * MediaActivity.setShakePhoneEnabled is kept in step with it.
     */
    public static final String KEY_SHAKE_PHONE_ENABLED = "shake_phone_enabled";

    public static final String KEY_SEAMLESS_PLAY_RSSI_THRESHOLD = "seamless_play.rssi_threshold";
    public static final String KEY_SEAMLESS_PLAY_VIBRATION = "seamless_play.vibration";

    public static final int DEFAULT_RSSI_THRESHOLD = -45;

    /**
     * Minutes for each sleep timer choice: steps of 10 up to 90, then steps of 30 up to 180, with
     * 0 meaning off.
     */
    private static int POSITION_OFF = 0;
    private static int POSITION_10_MIN = 10;
    private static int POSITION_20_MIN = 20;
    private static int POSITION_30_MIN = 30;
    private static int POSITION_40_MIN = 40;
    private static int POSITION_50_MIN = 50;
    private static int POSITION_60_MIN = 60;
    private static int POSITION_70_MIN = 70;
    private static int POSITION_80_MIN = 80;
    private static int POSITION_90_MIN = 90;
    private static int POSITION_120_MIN = 120;
    private static int POSITION_150_MIN = 150;
    private static int POSITION_180_MIN = 180;

    /**
     * Maps the index returned by the timer dialog to minutes. It runs parallel to mTimeStrIdList:
     * both hold 13 entries, so one index selects both the value and its label. The entries ascend,
     * and updateSleep depends on that when it breaks a tie between two equally near values.
     */
    private static int mTimeList[] = {
            POSITION_OFF,
            POSITION_10_MIN,
            POSITION_20_MIN,
            POSITION_30_MIN,
            POSITION_40_MIN,
            POSITION_50_MIN,
            POSITION_60_MIN,
            POSITION_70_MIN,
            POSITION_80_MIN,
            POSITION_90_MIN,
            POSITION_120_MIN,
            POSITION_150_MIN,
            POSITION_180_MIN
    };

    /**
     * Label resources in the same order as mTimeList, index for index.
     */
    private static int mTimeStrIdList[] = {
            R.string.off,
            R.string.min_10,
            R.string.min_20,
            R.string.min_30,
            R.string.min_40,
            R.string.min_50,
            R.string.min_60,
            R.string.min_70,
            R.string.min_80,
            R.string.min_90,
            R.string.min_120,
            R.string.min_150,
            R.string.min_180
    };

    /**
     * Root of the inflated layout. Every row field below is looked up from it in onCreateView and
     * must exist in that layout, because updateSettingList uses each one without a null check.
     */
    private View mView = null;

    private RelativeLayout mHeaderGeneralLayout;
    private LinearLayout mItemMusicCurationLayout;
    private LinearLayout mItemMultiPairingLayout;
    private LinearLayout mItemAccountManagementLayout;
    private LinearLayout mItemLockScreenLayout;
    private LinearLayout mItemLockScreenContentLayout;
    private ToggleButton mItemLockScreenToggleButton;
    private LinearLayout mItemUserGuideLayout;
    private ToggleButton mItemUserGuideToggleButton;

    private RelativeLayout mHeaderSpeakerLayout;
    private LinearLayout mItemBeepSoundLayout;
    private ToggleButton mItemBeepSoundToggleButton;
    private LinearLayout mItemAlarmLayout;
    private TextView mItemAlarmContentTextView;
    private ToggleButton mItemAlarmToggleButton;
    private LinearLayout mItemSleepLayout;
    private TextView mItemSleepContentTextView;

    private RelativeLayout mHeaderAdvSettingLayout;
    private LinearLayout mItemAutoMusicPlayLayout;
    private TextView mItemAutoMusicPlayContentTextView;
    private LinearLayout mItemAutoMusicPlayDistanceSetLayout;
    private LinearLayout mItemAutoMusicPlayDistanceContentLayout;
    private LinearLayout mItemAutoMusicPlayGestureLayout;
    private ToggleButton mItemAutoMusicPlayGestureToggleButton;
    private LinearLayout mItemFirmwareVersionLayout;

    private RelativeLayout mHeaderVersionLayout;
    private LinearLayout mItemAppVersionLayout;
    private Button mItemAppVersionOptionButton;
    private TextView mItemAppVersionOptionText;
    private Button mItemFirmwareVersionOptionInfoButton;
    private Button mItemFirmwareVersionOptionUpdateButton;
    private TextView mItemFirmwareVersionOptionTextView;
    private LinearLayout mItemOpenSourceLayout;
    private LinearLayout mItemHelpLayout;

    /**
     * The private/party pair works as a two-way switch. Exactly one of the two is selected, and
     * the subtitle text follows the selected one.
     */
    private Button mItemMultiPairingPrivateButton;
    private Button mItemMultiPairingPartyButton;
    private TextView mItemMultiPairingSubTextView;

    /**
     * Divider under each speaker row. updateSettingList hides the divider of the last visible
     * speaker row and shows the dividers above it.
     */
    private View mItemBeepSoundBottomLine;
    private View mItemAlarmBottomLine;
    private View mItemSleepBottomLine;
    private View mItemBatterySavingBottomLine;

    private LinearLayout mItemBatterySavingLayout;
    private ToggleButton mItemBatterySavingToggleButton;
    private LinearLayout mItemBleDebugLayout;
    private ToggleButton mItemBleDebugToggleButton;

    /**
     * The alarm last sent with on/off state 1, or the one from the alarm dialog result. The
     * delayed follow-up in sendAlarmSettingCommand reads this field, not its own argument.
     */
    private AlarmInfo mTempAlarmInfo;
    private boolean mBleDebugMode = false;
    /**
     * Written from the timer dialog result and by updateSleep. The selected minutes are also
     * encoded into the sleep command bytes.
     */
    private int mSelectedSleepTime = 0;
    private int mSelectedSleepIndex = 0;
    /**
     * Starts true, is replaced from preferences in onCreate, and is flipped by the lock screen
     * toggle.
     */
    private boolean mIsLockScreenOn = true;
    /**
     * Recomputed from the three tutorial preferences in onCreate and updateView, and flipped
     * directly by the user guide toggle.
     */
    private boolean mIsTutorialOn = false;
    /**
     * Alarm copied from the connected device by updateAlarm. It is null until the device has
     * reported one, and the alarm toggle, the alarm row redraw and getAlarmTime all depend on
     * that.
     */
    private AlarmInfo mAlarmInfo;
    /**
     * Non-null only while the update-ready dialog is on screen. The dismiss listener and handler
     * case 51 set it back to null, which lets showUpdateReadyDialog refuse to open a second copy.
     */
    private AlertDialog mUpdateReadyDialog;

    public SettingFragment() {

    }

    /**
     * Takes no arguments: everything the screen shows is read at runtime from preferences and the
     * Bluetooth service.
     */
    public static SettingFragment newInstance() {
        SettingFragment settingFragment = new SettingFragment();

        return settingFragment;
    }

    /**
     * Casts the host to MediaActivity, so attaching this fragment to any other activity throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MediaActivity) getActivity()).onSectionAttached(104);
    }

    /**
     * Reads local preferences only. Views do not exist yet, so nothing is drawn here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mIsLockScreenOn = mPreferences.getBoolean(KEY_LOCK_SCREEN_ON_OFF, true);

        // The tutorial flag ORs only the preferences that fit the connected device. With DJ mode
        // and special feature 1 all three keys count, with DJ mode alone home and DJ count, with
        // feature 1 alone home and DJ mix count, and otherwise only home counts. For example, on a
        // DJ-only device with home false and DJ true, the flag is true. The same logic is repeated
        // in updateView.
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            if (btControllerService.getConnectedDeviceInfo().isSupportDjMode()
                    && btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
                mIsTutorialOn = mPreferences.getBoolean(KEY_HOME_TUTORIAL_ON_OFF, true)
                        || mPreferences.getBoolean(KEY_DJ_MIX_TUTORIAL_ON_OFF, true)
                        || mPreferences.getBoolean(KEY_DJ_TUTORIAL_ON_OFF, true);
            } else if (btControllerService.getConnectedDeviceInfo().isSupportDjMode()) {
                mIsTutorialOn = mPreferences.getBoolean(KEY_HOME_TUTORIAL_ON_OFF, true)
                        || mPreferences.getBoolean(KEY_DJ_TUTORIAL_ON_OFF, true);
            } else if (btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
                mIsTutorialOn = mPreferences.getBoolean(KEY_HOME_TUTORIAL_ON_OFF, true)
                        || mPreferences.getBoolean(KEY_DJ_MIX_TUTORIAL_ON_OFF, true);
            } else {
                mIsTutorialOn = mPreferences.getBoolean(KEY_HOME_TUTORIAL_ON_OFF, true);
            }
        } else {
            mIsTutorialOn = mPreferences.getBoolean(KEY_HOME_TUTORIAL_ON_OFF, true);
        }
    }

    /**
     * Inflates the layout, binds every row and draws it once before attaching listeners. The
     * listeners are attached only when inflation returned a view; the title is set in either case.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_setting_list, container, false);

        if (mView != null) {
            mHeaderGeneralLayout = (RelativeLayout) mView.findViewById(R.id.setting_header_general_layout);
            mItemMusicCurationLayout = (LinearLayout) mView.findViewById(R.id.setting_music_curation_layout);
            mItemMultiPairingLayout = (LinearLayout) mView.findViewById(R.id.setting_multi_paring_layout);
            mItemMultiPairingPrivateButton = (Button) mView.findViewById(R.id.setting_set_private_button);
            mItemMultiPairingPartyButton = (Button) mView.findViewById(R.id.setting_set_party_button);
            mItemMultiPairingSubTextView = (TextView) mView.findViewById(R.id.setting_multi_paring_subtitle);
            mItemAccountManagementLayout = (LinearLayout) mView.findViewById(R.id.setting_account_management_layout);
            mItemLockScreenLayout = (LinearLayout) mView.findViewById(R.id.setting_lock_screen_layout);
            mItemLockScreenContentLayout = (LinearLayout) mView.findViewById(R.id.setting_lock_screen_content_layout);
            mItemLockScreenToggleButton = (ToggleButton) mView.findViewById(R.id.setting_lock_screen_toggle);
            mItemUserGuideLayout = (LinearLayout) mView.findViewById(R.id.setting_user_guide_layout);
            mItemUserGuideToggleButton = (ToggleButton) mView.findViewById(R.id.setting_user_guide_toggle);

            mHeaderSpeakerLayout = (RelativeLayout) mView.findViewById(R.id.setting_header_speaker_layout);
            mItemBeepSoundLayout = (LinearLayout) mView.findViewById(R.id.setting_beep_sound_layout);
            mItemBeepSoundToggleButton = (ToggleButton) mView.findViewById(R.id.setting_beep_sound_toggle);
            mItemBatterySavingLayout = (LinearLayout) mView.findViewById(R.id.setting_battery_saving_layout);
            mItemBatterySavingToggleButton = (ToggleButton) mView.findViewById(R.id.setting_battery_saving_toggle);
            mItemAlarmLayout = (LinearLayout) mView.findViewById(R.id.setting_alarm_layout);
            mItemAlarmContentTextView = (TextView) mView.findViewById(R.id.setting_alarm_content);
            mItemAlarmToggleButton = (ToggleButton) mView.findViewById(R.id.setting_alarm_toggle);
            mItemSleepLayout = (LinearLayout) mView.findViewById(R.id.setting_sleep_layout);
            mItemSleepContentTextView = (TextView) mView.findViewById(R.id.setting_sleep_content);

            mHeaderAdvSettingLayout = (RelativeLayout) mView.findViewById(R.id.setting_header_adv_setting_layout);
            mItemAutoMusicPlayLayout = (LinearLayout) mView.findViewById(R.id.setting_auto_music_play_layout);
            mItemAutoMusicPlayContentTextView = (TextView) mView.findViewById(R.id.setting_auto_music_play_content);
            mItemAutoMusicPlayDistanceSetLayout = (LinearLayout) mView.findViewById(R.id.setting_auto_music_play_distance_set_layout);
            mItemAutoMusicPlayDistanceContentLayout = (LinearLayout) mView.findViewById(R.id.setting_auto_music_play_distance_content_layout);
            mItemAutoMusicPlayGestureLayout = (LinearLayout) mView.findViewById(R.id.setting_auto_music_play_gesture_layout);
            mItemAutoMusicPlayGestureToggleButton = (ToggleButton) mView.findViewById(R.id.setting_auto_music_play_gesture_toggle);

            mHeaderVersionLayout = (RelativeLayout) mView.findViewById(R.id.setting_header_version_layout);
            mItemAppVersionLayout = (LinearLayout) mView.findViewById(R.id.setting_app_version_layout);
            mItemAppVersionOptionText = (TextView) mView.findViewById(R.id.setting_app_version_option_text_first);
            mItemAppVersionOptionButton = (Button) mView.findViewById(R.id.setting_app_version_option_update_button);
            mItemFirmwareVersionLayout = (LinearLayout) mView.findViewById(R.id.setting_firmware_version_layout);
            mItemFirmwareVersionOptionTextView = (TextView) mView.findViewById(R.id.setting_firmware_version_option_text_first);
            mItemFirmwareVersionOptionInfoButton = (Button) mView.findViewById(R.id.setting_firmware_version_option_info_button);
            mItemFirmwareVersionOptionUpdateButton = (Button) mView.findViewById(R.id.setting_firmware_version_option_update_button);
            mItemOpenSourceLayout = (LinearLayout) mView.findViewById(R.id.setting_open_source_layout);
            mItemHelpLayout = (LinearLayout) mView.findViewById(R.id.setting_help_layout);

            mItemBeepSoundBottomLine = (View) mView.findViewById(R.id.setting_beep_sound_bottom_line);
            mItemAlarmBottomLine = (View) mView.findViewById(R.id.setting_alarm_bottom_line);
            mItemSleepBottomLine = (View) mView.findViewById(R.id.setting_sleep_bottom_line);
            mItemBatterySavingBottomLine = (View) mView.findViewById(R.id.setting_battery_saving_bottom_line);

            // Runs before onResume on a first creation, so mAlarmInfo is still null and the alarm
            // row is drawn disabled until onResume calls updateAlarm and updateView.
            updateSettingList();

            // Started through the activity, so the result for request code 15 goes to the
            // activity's onActivityResult rather than this fragment's.
            mItemMusicCurationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), FirstUseActivity.class);
                    intent.putExtra("wizard_key", false);
                    getActivity().startActivityForResult(intent, 15);
                }
            });

            // Updates the switch visuals first, then sends command 71 with value 0 on the device's
            // current function major type if a device is connected. The "is_party_mode" preference
            // is written even when no device is connected. updateSettingList later redraws the
            // switch from the device's reported party mode, not from this preference.
            mItemMultiPairingPrivateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemMultiPairingPrivateButton.setSelected(true);
                    mItemMultiPairingPrivateButton.setTextColor(getResources().getColor(R.color.setting_toggle_text_checked_color));
                    mItemMultiPairingPartyButton.setSelected(false);
                    mItemMultiPairingPartyButton.setTextColor(getResources().getColor(R.color.setting_toggle_text_normal_color));
                    mItemMultiPairingSubTextView.setText(R.string.private_description);
                    BTControllerService btControllerService = MediaActivity.getBtControllerService();
                    if (btControllerService != null) {
                        if (btControllerService.getConnectedDeviceInfo() != null) {
                            btControllerService.SendMessage(
                                    btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                    71, 0);
                        }
                    }
                    mPreferences.edit().putBoolean("is_party_mode", false).commit();
                }
            });

            // Mirror of the private button: it selects party, sends command 71 with value 1 and
            // stores true in "is_party_mode".
            mItemMultiPairingPartyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemMultiPairingPrivateButton.setSelected(false);
                    mItemMultiPairingPrivateButton.setTextColor(getResources().getColor(R.color.setting_toggle_text_normal_color));
                    mItemMultiPairingPartyButton.setSelected(true);
                    mItemMultiPairingPartyButton.setTextColor(getResources().getColor(R.color.setting_toggle_text_checked_color));
                    mItemMultiPairingSubTextView.setText(R.string.party_description);
                    BTControllerService btControllerService = MediaActivity.getBtControllerService();
                    if (btControllerService != null) {
                        if (btControllerService.getConnectedDeviceInfo() != null) {
                            btControllerService.SendMessage(
                                    btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                    71, 1);
                        }
                    }
                    mPreferences.edit().putBoolean("is_party_mode", true).commit();
                }
            });

            // Opens SettingActivity on the account management page. Because the activity starts
            // it, the request code 5 result goes to the activity.
            mItemAccountManagementLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    intent.putExtra(TYPE, SETTING_TYPE_ACCOUNT_MANAGEMENT);
                    getActivity().startActivityForResult(intent, 5);
                }
            });

            // Reachable only where the row is visible and enabled (API 17 to 20). Each tap flips
            // the flag, swaps the background, saves the preference and, when the play service
            // exists, enables or disables its remote control client to match.
            mItemLockScreenToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mIsLockScreenOn = !mIsLockScreenOn;

                    if (mIsLockScreenOn) {
                        mItemLockScreenToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
                    } else {
                        mItemLockScreenToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
                    }

                    mPreferences.edit().putBoolean(KEY_LOCK_SCREEN_ON_OFF, mIsLockScreenOn).commit();
                    if (MediaActivity.getMediaPlayService() != null) {
                        MediaActivity.getMediaPlayService().enableRemoteControlClient(mIsLockScreenOn);
                    }
                }
            });

            // Writes the new value to all three tutorial keys. Because updateView ORs those keys
            // back together, turning the guide off makes every later recompute false whatever the
            // device features; turning it on makes every recompute true.
            mItemUserGuideToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mIsTutorialOn = !mIsTutorialOn;

                    if (mIsTutorialOn) {
                        mItemUserGuideToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
                    } else {
                        mItemUserGuideToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
                    }

                    mPreferences.edit().putBoolean(KEY_HOME_TUTORIAL_ON_OFF, mIsTutorialOn).commit();
                    mPreferences.edit().putBoolean(KEY_DJ_MIX_TUTORIAL_ON_OFF, mIsTutorialOn).commit();
                    mPreferences.edit().putBoolean(KEY_DJ_TUTORIAL_ON_OFF, mIsTutorialOn).commit();
                }
            });

            // Reads the current beep state from the cached device info and sends the opposite
            // value (message 13, 6, then 1 or 0). The background changes right away, but the
            // cached state changes only when the device reports back, and the next updateView
            // redraws from that cached state. Nothing happens without a connected device.
            mItemBeepSoundToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BTControllerService btControllerService = MediaActivity.getBtControllerService();
                    if (btControllerService != null) {
                        if (btControllerService.getConnectedDeviceInfo() != null) {
                            if (btControllerService.getConnectedDeviceInfo().isBeepSoundOn()) {
                                btControllerService.SendMessage(13, 6, 0);
                                mItemBeepSoundToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
                            } else {
                                btControllerService.SendMessage(13, 6, 1);
                                mItemBeepSoundToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
                            }
                        }
                    }
                }
            });

            // Same pattern as the beep toggle, using message 13, 7 and the cached battery saving
            // state.
            mItemBatterySavingToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BTControllerService btControllerService = MediaActivity.getBtControllerService();
                    if (btControllerService != null) {
                        if (btControllerService.getConnectedDeviceInfo() != null) {
                            if (btControllerService.getConnectedDeviceInfo().isBatterySavingOn()) {
                                btControllerService.SendMessage(13, 7, 0);
                                mItemBatterySavingToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
                            } else {
                                btControllerService.SendMessage(13, 7, 1);
                                mItemBatterySavingToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
                            }
                        }
                    }
                }
            });

            // Opens the alarm dialog only if the device supports alarms. It passes the current
            // mAlarmInfo, which may be null. The dialog's result returns under request code 103
            // and is sent to the device in onActivityResult.
            mItemAlarmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BTControllerService btControllerService = MediaActivity.getBtControllerService();
                    if (btControllerService != null) {
                        if (btControllerService.getConnectedDeviceInfo() != null
                                && btControllerService.getConnectedDeviceInfo().isSupportAlarm()) {
                            AlarmSettingDialog dialogFragment = AlarmSettingDialog.newInstance(mAlarmInfo);
                            dialogFragment.setTargetFragment(SettingFragment.this, 103);
                            dialogFragment.show(getActivity().getSupportFragmentManager(), "alarm_dialog");
                        }
                    }
                }
            });

            // Ignored until the device has reported an alarm. Both branches flip isAlarmOn and
            // then send with state 1, so byte 4 of the packet carries the new on/off value, and a
            // delayed state-0 packet follows one second later.
            mItemAlarmToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAlarmInfo != null) {
                        if (mAlarmInfo.isAlarmOn) {
                            mAlarmInfo.isAlarmOn = false;
                            mItemAlarmToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
                            sendAlarmSettingCommand(mAlarmInfo, 1);
                        } else {
                            mAlarmInfo.isAlarmOn = true;
                            mItemAlarmToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
                            sendAlarmSettingCommand(mAlarmInfo, 1);
                        }
                    }
                }
            });

            // Opens the timer dialog only if the device supports sleep. The chosen index returns
            // under request code 106.
            mItemSleepLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BTControllerService btControllerService = MediaActivity.getBtControllerService();
                    if (btControllerService != null) {
                        if (btControllerService.getConnectedDeviceInfo() != null
                                && btControllerService.getConnectedDeviceInfo().isSupportSleep()) {
                            TimerSettingDialog dialogFragment = TimerSettingDialog.newInstance();
                            dialogFragment.setTargetFragment(SettingFragment.this, 106);
                            dialogFragment.show(getActivity().getSupportFragmentManager(),
                                    "timer_setting_dialog");
                        }
                    }
                }
            });

            // Opens the auto music play page only if the Bluetooth adapter is on. Otherwise it
            // asks the system to turn Bluetooth on with request code 19. That code matches no case
            // in onActivityResult and only triggers the final updateView; the state-change
            // broadcast also redraws the screen.
            mItemAutoMusicPlayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BTControllerService btControllerService = MediaActivity.getBtControllerService();

                    if (btControllerService != null && btControllerService.getBTAdapter().isEnabled()) {
                        Intent intent = new Intent(getActivity(), SettingActivity.class);
                        intent.putExtra(TYPE, SETTING_TYPE_AUTO_MUSIC_PLAY);
                        getActivity().startActivityForResult(intent, 5);
                    } else {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 19);
                    }
                }
            });

            // The stored preference, not the button's own checked state, decides the direction.
            // Each tap flips the preference, the MediaActivity flag and the background together.
            mItemAutoMusicPlayGestureToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPreferences.getBoolean(KEY_SHAKE_PHONE_ENABLED, false)) {
                        MediaActivity.setShakePhoneEnabled(false);
                        mItemAutoMusicPlayGestureToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
                        mPreferences.edit().putBoolean(KEY_SHAKE_PHONE_ENABLED, false).commit();
                    } else {
                        MediaActivity.setShakePhoneEnabled(true);
                        mItemAutoMusicPlayGestureToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
                        mPreferences.edit().putBoolean(KEY_SHAKE_PHONE_ENABLED, true).commit();
                    }
                }
            });

            // Opens the store listing for this package through a market URI.
            mItemAppVersionOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME_2015YEAR));
                    startActivity(intent);
                }
            });

            // The tag "firmware_version_info_dialog" is how handler case 67 finds this dialog
            // again to refresh it.
            mItemFirmwareVersionOptionInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirmwareVersionInfoDialog dialogFragment = FirmwareVersionInfoDialog.newInstance();
                    dialogFragment.setTargetFragment(SettingFragment.this, 0);
                    dialogFragment.show(getActivity().getSupportFragmentManager(), "firmware_version_info_dialog");
                }
            });

            // Proceeds only when the CDN version check state is 2 and at least one firmware entry
            // needs updating; otherwise it shows a toast. The checks run in order: network, then
            // storage, then speaker battery. The first one that fails opens its own alert and
            // stops the chain.
            mItemFirmwareVersionOptionUpdateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BTControllerService btControllerService = MediaActivity.getBtControllerService();
                    if (btControllerService != null) {
                        if (btControllerService.getConnectedDeviceInfo() != null) {
                            if (btControllerService.getConnectedDeviceInfo().getCdnVersionCheckState() == 2
                                    && btControllerService.getConnectedDeviceInfo().getUpdateFirmwareInfoCnt() >= 1) {

                                if (!isNetworkEnable()) {
                                    showNetworkCheckDialog();
                                    return;
                                }

                                // The storage limit is 20971520 bytes, that is 20 × 1024 × 1024,
                                // and external storage must also be available.
                                if (!MemoryStatus.externalMemoryAvailable()
                                        || (MemoryStatus.getAvailableExternalMemorySize() < 20971520L)) {
                                    // Need at least 20MB
                                    showMemoryCheckDialog();
                                    return;
                                }

                                // The battery alert appears only for a reported level of exactly 0
                                // while not charging. For example, level 0 and not charging shows
                                // the alert; level 0 while charging, or level -1, goes on to the
                                // ready dialog.
                                if (btControllerService.getConnectedDeviceInfo().getBatteryLevel() != -1
                                        && !btControllerService.getConnectedDeviceInfo().isBatteryCharging()
                                        && btControllerService.getConnectedDeviceInfo().getBatteryLevel() == 0) {
                                    showBatteryAlertDialog();
                                } else {
                                    showUpdateReadyDialog();
                                }
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), "There are no speakers to update", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });

            mItemOpenSourceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    intent.putExtra(TYPE, SETTING_TYPE_OPEN_SOURCE_LICENSE);
                    getActivity().startActivityForResult(intent, 5);
                }
            });

            mItemHelpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    intent.putExtra(TYPE, SETTING_TYPE_HELP);
                    getActivity().startActivityForResult(intent, 5);
                }
            });
        }

        // Sets the action bar title again each time the view is created.
        setActionBarTitle(getTitle());
        return mView;
    }

    /**
     * Registers the local receiver in onStart and unregisters it in onStop, so BT state broadcasts
     * redraw the screen only while the fragment is started. Both calls need mActivityReference to
     * still hold the activity.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_bt_state_changed");
        LocalBroadcastManager.getInstance(mActivityReference.get()).registerReceiver(mBTStateChangeReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mActivityReference.get()).unregisterReceiver(mBTStateChangeReceiver);
    }

    /**
     * Installs this fragment's handler as the current Bluetooth handler before refreshing, so
     * device messages that arrive during the refresh reach it. updateAlarm and updateSleep run
     * before updateView so that the redraw uses fresh alarm data.
     */
    @Override
    public void onResume() {
        super.onResume();

        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        MediaActivity.setCurrentBtHandler(mHandler);
        if (btControllerService != null) {
            btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());

            // pHandler is taken from the activity's Bluetooth handler each time the fragment
            // resumes.
            pHandler = ((MediaActivity) getActivity()).getBtHandler();

            if (btControllerService.getConnectedDeviceInfo() != null) {
                updateAlarm();
                updateSleep();
                updateView();
            }
        }
    }

    /**
     * Records this handler as the last Bluetooth handler and pushes the activity's handler stack
     * back to the service before the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        MediaActivity.setLastBtHandler(mHandler);
        if (btControllerService != null) {
            btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
        }

        super.onDetach();
    }

    protected String getTitle() {
        return getActivity().getResources().getString(R.string.settings);
    }

    /**
     * Handles results of the dialogs that targeted this fragment. Codes 102 and 103 share one
     * path, 106 is the sleep timer, and every code, handled or not, ends with updateView. For 102,
     * 103 and 106 the code reads extras from data without a null check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        switch (requestCode) {
        case 102:
        case 103:
            // The returned alarm is kept in mTempAlarmInfo and sent with state 1, which also
            // schedules the one-second follow-up packet.
            mTempAlarmInfo = (AlarmInfo)data.getSerializableExtra("alarm_result");
            sendAlarmSettingCommand(mTempAlarmInfo, 1);
            break;

        case 106:
            // Reads an index into mTimeList; -1 means the extra was absent, and then no command is
            // sent.
            int sleepResult = data.getIntExtra("channel_result", -1);
            if (sleepResult != -1) {
                mSelectedSleepTime = mTimeList[sleepResult];
                mSelectedSleepIndex = sleepResult;

                // Encodes the sleep choice as two bytes: off becomes {0, 0}, anything else becomes
                // {1, minutes}. For example, index 10 becomes 120 minutes and the bytes {1, 120}.
                // For 180, the cast keeps the bit pattern 0xB4, which a reader treating the byte
                // as unsigned sees as 180.
                byte[] settings = new byte[2];
                if (mSelectedSleepTime == 0) {
                    settings[0] = 0x00;
                    settings[1] = 0x00;
                } else {
                    settings[0] = 0x01;
                    settings[1] = (byte) mSelectedSleepTime;
                }

                // Uses the service without a null check.
                btControllerService.SendMessage(13, 20, 2, settings);
            }

            break;
        }
        updateView();
    }

    /**
     * Redraws on the local "action_bt_state_changed" broadcast. The action is compared ignoring
     * case.
     */
    private BroadcastReceiver mBTStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("action_bt_state_changed")) {
                updateView();
            }
        }
    };

    /**
     * Receives Bluetooth messages while this fragment is the current handler. Codes 51, 67, 69 and
     * 77 get local handling first; every other code is forwarded to both the Bluetooth and the
     * general handlers of the activity. A NullPointerException from any case is caught and
     * printed, for example when getActivity returns null after detach.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                BTControllerService btControllerService = MediaActivity.getBtControllerService();
                switch (msg.what) {
                // Closes the update-ready dialog if it is showing and clears the field, then
                // forwards the message.
                case 51:
                    if (mUpdateReadyDialog != null && mUpdateReadyDialog.isShowing()) {
                        mUpdateReadyDialog.dismiss();
                        mUpdateReadyDialog = null;
                    }
                    sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                    break;

                // Redraws the screen and, if the firmware version info dialog is open, refreshes
                // it before forwarding.
                case 67:
                    updateView();
                    FirmwareVersionInfoDialog firmwareVersionInfoDialog = (FirmwareVersionInfoDialog) getActivity()
                            .getSupportFragmentManager().findFragmentByTag("firmware_version_info_dialog");
                    if (firmwareVersionInfoDialog != null) {
                        firmwareVersionInfoDialog.updateView();
                    }
                    sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                    break;

                // Copies the latest alarm and sleep state from the device, redraws, then forwards.
                case 69:
                    updateAlarm();
                    updateSleep();
                    updateView();
                    sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                    break;

                // Closes the loading dialog unless MediaActivity is still in its init process. If
                // the update flow set mIsNeedMainAppCommand, this case clears the flag, closes the
                // dialog unconditionally, and then either starts the update through mainAppCommand
                // or shows the permission guide, depending on isMainApp. In that case the message
                // is not forwarded.
                case 77: // for connect main app
                    MediaActivity.clearAppConnectResponseTimer();
                    if (!MediaActivity.isInitProcess()) {
                        ((MediaActivity) getActivity()).closeLoadingDialog();
                    }
                    if (mIsNeedMainAppCommand) {
                        mIsNeedMainAppCommand = false;
                        MediaActivity.clearAppConnectResponseTimer();
                        ((MediaActivity) getActivity()).closeLoadingDialog();

                        if (btControllerService.getConnectedDeviceInfo().isMainApp()) {
                            mainAppCommand();
                        } else {
                            showGuidePopupNotMainPermission();
                        }
                    } else {
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                    }
                    break;

                // Codes without local handling go to both the Bluetooth and the general message
                // paths of the activity.
                default:
                    sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                    sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                    break;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Recomputes the visibility, enabled state and text of every row from the current service,
     * device info, preferences and platform. It can be called any number of times. When no device
     * is connected, the device-specific values (alarm, sleep, switches, firmware) keep whatever
     * they last showed, but their rows are hidden.
     */
    public void updateSettingList() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        // Multi-pairing appears only when the device reports special feature 4.
        if (btControllerService != null
                && btControllerService.getConnectedDeviceInfo() != null
                && btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(4)) {
            mItemMultiPairingLayout.setVisibility(View.VISIBLE);
        } else {
            mItemMultiPairingLayout.setVisibility(View.GONE);
        }

        // The lock screen row is visible only for SDK 17 up to, but not including, 21
        // (JELLY_BEAN_MR1 to LOLLIPOP).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mItemLockScreenLayout.setVisibility(View.GONE);
        } else {
            mItemLockScreenLayout.setVisibility(View.VISIBLE);
        }

        // The speaker header is hidden first and shown again by any supported speaker feature.
        // Each later supported row hides its own divider and shows the dividers of the rows above
        // it, so only the last visible row loses its divider. For example, with beep and sleep
        // supported and battery and alarm not, the beep divider ends up visible and the sleep
        // divider hidden.
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            mHeaderSpeakerLayout.setVisibility(View.GONE);

            if (btControllerService.getConnectedDeviceInfo()
                    .getSupportGeneralFeature(1)) {
                mHeaderSpeakerLayout.setVisibility(View.VISIBLE);
                mItemBeepSoundLayout.setVisibility(View.VISIBLE);
                mItemBeepSoundBottomLine.setVisibility(View.GONE);
            } else {
                mItemBeepSoundLayout.setVisibility(View.GONE);
            }

            if (btControllerService.getConnectedDeviceInfo()
                    .getSupportGeneralFeature(3)) {
                mHeaderSpeakerLayout.setVisibility(View.VISIBLE);
                mItemBatterySavingLayout.setVisibility(View.VISIBLE);
                mItemBatterySavingBottomLine.setVisibility(View.GONE);
                mItemBeepSoundBottomLine.setVisibility(View.VISIBLE);
            } else {
                mItemBatterySavingLayout.setVisibility(View.GONE);
            }

            if (btControllerService.getConnectedDeviceInfo()
                    .isSupportAlarm()) {
                mHeaderSpeakerLayout.setVisibility(View.VISIBLE);
                mItemAlarmLayout.setVisibility(View.VISIBLE);
                mItemAlarmBottomLine.setVisibility(View.GONE);
                mItemBeepSoundBottomLine.setVisibility(View.VISIBLE);
                mItemBatterySavingBottomLine.setVisibility(View.VISIBLE);
            } else {
                mItemAlarmLayout.setVisibility(View.GONE);
            }

            if (btControllerService.getConnectedDeviceInfo()
                    .isSupportSleep()) {
                mHeaderSpeakerLayout.setVisibility(View.VISIBLE);
                mItemSleepLayout.setVisibility(View.VISIBLE);
                mItemBeepSoundBottomLine.setVisibility(View.VISIBLE);
                mItemBatterySavingBottomLine.setVisibility(View.VISIBLE);
                mItemAlarmBottomLine.setVisibility(View.VISIBLE);
                mItemSleepBottomLine.setVisibility(View.GONE);
            } else {
                mItemSleepLayout.setVisibility(View.GONE);
            }
        } else {
            mHeaderSpeakerLayout.setVisibility(View.GONE);
            mItemBeepSoundLayout.setVisibility(View.GONE);
            mItemBatterySavingLayout.setVisibility(View.GONE);
            mItemAlarmLayout.setVisibility(View.GONE);
            mItemSleepLayout.setVisibility(View.GONE);
        }

        // The advanced header and its three rows are shown only on phones with Bluetooth LE
        // support.
        mHeaderAdvSettingLayout.setVisibility(View.GONE);

        if (Utils.isBluetoothLeSupported(mActivityReference.get())) {
            mHeaderAdvSettingLayout.setVisibility(View.VISIBLE);
            mItemAutoMusicPlayLayout.setVisibility(View.VISIBLE);
            mItemAutoMusicPlayDistanceSetLayout.setVisibility(View.VISIBLE);
            mItemAutoMusicPlayGestureLayout.setVisibility(View.VISIBLE);

            // Auto music play counts as on only when the service exists, the adapter is enabled
            // and "seamless_play.enabled" is true. In that case the distance row gets its click
            // listener; otherwise the listener is removed and the distance and gesture rows are
            // disabled, so they cannot be used.
            if (btControllerService != null
                    && btControllerService.getBTAdapter().isEnabled()
                    && mPreferences.getBoolean("seamless_play.enabled", false)) {
                mItemAutoMusicPlayContentTextView.setText(getString(R.string.auto_music_play_on));
                Utils.setViewEnable(mItemAutoMusicPlayDistanceContentLayout, true);
                mItemAutoMusicPlayDistanceContentLayout.setOnClickListener(mItemAutoMusicPlayDistanceContentClickListener);
                mItemAutoMusicPlayDistanceContentLayout.setClickable(true);
                Utils.setViewEnable(mItemAutoMusicPlayGestureLayout, true);
            } else {
                mItemAutoMusicPlayContentTextView.setText(getString(R.string.auto_music_play_off));
                Utils.setViewEnable(mItemAutoMusicPlayDistanceContentLayout, false);
                mItemAutoMusicPlayDistanceContentLayout.setOnClickListener(null);
                mItemAutoMusicPlayDistanceContentLayout.setClickable(false);
                Utils.setViewEnable(mItemAutoMusicPlayGestureLayout, false);
            }

            if (mPreferences.getBoolean(KEY_SHAKE_PHONE_ENABLED, false)) {
                mItemAutoMusicPlayGestureToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
            } else {
                mItemAutoMusicPlayGestureToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
            }
        } else {
            mItemAutoMusicPlayLayout.setVisibility(View.GONE);
            mItemAutoMusicPlayDistanceSetLayout.setVisibility(View.GONE);
            mItemAutoMusicPlayGestureLayout.setVisibility(View.GONE);
        }

        // The firmware row needs a connected device that reports firmware update support.
        if (btControllerService != null
                && btControllerService.getConnectedDeviceInfo() != null
                && btControllerService.getConnectedDeviceInfo().isSupportFirmwareUpdate()) {
            mItemFirmwareVersionLayout.setVisibility(View.VISIBLE);
        } else {
            mItemFirmwareVersionLayout.setVisibility(View.GONE);
        }

        // On Lollipop and later the lock screen setting is locked on: the content is disabled and
        // true is saved to both the flag and the preference. On SDK 17 to 20 the toggle shows the
        // stored flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.setViewEnable(mItemLockScreenContentLayout, false);
            mIsLockScreenOn = true;
            mPreferences.edit().putBoolean(KEY_LOCK_SCREEN_ON_OFF, mIsLockScreenOn).commit();
            mItemLockScreenToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
        } else {
            Utils.setViewEnable(mItemLockScreenContentLayout, true);
            if (mIsLockScreenOn) {
                mItemLockScreenToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
            } else {
                mItemLockScreenToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
            }
        }

        if (mIsTutorialOn) {
            mItemUserGuideToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
        } else {
            mItemUserGuideToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
        }

        // Falls back to "Unidentified" if the package manager cannot find this app's own package.
        String versionInfo = "Unidentified";
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionInfo = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        mItemAppVersionOptionText.setText(versionInfo);

        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            // The alarm row has three states. With no alarm yet, text and toggle are both disabled
            // and off. With an alarm that is on, both are enabled. With an alarm that is off, the
            // toggle stays enabled while the text is disabled but still shows the time.
            if (mAlarmInfo == null) {
                Utils.setViewEnable(mItemAlarmContentTextView, false);
                Utils.setViewEnable(mItemAlarmToggleButton, false);
                mItemAlarmToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
            } else {
                Utils.setViewEnable(mItemAlarmToggleButton, true);
                if (mAlarmInfo.isAlarmOn) {
                    Utils.setViewEnable(mItemAlarmContentTextView, true);
                    mItemAlarmToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
                } else {
                    Utils.setViewEnable(mItemAlarmContentTextView, false);
                    mItemAlarmToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
                }
                mItemAlarmContentTextView.setText(getAlarmTime());
            }

            // Shows the remaining minutes the device reports. For example, 25 is formatted into
            // sleep_min; 0 or a negative value shows "off".
            int sleepLeftTime = btControllerService.getConnectedDeviceInfo().getSleepTime();
            if (sleepLeftTime > 0) {
                mItemSleepContentTextView.setText(getString(R.string.sleep_min, btControllerService.getConnectedDeviceInfo().getSleepTime()));
            } else {
                mItemSleepContentTextView.setText(R.string.off);
            }

            // Picks the switch text size: Russian at 320 dpi or more uses 10dp, Russian below that
            // uses 9dp, other languages use 12dp at 320 dpi or more and 10dp below.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
                if (dm.densityDpi >= 320) {
                    mItemMultiPairingPrivateButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    mItemMultiPairingPartyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                } else {
                    mItemMultiPairingPrivateButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                    mItemMultiPairingPartyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                }
            } else {
                if (dm.densityDpi >= 320) {
                    mItemMultiPairingPrivateButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    mItemMultiPairingPartyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                } else {
                    mItemMultiPairingPrivateButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    mItemMultiPairingPartyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                }
            }
            // The device's reported party mode decides which switch button is selected. It
            // overrides whatever a click or the stored preference set earlier.
            if (btControllerService.getConnectedDeviceInfo().isPartyMode()) {
                mItemMultiPairingPrivateButton.setSelected(false);
                mItemMultiPairingPrivateButton.setTextColor(getResources().getColor(R.color.setting_toggle_text_normal_color));
                mItemMultiPairingPartyButton.setSelected(true);
                mItemMultiPairingPartyButton.setTextColor(getResources().getColor(R.color.setting_toggle_text_checked_color));
                mItemMultiPairingSubTextView.setText(R.string.party_description);
            } else {
                mItemMultiPairingPrivateButton.setSelected(true);
                mItemMultiPairingPrivateButton.setTextColor(getResources().getColor(R.color.setting_toggle_text_checked_color));
                mItemMultiPairingPartyButton.setSelected(false);
                mItemMultiPairingPartyButton.setTextColor(getResources().getColor(R.color.setting_toggle_text_normal_color));
                mItemMultiPairingSubTextView.setText(R.string.private_description);
            }

            if (btControllerService.getConnectedDeviceInfo().isBeepSoundOn()) {
                mItemBeepSoundToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
            } else {
                mItemBeepSoundToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
            }

            if (btControllerService.getConnectedDeviceInfo().isBatterySavingOn()) {
                mItemBatterySavingToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
            } else {
                mItemBatterySavingToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
            }

            // Firmware info is available only when the device has at least one firmware entry.
            if (btControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfoListSize() > 0) {
                Utils.setViewEnable(mItemFirmwareVersionOptionInfoButton, true);
            } else {
                Utils.setViewEnable(mItemFirmwareVersionOptionInfoButton, false);
            }

            // Uses the same condition as the update button's click handler (CDN state 2 with a
            // nonzero count to update), so the button is enabled exactly when a click would go on
            // to the checks.
            if (btControllerService.getConnectedDeviceInfo().getCdnVersionCheckState() == 2
                    && btControllerService.getConnectedDeviceInfo().getUpdateFirmwareInfoCnt() > 0) {
                mItemFirmwareVersionOptionTextView.setText(R.string.need_to_update);
                Utils.setViewEnable(mItemFirmwareVersionOptionUpdateButton, true);
            } else {
                mItemFirmwareVersionOptionTextView.setText(R.string.latest_version);
                Utils.setViewEnable(mItemFirmwareVersionOptionUpdateButton, false);
            }
        }
    }

    /**
     * Returns at once when detached, because the receiver and handler can still call it. It
     * recomputes the tutorial flag the same way onCreate does, so that preferences changed
     * elsewhere or a different device are picked up, then redraws everything.
     */
    public void updateView() {
        if (getActivity() == null) {
            return;
        }

        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            if (btControllerService.getConnectedDeviceInfo().isSupportDjMode()
                    && btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
                mIsTutorialOn = mPreferences.getBoolean(KEY_HOME_TUTORIAL_ON_OFF, true)
                        || mPreferences.getBoolean(KEY_DJ_MIX_TUTORIAL_ON_OFF, true)
                        || mPreferences.getBoolean(KEY_DJ_TUTORIAL_ON_OFF, true);
            } else if (btControllerService.getConnectedDeviceInfo().isSupportDjMode()) {
                mIsTutorialOn = mPreferences.getBoolean(KEY_HOME_TUTORIAL_ON_OFF, true)
                        || mPreferences.getBoolean(KEY_DJ_TUTORIAL_ON_OFF, true);
            } else if (btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
                mIsTutorialOn = mPreferences.getBoolean(KEY_HOME_TUTORIAL_ON_OFF, true)
                        || mPreferences.getBoolean(KEY_DJ_MIX_TUTORIAL_ON_OFF, true);
            } else {
                mIsTutorialOn = mPreferences.getBoolean(KEY_HOME_TUTORIAL_ON_OFF, true);
            }
        } else {
            mIsTutorialOn = mPreferences.getBoolean(KEY_HOME_TUTORIAL_ON_OFF, true);
        }

        updateSettingList();
    }

    /**
     * Attached to the distance row only while auto music play is on, and removed again by
     * updateSettingList.
     */
    private View.OnClickListener mItemAutoMusicPlayDistanceContentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            intent.putExtra(TYPE, SETTING_TYPE_AUTO_MUSIC_PLAY_DISTANCE);
            getActivity().startActivityForResult(intent, 5);
        }
    };

    /**
     * Builds an 11-byte alarm packet and sends it raw. State 1 sends the alarm and schedules a
     * second, state-0 packet one second later; state 0 sends the alarm with the minute plus one
     * and schedules nothing, so a state-1 call produces exactly two packets. Any other state
     * leaves bytes 3, 5 and 6 at zero. Nothing is sent without a connected device.
     */
    private void sendAlarmSettingCommand(AlarmInfo alarmInfo, int onOffState) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null) {
            if (btControllerService.getConnectedDeviceInfo() != null) {
                // Byte layout: 0 to 2 are the fixed values 13, 12 and 8; 3 is the state; 4 is the
                // on flag; 5 and 6 are hour and minute; 7 is the music type; 8 is the device's max
                // volume; 9 is the alarm volume; 10 is the fixed value 127.
                byte[] settings = new byte[11];
                settings[0] = 13;
                settings[1] = 12;
                settings[2] = 8;
                settings[10] = (byte)127;

                switch (onOffState) {
                // Example: an alarm at 7:30 goes out first as 7:30 and one second later as 7:31. A
                // minute of 59 becomes 60, because nothing carries it into the hour.
                case 0:
                    settings[3] = 0x00;
                    settings[5] = (byte) alarmInfo.mHour;
                    settings[6] = (byte) (alarmInfo.mMin + 1);
                    break;
                case 1:
                    settings[3] = 0x01;
                    settings[5] = (byte) alarmInfo.mHour;
                    settings[6] = (byte) alarmInfo.mMin;

                    // The follow-up reads mTempAlarmInfo when it fires. If another state-1 send
                    // happens within that second, both follow-ups carry the newer alarm.
                    mTempAlarmInfo = alarmInfo;
                    // Follow up one second later with the "off" state command
                    new CountDownTimer(1000, 1000) {
                        @Override
                        public void onTick(long l) { }

                        @Override
                        public void onFinish() {
                            sendAlarmSettingCommand(mTempAlarmInfo, 0);
                        }
                    }.start();
                    break;
                }

                if (alarmInfo.isAlarmOn) {
                    settings[4] = 1;
                } else {
                    settings[4] = 0;
                }

                // The casts keep only the low 8 bits, so values above 127 become negative Java
                // bytes with the same bit pattern.
                settings[7] = (byte) alarmInfo.mAlarmMusicType;
                settings[8] = (byte) btControllerService.getConnectedDeviceInfo().getMaxVolume();
                settings[9] = (byte) alarmInfo.mVolume;

                btControllerService.requestSendData(settings);
            }
        }
    }

    /**
     * Formats mAlarmInfo as an AM/PM label followed by a two-digit 12-hour time. Callers must make
     * sure mAlarmInfo is not null; updateSettingList calls this only in its non-null branch. For
     * example, 0:05 gives "AM 00:05", 12:30 gives "PM 12:30", 13:07 gives "PM 01:07" and 23:45
     * gives "PM 11:45".
     */
    public String getAlarmTime() {
        int hour = mAlarmInfo.mHour;
        int minute = mAlarmInfo.mMin;

        boolean mIsAm = true;

        // Hours 12 to 23 count as PM, but only hours above 12 are reduced modulo 12, so noon stays
        // 12 and midnight stays 0.
        if (hour > 11) {
            mIsAm = false;
            if (hour > 12) {
                hour = hour % 12;
            }
        }

        StringBuilder time = new StringBuilder();

        if (mIsAm) {
            time.append(getResources().getString(R.string.am) + " ");
        } else {
            time.append(getResources().getString(R.string.pm) + " ");
        }

        // Each field below 10 gets a leading zero, giving four padding cases.
        if (minute < 10) {
            if (hour < 10) {
                time.append("0").append(hour).append(":").append("0").append(minute);
            } else {
                time.append(hour).append(":").append("0").append(minute);
            }
        } else {
            if (hour < 10) {
                time.append("0").append(hour).append(":").append(minute);
            } else {
                time.append(hour).append(":").append(minute);
            }
        }

        return time.toString();
    }

    /**
     * Replaces mAlarmInfo only when the device has one, so a null from the device leaves the
     * previous alarm in place.
     */
    private void updateAlarm() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null) {
            if (btControllerService.getConnectedDeviceInfo() != null) {
                if (btControllerService.getConnectedDeviceInfo().getAlarmInfo() != null) {
                    mAlarmInfo = btControllerService.getConnectedDeviceInfo().getAlarmInfo();
                }
            }
        }
    }

    /**
     * Finds the nearest mTimeList entry for the device's remaining sleep minutes and records its
     * index.
     */
    private void updateSleep() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null) {
            if (btControllerService.getConnectedDeviceInfo() != null) {
                // Snap the device sleep time to the nearest entry in mTimeList
                int pre = 255;
                int off = 0;
                int deviceSleepTime = btControllerService.getConnectedDeviceInfo().getSleepTime();

                for (int i = 0; i < mTimeList.length; i++) {
                    int temp = Math.abs(deviceSleepTime - mTimeList[i]);
                    if (pre > temp) {
                        pre = temp;
                        off = deviceSleepTime - mTimeList[i];
                    }
                }

                // deviceSleepTime - off equals the nearest mTimeList entry, so each case maps that
                // entry to its position in the array.
                switch (deviceSleepTime - off) {
                    case 0:
                        mSelectedSleepIndex = 0;
                        break;
                    case 10:
                        mSelectedSleepIndex = 1;
                        break;
                    case 20:
                        mSelectedSleepIndex = 2;
                        break;
                    case 30:
                        mSelectedSleepIndex = 3;
                        break;
                    case 40:
                        mSelectedSleepIndex = 4;
                        break;
                    case 50:
                        mSelectedSleepIndex = 5;
                        break;
                    case 60:
                        mSelectedSleepIndex = 6;
                        break;
                    case 70:
                        mSelectedSleepIndex = 7;
                        break;
                    case 80:
                        mSelectedSleepIndex = 8;
                        break;
                    case 90:
                        mSelectedSleepIndex = 9;
                        break;
                    case 120:
                        mSelectedSleepIndex = 10;
                        break;
                    case 150:
                        mSelectedSleepIndex = 11;
                        break;
                    case 180:
                        mSelectedSleepIndex = 12;
                        break;
                }
            }
        }
    }

    /**
     * Builds and shows the confirmation only when no copy is showing. The message joins the five
     * text resources in the order 1, 2, 3, 5, 4.
     */
    private void showUpdateReadyDialog() {
        if (mUpdateReadyDialog == null || !mUpdateReadyDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.update))

                    .setMessage(getString(R.string.update_ready_text1) + "\n\n"
                            + getString(R.string.update_ready_text2) + "\n\n"
                            + getString(R.string.update_ready_text3) + "\n\n"
                            + getString(R.string.update_ready_text5) + "\n\n"
                            + getString(R.string.update_ready_text4)
                    )
                    .setCancelable(true)

                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK runs the network, storage and battery checks again, so a change
                            // between opening the dialog and confirming is caught. If a check
                            // fails, its own alert opens and no update starts.
                            BTControllerService btControllerService = MediaActivity.getBtControllerService();
                            if (btControllerService != null) {
                                if (btControllerService.getConnectedDeviceInfo() != null) {
                                    if (!isNetworkEnable()) {
                                        showNetworkCheckDialog();
                                    }
                                    else {
                                        if (!MemoryStatus.externalMemoryAvailable()
                                                || (MemoryStatus.getAvailableExternalMemorySize() < 20971520L)) {
                                            // Need at least 20MB
                                            showMemoryCheckDialog();
                                        } else {
                                            if (btControllerService.getConnectedDeviceInfo().getBatteryLevel() != -1
                                                    && !btControllerService.getConnectedDeviceInfo().isBatteryCharging()
                                                    && btControllerService.getConnectedDeviceInfo().getBatteryLevel() == 0) {
                                                showBatteryAlertDialog();
                                            } else {
                                                // If the app already holds the main-app role, the
                                                // update starts here. Otherwise the flag is set and
                                                // app-connect info is requested, and handler case 77
                                                // finishes the job through mainAppCommand or the
                                                // guide popup.
                                                if (btControllerService.getConnectedDeviceInfo().isMainApp()) {
                                                    /* Click ok to Update*/
                                                    int updateCompleteMsgType;
                                                    // Update status type 2 is used when the device
                                                    // reports a battery level, and 1 when the level is
                                                    // -1.
                                                    if (btControllerService.getConnectedDeviceInfo().getBatteryLevel() != -1) {
                                                        updateCompleteMsgType = 2;
                                                    } else {
                                                        updateCompleteMsgType = 1;
                                                    }
                                                    btControllerService.setUpdateStatusInfo(new UpdateStatusInfo(updateCompleteMsgType));

                                                    // The previous timer on the device info is cancelled
                                                    // before a new one is stored, so only one repeating
                                                    // task per device sends the download command.
                                                    if (btControllerService.getConnectedDeviceInfo().getSendCdnDownloadStartCommandTimer() != null) {
                                                        btControllerService.getConnectedDeviceInfo().getSendCdnDownloadStartCommandTimer().cancel();
                                                        btControllerService.getConnectedDeviceInfo().setSendCdnDownloadStartCommandTimer(null);
                                                    }
                                                    btControllerService.getConnectedDeviceInfo().setSendCdnDownloadStartCommandTimer(new Timer());
                                                    // Fires immediately and then every 30,000 ms on the
                                                    // Timer's own thread. Each tick sends (12, 2, 0)
                                                    // only while the service's update status is
                                                    // CDN_DOWNLOADING; otherwise the tick does nothing
                                                    // and the schedule continues.
                                                    btControllerService.getConnectedDeviceInfo().getSendCdnDownloadStartCommandTimer().schedule(new TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            BTControllerService btControllerService = MediaActivity.getBtControllerService();
                                                            if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                                                                if (btControllerService.getUpdateStatusInfo() != null
                                                                        && btControllerService.getUpdateStatusInfo().getStatus() == UpdateStatusInfo.Status.CDN_DOWNLOADING) {
                                                                    /* Update Firmware from Main App Command */
                                                                    btControllerService.SendMessage(12, 2, 0);
                                                                }
                                                            }
                                                        }
                                                    }, 0, 30 * 1000);
                                                    
                                                    // The update dialog is shown through the activity
                                                    // held in mActivityReference, with this fragment as
                                                    // its target under code 111.
                                                    UpdateDialog dialogFragment = UpdateDialog.newInstance();
                                                    dialogFragment.setTargetFragment(SettingFragment.this, 111);
                                                    dialogFragment.show(((MediaActivity) mActivityReference.get()).getSupportFragmentManager(), "update_dialog");

                                                } else {
                                                    mIsNeedMainAppCommand = true;
                                                    sendMessageForAppConnectInfo();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Closes the confirmation on every path, including when a check failed
                            // and another alert was opened.
                            dialog.dismiss();
                        }
                    })

                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            // The dismiss listener is set after show. It clears mUpdateReadyDialog, so the next
            // update click builds a new dialog.
            mUpdateReadyDialog = builder.create();
            mUpdateReadyDialog.show();
            mUpdateReadyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mUpdateReadyDialog = null;
                }
            });
        }
    }

    /**
     * Tells the user there is no network connection. Each call builds and shows a new dialog,
     * without checking for one already open.
     */
    private void showNetworkCheckDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.setup_network_connection_error))

                .setMessage(getString(R.string.setup_network_connection_error_description))
                .setCancelable(true)

                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Tells the user there is not enough external storage space for the download.
     */
    private void showMemoryCheckDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.memory_check_dialog_title))

                .setMessage(getString(R.string.memory_check_dialog_content) + "\n\n"
                        + getString(R.string.memory_check_dialog_space))
                .setCancelable(true)

                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Starts the firmware update when the app already has the main-app role. It does the same work
     * as the main-app branch of the update-ready OK button: it sets the update status, replaces
     * the 30-second download-command timer and shows the update dialog. Handler case 77 calls it
     * once the device has confirmed the role. Without a connected device it does nothing.
     */
    public void mainAppCommand() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            int updateCompleteMsgType;
            if (btControllerService.getConnectedDeviceInfo().getBatteryLevel() != -1) {
                updateCompleteMsgType = 2;
            } else {
                updateCompleteMsgType = 1;
            }
            btControllerService.setUpdateStatusInfo(new UpdateStatusInfo(updateCompleteMsgType));

            if (btControllerService.getConnectedDeviceInfo().getSendCdnDownloadStartCommandTimer() != null) {
                btControllerService.getConnectedDeviceInfo().getSendCdnDownloadStartCommandTimer().cancel();
                btControllerService.getConnectedDeviceInfo().setSendCdnDownloadStartCommandTimer(null);
            }
            btControllerService.getConnectedDeviceInfo().setSendCdnDownloadStartCommandTimer(new Timer());
            btControllerService.getConnectedDeviceInfo().getSendCdnDownloadStartCommandTimer().schedule(new TimerTask() {
                @Override
                public void run() {
                    BTControllerService btControllerService = MediaActivity.getBtControllerService();
                    if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                        if (btControllerService.getUpdateStatusInfo() != null
                                && btControllerService.getUpdateStatusInfo().getStatus() == UpdateStatusInfo.Status.CDN_DOWNLOADING) {
                            /* Update Firmware from Main App Command */
                            btControllerService.SendMessage(12, 2, 0);
                        }
                    }
                }
            }, 0, 30 * 1000);

            UpdateDialog dialogFragment = UpdateDialog.newInstance();
            dialogFragment.setTargetFragment(this, 111);
            dialogFragment.show(mActivityReference.get().getSupportFragmentManager(), "update_dialog");
        }
    }

    /**
     * Warns that the speaker battery is too low to update. It has only an OK button, so the update
     * does not go on from here.
     */
    private void showBatteryAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.battery_low_alert_dialog_title))
                .setMessage(getResources().getString(R.string.battery_low_alert_dialog_text))
                .setCancelable(true)

                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Scans the picker's children for the first EditText and sets whether it can take focus, which
     * controls typing a value directly. It stops after that first match and changes nothing if the
     * picker has no EditText child.
     */
    private static void enableNumberPickerManualEditing(NumberPicker numPicker, boolean enable) {
        final int count = numPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = numPicker.getChildAt(i);
            if (child instanceof EditText) {
                EditText et = ((EditText) child);
                et.setFocusable(enable);
                break;
            }
        }
    }
}
