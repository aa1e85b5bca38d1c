/*
 * Runs a two-deck mixing screen for a connected Bluetooth audio device. The left deck plays either
 * the phone's own MediaPlayService or the device's current function, and the right deck always
 * addresses major type 65. Almost every control builds a command through
 * BTControllerService.SendMessage. The screen is repainted from the state held by
 * getConnectedDeviceInfo() whenever mHandler receives a device message, through setFunctionUI,
 * updateDjView, updateRecordingView and updateContentSharingView. onResume makes mHandler the
 * current Bluetooth handler and asks the device for fresh state, and onDetach hands the handler
 * back and may switch mixing off. A two-page coach-mark tutorial is laid out on global layout
 * passes until the user taps through it.
 */
package com.lge.media.lgbluetoothremote2015.device.djmode;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.MusicLibraryActivityLandscape;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.coachmark.CoachItem;
import com.lge.media.lgbluetoothremote2015.coachmark.CoachMarkView;
import com.lge.media.lgbluetoothremote2015.device.audiolist.DeviceAudioListActivityLandscape;
import com.lge.media.lgbluetoothremote2015.device.folderlist.DeviceFolderListActivityLandscape;
import com.lge.media.lgbluetoothremote2015.device.folderlist.DeviceUsb2FolderListActivity;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiccover.ILayoutCoachMarkView;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackStatusChangeListener;
import com.lge.media.lgbluetoothremote2015.widget.RotaryKnobView;
import com.lge.media.lgbluetoothremote2015.widget.VerticalSeekBar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DjModeMixOnFragment extends MediaFragment {

    public static final String TAG = "DjModeMixOnFragment";

    /**
     * Bundle key under which onSaveInstanceState stores the player's current Track; onCreateView
     * reads it back after recreation and shows it through setTrackInfo.
     */
    private static final String STATE_CURRENT_TRACK = "playback_fragment_current_track";

    /**
     * Action of the broadcast built by bluetoothNotifyChange; the playback callbacks send it only
     * while the device's current function major type is 7.
     */
    private static final String AVRCP_PLAYSTATE_CHANGED = "com.android.music.playstatechanged";

    /**
     * Set when the user picks a different function in the select-function dialog. Case 62 of
     * mHandler clears it once the device reports that function and its storage state lets the
     * loading dialog close.
     */
    private boolean isSelectedFunction = false;

    /**
     * Function the user asked for. onCreate seeds it with the current function index, but
     * onActivityResult overwrites it with a major type before isSelectedFunction becomes true. So
     * case 62 only compares major types, and case 77 resends this value as the pending
     * function-change command.
     */
    private int mSelectedFunction = 0;

    /**
     * Remembers which MediaPlayService instance a play button paused, so the next tap resumes that
     * same instance instead of starting over. It is held weakly, so the fragment does not keep the
     * service alive.
     */
    private WeakReference<MediaPlayService> mLastPausedService = null;

    /**
     * Last track shown on the left deck. It is seeded from the "track_key" argument, replaced by
     * setTrackInfo, and reused by setFunctionUI when major type 7 is active.
     */
    private Track mLastPlayedTrack = null;

    /**
     * Kept so that a new playback-error toast cancels the one still showing instead of queueing
     * behind it.
     */
    private Toast mErrorToast = null;

    private LinearLayout mMainLayout;

    /**
     * Container for the stop and pause buttons. It replaces mRecButton while recording state is 1
     * or 254, and is hidden at creation and by clearRecordingView.
     */
    private LinearLayout mRecStartButtonLayout;

    private Button mFlangerButton;
    private Button mPhaserButton;
    private Button mChorusButton;
    private Button mDelayButton;
    private Button mSyncButton;
    private Button mRecButton;
    private Button mRecStopButton;
    private Button mRecPauseButton;
    private Button mCloseButton;

    private Button mSound1Button;
    private Button mSound2Button;
    private Button mSound3Button;
    private Button mSound4Button;
    private Button mSound5Button;
    private Button mSound6Button;
    private Button mDirectContentSharingButton;

    private TextView mClubModeText;
    private TextView mFootballModeText;
    private TextView mRecStatusText;

    private SeekBar mDjEffectSeekBar;
    private SeekBar mCrossFadeSeekBar;

    private Button mLeftPlayButton;
    private Button mLeftMusicAddButton;
    private TextView mLeftTitle;
    private TextView mLeftSubTitle;

    private TextView mLeftTempoText;
    private VerticalSeekBar mLeftTempoSeekBar;

    private Button mRightPlayButton;
    private Button mRightMusicAddButton;
    private TextView mRightTitle;
    private TextView mRightSubTitle;

    private TextView mRightTempoText;
    private VerticalSeekBar mRightTempoSeekBar;

    private RotaryKnobView mLeftCenter;
    private RotaryKnobView mRightCenter;

    private LinearLayout mDjProLayout;
    private LinearLayout mDjEffectLayout;
    private SlidingUpPanelLayout mSlidingUpBottomPanelLayout;
    private SlidingUpPanelLayout mSlidingUpTopPanelLayout;
    private Button mSlidingUpBottomDragButton;
    private Button mSlidingUpTopDragButton;
    private Button mVolUpButton;
    private Button mVolDownButton;
    private TextView mVolText;

    /**
     * Read from the "tutorial_dj_mix_on_off" preference in onCreateView; cleared, together with
     * the preference, once the user taps past the last coach page.
     */
    private boolean mCoachMarkEnabled;
    /**
     * One layout callback per tutorial page; mCurrentCoachMarkPage indexes into it, and
     * invalidateCoachView runs the matching entry or tears the coach view down when the index runs
     * past the end.
     */
    private List<ILayoutCoachMarkView> mLayoutCoachMarkViewCallbacks;
    private CoachMarkView mCoachMarkView;
    private int mCurrentCoachMarkPage;
    /**
     * Registered on the root view in onCreateView and removed in onDestroyView, so each layout
     * pass can re-place the coach marks at the targets' current window positions.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    /**
     * Stores the track under "track_key", which onCreate reads back unconditionally, so the
     * fragment must be built through this method or given that argument.
     */
    public static DjModeMixOnFragment newInstance(Track track) {
        final DjModeMixOnFragment f = new DjModeMixOnFragment();
        final Bundle args = new Bundle();
        args.putParcelable("track_key", track);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Shown again by setFunctionUI when major type 7 is active and no newer track has arrived
        // through the playback listener.
        mLastPlayedTrack = args.getParcelable("track_key");

        // mSelectedFunction keeps its default 0 when no device is connected at creation time.
        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {
            mSelectedFunction = btService.getConnectedDeviceInfo().getCurrentFunctionIndex();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so playback callbacks only reach the fragment
        // while it is started.
        MediaPlayService.registerPlaybackStatusChangeListener(this,
                mPlaybackStatusChangeListener);
        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {

            // Pulls the current play state and track into the view right away, because the
            // listener only reports later changes. If no player service exists yet, the
            // service.isPlaying() call inside throws, and its own catch swallows it, leaving the
            // buttons as they were.
            onReadyMediaPlayServices(MediaActivity.getMediaPlayService());
        }
    }

    @Override
    public void onStop() {
        MediaPlayService.unregisterPlaybackStatusChangeListener(this);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The track is saved only while a player service exists; otherwise the key is absent and
        // onCreateView restores nothing.
        MediaPlayService service = MediaActivity.getMediaPlayService();

        if (service != null) {
            final Track track = MediaPlayService.getCurrentTrack();
            outState.putParcelable(STATE_CURRENT_TRACK, track);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflated unconditionally so a view is always returned. Every control below is wired only
        // when a device is connected; without one the control fields stay null, and only the
        // coach-mark listener is installed.
        mMainLayout = (LinearLayout)inflater.inflate(R.layout.fragment_dj_mix_on, container, false);

        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {
            mRecStartButtonLayout = (LinearLayout)mMainLayout.findViewById(
                    R.id.dj_mix_on_rec_start_button_layout);
            // Hidden until updateRecordingStateView sees recording state 1 or 254.
            mRecStartButtonLayout.setVisibility(View.GONE);
            mFlangerButton = (Button)mMainLayout.findViewById(R.id.dj_mix_on_bt_flanger);
            // Tags 0 to 3 are the effect-mode numbers. djEffectButtonClickListener sends the tag
            // as the mode, and updateDjView selects the button whose number equals
            // getDjEffectMode().
            mFlangerButton.setTag(0);
            mFlangerButton.setOnClickListener(djEffectButtonClickListener);
            mPhaserButton = (Button)mMainLayout.findViewById(R.id.dj_mix_on_bt_phaser);
            mPhaserButton.setTag(1);
            mPhaserButton.setOnClickListener(djEffectButtonClickListener);
            mChorusButton = (Button)mMainLayout.findViewById(R.id.dj_mix_on_bt_chorus);
            mChorusButton.setTag(2);
            mChorusButton.setOnClickListener(djEffectButtonClickListener);
            mDelayButton = (Button)mMainLayout.findViewById(R.id.dj_mix_on_bt_delay);
            mDelayButton.setTag(3);
            mDelayButton.setOnClickListener(djEffectButtonClickListener);
            mSyncButton = (Button)mMainLayout.findViewById(R.id.dj_mix_on_sync_button);
            // Sends command 47 with the opposite of the button's selection: 0 while it is
            // selected, 1 otherwise. The button's own state is not changed here; updateDjView sets
            // it from isAutoSyncMode() after the device reports back.
            mSyncButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BTControllerService b = MediaActivity.getBtControllerService();
                    if (b != null && b.getConnectedDeviceInfo() != null) {
                        if (v.isSelected()) {
                            b.SendMessage(b.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                    47, 0);
                        } else {
                            b.SendMessage(b.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                    47, 1);
                        }
                    }

                }
            });
            mRecButton = (Button)mMainLayout.findViewById(R.id.dj_mix_on_rec_button);
            // Sends command 16 on major type 0 with a three-byte payload. The payload is an action
            // byte (1 here, 0 for the stop button, 2 for the pause button), then the current major
            // type, then 65. Unlike stop and pause, this tap is not gated on isRecording().
            mRecButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BTControllerService b = MediaActivity.getBtControllerService();
                    if (b != null && b.getConnectedDeviceInfo() != null) {
                        byte[] value = { 1
                                , (byte)b.getConnectedDeviceInfo().getCurrentFunctionMajorType()
                                , (byte)65
                        };
                        b.SendMessage(0, 16, 3, value);
                    }

                }
            });
            mRecStopButton = (Button)mMainLayout.findViewById(R.id.dj_mix_on_rec_stop_button);
            mRecStopButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BTControllerService b = MediaActivity.getBtControllerService();
                    if (b != null && b.getConnectedDeviceInfo() != null) {
                        // Stop is only sent while the device reports a recording in progress;
                        // otherwise the tap does nothing.
                        if (b.getConnectedDeviceInfo().isRecording()) {
                            byte[] value = { 0
                                    , (byte)b.getConnectedDeviceInfo()
                                             .getCurrentFunctionMajorType()
                                    , (byte)65
                            };
                            b.SendMessage(0, 16, 3, value);
                        }
                    }

                }
            });
            mRecPauseButton = (Button)mMainLayout.findViewById(R.id.dj_mix_on_rec_pause_button);
            mRecPauseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BTControllerService b = MediaActivity.getBtControllerService();
                    if (b != null && b.getConnectedDeviceInfo() != null) {
                        // Same payload as the stop button but with action byte 2.
                        // updateRecordingStateView swaps this button's icon between pause for
                        // state 1 and play for state 254.
                        if (b.getConnectedDeviceInfo().isRecording()) {
                            byte[] value = { 2
                                    , (byte)b.getConnectedDeviceInfo()
                                             .getCurrentFunctionMajorType()
                                    , (byte)65
                            };
                            b.SendMessage(0, 16, 3, value);
                        }
                    }

                }
            });
            mCloseButton = (Button)mMainLayout.findViewById(R.id.dj_mix_on_close_button);
            mCloseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Finishing the host activity detaches this fragment, so onDetach runs next
                    // and may send the mix-off command.
                    mActivityReference.get().finish();
                }
            });
            mSound1Button = (Button)mMainLayout.findViewById(R.id.dj_mix_on_sound1_button);
            // Pad tags 0 to 5 become single-bit masks in djProButtonClickListener; tag 3, for
            // example, is sent as 0x08.
            mSound1Button.setTag(0);
            mSound1Button.setOnClickListener(djProButtonClickListener);
            mSound2Button = (Button)mMainLayout.findViewById(R.id.dj_mix_on_sound2_button);
            mSound2Button.setTag(1);
            mSound2Button.setOnClickListener(djProButtonClickListener);
            mSound3Button = (Button)mMainLayout.findViewById(R.id.dj_mix_on_sound3_button);
            mSound3Button.setTag(2);
            mSound3Button.setOnClickListener(djProButtonClickListener);
            mSound4Button = (Button)mMainLayout.findViewById(R.id.dj_mix_on_sound4_button);
            mSound4Button.setTag(3);
            mSound4Button.setOnClickListener(djProButtonClickListener);
            mSound5Button = (Button)mMainLayout.findViewById(R.id.dj_mix_on_sound5_button);
            mSound5Button.setTag(4);
            mSound5Button.setOnClickListener(djProButtonClickListener);
            mSound6Button = (Button)mMainLayout.findViewById(R.id.dj_mix_on_sound6_button);
            mSound6Button.setTag(5);
            mSound6Button.setOnClickListener(djProButtonClickListener);
            mDirectContentSharingButton = (Button)mMainLayout.findViewById(
                    R.id.direct_contentsharing_button);
            mDirectContentSharingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDirectContentSharingDialog();
                }
            });
            mClubModeText = (TextView)mMainLayout.findViewById(R.id.dj_mix_on_dj_pro_mode_club_text);
            // Tags 0 and 1 are the pro-mode numbers that djProModeClickListener sends and that
            // updateDjView matches against getDjProMode().
            mClubModeText.setTag(0);
            mClubModeText.setOnClickListener(djProModeClickListener);
            mFootballModeText = (TextView)mMainLayout.
                    findViewById(R.id.dj_mix_on_dj_pro_mode_football_text);
            mFootballModeText.setTag(1);
            mFootballModeText.setOnClickListener(djProModeClickListener);
            mRecStatusText = (TextView)mMainLayout.findViewById(R.id.dj_mix_on_rec_status_text);
            // INVISIBLE keeps the label's space in the layout, so showing it later during a
            // recording does not shift neighbouring views.
            mRecStatusText.setVisibility(View.INVISIBLE);
            mDjEffectSeekBar = (SeekBar)mMainLayout.findViewById(R.id.dj_mix_on_effect_seekbar);
            // Effect amounts run 0 to 15. The slider starts at the stored amount of the active
            // effect only; with mode 0xFF, which updateDjView treats as no effect, the progress is
            // left at its default.
            mDjEffectSeekBar.setMax(15);
            if (btService.getConnectedDeviceInfo().getDjEffectMode() != 0xFF)
                mDjEffectSeekBar.setProgress(btService.getConnectedDeviceInfo().getDjEffectValue(
                        btService.getConnectedDeviceInfo().getDjEffectMode()));
            // Nothing is sent while dragging; the device only hears the amount once the finger
            // lifts in onStopTrackingTouch.
            mDjEffectSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    BTControllerService b = MediaActivity.getBtControllerService();
                    if (b != null && b.getConnectedDeviceInfo() != null) {
                        // The payload is the mode followed by all four effect amounts, so the
                        // device always receives the full set. The new amount goes into slot mode
                        // + 1 and the other slots are copied from stored state; with mode 2 and
                        // progress 9 it is {2, v0, v1, 9, v3}. For any other mode, such as 0xFF,
                        // slots 1 to 4 stay 0.
                        byte[] effects = new byte[5];
                        effects[0] = (byte)b.getConnectedDeviceInfo().getDjEffectMode();
                        switch (b.getConnectedDeviceInfo().getDjEffectMode()) {
                        case 0:
                            effects[1] = (byte)seekBar.getProgress();
                            effects[2] = (byte)b.getConnectedDeviceInfo().getDjEffectValue(1);
                            effects[3] = (byte)b.getConnectedDeviceInfo().getDjEffectValue(2);
                            effects[4] = (byte)b.getConnectedDeviceInfo().getDjEffectValue(3);
                            break;
                        case 1:
                            effects[1] = (byte)b.getConnectedDeviceInfo().getDjEffectValue(0);
                            effects[2] = (byte)seekBar.getProgress();
                            effects[3] = (byte)b.getConnectedDeviceInfo().getDjEffectValue(2);
                            effects[4] = (byte)b.getConnectedDeviceInfo().getDjEffectValue(3);
                            break;
                        case 2:
                            effects[1] = (byte)b.getConnectedDeviceInfo().getDjEffectValue(0);
                            effects[2] = (byte)b.getConnectedDeviceInfo().getDjEffectValue(1);
                            effects[3] = (byte)seekBar.getProgress();
                            effects[4] = (byte)b.getConnectedDeviceInfo().getDjEffectValue(3);
                            break;
                        case 3:
                            effects[1] = (byte)b.getConnectedDeviceInfo().getDjEffectValue(0);
                            effects[2] = (byte)b.getConnectedDeviceInfo().getDjEffectValue(1);
                            effects[3] = (byte)b.getConnectedDeviceInfo().getDjEffectValue(2);
                            effects[4] = (byte)seekBar.getProgress();
                            break;
                        default:
                            break;
                        }
                        b.SendMessage(b.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                42, 5, effects);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }
            });
            mCrossFadeSeekBar = (SeekBar)mMainLayout.findViewById(R.id.dj_mix_on_crossfade_seekbar);
            // Crossfade steps run 0 to 10. While dragging, each step is sent as progress + 1, so
            // the device receives 1 to 11.
            mCrossFadeSeekBar.setMax(10);
            mCrossFadeSeekBar.setProgress(btService.getConnectedDeviceInfo().getCrossfadeValue());
            mCrossFadeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    BTControllerService b = MediaActivity.getBtControllerService();
                    if (b != null && b.getConnectedDeviceInfo() != null) {
                        // Hands control back to device updates, then resends the last value sent
                        // during the drag. If nothing was sent, so the stored value is still 0xFF,
                        // the device's current crossfade value is sent instead.
                        b.getConnectedDeviceInfo().setControllingByApp(false);
                        byte value;
                        if (b.getConnectedDeviceInfo().getBeforeCrossfadeData()
                                == 0xFF) {
                            value = (byte)b.getConnectedDeviceInfo().getCrossfadeValue();
                        } else {
                            value = (byte)b.getConnectedDeviceInfo().getBeforeCrossfadeData();
                        }
                        b.SendMessage(b.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                69, value);
                        // The stop-tracking flag is set here after the final command. It is
                        // cleared again by onStartTrackingTouch, by the volume buttons and by
                        // onResume, each of which also stops the timer started on the next line.
                        b.getConnectedDeviceInfo().setNeedStopTrackingProcess(true);
                        runProgressStopTrackingProcessTimer();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    BTControllerService b = MediaActivity.getBtControllerService();
                    if (b != null && b.getConnectedDeviceInfo() != null) {
                        // Marks the device state as controlled by the app for the length of the
                        // drag, and cancels a stop-tracking timer left running by an earlier
                        // release.
                        b.getConnectedDeviceInfo().setControllingByApp(true);
                        b.getConnectedDeviceInfo().setNeedStopTrackingProcess(false);
                    }

                    stopProgressStopTrackingProcessTimer();
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    BTControllerService b = MediaActivity.getBtControllerService();
                    // Only user drags send. setProgress calls from updateDjView arrive with
                    // fromUser false and are ignored, so repainting the slider never echoes a
                    // command back. Sending also requires special feature 2.
                    if (b != null && b.getConnectedDeviceInfo() != null && fromUser) {
                        if (b.getConnectedDeviceInfo().getSupportSpecialFeature(2)) {
                            byte value = (byte)(progress + 1);
                            // Skips repeated steps. Moving from step 4 to 5 sends 6 once, and
                            // further events still at step 5 send nothing until the value changes.
                            if (progress + 1
                                    != b.getConnectedDeviceInfo().getBeforeCrossfadeData()) {
                                b.SendMessage(b.getConnectedDeviceInfo()
                                             .getCurrentFunctionMajorType(),
                                        69, value);
                                b.getConnectedDeviceInfo().setBeforeCrossfadeData(progress + 1);
                            }
                        }
                    }
                }
            });
            mVolUpButton = (Button)mMainLayout.findViewById(R.id.dj_mix_on_vol_up_button);
            mVolUpButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BTControllerService b = MediaActivity.getBtControllerService();
                    if (b != null && b.getConnectedDeviceInfo() != null) {
                        // A volume tap cancels any pending stop-tracking process from an earlier
                        // slider release before sending its command: 0 for this button, 1 for the
                        // down button.
                        b.getConnectedDeviceInfo().setNeedStopTrackingProcess(false);
                        stopProgressStopTrackingProcessTimer();
                        b.SendMessage(b.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 0);
                    }
                }
            });
            mVolDownButton = (Button)mMainLayout.findViewById(R.id.dj_mix_on_vol_down_button);
            mVolDownButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BTControllerService b = MediaActivity.getBtControllerService();
                    if (b != null && b.getConnectedDeviceInfo() != null) {
                        b.getConnectedDeviceInfo().setNeedStopTrackingProcess(false);
                        stopProgressStopTrackingProcessTimer();
                        b.SendMessage(b.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 1);
                    }
                }
            });
            mVolText = (TextView)mMainLayout.findViewById(R.id.dj_mix_on_vol_text);
            // Case 56 of mHandler rewrites this label from getVolume() whenever the device reports
            // a volume change.
            mVolText.setText("Vol\n"
                    + String.valueOf(btService.getConnectedDeviceInfo().getVolume()));
            mLeftPlayButton = (Button)mMainLayout.findViewById(R.id.dj_mix_on_left_play_button);
            mLeftPlayButton.setOnClickListener(mPlaybackButtonListener);
            mLeftMusicAddButton = (Button)mMainLayout.findViewById(
                    R.id.dj_mix_on_left_music_add_button);
            mLeftMusicAddButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Because this fragment is the dialog's target, the choice comes back to
                    // onActivityResult here with request code 114.
                    final DjModeMixOnSelectFunctionDialog dialogFragment = DjModeMixOnSelectFunctionDialog
                            .newInstance();
                    dialogFragment.setTargetFragment(DjModeMixOnFragment.this, 114);
                    dialogFragment.show(mActivityReference.get().getSupportFragmentManager(),
                            "dj_mix_on_select_function_dialog");

                }
            });
            mLeftTitle = (TextView)mMainLayout.findViewById(R.id.dj_mix_on_left_title);
            mLeftSubTitle = (TextView)mMainLayout.findViewById(R.id.dj_mix_on_left_subtitle);
            mLeftTempoText = (TextView)mMainLayout.findViewById(R.id.dj_mix_on_left_tempo_text);
            mLeftTempoSeekBar = (VerticalSeekBar)mMainLayout.findViewById(R.id.dj_mix_on_left_tempo_seekbar);
            // Tempo is progress plus 50. Progress 30 means tempo 80, and updateDjView reverses
            // this by subtracting 50 from the stored tempo.
            mLeftTempoSeekBar.setMax(100); // Tempo Range is 50 ~ 150

            mLeftTempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    BTControllerService b = MediaActivity.getBtControllerService();

                    if (b != null && b.getConnectedDeviceInfo() != null) {
                        // On release the final pair is sent again. It uses the last left tempo
                        // sent during the drag, or the device's left tempo if none was sent
                        // (stored value 0xFF), together with the device's right tempo unchanged.
                        b.getConnectedDeviceInfo().setControllingByApp(false);
                        byte[] values = new byte[2];
                        if (b.getConnectedDeviceInfo().getBeforeSendLeftTempoData()
                                == 0xFF) {
                            values[0] = (byte)b.getConnectedDeviceInfo()
                                               .getLeftTempo();
                        } else {
                            values[0] = (byte)b.getConnectedDeviceInfo()
                                               .getBeforeSendLeftTempoData();
                        }
                        values[1] = (byte)b.getConnectedDeviceInfo().getRightTempo();

                        b.SendMessage(b.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                46, 2, values);
                        b.getConnectedDeviceInfo().setNeedStopTrackingProcess(true);
                        runProgressStopTrackingProcessTimer();
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    BTControllerService b = MediaActivity.getBtControllerService();

                    if (b != null && b.getConnectedDeviceInfo() != null) {
                        b.getConnectedDeviceInfo().setControllingByApp(true);
                        b.getConnectedDeviceInfo().setNeedStopTrackingProcess(false);
                    }

                    stopProgressStopTrackingProcessTimer();
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    BTControllerService b = MediaActivity.getBtControllerService();

                    if (b != null && b.getConnectedDeviceInfo() != null) {
                        if (fromUser) {
                            // Both tempos always go out together as two bytes. Tempos above 127
                            // wrap to negative Java bytes but keep their low eight bits, so 150 is
                            // sent as 0x96. A command goes out only when the tempo differs from
                            // the last one sent, and the label is updated at the same time.
                            byte[] values = new byte[2];
                            int currTempo = (progress + 50);
                            if (b.getConnectedDeviceInfo().getBeforeSendLeftTempoData()
                                    != (currTempo)) {
                                values[0] = (byte)currTempo;
                                values[1] = (byte)b.getConnectedDeviceInfo().getRightTempo();
                                b.SendMessage(b.getConnectedDeviceInfo()
                                                .getCurrentFunctionMajorType(),
                                        46, 2, values);
                                b.getConnectedDeviceInfo()
                                        .setBeforeSendLeftTempoData(currTempo);
                                mLeftTempoText.setText(String.valueOf(currTempo));
                            }
                        }

                    }

                }
            });
            mLeftCenter = (RotaryKnobView)mMainLayout.findViewById(R.id.dj_mix_on_left_center);
            // The cast requires the knob's parent to be a FrameLayout; the knob is sized from the
            // width and height given in the layout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mLeftCenter.getLayoutParams();
            mLeftCenter.setSize(params.width, params.height);
            mLeftCenter.setKnobMaxMin(357.0f, 0.0f);
            mLeftCenter.setKnobListener(new RotaryKnobView.RotaryKnobListener() {

                // Only the turning direction reaches the device. A positive status sends command
                // 44 with 1, and anything else, including 0, sends 2; the angle value is not used.
                @Override
                public void onKnobChanged(int status, float value) {
                    BTControllerService b = MediaActivity.getBtControllerService();

                    if (b != null && b.getConnectedDeviceInfo() != null) {
                        if (status > 0) {
                            b.SendMessage(b.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                    44, 1);
                        } else {
                            b.SendMessage(b.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                    44, 2);
                        }
                    }

                }
            });
            mRightPlayButton = (Button)mMainLayout.findViewById(R.id.dj_mix_on_right_play_button);
            mRightPlayButton.setOnClickListener(mRightPlaybackButtonListener);
            mRightMusicAddButton = (Button)mMainLayout.findViewById(
                    R.id.dj_mix_on_right_music_add_button);
            mRightMusicAddButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Started through the activity, so the result is delivered to the activity's
                    // onActivityResult with request code 15.
                    Intent intent = new Intent(mActivityReference.get(),
                            DeviceUsb2FolderListActivity.class);
                    mActivityReference.get().startActivityForResult(intent, 15);
                }
            });
            mRightTitle = (TextView)mMainLayout.findViewById(R.id.dj_mix_on_right_title);
            mRightSubTitle = (TextView)mMainLayout.findViewById(R.id.dj_mix_on_right_subtitle);
            mRightTempoText = (TextView)mMainLayout.findViewById(R.id.dj_mix_on_right_tempo_text);
            mRightTempoSeekBar = (VerticalSeekBar)mMainLayout.findViewById(R.id.dj_mix_on_right_tempo_seekbar);
            mRightTempoSeekBar.setMax(100); // Tempo Range is 50 ~ 150
            mRightTempoSeekBar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            BTControllerService b = MediaActivity.getBtControllerService();
                            if (b != null && b.getConnectedDeviceInfo() != null) {
                                b.getConnectedDeviceInfo().setControllingByApp(false);
                                byte[] values = new byte[2];
                                // Mirrors the left deck but always addresses major type 65 rather
                                // than the current function. It keeps the left tempo from the
                                // device and sends the last right tempo, or the device's right
                                // tempo when none was sent (0xFF).
                                values[0] = (byte)b.getConnectedDeviceInfo()
                                        .getLeftTempo();
                                if (b.getConnectedDeviceInfo()
                                        .getBeforeSendRightTempoData()
                                        == 0xFF) {
                                    values[1] = (byte)b.getConnectedDeviceInfo()
                                            .getRightTempo();
                                } else {
                                    values[1] = (byte)b.getConnectedDeviceInfo()
                                            .getBeforeSendRightTempoData();
                                }
                                b.SendMessage(
                                        65,
                                        46,
                                        2, values);
                                b.getConnectedDeviceInfo()
                                        .setNeedStopTrackingProcess(true);
                                runProgressStopTrackingProcessTimer();
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            BTControllerService b = MediaActivity.getBtControllerService();
                            if (b != null && b.getConnectedDeviceInfo() != null) {
                                b.getConnectedDeviceInfo().setControllingByApp(true);
                                b.getConnectedDeviceInfo()
                                        .setNeedStopTrackingProcess(false);
                            }
                            stopProgressStopTrackingProcessTimer();
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                int progress, boolean fromUser) {
                            BTControllerService b = MediaActivity.getBtControllerService();
                            if (b != null && b.getConnectedDeviceInfo() != null) {
                                if (fromUser) {
                                    byte[] values = new byte[2];
                                    // Same progress-plus-50 mapping and the same skipping of
                                    // repeats as the left deck, compared against
                                    // getBeforeSendRightTempoData().
                                    final int currTempo = (progress + 50);
                                    if (b.getConnectedDeviceInfo()
                                            .getBeforeSendRightTempoData()
                                            != (currTempo)) {
                                        values[0] = (byte)b
                                                .getConnectedDeviceInfo()
                                                .getLeftTempo();
                                        values[1] = (byte)currTempo;
                                        b.SendMessage(
                                                65,
                                                46,
                                                2, values);
                                        b.getConnectedDeviceInfo()
                                                .setBeforeSendRightTempoData(currTempo);
                                        mRightTempoText.setText(String.valueOf(currTempo));
                                    }
                                }
                            }
                        }
                    });
            mRightCenter = (RotaryKnobView)mMainLayout.findViewById(R.id.dj_mix_on_right_center);
            params = (FrameLayout.LayoutParams)mRightCenter.getLayoutParams();
            mRightCenter.setSize(params.width, params.height);
            // Same 0 to 357 range as the left knob, and both knobs send identical command 44
            // messages.
            mRightCenter.setKnobMaxMin(357.0f, 0.0f);
            mRightCenter.setKnobListener(new RotaryKnobView.RotaryKnobListener() {

                @Override
                public void onKnobChanged(int status, float value) {
                    BTControllerService b = MediaActivity.getBtControllerService();

                    if (b != null && b.getConnectedDeviceInfo() != null) {
                        if (status > 0) {
                            b.SendMessage(b.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                    44, 1);
                        } else {
                            b.SendMessage(b.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                    44, 2);
                        }
                    }

                }
            });

            // Must run before the feature checks below, because they enable or disable the drag
            // buttons this call looks up.
            setupSlidingUpPanel();

            // Features are looked up for the current function index: bit 21 gates the top panel
            // button, 23 the two knobs, and 22 the bottom panel button.
            boolean isSupportDjEffect = btService.getConnectedDeviceInfo().getSupportFeature(
                    btService.getConnectedDeviceInfo().getCurrentFunctionIndex(),
                    21);
            boolean isSupportDjScratch = btService.getConnectedDeviceInfo().getSupportFeature(
                    btService.getConnectedDeviceInfo().getCurrentFunctionIndex(),
                    23);
            boolean isSupportDjPro = btService.getConnectedDeviceInfo().getSupportFeature(
                    btService.getConnectedDeviceInfo().getCurrentFunctionIndex(),
                    22);

            if (isSupportDjEffect) {
                Utils.setViewEnable(mSlidingUpTopDragButton, true);
            } else {
                Utils.setViewEnable(mSlidingUpTopDragButton, false);
            }

            if (isSupportDjScratch) {
                Utils.setViewEnable(mLeftCenter, true);
                Utils.setViewEnable(mRightCenter, true);
            } else {
                Utils.setViewEnable(mLeftCenter, false);
                Utils.setViewEnable(mRightCenter, false);
            }

            if (isSupportDjPro) {
                Utils.setViewEnable(mSlidingUpBottomDragButton, true);
            } else {
                Utils.setViewEnable(mSlidingUpBottomDragButton, false);
            }
            // First paint from stored device state. The same three calls run again whenever
            // mHandler or onActivityResult sees a state change.
            updateDjView();
            updateRecordingView();
            updateContentSharingView();

            // Restores the left deck title from the track saved before the fragment was recreated.
            if (savedInstanceState != null) {
                Track track = savedInstanceState.getParcelable(STATE_CURRENT_TRACK);

                if (track != null) {
                    setTrackInfo(track);
                }
            }
        }

        // Runs on every layout pass of the root view. The first pass with the tutorial enabled
        // builds the coach view, and later passes re-place the marks for the current page.
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (mCoachMarkEnabled && mCoachMarkView == null) {
                    initCoachMarkView();
                }

                invalidateCoachView();
            }
        };

        // Read before the listener is registered, so the first layout pass already sees the stored
        // preference.
        mCoachMarkEnabled = mPreferences.getBoolean("tutorial_dj_mix_on_off", true);
        mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        return mMainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        final BTControllerService btService = MediaActivity.getBtControllerService();
        // Makes mHandler the receiver of Bluetooth messages while this screen is in front;
        // onDetach moves it to the last-handler slot.
        MediaActivity.setCurrentBtHandler(mHandler);
        if (btService != null) {
            btService.setHandlerStack(MediaActivity.getBtHandlerStack());
            final MediaPlayService service = MediaActivity.getMediaPlayService();
            if (service != null && btService.getConnectedDeviceInfo() != null) {
                checkCurrentFunction();
            }
            if (btService.getConnectedDeviceInfo() != null) {
                // Sends command 46 to the current function and to major type 65, then 69 to the
                // current function. These are the codes the tempo and crossfade controls use, and
                // the replies come back through mHandler.
                btService.SendMessage(btService.getConnectedDeviceInfo()
                                .getCurrentFunctionMajorType(),
                        46);
                btService.SendMessage(65,
                        46);
                btService.SendMessage(btService.getConnectedDeviceInfo()
                                .getCurrentFunctionMajorType(),
                        69);
                // Drops any stop-tracking process left over from a slider release before the
                // fragment was paused.
                btService.getConnectedDeviceInfo().setNeedStopTrackingProcess(false);
                stopProgressStopTrackingProcessTimer();
            }
        }
    }

    @Override
    public void onDetach() {
        final BTControllerService btService = MediaActivity.getBtControllerService();
        MediaActivity.setLastBtHandler(mHandler);
        if (btService != null) {
            btService.setHandlerStack(MediaActivity.getBtHandlerStack());
            if(btService.getConnectedDeviceInfo() != null) {
                // Mixing is switched off only when mix mode is on, no recording is running and
                // this app is the main app, so a running recording keeps mix mode on after the
                // screen closes. The local flag is cleared before command 68 with 0 is sent.
                if(btService.getConnectedDeviceInfo().isMixOn() && !btService.getConnectedDeviceInfo().isRecording()
                        && btService.getConnectedDeviceInfo().isMainApp()) {
                    btService.getConnectedDeviceInfo().setMixOn(false);
                    btService.SendMessage(btService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 68, 0);
                }
            }
        }
        super.onDetach();
    }

    /**
     * Receive signals from the MediaPlayService class.
     */
    public PlaybackStatusChangeListener mPlaybackStatusChangeListener = new PlaybackStatusChangeListener() {
        @Override
        public void onPlaybackStatusStarted(final Track playingTrack, int deck,
                long position) {
            final Track track = playingTrack;
            // Callbacks may arrive off the UI thread, so each view change is posted with
            // runOnUiThread and dropped if the activity is already gone.
            if (mActivityReference != null && mActivityReference.get() != null)
                mActivityReference.get().runOnUiThread(new Runnable() {
                    public void run() {
                        setTrackInfo(track);
                        BTControllerService btService = MediaActivity.getBtControllerService();
                        if (btService != null && btService.getConnectedDeviceInfo() != null) {
                            // The play-state broadcast only goes out while the device's current
                            // function major type is 7.
                            if (btService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7)
                                bluetoothNotifyChange(AVRCP_PLAYSTATE_CHANGED);

                        }
                    }
                });
        }

        @Override
        public void onPlaybackStatusPlaying(long position) {
            if (mActivityReference != null && mActivityReference.get() != null)
                mActivityReference.get().runOnUiThread(new Runnable() {
                    public void run() {
                        changePlayPauseState(true);
                    }
                });
        }

        @Override
        public void onPlaybackStatusPaused() {
            if (mActivityReference != null && mActivityReference.get() != null)
                mActivityReference.get().runOnUiThread(new Runnable() {
                    public void run() {
                        changePlayPauseState(false);
                        BTControllerService btService = MediaActivity.getBtControllerService();
                        if (btService != null && btService.getConnectedDeviceInfo() != null) {
                            if (btService.getConnectedDeviceInfo().getCurrentFunctionMajorType()
                                        == 7)
                                bluetoothNotifyChange(AVRCP_PLAYSTATE_CHANGED);

                        }
                    }
                });
        }

        @Override
        public void onPlaybackStatusStopped(final int state) {
            if (mActivityReference != null && mActivityReference.get() != null)
                mActivityReference.get().runOnUiThread(new Runnable() {
                    public void run() {
                        changePlayPauseState(false);

                        // Only stop state 7 shows the error toast; other stop states just reset
                        // the left button icon.
                        if (state == 7) {
                            Context context = mActivityReference.get().getApplicationContext();
                            final String message = context.getResources().getString(
                                    R.string.media_playback_error);
                            if (mErrorToast != null)
                                mErrorToast.cancel();
                            mErrorToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                            mErrorToast.show();
                        }
                    }
                });
        }

        @Override
        public void onPlaybackStatusMuted() {
            if (mActivityReference != null && mActivityReference.get() != null)
                mActivityReference.get().runOnUiThread(new Runnable() {
                    public void run() {
                        if (MediaPlayService.isMute()) {
                        }
                    }
                });
        }
    };

    private View.OnClickListener djEffectButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BTControllerService b = MediaActivity.getBtControllerService();
            if (b != null && b.getConnectedDeviceInfo() != null) {
                byte[] effects = new byte[5];
                // Tapping the effect that is already active sends 0xFF as the mode, which
                // updateDjView treats as no effect and uses to disable the amount slider. Tapping
                // another effect switches to it. The four stored amounts are resent unchanged in
                // both cases.
                int djEffectMode = (Integer)v.getTag();
                if (djEffectMode == b.getConnectedDeviceInfo().getDjEffectMode()) {
                    effects[0] = (byte)0xFF;
                } else {
                    effects[0] = (byte)djEffectMode;
                }
                effects[1] = (byte)b.getConnectedDeviceInfo().getDjEffectValue(0);
                effects[2] = (byte)b.getConnectedDeviceInfo().getDjEffectValue(1);
                effects[3] = (byte)b.getConnectedDeviceInfo().getDjEffectValue(2);
                effects[4] = (byte)b.getConnectedDeviceInfo().getDjEffectValue(3);
                b.SendMessage(b.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                        42, 5, effects);
            }

        }
    };

    private View.OnClickListener djProButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BTControllerService b = MediaActivity.getBtControllerService();
            if (b != null && b.getConnectedDeviceInfo() != null) {
                // The payload is the current pro mode plus the pad as a bit mask: pad 0 gives 0x01
                // and pad 5 gives 0x20.
                int djProPad = (Integer)v.getTag();
                byte[] effects = { (byte)b.getConnectedDeviceInfo().getDjProMode()
                        , (byte)(1 << djProPad)
                 };
                b.SendMessage(b.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                        43, 2, effects);
            }

        }
    };

    private View.OnClickListener djProModeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BTControllerService b = MediaActivity.getBtControllerService();
            if (b != null && b.getConnectedDeviceInfo() != null) {
                // Same command 43 as the pads, but the second byte, which carries the pad mask
                // there, is zero.
                byte[] values = new byte[2];
                int djProMode = (Integer)v.getTag();
                values[0] = (byte)djProMode;
                values[1] = 0x00;
                b.SendMessage(b.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                        43, 2, values);
            }

        }
    };

    private View.OnClickListener mPlaybackButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Toggles the phone's own player. Pausing records the instance, but only when pause()
            // returns true. A later tap calls resume() only if the service is still that same
            // instance, and play() otherwise.
            final MediaPlayService service = MediaActivity.getMediaPlayService();
            if (service == null)
                return;
            if (service.isPlaying()) {
                if (service.pause())
                    mLastPausedService = new WeakReference<MediaPlayService>(service);
            } else {
                if (mLastPausedService != null) {
                    if (mLastPausedService.get() == service)
                        service.resume();
                    else
                        service.play();
                } else {
                    service.play();
                }
            }

        }
    };

    private View.OnClickListener mRightPlaybackButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            final BTControllerService btService = MediaActivity.getBtControllerService();
            if (btService != null && btService.getConnectedDeviceInfo() != null) {
                // When the current function is itself major type 65, the right button drives the
                // phone's player exactly like the left one. Otherwise it sends play-state commands
                // to major type 65 on the device.
                if (btService.getConnectedDeviceInfo()
                        .getCurrentFunctionMajorType() == 65) {
                    final MediaPlayService service = MediaActivity.getMediaPlayService();
                    if (service == null)
                        return;

                    if (service.isPlaying()) {
                        if (service.pause())
                            mLastPausedService = new WeakReference<MediaPlayService>(service);
                    } else {
                        if (mLastPausedService != null) {
                            if (mLastPausedService.get() == service)
                                service.resume();
                            else
                                service.play();
                        } else {
                            service.play();
                        }
                    }
                } else {
                    // Sends command 11 when isUsb2Playing() is true and 10 otherwise. The icon set
                    // right after uses the flag read before the command; case 60 of mHandler later
                    // redraws it from what the device reports.
                    if (btService.getConnectedDeviceInfo().isUsb2Playing()) {
                        btService.SendMessage(65,
                                11);
                            changeRightPlayPauseState(true);
                    } else {
                        btService.SendMessage(65,
                                10);
                            changeRightPlayPauseState(false);
                    }
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {
            try {
                switch (requestCode) {
                case 114:
                    // A null result intent throws here and lands in the catch below, which also
                    // skips the view refresh at the end.
                    int selectFunction = data.getIntExtra("select_function_key", -1);
                    // A different function starts a switch. The command goes straight to the
                    // device when this app is the main app; otherwise the app-connect request goes
                    // first, and mIsNeedMainAppCommand makes case 77 of mHandler send the switch
                    // afterwards. Case 62 then completes it.
                    if (selectFunction != -1
                            && selectFunction != btService.getConnectedDeviceInfo()
                                    .getCurrentFunctionMajorType()) {
                        isSelectedFunction = true;
                        mSelectedFunction = selectFunction;
                        if(btService.getConnectedDeviceInfo().isMainApp()) {
                            btService.SendMessage(0, 1, selectFunction);
                        } else {
                            sendMessageForAppConnectInfo();
                            mIsNeedMainAppCommand = true;
                        }
                        // Major types 16 and 64 get a loading dialog. Case 62 of mHandler closes
                        // it once that storage is ready or reports state 0 or 1.
                        switch (selectFunction) {
                        case 16:
                        case 64:
                            mActivityReference.get().showLoadingDialog();
                            break;
                        default:
                            break;
                        }
                    } else if (checkFilelistLoadEnable(btService.getConnectedDeviceInfo()
                            .getCurrentFunctionMajorType())) {
                        // Choosing the function that is already active opens its file list at once
                        // if its storage state allows it. Type 16 opens the audio list when
                        // getDiskType() is 0 and the folder list otherwise; 64 and 65 always use
                        // the folder list.
                        switch (btService.getConnectedDeviceInfo()
                                .getCurrentFunctionMajorType()) {
                        case 16:
                            if (btService.getConnectedDeviceInfo().getDiskType() == 0) {
                                Intent intent = new Intent(
                                        mActivityReference.get(),
                                        DeviceAudioListActivityLandscape.class);
                                mActivityReference.get().startActivityForResult(intent, 15);
                            } else {
                                Intent intent = new Intent(
                                        mActivityReference.get(),
                                        DeviceFolderListActivityLandscape.class);
                                mActivityReference.get().startActivityForResult(intent, 15);
                            }
                            break;
                        case 64:
                        case 65:
                            Intent intent = new Intent(
                                    mActivityReference.get(),
                                    DeviceFolderListActivityLandscape.class);
                            mActivityReference.get().startActivityForResult(intent, 15);
                            break;
                        default:
                            break;
                        }
                    }
                    // Major type 7 opens the phone's music library with request code 3, whether or
                    // not it was already active.
                    if (selectFunction == 7) {
                        Intent intent = new Intent(
                                mActivityReference.get(),
                                MusicLibraryActivityLandscape.class);
                        mActivityReference.get().startActivityForResult(intent, 3);
                    }
                    break;
                }

                // Runs after any request code, so every activity result refreshes the function
                // text and all DJ controls.
                setFunctionUI();
                updateDjView();
                updateRecordingView();
                updateContentSharingView();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    } 

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The whole switch sits in one try block. A NullPointerException in any case, for
            // instance when getConnectedDeviceInfo() returns null, drops the rest of that case,
            // including its forward to the activity.
            try {
                BTControllerService btService = MediaActivity.getBtControllerService();
                // Most cases update this screen and then forward the message with
                // sendBtMessageToActivity, so the activity also sees it. Case 77 is the exception,
                // and unlisted messages are also passed to sendGnMessageToActivity.
                switch (msg.what) {
                // Message 51 closes the loading dialog and this screen before forwarding.
                case 51:
                    mActivityReference.get().closeLoadingDialog();
                    mActivityReference.get().finish();
                    sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 57:
                    setFunctionUI();
                    updateDjView();
                    updateRecordingView();
                    sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 59:
                    // Message 59 rewrites the left and right titles for major types 64 and 16, and
                    // only the right deck title for any other function.
                    if (btService.getConnectedDeviceInfo() != null
                            && (btService.getConnectedDeviceInfo()
                                    .getCurrentFunctionMajorType() == 64
                            || btService.getConnectedDeviceInfo()
                                    .getCurrentFunctionMajorType() == 16)) {
                        updateMediaFunctionTextView();
                    } else {
                        setRightFunctionUI();
                    }
                    sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 60:
                    // Message 60 repaints both play buttons from the device's play flags, then
                    // re-evaluates tempo and sync enabling, which depend on those flags.
                    changePlayPauseState(btService.getConnectedDeviceInfo().isPlaying());
                    changeRightPlayPauseState(btService.getConnectedDeviceInfo().isUsb2Playing());
                    updateDjView();
                    sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 61:
                    if (btService.getConnectedDeviceInfo() != null) {
                        updateRadioFunctionTextView();
                    }
                    sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 56:
                    mVolText.setText("Vol\n"
                            + String.valueOf(btService.getConnectedDeviceInfo().getVolume()));
                    sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 77:
                    // Reply to the app-connect request. If this app is not the main app, a toast
                    // is shown, and one second later the activity finishes with navigation item
                    // 101 in its result intent, provided it still exists. If it is, a function
                    // switch left pending by onActivityResult is sent now instead of forwarding
                    // the message.
                    MediaActivity.clearAppConnectResponseTimer();
                    mActivityReference.get().closeLoadingDialog();
                    if(!btService.getConnectedDeviceInfo().isMainApp()) {
                        Toast.makeText(mActivityReference.get(), R.string.convert_to_user_mode_guide_text, Toast.LENGTH_SHORT).show();
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if(mActivityReference != null && mActivityReference.get() != null) {
                                    Intent i = mActivityReference.get().getIntent();
                                    i.putExtra("navigation_drawer_item_type", 101);
                                    mActivityReference.get().setResult(Activity.RESULT_OK, i);
                                    mActivityReference.get().finish();
                                }
                            }
                        }, 1000);
                    } else {
                        if(mIsNeedMainAppCommand) {
                            btService.SendMessage(0, 1, mSelectedFunction);
                        } else {
                            sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        }
                    }
                    break;
                case 62:
                    // Acts only on a switch this screen started, and only once the device reports
                    // that function. The loading dialog stays up until storage is ready (state 2
                    // or 4), which also opens the file list, or until storage reports state 0 or
                    // 1.
                    if (isSelectedFunction && mSelectedFunction
                            == btService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
                        if (checkFilelistLoadEnable(btService.getConnectedDeviceInfo()
                                .getCurrentFunctionMajorType())) {
                            mActivityReference.get().closeLoadingDialog();
                            isSelectedFunction = false;
                            switch (btService.getConnectedDeviceInfo()
                                    .getCurrentFunctionMajorType()) {
                            case 16:
                                if (btService.getConnectedDeviceInfo().getDiskType() == 0) {
                                    Intent intent = new Intent(
                                            mActivityReference.get(),
                                            DeviceAudioListActivityLandscape.class);
                                    mActivityReference.get().startActivityForResult(intent, 15);
                                } else {
                                    Intent intent = new Intent(
                                            mActivityReference.get(),
                                            DeviceFolderListActivityLandscape.class);
                                    mActivityReference.get().startActivityForResult(intent, 15);
                                }
                                break;
                            case 64: {
                                Intent intent = new Intent(
                                        mActivityReference.get(),
                                        DeviceFolderListActivityLandscape.class);
                                mActivityReference.get().startActivityForResult(intent, 15);
                                break;
                            }
                            default:
                                break;
                            }
                        } else if (btService.getConnectedDeviceInfo().getStorageState(
                                btService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) == 0
                                || btService.getConnectedDeviceInfo().getStorageState(
                                btService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) == 1) {
                            mActivityReference.get().closeLoadingDialog();
                            isSelectedFunction = false;
                        }
                    }
                    updateDjView();
                    updateRecordingView();
                    updateContentSharingView();
                    sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 71:
                    updateContentSharingView();
                    updateRecordingView();
                    sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                case 73:
                    // Message 73 keeps the screen only while the device still reports mix mode on;
                    // otherwise the activity finishes.
                    if (btService.getConnectedDeviceInfo().isMixOn()) {
                        updateDjView();
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    } else {
                        mActivityReference.get().finish();
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    }
                    break;
                default:
                    // Messages this screen does not handle go to both forwarding paths of the
                    // activity.
                    sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Wires the bottom and top sliding panels. Each panel swaps its drag button's arrow drawable
     * on expand and collapse; the two panels use opposite arrows for the same event.
     */
    private void setupSlidingUpPanel() {
        mDjProLayout = (LinearLayout)mMainLayout.findViewById(R.id.dj_mix_on_bottom_panel);
        mSlidingUpBottomPanelLayout = (SlidingUpPanelLayout)mMainLayout.findViewById(
                R.id.dj_mix_on_bottom_sliding_up_layout);
        mSlidingUpBottomDragButton = (Button)mMainLayout.findViewById(
                R.id.dj_mix_on_bottom_sliding_up_button);
        // Without the drag button the panel keeps its default drag area, but its slide listener is
        // still installed below.
        if (mSlidingUpBottomDragButton != null) {
            mSlidingUpBottomPanelLayout.setDragView(mSlidingUpBottomDragButton);
            mSlidingUpBottomPanelLayout.setEnableDragViewTouchEvents(true);
            mSlidingUpBottomPanelLayout.setCoveredFadeColor(Color.TRANSPARENT);
        }
        mSlidingUpBottomPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelHidden(View panel) {

            }

            @Override
            public void onPanelExpanded(View panel) {
                if (mSlidingUpBottomDragButton != null) {
                    mSlidingUpBottomDragButton
                            .setBackgroundResource(R.drawable.djmode_arrow_down);
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {
                if (mSlidingUpBottomDragButton != null) {
                    mSlidingUpBottomDragButton.setBackgroundResource(R.drawable.djmode_arrow_up);
                }
            }

            @Override
            public void onPanelAnchored(View panel) {

            }
        });

        mDjEffectLayout = (LinearLayout)mMainLayout.findViewById(R.id.dj_mix_on_top_panel);
        mSlidingUpTopPanelLayout = (SlidingUpPanelLayout)mMainLayout.findViewById(
                R.id.dj_mix_on_top_sliding_up_layout);
        mSlidingUpTopDragButton = (Button)mMainLayout.findViewById(
                R.id.dj_mix_on_top_sliding_up_button);
        if (mSlidingUpTopDragButton != null) {
            mSlidingUpTopPanelLayout.setDragView(mSlidingUpTopDragButton);
            mSlidingUpTopPanelLayout.setEnableDragViewTouchEvents(true);
            mSlidingUpTopPanelLayout.setCoveredFadeColor(Color.TRANSPARENT);
        }
        mSlidingUpTopPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelHidden(View panel) {

            }

            @Override
            public void onPanelExpanded(View panel) {
                if (mSlidingUpTopDragButton != null) {
                    mSlidingUpTopDragButton
                            .setBackgroundResource(R.drawable.djmode_arrow_up);
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {
                if (mSlidingUpTopDragButton != null) {
                    mSlidingUpTopDragButton
                            .setBackgroundResource(R.drawable.djmode_arrow_down);
                }
            }

            @Override
            public void onPanelAnchored(View panel) {

            }
        });
    }

    /**
     * Syncs the deck buttons with the phone's player. For major type 7 the left title comes from
     * the player's current track. For major type 65 the player's state is copied into the device's
     * setUsb2Playing flag, which then drives the right button.
     */
    public void onReadyMediaPlayServices(MediaPlayService service) {
        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {
            try {
                if (btService.getConnectedDeviceInfo()
                        .getCurrentFunctionMajorType() == 7) {
                    if(MediaPlayService.getCurrentTrack() != null && MediaActivity.getMediaPlayService() != null) {
                        setTrackInfo(MediaPlayService.getCurrentTrack());
                    }
                } else if (btService.getConnectedDeviceInfo()
                        .getCurrentFunctionMajorType() == 65) {
                        btService.getConnectedDeviceInfo().setUsb2Playing(service.isPlaying());
                }
                changePlayPauseState(service.isPlaying());
                changeRightPlayPauseState(btService.getConnectedDeviceInfo().isUsb2Playing());

                setFunctionUI();

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows a track's title and artist on the left deck and remembers it. With no track, or while
     * the fragment is not attached, the left deck shows the no-track text and the function name
     * instead. The left play button is enabled in both cases.
     */
    private void setTrackInfo(Track track) {
        BTControllerService btService = MediaActivity.getBtControllerService();
        if (track != null && isAdded()) {
            mLeftTitle.setText(track.getTitle());
            mLeftSubTitle.setText(track.getArtist());
            mLastPlayedTrack = track;
        } else {
            if (btService != null && btService.getConnectedDeviceInfo() != null) {
                mLeftTitle.setText(R.string.no_played_track);
                mLeftSubTitle.setText(btService.getConnectedDeviceInfo().getCurrentFunctionName());
            }
        }
        setBTLocalView();
    }

    private void changePlayPauseState(boolean isPlaying) {
        BTControllerService btService = MediaActivity.getBtControllerService();
        // Ignored until onCreateView has wired the button. While the current function is major
        // type 65, the left button shows the play icon whatever isPlaying says.
        if (btService != null && btService.getConnectedDeviceInfo() != null && mLeftPlayButton != null) {
            if (btService.getConnectedDeviceInfo()
                    .getCurrentFunctionMajorType() != 65
                    && isPlaying) {
                mLeftPlayButton.setBackgroundResource(R.drawable.djmode_btn_pause);
            } else {
                mLeftPlayButton.setBackgroundResource(R.drawable.djmode_btn_play);
            }
        }

    }

    private void changeRightPlayPauseState(boolean isPlaying) {
        if (mRightPlayButton != null) {
            if (isPlaying) {
                mRightPlayButton.setBackgroundResource(R.drawable.djmode_btn_pause);
            } else {
                mRightPlayButton.setBackgroundResource(R.drawable.djmode_btn_play);
            }
        }
    }

    private void checkCurrentFunction() {
        setFunctionUI();
    }

    /**
     * Chooses how the left deck is described from the current major type, then always refreshes
     * the right deck title. runOnUiThread runs the work at once on the UI thread and posts it from
     * other threads. Unlisted major types leave the left deck unchanged, and without a connected
     * device the last played track is shown directly.
     */
    private void setFunctionUI() {
        final BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {
            if (mActivityReference != null && mActivityReference.get() != null) {

                mActivityReference.get().runOnUiThread(new Runnable() {
                    public void run() {
                        // getCurrentFunctionMajorType() returns a byte, since it is passed
                        // straight to checkFilelistLoadEnable, so types above 127 appear here as
                        // negative cases such as -127.
                        switch (btService.getConnectedDeviceInfo()
                                .getCurrentFunctionMajorType()) {
                        case -127:
                        case -126:
                        case -125:
                            changePlayPauseState(false);
                            setRadioFunctionUI();
                            break;
                        case -112:
                        case -64:
                        case -63:
                        case -62:
                        case -61:
                        case -48:
                        case -47:
                        case -32:
                        case 9:
                        case 80:
                        case 81:
                        case 82:
                        case 96:
                            changePlayPauseState(false);
                            setInputFunctionUI();
                            break;
                        case 7:
                            setTrackInfo(mLastPlayedTrack);
                            break;
                        case 16:
                        case 32:
                        case 64:
                        case 65:
                            setMediaFunctionUI();
                            break;
                        default:
                            break;
                        }
                        setRightFunctionUI();
                    }
                });

            }
        } else {
            setTrackInfo(mLastPlayedTrack);
        }
    }

    private void setRightFunctionUI() {
        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {
            // The right deck always shows the stored play content for that deck, whatever function
            // the left deck is on.
            mRightTitle.setText(btService.getConnectedDeviceInfo().getUsb2PlayContent());
            mRightSubTitle.setText(R.string.navigation_usb2);
        }
    }

    private void setBTLocalView() {
        Utils.setViewEnable(mLeftPlayButton, true);
    }

    private void setMediaFunctionUI() {
        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {
            updateMediaFunctionTextView();

            setDeviceButtonStatus();
        }
    }

    private void setInputFunctionUI() {
        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {
            mLeftTitle.setText(btService.getConnectedDeviceInfo().getCurrentFunctionName());
            mLeftSubTitle.setText("");

            setDeviceButtonStatus();
        }
    }

    private void setRadioFunctionUI() {
        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {
            changePlayPauseState(false);

            updateRadioFunctionTextView();

            setDeviceButtonStatus();
        }
    }

    /**
     * Enables the left play button only when the current function index supports feature 12, and
     * even then keeps it disabled for function indexes 10 and 11.
     */
    private void setDeviceButtonStatus() {
        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {
            int currFunction = btService.getConnectedDeviceInfo().getCurrentFunctionIndex();
            if (btService.getConnectedDeviceInfo().getSupportFeature(currFunction, 12)) {
                switch (currFunction) {
                case 10:
                case 11:
                    Utils.setViewEnable(mLeftPlayButton, false);
                    break;
                default:
                    Utils.setViewEnable(mLeftPlayButton, true);
                    break;
                }
            } else {
                Utils.setViewEnable(mLeftPlayButton, false);
            }
        }
    }

    /**
     * Update media function UI
     */
    public void updateMediaFunctionTextView() {
        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {
            if (btService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 16
                    || btService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 64) {
                mLeftTitle.setText(btService.getConnectedDeviceInfo().getPlayContent());
                mLeftSubTitle.setText(btService.getConnectedDeviceInfo().getCurrentFunctionName());
            } else if (btService.getConnectedDeviceInfo().getCurrentFunctionMajorType()
                    == 65) {
                mLeftTitle.setText(R.string.no_played_track);
                mLeftSubTitle.setText("");
                btService.getConnectedDeviceInfo().setUsb2PlayContent(
                        btService.getConnectedDeviceInfo().getPlayContent());
            }
            mRightTitle.setText(btService.getConnectedDeviceInfo().getUsb2PlayContent());
            mRightSubTitle.setText(R.string.navigation_usb2);
        }
    }

    /**
     * Update radio function UI
     */
    public void updateRadioFunctionTextView() {
        BTControllerService b = MediaActivity.getBtControllerService();
        if (b != null && b.getConnectedDeviceInfo() != null) {
            mLeftTitle.setText(b.getConnectedDeviceInfo().getTunerFrequency());
            // An empty RDS name shows only the function name; otherwise the name comes first, then
            // " - ", then the function name.
            if (b.getConnectedDeviceInfo().getTunerFmRdsName().isEmpty()) {
                mLeftSubTitle.setText(b.getConnectedDeviceInfo().getCurrentFunctionName());
            } else {
                mLeftSubTitle.setText(b.getConnectedDeviceInfo().getTunerFmRdsName() + " - "
                        + b.getConnectedDeviceInfo().getCurrentFunctionName());
            }
        }
    }

    /**
     * Update DJ view
     */
    private void updateDjView() {
        final BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {
            try {
                boolean isSupportDjEffect = btService.getConnectedDeviceInfo().getSupportFeature(
                        btService.getConnectedDeviceInfo().getCurrentFunctionIndex(),
                        21);
                boolean isSupportDjPro = btService.getConnectedDeviceInfo().getSupportFeature(
                        btService.getConnectedDeviceInfo().getCurrentFunctionIndex(),
                        22);
                // All four selections are cleared first, so at most one effect button ends up
                // selected, and none when the mode is 0xFF or any value outside 0 to 3.
                mFlangerButton.setSelected(false);
                mPhaserButton.setSelected(false);
                mChorusButton.setSelected(false);
                mDelayButton.setSelected(false);
                if (isSupportDjEffect) {
                    Utils.setViewEnable(mDjEffectLayout, true);
                    switch (btService.getConnectedDeviceInfo().getDjEffectMode()) {
                    case 0:
                        mFlangerButton.setSelected(true);
                        break;
                    case 1:
                        mPhaserButton.setSelected(true);
                        break;
                    case 2:
                        mChorusButton.setSelected(true);
                        break;
                    case 3:
                        mDelayButton.setSelected(true);
                        break;
                    default:
                        break;
                    }
                    // Mode 0xFF disables the amount slider; any other mode enables it and shows
                    // that effect's stored amount.
                    if (btService.getConnectedDeviceInfo().getDjEffectMode() == 0xFF) {
                        Utils.setViewEnable(mDjEffectSeekBar, false);
                    } else {
                        Utils.setViewEnable(mDjEffectSeekBar, true);
                        mDjEffectSeekBar.setProgress(btService.getConnectedDeviceInfo()
                                .getDjEffectValue(
                                        btService.getConnectedDeviceInfo().getDjEffectMode()));
                    }
                } else {
                    Utils.setViewEnable(mDjEffectLayout, false);
                }
                // The pro-mode labels are always cleared but only reselected when feature 22 is
                // supported, so without it neither label is selected.
                mClubModeText.setSelected(false);
                mFootballModeText.setSelected(false);
                if (isSupportDjPro) {
                    switch (btService.getConnectedDeviceInfo().getDjProMode()) {
                    case 0:
                        mClubModeText.setSelected(true);
                        break;
                    case 1:
                        mFootballModeText.setSelected(true);
                        break;
                    default:
                        break;
                    }
                }
                // Crossfade support is checked as a device-wide special feature, not per function
                // like the other checks here.
                if (btService.getConnectedDeviceInfo()
                        .getSupportSpecialFeature(2)) {
                    Utils.setViewEnable(mCrossFadeSeekBar, true);
                    mCrossFadeSeekBar.setProgress(btService.getConnectedDeviceInfo()
                            .getCrossfadeValue());
                } else {
                    Utils.setViewEnable(mCrossFadeSeekBar, false);
                }
                // Left tempo needs extended feature 1 on the current function. For major types 16,
                // 64 and 65 the slider is enabled only when storage is ready, the device is
                // playing and auto sync is off, but the value is shown either way. Other functions
                // are always enabled.
                if (btService.getConnectedDeviceInfo().getSupportExtendedFeature(
                        btService.getConnectedDeviceInfo().getCurrentFunctionIndex(),
                        1)) {
                    switch (btService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
                    case 16:
                    case 64:
                    case 65:
                        if (checkFilelistLoadEnable(btService.getConnectedDeviceInfo()
                                .getCurrentFunctionMajorType())
                                && btService.getConnectedDeviceInfo().isPlaying()
                                && !btService.getConnectedDeviceInfo()
                                        .isAutoSyncMode()) {
                            Utils.setViewEnable(mLeftTempoText, true);
                            Utils.setViewEnable(mLeftTempoSeekBar, true);
                            mLeftTempoText.setText(String.valueOf(btService
                                    .getConnectedDeviceInfo().getLeftTempo()));
                            mLeftTempoSeekBar.setProgress(btService
                                    .getConnectedDeviceInfo().getLeftTempo() - 50);
                        } else {
                            Utils.setViewEnable(mLeftTempoText, false);
                            Utils.setViewEnable(mLeftTempoSeekBar, false);
                            mLeftTempoText.setText(String.valueOf(
                                    btService.getConnectedDeviceInfo().getLeftTempo()));
                            mLeftTempoSeekBar.setProgress(
                                    btService.getConnectedDeviceInfo().getLeftTempo() - 50);
                        }
                        break;
                    default:
                        Utils.setViewEnable(mLeftTempoText, true);
                        Utils.setViewEnable(mLeftTempoSeekBar, true);
                        mLeftTempoText.setText(String.valueOf(
                                btService.getConnectedDeviceInfo().getLeftTempo()));
                        mLeftTempoSeekBar.setProgress(
                                btService.getConnectedDeviceInfo().getLeftTempo() - 50);
                        break;
                    }
                } else {
                    Utils.setViewEnable(mLeftTempoText, false);
                    Utils.setViewEnable(mLeftTempoSeekBar, false);
                    // Without tempo support the controls are disabled and reset to tempo 100,
                    // which is progress 50.
                    mLeftTempoText.setText(String.valueOf(100));
                    mLeftTempoSeekBar.setProgress(50);
                }

                // Right tempo support is checked on the fixed function index 5 and on the storage
                // of major type 65, so it does not depend on the current function.
                if (btService.getConnectedDeviceInfo().getSupportExtendedFeature(
                        5,
                        1)) {
                    if (checkFilelistLoadEnable((byte) 65)
                            && btService.getConnectedDeviceInfo()
                                    .isUsb2Playing()) {
                        Utils.setViewEnable(mRightTempoText, true);
                        Utils.setViewEnable(mRightTempoSeekBar, true);
                    } else {
                        Utils.setViewEnable(mRightTempoText, false);
                        Utils.setViewEnable(mRightTempoSeekBar, false);
                    }
                    mRightTempoText.setText(String.valueOf(btService.getConnectedDeviceInfo()
                            .getRightTempo()));
                    mRightTempoSeekBar
                            .setProgress(btService.getConnectedDeviceInfo()
                                    .getRightTempo() - 50);
                } else {
                    Utils.setViewEnable(mRightTempoText, false);
                    Utils.setViewEnable(mRightTempoSeekBar, false);
                    mRightTempoText.setText(String.valueOf(100));
                    mRightTempoSeekBar.setProgress(50);
                }

                if (btService.getConnectedDeviceInfo().getSupportExtendedFeature(
                        btService.getConnectedDeviceInfo().getCurrentFunctionIndex(),
                        2)) {
                    // Sync is usable only while both decks are playing. Its selection follows
                    // isAutoSyncMode(), so a tap shows no change until the device reports back.
                    if (btService.getConnectedDeviceInfo().isPlaying()
                            && btService.getConnectedDeviceInfo().isUsb2Playing()) {
                        Utils.setViewEnable(mSyncButton, true);
                    } else {
                        Utils.setViewEnable(mSyncButton, false);
                    }
                    if (btService.getConnectedDeviceInfo().isAutoSyncMode()) {
                        mSyncButton.setSelected(true);
                    } else {
                        mSyncButton.setSelected(false);
                    }
                } else {
                    Utils.setViewEnable(mSyncButton, false);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Update content sharing view
     */

    private void updateContentSharingView() {
        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {
            // Content sharing needs major type 64 storage to be ready (state 2 or 4) and no
            // recording running.
            if (checkFilelistLoadEnable((byte) 64)
                    && !btService.getConnectedDeviceInfo().isRecording()) {
                Utils.setViewEnable(mDirectContentSharingButton, true);
            } else {
                Utils.setViewEnable(mDirectContentSharingButton, false);
            }
        }
    }

    /**
     * Update recording view
     */

    private void updateRecordingView() {
        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {
            // Without ready major type 64 storage, the recording controls are reset and the record
            // button is disabled.
            if (checkFilelistLoadEnable((byte) 64)) {
                updateRecordingStateView();
            } else {
                clearRecordingView();
                Utils.setViewEnable(mRecButton, false);
            }
        }
    }

    private void updateRecordingStateView() {
        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {
            // Recording states: 0 leaves the views alone, 1 shows the running time with a pause
            // icon, and 254 shows the paused time with a play icon. 255, 252 and 253 show a
            // completion message for two seconds with the record button disabled. Any other value
            // resets the views.
            mRecButton.clearAnimation();
            switch (btService.getConnectedDeviceInfo().getRecordingState()) {
            case 0:
                break;
            case 1:
                mRecButton.setVisibility(View.GONE);
                mRecStartButtonLayout.setVisibility(View.VISIBLE);
                mRecStatusText.setVisibility(View.VISIBLE);
                mRecStatusText.setText(getString(R.string.recording) + " "
                        + btService.getConnectedDeviceInfo().getRecordingTime());
                mRecPauseButton.setBackgroundResource(R.drawable.djmode_btn_pause);
                break;
            case 254:
                mRecButton.setVisibility(View.GONE);
                mRecStartButtonLayout.setVisibility(View.VISIBLE);
                mRecStatusText.setVisibility(View.VISIBLE);
                mRecStatusText.setText(getString(R.string.pause) + " "
                        + btService.getConnectedDeviceInfo().getRecordingTime());
                mRecPauseButton.setBackgroundResource(R.drawable.djmode_btn_play);
                break;
            case 255:
                mRecButton.setVisibility(View.VISIBLE);
                Utils.setViewEnable(mRecButton, false);
                mRecStartButtonLayout.setVisibility(View.GONE);
                mRecStatusText.setVisibility(View.VISIBLE);
                mRecStatusText.setText(R.string.mix_recording_complete);
                // A CountDownTimer whose interval equals its duration works as a two-second delay.
                // Only onFinish does work, and it resets the views on the UI thread if the
                // activity still exists.
                new CountDownTimer(2000, 2000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (mActivityReference != null && mActivityReference.get() != null)
                            mActivityReference.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clearRecordingView();
                                }
                            });
                    }
                }.start();
                break;
            case 252:
                mRecButton.setVisibility(View.VISIBLE);
                Utils.setViewEnable(mRecButton, false);
                mRecStartButtonLayout.setVisibility(View.GONE);
                mRecStatusText.setVisibility(View.VISIBLE);
                mRecStatusText.setText(R.string.recording_complete_insufficient_storage);
                new CountDownTimer(2000, 2000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (mActivityReference != null && mActivityReference.get() != null)
                            mActivityReference.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clearRecordingView();
                                }
                            });
                    }
                }.start();
                break;
            case 253:
                mRecButton.setVisibility(View.VISIBLE);
                Utils.setViewEnable(mRecButton, false);
                mRecStartButtonLayout.setVisibility(View.GONE);
                mRecStatusText.setVisibility(View.VISIBLE);
                mRecStatusText.setText(R.string.recording_complete_insufficient_storage);
                new CountDownTimer(2000, 2000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (mActivityReference != null && mActivityReference.get() != null)
                            mActivityReference.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clearRecordingView();
                                }
                            });
                    }
                }.start();
                break;
            default:
                clearRecordingView();
                break;
            }
        }
    }

    /**
     * Setting the stored state to 100, which no case in updateRecordingStateView matches, makes
     * later refreshes take the default branch instead of showing the completion message again and
     * starting another timer.
     */
    private void clearRecordingView() {
        mRecStatusText.setVisibility(View.INVISIBLE);
        mRecStartButtonLayout.setVisibility(View.GONE);
        mRecButton.setVisibility(View.VISIBLE);
        Utils.setViewEnable(mRecButton, true);
        BTControllerService b = MediaActivity.getBtControllerService();
        if (b != null && b.getConnectedDeviceInfo() != null) {
            b.getConnectedDeviceInfo().setRecordingState(100);
            b.getConnectedDeviceInfo().setRecordingTime("00:00:00");
        }
    }

    /**
     * A function's file list can be loaded only when its storage state is 2 or 4. Without a
     * connected device the answer is false, which callers treat like storage that is not ready.
     */
    private boolean checkFilelistLoadEnable(byte function) {
        boolean isEnable = false;
        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {
            if (btService.getConnectedDeviceInfo().getStorageState(function) == 2
                    || btService.getConnectedDeviceInfo().getStorageState(function) == 4) {
                isEnable = true;
            }
        }
        return isEnable;
    }

    /**
     * Asks for confirmation first. Only the positive button sends command 70 with a three-byte
     * payload; cancel just closes the dialog.
     */
    private void showDirectContentSharingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityReference.get());
        builder.setTitle(getString(R.string.contentsharing_title))
                .setMessage(getString(R.string.contentsharing_question))
                .setCancelable(true)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int id) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int id) {
                                final BTControllerService b = MediaActivity
                                        .getBtControllerService();
                                if (b != null && b.getConnectedDeviceInfo() != null) {
                                    byte[] value = { 0, (byte) 0xFF, (byte) 0xFF };
                                    b.SendMessage(
                                            b.getConnectedDeviceInfo()
                                                    .getCurrentFunctionMajorType(),
                                            70,
                                            3, value);
                                }
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Broadcasts the player's current track, play flag, duration and position under the given
     * action. Nothing is sent without a player service and a current track, or once the activity
     * is gone.
     */
    private void bluetoothNotifyChange(String what) {
        Intent intent = new Intent(what);
        MediaPlayService service = MediaActivity.getMediaPlayService();
        if (service != null && MediaPlayService.getCurrentTrack() != null) {
            if (mActivityReference != null && mActivityReference.get() != null) {
                intent.putExtra("id", Long.valueOf(MediaPlayService.getCurrentTrack().getMediaId()));
                intent.putExtra("artist", MediaPlayService.getCurrentTrack().getArtist());
                intent.putExtra("album", MediaPlayService.getCurrentTrack().getAlbumTitle());
                intent.putExtra("track", MediaPlayService.getCurrentTrack().getTitle());
                intent.putExtra("playing", service.isPlaying());
                intent.putExtra("duration", MediaPlayService.getCurrentTrack().getDuration());
                intent.putExtra("position", MediaPlayService.getCurrentPosition());

                mActivityReference.get().sendBroadcast(intent);
            }
        }
    }
    /**
     * Removes the layout listener so the destroyed view hierarchy no longer calls into the
     * coach-mark code.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeOnGlobalLayoutListener();
    }

    @SuppressWarnings("deprecation")
    private void removeOnGlobalLayoutListener() {
        // API 16 introduced removeOnGlobalLayoutListener; older versions only have the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= 16)
            mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        else
            mMainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
    }

    /**
     * Builds the tutorial overlay with nine coach views and two page callbacks. The first page
     * places four marks over the left tempo slider, the music-add button, the sync button and the
     * crossfade slider. The second places five marks over the effect drag button, the left knob,
     * the pad drag button, the record button and the sharing button.
     */
    private void initCoachMarkView() {
        mCoachMarkView = new CoachMarkView.Builder(mActivityReference.get()).build();
        mCoachMarkView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The page is advanced and the view invalidated before the flag is cleared.
                // invalidateCoachView returns early when mCoachMarkEnabled is false, so clearing
                // it first would leave the overlay on screen after the last page.
                mCurrentCoachMarkPage++;

                invalidateCoachView();

                // With two pages, the second tap reaches index 2, hides the overlay and stores the
                // preference, so the tutorial is not shown again.
                if (mCurrentCoachMarkPage >= mLayoutCoachMarkViewCallbacks.size()) {
                    mPreferences.edit().putBoolean("tutorial_dj_mix_on_off", false).apply();
                    mCoachMarkEnabled = false;
                }
            }
        });

        View tempoCoachView = mActivityReference.get().getLayoutInflater()
                .inflate(R.layout.coach_mark_tempo, null);
        mCoachMarkView.addCoachView(tempoCoachView);

        View musicAddCoachView = mActivityReference.get().getLayoutInflater()
                .inflate(R.layout.coach_mark_musicadd, null);
        mCoachMarkView.addCoachView(musicAddCoachView);

        View syncCoachView = mActivityReference.get().getLayoutInflater()
                .inflate(R.layout.coach_mark_autosync, null);
        mCoachMarkView.addCoachView(syncCoachView);

        View crossCoachView = mActivityReference.get().getLayoutInflater()
                .inflate(R.layout.coach_mark_crossfader, null);
        mCoachMarkView.addCoachView(crossCoachView);

        mLayoutCoachMarkViewCallbacks = new ArrayList<ILayoutCoachMarkView>();
        mLayoutCoachMarkViewCallbacks.add(new ILayoutCoachMarkView() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void layoutCoachMarkView() {
                // Each page callback first clears the coach views, then shows only its own marks
                // at fresh positions, because the callback runs again on every layout pass.
                mCoachMarkView.clearCoachViews();

                List<CoachItem> targets = new ArrayList<CoachItem>();

                View tempoView = mMainLayout
                        .findViewById(R.id.dj_mix_on_left_tempo_seekbar);
                if (tempoView != null) {
                    int[] loc = new int[2];
                    // Window coordinates are used so each mark lands over its target whatever the
                    // nesting of the views.
                    tempoView.getLocationInWindow(loc);
                    mCoachMarkView.setPosition(tempoCoachView, loc[0],
                            loc[1]
                                    + getResources().getDimensionPixelSize(
                                            R.dimen.coach_mark_tempo_top_margin));
                    tempoCoachView.setVisibility(View.VISIBLE);
                }

                View buttonView = mMainLayout
                        .findViewById(R.id.dj_mix_on_left_music_add_button);
                if (buttonView != null) {
                    int[] loc = new int[2];
                    buttonView.getLocationInWindow(loc);
                    mCoachMarkView.setPosition(musicAddCoachView, loc[0], loc[1]);
                    musicAddCoachView.setVisibility(View.VISIBLE);
                }

                View syncButtonView = mMainLayout
                        .findViewById(R.id.dj_mix_on_sync_button);
                if (syncButtonView != null) {
                    int[] loc = new int[2];
                    syncButtonView.getLocationInWindow(loc);
                    // Bottom-aligns the mark with the sync button: with the button at y 500,
                    // button height 60 and mark height 200, the mark starts at 360 and ends at
                    // 560, the button's bottom.
                    mCoachMarkView.setPosition(syncCoachView, loc[0], loc[1]
                            - syncCoachView.getHeight() + syncButtonView.getHeight());
                    syncCoachView.setVisibility(View.VISIBLE);
                }

                View sepView = mMainLayout
                        .findViewById(R.id.dj_mix_on_crossfade_seekbar);
                if (sepView != null) {
                    int[] loc = new int[2];
                    sepView.getLocationInWindow(loc);
                    // Centres the mark horizontally on the crossfade slider's right end and aligns
                    // the bottoms. With the slider at x 100, width 400 and mark width 120, the
                    // mark starts at 440.
                    mCoachMarkView.setPosition(crossCoachView, loc[0] + sepView.getWidth()
                            - crossCoachView.getWidth() / 2, loc[1]
                            - crossCoachView.getHeight() + sepView.getHeight());
                    crossCoachView.setVisibility(View.VISIBLE);
                }

                mCoachMarkView.setTargets(targets);
            }
        });

        View fxsoundCoachView = mActivityReference.get().getLayoutInflater().inflate(
                R.layout.coach_mark_fxsound, null);
        mCoachMarkView.addCoachView(fxsoundCoachView);

        View scrachCoachView = mActivityReference.get().getLayoutInflater().inflate(
                R.layout.coach_mark_scratch, null);
        mCoachMarkView.addCoachView(scrachCoachView);

        View djproCoachView = mActivityReference.get().getLayoutInflater().inflate(
                R.layout.coach_mark_djpro_pad, null);
        mCoachMarkView.addCoachView(djproCoachView);

        View recCoachView = mActivityReference.get().getLayoutInflater()
                .inflate(R.layout.coach_mark_rec, null);
        mCoachMarkView.addCoachView(recCoachView);

        View djSharingCoachView = mActivityReference.get().getLayoutInflater().inflate(
                R.layout.coach_mark_djsharing, null);
        mCoachMarkView.addCoachView(djSharingCoachView);

        mLayoutCoachMarkViewCallbacks.add(new ILayoutCoachMarkView() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void layoutCoachMarkView() {
                mCoachMarkView.clearCoachViews();

                List<CoachItem> targets = new ArrayList<CoachItem>();

                View buttonView = mMainLayout
                        .findViewById(R.id.dj_mix_on_top_sliding_up_button);
                if (buttonView != null) {
                    int[] loc = new int[2];
                    buttonView.getLocationInWindow(loc);
                    // Right-aligns the mark with the top drag button by shifting left by the mark
                    // width and back by the button width.
                    mCoachMarkView.setPosition(fxsoundCoachView, loc[0]
                            - fxsoundCoachView.getWidth() + buttonView.getWidth(), loc[1]);
                    fxsoundCoachView.setVisibility(View.VISIBLE);
                }

                View scrachView = mMainLayout
                        .findViewById(R.id.dj_mix_on_left_center);
                if (scrachView != null) {
                    int[] loc = new int[2];
                    scrachView.getLocationInWindow(loc);
                    mCoachMarkView.setPosition(scrachCoachView, loc[0], loc[1]);
                    scrachCoachView.setVisibility(View.VISIBLE);
                }

                View djproView = mMainLayout
                        .findViewById(R.id.dj_mix_on_bottom_sliding_up_button);
                if (djproView != null) {
                    int[] loc = new int[2];
                    djproView.getLocationInWindow(loc);
                    mCoachMarkView.setPosition(djproCoachView, loc[0]
                            - djproCoachView.getWidth() + djproView.getWidth(), loc[1]);
                    djproCoachView.setVisibility(View.VISIBLE);
                }

                View recView = mMainLayout
                        .findViewById(R.id.dj_mix_on_rec_button);
                if (recView != null) {
                    int[] loc = new int[2];
                    recView.getLocationInWindow(loc);
                    // Aligns the mark's bottom-right corner with the record button's bottom-right
                    // corner, so the mark extends up and to the left of the button.
                    mCoachMarkView.setPosition(recCoachView, loc[0]
                            - recCoachView.getWidth() + recView.getWidth(), loc[1]
                            - recCoachView.getHeight() + recView.getHeight());
                    recCoachView.setVisibility(View.VISIBLE);
                }

                View djsharingView = mMainLayout
                        .findViewById(R.id.direct_contentsharing_button);
                if (djsharingView != null) {
                    int[] loc = new int[2];
                    djsharingView.getLocationInWindow(loc);
                    mCoachMarkView.setPosition(djSharingCoachView, loc[0]
                            - djSharingCoachView.getWidth() + djsharingView.getWidth(), loc[1]
                            - djSharingCoachView.getHeight() + djsharingView.getHeight());
                    djSharingCoachView.setVisibility(View.VISIBLE);
                }

                mCoachMarkView.setTargets(targets);
            }
        });
    }

    /**
     * Does nothing once the tutorial is off. While a page remains, it re-runs that page's layout.
     * Past the last page it hides the overlay, removes its coach views and children, and drops it,
     * so onGlobalLayout stops re-placing it.
     */
    private void invalidateCoachView() {
        if (!mCoachMarkEnabled)
            return;

        if (mLayoutCoachMarkViewCallbacks.size() > mCurrentCoachMarkPage) {
            ILayoutCoachMarkView layoutCallback = mLayoutCoachMarkViewCallbacks
                    .get(mCurrentCoachMarkPage);
            layoutCallback.layoutCoachMarkView();
        } else {
            if (mCoachMarkView != null) {
                mCoachMarkView.setVisibility(View.GONE);

                if (mActivityReference != null && mActivityReference.get() != null)
                    mCoachMarkView.removeAllCoachViews(mActivityReference.get(),
                            mCoachMarkView);
                mCoachMarkView.removeAllViews();

                mCoachMarkView = null;
            }
        }
    }
}
