package com.lge.media.lgbluetoothremote2015.playback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseHelper;
import java.lang.ref.WeakReference;
import org.brickred.socialauth.android.SocialAuthAdapter;

public class PlaybackFragment extends MediaFragment {

    private static final String AVRCP_PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
    private static final String STATE_CURRENT_TRACK = "playback_fragment_current_track";

    /**
     * Shared by every instance: each new fragment starts from whatever state was last stored here,
     * and null means no state is applied.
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
    private ImageButton mPlaybackEditCueButton;

    // UI - docked at the bottom
    private LinearLayout mCollapsedHead;
    private TextView mPanelTitleView;
    private LinearLayout mPanelFunctionSelectLayout;
    private ImageView mPanelFunctionIconView;
    private TextView mPanelFunctionNameView;
    private ImageButton mPanelControlButton;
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
    private ScrollView mLyricsScroll;
    private TextView mCenterLyricsView;

    private DatabaseHelper mDatabaseHelper;

    /**
     * Held weakly so the fragment does not keep the service alive. It is compared by identity so
     * that only the same instance that paused is resumed.
     */
    private WeakReference<MediaPlayService> mLastPausedService = null;
    private Track mLastPlayedTrack = null;

    /**
     * Only the latest error toast is kept, so it can be cancelled before a new one is shown.
     */
    private Toast mErrorToast = null;

    private int mTouchSlop;
    /**
     * These fields are shared by all four touch listeners, and each ACTION_DOWN overwrites them
     * with the new press origin.
     */
    private float mLastMotionX = 0;
    private float mLastMotionY = 0;
    /**
     * Reset on every ACTION_DOWN and set only by CheckForLongPress. ACTION_UP reads it to tell a
     * long press from a tap.
     */
    private boolean mHasPerformedLongPress;
    private CheckForLongPress mPendingCheckForLongPress;

    public PlaybackFragment() {
        // setInitialSavedState only takes effect before the fragment is added, so the static state
        // is applied here in the constructor.
        setInitialSavedState(mSavedState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final ViewConfiguration configuration = ViewConfiguration.get(activity);
        // Slop is scaled for the device's density; the touch listeners cancel a pending long press
        // once a finger moves this many pixels on either axis.
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // OpenHelperManager hands out one shared, reference-counted helper, and each getHelper
        // call has to be balanced by a releaseHelper call.
        mDatabaseHelper = OpenHelperManager.getHelper(mActivityReference.get(), DatabaseHelper.class);
    }

    private static String mSelectedTitleForSNS = null;
    private static String mSelectedArtistForSNS = null;
    public static boolean mShareLoginFromSetting = false;
    public SocialAuthAdapter mSocialAuthAdapter;

    /**
     * Posted on ACTION_DOWN. mType names the button: 0 is previous, 1 next, 2 volume down and 3
     * volume up. The press counts as a long press only when performLongClick reports it handled.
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
     * Seeks only when the thumb is released, so dragging does not issue one seek per step. Without
     * a player the thumb moves, but no seek happens and the time label is left unchanged.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            MediaPlayService player = MediaActivity.getMediaPlayService();
            if (player != null) {
                // Progress uses the same unit as the track duration, because the playing callback
                // compares the two directly.
                long progress = seekBar.getProgress();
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
     * Toggles play and pause. After a successful pause the service is remembered. The next tap
     * resumes only if the current service is that same instance; otherwise, or if nothing was
     * paused, playback starts with play().
     */
    private View.OnClickListener mPlaybackButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BTControllerService btControllerService = MediaActivity
                    .getBtControllerService();

            MediaPlayService mediaPlayService = MediaActivity
                    .getMediaPlayService();

            if (mediaPlayService.isPlaying()) {
                // The paused service is recorded only if pause() succeeded, so a failed pause
                // cannot later lead to resume().
                if (mediaPlayService.pause()) {
                    mLastPausedService = new WeakReference<MediaPlayService>(
                            mediaPlayService);

                    if (btControllerService != null
                            && btControllerService.getConnectedDeviceInfo() != null) {
                        // The connected device is told only when its current function major type
                        // is 7. Pause sends 11 and play or resume sends 10.
                        if (btControllerService.getConnectedDeviceInfo()
                                .getCurrentFunctionMajorType() == 7)
                            btControllerService.SendMessage(7, 11);
                    }
                }
            } else {
                if (mLastPausedService != null) {
                    // A cleared weak reference or a different service instance falls through to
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

    private View.OnClickListener mPanelFunctionSelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            PlaybackFunctionSelectDialog dialogFragment = PlaybackFunctionSelectDialog
                    .newInstance();
            // Request code 118 identifies the dialog's result when it is delivered back to this
            // fragment as the target.
            dialogFragment.setTargetFragment(PlaybackFragment.this, 118);
            dialogFragment.show(((MediaActivity) mActivityReference.get())
                            .getSupportFragmentManager(),
                    "playback_function_select_dialog");
        }
    };

    /**
     * Player callbacks may arrive off the UI thread, so every view update is posted with
     * runOnUiThread. Updates are dropped when the activity is gone. The local player drives the
     * seek bar and play-state notifications only when there is no controller, no connected device,
     * or the device's major type is 7.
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
                                // Track info is shown whatever the device mode; only the
                                // notification depends on the mode.
                                setTrackInfo(track);
                                if (btControllerService == null
                                        || btControllerService
                                        .getConnectedDeviceInfo() == null
                                        || btControllerService
                                        .getConnectedDeviceInfo()
                                        .getCurrentFunctionMajorType() == 7) {
                                    // This action string is passed on only when the local player
                                    // owns playback.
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
                                    // Progress past the current track's duration is ignored, so
                                    // the bar and label never show a position beyond the end.
                                    if (currentProgress <= MediaPlayService
                                            .getCurrentTrack().getDuration()) {
                                        mSeekBar.setProgress((int) currentProgress);
                                        mCurrentTimeView
                                                .setText((Utils
                                                        .toTimedString(currentProgress)));
                                    }
                                }
                                // The play/pause button is updated in every mode, even when the
                                // seek bar is not.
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
                                    // A stop resets the position to the start, but only when the
                                    // local player owns playback.
                                    mSeekBar.setProgress(0);
                                    mCurrentTimeView
                                            .setText(Utils.toTimedString(0L));
                                }
                                changePlayPauseState(false);

                                // playback stopped because of an error
                                if (_reason == 7) {

                                    // The application context is used so the toast holds no
                                    // reference to the activity.
                                    Context context = ((MediaActivity) mActivityReference
                                            .get()).getApplicationContext();

                                    String message = context
                                            .getResources()
                                            .getString(
                                                    R.string.media_playback_error);
                                    // The previous toast is cancelled so repeated errors do not
                                    // queue a backlog of toasts.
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
                                // The icon follows the service's global mute flag rather than
                                // anything passed with the callback.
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

    private PanelSlideListener mPanelSlideListener = new PanelSlideListener();

    /**
     * The handler is bound to the looper of the thread that constructs the fragment.
     */
    private Handler mHandler = new Handler();

    /**
     * Always returns true, consuming every event, so the button's own click handling never runs. A
     * tap skips back when released; a press held long enough is handed to CheckForLongPress with
     * type 0.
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
                    postCheckForLongClick(-100, 0);

                    mPrevButton.setSelected(true);

                    break;
                case MotionEvent.ACTION_MOVE:
                    final float x = ev.getX();
                    final float y = ev.getY();
                    final int deltaX = Math.abs((int) (mLastMotionX - x));
                    final int deltaY = Math.abs((int) (mLastMotionY - y));
                    // Moving beyond the slop on either axis cancels the pending long press.
                    // Dragging a finger off the button therefore does not start a long press.
                    if (deltaX >= mTouchSlop || deltaY >= mTouchSlop) {
                        removeLongPressCallback(0, true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    removeLongPressCallback(0, true);

                    break;
                case MotionEvent.ACTION_UP:
                    // When the long press has already fired, release only ends it and no skip
                    // happens.
                    if (mHasPerformedLongPress) {
                        // This is a long click.  Remove the callback
                        BTLogcat.getInstance().Log(1, "prev long click off");
                        removeLongPressCallback(0, true);
                    } else {
                        // This is a tap, so remove the longpress check
                        removeLongPressCallback(0, false);
                        BTLogcat.getInstance().Log(1, "prev short click");
                        final MediaPlayService mediaPlayService = MediaActivity
                                .getMediaPlayService();
                        BTControllerService btControllerService = MediaActivity
                                .getBtControllerService();

                        // Skipping still happens when no controller or device is connected; only
                        // the radio step is skipped.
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
     * Same gesture handling as the previous button, with long-press type 1.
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
                            // When playNext reports no next track, playback is stopped rather than
                            // left on the current track.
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
     * A tap lowers the device volume by one step. The value is read from the connected device's
     * info and clamped at 0: at volume 0, 0 - 1 = -1 and 0 is sent. While muted, a tap asks the
     * service to toggle mute instead of changing the level. With no connected device a tap does
     * nothing. The long-press type is 2.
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
                            // Mute is checked first, so a muted tap only toggles mute and leaves
                            // the volume step untouched.
                            if (MediaPlayService.isMute()) {
                                mediaPlayService.requestMute();
                            } else {
                                int vol = btControllerService
                                        .getConnectedDeviceInfo().getVolume() - 1;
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
     * Mirrors the decrease listener with long-press type 3. The volume is clamped at the device's
     * reported maximum.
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
                                // For example, with volume 15 and a maximum of 15, the sum 16
                                // exceeds the maximum, so 15 is sent.
                                int vol = btControllerService
                                        .getConnectedDeviceInfo().getVolume() + 1;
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

}
