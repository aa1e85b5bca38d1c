package com.lge.media.lgbluetoothremote2015;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCurationManager;
import com.lge.media.lgbluetoothremote2015.navigationdrawer.NavigationDrawerFragment;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackFragment;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackService;
import com.lge.media.lgbluetoothremote2015.playlists.PlaylistTabHostFragment;
import com.lge.media.lgbluetoothremote2015.search.SearchResultTabHostFragment;
import com.lge.media.lgbluetoothremote2015.settings.update.UpdateDialog;
import com.lge.media.lgbluetoothremote2015.settings.update.UpdateStatusInfo;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.seismic.ShakeDetector;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;
import java.util.Timer;

/**
 * This is the base activity for the app's screens. Most state is static, so it is shared across
 * every instance and subclass: the service references, the Bluetooth handler stack, the activity
 * stack, the network receiver and the play flags.
 */
public class MediaActivity extends ActionBarActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks,
        ShakeDetector.Listener {

    protected static boolean isNeedGnRescan = false;
    protected static boolean isNeedReloadMusicCover = false;
    /**
     * These service references are static and are cleared through clearBtControllerService() and
     * clearPlaybackService(), not per activity.
     */
    protected static BTControllerService mBtControllerService;
    protected static MediaPlayService mMediaPlayService;
    protected static String mNetworkReceiverRegisteredComponentName;
    private static PlaybackService mPlaybackService = null;
    protected static BroadcastReceiver mReceiver;
    protected static boolean mForceToFinish = false;
    protected static boolean mIsGoingToHome = false;
    protected static MainActivity mMainActivity = null;
    protected static NotificationManager mNotificationManager = null;
    protected static Notification mBatteryNotification = new Notification();
    private static boolean isNeedLocalPlay = false;
    private static boolean isNeedPopupBatteryAlert = true;
    protected static Toast mToast = null;
    protected static boolean mIsMusicFlowInBackGround = true;
    protected static Stack<Handler> mBtHandlerStack = new Stack<Handler>();
    protected static Stack<Activity> mActivityStack = new Stack<Activity>();
    protected static HashMap<String, Boolean> mMediaChangeUpdateFlagList = new HashMap<String, Boolean>();
    protected static HashMap<Long, Uri> mAlbumArtMap = new HashMap<Long, Uri>();
    protected static boolean mIsMusicCurationReceiver = false;
    protected static boolean mIsNeedBlePlay = false;
    protected static boolean mIsNeedShakePlay = false;
    protected static boolean mCheckedBlePlayResetFlag[] = new boolean[2];
    protected static Timer mBlePlayFlagResetTimer = null;
    protected static Timer mShakePlayFlagResetTimer = null;
    private static boolean mShakePhoneEnabled = false;

    protected SharedPreferences mPreferences = null;
    protected MusicCurationManager mMusicCurationManager;
    private AlertDialog mGnIntializeErrorDialog = null;
    private Toolbar mToolbar = null;
    private ProgressWheel mToolbarProgressWheel = null;
    protected PlaybackFragment mPlaybackFragment;

    /**
     * Registers a connectivity receiver that switches the music curation lookup mode
     * between online and local, and fails a running CDN download when the network is lost.
     */
    public void resetMusicCurationConnectivityReceiver() {
        // The receiver is static and shared by every activity that extends this class. This
        // returns early only when the shared receiver is the music curation one. Any other
        // registered receiver is replaced by the code below.
        if (mReceiver != null && mIsMusicCurationReceiver) return;
        mIsMusicCurationReceiver = true;

        if (mReceiver != null) {
            try {
                // This throws IllegalArgumentException when the receiver is not registered with
                // this context. In that case the exception is only printed, and the field is
                // overwritten by the new receiver a few lines down.
                unregisterReceiver(mReceiver);
                mReceiver = null;
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }

        IntentFilter wFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String action = intent.getAction();

                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

                    ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobile = cManager
                            .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifi = cManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    if (((mobile != null && mobile.isConnected()) || (wifi != null && wifi
                            .isConnected()))) {

                        // All firmware info received: notify the handler now that the network is back
                        try {
                            if (mBtControllerService != null) {
                                if (mBtControllerService.getConnectedDeviceInfo() != null) {
                                    if (mBtControllerService.getConnectedDeviceInfo().getCdnVersionCheckState() == 3) {
                                        // Message 64 is sent only when the count of received
                                        // firmware entries equals the list size, that is, after
                                        // the last entry has arrived.
                                        if (mBtControllerService.getConnectedDeviceInfo().getReceivedDeviceFirmwareInfoCnt() == mBtControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfoListSize()) {
                                            if (!mBtControllerService.getConnectedDeviceInfo().isEmerencyMode()) {
                                                Message message = mHandler.obtainMessage(64);
                                                mHandler.sendMessage(message);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        if (mMusicCurationManager != null) {
                            // isChangedLocale() runs first on every broadcast. When it detects a
                            // change, it also clears the saved language. The lookup mode is
                            // switched only when the locale changed, no search is running, or the
                            // running search was cancelled.
                            if (isChangedLocale() || !mMusicCurationManager.isSearching() || mMusicCurationManager.isMusicIdSearchCancel()) {
                                if (MusicCurationManager.checkInit()) {
                                    mMusicCurationManager.setLookupMode(MusicCurationManager.kLookupModeOnline);
                                    mMusicCurationManager.loadLocale();
                                } else {
                                    if (!mMusicCurationManager.init()) {
                                    }
                                }
                            }
                        }
                    } else {

                        if (mMusicCurationManager != null) {

                            if (isChangedLocale() || !mMusicCurationManager.isSearching() || mMusicCurationManager.isMusicIdSearchCancel()) {
                                if (MusicCurationManager.checkInit()) {
                                    mMusicCurationManager.setLookupMode(MusicCurationManager.kLookupModeLocal);
                                    mMusicCurationManager.loadLocale();
                                } else {
                                    if (!mMusicCurationManager.init()) {
                                    }
                                }
                            }
                        }

                        // A CDN download cannot continue without network
                        if (mBtControllerService != null) {
                            if (mBtControllerService.getUpdateStatusInfo() != null) {
                                if (mBtControllerService.getUpdateStatusInfo().getStatus() == UpdateStatusInfo.Status.CDN_DOWNLOADING) {
                                    // With no network, a running CDN download is marked failed.
                                    // The update dialog is refreshed only if it is currently
                                    // attached.
                                    mBtControllerService.getUpdateStatusInfo().setStatus(UpdateStatusInfo.Status.CDN_FAILED);

                                    UpdateDialog dialog = (UpdateDialog) getSupportFragmentManager().findFragmentByTag("update_dialog");
                                    if (dialog != null && dialog.isAdded()) {
                                        dialog.updateView();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
        registerReceiver(mReceiver, wFilter);
        // Because the receiver is shared, this records which activity registered it, so the
        // matching activity can unregister it later.
        mNetworkReceiverRegisteredComponentName = getComponentName().toString();
    }

    protected void showGnIntialErrorDialog() {
        // Only one error dialog is shown at a time.
        if (mGnIntializeErrorDialog != null && mGnIntializeErrorDialog.isShowing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.first_use))
                .setMessage(getString(R.string.gn_intialize_error) + "\n"
                        + getString(R.string.network_reconnect))
                .setCancelable(false)
                .setNegativeButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mGnIntializeErrorDialog.dismiss();
                            }
                        });

        mGnIntializeErrorDialog = builder.create();
        mGnIntializeErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dialog cannot be cancelled, so it closes only through OK. Closing it turns
                // music curation off and saves that choice under "is_gn_not_use". Clearing the
                // field lets a later call build a new dialog.
                mMusicCurationManager.setNotUse(true);
                mPreferences.edit().putBoolean("is_gn_not_use", true).commit();
                mGnIntializeErrorDialog = null;
            }
        });
        mGnIntializeErrorDialog.show();
    }

    public static Toast getToast() {
        return mToast;
    }

    /**
     * Only mobile and Wi-Fi count as network here. Other connection types return false.
     */
    protected boolean isNetworkEnable() {
        boolean result = false;

        ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (((mobile != null && mobile.isConnected()) || (wifi != null && wifi
                .isConnected()))) {
            result = true;
        }

        return result;
    }

    public static boolean isNeedGnRescan() {
        return isNeedGnRescan;
    }

    public static boolean isNeedReloadMusicCover() {
        return isNeedReloadMusicCover;
    }

    public static void setIsNeedReloadMusicCover(boolean isNeedReloadMusicCover) {
        MediaActivity.isNeedReloadMusicCover = isNeedReloadMusicCover;
    }
    public static MainActivity getMainActivity() {
        return mMainActivity;
    }

    public static void setCurrentBtHandler(Handler handler) {
        // This keeps each handler in the stack at most once, with the current handler on top.
        // Pushing a handler that is already present moves it from its old position to the top.
        if (mBtHandlerStack.contains(handler) == false) {
            mBtHandlerStack.push(handler);
        } else {
            int curActivityHandlerIndex = -1;

            curActivityHandlerIndex = mBtHandlerStack.indexOf(handler);
            if (curActivityHandlerIndex > -1) {
                mBtHandlerStack.remove(curActivityHandlerIndex);
            }
            mBtHandlerStack.push(handler);
        }
    }

    public static void setLastBtHandler(Handler handler) {
        // This removes the handler from wherever it sits in the stack. If the handler is absent,
        // nothing happens.
        if (mBtHandlerStack.contains(handler) == true) {
            int curActivityHandlerIndex = -1;
            curActivityHandlerIndex = mBtHandlerStack.indexOf(handler);
            if (curActivityHandlerIndex > -1) {
                mBtHandlerStack.remove(curActivityHandlerIndex);
            }
            if (mBtHandlerStack.size() > 0) {
            }
        }
    }

    public static void setClearCurrentActivityBtHandler(Handler handler) {
        int curActivityHandlerIndex = -1;
        curActivityHandlerIndex = mBtHandlerStack.indexOf(handler);
        if (mBtHandlerStack.size() > 0 && curActivityHandlerIndex > -1) {
            // Remove the handler and every handler pushed after it, from the top down
            for (int i = mBtHandlerStack.size() - 1; i >= curActivityHandlerIndex; i--) {
                mBtHandlerStack.remove(i);
            }
        }
    }

    public static Stack<Handler> getBtHandlerStack() {
        return mBtHandlerStack;
    }

    public static void clearBtControllerService() {
        mBtControllerService = null;
    }

    public static void clearPlaybackService() {
        mMediaPlayService = null;
        mPlaybackService = null;
    }

    public static NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    public static Stack<Activity> getActivityStack() {
        return mActivityStack;
    }


    /**
     * This expects mBtControllerService and its connected device info to be non-null, because both
     * are dereferenced without a check. When a total count is known (not -1) and the saved count
     * has reached it, receiving stops. Otherwise the next chunk is requested. When loading is
     * disabled, the cached list is cleared.
     */
    private void requestFilelistMainAppCommand() {
        if (mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 16
                && mBtControllerService.getConnectedDeviceInfo().getDiskType() != -1) {

            // Disk type 0 loads files and disk type 1 loads folders. Any other disk type requests
            // nothing.
            switch (mBtControllerService.getConnectedDeviceInfo().getDiskType()) {
                case 0:
                    if (checkFilelistLoadEnable(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType())) {
                        if (mBtControllerService.getConnectedDeviceInfo().getTotalFileNum() != -1
                                && mBtControllerService.getConnectedDeviceInfo().getSavedFileCount() >= mBtControllerService.getConnectedDeviceInfo().getTotalFileNum()) {
                            mBtControllerService.getConnectedDeviceInfo().setReceivingFileList(false);
                        } else {
                            requestFileList();
                        }
                    } else {
                        mBtControllerService.getConnectedDeviceInfo().clearFileListInfo();
                        mBtControllerService.getConnectedDeviceInfo().setReceivingFileList(false);
                    }
                    break;
                case 1:
                    if (checkFilelistLoadEnable(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType())) {
                        if (mBtControllerService.getConnectedDeviceInfo().getTotalFolderNum() != -1
                                && mBtControllerService.getConnectedDeviceInfo().getSavedFolderCount() >= mBtControllerService.getConnectedDeviceInfo().getTotalFolderNum()) {
                            mBtControllerService.getConnectedDeviceInfo().setReceivingFileList(false);
                        } else {
                            requestFolderList();
                        }
                    } else {
                        mBtControllerService.getConnectedDeviceInfo().clearFileListInfo();
                        mBtControllerService.getConnectedDeviceInfo().setReceivingFileList(false);
                    }
                    break;
            }
        }

        // Major types 64 and 65 always load by folder, whatever the disk type.
        if (mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 64
                || mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 65) {
            if (checkFilelistLoadEnable(mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType())) {
                if (mBtControllerService.getConnectedDeviceInfo().getTotalFolderNum() != -1
                        && mBtControllerService.getConnectedDeviceInfo().getSavedFolderCount() >= mBtControllerService.getConnectedDeviceInfo().getTotalFolderNum()) {
                    mBtControllerService.getConnectedDeviceInfo().setReceivingFileList(false);
                } else {
                    requestFolderList();
                }
            } else {
                mBtControllerService.getConnectedDeviceInfo().clearFileListInfo();
                mBtControllerService.getConnectedDeviceInfo().setReceivingFileList(false);
            }
        }
    }

    private void updateBatteryLevel() {
        String batteryInfoName = "Portable Audio Battery";

        // Nothing is shown when there is no service, no device info, an unknown level or maximum
        // (-1), or when the app is not visible.
        if (mBtControllerService == null
                || mBtControllerService.getConnectedDeviceInfo() == null
                || mBtControllerService.getConnectedDeviceInfo()
                .getBatteryMaxLevel() == -1
                || mBtControllerService.getConnectedDeviceInfo()
                .getBatteryLevel() == -1 || !MediaApplication.isVisible()) {
            return;
        }

        // When the device reports no name, the default "Portable Audio Battery" label is used.
        if (mBtControllerService.getConnectedDeviceInfo().getName() != null) {
            batteryInfoName = mBtControllerService.getConnectedDeviceInfo()
                    .getName();
        }

        // The level is converted to a percentage of the device maximum. For example, level 3 of
        // max 5 gives 60.0, which selects icon_battery_level_4.
        float batteryGauge = (float) (((mBtControllerService
                .getConnectedDeviceInfo().getBatteryLevel()) * 100.0 / (float) mBtControllerService.getConnectedDeviceInfo().getBatteryMaxLevel()));

        int iconDrawableid;

        if (mBtControllerService.getConnectedDeviceInfo().isBatteryCharging()) {
            iconDrawableid = R.drawable.icon_battery_level_charging;
        } else {
            // The percentage maps to eight icons in steps of 12.5. A value of exactly 87.5 falls
            // to level 6, and anything at or below 12.5 gets level 0. While charging, the charging
            // icon replaces all of these.
            if (batteryGauge > 87.5) {
                iconDrawableid = R.drawable.icon_battery_level_7;
            } else if (batteryGauge > 75) {
                iconDrawableid = R.drawable.icon_battery_level_6;
            } else if (batteryGauge > 62.5) {
                iconDrawableid = R.drawable.icon_battery_level_5;
            } else if (batteryGauge > 50) {
                iconDrawableid = R.drawable.icon_battery_level_4;
            } else if (batteryGauge > 37.5) {
                iconDrawableid = R.drawable.icon_battery_level_3;
            } else if (batteryGauge > 25) {
                iconDrawableid = R.drawable.icon_battery_level_2;
            } else if (batteryGauge > 12.5) {
                iconDrawableid = R.drawable.icon_battery_level_1;
            } else {
                iconDrawableid = R.drawable.icon_battery_level_0;
            }
        }

        // At 15 percent or less and not charging, the alert is shown and the flag is cleared. Any
        // call where this whole condition is false sets the flag again.
        if (batteryGauge <= 15 && isNeedPopupBatteryAlert && !mBtControllerService.getConnectedDeviceInfo().isBatteryCharging()) {
            showBatteryAlertDialog();
            isNeedPopupBatteryAlert = false;
        } else {
            isNeedPopupBatteryAlert = true;
        }

        Intent intent = new Intent();

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, 0);

        // A single static Notification is reused. Notifying with id 3 replaces the previous
        // battery entry instead of adding a new one.
        mBatteryNotification.icon = iconDrawableid;

        mBatteryNotification.setLatestEventInfo(this, batteryInfoName, null,
                pendingIntent);
        // The ongoing flag keeps the battery entry from being swiped away.
        mBatteryNotification.flags |= Notification.FLAG_ONGOING_EVENT;

        mNotificationManager.notify(3, mBatteryNotification);
    }

    public void updatePlayerFavoriteButton() {
        if (mPlaybackFragment != null) {
            mPlaybackFragment.updateFavoriteButton();
        }
    }

    public static void setIsNeedGnRescan(boolean value) {
        isNeedGnRescan = value;
    }

    public MusicLibraryFragment getMusicLibraryFragment() {
        return (MusicLibraryFragment) getSupportFragmentManager()
                .findFragmentByTag("MusicLibraryFragment");
    }

    public PlaylistTabHostFragment getPlaylistTabHostFragment() {
        return (PlaylistTabHostFragment) getSupportFragmentManager().
                findFragmentByTag("PlaylistTabHostFragment");
    }

    public SearchResultTabHostFragment getSearchResultTabHostFragment() {
        return (SearchResultTabHostFragment) getSupportFragmentManager()
                .findFragmentByTag(SearchResultTabHostFragment.TAG);
    }

    private MediaActivity getActivity() {
        return this;
    }

    public static boolean isForceToFinish() {
        return mForceToFinish;
    }

    public static void setForceToFinish(boolean mForceToFinish) {
        MediaActivity.mForceToFinish = mForceToFinish;
    }

    /**
     * A change is reported only when terms of use are accepted, curation is in use and
     * initialized, and the saved language differs from the current one, ignoring case. An empty
     * saved value never counts as a change. Reporting a change resets the saved value to empty, so
     * the next call returns false until a language is stored again.
     */
    public boolean isChangedLocale() {
        boolean isLocaleChanged = false;
        BTLogcat.getInstance().Log(0, "***********************************************************************");
        BTLogcat.getInstance().Log(0, "MediaActivity : isChangedLocale()");
        BTLogcat.getInstance().Log(0, "***********************************************************************");

        if (mPreferences.getBoolean("terms_of_use", false) && mMusicCurationManager != null
                && !mMusicCurationManager.isNotUse()) {
            if (MusicCurationManager.checkInit()) {
                String savedLocaleLanguage = mPreferences.getString("music_curation_language", "");
                String currentLocaleLanguage = Locale.getDefault().getLanguage();
                if (!savedLocaleLanguage.isEmpty() && !savedLocaleLanguage.equalsIgnoreCase(currentLocaleLanguage)) {
                    mPreferences.edit().putString("music_curation_language", "").commit();
                    isLocaleChanged = true;
                }
            }
        }

        return isLocaleChanged;
    }

    public static void setIsMusicFlowInBackGround(boolean mIsMusicFlowInBackGround) {
        MediaActivity.mIsMusicFlowInBackGround = mIsMusicFlowInBackGround;
    }

    public static void setIsGoingToHome(boolean isGoingToHome) {
        MediaActivity.mIsGoingToHome = isGoingToHome;
    }

    public static boolean isGoingToHome() {
        return mIsGoingToHome;
    }

    /**
     * A key that was never stored counts as checked (true).
     */
    public static boolean isCheckedMediaChangeUpdateFlag(String key) {
        boolean result = true;

        if (mMediaChangeUpdateFlagList.containsKey(key)) {
            result = mMediaChangeUpdateFlagList.get(key);
        }
        return result;
    }

    public static void putMediaChangeUpdateFlag(String key, boolean isChecked) {
        mMediaChangeUpdateFlagList.put(key, isChecked);
    }

    /**
     * This marks the five library fragments as unchecked, so each one sees the media change.
     */
    public static void updateMediaChangeUpdateAllFlag() {
        mMediaChangeUpdateFlagList.put("SongsFragment", false);
        mMediaChangeUpdateFlagList.put("AlbumsFragment", false);
        mMediaChangeUpdateFlagList.put("ArtistsFragment", false);
        mMediaChangeUpdateFlagList.put("GenresFragment", false);
        mMediaChangeUpdateFlagList.put("FoldersFragment", false);
    }

    public static Uri getAlbumArtMap(long albumId) {
        return mAlbumArtMap.get(albumId);
    }

    /**
     * Negative album ids are ignored. A null Uri can still be stored, and a lookup of an unknown
     * id returns null.
     */
    public static void putAlbumArtMap(long albumId, Uri albumArtUri) {
        if (albumId >= 0)
            mAlbumArtMap.put(albumId, albumArtUri);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * This does nothing until both the toolbar and its progress wheel exist.
     */
    public void showToolbarProgressWheel(boolean show) {
        if (mToolbar != null && mToolbarProgressWheel != null) {
            if (show) {
                mToolbarProgressWheel.setVisibility(View.VISIBLE);
                mToolbarProgressWheel.spin();
            } else {
                mToolbarProgressWheel.stopSpinning();
                mToolbarProgressWheel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void hearShake() {
        // The shake broadcast is sent only when seamless play is enabled in preferences, shake
        // play is enabled, local play is needed, and the A2DP proxy reports at least one connected
        // device.
        if (mPreferences.getBoolean("seamless_play.enabled", false) &&
                mShakePhoneEnabled &&
                isNeedLocalPlay() &&
                (mBtControllerService != null && mBtControllerService.getBluetoothA2dp() != null)) {
            if (mBtControllerService.getBluetoothA2dp().getConnectedDevices().size() > 0) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.lge.media.lgbluetoothremote2015.phone_shaked"));
            }
        }
    }

    public static void setShakePhoneEnabled(boolean isChecked) {
        mShakePhoneEnabled = isChecked;
    }

    public static boolean isNeedBlePlay() {
        return mIsNeedBlePlay;
    }

    public static void setNeedBlePlay(boolean mIsNeedBlePlay) {
        MediaActivity.mIsNeedBlePlay = mIsNeedBlePlay;
    }

    public static boolean isNeedShakePlay() {
        return mIsNeedShakePlay;
    }

    public static void setNeedShakePlay(boolean mIsNeedShakePlay) {
        MediaActivity.mIsNeedShakePlay = mIsNeedShakePlay;
    }

    public static Timer getBlePlayFlagResetTimer() {
        return mBlePlayFlagResetTimer;
    }

    public static void setBlePlayFlagResetTimer(Timer mBlePlayFlagResetTimer) {
        MediaActivity.mBlePlayFlagResetTimer = mBlePlayFlagResetTimer;
    }

    public static Timer getShakePlayFlagResetTimer() {
        return mShakePlayFlagResetTimer;
    }

    public static void setShakePlayFlagResetTimer(Timer mShakePlayFlagResetTimer) {
        MediaActivity.mShakePlayFlagResetTimer = mShakePlayFlagResetTimer;
    }

    public static void clearCheckedBlePlayResetFlag() {
        mCheckedBlePlayResetFlag[0] = false;
        mCheckedBlePlayResetFlag[1] = false;
    }

    /**
     * This returns true only after both reset flags have been set. clearCheckedBlePlayResetFlag()
     * sets both back to false.
     */
    public static boolean checkBlePlayResetFlag() {
        return (mCheckedBlePlayResetFlag[0] && mCheckedBlePlayResetFlag[1]);
    }
}
