package com.lge.media.lgbluetoothremote2015;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.gracenote.gnsdk.GnLookupMode;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lge.media.lgbluetoothremote2015.Utils.MemoryStatus;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.opp.BluetoothOppBatch;
import com.lge.media.lgbluetoothremote2015.bluetooth.opp.BluetoothOppShareInfo;
import com.lge.media.lgbluetoothremote2015.bluetooth.opp.Opptransfer;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.device.FileSendStatusInfo;
import com.lge.media.lgbluetoothremote2015.device.contentsharing.ContentSharingDialog;
import com.lge.media.lgbluetoothremote2015.device.soundcapsule.SoundCapsuleDialog;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.mp3recording.Mp3RecordingFragment;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCoverFragment;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCurationManager;
import com.lge.media.lgbluetoothremote2015.navigationdrawer.NavigationDrawerFragment;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackFragment;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackFunctionSelectDialog;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseHelper;
import com.lge.media.lgbluetoothremote2015.playlists.favorites.FavoritesTrack;
import com.lge.media.lgbluetoothremote2015.playlists.mostplayed.MostPlayedTrack;
import com.lge.media.lgbluetoothremote2015.playlists.timeline.TimelineTrack;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.UserPlaylist;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.members.UserPlaylistMember;
import com.lge.media.lgbluetoothremote2015.settings.SettingFragment;
import com.lge.media.lgbluetoothremote2015.settings.update.CdnVersionCheckThread;
import com.lge.media.lgbluetoothremote2015.settings.update.UpdateDialog;
import com.lge.media.lgbluetoothremote2015.settings.update.UpdateStatusInfo;
import com.squareup.seismic.ShakeDetector;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts the navigation drawer and playback screen and listens for shake events. Most connection,
 * BLE play and curation state is static, so it is shared by every instance and outlives any single
 * one.
 */
public class MediaActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, ShakeDetector.Listener{

    protected SharedPreferences mPreferences = null;
    public NavigationDrawerFragment mNavigationDrawerFragment;
    protected PlaybackFragment mPlaybackFragment;

    protected static boolean isNeedGnRescan = false;
    protected static boolean isNeedReloadMusicCover = false;
    protected static boolean isNeedMediaChangeUpdateView = false;
    protected MusicCurationManager mMusicCurationManager;

    protected static BTControllerService mBtControllerService;
    protected static boolean isAppFunction = true;
    protected static boolean isDependentFunction = false;
    protected static boolean isInitProcess = false;

    private static boolean isNeedLocalPlay = false;

    private static boolean isNeedPopupBatteryAlert = true;

    protected static Toast mToast = null;
    protected boolean mIsStartedDrawerUIForRecording = false;

    /**
     * Album art URIs keyed by a long id. The map is shared by all instances and cleared whenever
     * case 92 prunes deleted files.
     */
    protected static HashMap<Long, Uri> mAlbumArtMap = new HashMap<Long, Uri>();

    protected static boolean mIsNeedBlePlay = false;
    protected static boolean mIsNeedShakePlay = false;

    private AlertDialog mConnectionFailDialog;
    protected static Timer mBlePlayFlagResetTimer = null;
    /**
     * Case 52 compares the SPP retry count against this limit; case 53 resets the count to 0 on a
     * successful connection.
     */
    public static int BLEPLAY_MAX_SPP_CONNECT_RETRY_COUNT = 3;
    protected static int mBlePlaySppConnectRetryCount = 0;
    protected static String mBlePlayA2dpConnectAddress = null;

    protected static Timer mAppConnectResponseTimer;
    /**
     * A value of -1 means no command is pending. Case 62 sets it to 3, and case 75 dispatches on
     * it.
     */
    protected int mMainAppCommandType = -1;
    protected byte mChangeTargetFunction;

    private AlertDialog mSleepPowerOffDialog;
    private AlertDialog mSoundCapsuleConfirmDialog;
    private AlertDialog mUpdateReadyDialog = null;
    private AlertDialog mGnIntializeErrorDialog = null;

    protected CropSoundFileThread mCropSoundFileThread;

    private CdnVersionCheckThread mCdnVersionCheckThread = null;

    // Processes messages for the activity's UI, Bluetooth device state, firmware updates,
    // file sending, file copy and recording, and music curation.
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Fetched once per message. The firmware and file-send start paths use it to pause
            // playback.
            MediaPlayService mediaPlayService = getMediaPlayService();
            try {
                switch (msg.what) {
                    case 51:
                        isNeedPopupBatteryAlert = true;
                        isInitProcess = false;

                        // While an A2DP connect address for BLE play is pending, the loading
                        // dialog is left open.
                        if (mBlePlayA2dpConnectAddress == null) {
                            closeLoadingDialog();
                        }

                        // The version check thread is both interrupted and told to stop running.
                        // It is then dropped, so case 64 can start a fresh one.
                        if (mCdnVersionCheckThread != null) {
                            mCdnVersionCheckThread.interrupt();
                            mCdnVersionCheckThread.setRunning(false);
                            mCdnVersionCheckThread = null;
                        }
                        if (mNavigationDrawerFragment != null
                                && mNavigationDrawerFragment.isAdded()) {
                            // When the app function is not active, the drawer returns to its home
                            // section before its items are refreshed.
                            if (isAppFunction == false) {
                                goToNaviHome();
                            }
                            updateNavigationDrawerItems();
                            mNavigationDrawerFragment
                                    .checkItem(mNavigationDrawerFragment
                                            .getSelectedType());
                        }

                        MediaPlayService.setMute(false);
                        if (mPlaybackFragment != null && mNavigationDrawerFragment.isAdded()) {
                            mPlaybackFragment.setFunctionUI();
                        }

                        // On API 21 and above, the media notification is shown while the app is
                        // not visible. Case 53 hides it again once a device is connected and the
                        // app is visible.
                        if (Build.VERSION.SDK_INT >= 21 && !MediaApplication.isVisible()) {
                            if (getMediaPlayService() != null) {
                                getMediaPlayService().showMediaNotification(getActivity());
                            }
                        }

                        // Every dialog whose tag is in DEVICE_DIALOG_TAG_LIST and that is
                        // currently shown is dismissed.
                        for(String tag: DEVICE_DIALOG_TAG_LIST) {
                            DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager()
                                    .findFragmentByTag(tag);
                            if(dialogFragment != null && dialogFragment.isAdded() && dialogFragment.getDialog() != null) {
                                dialogFragment.getDialog().dismiss();
                            }
                        }

                        SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager()
                                .findFragmentByTag("SettingFragment");
                        if (settingFragment != null && settingFragment.isAdded()) {
                            settingFragment.updateView();
                        }
                        if (mSleepPowerOffDialog != null) {
                            mSleepPowerOffDialog.dismiss();
                            mSleepPowerOffDialog = null;
                        }

                        if (mSoundCapsuleConfirmDialog != null) {
                            mSoundCapsuleConfirmDialog.dismiss();
                            mSoundCapsuleConfirmDialog = null;
                        }

                        // The update and sound capsule dialog refreshes below need the controller
                        // service; without it the case ends here.
                        if (mBtControllerService == null) {
                            break;
                        }
                        if (mBtControllerService.getUpdateStatusInfo() != null) {
                            if (mUpdateReadyDialog != null && mUpdateReadyDialog.isShowing()) {
                                mUpdateReadyDialog.dismiss();
                                mUpdateReadyDialog = null;
                            }
                            UpdateDialog updateDialog = (UpdateDialog) getSupportFragmentManager()
                                    .findFragmentByTag("update_dialog");
                            if (updateDialog != null && updateDialog.isAdded()) {
                                updateDialog.updateView();
                            }
                        }
                        if (mBtControllerService.getFileSendStatusInfo() != null) {
                            SoundCapsuleDialog soundCapsuleDialog = (SoundCapsuleDialog) getSupportFragmentManager()
                                    .findFragmentByTag("soundcapsule_dialog");
                            if (soundCapsuleDialog != null && soundCapsuleDialog.isAdded()) {
                                soundCapsuleDialog.updateView();
                            }
                        }
                        break;
                    case 52:
                        isInitProcess = false;
                        if (mBlePlayFlagResetTimer != null) {
                            mBlePlayFlagResetTimer.cancel();
                            mBlePlayFlagResetTimer = null;
                        }
                        clearCheckedBlePlayResetFlag();
                        Set<BluetoothDevice> devices = mBtControllerService.getBTAdapter().getBondedDevices();
                        // Retry rule: the failure is only counted, and the loading dialog left
                        // open, while all of these hold: BLE play is pending, fewer than
                        // BLEPLAY_MAX_SPP_CONNECT_RETRY_COUNT failures have been counted, and the
                        // last device is among the bonded devices. With the limit of 3, the first
                        // three failures are absorbed and the fourth shows the fail dialog.
                        if (mIsNeedBlePlay && mBlePlaySppConnectRetryCount < BLEPLAY_MAX_SPP_CONNECT_RETRY_COUNT && devices.size() > 0 &&
                                devices.contains(mBtControllerService.getBTAdapter().getRemoteDevice(msg.getData().getString("last_deviceaddress")))) {
                            mBlePlaySppConnectRetryCount++;
                            break;
                        } else {
                            // Giving up clears BLE and shake play state and the retry count, so
                            // the next attempt starts from 0.
                            mIsNeedBlePlay = false;
                            mIsNeedShakePlay = false;
                            mBlePlaySppConnectRetryCount = 0;
                            closeLoadingDialog();
                            showConnectFailDialog(msg.getData().getString("last_devicename"), msg.getData().getString("last_deviceaddress"));
                            // The seamless play service is stopped unless local playback is still
                            // wanted.
                            if (!isNeedLocalPlay()) {
                                MediaPlayService.stopBleSeamlessPlayService();
                            }
                        }

                        break;
                    case 53:
                        // A successful connection resets the SPP retry counter that case 52
                        // checks.
                        mBlePlaySppConnectRetryCount = 0;
                        if (mBtControllerService != null
                                && mBtControllerService.getConnectedDeviceInfo() != null
                                && MediaApplication.isVisible()) {
                            if (getMediaPlayService() != null) {
                                getMediaPlayService().hideMediaNotification();
                            }
                        }
                        settingFragment = (SettingFragment) getSupportFragmentManager()
                                .findFragmentByTag("SettingFragment");
                        if (settingFragment != null && settingFragment.isAdded()) {
                            settingFragment.updateView();
                        }
                        if (mNavigationDrawerFragment != null) {
                            mNavigationDrawerFragment.initSelectedDeviceFunc();
                            updateNavigationDrawerItems();
                            mNavigationDrawerFragment
                                    .checkItem(mNavigationDrawerFragment
                                            .getSelectedType());
                        }

                        // Runs 1000 ms later on this handler. It lies outside the try/catch of
                        // handleMessage, so that catch does not cover an exception thrown here.
                        // The loading dialog stays open until this task runs.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isInitProcess = false;
                                updateNavigationDrawerItems();
                                if (mPlaybackFragment != null) {
                                    mPlaybackFragment.clearFileCopyView();
                                    mPlaybackFragment.clearRecordingView();
                                    // The overflow view is refreshed only when the current
                                    // function supports feature 6 or feature 5.
                                    if (mBtControllerService.getConnectedDeviceInfo().getSupportFeature(mBtControllerService
                                            .getConnectedDeviceInfo().getCurrentFunctionIndex(), 6)
                                            || mBtControllerService.getConnectedDeviceInfo().getSupportFeature(mBtControllerService
                                            .getConnectedDeviceInfo().getCurrentFunctionIndex(), 5)) {
                                        mPlaybackFragment.updateDeviceOverflowView();
                                    }
                                    mPlaybackFragment.setFunctionUI();
                                }
                                SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager()
                                        .findFragmentByTag("SettingFragment");
                                if (settingFragment != null && settingFragment.isAdded()) {
                                    settingFragment.updateView();
                                }
                                closeLoadingDialog();
                            }
                        }, 1000L);
                        break;
                    case 69:
                        // Setting isInitProcess holds back drawer and playback updates in cases
                        // 57, 58, 59, 61, 66, 67, 68 and 90, and it keeps the loading dialog open
                        // at the end of case 75. It is cleared by case 51, case 52, the delayed
                        // task of case 53, or the no-network emergency path of case 64.
                        isInitProcess = true;
                        showLoadingDialog();
                        if (mNavigationDrawerFragment != null) {
                            updateNavigationDrawerItems();
                        }
                        if (mConnectionFailDialog != null && mConnectionFailDialog.isShowing()) {
                            mConnectionFailDialog.dismiss();
                        }
                        break;
                    case 94:
                        showLoadingDialog();
                        if (mConnectionFailDialog != null && mConnectionFailDialog.isShowing()) {
                            mConnectionFailDialog.dismiss();
                        }
                        break;
                    case 68:
                        if (!isInitProcess) {
                            updateNavigationDrawerItems();
                            if (mPlaybackFragment != null && mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null) {
                                mPlaybackFragment.updateFunctionName(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionName());
                            }
                        }
                        break;
                    case 57:
                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null) {
                            break;
                        }
                        boolean resetIgnore = false;
                        Fragment deviceRadioFragment = getSupportFragmentManager().findFragmentByTag("DeviceRadioFragment");
                        // On the radio screen with major type -127 or -126, the change keeps the
                        // preset list and does not send the drawer home.
                        if (deviceRadioFragment != null && deviceRadioFragment.isAdded() && (mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == -127
                                || mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == -126)) {
                            resetIgnore = true;
                        }
                        if (mNavigationDrawerFragment != null) {
                            // A device-dependent section whose function no longer matches the
                            // drawer's selected function falls back to the home section.
                            if (!resetIgnore
                                    && isDependentFunction
                                    && !compareFunction(mNavigationDrawerFragment
                                    .getSelectedDeviceFuncType())) {
                                goToNaviHome();
                            }
                            if (isDependentFunction)
                                onSectionAttached(mNavigationDrawerFragment
                                        .getSelectedDeviceFuncType());
                            else
                                onSectionAttached(mNavigationDrawerFragment
                                        .getSelectedType());
                            if (!isInitProcess) {
                                updateNavigationDrawerItems();
                            }

                        }
                        if (!resetIgnore) {
                            mBtControllerService.getConnectedDeviceInfo().clearPresetList();
                        }
                        if (mPlaybackFragment != null && !isInitProcess) {
                            mPlaybackFragment.clearFileCopyView();
                            mPlaybackFragment.clearRecordingView();
                            mPlaybackFragment.setFunctionUI();
                        }
                        if (Build.VERSION.SDK_INT >= 21 && !MediaApplication.isVisible()) {
                            if (getMediaPlayService() != null) {
                                getMediaPlayService().showMediaNotification(getActivity());
                            }
                        }
                        Mp3RecordingFragment mp3RecordingFragment = (Mp3RecordingFragment) getSupportFragmentManager()
                                .findFragmentByTag("Mp3RecordingFragment");
                        // The recording screen resumes its track only when the current function
                        // index is 0 and isNeedRecPlay() holds.
                        if (mp3RecordingFragment != null && mp3RecordingFragment.isAdded() &&
                                mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex() == 0 && isNeedRecPlay()) {
                            mp3RecordingFragment.playTrack();
                        }
                        break;
                    case 62:
                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null) {
                            break;
                        }
                        if (mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
                            requestFilelistMainAppCommand();
                        } else if (mBtControllerService.getConnectedDeviceInfo()
                                .getCurrentFunctionMajorType() == (byte) msg.arg2) {
                            // Type 3 is recorded so that the app-connect response in case 75 calls
                            // requestFilelistMainAppCommand once the device reports main-app mode.
                            mMainAppCommandType = 3;
                            sendMessageForAppConnectInfo();
                        }
                        if (mPlaybackFragment != null && !isInitProcess) {
                            mPlaybackFragment.setFunctionUI();
                            if (mBtControllerService.getConnectedDeviceInfo().getSupportFeature(mBtControllerService
                                    .getConnectedDeviceInfo().getCurrentFunctionIndex(), 6)
                                    || mBtControllerService.getConnectedDeviceInfo().getSupportFeature(mBtControllerService
                                    .getConnectedDeviceInfo().getCurrentFunctionIndex(), 5)) {
                                mPlaybackFragment.updateDeviceOverflowView();
                            }
                        }
                        break;
                    case 76:
                        updateBatteryLevel();
                        break;
                    case 59:
                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null) {
                            break;
                        }
                        if (isInitProcess || mPlaybackFragment == null) {
                            break;
                        }
                        // Major types 16, 64 and 65 refresh the media text and type 10 the sound
                        // capsule text; other types leave the view unchanged.
                        if (mBtControllerService.getConnectedDeviceInfo()
                                .getCurrentFunctionMajorType() == 16
                                || mBtControllerService.getConnectedDeviceInfo()
                                .getCurrentFunctionMajorType() == 64
                                || mBtControllerService.getConnectedDeviceInfo()
                                .getCurrentFunctionMajorType() == 65) {
                            mPlaybackFragment.updateMediaFunctionTextView();
                        } else if (mBtControllerService.getConnectedDeviceInfo()
                                .getCurrentFunctionMajorType() == 10) {
                            mPlaybackFragment.updateSoundCapsuleFunctionTextView();
                        }
                        break;
                    case 61:
                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null) {
                            break;
                        }
                        if (isInitProcess || mPlaybackFragment == null) {
                            break;
                        }
                        // Only major types -127, -126 and -125 refresh the radio text.
                        if (mBtControllerService.getConnectedDeviceInfo()
                                .getCurrentFunctionMajorType() == -127
                                || mBtControllerService.getConnectedDeviceInfo()
                                .getCurrentFunctionMajorType() == -126
                                || mBtControllerService.getConnectedDeviceInfo()
                                .getCurrentFunctionMajorType() == -125) {
                            mPlaybackFragment.updateRadioFunctionTextView();
                        }
                        break;
                    case 58:
                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null) {
                            break;
                        }
                        if (isInitProcess || mPlaybackFragment == null) {
                            break;
                        }
                        mPlaybackFragment.updateShuffleRepeatState();
                        break;
                    case 70:
                        if (mBtControllerService != null
                                && mBtControllerService.getConnectedDeviceInfo() != null) {
                            // The toast text comes from the connected device info when there is
                            // one, and otherwise from the "toast" string in the message data.
                            mToast.setText(mBtControllerService.getConnectedDeviceInfo()
                                    .getToastMessage());
                        } else {
                            mToast.setText(msg.getData().getString("toast"));
                        }
                        mToast.show();
                        break;
                    case 64:
                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null) {
                            break;
                        }
                        // The version check state is set to 1 while the CDN check thread runs and
                        // to 3 without network. In emergency mode without network, the init phase
                        // ends here and the network dialog opens with argument 0; case 65 opens
                        // the same dialog with argument 1.
                        if (isNetworkEnable()) {
                            mBtControllerService.getConnectedDeviceInfo()
                                    .setCdnVersionCheckState(1);
                            mCdnVersionCheckThread = new CdnVersionCheckThread(
                                    getApplicationContext());
                            mCdnVersionCheckThread.start();
                        } else {
                            mBtControllerService.getConnectedDeviceInfo()
                                    .setCdnVersionCheckState(3);
                            if (mBtControllerService.getConnectedDeviceInfo()
                                    .isEmerencyMode()) {
                                closeLoadingDialog();
                                isInitProcess = false;
                                showEmergencyUpdateNetworkCheckDialog(0);
                            }
                        }
                        break;
                    case 77:
                        showLoadingDialog();
                        break;
                    case 56: {
                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null) {
                            break;
                        }
                        if (mPlaybackFragment == null) {
                            break;
                        }
                        mPlaybackFragment.updateVolumeUI();
                    }
                    break;
                    case 79:
                        // Key events are ignored while the playback screen is absent or the app is
                        // not visible.
                        if (mPlaybackFragment != null && MediaApplication.isVisible()) {
                            Mp3RecordingFragment recordingFragment = (Mp3RecordingFragment) getSupportFragmentManager()
                                    .findFragmentByTag("Mp3RecordingFragment");
                            // Values 5 and 6 of arg1 drive next and previous on the playback
                            // screen, and only while the recording screen is not shown. Values 10
                            // and 11 play or pause the recording screen when it is shown, and the
                            // playback screen otherwise. Other values do nothing.
                            switch (msg.arg1) {
                                case 5:
                                    if (recordingFragment == null || !recordingFragment.isAdded())
                                        mPlaybackFragment.performNextEvent();
                                    break;
                                case 6:
                                    if (recordingFragment == null || !recordingFragment.isAdded())
                                        mPlaybackFragment.performPrevEvent();
                                    break;
                                case 10:
                                    if (recordingFragment != null && recordingFragment.isAdded()) {
                                        recordingFragment.playTrack();
                                    } else {
                                        mPlaybackFragment.performPlayEvent();
                                    }
                                    break;
                                case 11:
                                    if (recordingFragment != null && recordingFragment.isAdded())
                                        recordingFragment.pause();
                                    else
                                        mPlaybackFragment.performPauseEvent();
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 81 :
                        if (mBtControllerService == null
                            || mBtControllerService.getConnectedDeviceInfo() == null) {
                            break;
                        }
                        // Download state 2 moves on to the Bluetooth transfer, 4 is a cancel, and
                        // every other value is handled as a failure. Cancel and failure both
                        // delete the download folder, stop the resend timer and send
                        // SendMessage(12, 3).
                        switch (mBtControllerService.getConnectedDeviceInfo()
                                .getCdnDownloadState()) {
                            case 2:
                                BTLogcat.getInstance().Log(0, "cdn download complete");
                                // The send index and running total are reset, so the Bluetooth
                                // transfer starts from the first image and progress starts at 0.
                                mBtControllerService.getUpdateStatusInfo().setStatus(UpdateStatusInfo.Status.BT_TRANSFERRING);
                                mBtControllerService.getUpdateStatusInfo().setBTSendFirmwareIndex(0);
                                mBtControllerService.getUpdateStatusInfo().setTotalBTTransferSize(0);
                                UpdateDialog updateDialog3 = (UpdateDialog) getSupportFragmentManager()
                                        .findFragmentByTag("update_dialog");
                                if (updateDialog3 != null && updateDialog3.isAdded()) {
                                    updateDialog3.updateView();
                                }

                                // Stops the 30 s download-start resend timer scheduled in case 75.
                                // Since the download has completed, it must not fire again during
                                // the Bluetooth transfer.
                                if (mBtControllerService.getConnectedDeviceInfo()
                                        .getSendCdnDownloadStartCommandTimer() != null) {
                                    mBtControllerService.getConnectedDeviceInfo()
                                            .getSendCdnDownloadStartCommandTimer()
                                            .cancel();
                                    mBtControllerService.getConnectedDeviceInfo()
                                            .setSendCdnDownloadStartCommandTimer(null);
                                }
                                // Chip types 0 and 1 announce the first image with a 3-byte
                                // payload. Chip type 2 goes through the SPP transfer-ready message
                                // instead, and any other chip type sends nothing here.
                                switch (mBtControllerService.getConnectedDeviceInfo().getFirmwareChipType()) {
                                    case 0:
                                    case 1:

                                        byte[] firmwareTransferData = new byte[3];
                                        firmwareTransferData[0] = 2;
                                        firmwareTransferData[1] = (byte) mBtControllerService.getConnectedDeviceInfo().getCdnFirmwareInfo(
                                                mBtControllerService.getUpdateStatusInfo().getBTSendFirmwareIndex()).mFirmwareType;
                                        firmwareTransferData[2] = 0;
                                        mBtControllerService.SendMessage(12, 2, 3, firmwareTransferData);
                                        break;
                                    case 2:
                                        sendFirmwareSppTransferReadyMessage();
                                        break;
                                }
                                break;
                            case 4:
                                BTLogcat.getInstance().Log(0, "cdn download cancel");
                                deleteDir(mBtControllerService.getUpdateStatusInfo().getDownloadFolderPath());
                                mBtControllerService.getUpdateStatusInfo().setStatus(UpdateStatusInfo.Status.CDN_CANCELED);
                                updateDialog3 = (UpdateDialog) getSupportFragmentManager()
                                        .findFragmentByTag("update_dialog");
                                if (updateDialog3 != null && updateDialog3.isAdded()) {
                                    updateDialog3.updateView();
                                }
                                // The resend timer is stopped on cancel as well, before the cancel
                                // is reported with SendMessage(12, 3).
                                if (mBtControllerService.getConnectedDeviceInfo()
                                        .getSendCdnDownloadStartCommandTimer() != null) {
                                    mBtControllerService.getConnectedDeviceInfo()
                                            .getSendCdnDownloadStartCommandTimer()
                                            .cancel();
                                    mBtControllerService.getConnectedDeviceInfo()
                                            .setSendCdnDownloadStartCommandTimer(null);
                                }
                                mBtControllerService.SendMessage(12, 3);
                                break;
                            default:
                                BTLogcat.getInstance().Log(0, "cdn download fail");
                                deleteDir(mBtControllerService.getUpdateStatusInfo().getDownloadFolderPath());
                                mBtControllerService.getUpdateStatusInfo().setStatus(UpdateStatusInfo.Status.CDN_FAILED);
                                updateDialog3 = (UpdateDialog) getSupportFragmentManager()
                                        .findFragmentByTag("update_dialog");
                                if (updateDialog3 != null && updateDialog3.isAdded()) {
                                    updateDialog3.updateView();
                                }
                                // The resend timer is stopped on failure as well, before
                                // SendMessage(12, 3).
                                if (mBtControllerService.getConnectedDeviceInfo()
                                        .getSendCdnDownloadStartCommandTimer() != null) {
                                    mBtControllerService.getConnectedDeviceInfo()
                                            .getSendCdnDownloadStartCommandTimer()
                                            .cancel();
                                    mBtControllerService.getConnectedDeviceInfo()
                                            .setSendCdnDownloadStartCommandTimer(null);
                                }
                                mBtControllerService.SendMessage(12, 3);
                                break;
                        }
                        break;
                    case 82 :
                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null) {
                            break;
                        }

                        // Responses for any firmware type other than the one at the current send
                        // index are ignored.
                        if (msg.arg1 != mBtControllerService.getConnectedDeviceInfo().getCdnFirmwareInfo(mBtControllerService.getUpdateStatusInfo()
                                .getBTSendFirmwareIndex()).mFirmwareType) {
                            break;
                        }

                        // Index 0 means no image has gone out yet. Playback is paused, and one
                        // batch holding every downloaded image is handed to the transfer. Later
                        // responses only move the existing transfer on to its current share.
                        if (mBtControllerService.getUpdateStatusInfo().getBTSendFirmwareIndex() == 0) {
                            if (mediaPlayService.isPlaying()) {
                                mediaPlayService.pause();
                            }
                            BluetoothOppBatch batch = null;
                            String macAddr = mBtControllerService.getConnectedDeviceInfo().getAddress();

                            for (int i = 0; i < mBtControllerService.getConnectedDeviceInfo().getCdnFirmwareInfoListSize(); i++) {
                                Uri uri = Uri.fromFile(new File(mBtControllerService.getConnectedDeviceInfo().getCdnFirmwareInfo(i).mDownloadPath));
                                long ts = System.currentTimeMillis();
                                BluetoothOppShareInfo info = new BluetoothOppShareInfo (
                                        i,
                                        uri == null ? null : uri.toString(),
                                        null,
                                        null,
                                        "*/*",
                                        0,
                                        macAddr,
                                        0,
                                        2,
                                        190,
                                        0,
                                        0,
                                        (int) ts,
                                        false
                                );
                                // The first share creates the batch and each later one is
                                // appended, so share ids follow list order starting at 0.
                                if (batch == null) {
                                    batch = new BluetoothOppBatch(mBtControllerService.getAppContext(), info);
                                } else {
                                    batch.addShare(info);
                                }
                            }

                            mBtControllerService.startBTTransfer(batch, macAddr);
                        } else {
                            mBtControllerService.getUpdateStatusInfo().getOppTransfer().processCurrentShare();
                        }
                        break;
                    case 83 :
                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null
                                || mBtControllerService.getUpdateStatusInfo() == null) {
                            break;
                        }

                        // On chip type 2 with complete responses disabled, the status goes
                        // straight to FLASHING_AND_UPDATED. Otherwise it becomes FLASHING and the
                        // Bluetooth transfer is stopped.
                        if (mBtControllerService.getConnectedDeviceInfo().isCompleteResponseEnable() == false
                                && mBtControllerService.getConnectedDeviceInfo().getFirmwareChipType() == 2) {
                            mBtControllerService.getUpdateStatusInfo().setStatus(UpdateStatusInfo.Status.FLASHING_AND_UPDATED);
                        } else {
                            mBtControllerService.getUpdateStatusInfo().setStatus(UpdateStatusInfo.Status.FLASHING);
                            mBtControllerService.stopBTTransfer();
                        }

                        UpdateDialog updateDialog2 = (UpdateDialog) getSupportFragmentManager()
                                .findFragmentByTag("update_dialog");
                        if (updateDialog2 != null && updateDialog2.isAdded()) {
                            updateDialog2.updateView();
                        }
                        break;
                    case 84 :
                        if (mBtControllerService == null
                                || mBtControllerService.getUpdateStatusInfo() == null) {

                            break;
                        }
                        mBtControllerService.getUpdateStatusInfo().setStatus(UpdateStatusInfo.Status.UPDATED);
                        UpdateDialog updateDialog3 = (UpdateDialog) getSupportFragmentManager()
                                .findFragmentByTag("update_dialog");

                        if (updateDialog3 != null && updateDialog3.isAdded()) {
                            updateDialog3.updateView();
                        }

                        // Once the update is reported as finished, the SPP client is initialised
                        // again.
                        mBtControllerService.getSppClient().init();
                        break;
                    case 95 :
                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null
                                || mBtControllerService.getFileSendStatusInfo() == null) {
                            break;
                        }

                        // Same two-phase start as the firmware path: index 0 builds one batch of
                        // every file to send, and later responses continue the current share.
                        if (mBtControllerService.getFileSendStatusInfo().getOppSendFirmwareIndex() == 0) {
                            if (mediaPlayService.isPlaying()) {
                                mediaPlayService.pause();
                            }
                            BluetoothOppBatch batch = null;
                            String macAddr = mBtControllerService.getConnectedDeviceInfo().getAddress();

                            for (int i = 0; i < mBtControllerService.getFileSendStatusInfo().getSendFileTotalIndex(); i++) {
                                Uri uri = Uri.fromFile(new File(mBtControllerService.getFileSendStatusInfo().getSendFileInfoArray(i).mSendFilePath));
                                long ts = System.currentTimeMillis();
                                BluetoothOppShareInfo info = new BluetoothOppShareInfo (
                                        i,
                                        uri == null ? null : uri.toString(),
                                        null,
                                        null,
                                        "*/*",
                                        0,
                                        macAddr,
                                        0,
                                        2,
                                        190,
                                        0,
                                        0,
                                        (int) ts,
                                        false
                                );
                                if (batch == null) {
                                    batch = new BluetoothOppBatch(mBtControllerService.getAppContext(), info);
                                } else {
                                    batch.addShare(info);
                                }
                            }

                            mBtControllerService.startBTTransfer(batch, macAddr);
                        } else {
                            mBtControllerService.getFileSendStatusInfo().getOppTransfer().processCurrentShare();
                        }

                        break;
                    case 86 :
                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null) {
                            break;
                        }

                        // When both an update status and a file-send status exist, the firmware
                        // update takes precedence. The file-send branch runs only when there is no
                        // update status.
                        if (mBtControllerService.getUpdateStatusInfo() != null) {
                            // This is the overall percentage across all firmware images: bytes
                            // finished in earlier images plus the bytes of the current one (arg1),
                            // divided by the total target size. With 300000 done, arg1 = 100000
                            // and a target of 800000, the result is 50. The sum is widened to
                            // double so integer division cannot truncate the ratio to 0. A target
                            // of 0 gives an infinite or NaN ratio, which the int cast turns into
                            // Integer.MAX_VALUE or 0.
                            int totalBTTransferSize = (int) ((((double)(mBtControllerService.getUpdateStatusInfo().getTotalBTTransferSize() +
                                    msg.arg1)) / (double) mBtControllerService.getConnectedDeviceInfo().getCdnDownloadTargetTotalSize()) * 100d);
                            mBtControllerService.getUpdateStatusInfo().setCurBTTransferProgress(totalBTTransferSize);
                            BTLogcat.getInstance().Log(0, "update opp transfer totalDownloadSize : " +
                                    (mBtControllerService.getUpdateStatusInfo().getTotalBTTransferSize() +
                                            msg.arg1));
                            BTLogcat.getInstance().Log(0, "update opp transfer target : " + mBtControllerService.getConnectedDeviceInfo().getCdnDownloadTargetTotalSize());
                            BTLogcat.getInstance().Log(0, "update opp transfer progress : " + totalBTTransferSize);
                            updateDialog3 = (UpdateDialog) getSupportFragmentManager()
                                    .findFragmentByTag("update_dialog");
                            if (updateDialog3 != null && updateDialog3.isAdded()) {
                                updateDialog3.updateView();
                            }
                        } else if (mBtControllerService.getFileSendStatusInfo() != null) {
                            // This is the same percentage for a file send: finished bytes plus
                            // arg1, divided by the total size of all files to send.
                            int totalOppTransferSize = (int) ((((double)(mBtControllerService.getFileSendStatusInfo().getTotalOppTransferSize() +
                                    msg.arg1)) / (double) mBtControllerService.getFileSendStatusInfo().getSendFileTotalSize()) * 100d);
                            mBtControllerService.getFileSendStatusInfo().setCurOppTransferProgress(totalOppTransferSize);
                            BTLogcat.getInstance().Log(0, "send file opp transfer totalDownloadSize : " +
                                    mBtControllerService.getFileSendStatusInfo().getTotalOppTransferSize());
                            BTLogcat.getInstance().Log(0, "send file transfer target : " + mBtControllerService.getFileSendStatusInfo().getSendFileTotalSize());
                            BTLogcat.getInstance().Log(0, "send file transfer progress : " + totalOppTransferSize);
                            SoundCapsuleDialog soundCapsuleDialog = (SoundCapsuleDialog) getSupportFragmentManager()
                                    .findFragmentByTag("soundcapsule_dialog");
                            if (soundCapsuleDialog != null && soundCapsuleDialog.isAdded()) {
                                soundCapsuleDialog.updateView();
                            }
                        }
                        break;
                    case 87 :
                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null) {
                            break;
                        }

                        // Same precedence as case 86: the firmware update is handled first, and a
                        // file send only without an update status.
                        if (mBtControllerService.getUpdateStatusInfo() != null) {
                            // The finished image's size is added before the index advances,
                            // because the index still names that image here. mImageSize is parsed
                            // from a string, so a non-numeric value throws NumberFormatException;
                            // the outer catch prints it and closes the loading dialog.
                            mBtControllerService.getUpdateStatusInfo().setTotalBTTransferSize(mBtControllerService.getUpdateStatusInfo().getTotalBTTransferSize() + Integer.parseInt(mBtControllerService.getConnectedDeviceInfo().getCdnFirmwareInfo(mBtControllerService.getUpdateStatusInfo().getBTSendFirmwareIndex()).mImageSize));
                            mBtControllerService.getUpdateStatusInfo().setBTSendFirmwareIndex(mBtControllerService.getUpdateStatusInfo().getBTSendFirmwareIndex() + 1);

                            // When the advanced index reaches the list size, every image has been
                            // sent and SendMessage(12, 2, 3) goes out without a payload. Otherwise
                            // the next image's firmware type is announced with the same 3-byte
                            // layout used for the first image in case 81.
                            if (mBtControllerService.getUpdateStatusInfo().getBTSendFirmwareIndex() == mBtControllerService.getConnectedDeviceInfo().getCdnFirmwareInfoListSize()) {
                                mBtControllerService.SendMessage(12, 2, 3);
                            } else {
                                mBtControllerService.getUpdateStatusInfo().setOppTransfer((Opptransfer) msg.obj);
                                byte[] firmwareTransferData = new byte[3];
                                firmwareTransferData[0] = 2;
                                firmwareTransferData[1] = (byte) mBtControllerService.getConnectedDeviceInfo().getCdnFirmwareInfo(
                                        mBtControllerService.getUpdateStatusInfo().getBTSendFirmwareIndex()).mFirmwareType;
                                firmwareTransferData[2] = 0;
                                mBtControllerService.SendMessage(12, 2, 3, firmwareTransferData);
                            }

                        } else if (mBtControllerService.getFileSendStatusInfo() != null) {
                            // Same bookkeeping for a file send: the finished file's size is added,
                            // then the index advances. Reaching the file count sends
                            // SendMessage(14, 1); otherwise the payload carries 0, the file count
                            // and the new index.
                            mBtControllerService.getFileSendStatusInfo().setTotalOppTransferSize(mBtControllerService.getFileSendStatusInfo().getTotalOppTransferSize() + mBtControllerService.getFileSendStatusInfo().getSendFileInfoArray(mBtControllerService.getFileSendStatusInfo().getOppSendFirmwareIndex()).mSendFileSize);
                            mBtControllerService.getFileSendStatusInfo().setOppSendFirmwareIndex(mBtControllerService.getFileSendStatusInfo().getOppSendFirmwareIndex() + 1);

                            if (mBtControllerService.getFileSendStatusInfo().getOppSendFirmwareIndex() == mBtControllerService.getFileSendStatusInfo().getSendFileTotalIndex()) {
                                mBtControllerService.SendMessage(14, 1);
                            } else {
                                mBtControllerService.getUpdateStatusInfo().setOppTransfer((Opptransfer) msg.obj);
                                byte[] firmwareTransferData = new byte[3];
                                firmwareTransferData[0] = 0;
                                firmwareTransferData[1] = (byte) mBtControllerService.getFileSendStatusInfo().getSendFileTotalIndex();
                                firmwareTransferData[2] = (byte) mBtControllerService.getFileSendStatusInfo().getOppSendFirmwareIndex();
                                mBtControllerService.SendMessage(14, 0, 3, firmwareTransferData);
                            }

                        }
                        break;
                    case 88 :
                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null) {
                            break;
                        }

                        // Same precedence again: a failure is reported to the update dialog when
                        // an update status exists, and to the sound capsule dialog otherwise.
                        if (mBtControllerService.getUpdateStatusInfo() != null) {
                            mBtControllerService.getUpdateStatusInfo().setStatus(UpdateStatusInfo.Status.BT_TRANSFER_FAILED);
                            updateDialog3 = (UpdateDialog) getSupportFragmentManager()
                                    .findFragmentByTag("update_dialog");
                            if (updateDialog3 != null && updateDialog3.isAdded()) {
                                updateDialog3.updateView();
                            }
                        } else if (mBtControllerService.getFileSendStatusInfo() != null) {
                            mBtControllerService.getFileSendStatusInfo().setStatus(FileSendStatusInfo.Status.OPP_FAILED);
                            SoundCapsuleDialog soundCapsuleDialog = (SoundCapsuleDialog) getSupportFragmentManager()
                                    .findFragmentByTag("soundcapsule_dialog");
                            if (soundCapsuleDialog != null && soundCapsuleDialog.isAdded()) {
                                soundCapsuleDialog.updateView();
                            }
                        }
                        break;
                    case 96 :
                        if (mBtControllerService.getFileSendStatusInfo() != null) {
                            SoundCapsuleDialog soundCapsuleDialog = (SoundCapsuleDialog) getSupportFragmentManager()
                                    .findFragmentByTag("soundcapsule_dialog");
                            if (soundCapsuleDialog != null && soundCapsuleDialog.isAdded()) {
                                soundCapsuleDialog.updateView();
                            }
                        }
                        break;
                    case 91 :
                        UpdateDialog updateDialog6 = (UpdateDialog) getSupportFragmentManager()
                                .findFragmentByTag("update_dialog");
                        if (updateDialog6 != null && updateDialog6.isAdded()) {
                            updateDialog6.updateView();
                        }
                        break;
                    case 97:
                        if (mPlaybackFragment != null) {
                            mPlaybackFragment.setFunctionUI();
                        }
                        // Other screens learn of the sound capsule state change through this local
                        // broadcast.
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_soundcapsule_state_changed"));
                        break;
                    case 67 :
                        if (mBtControllerService == null
                            || mBtControllerService.getConnectedDeviceInfo() == null) {
                            break;
                        }

                        String recordingTime = mBtControllerService.getConnectedDeviceInfo().getRecordingTime();
                        int recordingState = mBtControllerService.getConnectedDeviceInfo().getRecordingState();

                        // Recording state 100 leaves the recording view untouched.
                        if (mPlaybackFragment != null && recordingState != 100) {
                            mPlaybackFragment.updateRecordingView(recordingTime, recordingState);
                            mPlaybackFragment.updateFunctionName(mBtControllerService
                                    .getConnectedDeviceInfo().getCurrentFunctionName());
                        }

                        // mIsStartedDrawerUIForRecording makes the drawer refresh once when
                        // recording starts and once when it ends, not on every update. Case 66
                        // shares the same flag for file copy.
                        if (!mIsStartedDrawerUIForRecording) {
                            mIsStartedDrawerUIForRecording = true;
                            if (!isInitProcess) {
                                updateNavigationDrawerItems();
                            }
                        }

                        if (!mBtControllerService.getConnectedDeviceInfo().isRecording()) {
                            if (!isInitProcess) {
                                updateNavigationDrawerItems();
                            }
                            mIsStartedDrawerUIForRecording = false;
                        }

                        break;
                    case 66 :
                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null) {
                            break;
                        }

                        String fileNumberStr = mBtControllerService.getConnectedDeviceInfo().getFilecopyNumberStr();
                        int fileCopyState = mBtControllerService.getConnectedDeviceInfo().getFilecopyState();
                        int fileCopyProgress = mBtControllerService.getConnectedDeviceInfo().getFilecopyProgress();

                        // File copy follows the same pattern as recording: state 100 skips the
                        // view, and the drawer refreshes once at the start and once at the end.
                        if (mPlaybackFragment != null && fileCopyState != 100) {
                            mPlaybackFragment.updateFileCopyView(fileNumberStr, fileCopyState, fileCopyProgress);
                            mPlaybackFragment.updateFunctionName(mBtControllerService
                                    .getConnectedDeviceInfo().getCurrentFunctionName());
                        }

                        if (!mIsStartedDrawerUIForRecording) {
                            mIsStartedDrawerUIForRecording = true;
                            if (!isInitProcess) {
                                updateNavigationDrawerItems();
                            }
                        }

                        if (!mBtControllerService.getConnectedDeviceInfo().isFileCopying()) {
                            if (!isInitProcess) {
                                updateNavigationDrawerItems();
                            }
                            mIsStartedDrawerUIForRecording = false;
                        }

                        break;
                    case 73:
                        mToast.setText(R.string.contentsharing_complete);
                        mToast.show();
                        BluetoothOppShareInfo info = (BluetoothOppShareInfo) msg.obj;
                        // The received file is passed to the media scanner only when a file name
                        // was reported.
                        if (info != null && info.mFilename != null) {
                            BTLogcat.getInstance().Log(0, "receive complete : " + info.mFilename);
                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{info.mFilename}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                            BTLogcat.getInstance().Log(0, String.format("Scanned path %s -> URI = %s", path, uri.toString()));
                                        }
                                    });
                        }

                        break;
                    case 74:
                        // An arg1 of 0 opens the content sharing dialog, and 1 closes it if
                        // present and shows the failure toast. Other values do nothing.
                        switch (msg.arg1) {
                            case 0:
                                ContentSharingDialog contentSharingDialog = ContentSharingDialog.newInstance();
                                contentSharingDialog.show(getSupportFragmentManager(), "content_sharing_dialog");
                                break;
                            case 1:
                                contentSharingDialog = (ContentSharingDialog) getSupportFragmentManager()
                                        .findFragmentByTag("content_sharing_dialog");
                                if (contentSharingDialog != null && contentSharingDialog.isAdded()) {
                                    contentSharingDialog.dismiss();
                                }
                                mToast.setText(R.string.contentsharing_fail);
                                mToast.show();
                        }
                        break;
                    case 78:
                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null) {
                            break;
                        }
                        mToast.setText(R.string.contentsharing_fail);
                        mToast.show();
                        // Only an arg1 of 494 opens the memory check dialog, which receives arg2.
                        if (msg.arg1 == 494) {
                            showContentSharingMemoryCheckDialog(msg.arg2);
                        }
                        break;
                    case 89:
                        ContentSharingDialog contentSharingDialog2 = (ContentSharingDialog) getSupportFragmentManager()
                                .findFragmentByTag("content_sharing_dialog");
                        if (contentSharingDialog2 != null && contentSharingDialog2.isAdded()) {
                            contentSharingDialog2.updateView();
                        }
                        break;
                    case 75:
                        // The response timer is cancelled before any other check, so it cannot
                        // fire after the response has arrived.
                        if (mAppConnectResponseTimer != null) {
                            mAppConnectResponseTimer.cancel();
                            mAppConnectResponseTimer = null;
                        }

                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null) {
                            break;
                        }

                        // Dispatches on the command recorded before the app-connect request. In
                        // main-app mode each branch resets the type to -1. Outside main-app mode,
                        // types 3, 2 and 4 are kept, while type 0 is reset and the update-ready
                        // dialog is shown.
                        switch (mMainAppCommandType) {
                            case 3 :
                                if (mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
                                    requestFilelistMainAppCommand();
                                    mMainAppCommandType = -1;
                                }
                                break;
                            case 2:
                                if (mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
                                    mBtControllerService.SendMessage(0, 1, mChangeTargetFunction);
                                    mMainAppCommandType = -1;
                                } else {
                                    mToast.setText(R.string.convert_to_user_mode_guide_text);
                                    mToast.show();
                                    goToNaviHome();
                                }
                                break;
                            case 0:
                                if (mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
                                    mBtControllerService.setUpdateStatusInfo(new UpdateStatusInfo(0));
                                    // Any earlier resend timer is cancelled and cleared first, so
                                    // at most one repeating task ever sends the download-start
                                    // command.
                                    if (mBtControllerService
                                            .getConnectedDeviceInfo().getSendCdnDownloadStartCommandTimer() != null) {
                                        mBtControllerService.getConnectedDeviceInfo().getSendCdnDownloadStartCommandTimer()
                                                .cancel();
                                        mBtControllerService.getConnectedDeviceInfo()
                                                .setSendCdnDownloadStartCommandTimer(null);
                                    }
                                    mBtControllerService.getConnectedDeviceInfo()
                                            .setSendCdnDownloadStartCommandTimer(new Timer());
                                    // Fires with no initial delay and then every 30000 ms (30 s).
                                    // Each tick sends the download-start command only while the
                                    // update status is still CDN_DOWNLOADING. The task runs on the
                                    // Timer's own thread, not on this handler, so it checks the
                                    // service, device info and update status itself.
                                    mBtControllerService.getConnectedDeviceInfo()
                                            .getSendCdnDownloadStartCommandTimer()
                                            .schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    if (mBtControllerService != null
                                                            && mBtControllerService
                                                            .getConnectedDeviceInfo() != null
                                                            && mBtControllerService
                                                            .getUpdateStatusInfo() != null
                                                            && mBtControllerService
                                                            .getUpdateStatusInfo().getStatus() == UpdateStatusInfo.Status.CDN_DOWNLOADING) {
                                                        mBtControllerService.SendMessage(12, 2, 0);
                                                    }
                                                }
                                            }, 0L, 30000L);

                                    // The update dialog is shown under "update_dialog", the tag
                                    // that the progress and status cases look up.
                                    UpdateDialog updateDialog4 = UpdateDialog
                                            .newInstance();
                                    updateDialog4.show(getSupportFragmentManager(),
                                            "update_dialog");
                                    mMainAppCommandType = -1;
                                } else {
                                    mMainAppCommandType = -1;
                                    showUpdateReadyDialog();
                                }
                                break;
                            case 4:
                                if (mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
                                    SoundCapsuleDialog soundCapsuleDialog = SoundCapsuleDialog.newInstance();
                                    soundCapsuleDialog.show(getSupportFragmentManager(), "soundcapsule_dialog");

                                    // The pairing bytes are sent after the sound capsule dialog is
                                    // shown, so the dialog is already added when cases 86, 88 and
                                    // 96 look it up by "soundcapsule_dialog".
                                    byte[] pairingInfo = new byte[3];
                                    pairingInfo[0] = 0x00;
                                    pairingInfo[1] = 0x01;
                                    pairingInfo[2] = 0x00;
                                    mBtControllerService.SendMessage(14, 0, 3, pairingInfo);
                                    mMainAppCommandType = -1;
                                } else {
                                    mToast.setText(R.string.convert_to_user_mode_guide_text);
                                    mToast.show();

                                    // Outside main-app mode the sound capsule send is abandoned,
                                    // so a running crop thread is stopped and dropped.
                                    if (mCropSoundFileThread != null) {
                                        mCropSoundFileThread.stopCrop();
                                        mCropSoundFileThread = null;
                                    }
                                }
                                break;
                        }
                        // During the init phase the loading dialog is left open.
                        if (!isInitProcess)
                            closeLoadingDialog();
                        break;
                    case 92 :
                        BTLogcat.getInstance().Log(0, "MediaActivity, mHandler : MESSAGE_FILE_DELETE_UPDATE_VIEW");

                        // Cached album art URIs are dropped because the files behind them may have
                        // been deleted.
                        mAlbumArtMap.clear();
                        // Each table is pruned in its own try block, so a SQLException in one
                        // table does not stop the others.
                        DatabaseHelper dbHelper = OpenHelperManager.getHelper(getApplicationContext(), DatabaseHelper.class);

                        // Only the first favorite whose file is gone is removed.
                        try {
                            QueryBuilder<FavoritesTrack, Long> queryBuilder = dbHelper.getFavoritesDao().queryBuilder();
                            // The order is descending, so the favorite removed is the one with the
                            // highest order value among those whose files are gone.
                            queryBuilder.orderBy("order", false);
                            List<FavoritesTrack> favorites = queryBuilder.query();

                            for (FavoritesTrack favoriteTrack : favorites) {
                                if (!(new File(favoriteTrack.toTrack().getDataPathStr()).exists())) {
                                    dbHelper.getFavoritesDao().delete(favoriteTrack);
                                    break;
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        // Only the first most played track whose file is gone is removed.
                        try {
                            QueryBuilder<MostPlayedTrack, Long> queryBuilder = dbHelper.getMostPlayedDao().queryBuilder();
                            // The order is descending by play count, so the entry removed is the
                            // one with the highest play count among those whose files are gone.
                            queryBuilder.orderBy("play_count", false);
                            List<MostPlayedTrack> mostPlayedTracks = queryBuilder.query();

                            for (MostPlayedTrack mostPlayedTrack : mostPlayedTracks) {
                                if (!(new File(mostPlayedTrack.toTrack().getDataPathStr()).exists()))  {
                                    dbHelper.getMostPlayedDao().delete(mostPlayedTrack);
                                    break;
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        // Unlike favorites and most played, every timeline entry whose file is
                        // gone is removed. Deleting rows does not disturb the loop, because
                        // query() has already returned the full list.
                        try {
                            QueryBuilder<TimelineTrack, Long> queryBuilder = dbHelper.getTimelineDao().queryBuilder();
                            queryBuilder.orderBy("play_time", false);
                            List<TimelineTrack> timelineTracks = queryBuilder.query();

                            for (TimelineTrack timelineTrack : timelineTracks) {
                                if (!(new File(timelineTrack.toTrack().getDataPathStr()).exists()))  {
                                    dbHelper.getTimelineDao().delete(timelineTrack);
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        try {
                            QueryBuilder<UserPlaylist, Long> queryBuilder = dbHelper.getUserPlaylistsDao().queryBuilder();
                            queryBuilder.orderBy("order", false);
                            for (UserPlaylist userPlaylist : queryBuilder.query()) {
                                QueryBuilder<UserPlaylistMember, Long> playlistMemberQueryBuilder = dbHelper.getUserPlaylistMemberDao().queryBuilder();
                                // Members are checked one playlist at a time, and every member
                                // whose file is gone is removed.
                                playlistMemberQueryBuilder.where().eq("playlist_id", userPlaylist.getId());
                                playlistMemberQueryBuilder.orderBy("order", true);
                                List<UserPlaylistMember> playlistMembers = playlistMemberQueryBuilder.query();
                                for (UserPlaylistMember playlistMember : playlistMembers) {
                                    if (!(new File(playlistMember.toTrack().getDataPathStr()).exists()))  {
                                        dbHelper.getUserPlaylistMemberDao().delete(playlistMember);
                                    }
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        // The current track is taken before the now-playing list is pruned, so its
                        // position can be looked up again afterwards.
                        Track mCurrentTrack = MediaPlayService.getCurrentTrack();

                        // Removes entries in place. After a removal the next track has shifted
                        // into slot i, so i is stepped back to check that slot again. For the list
                        // [a, b, c] with b's file gone, b is removed at i = 1, c moves to index 1,
                        // and the next pass checks index 1 again. The size is read again on every
                        // pass, so the bound shrinks with each removal.
                        for (int i = 0; i < MediaPlayService.getNowPlayingList().size(); i++) {
                            if (!(new File(((Track) MediaPlayService.getNowPlayingList().get(i)).getDataPathStr()).exists()))  {
                                MediaPlayService.getNowPlayingList().remove(i);
                                i--;
                            }
                        }

                        // If the current track's file is gone, playback stops and the index resets
                        // to 0. Otherwise the index is recomputed, because removals ahead of the
                        // track shift its position. For example, it moves from 3 to 2 when one
                        // earlier track was removed.
                        if (mCurrentTrack != null) {
                            if (!(new File(mCurrentTrack.getDataPathStr()).exists())) {
                                getPlaybackService().stop();
                                MediaPlayService.setCurrentTrackIndex(0);
                            } else {
                                MediaPlayService.setCurrentTrackIndex(MediaPlayService.getNowPlayingList().indexOf(mCurrentTrack));
                            }
                        }

                        // The current track info is refreshed only when no device is connected or
                        // the major type is 7.
                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null
                                || mBtControllerService.getConnectedDeviceInfo()
                                    .getCurrentFunctionMajorType() == 7) {
                            setCurrentTrackInfo();
                        }

                        // Each list screen is told through a local broadcast to reload after the
                        // pruning.
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(new Intent("action_update_favorites"));

                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(new Intent("action_update_most_played"));

                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(new Intent("action_update_timeline"));

                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(new Intent("action_update_user_playlists"));

                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(new Intent("refresh_list"));

                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(new Intent("action_update_all"));

                        // The media-change flag is cleared before the controller service starts
                        // its next media-change update task.
                        updateMediaChangeUpdateAllFlag();
                        if (mBtControllerService != null) {
                            isNeedMediaChangeUpdateView = false;
                            mBtControllerService.startNextMediaChangeUpdateViewTask();
                        }

                        break;
                    case 200:
                        // Any earlier initialize error dialog is dismissed before the lookup is
                        // tried again.
                        if (mGnIntializeErrorDialog != null && mGnIntializeErrorDialog.isShowing()) {
                            mGnIntializeErrorDialog.dismiss();
                        }
                        // Nothing happens until terms_of_use has been accepted. The online lookup
                        // runs only if the first search is not complete or a rescan is requested.
                        // Offline, a completed search sends 203 to the curation manager's handler;
                        // otherwise 20 or more registered entries send 201, and fewer send 207.
                        if (mPreferences.getBoolean("terms_of_use", false) == true) {
                            if (isNetworkEnable() && mMusicCurationManager.getLookupMode() == GnLookupMode.kLookupModeOnline) {
                                if (mMusicCurationManager.isCompleteFirstSearching() && !isNeedGnRescan)
                                    break;
                                mMusicCurationManager.getGnAlbumInfo();
                            } else {
                                if (mMusicCurationManager.hasCompleteSearchingFlag()) {
                                    Message messageGnAlbumCover = mMusicCurationManager.getHandler().obtainMessage(203);
                                    mMusicCurationManager.getHandler().sendMessage(messageGnAlbumCover);
                                } else {
                                    if (mMusicCurationManager.getMusicIdDBRegisterFullCount() >= 20) {
                                        Message messageGnAlbumCover = mMusicCurationManager.getHandler().obtainMessage(201);
                                        mMusicCurationManager.getHandler().sendMessage(messageGnAlbumCover);
                                        break;
                                    }
                                    Message messageGnAlbumCover = mMusicCurationManager.getHandler().obtainMessage(207);
                                    mMusicCurationManager.getHandler().sendMessage(messageGnAlbumCover);
                                }
                            }
                        }
                        break;
                    case 201:
                        if (mPlaybackFragment != null) {
                            mPlaybackFragment.updateMorelikethisButton();
                        }
                        break;
                    case 203:
                        // Ends a search round: the first search is marked complete, any pending
                        // rescan is cleared, and a music cover reload is requested.
                        mMusicCurationManager.setCompleteFirstSearching(true);
                        isNeedGnRescan = false;
                        isNeedReloadMusicCover = true;
                        mMusicCurationManager.clearMusicCoverInfo();
                        if (mBtControllerService != null) {
                            mBtControllerService.startNextMediaChangeMusicCurationTask();
                        }
                        if (mMusicCurationManager.isMessageSleepMode() == true) {
                            setSupportProgressBarIndeterminateVisibility(false);
                        }

                        if (mPlaybackFragment != null) {
                            mPlaybackFragment.updateMorelikethisButton();
                        }
                        break;

                    case 204:
                        // Same decision as case 200, except that the music cover screen switches
                        // to its loading view before the online lookup.
                        if (mPreferences.getBoolean("terms_of_use", false) == true) {
                            if (isNetworkEnable() && mMusicCurationManager.getLookupMode() == GnLookupMode.kLookupModeOnline) {
                                if (mMusicCurationManager.isCompleteFirstSearching() && !isNeedGnRescan)
                                    break;
                                MusicCoverFragment musicCoverFragment = (MusicCoverFragment) getSupportFragmentManager()
                                        .findFragmentByTag("MusicCoverFragment");
                                if (musicCoverFragment != null && musicCoverFragment.isAdded()) {
                                    musicCoverFragment.setLoadingMusicCoverView();
                                }
                                mMusicCurationManager.getGnAlbumInfo();
                            } else {
                                if (mMusicCurationManager.hasCompleteSearchingFlag()) {
                                    Message messageGnAlbumCover = mMusicCurationManager.getHandler().obtainMessage(203);
                                    mMusicCurationManager.getHandler().sendMessage(messageGnAlbumCover);
                                } else {
                                    if (mMusicCurationManager.getMusicIdDBRegisterFullCount() >= 20) {
                                        Message messageGnAlbumCover = mMusicCurationManager.getHandler().obtainMessage(201);
                                        mMusicCurationManager.getHandler().sendMessage(messageGnAlbumCover);
                                        break;
                                    }
                                    Message messageGnAlbumCover = mMusicCurationManager.getHandler().obtainMessage(207);
                                    mMusicCurationManager.getHandler().sendMessage(messageGnAlbumCover);
                                }
                            }
                        }

                        break;
                    case 206:
                        showGnIntialErrorDialog();
                        break;
                    case 71:
                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null) {
                            break;
                        }
                        // Sleep state 2 shows the power-off dialog and 3 dismisses it; other
                        // states leave it as is.
                        switch (mBtControllerService.getConnectedDeviceInfo().getSleepState()) {
                            case 2:
                                showSleepOffDialog();
                                break;
                            case 3:
                                if (mSleepPowerOffDialog != null) {
                                    mSleepPowerOffDialog.dismiss();
                                    mSleepPowerOffDialog = null;
                                }
                                break;
                            default:
                                break;
                        }

                        break;

                    case 93:
                        closeLoadingDialog();
                        showNoEmergencyFirmwareDialog();
                        break;
                    case 65 :
                        settingFragment = (SettingFragment) getSupportFragmentManager()
                                .findFragmentByTag("SettingFragment");
                        if (settingFragment != null && settingFragment.isAdded()) {
                            settingFragment.updateView();
                        }
                        // The settings view is refreshed first. The emergency checks below apply
                        // only to a connected device in emergency mode.
                        if (mBtControllerService == null
                                || mBtControllerService.getConnectedDeviceInfo() == null
                                || !mBtControllerService.getConnectedDeviceInfo().isEmerencyMode()) {
                            break;
                        }
                        if (!isNetworkEnable()) {
                            showEmergencyUpdateNetworkCheckDialog(1);
                            break;
                        }

                        // At least 20 MB of free external storage is needed for the emergency update.
                        if (MemoryStatus.externalMemoryAvailable()
                                && MemoryStatus.getAvailableExternalMemorySize() >= 20971520L) {
                            // The emergency update is offered only when the version check ended in
                            // state 2 and at least one firmware is listed; otherwise the
                            // no-firmware dialog is shown.
                            if (mBtControllerService.getConnectedDeviceInfo()
                                    .getCdnVersionCheckState() == 2
                                    && mBtControllerService.getConnectedDeviceInfo().getUpdateFirmwareInfoCnt() >= 1) {
                                showEmergencyUpdateReadyDialog();
                            } else {
                                showNoEmergencyFirmwareDialog();
                            }
                        } else {
                            showEmergencyUpdateMemoryCheckDialog();
                        }
                        break;
                    case 90 :
                        if (!isInitProcess) {
                            updateNavigationDrawerItems();
                        }
                        PlaybackFunctionSelectDialog mPlaybackFunctionSelectDialog = (PlaybackFunctionSelectDialog) getSupportFragmentManager()
                                .findFragmentByTag("playback_function_select_dialog");
                        if (mPlaybackFunctionSelectDialog != null && mPlaybackFunctionSelectDialog.isAdded()) {
                            mPlaybackFunctionSelectDialog.dismiss();
                        }
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
                closeLoadingDialog();
            }

        }
    };
}
