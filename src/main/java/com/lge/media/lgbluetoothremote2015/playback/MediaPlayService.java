/*
 * Keeps one now-playing list, current index, position and playback modes in static fields, so
 * every caller shares them without holding the service. onCreate restores the saved list and
 * creates the media session, whose callbacks route to the abstract transport methods. Each skip
 * either goes to a connected device or is worked out locally from the list, shuffle order and
 * repeat mode before play(int, long) is called. Status from the local player or the device goes to
 * the registered listeners, the media session and, when enabled, the lock screen client. A start
 * from position 0 records a play in two database tables. onCreate must run before any method that
 * touches the session, the lock screen helper or the database helper.
 */
package com.lge.media.lgbluetoothremote2015.playback;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.media.MediaItemStatus;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.MediaPreferences;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.BleSeamlessManager;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseHelper;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseTrack;
import com.lge.media.lgbluetoothremote2015.playlists.mostplayed.MostPlayedTrack;
import com.lge.media.lgbluetoothremote2015.playlists.timeline.TimelineTrack;
import com.lge.media.lgbluetoothremote2015.remotecontrol.RemoteControlClientHelper;
import com.lge.media.lgbluetoothremote2015.settings.SettingFragment;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds the now-playing list and playback modes shared by the whole app, and the parts of a
 * player that do not depend on how a track is played: next/previous, list edits, polling, status
 * listeners, media session, notification, lock screen client and play counts. The subclass does
 * the actual transport.
 */
public abstract class MediaPlayService extends Service implements AudioManager.OnAudioFocusChangeListener {

	public enum Repeat {
		// The values are the repeat codes of the device protocol.
		NONE(0), ONE(1), FOLDER(2), ALL(4);

		private final int mValue;

		Repeat(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}

		/**
		 * Checks the four values in turn; a code that matches none of them, such as 3, gives NONE
		 * rather than null.
		 */
		public static Repeat getRepeat(int value) {
			for (Repeat repeat : values()) {
				if (repeat.mValue == value) {
					return repeat;
				}
			}
			return NONE;
		}
	}

	/**
	 * Returned by onBind, so a client bound in the same process gets this service object directly.
	 */
	public class MediaPlayServiceBinder extends Binder {
		public MediaPlayService getService() {
			return MediaPlayService.this;
		}
	}

	/**
	 * Delay in milliseconds; startPolling posts a single run this far ahead.
	 */
	private static final long POLLING_INTERVAL = 500L;

	/**
	 * Static, so the list, index and position are shared by every instance and every static
	 * caller. An index of -1 means no current track, and getCurrentTrack returns null for any
	 * index outside the list.
	 */
	protected static List<Track> mNowPlayingList = new LinkedList<Track>();
	protected static int mCurrentTrackIndex = -1;
	protected static long mCurrentPosition = 0L;
	/**
	 * Held apart from the list so a notification can keep its track while the list changes;
	 * onCreate fills it from the saved state.
	 */
	private static Track mCurrentTrackForNotification = null;

	protected static int mLocalVolume = -1;
	private static boolean mMute = false;
	private static boolean mShuffle = false;
	private static Repeat mRepeat = Repeat.NONE;

	private static boolean mIsMediaPlayerScanning = false;
	private static boolean mIsMediaPlayerStartScan = false;

	private static boolean mBleDistanceSetting = false;
	private static boolean mBleSeamlessPlayServiceEnabled = false;
	/**
	 * Taken when the class loads; startBleSeamlessPlayService and stopBleSeamlessPlayService drive
	 * its scanning.
	 */
	protected static BleSeamlessManager mBleSeamlessManager = BleSeamlessManager.getInstance();

	/**
	 * Keyed by owner, so registering again with the same owner replaces the earlier listener;
	 * every access locks on this map.
	 */
	private static final Map<Object, PlaybackStatusChangeListener> mStatusListeners =
			new HashMap<Object, PlaybackStatusChangeListener>();

	/**
	 * A static copy of the token, so it can be read without a service reference; it is null before
	 * onCreate and after onDestroy.
	 */
	private static MediaSessionCompat.Token mMediaSessionToken = null;

	protected SharedPreferences mPreferences;

	private final IBinder mBinder = new MediaPlayServiceBinder();
	/**
	 * Bound to the main looper, so poll() runs on the main thread whichever thread calls
	 * startPolling.
	 */
	private final Handler mPollingHandler = new Handler(Looper.getMainLooper());
	private final Runnable mPollingRunnable = new Runnable() {
		@Override
		public void run() {
			poll();
		}
	};

	/**
	 * A permutation of list indices, with mShufflePosition as the cursor into it; playNext and
	 * playPrevious rebuild it when its size no longer matches the list.
	 */
	private List<Integer> mShuffleOrder = new ArrayList<Integer>();
	private int mShufflePosition = 0;

	private List<Track> mNeedPlayTrackList = null;
	private int mNeedPlayTrackIndex = -1;

	/**
	 * Created by the first acquireWakeLock and not reference counted, so one release frees any
	 * number of acquires.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	private MediaSessionCompat mMediaSession;
	/**
	 * The last state passed to updatePlaybackState; -1 matches no state, so the first status that
	 * reaches the check is always published.
	 */
	private int mLastPlaybackState = -1;
	private MediaNotification mMediaNotification = null;
	private RemoteControlClientHelper mRemoteControlClientHelper;
	private DatabaseHelper mDatabaseHelper;

	// Transport, implemented by the player

	public abstract void play(int trackIndex, long startPoint);

	public abstract void play();

	public abstract void playInList(int position, long startPoint);

	public abstract boolean pause();

	public abstract boolean resume();

	public abstract void stop();

	public abstract void release();

	public abstract boolean seek(long where);

	public abstract boolean isPlaying();

	public abstract void increaseVolume();

	public abstract void decreaseVolume();

	public abstract void setVolume(int volume);

	/**
	 * Called from mPollingRunnable on the main thread once startPolling's delay has passed.
	 */
	public abstract void poll();

	public abstract void notifyMediaPlaybackStatus(int playbackState);

	@Override
	public void onCreate() {
		super.onCreate();

		// Read by isLockScreenEnabled.
		mPreferences = getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
		// Paired with OpenHelperManager.releaseHelper in onDestroy; countPlayedTrack writes
		// through it.
		mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);

		// With nothing saved, the static fields keep whatever they already held.
		MediaPreferences.Preferences saved = new MediaPreferences(this).loadPreferences();
		if (saved != null) {
			mNowPlayingList = new LinkedList<Track>(saved.playlist);
			mCurrentTrackIndex = saved.currentTrack;
			mCurrentPosition = saved.position;
			// Set after the index is restored, so getCurrentTrack reads the restored list and
			// index.
			mCurrentTrackForNotification = getCurrentTrack();
		}

		mMediaSession = new MediaSessionCompat(this, "MediaPlayService");
		mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
				| MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
		mMediaSession.setCallback(new MediaSessionCompat.Callback() {
			@Override
			public void onPlay() {
				resume();
			}

			@Override
			public void onPause() {
				pause();
			}

			@Override
			public void onSkipToNext() {
				// A skip that finds no next track, for example at the end of the list under
				// Repeat.NONE, stops playback.
				if (!playNext(true)) {
					stop();
				}
			}

			@Override
			public void onSkipToPrevious() {
				playPrevious();
			}

			@Override
			public void onStop() {
				stop();
			}

			@Override
			public void onSeekTo(long pos) {
				seek(pos);
			}
		});
		mMediaSession.setActive(true);
		// Published only after the session is active.
		mMediaSessionToken = mMediaSession.getSessionToken();

		mRemoteControlClientHelper = new RemoteControlClientHelper(this);
		mRemoteControlClientHelper.registerRemoteControlClient(this);
	}

	@Override
	public void onDestroy() {
		// Polling stops first so no poll runs on torn-down state; the static token is cleared
		// before the session is released.
		stopPolling();
		releaseWakeLock();
		hideMediaNotification();
		mRemoteControlClientHelper.unregisterRemoteControlClient();
		mMediaSessionToken = null;
		mMediaSession.release();
		OpenHelperManager.releaseHelper();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	// Now-playing state

	public static List<Track> getNowPlayingList() {
		return mNowPlayingList;
	}

	/**
	 * Replaces the list reference and leaves the index and shuffle order as they are; the next
	 * skip rebuilds the shuffle order if the size changed.
	 */
	public void setNowPlayingList(List<Track> nowPlayingList) {
		mNowPlayingList = nowPlayingList;
	}

	public static Track getCurrentTrack() {
		if (mCurrentTrackIndex >= 0 && mCurrentTrackIndex < mNowPlayingList.size()) {
			return mNowPlayingList.get(mCurrentTrackIndex);
		}
		return null;
	}

	public static int getCurrentTrackIndex() {
		return mCurrentTrackIndex;
	}

	public static void setCurrentTrackIndex(int index) {
		mCurrentTrackIndex = index;
	}

	public static long getCurrentPosition() {
		return mCurrentPosition;
	}

	public static void setCurrentPosition(long position) {
		mCurrentPosition = position;
	}

	public static Track getCurrentTrackForNotification() {
		return mCurrentTrackForNotification;
	}

	public static void setCurrentTrackForNotification(Track track) {
		mCurrentTrackForNotification = track;
	}

	public List<Track> getNeedPlayTrackList() {
		return mNeedPlayTrackList;
	}

	public void setNeedPlayTrackList(List<Track> tracks) {
		mNeedPlayTrackList = tracks;
	}

	public int getNeedPlayTrackIndex() {
		return mNeedPlayTrackIndex;
	}

	public void setNeedPlayTrackIndex(int index) {
		mNeedPlayTrackIndex = index;
	}

	// Volume and modes

	public static int getLocalVolume() {
		return mLocalVolume;
	}

	public static void setLocalVolume(int volume) {
		mLocalVolume = volume;
	}

	public static boolean isMute() {
		return mMute;
	}

	public static void setMute(boolean mute) {
		mMute = mute;
	}

	public static void toggleMute() {
		mMute = !mMute;
	}

	public static boolean isShuffle() {
		return mShuffle;
	}

	public static void setShuffle(boolean shuffle) {
		mShuffle = shuffle;
	}

	public static Repeat getRepeatState() {
		return mRepeat;
	}

	public static void setRepeatState(Repeat repeat) {
		mRepeat = repeat;
	}

	public static boolean isIsMediaPlayerScanning() {
		return mIsMediaPlayerScanning;
	}

	public static void setIsMediaPlayerScanning(boolean scanning) {
		mIsMediaPlayerScanning = scanning;
	}

	public static boolean isIsMediaPlayerStartScan() {
		return mIsMediaPlayerStartScan;
	}

	public static void setIsMediaPlayerStartScan(boolean startScan) {
		mIsMediaPlayerStartScan = startScan;
	}

	public void toggleShuffle() {
		mShuffle = !mShuffle;
		// Turning shuffle on builds a fresh order that begins at the current track; turning it off
		// leaves the old order unused.
		if (mShuffle) {
			resetShufflePosition(mCurrentTrackIndex);
		}
	}

	public void toggleRepeat() {
		mRepeat = nextRepeat(mRepeat);
	}

	/**
	 * Cycles NONE to ALL to ONE and back to NONE; FOLDER falls to the default and also gives NONE.
	 */
	private static Repeat nextRepeat(Repeat repeat) {
		switch (repeat) {
			case NONE:
				return Repeat.ALL;
			case ALL:
				return Repeat.ONE;
			default:
				return Repeat.NONE;
		}
	}

	// Speaker requests; a connected device answers with its new state.

	private static ConnectedDeviceInfo getConnectedDevice(BTControllerService btControllerService) {
		return btControllerService != null ? btControllerService.getConnectedDeviceInfo() : null;
	}

	public void requestMute() {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		ConnectedDeviceInfo device = getConnectedDevice(btControllerService);
		if (device != null) {
			// Sends code 29 with 0 when mMute is set and 1 otherwise, and leaves mMute unchanged.
			// Without a device the local music stream takes the current mMute value and listeners
			// are told at once.
			btControllerService.SendMessage(device.getCurrentFunctionMajorType(), 29, mMute ? 0 : 1);
		} else {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, mMute);
			notifyMediaPlaybackMute();
		}
	}

	public void requestToggleRepeat() {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		ConnectedDeviceInfo device = getConnectedDevice(btControllerService);
		if (device != null) {
			// Asks for the mode after the device's own; for example, a device on ALL is sent ONE's
			// code 1. Without a device nothing is sent and no local mode changes.
			btControllerService.SendMessage(device.getCurrentFunctionMajorType(), 37,
					nextRepeat(device.getRepeatMode()).getValue());
		}
	}

	public void requestToggleShuffle() {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		ConnectedDeviceInfo device = getConnectedDevice(btControllerService);
		if (device != null) {
			// Sends 0 when the device reports shuffle on and 1 when it reports it off.
			btControllerService.SendMessage(device.getCurrentFunctionMajorType(), 38, device.getShuffleMode() ? 0 : 1);
		}
	}

	private static boolean isDevicePlayback() {
		ConnectedDeviceInfo device = getConnectedDevice(MediaActivity.getBtControllerService());
		// True only for a connected device whose current function type is not 7; next and previous
		// are then forwarded instead of played locally.
		return device != null && device.getCurrentFunctionMajorType() != 7;
	}

	// Playing

	public void play(Uri uri) {
		Track track;
		// A file URI becomes a track built from the file's name, path and length; any other URI is
		// looked up through the content resolver.
		if ("file".equals(uri.getScheme())) {
			File file = new File(uri.getPath());
			track = new Track(-1, file.getName(), "", null, "", 0, -1, Uri.parse(file.getPath()), file.length(), "");
		} else {
			track = new Track(getContentResolver(), uri);
		}
		// A URI that names no track in the media store gives a track without data.
		if (track.getDataPath() == null) {
			return;
		}
		List<Track> tracks = new ArrayList<Track>();
		tracks.add(track);
		// The single track replaces the whole now-playing list.
		play(tracks, 0);
	}

	public void play(List<Track> tracks, int index) {
		// Copies the given list, so later changes to the caller's list do not reach the
		// now-playing list; the shuffle order is rebuilt to begin at index before playback starts.
		mNowPlayingList = new LinkedList<Track>(tracks);
		resetShufflePosition(index);
		play(index, 0);
	}

	/**
	 * @param userAction true for a skip asked by the user, false when a track has completed. Only a
	 *                   completed track is repeated by Repeat.ONE.
	 * @return false when there is no next track to play.
	 */
	public boolean playNext(boolean userAction) {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (isDevicePlayback()) {
			// Forwards code 5 to the device and reports true without checking any list.
			btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 5);
			return true;
		}

		int size = mNowPlayingList.size();
		if (size == 0) {
			return false;
		}
		// Under Repeat.ONE a completed track replays the same index; a user skip falls through to
		// the normal advance.
		if (!userAction && mRepeat == Repeat.ONE) {
			play(mCurrentTrackIndex, 0);
			return true;
		}

		int next;
		if (mShuffle) {
			// Rebuilt when the list size changed since the order was made, for example after
			// tracks were added; the new order starts at the current track.
			if (mShuffleOrder.size() != size) {
				resetShufflePosition(mCurrentTrackIndex);
			}
			// Example with 3 tracks and order [2,0,1]: at position 0 the next track is 0, at
			// position 1 it is 1, and at position 2 the order is used up, so only Repeat.ALL
			// continues.
			if (mShufflePosition + 1 < size) {
				next = mShuffleOrder.get(++mShufflePosition);
			} else if (mRepeat == Repeat.ALL) {
				// The new order has no fixed start, so it may begin with the track that just
				// played.
				resetShufflePosition(-1);
				next = mShuffleOrder.get(0);
			} else {
				return false;
			}
		} else if (mCurrentTrackIndex + 1 < size) {
			next = mCurrentTrackIndex + 1;
		} else if (mRepeat == Repeat.ALL) {
			next = 0;
		} else {
			return false;
		}

		play(next, 0);
		return true;
	}

	public void playPrevious() {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (isDevicePlayback()) {
			// Forwards code 6 to the device.
			btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 6);
			return;
		}

		int size = mNowPlayingList.size();
		if (size == 0) {
			return;
		}

		int previous;
		if (mShuffle) {
			if (mShuffleOrder.size() != size) {
				resetShufflePosition(mCurrentTrackIndex);
			}
			// At the first shuffle position it stays on order[0] and replays it rather than
			// wrapping back.
			previous = mShufflePosition > 0 ? mShuffleOrder.get(--mShufflePosition) : mShuffleOrder.get(0);
		} else if (mCurrentTrackIndex > 0) {
			previous = mCurrentTrackIndex - 1;
		} else {
			// Also reached with index -1. At index 0 it wraps to the last track under Repeat.ALL
			// and otherwise replays the first track.
			previous = (mRepeat == Repeat.ALL) ? size - 1 : 0;
		}

		play(previous, 0);
	}

	/**
	 * Makes a new shuffle order of the now-playing list that starts at the given position; a
	 * position outside the list gives an order with no fixed start.
	 */
	protected void resetShufflePosition(int position) {
		mShuffleOrder = new ArrayList<Integer>();
		for (int i = 0; i < mNowPlayingList.size(); i++) {
			mShuffleOrder.add(i);
		}
		// Example: 4 tracks shuffled to [3,1,0,2] with position 0 give [0,3,1,2]. Integer.valueOf
		// makes remove drop the value 0 rather than the element at index 0.
		Collections.shuffle(mShuffleOrder);
		if (position >= 0 && position < mShuffleOrder.size()) {
			mShuffleOrder.remove(Integer.valueOf(position));
			mShuffleOrder.add(0, position);
		}
		mShufflePosition = 0;
	}

	// Now-playing list

	public void addToNowPlayingList(Track track) {
		mNowPlayingList.add(track);
	}

	public void addToNowPlayingList(List<Track> tracks) {
		mNowPlayingList.addAll(tracks);
	}

	public void addToPlayNext(Track track) {
		// Inserts right after the current track, at the front when the index is -1. The shuffle
		// order is left as it is; the next skip rebuilds it because the size changed.
		mNowPlayingList.add(mCurrentTrackIndex + 1, track);
	}

	public void addToPlayNext(List<Track> tracks) {
		mNowPlayingList.addAll(mCurrentTrackIndex + 1, tracks);
	}

	public void removeFromNowPlayingList(int location) {
		removeTrackAt(location);
	}

	public void removeFromNowPlayingList(List<Integer> locations) {
		List<Integer> sorted = new ArrayList<Integer>(locations);
		// Removes from the highest location down, so each removal leaves the locations still to
		// come in place; for example [1,3] removes 3 and then 1.
		Collections.sort(sorted, Collections.<Integer>reverseOrder());
		for (int location : sorted) {
			removeTrackAt(location);
		}
	}

	private void removeTrackAt(int location) {
		// A location outside the list is ignored.
		if (location < 0 || location >= mNowPlayingList.size()) {
			return;
		}
		mNowPlayingList.remove(location);
		// A removed current track is followed by the one that moves into its place.
		if (location < mCurrentTrackIndex || mCurrentTrackIndex >= mNowPlayingList.size()) {
			mCurrentTrackIndex--;
		}
		// An index of -1 from before the removal is set to 0 while tracks remain; an emptied list
		// keeps -1.
		if (mCurrentTrackIndex < 0 && !mNowPlayingList.isEmpty()) {
			mCurrentTrackIndex = 0;
		}
	}

	public void saveSharedPreferences() {
		// onCreate reads these three values back.
		new MediaPreferences(this).savePreferences(
				new MediaPreferences.Preferences(mNowPlayingList, mCurrentTrackIndex, mCurrentPosition));
	}

	// Status listeners and polling

	public static void registerPlaybackStatusChangeListener(Object owner, PlaybackStatusChangeListener listener) {
		synchronized (mStatusListeners) {
			mStatusListeners.put(owner, listener);
		}
	}

	public static void unregisterPlaybackStatusChangeListener(Object owner) {
		synchronized (mStatusListeners) {
			mStatusListeners.remove(owner);
		}
	}

	private static List<PlaybackStatusChangeListener> getStatusListeners() {
		synchronized (mStatusListeners) {
			// Returns a copy, so listeners run outside the lock and may register or unregister
			// during a callback without breaking the iteration.
			return new ArrayList<PlaybackStatusChangeListener>(mStatusListeners.values());
		}
	}

	public void startPolling() {
		// Removing any pending run first keeps at most one poll scheduled, however often this is
		// called.
		mPollingHandler.removeCallbacks(mPollingRunnable);
		mPollingHandler.postDelayed(mPollingRunnable, POLLING_INTERVAL);
	}

	public void stopPolling() {
		mPollingHandler.removeCallbacks(mPollingRunnable);
	}

	/**
	 * Publishes the local player's status to the listeners, the media session and the lock screen.
	 */
	protected void updateMediaPlaybackStatus(MediaItemStatus status) {
		int state = status.getPlaybackState();
		// A player that is not prepared reports no duration; its position is then not real.
		if (status.getContentDuration() > 0) {
			mCurrentPosition = status.getContentPosition();
		}
		// Only playing, paused and the three stop states are published; any other state returns
		// before the session or lock screen is touched.
		switch (state) {
			case MediaItemStatus.PLAYBACK_STATE_PLAYING:
				for (PlaybackStatusChangeListener listener : getStatusListeners()) {
					listener.onPlaybackStatusPlaying(mCurrentPosition);
				}
				break;
			case MediaItemStatus.PLAYBACK_STATE_PAUSED:
				for (PlaybackStatusChangeListener listener : getStatusListeners()) {
					listener.onPlaybackStatusPaused();
				}
				break;
			case MediaItemStatus.PLAYBACK_STATE_FINISHED:
			case MediaItemStatus.PLAYBACK_STATE_CANCELED:
			case MediaItemStatus.PLAYBACK_STATE_ERROR:
				// Stop states reset the position to 0 before the listeners see them.
				mCurrentPosition = 0L;
				for (PlaybackStatusChangeListener listener : getStatusListeners()) {
					listener.onPlaybackStatusStopped(state);
				}
				break;
			default:
				return;
		}
		// The session and lock screen are refreshed only when the state differs from the last one
		// published, so repeated polls with the same state reach only the listeners.
		if (state != mLastPlaybackState) {
			updatePlaybackState(state);
			if (isLockScreenEnabled()) {
				mRemoteControlClientHelper.updateRemoteControlClient(toRemoteControlState(state), mCurrentPosition);
			}
		}
	}

	/**
	 * Publishes the connected device's play state.
	 */
	protected void updateMediaPlaybackStatus() {
		ConnectedDeviceInfo device = getConnectedDevice(MediaActivity.getBtControllerService());
		if (device == null) {
			return;
		}
		// The position sent to the listeners is the stored mCurrentPosition, which this path does
		// not update.
		int state = device.isPlaying() ? MediaItemStatus.PLAYBACK_STATE_PLAYING : MediaItemStatus.PLAYBACK_STATE_PAUSED;
		for (PlaybackStatusChangeListener listener : getStatusListeners()) {
			if (device.isPlaying()) {
				listener.onPlaybackStatusPlaying(mCurrentPosition);
			} else {
				listener.onPlaybackStatusPaused();
			}
		}
		if (state != mLastPlaybackState) {
			updatePlaybackState(state);
			if (isLockScreenEnabled()) {
				mRemoteControlClientHelper.setRemoteControlClient(toRemoteControlState(state));
			}
		}
	}

	public void notifyMediaPlaybackMute() {
		for (PlaybackStatusChangeListener listener : getStatusListeners()) {
			listener.onPlaybackStatusMuted();
		}
	}

	/**
	 * The connected device started playing.
	 */
	protected void notifyMediaPlaybackStarted() {
		// Publishes playing unconditionally; because updatePlaybackState records the state, a
		// following device status of playing is not published again.
		updatePlaybackState(MediaItemStatus.PLAYBACK_STATE_PLAYING);
		if (isLockScreenEnabled()) {
			mRemoteControlClientHelper.setRemoteControlClient(RemoteControlClientHelper.REMOTE_CONTROL_PLAYSTATE_PLAYING);
		}
	}

	/**
	 * The local player started the track at the position; a start from the beginning counts as a
	 * play of the track.
	 */
	protected void notifyMediaPlaybackStarted(Track track, long position) {
		mCurrentPosition = position;
		for (PlaybackStatusChangeListener listener : getStatusListeners()) {
			// Listeners get the track, its index in the list and the start position.
			listener.onPlaybackStatusStarted(track, mCurrentTrackIndex, position);
		}
		if (track != null) {
			mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
					.putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.getTitle())
					.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.getArtist())
					.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.getAlbumTitle())
					.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, track.getDuration())
					.build());
			if (isLockScreenEnabled()) {
				mRemoteControlClientHelper.setRemoteControlClient(track,
						RemoteControlClientHelper.REMOTE_CONTROL_PLAYSTATE_PLAYING, position);
			}
			// Only a start from the beginning counts: a start at 0 ms records a play, a start at
			// 15000 ms does not.
			if (position == 0) {
				countPlayedTrack(track);
			}
		}
		// Comes after the metadata, so the session shows the new track together with the playing
		// state.
		updatePlaybackState(MediaItemStatus.PLAYBACK_STATE_PLAYING);
	}

	private void countPlayedTrack(Track track) {
		if (track.getDataPath() == null) {
			return;
		}
		// Rows in both tables are matched by this path string; SelectArg binds it as a query
		// parameter.
		String data = track.getDataPath().toString();
		try {
			Dao<MostPlayedTrack, Long> mostPlayedDao = mDatabaseHelper.getMostPlayedDao();
			MostPlayedTrack mostPlayedTrack = mostPlayedDao.queryBuilder().where()
					.eq(DatabaseTrack.DATA, new SelectArg(data)).queryForFirst();
			// A match raises its play count; otherwise a new row starts for the track.
			if (mostPlayedTrack == null) {
				mostPlayedDao.create(new MostPlayedTrack(track));
			} else {
				mostPlayedTrack.increasePlayCount();
				mostPlayedDao.update(mostPlayedTrack);
			}

			Dao<TimelineTrack, Long> timelineDao = mDatabaseHelper.getTimelineDao();
			TimelineTrack timelineTrack = timelineDao.queryBuilder().where()
					.eq(DatabaseTrack.DATA, new SelectArg(data)).queryForFirst();
			// A match gets its time refreshed; otherwise a new row is added.
			if (timelineTrack == null) {
				timelineDao.create(new TimelineTrack(track));
			} else {
				timelineTrack.updateTime();
				timelineDao.update(timelineTrack);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.sendBroadcast(new Intent(MediaFragment.ACTION_UPDATE_MOST_PLAYED));
		broadcastManager.sendBroadcast(new Intent(MediaFragment.ACTION_UPDATE_TIMELINE));
	}

	// Media session, notification and lock screen

	public static MediaSessionCompat.Token getMediaSessionToken() {
		return mMediaSessionToken;
	}

	public void updatePlaybackState(int playbackState) {
		mLastPlaybackState = playbackState;
		int state;
		switch (playbackState) {
			case MediaItemStatus.PLAYBACK_STATE_PLAYING:
				state = PlaybackStateCompat.STATE_PLAYING;
				break;
			case MediaItemStatus.PLAYBACK_STATE_PAUSED:
				state = PlaybackStateCompat.STATE_PAUSED;
				break;
			case MediaItemStatus.PLAYBACK_STATE_FINISHED:
				state = PlaybackStateCompat.STATE_STOPPED;
				break;
			case MediaItemStatus.PLAYBACK_STATE_ERROR:
				state = PlaybackStateCompat.STATE_ERROR;
				break;
			default:
				// CANCELED and any state not listed become STATE_NONE.
				state = PlaybackStateCompat.STATE_NONE;
				break;
		}
		// Play and pause are always offered; skip actions only when the notification shows skip
		// controls.
		long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
				| PlaybackStateCompat.ACTION_PLAY_PAUSE;
		if (MediaNotification.showsSkipActionControls()) {
			actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
		}
		PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder()
				.setActions(actions).setState(state, mCurrentPosition, 1.0f).build();
		mMediaSession.setPlaybackState(playbackStateCompat);
		// The notification is not refreshed for the stopped state, which FINISHED maps to.
		if (mMediaNotification != null && state != PlaybackStateCompat.STATE_STOPPED) {
			mMediaNotification.forceToUpdatePlaybackState(playbackStateCompat, this);
		}
	}

	public void showMediaNotification(MediaActivity activity) {
		// Created once with the application context and then reused; its session token is
		// refreshed before each start.
		if (mMediaNotification == null) {
			mMediaNotification = new MediaNotification(getApplicationContext());
		}
		mMediaNotification.updateSessionToken();
		mMediaNotification.startNotification(this, activity);
	}

	public void hideMediaNotification() {
		if (mMediaNotification != null) {
			mMediaNotification.stopNotification();
		}
		// Runs even when no notification was ever created.
		stopForeground(true);
	}

	public void enableRemoteControlClient(boolean enable) {
		mRemoteControlClientHelper.enableRemoteControlClient(enable);
	}

	private boolean isLockScreenEnabled() {
		// Defaults to on when the setting was never stored.
		return mPreferences.getBoolean(SettingFragment.KEY_LOCK_SCREEN_ON_OFF, true);
	}

	private static int toRemoteControlState(int playbackState) {
		switch (playbackState) {
			case MediaItemStatus.PLAYBACK_STATE_PLAYING:
				return RemoteControlClientHelper.REMOTE_CONTROL_PLAYSTATE_PLAYING;
			case MediaItemStatus.PLAYBACK_STATE_PAUSED:
				return RemoteControlClientHelper.REMOTE_CONTROL_PLAYSTATE_PAUSED;
			// Finished, canceled, error and any other state all show as stopped.
			default:
				return RemoteControlClientHelper.REMOTE_CONTROL_PLAYSTATE_STOPPED;
		}
	}

	// Wake lock

	protected void acquireWakeLock() {
		if (mWakeLock == null) {
			mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MediaPlayService");
			mWakeLock.setReferenceCounted(false);
		}
		mWakeLock.acquire();
	}

	protected void releaseWakeLock() {
		// The isHeld check keeps a release without an acquire from being attempted.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	// Bluetooth LE seamless play

	protected boolean isBluetoothLeSupported() {
		// Needs API level 18 or higher and the system Bluetooth LE feature.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				&& getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public static boolean isBleDistanceSetting() {
		return mBleDistanceSetting;
	}

	public static void setBleDistanceSetting(boolean distanceSetting) {
		mBleDistanceSetting = distanceSetting;
	}

	public static void setBleSeamlessPlayServiceEnabled(boolean enabled) {
		mBleSeamlessPlayServiceEnabled = enabled;
	}

	public static void startBleSeamlessPlayService() {
		// Starts only after setBleSeamlessPlayServiceEnabled(true); stopping runs whatever the
		// flag, and a RemoteException from either is only logged.
		if (mBleSeamlessPlayServiceEnabled) {
			try {
				mBleSeamlessManager.startScanning();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void stopBleSeamlessPlayService() {
		try {
			mBleSeamlessManager.stopScanning();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
