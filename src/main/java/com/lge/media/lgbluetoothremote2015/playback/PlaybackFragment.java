package com.lge.media.lgbluetoothremote2015.playback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.PlaybackMusicCoverTransformation;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.Define;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.device.audiolist.DeviceAudioListActivity;
import com.lge.media.lgbluetoothremote2015.device.filelist.DeviceFileListActivity;
import com.lge.media.lgbluetoothremote2015.device.folderlist.DeviceFolderListActivity;
import com.lge.media.lgbluetoothremote2015.device.soundeffect.DeviceSoundEffectActivity;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.metadata.MetaData;
import com.lge.media.lgbluetoothremote2015.playback.share.ShareDialog;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseHelper;
import com.lge.media.lgbluetoothremote2015.playlists.favorites.FavoritesTrack;
import com.lge.media.lgbluetoothremote2015.playlists.morelikethis.MoreLikeThisActivity;
import com.lge.media.lgbluetoothremote2015.playlists.nowplaying.NowPlayingListActivity;
import com.lge.media.lgbluetoothremote2015.settings.device.RecordStorageSelectDialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

/**
 * Playback screen: the sliding panel with the current track, the transport and volume
 * controls, and the recording and file copy controls of the connected device.
 */
public class PlaybackFragment extends MediaFragment {

    /**
     * Action of the broadcast that bluetoothNotifyChange builds. It is sent when local playback
     * starts or pauses and the local player owns the panel, meaning there is no device or the
     * function major type is 7.
     */
    private static final String AVRCP_PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
    /**
     * Bundle key for the current track. onSaveInstanceState writes the same literal and
     * onCreateView reads it back, so all three must stay in step.
     */
    private static final String STATE_CURRENT_TRACK = "playback_fragment_current_track";

    /**
     * Static, so one value is shared by every instance. saveFragmentState and handleBackPressed
     * fill it, and the constructor passes it to setInitialSavedState. While it is null a new
     * fragment starts with no saved state.
     */
    private static Fragment.SavedState mSavedState; // State to be transfered to newly created objects

    // UI - when NOT docked at the bottom
    private LinearLayout mExpandedHead;
    private ImageButton mFavoriteButton;
    private ImageButton mAddToPlaylistButton;
    private TextView mPlayInfoTitleView;
    private TextView mPlayInfoTrackInfoView;

    private ImageButton mShareButton;
    private LinearLayout mPlaybackOverflowLayout;
    private ImageButton mRecOneTrackButton;
    private ImageButton mRecAllTrackButton;
    /**
     * Toggles the five overflow buttons of the local player (favorite, add, share, more like this,
     * sound capsule). Its selected state is the single record of whether they are shown.
     */
    private ImageButton mPlaybackEditCueButton;

    // UI - docked at the bottom
    private LinearLayout mCollapsedHead;
    private TextView mPanelTitleView;
    private LinearLayout mPanelFunctionSelectLayout;
    private ImageView mPanelFunctionIconView;
    private TextView mPanelFunctionNameView;
    private ImageButton mPanelControlButton;
    /**
     * Shown in place of mPanelControlButton while a recording or file copy runs.
     * updateRecordingView and updateFileCopyView set its text, and every clear or finished state
     * hides it again.
     */
    private TextView mPanelControlRecText;

    private TextView mPanelInfoView;
    private ImageButton mPanelGotoPlaylist;

    // Recording View's UI elements
    private LinearLayout mRecOverflowLayout;
    private LinearLayout mRecStatusLayout;
    private ImageView mRecIcon;
    private TextView mRecTimeTextView;
    private TextView mRecStatusTextView;
    private ImageButton mRecEditCueButton;

    // overflow panel for file copy
    private LinearLayout mFilecopyOverflowLayout;
    private ImageButton mFilecopyAllButton;
    private ImageButton mFilecopyFolderButton;
    private ImageButton mFilecopyOneButton;
    private ImageButton mFilecopyCueButton;
    private LinearLayout mFilecopyStatusLayout;
    private TextView mFilecopyStatusTextView;
    private TextView mFilecopyProgressTextView;
    private TextView mFilecopyFilenumberTextView;
    /**
     * File copy type (0 one, 1 folder, 3 all, as passed by the buttons) kept by deviceFileCopy.
     * When the storage dialog returns with request code 113, onActivityResult repeats the copy
     * with the same type and the chosen storage.
     */
    private int mSelectedFileCopyType;

    // shared UI
    private ImageView mPanelCoverArtView;
    private ImageView mCenterCoverArtView;
    private TextView mCurrentTimeView;
    private TextView mTotalTimeView;
    private SeekBar mSeekBar;
    private ImageButton mShuffleButton;
    private ImageButton mRepeatButton;
    private ImageButton mEqButton;
    private ImageButton mPrevButton;
    private ImageButton mPlayPauseButton;
    private ImageButton mNextButton;
    private ImageButton mMoreLikeThisButton;
    private ImageButton mSoundCapsuleButton;
    private ImageButton mMuteButton;
    // Volume bar
    private LinearLayout mVolumeButtonLayout;
    private ImageButton mVolumeMinusButton;
    private ImageButton mVolumePlusButton;
    private SeekBar mVolumeBar;
    private TextView mVolumeTextView;
    /**
     * Holds the lyrics text over the centre cover art. Tapping the cover shows it only when lyrics
     * are loaded, and tapping the lyrics hides it again.
     */
    private ScrollView mLyricsScroll;
    private TextView mCenterLyricsView;

    /**
     * Obtained through OpenHelperManager in onCreate and released in onDestroy. Both favorites
     * queries, in the favorite button and in isFavoriteTrack, go through it.
     */
    private DatabaseHelper mDatabaseHelper;

    /**
     * Weak reference to the service that was last paused from this fragment. Play handling
     * compares it with the current service: if it is the same instance the track resumes,
     * otherwise playback starts afresh. A cleared reference counts as different.
     */
    private WeakReference<MediaPlayService> mLastPausedService = null;
    /**
     * Track last shown by setTrackInfo. The next call compares against it so lyrics are reloaded
     * only when the track really changes; it is set to null when no track is shown.
     */
    private Track mLastPlayedTrack = null;

    /**
     * Last playback error toast. It is kept so a new error can cancel the old toast instead of
     * queuing behind it.
     */
    private Toast mErrorToast = null;

    /**
     * Distance in pixels a finger may move before a held button stops counting as a long press.
     * onAttach sets it from ViewConfiguration.
     */
    private int mTouchSlop;
    /**
     * Touch-down coordinates, shared by all four touch listeners; ACTION_MOVE measures its drift
     * against them.
     */
    private float mLastMotionX = 0;
    private float mLastMotionY = 0;
    /**
     * Set by CheckForLongPress once the long action has started. ACTION_UP reads it to tell a long
     * press from a tap.
     */
    private boolean mHasPerformedLongPress;
    /**
     * The single pending long-press check shared by prev, next and both volume buttons.
     * removeLongPressCallback clears it to null, and postCheckForLongClick only creates a new one
     * when it is null.
     */
    private CheckForLongPress mPendingCheckForLongPress;

    public PlaybackFragment() {
        // Applies the state saved by the last saveFragmentState call. setInitialSavedState has to
        // run before the fragment is added, which is why it happens in the constructor.
        setInitialSavedState(mSavedState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final ViewConfiguration configuration = ViewConfiguration.get(activity);
        // The slop is scaled for the display density, so the move threshold covers about the same
        // physical distance on every screen.
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Each getHelper here is paired with the releaseHelper in onDestroy.
        mDatabaseHelper = OpenHelperManager.getHelper(mActivityReference.get(), DatabaseHelper.class);
    }

    /**
     * Title and artist captured when the share dialog opens. ProfileDataListener later formats the
     * posted message from them. They are static, so the last capture wins across instances.
     */
    private static String mSelectedTitleForSNS = null;
    private static String mSelectedArtistForSNS = null;
    /**
     * When true, a finished social login is reported to the settings screen by broadcast instead
     * of posting the current track. The share path in onActivityResult resets it to false before
     * authorizing.
     */
    public static boolean mShareLoginFromSetting = false;
    /**
     * Created in onCreateView with a SocialResponseListener. It carries the whole authorize,
     * profile and post chain used by sharing.
     */
    public SocialAuthAdapter mSocialAuthAdapter;

    /**
     * Runnable posted by postCheckForLongClick when a button goes down. Its type names the button:
     * 0 prev, 1 next, 2 volume down, 3 volume up. performLongClick returns true on every path, so
     * running this always marks the press as long.
     */
    class CheckForLongPress implements Runnable {
        private int mType;

        public CheckForLongPress(int type) {
            mType = type;
        }

        public void run() {
            if (performLongClick(mType)) {
                mHasPerformedLongPress = true;
            }
        }
    }

    /**
     * Seeks only when the thumb is released; dragging moves the bar without touching the player.
     * The bar works in milliseconds, because setTrackInfo and setTrackTimeInfo set its maximum to
     * the track duration.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            MediaPlayService player = MediaActivity.getMediaPlayService();
            if (player != null) {
                long progress = seekBar.getProgress();
                // The seek goes to the local player whatever device is connected. The time label
                // is updated here at once instead of waiting for the next status callback.
                player.seek(progress);
                mCurrentTimeView.setText(Utils.toTimedString(progress));
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }
    };
    /**
     * Shared by the large play/pause button and the collapsed panel's control button, so both
     * follow the same pause, resume or play decision.
     */
    private View.OnClickListener mPlaybackButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BTControllerService btControllerService = MediaActivity
                    .getBtControllerService();

            MediaPlayService mediaPlayService = MediaActivity
                    .getMediaPlayService();

            if (mediaPlayService == null) {
                return;
            }

            if (mediaPlayService.isPlaying()) {
                // Only a pause that succeeds is recorded, so a failed pause leaves the earlier
                // record in place and does not affect the next tap.
                if (mediaPlayService.pause()) {
                    mLastPausedService = new WeakReference<MediaPlayService>(
                            mediaPlayService);

                    if (btControllerService != null
                            && btControllerService.getConnectedDeviceInfo() != null) {
                        // The controller hears of the pause with message (7, 11), and of a resume
                        // or play with (7, 10), only when the device's current function major type
                        // is 7.
                        if (btControllerService.getConnectedDeviceInfo()
                                .getCurrentFunctionMajorType() == 7)
                            btControllerService.SendMessage(7, 11);
                    }
                }
            } else {
                if (mLastPausedService != null) {
                    // Resume only when the paused service is the same instance that is now
                    // current. A cleared weak reference or a rebuilt service falls through to
                    // play().
                    if (mLastPausedService.get() == mediaPlayService) {
                        mediaPlayService.resume();

                        if (btControllerService != null
                                && btControllerService.getConnectedDeviceInfo() != null) {
                            if (btControllerService.getConnectedDeviceInfo()
                                    .getCurrentFunctionMajorType() == 7)
                                btControllerService.SendMessage(7, 10);
                        }
                    } else {
                        mediaPlayService.play();

                        if (btControllerService != null
                                && btControllerService.getConnectedDeviceInfo() != null) {
                            if (btControllerService.getConnectedDeviceInfo()
                                    .getCurrentFunctionMajorType() == 7)
                                btControllerService.SendMessage(7, 10);
                        }
                    }
                } else {
                    // Nothing was paused from here before, so the player is started with play()
                    // instead of resume().
                    mediaPlayService.play();

                    if (btControllerService != null
                            && btControllerService.getConnectedDeviceInfo() != null) {
                        if (btControllerService.getConnectedDeviceInfo()
                                .getCurrentFunctionMajorType() == 7)
                            btControllerService.SendMessage(7, 10);
                    }
                }
            }

        }
    };

    /**
     * Opens the function picker with request code 118. Its result comes back through
     * onActivityResult, which may send the main-app request.
     */
    private View.OnClickListener mPanelFunctionSelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            PlaybackFunctionSelectDialog dialogFragment = PlaybackFunctionSelectDialog
                    .newInstance();
            dialogFragment.setTargetFragment(PlaybackFragment.this, 118);
            dialogFragment.show(((MediaActivity) mActivityReference.get())
                            .getSupportFragmentManager(),
                    "playback_function_select_dialog");
        }
    };

    /**
     * Registered with MediaPlayService in onStart and removed in onStop. Every callback first
     * checks that the activity is still alive and then does its view work inside runOnUiThread.
     */
    public PlaybackStatusChangeListener mPlaybackStatusChangeListener = new PlaybackStatusChangeListener() {

        @Override
        public void onPlaybackStatusStarted(final Track track,
                                            int currentIndex, long currentProgress) {
            if (mActivityReference != null
                    && mActivityReference.get() != null) {
                ((MediaActivity) mActivityReference.get())
                        .runOnUiThread(new Runnable() {
                            public void run() {
                                BTControllerService btControllerService = MediaActivity
                                        .getBtControllerService();
                                // The track info is refreshed on every start, but the play-state
                                // broadcast below is sent only while the local player owns the
                                // panel.
                                setTrackInfo(track);
                                if (btControllerService == null
                                        || btControllerService
                                        .getConnectedDeviceInfo() == null
                                        || btControllerService
                                        .getConnectedDeviceInfo()
                                        .getCurrentFunctionMajorType() == 7) {
                                    bluetoothNotifyChange(AVRCP_PLAYSTATE_CHANGED);
                                }
                            }
                        });
            }
        }

        @Override
        public void onPlaybackStatusPlaying(final long currentProgress) {
            if (mActivityReference != null
                    && mActivityReference.get() != null) {
                ((MediaActivity) mActivityReference.get())
                        .runOnUiThread(new Runnable() {
                            public void run() {
                                BTControllerService btControllerService = MediaActivity
                                        .getBtControllerService();
                                if ((btControllerService == null
                                        || btControllerService
                                        .getConnectedDeviceInfo() == null
                                        || btControllerService
                                        .getConnectedDeviceInfo()
                                        .getCurrentFunctionMajorType() == 7)
                                        && MediaActivity
                                        .getMediaPlayService() != null) {
                                    // Progress past the track length is dropped, so a late tick
                                    // after the end cannot push the bar beyond its maximum. For
                                    // example, with a duration of 180000 a report of 180500 is
                                    // ignored.
                                    if (currentProgress <= MediaPlayService
                                            .getCurrentTrack().getDuration()) {
                                        mSeekBar.setProgress((int) currentProgress);
                                        mCurrentTimeView
                                                .setText((Utils
                                                        .toTimedString(currentProgress)));
                                    }
                                }
                                // The play icon is updated even when a device function owns the
                                // panel, because changePlayPauseState picks its own icons per
                                // function.
                                changePlayPauseState(true);
                            }
                        });
            }

        }

        @Override
        public void onPlaybackStatusPaused() {
            if (mActivityReference != null
                    && mActivityReference.get() != null) {
                ((MediaActivity) mActivityReference.get())
                        .runOnUiThread(new Runnable() {
                            public void run() {
                                BTControllerService btControllerService = MediaActivity
                                        .getBtControllerService();
                                changePlayPauseState(false);

                                if ((btControllerService == null
                                        || btControllerService
                                        .getConnectedDeviceInfo() == null
                                        || btControllerService
                                        .getConnectedDeviceInfo()
                                        .getCurrentFunctionMajorType() == 7)) {
                                    bluetoothNotifyChange(AVRCP_PLAYSTATE_CHANGED);
                                }
                            }
                        });
            }
        }

        @Override
        public void onPlaybackStatusStopped(int reason) {
            final int _reason = reason;
            if (mActivityReference != null
                    && mActivityReference.get() != null) {
                ((MediaActivity) mActivityReference.get())
                        .runOnUiThread(new Runnable() {
                            public void run() {
                                BTControllerService btControllerService = MediaActivity
                                        .getBtControllerService();
                                if (btControllerService == null
                                        || btControllerService
                                        .getConnectedDeviceInfo() == null
                                        || btControllerService
                                        .getConnectedDeviceInfo()
                                        .getCurrentFunctionMajorType() == 7) {
                                    // The bar and time are reset only in local mode; a device
                                    // function keeps the values it set itself.
                                    mSeekBar.setProgress(0);
                                    mCurrentTimeView
                                            .setText(Utils.toTimedString(0L));
                                }
                                changePlayPauseState(false);

                                // playback stopped because of an error
                                if (_reason == 7) {

                                    Context context = ((MediaActivity) mActivityReference
                                            .get()).getApplicationContext();

                                    String message = context
                                            .getResources()
                                            .getString(
                                                    R.string.media_playback_error);
                                    // The previous error toast is cancelled, so repeated failures
                                    // show one current message instead of a queue.
                                    if (mErrorToast != null) {
                                        mErrorToast.cancel();
                                    }
                                    mErrorToast = Toast.makeText(context,
                                            message, Toast.LENGTH_SHORT);
                                    mErrorToast.show();
                                }
                            }
                        });
            }
        }

        @Override
        public void onPlaybackStatusMuted() {
            if (mActivityReference != null
                    && mActivityReference.get() != null) {
                ((MediaActivity) mActivityReference.get())
                        .runOnUiThread(new Runnable() {
                            public void run() {
                                // Picks the icon from the static mute flag, so it shows the state
                                // at the moment the runnable runs, not at the moment of the
                                // callback.
                                if (MediaPlayService.isMute()) {
                                    mMuteButton
                                            .setImageResource(R.drawable.playback_con_mute);
                                } else {
                                    mMuteButton
                                            .setImageResource(R.drawable.playback_con_btn_vol);
                                }
                            }
                        });
            }
        }
    };

    /**
     * Passed to the activity in onStart. It keeps one-shot runnables that navigation buttons set
     * before they collapse the panel.
     */
    private PanelSlideListener mPanelSlideListener = new PanelSlideListener();

    /**
     * Built when the fragment object is constructed. It runs the delayed long-press checks on the
     * thread that owns its Looper.
     */
    private Handler mHandler = new Handler();

    /**
     * Prev button: down posts a long-press check of type 0; a move beyond the slop or a cancel
     * drops it; up either ends a running long action or, for a tap, skips back. It returns true
     * for every event, so the view never sees a normal click.
     */
    private View.OnTouchListener mPrevButtonTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = ev.getX();
                    mLastMotionY = ev.getY();
                    mHasPerformedLongPress = false;
                    // A delay of -100 is subtracted from the system timeout, so the check fires
                    // 100 ms later than usual; a 500 ms timeout becomes 600 ms.
                    postCheckForLongClick(-100, 0);

                    // Stays selected until removeLongPressCallback deselects all four buttons.
                    mPrevButton.setSelected(true);

                    break;
                case MotionEvent.ACTION_MOVE:
                    final float x = ev.getX();
                    final float y = ev.getY();
                    final int deltaX = Math.abs((int) (mLastMotionX - x));
                    final int deltaY = Math.abs((int) (mLastMotionY - y));
                    // The drift is measured per axis. With a slop of 16, a move of 20 px in x
                    // alone ends the press, and isAction true also tells the device to stop any
                    // long action already under way.
                    if (deltaX >= mTouchSlop || deltaY >= mTouchSlop) {
                        removeLongPressCallback(0, true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    removeLongPressCallback(0, true);

                    break;
                case MotionEvent.ACTION_UP:
                    if (mHasPerformedLongPress) {
                        // This is a long click.  Remove the callback
                        BTLogcat.getInstance().Log(1, "prev long click off");
                        // The pending check is still set after it has fired, so this call finds it
                        // and sends the device stop message, or clears the local scan flag.
                        removeLongPressCallback(0, true);
                    } else {
                        // This is a tap, so remove the longpress check
                        removeLongPressCallback(0, false);
                        BTLogcat.getInstance().Log(1, "prev short click");
                        final MediaPlayService mediaPlayService = MediaActivity
                                .getMediaPlayService();
                        BTControllerService btControllerService = MediaActivity
                                .getBtControllerService();

                        if (mediaPlayService != null) {
                            if (btControllerService != null
                                    && btControllerService
                                    .getConnectedDeviceInfo() != null) {
                                // stop radio auto tuning before skipping
                                if (btControllerService
                                        .getConnectedDeviceInfo()
                                        .getCurrentFunctionMajorType() == -127
                                        || btControllerService
                                        .getConnectedDeviceInfo()
                                        .getCurrentFunctionMajorType() == -126) {
                                    // Auto tuning is turned off before the skip, so the skip is
                                    // not taken for the end of a tuning sweep.
                                    btControllerService
                                            .getConnectedDeviceInfo()
                                            .setRadioAutoTunning(false);
                                }
                            }
                            // The skip goes through MediaPlayService in every mode; only the radio
                            // tuning flag above depends on the device.
                            mediaPlayService.playPrevious();
                        }
                    }
                    break;
                default:
                    break;
            }

            return true;
        }
    };

    /**
     * Next button: the same touch handling as prev, with long-press type 1 and a forward skip on
     * tap.
     */
    private View.OnTouchListener mNextButtonTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = ev.getX();
                    mLastMotionY = ev.getY();
                    mHasPerformedLongPress = false;
                    // Type 1 makes performLongClick fast-forward or send the device forward
                    // message.
                    postCheckForLongClick(-100, 1);

                    mNextButton.setSelected(true);

                    break;
                case MotionEvent.ACTION_MOVE:
                    final float x = ev.getX();
                    final float y = ev.getY();
                    final int deltaX = Math.abs((int) (mLastMotionX - x));
                    final int deltaY = Math.abs((int) (mLastMotionY - y));
                    if (deltaX >= mTouchSlop || deltaY >= mTouchSlop) {
                        removeLongPressCallback(1, true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    removeLongPressCallback(1, true);
                    break;
                case MotionEvent.ACTION_UP:
                    if (mHasPerformedLongPress) {
                        // This is a long click.  Remove the callback
                        BTLogcat.getInstance().Log(1, "prev long click off");
                        removeLongPressCallback(1, true);
                    } else {
                        // This is a tap, so remove the longpress check
                        removeLongPressCallback(1, false);
                        BTLogcat.getInstance().Log(1, "prev short click");
                        final MediaPlayService mediaPlayService = MediaActivity
                                .getMediaPlayService();
                        BTControllerService btControllerService = MediaActivity
                                .getBtControllerService();

                        if (mediaPlayService != null) {
                            if (btControllerService != null
                                    && btControllerService
                                    .getConnectedDeviceInfo() != null) {
                                // stop radio auto tuning before skipping
                                if (btControllerService
                                        .getConnectedDeviceInfo()
                                        .getCurrentFunctionMajorType() == -127
                                        || btControllerService
                                        .getConnectedDeviceInfo()
                                        .getCurrentFunctionMajorType() == -126) {
                                    btControllerService
                                            .getConnectedDeviceInfo()
                                            .setRadioAutoTunning(false);
                                }
                            }
                            // When there is no next track, playNext returns false and playback is
                            // stopped, so a tap at the end of the list halts the player.
                            if (!mediaPlayService.playNext(true)) {
                                mediaPlayService.stop();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            return true;
        }
    };

    /**
     * Volume down button: a tap lowers the device volume by one step, and holding it starts
     * DeviceVolumeFastMove with type 2. A tap acts only when a device is connected, because the
     * step comes from the device's reported volume.
     */
    private View.OnTouchListener mVolumeDecreaseListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent ev) {

            BTControllerService btControllerService = MediaActivity
                    .getBtControllerService();

            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = ev.getX();
                    mLastMotionY = ev.getY();
                    mHasPerformedLongPress = false;
                    // Type 2 selects the downward fast-volume loop in performLongClick.
                    postCheckForLongClick(-100, 2);

                    mVolumeMinusButton.setSelected(true);

                    break;
                case MotionEvent.ACTION_MOVE:
                    final float x = ev.getX();
                    final float y = ev.getY();
                    final int deltaX = Math.abs((int) (mLastMotionX - x));
                    final int deltaY = Math.abs((int) (mLastMotionY - y));
                    if (deltaX >= mTouchSlop || deltaY >= mTouchSlop) {
                        removeLongPressCallback(2, true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    removeLongPressCallback(2, true);
                    break;
                case MotionEvent.ACTION_UP:
                    if (mHasPerformedLongPress) {
                        // This is a long click.  Remove the callback
                        BTLogcat.getInstance().Log(1, "prev long click off");
                        removeLongPressCallback(2, true);
                    } else {
                        // This is a tap, so remove the longpress check
                        removeLongPressCallback(2, false);
                        BTLogcat.getInstance().Log(1, "prev short click");
                        final MediaPlayService mediaPlayService = MediaActivity
                                .getMediaPlayService();
                        if (btControllerService != null
                                && btControllerService.getConnectedDeviceInfo() != null) {
                            // While muted, a tap sends a mute request instead of a volume change.
                            if (MediaPlayService.isMute()) {
                                mediaPlayService.requestMute();
                            } else {
                                int vol = btControllerService
                                        .getConnectedDeviceInfo().getVolume() - 1;
                                // The step is clamped at zero: a reported volume of 0 gives -1,
                                // which is sent as 0.
                                if (vol < 0) {
                                    mediaPlayService.setVolume(0);
                                } else {
                                    mediaPlayService.setVolume(vol);
                                }
                            }
                        }
                    }
                default:
                    break;
            }

            return true;
        }
    };

    /**
     * Volume up button: the same pattern as volume down, with type 3 and one step up, capped at
     * the device maximum.
     */
    private View.OnTouchListener mVolumeIncreaseListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent ev) {

            BTControllerService btControllerService = MediaActivity
                    .getBtControllerService();
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = ev.getX();
                    mLastMotionY = ev.getY();
                    mHasPerformedLongPress = false;
                    postCheckForLongClick(-100, 3);

                    mVolumePlusButton.setSelected(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float x = ev.getX();
                    final float y = ev.getY();
                    final int deltaX = Math.abs((int) (mLastMotionX - x));
                    final int deltaY = Math.abs((int) (mLastMotionY - y));
                    if (deltaX >= mTouchSlop || deltaY >= mTouchSlop) {
                        removeLongPressCallback(3, true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    removeLongPressCallback(3, true);
                    break;
                case MotionEvent.ACTION_UP:
                    if (mHasPerformedLongPress) {
                        // This is a long click.  Remove the callback
                        BTLogcat.getInstance().Log(1, "prev long click off");
                        removeLongPressCallback(3, true);
                    } else {
                        // This is a tap, so remove the longpress check
                        removeLongPressCallback(3, false);
                        BTLogcat.getInstance().Log(1, "prev short click");
                        final MediaPlayService mediaPlayService = MediaActivity
                                .getMediaPlayService();
                        if (btControllerService != null
                                && btControllerService.getConnectedDeviceInfo() != null) {
                            if (MediaPlayService.isMute()) {
                                mediaPlayService.requestMute();
                            } else {
                                int vol = btControllerService
                                        .getConnectedDeviceInfo().getVolume() + 1;
                                // Example: with a maximum of 40 and a volume of 40, the computed
                                // 41 is sent as 40.
                                if (vol > btControllerService
                                        .getConnectedDeviceInfo().getMaxVolume()) {
                                    mediaPlayService.setVolume(btControllerService
                                            .getConnectedDeviceInfo()
                                            .getMaxVolume());
                                } else {
                                    mediaPlayService.setVolume(vol);
                                }
                            }
                        }
                    }
                default:
                    break;
            }

            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every view and listener. The click listeners read views such as mLyricsScroll at
        // click time, so those views may be looked up further down.
        View view = inflater.inflate(R.layout.fragment_playback, container, false);

        mPanelFunctionSelectLayout = (LinearLayout) view.findViewById(R.id.playback_panel_function_select_layout);
        mPanelFunctionSelectLayout.setOnClickListener(mPanelFunctionSelectListener);
        mPanelFunctionIconView = (ImageView) view.findViewById(R.id.playback_panel_function_icon);
        mPanelCoverArtView = (ImageView) view.findViewById(R.id.playback_panel_cover_art);

        mCenterCoverArtView = (ImageView) view.findViewById(R.id.playback_cover_art);
        mCenterCoverArtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show lyrics only when there are some
                if (!mCenterLyricsView.getText().toString().isEmpty()) {
                    mLyricsScroll.setVisibility(View.VISIBLE);
                }
            }
        });
        mLyricsScroll = (ScrollView) view.findViewById(R.id.playback_lyrics_scroll);
        mCenterLyricsView = (TextView) view.findViewById(R.id.playback_lyrics);
        mCenterLyricsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLyricsScroll.setVisibility(View.INVISIBLE);
            }
        });

        mPlayPauseButton = (ImageButton) view.findViewById(R.id.playback_play_pause_button);
        mPlayPauseButton.setOnClickListener(mPlaybackButtonListener);
        mPrevButton = (ImageButton) view.findViewById(R.id.playback_prev_button);
        mPrevButton.setOnTouchListener(mPrevButtonTouchListener);
        mNextButton = (ImageButton) view.findViewById(R.id.playback_next_button);
        mNextButton.setOnTouchListener(mNextButtonTouchListener);

        mRepeatButton = (ImageButton) view.findViewById(R.id.playback_repeat_button);
        // When a device function other than type 7 is active, the device is asked to change its
        // repeat mode; otherwise the local player's repeat cycles at once. Either way the button
        // is redrawn from whichever state updateRepeatUI reads.
        mRepeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
                if (mediaPlayService != null) {
                    BTControllerService btControllerService = MediaActivity.getBtControllerService();
                    if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null
                            && btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 7) {
                        mediaPlayService.requestToggleRepeat();
                    } else {
                        mediaPlayService.toggleRepeat();
                    }
                    updateRepeatUI();
                }
            }
        });

        mShuffleButton = (ImageButton) view.findViewById(R.id.playback_shuffle_button);
        // Same split as repeat: requestToggleShuffle for a device function, toggleShuffle for the
        // local player, then the icon is redrawn.
        mShuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
                if (mediaPlayService != null) {
                    BTControllerService btControllerService = MediaActivity.getBtControllerService();
                    if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null
                            && btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 7) {
                        mediaPlayService.requestToggleShuffle();
                    } else {
                        mediaPlayService.toggleShuffle();
                    }
                    updateShuffleUI();
                }
            }
        });

        mVolumeBar = (SeekBar) view.findViewById(R.id.playback_volume_bar);
        mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled, so programmatic setProgress calls from
                // updateVolumeUI do not echo a volume back to the device.
                if (fromUser) {
                    BTLogcat.getInstance().Log(0, "volume progress : " + progress);
                    MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
                    BTControllerService btControllerService = MediaActivity.getBtControllerService();
                    if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                        // A value equal to the last one sent is skipped, so a drag that reports
                        // the same step again sends nothing new.
                        if (btControllerService.getConnectedDeviceInfo().getBeforeSendVolumeData() != progress) {
                            // The new value is sent only while the device's own reported volume is
                            // inside 0..max. Otherwise the bar, the device volume and the
                            // last-sent value are all set back to 0.
                            if (btControllerService.getConnectedDeviceInfo().getVolume() >= 0
                                    && btControllerService.getConnectedDeviceInfo().getVolume()
                                    <= btControllerService.getConnectedDeviceInfo().getMaxVolume()) {
                                mediaPlayService.setVolume(progress);
                                btControllerService.getConnectedDeviceInfo().setBeforeSendVolumeData(progress);
                            } else {
                                // device reported a volume out of range, reset it
                                seekBar.setProgress(0);
                                mediaPlayService.setVolume(0);
                                btControllerService.getConnectedDeviceInfo().setBeforeSendVolumeData(0);
                            }
                        }
                    } else {
                        // Without a device, the value is stored as the local volume, which
                        // updateVolumeUI shows on the next refresh.
                        MediaPlayService.setLocalVolume(progress);
                        seekBar.setProgress(progress);
                        mediaPlayService.setVolume(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                BTControllerService btControllerService = MediaActivity.getBtControllerService();
                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                    // Marks the volume as under app control and cancels the pending stop-tracking
                    // timer for as long as the finger is down.
                    btControllerService.getConnectedDeviceInfo().setControllingByApp(true);
                    btControllerService.getConnectedDeviceInfo().setNeedStopTrackingProcess(false);
                    stopProgressStopTrackingProcessTimer();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BTControllerService btControllerService = MediaActivity.getBtControllerService();
                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                    // Hands control back and starts the stop-tracking timer. The final value is
                    // then sent without the last-sent check, so the resting position always
                    // reaches the player.
                    btControllerService.getConnectedDeviceInfo().setControllingByApp(false);
                    btControllerService.getConnectedDeviceInfo().setNeedStopTrackingProcess(true);
                    runProgressStopTrackingProcessTimer();
                }
                int progress = seekBar.getProgress();
                MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
                if (mediaPlayService != null) {
                    mediaPlayService.setVolume(progress);
                }
            }
        });

        mMuteButton = (ImageButton) view.findViewById(R.id.playback_mute_button);
        mMuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
                if (mediaPlayService != null) {
                    BTControllerService btControllerService = MediaActivity.getBtControllerService();
                    // Without a device, the local mute flag is flipped first; requestMute is
                    // issued in both modes.
                    if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
                        MediaPlayService.toggleMute();
                    }
                    mediaPlayService.requestMute();
                }
                // Runs even when the service is missing; updateVolumeUI then does nothing because
                // it needs the service.
                updateVolumeUI();
            }
        });
        mVolumeButtonLayout = (LinearLayout) view.findViewById(R.id.playback_volume_button_layout);
        mVolumeTextView = (TextView) view.findViewById(R.id.playback_volume_text);
        mVolumeMinusButton = (ImageButton) view.findViewById(R.id.playback_volume_minus_button);
        mVolumeMinusButton.setOnTouchListener(mVolumeDecreaseListener);
        mVolumePlusButton = (ImageButton) view.findViewById(R.id.playback_volume_plus_button);
        mVolumePlusButton.setOnTouchListener(mVolumeIncreaseListener);

        mEqButton = (ImageButton) view.findViewById(R.id.playback_eq_button);
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        // The EQ button depends on feature 20 of the device's current function. setFunctionUI
        // repeats this check whenever the function changes.
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null
                && btControllerService.getConnectedDeviceInfo()
                .getSupportFeature(btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 20)) {
            mEqButton.setVisibility(View.VISIBLE);
        } else {
            mEqButton.setVisibility(View.GONE);
        }
        mEqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivityReference != null && mActivityReference.get() != null) {
                    // Navigation is deferred until the panel has collapsed; onPanelCollapsed runs
                    // the runnable once and then clears it.
                    mPanelSlideListener.setCollapsedRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivityReference != null && mActivityReference.get() != null) {
                                // When one of the device list, sound effect or now-playing screens
                                // is on top, that screen is closed with result 10 instead of
                                // stacking a second screen.
                                if (!(mActivityReference.get() instanceof DeviceFolderListActivity)
                                        && !(mActivityReference.get() instanceof DeviceAudioListActivity)
                                        && !(mActivityReference.get() instanceof DeviceFileListActivity)
                                        && !(mActivityReference.get() instanceof DeviceSoundEffectActivity)
                                        && !(mActivityReference.get() instanceof NowPlayingListActivity)) {
                                    // The sound effect screen is started for result with request
                                    // code 12.
                                    Intent intent = new Intent((Context) mActivityReference.get(),
                                            DeviceSoundEffectActivity.class);
                                    ((MediaActivity) mActivityReference.get()).startActivityForResult(intent, 12);
                                } else {
                                    // a device list screen is on top: let it close and open the sound effects
                                    Intent finishIntent = new Intent();
                                    ((MediaActivity) mActivityReference.get()).setResult(10, finishIntent);
                                    ((MediaActivity) mActivityReference.get()).finish();
                                }
                            }
                        }
                    });
                    ((MediaActivity) mActivityReference.get()).collapseSlidingUpPane();
                }
            }
        });

        ViewGroup panelLayout = (ViewGroup) view.findViewById(R.id.playback_sliding_panel_layout);
        // A tap on the collapsed panel expands it; taps while it is already expanded are ignored.
        panelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivityReference != null && mActivityReference.get() != null
                        && !((MediaActivity) mActivityReference.get()).isSlidingUpPaneExpanded()) {
                    ((MediaActivity) mActivityReference.get()).expandSlidingUpPane();
                }
            }
        });
        ImageButton closePanelButton = (ImageButton) view.findViewById(R.id.playback_panel_close);
        // Collapses the panel only when it is expanded, so a tap on a collapsed panel does
        // nothing.
        closePanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivityReference != null && mActivityReference.get() != null
                        && ((MediaActivity) mActivityReference.get()).isSlidingUpPaneExpanded()) {
                    ((MediaActivity) mActivityReference.get()).collapseSlidingUpPane();
                }
            }
        });
        ViewGroup controlsLayout = (ViewGroup) view.findViewById(R.id.playback_control_info);
        // consume clicks so they do not reach the panel below
        controlsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mCurrentTimeView = (TextView) view.findViewById(R.id.playback_playtime);
        mTotalTimeView = (TextView) view.findViewById(R.id.playback_duration);
        mSeekBar = (SeekBar) view.findViewById(R.id.playback_playtime_seekbar);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekListener);

        mPanelControlButton = (ImageButton) view.findViewById(R.id.playback_panel_control);
        // The mini control shares mPlaybackButtonListener, so both controls take the same pause,
        // resume or play path.
        mPanelControlButton.setOnClickListener(mPlaybackButtonListener);
        mPanelControlRecText = (TextView) view.findViewById(R.id.playback_panel_rec);
        // Hidden at start; only a running recording or file copy shows it.
        mPanelControlRecText.setVisibility(View.GONE);

        mPanelGotoPlaylist = (ImageButton) view.findViewById(R.id.playback_panel_goto_playlist);
        // The list opened depends on the function: none or major type 7 opens the now-playing list
        // (request 8), 16 the device audio list (14), and 64 or 65 the device folder list (14).
        // Any other major type opens nothing.
        mPanelGotoPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivityReference != null && mActivityReference.get() != null) {
                    mPanelSlideListener.setCollapsedRunnable(new Runnable() {
                        @Override
                        public void run() {
                            BTControllerService btControllerService = MediaActivity.getBtControllerService();
                            if (!(mActivityReference.get() instanceof DeviceFolderListActivity)
                                    && !(mActivityReference.get() instanceof DeviceAudioListActivity)
                                    && !(mActivityReference.get() instanceof DeviceFileListActivity)
                                    && !(mActivityReference.get() instanceof DeviceSoundEffectActivity)
                                    && !(mActivityReference.get() instanceof NowPlayingListActivity)) {
                                if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null
                                        || btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7) {
                                    Intent intent = new Intent((Context) mActivityReference.get(),
                                            NowPlayingListActivity.class);
                                    ((MediaActivity) mActivityReference.get()).startActivityForResult(intent, 8);
                                }
                                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                                    if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 16) {
                                        Intent intent = new Intent((Context) mActivityReference.get(),
                                                DeviceAudioListActivity.class);
                                        ((MediaActivity) mActivityReference.get()).startActivityForResult(intent, 14);
                                    }
                                    if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 64
                                            || btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 65) {
                                        Intent intent = new Intent((Context) mActivityReference.get(),
                                                DeviceFolderListActivity.class);
                                        ((MediaActivity) mActivityReference.get()).startActivityForResult(intent, 14);
                                    }
                                }
                            } else {
                                // a list screen is on top: report which list to open and close it
                                Intent intent = new Intent();
                                // A list screen is already on top, so it is closed with result 11
                                // (local), 12 (type 16) or 13 (types 64/65), leaving its caller to
                                // open the right list.
                                if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null
                                        || btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7) {
                                    ((MediaActivity) mActivityReference.get()).setResult(11, intent);
                                }
                                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                                    if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 16) {
                                        ((MediaActivity) mActivityReference.get()).setResult(12, intent);
                                    }
                                    if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 64
                                            || btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 65) {
                                        ((MediaActivity) mActivityReference.get()).setResult(13, intent);
                                    }
                                }
                                ((MediaActivity) mActivityReference.get()).finish();
                            }
                        }
                    });
                    ((MediaActivity) mActivityReference.get()).collapseSlidingUpPane();
                }
            }
        });

        mFavoriteButton = (ImageButton) view.findViewById(R.id.playback_favorite_btn);
        mFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Track currentTrack = MediaPlayService.getCurrentTrack();
                // Favorites are keyed by the data path, so a track without a path cannot be added
                // or removed.
                if (currentTrack != null && currentTrack.getDataPath() != null) {
                    try {
                        // Looks the track up by its "data" column. A match means this click
                        // removes the favorite, no match means it adds one.
                        QueryBuilder<FavoritesTrack, Long> builder = mDatabaseHelper.getFavoritesDao().queryBuilder();
                        builder.where().eq("data", new SelectArg(currentTrack.getDataPath()));
                        FavoritesTrack favoritesTrack = builder.queryForFirst();

                        // new favorites go after the last one
                        int newOrder = 0;
                        // reset clears the where clause, so the next query scans every favorite.
                        // Ordering by "order" descending makes the first row the highest order; a
                        // highest order of 4 gives the new entry order 5, and an empty table
                        // leaves it at 0.
                        builder.reset();
                        FavoritesTrack lastOrderTrack = builder.orderBy("order", false).queryForFirst();
                        if (lastOrderTrack != null) {
                            newOrder = lastOrderTrack.getOrder() + 1;
                        }

                        if (favoritesTrack == null) {
                            // The new row is built from getCurrentTrack again rather than from
                            // currentTrack; both read the service's current track.
                            mDatabaseHelper.getFavoritesDao()
                                    .create(new FavoritesTrack(MediaPlayService.getCurrentTrack(), newOrder));
                            showToastMessage(R.string.added_to_favorites);
                            mFavoriteButton.setSelected(true);
                        } else {
                            mDatabaseHelper.getFavoritesDao().delete(favoritesTrack);
                            showToastMessage(R.string.removed_from_favorites);
                            mFavoriteButton.setSelected(false);
                        }
                        // Other screens that list favorites are told to refresh after both adds
                        // and removes.
                        sendLocalBroadcast("action_update_favorites");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToastMessage(R.string.add_playlist_error);
                }
            }
        });

        mAddToPlaylistButton = (ImageButton) view.findViewById(R.id.playback_add_btn);
        mAddToPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Track track = MediaPlayService.getCurrentTrack();
                if (track != null) {
                    // Hands the current track to the playlist dialog; with no current track only
                    // an error toast appears.
                    addToUserPlaylistDialog(track);
                } else {
                    showToastMessage(R.string.add_playlist_error);
                }
            }
        });

        mShareButton = (ImageButton) view.findViewById(R.id.playback_share_btn);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing reads the notification track, not getCurrentTrack. Its title and artist
                // are captured now because the post is built later, after the login flow finishes.
                if (MediaPlayService.getCurrentTrackForNotification() != null) {
                    Track currentTrack = MediaPlayService.getCurrentTrackForNotification();
                    mSelectedTitleForSNS = currentTrack.getTitle();
                    mSelectedArtistForSNS = currentTrack.getArtist();
                    ShareDialog dialogFragment = ShareDialog.newInstance();
                    // Request code 106 routes the chosen network back through onActivityResult,
                    // which starts the authorization.
                    dialogFragment.setTargetFragment(PlaybackFragment.this, 106);
                    dialogFragment.show(((MediaActivity) mActivityReference.get()).getSupportFragmentManager(),
                            "share dialog");
                } else {
                    showToastMessage(R.string.share_error);
                }
            }
        });

        mMoreLikeThisButton = (ImageButton) view.findViewById(R.id.playback_more_like_this_btn);
        mMoreLikeThisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivityReference != null && mActivityReference.get() != null) {
                    // Like the EQ and playlist buttons, the screen opens only after the panel has
                    // collapsed; request code 11.
                    mPanelSlideListener.setCollapsedRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivityReference != null && mActivityReference.get() != null) {
                                ((MediaActivity) mActivityReference.get()).startActivityForResult(
                                        new Intent((Context) mActivityReference.get(), MoreLikeThisActivity.class), 11);
                            }
                        }
                    });
                    ((MediaActivity) mActivityReference.get()).collapseSlidingUpPane();
                }
            }
        });

        mSoundCapsuleButton = (ImageButton) view.findViewById(R.id.playback_soundcapsule_btn);
        mSoundCapsuleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivityReference != null && mActivityReference.get() != null) {
                    Track track = MediaPlayService.getCurrentTrack();
                    if (track != null) {
                        ((MediaActivity) mActivityReference.get())
                                .showSoundCapsuleConfirmDialogByPlayer(track.getDataPathStr());
                    }
                }
            }
        });

        mPlaybackEditCueButton = (ImageButton) view.findViewById(R.id.playback_edit_cue);
        mPlaybackEditCueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggles the overflow buttons of the playback panel
                if (mPlaybackEditCueButton.isSelected()) {
                    mPlaybackEditCueButton.setSelected(false);
                    mFavoriteButton.setVisibility(View.INVISIBLE);
                    mAddToPlaylistButton.setVisibility(View.INVISIBLE);
                    mShareButton.setVisibility(View.INVISIBLE);
                    mMoreLikeThisButton.setVisibility(View.INVISIBLE);
                    mSoundCapsuleButton.setVisibility(View.INVISIBLE);
                } else {
                    mPlaybackEditCueButton.setSelected(true);
                    mFavoriteButton.setVisibility(View.VISIBLE);
                    mAddToPlaylistButton.setVisibility(View.VISIBLE);
                    mShareButton.setVisibility(View.VISIBLE);
                    mMoreLikeThisButton.setVisibility(View.VISIBLE);
                    mSoundCapsuleButton.setVisibility(View.VISIBLE);
                    // More-like-this is enabled only when the activity has a curation manager
                    // whose isNotUse reports false.
                    if (mActivityReference != null && mActivityReference.get() != null
                            && ((MediaActivity) mActivityReference.get()).getMusicCurationManager() != null
                            && !((MediaActivity) mActivityReference.get()).getMusicCurationManager().isNotUse()) {
                        mMoreLikeThisButton.setEnabled(true);
                    } else {
                        mMoreLikeThisButton.setEnabled(false);
                    }
                }
                // Runs after the branch above because it may hide the sound capsule button that
                // the show branch has just made visible.
                updateSoundCapsuleButton();
            }
        });
        // Starts deselected, so the first tap takes the show branch.
        mPlaybackEditCueButton.setSelected(false);

        mRecIcon = (ImageView) view.findViewById(R.id.recording_icon);
        mRecStatusLayout = (LinearLayout) view.findViewById(R.id.rec_status_layout);
        mRecStatusTextView = (TextView) view.findViewById(R.id.rec_status_text);
        mRecTimeTextView = (TextView) view.findViewById(R.id.rec_time_text);
        mRecOneTrackButton = (ImageButton) view.findViewById(R.id.one_track_rec_btn);
        mRecOneTrackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pick buttons are hidden and the start text shown before the request is sent.
                // A value of -1 lets deviceRecording choose the storage or open the storage
                // dialog.
                mRecEditCueButton.setSelected(false);
                mRecOneTrackButton.setVisibility(View.GONE);
                mRecAllTrackButton.setVisibility(View.GONE);
                mRecStatusTextView.setText(getString(R.string.cd_recording_start_text));
                mRecStatusLayout.setVisibility(View.VISIBLE);
                mRecStatusTextView.setVisibility(View.VISIBLE);
                deviceRecording(-1);
            }
        });
        mRecAllTrackButton = (ImageButton) view.findViewById(R.id.all_track_rec_btn);
        mRecAllTrackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mRecEditCueButton = (ImageButton) view.findViewById(R.id.rec_edit_cue);
        mRecEditCueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BTControllerService btControllerService = MediaActivity.getBtControllerService();
                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                    // A second tap while recording sends the stop request; otherwise recording
                    // starts with automatic storage choice.
                    if (btControllerService.getConnectedDeviceInfo().isRecording()) {
                        // stop the running recording
                        byte[] buffer = new byte[3];
                        // Stop layout: byte 0 is 0 and byte 1 is the current function major type,
                        // with byte 2 left at its default. deviceRecording's start uses 1 in byte
                        // 0 and a storage in byte 2.
                        buffer[0] = 0;
                        buffer[1] = btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
                        btControllerService.SendMessage(0, 16, 3, buffer);
                    } else if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 16) {
                        deviceRecording(-1);
                    } else {
                        deviceRecording(-1);
                    }
                }
            }
        });
        mRecEditCueButton.setSelected(false);

        mFilecopyStatusLayout = (LinearLayout) view.findViewById(R.id.filecopy_status_layout);
        mFilecopyFilenumberTextView = (TextView) view.findViewById(R.id.filecopy_file_number);
        mFilecopyStatusTextView = (TextView) view.findViewById(R.id.filecopy_status_text);
        mFilecopyProgressTextView = (TextView) view.findViewById(R.id.filecopy_progress_text);
        mFilecopyOneButton = (ImageButton) view.findViewById(R.id.one_filecopy_btn);
        mFilecopyOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copy type 0 with location -1, so deviceFileCopy picks the storage or asks the
                // user.
                deviceFileCopy(0, -1);
            }
        });
        mFilecopyFolderButton = (ImageButton) view.findViewById(R.id.folder_filecopy_btn);
        mFilecopyFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copy type 1, storage chosen the same way.
                deviceFileCopy(1, -1);
            }
        });
        mFilecopyAllButton = (ImageButton) view.findViewById(R.id.all_filecopy_btn);
        mFilecopyAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copy type 3, storage chosen the same way.
                deviceFileCopy(3, -1);
            }
        });
        mFilecopyCueButton = (ImageButton) view.findViewById(R.id.filecopy_edit_cue);
        mFilecopyCueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BTControllerService btControllerService = MediaActivity.getBtControllerService();
                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                    // While a copy runs the cue stops it; otherwise it toggles the three copy type
                    // buttons. A disconnected device ignores the tap entirely.
                    if (btControllerService.getConnectedDeviceInfo().isFileCopying()) {
                        // stop the running file copy
                        byte[] buffer = new byte[4];
                        // Stop request on message (0, 17) with a fresh four-byte buffer;
                        // deviceFileCopy sends the same message with 1 in byte 0 to start a copy.
                        btControllerService.SendMessage(0, 17, 4, buffer);
                    } else if (mFilecopyCueButton.isSelected()) {
                        mFilecopyCueButton.setSelected(false);
                        mFilecopyOneButton.setVisibility(View.GONE);
                        mFilecopyFolderButton.setVisibility(View.GONE);
                        mFilecopyAllButton.setVisibility(View.GONE);
                    } else {
                        mFilecopyCueButton.setSelected(true);
                        mFilecopyOneButton.setVisibility(View.VISIBLE);
                        mFilecopyFolderButton.setVisibility(View.VISIBLE);
                        mFilecopyAllButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mFilecopyCueButton.setSelected(false);

        mPanelFunctionNameView = (TextView) view.findViewById(R.id.playback_panel_function_name);
        mPanelFunctionNameView.setSelected(true);
        // With a device the panel names its current function; without one it shows the phone entry
        // and the mobile icon.
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            updateFunctionName(btControllerService.getConnectedDeviceInfo().getCurrentFunctionName());
        } else {
            updateFunctionName(getResources().getString(R.string.navigation_my_phone));
        }

        mPanelTitleView = (TextView) view.findViewById(R.id.playback_panel_track_title);
        mPanelInfoView = (TextView) view.findViewById(R.id.playback_panel_track_info);
        mPlayInfoTitleView = (TextView) view.findViewById(R.id.playback_control_track_title);
        mPlayInfoTrackInfoView = (TextView) view.findViewById(R.id.playback_control_track_info);
        mCollapsedHead = (LinearLayout) view.findViewById(R.id.playback_panel_collapsed);
        mExpandedHead = (LinearLayout) view.findViewById(R.id.playback_panel_expanded);
        mPlaybackOverflowLayout = (LinearLayout) view.findViewById(R.id.playback_overflow_layout);
        mRecOverflowLayout = (LinearLayout) view.findViewById(R.id.rec_overflow_layout);
        mFilecopyOverflowLayout = (LinearLayout) view.findViewById(R.id.filecopy_overflow_layout);

        // Sharing is wired up here: the adapter reports login results to SocialResponseListener,
        // and a callback address is registered for the TWITTER provider.
        mSocialAuthAdapter = new SocialAuthAdapter(new SocialResponseListener());
        mSocialAuthAdapter.addCallBack(SocialAuthAdapter.Provider.TWITTER,
                "http://socialauth.in/socialauthdemo/socialAuthSuccessAction.do");

        // After a rebuild the saved track is shown at once, before any service callback arrives.
        if (savedInstanceState != null) {
            Track savedTrack = savedInstanceState.getParcelable("playback_fragment_current_track");
            if (savedTrack != null) {
                setTrackInfo(savedTrack);
            }
        }
        return view;
    }

    @Override public void onStart(){
        super.onStart();
        // Registration happens here and is undone in onStop, so panel and playback callbacks reach
        // only a started fragment.
        mActivityReference.get().registerPlaybackPanelListener(this, mPanelSlideListener);
        MediaPlayService.registerPlaybackStatusChangeListener(this, mPlaybackStatusChangeListener);
    }

    @Override public void onStop(){
        // Unregisters before super.onStop so no callback arrives while the fragment stops.
        mActivityReference.get().unregisterPlaybackPanelListener(this);
        MediaPlayService.unregisterPlaybackStatusChangeListener(this);
        super.onStop();
    }

    /**
     * Switches between the collapsed and expanded heads. Expanded shows the local overflow only in
     * local mode and lets updateDeviceOverflowView place the device panels; collapsed hides all
     * three overflow panels.
     */
    private void showExpandPanelControl(boolean expand){
        BTControllerService sBtController = MediaActivity.getBtControllerService();
        if(expand){
            mCollapsedHead.setVisibility(View.GONE);
            mExpandedHead.setVisibility(View.VISIBLE);
            if(sBtController == null
                || sBtController.getConnectedDeviceInfo() == null
                || sBtController.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7){
                mPlaybackOverflowLayout.setVisibility(View.VISIBLE);
                updateDeviceOverflowView();
            }else{
                mPlaybackOverflowLayout.setVisibility(View.GONE);
                updateDeviceOverflowView();
            }
        }else{
            mCollapsedHead.setVisibility(View.VISIBLE);
            mExpandedHead.setVisibility(View.GONE);
            mPlaybackOverflowLayout.setVisibility(View.GONE);
            mRecOverflowLayout.setVisibility(View.GONE);
            mFilecopyOverflowLayout.setVisibility(View.GONE);
        }
    }

    @Override public void onResume(){
        super.onResume();

        final BTControllerService sBtController = MediaActivity.getBtControllerService();
        final MediaPlayService sMediaService = MediaActivity.getMediaPlayService();

        if(sBtController == null
            || sBtController.getConnectedDeviceInfo() == null
            || sBtController.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7){
            if(sMediaService != null){
                // Polling of the local player starts only in local mode and is stopped again in
                // onPause.
                sMediaService.poll();
            }
        }

        // Syncs the heads with the activity's panel state, which may have changed while the
        // fragment was paused.
        showExpandPanelControl(mActivityReference.get().isSlidingUpPaneExpanded());

        if(sMediaService != null) {
            // Rebuilds the function UI only when the media service exists, because setFunctionUI
            // itself needs the playback service.
            checkCurrentFunction();
        }
    }

    @Override public void onPause(){
        final BTControllerService sBtController = MediaActivity.getBtControllerService();
        final MediaPlayService sMediaService = MediaActivity.getMediaPlayService();
        if (sBtController == null
            || sBtController.getConnectedDeviceInfo() == null
            || sBtController.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7) {
            if(sMediaService != null){
                sMediaService.stopPolling();
            }
        }

        // A type of -1 reaches the default branch, which clears the scan flag and deselects the
        // buttons, so a press held during onPause does not keep seeking.
        removeLongPressCallback(-1, false);

        super.onPause();
    }

    @Override public void onDestroy(){
        // Releases the helper taken in onCreate.
        OpenHelperManager.releaseHelper();
        super.onDestroy();
    }

    /**
     * Syncs the panel with a freshly available media service. A device function redraws play
     * state, shuffle/repeat and function UI. In local mode a start-up URI from the launching
     * intent is played once, and the activity's intent is reset so it is not replayed.
     */
    public void onReadyMediaPlayServices(MediaPlayService aMediaService) {
        MediaActivity context = null;
        if (mActivityReference != null) {
            context = mActivityReference.get();
        }

        final BTControllerService sBtController = MediaActivity.getBtControllerService();
        if (sBtController != null
            && sBtController.getConnectedDeviceInfo() != null
            && sBtController.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 7) {
            changePlayPauseState(aMediaService.isPlaying());
            updateShuffleRepeatState();
            setFunctionUI();
        }else{
            setFunctionUI();
            if(context != null && context.showPlaybackFragmentOnStartUp()){
                final Intent intent = context.getIntent();
                Uri playUri = intent.getData();
                if(playUri != null){
                    aMediaService.play(playUri);
                    // The activity gets its main intent back, so a later pass through here finds
                    // no URI to play.
                    context.setIntent(context.getMainIntent());
                }
                intent.putExtra("com.lge.media.lgbluetoothremote2015.SHOW_PLAYBACK_ON_STARTUP", false);
            }
            changePlayPauseState(aMediaService.isPlaying());
            updateShuffleRepeatState();
        }
    }

    /**
     * Redraws repeat from the local player's static state in local mode, or from the device info's
     * repeat mode otherwise. NONE shows the off icon unselected; ALL, FOLDER and ONE each show
     * their own icon selected.
     */
    private void updateRepeatUI(){
        final BTControllerService sBtController = MediaActivity.getBtControllerService();
        if (sBtController == null
            || sBtController.getConnectedDeviceInfo() == null
            || sBtController.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7) {
            switch (MediaPlayService.getRepeatState()) {
                case ALL:
                    mRepeatButton.setSelected(true);
                    mRepeatButton.setImageResource(R.drawable.playback_icon_repeat_all);
                    break;
                case FOLDER:
                    mRepeatButton.setSelected(true);
                    mRepeatButton.setImageResource(R.drawable.playback_icon_repeat_folder);
                    break;
                case ONE:
                    mRepeatButton.setSelected(true);
                    mRepeatButton.setImageResource(R.drawable.playback_icon_repeat_one);
                    break;
                case NONE:
                    mRepeatButton.setSelected(false);
                    mRepeatButton.setImageResource(R.drawable.playback_icon_repeat_off);
                default:
                    break;
            }
        }else{
            switch (sBtController.getConnectedDeviceInfo().getRepeatMode()) {
                case NONE:
                    mRepeatButton.setSelected(false);
                    mRepeatButton.setImageResource(R.drawable.playback_icon_repeat_off);
                    break;
                case ONE:
                    mRepeatButton.setSelected(true);
                    mRepeatButton.setImageResource(R.drawable.playback_icon_repeat_one);
                    break;
                case FOLDER:
                    mRepeatButton.setSelected(true);
                    mRepeatButton.setImageResource(R.drawable.playback_icon_repeat_folder);
                    break;
                case ALL:
                    mRepeatButton.setSelected(true);
                    mRepeatButton.setImageResource(R.drawable.playback_icon_repeat_all);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shuffle has one selected and one plain icon; the source is the local flag in local mode, the
     * device's shuffle mode otherwise.
     */
    private void updateShuffleUI(){
        final BTControllerService sBtController = MediaActivity.getBtControllerService();
        if (sBtController == null
            || sBtController.getConnectedDeviceInfo() == null
            || sBtController.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7) {
            if (MediaPlayService.isShuffle()) {
                mShuffleButton.setImageResource(R.drawable.playback_icon_shuffle_off_selected);
            } else {
                mShuffleButton.setImageResource(R.drawable.playback_icon_shuffle_off);
            }
        }else{
            if(sBtController.getConnectedDeviceInfo().getShuffleMode()){
                mShuffleButton.setImageResource(R.drawable.playback_icon_shuffle_off_selected);
            }else {
                mShuffleButton.setImageResource(R.drawable.playback_icon_shuffle_off);
            }
        }
    }

    public void changePlayPauseState(boolean isPlaying) {
        // Status callbacks can arrive before onCreateView has bound the buttons, so nothing is
        // drawn until both exist.
        if (mPlayPauseButton == null || mPanelControlButton == null) {
            return;
        }
        if (isPlaying) {
            mPlayPauseButton.setImageResource(R.drawable.playback_con_pause);
            mPanelControlButton.setImageResource(R.drawable.global_mini_player_pause);
        } else {
            mPlayPauseButton.setImageResource(R.drawable.playback_con_play);
            mPanelControlButton.setImageResource(R.drawable.global_mini_player_play);
        }

        // changing Playback Fragment Panel title color
        BTControllerService sBtController = MediaActivity.getBtControllerService();
        if (sBtController != null && sBtController.getConnectedDeviceInfo() != null) {
            // Title colour by function: the listed types always use the playing colour. Type 32
            // also swaps both buttons to the combined play/pause icon, overriding the icons set
            // above. Other types follow isPlaying.
            switch (sBtController.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
                // these functions always show the playing title color
                case -127:
                case -126:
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
                case 80:
                case 81:
                case 82:
                case 96:
                    mPanelTitleView.setTextColor(getResources().getColor(R.color.playback_playinfo_minibar_title_playing));
                    break;
                case 32:
                    mPlayPauseButton.setImageResource(R.drawable.playback_con_playpause);
                    mPanelControlButton.setImageResource(R.drawable.global_mini_player_playpause);
                    mPanelTitleView.setTextColor(getResources().getColor(R.color.playback_playinfo_minibar_title_playing));
                    break;
                default : // pause -> pause color, play -> playing color
                    if(isPlaying){
                        mPanelTitleView.setTextColor(getResources().getColor(R.color.playback_playinfo_minibar_title_playing));
                    }else{
                        mPanelTitleView.setTextColor(getResources().getColor(R.color.playback_playinfo_minibar_title_pause));
                    }
                    break;
            }
        } else {
            if (isPlaying) {
                mPanelTitleView.setTextColor(getResources().getColor(R.color.playback_playinfo_minibar_title_playing));
            } else {
                mPanelTitleView.setTextColor(getResources().getColor(R.color.playback_playinfo_minibar_title_pause));
            }
        }
    }

    /**
     * Writes the local static shuffle and repeat only when they differ, then redraws each button.
     * setBTLocalButtonStatus calls this to reset both when there is no track.
     */
    public void changeShuffleRepeatState(boolean shuffle, MediaPlayService.Repeat repeat){
        if(MediaPlayService.isShuffle() != shuffle){
            MediaPlayService.setShuffle(shuffle);
        }
        updateShuffleUI();

        if(MediaPlayService.getRepeatState() != repeat){
            MediaPlayService.setRepeatState(repeat);
        }
        updateRepeatUI();
    }

    public void updateShuffleRepeatState(){
        updateShuffleUI();
        updateRepeatUI();
    }

    /**
     * Shows the chosen track at once. In local mode it plays the list from aAt. With another
     * device function, it asks the device to switch to type 7 and leaves the list and index on the
     * service, with setNeedLocalPlay(true), instead of playing now.
     */
    public void playTrack(List<Track> tracks, int aAt){
        BTControllerService sBtController = MediaActivity.getBtControllerService();
        if(tracks != null) {
            // Bounds check on the index: with three tracks only 0..2 pass, so aAt 3 or -1 changes
            // nothing.
            if (aAt >= 0 && aAt < tracks.size()) {
                final MediaPlayService sMediaService = MediaActivity.getMediaPlayService();

                Track track = tracks.get(aAt);
                setTrackInfo(track);
                if (sBtController == null
                    || sBtController.getConnectedDeviceInfo() == null
                    || sBtController.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7) {
                    if(sMediaService != null){
                        sMediaService.play(tracks, aAt);
                    }
                } else {
                    // A main-app device gets message (0, 1, 7) directly; otherwise the activity
                    // records command type 2 and target function 7 before the app connect info is
                    // sent.
                    if(sBtController.getConnectedDeviceInfo().isMainApp()){
                        sBtController.SendMessage(0, 1, 7);
                    }else {
                        mActivityReference.get().setMainAppCommandType(2);
                        mActivityReference.get().setChangeTargetFunction((byte) 7);
                        sendMessageForAppConnectInfo();
                    }
                    MediaActivity.setNeedLocalPlay(true);
                    if(sMediaService != null){
                        sMediaService.setNeedPlayTrackIndex(aAt);
                        sMediaService.setNeedPlayTrackList(tracks);
                    }
                }

            }
        }
    }
    /**
     * Wraps one track in a one-element list and plays it from index 0.
     */
    public void playTrack(Track aTrack){
        List<Track> tracks = new ArrayList<>();
        tracks.add(aTrack);
        playTrack(tracks, 0);
    }

    public void setCurrentTrackInfo(){
        MediaPlayService sMediaService = MediaActivity.getMediaPlayService();
        if (sMediaService != null) {
            // The track comes from the service's static current track, which may be null;
            // setTrackInfo handles that case.
            setTrackInfo(MediaPlayService.getCurrentTrack());
        }
    }

    /**
     * Fills titles, cover art, lyrics, duration and the favorite state for aTrack. A null track
     * shows the placeholder layout instead. After either branch the position is synced from the
     * service and the local view layout is reapplied.
     */
    protected void setTrackInfo(final Track aTrack){
        if(isAdded()) {
            if(aTrack != null){
                Uri uri = aTrack.getCoverArt();

                mPanelTitleView.setText(aTrack.getTitle());
                mPanelInfoView.setText(aTrack.getArtist());

                mPlayInfoTitleView.setText(aTrack.getTitle());
                mPlayInfoTrackInfoView.setText(aTrack.getArtist() + " - " + aTrack.getAlbumTitle());
                mPlaybackEditCueButton.setEnabled(true);

                mFavoriteButton.setSelected(isFavoriteTrack(aTrack));
                updateSoundCapsuleButton();

                final Context context = mActivityReference.get();
                ContentResolver cr = context.getContentResolver();

                // A missing cover, or one on a content URI, is replaced by the album cover looked
                // up by album id. For example, album id 12 gives Track.retrieveCoverArt(cr, 12),
                // while a negative id leaves null and the default art.
                if(uri == null || uri.toString().startsWith("content")){
                    if(aTrack.getAlbumId() >= 0){
                        uri = Track.retrieveCoverArt(cr, aTrack.getAlbumId());
                    }else{
                        uri = null;
                    }
                }

                loadCoverArt(context, uri);

                long duration = aTrack.getDuration();

                if (aTrack.getMediaId() >= 0 || aTrack.getMediaId() >= 0) {
                    //check if the track is different from last played track
                    if (aTrack.compareTo(mLastPlayedTrack) != 0){
                        // The old lyrics are cleared first, so the cover tap cannot reveal the
                        // previous track's text while the new load runs.
                        mCenterLyricsView.setText("");
                        final long param = aTrack.getMediaId();
                        // Lyrics are read off the UI thread. The MIME type of the MediaStore entry
                        // picks the MetaData reader; when there is none, or reading fails, the
                        // view stays empty.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Uri trackUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, param);
                                if(!aTrack.getDataPathStr().isEmpty()){
                                    String trackString = aTrack.getDataPathStr();
                                    MetaData metaRetriever = MetaData.getInstance(context.getContentResolver().getType(trackUri));
                                    if(metaRetriever != null){
                                        try {
                                            if(metaRetriever.retrieveMetaData(trackString)){
                                                final String lyrics = metaRetriever.getLyrics();
                                                if(PlaybackFragment.this.mActivityReference != null && PlaybackFragment.this.mActivityReference.get() != null) {
                                                    PlaybackFragment.this.mActivityReference.get().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Only non-empty lyrics are shown, scrolled back to
                                                            // the top. Otherwise an open lyrics view is hidden,
                                                            // since its text was already cleared.
                                                            if (lyrics != null && !lyrics.isEmpty()) {
                                                                mLyricsScroll.scrollTo(0, 0);
                                                                mCenterLyricsView.setText(lyrics.trim());
                                                            }else{
                                                                if(mLyricsScroll.getVisibility() == View.VISIBLE){
                                                                    mLyricsScroll.setVisibility(View.INVISIBLE);
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (OutOfMemoryError e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }).start();
                    }
                } else {
                    mCenterLyricsView.setText("");
                    mLyricsScroll.setVisibility(View.INVISIBLE);
                }

                mTotalTimeView.setText(Utils.toTimedString(duration));
                // The bar works in milliseconds: a 245000 ms track gives a maximum of 245000,
                // matching the seek listener and the progress callbacks.
                mSeekBar.setMax((int)duration);

                // Recorded so the next call can skip reloading lyrics for the same track.
                mLastPlayedTrack = aTrack;

                if(mActivityReference != null && mActivityReference.get() != null){
                    mActivityReference.get().showSlidingUpPane();
                }
            }else{
                // With no track, the share_error string fills both titles and the overflow cue is
                // disabled, so the track actions cannot open.
                mPanelTitleView.setText(R.string.share_error);
                mPanelInfoView.setText("");

                mPlayInfoTitleView.setText(R.string.share_error);
                mPlayInfoTrackInfoView.setText("");
                mPlaybackEditCueButton.setEnabled(false);

                Context context = mActivityReference.get();
                loadCoverArt(context, R.drawable.ic_album_art_default);

                mCenterLyricsView.setText("");
                mLyricsScroll.setVisibility(View.INVISIBLE);

                mTotalTimeView.setText(Utils.toTimedString(0L));
                mSeekBar.setMax(0);

                mLastPlayedTrack = null;

                if(mActivityReference != null && mActivityReference.get() != null){
                    mActivityReference.get().showSlidingUpPane();
                }
            }
        }

        // Runs whether or not a track was shown, taking the position from the service's static
        // state.
        mCurrentTimeView.setText(Utils.toTimedString(MediaPlayService.getCurrentPosition()));
        mSeekBar.setProgress((int)MediaPlayService.getCurrentPosition());

        // Reapplies the local player layout. This undoes the hidden and disabled views that a
        // device function's view setter may have left.
        setBTLocalView();
    }

    /**
     * Loads one image into both cover views: a small fixed-size copy for the panel head and a
     * cropped, transformed copy for the centre. Pending loads into both views are cancelled first,
     * so a slow earlier load cannot overwrite the newer cover.
     */
    private void loadCoverArt(Context aContext, Uri aUri){
        Picasso.with(aContext).cancelRequest(mPanelCoverArtView);
        Picasso.with(aContext).cancelRequest(mCenterCoverArtView);

        // A null or empty URI takes the default-art branch, which is how the String overload
        // handles null.
        if(aUri != null && !aUri.toString().isEmpty()){
            Picasso.with(aContext)
                    .load(aUri)
                    .placeholder(R.drawable.ic_panel_album_art_default)
                    .error(R.drawable.ic_panel_album_art_default)
                    .resizeDimen(R.dimen.playback_panel_head_cover_art_width,
                            R.dimen.playback_panel_head_cover_art_height)
                    .into(mPanelCoverArtView);

            Picasso.with(aContext)
                    .load(aUri)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_album_art_default)
                    .error(R.drawable.ic_album_art_default)
                    .transform(new PlaybackMusicCoverTransformation())
                    .into(mCenterCoverArtView);
        }else{
            Picasso.with(aContext)
                    .load(R.drawable.ic_panel_album_art_default)
                    .fit()
                    .into(mPanelCoverArtView);

            Picasso.with(aContext)
                    .load(R.drawable.ic_album_art_default)
                    .fit()
                    .centerCrop()
                    .transform(new PlaybackMusicCoverTransformation())
                    .into(mCenterCoverArtView);
        }
    }

    /**
     * Resource variant used for function icons. It shares the placeholder, error and
     * transformation settings of the URI variant.
     */
    private void loadCoverArt(Context aContext, int aResId){
        Picasso.with(aContext).cancelRequest(mPanelCoverArtView);
        Picasso.with(aContext).cancelRequest(mCenterCoverArtView);

        Picasso.with(aContext)
                .load(aResId)
                .placeholder(R.drawable.ic_panel_album_art_default)
                .error(R.drawable.ic_panel_album_art_default)
                .resizeDimen(R.dimen.playback_panel_head_cover_art_width,
                        R.dimen.playback_panel_head_cover_art_height)
                .into(mPanelCoverArtView);

        Picasso.with(aContext)
                .load(aResId)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.ic_album_art_default)
                .error(R.drawable.ic_album_art_default)
                .transform(new PlaybackMusicCoverTransformation())
                .into(mCenterCoverArtView);
    }

    private void loadCoverArt(Context aContext, String aUriString){
        // A null string becomes an empty URI, which the URI overload treats as missing and answers
        // with the default art.
        loadCoverArt(aContext, aUriString != null ? Uri.parse(aUriString) : Uri.parse(""));
    }

    protected void setTrackTimeInfo(long aPosition, long aDuration){
        // Writes the position into the service's static state too, so later reads of
        // getCurrentPosition agree with the bar.
        MediaPlayService.setCurrentPosition(aPosition);
        mCurrentTimeView.setText(Utils.toTimedString(aPosition));
        mTotalTimeView.setText(Utils.toTimedString(aDuration));

        // The maximum is set before the progress because a SeekBar clamps progress to its current
        // maximum; the reverse order would cut a new position to the old track's length.
        mSeekBar.setMax((int) aDuration);
        mSeekBar.setProgress((int) aPosition);
    }

    public static void saveFragmentState(Fragment.SavedState aSavedState){
        // The constructor hands this state to the next PlaybackFragment built.
        mSavedState = aSavedState;
    }

    /**
     * Keeps the playback fragment's state on a back press, as MediaActivity.onBackPressed does, for
     * screens that handle back themselves. A fragment not added to a manager is left alone.
     */
    public static void handleBackPressed(Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            // The saved state goes into the static field that the constructor passes to
            // setInitialSavedState.
            saveFragmentState(fragment.getFragmentManager().saveFragmentInstanceState(fragment));
        }
    }

    @Override public void onSaveInstanceState(Bundle aOutState){
        MediaPlayService sMediaService = MediaActivity.getMediaPlayService();
        if(sMediaService != null) {
            // Saved only when the media service exists; onCreateView reads the same key back.
            aOutState.putParcelable("playback_fragment_current_track", MediaPlayService.getCurrentTrack());
        }

        super.onSaveInstanceState(aOutState);
    }


	/**
	 * Rebuilds the panel for the device's current function. It needs the activity and the playback
	 * service, or it returns at once. Without a device it shows the local track and the phone
	 * name. With one, it sets EQ visibility and the function name, then runs the per-type setup on
	 * the UI thread. updateVolumeUI runs last.
	 */
	public void setFunctionUI() {
		if (mActivityReference == null || mActivityReference.get() == null || MediaActivity.getPlaybackService() == null)
			return;

		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
			if (btControllerService.getConnectedDeviceInfo()
					.getSupportFeature(btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 20))
				mEqButton.setVisibility(View.VISIBLE);
			else
				mEqButton.setVisibility(View.GONE);

			updateFunctionName(btControllerService.getConnectedDeviceInfo().getCurrentFunctionName());

			if (mActivityReference != null && mActivityReference.get() != null) {
				// runOnUiThread runs at once when called on the UI thread and posts otherwise, so
				// whether the setup below runs before or after updateVolumeUI depends on the
				// caller's thread.
				mActivityReference.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Reads the controller again inside the runnable, since a posted runnable
						// may run after the device has gone.
						BTControllerService btControllerService = MediaActivity.getBtControllerService();
						if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null)
							return;

						// Close a record storage dialog left open from the previous function
						RecordStorageSelectDialog dialogFragment = (RecordStorageSelectDialog) ((MediaActivity) mActivityReference.get())
								.getSupportFragmentManager().findFragmentByTag("record_storage_select_dialog");
						// Dismissed only when the dialog is added and has a live Dialog.
						if (dialogFragment != null && dialogFragment.isAdded() && dialogFragment.getDialog() != null)
							dialogFragment.getDialog().dismiss();

						// Each family gets its own setter and the panel is shown. Type 7 shows the
						// local track instead, and setTrackInfo shows the panel when there is a
						// track. A major type not listed leaves the views as they were.
						switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
						case -127:
						case -126:
						case -125:
							setRadioFunctionUI();
							((MediaActivity) mActivityReference.get()).showSlidingUpPane();
							break;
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
						case 80:
						case 81:
						case 82:
						case 96:
							setInputFunctionUI();
							((MediaActivity) mActivityReference.get()).showSlidingUpPane();
							break;
						case 7:
							setCurrentTrackInfo();
							updateShuffleRepeatState();
							break;
						case 10:
							setSoundCapsuleFunctionUI();
							((MediaActivity) mActivityReference.get()).showSlidingUpPane();
							break;
						case 16:
						case 64:
						case 65:
							setMediaFunctionUI();
							((MediaActivity) mActivityReference.get()).showSlidingUpPane();
							break;
						case 32:
							setIPodFunctionUI();
							((MediaActivity) mActivityReference.get()).showSlidingUpPane();
							break;
						}
					}
				});
			}
		}
		else {
			setCurrentTrackInfo();
			updateShuffleRepeatState();
			mEqButton.setVisibility(View.GONE);
			mPanelControlRecText.setVisibility(View.GONE);
			updateFunctionName(getString(R.string.navigation_my_phone));
		}

		updateVolumeUI();
	}

	/**
	 * Restores every view that the device setters hide or disable: transport, time, seek bar,
	 * lyrics and the info lines. The mini control shows only with a current track, and the local
	 * overflow only while the panel is expanded.
	 */
	private void setBTLocalView()
	{
		mPlaybackEditCueButton.setVisibility(View.VISIBLE);

		if (MediaPlayService.getCurrentTrack() != null)
			mPanelControlButton.setVisibility(View.VISIBLE);
		else
			mPanelControlButton.setVisibility(View.GONE);

		mPanelInfoView.setVisibility(View.VISIBLE);
		mPlayInfoTrackInfoView.setVisibility(View.VISIBLE);
		mPlayPauseButton.setVisibility(View.VISIBLE);

		mCurrentTimeView.setVisibility(View.VISIBLE);
		mTotalTimeView.setVisibility(View.VISIBLE);
		mSeekBar.setVisibility(View.VISIBLE);
		mSeekBar.setEnabled(true);
		mCenterCoverArtView.setEnabled(true);
		mCenterLyricsView.setEnabled(true);

		setBTLocalButtonStatus();

		// Device panels are hidden because recording and file copy belong to device functions.
		mRecOverflowLayout.setVisibility(View.GONE);
		mFilecopyOverflowLayout.setVisibility(View.GONE);

		if (mActivityReference != null && mActivityReference.get() != null
				&& mActivityReference.get().isSlidingUpPaneExpanded())
			mPlaybackOverflowLayout.setVisibility(View.VISIBLE);
		else
			mPlaybackOverflowLayout.setVisibility(View.GONE);
	}

	/**
	 * Radio setup: texts, the view layout, button states and the playing colour, then the band
	 * icon. Types -127 and -126 get their icons; -125 keeps the cover already shown.
	 */
	private void setRadioFunctionUI() {
	   	BTControllerService btControllerService = MediaActivity.getBtControllerService();
	   	if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null)
			return;	
		
		updateRadioFunctionTextView();
		setRadioFunctionView();		

        setDeviceButtonStatus();

        mPanelTitleView.setTextColor(this.getResources().getColor(R.color.playback_playinfo_minibar_title_playing));

        switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
        case -127:
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_fm);
        	break;
        case -126:
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_am);
        	break;
        }
	}

	/**
	 * Hides the seek bar and both times and resets them to zero, and disables the lyrics. Of the
	 * overflow panels, only the recording panel can show, and only while the panel is expanded and
	 * the function supports feature 6.
	 */
	private void setRadioFunctionView()
	{	
   		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		
	    mPlaybackEditCueButton.setVisibility(View.GONE);

	    mPanelControlButton.setVisibility(View.GONE);

	    mPlayInfoTrackInfoView.setVisibility(View.VISIBLE);

	    mLyricsScroll.setVisibility(View.INVISIBLE);
	    mCenterCoverArtView.setEnabled(false);
	    mCenterLyricsView.setEnabled(false);

	    mCurrentTimeView.setVisibility(View.INVISIBLE);
	    mTotalTimeView.setVisibility(View.INVISIBLE);
	    mSeekBar.setVisibility(View.INVISIBLE);
	    mSeekBar.setProgress(0);
	    mCurrentTimeView.setText(Utils.toTimedString(0L));
	    mTotalTimeView.setText(Utils.toTimedString(0L));

	    mPlaybackOverflowLayout.setVisibility(View.GONE);
	    mFilecopyOverflowLayout.setVisibility(View.GONE);
	    
	    mRecOverflowLayout.setVisibility(View.GONE);
	    mRecEditCueButton.setImageResource(R.drawable.playback_rec);
	    
	    if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
	    	if (mActivityReference != null && mActivityReference.get() != null
	    			&& mActivityReference.get().isSlidingUpPaneExpanded() && btControllerService.getConnectedDeviceInfo()
	    			.getSupportFeature(btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 6))
	    		mRecOverflowLayout.setVisibility(View.VISIBLE);
	    	else
	    		mRecOverflowLayout.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * Media setup: texts first, then the icon for type 16 or for 64/65, then the view layout and
	 * button states.
	 */
	private void setMediaFunctionUI() {
	   	BTControllerService btControllerService = MediaActivity.getBtControllerService();
	   	if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null)
			return;	
		
		updateMediaFunctionTextView();

        switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
        case 16:
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_cd);
        	break;
        case 64:
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_usb);
        	break;
        case 65:
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_usb);
        	break;
        }
		
		setMediaFunctionView();

        setDeviceButtonStatus();
	}

	/**
	 * Shows the current time but hides the seek bar and total time. The track-count line shows
	 * only for type 16 on disk type 0 with storage 16 loadable and a known file count (not -1).
	 * updateDeviceOverflowView then picks the recording or copy panel.
	 */
	private void setMediaFunctionView()
	{
   		BTControllerService btControllerService = MediaActivity.getBtControllerService();
	    
	    mPlaybackEditCueButton.setVisibility(View.GONE);

	    mPanelControlButton.setVisibility(View.VISIBLE);

	    if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {			
	        if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 16
	        		&& btControllerService.getConnectedDeviceInfo().getDiskType() == 0
	        		&& checkFilelistLoadEnable((byte) 16) && btControllerService.getConnectedDeviceInfo().getTotalFileNum() != -1)
	        	mPlayInfoTrackInfoView.setVisibility(View.VISIBLE);
	        else
	        	mPlayInfoTrackInfoView.setVisibility(View.INVISIBLE);
	    }
	    
	    mLyricsScroll.setVisibility(View.INVISIBLE);
	    mCenterCoverArtView.setEnabled(false);
	    mCenterLyricsView.setEnabled(false);

	    mCurrentTimeView.setVisibility(View.VISIBLE);
	    mTotalTimeView.setVisibility(View.INVISIBLE);
	    mSeekBar.setVisibility(View.INVISIBLE);
	    mSeekBar.setEnabled(false);
	    mSeekBar.setProgress(0);
	    mTotalTimeView.setText(Utils.toTimedString(0L));

	    mPlaybackOverflowLayout.setVisibility(View.GONE);
	    
        updateDeviceOverflowView();
	}

	/**
	 * Type 32 setup: the device name as panel title, the function name as subtitle and main title,
	 * a fixed icon, and the button states.
	 */
	private void setIPodFunctionUI() {
   		BTControllerService btControllerService = MediaActivity.getBtControllerService();
   		if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null)
			return;

		mPanelTitleView.setText(btControllerService.getConnectedDeviceInfo().getName());
		mPanelTitleView.setTextColor(this.getResources().getColor(R.color.playback_playinfo_minibar_title_playing));
		mPanelInfoView.setText(btControllerService.getConnectedDeviceInfo().getCurrentFunctionName());
		mPlayInfoTitleView.setText(btControllerService.getConnectedDeviceInfo().getCurrentFunctionName());
        loadCoverArt(mActivityReference.get(), R.drawable.playback_function_ipod);
        
		setIPodFunctionView();

        setDeviceButtonStatus();
	}

	/**
	 * Hides every time view and the seek bar, but keeps the mini control, unlike input and radio
	 * functions.
	 */
	private void setIPodFunctionView() 
	{	    
	    mPlaybackEditCueButton.setVisibility(View.GONE);

	    mPanelControlButton.setVisibility(View.VISIBLE);
	    
	    mPlayInfoTrackInfoView.setVisibility(View.INVISIBLE);
	    
	    mLyricsScroll.setVisibility(View.INVISIBLE);
	    mCenterCoverArtView.setEnabled(false);
	    mCenterLyricsView.setEnabled(false);

	    mCurrentTimeView.setVisibility(View.INVISIBLE);
	    mTotalTimeView.setVisibility(View.INVISIBLE);
	    mSeekBar.setVisibility(View.INVISIBLE);
	    mSeekBar.setEnabled(false);
	    mSeekBar.setProgress(0);
	    mTotalTimeView.setText(Utils.toTimedString(0L));

	    mPlaybackOverflowLayout.setVisibility(View.GONE);
	    
        updateDeviceOverflowView();
	}

	/**
	 * Input setup: each listed type uses the function name as subtitle and picks an icon. A type
	 * not listed keeps a null subtitle and leaves the cover unchanged.
	 */
	private void setInputFunctionUI() {
   		BTControllerService btControllerService = MediaActivity.getBtControllerService();
   		if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null)
			return;	

		String subTitle = null;
        switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
        case -112:
	    		subTitle = btControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_portable);
        break;
        case -64:
        case -63:
        case -62:
        		subTitle = btControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
                loadCoverArt(mActivityReference.get(), R.drawable.playback_function_hdmi);
        	break;
        case -61:
        		subTitle = btControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
                loadCoverArt(mActivityReference.get(), R.drawable.playback_function_hdmi);
        	break;
        case -48:
        case -47:
        		subTitle = btControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
                loadCoverArt(mActivityReference.get(), R.drawable.playback_function_optical);
        	break;	
        case -32:
        		subTitle = btControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
                loadCoverArt(mActivityReference.get(), R.drawable.playback_function_optical);
        	break;	
        case 8:
	    		subTitle = btControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_bt);
        break;
        case 9:
	    		subTitle = btControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_lgtv);
        	break;	
        case 80:
        case 81:
        case 82:
    		subTitle = btControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_aux);
        break;
        case 96:
	    		subTitle = btControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_portable);
        break;
        }
        		
        mPanelTitleView.setText(btControllerService.getConnectedDeviceInfo().getName());
        mPanelTitleView.setTextColor(this.getResources().getColor(R.color.playback_playinfo_minibar_title_playing));
		mPanelInfoView.setText(subTitle);
		mPlayInfoTitleView.setText(subTitle);
        
		setInputFunctionView();

        setDeviceButtonStatus();
	}

	/**
	 * Hides the mini control, the time views, the seek bar and the lyrics, since input functions
	 * report no track or position.
	 */
	private void setInputFunctionView()
	{	
	    mPlaybackEditCueButton.setVisibility(View.GONE);

	    mPanelControlButton.setVisibility(View.GONE);

	    mPlayInfoTrackInfoView.setVisibility(View.INVISIBLE);

	    mLyricsScroll.setVisibility(View.INVISIBLE);
	    mCenterCoverArtView.setEnabled(false);
	    mCenterLyricsView.setEnabled(false);

	    mCurrentTimeView.setVisibility(View.INVISIBLE);
	    mTotalTimeView.setVisibility(View.INVISIBLE);
	    mSeekBar.setVisibility(View.INVISIBLE);
	    mSeekBar.setEnabled(false);
	    mSeekBar.setProgress(0);
	    mCurrentTimeView.setText(Utils.toTimedString(0L));
	    mTotalTimeView.setText(Utils.toTimedString(0L));

	    mPlaybackOverflowLayout.setVisibility(View.GONE);
	    
        updateDeviceOverflowView();
	}
	
    /**
     * Sound capsule setup: texts, a fixed icon, the view layout, then button states.
     */
    private void setSoundCapsuleFunctionUI() {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
	    if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null)
	    	return;

		updateSoundCapsuleFunctionTextView();
        
        loadCoverArt(mActivityReference.get(), R.drawable.playback_function_soundcapsule);
        
        setSoundCapsuleFunctionView();

        setDeviceButtonStatus();
    }
	
	/**
	 * Like the media layout: the current time shows the device's play time while the seek bar and
	 * total stay hidden.
	 */
	private void setSoundCapsuleFunctionView() 
	{
	    mPlaybackEditCueButton.setVisibility(View.GONE);

	    mPanelControlButton.setVisibility(View.VISIBLE);
	    
	    mPlayInfoTrackInfoView.setVisibility(View.INVISIBLE);
	    
	    mLyricsScroll.setVisibility(View.INVISIBLE);
	    mCenterCoverArtView.setEnabled(false);
	    mCenterLyricsView.setEnabled(false);

	    mCurrentTimeView.setVisibility(View.VISIBLE);
	    mTotalTimeView.setVisibility(View.INVISIBLE);
	    mSeekBar.setVisibility(View.INVISIBLE);
	    mSeekBar.setEnabled(false);
	    mSeekBar.setProgress(0);
	    mTotalTimeView.setText(Utils.toTimedString(0L));

	    mPlaybackOverflowLayout.setVisibility(View.GONE);
	    
        updateDeviceOverflowView();
	}

	/**
	 * The panel title shows the device name, the subtitle is "function - content", and the current
	 * time shows the device's play time string.
	 */
	public void updateSoundCapsuleFunctionTextView()
	{
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null)
			return;	
	
		mPanelTitleView.setText(btControllerService.getConnectedDeviceInfo().getName());
		mPanelInfoView.setText(btControllerService.getConnectedDeviceInfo().getCurrentFunctionName() + " - " + btControllerService.getConnectedDeviceInfo().getPlayContent());
		mPlayInfoTitleView.setText(btControllerService.getConnectedDeviceInfo().getPlayContent());
		mCurrentTimeView.setText(btControllerService.getConnectedDeviceInfo().getPlayTime());
	}	

	/**
	 * Enables controls from the features of the current function index. Feature 12 gates
	 * transport, 0 volume (extended feature 3 disables mute), 18 repeat and shuffle, and 15 the
	 * playlist button. Without feature 18, the device's repeat and shuffle are reset to NONE and
	 * false and redrawn.
	 */
	private void setDeviceButtonStatus() {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null)
			return;

		int currentFuntionIndex = btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex();
		if (btControllerService.getConnectedDeviceInfo().getSupportFeature(currentFuntionIndex, 12)) {
			// Indices 10 and 11 keep play/pause off even with feature 12.
			if (currentFuntionIndex == 10 ||
					currentFuntionIndex == 11)
				mPlayPauseButton.setEnabled(false);
			else
				mPlayPauseButton.setEnabled(true);
			if (currentFuntionIndex == 9) {
				// Trace for index 9 with sound capsule state 0: play/pause is first enabled above,
				// then disabled here, and prev/next are disabled too.
				if (btControllerService.getConnectedDeviceInfo().getSoundCapsuleState() == 0)
					mPlayPauseButton.setEnabled(false);	
				mPrevButton.setEnabled(false);
				mNextButton.setEnabled(false);
			}
			else {
				mPrevButton.setEnabled(true);
				mNextButton.setEnabled(true);
			}
		}
		else {
			mPlayPauseButton.setEnabled(false);
			mPrevButton.setEnabled(false);
			mNextButton.setEnabled(false);
		}
		
		if (btControllerService.getConnectedDeviceInfo().getSupportFeature(currentFuntionIndex, 0)) {
			mVolumeBar.setEnabled(true);
			if (btControllerService.getConnectedDeviceInfo().getSupportExtendedFeature(currentFuntionIndex, 3))
				mMuteButton.setEnabled(false);
			else
				mMuteButton.setEnabled(true);
			mVolumeButtonLayout.setEnabled(true);
		}
		else {
			mVolumeBar.setEnabled(false);
			mMuteButton.setEnabled(false);
			mVolumeButtonLayout.setEnabled(false);
		}

		if (btControllerService.getConnectedDeviceInfo().getSupportFeature(currentFuntionIndex, 18)) {
			mRepeatButton.setEnabled(true);
			if (currentFuntionIndex == 9) {
				mShuffleButton.setEnabled(false);
			} 
			else {
				mShuffleButton.setEnabled(true);
			}
		}
		else {
			btControllerService.getConnectedDeviceInfo().setRepeatMode(MediaPlayService.Repeat.NONE);
			btControllerService.getConnectedDeviceInfo().setShuffleMode(false);
			updateShuffleRepeatState();
			mRepeatButton.setEnabled(false);
			mShuffleButton.setEnabled(false);
		}
		
		// The playlist button also needs the current function's storage to be loadable, and is off
		// for indices 10 and 11.
		if (btControllerService.getConnectedDeviceInfo().getSupportFeature(currentFuntionIndex, 15) 
				&& checkFilelistLoadEnable(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) 
				&& currentFuntionIndex != 10 
				&& currentFuntionIndex != 11)
			mPanelGotoPlaylist.setEnabled(true);
		else
			mPanelGotoPlaylist.setEnabled(false);
	}
    /**
     * Local button rules: with no current track the transport is off, and shuffle/repeat are reset
     * to false/NONE. Volume follows the device's feature 0 when a device is connected, and is
     * fully enabled without one.
     */
    private void setBTLocalButtonStatus() {
        if (MediaPlayService.getCurrentTrack() != null) {
            mPlayPauseButton.setEnabled(true);
            mPrevButton.setEnabled(true);
            mNextButton.setEnabled(true);
            mRepeatButton.setEnabled(true);
            mShuffleButton.setEnabled(true);
        } else {
            mPlayPauseButton.setEnabled(false);
            mPrevButton.setEnabled(false);
            mNextButton.setEnabled(false);
            changeShuffleRepeatState(false, MediaPlayService.Repeat.NONE);
            mRepeatButton.setEnabled(false);
            mShuffleButton.setEnabled(false);
        }
        mSeekBar.setEnabled(true);
        mPanelGotoPlaylist.setEnabled(true);
        mFavoriteButton.setEnabled(true);
        mAddToPlaylistButton.setEnabled(true);
        mShareButton.setEnabled(true);

        BTControllerService mBTControllerService = MediaActivity.getBtControllerService();
        if (mBTControllerService != null && mBTControllerService.getConnectedDeviceInfo() != null) {
            int currentFunction = mBTControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex();
            if (mBTControllerService.getConnectedDeviceInfo().getSupportFeature(currentFunction, 0)) {
                mVolumeBar.setEnabled(true);
                if (mBTControllerService.getConnectedDeviceInfo().getSupportExtendedFeature(currentFunction, 3)) {
                    mMuteButton.setEnabled(false);
                } else {
                    mMuteButton.setEnabled(true);
                }
                mVolumeButtonLayout.setEnabled(true);
            } else {
                mVolumeBar.setEnabled(false);
                mMuteButton.setEnabled(false);
                mVolumeButtonLayout.setEnabled(false);
            }
        } else {
            mVolumeBar.setEnabled(true);
            mMuteButton.setEnabled(true);
            mVolumeButtonLayout.setEnabled(true);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes dialog results: 106 from the share dialog, 113 from the record storage dialog,
        // 118 from the function picker.
        switch (requestCode) {
            case 106:
                mShareLoginFromSetting = false;
                // Selection 0 starts authorization with the TWITTER provider; the flow continues
                // in SocialResponseListener.
                switch (data.getExtras().getInt("selected_sns")) {
                    case 0:
                        mSocialAuthAdapter.authorize(mActivityReference.get(), SocialAuthAdapter.Provider.TWITTER);
                        break;
                }
                break;
            case 113:
                boolean isRec =data.getBooleanExtra("is_rec", false);
                int location = data.getIntExtra("select_location", -1);
                // A location of -1 means no storage was chosen, so the pending recording or copy
                // view is cleared. Otherwise the request is repeated with the chosen storage,
                // reusing mSelectedFileCopyType for a copy.
                if(location == -1)
                {
                    if(isRec)
                    {
                        clearRecordingView();
                    }
                    else {
                        clearFileCopyView();
                        break;
                    }
                }
                else {
                    if(isRec)
                    {
                        deviceRecording(location);

                    }
                    else {
                        deviceFileCopy(mSelectedFileCopyType, location);

                    }
                }
                break;
            case 118:
                // The picker asks for the main-app request only when it set
                // request_main_app_command.
                boolean isNeedMainAppRequest = data.getBooleanExtra("request_main_app_command", false);
                if(isNeedMainAppRequest)
                    sendMessageForAppConnectInfo();
                break;
        }
    }


    private void checkCurrentFunction()
    {
        // Kept as a separate entry point; it simply rebuilds the function UI.
        setFunctionUI();
    }

    /**
     * Returns true when a favorites row has the track's data path. A null track, a null path or an
     * SQL error all give false.
     */
    private boolean isFavoriteTrack(Track currentTrack) {
        SQLException sqlException;
        QueryBuilder<FavoritesTrack, Long> queryBuilder;
        boolean isFavoriteTrack = false;
        if (currentTrack != null && currentTrack.getDataPath() != null) {
            try {
                queryBuilder = mDatabaseHelper.getFavoritesDao().queryBuilder();
                queryBuilder.where().eq("data", new SelectArg(currentTrack.getDataPath()));
                FavoritesTrack favoritesTrack = queryBuilder.queryForFirst();
                if (favoritesTrack != null) {
                    isFavoriteTrack = true;
                }
            } catch (SQLException e) {
                sqlException = e;
                sqlException.printStackTrace();
            }
        }
        return isFavoriteTrack;
    }


    /**
     * Refreshes the volume views. With a device outside init, the bar range and value come from
     * the device; general feature 2 shows the bar, otherwise the step buttons. Without a device,
     * the bar uses the music stream's range and the local volume.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void updateVolumeUI() {
        BTControllerService mBTControllerService = MediaActivity.getBtControllerService();
        MediaPlayService mMediaPlayService = MediaActivity.getMediaPlayService();
        if (mMediaPlayService != null) {
            // Mute state is pushed out first, so the mute icon tracks the same refresh.
            mMediaPlayService.notifyMediaPlaybackMute();
            if (mBTControllerService != null && mBTControllerService.getConnectedDeviceInfo() != null
                    && !MediaActivity.isInitProcess()) {
                if (mVolumeBar != null) {
                    mVolumeBar.setMax(mBTControllerService.getConnectedDeviceInfo().getMaxVolume());
                    mVolumeBar.setProgress(mBTControllerService.getConnectedDeviceInfo().getVolume());
                    if (mBTControllerService.getConnectedDeviceInfo()
                            .getSupportGeneralFeature(2)) {
                        mVolumeBar.setVisibility(View.VISIBLE);
                    } else {
                        mVolumeBar.setVisibility(View.GONE);
                    }
                }
                if (mVolumeTextView != null) {
                    // Label rules: the maximum gives "VOL MAX", 0 gives "VOL MIN", anything else
                    // its number, such as "VOL 12" with a maximum of 40. Mute overrides all of
                    // them and changes the colour.
                    if (mBTControllerService.getConnectedDeviceInfo().getVolume()
                            == mBTControllerService.getConnectedDeviceInfo().getMaxVolume()) {
                        mVolumeTextView.setText("VOL MAX");
                    } else if (mBTControllerService.getConnectedDeviceInfo().getVolume() == 0) {
                        mVolumeTextView.setText("VOL MIN");
                    } else {
                        mVolumeTextView.setText("VOL " + mBTControllerService.getConnectedDeviceInfo().getVolume());
                    }
                    if (MediaPlayService.isMute()) {
                        mVolumeTextView.setText("MUTE");
                        mVolumeTextView.setTextColor(getResources().getColor(R.color.playback_vol_mute_text_color));
                    } else {
                        mVolumeTextView.setTextColor(getResources().getColor(R.color.btremote_secondary_text));
                    }
                    if (mBTControllerService.getConnectedDeviceInfo()
                            .getSupportGeneralFeature(2)) {
                        mVolumeButtonLayout.setVisibility(View.GONE);
                    } else {
                        mVolumeButtonLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else if (mActivityReference != null && mActivityReference.get() != null) {
                AudioManager am = (AudioManager) mActivityReference.get().getSystemService(Context.AUDIO_SERVICE);
                if (mVolumeBar != null) {
                    mVolumeBar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    // A negative local volume means none is known yet, so it is seeded once from
                    // the music stream's current level.
                    if (MediaPlayService.getLocalVolume() < 0) {
                        MediaPlayService.setLocalVolume(am.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }
                    mVolumeBar.setProgress(MediaPlayService.getLocalVolume());
                    mVolumeBar.setVisibility(View.VISIBLE);
                }
                if (mVolumeButtonLayout != null) {
                    mVolumeButtonLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills the media texts from the device: "function - content" in the panel, the content as
     * main title and the play time as current time. For type 16 on disk type 0 with storage 16
     * loadable, a known file count becomes a track count line.
     */
    public void updateMediaFunctionTextView() {
        BTControllerService mBTControllerService = MediaActivity.getBtControllerService();
        if (mBTControllerService != null && mBTControllerService.getConnectedDeviceInfo() != null) {
            mPanelTitleView.setText(mBTControllerService.getConnectedDeviceInfo().getName());
            mPanelInfoView.setText(mBTControllerService.getConnectedDeviceInfo().getCurrentFunctionName()
                    + " - "
                    + mBTControllerService.getConnectedDeviceInfo().getPlayContent());
            mPlayInfoTitleView.setText(mBTControllerService.getConnectedDeviceInfo().getPlayContent());
            if (mBTControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 16
                    && mBTControllerService.getConnectedDeviceInfo().getDiskType() == 0
                    &&  checkFilelistLoadEnable((byte) 16)) {
                if (mBTControllerService.getConnectedDeviceInfo().getTotalFileNum() != -1) {
                    String trackInfoString;
                    // More than one file uses other_tracks with the count, for example 12; a count
                    // of 0 or 1 uses one_track.
                    if (mBTControllerService.getConnectedDeviceInfo().getTotalFileNum() > 1) {
                        trackInfoString = mActivityReference.get().getResources()
                                .getString(R.string.other_tracks,mBTControllerService.getConnectedDeviceInfo().getTotalFileNum());
                    } else {
                        trackInfoString = mActivityReference.get().getResources()
                                        .getString(R.string.one_track,mBTControllerService.getConnectedDeviceInfo().getTotalFileNum());
                    }
                    mPlayInfoTrackInfoView.setText(trackInfoString);
                }

            }

            mCurrentTimeView.setText(mBTControllerService.getConnectedDeviceInfo().getPlayTime());
        }
    }

    /**
     * Radio texts: the tuner frequency goes in the subtitle and main title, and the info line
     * holds the RDS name and preset number when known.
     */
    public void updateRadioFunctionTextView() {
        BTControllerService controllerService = MediaActivity.getBtControllerService();
        if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
            mPanelTitleView.setText(controllerService.getConnectedDeviceInfo().getName());
            mPanelInfoView.setText(controllerService.getConnectedDeviceInfo().getCurrentFunctionName()
                    + " - "
                    + controllerService.getConnectedDeviceInfo().getTunerFrequency());
            mPlayInfoTitleView.setText(controllerService.getConnectedDeviceInfo()
                    .getTunerFrequency());
            // RDS name and/or preset channel number, whichever the tuner reports
            StringBuilder playingTitleBuilder = new StringBuilder();
            // With a name and preset 3 the line is "<name> - Preset CH No.3"; with preset 3 alone
            // it is "Preset CH No.3"; with neither (preset -1) it is empty.
            if (controllerService.getConnectedDeviceInfo().getTunerFmRdsName() != null &&
                    !controllerService.getConnectedDeviceInfo().getTunerFmRdsName().isEmpty()) {
                playingTitleBuilder.append(controllerService.getConnectedDeviceInfo().getTunerFmRdsName());
                if (controllerService.getConnectedDeviceInfo().getTunerPreset() != -1) {
                    playingTitleBuilder.append(" - ").append("Preset CH No.")
                            .append(controllerService.getConnectedDeviceInfo().getTunerPreset());
                }
            } else if (controllerService.getConnectedDeviceInfo().getTunerPreset() != -1) {
                playingTitleBuilder.append("Preset CH No.")
                        .append(controllerService.getConnectedDeviceInfo().getTunerPreset());
            }
            mPlayInfoTrackInfoView.setText(playingTitleBuilder.toString());
        }
    }

    /**
     * The same enable rule as the cue button uses: a curation manager is present and isNotUse is
     * false.
     */
    public void updateMorelikethisButton() {
        if (mActivityReference != null && mActivityReference.get() != null
                && mActivityReference.get().getMusicCurationManager() != null
                && !mActivityReference.get().getMusicCurationManager().isNotUse()) {
            mMoreLikeThisButton.setEnabled(true);
        } else {
            mMoreLikeThisButton.setEnabled(false);
        }
    }

    public void updateFavoriteButton() {
        // Re-queries the database for the current track, so it shows changes made from other
        // screens.
        mFavoriteButton.setSelected(isFavoriteTrack(MediaPlayService.getCurrentTrack()));
    }



    /**
     * Chooses between the recording and file copy panels for the device's function and enables
     * their cues from storage availability. Feature 6 gates recording and feature 5 gates copying.
     * A running recording or copy then sets the cue icon, and a storage dialog left open is
     * dismissed once it no longer fits.
     */
    public void updateDeviceOverflowView() {
        BTControllerService mBTControllerService = MediaActivity.getBtControllerService();
        if (mBTControllerService != null && mBTControllerService.getConnectedDeviceInfo() != null) {
            if (mBTControllerService.getConnectedDeviceInfo()
                    .getSupportFeature(mBTControllerService.getConnectedDeviceInfo()
                            .getCurrentFunctionIndex(), 6)) {
                int Function = mBTControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
                switch (Function) {
                    case 16:
                        // Type 16 on disk type 0: the recording cue needs storage 16 loadable and,
                        // with special feature 1, storage 64, otherwise 64 or 65, plus at least
                        // one file. Disk type -1 shows the panel with the cue disabled; other disk
                        // types leave it unchanged.
                        if (mBTControllerService.getConnectedDeviceInfo().getDiskType() == 0) {
                            mRecOverflowLayout.setVisibility(View.VISIBLE);
                            mFilecopyOverflowLayout.setVisibility(View.GONE);
                            mRecEditCueButton.setImageResource(R.drawable.playback_rec);
                            mRecOneTrackButton.setVisibility(View.GONE);
                            mRecAllTrackButton.setVisibility(View.GONE);
                            mRecEditCueButton.setSelected(false);
                            if (mBTControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
                                if (!checkFilelistLoadEnable((byte) 16)
                                        || !checkFilelistLoadEnable((byte) 64)
                                        || mBTControllerService.getConnectedDeviceInfo().getTotalFileNum() <= 0) {
                                    Utils.setViewEnable(mRecEditCueButton, false);
                                } else {
                                    Utils.setViewEnable(mRecEditCueButton, true);
                                }
                            } else {
                                if (!checkFilelistLoadEnable((byte) 16)
                                        || (!checkFilelistLoadEnable((byte) 64)
                                        && !checkFilelistLoadEnable((byte) 65))
                                        || mBTControllerService.getConnectedDeviceInfo().getTotalFileNum() <= 0) {
                                    Utils.setViewEnable(mRecEditCueButton, false);
                                } else {
                                    Utils.setViewEnable(mRecEditCueButton, true);
                                }
                            }
                        } else if (mBTControllerService.getConnectedDeviceInfo().getDiskType() == -1) {
                            mRecOverflowLayout.setVisibility(View.VISIBLE);
                            mFilecopyOverflowLayout.setVisibility(View.GONE);
                            mRecEditCueButton.setImageResource(R.drawable.playback_rec);
                            mRecOneTrackButton.setVisibility(View.GONE);
                            mRecAllTrackButton.setVisibility(View.GONE);
                            mRecEditCueButton.setSelected(false);
                            Utils.setViewEnable(mRecEditCueButton, false);
                        }
                        break;
                    default:
                        mRecOverflowLayout.setVisibility(View.VISIBLE);
                        mFilecopyOverflowLayout.setVisibility(View.GONE);
                        mRecEditCueButton.setImageResource(R.drawable.playback_rec);
                        mRecOneTrackButton.setVisibility(View.GONE);
                        mRecAllTrackButton.setVisibility(View.GONE);
                        mRecEditCueButton.setSelected(false);
                        // Other functions record to a storage alone: with special feature 1 only
                        // 64 counts, otherwise either 64 or 65 enables the cue.
                        if (mBTControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
                            if (!checkFilelistLoadEnable((byte) 64)) {
                                Utils.setViewEnable(mRecEditCueButton, false);
                            } else {
                                Utils.setViewEnable(mRecEditCueButton, true);
                            }
                        } else {
                            if (!checkFilelistLoadEnable((byte) 64)
                                    && !checkFilelistLoadEnable((byte) 65)) {
                                Utils.setViewEnable(mRecEditCueButton, false);
                            } else {
                                Utils.setViewEnable(mRecEditCueButton, true);
                            }
                        }
                        break;
                }
            } else {
                mRecOverflowLayout.setVisibility(View.GONE);
            }
            if (mBTControllerService.getConnectedDeviceInfo().isRecording()) {
                mRecEditCueButton.setImageResource(R.drawable.playback_done);
                // While mixing, a running recording takes over the overflow area and hides the
                // other two panels.
                if (mBTControllerService.getConnectedDeviceInfo().isMixOn()) {
                    mPlaybackOverflowLayout.setVisibility(View.GONE);
                    mRecOverflowLayout.setVisibility(View.VISIBLE);
                    mFilecopyOverflowLayout.setVisibility(View.GONE);
                }
            } else {
                mRecEditCueButton.setImageResource(R.drawable.playback_rec);
            }
            if (mBTControllerService.getConnectedDeviceInfo()
                    .getSupportFeature(mBTControllerService.getConnectedDeviceInfo()
                            .getCurrentFunctionIndex(), 5)) {
                switch (mBTControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
                    case 16:
                        // Copying from type 16 applies only to disk type 1, and needs the same
                        // storage rules as recording plus at least one folder.
                        if (mBTControllerService.getConnectedDeviceInfo().getDiskType() == 1) {
                            mRecOverflowLayout.setVisibility(View.GONE);
                            mFilecopyOverflowLayout.setVisibility(View.VISIBLE);
                            if (mBTControllerService.getConnectedDeviceInfo()
                                    .getSupportSpecialFeature(1)) {
                                if (!checkFilelistLoadEnable((byte) 16)
                                        || !checkFilelistLoadEnable((byte) 64)
                                        || mBTControllerService.getConnectedDeviceInfo().getTotalFolderNum() <= 0) {
                                    mFilecopyCueButton.setEnabled(false);
                                    mFilecopyCueButton.setSelected(false);
                                    mFilecopyOneButton.setVisibility(View.GONE);
                                    mFilecopyFolderButton.setVisibility(View.GONE);
                                    mFilecopyAllButton.setVisibility(View.GONE);
                                } else {
                                    mFilecopyCueButton.setEnabled(true);
                                }
                            } else {
                                if (!checkFilelistLoadEnable((byte) 16)
                                        || (!checkFilelistLoadEnable((byte) 64)
                                        && !checkFilelistLoadEnable((byte) 65))
                                        || mBTControllerService.getConnectedDeviceInfo().getTotalFolderNum() <= 0) {
                                    mFilecopyCueButton.setEnabled(false);
                                    mFilecopyCueButton.setSelected(false);
                                    mFilecopyOneButton.setVisibility(View.GONE);
                                    mFilecopyFolderButton.setVisibility(View.GONE);
                                    mFilecopyAllButton.setVisibility(View.GONE);
                                } else {
                                    mFilecopyCueButton.setEnabled(true);
                                }
                            }
                        }
                        break;
                    case 64:
                    case 65:
                        mRecOverflowLayout.setVisibility(View.GONE);
                        mFilecopyOverflowLayout.setVisibility(View.VISIBLE);
                        // Types 64 and 65 copy between the two storages, so both must be loadable
                        // and a folder must exist.
                        if (!checkFilelistLoadEnable((byte) 64)
                                || !checkFilelistLoadEnable((byte) 65)
                                || mBTControllerService.getConnectedDeviceInfo().getTotalFolderNum() <= 0) {
                            mFilecopyCueButton.setEnabled(false);
                            mFilecopyCueButton.setSelected(false);
                            mFilecopyOneButton.setVisibility(View.GONE);
                            mFilecopyFolderButton.setVisibility(View.GONE);
                            mFilecopyAllButton.setVisibility(View.GONE);
                        } else {
                            mFilecopyCueButton.setEnabled(true);
                        }
                        break;
                }
            } else {
                mFilecopyOverflowLayout.setVisibility(View.GONE);
            }
            if (mBTControllerService.getConnectedDeviceInfo().isFileCopying()) {
                mFilecopyCueButton.setImageResource(R.drawable.playback_done);
            } else {
                mFilecopyCueButton.setImageResource(R.drawable.playback_edit_cue);
            }
            // The storage select dialog only makes sense while both record storages are loadable
            int count = 0;
            // Example: storage 64 loadable and 65 not gives a count of 1, which closes an open
            // storage dialog; so does a current function whose own storage is not loadable.
            if (checkFilelistLoadEnable((byte) 64))
                count++;
            if (checkFilelistLoadEnable((byte) 65))
                count++;
            if (!checkFilelistLoadEnable(mBTControllerService.getConnectedDeviceInfo().
                    getCurrentFunctionMajorType()) || count < 2) {
                RecordStorageSelectDialog currentRecordStorage = (RecordStorageSelectDialog) mActivityReference.get().getSupportFragmentManager()
                        .findFragmentByTag("record_storage_select_dialog");
                if (currentRecordStorage != null && currentRecordStorage.isAdded() && currentRecordStorage.getDialog() != null)
                    currentRecordStorage.getDialog().dismiss();
            }
        }
    }

    /**
     * Shows recording progress and results for the state the device reports. State 1 shows the
     * running time and takes over the mini control. States 252, 255 and 253 show a message for two
     * seconds and then clearRecordingView. Other states change nothing.
     */
    public void updateRecordingView(String recTime, int recState) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
            return;
        }

        switch (recState) {
            case 1: // recording in progress
                mRecEditCueButton.setImageResource(R.drawable.playback_done);
                mRecEditCueButton.setSelected(false);

                mRecOneTrackButton.setVisibility(View.GONE);
                mRecAllTrackButton.setVisibility(View.GONE);
                mRecTimeTextView.setText(recTime);
                mRecStatusTextView.setText(R.string.recording);

                mRecStatusLayout.setVisibility(View.VISIBLE);
                mRecIcon.setVisibility(View.VISIBLE);
                mRecStatusTextView.setVisibility(View.VISIBLE);
                mRecTimeTextView.setVisibility(View.VISIBLE);

                // The content name is remembered while recording, so the completion message can
                // still name it: the tuner frequency for radio, the play content for type 16.
                switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
                    case -127:
                    case -126:
                        btControllerService.getConnectedDeviceInfo()
                                .setCurRecordingContentName(btControllerService.getConnectedDeviceInfo()
                                        .getTunerFrequency());
                        break;

                    case 16:
                        btControllerService.getConnectedDeviceInfo()
                                .setCurRecordingContentName(btControllerService.getConnectedDeviceInfo()
                                        .getPlayContent());
                        break;

                    default:
                        break;
                }
                // EQ is disabled during recording, and clearRecordingView enables it again.
                mEqButton.setEnabled(false);

                mPanelControlButton.setVisibility(View.GONE);
                mPanelControlRecText.setVisibility(View.VISIBLE);
                mPanelControlRecText.setText(R.string.rec_simple_text);

                if (btControllerService.getConnectedDeviceInfo().isMixOn()) {
                    mPlaybackOverflowLayout.setVisibility(View.GONE);
                    mRecOverflowLayout.setVisibility(View.VISIBLE);
                    mFilecopyOverflowLayout.setVisibility(View.GONE);
                }
                break;
            case 252: // recording stopped, storage full
                Utils.setViewEnable(mRecEditCueButton, false);
                String lang = Locale.getDefault().getLanguage();
                String text = getString(R.string.recording_complete_insufficient_storage);
                // For Italian the message is drawn at 90% size; other languages use plain text.
                if (lang.equalsIgnoreCase("it")) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    ssb.setSpan(new RelativeSizeSpan(0.9f), 0, text.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mRecStatusTextView.setText(ssb);
                } else mRecStatusTextView.setText(text);

                mRecStatusLayout.setVisibility(View.VISIBLE);
                mRecIcon.setVisibility(View.GONE);
                mRecTimeTextView.setVisibility(View.GONE);
                mRecStatusTextView.setVisibility(View.VISIBLE);

                // The two-second timer fires once at the end and clears the view on the UI thread,
                // if the activity still exists.
                new CountDownTimer(2000L, 2000L) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (mActivityReference != null && mActivityReference.get() != null) {
                            ((MediaActivity) mActivityReference.get()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clearRecordingView();
                                }
                            });
                        }
                    }
                }.start();

                mPanelControlRecText.setVisibility(View.GONE);
                break;
            case 255: // recording complete
                Utils.setViewEnable(mRecEditCueButton, false);
                // The completion text is "DJ mode" plus the message while mixing; for radio,
                // function name and saved frequency plus the message; otherwise function name plus
                // the message.
                if (btControllerService.getConnectedDeviceInfo().isMixOn())
                    mRecStatusTextView.setText(getString(R.string.dj_mode) + " " +
                            getString(R.string.recording_complete));
                else if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()
                                == -127
                        || btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()
                                == -126)
                    mRecStatusTextView.setText(btControllerService.getConnectedDeviceInfo()
                            .getCurrentFunctionName() + " " +
                            btControllerService.getConnectedDeviceInfo().getCurRecordingContentName() +
                            " " + getString(R.string.recording_complete));
                else
                    mRecStatusTextView.setText(btControllerService.getConnectedDeviceInfo().getCurrentFunctionName() +
                            " " + getString(R.string.recording_complete));
                mRecStatusLayout.setVisibility(View.VISIBLE);
                mRecIcon.setVisibility(View.GONE);
                mRecTimeTextView.setVisibility(View.GONE);
                mRecStatusTextView.setVisibility(View.VISIBLE);

                new CountDownTimer(2000L, 2000L) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (mActivityReference != null && mActivityReference.get() != null) {
                            ((MediaActivity) mActivityReference.get()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clearRecordingView();
                                }
                            });
                        }
                    }
                }.start();
                mPanelControlRecText.setVisibility(View.GONE);
                break;
            case 253: // recording cancelled
                Utils.setViewEnable(mRecEditCueButton, false);
                mRecStatusTextView.setText(getString(R.string.rec_cancel_text));
                mRecStatusLayout.setVisibility(View.VISIBLE);
                mRecIcon.setVisibility(View.GONE);
                mRecTimeTextView.setVisibility(View.GONE);
                mRecStatusTextView.setVisibility(View.VISIBLE);

                new CountDownTimer(2000L, 2000L) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (mActivityReference != null && mActivityReference.get() != null) {
                            ((MediaActivity) mActivityReference.get()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clearRecordingView();
                                }
                            });
                        }
                    }
                }.start();
                mPanelControlRecText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Hides the recording status and restores the cue from storage availability. It sets the
     * device's recording state to 100 and time to "00:00:00", then reapplies the view layout for
     * the current function. Without a device only the status views are reset.
     */
    public void clearRecordingView() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        mRecStatusLayout.setVisibility(View.GONE);
        mRecIcon.setVisibility(View.GONE);
        mRecTimeTextView.setVisibility(View.GONE);
        mRecStatusTextView.setVisibility(View.VISIBLE);
        mPanelControlRecText.setVisibility(View.GONE);

        mRecEditCueButton.setImageResource(R.drawable.playback_rec);

        if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
            return;
        }

        switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
            case 16:
                // Type 16 uses the same storage rules as updateDeviceOverflowView; other disk
                // types keep the cue's current enable state.
                if (btControllerService.getConnectedDeviceInfo().getDiskType() == 0) {
                    if (btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
                        if (checkFilelistLoadEnable((byte) 16) && checkFilelistLoadEnable((byte) 64))
                            Utils.setViewEnable(mRecEditCueButton, true);
                        else
                            Utils.setViewEnable(mRecEditCueButton, false);
                    } else {
                        if (checkFilelistLoadEnable((byte) 16) && (checkFilelistLoadEnable((byte) 64)
                                || checkFilelistLoadEnable((byte) 65)))
                            Utils.setViewEnable(mRecEditCueButton, true);
                        else
                            Utils.setViewEnable(mRecEditCueButton, false);
                    }
                }
                break;
            default:
                if (btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
                    if (checkFilelistLoadEnable((byte) 64))
                        Utils.setViewEnable(mRecEditCueButton, true);
                    else
                        Utils.setViewEnable(mRecEditCueButton, false);
                } else {
                    if (checkFilelistLoadEnable((byte) 64) || checkFilelistLoadEnable((byte) 65))
                        Utils.setViewEnable(mRecEditCueButton, true);
                    else
                        Utils.setViewEnable(mRecEditCueButton, false);
                }
                break;
        }

        mEqButton.setEnabled(true);

        btControllerService.getConnectedDeviceInfo().setRecordingState(100);
        btControllerService.getConnectedDeviceInfo().setRecordingTime("00:00:00");

        // Major type 32 is reset here with the media layout, while setFunctionUI uses
        // setIPodFunctionUI for it.
        switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
            case -127:
            case -126:
            case -125:
                setRadioFunctionView();
                break;
            case 16:
            case 32:
            case 64:
            case 65:
                setMediaFunctionView();
                break;
            case 7:
                setBTLocalView();
                break;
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
            case 80:
            case 81:
            case 82:
            case 96:
                setInputFunctionView();
                break;
        }
    }

    /**
     * Shows copy progress: state 1 shows the file number and percentage (progress 42 shows "42%")
     * and takes over the mini control. States 255, 0xfe and 0xfc show a message for two seconds
     * before clearFileCopyView. Other states change nothing.
     */
    public void updateFileCopyView(String fileNumberStr, int fileCopyState, int progress) {
        switch (fileCopyState) {
            case 1: // copying
                mFilecopyCueButton.setImageResource(R.drawable.playback_done);
                mFilecopyCueButton.setSelected(false);

                mFilecopyOneButton.setVisibility(View.GONE);
                mFilecopyFolderButton.setVisibility(View.GONE);
                mFilecopyAllButton.setVisibility(View.GONE);
                mFilecopyProgressTextView.setText(progress + "%");
                mFilecopyStatusTextView.setText(getString(R.string.copying_dialog_text));
                mFilecopyFilenumberTextView.setText(fileNumberStr);

                mFilecopyStatusLayout.setVisibility(View.VISIBLE);
                mFilecopyProgressTextView.setVisibility(View.VISIBLE);
                mFilecopyStatusTextView.setVisibility(View.VISIBLE);
                mFilecopyFilenumberTextView.setVisibility(View.VISIBLE);

                mPanelControlButton.setVisibility(View.GONE);
                mPanelControlRecText.setVisibility(View.VISIBLE);
                mPanelControlRecText.setText(R.string.copy_simple_text);
                // EQ is disabled while copying, and clearFileCopyView enables it again.
                mEqButton.setEnabled(false);
                break;
            case 255: // copy complete
                // The cue stays disabled through the message; clearFileCopyView decides afterwards
                // whether to enable it.
                mFilecopyCueButton.setEnabled(false);

                mFilecopyOneButton.setVisibility(View.GONE);
                mFilecopyFolderButton.setVisibility(View.GONE);
                mFilecopyAllButton.setVisibility(View.GONE);
                mFilecopyStatusTextView.setText(getString(R.string.copy_complete_dialog_text));
                mFilecopyStatusLayout.setVisibility(View.VISIBLE);
                mFilecopyProgressTextView.setVisibility(View.GONE);
                mFilecopyStatusTextView.setVisibility(View.VISIBLE);
                mFilecopyFilenumberTextView.setVisibility(View.GONE);

                new CountDownTimer(2000L, 2000L) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (mActivityReference != null && mActivityReference.get() != null) {
                            ((MediaActivity) mActivityReference.get()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clearFileCopyView();
                                }
                            });
                        }
                    }
                }.start();
                mPanelControlRecText.setVisibility(View.GONE);
                break;
            case 0xfe: // copy cancelled
                mFilecopyCueButton.setEnabled(false);

                mFilecopyOneButton.setVisibility(View.GONE);
                mFilecopyFolderButton.setVisibility(View.GONE);
                mFilecopyAllButton.setVisibility(View.GONE);
                mFilecopyStatusTextView.setText(getString(R.string.copy_cancel_text));
                mFilecopyStatusLayout.setVisibility(View.VISIBLE);
                mFilecopyProgressTextView.setVisibility(View.GONE);
                mFilecopyStatusTextView.setVisibility(View.VISIBLE);
                mFilecopyFilenumberTextView.setVisibility(View.GONE);

                new CountDownTimer(2000L, 2000L) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (mActivityReference != null && mActivityReference.get() != null) {
                            ((MediaActivity) mActivityReference.get()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clearFileCopyView();
                                }
                            });
                        }
                    }
                }.start();
                mPanelControlRecText.setVisibility(View.GONE);
                break;
            case 0xfc: //device is full
                mFilecopyCueButton.setEnabled(false);

                mFilecopyOneButton.setVisibility(View.GONE);
                mFilecopyFolderButton.setVisibility(View.GONE);
                mFilecopyAllButton.setVisibility(View.GONE);
                mFilecopyStatusTextView.setText(getString(R.string.copy_complete_insufficient_storage));

                mFilecopyStatusLayout.setVisibility(View.VISIBLE);
                mFilecopyProgressTextView.setVisibility(View.GONE);
                mFilecopyStatusTextView.setVisibility(View.VISIBLE);
                mFilecopyFilenumberTextView.setVisibility(View.GONE);

                new CountDownTimer(2000L, 2000L) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (mActivityReference != null && mActivityReference.get() != null) {
                            ((MediaActivity) mActivityReference.get()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clearFileCopyView();
                                }
                            });
                        }
                    }
                }.start();
                mPanelControlRecText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Resets the copy views and the cue, enables the cue again from storage availability, and
     * clears the device's copy state to 100, its progress to 0 and its number text. It then
     * reapplies the view layout for the current function.
     */
    public void clearFileCopyView() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        mFilecopyCueButton.setSelected(false);
        mFilecopyOneButton.setVisibility(View.GONE);
        mFilecopyFolderButton.setVisibility(View.GONE);
        mFilecopyAllButton.setVisibility(View.GONE);
        mFilecopyStatusLayout.setVisibility(View.GONE);
        mFilecopyProgressTextView.setVisibility(View.GONE);
        mFilecopyStatusTextView.setVisibility(View.VISIBLE);
        mFilecopyFilenumberTextView.setVisibility(View.GONE);

        mPanelControlRecText.setVisibility(View.GONE);

        mFilecopyCueButton.setImageResource(R.drawable.playback_edit_cue);

        if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
            return;
        }

        switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
            case 16:
                if (btControllerService.getConnectedDeviceInfo().getDiskType() == 1) {
                    if (btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
                        if (checkFilelistLoadEnable((byte) 16) && checkFilelistLoadEnable((byte) 64))
                            mFilecopyCueButton.setEnabled(true);
                        else
                            mFilecopyCueButton.setEnabled(false);
                    } else {
                        if (checkFilelistLoadEnable((byte) 16) && (checkFilelistLoadEnable((byte) 64)
                                || checkFilelistLoadEnable((byte) 65)))
                            mFilecopyCueButton.setEnabled(true);
                        else
                            mFilecopyCueButton.setEnabled(false);
                    }
                }
                break;
            case 64:
            case 65:
                // For types 64 and 65 both storages must be loadable, matching
                // updateDeviceOverflowView.
                if (checkFilelistLoadEnable((byte) 64) && checkFilelistLoadEnable((byte) 65))
                    mFilecopyCueButton.setEnabled(true);
                else
                    mFilecopyCueButton.setEnabled(false);
                break;
            default:
                break;
        }

        mEqButton.setEnabled(true);

        btControllerService.getConnectedDeviceInfo().setFilecopyNumberStr("");
        btControllerService.getConnectedDeviceInfo().setFilecopyState
                (100);
        btControllerService.getConnectedDeviceInfo()
                .setFilecopyProgress(0);

        switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
            case -127:
            case -126:
            case -125:
                setRadioFunctionView();
                break;
            case 16:
            case 32:
            case 64:
            case 65:
                setMediaFunctionView();
                break;
            case 7:
                setBTLocalView();
                break;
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
            case 80:
            case 81:
            case 82:
            case 96:
                setInputFunctionView();
                break;
        }
    }

    private boolean checkFilelistLoadEnable(byte device) {
        // Without a connected device every storage counts as not loadable, so every caller
        // disables or skips its storage action.
        boolean bReturn = false;
        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        // storage states 2 and 4 allow the file list to be loaded
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            if (btControllerService.getConnectedDeviceInfo().getStorageState(device) == 2
                    || btControllerService.getConnectedDeviceInfo().getStorageState(device) == 4) {
                bReturn = true;
            }
        }
        return bReturn;
    }

    /**
     * Starts recording with the layout [1, function major type, storage]. Device 0 targets storage
     * 64 and 1 targets 65, each only if loadable. Any other value picks a storage by itself, or
     * asks the user when both qualify. When nothing is loadable no request is sent.
     */
    private void deviceRecording(int device) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            byte[] param = new byte[3];
            param[0] = 1;
            switch (device) {
                case 0:
                    if (checkFilelistLoadEnable((byte) 64)) {
                        param[1] = btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
                        param[2] = 64;
                        btControllerService.SendMessage(0, 16,
                                param.length, param);
                        displayRecordingCDstartUI();
                    }
                    break;
                case 1:
                    if (checkFilelistLoadEnable((byte) 65)) {
                        param[1] = btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
                        param[2] = 65;
                        btControllerService.SendMessage(0, 16,
                                param.length, param);
                        displayRecordingCDstartUI();
                    }
                    break;
                default:
                    // With special feature 1 only storage 64 is used.
                    if (btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
                        if (checkFilelistLoadEnable((byte) 64)) {
                            param[1] = btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
                            param[2] = 64;
                            btControllerService.SendMessage(0, 16,
                                    param.length, param);
                            displayRecordingCDstartUI();
                        }
                    } else {
                        if (checkFilelistLoadEnable((byte) 64) && checkFilelistLoadEnable((byte) 65)) {
                            // both storages available: let the user choose
                            RecordStorageSelectDialog rssDialog = RecordStorageSelectDialog.newInstance
                                    (false, true);
                            // Request code 113 brings the choice back to onActivityResult, which
                            // calls deviceRecording again with 0 or 1.
                            rssDialog.setTargetFragment(this, 113);
                            rssDialog.show(mActivityReference.get().getSupportFragmentManager(),
                                    "record_storage_select_dialog");
                        } else if (checkFilelistLoadEnable((byte) 64)) {
                            param[1] = btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
                            param[2] = 64;
                            btControllerService.SendMessage(0, 16,
                                    param.length, param);
                            // Example: both loadable goes to the dialog; only 64 sends [1, type,
                            // 64]; only 65 sends [1, type, 65].
                            displayRecordingCDstartUI();
                        } else if (checkFilelistLoadEnable((byte) 65)) {
                            param[1] = btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
                            param[2] = 65;
                            btControllerService.SendMessage(0, 16,
                                    param.length, param);
                            displayRecordingCDstartUI();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Starts a copy with the layout [1, copy type, function major type, storage]. The type is kept
     * first, so a later storage choice can reuse it. For type 16 the storage is chosen like
     * recording; 64 always copies to 65 and 65 to 64, without checking load state or location.
     */
    private void deviceFileCopy(int type, int location_type) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
            return;
        }

        byte[] request = new byte[4];

        request[0] = 0x01;
        request[1] = (byte) type;
        mSelectedFileCopyType = type;
        switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
            case 16:
                switch (location_type) {
                    case 0:
                        if (checkFilelistLoadEnable((byte) 64)) {
                            request[2] = (byte) btControllerService.getConnectedDeviceInfo()
                                    .getCurrentFunctionMajorType();
                            request[3] = 64;
                            btControllerService.SendMessage(0,
                                    17, 4, request);
                        }
                        break;
                    case 1:
                        if (checkFilelistLoadEnable((byte) 65)) {
                            request[2] = (byte) btControllerService.getConnectedDeviceInfo()
                                    .getCurrentFunctionMajorType();
                            request[3] = 65;
                            btControllerService.SendMessage(0,
                                    17, 4, request);
                        }
                        break;
                    default:
                        if (btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
                            if (checkFilelistLoadEnable((byte) 64)) {
                                request[2] = (byte) btControllerService.getConnectedDeviceInfo()
                                        .getCurrentFunctionMajorType();
                                request[3] = 64;
                                btControllerService.SendMessage(0,
                                        17, 4, request);
                            }
                            // This break leaves the default branch, so with special feature 1 the
                            // dialog is never offered.
                            break;
                        }
                        if (checkFilelistLoadEnable((byte) 64) && checkFilelistLoadEnable((byte) 65)) {
                            RecordStorageSelectDialog dialog = RecordStorageSelectDialog.newInstance(
                                    false, false);
                            // Same request code 113 as recording; the dialog's is_rec extra tells
                            // onActivityResult which action to repeat.
                            dialog.setTargetFragment(PlaybackFragment.this, 113);
                            dialog.show(mActivityReference.get().getSupportFragmentManager(),
                                    "record_storage_select_dialog");
                        } else if (checkFilelistLoadEnable((byte) 64)) {
                            request[2] = (byte) btControllerService.getConnectedDeviceInfo()
                                    .getCurrentFunctionMajorType();
                            request[3] = 64;
                            btControllerService.SendMessage(0,
                                    17, 4, request);
                        } else if (checkFilelistLoadEnable((byte) 65)) {
                            request[2] = (byte) btControllerService.getConnectedDeviceInfo()
                                    .getCurrentFunctionMajorType();
                            request[3] = 65;
                            btControllerService.SendMessage(0,
                                    17, 4, request);
                        }
                        break;
                }

                break;
            case 64:
                request[2] = (byte) btControllerService.getConnectedDeviceInfo()
                        .getCurrentFunctionMajorType();
                request[3] = 65;
                btControllerService.SendMessage(0, 17,
                        4, request);
                break;
            case 65:
                request[2] = (byte) btControllerService.getConnectedDeviceInfo()
                        .getCurrentFunctionMajorType();
                request[3] = 64;
                btControllerService.SendMessage(0, 17,
                        4, request);
                break;
        }
    }

    /**
     * Schedules the long-press check for the pressed button. A negative delay lengthens the wait:
     * -100 with a 500 ms timeout posts at 600 ms. A check still pending is reused, so its type
     * stays that of the press that created it.
     */
    private void postCheckForLongClick(int delay, int type) {
        mHasPerformedLongPress = false;
        int longPressTimeout = ViewConfiguration.getLongPressTimeout();
        longPressTimeout -= delay;
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress(type);
        }
        mHandler.postDelayed(mPendingCheckForLongPress, longPressTimeout);
    }

    /**
     * Cancels the pending long-press check and ends what it started. isPrev picks the button (0
     * prev, 1 next, 2/3 volume, other values the local scan). With isAction and a device function
     * other than 7, the device gets stop message 18 after prev or 16 after next; otherwise the
     * local scan flag is cleared. It does nothing unless a check is pending.
     */
    private void removeLongPressCallback(int isPrev, boolean isAction) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (mPendingCheckForLongPress != null) {
            mHandler.removeCallbacks(mPendingCheckForLongPress);
            mPendingCheckForLongPress = null;

            switch (isPrev) {
                case 0:
                    if (isAction) {
                        if (btControllerService != null
                                && btControllerService.getConnectedDeviceInfo() != null && btControllerService
                                .getConnectedDeviceInfo().getCurrentFunctionMajorType() != 7) {
                            btControllerService.SendMessage(btControllerService
                                            .getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                    18);
                        } else {
                            MediaPlayService.setIsMediaPlayerScanning(false);
                        }
                    } else {
                        MediaPlayService.setIsMediaPlayerScanning(false);
                    }
                    break;
                case 1:
                    if (isAction) {
                        if (btControllerService != null
                                && btControllerService.getConnectedDeviceInfo() != null && btControllerService
                                .getConnectedDeviceInfo().getCurrentFunctionMajorType() != 7) {
                            btControllerService.SendMessage(btControllerService
                                            .getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                    16);
                        } else {
                            MediaPlayService.setIsMediaPlayerScanning(false);
                        }
                    } else {
                        MediaPlayService.setIsMediaPlayerScanning(false);
                    }
                    break;
                case 2:
                case 3:
                    if (btControllerService != null
                            && btControllerService.getConnectedDeviceInfo() != null) {
                        // Clearing this flag ends the loop in DeviceVolumeFastMove.
                        btControllerService.getConnectedDeviceInfo().setVolumeFastMoving(false);
                    }
                    break;
                default:
                    MediaPlayService.setIsMediaPlayerScanning(false);
                    break;
            }

            // All four buttons are deselected, whichever one was pressed.
            mPrevButton.setSelected(false);
            mNextButton.setSelected(false);
            mVolumePlusButton.setSelected(false);
            mVolumeMinusButton.setSelected(false);
        }
    }

    /**
     * Starts the held action for a button. Prev and next send device messages 17 and 15 (ended by
     * 18 and 16 in removeLongPressCallback) and turn on radio auto tuning, or start a local
     * MediaPlayerScan. Volume starts DeviceVolumeFastMove only with a device. It returns true on
     * every path.
     */
    public boolean performLongClick(int type) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        switch (type) {
            case 0:
                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null
                        && btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 7) {
                    btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo()
                            .getCurrentFunctionMajorType(), 17);

                    if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == -127 ||
                            btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == -126) {
                        btControllerService.getConnectedDeviceInfo().setRadioAutoTunning(true);
                    }

                } else {
                    Thread scanning = new Thread(new MediaPlayerScan(0));
                    scanning.start();
                }
                break;
            case 1:
                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null
                        && btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 7) {
                    btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo()
                            .getCurrentFunctionMajorType(), 15);

                    if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == -127 ||
                            btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == -126) {
                        btControllerService.getConnectedDeviceInfo().setRadioAutoTunning(true);
                    }

                } else {
                    Thread scanning = new Thread(new MediaPlayerScan(1));
                    scanning.start();
                }
                break;
            case 2:
            case 3:
                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                    Thread thread = new Thread(new DeviceVolumeFastMove(type));
                    thread.start();
                }
                break;
        }
        BTLogcat.getInstance().Log(1, "prev long click");
        return true;
    }

    /**
     * Shows the function name and its icon and decides whether the function picker is clickable.
     * The icon is found by the index's position in Define.FUNCTION_INDEX_SEQUENCE: a match at
     * position 3 uses FUNCTION_ICON_SEQUENCE[3]. Type -61 without a match gets the HDMI icon.
     */
    public void updateFunctionName(String name) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        mPanelFunctionNameView.setText(name);
        mPanelFunctionIconView.setSelected(true);
        if (btControllerService != null
                && btControllerService.getConnectedDeviceInfo() != null ) {
            mPanelFunctionSelectLayout.setOnClickListener(mPanelFunctionSelectListener);
            int index = -1;

            for (int i = 0; i < Define.FUNCTION_INDEX_SEQUENCE.length; i++) {
                if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex() ==
                        Define.FUNCTION_INDEX_SEQUENCE[i]) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                mPanelFunctionIconView.setImageResource(Define.FUNCTION_ICON_SEQUENCE[index]);
            } else {
                if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() ==
                        -61) {
                    mPanelFunctionIconView.setImageResource(R.drawable.ic_global_drawer_hdmi);
                }
            }

            // The picker is switched off while TWS is on, a recording runs or a copy runs, so the
            // function cannot change during them.
            if (btControllerService.getConnectedDeviceInfo().isTwsOn() ||
                    btControllerService.getConnectedDeviceInfo().isRecording() ||
                    btControllerService.getConnectedDeviceInfo().isFileCopying()) {
                mPanelFunctionSelectLayout.setOnClickListener(null);
            }
        } else {
            // Without a device the picker is not clickable and the mobile icon is shown.
            mPanelFunctionSelectLayout.setOnClickListener(null);
            mPanelFunctionIconView.setImageResource(R.drawable.ic_global_drawer_mobile);
        }
    }

    /**
     * Sends the play-state broadcast with id, artist, album, title, playing flag, duration and
     * position of the current track. Without a service, track or activity nothing is sent.
     */
    private void bluetoothNotifyChange(String what) {
        Intent intent = new Intent(what);
        MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
        if (mediaPlayService != null && MediaPlayService.getCurrentTrack() != null &&
                mActivityReference != null && mActivityReference.get() != null) {
            intent.putExtra("id", Long.valueOf(MediaPlayService.getCurrentTrack().getMediaId()));
            intent.putExtra("artist", MediaPlayService.getCurrentTrack().getArtist());
            intent.putExtra("album", MediaPlayService.getCurrentTrack().getAlbumTitle());
            intent.putExtra("track", MediaPlayService.getCurrentTrack().getTitle());
            intent.putExtra("playing", mediaPlayService.isPlaying());
            intent.putExtra("duration", MediaPlayService.getCurrentTrack().getDuration());
            intent.putExtra("position", MediaPlayService.getCurrentPosition());
            mActivityReference.get().sendBroadcast(intent);
        }
    }

    /**
     * Pauses the local player for an outside request. Unlike the button, the service is recorded
     * even when it was not playing, so the next performPlayEvent resumes instead of restarting. No
     * device message is sent.
     */
    public void performPauseEvent() {
        BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
        BTLogcat.getInstance().PlayStatusLog(0, "PlaybackFragment : performPauseEvent()");
        BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");

        MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();

        if (mediaPlayService != null) {
            if (mediaPlayService.isPlaying()) {
                boolean pauseResult = mediaPlayService.pause();
                if (pauseResult) {
                    mLastPausedService = new WeakReference<MediaPlayService>(mediaPlayService);
                }
            } else {
                mLastPausedService = new WeakReference<MediaPlayService>(mediaPlayService);
            }
        }
    }

    /**
     * Applies the same resume-or-play rule as the play button, and does nothing while already
     * playing.
     */
    public void performPlayEvent() {
        BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
        BTLogcat.getInstance().PlayStatusLog(0, "PlaybackFragment : performPlayEvent()");
        BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");

        MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
        if (mediaPlayService != null && !mediaPlayService.isPlaying()) {
            if (mLastPausedService != null) {
                if (mLastPausedService.get() == mediaPlayService) {
                    mediaPlayService.resume();
                } else {
                    mediaPlayService.play();
                }
            } else {
                mediaPlayService.play();
            }
        }
    }

    public void performNextEvent() {
        BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
        BTLogcat.getInstance().PlayStatusLog(0, "PlaybackFragment : performNextEvent()");
        BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");

        MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
        if (mediaPlayService != null) {
            // At the end of the list playNext returns false and playback is stopped, like a tap on
            // next.
            boolean next = mediaPlayService.playNext(true);
            if (!next) {
                mediaPlayService.stop();
            }
        }
    }

    public void performPrevEvent() {
        BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
        BTLogcat.getInstance().PlayStatusLog(0, "PlaybackFragment : performPrevEvent()");
        BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");

        MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
        if (mediaPlayService != null) {
            mediaPlayService.playPrevious();
        }
    }

    /**
     * The start text is shown only for function type 16.
     */
    private void displayRecordingCDstartUI() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null
                && btControllerService.getConnectedDeviceInfo() != null) {
            if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() ==
                    16) {
                mRecStatusTextView.setText(getString(R.string.cd_recording_start_text));
                mRecStatusLayout.setVisibility(View.VISIBLE);
                mRecStatusTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the sound capsule button only for function index 0, when the device supports mode 9
     * and the default language is Korean. It is enabled when the transfer maximum is above 0 and
     * the capsule state is not 2. It becomes visible only while the edit cue is selected.
     */
    public void updateSoundCapsuleButton() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null
                && btControllerService.getConnectedDeviceInfo() != null) {
            if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex() == 0) {
                String language = Locale.getDefault().getLanguage();
                if (btControllerService.getConnectedDeviceInfo().getSupportMode(9)
                        && language.equalsIgnoreCase(Locale.KOREAN.getLanguage())) {
                    if (mPlaybackEditCueButton.isSelected()) {
                        mSoundCapsuleButton.setVisibility(View.VISIBLE);
                    }
                    if (btControllerService.getConnectedDeviceInfo().getSoundCapsuleTransferMaxSize() > 0
                            && btControllerService.getConnectedDeviceInfo().getSoundCapsuleState() != 2) {
                        mSoundCapsuleButton.setEnabled(true);
                    } else {
                        mSoundCapsuleButton.setEnabled(false);
                    }
                } else {
                    mSoundCapsuleButton.setVisibility(View.GONE);
                }
            } else {
                mSoundCapsuleButton.setVisibility(View.GONE);
            }
        } else {
            mSoundCapsuleButton.setVisibility(View.GONE);
        }
    }

    /**
     * Second step of sharing: once the profile arrives, posts the captured artist and title as a
     * status and reports the result through SocialMessageListener.
     */
    public class ProfileDataListener implements  SocialAuthListener<Profile> {
        @Override
        public void onExecute(String providerName, Profile profile) {
            String msg = getResources().getString(R.string.share_succeeded_posting,
                    mSelectedArtistForSNS, mSelectedTitleForSNS);
            mSocialAuthAdapter.updateStatus(msg, new SocialMessageListener(), false);
        }

        @Override
        public void onError(final SocialAuthError socialAuthError) {
            // The toast is posted to the main looper, so it is shown on the UI thread whatever
            // thread reports the error.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String providerName;
                    // The network name comes from the inner exception text: one containing the
                    // TWITTER host name gives the twitter string, anything else the facebook
                    // string. The first letter is upper-cased, so "abc" becomes "Abc".
                    if (socialAuthError.getInnerException() != null
                            && socialAuthError.getInnerException().toString().contains("twitter.com")) {
                        providerName = getString(R.string.twitter);
                        providerName = Character.toUpperCase(providerName.charAt(0)) +
                                providerName.substring(1);
                    } else {
                        providerName = getString(R.string.facebook);
                        providerName = Character.toUpperCase(providerName.charAt(0)) +
                                providerName.substring(1);
                    }
                    String msg = getResources().getString(R.string.share_failed_posting, providerName);
                    showToastMessage(msg);
                }
            });
        }
    }

    /**
     * First step of sharing: handles the login dialog's outcome. Cancel and back do nothing.
     */
    public class SocialResponseListener implements DialogListener {
        @Override
        public void onComplete(Bundle bundle) {
            // A login started from settings only reports the provider by broadcast; otherwise the
            // profile fetch starts the post.
            if (mShareLoginFromSetting) {
                Intent mIntent = new Intent("com.lge.media.lgbluetoothremote2015.settings.service_sns");
                mIntent.putExtra("provider", bundle.getString("provider"));
                ((MediaActivity) mActivityReference.get()).sendBroadcast(mIntent);
            } else {
                mSocialAuthAdapter.getUserProfileAsync(new ProfileDataListener());
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onBack() {
        }

        @Override
        public void onError(final SocialAuthError socialAuthError) {
            socialAuthError.printStackTrace();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String providerName;
                    if (socialAuthError.getInnerException() != null
                            && socialAuthError.getInnerException().toString().contains("twitter.com")) {
                        providerName = getString(R.string.twitter);
                        providerName = Character.toUpperCase(providerName.charAt(0))
                                + providerName.substring(1);
                    } else {
                        providerName = getString(R.string.facebook);
                        providerName = Character.toUpperCase(providerName.charAt(0))
                                + providerName.substring(1);
                    }
                    String msg = getResources().getString(R.string.share_failed_posting, providerName);
                    showToastMessage(msg);
                }
            });

        }
    }

    /**
     * Last step of sharing: turns the post's HTTP status into a toast. 200, 201 and 204 count as
     * posted, anything else as failed. Nothing is shown once the fragment is no longer added.
     */
    private class SocialMessageListener implements SocialAuthListener<Integer> {

        @Override
        public void onExecute(String providerName, Integer statusCode) {
            if (isAdded()) {
                String msg;
                String tempProviderName;
                tempProviderName = providerName;
                // The capitalized provider name is mapped to a display name when it matches one of
                // the unique names; otherwise the raw name is used.
                providerName = Character.toUpperCase(providerName.charAt(0)) +
                        providerName.substring(1);
                if (providerName.equalsIgnoreCase(getResources().getString(R.string.facebook_unique_name))) {
                    providerName = getResources().getString(R.string.facebook);
                } else if (providerName.equalsIgnoreCase(getResources().getString(R.string.twitter_unique_name))) {
                    providerName = getResources().getString(R.string.twitter);
                } else {
                    providerName = tempProviderName;
                }
                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        msg = getResources().getString(R.string.share_msg_posted, providerName);
                        break;
                    default:
                        msg = getResources().getString(R.string.share_failed_posting, providerName);
                        break;
                }
                showToastMessage(msg);
            }
        }

        @Override
        public void onError(final SocialAuthError socialAuthError) {
            socialAuthError.printStackTrace();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String providerName;
                    if (socialAuthError.getInnerException() != null
                            && socialAuthError.getInnerException().toString().contains("twitter.com")) {
                        providerName = getString(R.string.twitter);
                        providerName = Character.toUpperCase(providerName.charAt(0)) +
                                providerName.substring(1);
                    } else {
                        providerName = getString(R.string.facebook);
                        providerName = Character.toUpperCase(providerName.charAt(0)) +
                                providerName.substring(1);
                    }
                    String msg = getResources().getString(R.string.share_failed_posting, providerName);
                    showToastMessage(msg);
                }
            });
        }
    }

	/**
	 * Follows the panel. Collapse and expand redraw the heads and run a one-shot runnable, which
	 * is cleared after one run; hiding the panel hides the fragment's view.
	 */
	private class PanelSlideListener extends SlidingUpPanelLayout.SimplePanelSlideListener {
        private Runnable mCollapsedRunnable = null;
        private Runnable mExpandedRunnable = null;
        
		private void setCollapsedRunnable(Runnable r) {
			mCollapsedRunnable = r;
		}
		
		private void setExpandedRunnable(Runnable r) {
			mExpandedRunnable = r;
		}
		
        @Override
        public void onPanelCollapsed(View view) {
    		MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
    		// The mini control icon is redrawn from the player, since it may have changed while
    		// the panel was open. Function index 2 overrides it with the combined icon.
    		if(mediaPlayService != null && mediaPlayService.isPlaying()){
				mPanelControlButton.setImageResource(R.drawable.global_mini_player_pause);	
    		}else{
				mPanelControlButton.setImageResource(R.drawable.global_mini_player_play);
    		}

    		final BTControllerService btControllerService = MediaActivity.getBtControllerService();
        	if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
        		if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex() == 2) {
    				mPanelControlButton.setImageResource(R.drawable.global_mini_player_playpause);
        		}
        	}
            showExpandPanelControl(false);        	
        	// Clearing after running keeps a navigation request from firing again on a later
        	// collapse.
        	if (mCollapsedRunnable != null) {
        		mCollapsedRunnable.run();
        		mCollapsedRunnable = null;
        	}
        }

        @Override
        public void onPanelExpanded(View view) {
            showExpandPanelControl(true);
        	if (mExpandedRunnable != null) {
        		mExpandedRunnable.run();
        		mExpandedRunnable = null;
        	}
        }

        @Override
        public void onPanelHidden(View view) {   
            // Hides the fragment's root view once the panel is hidden.
            getView().setVisibility(View.GONE);        	
        }
    }
    
	/**
	 * Steps the device volume every 300 ms while a volume button is held. The loop runs until
	 * removeLongPressCallback clears the fast-moving flag. The controller is read once, when the
	 * runnable is built.
	 */
	class DeviceVolumeFastMove implements Runnable{
		private int mVolumeMoveType;
		/**
		 * Captured when the runnable is constructed, so the loop keeps using this instance even if
		 * the activity's controller changes later.
		 */
		final BTControllerService btControllerService = MediaActivity.getBtControllerService();
		
		public DeviceVolumeFastMove(int volumeMoveType){
			mVolumeMoveType = volumeMoveType;
		}

		@Override
		public void run() {
			int changeVolumeValue = 1;
			try {
				// Volume step depends on the device's maximum volume (40/100)
				switch (btControllerService.getConnectedDeviceInfo().getMaxVolume()) {
				case 100:
					// With a maximum of 100 the step is 4, so a volume of 60 goes 64, 68 and so
					// on, about 13 units a second at one step per 300 ms.
					changeVolumeValue = 4;
					break;
				case 40:
					changeVolumeValue = 1;
					break;
				default:
					changeVolumeValue = 1;
					break;
				}

				final MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
				// The start flag lets only one loop run; a thread that finds it already set skips
				// the loop.
				if (!btControllerService.getConnectedDeviceInfo().isStartVolumeFastMoving()) {
					btControllerService.getConnectedDeviceInfo().setStartVolumeFastMoving(true);
					btControllerService.getConnectedDeviceInfo().setVolumeFastMoving(true);
					int targetVolume;

					while (btControllerService.getConnectedDeviceInfo().isVolumeFastMoving()) {
						switch (mVolumeMoveType) {
						case 2:
							// While muted, each pass sends a mute request instead of stepping the
							// volume.
							if (MediaPlayService.isMute()) {
								mediaPlayService.requestMute();
							} else {
								// Volume DOWN, not below 0
								targetVolume = btControllerService.getConnectedDeviceInfo().getVolume() - changeVolumeValue;
								// Example: volume 3 with step 4 gives -1, which is sent as 0.
								targetVolume = (targetVolume <= 0) ? 0 : targetVolume;
								mediaPlayService.setVolume(targetVolume);
							}
							break;
							
						case 3:
							if (MediaPlayService.isMute()) {
								mediaPlayService.requestMute();
							} else {
								// Volume UP, not above the device's maximum
								targetVolume = btControllerService.getConnectedDeviceInfo().getVolume() + changeVolumeValue;
								// Example: volume 38 with step 4 and a maximum of 40 gives 42,
								// which is sent as 40.
								targetVolume = (targetVolume >= btControllerService.getConnectedDeviceInfo().getMaxVolume()) ? btControllerService.getConnectedDeviceInfo().getMaxVolume() : targetVolume;
								mediaPlayService.setVolume(targetVolume);
							}
							break;
						}
						Thread.sleep(300);
					}
				}
				// Runs after the loop ends, so a later press can start a new loop.
				btControllerService.getConnectedDeviceInfo().setStartVolumeFastMoving(false);

			} catch (Exception e) {
				// Any failure, such as a lost connection or an interrupted sleep, clears both
				// flags, so a later press can start again.
				if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
					btControllerService.getConnectedDeviceInfo().setStartVolumeFastMoving(false);
					btControllerService.getConnectedDeviceInfo().setVolumeFastMoving(false);
				}
			}
		}
		
	}

	/**
	 * Moves the seek bar and time label to a scan position; MediaPlayerScan runs it on the UI
	 * thread.
	 */
	private class UpdateMediaPlayerScanUI implements Runnable {
		private long mSeekTime;
		public UpdateMediaPlayerScanUI(long seekTime){
			mSeekTime = seekTime;
		}

		@Override
		public void run() {
			mSeekBar.setProgress((int)mSeekTime);
			mCurrentTimeView.setText(Utils.toTimedString(mSeekTime));
		}
	}
	
	/**
	 * Seeks the local player by 4000 ms every 300 ms while a prev or next button is held, about 13
	 * s of audio per second. Type 0 goes back, 1 forward. removeLongPressCallback ends it by
	 * clearing the scanning flag.
	 */
	class MediaPlayerScan implements Runnable{
		private int mScanType;
		public MediaPlayerScan(int scanType){
			mScanType = scanType;
		}

		@Override
		public void run() {
			long seekTime = 4000;
			final MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
			// The start flag keeps a second long press from starting a parallel scan; it is
			// cleared when this scan ends.
			if(!MediaPlayService.isIsMediaPlayerStartScan()){
				MediaPlayService.setIsMediaPlayerStartScan(true);
				MediaPlayService.setIsMediaPlayerScanning(true);
				long targetTime;
				
				while(MediaPlayService.isIsMediaPlayerScanning()){
					switch(mScanType){
						case 0:
							targetTime = MediaPlayService.getCurrentPosition() - seekTime;
							// Rewinding stops at the start: a position of 3000 gives -1000, which
							// seeks to 0.
							targetTime = (targetTime <= 0)?0:targetTime;
							mediaPlayService.seek(targetTime);
							if((mActivityReference != null) && (mActivityReference.get() != null)){
								((MediaActivity)mActivityReference.get()).runOnUiThread(new UpdateMediaPlayerScanUI(targetTime));
							}
							break;
						case 1:
							targetTime = MediaPlayService.getCurrentPosition() + seekTime;
							// Forward scanning stays inside the track. A step past its duration
							// moves to the next track, or stops at the end of the list, and the
							// loop keeps going until the flag is cleared.
							if (targetTime <= MediaPlayService.getCurrentTrack().getDuration()) {
								mediaPlayService.seek(targetTime);
								if((mActivityReference != null) && (mActivityReference.get() != null)){
									((MediaActivity)mActivityReference.get()).runOnUiThread(new UpdateMediaPlayerScanUI(targetTime));
								}
							} else {
								// Past the end of the track: move on, or stop if there is no next track
								if(!mediaPlayService.playNext(true)){
									mediaPlayService.stop();
								}
							}
							break;
					}
					
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				MediaPlayService.setIsMediaPlayerStartScan(false);
			}
		}
	}

}
