package com.lge.media.lgbluetoothremote2015;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.widget.Toast;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTDeviceInfo;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.device.audiolist.DeviceAudioListActivity;
import com.lge.media.lgbluetoothremote2015.device.contentsharing.ContentSharingDialog;
import com.lge.media.lgbluetoothremote2015.device.folderlist.DeviceFolderListActivity;
import com.lge.media.lgbluetoothremote2015.device.soundcapsule.SoundCapsuleDialog;
import com.lge.media.lgbluetoothremote2015.device.soundeffect.DeviceSoundEffectActivity;
import com.lge.media.lgbluetoothremote2015.navigationdrawer.NavigationDrawerFragment;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackFragment;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackService;
import com.lge.media.lgbluetoothremote2015.playlists.nowplaying.NowPlayingListActivity;
import com.lge.media.lgbluetoothremote2015.settings.update.UpdateDialog;
import com.lge.media.lgbluetoothremote2015.setup.steps.PairingFragment;
import com.lge.media.lgbluetoothremote2015.setup.steps.WizardTags;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.seismic.ShakeDetector;
import java.util.Set;

public class MediaActivity extends ActionBarActivity
                        implements NavigationDrawerFragment.NavigationDrawerCallbacks, ShakeDetector.Listener
{
    public NavigationDrawerFragment mNavigationDrawerFragment;
    protected SlidingUpPanelLayout  mSlidingUpPanelLayout = null;
    protected PlaybackFragment mPlaybackFragment = null;

    protected static BTControllerService mBtControllerService = null;

    // Launcher BT address
    protected String mLauncherBTAddress = null;

    protected static NfcAdapter mNfcAdapter = null;
    protected static PendingIntent mNfcPendingIntent = null;
    protected static boolean isInitProcess = false;
    protected static boolean mIsGoingToHome = false;

    protected SharedPreferences mPreferences = null;
    // Resume Dialog
    protected boolean mIsCheckedResumeDialog = false;

    /**
     * Static, so it holds only the activity currently between onResume and onPause, or null.
     */
    private static MediaActivity mCurrentResumeActivity = null;

    protected static Toast mToast = null;
    protected static boolean mIsNeedGoToNaviHome = false;


    private void readyMediaPlayServices() {
        // The fragment is told only when the playback service exists. mMediaPlayService is static
        // and shared by all MediaActivity instances.
        if (mPlaybackService != null) {
            setMediaPlayServices();
            if (mPlaybackFragment != null) {
                mPlaybackFragment.onReadyMediaPlayServices(mMediaPlayService);
            }
        }
    }

    protected static MediaPlayService mMediaPlayService;
    private static PlaybackService mPlaybackService;

    public void setMediaPlayServices() {
        if (mPlaybackService != null) {
            // mMediaPlayService is never set to null here. A null playback service leaves the
            // previous value in place.
            mMediaPlayService = mPlaybackService;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resume Dialog
        mCurrentResumeActivity = this;

        MediaApplication.onResumedActivity();

        // NFC
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            // Foreground dispatch must be enabled while resumed and disabled in onPause. Null
            // filters and tech lists send every tag to this activity.
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, null, null);
        }

        // SlidingUpPane(Playback fragment)
        if (mSlidingUpPanelLayout != null) {
            if (isSlidingUpPaneVisible()) {
                showSlidingUpPane();
            } else {
                hideSlidingUpPane();
            }
        }

        updateBluetoothBondedDeviceList();

        // Loading dialog (2: connecting)
        if (mBtControllerService != null && mBtControllerService.getConnectState() == 2 ||
                isInitProcess) {
            // The condition reads as (service present and state 2) or isInitProcess, because &&
            // binds tighter than ||. isInitProcess alone is enough to show the dialog even when
            // the service is null.
            showLoadingDialog();
        } else {
            closeLoadingDialog();
        }

        // LG Bluetooth device list for Navigation Drawer(refresh)
        updateNavigationDrawerItems();

        // Battery status
        updateBatteryLevel();

        // Go to navigation home if requested
        if (mIsNeedGoToNaviHome) {
            goToNaviHome();
        }

        // Check and show resume dialog after a short delay
        if (mBtControllerService != null && mBtControllerService.getBTAdapter() != null && mBtControllerService.getBTAdapter().isEnabled()) {
            // The 200 ms delay and the mIsCheckedResumeDialog flag keep the check to once per
            // resume. onPause clears the flag so the next resume checks again.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mIsCheckedResumeDialog) {
                        checkResumeDialog();
                    }
                }
            }, 200);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Resume Dialog
        mCurrentResumeActivity = null;

        MediaApplication.onPausedActivity();

        // NFC
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            // Pairs with the enableForegroundDispatch call in onResume. The adapter must be
            // disabled before the activity leaves the foreground.
            mNfcAdapter.disableForegroundDispatch(this);
        }

        // Cancel BT discovery
        if (mBtControllerService != null
                && mBtControllerService.getBTAdapter().isDiscovering()) {
            // Discovery is cancelled on pause, and the spinner is refreshed so it no longer shows
            // a search in progress.
            mBtControllerService.getBTAdapter().cancelDiscovery();
            updateDeviceListSpinnerItems();
        }

        // Dismiss dialogs that are still shown
        ContentSharingDialog contentSharingDialog = (ContentSharingDialog)getSupportFragmentManager().findFragmentByTag("content_sharing_dialog");
        if (contentSharingDialog != null) {
            // The isAdded check avoids dismissing a dialog fragment that is no longer attached.
            if (contentSharingDialog.isAdded()) contentSharingDialog.dismiss();
        }

        UpdateDialog updateDialog = (UpdateDialog)getSupportFragmentManager().findFragmentByTag("update_dialog");
        if (updateDialog != null) {
            if (updateDialog.isAdded()) updateDialog.dismiss();
        }

        SoundCapsuleDialog soundCapsuleDialog = (SoundCapsuleDialog)getSupportFragmentManager().findFragmentByTag("soundcapsule_dialog");
        if (soundCapsuleDialog != null) {
            if (soundCapsuleDialog.isAdded()) soundCapsuleDialog.dismiss();
        }

        // Resume Dialog
        mIsCheckedResumeDialog = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;

        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // Every key code is logged before dispatch, including keys that are consumed below.
        BTLogcat.getInstance().Log(1, "key code : " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Menu and media transport keys return true without reaching super, so the
                // framework never sees them here.
                break;
            default:
            {
                MediaPlayService mediaPlayService = getMediaPlayService();
                if (mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null) {
                    // While a device is connected, every key other than menu and media transport
                    // keys goes to the framework untouched. Only with no connected device do the
                    // volume keys drive the local player.
                    result = super.dispatchKeyEvent(event);
                    break;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    {
                        // Only ACTION_DOWN changes the volume and is consumed, so a held key steps
                        // once per repeat. ACTION_UP falls through to super.
                        if (action == KeyEvent.ACTION_DOWN) {
                            mediaPlayService.increaseVolume();

                            if (mPlaybackFragment != null) mPlaybackFragment.updateVolumeUI();
                            return result;
                        }
                        break;
                    }
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                    {
                        if (action == KeyEvent.ACTION_DOWN) {
                            mediaPlayService.decreaseVolume();

                            if (mPlaybackFragment != null) mPlaybackFragment.updateVolumeUI();
                            return result;
                        }
                        break;
                    }
                    default:
                        break;
                }
                result = super.dispatchKeyEvent(event);
                break;
            }
        }

        return result;
    }

    protected void updateBluetoothBondedDeviceList() {
        if (mNavigationDrawerFragment != null && mBtControllerService != null) {
            // The list is rebuilt from scratch on every call. The last connected device always
            // comes first, even if it is currently connected.
            mNavigationDrawerFragment.getBtDeviceList().clear();

            // Last connected device
            if (mBtControllerService != null && mBtControllerService.getLastConnectedDeviceAddress() != null
                    && mBtControllerService.getLastConnectedDeviceName() != null) {
                mNavigationDrawerFragment.getBtDeviceList().add(
                        new BTDeviceInfo(mBtControllerService.getLastConnectedDeviceName(),
                                mBtControllerService.getLastConnectedDeviceAddress(), true));
            }

            Set<BluetoothDevice> pairedDevices = mBtControllerService.getBTAdapter().getBondedDevices();
            if (pairedDevices.size() > 0) {
                // Only bonded devices whose name starts with "LG " are kept, which also drops
                // names shorter than three characters. The currently connected device is excluded
                // by address, compared case-insensitively.
                for (final BluetoothDevice device : pairedDevices) {
                    // We only show LG Speaker for searching devices.
                    if (device.getName() != null && device.getName().length() >= 3 &&
                            device.getName().substring(0, 3).equals("LG ") && mBtControllerService != null &&
                            (mBtControllerService.getConnectedDeviceInfo() == null ||
                            !mBtControllerService.getConnectedDeviceInfo().getAddress().equalsIgnoreCase(device.getAddress()))) {
                        // The duplicate check also covers the last connected entry. For example,
                        // with last device A and bonded "LG A" and "LG B", the list becomes
                        // [search item, A, B].
                        boolean dup = false;
                        for (int i = 0; i < mNavigationDrawerFragment.getBtDeviceList().size(); i++) {
                            if (mNavigationDrawerFragment.getBtDeviceList().get(i).getDeviceAddress().equalsIgnoreCase(device.getAddress())) {
                                dup = true;
                                break;
                            }
                        }

                        // Skip devices already in the list
                        if (!dup) {
                            mNavigationDrawerFragment.getBtDeviceList().add(new BTDeviceInfo(device.getName(), device.getAddress(), true));
                        }
                    }
                }
            }

            // Placeholder entries have a null address and false flag. The empty case gets only the
            // "no item" entry; otherwise the search entry is put at index 0.
            if (mNavigationDrawerFragment.getBtDeviceList().size() < 1) {
                // No Devices
                mNavigationDrawerFragment.getBtDeviceList().add(new BTDeviceInfo(getString(R.string.search_list_no_item), null, false));

            } else {
                // Add item for searching
                mNavigationDrawerFragment.getBtDeviceList().add(0, new BTDeviceInfo(getString(R.string.search_list_get_item), null, false));
            }

            updateDeviceListSpinnerItems();
        }
    }

    @Override
    public void onNavigationGoToHome() {
        // Uses type 101, the same default that onActivityResult applies when no drawer type is
        // returned.
        selectNavigationDrawerItem(101);

        mIsGoingToHome = false;
    }

    @Override
    public void onNavigationDrawerItemSelected(int type) {
        selectNavigationDrawerItem(type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 120) {
            if (resultCode == RESULT_OK) {
                if (data.getExtras().getBoolean("result_add_to_playlist", false)) {
                    mToast.setText(R.string.added_to_playlist);
                    mToast.show();
                }
            }
        } else if (requestCode == 5 && resultCode != RESULT_OK) {

            if (mNavigationDrawerFragment != null) {
                // A cancelled request 5 puts the drawer selection back to the item chosen before
                // it.
                mNavigationDrawerFragment.setPreviousItem();
            }
        } else {
            switch (requestCode) {
                case 19:
                {
                    final PairingFragment fragment = (PairingFragment) getSupportFragmentManager().findFragmentByTag(
                            getResources().getString(WizardTags.PAIRING.tag));
                    if (fragment != null) {
                        // When the pairing step is showing, it gets this result instead of this
                        // activity.
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                    // Launcher BT address
                    else if (resultCode == RESULT_OK) {
                        if (mBtControllerService != null) {
                            mBtControllerService.setLauncherBTAddress(mLauncherBTAddress);

                            // Cleared after it is handed to the service, so a later result cannot
                            // reuse the same launcher address.
                            mLauncherBTAddress = null;

                            mBtControllerService.autoBTLink();
                        }
                    }

                    // Check and show resume dialog after a short delay
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mIsCheckedResumeDialog) {
                                checkResumeDialog();
                            }
                        }
                    }, 200);
                    break;
                }
                case 20:
                {
                    if (resultCode == RESULT_OK) {
                        if (mNavigationDrawerFragment != null) {
                            // Restore the last connected device from preferences
                            if (mBtControllerService != null && (mBtControllerService.getLastConnectedDeviceName() == null ||
                                    mBtControllerService.getLastConnectedDeviceAddress() == null) && mBtControllerService.getConnectedDeviceInfo() == null &&
                                    mBtControllerService.getConnectState() != 2) {

                                // Restored only when the service has no last device, nothing is
                                // connected and the state is not 2. This keeps a live or pending
                                // connection from being overwritten.
                                mBtControllerService.setLastConnectedDeviceAddress(mPreferences.getString("last_deviceaddress", null));
                                mBtControllerService.setLastConnectedDeviceName(mPreferences.getString("last_devicename", null));
                            }

                            updateNavigationDrawerItems();
                        }
                    }
                    break;
                }
                case 21:
                {
                    if (resultCode == RESULT_OK) {
                        if (mNavigationDrawerFragment != null) {
                            if (mNavigationDrawerFragment.getLastSelectedDeviceName() != null &&
                                    mNavigationDrawerFragment.getLastSelectedDeviceAddress() != null &&
                                    mBtControllerService != null) {
                                // spp connect
                                mBtControllerService.setLastConnectedDeviceAddress(mNavigationDrawerFragment.getLastSelectedDeviceAddress());
                                mBtControllerService.setLastConnectedDeviceName(mNavigationDrawerFragment.getLastSelectedDeviceName());

                                // Discovery is stopped before the SPP connect, since an ongoing
                                // Bluetooth scan slows down connection attempts.
                                if (mBtControllerService.getBTAdapter().isDiscovering()) {
                                    mBtControllerService.getBTAdapter().cancelDiscovery();
                                }

                                mBtControllerService.getSppClient().connect(mNavigationDrawerFragment.getLastSelectedDeviceName(),
                                        mNavigationDrawerFragment.getLastSelectedDeviceAddress());
                            }
                        }
                    }
                    break;
                }
                default:
                {
                    if (data != null) {
                        switch (resultCode) {
                            case RESULT_OK: {
                                // Result codes 10 to 13 chain straight into another screen.
                                // RESULT_OK forwards a drawer item type, which defaults to 101.
                                int nextDrawerItem = data.getIntExtra("navigation_drawer_item_type", 101);
                                finishIfTypeChanged(nextDrawerItem, true);
                                break;
                            }
                            case 10:
                            {
                                Intent intent = new Intent(this, DeviceSoundEffectActivity.class);
                                startActivityForResult(intent, 12);
                                break;
                            }
                            case 11:
                            {
                                Intent intent = new Intent(this, NowPlayingListActivity.class);
                                startActivityForResult(intent, 8);
                                break;
                            }
                            case 12:
                            {
                                Intent intent = new Intent(this, DeviceAudioListActivity.class);
                                startActivityForResult(intent, 14);
                                break;
                            }
                            case 13:
                            {
                                Intent intent = new Intent(this, DeviceFolderListActivity.class);
                                startActivityForResult(intent, 14);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
        // Runs after every branch, so the drawer, spinner, playback controls and action bar all
        // reflect whatever the returned activity changed.
        updateNavigationDrawerItems();

        updateDeviceListSpinnerItems();

        if (mPlaybackFragment != null) {
            mPlaybackFragment.setFunctionUI();
            mPlaybackFragment.updateVolumeUI();
        }

        // Invalidate ActionBar items
        supportInvalidateOptionsMenu();
    }

    /**
     * Types below 50 are handled in this activity. Types of 50 and above are passed back to the
     * caller, which finishes this activity. With settingBackResult false, nothing happens unless
     * the drawer exists.
     */
    protected void finishIfTypeChanged(int nextDrawerItem, boolean settingBackResult) {
        if (settingBackResult || mNavigationDrawerFragment != null) {
            if (nextDrawerItem < 50) {
                selectNavigationDrawerItem(nextDrawerItem);
            } else {
                // Return the selected item type to the caller
                BTLogcat.getInstance().Log(0, "MediaActivity, finishIfTypeChanged() : " + this.getLocalClassName());
                // The launching intent is reused as the result, so the caller gets its original
                // extras plus the item type.
                Intent intent = getIntent();
                intent.putExtra("navigation_drawer_item_type", nextDrawerItem);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

}
