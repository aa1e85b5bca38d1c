/*
 * Builds and keeps up the foreground notification that MediaPlayService shows for playback, taking
 * its layout, text, buttons and artwork either from the connected device's current function or
 * from the phone's current Track. A media session controller, built from the token
 * MediaPlayService publishes, reports playback-state and metadata changes through
 * mControllerCallback, and each change rebuilds the notification through
 * updateNotificationMetadata, getNotificationCompat and the loadCoverArtCompat overloads.
 * startNotification must run before changes are shown: it registers the callback and this receiver
 * and sets mStarted, which stopNotification clears after cancelling the notification. The
 * notification's buttons send explicit broadcasts to MediaActionReceiver, while this receiver maps
 * the pause, play, next and previous actions onto the controller's transport controls. Picasso
 * loads artwork asynchronously straight into the notification's RemoteViews under the same
 * notification id.
 */
package com.lge.media.lgbluetoothremote2015.playback;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.MediaActionReceiver;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.CoverArt;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.Define;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.squareup.picasso.Picasso;

/**
 * Registered at runtime by startNotification with its own filter; onReceive only hands the
 * intent's action to processMediaPlaybackControl.
 */
public class MediaNotification extends BroadcastReceiver {

	/**
	 * Shared by startForeground, cancel and every Picasso notification target, so each image load
	 * and each stop acts on the one notification this class posts.
	 */
	public static final int MEDIA_NOTIFICATION_ID = 444;

	/**
	 * Broadcast action strings. Only PLAY, PAUSE, NEXT, PREV and CLOSE are in the filter that
	 * startNotification registers. PLAY_PAUSE is used only in the explicit intents built by
	 * getMediaActionPendingIntent.
	 */
	public static final String ACTION_BECOMING_NOISY = "com.lge.media.lgbluetoothremote2015.action.BECOMING_NOISY";
	public static final String ACTION_MEDIA_PLAY = "com.lge.media.lgbluetoothremote2015.action.MEDIA_PLAY";
	public static final String ACTION_MEDIA_PLAY_PAUSE = "com.lge.media.lgbluetoothremote2015.action.MEDIA_PLAY_PAUSE";
	public static final String ACTION_MEDIA_PAUSE = "com.lge.media.lgbluetoothremote2015.action.MEDIA_PAUSE";
	public static final String ACTION_MEDIA_STOP = "com.lge.media.lgbluetoothremote2015.action.MEDIA_STOP";
	public static final String ACTION_MEDIA_NEXT = "com.lge.media.lgbluetoothremote2015.action.MEDIA_NEXT";
	public static final String ACTION_MEDIA_PREV = "com.lge.media.lgbluetoothremote2015.action.MEDIA_PREV";
	public static final String ACTION_MEDIA_CLOSE = "com.lge.media.lgbluetoothremote2015.action.MEDIA_CLOSE";
	public static final String ACTION_MEDIA_SEEK = "com.lge.media.lgbluetoothremote2015.aciton.MEDIA_SEEK";

	/**
	 * Request codes keep pending intents apart when their intents compare equal. Extras do not
	 * count in that comparison, so intents that differ only in extras need different codes.
	 * Intents that share code 100 differ by action, and that is enough by itself.
	 */
	private static final int REQUEST_CODE_MEDIA_CONTROL = 100;
	private static final int REQUEST_CODE_MEDIA_NOTIFICATION = 101;
	private static final int REQUEST_CODE_SERVER_NOTIFICATION = 102;
	private static final int REQUEST_CODE_DELETE = 103;
	private static final int REQUEST_CODE_CLOSE_NOTIFICATION = 104;

	/**
	 * Maps a drawable id to the broadcast that the button with that icon should send.
	 * updatePlayPauseAction looks up the entry by the icon it picked, so the keys must be the same
	 * drawable ids used there.
	 */
	protected final SparseArray<PendingIntent> mIntents = new SparseArray<>();

	/**
	 * Token the current controller was built from. updateSessionToken compares against it so an
	 * unchanged session is not rebuilt.
	 */
	private MediaSessionCompat.Token mSessionTokenCompat;

	private MediaControllerCompat mControllerCompat;

	/**
	 * Only checked for non-null before a build. The notification text comes from the current Track
	 * and the connected device, not from this metadata.
	 */
	private MediaMetadataCompat mMetadataCompat;

	/**
	 * Its state value decides the play/pause images, the ongoing flag and the priority. It is set
	 * from the controller, by forceToUpdatePlaybackState, or synthesized in startNotification.
	 */
	private PlaybackStateCompat mPlaybackStateCompat;

	/**
	 * Recreated on every update in updateNotificationMetadata. getNotificationCompat relies on
	 * that having happened first.
	 */
	private NotificationCompat.Builder mNotificationBuilderCompat;

	private NotificationManagerCompat mNotificationManagerCompat;

	private MediaControllerCompat.TransportControls mTransportControlsCompat;

	/**
	 * Created once, then reused: later updates overwrite its icon, title and intent in place.
	 */
	private NotificationCompat.Action mPlayPauseActionCompat;

	@SuppressLint("NewApi")
	private Notification.Builder mNotificationBuilder;
	private NotificationManager mNotificationManager;
	/**
	 * Views of the notification built last. They are kept so that pending Picasso loads into them
	 * can be cancelled before they are replaced.
	 */
	private RemoteViews mNormalView;
	private RemoteViews mExpandedView;

	protected int mNotificationColor;

	/**
	 * Guards start and stop so that the receiver and callback are registered once.
	 * updateSessionToken also reads it to decide whether a new controller gets the callback.
	 */
	protected boolean mStarted = false;
	private MediaActivity mActivity;
	private Context mContext = null;

	/**
	 * Builds the fixed pending intents once. With FLAG_CANCEL_CURRENT, an earlier pending intent
	 * with the same code and an equal intent is cancelled and replaced. The four controls share
	 * code 100 but stay distinct because their actions differ.
	 */
	public MediaNotification(Context mContext) {
		this.mContext = mContext;

		mNotificationColor = Utils.getAttributeColor(mContext, R.attr.colorPrimary, Color.DKGRAY);

		mNotificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
		mNotificationManagerCompat = NotificationManagerCompat.from(mContext);

		final String pkg = mContext.getPackageName();
		mIntents.put(R.drawable.playback_noti_ex_pause,
				PendingIntent.getBroadcast(mContext,
				REQUEST_CODE_MEDIA_CONTROL,
				new Intent(ACTION_MEDIA_PAUSE).setPackage(pkg),
				PendingIntent.FLAG_CANCEL_CURRENT));

		mIntents.put(R.drawable.playback_noti_ex_play,
				PendingIntent.getBroadcast(mContext,
				REQUEST_CODE_MEDIA_CONTROL,
				new Intent(ACTION_MEDIA_PLAY).setPackage(pkg),
				PendingIntent.FLAG_CANCEL_CURRENT));

		mIntents.put(R.drawable.playback_noti_ex_prev,
				PendingIntent.getBroadcast(mContext,
				REQUEST_CODE_MEDIA_CONTROL,
				new Intent(ACTION_MEDIA_PREV).setPackage(pkg),
				PendingIntent.FLAG_CANCEL_CURRENT));

		mIntents.put(R.drawable.playback_noti_ex_next,
				PendingIntent.getBroadcast(mContext,
				REQUEST_CODE_MEDIA_CONTROL,
				new Intent(ACTION_MEDIA_NEXT).setPackage(pkg),
				PendingIntent.FLAG_CANCEL_CURRENT));

		// The close entry uses its own request code, 104.
		mIntents.put(R.drawable.playback_noti_close,
				PendingIntent.getBroadcast(mContext,
				REQUEST_CODE_CLOSE_NOTIFICATION,
				new Intent(ACTION_MEDIA_CLOSE).setPackage(pkg),
				PendingIntent.FLAG_CANCEL_CURRENT));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast that matches the filter arrives here. An action that has no branch in
		// processMediaPlaybackControl, such as CLOSE, has no effect in this receiver.
		processMediaPlaybackControl(intent.getAction());
	}

	/**
	 * Does nothing when already started. If a controller exists at this point, it gets the
	 * callback, and its current metadata and state replace whatever was stored, including a state
	 * passed earlier to forceToUpdatePlaybackState.
	 */
	public void startNotification(MediaPlayService mediaPlayService, MediaActivity activity) {
		if (!mStarted) {

			if (mControllerCompat != null) {
				mControllerCompat.registerCallback(mControllerCallback);
				mMetadataCompat = mControllerCompat.getMetadata();
				mPlaybackStateCompat = mControllerCompat.getPlaybackState();
			}

			// Registering this object as a receiver here pairs with the unregister call in
			// stopNotification.
			final IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_MEDIA_NEXT);
			filter.addAction(ACTION_MEDIA_PAUSE);
			filter.addAction(ACTION_MEDIA_PLAY);
			filter.addAction(ACTION_MEDIA_PREV);
			filter.addAction(ACTION_MEDIA_CLOSE);
			mContext.registerReceiver(this, filter);

			// Empty metadata only serves to pass the non-null check in updateNotificationMetadata.
			if (mMetadataCompat == null) {
				mMetadataCompat = new MediaMetadataCompat.Builder().build();
			}
			// When there is no controller state, one is synthesized from the service: position 0,
			// speed 1, and playing or paused according to isPlaying(). Skip actions are added only
			// when showsSkipActionControls allows them, for example for phone playback with no
			// connected device.
			if (mPlaybackStateCompat == null) {
				final PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
				long actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
						| PlaybackStateCompat.ACTION_PLAY
						| PlaybackStateCompat.ACTION_PAUSE;
				if (showsSkipActionControls()) {
					actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT
							| PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
				}

				stateBuilder.setActions(actions);
				stateBuilder.setState(
						mediaPlayService.isPlaying() ? PlaybackStateCompat.STATE_PLAYING
								: PlaybackStateCompat.STATE_PAUSED, 0, 1);
				mPlaybackStateCompat = stateBuilder.build();
			}

			mActivity = activity;
			// mStarted is set before the first build. updateSessionToken relies on it to register
			// the callback on any controller created later.
			mStarted = true;
			updateNotificationMetadata(mediaPlayService);
		}
	}

	/**
	 * Acts only when started. The notification is cancelled before the receiver is unregistered,
	 * so it is removed even if unregistering throws. The caught exception covers a receiver that
	 * is not registered.
	 */
	public void stopNotification() {
		if (mStarted) {
			if (mControllerCompat != null) {
				mControllerCompat.unregisterCallback(mControllerCallback);
			}
			try {
				mNotificationManagerCompat.cancel(MEDIA_NOTIFICATION_ID);
				mContext.unregisterReceiver(this);
			} catch (IllegalArgumentException ex) {
				// ignore if the receiver is not registered.
			}
			mStarted = false;
		}
	}

	/**
	 * Stores the state even when not started, but renders it now only if started. Before start the
	 * stored state survives unless a controller exists; in that case startNotification replaces it
	 * with the controller's state.
	 */
	public void forceToUpdatePlaybackState(PlaybackStateCompat playbackState, MediaPlayService mediaPlayService) {
		mPlaybackStateCompat = playbackState;
		if (mStarted) {
			updateNotificationMetadata(mediaPlayService);
		}
	}

	/**
	 * Picks pause when the state is STATE_PLAYING and play for every other state, so the icon
	 * matches the action it triggers. It then looks up the pending intent by that icon. A null
	 * state leaves the action unchanged.
	 */
	private void updatePlayPauseAction() {
		String label;
		int icon;
		if (mPlaybackStateCompat != null) {
			if (mPlaybackStateCompat.getState() == PlaybackStateCompat.STATE_PLAYING) {
				label = mContext.getString(R.string.media_pause);
				icon = R.drawable.playback_noti_ex_pause;
			} else {
				label = mContext.getString(R.string.media_play);
				icon = R.drawable.playback_noti_ex_play;
			}

			if (mPlayPauseActionCompat == null) {
				mPlayPauseActionCompat = new NotificationCompat.Action(icon, label, mIntents.get(icon));
			} else {
				mPlayPauseActionCompat.icon = icon;
				mPlayPauseActionCompat.title = label;
				mPlayPauseActionCompat.actionIntent = mIntents.get(icon);
			}
		}
	}

	/**
	 * Reads the token MediaPlayService holds now and rebuilds the controller only when that token
	 * is non-null and differs from the stored one. The callback is taken off the old controller
	 * first, so it never gets events from two sessions.
	 */
	public void updateSessionToken() {
		MediaSessionCompat.Token freshToken = MediaPlayService.getMediaSessionToken();
		if (freshToken != null && (mSessionTokenCompat == null || !mSessionTokenCompat.equals(freshToken))) {
			if (mControllerCompat != null) {
				mControllerCompat.unregisterCallback(mControllerCallback);
			}
			// The token is stored before the controller is built. If construction throws, later
			// calls with the same token return early, and no controller is made for that token.
			mSessionTokenCompat = freshToken;
			try {
				mControllerCompat = new MediaControllerCompat(mContext, mSessionTokenCompat);

				mTransportControlsCompat = mControllerCompat.getTransportControls();
				// Before start, registration is left to startNotification, which registers on
				// whatever controller exists at that time.
				if (mStarted) {
					mControllerCompat.registerCallback(mControllerCallback);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Matching ignores case. A null action, or an action without a branch, does nothing. The
	 * transport controls come from the controller built in updateSessionToken.
	 */
	private void processMediaPlaybackControl(String action) {
		if (action != null) {
			if (action.equalsIgnoreCase(ACTION_MEDIA_PAUSE)) {
				mTransportControlsCompat.pause();
			} else if (action.equalsIgnoreCase(ACTION_MEDIA_PLAY)) {
				mTransportControlsCompat.play();
			} else if (action.equalsIgnoreCase(ACTION_MEDIA_NEXT)) {
				mTransportControlsCompat.skipToNext();
			} else if (action.equalsIgnoreCase(ACTION_MEDIA_PREV)) {
				mTransportControlsCompat.skipToPrevious();
			}
		}
	}

	/**
	 * Drives updates while started. Both change handlers fetch the service through MediaActivity
	 * and skip the rebuild if it is null.
	 */
	private final MediaControllerCompat.Callback mControllerCallback =
			new MediaControllerCompat.Callback() {
				@Override
				public void onPlaybackStateChanged(PlaybackStateCompat state) {
					// Only a change in state value triggers work. An update that changes position
					// or actions but keeps the same state is ignored, and the stored state keeps
					// its older values.
					if (mPlaybackStateCompat.getState() != state.getState()) {
						mPlaybackStateCompat = state;

						// STATE_STOPPED takes the notification down through stopNotification
						// instead of rebuilding it.
						if (mPlaybackStateCompat.getState() != PlaybackStateCompat.STATE_STOPPED) {
							MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
							if (mediaPlayService != null) {
								updateNotificationMetadata(mediaPlayService);
							}
						} else {
							stopNotification();
						}
					}
				}

				@Override
				public void onMetadataChanged(MediaMetadataCompat metadata) {
					mMetadataCompat = metadata;
					// Empty metadata is stored but does not trigger a rebuild.
					if (mMetadataCompat.size() > 0) {
						MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
						if (mediaPlayService != null) {
							updateNotificationMetadata(mediaPlayService);
						}
					}
				}

				@Override
				public void onSessionDestroyed() {
					super.onSessionDestroyed();
					updateSessionToken();
				}
			};

	/**
	 * Rebuilds the whole notification from the stored state. Null metadata or state leaves the
	 * current notification as it is. If getNotificationCompat returns null, because the device
	 * function lacks the text its layout needs, or if MediaActivity is being forced to finish,
	 * foreground status is dropped and the notification is removed.
	 */
	private void updateNotificationMetadata(MediaPlayService mediaPlayService){
		// Runs first, so the play/pause action follows the current state even when no notification
		// is built.
		updatePlayPauseAction();

		if (mMetadataCompat != null && mPlaybackStateCompat != null) {
			// A new builder for every update, so settings made for a previous function, such as
			// ongoing or priority, do not carry over. Dismissing a notification that is not ongoing
			// closes the app.
			mNotificationBuilderCompat = new NotificationCompat.Builder(mContext).setDeleteIntent(getDeleteIntent());
			// Loads still pending into the views about to be replaced are cancelled here, while
			// they are still held.
			if (mNormalView != null) {
				Picasso.with(mContext).cancelRequest(mNormalView, R.id.noti_small_image_albumart);
			}
			if (mExpandedView != null) {
				Picasso.with(mContext).cancelRequest(mExpandedView, R.id.noti_large_image_albumart);
			}
			// This call replaces mNormalView and mExpandedView, which is why the cancels above
			// must come first.
			Notification notification = getNotificationCompat(mediaPlayService, mPlaybackStateCompat.getState());
			if (notification == null || MediaActivity.isForceToFinish()) {
				mediaPlayService.stopForeground(true);
			} else {

				// Artwork is loaded only on Jelly Bean and newer; older versions post the
				// notification without starting any image load.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					final BTControllerService controllerService = MediaActivity.getBtControllerService();
					final Track track = MediaPlayService.getCurrentTrackForNotification();

					if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
						// Major type 0x07 shows the current track's cover art. Other types show a
						// fixed drawable for the function, and a type without an entry falls back
						// through the null-Uri path to the default art.
						if(controllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 0x07) {
							if (track != null) {
								loadCoverArtCompat(track.getCoverArt(), notification);
							} else {
								loadCoverArtCompat(null, notification);
							}
						} else {
							// The (byte) casts turn constants above 0x7F into negative values, for
							// example (byte) 0x81 is -127, so they match a major type held as a
							// signed byte.
							switch (controllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
							case 0x40 : case 0x41 :
								loadCoverArtCompat(R.drawable.speaker_function_usb,notification);
								break;
							case (byte) 0xC0: case (byte) 0xC1: case (byte) 0xC2: case (byte) 0xC3: case (byte) 0x90:
								loadCoverArtCompat(R.drawable.speaker_function_hdmi,notification);
								break;
							case 0x10 :
								loadCoverArtCompat(R.drawable.speaker_function_cd,notification);
								break;
							case 0x50 : case 0x51 : case 0x52 :
								loadCoverArtCompat(R.drawable.speaker_function_aux,notification);
								break;
							case (byte)0x81 :
								loadCoverArtCompat(R.drawable.speaker_function_fm,notification);
								break;
							case (byte)0x82 :
								loadCoverArtCompat(R.drawable.speaker_function_am,notification);
								break;
							case (byte)0xD0: case (byte)0xD1: case (byte)0xE0:
								loadCoverArtCompat(R.drawable.speaker_function_optical,notification);
								break;
							case 0x60 :
								loadCoverArtCompat(R.drawable.speaker_function_portable,notification);
								break;
							case 0x20:
								loadCoverArtCompat(R.drawable.speaker_function_ipod,notification);
								break;
							case 0x07 : case 0x08 :
								loadCoverArtCompat(R.drawable.speaker_function_bt,notification);
								break;
							case 0x09 :
								loadCoverArtCompat(R.drawable.speaker_function_lgtv,notification);
								break;
							case 0x0A :
								loadCoverArtCompat(R.drawable.speaker_function_soundcapsule,notification);
								break;
							default :
								loadCoverArtCompat(null, notification);
								break;
							}
						}
					} else if (track != null) {
						loadCoverArtCompat(track.getCoverArt(), notification);
					} else {
						loadCoverArtCompat(null,notification);
					}

				}

				// The Picasso loads are started before this call. Each load re-posts the same id
				// when its image arrives, which updates this notification in place.
				mediaPlayService.startForeground(MEDIA_NOTIFICATION_ID, notification);

			}
		}
	}

	/**
	 * Cancels pending loads on the views held now, which are the ones getNotificationCompat just
	 * built, then resolves the Uri through CoverArt. A null or empty result falls back to the
	 * default album art through the int overload. The collapsed image is resized and
	 * centre-cropped; the expanded image is only resized, and is loaded only when the notification
	 * has an expanded view.
	 */
	protected void loadCoverArtCompat(Uri uri, Notification notification) {
		if (mNormalView != null) {
			Picasso.with(mContext).cancelRequest(mNormalView, R.id.noti_small_image_albumart);
		}

		if (mExpandedView != null) {
			Picasso.with(mContext).cancelRequest(mExpandedView, R.id.noti_large_image_albumart);
		}

		Uri cover = CoverArt.toFileUri(mContext, uri);

		if (cover == null || cover.toString().isEmpty()) {
			loadCoverArtCompat(R.drawable.ic_album_art_default, notification);
		} else {
			// A failed load shows ic_album_art_default in place of the cover.
			Picasso.with(mContext).load(cover)
					.error(R.drawable.ic_album_art_default)
					.resizeDimen(R.dimen.notification_normal_icon_size, R.dimen.notification_normal_icon_size)
					.centerCrop()
					.into(notification.contentView, R.id.noti_small_image_albumart, MEDIA_NOTIFICATION_ID, notification);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && notification.bigContentView != null) {
				Picasso.with(mContext).load(cover)
						.error(R.drawable.ic_album_art_default)
						.resizeDimen(R.dimen.notification_expanded_icon_size, R.dimen.notification_expanded_icon_size)
						.into(notification.bigContentView, R.id.noti_large_image_albumart, MEDIA_NOTIFICATION_ID, notification);
			}
		}
	}

	/**
	 * Loads a drawable resource, used for function icons and for the default art. Unlike the Uri
	 * overload, the collapsed image here is not centre-cropped.
	 */
	protected void loadCoverArtCompat(int uri, Notification notification) {
		if (mNormalView != null) {
			Picasso.with(mContext).cancelRequest(mNormalView, R.id.noti_small_image_albumart);
		}

		if (mExpandedView != null) {
			Picasso.with(mContext).cancelRequest(mExpandedView, R.id.noti_large_image_albumart);
		}

		Picasso.with(mContext).load(uri)
				.error(R.drawable.ic_album_art_default)
				.resizeDimen(R.dimen.notification_normal_icon_size, R.dimen.notification_normal_icon_size)
				.into(notification.contentView, R.id.noti_small_image_albumart, MEDIA_NOTIFICATION_ID, notification);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && notification.bigContentView != null) {
			Picasso.with(mContext).load(uri)
					.error(R.drawable.ic_album_art_default)
					.resizeDimen(R.dimen.notification_expanded_icon_size, R.dimen.notification_expanded_icon_size)
					.into(notification.bigContentView, R.id.noti_large_image_albumart, MEDIA_NOTIFICATION_ID, notification);
		}
	}

	/**
	 * Builds the notification on the fresh mNotificationBuilderCompat and returns it, or returns
	 * null when a connected device's function lacks the text its layout needs. With device info,
	 * the function's major type chooses the collapsed layout and, on Jelly Bean and newer, the
	 * expanded layout. Without device info, both layouts show the phone's current track.
	 */
	@SuppressLint("NewApi")
	private Notification getNotificationCompat(MediaPlayService mediaPlayService, int playState) {

		final BTControllerService controllerService = MediaActivity.getBtControllerService();

		// The buttons send explicit broadcasts to MediaActionReceiver instead of the mIntents
		// entries used by the play/pause action.
		final PendingIntent pendingIntentPrevious = getMediaActionPendingIntent(ACTION_MEDIA_PREV);
		final PendingIntent pendingIntentPlayPause = getMediaActionPendingIntent(ACTION_MEDIA_PLAY_PAUSE);
		final PendingIntent pendingIntentNext = getMediaActionPendingIntent(ACTION_MEDIA_NEXT);
		final PendingIntent pendingIntentClose = getMediaActionPendingIntent(ACTION_MEDIA_CLOSE);

		Notification notification = null;
		final String packageName = mContext.getPackageName();
		// Only STATE_PLAYING counts as playing; every other state shows the play image.
		final boolean isPlaying = playState == PlaybackStateCompat.STATE_PLAYING;

		// Jelly Bean and newer get a different collapsed layout, and both layouts are filled
		// through the same view ids below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mNormalView = new RemoteViews(packageName, R.layout.notification_normal);
		} else {
			mNormalView = new RemoteViews(packageName, R.layout.notification_normal_compat);
		}

		if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
			// index is the position of the current function index in FUNCTION_INDEX_SEQUENCE, and
			// selects the icon at the same position in FUNCTION_ICON_IMAGE_SEQUENCE. Example: if
			// the current index equals FUNCTION_INDEX_SEQUENCE[3], index becomes 3. If the current
			// index appears nowhere, index stays 0 and the first icon is used. The two arrays must
			// line up position by position.
			int index = 0;
			for (int i = 0; i < Define.FUNCTION_INDEX_SEQUENCE.length; i++) {
				if (controllerService.getConnectedDeviceInfo().getCurrentFunctionIndex() == Define.FUNCTION_INDEX_SEQUENCE[i]) {
					index = i;
					break;
				}
			}

			// A missing track is replaced with Track.getEmptyTrack(), so the getters below always
			// have an object to read.
			Track track = MediaPlayService.getCurrentTrackForNotification();
			if (track == null) {
				track = Track.getEmptyTrack();
			}
			// funcIdx is the raw function index passed to getSupportFeature and to the button
			// rules further down. It is not the array position held in index.
			String functionText = controllerService.getConnectedDeviceInfo().getCurrentFunctionName();
			int funcIdx = controllerService.getConnectedDeviceInfo().getCurrentFunctionIndex();
			// Each branch fills the collapsed view and builds the notification only when its text
			// is present; otherwise notification stays null. Feature 12 of the current function
			// decides whether the play/pause and next buttons are shown.
			switch (controllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
			case 0x20: // iPod
				if (functionText != null && !functionText.isEmpty()) {
					mNormalView.setTextViewText(R.id.noti_small_text1, functionText);
					mNormalView.setViewVisibility(R.id.noti_small_text1, View.VISIBLE);
					mNormalView.setViewVisibility(R.id.noti_small_text2, View.INVISIBLE);
					// This branch always shows the combined playpause drawable, whatever the
					// playback state.
					mNormalView.setImageViewResource(R.id.noti_small_button_playpause, R.drawable.playback_noti_playpause);
					if (controllerService.getConnectedDeviceInfo().getSupportFeature(funcIdx, 12)) {
						mNormalView.setViewVisibility(R.id.noti_small_button_playpause, View.VISIBLE);
						mNormalView.setViewVisibility(R.id.noti_small_button_next, View.VISIBLE);
					} else {
						mNormalView.setViewVisibility(R.id.noti_small_button_playpause, View.INVISIBLE);
						mNormalView.setViewVisibility(R.id.noti_small_button_next, View.INVISIBLE);
					}
					mNormalView.setOnClickPendingIntent(R.id.noti_small_button_playpause, pendingIntentPlayPause);
					mNormalView.setOnClickPendingIntent(R.id.noti_small_button_next, pendingIntentNext);
					mNormalView.setOnClickPendingIntent(R.id.noti_small_button_exit, pendingIntentClose);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						mNotificationBuilderCompat.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
					}

					notification = mNotificationBuilderCompat
							.setSmallIcon(R.drawable.ic_stat_music)
							.setContentTitle(functionText)
							.setContentText("")
							.setSubText("")
							.setOngoing(true)
							.setPriority(NotificationCompat.PRIORITY_DEFAULT)
							.setContent(mNormalView)
							.setContentIntent(getContentIntent(true))
							.build();
				}
				break;
			case 0x40 : case 0x41 : // USB
			case 0x10 : // CD
				// Needs both a function name and play content; if either is missing, no
				// notification is built.
				if (functionText != null && !functionText.isEmpty()
						&& controllerService.getConnectedDeviceInfo().getPlayContent() != null
						&& !controllerService.getConnectedDeviceInfo().getPlayContent().isEmpty()) {
					mNormalView.setTextViewText(R.id.noti_small_text1,  functionText);
					mNormalView.setTextViewText(R.id.noti_small_text2, controllerService.getConnectedDeviceInfo().getPlayContent());
					mNormalView.setViewVisibility(R.id.noti_small_text1, View.VISIBLE);
					mNormalView.setViewVisibility(R.id.noti_small_text2, View.VISIBLE);
					mNormalView.setImageViewResource(R.id.noti_small_button_playpause, R.drawable.playback_noti_play);
					if (controllerService.getConnectedDeviceInfo().getSupportFeature(funcIdx, 12)) {
						mNormalView.setViewVisibility(R.id.noti_small_button_playpause, View.VISIBLE);
						mNormalView.setImageViewResource(R.id.noti_small_button_playpause, isPlaying ? R.drawable.playback_noti_pause : R.drawable.playback_noti_play);
						mNormalView.setViewVisibility(R.id.noti_small_button_next, View.VISIBLE);
					} else {

						mNormalView.setViewVisibility(R.id.noti_small_button_playpause, View.INVISIBLE);
						mNormalView.setViewVisibility(R.id.noti_small_button_next, View.INVISIBLE);
					}
					mNormalView.setOnClickPendingIntent(R.id.noti_small_button_playpause, pendingIntentPlayPause);
					mNormalView.setOnClickPendingIntent(R.id.noti_small_button_next, pendingIntentNext);
					mNormalView.setOnClickPendingIntent(R.id.noti_small_button_exit, pendingIntentClose);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						mNotificationBuilderCompat.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
					}

					notification = mNotificationBuilderCompat
							.setSmallIcon(R.drawable.ic_stat_music)
							.setContentTitle(functionText)
							.setContentText(controllerService.getConnectedDeviceInfo().getPlayContent())
							.setSubText("")
							.setOngoing(true)
							.setPriority(NotificationCompat.PRIORITY_DEFAULT)
							.setContent(mNormalView)
							.setContentIntent(getContentIntent(true))
							.build();
				}
				break;
			case (byte) 0x81: //FM
			case (byte) 0x82: //AM
				if (functionText != null && !functionText.isEmpty()) {
					mNormalView.setTextViewText(R.id.noti_small_text1, functionText);
					mNormalView.setTextViewText(R.id.noti_small_text2, controllerService.getConnectedDeviceInfo().getTunerFrequency());
					mNormalView.setViewVisibility(R.id.noti_small_text1, View.VISIBLE);
					mNormalView.setViewVisibility(R.id.noti_small_text2, View.VISIBLE);
					// For these two types the left button shows the playback_noti_pre drawable and
					// sends the previous action instead of play/pause.
					mNormalView.setImageViewResource(R.id.noti_small_button_playpause, R.drawable.playback_noti_pre);
					if (controllerService.getConnectedDeviceInfo().getSupportFeature(funcIdx, 12)) {
						mNormalView.setViewVisibility(R.id.noti_small_button_playpause, View.VISIBLE);
						mNormalView.setViewVisibility(R.id.noti_small_button_next, View.VISIBLE);
					} else {
						mNormalView.setViewVisibility(R.id.noti_small_button_playpause, View.INVISIBLE);
						mNormalView.setViewVisibility(R.id.noti_small_button_next, View.INVISIBLE);
					}
					mNormalView.setOnClickPendingIntent(R.id.noti_small_button_playpause, pendingIntentPrevious);
					mNormalView.setOnClickPendingIntent(R.id.noti_small_button_next, pendingIntentNext);
					mNormalView.setOnClickPendingIntent(R.id.noti_small_button_exit, pendingIntentClose);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						mNotificationBuilderCompat.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
					}

					notification = mNotificationBuilderCompat
							.setSmallIcon(R.drawable.ic_stat_music)
							.setContentTitle(functionText)
							.setContentText(controllerService.getConnectedDeviceInfo().getTunerFrequency())
							.setSubText("")
							.setOngoing(true)
							.setPriority(NotificationCompat.PRIORITY_DEFAULT)
							.setContent(mNormalView)
							.setContentIntent(getContentIntent(true))
							.build();
				}
				break;
			case 0x07 : // BLUETOOTH
				// This branch always builds a notification, even for an empty track. The collapsed
				// line drops the separator when the album is empty: artist "A" with album "" gives
				// "A" rather than "A / ".
				mNormalView.setTextViewText(R.id.noti_small_text1, track.getTitle());
				if (track.getAlbumTitle().isEmpty()) {
					mNormalView.setTextViewText(R.id.noti_small_text2, track.getArtist());
				} else {
					mNormalView.setTextViewText(R.id.noti_small_text2, track.getArtist() + " / " + track.getAlbumTitle());
				}
				mNormalView.setViewVisibility(R.id.noti_small_text1, View.VISIBLE);
				mNormalView.setViewVisibility(R.id.noti_small_text2, View.VISIBLE);

				mNormalView.setImageViewResource(R.id.noti_small_button_playpause, R.drawable.playback_noti_play);
				mNormalView.setImageViewResource(R.id.noti_small_button_playpause, (isPlaying) ? R.drawable.playback_noti_pause : R.drawable.playback_noti_play);
				mNormalView.setViewVisibility(R.id.noti_small_button_playpause, View.VISIBLE);
				mNormalView.setViewVisibility(R.id.noti_small_button_next, View.VISIBLE);
				mNormalView.setViewVisibility(R.id.noti_small_button_exit, View.VISIBLE);
				mNormalView.setOnClickPendingIntent(R.id.noti_small_button_playpause, pendingIntentPlayPause);
				mNormalView.setOnClickPendingIntent(R.id.noti_small_button_next, pendingIntentNext);
				mNormalView.setOnClickPendingIntent(R.id.noti_small_button_exit, pendingIntentClose);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					mNotificationBuilderCompat.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
				}

				// Unlike the device-function branches, this notification is ongoing only while
				// playing and drops to low priority when paused, so a paused notification can be
				// swiped away, which fires the delete intent.
				notification = mNotificationBuilderCompat
						.setSmallIcon(R.drawable.ic_stat_music)
						.setContentTitle(track.getTitle())
						.setContentText(track.getArtist())
						.setSubText(track.getAlbumTitle())
						.setOngoing(isPlaying)
						.setPriority(isPlaying ? NotificationCompat.PRIORITY_DEFAULT : NotificationCompat.PRIORITY_LOW)
						.setContent(mNormalView)
						.setContentIntent(getContentIntent(true))
						.build();

				break;
			case 0x0A : // Capsule
				if (functionText != null && !functionText.isEmpty()) {
					mNormalView.setTextViewText(R.id.noti_small_text1, functionText);
					mNormalView.setTextViewText(R.id.noti_small_text2, controllerService.getConnectedDeviceInfo().getPlayContent());
					mNormalView.setViewVisibility(R.id.noti_small_text1, View.VISIBLE);
					mNormalView.setViewVisibility(R.id.noti_small_text2, View.VISIBLE);

					mNormalView.setImageViewResource(R.id.noti_small_button_playpause, R.drawable.playback_noti_play);
					if (controllerService.getConnectedDeviceInfo().getSupportFeature(funcIdx, 12)) {
						mNormalView.setViewVisibility(R.id.noti_small_button_playpause, View.VISIBLE);
						mNormalView.setImageViewResource(R.id.noti_small_button_playpause, (isPlaying) ? R.drawable.playback_noti_pause : R.drawable.playback_noti_play);
						// The next button is hidden even when the feature is supported, and this
						// branch attaches no click intent to it.
						mNormalView.setViewVisibility(R.id.noti_small_button_next, View.INVISIBLE);
					} else {
						mNormalView.setViewVisibility(R.id.noti_small_button_playpause, View.INVISIBLE);
						mNormalView.setViewVisibility(R.id.noti_small_button_next, View.INVISIBLE);
					}
					mNormalView.setOnClickPendingIntent(R.id.noti_small_button_playpause, pendingIntentPlayPause);
					mNormalView.setOnClickPendingIntent(R.id.noti_small_button_exit, pendingIntentClose);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						mNotificationBuilderCompat.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
					}

					notification = mNotificationBuilderCompat
							.setSmallIcon(R.drawable.ic_stat_music)
							.setContentTitle(functionText)
							.setContentText(controllerService.getConnectedDeviceInfo().getPlayContent())
							.setSubText("")
							.setOngoing(true)
							.setPriority(NotificationCompat.PRIORITY_DEFAULT)
							.setContent(mNormalView)
							.setContentIntent(getContentIntent(true))
							.build();
				}
				break;
			default:
				if (functionText != null && !functionText.isEmpty()) {
					mNormalView.setTextViewText(R.id.noti_small_text1, functionText);
					mNormalView.setViewVisibility(R.id.noti_small_text1, View.VISIBLE);
					mNormalView.setViewVisibility(R.id.noti_small_text2, View.INVISIBLE);
					mNormalView.setImageViewResource(R.id.noti_small_button_playpause, R.drawable.playback_noti_play);
					if (controllerService.getConnectedDeviceInfo().getSupportFeature(funcIdx, 12)) {
						mNormalView.setViewVisibility(R.id.noti_small_button_playpause, View.VISIBLE);
						mNormalView.setImageViewResource(R.id.noti_small_button_playpause, (isPlaying) ? R.drawable.playback_noti_pause : R.drawable.playback_noti_play);
						mNormalView.setViewVisibility(R.id.noti_small_button_next, View.VISIBLE);
					} else {
						mNormalView.setViewVisibility(R.id.noti_small_button_playpause, View.INVISIBLE);
						mNormalView.setViewVisibility(R.id.noti_small_button_next, View.INVISIBLE);
					}
					mNormalView.setOnClickPendingIntent(R.id.noti_small_button_playpause, pendingIntentPlayPause);
					mNormalView.setOnClickPendingIntent(R.id.noti_small_button_next, pendingIntentNext);
					mNormalView.setOnClickPendingIntent(R.id.noti_small_button_exit, pendingIntentClose);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						mNotificationBuilderCompat.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
					}

					notification = mNotificationBuilderCompat
							.setSmallIcon(R.drawable.ic_stat_music)
							.setContentTitle(functionText)
							.setContentText("")
							.setSubText("")
							.setOngoing(true)
							.setPriority(NotificationCompat.PRIORITY_DEFAULT)
							.setContent(mNormalView)
							.setContentIntent(getContentIntent(true))
							.build();
				}
				break;
			}

			// The expanded view is built only for a non-null notification, and only on versions
			// that have bigContentView.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && notification != null) {
				mExpandedView = new RemoteViews(packageName, R.layout.notification_expanded);

				switch (controllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
				case 0x07:
					// Shows the function icon, the track title and "artist - album". Unlike the
					// collapsed view, this line always adds the separator.
					mExpandedView.setImageViewResource(R.id.noti_large_icon1, Define.FUNCTION_ICON_IMAGE_SEQUENCE[index]);
					mExpandedView.setTextViewText(R.id.noti_large_text1, functionText);
					mExpandedView.setTextViewText(R.id.noti_large_text2, track.getTitle());
					mExpandedView.setTextViewText(R.id.noti_large_text3, track.getArtist() + " - " + track.getAlbumTitle());
					mExpandedView.setViewVisibility(R.id.noti_large_text1, View.VISIBLE);
					mExpandedView.setViewVisibility(R.id.noti_large_text2, View.VISIBLE);
					mExpandedView.setViewVisibility(R.id.noti_large_text3, View.VISIBLE);

					mExpandedView.setImageViewResource(R.id.noti_large_button_playpause, isPlaying ? R.drawable.playback_noti_ex_pause : R.drawable.playback_noti_ex_play);
					mExpandedView.setOnClickPendingIntent(R.id.noti_large_button_previous, pendingIntentPrevious);
					mExpandedView.setOnClickPendingIntent(R.id.noti_large_button_playpause, pendingIntentPlayPause);
					mExpandedView.setOnClickPendingIntent(R.id.noti_large_button_next, pendingIntentNext);
					mExpandedView.setOnClickPendingIntent(R.id.noti_large_button_exit, pendingIntentClose);

					break;
				case 0x08:
					if (functionText != null && !functionText.isEmpty()) {
						// Uses the fixed ic_global_drawer_bt_normal drawable instead of the icon
						// looked up by index.
						mExpandedView.setImageViewResource(R.id.noti_large_icon1, R.drawable.ic_global_drawer_bt_normal);
						mExpandedView.setTextViewText(R.id.noti_large_text1, functionText);
						mExpandedView.setTextViewText(R.id.noti_large_text2, "");
						mExpandedView.setTextViewText(R.id.noti_large_text3, "");
						mExpandedView.setViewVisibility(R.id.noti_large_text1, View.VISIBLE);
						mExpandedView.setViewVisibility(R.id.noti_large_text2, View.INVISIBLE);
						mExpandedView.setViewVisibility(R.id.noti_large_text3, View.INVISIBLE);
					}
					break;

				case 0x0A: // Capsule
				case 0x10: // CD
				case 0x40 : case 0x41 : // USB
					// Also requires non-empty play content. For 0x0A this is stricter than its
					// collapsed branch, so empty content leaves the expanded texts as the layout
					// defines them.
					if (functionText != null && !functionText.isEmpty()
							&& controllerService.getConnectedDeviceInfo().getPlayContent() != null
							&& !controllerService.getConnectedDeviceInfo().getPlayContent().isEmpty()) {
						mExpandedView.setImageViewResource(R.id.noti_large_icon1, Define.FUNCTION_ICON_IMAGE_SEQUENCE[index]);
						mExpandedView.setTextViewText(R.id.noti_large_text1, functionText);
						mExpandedView.setTextViewText(R.id.noti_large_text2, controllerService.getConnectedDeviceInfo().getPlayContent());
						mExpandedView.setTextViewText(R.id.noti_large_text3, "");
						mExpandedView.setViewVisibility(R.id.noti_large_text1, View.VISIBLE);
						mExpandedView.setViewVisibility(R.id.noti_large_text2, View.VISIBLE);
						mExpandedView.setViewVisibility(R.id.noti_large_text3, View.INVISIBLE);
					}
					break;
				case (byte) 0xD0: case (byte) 0xD1: case (byte) 0xE0:
				case 0x50: case 0x51: case 0x52:
				case 0x20: case 0x60:
				case 0x09:
				case (byte) 0xC0: case (byte) 0xC1: case (byte) 0xC2: case (byte) 0x90:
					if (functionText != null && !functionText.isEmpty()) {
						mExpandedView.setImageViewResource(R.id.noti_large_icon1, Define.FUNCTION_ICON_IMAGE_SEQUENCE[index]);
						mExpandedView.setTextViewText(R.id.noti_large_text1, functionText);
						mExpandedView.setTextViewText(R.id.noti_large_text2, "");
						mExpandedView.setTextViewText(R.id.noti_large_text3, "");
						mExpandedView.setViewVisibility(R.id.noti_large_text1, View.VISIBLE);
						mExpandedView.setViewVisibility(R.id.noti_large_text2, View.INVISIBLE);
						mExpandedView.setViewVisibility(R.id.noti_large_text3, View.INVISIBLE);
					}
					break;
				// Listed apart from the other codes that share the hdmi artwork, and uses a fixed
				// drawable instead of the indexed icon.
				case (byte)0xC3: // HDMI
					if (functionText != null && !functionText.isEmpty()) {
						mExpandedView.setImageViewResource(R.id.noti_large_icon1, R.drawable.ic_global_drawer_hdmi_normal);
						mExpandedView.setTextViewText(R.id.noti_large_text1, functionText);
						mExpandedView.setTextViewText(R.id.noti_large_text2, "");
						mExpandedView.setTextViewText(R.id.noti_large_text3, "");
						mExpandedView.setViewVisibility(R.id.noti_large_text1, View.VISIBLE);
						mExpandedView.setViewVisibility(R.id.noti_large_text2, View.INVISIBLE);
						mExpandedView.setViewVisibility(R.id.noti_large_text3, View.INVISIBLE);
					}
					break;
				case (byte) 0x81: //FM
				case (byte) 0x82: //AM
					if (functionText != null && !functionText.isEmpty()
							&& controllerService.getConnectedDeviceInfo().getTunerFrequency() != null
							&& !controllerService.getConnectedDeviceInfo().getTunerFrequency().isEmpty()) {
						mExpandedView.setImageViewResource(R.id.noti_large_icon1, Define.FUNCTION_ICON_IMAGE_SEQUENCE[index]);
						mExpandedView.setTextViewText(R.id.noti_large_text1, functionText);
						mExpandedView.setTextViewText(R.id.noti_large_text2, controllerService.getConnectedDeviceInfo().getTunerFrequency());

						// Builds the third line. Example: RDS name "X" with preset 3 gives "X -
						// Preset CH No.3". No name with preset 3 gives "Preset CH No.3". A preset
						// of -1 leaves out the preset part, so no name with -1 gives an empty
						// line.
						StringBuilder extraInfo = new StringBuilder();
						if (controllerService.getConnectedDeviceInfo().getTunerFmRdsName() != null
								&& !controllerService.getConnectedDeviceInfo().getTunerFmRdsName().isEmpty()) {
							extraInfo.append(controllerService.getConnectedDeviceInfo().getTunerFmRdsName());
							if (controllerService.getConnectedDeviceInfo().getTunerPreset() != -1) {
								extraInfo.append(" - " + "Preset CH No." + controllerService.getConnectedDeviceInfo().getTunerPreset() );
							}
						} else {
							if (controllerService.getConnectedDeviceInfo().getTunerPreset() != -1) {
								extraInfo.append("Preset CH No." + controllerService.getConnectedDeviceInfo().getTunerPreset() );
							}
						}
						mExpandedView.setTextViewText(R.id.noti_large_text3, extraInfo.toString());

						mExpandedView.setViewVisibility(R.id.noti_large_text1, View.VISIBLE);
						mExpandedView.setViewVisibility(R.id.noti_large_text2, View.VISIBLE);
						mExpandedView.setViewVisibility(R.id.noti_large_text3, View.VISIBLE);
					}
					break;
				// Other types set only the text lines; the icon and visibilities stay as the
				// expanded layout defines them.
				default:
					mExpandedView.setTextViewText(R.id.noti_large_text1, functionText);
					mExpandedView.setTextViewText(R.id.noti_large_text2, "");
					mExpandedView.setTextViewText(R.id.noti_large_text3, "");
					break;
				}

				// Button rules for functions other than 0x07. Without feature 12, all three
				// buttons are hidden. With it, function indexes 10 and 11 hide play/pause, index 2
				// shows the combined playpause image, and any other index shows play or pause by
				// state. Index 9 hides previous and next.
				if (controllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 0x07) {
					if (controllerService.getConnectedDeviceInfo().getSupportFeature(funcIdx, 12)) {
						// Play Pause
						if (funcIdx == 10 || funcIdx == 11) {
							mExpandedView.setViewVisibility(R.id.noti_large_button_playpause, View.INVISIBLE);
						}else if (funcIdx == 2){
							mExpandedView.setViewVisibility(R.id.noti_large_button_playpause, View.VISIBLE);
							mExpandedView.setImageViewResource(R.id.noti_large_button_playpause, R.drawable.playback_noti_ex_playpause);
						} else {
							mExpandedView.setViewVisibility(R.id.noti_large_button_playpause, View.VISIBLE);
							mExpandedView.setImageViewResource(R.id.noti_large_button_playpause, isPlaying ? R.drawable.playback_noti_ex_pause : R.drawable.playback_noti_ex_play);
						}

						// Previous and next buttons
						if (funcIdx == 9) {
							mExpandedView.setViewVisibility(R.id.noti_large_button_previous, View.INVISIBLE);
							mExpandedView.setViewVisibility(R.id.noti_large_button_next, View.INVISIBLE);
						} else {
							mExpandedView.setViewVisibility(R.id.noti_large_button_previous, View.VISIBLE);
							mExpandedView.setViewVisibility(R.id.noti_large_button_next, View.VISIBLE);
						} 
						

					} else {
						mExpandedView.setViewVisibility(R.id.noti_large_button_playpause, View.INVISIBLE);
						mExpandedView.setViewVisibility(R.id.noti_large_button_previous, View.INVISIBLE);
						mExpandedView.setViewVisibility(R.id.noti_large_button_next, View.INVISIBLE);
					}


					// Click intents are attached whatever visibility was chosen above.
					mExpandedView.setOnClickPendingIntent(R.id.noti_large_button_previous, pendingIntentPrevious);
					mExpandedView.setOnClickPendingIntent(R.id.noti_large_button_playpause, pendingIntentPlayPause);
					mExpandedView.setOnClickPendingIntent(R.id.noti_large_button_next, pendingIntentNext);
					mExpandedView.setOnClickPendingIntent(R.id.noti_large_button_exit, pendingIntentClose);
				} else {
					// 0x07 shows all three buttons; its play/pause image and click intents were
					// already set in the switch above.
					mExpandedView.setViewVisibility(R.id.noti_large_button_playpause, View.VISIBLE);
					mExpandedView.setViewVisibility(R.id.noti_large_button_previous, View.VISIBLE);
					mExpandedView.setViewVisibility(R.id.noti_large_button_next, View.VISIBLE);
				}

				// Assigning bigContentView after build() attaches the expanded layout.
				// loadCoverArtCompat checks this field before loading the large image.
				notification.bigContentView = mExpandedView;
			}
		} else {

			// No connected device: both views show the phone's current track, with the same
			// ongoing and priority rules as the 0x07 branch.
			Track track = MediaPlayService.getCurrentTrackForNotification();
			if (track == null) {
				track = Track.getEmptyTrack();
			}
			mNormalView.setTextViewText(R.id.noti_small_text1, track.getTitle());
			if (track.getAlbumTitle().isEmpty()) {
				mNormalView.setTextViewText(R.id.noti_small_text2, track.getArtist());
			} else {
				mNormalView.setTextViewText(R.id.noti_small_text2, track.getArtist() + " / " + track.getAlbumTitle());
			}
			mNormalView.setViewVisibility(R.id.noti_small_text1, View.VISIBLE);
			mNormalView.setViewVisibility(R.id.noti_small_text2, View.VISIBLE);

			mNormalView.setImageViewResource(R.id.noti_small_button_playpause, R.drawable.playback_noti_play);
			mNormalView.setImageViewResource(R.id.noti_small_button_playpause, (isPlaying) ? R.drawable.playback_noti_pause : R.drawable.playback_noti_play);
			mNormalView.setViewVisibility(R.id.noti_small_button_playpause, View.VISIBLE);
			mNormalView.setViewVisibility(R.id.noti_small_button_next, View.VISIBLE);
			mNormalView.setViewVisibility(R.id.noti_small_button_exit, View.VISIBLE);
			mNormalView.setOnClickPendingIntent(R.id.noti_small_button_playpause, pendingIntentPlayPause);
			mNormalView.setOnClickPendingIntent(R.id.noti_small_button_next, pendingIntentNext);
			mNormalView.setOnClickPendingIntent(R.id.noti_small_button_exit, pendingIntentClose);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mNotificationBuilderCompat.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
			}

			notification = mNotificationBuilderCompat
					.setSmallIcon(R.drawable.ic_stat_music)
					.setContentTitle(track.getTitle())
					.setContentText(track.getArtist())
					.setSubText(track.getAlbumTitle())
					.setOngoing(isPlaying)
					.setPriority(isPlaying ? NotificationCompat.PRIORITY_DEFAULT : NotificationCompat.PRIORITY_LOW)
					.setContent(mNormalView)
					.setContentIntent(getContentIntent(true))
					.build();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mExpandedView = new RemoteViews(packageName, R.layout.notification_expanded);

				mExpandedView.setImageViewResource(R.id.noti_large_icon1, R.drawable.ic_global_drawer_mobile_normal);
				// The expanded header uses the navigation_my_phone string and the mobile icon
				// instead of a device function.
				mExpandedView.setTextViewText(R.id.noti_large_text1, mContext.getString(R.string.navigation_my_phone));
				mExpandedView.setTextViewText(R.id.noti_large_text2, track.getTitle());
				mExpandedView.setTextViewText(R.id.noti_large_text3, track.getArtist() + " - " + track.getAlbumTitle());
				mExpandedView.setViewVisibility(R.id.noti_large_text1, View.VISIBLE);
				mExpandedView.setViewVisibility(R.id.noti_large_text2, View.VISIBLE);
				mExpandedView.setViewVisibility(R.id.noti_large_text3, View.VISIBLE);

				mExpandedView.setViewVisibility(R.id.noti_large_button_playpause, View.VISIBLE);
				mExpandedView.setViewVisibility(R.id.noti_large_button_previous, View.VISIBLE);
				mExpandedView.setViewVisibility(R.id.noti_large_button_next, View.VISIBLE);
				mExpandedView.setImageViewResource(R.id.noti_large_button_playpause, isPlaying ? R.drawable.playback_noti_ex_pause : R.drawable.playback_noti_ex_play);
				mExpandedView.setOnClickPendingIntent(R.id.noti_large_button_previous, pendingIntentPrevious);
				mExpandedView.setOnClickPendingIntent(R.id.noti_large_button_playpause, pendingIntentPlayPause);
				mExpandedView.setOnClickPendingIntent(R.id.noti_large_button_next, pendingIntentNext);
				mExpandedView.setOnClickPendingIntent(R.id.noti_large_button_exit, pendingIntentClose);
				notification.bigContentView = mExpandedView;
			}

		}

		return notification;
	}

	/**
	 * Explicit broadcast to MediaActionReceiver. All actions share request code 100, yet each gets
	 * its own pending intent because the actions differ. FLAG_UPDATE_CURRENT reuses an existing
	 * pending intent and refreshes its extras.
	 */
	private PendingIntent getMediaActionPendingIntent(String action) {
		Intent intent = new Intent(action);
		intent.setComponent(new ComponentName(mContext.getPackageName(), MediaActionReceiver.class.getName()));
		return PendingIntent.getBroadcast(mContext, REQUEST_CODE_MEDIA_CONTROL,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Opens MainActivity through a launcher intent. Extras do not make pending intents distinct,
	 * so the variant without the playback extra uses its own request code; otherwise building one
	 * would overwrite the other's extras under FLAG_UPDATE_CURRENT. Every call in this class
	 * passes true.
	 */
	private PendingIntent getContentIntent(boolean showPlayback) {
		final Intent openUi = new Intent(Intent.ACTION_MAIN);
		openUi.addCategory(Intent.CATEGORY_LAUNCHER);
		openUi.setComponent(new ComponentName(mContext, MainActivity.class));

		int requestCode = REQUEST_CODE_MEDIA_NOTIFICATION;

		if (showPlayback) {
			openUi.putExtra("com.lge.media.lgbluetoothremote2015.SHOW_PLAYBACK_ON_STARTUP", true);
		} else {
			requestCode = REQUEST_CODE_SERVER_NOTIFICATION;
		}

		return PendingIntent.getActivity(mContext, requestCode,
				openUi, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Fired when the notification is dismissed. It has the same action and component as the close
	 * button's intent, so request code 103 keeps the two separate. Flags 0 reuse an existing
	 * matching pending intent unchanged.
	 */
	private PendingIntent getDeleteIntent() {
		Intent intent = new Intent(ACTION_MEDIA_CLOSE);
		intent.setComponent(new ComponentName(mContext.getPackageName(), MediaActionReceiver.class.getName()));
		return PendingIntent.getBroadcast(mContext, REQUEST_CODE_DELETE,
				intent, 0);
	}

	/**
	 * Returns true when there is no connected device info, true for the major types listed, and
	 * false for every other type. startNotification uses it when it synthesizes a playback state.
	 */
	public static boolean showsSkipActionControls() {
		BTControllerService controllerService = MediaActivity.getBtControllerService();
		if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
			switch (controllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
			case (byte)0x82 : //AM
			case (byte)0x81 : //FM
			case 0x40 : case 0x41 : // USB
			case 0x10 : // CD
			case 0x07 :
				return true;
			}
			return false;
		} else {
			return true;
		}
	}
}
