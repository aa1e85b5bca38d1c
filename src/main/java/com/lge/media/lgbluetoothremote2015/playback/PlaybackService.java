/*
 * Plays tracks from the now-playing list on this phone through a single MediaPlayer, or forwards
 * play, pause and volume to a remote device through BTControllerService when a device is connected
 * and its current function major type is not 7. Each public control method repeats that routing
 * check, and the static MediaActivity flags for local, BLE and shake play serve as state shared
 * with the rest of the app. Local playback runs from play(index, start), which resets the player
 * and prepares it asynchronously; onPrepared then seeks, starts, notifies and polls, and
 * completion either advances with playNext or calls stop. When Bluetooth LE is supported, the
 * service also listens for adapter-state, seamless start/stop and phone-shake broadcasts. It takes
 * nearby-speaker reports from BleSeamlessManager and switches output to the best speaker over A2DP
 * or SPP. onCreate must run first, because it sets mAudioManager and mErrorMessage, which play and
 * stop use without null checks.
 */
package com.lge.media.lgbluetoothremote2015.playback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.media.MediaItemStatus;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaApplication;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.BleSeamlessManager;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.MusicFlowModelInfo;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.Speaker;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.Utils.NotificationSoundPool;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.media.Track;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implements BleSeamlessManager.Client so that the manager bound in onCreate can call back
 * onServiceConnected and onSpeakersDetected.
 */
public final class PlaybackService extends MediaPlayService implements BleSeamlessManager.Client {
	private static final String TAG = "Playback";

	private Vibrator mVibrator;
	private AudioManager mAudioManager;
	private String mErrorMessage;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Set true only in onPrepared, and cleared on every reset in play, in onError, stop and
	 * onDestroy; seek, stop, the completion listener and updatePlaybackStatus all check it before
	 * touching the player.
	 */
	private boolean mIsPrepared = false; // 'true' once the player has been prepared

	/**
	 * Static, so it is shared by every instance; onServiceConnected loads it from preferences
	 * (default -45), and onSpeakersDetected drops speakers whose representative value is below it.
	 */
	private static int mBleSeamlessPlayThreshold = 0;
	private static boolean mVibrationEnabled = false;
	/**
	 * Vibration length in milliseconds, the unit Vibrator.vibrate(long) takes.
	 */
	private static final long VIBRATE_PERIOD = 70L;

	// Plays next song if needed
	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// MediaPlayer also calls this listener after an error when onError returns false, and
			// onError clears mIsPrepared first, so a failed track does not advance the list.
			if (mIsPrepared) { // Playback was ongoing
				// When playNext reports false, stop() runs, which also gives up audio focus and
				// the wake lock and leaves the foreground.
				if (!playNext(false)) {
					stop();
				}
			}
		}
	};

	private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			// PENDING is not a final state here: updatePlaybackStatus turns it into PLAYING or
			// PAUSED from the local-play flag, so a finished seek republishes the real state with
			// the new position.
			updatePlaybackStatus(MediaItemStatus.PLAYBACK_STATE_PENDING);
		}
	};

	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// Currently, nothing to do here
			return false;
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// A what of 100 is labelled "Server died" and anything else "Unknown"; an extra code
			// outside the four cases below leaves the parentheses empty, e.g. "MediaPlayer Error:
			// Unknown()".
			String message = "MediaPlayer Error: " + (what == 100 ? "Server died" : "Unknown") + "(";

			switch (extra) {
			case MediaPlayer.MEDIA_ERROR_IO:
				message += "I/O error";
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				message += "Malformed error";
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				message += "Unsupported error";
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				message += "Timed out error";
				break;
			}

			message += ")";

			BTLogcat.getInstance().Log(1, message);

			// The composed message goes only to the log; the user sees the localized error string
			// loaded in onCreate.
			MediaActivity.getToast().setText(mErrorMessage);
			MediaActivity.getToast().show();

			mIsPrepared = false;

			// Returning false makes MediaPlayer go on to call the completion listener, which then
			// does nothing because mIsPrepared was just cleared.
			return false;
		}
	};
	
	/**
	 * Written on AUDIOFOCUS_LOSS_TRANSIENT and read on AUDIOFOCUS_GAIN and
	 * AUDIOFOCUS_GAIN_TRANSIENT, so a focus gain resumes only playback that a transient loss
	 * interrupted.
	 */
	private boolean mWasPlayingWhenTransientLoss = false;
	
	/**
	 * Created during construction of the service, so it posts to the thread that built the
	 * service, and switchSpeaker runs there rather than on the thread that reports speakers.
	 */
	private Handler mSeamlessPlayHandler = new Handler();
	/**
	 * One receiver serves two registrations: the system one for adapter state changes and the
	 * local one for the app's own actions. Both are registered in onCreate and both are removed in
	 * onDestroy.
	 */
	private BroadcastReceiver mSeamlessPlayBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			BTControllerService btControllerService = null;
			String action = intent.getAction();

			if (action != null) {
				if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
					int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
					int currentState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

					switch (currentState) {
						case BluetoothAdapter.STATE_TURNING_OFF:
						case BluetoothAdapter.STATE_OFF:
							stopBleSeamlessPlayService();
							break;

						case BluetoothAdapter.STATE_ON:
							// Restarts the seamless service only on a real TURNING_ON to ON
							// transition, so a STATE_ON broadcast with any other previous state
							// starts nothing.
							if (previousState == BluetoothAdapter.STATE_TURNING_ON) {
								startBleSeamlessPlayService();
							}
							break;

						default:
							break;
					}
				} else if (action.equalsIgnoreCase("com.lge.media.musicflow.seamless.start")) {
					startBleSeamlessPlayService();
				} else if (action.equalsIgnoreCase("com.lge.media.musicflow.seamless.stop")) {
					stopBleSeamlessPlayService();
				} else if (action.equalsIgnoreCase("com.lge.media.lgbluetoothremote2015.phone_shaked")) {
					// On a shake, local playback pauses first. With an SPP-connected device, that
					// connection is torn down and the SPP client reset. Otherwise every connected
					// A2DP device is disconnected. Either way the shake-play flag is set and the
					// sound plays. With neither kind of connection, only the pause happens.
					btControllerService = MediaActivity.getBtControllerService();

					if (btControllerService != null) {
						if (MediaActivity.isNeedLocalPlay()) {
							pause();
						}
						if (btControllerService.getConnectedDeviceInfo() != null) {
							btControllerService.bluetoothProfileManagement(0, 255, 0);
							btControllerService.getSppClient().init();
							MediaActivity.setNeedShakePlay(true);								
							makeNotificationSound();
						} else {
							// A2DP
							if (btControllerService.getBluetoothA2dp() != null
									&& btControllerService.getBluetoothA2dp().getConnectedDevices().size() > 0) {
								for (BluetoothDevice device : btControllerService.getBluetoothA2dp().getConnectedDevices()) {
									btControllerService.disconnectUsingBluetoothA2dp(getApplicationContext(), device);
								}
								MediaActivity.setNeedShakePlay(true);								
								makeNotificationSound();
							}
						}
					}
				}
			}
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();

		BTLogcat.getInstance().Log(0, "***********************************************************************");
		BTLogcat.getInstance().Log(0, "PlaybackService : onCreate()");
		BTLogcat.getInstance().Log(0, "***********************************************************************");

		// The player is created before anything else so that the later control calls have one to
		// work with.
		initMediaPlayer();
		
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		mErrorMessage = getResources().getString(R.string.media_playback_error);
		
		// The receivers, the vibrator, the sound pool and the BLE binding are set up only on
		// LE-capable hardware; onDestroy tears down the same set under the same check.
		if (isBluetoothLeSupported()) {
			IntentFilter globalReceiverFilter = new IntentFilter();
			
			globalReceiverFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(mSeamlessPlayBroadcastReceiver, globalReceiverFilter);

			IntentFilter localReceiverFilter = new IntentFilter();
			
			localReceiverFilter.addAction("com.lge.media.musicflow.seamless.start");
			localReceiverFilter.addAction("com.lge.media.musicflow.seamless.stop");
			localReceiverFilter.addAction("com.lge.media.lgbluetoothremote2015.phone_shaked");
			LocalBroadcastManager.getInstance(this).registerReceiver(mSeamlessPlayBroadcastReceiver, localReceiverFilter);

			mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			// The returned instance is not kept; the call only creates the shared sound pool now
			// so later notification sounds find it ready.
			NotificationSoundPool.getInstance(this);
			
			MusicFlowModelInfo.loadPreference(this);
			// Binding is asynchronous; onServiceConnected is called back when it completes, and
			// that is where the seamless settings are read and the service first started.
			mBleSeamlessManager.bind(this, 0);
		}
	}

	private void initMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
		mMediaPlayer.setOnInfoListener(mInfoListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);

		mMediaPlayer.getAudioSessionId();
	}

	@Override
	public void onDestroy() {
		BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
		BTLogcat.getInstance().PlayStatusLog(0, "PlaybackService : onDestroy()");
		BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");

		if (mMediaPlayer != null) {
			// Releasing frees the native player; nulling the field lets play() build a new one
			// through initMediaPlayer.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		mIsPrepared = false;

		MediaActivity.clearPlaybackService();

		// This condition must stay identical to the one in onCreate, since unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		if (isBluetoothLeSupported()) {
			mBleSeamlessManager.unbind(this);
			unregisterReceiver(mSeamlessPlayBroadcastReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mSeamlessPlayBroadcastReceiver);
		}

		super.onDestroy();
	}
	
	// Raises the local volume by one step
	@Override
	public void increaseVolume() {
		// Acts only when no remote device is connected; otherwise the call does nothing.
		// mLocalVolume uses -1 as "unknown" and is seeded from the current stream volume, then
		// clamped to the stream maximum: with max 15, 14 becomes 15 and 15 stays 15.
		BTControllerService btControllerService = MediaActivity.getBtControllerService();

		if ((btControllerService == null) || (btControllerService.getConnectedDeviceInfo() == null)) {
			// Unmutes before raising, so a step up is audible even if the stream was muted.
			setMute(false);
			requestMute();
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (mLocalVolume < 0) // if -1, we have to set otherwise we don't have to set it.
				mLocalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			// must check max min
			if (mLocalVolume + 1 > audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
				mLocalVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			else
				mLocalVolume = mLocalVolume + 1;

			// FLAG_REMOVE_SOUND_AND_VIBRATE keeps the system from playing the volume-change sound
			// or vibrating.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mLocalVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
	}

	@Override
	public void decreaseVolume() {
		// Same local-only rule as increaseVolume, clamped at zero: 5 becomes 4, and 0 stays 0.
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if ((btControllerService == null) || (btControllerService.getConnectedDeviceInfo() == null)) {
			setMute(false);
			requestMute();
			
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			if (mLocalVolume < 0) // if -1, we have to set otherwise we don't have to.
				mLocalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			// must check max min
			if (mLocalVolume - 1 < 0)
				mLocalVolume = 0;
			else
				mLocalVolume = mLocalVolume - 1;

			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mLocalVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
	}

	@Override
	public void setVolume(int volume) 
	{
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
			AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		} else {
			// Five-byte packet: the device's current function major type, two fixed bytes, the
			// device's maximum volume, then the requested volume. The byte casts keep only the low
			// 8 bits, so a volume of 300 would be sent as 44.
			byte[] volumePacket = new byte[5];
			volumePacket[0] = btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
			volumePacket[1] = 0x02;
			volumePacket[2] = 0x02;
			volumePacket[3] = (byte)btControllerService.getConnectedDeviceInfo().getMaxVolume();
			volumePacket[4] = (byte)volume;
			btControllerService.requestSendData(volumePacket);
		}
	}

	@Override
	public boolean isPlaying() {
		// For local playback the answer comes from MediaActivity's need-local-play flag, not from
		// MediaPlayer; for a remote device it comes from the device info. Use isLocalPlaying for
		// the player's own state.
		boolean isPlaying = false;
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null
				|| btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7) {
			if (mMediaPlayer != null) {
				try {
					if (MediaActivity.isNeedLocalPlay()) {
						isPlaying = true;
					}
				} catch (IllegalStateException e) {
					isPlaying = false;
				}
			}
		} else {
			isPlaying = btControllerService.getConnectedDeviceInfo().isPlaying();
		}
		return isPlaying;
	}
	
	/**
	 * Asks MediaPlayer directly and maps an IllegalStateException from a player in an invalid
	 * state to false.
	 */
	public boolean isLocalPlaying() {
		boolean isLocalPlaying = false;
		
		if (mMediaPlayer != null) {
			try {
				isLocalPlaying = mMediaPlayer.isPlaying();
			} catch (IllegalStateException e) {
				isLocalPlaying = false;
			}
		}
		
		return isLocalPlaying;
	}
	
	/**
	 * Unlike pause(), never sends a remote command: it pauses the local player only when the
	 * local-play flag is set, and it always stops the seamless service.
	 */
	public void forceLocalPause() {
		BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
		BTLogcat.getInstance().PlayStatusLog(0, "PlaybackService : forceLocalPause()");
		BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
		
		if (MediaActivity.isNeedLocalPlay()) {
			MediaActivity.setNeedLocalPlay(false);
			mMediaPlayer.pause();
			stopPolling();
			updatePlaybackStatus(MediaItemStatus.PLAYBACK_STATE_PAUSED);
		}
		
		stopBleSeamlessPlayService();
	}
	
	@Override
	public void play(int trackIndex, long startPoint) {
		// An index outside the now-playing list is ignored without any message.
		if (trackIndex >= 0 && trackIndex < mNowPlayingList.size()) {
			// The player may be null after onDestroy released it, so it is rebuilt here.
			if (mMediaPlayer == null) {
				initMediaPlayer();
			}

			mCurrentTrackIndex = trackIndex;

			final Track track = getCurrentTrack();
			// Copied into finals so the anonymous onPrepared listener below can capture this
			// call's track and start point.
			final long position = startPoint;
			
			// Focus is requested before preparing. If it is refused, or the track is null, nothing
			// plays, although mCurrentTrackIndex has already moved to trackIndex.
			int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			if (track != null && result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				String path = track.getDataPath().toString();
				File trackFile = new File(path);
				if (trackFile.exists()) {
					try {
						// Cleared before reset so no listener treats the player as ready while the
						// new source is being prepared.
						mIsPrepared = false;
						// reset returns the player to the idle state, which setDataSource
						// requires.
						mMediaPlayer.reset();
						mMediaPlayer.setDataSource(path);
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						// A new listener is installed on every call so it captures this call's
						// track and start point.
						mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							
							@Override
							public void onPrepared(MediaPlayer mp) {
								BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
								BTLogcat.getInstance().PlayStatusLog(0, "PlayerService : MediaPlayer / onPrepared()");
								BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
								mIsPrepared = true;
								MediaActivity.setNeedLocalPlay(true);
								
								// Seek before start, so playback begins at the saved point, e.g.
								// 30000 ms into the track; the long is cast to the int
								// milliseconds that seekTo takes.
								mMediaPlayer.seekTo((int)position);
								mMediaPlayer.start();
								
								setCurrentTrackForNotification(track);
								
								notifyMediaPlaybackStarted(track, position);
								saveSharedPreferences();

								// poll publishes the current status and starts periodic polling
								// while playing with the app visible.
								poll();
								
								if (MediaApplication.isVisible()) {
									startBleSeamlessPlayService();
								}
							}
						});

						// Returns at once; the listener above finishes the start later, and
						// mIsPrepared stays false until then.
						mMediaPlayer.prepareAsync();
					} catch (IOException e) {
						e.printStackTrace();

						MediaActivity.getToast().setText(mErrorMessage);
						MediaActivity.getToast().show();
					}
				} else {
					MediaActivity.getToast().setText(mErrorMessage);
					MediaActivity.getToast().show();
				}
			}
		}
	}

	// BT : resume, Local, and BLE : play, check condition in this function
	@Override
	public void play() {
		// For a remote device this sends message code 10 through the controller; otherwise it
		// restarts the current track at the current position through the full reset-and-prepare
		// path.
		BTControllerService btControllerService = MediaActivity.getBtControllerService();

		if ((btControllerService != null) && (btControllerService.getConnectedDeviceInfo() != null) &&
				(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 7)) {
			btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 10);
		} else {
			play(getCurrentTrackIndex(), getCurrentPosition());
		}
	}

	@Override
	public void playInList(int position, long startPoint) {
		// The shuffle position is reset to the chosen entry before that entry plays.
		resetShufflePosition(position);
		play(position, startPoint);
	}

	@Override
	public boolean pause() {
		BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
		BTLogcat.getInstance().PlayStatusLog(0, "PlayerService : pause()");
		BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
		// Always returns true, on both the remote and the local path.
		boolean isPaused = true;
		
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if ((btControllerService != null) && (btControllerService.getConnectedDeviceInfo() != null) &&
	            (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 7)) {
			btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 11);
		} else {
			MediaActivity.setNeedLocalPlay(false);
			mMediaPlayer.pause();
			stopPolling();
			updatePlaybackStatus(MediaItemStatus.PLAYBACK_STATE_PAUSED);
		}
		
		// Pause : stop the BLE seamless play service
		stopBleSeamlessPlayService();

		return isPaused;
	}

	@Override
	public boolean resume() {
		BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
		BTLogcat.getInstance().PlayStatusLog(0, "PlayerService : resume()");
		BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
		boolean isResumed = true;
		
		BTControllerService btControllerService = MediaActivity.getBtControllerService();

		// Calls start directly only when isPlaying() reports true, which for local routing means
		// the local-play flag is set. Every other case falls back to a full play and returns
		// false.
		if (isPlaying() && (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null
				|| (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7))) {
			
			MediaActivity.setNeedLocalPlay(true);
			mMediaPlayer.start();
			
			// The notification reuses the stored track and the last known position instead of
			// reading them from the player.
			notifyMediaPlaybackStarted(getCurrentTrackForNotification(), mCurrentPosition);
			poll();
			
			if (MediaApplication.isVisible()) {
				startBleSeamlessPlayService();
			}
		} else {
			if (MediaActivity.isNeedLocalPlay()) {
				play(getCurrentTrackIndex(), getCurrentPosition());
			} else {
				play();
			}
			isResumed = false;
		}
		
		return isResumed;
	}

	@Override
	public void stop() {
		BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
		BTLogcat.getInstance().PlayStatusLog(0, "PlaybackService : stop()");
		BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		// The steps up to the abandonAudioFocus call below apply only to local routing. The status
		// update, focus release, wake-lock release and leaving the foreground run on both routes.
		if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null
			|| btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7) {
			saveSharedPreferences();
			
			stopPolling();
			
			// Only a prepared player is rewound and stopped, since MediaPlayer throws
			// IllegalStateException when stop is called in the idle state.
			if (mIsPrepared) {
				MediaActivity.setNeedLocalPlay(false);
				mMediaPlayer.seekTo(0);
				mMediaPlayer.stop();
				mIsPrepared = false;
			}
		}

		stopBleSeamlessPlayService();
		updatePlaybackStatus(MediaItemStatus.PLAYBACK_STATE_FINISHED);		
		mAudioManager.abandonAudioFocus(this);
		releaseWakeLock();
		
		// Passing true also removes the foreground notification.
		stopForeground(true);
	}

	@Override
	public void release() {
		BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
		BTLogcat.getInstance().PlayStatusLog(0, "PlaybackService : release()");
		BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
		// stop() runs first so focus, wake lock and the seamless service are released before the
		// notification is hidden and the service asks to end, which leads to onDestroy.
		stop();
		
		hideMediaNotification();
		stopSelf();
	}

	@Override
	public boolean seek(long where) {
		// An unprepared player is not touched, but the position is still stored in
		// mCurrentPosition. The method always returns true.
		if (mIsPrepared) {
			mMediaPlayer.seekTo((int)where);
		}
		mCurrentPosition = where;
		return true;
	}

	/**
	 * Does nothing at all when the controller service is null, and still returns a result. Local
	 * status is built for no device, function type 7, or either play flag set. A PENDING request
	 * becomes PLAYING or PAUSED only when the player is prepared, so PENDING with the flag set
	 * returns true, while an unprepared player leaves PENDING unchanged and returns false.
	 */
	private boolean updatePlaybackStatus(int playbackState) {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();

		if (btControllerService != null) {
			// Local player playback status
			if (btControllerService.getConnectedDeviceInfo() == null
					|| btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7
					|| MediaActivity.isNeedLocalPlay()
					|| MediaActivity.isNeedBlePlay()) {

				BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
				BTLogcat.getInstance().PlayStatusLog(0, "PlaybackService : updatePlaybackStatus, bluetooth" + playbackState);
				BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");

				// Duration and position stay 0 unless the player is prepared.
				long duration = 0L;
				long position = 0L;

				if (mMediaPlayer != null && mIsPrepared) {
					try {
						duration = mMediaPlayer.getDuration();
						position = mMediaPlayer.getCurrentPosition();
						
						// an unspecified state is derived from the local play flag
						if (playbackState == MediaItemStatus.PLAYBACK_STATE_PENDING) {
							if (MediaActivity.isNeedLocalPlay()) {
								playbackState = MediaItemStatus.PLAYBACK_STATE_PLAYING;
							} else {
								playbackState = MediaItemStatus.PLAYBACK_STATE_PAUSED;
							}
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
						// A player that throws while being read is reported as FINISHED.
						playbackState = MediaItemStatus.PLAYBACK_STATE_FINISHED;
					}
				}

				MediaItemStatus status = new MediaItemStatus.Builder(playbackState)
						.setContentDuration(duration).setContentPosition(position).build();
				updateMediaPlaybackStatus(status);
			} else {
				// Device playback status
				BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
				BTLogcat.getInstance().PlayStatusLog(0, "PlaybackService : updatePlaybackStatus, Device" + playbackState);
				BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");

				// The no-argument overload is used for the device's own status, so no local
				// duration or position is attached.
				updateMediaPlaybackStatus();
			}

		
		}

		return (playbackState == MediaItemStatus.PLAYBACK_STATE_PLAYING) ? true : false;
	}

	@Override
	public void notifyMediaPlaybackStatus(int playbackState) {
		// PLAYING also triggers the playback-started notification. PAUSED and FINISHED update both
		// the status and the playback state. Any other state is ignored.
		switch (playbackState) {
		case MediaItemStatus.PLAYBACK_STATE_PLAYING:
			BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
			BTLogcat.getInstance().PlayStatusLog(0, "PlaybackService : notifyMediaPlaybackStatus(), PLAYBACK_STATE_PLAYING");
			BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
			notifyMediaPlaybackStarted();
			updatePlaybackStatus(playbackState);
			break;
		case MediaItemStatus.PLAYBACK_STATE_PAUSED:
			BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
			BTLogcat.getInstance().PlayStatusLog(0, "PlaybackService : notifyMediaPlaybackStatus(), PLAYBACK_STATE_PAUSED");
			BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
			updatePlaybackStatus(playbackState);
			updatePlaybackState(playbackState);
			break;
		case MediaItemStatus.PLAYBACK_STATE_FINISHED:
			BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
			BTLogcat.getInstance().PlayStatusLog(0, "PlaybackService : notifyMediaPlaybackStatus(), PLAYBACK_STATE_FINISHED");
			BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
			updatePlaybackStatus(playbackState);
			updatePlaybackState(playbackState);
			break;
		default:
			break;
		}
	}

	@Override
	public void poll() {
		BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
		BTLogcat.getInstance().PlayStatusLog(0, "PlaybackService : poll()");
		BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
		// PENDING lets updatePlaybackStatus derive the real state from the local-play flag.
		updatePlaybackStatus(MediaItemStatus.PLAYBACK_STATE_PENDING);
		
		// Polling restarts only while something is playing and the app is visible; otherwise the
		// single status update above is all that happens.
		if ((MediaActivity.isNeedLocalPlay() || isPlaying()) && MediaApplication.isVisible()) {
			startPolling();
		}
	}
	
	public boolean isWasPlayingWhenTransientLoss() {
		return mWasPlayingWhenTransientLoss;
	}

	public void setWasPlayingWhenTransientLoss(boolean transientLoss) {
		mWasPlayingWhenTransientLoss = transientLoss;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		// Focus changes are ignored while a remote device handles playback, because the local
		// player is not in use.
		if ((btControllerService == null) || (btControllerService.getConnectedDeviceInfo() == null) ||
				(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7)) {
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					// resume playback
					if (!isPlaying() && mWasPlayingWhenTransientLoss) {
						mWasPlayingWhenTransientLoss = false;
						resume();
					}
					break;
	
				case AudioManager.AUDIOFOCUS_LOSS:
					// Lost focus for an unbounded amount of time:
					// pause playback
					if (isPlaying()) {
						// While a BLE switch is pending, losing focus does not pause. Instead the
						// BLE reset flag is enabled, and once checkBlePlayResetFlag reports true,
						// the BLE play flag and its reset timer are cleared.
						if (MediaActivity.isNeedBlePlay()) {
							// clear block media operation
							MediaActivity.enableBlePlayResetFlag(0);
							if (MediaActivity.checkBlePlayResetFlag()) {
								if (MediaActivity.getBlePlayFlagResetTimer() != null) {
									MediaActivity.setNeedBlePlay(false);
									MediaActivity.getBlePlayFlagResetTimer().cancel();
									MediaActivity.setBlePlayFlagResetTimer(null);
									MediaActivity.clearCheckedBlePlayResetFlag();
								}
							}
						} else {
							pause();
						}
					}
					break;
	
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					// Lost focus for a short time, but we have to stop
					// playback. We don't release the media player because
					// playback
					// is likely to resume
					mWasPlayingWhenTransientLoss = isPlaying();
					// Records whether playback was running, so that a later gain resumes only what
					// this transient loss interrupted.
					if (mWasPlayingWhenTransientLoss) {
						pause();
					}
					break;
	
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
					// Regained focus for a short time: resume playback
					if (!isPlaying() && mWasPlayingWhenTransientLoss) {
						mWasPlayingWhenTransientLoss = false;
						resume();
					}
					break;
			}
		}
	}

	@Override
	public void removeFromNowPlayingList(int location) {
		// When the current track is the one removed, playback stops before the list changes.
		if (location == mCurrentTrackIndex) {
			stop();
		}
		super.removeFromNowPlayingList(location);
	}

	@Override
	public void removeFromNowPlayingList(List<Integer> locations) {
		// The int index is autoboxed, so contains compares by Integer equality.
		if (locations.contains(mCurrentTrackIndex)) {
			stop();
		}
		super.removeFromNowPlayingList(locations);
	}

	@Override
	protected void notifyMediaPlaybackStarted(Track track, long position) {
		super.notifyMediaPlaybackStarted(track, position);
		
		// A wake lock is taken on every playback start; stop() releases it.
		acquireWakeLock();
	}

	// Bluetooth LE Seamless Playback

	public static void setBleSeamlessPlayThreshold(int threshold) {
		mBleSeamlessPlayThreshold = threshold;
	}

	public static void setVibrationEnabled(boolean enable) {
		mVibrationEnabled = enable;
	}

	@Override
	public void onServiceConnected() {
		// Preference defaults: seamless play disabled, threshold -45, vibration on.
		// startBleSeamlessPlayService is called right after, with the enabled setting just
		// applied.
		setBleSeamlessPlayServiceEnabled(mPreferences.getBoolean("seamless_play.enabled", false));
		setBleSeamlessPlayThreshold(mPreferences.getInt("seamless_play.rssi_threshold", -45));
		setVibrationEnabled(mPreferences.getBoolean("seamless_play.vibration", true));
		startBleSeamlessPlayService();
		
		BTLogcat.getInstance().Log(2, "MediaRouteService bound BleSeamlessService.");
	}

	@Override
	public void onSpeakersDetected(Collection<Speaker> speakers) {
		// Runs only while the local-play flag is set. It removes low entries from the caller's
		// collection in place: with threshold -45, a speaker at -60 is dropped and one at -40 is
		// kept. Survivors are copied and handed to the handler thread.
		if (MediaActivity.isNeedLocalPlay()) {
			Iterator<Speaker> iterator = speakers.iterator();

			while (iterator.hasNext()) {
				Speaker speaker = iterator.next();

				// pick speakers of which RSSIs are not below the threshold
				if (speaker.getRepresentativeValue() < mBleSeamlessPlayThreshold) {
					iterator.remove();
				}
			}

			if (speakers.size() > 0) {
				final List<Speaker> candidates = new ArrayList<Speaker>(speakers);
	
				mSeamlessPlayHandler.post(new Runnable() {
	
					@Override
					public void run() {
						switchSpeaker(candidates);
					}
	
				});
			}
		}
	}

	private void switchSpeaker(List<Speaker> speakers) {
		// Sorts by Speaker's natural ordering. Only the first speaker of type 2 is acted on, and
		// the method returns after it even when its profile is unsupported; speakers of other
		// types are skipped.
		Collections.sort(speakers);

		// connect to the first bluetooth speaker in sorted order
		for (int i = 0; i < speakers.size(); i++) {
			Speaker speaker = speakers.get(i);

			switch (speaker.getModelInfo().getSpeakerType()) {
				case 2: // bluetooth speaker
					String connectTargetName = speaker.getName();
					String connectTargetAddress = speaker.getAddress();
					BTControllerService btControllerService;
	
					// A dual-play info value of 2 redirects the connection to the master's
					// address. If the adapter returns no name for the master, the null target name
					// makes the switch methods below do nothing.
					if (speaker.getDualPlayInfo() == 2) {
						// find MASTER to connect
						btControllerService = MediaActivity.getBtControllerService();
						if (btControllerService != null) {
							connectTargetName = btControllerService.getBTAdapter().getRemoteDevice(speaker.getDualPlayMasterAddress()).getName();
							connectTargetAddress = speaker.getDualPlayMasterAddress();
						}
					}
	
					// Both 32 and 48 take the SPP path; any other profile value is logged as
					// unsupported.
					switch (speaker.getSupportedSeamlessBtProfile()) {
						case 16: // A2DP
							switchSpeaker_Bluetooth_A2DP(connectTargetName, connectTargetAddress);
							return;
						case 32:
						case 48: // SPP
							switchSpeaker_Bluetooth_SPP(connectTargetName, connectTargetAddress);
							return;
						default:
							break;
					}
					
					BTLogcat.getInstance().Log(1, speaker.getName() + ", Seamless BT Profile not support.");
					
					return;

				default:
					break;
			}
		}
	}

	/**
	 * Requires a controller, an enabled adapter, a non-null name and address, and a connect state
	 * other than 2. There are three cases. SPP linked to another device: tear down, then start the
	 * A2DP connect timer. A2DP linked elsewhere: disconnect all, then the same timer. Nothing
	 * connected: connect directly with no timer. Nothing happens if the target is already
	 * connected.
	 */
	private void switchSpeaker_Bluetooth_A2DP(String targetName, String targetAddress) {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();

		if (btControllerService != null && btControllerService.getBTAdapter().isEnabled() &&
				(targetAddress != null && targetName != null) && btControllerService.getConnectState() != 2) {
			if (btControllerService.getConnectedDeviceInfo() != null) {
				 // connected to other device
				 if (!targetAddress.equalsIgnoreCase(btControllerService.getConnectedDeviceInfo().getAddress())) {
					if (MediaActivity.isNeedLocalPlay()) {
						pause();
					}
					
					btControllerService.bluetoothProfileManagement(0, 255, 0);
					btControllerService.getSppClient().init();
					stopBleSeamlessPlayService();
					
					makeNotificationSound();
					
					MediaActivity.setNeedBlePlay(true);
					MediaActivity.setBlePlayA2dpConnectAddress(targetAddress);
					// The target joins the SPP block list in every branch; the BLE play flag and
					// connect address are also recorded so later steps know which speaker is
					// pending.
					btControllerService.addSppBlockList(targetAddress);
					btControllerService.startA2dpConnectTimer(targetAddress);
				 }
			} else if (btControllerService.getBluetoothA2dp() != null
					&& btControllerService.getBluetoothA2dp().getConnectedDevices().size() > 0) {
				// A2DP
				if (!btControllerService.getBluetoothA2dp().getConnectedDevices()
					.contains(btControllerService.getBTAdapter().getRemoteDevice(targetAddress))) {
					if (MediaActivity.isNeedLocalPlay()) {
						pause();
					}
					
					for (BluetoothDevice device : btControllerService.getBluetoothA2dp().getConnectedDevices()) {
						btControllerService.disconnectUsingBluetoothA2dp(getApplicationContext(), device);
					}
					
					BTLogcat.getInstance().Log(2, "PlaybackService, switchSpeaker_Bluetooth_A2DP");
					BTLogcat.getInstance().Log(2, "Seamless ============== " + targetAddress);
					stopBleSeamlessPlayService();
					
					makeNotificationSound();
					
					MediaActivity.setNeedBlePlay(true);
					MediaActivity.setBlePlayA2dpConnectAddress(targetAddress);
					btControllerService.addSppBlockList(targetAddress);
					btControllerService.startA2dpConnectTimer(targetAddress);
				}
			} else {					
				BTLogcat.getInstance().Log(2, "PlaybackService, switchSpeaker_Bluetooth_A2DP");
				BTLogcat.getInstance().Log(2, "Seamless ============== " + targetAddress);
				if (MediaActivity.isNeedLocalPlay()) {
					pause();
				}
				stopBleSeamlessPlayService();
				makeNotificationSound();
				
				// Discovery is cancelled before connecting, because an ongoing inquiry interferes
				// with Bluetooth connection setup.
				if (btControllerService.getBTAdapter().isDiscovering()) {
					btControllerService.getBTAdapter().cancelDiscovery();
				}
				btControllerService.connectUsingBluetoothA2dp(getApplicationContext(),
					btControllerService.getBTAdapter().getRemoteDevice(targetAddress));

				MediaActivity.setNeedBlePlay(true);
				MediaActivity.setBlePlayA2dpConnectAddress(targetAddress);
				btControllerService.addSppBlockList(targetAddress);
			}
		}
	}

	/**
	 * Same preconditions as the A2DP variant. If another device is SPP-connected and differs from
	 * the target, the SPP link is torn down and the SPP connect timer started. With no SPP device,
	 * the outcome depends on A2DP state.
	 */
	private void switchSpeaker_Bluetooth_SPP(String targetName, String targetAddress) {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService != null && btControllerService.getBTAdapter().isEnabled() &&
				(targetAddress != null && targetName != null) && btControllerService.getConnectState() != 2) {
			if (btControllerService.getConnectedDeviceInfo() != null) {
				// connected to other device
				if (!targetAddress.equalsIgnoreCase(btControllerService.getConnectedDeviceInfo().getAddress())) {
					if (MediaActivity.isNeedLocalPlay()) {
						pause();
					}
					
					btControllerService.bluetoothProfileManagement(0, 255, 0);
					btControllerService.getSppClient().init();
					stopBleSeamlessPlayService();
					
					makeNotificationSound();
					
					MediaActivity.setNeedBlePlay(true);
					btControllerService.startSppConnectTimer(targetName, targetAddress);
				}
			} else {
				BTLogcat.getInstance().Log(2, "PlaybackService, switchSpeaker_Bluetooth_SPP");
				BTLogcat.getInstance().Log(2, "Seamless ============== " + targetAddress);
				if (MediaActivity.isNeedLocalPlay()) {
					pause();
				}
				stopBleSeamlessPlayService();
				
				makeNotificationSound();
				
				if (btControllerService.getBTAdapter().isDiscovering()) {
					btControllerService.getBTAdapter().cancelDiscovery();
				}
				// If some other A2DP device holds the link, all A2DP devices are disconnected and
				// the timer drives the SPP connect. Otherwise the target is recorded as the last
				// connected device and the SPP client connects to it at once.
				if ((btControllerService.getBluetoothA2dp() != null) && 
						(btControllerService.getBluetoothA2dp().getConnectedDevices().size() > 0) && 
						!(btControllerService.getBluetoothA2dp().getConnectedDevices()
								.contains(btControllerService.getBTAdapter().getRemoteDevice(targetAddress)))) {
					for (BluetoothDevice device : btControllerService.getBluetoothA2dp().getConnectedDevices()) {
						btControllerService.disconnectUsingBluetoothA2dp(getApplicationContext(), device);
					}
					
					btControllerService.startSppConnectTimer(targetName, targetAddress);
				} else {
					btControllerService.setLastConnectedDeviceAddress(targetAddress);
					btControllerService.setLastConnectedDeviceName(targetName);
					btControllerService.getSppClient().connect(targetName, targetAddress);
				}
				
				MediaActivity.setNeedBlePlay(true);
			}
		}
	}

	/**
	 * Reached only from the shake receiver and the speaker-switch paths, which exist only when LE
	 * is supported; that is also the only case in which onCreate assigns mVibrator.
	 */
	private void makeNotificationSound() {
		NotificationSoundPool.getInstance(this).play(NotificationSoundPool.Sound.CONNECTION_SUCCESS, 0);
		
		if (mVibrationEnabled) {
			mVibrator.vibrate(VIBRATE_PERIOD);
		}
	}
}
