package com.lge.media.lgbluetoothremote2015;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import com.lge.media.lgbluetoothremote2015.Utils.MemoryStatus;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCurationManager;
import com.lge.media.lgbluetoothremote2015.navigationdrawer.NavigationDrawerFragment;
import com.lge.media.lgbluetoothremote2015.settings.update.CdnVersionCheckThread;
import com.lge.media.lgbluetoothremote2015.settings.update.UpdateDialog;
import com.lge.media.lgbluetoothremote2015.settings.update.UpdateStatusInfo;
import com.squareup.seismic.ShakeDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MediaActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        ShakeDetector.Listener {
    public NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * These fields are static, so every MediaActivity subclass instance shares the service, timer,
     * receiver and function flags.
     */
    protected static BTControllerService mBtControllerService;
    protected static List<Track> localSongList = new ArrayList< Track >();
    protected static Timer mAppConnectResponseTimer;
    protected static String mNetworkReceiverRegisteredComponentName;
    protected static BroadcastReceiver mReceiver;
    protected static boolean isAppFunction = true;
    protected static boolean isDependentFunction = false;
    protected static boolean isInitProcess = false;
    protected static boolean mIsGoingToHome = false;
    private static boolean isNeedLocalPlay = false;
    protected static boolean mIsMusicCurationReceiver = false;



    protected SharedPreferences mPreferences = null;
    protected int mMainAppCommandType = -1;
    private AlertDialog mUpdateReadyDialog;
    protected MusicCurationManager mMusicCurationManager;
    protected byte mChangeTargetFunction;
    private CdnVersionCheckThread mCdnVersionCheckThread = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When the menu is not inflated here, fall back to the default menu handling.
        if(!inflateOptionsMenu(R.menu.ab_global, menu)) return super.onCreateOptionsMenu(menu);

        restoreActionBar();
        if (menu == null) return true;

        MenuItem search_item = menu.findItem(R.id.media_search_menu_item);
        MenuItem eq_item = menu.findItem(R.id.user_eq_menu_item);
        MenuItem djmix_item = menu.findItem(R.id.dj_mode_mix_on);

        // Item visibility depends on the drawer's selected type. EQ shows on type 50 and DJ mix on
        // type 52, each only when the connected device reports the matching special feature.
        // Search shows only on 101 and 102.
        switch (mNavigationDrawerFragment.getSelectedType()) {
            case 50:
                if (search_item != null) search_item.setVisible(false);
                if(mBtControllerService != null
                        && mBtControllerService.getConnectedDeviceInfo() != null
                        && mBtControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(0)
                        && eq_item != null) {
                    eq_item.setVisible(true);
                }
                if (djmix_item != null) djmix_item.setVisible(false);
                break;

            case 52:
                if (search_item != null) search_item.setVisible(false);
                if(eq_item != null) eq_item.setVisible(false);
                if(mBtControllerService != null
                    && mBtControllerService.getConnectedDeviceInfo() != null
                    && mBtControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)
                    && djmix_item != null) {
                    djmix_item.setVisible(true);
                }
                break;

            case 101:
            case 102:
                if (search_item != null) search_item.setVisible(true);
                if(eq_item != null) eq_item.setVisible(false);
                if(djmix_item != null) djmix_item.setVisible(false);
                break;

            default:
                if (search_item != null) search_item.setVisible(false);
                if(eq_item != null) eq_item.setVisible(false);
                if(djmix_item != null) djmix_item.setVisible(false);
                break;
        }

        // A dependent function is running: hide all menu items
        if (isDependentFunction && !isAppFunction) {
            if (search_item != null) {
                search_item.setVisible(false);
            }
            if(eq_item != null) eq_item.setVisible(false);
            if(djmix_item != null) djmix_item.setVisible(false);
        }

        // DJ mix is offered only in MainActivity, whatever the selected type.
        if(!(this instanceof MainActivity) && djmix_item != null) {
            djmix_item.setVisible(false);
        }

        return true;
    }

    public static Timer getAppConnectResponseTimer() {
        return mAppConnectResponseTimer;
    }

    public static void setAppConnectResponseTimer(Timer appConnectResponseTimer) {
        mAppConnectResponseTimer = appConnectResponseTimer;
    }

    /**
     * Cancels and clears the shared timer; calling it again with no timer does nothing.
     */
    public static void clearAppConnectResponseTimer() {
        if (mAppConnectResponseTimer != null) {
            mAppConnectResponseTimer.cancel();
            mAppConnectResponseTimer = null;
        }
    }

    /**
     * updateStep 0 restarts the CDN version check; updateStep 1 goes on to the memory check for
     * the emergency update.
     */
    private void showEmergencyUpdateNetworkCheckDialog(int emergency_update_step) {
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.network_check))
                .setMessage(getString(R.string.setup_network_connection_error_description))
                .setCancelable(false)
                .setPositiveButton(R.string.retry, null)
                .setNegativeButton(R.string.quit, null);

        final int updateStep = emergency_update_step;
        final AlertDialog dialog = builder.create();
        // Click listeners are attached in onShow because the buttons exist only once the dialog is
        // shown. Replacing the builder's handlers this way keeps the dialog open on Retry while
        // the network is still down.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isNetworkEnable()) {
                            switch (updateStep) {
                                case 0:
                                    if (isNetworkEnable()) {
                                        // The version check state is set to 1 before the check
                                        // thread starts.
                                        mBtControllerService.getConnectedDeviceInfo().setCdnVersionCheckState(1);
                                        mCdnVersionCheckThread = new CdnVersionCheckThread(getApplicationContext());
                                        mCdnVersionCheckThread.start();
                                        showLoadingDialog();
                                    }
                                    break;
                                case 1:
                                    // 20971520 bytes is 20 MiB (20 × 1048576), the free external
                                    // space required before the update may proceed.
                                    if (MemoryStatus.externalMemoryAvailable() && MemoryStatus.getAvailableExternalMemorySize() >= 20971520L){
                                        showEmergencyUpdateReadyDialog();
                                    } else {
                                        showEmergencyUpdateMemoryCheckDialog();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            dialog.dismiss();
                        }
                    }
                });
                Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Quit resets the SPP client before closing the dialog.
                        mBtControllerService.getSppClient().init();
                        dialog.dismiss();
                    }
                });
            }
        });

        dialog.show();
    }

    private void showEmergencyUpdateMemoryCheckDialog(){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.memory_check_dialog_title))
                .setMessage(getString(R.string.memory_check_dialog_content)+
                        "\n\n" + getString(R.string.memory_check_dialog_space))
                .setCancelable(false)
                .setPositiveButton(R.string.retry, null)
                .setNegativeButton(R.string.quit, null);

        final AlertDialog dialog = builder.create();
        // Listeners are set in onShow for the same reason as the network dialog: Retry closes the
        // dialog only when its branch runs.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!MemoryStatus.externalMemoryAvailable() || MemoryStatus.getAvailableExternalMemorySize() < 20971520L) {
                            if (!isNetworkEnable() ) {
                                showEmergencyUpdateNetworkCheckDialog(1);
                            } else {
                                showEmergencyUpdateReadyDialog();
                            }
                            dialog.dismiss();
                        }
                    }
                });
                Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mBtControllerService.getSppClient().init();
                        dialog.dismiss();
                    }
                });
            }
        });

        dialog.show();
    }

    private void showContentSharingMemoryCheckDialog(int required){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.memory_check_dialog_title))
                .setMessage(getString(R.string.memory_check_dialog_content)+
                        "\n\n" + getString(R.string.contentsharing_memory_space, (int) ((required / 1048576.0) + 0.5)))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * OK moves on to the update ready dialog; Cancel resets the SPP client.
     */
    private void showEmergencyUpdateReadyDialog() {
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.update_failed))
                .setMessage(getString(R.string.emergency_update_text))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showUpdateReadyDialog();
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mBtControllerService.getSppClient().init();
                        dialogInterface.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Offers only Quit, which resets the SPP client.
     */
    private void showNoEmergencyFirmwareDialog() {
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.update_failed))
                .setMessage(getString(R.string.emergency_update_text))
                .setCancelable(false)
                .setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mBtControllerService.getSppClient().init();
                        dialogInterface.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the loading dialog, then sends the app connect request once per second on a timer
     * thread. Five requests go out, at about 0, 1, 2, 3 and 4 seconds; the sixth tick, at about 5
     * seconds, gives up.
     */
    protected void sendMessageForAppConnectInfo() {
        showLoadingDialog();
        TimerTask sendRequest = new TimerTask() {
            int retryCount = 0;

            @Override
            public void run() {
                if (mBtControllerService != null) {
                    try {
                        // retryCount counts requests already sent, so giving up starts once it has
                        // passed 4.
                        if (retryCount > 4) {
                            // Cancelling from inside the task lets this run finish but stops later
                            // ticks, so the give-up path runs once.
                            clearAppConnectResponseTimer();

                            BTLogcat.getInstance().Log(1, "App Connect Info : NO RESPONSE");
                            // On no response the profile call runs and the SPP client is reset
                            // before the UI is told.
                            mBtControllerService.bluetoothProfileManagement(0, 255, 0);
                            mBtControllerService.getSppClient().init();
                            // This runs on the Timer thread, so UI work is handed to mHandler as
                            // message 52, carrying the last device's name and address.
                            Message uiMsg = mHandler.obtainMessage(52);

                            Bundle bundle = new Bundle();
                            bundle.putString("last_devicename", mBtControllerService.getLastConnectedDeviceName());
                            bundle.putString("last_deviceaddress", mBtControllerService.getLastConnectedDeviceAddress());
                            uiMsg.setData(bundle);
                            mHandler.sendMessage(uiMsg);
                        } else {
                            retryCount++;
                            // Payload is 7 bytes: byte 0 is always 1 and bytes 1 to 6 hold the
                            // local adapter address.
                            byte bdData[] = new byte[7];
                            bdData[0] = 1;

                            // Pack the local Bluetooth address ("XX:XX:...") into six bytes
                            int indexI = 0;
                            // Each pair sits at indexI and indexI + 1; stepping by 3 skips the ':'
                            // separators. Only digits and upper-case A to F are mapped. Example:
                            // "AB" gives (10 << 4) + 11 = 0xAB.
                            for (int i = 0; i < 6; i++) {
                                if (mBtControllerService.getBTAdapter().getAddress().charAt(indexI) >= '0' && mBtControllerService.getBTAdapter().getAddress().charAt(indexI) <= '9') {
                                    // The shift can land outside the signed byte range ('A' gives
                                    // 160), but the cast keeps the low 8 bits, so 0xA0 plus 0x0B
                                    // still yields 0xAB.
                                    bdData[i + 1] = (byte) ((byte) (mBtControllerService.getBTAdapter().getAddress().charAt(indexI) - '0') << 4);
                                } else {
                                    bdData[i + 1] = (byte) ((byte) (mBtControllerService.getBTAdapter().getAddress().charAt(indexI) - 'A' + 10) << 4);
                                }
                                if (mBtControllerService.getBTAdapter().getAddress().charAt(indexI + 1) >= '0' && mBtControllerService.getBTAdapter().getAddress().charAt(indexI + 1) <= '9') {
                                    bdData[i + 1] += (byte) (mBtControllerService.getBTAdapter().getAddress().charAt(indexI + 1) - '0');
                                } else {
                                    bdData[i + 1] += (byte) (mBtControllerService.getBTAdapter().getAddress().charAt(indexI + 1) - 'A' + 10);
                                }
                                indexI += 3;
                            }

                            mBtControllerService.SendMessage(
                                    0,
                                    20,
                                    7,
                                    bdData);
                        }
                    } catch(NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Cancel any earlier loop first so only one timer ever sends connect requests.
        clearAppConnectResponseTimer();
        setAppConnectResponseTimer(new Timer());
        getAppConnectResponseTimer().schedule(sendRequest, 0, 1000);
    }

    public static boolean isNeedLocalPlay() {
        return isNeedLocalPlay;
    }

    public static void setNeedLocalPlay(boolean isNeedLocalPlay) {
        MediaActivity.isNeedLocalPlay = isNeedLocalPlay;
    }

    public static boolean isInitProcess() {
        return isInitProcess;
    }

    /**
     * Does nothing without the drawer. Otherwise it resets the flags so the menu goes back to
     * app-function items.
     */
    public void goToNaviHome() {
        if (mNavigationDrawerFragment != null){
            mIsGoingToHome = true;
            mNavigationDrawerFragment.goToNaviHome();
            MediaActivity.isAppFunction = true;
            MediaActivity.isDependentFunction = false;
        }
    }

    public static List<Track> getLocalSongList() {
        return localSongList;
    }

    /**
     * Deletes depth first so each directory is already emptied when its own delete runs;
     * File.delete does not remove a non-empty directory.
     */
    private void deleteDir(String dirName) {
        File dir1 = new File(dirName);
        if (dir1.exists()) {
            File[] childFiles = dir1.listFiles();

            if (childFiles.length > 0) {
                for (File fileTemp : childFiles) {
                    if (fileTemp.isDirectory()) {
                        deleteDir(fileTemp.getAbsolutePath());
                    } else {
                        fileTemp.delete();
                    }
                }
            }
            dir1.delete();
        }
    }

    private void showUpdateReadyDialog() {
        // Guards against stacking a second update dialog; the dismiss listener clears the field so
        // a later call can show it again.
        if(mUpdateReadyDialog == null || !mUpdateReadyDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.update))
                    .setMessage(getString(R.string.update_ready_text1) + "\n" +
                            getString(R.string.update_ready_text2) + "\n" +
                            getString(R.string.update_ready_text3) +
                            "\n\n" + getString(R.string.update_ready_text5) +
                            "\n\n" + getString(R.string.update_ready_text4))
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // With no service or no connected device, OK only closes the dialog.
                            if (mBtControllerService != null
                                    && mBtControllerService.getConnectedDeviceInfo() != null) {

                                // Network is checked before memory; each failure opens its own
                                // retry dialog.
                                if (!isNetworkEnable()) {
                                    showEmergencyUpdateNetworkCheckDialog(1);
                                } else {
                                    if (MemoryStatus.externalMemoryAvailable() && MemoryStatus.getAvailableExternalMemorySize() >= 20971520L) {
                                        if (mBtControllerService.getConnectedDeviceInfo().isMainApp()) {
                                            // The main-app path resets the update status and
                                            // replaces any earlier download-start timer. The old
                                            // one is cancelled first so only one timer keeps
                                            // resending.
                                            mBtControllerService.setUpdateStatusInfo(new UpdateStatusInfo(0));
                                            if(mBtControllerService.getConnectedDeviceInfo().getSendCdnDownloadStartCommandTimer() != null) {
                                                mBtControllerService.getConnectedDeviceInfo().getSendCdnDownloadStartCommandTimer().cancel();
                                                mBtControllerService.getConnectedDeviceInfo().setSendCdnDownloadStartCommandTimer(null);
                                            }

                                            mBtControllerService.getConnectedDeviceInfo().setSendCdnDownloadStartCommandTimer(new Timer());
                                            // Sends the download start command now and every 30
                                            // seconds, but only while the status is
                                            // CDN_DOWNLOADING; other states leave the timer idle.
                                            mBtControllerService.getConnectedDeviceInfo().getSendCdnDownloadStartCommandTimer().schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    if (mBtControllerService != null &&
                                                            mBtControllerService.getConnectedDeviceInfo() != null &&
                                                            mBtControllerService.getUpdateStatusInfo() != null &&
                                                            mBtControllerService.getUpdateStatusInfo().getStatus() == UpdateStatusInfo.Status.CDN_DOWNLOADING) {
                                                        mBtControllerService.SendMessage(12, 2, 0);
                                                    }
                                                }
                                            }, 0, 30000);

                                            UpdateDialog dialogFragment = UpdateDialog.newInstance();
                                            // The "update_dialog" tag is how the connectivity
                                            // receiver finds this dialog to refresh it.
                                            dialogFragment.show(getSupportFragmentManager(), "update_dialog");
                                        } else {
                                            // Not in the main app: command type 0 is recorded,
                                            // then the connect request loop starts.
                                            mMainAppCommandType = 0;
                                            sendMessageForAppConnectInfo();
                                        }
                                    } else {
                                        showEmergencyUpdateMemoryCheckDialog();
                                    }
                                }
                            }

                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mBtControllerService.getSppClient().init();
                            dialog.dismiss();
                        }
                    });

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

    public void setChangeTargetFunction(byte targetFunction) {
        mChangeTargetFunction = targetFunction;
    }

    public void setMainAppCommandType(int commandType) {
        mMainAppCommandType = commandType;
    }

    /**
     * Runs only once terms of use are accepted. commit() writes the preference before the manager
     * is re-enabled.
     */
    public void performMusicCurationManagerInit() {
        BTLogcat.getInstance().Log(1, "performMusicCurationManagerInit");
        if (mPreferences.getBoolean("terms_of_use", false)) {
            mPreferences.edit().putBoolean("is_gn_not_use", false).commit();

            mMusicCurationManager.setNotUse(false);
            // A search already in progress is flagged to cancel rather than left running.
            if (mMusicCurationManager.isSearching()) {
                mMusicCurationManager.setMusicIdSearchCancel(true);
            }

            mIsMusicCurationReceiver = false;
            resetMusicCurationConnectivityReceiver();
        }
    }

    /**
     * The receiver is static and shared. A new one is registered only when none exists or the
     * current one belongs to music curation, so an existing connectivity receiver is kept.
     */
    public void resetConnectivityReceiver() {
        if (mReceiver == null || mIsMusicCurationReceiver) {
            // Replace any receiver registered for music curation with this one
            mIsMusicCurationReceiver = false;

            if (mReceiver != null) {
                try {
                    // unregisterReceiver throws IllegalArgumentException for a receiver not
                    // registered on this context; the error is logged and the field is overwritten
                    // below.
                    unregisterReceiver(mReceiver);
                    mReceiver = null;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            IntentFilter wFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    String action = intent.getAction();

                    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                        ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                        if ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected())) {
                            try {
                                // On connect, message 64 is posted only when the version check
                                // state is 3, all firmware info entries have arrived and the
                                // device is not in emergency mode.
                                if (mBtControllerService != null
                                        && mBtControllerService.getConnectedDeviceInfo() != null
                                        && mBtControllerService.getConnectedDeviceInfo().getCdnVersionCheckState() == 3
                                        && (mBtControllerService.getConnectedDeviceInfo().getReceivedDeviceFirmwareInfoCnt()
                                        == mBtControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfoListSize())
                                        && (!mBtControllerService.getConnectedDeviceInfo().isEmerencyMode()
                                )) {
                                    Message uiMsg = mHandler.obtainMessage(64);
                                    mHandler.sendMessage(uiMsg);
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }

                        else {
                            //update check
                            if(mBtControllerService != null
                                    && mBtControllerService.getUpdateStatusInfo() != null
                                    && mBtControllerService.getUpdateStatusInfo().getStatus() == UpdateStatusInfo.Status.CDN_DOWNLOADING) {
                                // Losing every network during a CDN download marks it failed. The
                                // update dialog is refreshed only if it is attached, since
                                // updateView would act on a detached fragment.
                                mBtControllerService.getUpdateStatusInfo().setStatus(UpdateStatusInfo.Status.CDN_FAILED);
                                UpdateDialog dialog = (UpdateDialog) getSupportFragmentManager().findFragmentByTag("update_dialog");
                                if (dialog != null && dialog.isAdded()) {
                                    dialog.updateView();
                                }
                            }
                        }
                    }
                }
            };
            registerReceiver(mReceiver, wFilter);
            // Records which activity registered the shared receiver.
            mNetworkReceiverRegisteredComponentName = getComponentName().toString();
        }
    }

}
