/*
 * Relays Bluetooth controller and music-curation messages from a media screen to its hosting
 * MediaActivity, and provides shared helpers for queueing tracks, playlist dialogs, toolbar
 * progress and titles, toasts and network checks. onAttach stores a weak reference to the
 * activity. onResume installs mHandler as the current Bluetooth and curation handler, except in
 * PlaybackFragment, and onDetach hands it back as the last handler. Most incoming messages are
 * forwarded to the activity's pHandler and pGnHandler; two codes get special handling in landscape
 * library or tracks activities. Several helpers read static state held by MediaActivity and
 * MediaPlayService.
 */
package com.lge.media.lgbluetoothremote2015;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Toast;

import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCurationManager;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackFragment;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.AddToUserPlaylistDialog;
import com.lge.media.lgbluetoothremote2015.tracks.TracksActivityLandscape;
import com.nirhart.parallaxscroll.views.ParallaxListView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MediaFragment extends Fragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = MediaFragment.class.getSimpleName();

	public static final String ACTION_BT_STATE_CHANGED = "action_bt_state_changed";
	public static final String ACTION_SOUNDCAPSULE_STATE_CHANGED = "action_soundcapsule_state_changed";

	public static final String ACTION_UPDATE_ALL = "action_update_all";
	public static final String ACTION_UPDATE_FAVORITES = "action_update_favorites";
	public static final String ACTION_UPDATE_MOST_PLAYED = "action_update_most_played";
	public static final String ACTION_UPDATE_TIMELINE = "action_update_timeline";
	public static final String ACTION_UPDATE_USER_PLAYLISTS = "action_update_user_playlists";

	/**
	 * Set in onAttach and cleared in onDetach; most helpers call get() without a null check, so
	 * they must run only while the fragment is attached.
	 */
	protected WeakReference<MediaActivity> mActivityReference;

	protected MediaCursorAdapter mAdapter;

	protected MusicCurationManager mMusicCurationManager;

	/**
	 * Activity-side handlers captured in onResume: pHandler gets controller messages and
	 * pGnHandler gets curation messages. pGnHandler stays null in PlaybackFragment or when the
	 * activity has no curation manager.
	 */
	protected Handler pHandler, pGnHandler;

	protected SharedPreferences mPreferences = null;


	protected Timer mProgressStopTrackingProcessTimer = null;


	protected boolean mIsNeedMainAppCommand = false;
	protected int mMainAppCommandType = -1;

	/**
	 * Number of outstanding show requests made through setProgressBarVisibility; the indicator is
	 * hidden only when this count returns to zero.
	 */
	protected int mProgressBarRequested = 0;

	/**
	 * Receives messages from the controller service and the curation manager while this fragment
	 * is registered, and decides where to forward each one.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			BTControllerService mControllerService = MediaActivity.getBtControllerService();
			try {
				switch (msg.what) {
				// In a landscape library or tracks activity, this code finishes the activity and
				// is forwarded only when the connected device reports mix off; with mix on it is
				// dropped. In other activities it is forwarded unchanged.
				case 73:
					if (mActivityReference != null && mActivityReference.get() != null
							&& (mActivityReference.get() instanceof MusicLibraryActivityLandscape
							|| mActivityReference.get() instanceof TracksActivityLandscape)) {
						if (!mControllerService.getConnectedDeviceInfo().isMixOn()) {
							mActivityReference.get().finish();

							sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						}
					} else {
						sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
					}

					break;
				// In a landscape library or tracks activity, this code clears the retry timer
				// started by sendMessageForAppConnectInfo and closes its loading dialog. If the
				// device is not in main-app mode, a toast is shown, the activity goes to the
				// navigation home one second later, and the message is not forwarded.
				case 77:
					if (mActivityReference != null && mActivityReference.get() != null
							&& (mActivityReference.get() instanceof MusicLibraryActivityLandscape
							|| mActivityReference.get() instanceof TracksActivityLandscape)) {
						MediaActivity.clearAppConnectResponseTimer();
						mActivityReference.get().closeLoadingDialog();

						if (!mControllerService.getConnectedDeviceInfo().isMainApp()) {

							Toast.makeText(mActivityReference.get().getApplicationContext(), R.string.convert_to_user_mode_guide_text, Toast.LENGTH_SHORT).show();

							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (mActivityReference != null && mActivityReference.get() != null) {
										mActivityReference.get().goToNaviHome();
									}
								}
							}, 1 * 1000);

							return;
						}

						sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
					} else {
						sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
					}

					break;
				// Any other code goes to both activity handlers, each only if it was captured in
				// onResume.
				default:
					if (pHandler != null) {
						sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
					}

					if (pGnHandler != null) {
						sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
					}
					break;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
				sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
			}

		}
	};

	/**
	 * The host must be a MediaActivity or the cast throws ClassCastException; preferences are read
	 * from the "shared_prefs" file.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivityReference = new WeakReference<MediaActivity>((MediaActivity) activity);
		mPreferences = mActivityReference.get().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mActivityReference != null && mActivityReference.get() != null) {

			pHandler = mActivityReference.get().getBtHandler();

			if (!(this instanceof PlaybackFragment)) {
				MediaActivity.setCurrentBtHandler(mHandler);

				if (MediaActivity.getBtControllerService() != null) {
					MediaActivity.getBtControllerService().setHandlerStack(MediaActivity.getBtHandlerStack());
				}

				if (mActivityReference.get().getMusicCurationManager() != null) {
					mMusicCurationManager = mActivityReference.get().getMusicCurationManager();
					pGnHandler = mActivityReference.get().getGnHandler();
					mMusicCurationManager.setCurrentHandler(mHandler);
				}
			}

			// Hides the toolbar progress wheel on every resume, independent of the request counter
			// used by setProgressBarVisibility.
			setForceProgressBarVisibility(false);

		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (mActivityReference != null && mActivityReference.get() != null) {
			if (!isMusicFlowAppInForeGround(mActivityReference.get())) {
				MediaActivity.setIsMusicFlowInBackGround(true);
			}
		}
	}

	@Override
	public void onDetach() {
		MediaActivity.setLastBtHandler(mHandler);

		if (MediaActivity.getBtControllerService() != null) {
			MediaActivity.getBtControllerService().setHandlerStack(MediaActivity.getBtHandlerStack());
		}

		if (mMusicCurationManager != null) {
			mMusicCurationManager.setLastHandler(mHandler);
		}

		mActivityReference.clear();

		super.onDetach();
	}

	/**
	 * Reference-counted show and hide. Two show calls give a count of 2; the first hide drops it
	 * to 1 and the indicator stays visible; the second reaches 0 and hides it. A hide at 0 keeps
	 * the count at 0 and hides again. A show is not counted when the activity is gone.
	 */
	protected synchronized void setProgressBarVisibility(final boolean visible) {
		if (visible) {
			if (mActivityReference != null && mActivityReference.get() != null) {
				mProgressBarRequested++;
				mActivityReference.get().setSupportProgressBarIndeterminateVisibility(true);
			}
		} else {
			if (mProgressBarRequested > 0) {
				mProgressBarRequested--;
			}
			if (mProgressBarRequested == 0) {
				if (mActivityReference != null && mActivityReference.get() != null) {
					mActivityReference.get().setSupportProgressBarIndeterminateVisibility(false);
				}
			}
		}
	}

	protected synchronized void setForceProgressBarVisibility(final boolean visible) {
		if (mActivityReference != null && mActivityReference.get() != null) {
			mActivityReference.get().showToolbarProgressWheel(visible);
		}
	}

	protected ActionBar getActionBar() {
		return mActivityReference.get().getSupportActionBar();
	}

	/**
	 * Shrinks long titles: more than 25 characters are drawn at 80% size, 21 to 25 at 90%, and 20
	 * or fewer unchanged. For example, a 23-character title is scaled by 0.9. Nothing happens when
	 * there is no action bar.
	 */
	protected void setActionBarTitle(CharSequence title) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			if (title.length() > 25) {
				SpannableStringBuilder ssb = new SpannableStringBuilder(title);
				ssb.setSpan(new RelativeSizeSpan(0.8f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				actionBar.setTitle(ssb);
			} else if (title.length() > 20) {
				SpannableStringBuilder ssb = new SpannableStringBuilder(title);
				ssb.setSpan(new RelativeSizeSpan(0.9f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				actionBar.setTitle(ssb);
			} else {
				actionBar.setTitle(title);
			}
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		default:
			return false;
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Request code 120 is the one addToUserPlaylistDialog sets on the dialog's target fragment. On
	 * success, loader 0 is reloaded, ACTION_UPDATE_USER_PLAYLISTS is broadcast to other screens,
	 * and a toast confirms the add.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 120:
			boolean result = data.getExtras().getBoolean("result_add_to_playlist", false);
			if (result) {
				Loader<Cursor> loader = getLoaderManager().getLoader(0);
				if (loader != null) {
					loader.forceLoad();
				}
				sendLocalBroadcast(ACTION_UPDATE_USER_PLAYLISTS);
				Toast.makeText(mActivityReference.get().getApplicationContext(), R.string.added_to_playlist, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Makes this fragment the dialog's target, so the dialog's result returns through
	 * onActivityResult with code 120.
	 */
	public void addToUserPlaylistDialog(Track track) {
		AddToUserPlaylistDialog dialog = AddToUserPlaylistDialog.newInstance(track);
		dialog.setTargetFragment(this, 120);
		dialog.show(mActivityReference.get().getSupportFragmentManager(), "");
	}

	public void addToUserPlaylistDialog(List<Track> tracks) {
		AddToUserPlaylistDialog dialog = AddToUserPlaylistDialog.newInstance(tracks);
		dialog.setTargetFragment(this, 120);
		dialog.show(mActivityReference.get().getSupportFragmentManager(), "");
	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers registered inside this app's process
	 * get it.
	 */
	protected void sendLocalBroadcast(String action) {
		LocalBroadcastManager.getInstance(mActivityReference.get()).sendBroadcast(new Intent(action));
	}

	/**
	 * Starts playing the list from index 0 and reveals the player pane; a null or empty list is
	 * ignored.
	 */
	protected void addToPlay(List<Track> tracks) {

		if (tracks != null && !tracks.isEmpty()) {
			mActivityReference.get().playTrack(tracks, 0);
			mActivityReference.get().showSlidingUpPane();
		}
	}

	/**
	 * Queues the track next in MediaPlayService. When the current index is -1 (no track selected),
	 * it is set to 0 and the activity refreshes its current track info.
	 */
	protected void addToPlayNext(Track track) {

		if (track != null) {
			MediaActivity.getMediaPlayService().addToPlayNext(track);
			if (MediaPlayService.getCurrentTrackIndex() == -1) {
				MediaPlayService.setCurrentTrackIndex(0);
				mActivityReference.get().setCurrentTrackInfo();
			}


			mActivityReference.get().showSlidingUpPane();

			Toast.makeText(mActivityReference.get().getApplicationContext(), R.string.added_to_queue, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * List form of addToPlayNext, with the same index, pane and toast steps; a null or empty list
	 * does nothing.
	 */
	protected void addToPlayNext(List<Track> tracks) {

		if (tracks != null && !tracks.isEmpty()) {
			MediaActivity.getMediaPlayService().addToPlayNext(tracks);
			if (MediaPlayService.getCurrentTrackIndex() == -1) {
				MediaPlayService.setCurrentTrackIndex(0);
				mActivityReference.get().setCurrentTrackInfo();
			}


			mActivityReference.get().showSlidingUpPane();

			Toast.makeText(mActivityReference.get().getApplicationContext(), R.string.added_to_queue, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Appends the track to the now-playing list, with the same -1 to 0 index rule, pane reveal and
	 * toast as addToPlayNext.
	 */
	protected void addToNowPlayingList(Track track) {

		if (track != null) {
			MediaActivity.getMediaPlayService().addToNowPlayingList(track);
			if (MediaPlayService.getCurrentTrackIndex() == -1) {
				MediaPlayService.setCurrentTrackIndex(0);
				mActivityReference.get().setCurrentTrackInfo();
			}


			mActivityReference.get().showSlidingUpPane();

			Toast.makeText(mActivityReference.get().getApplicationContext(), R.string.added_to_queue, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * List form of addToNowPlayingList; a null or empty list does nothing.
	 */
	public void addToNowPlayingList(List<Track> tracks) {

		if (tracks != null && !tracks.isEmpty()) {
			MediaActivity.getMediaPlayService().addToNowPlayingList(tracks);
			if (MediaPlayService.getCurrentTrackIndex() == -1) {
				MediaPlayService.setCurrentTrackIndex(0);
				mActivityReference.get().setCurrentTrackInfo();
			}


			mActivityReference.get().showSlidingUpPane();

			Toast.makeText(mActivityReference.get().getApplicationContext(), R.string.added_to_queue, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Restarts a one-shot 500 ms timer that clears the device info's need-stop-tracking flag. Any
	 * pending timer is cancelled first, so repeated calls push the reset to 500 ms after the last
	 * call.
	 */
	protected void runProgressStopTrackingProcessTimer() {
		stopProgressStopTrackingProcessTimer();
		final Timer timer = new Timer();
		mProgressStopTrackingProcessTimer = timer;
		mProgressStopTrackingProcessTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (MediaActivity.getBtControllerService() != null) {
					if (MediaActivity.getBtControllerService().getConnectedDeviceInfo() != null) {
						MediaActivity.getBtControllerService().getConnectedDeviceInfo().setNeedStopTrackingProcess(false);
					}
				}
				// Cancels the captured local timer rather than the field, so this timer's thread
				// ends even if the field has since been replaced or nulled.
				timer.cancel();
			}
		}, 500);
	}

	protected void stopProgressStopTrackingProcessTimer() {
		if (mProgressStopTrackingProcessTimer != null) {
			mProgressStopTrackingProcessTimer.cancel();
			mProgressStopTrackingProcessTimer = null;
		}
	}

	/**
	 * Shows the loading dialog and starts a task repeating every second that sends the app-connect
	 * request. mHandler clears this timer on code 77 in landscape activities. Otherwise sends
	 * happen at 0, 1, 2, 3 and 4 s (retryCount becomes 1 to 5). At 5 s retryCount is 5, so the
	 * timer is cleared, the profile and SPP client are reset, and message 52 carrying the last
	 * device name and address goes to pHandler.
	 */
	protected void sendMessageForAppConnectInfo() {
		MediaActivity mediaActivity = mActivityReference.get();

		mediaActivity.showLoadingDialog();

		TimerTask requestCmdTask = new TimerTask() {
			int retryCount = 0;

			@Override
			public void run() {
				BTControllerService mControllerService = MediaActivity.getBtControllerService();

				// Without a controller service a tick does nothing and retryCount does not
				// advance, so the give-up path waits until the service exists.
				if (mControllerService != null) {
					if (retryCount > 4) {
						MediaActivity.clearAppConnectResponseTimer();

						BTLogcat.getInstance().Log(1, "App Connect Info : NO RESPONSE");

						mControllerService.bluetoothProfileManagement(0, 255, 0);

						mControllerService.getSppClient().init();

						Message msg = pHandler.obtainMessage(52);
						Bundle bundle = new Bundle();
						bundle.putString("last_devicename", mControllerService.getLastConnectedDeviceName());
						bundle.putString("last_deviceaddress", mControllerService.getLastConnectedDeviceAddress());
						msg.setData(bundle);
						pHandler.sendMessage(msg);
					} else {
						retryCount++;

						// Pack the local adapter's MAC address ("XX:XX:...") into bytes after a 0x01 prefix
						int curAddrPos = 0;
						// Byte 0 is the 0x01 prefix and bytes 1 to 6 hold the six address octets.
						// Each character pair gives a high nibble then a low nibble, and
						// curAddrPos steps by 3 to skip the colon. For "1A", '1' gives 1<<4 = 16
						// and 'A' gives 'A'-'A'+10 = 10, so the byte is 26. Letters are expected
						// in uppercase.
						byte macArr[] = new byte[7];

						macArr[0] = 0x01;
						for (int i = 0; i < 6; i++) {
							if (mControllerService.getBTAdapter().getAddress().charAt(curAddrPos) >= '0' && mControllerService.getBTAdapter().getAddress().charAt(curAddrPos) <= '9') {
								// For a high digit of F, 15<<4 = 240 casts to byte -16; the bit
								// pattern 0xF0 is kept, and adding the low nibble still gives the
								// right octet.
								macArr[i + 1] = (byte) ((int) (mControllerService.getBTAdapter().getAddress().charAt(curAddrPos) - '0') << 4);
							} else {
								macArr[i + 1] = (byte) ((int) (mControllerService.getBTAdapter().getAddress().charAt(curAddrPos) - 'A' + 10) << 4);
							}

							if (mControllerService.getBTAdapter().getAddress().charAt(curAddrPos + 1) >= '0' && mControllerService.getBTAdapter().getAddress().charAt(curAddrPos + 1) <= '9') {
								macArr[i + 1] += (byte) (mControllerService.getBTAdapter().getAddress().charAt(curAddrPos + 1) - '0');
							} else {
								macArr[i + 1] += (byte) (mControllerService.getBTAdapter().getAddress().charAt(curAddrPos + 1) - 'A' + 10);
							}

							curAddrPos += 3;
						}
						mControllerService.SendMessage(0, 20, macArr.length, macArr);
					}
				}
			}
		};

		// Any earlier app-connect timer is cleared first so only one request loop runs; the first
		// send happens at once (delay 0).
		MediaActivity.clearAppConnectResponseTimer();
		MediaActivity.setAppConnectResponseTimer(new Timer());
		MediaActivity.getAppConnectResponseTimer().schedule(requestCmdTask, 0, 1000);
	}

	protected void showGuidePopupNotMainPermission() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivityReference.get());
		builder.setMessage(getString(R.string.not_possible_mainapp)).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog dialog = builder.create();

		// requestFeature has to come before show, because the dialog's content is created when it
		// is first shown.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		dialog.show();
	}

	/**
	 * Posts only to pHandler and does nothing if it is null.
	 */
	protected void sendBtMessageToActivity(int msgType, Bundle bundle) {
		if (pHandler != null) {
			Message msg = pHandler.obtainMessage(msgType);
			if (bundle != null) {
				msg.setData(bundle);
			}
			pHandler.sendMessage(msg);
		}
	}

	/**
	 * Goes to this fragment's activity handler when no resumed activity is recorded or the resumed
	 * one is this fragment's host. Otherwise it goes to the currently resumed MediaActivity's
	 * handler, so a fragment that is no longer in front still reaches the visible screen. If
	 * neither case applies, the message is dropped.
	 */
	protected void sendBtMessageToActivity(int msgType, int arg0, int arg1, Object obj, Bundle bundle) {
		if (pHandler != null && mActivityReference != null && mActivityReference.get() != null && (MediaActivity.getCurrentResumeActivity() == null || MediaActivity.getCurrentResumeActivity() == mActivityReference.get())) {
			Message msg = pHandler.obtainMessage(msgType, arg0, arg1, obj);
			if (bundle != null) {
				msg.setData(bundle);
			}
			pHandler.sendMessage(msg);
		} else if (MediaActivity.getCurrentResumeActivity() != null) {
			Message msg = MediaActivity.getCurrentResumeActivity().getBtHandler().obtainMessage(msgType, arg0, arg1, obj);
			if (bundle != null) {
				msg.setData(bundle);
			}
			MediaActivity.getCurrentResumeActivity().getBtHandler().sendMessage(msg);
		}
	}

	protected void sendGnMessageToActivity(int msgType, Bundle bundle) {
		if (pGnHandler != null) {
			Message msg = pGnHandler.obtainMessage(msgType);
			if (bundle != null) {
				msg.setData(bundle);
			}
			pGnHandler.sendMessage(msg);
		}
	}

	/**
	 * Curation messages go only to the handler captured in onResume; there is no fallback to the
	 * resumed activity.
	 */
	protected void sendGnMessageToActivity(int msgType, int arg0, int arg1, Object obj, Bundle bundle) {
		if (pGnHandler != null) {
			Message msg = pGnHandler.obtainMessage(msgType, arg0, arg1, obj);
			if (bundle != null) {
				msg.setData(bundle);
			}

			pGnHandler.sendMessage(msg);
		}
	}

	/**
	 * True when either the mobile or the Wi-Fi network reports connected; other network types are
	 * not checked. A detached fragment returns false.
	 */
	protected boolean isNetworkEnable() {
		if (mActivityReference != null && mActivityReference.get() != null) {
			ConnectivityManager cManager = (ConnectivityManager) mActivityReference.get().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network4G = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo networkWiFi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if ((network4G != null && network4G.isConnected()) || (networkWiFi != null && networkWiFi.isConnected())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Asks ActivityManager for the single most recent running task and returns its top activity,
	 * or null when the list is empty.
	 */
	private ComponentName getCurrentTopActivity(Context context) {
		ComponentName topActivity = null;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (!runningTaskInfos.isEmpty()) {
			topActivity = runningTaskInfos.get(0).topActivity;
		}

		return topActivity;
	}

	/**
	 * True only when the top activity's package equals this app's own package.
	 */
	public boolean isMusicFlowAppInForeGround(Context context) {
		ComponentName componentName = getCurrentTopActivity(context);
		if (componentName != null) {
			String packageName = componentName.getPackageName();
			if (packageName.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts the action bar fully transparent in the theme's primary color (fallback 0xFF444444)
	 * and fades it in as the first list row scrolls up.
	 */
	protected void setParallaxListView(ParallaxListView parallaxListView) {
		ActionBar actionBar = getActionBar();
		ColorDrawable colorDrawable = new ColorDrawable(Utils.getAttributeColor(getActivity(), R.attr.colorPrimary, 0xFF444444));
		colorDrawable.setAlpha(0);
		actionBar.setBackgroundDrawable(colorDrawable);

		final int headerHeight = getResources().getDimensionPixelSize(R.dimen.track_header_height);
		parallaxListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fade the toolbar in as the header scrolls out of view
				if (firstVisibleItem == 0) {
					View v = view.getChildAt(0);
					if (v != null) {
						// top is the first row's bottom edge, and alpha = 255 * (1 - top /
						// headerHeight). With headerHeight 300, top 150 gives 127 and top 0 gives
						// 255; a negative top keeps 255. Once the first row is off screen, the bar
						// is opaque.
						int top = v.getBottom();
						int alpha = 255;
						if (top >= 0) {
							alpha = (int) (255 * (1 - ((float) top) / headerHeight));
						}

						colorDrawable.setAlpha(alpha);
					}
				} else {
					colorDrawable.setAlpha(255);
				}

				actionBar.setBackgroundDrawable(colorDrawable);
			}
		});
	}

	/**
	 * Reuses MediaActivity's shared toast when one exists, replacing its text and showing it
	 * again; otherwise a new short toast is made.
	 */
	protected void showToastMessage(int stringID) {
		if (MediaActivity.getToast() == null) {
			Toast.makeText(mActivityReference.get(), stringID, Toast.LENGTH_SHORT).show();
		} else {
			MediaActivity.getToast().setText(stringID);
			MediaActivity.getToast().show();
		}
	}

	protected void showToastMessage(CharSequence text) {
		if (MediaActivity.getToast() == null) {
			Toast.makeText(mActivityReference.get(), text, Toast.LENGTH_SHORT).show();
		} else {
			MediaActivity.getToast().setText(text);
			MediaActivity.getToast().show();
		}
	}
}
