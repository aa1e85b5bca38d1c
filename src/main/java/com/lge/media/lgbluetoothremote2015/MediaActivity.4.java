package com.lge.media.lgbluetoothremote2015;

import android.app.NotificationManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTDeviceInfo;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.device.soundeffect.DeviceUserEqDialog;
import com.lge.media.lgbluetoothremote2015.navigationdrawer.NavigationDrawerFragment;
import com.lge.media.lgbluetoothremote2015.nfc.NFCManager;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackFragment;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackService;
import com.lge.media.lgbluetoothremote2015.search.MusicSearchActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.seismic.ShakeDetector;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

/**
 * Base activity for the app's screens. It binds the playback and Bluetooth controller services and
 * listens for Bluetooth broadcasts while started. State shared between screens is kept in static
 * fields, so it outlives any single activity instance.
 */
public class MediaActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, ShakeDetector.Listener {

    /************************************************
     *  Constants and Fields declaration
     ************************************************/
  protected static BTControllerService mBtControllerService = null;

  protected static MediaPlayService mMediaPlayService = null;

  private static PlaybackService mPlaybackService = null;

  protected String mLauncherBTAddress = null;

  protected BroadcastReceiver mBtDiscoveryReceiver;

  protected PlaybackFragment mPlaybackFragment;

  public NavigationDrawerFragment mNavigationDrawerFragment;
  protected CharSequence mTitle = "";

  protected SharedPreferences mPreferences = null;

  private ShakeDetector mShakeEventDetector = null;

  protected static NFCManager mNFCManager = null;

  protected static boolean isNeedGnRescan = false;
  protected static boolean isInitProcess = false;
  protected static boolean mForceToFinish = false;

  protected static NotificationManager mNotificationManager = null;
  private static boolean isNeedLocalPlay = false;
  protected static boolean mIsMusicFlowInBackGround = true;
  protected static Stack<Handler> mBtHandlerStack = new Stack<Handler>();
  /**
   * Keyed weakly by fragment, so an entry goes away once its fragment is garbage collected, even
   * if it never unregisters.
   */
  protected static WeakHashMap<Fragment, SlidingUpPanelLayout.PanelSlideListener> mPanelListeners = new WeakHashMap<>();

  protected static boolean mIsNeedBlePlay = false;
  protected static boolean mIsNeedShakePlay = false;

  protected static Timer mBlePlayFlagResetTimer = null;
  protected static Timer mShakePlayFlagResetTimer = null;

  /**
   * Retry budget for the A2DP reconnect made during BLE play. The count is reset on success and
   * when giving up.
   */
  public static int BLEPLAY_MAX_A2DP_CONNECT_RETRY_COUNT = 3;
  protected static int mBlePlayA2dpConnectRetryCount = 0;
  protected static String mBlePlayA2dpConnectAddress = null;


  /**
   * Null arguments are rejected. The first listener registered for a fragment is kept, and later
   * registrations for the same fragment are ignored rather than replacing it.
   */
  public void registerPlaybackPanelListener(Fragment fragment, SlidingUpPanelLayout.PanelSlideListener listener) {

    if (fragment == null || listener == null) {
      throw new IllegalArgumentException();
    }

    if (mPanelListeners.containsKey(fragment) == false) {
      mPanelListeners.put(fragment, listener);
    }
  }

  /**
   * A null fragment is rejected. An unknown fragment is a no-op.
   */
  public void unregisterPlaybackPanelListener(Fragment fragment) {

    if (fragment == null) {
      throw new IllegalArgumentException();
    }

    if (mPanelListeners.containsKey(fragment)) {
      mPanelListeners.remove(fragment);
    }

  }

  public static MediaPlayService getMediaPlayService() {
    return mMediaPlayService;
  }

  public static PlaybackService getPlaybackService() {
    return mPlaybackService;
  }

  public static BTControllerService getBtControllerService() {
    return mBtControllerService;
  }

  public void openFragment(int position) {

  }

    public void onSectionAttached(int index) {

    // Device function screens take the title of the connected device's current function;
    // the other sections use fixed titles.
    switch (index) {
      case 1: {

        // The title is left unchanged when no service or no connected device info is available.
        if (mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null) {
          mTitle = mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
        }
      }
      break;

      case 50: {
        mTitle = getString(R.string.sound_effect);
      }
      break;

      case 51: {
        mTitle = getString(R.string.navigation_led);
      }
      break;

      case 52: {
        mTitle = getString(R.string.dj_mode);
      }
      break;

      case 101: {
        mTitle = getString(R.string.navigation_home);
      }
      break;

      case 102: {
        mTitle = getString(R.string.navigation_my_phone);
      }
      break;

      case 103: {
        mTitle = getString(R.string.navigation_app);
      }
      break;

      case 104: {
        mTitle = getString(R.string.navigation_settings);
      }
      break;

      case 105: {
        mTitle = getString(R.string.navigation_mp3recording);
      }
      break;

      case 4:
      case 5:
      case 9:
      case 10:
      case 11: {
        if (mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null) {
          mTitle = mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
        }
      }
      break;
    }
  }

  /**
   * Returns false without inflating while the drawer is missing or open. True means the menu was
   * inflated.
   */
  protected boolean inflateOptionsMenu(int id, Menu menu) {

    if (mNavigationDrawerFragment == null || mNavigationDrawerFragment.isDrawerOpen()) {
      return false;
    } else {
      getMenuInflater().inflate(id, menu);
      return true;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {


    switch (item.getItemId()) {

      case android.R.id.home: {
        // MainActivity and SubActivity leave Up to the superclass. Every other screen treats Up as
        // Back.
        if (this instanceof MainActivity || this instanceof SubActivity) {
          return super.onOptionsItemSelected(item);
        } else {
          onBackPressed();
          return true;

        }
      }
      case R.id.media_search_menu_item: {
        Intent intent = new Intent(this, MusicSearchActivity.class);
        intent.putExtra("search_local", true);
        startActivityForResult(intent, 7);
        return true;
      }
      case R.id.user_eq_menu_item: {
        DeviceUserEqDialog fragment = DeviceUserEqDialog.newInstance(0);
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        // The target is looked up by tag, so it is null when no fragment with that tag is
        // attached.
        fragment.setTargetFragment(fragmentManager.findFragmentByTag("DeviceSoundEffectFragment"), 112);

        fragment.show(getSupportFragmentManager(), "usereq_dialog");

        return true;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    putIntentToTaskStackBuilder();
  }

  protected void bindServices() {
    BTLogcat.getInstance().Log(0, "***********************************************************************");
    BTLogcat.getInstance().Log(0, "MediaActivity : bindServices()");
    BTLogcat.getInstance().Log(0, "***********************************************************************");
    boolean result;

    // The service is started as well as bound, and only if binding succeeded. A started service
    // keeps running after unbindServices() in onStop until it is stopped.
    result = bindService(new Intent(this, PlaybackService.class), mPlaybackServiceConnection, BIND_AUTO_CREATE);
    if (result) {
      startService(new Intent(this, PlaybackService.class));
    }

    result = bindService(new Intent(this, BTControllerService.class), mBtControllerServiceConnection, BIND_AUTO_CREATE);
    if (result) {
      startService(new Intent(this, BTControllerService.class));
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    BTLogcat.getInstance().Log(0, "***********************************************************************");
    BTLogcat.getInstance().Log(0, "MediaActivity : onStart()");
    BTLogcat.getInstance().Log(0, "***********************************************************************");
    bindServices();

    // Paired with onStop, which shows the media notification once the app is no longer visible.
    if (mPlaybackService != null) {
      mPlaybackService.hideMediaNotification();
    }

    // The service field is static and may already be set from an earlier bind. This hands it to
    // the fragment right away.
    if (mMediaPlayService != null && mPlaybackFragment != null) {
      mPlaybackFragment.onReadyMediaPlayServices(mMediaPlayService);
    }

    // Drops any receiver left from an earlier start so only one is registered. Unregistering one
    // that was never registered throws IllegalArgumentException, which is caught here.
    if (mBtDiscoveryReceiver != null) {
      try {
        unregisterReceiver(mBtDiscoveryReceiver);
        mBtDiscoveryReceiver = null;
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
    }

    if (mBtDiscoveryReceiver == null) {

      mBtDiscoveryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();

          if (BluetoothDevice.ACTION_FOUND.equals(action)) {

            if (mNavigationDrawerFragment != null) {
              BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

              if (device.getName() != null) {
                // Only devices whose name starts with "LG " (three characters including the space)
                // are listed. The length check keeps substring() from throwing on shorter names.
                // Addresses already in the list are skipped.
                if (device.getName().length() >= 3 && device.getName().substring(0, 3).equals("LG ")) {
                  if (mNavigationDrawerFragment.isDuplicateDevice(device.getAddress()) != true) {
                    mNavigationDrawerFragment.getBtDeviceList().add(new BTDeviceInfo(device.getName(), device.getAddress(), false));

                    updateDeviceListSpinnerItems();
                  }
                }
              }
            }
          } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            updateBluetoothBondedDeviceList();
          } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            if (mBtControllerService != null && mBtControllerService.getBTAdapter().isDiscovering()) {
              mBtControllerService.getBTAdapter().cancelDiscovery();
            }

            updateDeviceListSpinnerItems();
          } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            updateDeviceListSpinnerItems();
          } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {

            if (mBtControllerService != null) {
              LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_soundcapsule_state_changed"));

              // Auto-connect SPP only when no device info is held, the connect state is not 2 and
              // initialisation is not running.
              if (mBtControllerService.getConnectedDeviceInfo() == null && mBtControllerService.getConnectState() != 2 && !isInitProcess) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);

                if (device != null && state == BluetoothProfile.STATE_CONNECTED) {
                  if (device.getName() != null && device.getName().length() >= 3 && device.getName().substring(0, 3).equals("LG ")) {
                    if (mBtControllerService.checkSppBlockList(device.getAddress()) != true) {

                      // Connect SPP to the newly connected A2DP device after a short delay
                      new CountDownTimer(100, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                          // The address and name are recorded before connecting. Any running
                          // discovery is cancelled because it slows down a connection attempt.
                          mBtControllerService.setLastConnectedDeviceAddress(device.getAddress());
                          mBtControllerService.setLastConnectedDeviceName(device.getName());

                          if (mBtControllerService.getBTAdapter().isDiscovering()) {
                            mBtControllerService.getBTAdapter().cancelDiscovery();
                          }

                          mBtControllerService.getSppClient().connect(device.getName(), device.getAddress());
                        }
                      }.start();
                    }
                  }
                }
              }

              // Runs for every A2DP change, independently of the SPP auto-connect above.
              if (mBtControllerService.getBluetoothA2dp() != null) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);

                if (state == BluetoothProfile.STATE_CONNECTED) {
                  BTLogcat.getInstance().Log(2, "a2dp connected device name : " + device.getName());
                  BTLogcat.getInstance().Log(2, "mIsNeedBlePlay : " + mIsNeedBlePlay);

                  if (mIsNeedBlePlay) {
                    // The loading dialog is closed only for the device BLE play asked for.
                    // Playback resumes at the saved track and position whichever device connected.
                    if (mBlePlayA2dpConnectAddress != null && mBlePlayA2dpConnectAddress.equalsIgnoreCase(device.getAddress())) {
                      closeLoadingDialog();
                    }

                    getMediaPlayService().play(MediaPlayService.getCurrentTrackIndex(), MediaPlayService.getCurrentPosition());

                    if (mBlePlayFlagResetTimer != null) {
                      mBlePlayFlagResetTimer.cancel();
                      mBlePlayFlagResetTimer = null;
                    }

                    // mIsNeedBlePlay stays true for 5000 ms after a connection, then the timer
                    // clears it. Any earlier timer is cancelled first, so only one reset is
                    // pending. The task runs on the Timer's own thread, not the main thread.
                    mBlePlayFlagResetTimer = new Timer();
                    TimerTask blePlayFlagReset = new TimerTask() {
                      @Override
                      public void run() {
                        mIsNeedBlePlay = false;
                        mBlePlayFlagResetTimer = null;
                        clearCheckedBlePlayResetFlag();
                      }
                    };
                    mBlePlayFlagResetTimer.schedule(blePlayFlagReset, 5000);

                    mBlePlayA2dpConnectAddress = null;
                    mBlePlayA2dpConnectRetryCount = 0;
                    mBtControllerService.setA2dpConnecting(false);
                  }
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                  BTLogcat.getInstance().Log(2, "a2dp disconnected device name : " + device.getName());
                  BTLogcat.getInstance().Log(2, "mIsNeedShakePlay : " + mIsNeedShakePlay);
                  Set<BluetoothDevice> pairedDevice = mBtControllerService.getBTAdapter().getBondedDevices();

                  if (mIsNeedBlePlay) {
                    if (mBlePlayA2dpConnectAddress != null && mBlePlayA2dpConnectAddress.equalsIgnoreCase(device.getAddress())) {

                      // Retries only while fewer than BLEPLAY_MAX_A2DP_CONNECT_RETRY_COUNT retries
                      // were made and the address is still bonded. With the maximum at 3, counts
                      // 0, 1 and 2 retry, and the fourth disconnect for that address gives up.
                      if (mBlePlayA2dpConnectRetryCount < BLEPLAY_MAX_A2DP_CONNECT_RETRY_COUNT && pairedDevice.size() > 0 && pairedDevice.contains(mBtControllerService.getBTAdapter().getRemoteDevice(mBlePlayA2dpConnectAddress))) {
                        BTLogcat.getInstance().Log(2, "a2dp connect fail, retry");
                        mBtControllerService.connectUsingBluetoothA2dp(getApplicationContext(), mBtControllerService.getBTAdapter().getRemoteDevice(mBlePlayA2dpConnectAddress));
                        mBlePlayA2dpConnectRetryCount++;
                      } else {
                        // Giving up clears all BLE play state. The seamless play service is
                        // stopped unless local play is needed.
                        closeLoadingDialog();
                        showConnectFailA2dpDialog(mBtControllerService.getBTAdapter().getRemoteDevice(mBlePlayA2dpConnectAddress).getName(), mBlePlayA2dpConnectAddress);

                        mBlePlayA2dpConnectRetryCount = 0;
                        mBlePlayA2dpConnectAddress = null;
                        mIsNeedBlePlay = false;
                        mBtControllerService.setA2dpConnecting(false);

                        if (isNeedLocalPlay() != true) {
                          MediaPlayService.stopBleSeamlessPlayService();
                        }
                      }
                    }
                  }

                  // With the shake flag set, a disconnect starts playback and keeps the flag for
                  // another 5000 ms. Otherwise playing audio is paused.
                  if (mIsNeedShakePlay) {
                    getMediaPlayService().play();

                    if (mShakePlayFlagResetTimer != null) {
                      mShakePlayFlagResetTimer.cancel();
                      mShakePlayFlagResetTimer = null;
                    }

                    mShakePlayFlagResetTimer = new Timer();
                    TimerTask shakePlayFlagReset = new TimerTask() {
                      @Override
                      public void run() {
                        mIsNeedShakePlay = false;
                        mShakePlayFlagResetTimer = null;
                      }
                    };
                    mShakePlayFlagResetTimer.schedule(shakePlayFlagReset, 5000);
                  } else {
                    if (getMediaPlayService().isPlaying()) {
                      getMediaPlayService().pause();
                    }
                  }

                  // A pending SPP connect timer takes priority: it is cleared and SPP reconnects
                  // to the last connected device at once. Otherwise a pending A2DP timer
                  // reconnects only while a BLE play address is still set.
                  if (mBtControllerService.getSppConnectTimer() != null) {
                    mBtControllerService.clearSppConnectTimer();
                    mBtControllerService.getSppClient().connect(mBtControllerService.getLastConnectedDeviceName(), mBtControllerService.getLastConnectedDeviceAddress());
                  } else {
                    if (mBtControllerService.getA2dpConnectTimer() != null && mBlePlayA2dpConnectAddress != null) {
                      mBtControllerService.clearA2dpConnectTimer();
                      mBtControllerService.connectUsingBluetoothA2dp(getApplicationContext(), mBtControllerService.getBTAdapter().getRemoteDevice(mBlePlayA2dpConnectAddress));
                    }
                  }

                  // Requires the drawer fragment to be added as well as the playback fragment to
                  // exist.
                  if (mPlaybackFragment != null && mNavigationDrawerFragment.isAdded()) {
                    mPlaybackFragment.setFunctionUI();
                  }
                }
              }
            }
          } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_bt_state_changed"));
          }
        }
      };

      // The A2DP connection action exists only from Honeycomb (API 11), so it is added to the
      // filter only there, matching the check in onReceive.
      IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
      filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
      filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
      filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
      filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
      }
      registerReceiver(mBtDiscoveryReceiver, filter);

      // While this receiver is registered, the service's background receiver is unregistered so
      // the foreground one handles these events.
      if (mBtControllerService != null) {
        mBtControllerService.unregisterBtDiscoveryBackgroundReceiver();
      }

      if (mShakeEventDetector != null) {

        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mShakeEventDetector.start(sensorManager);
      }

      if (isNeedLocalPlay()) {
        MediaPlayService.startBleSeamlessPlayService();

      }
    }

    // Runs only on the first start after coming from the background, because the flag is cleared
    // at the end of every onStart. The address comes from the "Mac" extra, then "nfc_mac_address",
    // then an NFC read of the intent.
    if (mIsMusicFlowInBackGround) {
      Intent intent = getIntent();

      if (intent != null) {
        if (intent.getExtras() != null) {
          if (intent.getStringExtra("Mac") != null) {
            mLauncherBTAddress = intent.getStringExtra("Mac");
          } else if (intent.getStringExtra("nfc_mac_address") != null) {
            mLauncherBTAddress = intent.getStringExtra("nfc_mac_address");
          }
        }

        if (mLauncherBTAddress == null) {
          mLauncherBTAddress = mNFCManager.readNFC(intent);
        }
      }

      // Nothing is linked until the terms are accepted. If Bluetooth is off, or the service is not
      // bound yet, the address stays in mLauncherBTAddress. It is cleared only after being handed
      // to the service.
      if (mPreferences.getBoolean("terms_of_use", false)) {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        if (btAdapter.isEnabled() != true) {
          Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
          startActivityForResult(enableBtIntent, 19);
        } else {
          if (mBtControllerService != null) {
            mBtControllerService.setLauncherBTAddress(mLauncherBTAddress);
            mLauncherBTAddress = null;

            mBtControllerService.autoBTLink();
          }
        }
      }
    }

    // Cleared on every start, so launch-address handling is skipped until something sets the flag
    // again.
    mIsMusicFlowInBackGround = false;
  }

  protected void unbindServices() {
    BTLogcat.getInstance().Log(0, "***********************************************************************");
    BTLogcat.getInstance().Log(0, "MediaActivity : unbindServices()");
    BTLogcat.getInstance().Log(0, "***********************************************************************");
    unbindService(mPlaybackServiceConnection);
    unbindService(mBtControllerServiceConnection);
  }

  @Override
  public void onStop() {
    BTLogcat.getInstance().Log(0, "***********************************************************************");
    BTLogcat.getInstance().Log(0, "MediaActivity : onStop()");
    BTLogcat.getInstance().Log(0, "***********************************************************************");
    // State is saved before the receiver is dropped and the services are unbound.
    if (mMediaPlayService != null) {
      mMediaPlayService.saveSharedPreferences();
    }

    if (mBtDiscoveryReceiver != null) {
      try {
        unregisterReceiver(mBtDiscoveryReceiver);
        mBtDiscoveryReceiver = null;
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
    }

    // On a normal stop the services are only unbound, and a notification is shown when the app has
    // left the foreground after setup and terms are done. On a forced finish both services are
    // released, queued handlers are dropped, and a rescan is requested for the next run.
    if (!mForceToFinish) {
      if (mMediaPlayService != null) {
        if (!MediaApplication.isVisible() && mPreferences.getBoolean("skip_setup_wizard", false) && mPreferences.getBoolean("terms_of_use", false)) {
          if (mBtControllerService != null) {
            mMediaPlayService.showMediaNotification(MediaActivity.this);
          }
        }
      }

      unbindServices();

      if (mNotificationManager != null && !MediaApplication.isVisible()) {
        mNotificationManager.cancel(3);
      }
    } else {
      unbindServices();

      mBtHandlerStack.clear();
      BTControllerService btControllerService = MediaActivity.getBtControllerService();

      if (btControllerService != null) {
        btControllerService.release();
      }

      PlaybackService playbackService = MediaActivity.getPlaybackService();

      if (playbackService != null) {
        playbackService.release();
      }

      isNeedGnRescan = true;
    }

    if (mShakeEventDetector != null) {
      mShakeEventDetector.stop();
    }

    // Stopped whenever the app is no longer visible. onStart restarts it only when local play is
    // needed.
    if (!MediaApplication.isVisible()) {
      MediaPlayService.stopBleSeamlessPlayService();
    }

    Toolbar toolbar = getToolbar();

    if (toolbar != null) {
      toolbar.hideOverflowMenu();
    }

    super.onStop();
  }

}
