/*
 * Keeps one Bluetooth speaker link alive as a bound Android service that owns the SPP client and
 * server, the OPP file transfer and RFCOMM listener, the A2DP profile proxy, a partial wake lock
 * and the firmware-over-SPP sender. Those components are handed mHandler, which updates the shared
 * ConnectedDeviceInfo and the local playback state and then forwards each message to pHandler, the
 * UI handler set through setHandler or setHandlerStack. On creation it loads a persisted block
 * list of addresses and, once terms of use are accepted, tries to reconnect: first to an
 * A2DP-connected device whose name has a fixed three-character prefix, otherwise to a
 * launcher-supplied or saved address. A media-store observer and a mount receiver feed onChange,
 * which debounces rescans and view refreshes through small task lists run on Timer threads.
 * connectedDeviceInfo is created on the connect message and cleared on disconnect or
 * stopBtProcess, and each SendMessage overload drops its command while it is null.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.controller;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaApplication;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.CoverArt;
import com.lge.media.lgbluetoothremote2015.Utils.UriObserver;
import com.lge.media.lgbluetoothremote2015.bluetooth.opp.BluetoothFileTransfer;
import com.lge.media.lgbluetoothremote2015.bluetooth.opp.BluetoothOppBatch;
import com.lge.media.lgbluetoothremote2015.bluetooth.opp.BluetoothOppRfcommListener;
import com.lge.media.lgbluetoothremote2015.bluetooth.spp.SendFirmwareBySppThread;
import com.lge.media.lgbluetoothremote2015.bluetooth.spp.SppClient;
import com.lge.media.lgbluetoothremote2015.bluetooth.spp.SppServer;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.device.FileSendStatusInfo;
import com.lge.media.lgbluetoothremote2015.device.ledpattern.DeviceLedPatternInfo;
import com.lge.media.lgbluetoothremote2015.device.soundeffect.DeviceSoundEffectInfo;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCurationManager;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackService;
import com.lge.media.lgbluetoothremote2015.settings.update.CdnDownloadThread;
import com.lge.media.lgbluetoothremote2015.settings.update.UpdateStatusInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements UriObserver.OnChangeListener so the audio media-store observer created in onCreate,
 * and the mount receiver, can both call onChange on this instance.
 */
public final class BTControllerService extends Service implements UriObserver.OnChangeListener {

	/** 주요 메시지 **/
	public static final int MESSAGE_DEVICE_CONNECTED = 50;
	/**
	 * Message codes share one namespace between mHandler and the UI handler, because mHandler
	 * forwards most codes unchanged and its default branch forwards any code it does not know. A
	 * new code must therefore differ from every value below, including the OPP and state groups.
	 */
	public static final int MESSAGE_DEVICE_DISCONNECTED = 51;
	public static final int MESSAGE_DEVICE_CONNECT_FAILED = 52;
	public static final int MESSAGE_DEVICE_CONNECT_INIT_PROCESS_COMPLETE = 53;

	/** SPP 수신 메시지 **/
	public static final int MESSAGE_RECEIVED_SUPPORTED_MODE_INFO = 54;
	public static final int MESSAGE_RECEIVED_SUPPORTED_FEATURE_INFO = 55;
	public static final int MESSAGE_RECEIVED_VOLUME_CONTROL = 56;
	public static final int MESSAGE_RECEIVED_CURRENT_MODE = 57;
	public static final int MESSAGE_RECEIVED_REPEAT_MODE = 58;
	public static final int MESSAGE_RECEIVED_MEDIA_PLAY_INFO = 59;
	public static final int MESSAGE_RECEIVED_MEDIA_PLAY_STATE = 60;
	public static final int MESSAGE_RECEIVED_RADIO_PLAY_INFO = 61;
	public static final int MESSAGE_RECEIVED_MEDIA_LIST_INFO = 62;
	public static final int MESSAGE_RECEIVED_SOUND_EFFECT_INFO = 63;
	public static final int MESSAGE_RECEIVED_ALARM_INFO = 64;
	public static final int MESSAGE_RECEIVED_SLEEP_INFO = 65;
	public static final int MESSAGE_RECEIVED_FIRMWARE_INFO = 66;
	public static final int MESSAGE_UPDATE_CDN_FIRMWARE_INFO = 67;
	public static final int MESSAGE_UPDATE_CDN_DOWNLOAD_STATE = 68;
	public static final int MESSAGE_RECEIVED_SETTING_INFO = 69;
	public static final int MESSAGE_RECEIVED_FILE_COPY_INFO = 70;
	public static final int MESSAGE_RECEIVED_RECORDING_INFO = 71;
	public static final int MESSAGE_RECEIVED_TWS_INFO = 72;
	public static final int MESSAGE_RECEIVED_DJ_MODE_INFO = 73;
	public static final int MESSAGE_TOAST = 74;
	public static final int MESSAGE_DEVICE_CONNECTING = 75;
	public static final int MESSAGE_RECEIVED_CONTENT_SHARING = 76;
	public static final int MESSAGE_RECEIVED_APP_CONNECT_INFO = 77;

	public static final int MESSAGE_UPDATE_OPP_READY = 78;
	public static final int MESSAGE_UPDATE_OPP_COMPLETE = 79;

	public static final int MESSAGE_UPDATE_FLASHING_CHECK = 80;
	public static final int MESSAGE_UPDATE_COMPLETE = 81;
	public static final int MESSAGE_SET_BATTERY_LEVEL = 82;
	public static final int MESSAGE_EMERGENCY_UPDATE = 83;
	public static final int MESSAGE_BLUETOOTH_PLAYBACK_CONTROL = 84;
	public static final int MESSAGE_RECEIVED_LED_PATTERN_INFO = 86;
	public static final int MESSAGE_RECEIVED_UPDATE_STATE = 87;
	public static final int MESSAGE_EMERGENCY_NO_FIRMWARE = 88;
  /**
   * Never reaches the UI under this code: mHandler re-posts it as MESSAGE_RECEIVED_MEDIA_PLAY_INFO
   * with the same arguments, object and Bundle.
   */
  public static final int MESSAGE_RECEIVED_ELAPSED_TIME = 89;
	/**
	 * Posted two ways: connectUsingBluetoothA2dp sends it straight to the UI, while a copy
	 * arriving on mHandler first stops the BLE seamless play service and is then forwarded.
	 */
	public static final int MESSAGE_A2DP_CONNECTING = 90;

	public static final int MESSAGE_FILE_SEND_TO_SPEAKER_READY = 91;
	public static final int MESSAGE_FILE_SEND_TO_SPEAKER_UPDATE_STATUS = 92;
	public static final int MESSAGE_FILE_DELETE_UPDATE_VIEW = 93;
	public static final int MESSAGE_UPDATE_SOUNDCAPSULE_STATE = 94;
	/**
	 * SPP_READY and SPP_TRANSFER_END_CHECK drive the firmware image chain in mHandler; arg1 of
	 * both must equal the firmware type of the image at the current BTSendFirmwareIndex, or the
	 * step is not taken.
	 */
	public static final int MESSAGE_UPDATE_SPP_READY = 95;
	public static final int MESSAGE_UPDATE_SPP_TRANSFER_END_CHECK = 96;
	public static final int MESSAGE_SPP_DATA_PACKET_ACK = 97;

	/** BLUETOOTH OPP **/
	public static final int MESSAGE_BLUETOOTH_SEND_PACKET = 100;
	/**
	 * SEND_FIRST_PACKET sets the flag that stopBTTransfer requires, and SEND_COMPLETE and
	 * SEND_FAIL clear both that flag and bluetoothFileTransfer, which lets a new transfer start.
	 */
	public static final int MESSAGE_BLUETOOTH_SEND_FIRST_PACKET = 101;
	public static final int MESSAGE_BLUETOOTH_SEND_COMPLETE = 102;
	public static final int MESSAGE_BLUETOOTH_SEND_FAIL = 103;
	public static final int MESSAGE_BLUETOOTH_RECEIVE_PACKET = 104;
	public static final int MESSAGE_BLUETOOTH_RECEIVE_COMPLETE = 105;
	public static final int MESSAGE_BLUETOOTH_RECEIVE_FAIL = 106;

	/** STATE **/
	public static final int STATE_NONE = 0;
	/**
	 * getConnectState reports STATE_NONE when sppClient is null; the reconnect paths test for
	 * STATE_CONNECTING so they never start a second connect while one is running.
	 */
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	/** PUBLIC DATA **/
	public static final String SUPPORTED_MODE_DATA_KEY = "supported_mode_data";

	/**
	 * Bundle keys: CONNECTED_DEVICE_NAME_KEY and CONNECTED_DEVICE_ADDR_KEY must both be present in
	 * a MESSAGE_DEVICE_CONNECTED Bundle, or no ConnectedDeviceInfo is built for that connection.
	 */
	public static final String INPUT_BUFFER_DATA_KEY = "input_buffer_data";
	public static final String INPUT_BUFFER_SIZE_KEY = "input_buffer_size";

	public static final String FILE_COPY_STATE_KEY = "file_copy_state";
	public static final String FILE_COPY_PROGRESS_KEY = "file_copy_progress";
	public static final String FILE_COPY_INDEX_STRING_KEY = "file_copy_index_string";
	public static final String CONNECTED_DEVICE_NAME_KEY = "connect_device_name";
	public static final String CONNECTED_DEVICE_ADDR_KEY = "connect_device_addr";

	/** SPP 차단 목록 **/
	private static final String KEY_SPPBLOCK_LIST_ITEM_ADDR = "key_sppblock_list_item_addr";
	/**
	 * Each block-list slot is stored as two preference keys with the slot index appended, for
	 * example the address key plus 0 for the newest entry. MAX_SPPBLOCK_LIST bounds both the list
	 * size and the slots read back by loadSppBlockList.
	 */
	private static final String KEY_SPPBLOCK_LIST_ITEM_TIME = "key_sppblock_list_item_time";
	private static final int MAX_SPPBLOCK_LIST = 10;

	public static BTControllerService	mInstance			= null;
	private static boolean							mBound				= false;
	/**
	 * Not reference counted, so a single release drops the lock however many acquire calls came
	 * before it; it is acquired without timeout on connect and released on disconnect and in
	 * onDestroy.
	 */
	private PowerManager.WakeLock				mWakeLock			= null; // CPU 락
	private SharedPreferences						mPreferences		= null; // 프리페런스
	private BluetoothAdapter						mBTAdapter			= null; // 블루투스 어댑터
	/**
	 * Volatile because stopBTTransfer reads and clears it on a worker thread while mHandler clears
	 * it on the main looper. Both startBTTransfer overloads do nothing while it is set, so only
	 * one transfer exists at a time.
	 */
	private volatile BluetoothFileTransfer			bluetoothFileTransfer		= null;
	private String									mA2dpAddress		= null;
	private String									mA2dpName			= null;
	/**
	 * Consumed once: lastDeviceConnect reads it and then clears it, and the A2DP callback in
	 * autoBTLink clears it whenever some A2DP device is already connected.
	 */
	private String									mLauncherBTAddress	= null;	// NFC로 처음 실행되었을 경우의 Address

	private UriObserver								mUriObserver;

	private BroadcastReceiver						mMediaScanReceiver;
	private BroadcastReceiver						mBtDiscoveryBackgroundReceiver;

	/**
	 * Destination of sendMessageToUI; while null every UI message is dropped. clearHandlerStack
	 * points it at mEmptyHandler instead of null.
	 */
	private Handler									pHandler			= null;
	/**
	 * Private copy of the caller's handler stack; only its top element is used, as pHandler.
	 */
	private Stack<Handler>							mHandlerStack	= new Stack<Handler>();
	
	/**
	 * Set only after the first OPP packet is confirmed; stopBTTransfer stops nothing until it is
	 * true.
	 */
	private volatile boolean isSuccessSendOppFirstPacket = false;

	private int										sppConnectionType	= 0;

	/**
	 * mIsFirstConnect starts true and is reset to true on every disconnect, so the first mode
	 * report of each connection delays the local pause by 3 s through this timer, while later
	 * reports pause at once.
	 */
	private Timer																		mFirstConnectBtPauseTimer	= null;
	private boolean																		mIsFirstConnect			= true;

	private BTControllerServiceBinder					mBinder = new BTControllerServiceBinder(this);

	/**
	 * Filled only in the A2DP service callback and only while the app is visible; onDestroy closes
	 * it, and lastDeviceConnect uses it to prefer currently connected A2DP devices.
	 */
	private BluetoothA2dp																mBluetoothA2dp		= null; 
	/**
	 * Set by setNfcStart or setLauncherBTAddress and cleared on disconnect, on connect failure and
	 * when the init process completes; lastDeviceConnect reads it only when no new connect is
	 * started.
	 */
	private boolean																		mIsNfcStart			= false;

	/**
	 * Returned by onBind; getService hands bound clients in the same process a direct reference to
	 * this running instance.
	 */
	public class BTControllerServiceBinder extends Binder {
		private BTControllerService			mService;

		public BTControllerServiceBinder(BTControllerService service) {
			mService = service;
		}

		public BTControllerService getService() {
			return mService;
		}
	}

	/**
	 * Order matters: the wake lock, preferences, SPP client and server and RFCOMM listener all
	 * exist, sharing mHandler, before anything can connect. The block list is loaded before
	 * autoBTLink, and autoBTLink runs only after terms of use were accepted, because it calls
	 * sppClient and checkSppBlockList.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		BTLogcat.getInstance().Log(0, "***********************************************************************");
		BTLogcat.getInstance().Log(0, "BTControllerService : onCreate()");
		BTLogcat.getInstance().Log(0, "***********************************************************************");

		// CPU Lock 생성
		initWakeLock();

		// 초기화
		mPreferences = getApplicationContext().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
		mBTAdapter = BluetoothAdapter.getDefaultAdapter();
		sppClient = new SppClient(mHandler, this);
		sppClient.init();
		sppServer = new SppServer(mHandler, this);
		oppRfcommListener = new BluetoothOppRfcommListener(mBTAdapter, getApplicationContext());		

		// 미디어 플레이어 접근을 위해 PlaybackService 인스턴스화
		playbackService = MediaActivity.getPlaybackService();

		// 인덱싱 관련 UriObserver 및 MediaScanReceiver
		mUriObserver = UriObserver.getInstance(getContentResolver(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, this);
		// If a receiver is somehow still registered it is removed first, so the mount broadcast is
		// never registered twice. When unregistering throws IllegalArgumentException the field
		// stays non-null and the following block does not register a new receiver.
		if (mMediaScanReceiver != null) {
			try {
				unregisterReceiver(mMediaScanReceiver);
				mMediaScanReceiver = null;
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
		if (mMediaScanReceiver == null) {
			mMediaScanReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// A mount runs the same debounced rescan and view refresh as a media-store
					// change, through onChange; an unmount is only logged.
					if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
						BTLogcat.getInstance().Log(1, "ACTION_MEDIA_MOUNTED");
						onChange();
					} else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)) {
						BTLogcat.getInstance().Log(1, "ACTION_MEDIA_UNMOUNTED");
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			registerReceiver(mMediaScanReceiver, intentFilter);
		}
		
		// Both the A2DP check and lastDeviceConnect consult checkSppBlockList, so the list must be
		// in memory before autoBTLink runs below.
		loadSppBlockList();
		clearSppConnectTimer();
		clearA2dpConnectTimer();
		
		// 이용약관 동의를 받고 SPP Connection
		if (mPreferences.getBoolean("terms_of_use", false)) {

			// 이전에 연결되었던 장치 이름과 주소의 정보 불러오기
			lastConnectedDeviceName = mPreferences.getString("last_devicename", null);
			// Seeded from preferences as reconnect targets; autoBTLink and lastDeviceConnect may
			// overwrite them with an A2DP or launcher device before connecting.
			lastConnectedDeviceAddress = mPreferences.getString("last_deviceaddress", null);

			// 자동 Bluetooth 연결
			autoBTLink();
		}
		
		// Clears the flag that each MediaChangeUpdateViewTask waits on, so the first view refresh
		// after a media change is not held up by a value left from before.
		MediaActivity.setNeedMediaChangeUpdateView( false );
	}

	@Override
	public void onDestroy() {
		BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
		BTLogcat.getInstance().PlayStatusLog(0, "BTControllerService : onDestory()");
		BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");

		// Notification id 3 is cancelled here and in the disconnect branch of mHandler.
		if (notificationManager != null)
			notificationManager.cancel(3);

		// A curation search in progress is cancelled, and the manager's static init and locale
		// flags are reset so it initialises again when next used.
		if (musicCurationManager != null) {
			if (musicCurationManager.isSearching())
				musicCurationManager.setMusicIdSearchCancel(true);
			MusicCurationManager.setInit(false);
			MusicCurationManager.setLoadingLocale(false);
		}

		// Unregister Receiver
		unregisterBtDiscoveryBackgroundReceiver();

		MediaActivity.clearBtControllerService();
		releaseWakeLock();
		
		if (mUriObserver != null) {
			mUriObserver.stop();
			mUriObserver = null;
		}
		if (mMediaScanReceiver != null) {
			try {
				unregisterReceiver(mMediaScanReceiver);
				mMediaScanReceiver = null;
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
		
		// The CDN download thread is both interrupted and told to stop running; the reference is
		// then dropped so release and onDestroy do not act on it twice.
		if(mCdnDownloadThread != null) {
			mCdnDownloadThread.interrupt();
			mCdnDownloadThread.setRunning( false );
			mCdnDownloadThread = null;
		}
		
		if(mSendFirmwareBySppThread != null) {
			mSendFirmwareBySppThread.stopThread();
			mSendFirmwareBySppThread = null;
		}
		
		// Downloaded firmware and sound-capsule files are kept under these folders of getFilesDir;
		// deleteDir removes each folder with its contents.
		deleteDir( getFilesDir().getAbsolutePath().concat( "/firmware/" ) );
		deleteDir( getFilesDir().getAbsolutePath().concat( "/soundcapsule/" ) );

		// closeProfileProxy needs the proxy obtained through getProfileProxy in autoBTLink, so
		// this is skipped when none was kept.
		if (android.os.Build.VERSION.SDK_INT >= 11 && mBluetoothA2dp != null) {
			mBTAdapter
					.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
			mBluetoothA2dp = null;
		}
		
		clearSppConnectTimer();
		clearA2dpConnectTimer();
		
		if (playbackService != null )
			playbackService.hideMediaNotification();
		
		super.onDestroy();
	}

	/**
	 * START_NOT_STICKY: if the process is killed, the system does not recreate the service until
	 * it is explicitly started or bound again.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return START_NOT_STICKY;
	}

	/**
	 * Every bind gets the same binder; mBound is static, so it records the last bind or unbind
	 * across instances.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		mBound = true;
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		mBound = false;
		return super.onUnbind(intent);
	}

	/**
	 * Shutdown requested by a client: stops SPP, OPP and the RFCOMM listener, deletes downloaded
	 * update and sound-capsule files, stops the CDN thread and calls stopSelf. The system destroys
	 * the service only once no client is bound, and onDestroy then repeats part of this cleanup.
	 */
	public void release() {
		
		stopBtProcess();

		// A queued MESSAGE_DEVICE_DISCONNECTED would otherwise still run its mHandler branch after
		// stopBtProcess and report a lost connection to the UI.
		if ( mHandler.hasMessages( MESSAGE_DEVICE_DISCONNECTED ) )
			mHandler.removeMessages( MESSAGE_DEVICE_DISCONNECTED );
		
		if (updateStatusInfo != null)
			deleteDir(updateStatusInfo.getDownloadFolderPath());
		
		if ( mFileSendStatusInfo != null )
			deleteDir( getFilesDir().getAbsolutePath().concat( "/soundcapsule/" ) );
		
		if(playbackService != null)
			playbackService.hideMediaNotification();
		
		if( mCdnDownloadThread != null ) {
			mCdnDownloadThread.interrupt();
			mCdnDownloadThread.setRunning( false );
			mCdnDownloadThread = null;
		}
		
		this.stopSelf();
	}

	/**
	 * Cancels any scan in progress so startDiscovery restarts from the beginning; discovery
	 * results are not handled in this class.
	 */
	public void startDiscovery() {
		if (mBTAdapter.isDiscovering())
			mBTAdapter.cancelDiscovery();
		mBTAdapter.startDiscovery();
	}

	/**
	 * Everything the UI learns passes through one of these two overloads. The message is obtained
	 * from pHandler itself, so it is delivered on that handler's looper; with a null pHandler it
	 * is dropped silently.
	 */
	private void sendMessageToUI(int type, int arg1, int arg2, Bundle data) {
		if (pHandler != null) {
			Message msg = pHandler.obtainMessage(type, arg1, arg2);
			if (data != null)
				msg.setData(data);
			pHandler.sendMessage(msg);
		}
	}

	/**
	 * Variant that also carries msg.obj, used where the payload travels as an object rather than
	 * in the Bundle.
	 */
	private void sendMessageToUI(int type, int arg1, int arg2, Object obj, Bundle data) {
		if (pHandler != null) {
			Message msg = pHandler.obtainMessage(type, arg1, arg2, obj);
			if (data != null)
				msg.setData(data);
			pHandler.sendMessage(msg);
		}
	}

	/**
	 * Sends a 9-byte command (0, 13): byte 0 is the connect/disconnect flag, byte 1 the profile,
	 * bytes 2 to 7 the connected device's address in binary, and byte 8 the disconnect type, which
	 * is written only when connOrDisconn is 0 and is left 0 otherwise. With no connected device
	 * the NullPointerException is caught and nothing is sent.
	 */
	public void bluetoothProfileManagement(int connOrDisconn, int btProfile, int disconnectType) {
		byte bluetoothProfile[] = new byte[9];
		int index = 0;
		bluetoothProfile[0] = (byte) connOrDisconn;
		bluetoothProfile[1] = (byte) btProfile;

		try {
			// "XX:XX:XX:XX:XX:XX" 형식의 주소를 6바이트로 변환
			for (int i = 0; i < 6; i++) {

				// Parses one "XX" pair: a high digit 'A' gives 'A'-'A'+10 = 10, shifted left 4 to
				// 160, and a low digit '5' adds 5, for 165, stored as the signed byte -91.
				// Characters outside 0 to 9 are treated as uppercase A to F.
				if (connectedDeviceInfo.getAddress().charAt(index) >= '0' && connectedDeviceInfo.getAddress().charAt(index) <= '9') {
					bluetoothProfile[i + 2] = (byte) ((connectedDeviceInfo.getAddress().charAt(index) - '0') << 4);
				} else {
					bluetoothProfile[i + 2] = (byte) ((connectedDeviceInfo.getAddress().charAt(index) - 'A' + 10) << 4);
				}

				if (connectedDeviceInfo.getAddress().charAt(index + 1) >= '0' && connectedDeviceInfo.getAddress().charAt(index + 1) <= '9') {
					bluetoothProfile[i + 2] += (byte) (connectedDeviceInfo.getAddress().charAt(index + 1) - '0');
				} else {
					bluetoothProfile[i + 2] += (byte) (connectedDeviceInfo.getAddress().charAt(index + 1) - 'A' + 10);
				}

				// Advancing by 3 skips the two hex digits and the colon, so the six pairs start at
				// offsets 0, 3, 6, 9, 12 and 15.
				index += 3;
			}

			if (connOrDisconn == 0)
				bluetoothProfile[8] = (byte) disconnectType;

			SendMessage(0, 13, bluetoothProfile.length, bluetoothProfile);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/******************** SPP ******************/
	private SppClient		sppClient						= null;
	private SppServer		sppServer						= null;
	/**
	 * Created in the MESSAGE_DEVICE_CONNECTED branch and cleared by a disconnect or stopBtProcess;
	 * the SendMessage overloads and sendFirmwareBySpp test it, so its null state gates all
	 * outgoing SPP traffic.
	 */
	private ConnectedDeviceInfo	connectedDeviceInfo				= null;

	/**
	 * States of the media-change tasks: each task starts WAITING and its timer sets it to RUNNING
	 * when it fires; the start-next methods branch on these two values.
	 */
	protected static int	TASK_WAITING		= 0;
	protected static int	TASK_RUNNING		= 1;

	private BluetoothDevice		lastConnectedDevice;
	/**
	 * Target for the connect-failure retry and the reconnect paths; written to preferences only
	 * when the init process completes, so a failed connect does not replace the saved device.
	 */
	private String				lastConnectedDeviceName			= null;
	private String				lastConnectedDeviceAddress		= null;
	
	/**
	 * Firmware update progress; its BTSendFirmwareIndex walks the firmware list as
	 * SPP_TRANSFER_END_CHECK confirms each image, and a disconnect before UPDATED or
	 * FLASHING_AND_UPDATED marks it BT_TRANSFER_FAILED.
	 */
	private UpdateStatusInfo			updateStatusInfo				= null;

	/**
	 * Snapshot taken from MediaActivity in onCreate and refreshed by setPlaybackService; it may
	 * still be null, and most playback steps in mHandler test for that.
	 */
	private PlaybackService	playbackService					= null;
	private MusicCurationManager	musicCurationManager			= null;
	private NotificationManager	notificationManager				= null;
	
	/**
	 * At most one sender runs: every branch that starts a SendFirmwareBySppThread first stops the
	 * previous one, and a disconnect or an OPP send failure stops it.
	 */
	protected SendFirmwareBySppThread	mSendFirmwareBySppThread	= null;
	private CdnDownloadThread	mCdnDownloadThread				= null;
	private FileSendStatusInfo					mFileSendStatusInfo			= null;
	
	private BluetoothOppRfcommListener			oppRfcommListener				= null;

	public int getSppConnectionType() {
		return sppConnectionType;
	}

	public void setSppConnectionType(int sppConnectionType) {
		this.sppConnectionType = sppConnectionType;
	}
	
	// [0]Type [1]ID [2]데이터 길이 [3~]데이터
	public void requestSendData(byte[] sendData) {
		// Frame layout: [0] major, [1] minor, [2] length, then payload. A length of 0 sends no
		// data, 1 sends sendData[3] as a single int, and anything else copies that many bytes: {5,
		// 7, 2, 9, 4} sends major 5, minor 7, payload {9, 4}. The length byte is signed, so only 2
		// to 127 work in the copying branch.
		switch (sendData[2]) {
			case 0: 
				SendMessage(sendData[0],
						sendData[1]);
				break;
		
			case 1:
				SendMessage(sendData[0],
						sendData[1],
						sendData[3]);
				break;

			default:
				byte[] data = new byte[sendData[2]];
				for ( int i = 0; i < data.length; i++ ) {
					data[i] = sendData[3+i];
				}
				SendMessage(sendData[0],
						sendData[1],
						sendData[2],
						data);
				break;
		}
	}
	
	/**
	 * All three overloads are no-ops while connectedDeviceInfo is null, before the connect message
	 * or after a disconnect, and the caller gets no sign that the command was dropped.
	 */
	public void SendMessage(int majorCmd, int minorCmd) {
		if (connectedDeviceInfo != null) {
			sppClient.SendMessage(majorCmd, minorCmd);
		}
	}
	
	public void SendMessage(int majorCmd, int minorCmd, int data) {
		if (connectedDeviceInfo != null) {
			sppClient.SendMessage(majorCmd, minorCmd, data);
		}
	}
	
	public void SendMessage(int majorCmd, int minorCmd, int dataLength, byte[] data) {
		if (connectedDeviceInfo != null) {
			sppClient.SendMessage(majorCmd, minorCmd, dataLength, data);
		}
	}
	
	/**
	 * Same connectedDeviceInfo gate as SendMessage; SendFirmwareBySppThread is given mHandler, and
	 * firmware data goes out over SPP through this method.
	 */
	public void sendFirmwareBySpp(byte[] buffer, int len) {
		if ( connectedDeviceInfo != null )
			sppClient.sendFirmwareBySpp(buffer, len);
	}

	/**
	 * Falls back to STATE_NONE when sppClient is null instead of throwing, so the reconnect checks
	 * can call it at any time.
	 */
	public int getConnectState() {
		return sppClient != null ? sppClient.getState() : STATE_NONE;
	}

	
	
	/******************** Bluetooth OPP *******************/
	public void startBTTransfer(String strUri, Uri uri) {
		// A call made while bluetoothFileTransfer is set is ignored. This overload calls
		// checkBluetooth on the new transfer, whereas the batch overload calls startTransfer at
		// once. The field is cleared on SEND_COMPLETE, on SEND_FAIL, or by stopBTTransfer once the
		// first packet has been confirmed.
		if(bluetoothFileTransfer == null) {
			bluetoothFileTransfer =	new BluetoothFileTransfer(getApplicationContext(), strUri, uri , mHandler);
			bluetoothFileTransfer.checkBluetooth();
		}
	}
	
	public void startBTTransfer(BluetoothOppBatch newBatch, String strUri) {
		if(bluetoothFileTransfer == null) {
			bluetoothFileTransfer =	new BluetoothFileTransfer(getApplicationContext(), strUri, mHandler);
			bluetoothFileTransfer.startTransfer(newBatch, false);
		}
	}
	
	/**
	 * Runs on a new thread so stopTransfer does not block the caller. Before the first packet is
	 * confirmed nothing is stopped and the field stays set, so start calls keep being ignored
	 * until SEND_COMPLETE or SEND_FAIL arrives.
	 */
	public void stopBTTransfer() {
		new Thread() { public void run() {
			// The local copy lets stopTransfer run on the transfer read before the check, even if
			// mHandler clears the field meanwhile.
			BluetoothFileTransfer transfer = bluetoothFileTransfer;
			if (transfer != null && isSuccessSendOppFirstPacket) {
				transfer.stopTransfer();
				bluetoothFileTransfer =	null;
				isSuccessSendOppFirstPacket = false;
			}
		}}.start();
	}
	
	
	
	/******************* FIELD *****************/
	public Context getAppContext() {
		return getApplicationContext();
	}

	public BluetoothAdapter getBTAdapter() {
		return mBTAdapter;
	}

	public void setBTAdapter(BluetoothAdapter bluetoothAdapter) {
		mBTAdapter = bluetoothAdapter;
	}

	public Handler getHandler() {
		return pHandler;
	}

	/**
	 * Replaces the UI destination without touching mHandlerStack, so a later setHandlerStack call
	 * overrides it.
	 */
	public void setHandler(Handler handler) {
		pHandler = handler;
		BTLogcat.getInstance().Log(1, "BTController set handler : " + handler.toString());
	}
	
	/**
	 * Copies the caller's stack and makes its top the UI destination; an empty stack clears the
	 * copy but leaves pHandler as it was.
	 */
	public void setHandlerStack(Stack<Handler> handlerStack) {
		mHandlerStack.clear();
		for (Handler handler : handlerStack) {
		    mHandlerStack.add(handler);
		}
		
		if(mHandlerStack.size() > 0) {
			pHandler = mHandlerStack.lastElement();
			BTLogcat.getInstance().BtHandlerLog(1, "BTController set handler : " + pHandler.toString());
		}
	}
	
	/**
	 * Points pHandler at mEmptyHandler rather than null, so UI messages are still posted but reach
	 * a Handler that does not override handleMessage and so ignores them.
	 */
	public void clearHandlerStack() {
		mHandlerStack.clear();
		pHandler = mEmptyHandler;
	}

	public SppClient getSppClient() {
		return sppClient;
	}

	public SppServer getSppServer() {
		return sppServer;
	}

	public ConnectedDeviceInfo getConnectedDeviceInfo() {
		return connectedDeviceInfo;
	}
	
	public void setConnectedDeviceInfo(ConnectedDeviceInfo connectedDeviceInfo) {
		this.connectedDeviceInfo = connectedDeviceInfo;
	}
	
	public String getLastConnectedDeviceName() {
		return lastConnectedDeviceName;
	}

	public void setLastConnectedDeviceName(String lastConnectedDeviceName) {
		this.lastConnectedDeviceName = lastConnectedDeviceName;
	}

	public String getLastConnectedDeviceAddress() {
		return lastConnectedDeviceAddress;
	}

	public void setLastConnectedDeviceAddress(String lastConnectedDeviceAddress) {
		this.lastConnectedDeviceAddress = lastConnectedDeviceAddress;
	}
	
	public UpdateStatusInfo getUpdateStatusInfo() {
		return updateStatusInfo;
	}
	
	public void setUpdateStatusInfo(UpdateStatusInfo updateStatusInfo) {
		this.updateStatusInfo = updateStatusInfo;
	}
	
	/**
	 * Stops both SPP ends, OPP sending and the RFCOMM listener, and clears connectedDeviceInfo so
	 * later commands are dropped. Unlike the disconnect branch of mHandler it leaves the wake
	 * lock, local playback and update status as they are.
	 */
	public void stopBtProcess() {
		sppClient.stop();
		sppServer.stop();
		connectedDeviceInfo = null;
		stopBTTransfer();
		oppRfcommListener.stop();
	}
	
	/**
	 * Started when the device's init process completes and stopped on disconnect and in
	 * stopBtProcess.
	 */
	public void startRfCommListener() {
		oppRfcommListener.start(mHandler);
	}
	
	public void stopRfCommListener() {
		oppRfcommListener.stop();
	}
	
	/**
	 * Re-reads the static reference from MediaActivity; needed when onCreate ran before
	 * MediaActivity had a playback service.
	 */
	public void setPlaybackService(){
		playbackService = MediaActivity.getPlaybackService();
	}
	
	public void setNotificationManager() {
		this.notificationManager = MediaActivity.getNotificationManager();
	}
	
	public void setMusicCurationManager(MusicCurationManager manager) {
		this.musicCurationManager = manager;
	}
	
	public PlaybackService getPlaybackService(){
		return playbackService;
	}

	/**
	 * A partial wake lock keeps the CPU running with the screen off; with reference counting off,
	 * releaseWakeLock undoes any number of acquires.
	 */
	private void initWakeLock() {
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, BTControllerService.class.getName());
		mWakeLock.setReferenceCounted(false);
	}

	protected void releaseWakeLock() {
		if (mWakeLock != null) {
			if (mWakeLock.isHeld())
				mWakeLock.release();
		}
	}
	
	/**
	 * A timeout of 0 holds the lock until releaseWakeLock. An already held lock is not acquired
	 * again, so acquireWakeLock(5000) while it is held without timeout leaves it held without
	 * timeout.
	 */
	protected void acquireWakeLock(long timeout) {
		if (mWakeLock != null) {
			if (!mWakeLock.isHeld())
				if (timeout == 0)
					mWakeLock.acquire();
				else
					mWakeLock.acquire(timeout);
		}
	}
	
	/**
	 * True only when a device is connected and reports storage state 2 or 4 for the given function
	 * type; false when nothing is connected.
	 */
	private boolean checkFilelistLoadEnable(byte currentFunction) {
		boolean result = false;
		
		if ( getConnectedDeviceInfo() != null ) {
			if ( getConnectedDeviceInfo().getStorageState( currentFunction ) == 2 
				|| getConnectedDeviceInfo().getStorageState( currentFunction ) == 4 ) {
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * Requests the next page of the file list: type 3 plus a big-endian 16-bit start index equal
	 * to the number of files already saved, so 300 saved files give {3, 1, 44}. The receiving flag
	 * is set first, so no second list request starts while one is outstanding. Nothing is sent
	 * once the saved count reaches the total, except when both are 0.
	 */
	private void requestFileList() {
		try {
			byte file[] = new byte[3];	// 3: [0]Type [1]startIndex(High Byte) [2]startIndex(Low Byte)

			if ( getConnectedDeviceInfo() != null && checkFilelistLoadEnable( getConnectedDeviceInfo().getCurrentFunctionMajorType() ) && !getConnectedDeviceInfo().isReceivingFileList() ) {
				int requestStartIndex = getConnectedDeviceInfo().getSavedFileCount();
				if (requestStartIndex == 0 || requestStartIndex < getConnectedDeviceInfo().getTotalFileNum()) {
					getConnectedDeviceInfo().setReceivingFileList( true );
					file[0] = 3;
					file[1] = (byte) ((requestStartIndex >> 8) & 0xFF); 
					file[2] = (byte) (requestStartIndex & 0xFF);
					SendMessage( getConnectedDeviceInfo().getCurrentFunctionMajorType(), 21, file.length, file);
				}
			}
		} catch ( NullPointerException e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same paging with type 2. A total of -1 counts as unknown, so the request is sent whatever
	 * the saved count. File and folder requests share the isReceivingFileList flag, so neither
	 * starts while the other is outstanding.
	 */
	private void requestFolderList() {
		try {
			byte folder[] = new byte[3];	// 3: [0]Type [1]startIndex(High Byte) [2]startIndex(Low Byte)

			if ( getConnectedDeviceInfo() != null && checkFilelistLoadEnable( getConnectedDeviceInfo().getCurrentFunctionMajorType() ) && !getConnectedDeviceInfo().isReceivingFileList() ) {
				int requestStartIndex = getConnectedDeviceInfo().getSavedFolderCount();
				if (requestStartIndex == 0 || getConnectedDeviceInfo().getTotalFolderNum() == -1 || requestStartIndex < getConnectedDeviceInfo().getTotalFolderNum()) {
					getConnectedDeviceInfo().setReceivingFileList( true );
					folder[0] = 2; 
					folder[1] = (byte) ((requestStartIndex >> 8) & 0xFF); 
					folder[2] = (byte) (requestStartIndex & 0xFF);
					SendMessage( getConnectedDeviceInfo().getCurrentFunctionMajorType(), 21, folder.length, folder);
				}
			}
		} catch ( NullPointerException e ) {
			e.printStackTrace();
		}
	}

	public void unregisterBtDiscoveryBackgroundReceiver() {
		if (mBtDiscoveryBackgroundReceiver != null) {
			try {
				unregisterReceiver(mBtDiscoveryBackgroundReceiver);
				mBtDiscoveryBackgroundReceiver = null;
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Any earlier receiver is unregistered first, so repeated calls leave one registration. It is
	 * built only on API 11 and later, where A2DP connection-state broadcasts exist.
	 */
	public void registerBtDiscoveryBackgroundReceiver() {
		if (mBtDiscoveryBackgroundReceiver != null) {
			try {
				unregisterReceiver(mBtDiscoveryBackgroundReceiver);
				mBtDiscoveryBackgroundReceiver = null;
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
		if (mBtDiscoveryBackgroundReceiver == null && Build.VERSION.SDK_INT >= 11) {
			mBtDiscoveryBackgroundReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// 앱이 보이지 않을 때 LG 기기의 A2dp 연결을 감지하면 SPP 연결
					if (!MediaApplication.isVisible()) {
						// Acts only while the app is not visible, nothing is connected or
						// connecting, and MediaActivity is not in its init process, so it never
						// competes with a connect started in the foreground.
						String action = intent.getAction();
						if (Build.VERSION.SDK_INT >= 11
								&& BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)
								&& getConnectedDeviceInfo() == null
								&& getConnectState() != BTControllerService.STATE_CONNECTING
								&& !MediaActivity.isInitProcess()) {
							final BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
							final int connectionState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
							// One-shot 100 ms delay on the main looper (onTick does nothing);
							// device and connectionState are captured as finals, so the delayed
							// check sees this broadcast's values.
							new CountDownTimer(100, 100) {
								@Override
								public void onTick(long millisUntilFinished) {
								}

								@Override
								public void onFinish() {
									// Connects SPP only when the device reached STATE_CONNECTED,
									// its name has the fixed three-character prefix, and its
									// address is not blocked. The name and address are stored
									// first, so a connect failure can retry them.
									if (device != null && connectionState == BluetoothProfile.STATE_CONNECTED
											&& device.getName() != null && device.getName().length() >= 3
											&& device.getName().substring(0, 3).equals("LG ")
											&& !checkSppBlockList(device.getAddress())) {
										setLastConnectedDeviceAddress(device.getAddress());
										setLastConnectedDeviceName(device.getName());
										if (getBTAdapter().isDiscovering())
											getBTAdapter().cancelDiscovery();
										getSppClient().connect(device.getName(), device.getAddress());
									}
								}
							}.start();
						}
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
			registerReceiver(mBtDiscoveryBackgroundReceiver, intentFilter);
		}
	}
	
	/**
	 * Sink used by clearHandlerStack; created with the service on the main thread, so it is bound
	 * to the main looper.
	 */
	private Handler mEmptyHandler = new Handler();
	/**
	 * Dispatcher for events from the SPP, OPP and firmware components: each branch updates local
	 * state and then forwards the message to the UI. The catch around the whole switch means a
	 * NullPointerException in any branch, such as a mode report after connectedDeviceInfo was
	 * cleared, still forwards the original message with msg.obj.
	 */
	private Handler	mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

					case MESSAGE_DEVICE_CONNECTED:
						// MediaActivity 최초 실행 시 기본 정보
						String connectDeviceName = msg.getData().getString(CONNECTED_DEVICE_NAME_KEY);
						String connectDeviceAddr = msg.getData().getString(CONNECTED_DEVICE_ADDR_KEY);

						// The sound-effect names and indices come from two resource arrays paired
						// by position; when their lengths differ the table is left empty rather
						// than misaligned. The LED pattern table pairs the same way and also takes
						// icons from Define.LED_PATTERN_ICON_LIST by the same index, which
						// therefore needs at least as many entries.
						if (connectDeviceAddr != null && connectDeviceName != null) {
							connectedDeviceInfo = new ConnectedDeviceInfo(sppClient.getDevice());

							String[] soundEffectNameList = getApplicationContext().getResources()
									.getStringArray(R.array.soundeffect_list);
							int[] soundEffectIndexList = getApplicationContext().getResources()
									.getIntArray(R.array.soundeffect_indexlist);

							if (soundEffectNameList.length == soundEffectIndexList.length) {
								for (int i = 0; i < soundEffectNameList.length; i++) {
									connectedDeviceInfo.addSoundEffectInfo( new DeviceSoundEffectInfo(
											soundEffectNameList[i],
											soundEffectIndexList[i]) );
								}
							}
							
							String[] ledPatternNameList = getApplicationContext().getResources()
									.getStringArray(R.array.ledpattern_list);
							int[] ledPatternIndexList = getApplicationContext().getResources()
									.getIntArray(R.array.ledpattern_indexlist);

							if (ledPatternNameList.length == ledPatternIndexList.length) {
								for (int i = 0; i < ledPatternNameList.length; i++) {
									connectedDeviceInfo.addLedPatternInfo( new DeviceLedPatternInfo(ledPatternNameList[i], ledPatternIndexList[i],
										Define.LED_PATTERN_ICON_LIST[i]) ) ;
								}
							}
						}
						
						// Only the first init command goes out now; the remaining three are sent
						// from a one-shot 50 ms CountDownTimer on the main looper. Its SendMessage
						// calls are still dropped if a disconnect cleared connectedDeviceInfo in
						// the meantime.
						sppServer.init();
						sppServer.setInitProcess( true );
						sppServer.sendMessageForInitProcess( (byte) 0, (byte) 21 );

						new CountDownTimer( 50, 50 ) {
							
							@Override
							public void onTick(long millisUntilFinished) {
							}
							
							@Override
							public void onFinish() {
								SendMessage( 0, 22 );
								SendMessage( 0, 23, 7 );
								sppServer.sendMessageForInitProcess( (byte) 0, (byte) 11 );
							}
							
						}.start();

						// Held without timeout for the whole connection; released in the
						// disconnect branch and in onDestroy.
						acquireWakeLock( 0 );

						// The last-device fields now follow the actual BluetoothDevice, but they
						// reach preferences only when MESSAGE_DEVICE_CONNECT_INIT_PROCESS_COMPLETE
						// arrives.
						if ( connectedDeviceInfo != null ) {
							setLastConnectedDeviceAddress( connectedDeviceInfo.getDevice().getAddress() );
							setLastConnectedDeviceName( connectedDeviceInfo.getDevice().getName() );
						}
						
						sendMessageToUI( msg.what, msg.arg1, msg.arg2, msg.getData() );
						break;
						
					case MESSAGE_DEVICE_DISCONNECTED:
						BTLogcat.getInstance().Log(0, "***********************************************************************");
						BTLogcat.getInstance().Log(0, "BTControllerService : Handler, MESSAGE_DEVICE_DISCONNECTED");
						BTLogcat.getInstance().Log(0, "***********************************************************************");
						
						// The pending CDN start-command timer is cancelled while
						// connectedDeviceInfo still exists, because the field is cleared a few
						// lines below.
						if ( connectedDeviceInfo != null && connectedDeviceInfo.getSendCdnDownloadStartCommandTimer() != null ) {
							connectedDeviceInfo.getSendCdnDownloadStartCommandTimer().cancel();
							connectedDeviceInfo.setSendCdnDownloadStartCommandTimer( null );
						}
						
						// Tears down the SPP server, OPP sending and the RFCOMM listener.
						// mIsFirstConnect goes back to true and the pending first-connect pause is
						// cancelled, so the next connection again gets the delayed pause.
						sppServer.stop();
						connectedDeviceInfo = null;
						stopBTTransfer();
						stopRfCommListener();
						
						releaseWakeLock();
						
						mIsNfcStart = false;
						
						mIsFirstConnect = true;
						clearFirstConnectBtPauseTimer();

						// Unless MediaActivity asks for shake play, local playback is paused, or
						// when not playing is reported with status 2; this needs MediaActivity to
						// still hold a service reference.
						if ( MediaActivity.getBtControllerService() != null && playbackService != null && !MediaActivity.isNeedShakePlay() ) {
							if ( playbackService.isPlaying() )
								playbackService.pause();
							else
								playbackService.notifyMediaPlaybackStatus( 2 );
						}
						
						if ( notificationManager != null )
							notificationManager.cancel( 3 );

						if ( MediaActivity.getToast() != null ) {
							MediaActivity.getToast().setText( getString( R.string.connection_lost ) );
							MediaActivity.getToast().show();
						}

						// An update that had not reached UPDATED or FLASHING_AND_UPDATED becomes
						// BT_TRANSFER_FAILED and its SPP sender is stopped; a finished update
						// keeps its status, though its sender is stopped too.
						if ( updateStatusInfo != null ) {
							if ( !( updateStatusInfo.getStatus() == UpdateStatusInfo.Status.UPDATED ||
									updateStatusInfo.getStatus() == UpdateStatusInfo.Status.FLASHING_AND_UPDATED ) )
								updateStatusInfo.setStatus( UpdateStatusInfo.Status.BT_TRANSFER_FAILED );
							if ( mSendFirmwareBySppThread != null ) {
								mSendFirmwareBySppThread.stopThread();
								mSendFirmwareBySppThread = null;
							}
						}
						
						if ( mFileSendStatusInfo != null )
							mFileSendStatusInfo.setStatus( FileSendStatusInfo.Status.OPP_FAILED );
						
						sendMessageToUI( msg.what, msg.arg1, msg.arg2, msg.getData() );
						break;

					case MESSAGE_DEVICE_CONNECT_FAILED:
						mIsNfcStart = false;
						
						// Retries the last address only in BLE-play mode, only while
						// MediaActivity's retry count is below its limit, and only if that address
						// is among the bonded devices. The retry count is read here, not changed.
						Set<BluetoothDevice> pairedDevices = mBTAdapter.getBondedDevices();
						if ( MediaActivity.isNeedBlePlay() && MediaActivity.getBlePlaySppConnectRetryCount() < MediaActivity.BLEPLAY_MAX_SPP_CONNECT_RETRY_COUNT ) {
							if ( pairedDevices.size() > 0 ) {
								if ( pairedDevices.contains( mBTAdapter.getRemoteDevice( lastConnectedDeviceAddress ) ) ) {
									if ( mBTAdapter.isDiscovering() )
										mBTAdapter.cancelDiscovery();

									sppClient.connect(lastConnectedDeviceName, lastConnectedDeviceAddress);
								}
							}
						}
						sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.getData());
						break;
						
					// The device is written to preferences only now, after its init process
					// completed. The RFCOMM listener starts and the music stream is unmuted here.
					case MESSAGE_DEVICE_CONNECT_INIT_PROCESS_COMPLETE:
						mPreferences.edit().putString( "last_devicename", connectedDeviceInfo.getName() ).commit();
						mPreferences.edit().putString( "last_deviceaddress", connectedDeviceInfo.getAddress() ).commit();
						
						startRfCommListener();
						
						AudioManager am = (AudioManager) getApplicationContext().getSystemService( AUDIO_SERVICE );
						am.setStreamMute(AudioManager.STREAM_MUSIC, false);
						
						if ( MediaActivity.getToast() != null ) {
							MediaActivity.getToast().setText( getString( R.string.connection_success, getConnectedDeviceInfo().getName() ) );
							MediaActivity.getToast().show();	
						}
						
						mIsNfcStart = false;
						
						sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.getData());
						break;
						
					case MESSAGE_BLUETOOTH_PLAYBACK_CONTROL:
						BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
						BTLogcat.getInstance().PlayStatusLog(0, "BTControllerService : handler, MESSAGE_BLUETOOTH_PLAYBACK_CONTROL");
						BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
						sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						break;

					case MESSAGE_RECEIVED_CURRENT_MODE:
						BTLogcat.getInstance().Log(0, "***********************************************************************");
						BTLogcat.getInstance().Log(0, "BTControllerService : Handler, MESSAGE_RECEIVED_CURRENT_MODE");
						BTLogcat.getInstance().Log(0, "***********************************************************************");
						// Mode reports decide what happens to the phone's own player; the action
						// depends on the function type, and any type not listed only clears the
						// transient-loss flag below.
						if (playbackService != null) {
							switch (connectedDeviceInfo.getCurrentFunctionMajorType()) {
								// For these types the first report after a connect schedules
								// forceLocalPause 3000 ms later on a Timer thread, posted to
								// pHandler's looper; if pHandler is null when it fires, nothing
								// runs. A later report cancels that timer and pauses at once.
								case 10:
								case 16:
								case 64:
								case 65:
									if (mIsFirstConnect) {
										mFirstConnectBtPauseTimer = new Timer();
										TimerTask firstConnectBtPauseTask = new TimerTask() {
											@Override
											public void run() {
												if (pHandler != null) {
													pHandler.post(new Runnable() {
														@Override
														public void run() {
															playbackService.forceLocalPause();
														}
													} );
													} 
												}
											};
										// Flipping the flag right after scheduling keeps one
										// delayed pause per connection.
										mFirstConnectBtPauseTimer.schedule(firstConnectBtPauseTask, 3000);
										
										mIsFirstConnect = false;
									}
									else {
										clearFirstConnectBtPauseTimer();
										playbackService.forceLocalPause();
									}
									break;
					
								// Same first-report and later-report split, but the pause also
								// marks the speaker not playing and reports status 2, whether from
								// the timer callback or immediately.
								case -127:
								case -126:
								case -125:
								case -112:
								case -64:
								case -63:
								case -62:
								case -61:
								case -48:
								case -47:
								case -32:
								case 8:
								case 9:
								case 32:
								case 80:
								case 81:
								case 82:
								case 96:
									if (mIsFirstConnect) {
										mFirstConnectBtPauseTimer = new Timer();
										TimerTask firstConnectBtPauseTaskExtInput = new TimerTask() {
											@Override
											public void run() {
												if (pHandler != null) {
													pHandler.post(new Runnable() {
														@Override
														public void run() {
															playbackService.forceLocalPause();
															connectedDeviceInfo.setPlaying(false);
															playbackService.notifyMediaPlaybackStatus(2);
														}
													});
												}
											}
										};
										mFirstConnectBtPauseTimer.schedule(firstConnectBtPauseTaskExtInput, 3000);
										
										mIsFirstConnect = false;
									}
									else {
										clearFirstConnectBtPauseTimer();
										playbackService.forceLocalPause();
										connectedDeviceInfo.setPlaying(false);
										playbackService.notifyMediaPlaybackStatus(2);
									}
									break;
									
								// Type 7 ends the first-connect phase and cancels any delayed
								// pause. Unless MediaActivity wants local or BLE play, the local
								// player is paused and polled. Otherwise a track list queued
								// through setNeedPlayTrackList with an index other than -1 starts
								// playing, and the queue is cleared so it plays once.
								case 7:
									mIsFirstConnect = false;
									clearFirstConnectBtPauseTimer();
									
									connectedDeviceInfo.setPlaying(false);
									if ( !MediaActivity.isNeedLocalPlay() && !MediaActivity.isNeedBlePlay() ) {
										playbackService.forceLocalPause();
										playbackService.poll();
										playbackService.notifyMediaPlaybackStatus(2);
									}
									else if ( playbackService.getNeedPlayTrackList() != null && playbackService.getNeedPlayTrackIndex() != -1 ) {
										// 재생 대기 중인 곡이 있으면 재생
										playbackService.play(playbackService.getNeedPlayTrackList(), playbackService.getNeedPlayTrackIndex());
										playbackService.setNeedPlayTrackIndex(-1);
										playbackService.setNeedPlayTrackList(null);
									}
									break;
							}
							
							// Runs for every function type once playbackService is present,
							// including types not listed above.
							playbackService.setWasPlayingWhenTransientLoss(false);
						}

						// For types -127 and -126 two follow-up commands go to the device; this
						// runs even when playbackService is null and falls into the outer catch if
						// connectedDeviceInfo is null.
						if (connectedDeviceInfo.getCurrentFunctionMajorType() == -127
								|| connectedDeviceInfo.getCurrentFunctionMajorType() == -126) {
							SendMessage(connectedDeviceInfo.getCurrentFunctionMajorType(), 50, 1);
							SendMessage(connectedDeviceInfo.getCurrentFunctionMajorType(), 49);
						}

						sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						break;

					// Mirrors the speaker's mute flag into MediaPlayService before the UI hears of
					// the change.
					case MESSAGE_RECEIVED_VOLUME_CONTROL:
						if(connectedDeviceInfo != null)
							MediaPlayService.setMute(connectedDeviceInfo.isVolumeMute());
						sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.getData());
						break;

					case MESSAGE_FILE_SEND_TO_SPEAKER_UPDATE_STATUS:
						sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						break;
					case MESSAGE_FILE_DELETE_UPDATE_VIEW:
						sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						break;
						
					// For function types 16, 64, 65 and 10 the speaker's playing flag drives the
					// local status: 1 while playing, 2 otherwise.
					case MESSAGE_RECEIVED_MEDIA_PLAY_INFO:
						if (connectedDeviceInfo != null && playbackService != null 
								&& ( (connectedDeviceInfo.getCurrentFunctionMajorType() == 16)
								|| (connectedDeviceInfo.getCurrentFunctionMajorType() == 64)
								|| (connectedDeviceInfo.getCurrentFunctionMajorType() == 65) 
								|| (connectedDeviceInfo.getCurrentFunctionMajorType() == 10))	) {
							if (connectedDeviceInfo.isPlaying()) {
								playbackService.notifyMediaPlaybackStatus(1);
							}
							else {
								playbackService.notifyMediaPlaybackStatus(2);
							}
						}
						sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						break;

					// Same status mirroring as play info, but skipped while MediaActivity wants
					// local or BLE play. The USB2 playing flag copies the playing flag only for
					// type 65 with mix on.
					case MESSAGE_RECEIVED_MEDIA_PLAY_STATE:
						if (connectedDeviceInfo != null && playbackService != null
								&& !MediaActivity.isNeedLocalPlay()
								&& !MediaActivity.isNeedBlePlay()
								&& ( (connectedDeviceInfo.getCurrentFunctionMajorType() == 16)
								|| (connectedDeviceInfo.getCurrentFunctionMajorType() == 64) 
								|| (connectedDeviceInfo.getCurrentFunctionMajorType() == 65) 
								|| (connectedDeviceInfo.getCurrentFunctionMajorType() == 10)) ) {
							
							// MIX 모드일 때, 1st 기기 마무리 되면 2nd 기기 전환 시 정보 초기화
							if( connectedDeviceInfo.getCurrentFunctionMajorType() != 10 
									&& connectedDeviceInfo.isMixOn()
									&& connectedDeviceInfo.getCurrentFunctionMajorType() == 65 )
								connectedDeviceInfo.setUsb2Playing( connectedDeviceInfo.isPlaying() );
							if (connectedDeviceInfo.isPlaying()) {
								playbackService.notifyMediaPlaybackStatus(1);
							}
							else {
								playbackService.notifyMediaPlaybackStatus(2);
							}
						}
						sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						break;

					// For types -127, -126 and -125 the local status is always reported as 2,
					// unless MediaActivity wants local or BLE play.
					case MESSAGE_RECEIVED_RADIO_PLAY_INFO:
						if (connectedDeviceInfo != null && playbackService != null
								&& (	(connectedDeviceInfo.getCurrentFunctionMajorType() == -127)
								|| (connectedDeviceInfo.getCurrentFunctionMajorType() == -126)
	                            || (connectedDeviceInfo.getCurrentFunctionMajorType() == -125)		)
	                            && !MediaActivity.isNeedLocalPlay()
	                            && !MediaActivity.isNeedBlePlay() ) {
							playbackService.notifyMediaPlaybackStatus(2);
						}
						sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						break;
						
					// Type 16 with disk type 0 triggers a follow-up (16, 35) request; type 10 is
					// not in the status set here, unlike the play-info branch.
					case MESSAGE_RECEIVED_MEDIA_LIST_INFO:
						if (connectedDeviceInfo != null) {
							if ( connectedDeviceInfo.getCurrentFunctionMajorType() == 16 && connectedDeviceInfo.getDiskType() == 0)
								SendMessage(16, 35);
							
							if (playbackService != null 
									&& ((connectedDeviceInfo.getCurrentFunctionMajorType() == 16)
									|| (connectedDeviceInfo.getCurrentFunctionMajorType() == 64) 
									|| (connectedDeviceInfo.getCurrentFunctionMajorType() == 65)) 
									&& !MediaActivity.isNeedLocalPlay()
									&& !MediaActivity.isNeedBlePlay()) {
								if (connectedDeviceInfo.isPlaying())
									playbackService.notifyMediaPlaybackStatus(1);
								else
									playbackService.notifyMediaPlaybackStatus(2);
							}
						}
						sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						break;
					
					case MESSAGE_BLUETOOTH_SEND_PACKET:
						sendMessageToUI(MESSAGE_BLUETOOTH_SEND_PACKET, msg.arg1, msg.arg2, msg.getData());
						break;
						
					// Both connecting codes stop the BLE seamless play service before the UI is
					// told.
					case MESSAGE_DEVICE_CONNECTING:
						MediaPlayService.stopBleSeamlessPlayService();
						sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.getData());
						break;

					// arg1 0 marks content as being received and 1 clears the mark; any other
					// value is only forwarded.
					case MESSAGE_RECEIVED_CONTENT_SHARING:
						switch (msg.arg1) {
							case 0:
								connectedDeviceInfo.setReceivingContent(true);
								break;
							case 1:
								connectedDeviceInfo.setReceivingContent(false);
								break;
						}
						sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						break;

					case MESSAGE_A2DP_CONNECTING:
						MediaPlayService.stopBleSeamlessPlayService();
						sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.getData());
						break;
						
					case MESSAGE_RECEIVED_ELAPSED_TIME:
						sendMessageToUI( MESSAGE_RECEIVED_MEDIA_PLAY_INFO, msg.arg1, msg.arg2, msg.obj, msg.getData() );
						break;
						
					case MESSAGE_BLUETOOTH_RECEIVE_FAIL:
						connectedDeviceInfo.setReceivingContent(false);
						connectedDeviceInfo.setCurOppReceiveProgress( 0 );
						sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						break;

					case MESSAGE_BLUETOOTH_RECEIVE_COMPLETE:
						connectedDeviceInfo.setReceivingContent( false );
						connectedDeviceInfo.setCurOppReceiveProgress( 0 );
						sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						break;

					// Percentage is position over total as floats times 100, truncated: 3 of 8
					// gives 37. A total of 0 yields NaN or infinity, which the cast turns into 0
					// or Integer.MAX_VALUE.
					case MESSAGE_BLUETOOTH_RECEIVE_PACKET:
						BTLogcat.getInstance().OppLog(0, "position : " + msg.arg1);
						BTLogcat.getInstance().OppLog(0, "total : " + msg.arg2);
	                	int progress = (int)(((float)msg.arg1 / (float)msg.arg2) * 100f);
	                	connectedDeviceInfo.setCurOppReceiveProgress( progress );
						sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						break;

					// From this point stopBTTransfer is allowed to stop the transfer.
					case MESSAGE_BLUETOOTH_SEND_FIRST_PACKET:
						isSuccessSendOppFirstPacket = true;
						sendMessageToUI( msg.what, msg.arg1, msg.arg2, msg.getData() );
						break;
						
					case MESSAGE_BLUETOOTH_SEND_COMPLETE:
						isSuccessSendOppFirstPacket = false;
						bluetoothFileTransfer = null;
						sendMessageToUI( msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData() );
						break;
						
					// A send failure also stops the SPP firmware sender, so a firmware transfer
					// cannot outlive a failed OPP session.
					case MESSAGE_BLUETOOTH_SEND_FAIL:
						bluetoothFileTransfer = null;
						isSuccessSendOppFirstPacket = false;
						
						if ( mSendFirmwareBySppThread != null ) {
							mSendFirmwareBySppThread.stopThread();
							mSendFirmwareBySppThread = null;
						}
						sendMessageToUI( msg.what, msg.arg1, msg.arg2, msg.getData() );
						break;
						

					case MESSAGE_UPDATE_FLASHING_CHECK:
						sendMessageToUI( msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData() );
						break;
						
					// Acts only when arg1 matches the firmware type at the current
					// BTSendFirmwareIndex: the local player is paused before the first image only,
					// any previous sender is stopped, and a new SendFirmwareBySppThread streams
					// that image's download path. The message is forwarded either way.
					case BTControllerService.MESSAGE_UPDATE_SPP_READY:
						if ( connectedDeviceInfo != null && updateStatusInfo != null && msg.arg1 == connectedDeviceInfo.getCdnFirmwareInfo( updateStatusInfo.getBTSendFirmwareIndex() ).mFirmwareType ) {
							
							if ( updateStatusInfo.getBTSendFirmwareIndex() == 0 && playbackService.isPlaying() )
								playbackService.pause();
							
							if ( mSendFirmwareBySppThread != null ) {
								mSendFirmwareBySppThread.stopThread();
								mSendFirmwareBySppThread = null;
							}
							
							mSendFirmwareBySppThread = new SendFirmwareBySppThread( connectedDeviceInfo.getCdnFirmwareInfo( updateStatusInfo.getBTSendFirmwareIndex() ).mDownloadPath, mHandler );
							mSendFirmwareBySppThread.start();
						}
						sendMessageToUI( msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData() );
						break;
						
					// When arg1 confirms the current image, its size is added to the transfer
					// total and the index advances; then the next image's sender starts, or after
					// the last image (12, 2, 3) is sent. With two images: index 0 confirmed gives
					// index 1 and a new sender, index 1 confirmed gives 2, equal to the size. A
					// mismatch posts MESSAGE_BLUETOOTH_SEND_FAIL to the UI only, so the OPP fields
					// stay set. This code itself is not forwarded.
					case MESSAGE_UPDATE_SPP_TRANSFER_END_CHECK:
						if ( connectedDeviceInfo != null && updateStatusInfo != null ) {
							if ( mSendFirmwareBySppThread != null ) {
								mSendFirmwareBySppThread.stopThread();
								mSendFirmwareBySppThread = null;
							}
							
							if ( msg.arg1 == connectedDeviceInfo.getCdnFirmwareInfo( updateStatusInfo.getBTSendFirmwareIndex() ).mFirmwareType ) {
								updateStatusInfo.setTotalBTTransferSize( updateStatusInfo.getTotalBTTransferSize() + Integer.parseInt( connectedDeviceInfo.getCdnFirmwareInfo(updateStatusInfo.getBTSendFirmwareIndex()).mImageSize ) );
								updateStatusInfo.setBTSendFirmwareIndex( updateStatusInfo.getBTSendFirmwareIndex() + 1 );
								
								// 모든 펌웨어 전송이 끝나면 업데이트 시작 요청
								if ( updateStatusInfo.getBTSendFirmwareIndex() == connectedDeviceInfo.getCdnFirmwareInfoListSize() ) {
									SendMessage( 12, 2, 3 );
								} else {
									mSendFirmwareBySppThread = new SendFirmwareBySppThread( connectedDeviceInfo.getCdnFirmwareInfo( updateStatusInfo.getBTSendFirmwareIndex() ).mDownloadPath, mHandler );
									mSendFirmwareBySppThread.start();																														
								}
							} else {
								sendMessageToUI( MESSAGE_BLUETOOTH_SEND_FAIL, 0, 0, null );																																				
							}
						}
						break;						
						
					case BTControllerService.MESSAGE_SPP_DATA_PACKET_ACK:
						sendMessageToUI( msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData() );
						break;
						
					default:
						sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						break;
				}
			} catch (NullPointerException ex) {
				ex.printStackTrace();

				sendMessageToUI(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
			}
		}
	};

	/**
	 * Debounce list for music-curation rescans; onChange and startNextMediaChangeMusicCurationTask
	 * decide which entry is scheduled.
	 */
	protected List<MediaChangeMusicCurationTask>	mMediaChangeMusicCurationTaskList = new ArrayList<MediaChangeMusicCurationTask>();
	/**
	 * One delayed rescan: created WAITING with its own Timer, scheduled 2 s ahead by startTimer
	 * and marked RUNNING when it fires. stopTimer cancels and drops the Timer, so a stopped task
	 * cannot be scheduled again and its startTimer does nothing.
	 */
	protected class MediaChangeMusicCurationTask {
		private int			status;
		private Timer		mediaChangeTimer;

		public MediaChangeMusicCurationTask() {
			status = TASK_WAITING;
			mediaChangeTimer = new Timer();
		}

		public void startTimer() {
			if (mediaChangeTimer != null) {
				mediaChangeTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						status = TASK_RUNNING;
						
						// 미디어 정보 갱신 위한 gracenote wrapper class를 사용하는 함수들은 종료 될 때까지 기다림
						while ( MediaActivity.isNeedGnRescan() ) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						// 미디어 정보 재갱신을 뮤직 큐레이션 매니저에 요청
						if ( musicCurationManager != null ) {
							// A rescan is requested only when no album-ID runnable is pending and
							// the first search has completed; otherwise this change is dropped,
							// not retried. The cover-art cache is cleared and the flags set before
							// message 204 reaches the curation manager's handler.
							if ( musicCurationManager.getAlbumIDRunnable() == null && musicCurationManager.isCompleteFirstSearching() ) {
								CoverArt.clearCoverArtCache();
								MediaActivity.setIsNeedGnRescan( true );
								MediaActivity.setIsNeedReloadMusicCover( true );
								musicCurationManager.initMusicIdDBRegisterFullCount();
								
								// 미디어 변경될 경우 handler 메시지 전달
								Message m = musicCurationManager.getHandler().obtainMessage( 204 );
								musicCurationManager.getHandler().sendMessage(m);
							}
						}
					}
				}, 2000);
			}
		}

		public void stopTimer() {
			if (mediaChangeTimer != null) {
				mediaChangeTimer.cancel();
				mediaChangeTimer = null;
			}
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}

	protected List<MediaChangeUpdateViewTask>	mMediaChangeUpdateViewTaskList = new ArrayList<MediaChangeUpdateViewTask>();
	/**
	 * Same life cycle as MediaChangeMusicCurationTask with a 500 ms delay; it refreshes the UI
	 * instead of rescanning.
	 */
	protected class MediaChangeUpdateViewTask {
		private int			status;
		private Timer		mediaChangeTimer;

		public MediaChangeUpdateViewTask() {
			status = TASK_WAITING;
			mediaChangeTimer = new Timer();
		}

		public void startTimer() {
			if (mediaChangeTimer != null) {
				mediaChangeTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						status = TASK_RUNNING;
						
						// 이전 화면 갱신이 끝날 때까지 기다림
						while ( MediaActivity.isNeedMediaChangeUpdateView() ) {
							try {
								Thread.sleep( 100 );
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						// 미디어 정보 갱신된 것을 UI에 알림
						if ( getHandler() != null ) {
							MediaActivity.setNeedMediaChangeUpdateView( true );
							Message m = getHandler().obtainMessage( MESSAGE_FILE_DELETE_UPDATE_VIEW );
							getHandler().sendMessage( m );
						}
					}
				}, 500 );
			}
		}

		public void stopTimer() {
			if (mediaChangeTimer != null) {
				mediaChangeTimer.cancel();
				mediaChangeTimer = null;
			}
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}

	/**
	 * Debounces media-store change bursts. Each list holds at most two tasks: index 0 is the one
	 * scheduled or running and index 1 is the one queued behind it. A new change replaces
	 * whichever of those is still waiting, so many rapid changes end up as one rescan and one view
	 * refresh. A task that is already running is not interrupted: its timer is cancelled, so it
	 * finishes on its own timer thread, which then ends, while its replacement is scheduled.
	 */
	@Override
	public void onChange() {
		if ( mUriObserver == null ) {
			mUriObserver = UriObserver.getInstance( getContentResolver(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, this );
		}
		
		// Example with an idle list: change A adds task A and schedules it; change B finds one
		// entry, cancels A's timer, puts B in its place and schedules B; change C does the same,
		// so only C's 2 s timer fires. A task already RUNNING finishes on its own thread while its
		// replacement is scheduled.
		if ( mMediaChangeMusicCurationTaskList.size() == 0 ) {
			mMediaChangeMusicCurationTaskList.add( new MediaChangeMusicCurationTask() );
			startNextMediaChangeMusicCurationTask();
		} else if ( mMediaChangeMusicCurationTaskList.size() == 1 ) {
			mMediaChangeMusicCurationTaskList.get( 0 ).stopTimer();
			mMediaChangeMusicCurationTaskList.set( 0, new MediaChangeMusicCurationTask() );
			startNextMediaChangeMusicCurationTask();
		} else {
			if ( mMediaChangeMusicCurationTaskList.get( 1 ).getStatus() == TASK_WAITING )
				mMediaChangeMusicCurationTaskList.get( 1 ).stopTimer();
			mMediaChangeMusicCurationTaskList.set( 1, new MediaChangeMusicCurationTask() );
		}
		
		if ( mMediaChangeUpdateViewTaskList.size() == 0 ) {
			mMediaChangeUpdateViewTaskList.add( new MediaChangeUpdateViewTask() );
			startNextMediaChangeUpdateViewTask();
		} else if ( mMediaChangeUpdateViewTaskList.size() == 1 ) {
			mMediaChangeUpdateViewTaskList.get( 0 ).stopTimer();
			mMediaChangeUpdateViewTaskList.set( 0, new MediaChangeUpdateViewTask() );
			startNextMediaChangeUpdateViewTask();
		} else {
			if ( mMediaChangeUpdateViewTaskList.get( 1 ).getStatus() == TASK_WAITING )
				mMediaChangeUpdateViewTaskList.get( 1 ).stopTimer();
			mMediaChangeUpdateViewTaskList.set( 1, new MediaChangeUpdateViewTask() );
		}
	}
	
	public void startNextMediaChangeMusicCurationTask(){
		if (mMediaChangeMusicCurationTaskList.size() > 2) {
			for (int i = 2; i < mMediaChangeMusicCurationTaskList.size(); i++) {
				mMediaChangeMusicCurationTaskList.get(i).stopTimer();
				mMediaChangeMusicCurationTaskList.remove(i);
			}
		}
		// With two entries it acts only when the head is RUNNING: the head is dropped and the next
		// one is scheduled if still WAITING. With one entry a WAITING task is scheduled, and any
		// other is cancelled and removed.
		if (mMediaChangeMusicCurationTaskList.size() > 1) {
			if (mMediaChangeMusicCurationTaskList.get(0).getStatus() == TASK_RUNNING) {
				mMediaChangeMusicCurationTaskList.get(0).stopTimer();
				mMediaChangeMusicCurationTaskList.remove(0);
				if (mMediaChangeMusicCurationTaskList.get(0).getStatus() == TASK_WAITING)
					mMediaChangeMusicCurationTaskList.get(0).startTimer();
			}
		} else if (mMediaChangeMusicCurationTaskList.size() == 1) {
			if (mMediaChangeMusicCurationTaskList.get(0).getStatus() == TASK_WAITING)
				mMediaChangeMusicCurationTaskList.get(0).startTimer();
			else {
				mMediaChangeMusicCurationTaskList.get(0).stopTimer();
				mMediaChangeMusicCurationTaskList.remove(0);
			}
		}
	}
	
	public void startNextMediaChangeUpdateViewTask() {
		if (mMediaChangeUpdateViewTaskList.size() > 2) {
			for (int i = 2; i < mMediaChangeUpdateViewTaskList.size(); i++) {
				mMediaChangeUpdateViewTaskList.get(i).stopTimer();
				mMediaChangeUpdateViewTaskList.remove(i);
			}
		}
		// Same rules as startNextMediaChangeMusicCurationTask, applied to the view-refresh list.
		if (mMediaChangeUpdateViewTaskList.size() > 1) {
			if (mMediaChangeUpdateViewTaskList.get(0).getStatus() == TASK_RUNNING) {
				mMediaChangeUpdateViewTaskList.get(0).stopTimer();
				mMediaChangeUpdateViewTaskList.remove(0);
				if (mMediaChangeUpdateViewTaskList.get(0).getStatus() == TASK_WAITING)
					mMediaChangeUpdateViewTaskList.get(0).startTimer();
			}
		} else if (mMediaChangeUpdateViewTaskList.size() == 1) {
			if (mMediaChangeUpdateViewTaskList.get(0).getStatus() == TASK_WAITING)
				mMediaChangeUpdateViewTaskList.get(0).startTimer();
			else {
				mMediaChangeUpdateViewTaskList.get(0).stopTimer();
				mMediaChangeUpdateViewTaskList.remove(0);
			}
		}
	}
	
	/**
	 * Addresses skipped by the A2DP-triggered and reconnect paths, kept newest first, at most
	 * MAX_SPPBLOCK_LIST long, and mirrored to preferences slot by slot.
	 */
	protected List<SppBlockListItem>	mSppBlockList = new ArrayList<SppBlockListItem>();

	public class SppBlockListItem {
		public long		mTime;
		public String	mAddress;
		
		public SppBlockListItem(long time, String addr) {
			mTime = time;
			mAddress = addr;
		}
	}
	
	/**
	 * Case-insensitive address match; a null address is never blocked.
	 */
	public boolean checkSppBlockList

	(String	address)	{
		boolean result = false;
		
		if ( address != null ) {
			for (int i = 0; i < mSppBlockList.size(); i++) {
				if ( mSppBlockList.get( i ).mAddress.equalsIgnoreCase( address ) )
					return true;
			}
		}
		
		return result;
	}
	
	/**
	 * Adds only addresses not yet listed. When the list is full, the last entry, which is the
	 * oldest because the list stays sorted newest first, is overwritten; sorting then moves the
	 * new entry to index 0 and the list is saved.
	 */
	public void addSppBlockList(String address) {
		if ( address != null ) {
			if ( checkSppBlockList( address ) == false ) {
				if ( mSppBlockList.size() >= MAX_SPPBLOCK_LIST )
					mSppBlockList.set( mSppBlockList.size() - 1, new SppBlockListItem( System.currentTimeMillis(), address ) );
				else
					mSppBlockList.add( new SppBlockListItem( System.currentTimeMillis(), address ) );
				
				Collections.sort( mSppBlockList, mSppBlockListItemComparator );
				saveSppBlockList();
			}
		}
	}
	
	/**
	 * Writes slot i under both keys with a separate apply per value; slots above the current size
	 * are left as they are in preferences.
	 */
	public void saveSppBlockList() {
		for ( int i = 0; i < mSppBlockList.size(); i++ ) {
			mPreferences.edit().putLong( KEY_SPPBLOCK_LIST_ITEM_TIME + i, mSppBlockList.get( i ).mTime ).apply();
			mPreferences.edit().putString( KEY_SPPBLOCK_LIST_ITEM_ADDR + i, mSppBlockList.get( i ).mAddress ).apply();
		}
	}
	
	/**
	 * Reads slots 0 to 9 in order and skips any without an address; a missing time reads as 0,
	 * which sorts that entry last.
	 */
	public void loadSppBlockList() {
		mSppBlockList.clear();
		
		for ( int i = 0; i < MAX_SPPBLOCK_LIST; i++ ) {
			if ( mPreferences.getString( KEY_SPPBLOCK_LIST_ITEM_ADDR + i, null ) != null ) {
				mSppBlockList.add( new SppBlockListItem( mPreferences.getLong( KEY_SPPBLOCK_LIST_ITEM_TIME + i, 0 ), mPreferences.getString( KEY_SPPBLOCK_LIST_ITEM_ADDR + i, null ) ) );
			}
		}
	}
	
	// 최근 시간 순으로 정렬
	private Comparator<SppBlockListItem> mSppBlockListItemComparator = new Comparator<BTControllerService.SppBlockListItem>() {
		@Override
		public int compare(SppBlockListItem lhs, SppBlockListItem rhs) {
			// Orders by mTime descending so the newest entry comes first; when either side is null
			// it returns -1.
			int result = -1;
			
			if ( lhs != null && rhs != null ) {
				if ( lhs.mTime > rhs.mTime )
					result = -1;
				else if ( lhs.mTime < rhs.mTime )
					result = 1;
				else
					result = 0;
			}
			
			return result;
		}
	};
	
	/**
	 * On API 11 and later, with no proxy yet, the adapter is asked for the A2DP proxy and
	 * connecting happens later in the callback, not before autoBTLink returns. With a proxy
	 * already kept, or below API 11, it goes straight to lastDeviceConnect.
	 */
	public void autoBTLink() {
		if ( android.os.Build.VERSION.SDK_INT >= 11 && mBluetoothA2dp == null ) { 
			BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
				@Override
				@TargetApi(11)
				public void onServiceConnected(int profile, BluetoothProfile proxy) {
					// The proxy is kept only while the app is visible; when hidden it is closed at
					// once, no connect is tried, and mBluetoothA2dp stays null so a later
					// autoBTLink asks again.
					if (profile == BluetoothProfile.A2DP && MediaApplication.isVisible() ) {
						mBluetoothA2dp = (BluetoothA2dp) proxy;
						BTLogcat.getInstance().Log( 1, "a2dp check start" );
	
						List<BluetoothDevice> connectedDevices = mBluetoothA2dp.getConnectedDevices();
	
						// Only the first connected A2DP device is examined. SPP connects to it
						// when its name has the fixed prefix, nothing is connected or connecting,
						// and it is not blocked. With no A2DP device connected, lastDeviceConnect
						// tries the launcher or saved address instead.
						if (connectedDevices.size() > 0) {
							BluetoothDevice device = connectedDevices.get(0);
							if (mBluetoothA2dp.getConnectionState(device) == BluetoothA2dp.STATE_CONNECTED) {
								if (device.getName() != null && device.getName().length() >= 3 && device.getName().substring(0, 3).equals("LG ")) {
									mA2dpAddress = device.getAddress();
									mA2dpName = device.getName();
	
									// 차단 목록에 있는 기기는 무시
									if ( connectedDeviceInfo == null
											&& sppClient.getState() != BTControllerService.STATE_CONNECTING
											&& checkSppBlockList( mA2dpAddress ) == false ) {
										lastConnectedDeviceAddress = mA2dpAddress;
										lastConnectedDeviceName = mA2dpName;
	
										if (mBTAdapter.isDiscovering())
											mBTAdapter.cancelDiscovery();
	
										sppClient.connect(lastConnectedDeviceName, lastConnectedDeviceAddress);
										BTLogcat.getInstance().Log( 1, "a2dp connect");
	
										mA2dpAddress = null;
										mA2dpName = null;
									}
	
								} else {
									mA2dpAddress = null;
									mA2dpName = null;
								}
							}
	
							mLauncherBTAddress = null;
							
						} else {
							lastDeviceConnect();
						}
					} else if (profile == BluetoothProfile.A2DP) {
						mBTAdapter.closeProfileProxy(profile, proxy);
					}
				}
	
				@Override
				public void onServiceDisconnected(int profile) {
					// Only the cached address is cleared; mBluetoothA2dp keeps the old proxy until
					// onDestroy closes it.
					if (profile == BluetoothProfile.A2DP)
						mA2dpAddress = null;
				}
			};
			mBTAdapter.getProfileProxy(this, profileListener, BluetoothProfile.A2DP);
		} else {
			lastDeviceConnect();
		}
	}

	/**
	 * Picks the target: the launcher address, named from the adapter with the address text as
	 * fallback, else the saved last device. If the A2DP proxy lists connected devices, they
	 * override it: any blocked one aborts the connect, otherwise the first one is used. The
	 * launcher address is consumed either way.
	 */
	protected void lastDeviceConnect() {
		String lastDeviceAddress = null;
		String lastDeviceName = null;
		
		if ( mLauncherBTAddress != null ) {
			lastDeviceAddress = mLauncherBTAddress;
			lastDeviceName = mBTAdapter.getRemoteDevice( mLauncherBTAddress ).getName();
			if ( lastDeviceName == null ) lastDeviceName = lastDeviceAddress;
		} else {
			lastDeviceAddress = mPreferences.getString( "last_deviceaddress", null );
			lastDeviceName = mPreferences.getString( "last_devicename", null );
		}
		
		mLauncherBTAddress = null;
		
		// A connect starts only with both a name and an address, no current connection and no
		// connect in progress.
		if ( lastDeviceAddress != null && lastDeviceName != null && connectedDeviceInfo == null && getConnectState() != BTControllerService.STATE_CONNECTING ) {
			if ( mBluetoothA2dp != null ) {
				if ( mBluetoothA2dp.getConnectedDevices().size() > 0 ) {
					for ( BluetoothDevice device : mBluetoothA2dp.getConnectedDevices() ) {
						if ( checkSppBlockList( device.getAddress() ) )
							return;
					}
					
					lastDeviceAddress = mBluetoothA2dp.getConnectedDevices().get( 0 ).getAddress();
					lastDeviceName = mBluetoothA2dp.getConnectedDevices().get(0).getName();
				}
			}
			
			lastConnectedDeviceName = lastDeviceName;
			lastConnectedDeviceAddress = lastDeviceAddress;
			
			if ( mBTAdapter.isDiscovering() )
				mBTAdapter.cancelDiscovery();
			
			sppClient.connect( lastConnectedDeviceName, lastConnectedDeviceAddress );
		} else { // 최초 NFC로 실행된 경우
			// With an NFC start and a connection already present, bluetoothProfileManagement(0,
			// 255, 0) is sent and sppClient re-initialised.
			if ( connectedDeviceInfo != null && mIsNfcStart ) {
				bluetoothProfileManagement( 0, 255, 0 );
				sppClient.init();
			}
		}
	}
	
	// NFC로 처음 실행되었을 때
	public void setNfcStart(boolean value) {
		mIsNfcStart = value;
	}
	
	public BluetoothA2dp getBluetoothA2dp() {
		return mBluetoothA2dp;
	}
	
	/**
	 * Null or empty addresses are ignored; a real one also sets mIsNfcStart.
	 */
	public void setLauncherBTAddress(String launcherBTAddress) {
		if ( launcherBTAddress != null && !launcherBTAddress.isEmpty() ) {
			mLauncherBTAddress = launcherBTAddress;
			mIsNfcStart = true;
		}
	}
	
	/**
	 * At most one delayed SPP connect exists; starting another cancels the previous one.
	 */
	private Timer mSppConnectTimer = null;
	public Timer getSppConnectTimer() {
		return mSppConnectTimer;
	}
	
	public void clearSppConnectTimer() {
		if (mSppConnectTimer != null) {
			mSppConnectTimer.cancel();
			mSppConnectTimer = null;
		}
	}
	
	/**
	 * The target is recorded as the last device right away, and the connect runs 60 s later on a
	 * Timer thread. The delayed connect does not re-check connection state or the block list.
	 */
	public void startSppConnectTimer(final String deviceName,
			final String deviceAddress) {
		clearSppConnectTimer();

		if (mBTAdapter.isDiscovering())
			mBTAdapter.cancelDiscovery();

		lastConnectedDeviceName = deviceName;
		lastConnectedDeviceAddress = deviceAddress;

		mSppConnectTimer = new Timer();
		mSppConnectTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sppClient.connect(deviceName, deviceAddress);
			}
		}, 60000);
	}
	
	
	
	private Timer mA2dpConnectTimer = null;
	public Timer getA2dpConnectTimer() {
		return mA2dpConnectTimer;
	}
	
	public void clearA2dpConnectTimer() {
		if (mA2dpConnectTimer != null) {
			mA2dpConnectTimer.cancel();
			mA2dpConnectTimer = null;
		}
	}
	
	/**
	 * Reconnects A2DP 60 s later on a Timer thread; the device is looked up from the address only
	 * when the timer fires.
	 */
	public void startA2dpConnectTimer(final String deviceAddress) {
		clearA2dpConnectTimer();

		if (mBTAdapter.isDiscovering())
			mBTAdapter.cancelDiscovery();

		mA2dpConnectTimer = new Timer();
		mA2dpConnectTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				connectUsingBluetoothA2dp(getApplicationContext(), mBTAdapter.getRemoteDevice( deviceAddress ));
			}
		}, 60000);
	}
	
	// 현재 A2dp 연결 시도 유무
	private static boolean mIsA2dpConnnecting = false;
	/**
	 * Static, so it outlives the service instance; set true by connectUsingBluetoothA2dp and
	 * changed otherwise only through setA2dpConnecting.
	 */
	public boolean isA2dpConnecting() {
		return mIsA2dpConnnecting;
	}
	
	public void setA2dpConnecting(boolean isA2dpConnecting) {
		mIsA2dpConnnecting = isA2dpConnecting; 
	}
	
	/**
	 * Calls the hidden connect reflectively on the A2DP proxy, which requires mBluetoothA2dp to be
	 * set. Whenever no exception escapes, including when no connect was issued, the connecting
	 * flag is set and the UI is told.
	 */
	public void connectUsingBluetoothA2dp(Context context, BluetoothDevice device) {
		if (mBluetoothA2dp != null) {
			try {
				Method connect2;
				// The connect method is found at run time with getMethod; any failure, a missing
				// method or an exception thrown by connect itself, is only logged.
				connect2 = mBluetoothA2dp.getClass().getMethod("connect", BluetoothDevice.class);
				connect2.invoke(mBluetoothA2dp, device);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mIsA2dpConnnecting = true;
		sendMessageToUI(MESSAGE_A2DP_CONNECTING, 0, 0, null);
	}
	
	/**
	 * Reflective counterpart of connectUsingBluetoothA2dp, but it leaves the connecting flag and
	 * the UI untouched; with no proxy it does nothing.
	 */
	public void disconnectUsingBluetoothA2dp(Context context, BluetoothDevice device) {
		if (mBluetoothA2dp != null) {
			try {
				Method disconnect;
				disconnect = mBluetoothA2dp.getClass().getMethod("disconnect", BluetoothDevice.class);
				disconnect.invoke(mBluetoothA2dp, device);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Timer getFirstConnectBtPauseTimer() {
		return mFirstConnectBtPauseTimer;
	}

	/**
	 * Cancelling stops the delayed forceLocalPause only if it has not fired yet.
	 */
	public void clearFirstConnectBtPauseTimer() {
		if (mFirstConnectBtPauseTimer != null) {
			mFirstConnectBtPauseTimer.cancel();
			mFirstConnectBtPauseTimer = null;
		}
	}
	
	public FileSendStatusInfo getFileSendStatusInfo()	{ return mFileSendStatusInfo; 								}
	public void setFileSendStatusInfo(FileSendStatusInfo fileSendStatusInfo)	{ mFileSendStatusInfo = fileSendStatusInfo;	}
	
	public void setCdnDownloadThread( CdnDownloadThread cdnDownloadThread )	{ mCdnDownloadThread = cdnDownloadThread;	}
	public CdnDownloadThread getCdnDownloadThread() { return mCdnDownloadThread; }

	public SendFirmwareBySppThread getSendFirmwareBySppThread()	{ return mSendFirmwareBySppThread; }
	
	/**
	 * Depth-first: files and subfolders are removed before the folder itself, since File.delete
	 * fails on a non-empty directory. A missing path does nothing, and failed deletes are ignored.
	 */
	private void deleteDir( String path ) {
		File dir = new File( path );
		
		if ( dir.exists() ) {
			File[] childFileList = dir.listFiles();
			if (childFileList.length > 0) {
				for ( File childFile : childFileList ) {
					if ( childFile.isDirectory() )
						deleteDir( childFile.getAbsolutePath() );
					else
						childFile.delete();
				}
			}
			dir.delete();
		}
	}
}
