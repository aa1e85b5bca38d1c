package com.lge.media.lgbluetoothremote2015.device.multijukebox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lge.media.lgbluetoothremote2015.BaseActivity;
import com.lge.media.lgbluetoothremote2015.BaseFragment;
import com.lge.media.lgbluetoothremote2015.MessageHandler;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.coachmark.CoachMarkStep;
import com.lge.media.lgbluetoothremote2015.coachmark.CoachMarkTarget;
import com.lge.media.lgbluetoothremote2015.coachmark.CoachMarkView;
import com.lge.media.lgbluetoothremote2015.coachmark.CoachTarget;
import com.lge.media.lgbluetoothremote2015.coachmark.ViewCoachTarget;
import com.lge.media.lgbluetoothremote2015.log.Logger;
import com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.MusicLibraryAddActivity;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackController;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackListener;
import com.lge.media.lgbluetoothremote2015.track.SelectableItem;
import com.lge.media.lgbluetoothremote2015.view.ViewUtils;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MultiJukeBoxFragment extends BaseFragment implements OnItemClickListener, OnItemLongClickListener, MessageHandler {

    private View rootView;

    private DragSortListView playlistListView;
    private TextView connectedUserText;
    private ImageButton addPlaylistButton;
    private ImageButton editPlaylistButton;
    private TextView newPlaylistButton;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private TextView playtimeText;
    private TextView durationText;

    private SeekBar volumeBar;
    private LinearLayout volumeButtonLayout;
    private TextView volumeText;
    private ImageButton volumeMinusButton;
    private ImageButton volumePlusButton;

    private ImageButton repeatButton;
    private ImageButton shuffleButton;
    private ImageButton muteButton;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private CoachMarkView coachMarkView;
    private int coachMarkIndex;
    private List<CoachMarkStep> coachMarkSteps;
    private boolean coachMarkShowing;

    Unbinder unbinder;

    private int touchSlop;
    private boolean longPressFired;
    private LongPressRunnable pendingLongPress;

    @BindView(R.id.list_item_checkbox)
    CheckBox checkAllItem;

    @BindView(R.id.multijukebox_add_layout)
    View layoutMultiJukeBoxAdd;

    @BindView(R.id.multijukebox_head_layout)
    View layoutMultiJukeBoxHead;

    @BindView(R.id.txt_view_num_check_item)
    TextView txtViewNumCheckItem;

    protected PopupMenu popupMenu = null;
    protected int selectedPosition = -1;

    private float downX = 0;
    private float downY = 0;

    private MultiJukeBoxAdapter listAdapter = null;

    private List<PlaylistItem> items = new ArrayList<PlaylistItem>();
    private List<PlaylistItem> itemsBackup = new ArrayList<PlaylistItem>();

    private PlaylistSendThread skipThread = null;

    boolean editMode;
    private int pendingAction = -1; // 0 : add, 1 : edit, 2 : delete 3 : delete all

    private List<PlaylistUser> users = new ArrayList<PlaylistUser>();

    private boolean showCoachMarks = true;
    private boolean layoutPending = false;
    private boolean coachMarkAnchored = false;

    static public MultiJukeBoxFragment newInstance() {
        MultiJukeBoxFragment fragment = new MultiJukeBoxFragment();
        return fragment;
    }


    private void requestPlaylist() {

        BTControllerService btService = BaseActivity.getBtService();

        if (btService != null && btService.getConnectedDevice() != null) {
            byte[] payload = new byte[]{};

            btService.sendCommand(btService.getConnectedDevice().getDeviceId(), 62,
                    2, payload);
        }

    }

    private void startEditModeRequest() {

        activityRef.get().showLoadingDialog();

        TimerTask timerTask = new TimerTask() {

            int attempts = 0;

            @Override
            public void run() {

                BTControllerService btService = BaseActivity.getBtService();

                if (btService == null) {
                    return;
                }
                if (attempts > 4) {

                    BaseActivity.cancelTimer();

                    Logger.getInstance().log(1,
                            "Multi Juke Box Edit Mode Request : NO RESPONSE");

                    Message msg = handler.obtainMessage(101, 0xFF, 0);
                    handler.sendMessage(msg);

                } else {
                    attempts++;

                    btService.getConnectedDevice().setMJukeBoxEditMode(true);

                    byte[] payload = new byte[]{};
                    btService.sendCommand(btService.getConnectedDevice().getDeviceId(), 62, 2, payload);

                }
            }
        };

        BaseActivity.cancelTimer();

        BaseActivity.setTimer(new Timer());
        BaseActivity.getTimer().schedule(timerTask, 0, 1000);
    }

    private void sendPlaylistInfo() {

        BTControllerService btService = BaseActivity.getBtService();

        if (btService != null && btService.getConnectedDevice() != null) {

            if (btService.getBluetoothAdapter().getName() != null) {

                byte[] phoneName = ViewUtils.encodeString(btService.getBluetoothAdapter().getName(), "unicode", 20);

                byte[] playlistInfo = new byte[12 + phoneName.length];

                playlistInfo[0] = 2;
                playlistInfo[1] = 1;

                playlistInfo[2] = (byte) 0xFF;

                int charCounter = 0;

                // Packs the "XX:XX:XX:XX:XX:XX" address into six bytes
                for (int byteCounter = 0; byteCounter < 6; byteCounter++) {

                    if (btService.getConnectedDevice().getAddress().charAt(charCounter) >= '0' && btService.getConnectedDevice().getAddress().charAt(charCounter) <= '9') {

                        playlistInfo[byteCounter + 3] =
                                (byte) ((btService.getConnectedDevice().getAddress().charAt(charCounter) - '0') << 4);
                    } else {

                        playlistInfo[byteCounter + 3] =
                                (byte) (((btService.getConnectedDevice().getAddress().charAt(charCounter) - 'A' + 10) << 4));
                    }

                    if (btService.getConnectedDevice().getAddress().charAt(++charCounter) >= '0'
                            && btService.getConnectedDevice().getAddress().charAt(charCounter) <= '9') {

                        playlistInfo[byteCounter + 3] += (byte) (btService.getConnectedDevice().getAddress().charAt(charCounter) - '0');
                    } else {

                        playlistInfo[byteCounter + 3] += (byte) (btService.getConnectedDevice().getAddress().charAt(charCounter) - 'A' + 10);
                    }

                    charCounter += 2;
                }

                playlistInfo[9] = (byte) preferences.getInt("icon_save_key", 0);
                playlistInfo[10] = (byte) 1;
                playlistInfo[11] = (byte) phoneName.length;

                for (int byteCounter = 12; byteCounter < (phoneName.length + 12); byteCounter++) {
                    playlistInfo[byteCounter] = phoneName[byteCounter - 12];
                }

                btService.sendCommand(btService.getConnectedDevice().getDeviceId(), 62, playlistInfo.length, playlistInfo);
            }
        }

    }

    private void showNewPlaylistDialog() {

        BTControllerService btService = BaseActivity.getBtService();

        if (btService == null || btService.getConnectedDevice() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());

        builder.setTitle(getResources().getString(R.string.new_playlist))
                .setMessage(getResources().getString(R.string.dialog_new_playlist_text))
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Clear playlist
                        BTControllerService btService = BaseActivity.getBtService();
                        if (btService != null && btService.getConnectedDevice() != null) {
                            pendingAction = 3;
                            startEditModeRequest();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void setupCoachMarks() {

        coachMarkView = new CoachMarkView.CoachMarkViewBuilder(getActivity()).build();

        coachMarkAnchored = false;
        coachMarkView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                coachMarkIndex++;

                showCoachMarkStep();

                if (coachMarkIndex >= coachMarkSteps.size()) {

                    if (showCoachMarks) {
                        preferences.edit().putBoolean("", false).apply();
                    }
                    coachMarkShowing = false;
                    showCoachMarks = true;
                }

            }

        });

        final View exitView = getActivity().getLayoutInflater().inflate(R.layout.coach_mark_mjukebox_exit, null);
        coachMarkView.addDescriptionView(exitView);

        final View finishView = getActivity().getLayoutInflater().inflate(R.layout.coach_mark_mjukebox_finish, null);
        coachMarkView.addDescriptionView(finishView);

        final View skipView = activityRef.get().getLayoutInflater().inflate(R.layout.coach_mark_skip_long, null);
        final int skipHeight = getResources().getDimensionPixelSize(R.dimen.coach_mark_skip_long_bar_height);
        coachMarkView.addBarView(ViewGroup.LayoutParams.MATCH_PARENT, skipHeight, skipView);

        final CheckBox skipCheckBox = (CheckBox) skipView.findViewById(R.id.coach_mark_skip_checkbox);
        skipCheckBox.setChecked(showCoachMarks);

        skipCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                showCoachMarks = checked ? true : false;
            }

        });

        final View skip = skipView.findViewById(R.id.coach_mark_skip_layout);
        skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCoachSkipClick(skipCheckBox, v);
            }

        });
        skip.setAccessibilityDelegate(new View.AccessibilityDelegate() {

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {

                super.onInitializeAccessibilityNodeInfo(host, info);

                final String stringDontShowAgain = getString(R.string.label_coach_mark_do_not_show_again);
                final String stringChecked = getString(R.string.label_checked);
                final String stringUnchecked = getString(R.string.label_unchecked);
                final String checkBoxText =  stringDontShowAgain + ", "
                        + (skipCheckBox.isChecked() ? stringChecked : stringUnchecked);
                info.setContentDescription(checkBoxText);

            }

        });
        final TextView skipButton = (TextView) skipView.findViewById(R.id.coach_mark_skip_button);
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                coachMarkIndex = coachMarkSteps.size() + 1;
                showCoachMarkStep();

                if (coachMarkIndex >= coachMarkSteps.size()) {
                    if (showCoachMarks) {
                        preferences.edit().putBoolean("", false).apply();
                    }
                    coachMarkShowing = false;
                    showCoachMarks = true;
                }
            }
        });

        final TextView prevCoachButton = (TextView) skipView.findViewById(R.id.coach_mark_prev_button);
        prevCoachButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (coachMarkIndex > 0) {
                    coachMarkIndex--;
                }

                showCoachMarkStep();

            }

        });

        final TextView nextCoachButton = (TextView) skipView.findViewById(R.id.coach_mark_next_button);
        nextCoachButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                coachMarkIndex++;

                showCoachMarkStep();

                if (coachMarkIndex >= coachMarkSteps.size()) {

                    if (showCoachMarks) {
                        preferences.edit().putBoolean("", false).apply();
                    }
                    coachMarkShowing = false;
                    showCoachMarks = true;
                }

            }

        });

        final View cueView = activityRef.get().getLayoutInflater().inflate(R.layout.coach_mark_que_two, null);
        final int cueHeight = getResources().getDimensionPixelSize(R.dimen.coach_mark_que_height);
        coachMarkView.addBarView(ViewGroup.LayoutParams.MATCH_PARENT, cueHeight, cueView);

        final ImageView firstCue = (ImageView) cueView.findViewById(R.id.coach_mark_1st_cue);
        final ImageView secondCue = (ImageView) cueView.findViewById(R.id.coach_mark_2nd_cue);

        coachMarkSteps = new ArrayList<CoachMarkStep>();
        coachMarkSteps.add(new CoachMarkStep() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void show() {
                coachMarkView.hideDescriptionViews();
                List<CoachTarget> targets = new ArrayList<CoachTarget>();

                float defaultMargin = getActionBarView().getHeight() / 2;

                View exitCoachButton = ((BaseActivity) activityRef.get()).findViewById(R.id.exit);

                if (exitCoachButton != null) {

                    CoachMarkTarget coachMarkTarget = new CoachMarkTarget(exitCoachButton, defaultMargin);
                    targets.add(coachMarkTarget);

                    int desceTextWidth = getResources().getDimensionPixelOffset(R.dimen.coach_mark_desc_width_wide);
                    int arrowWidth = getResources().getDimensionPixelSize(R.dimen.coach_mark_arrow_01_width);
                    int centerX = (coachMarkTarget.getLeft() + coachMarkTarget.getRight()) / 2;
                    coachMarkView.placeView(finishView, centerX - desceTextWidth + arrowWidth / 2, coachMarkTarget.getBottom());
                    finishView.setVisibility(View.VISIBLE);
                } else {
                    finishView.setVisibility(View.INVISIBLE);
                    coachMarkAnchored = false;
                }

                FragmentActivity activity = getActivity();

                if (activity instanceof BaseActivity) {

                    Toolbar actionBar = ((BaseActivity) activity).getToolbar();

                    if (actionBar != null) {

                        int[] loc = new int[2];
                        actionBar.getLocationInWindow(loc);

                        CoachMarkTarget coachMarkTarget = new CoachMarkTarget(activity,
                                (int) (loc[0] + defaultMargin), (int) (loc[1] + defaultMargin), defaultMargin);
                        targets.add(coachMarkTarget);

                        int arrowWidth = getResources().getDimensionPixelSize(R.dimen.coach_mark_arrow_01_width);

                        int centerX = (coachMarkTarget.getLeft() + coachMarkTarget.getRight()) / 2;
                        coachMarkView.placeView(exitView, centerX - arrowWidth / 2, coachMarkTarget.getBottom());
                        exitView.setVisibility(View.VISIBLE);
                    } else {
                        exitView.setVisibility(View.INVISIBLE);
                        coachMarkAnchored = false;
                    }
                }

                coachMarkView.setTargets(targets);

                if (!ViewUtils.isNavigationBarHidden(activityRef.get(), coachMarkView) && BaseActivity.hasNavigationBar()) {

                    coachMarkView.placeView(skipView, 0, coachMarkView.getHeight() - skipView.getHeight()
                            - ViewUtils.getNavigationBarHeight(activityRef.get()));
                } else {
                    coachMarkView.placeView(skipView, 0, coachMarkView.getHeight() - skipView.getHeight());
                }

                skipView.setVisibility(View.VISIBLE);

                nextCoachButton.setText(R.string.coach_mark_next);
                skipButton.setVisibility(View.VISIBLE);
                prevCoachButton.setVisibility(View.GONE);
                nextCoachButton.setVisibility(View.VISIBLE);

                coachMarkView.placeView(cueView, 0, ViewUtils.getStatusBarHeight(activityRef.get()));

                firstCue.setImageResource(R.drawable.ic_coachmark_cue_selected);
                secondCue.setImageResource(R.drawable.ic_coachmark_cue_normal);

                cueView.setVisibility(View.VISIBLE);
            }

        });
        final View newPlaylistView = activityRef.get().getLayoutInflater().inflate(R.layout.coach_mark_mjukebox_new_playlist, null);
        coachMarkView.addDescriptionView(newPlaylistView);

        final View addSongView = activityRef.get().getLayoutInflater().inflate(R.layout.coach_mark_mjukebox_add_song, null);
        coachMarkView.addDescriptionView(addSongView);

        coachMarkSteps.add(new CoachMarkStep() {

            @Override
            public void show() {
                coachMarkView.hideDescriptionViews();

                List<CoachTarget> targets = new ArrayList<CoachTarget>();

                if (newPlaylistButton != null) {

                    ViewCoachTarget coachMarkTarget = new ViewCoachTarget(newPlaylistButton);
                    targets.add(coachMarkTarget);

                    int[] loc = new int[2];
                    newPlaylistButton.getLocationInWindow(loc);

                    coachMarkView.placeView(newPlaylistView, loc[0], loc[1] + newPlaylistButton.getHeight());
                    newPlaylistView.setVisibility(View.VISIBLE);
                } else {
                    newPlaylistView.setVisibility(View.INVISIBLE);

                    coachMarkAnchored = false;
                }


                if (addPlaylistButton != null) {

                    ViewCoachTarget coachMarkTarget = new ViewCoachTarget(addPlaylistButton);
                    targets.add(coachMarkTarget);

                    int[] loc = new int[2];
                    addPlaylistButton.getLocationInWindow(loc);

                    coachMarkView.placeView(addSongView, loc[0] - addSongView.getWidth() / 2 + (addPlaylistButton.getWidth() / 2), loc[1] + addPlaylistButton.getHeight());
                    addSongView.setVisibility(View.VISIBLE);
                } else {
                    addSongView.setVisibility(View.INVISIBLE);

                    coachMarkAnchored = false;
                }

                coachMarkView.setTargets(targets);

                if (!ViewUtils.isNavigationBarHidden(activityRef.get(), coachMarkView) && BaseActivity.hasNavigationBar()) {

                    coachMarkView.placeView(skipView, 0, coachMarkView.getHeight() - skipView.getHeight()
                            - ViewUtils.getNavigationBarHeight(activityRef.get()));
                } else {
                    coachMarkView.placeView(skipView, 0, coachMarkView.getHeight() - skipView.getHeight());
                }

                skipView.setVisibility(View.VISIBLE);

                nextCoachButton.setText(R.string.coach_mark_close);
                skipButton.setVisibility(View.GONE);
                prevCoachButton.setVisibility(View.VISIBLE);
                nextCoachButton.setVisibility(View.VISIBLE);

                coachMarkView.placeView(cueView, 0, ViewUtils.getStatusBarHeight(activityRef.get()));

                firstCue.setImageResource(R.drawable.ic_coachmark_cue_normal);
                secondCue.setImageResource(R.drawable.ic_coachmark_cue_selected);
                cueView.setVisibility(View.VISIBLE);


            }

        });


    }

    private void showCoachMarkStep() {
        if (coachMarkShowing) {
            if (coachMarkSteps.size() > coachMarkIndex) {
                coachMarkSteps.get(coachMarkIndex).show();
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().setNavigationEnabled(false);
                }
            } else if (coachMarkView != null) {
                coachMarkView.setVisibility(View.GONE);
                if (activityRef != null && activityRef.get() != null) {
                    coachMarkView.detachFrom(activityRef.get(), coachMarkView);
                    activityRef.get().setNavigationEnabled(true);
                }
                coachMarkView.removeAllViews();
                coachMarkView = null;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        activityRef.get().setScreenMode(53);

        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        BTControllerService btService = BaseActivity.getBtService();

        if (btService != null && btService.getConnectedDevice() != null) {

            BaseActivity.setMultiJukeBoxMode(true);

            byte[] payload = {0x00, 0x01};

            btService.sendCommand(btService.getConnectedDevice().getDeviceId(), 62,
                    payload.length, payload);

            btService.getConnectedDevice().clearMJukeBoxPlaylist();

            btService.getConnectedDevice().clearMJukeBoxUsers();

        }

    }

    private void startLongPress(int diff, int direction) {

        longPressFired = false;

        if (pendingLongPress == null) {
            pendingLongPress = new LongPressRunnable(direction);
        }

        handler.postDelayed(pendingLongPress, ViewConfiguration.getLongPressTimeout() - diff);

    }

    private void stopLongPress(int direction, boolean skipUntil) {

        BTControllerService btService = BaseActivity.getBtService();

        if (pendingLongPress != null) {
            handler.removeCallbacks(pendingLongPress);
            pendingLongPress = null;

            switch (direction) {
                case 2:
                case 3:
                    if (btService != null && btService.getConnectedDevice() != null) {
                        btService.getConnectedDevice().setVolumeKeyPressed(false);
                    }
                    break;
                default:
                    break;
            }

            volumePlusButton.setSelected(false);
            volumeMinusButton.setSelected(false);
        }

    }


    class LongPressRunnable implements Runnable {

        private int delay;

        public LongPressRunnable(int delay) {
            this.delay = delay;
        }

        @Override
        public void run() {

            if (handleSkipHold(this.delay)) {
                longPressFired = true;
            }
        }
    }

    class SkipRunnable implements Runnable {

        private int direction;
        final BTControllerService service = BaseActivity.getBtService();

        public SkipRunnable(int direction) {
            super();
            this.direction = direction;
        }

        @Override
        public void run() {
            try {

                int temp = 1;

                int maxVolume = service.getConnectedDevice().getMaxVolume();
                if (maxVolume == 40) {
                    temp = 1;
                } else {
                    if (maxVolume == 100) {
                        temp = 4;
                    } else {
                        temp = 1;
                    }
                }

                final int delta = temp;

                final PlaybackController player = BaseActivity.getPlaybackController();

                if (!service.getConnectedDevice().isVolumeRepeating()) {


                    service.getConnectedDevice().setVolumeRepeating(true);
                    service.getConnectedDevice().setVolumeKeyPressed(true);


                    while (service.getConnectedDevice().isVolumeKeyPressed()) {
                        switch (direction) {
                            case 2:
                                if (!PlaybackController.isMuted()) {
                                    int volume = service.getConnectedDevice().getVolume()
                                            - delta;
                                    if (volume <= 0) {
                                        volume = 0;
                                    }
                                    player.setVolume(volume);
                                } else {
                                    player.toggleMute();
                                }
                                break;
                            case 3:
                                if (!PlaybackController.isMuted()) {
                                    int volume = service.getConnectedDevice().getVolume()
                                            + delta;
                                    if (volume >= service.getConnectedDevice().getMaxVolume()) {
                                        volume = service.getConnectedDevice().getMaxVolume();
                                    }
                                    player.setVolume(volume);
                                } else {
                                    player.toggleMute();
                                }
                                break;
                        }
                        Thread.sleep(300);
                    }
                }

                service.getConnectedDevice().setVolumeRepeating(false);

            } catch (Exception e) {
                if (service != null && service.getConnectedDevice() != null) {
                    service.getConnectedDevice().setVolumeRepeating(false);
                    service.getConnectedDevice().setVolumeKeyPressed(false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_multijukebox, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Set up our adapter
        listAdapter = new MultiJukeBoxAdapter(activityRef.get(), items, MultiJukeBoxFragment.this);

        playlistListView = (DragSortListView) rootView.findViewById(android.R.id.list);
        DragSortController controller =
                new DragSortController(playlistListView);
        controller.c(R.id.list_item_drag_sort_handle);
        controller.a(true);
        controller.e(getResources().getColor(android.R.color.transparent));
        playlistListView.setFloatViewManager(controller);
        playlistListView.setOnTouchListener(controller);
        playlistListView.setDragEnabled(true);

        playlistListView.setAdapter(listAdapter);
        playlistListView.setOnItemClickListener(this);
        playlistListView.setOnItemLongClickListener(this);
        playlistListView.setDropListener(dropListener);
        playlistListView.setOnScrollListener(listAdapter);

        View empty = rootView.findViewById(R.id.empty_view);
        playlistListView.setEmptyView(empty);

        ActionBar actionBar = activityRef.get().getSupportActionBar();
        if (actionBar != null) {
            View customView = activityRef.get().getLayoutInflater().inflate(R.layout.header_double_line_actionbar, null);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(customView);

            String customTitle = getNavigationTitle();
            if (customTitle.length() > 25) {
                SpannableStringBuilder sx = new SpannableStringBuilder(customTitle);
                sx.setSpan(new RelativeSizeSpan(0.8f), 0, customTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) activityRef.get().findViewById(R.id.setup_title)).setText(sx);
            } else if (customTitle.length() > 20) {
                SpannableStringBuilder sx = new SpannableStringBuilder(customTitle);
                sx.setSpan(new RelativeSizeSpan(0.9f), 0, customTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) activityRef.get().findViewById(R.id.setup_title)).setText(sx);
            } else {
                ((TextView) activityRef.get().findViewById(R.id.setup_title)).setText(customTitle);
            }
            actionBar.setHomeActionContentDescription(R.string.label_multi_juke_box_exit);

        }
        setActionBarTitle((CharSequence) "");

        // list head
        connectedUserText = (TextView) rootView.findViewById(R.id.mjb_header_connected_user_number);

        addPlaylistButton = (ImageButton) rootView.findViewById(R.id.mjb_header_addplaylist);
        addPlaylistButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                BTControllerService btService = BaseActivity.getBtService();
                if (btService != null && btService.getConnectedDevice() != null) {
                    if (btService.getConnectedDevice().getPlaylistSize() < 30) {
                        pendingAction = 0;
                        startEditModeRequest();
                    } else {
                        showToastMessage(getResources().getString(R.string.toast_caution_mjukebox_max_select_track, 30));
                    }
                }
            }
        });

        editPlaylistButton = (ImageButton) rootView.findViewById(R.id.mjb_header_editplaylist);
        editPlaylistButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                BTControllerService btService = BaseActivity.getBtService();
                if (btService != null && btService.getConnectedDevice() != null) {
                    pendingAction = 1;
                    startEditModeRequest();
                }
            }
        });

        // 플레이리스트 생성 버튼 추가

        newPlaylistButton = (TextView) rootView.findViewById(R.id.mjb_header_new_playlist);
        newPlaylistButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 다이얼로그 표시
                showNewPlaylistDialog();
            }
        });

        // control
        playButton = (ImageButton) rootView.findViewById(R.id.playback_play_button);

        playButton.setOnClickListener(playPauseListener);

        pauseButton = (ImageButton) rootView.findViewById(R.id.playback_pause_button);

        pauseButton.setOnClickListener(playPauseListener);

        prevButton = (ImageButton) rootView.findViewById(R.id.playback_prev_button);

        prevButton.setOnClickListener(prevListener);

        nextButton = (ImageButton) rootView.findViewById(R.id.playback_next_button);

        nextButton.setOnClickListener(nextListener);

        repeatButton = (ImageButton) rootView.findViewById(R.id.playback_repeat_button);
        repeatButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BTControllerService service = BaseActivity.getBtService();
                if (service == null || service.getConnectedDevice() == null) {
                    return;
                }

                byte[] payload = new byte[6];
                payload[0] = 3;
                payload[1] = 1;
                payload[2] = (byte) 0xFF;
                payload[3] = (byte) 0xFF;

                switch (service.getConnectedDevice().getRepeatMode()) {
                    case NONE:
                        payload[4] = 1;
                        break;
                    case ONE:
                        payload[4] = 4;
                        break;
                    case ALL:
                        payload[4] = 0;
                        break;
                    default:
                        break;
                }

                payload[5] = (byte) 0xFF;

                service.sendCommand(service.getConnectedDevice().getDeviceId(), 62, payload.length, payload);
            }
        });

        shuffleButton = (ImageButton) rootView.findViewById(R.id.playback_shuffle_button);
        shuffleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BTControllerService service = BaseActivity.getBtService();
                if (service == null || service.getConnectedDevice() == null) {
                    return;
                }

                byte[] payload = new byte[6];
                payload[0] = 3;
                payload[1] = 1;
                payload[2] = (byte) 0xFF;
                payload[3] = (byte) 0xFF;
                payload[4] = (byte) 0xFF;

                if (service.getConnectedDevice().isShuffleOn()) {
                    payload[5] = 0;
                } else {
                    payload[5] = 1;
                }

                service.sendCommand(service.getConnectedDevice().getDeviceId(), 62, payload.length, payload);
            }
        });

        volumeBar = (SeekBar) rootView.findViewById(R.id.playback_volume_bar);
        volumeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BTControllerService btService = BaseActivity.getBtService();
                if (btService != null && btService.getConnectedDevice() != null) {
                    btService.getConnectedDevice().setVolumeTracking(false);
                    btService.getConnectedDevice().setVolumeAutoUpdate(true);
                    resumeVolumeSync();
                }
                int seekedVolume = seekBar.getProgress();
                BaseActivity.getPlaybackController().setVolume(seekedVolume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                BTControllerService btService = BaseActivity.getBtService();
                if (btService != null && btService.getConnectedDevice() != null) {
                    btService.getConnectedDevice().setVolumeTracking(true);
                    btService.getConnectedDevice().setVolumeAutoUpdate(false);
                    pauseVolumeSync();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    Logger.getInstance().log(0, "volume progress : " + progress);
                    final PlaybackController player = BaseActivity.getPlaybackController();
                    BTControllerService btService = BaseActivity.getBtService();
                    if (btService != null && btService.getConnectedDevice() != null) {
                        if (btService.getConnectedDevice().getRequestedVolume() != progress) {
                            if (btService.getConnectedDevice().getVolume() >= 0
                                    && btService.getConnectedDevice().getVolume() <= btService.getConnectedDevice().getMaxVolume()) {
                                player.setVolume(progress);
                                btService.getConnectedDevice().setRequestedVolume(progress);
                            } else {
                                seekBar.setProgress(0);
                                player.setVolume(0);
                                btService.getConnectedDevice().setRequestedVolume(0);
                            }
                        }
                    } else {
                        PlaybackController.setVolumeLevel(progress);
                        seekBar.setProgress(progress);
                        player.setVolume(progress);
                    }
                }
            }
        });

        muteButton = (ImageButton) rootView.findViewById(R.id.playback_mute_button);
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final PlaybackController player = BaseActivity.getPlaybackController();
                if (player != null) {
                    player.toggleMute();
                }
                updateVolumeView();
            }
        });


        volumeButtonLayout = (LinearLayout) rootView.findViewById(R.id.playback_volume_button_layout);
        volumeText = (TextView) rootView.findViewById(R.id.playback_volume_text);

        volumeMinusButton = (ImageButton) rootView.findViewById(R.id.playback_volume_minus_button);
        volumeMinusButton.setOnTouchListener(volumeDownTouchListener);
        volumeMinusButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                skipBackward(v);
            }
        });

        volumeMinusButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                if (event.getEventType() != AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    host.setContentDescription(getString(R.string.label_volume_minus));
                }
            }

        });

        volumePlusButton = (ImageButton) rootView.findViewById(R.id.playback_volume_plus_button);
        volumePlusButton.setOnTouchListener(volumeUpTouchListener);
        volumePlusButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                skipForward(v);
            }
        });

        volumePlusButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                if (event.getEventType() != AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    host.setContentDescription(getString(R.string.label_volume_plus));
                }
            }

        });

        playtimeText = (TextView) rootView.findViewById(R.id.playback_playtime);
        durationText = (TextView) rootView.findViewById(R.id.playback_duration);
        ViewUtils.applyTimeStyle(durationText, 2);

        updateVolumeView();

        sendPlaylistInfo();

        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                layoutPending = false;

                if (coachMarkShowing) {
                    if (coachMarkView == null) {
                        setupCoachMarks();
                    }
                    if (coachMarkView != null) {
                        if (!coachMarkAnchored && coachMarkView.getHeight() > 0) {
                            coachMarkAnchored = true;
                            showCoachMarkStep();
                        }
                    }
                }
            }
        };

        BTControllerService btService = BaseActivity.getBtService();
        coachMarkShowing = btService != null && btService.getConnectedDevice() != null && preferences.getBoolean("", true);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        layoutPending = true;

        txtViewNumCheckItem.setText("0");
        txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, 0));

        checkAllItem.setChecked(false);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().addMessageHandler(this);
        }

        PlaybackController.addListener(MultiJukeBoxFragment.this, playbackListener);

        BTControllerService btService = BaseActivity.getBtService();
        if (!layoutPending && coachMarkIndex < 2) {
            coachMarkShowing = btService != null && btService.getConnectedDevice() != null && preferences.getBoolean("", true);
            if (coachMarkShowing) {
                if (coachMarkView == null) {
                    setupCoachMarks();
                }
            }
            showCoachMarkStep();
        }

    }

    public void showPauseButton(boolean show) {
        if (playButton != null && pauseButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    public boolean handleSkipHold(int direction) {
        BTControllerService btService = BaseActivity.getBtService();
        Thread skipThread;
        switch (direction) {
            case 2:
                if (btService != null && btService.getConnectedDevice() != null) {
                    skipThread = new Thread(new SkipRunnable(2));
                    skipThread.start();
                }
                break;
            case 3:
                if (btService != null && btService.getConnectedDevice() != null) {
                    skipThread = new Thread(new SkipRunnable(3));
                    skipThread.start();
                }
                break;
            default:
                break;
        }

        Logger.getInstance().log(1, "prev long click");
        return true;
    }

    protected String getNavigationTitle() {

        String ret = activityRef.get().getResources().getString(R.string.navigation_multijukebox);

        return ret;
    }

    @OnClick
    public void OnClickAddDone() {

        exitEditMode();


    }

    @OnClick
    public void OnClickAllCheck() {

        boolean check = true;
        for (PlaylistItem item : items) {

            if (!item.checked) {
                check = false;
                break;
            }
        }
        for (PlaylistItem item : items) {

            item.checked = !check;
        }

        if (check) {

            checkAllItem.setChecked(false);
            txtViewNumCheckItem.setText(String.valueOf(0));
            txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, 0));

        } else if (items.size() > 0) {

            checkAllItem.setChecked(true);
            txtViewNumCheckItem.setText(String.valueOf(items.size()));

            if (items.size() > 1) {
                txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_songs, items.size()));
            } else {
                txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, items.size()));
            }
        }

        listAdapter.notifyDataSetChanged();

    }

    @OnClick
    public void OnClickDelete() {

        deleteSelected();


    }

    public void enterEditMode() {

        if (editMode) {
            return;
        }

        editMode = true;

        layoutMultiJukeBoxAdd.setVisibility(View.VISIBLE);
        layoutMultiJukeBoxHead.setVisibility(View.GONE);

        itemsBackup.clear();
        itemsBackup.addAll(items);

        if (listAdapter != null) {
            listAdapter.setEditMode(true);
            listAdapter.notifyDataSetChanged();
        }

        playlistListView.setLongClickable(false);
    }

    public void exitEditMode() {

        if (!editMode) {
            return;
        }

        editMode = false;

        listAdapter.setEditMode(false);


        layoutMultiJukeBoxAdd.setVisibility(View.GONE);
        layoutMultiJukeBoxHead.setVisibility(View.VISIBLE);

        BTControllerService btService = BaseActivity.getBtService();
        if (btService != null && btService.getConnectedDevice() != null) {

            if (itemsBackup.size() > 0) {

                if (activityRef != null && activityRef.get() != null) {

                    activityRef.get().showLoadingDialog();
                }

                int oldIndex = -1;
                int newIndex = -1;
                int numberOfRemoveTracks = -1;
                int numberOfInsertTracks = -1;

                if (items.size() > 0) {

                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).index = i;
                    }

                    int index = -1;
                    int tempIndex = -1;

                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).trackId != itemsBackup.get(i).trackId
                                || (items.get(i).trackId == itemsBackup.get(i).trackId && items.get(i).duplicateIndex != itemsBackup.get(i).duplicateIndex)) {

                            if (tempIndex == -1) {
                                tempIndex = i;
                            } else {
                                index = -1;
                            }
                        } else if (tempIndex != -1 && index == -1) {
                            index = i - 1;
                        }
                    }

                    if (items.size() != itemsBackup.size()) {

                        if (tempIndex == -1) {

                            if (items.size() == 1) {

                                tempIndex = 1;
                            } else {

                                tempIndex = itemsBackup.size() - (itemsBackup.size() - items.size());
                            }
                        }

                        oldIndex = itemsBackup.size() - tempIndex;
                        numberOfRemoveTracks = oldIndex - (itemsBackup.size() - items.size());

                    } else {
                        if (index == -1) {

                            index = items.size() - 1;
                        }

                        numberOfRemoveTracks = index - tempIndex + 1;
                        oldIndex = numberOfRemoveTracks;
                    }

                    newIndex = tempIndex;
                    numberOfInsertTracks = numberOfRemoveTracks;
                } else {
                    numberOfRemoveTracks = itemsBackup.size() - 0;
                    oldIndex = numberOfRemoveTracks;
                    newIndex = 0;
                    numberOfInsertTracks = 0;

                }
                if (newIndex != -1 && oldIndex != -1 && numberOfRemoveTracks != -1) {
                    itemsBackup.clear();

                    btService.getConnectedDevice().setSendingMJukeBoxPlaylist(true);

                    byte[] payload = new byte[5];
                    payload[0] = 0x01;
                    payload[1] = 0x04;
                    payload[2] = (byte) oldIndex;
                    payload[3] = (byte) newIndex;
                    payload[4] = (byte) numberOfInsertTracks;

                    btService.sendCommand(btService.getConnectedDevice().getDeviceId(), 62, payload.length, payload);

                    if (numberOfInsertTracks > 0) {
                        btService.getConnectedDevice().resetPlaylistChange();
                        btService.getConnectedDevice().setPlaylistChange(new PlaylistChange(oldIndex, newIndex, numberOfInsertTracks));
                        for (int i = newIndex; i < newIndex + numberOfInsertTracks; i++) {
                            btService.getConnectedDevice().getPlaylistChange().items.add(items.get(i));
                        }
                    }
                } else {
                    if (activityRef != null && activityRef.get() != null) {

                        activityRef.get().closeLoadingDialog();
                    }

                }

            }

            if (!btService.getConnectedDevice().isSendingMJukeBoxPlaylist()) {
                items.clear();
                items.addAll(itemsBackup);
                btService.getConnectedDevice().setMJukeBoxEditMode(false);
                byte[] payload = new byte[]{};
                btService.sendCommand(btService.getConnectedDevice().getDeviceId(), 62,
                        2, payload);
            }

        }
        new Thread() {
            private void clearSelectionUi() {
                txtViewNumCheckItem.setText(String.valueOf(0));
                txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, 0));
                checkAllItem.setChecked(false);
            }

            @Override
            public void run() {
                List<PlaylistItem> item = getItems();
                if (item != null) {
                    for (PlaylistItem mItem : item) {
                        mItem.checked = false;
                    }
                    handler.post(() -> clearSelectionUi());
                }
            }
        }.start();

        listAdapter.notifyDataSetChanged();

        playlistListView.setLongClickable(true);
    }

    public void deleteSelected() {

        if (editMode) {

            List<Integer> deleteTarget = new ArrayList<Integer>();

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).checked) {

                    deleteTarget.add(i);
                    items.get(i).checked = false;
                }
            }

            removeItemsAt(deleteTarget);
            txtViewNumCheckItem.setText(String.valueOf(0));
            txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, 0));
            checkAllItem.setChecked(false);
            listAdapter.notifyDataSetChanged();
        }
    }

    public List<PlaylistItem> getItems() {
        return items;
    }

    public void updateVolumeView() {

        BTControllerService btService = BaseActivity.getBtService();
        final PlaybackController player = BaseActivity.getPlaybackController();

        if (player == null || btService == null || btService.getConnectedDevice() == null) {
            return;
        }

        player.requestVolume();

        if (volumeBar != null) {
            volumeBar.setMax(btService.getConnectedDevice()
                    .getMaxVolume());
            volumeBar.setProgress(btService.getConnectedDevice()
                    .getVolume());

            if (btService.getConnectedDevice().isFace(2)) {
                volumeBar.setVisibility(View.VISIBLE);
            } else {
                volumeBar.setVisibility(View.GONE);
            }
        }

        if (volumeText != null) {

            volumeText.setText((btService.getConnectedDevice().getVolume() == btService.getConnectedDevice().getMaxVolume()) ? "" : ((btService.getConnectedDevice().getVolume() == 0) ? "" : "" + btService.getConnectedDevice().getVolume()));

            if (PlaybackController.isMuted()) {
                volumeText.setText("MUTE");
                volumeText.setTextColor(getResources().getColor(R.color.playback_vol_mute_text_color));

                volumeText.setContentDescription(getString(R.string.label_volume_mute, btService.getConnectedDevice().getName()));
            } else {
                volumeText.setTextColor(getResources().getColor(R.color.btremote_secondary_text));

                volumeText.setContentDescription(
                        getString(R.string.label_volume_seekbar, btService.getConnectedDevice().getName(), btService.getConnectedDevice().getMaxVolume(), btService.getConnectedDevice().getVolume()));
            }
            if (btService.getConnectedDevice().isFace(2)) {
                volumeButtonLayout.setVisibility(View.GONE);

            } else {
                volumeButtonLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateControls() {

        updateShuffleButton();
        updateRepeatButton();
    }

    public void updateTimeView() {

        BTControllerService btService = BaseActivity.getBtService();

        if (btService == null || btService.getConnectedDevice() == null) {
            return;
        }
        if (btService.getConnectedDevice().getPlaylistItem(btService.getConnectedDevice()
                .getCurrentTrackIndex()) != null) {

            durationText.setText(btService.getConnectedDevice().getPlaylistItem(btService.getConnectedDevice()
                    .getCurrentTrackIndex()).duration);
            playtimeText.setText(btService.getConnectedDevice().getPlaytime());

            playtimeText.setContentDescription(getString(R.string.label_player_time, ViewUtils.describeTime(activityRef.get(), btService.getConnectedDevice().getPlaylistItem(btService.getConnectedDevice()
                    .getCurrentTrackIndex()).duration), ViewUtils.describeTime(activityRef.get(), btService.getConnectedDevice().getPlaytime())));

            ViewUtils.applyTimeStyle(playtimeText, 1);
        } else {

            durationText.setText(ViewUtils.formatTime(0L));
            durationText.setContentDescription(ViewUtils.describeMillis(activityRef.get(), 0L));
            playtimeText.setText(ViewUtils.formatTime(0L));
            playtimeText.setContentDescription(ViewUtils.describeMillis(activityRef.get(), 0L));

            ViewUtils.applyTimeStyle(playtimeText, 2);

        }
    }

    public void reloadItems() {

        BTControllerService btService = BaseActivity.getBtService();

        if (btService != null && btService.getConnectedDevice() != null) {
            items.clear();
            for (int i = 0; i < btService.getConnectedDevice().getPlaylistSize(); i++) {
                items.add(btService.getConnectedDevice()
                        .getPlaylistItem(i));
            }
            listAdapter.notifyDataSetChanged();
        } else {
            if (activityRef != null && activityRef.get() != null) {


                activityRef.get().onConnectionLost();
            }
        }
    }

    private void removeLayoutListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
    }

    @Override
    public void onClick(View view) {

        popupMenu = new PopupMenu(activityRef.get(), view);

        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.getMenuInflater().inflate(R.menu.item_multijukebox, popupMenu.getMenu());

        Object positionTag = view.getTag(R.id.TAG_MEDIA_LIST_POSITION);
        selectedPosition = positionTag != null ? (Integer) positionTag : -1;

        popupMenu.show();

    }

    private PlaylistItem getItem(int position) {

        if (items != null && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    private void removeItemsAt(List<Integer> deleteTarget) {


        int counter = 0;
        for (Iterator<PlaylistItem> itr = items.iterator(); itr.hasNext(); counter++) {
            itr.next();
            if (deleteTarget.contains((Integer) counter)) {

                itr.remove();
            }
        }

        for (int i = 0; i < items.size(); i++) {
            items.get(i).index = i;
        }

    }

    private List<PlaylistItem> getCheckedItems() {

        List<PlaylistItem> checked = new ArrayList<PlaylistItem>();

        for (PlaylistItem item : items) {
            if (item.checked) {
                checked.add(new PlaylistItem(item));
            }
        }

        return checked;
    }

    private void updateRepeatButton() {

        BTControllerService btService = BaseActivity.getBtService();
        if (btService == null || btService.getConnectedDevice() == null) {
            return;
        }
        switch (btService.getConnectedDevice()
                .getRepeatMode()) {
            case NONE:
                repeatButton.setImageResource(R.drawable.playback_icon_repeat_off);
                repeatButton.setContentDescription(getString(R.string.label_repeat_off));
                break;
            case ONE:
                repeatButton.setImageResource(R.drawable.playback_icon_repeat_one_selected);
                repeatButton.setContentDescription(getString(R.string.label_repeat_one));
                break;
            case ALL:
                repeatButton.setImageResource(R.drawable.playback_icon_repeat_all_selected);
                repeatButton.setContentDescription(getString(R.string.label_repeat_all));
                break;
            case FOLDER:
                repeatButton.setImageResource(R.drawable.playback_icon_repeat_folder_selected);
                repeatButton.setContentDescription(getString(R.string.label_repeat_folder));
                break;
            default:
                break;
        }
    }

    private void updateShuffleButton() {

        BTControllerService btService = BaseActivity.getBtService();
        if (btService == null || btService.getConnectedDevice() == null) {
            return;
        }
        if (btService.getConnectedDevice().isShuffleOn()) {
            shuffleButton.setImageResource(R.drawable.playback_icon_shuffle_on_selected);
            shuffleButton.setContentDescription(getString(R.string.label_shuffle_on));
        } else {
            shuffleButton.setImageResource(R.drawable.playback_icon_shuffle_off);
            shuffleButton.setContentDescription(getString(R.string.label_shuffle_off));
        }
    }

    public void saveIconSelection(int iconKey) {


        if (iconKey != -1) {

            preferences.edit().putInt("icon_save_key", iconKey).apply();
            sendPlaylistInfo();
        }
    }

    public int getSavedIconKey() {
        return preferences.getInt("icon_save_key", -1);
    }

    @Override
    public void refreshCoachMarks() {

        BTControllerService btService = BaseActivity.getBtService();

        if (layoutPending || coachMarkIndex >= 2) {
            return;
        }

        coachMarkShowing = btService != null && btService.getConnectedDevice() != null && preferences.getBoolean("", true);
        if (coachMarkShowing) {
            if (coachMarkView == null) {
                setupCoachMarks();
            }
        }
        showCoachMarkStep();
    }

    @Override
    public void handleMessage(Message msg) {
        BTControllerService btService = BaseActivity.getBtService();
        try {

            switch (msg.what) {

                case 51:
                    if (BaseActivity.isConnectionLost()) {
                        if (getActivity() != null) {

                            ((BaseActivity) getActivity()).onConnectionLost();
                        }
                    }

                    break;
                case 56:

                    if (btService != null && btService.getConnectedDevice() != null) {
                        updateVolumeView();
                    }
                    break;
                case 57:
                    if (btService != null && btService.getConnectedDevice() != null && getActivity() != null && btService.getConnectedDevice().getCurrentFace() != 0) {
                        showToast(R.string.dialog_mjukebox_force_exit_text);
                        getActivity().finish();
                    }

                    break;
                case 104:

                    updateTimeView();

                    return;
                case 98:
                    switch (msg.arg1) {
                        case 0:

                            if (skipThread != null) {
                                skipThread.running = false;
                                skipThread = null;
                            }
                            skipThread = new PlaylistSendThread(msg.arg2);
                            skipThread.start();
                            return;
                        case 1:
                            Logger.getInstance().log(2, "MultiJukeBoxFragment, mHandler, MESSAGE_RECEIVED_MJUKEBOX_PLAYLIST ****");

                            if (btService.getConnectedDevice().isReceivingMJukeBoxPlaylist()) {
                                if (activityRef != null && activityRef.get() != null) {
                                    activityRef.get().showLoadingDialog();
                                    Logger.getInstance().log(2, "MultiJukeBoxFragment, mHandler, MESSAGE_RECEIVED_MJUKEBOX_PLAYLIST, showLoadingDialog ****");
                                }
                            } else {
                                reloadItems();
                                if (activityRef != null && activityRef.get() != null) {
                                    Logger.getInstance().log(2, "MultiJukeBoxFragment, mHandler, MESSAGE_RECEIVED_MJUKEBOX_PLAYLIST, closeLoadingDialog ****");
                                    activityRef.get().closeLoadingDialog();
                                }
                            }

                            return;
                        default:
                            return;
                    }
                case 99:
                    updateTimeView();
                    updateControls();

                    if (btService != null && btService.getConnectedDevice() != null) {
                        if (!btService.getConnectedDevice().isPlaylistUpdating()) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 100:

                    if (btService != null && btService.getConnectedDevice() != null) {

                        PlaylistUser userToRemove = null;

                        for (PlaylistUser user : users) {

                            if (!btService.getConnectedDevice().hasUser(user)) {

                                userToRemove = user;
                            }
                        }
                        if (userToRemove != null && (userToRemove.name != null && !userToRemove.name.isEmpty())) {
                            if (BaseActivity.isMultiJukeBoxMode()) {
                                showToastMessage(getString(R.string.mjukebox_device_exit_toast, userToRemove.name));
                            }
                        }
                        users.clear();
                        for (int i = 0; i < btService.getConnectedDevice().getUserCount(); i++) {
                            users.add(btService.getConnectedDevice().getUser(i));
                        }

                        connectedUserText.setText(String.valueOf(btService.getConnectedDevice().getUserCount()));
                        if (btService.getConnectedDevice().getUserCount() > 1) {
                            connectedUserText.setContentDescription(getString(R.string.label_multi_juke_box_users_num, btService.getConnectedDevice().getUserCount()));
                        } else {
                            connectedUserText.setContentDescription(getString(R.string.label_multi_juke_box_user_num, btService.getConnectedDevice().getUserCount()));
                        }

                        if (!btService.getConnectedDevice().isPlaylistUpdating()) {
                            reloadItems();
                        }
                    }
                    return;
                case 101:

                    BaseActivity.cancelTimer();
                    switch (msg.arg1) {

                        case 0xFF:
                        case 1:

                            activityRef.get().closeLoadingDialog();

                            showToast(R.string.busy_state);

                            if (btService != null && btService.getConnectedDevice() != null) {
                                btService.getConnectedDevice().setMJukeBoxEditMode(false);
                            }

                            break;
                        case 0:

                            switch (pendingAction) {

                                case 0:

                                    activityRef.get().closeLoadingDialog();

                                    BaseActivity.getLibraryAddState().active = true;
                                    BaseActivity.getLibraryAddState().source = null;

                                    BaseActivity.clearSelectedItems();

                                    Intent myIntent = new Intent(activityRef.get(), MusicLibraryAddActivity.class);
                                    activityRef.get().startActivityForResult(myIntent, 26);

                                    break;

                                case 1:

                                    activityRef.get().closeLoadingDialog();

                                    enterEditMode();

                                    break;

                                case 2:

                                    if (btService != null && btService.getConnectedDevice() != null) {

                                        if (activityRef != null && activityRef.get() != null) {

                                            activityRef.get().showLoadingDialog();
                                        }

                                        PlaylistItem removeItem = getItem(selectedPosition);

                                        itemsBackup.clear();
                                        itemsBackup.addAll(items);

                                        items.remove(removeItem);

                                        int oldIndex = -1;
                                        int newIndex = -1;
                                        int numberOfRemoveTracks;
                                        int numberOfInsertTracks = -1;

                                        if (items.size() > 0) {

                                            for (int i = 0; i < items.size(); i++) {
                                                items.get(i).index = i;
                                            }

                                            int index = -1;
                                            int tempIndex = -1;

                                            for (int i = 0; i < items.size(); i++) {
                                                if (items.get(i).trackId != itemsBackup.get(i).trackId
                                                        || (items.get(i).trackId == itemsBackup.get(i).trackId && items.get(i).duplicateIndex != itemsBackup.get(i).duplicateIndex)) {

                                                    if (tempIndex == -1) {
                                                        tempIndex = i;
                                                    } else {
                                                        index = -1;
                                                    }
                                                } else if (tempIndex != -1 && index == -1) {
                                                    index = i - 1;
                                                }
                                            }

                                            if (items.size() != itemsBackup.size()) {

                                                if (tempIndex == -1) {

                                                    if (items.size() == 1) {

                                                        tempIndex = 1;
                                                    } else {

                                                        tempIndex = itemsBackup.size() - (itemsBackup.size() - items.size());
                                                    }
                                                }

                                                oldIndex = itemsBackup.size() - tempIndex;
                                                numberOfRemoveTracks = oldIndex - (itemsBackup.size() - items.size());
                                            } else if (index != -1) {

                                                numberOfRemoveTracks = index - tempIndex + 1;
                                                oldIndex = numberOfRemoveTracks;
                                            } else {

                                                numberOfRemoveTracks = -1;
                                                oldIndex = -1;
                                            }

                                            newIndex = tempIndex;
                                            numberOfInsertTracks = numberOfRemoveTracks;

                                        } else {
                                            numberOfRemoveTracks = itemsBackup.size() - 0;
                                            oldIndex = numberOfRemoveTracks;
                                            newIndex = 0;
                                            numberOfInsertTracks = 0;
                                        }

                                        if (newIndex == -1 || oldIndex == -1 || numberOfRemoveTracks == -1) {

                                            if (activityRef != null && activityRef.get() != null) {

                                                activityRef.get().closeLoadingDialog();

                                            }

                                            break;
                                        }

                                        itemsBackup.clear();

                                        btService.getConnectedDevice().setSendingMJukeBoxPlaylist(true);

                                        byte[] payload = new byte[5];
                                        payload[0] = 0x01;
                                        payload[1] = 0x04;
                                        payload[2] = (byte) oldIndex;
                                        payload[3] = (byte) newIndex;
                                        payload[4] = (byte) numberOfInsertTracks;

                                        btService.sendCommand(btService.getConnectedDevice().getDeviceId(), 62, payload.length, payload);

                                        if (numberOfInsertTracks > 0) {
                                            btService.getConnectedDevice().resetPlaylistChange();
                                            btService.getConnectedDevice().setPlaylistChange(new PlaylistChange(oldIndex, newIndex, numberOfInsertTracks));
                                            for (int i = newIndex; i < newIndex + numberOfInsertTracks; i++) {
                                                btService.getConnectedDevice().getPlaylistChange().items.add(items.get(i));
                                            }
                                        }

                                    }
                                    break;

                                case 3:

                                    if (btService != null && btService.getConnectedDevice() != null) {

                                        if (activityRef != null && activityRef.get() != null) {

                                            activityRef.get().showLoadingDialog();
                                        }

                                        btService.getConnectedDevice().setSendingMJukeBoxPlaylist(true);

                                        byte[] payload = new byte[]{(byte) 0x01, (byte) 0x04, (byte) items.size(), (byte) 0x0, (byte) 0x0};
                                        btService.sendCommand(btService.getConnectedDevice().getDeviceId(), 62, payload.length, payload);
                                        btService.getConnectedDevice().resetPlaylistChange();

                                    }
                                    break;

                                default:

                                    if (btService != null && btService.getConnectedDevice() != null) {
                                        if (!btService.getConnectedDevice().isPlaylistUpdating()) {
                                            listAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    break;
                            }
                            break;

                    }

                    pendingAction = -1;
                    return;

                case 102:
                    if (activityRef != null && activityRef.get() != null) {
                        if (msg.arg1 == 0) {
                            activityRef.get().finish();
                        }
                    }
                    break;
                default:
                    break;
            }

            handleCommonMessage(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
        } catch (Exception e) {
            e.printStackTrace();
            handleCommonMessage(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 26:

                BTControllerService btService = BaseActivity.getBtService();
                if (btService == null || btService.getConnectedDevice() == null) {

                    if (activityRef != null && activityRef.get() != null) {

                        activityRef.get().finish();
                    }
                    break;
                }

                if (btService.getConnectedDevice().isMJukeBoxMode()) {

                    Logger.getInstance().log(2, "MultiJukeBoxFragment, onActivityResult() ****");
                    Logger.getInstance().log(2, "isReceivingMJukeBoxPlaylist : "
                            + btService.getConnectedDevice().isReceivingMJukeBoxPlaylist());
                    Logger.getInstance().log(2, "isSendingMJukeBoxPlaylist : "
                            + btService.getConnectedDevice().isSendingMJukeBoxPlaylist());
                    Logger.getInstance().log(2, "isCompleteRecevingMJukeBoxTotalList : "
                            + btService.getConnectedDevice().isCompleteReceivingMJukeBoxTotalList());

                    if (BaseActivity.getSelectedItems() != null && BaseActivity.getSelectedItems().size() > 0) {
                        List<SelectableItem> selectedItems = BaseActivity.getSelectedItems();
                        if (selectedItems.size() > 0) {
                            List<PlaylistItem> enqueueItems = new ArrayList<PlaylistItem>();
                            for (SelectableItem item : selectedItems) {
                                int sameIndexInTable = 0;

                                for (int i = 0; i < btService.getConnectedDevice().getPlaylistSize(); i++) {
                                    if (btService.getConnectedDevice().getPlaylistItem(i).trackId == item.getId()
                                            && btService.getConnectedDevice().getPlaylistItem(i).duplicateIndex == sameIndexInTable) {

                                        sameIndexInTable++;
                                    }
                                }

                                enqueueItems.add(new PlaylistItem(-1, item.getPath(), item.getTitle() + " - " + item.getArtist(), btService.getConnectedDevice().getAddress(), item.getId(), sameIndexInTable, ViewUtils.formatTime(item.getDuration())));
                            }

                            if (activityRef != null && activityRef.get() != null) {
                                activityRef.get().showLoadingDialog();

                                Logger.getInstance().log(2, "showLoadingDialog, onActivityResult");
                            }

                            int startIndex = items.size();
                            int numberOfAddTracks = enqueueItems.size();
                            int numberOfTracks = enqueueItems.size();

                            btService.getConnectedDevice().resetPlaylistChange();
                            btService.getConnectedDevice().setPlaylistChange(new PlaylistChange(numberOfAddTracks, startIndex, numberOfTracks));

                            for (int i = 0; i < enqueueItems.size(); i++) {

                                enqueueItems.get(i).index = (startIndex + i);
                                items.add(enqueueItems.get(i));

                                btService.getConnectedDevice().getPlaylistChange()
                                        .items.add(enqueueItems.get(i));
                            }


                            btService.getConnectedDevice().setSendingMJukeBoxPlaylist(true);

                            byte[] payload = new byte[5];
                            payload[0] = 0x01;
                            payload[1] = 0x04;
                            payload[2] = (byte) numberOfAddTracks;
                            payload[3] = (byte) startIndex;
                            payload[4] = (byte) numberOfTracks;
                            btService.sendCommand(btService.getConnectedDevice().getDeviceId(), 62, payload.length, payload);

                        }
                    } else {
                        btService.getConnectedDevice().setMJukeBoxEditMode(false);
                        byte[] payload = new byte[]{};
                        btService.sendCommand(btService.getConnectedDevice().getDeviceId(), 62,
                                2, payload);
                    }

                } else {

                    if (activityRef != null && activityRef.get() != null) {

                        activityRef.get().finish();

                    }
                }


                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().removeMessageHandler(this);
        }
        if (BaseActivity.isMultiJukeBoxMode()) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().exitMultiJukeBox();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeLayoutListener();
        unbinder.unbind();
    }

    @Override
    public void onDetach() {

        BaseActivity.getBtService();

        if (skipThread != null) {
            skipThread.running = false;
            skipThread = null;
        }

        PlaybackController.removeListener(MultiJukeBoxFragment.this);

        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        if (!editMode) {
            BTControllerService btService = BaseActivity.getBtService();

            if (btService != null && btService.getConnectedDevice() != null) {
                byte[] payload = new byte[]{};
                btService.sendCommand(btService.getConnectedDevice().getDeviceId(), 62, 6, payload);
            }

        } else {
            if (this.items != null) {
                PlaylistItem item = this.items.get(position);

                if (item != null) {

                    item.checked = (!item.checked);

                    listAdapter.notifyDataSetChanged();
                }
                txtViewNumCheckItem.setText(String.valueOf(getCheckedItems().size()));

                if (getCheckedItems().size() > 1) {
                    txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_songs, getCheckedItems().size()));
                } else {
                    txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, getCheckedItems().size()));
                }

                if (this.items.size() > 0 && getCheckedItems().size() == this.items.size()) {
                    checkAllItem.setChecked(true);
                } else {
                    checkAllItem.setChecked(false);
                }
            }
        }

    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        if (editMode) {
            return false;
        }

        boolean ret = false;

        BTControllerService btService = BaseActivity.getBtService();

        if (btService != null && btService.getConnectedDevice() != null) {

            if (getItems() != null) {
                PlaylistItem item = getItems().get(position);

                if (item != null) {

                    item.checked = true;
                }

                pendingAction = 1;
                startEditModeRequest();

                ret = true;
            }
        }

        return ret;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if (selectedPosition >= 0 && getItem(selectedPosition) != null) {

            switch (item.getItemId()) {


                case R.id.remove_from_playlist:

                    pendingAction = 2;
                    startEditModeRequest();

                    return true;
                default:
                    break;
            }
        }

        return super.onMenuItemClick(item);
    }


    @Override
    public void onResume() {
        super.onResume();

        BTControllerService btService = BaseActivity.getBtService();

        if (btService != null && btService.getConnectedDevice() != null) {

            Logger.getInstance().log(2, "MultiJukeBoxFragment, onResume() ****");
            Logger.getInstance().log(2, "isReceivingMJukeBoxPlaylist : "
                    + btService.getConnectedDevice().isReceivingMJukeBoxPlaylist());
            Logger.getInstance().log(2, "isSendingMJukeBoxPlaylist : "
                    + btService.getConnectedDevice().isSendingMJukeBoxPlaylist());
            Logger.getInstance().log(2, "isCompleteRecevingMJukeBoxTotalList : "
                    + btService.getConnectedDevice().isCompleteReceivingMJukeBoxTotalList());

            if (btService.getConnectedDevice().isReceivingMJukeBoxPlaylist() || btService.getConnectedDevice().isSendingMJukeBoxPlaylist() || !btService.getConnectedDevice().isCompleteReceivingMJukeBoxTotalList()) {

                handler.post(new Runnable() {

                    public void run() {

                        if (activityRef != null && activityRef.get() != null) {

                            activityRef.get().showLoadingDialog();
                            Logger.getInstance().log(2, "showLoadingDialog, onResume");
                        }

                    }

                });

                if (!btService.getConnectedDevice().isReceivingMJukeBoxPlaylist() && !btService.getConnectedDevice().isCompleteReceivingMJukeBoxTotalList()) {
                    requestPlaylist();
                }
            } else {
                if (activityRef != null && activityRef.get() != null) {

                    activityRef.get().closeLoadingDialog();
                    for (PlaylistUser user : users) {

                        if (user.address.equals(btService.getConnectedDevice().getAddress())) {
                            if (!user.name.equals(btService.getConnectedDevice().getName())) {
                                sendPlaylistInfo();
                            }
                            break;
                        }
                    }
                }

            }


            updateVolumeView();

            if (btService.getConnectedDevice().getPlaylistItem(btService.getConnectedDevice().getCurrentTrackIndex()) != null) {
                if (btService.getConnectedDevice().getPlaylistItem(btService.getConnectedDevice().getCurrentTrackIndex())
                        .ownerAddress.equalsIgnoreCase(btService.getConnectedDevice().getAddress())) {

                    playtimeText.setText(ViewUtils.formatTime(btService.getConnectedDevice()
                            .getPlaytimeMillis()));

                    playtimeText.setContentDescription(getString(R.string.label_player_time, ViewUtils.describeTime(activityRef.get(), btService.getConnectedDevice().getPlaylistItem(btService.getConnectedDevice()
                            .getCurrentTrackIndex()).duration), ViewUtils.describeMillis(activityRef.get(), btService.getConnectedDevice().getPlaytimeMillis())));

                    ViewUtils.applyTimeStyle(playtimeText, 1);
                }
            }
        }

    }

    @Override
    public void onStop() {

        if (coachMarkView != null) {
            coachMarkView.setVisibility(View.GONE);
            if (activityRef != null && activityRef.get() != null) {
                coachMarkView.detachFrom(activityRef.get(), coachMarkView);
                activityRef.get().setNavigationEnabled(true);
            }
            coachMarkView.removeAllViews();
            coachMarkView = null;
        }

        if (coachMarkIndex < 2) {
            coachMarkIndex = 0;
        }

        super.onStop();
    }

    //drop view의 위치가 바뀔 경우 listAdapter 에도 변경된 위치값을 반영하여 data를 다시 뿌려주도록 한다
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            BTControllerService btService = BaseActivity.getBtService();

            if (btService != null && btService.getConnectedDevice() != null) {
                if (from != to) {
                    PlaylistItem item = items.remove(from);
                    items.add(to, item);

                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    public PlaybackListener playbackListener = new PlaybackListener() {

        @Override
        public void onPaused() {

            if (activityRef != null && activityRef.get() != null) {
                ((BaseActivity) activityRef.get()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        showPauseButton(false);
                    }
                });
            }
        }

        @Override
        public void onMuteChanged() {

            if (activityRef != null && activityRef.get() != null) {
                ((BaseActivity) activityRef.get()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (PlaybackController.isMuted()) {
                            muteButton.setImageResource(R.drawable.playback_con_mute);
                            muteButton.setContentDescription(getString(R.string.label_volume_mute_on));
                        } else {

                            muteButton.setImageResource(R.drawable.playback_con_btn_vol);
                            muteButton.setContentDescription(getString(R.string.label_volume_mute_off));
                        }
                    }
                });
            }

        }

        @Override
        public void onError(int errorCode) {

            if (activityRef != null && activityRef.get() != null) {
                ((BaseActivity) activityRef.get()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        showPauseButton(false);
                        if (errorCode == 7) {

                            showToast(R.string.media_playback_error);
                        }
                    }
                });
            }

        }

        @Override
        public void onStatusChanged(SelectableItem forFutureUse, int status, long additional) {

            if (activityRef != null && activityRef.get() != null) {
                ((BaseActivity) activityRef.get()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

        }

        @Override
        public void onPlaytimeChanged(final long playtime) {

            if (activityRef != null && activityRef.get() != null) {
                ((BaseActivity) activityRef.get()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        BTControllerService btService = BaseActivity.getBtService();
                        if (btService != null && btService.getConnectedDevice() != null) {
                            if (BaseActivity.isPlaytimeSyncEnabled()) {
                                if (!ViewUtils.formatTime(playtime).equalsIgnoreCase(playtimeText.getText().toString())) {
                                    byte[] payload = ViewUtils.formatTime(playtime).getBytes(Charset.forName("UTF-8"));
                                    byte[] cmd = new byte[payload.length + 2];
                                    cmd[0] = 3;
                                    cmd[1] = 2;
                                    for (int i = 0; i < payload.length; i++) {
                                        cmd[i + 2] = payload[i];
                                    }
                                    btService.sendCommand(btService.getConnectedDevice().getDeviceId(), 62, cmd.length, cmd);


                                }
                            }
                        }
                        showPauseButton(true);
                    }
                });
            }


        }
    };
    private OnClickListener playPauseListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            PlaybackController player = BaseActivity.getPlaybackController();
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
            }
        }
    };

    private OnClickListener prevListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            PlaybackController player = BaseActivity.getPlaybackController();
            if (player != null) {
                player.previous();
            }
        }
    };

    private OnClickListener nextListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            PlaybackController player = BaseActivity.getPlaybackController();
            if (player != null) {
                player.next(true);
            }
        }
    };

    private void onCoachSkipClick(CheckBox skipCheckBox, View v) {
        skipCheckBox.setChecked(showCoachMarks ? false : true);
    }

    private void skipBackward(View view) {
        final PlaybackController player = BaseActivity.getPlaybackController();
        final BTControllerService service = BaseActivity.getBtService();

        if (service == null || service.getConnectedDevice() == null) {
            return;
        }

        int resultText = 0;
        if (PlaybackController.isMuted()) {
            player.toggleMute();
            resultText = service.getConnectedDevice().getVolume();
        } else {
            int volume = service.getConnectedDevice().getVolume() - 1;
            if (volume < 0) {
                player.setVolume(0);
            } else {
                player.setVolume(volume);
            }
            resultText = volume;
        }

        view.setContentDescription(getString(R.string.label_volume_feedback, resultText));

    }

    private void skipForward(View view) {
        final PlaybackController player = BaseActivity.getPlaybackController();
        final BTControllerService service = BaseActivity.getBtService();

        if (service == null || service.getConnectedDevice() == null) {
            return;
        }

        int resultText = 0;

        if (PlaybackController.isMuted()) {
            player.toggleMute();
            resultText = service.getConnectedDevice().getVolume();
        } else {
            int volume = (service.getConnectedDevice().getVolume() + 1);
            if (volume > service.getConnectedDevice().getMaxVolume()) {
                player.setVolume((service.getConnectedDevice().getMaxVolume()));
            } else {
                player.setVolume((volume));
            }
            resultText = volume;
        }
        view.setContentDescription(getString(R.string.label_volume_feedback, resultText));

    }

    private View.OnTouchListener volumeDownTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            BTControllerService btService = BaseActivity.getBtService();
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    longPressFired = false;
                    startLongPress(-100, 2);
                    volumeMinusButton.setSelected(true);
                    break;

                case MotionEvent.ACTION_UP:

                    if (!longPressFired) {
                        stopLongPress(2, false);
                        Logger.getInstance().log(1, "prev short click");

                        final PlaybackController player = BaseActivity.getPlaybackController();


                        if (btService == null || btService.getConnectedDevice() == null) {
                            break;
                        }

                        if (PlaybackController.isMuted()) {
                            player.toggleMute();
                        } else {

                            int volume = (btService.getConnectedDevice()
                                    .getVolume() - 1);

                            if (volume < 0) {
                                player.setVolume((0));
                            } else {
                                player.setVolume((volume));
                            }
                        }
                    } else {
                        Logger.getInstance().log(1, "prev long click off");

                        stopLongPress(2, true);
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getX();
                    float moveY = event.getY();
                    int diffX = Math.abs((int) (downX - moveX));
                    int diffY = Math.abs((int) (downY - moveY));
                    if (diffX < touchSlop && diffY < touchSlop) {
                        break;
                    }
                    stopLongPress(2, true);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    stopLongPress(2, true);
                    break;
            }

            return true;
        }
    };

    private View.OnTouchListener volumeUpTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            BTControllerService btService = BaseActivity.getBtService();
            final int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    longPressFired = false;
                    startLongPress(-100, 3);
                    volumePlusButton.setSelected(true);
                    break;

                case MotionEvent.ACTION_UP:

                    if (!longPressFired) {
                        stopLongPress(3, false);
                        Logger.getInstance().log(1, "prev short click");

                        final PlaybackController player = BaseActivity.getPlaybackController();

                        if (btService == null || btService.getConnectedDevice() == null) {
                            break;
                        }

                        if (PlaybackController.isMuted()) {
                            player.toggleMute();
                        } else {
                            int volume = (btService.getConnectedDevice()
                                    .getVolume() + 1);

                            if (volume > btService.getConnectedDevice().getMaxVolume()) {
                                player.setVolume((btService.getConnectedDevice().getMaxVolume()));
                            } else {
                                player.setVolume((volume));
                            }
                        }

                    } else {
                        Logger.getInstance().log(1, "prev long click off");
                        stopLongPress(3, true);
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getX();
                    float moveY = event.getY();
                    int diffX = Math.abs((int) (downX - moveX));
                    int diffY = Math.abs((int) (downY - moveY));
                    if (diffX < touchSlop && diffY < touchSlop) {
                        break;
                    }
                    stopLongPress(3, true);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    stopLongPress(3, true);
                    break;
            }
            return true;
        }
    };

}
