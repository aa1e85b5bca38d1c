/*
 * Runs the shared-playlist screen for a speaker that several phones feed. It shows the speaker's
 * playlist, connected-user count, volume and play controls, and turns taps into byte commands that
 * sendJukeBox sends through BTControllerService. Speaker replies arrive as Messages on mHandler,
 * and handleMessage uses them to refresh views, reload items from the connected device info, or
 * carry on a pending action. Any playlist change first asks the speaker for edit mode through a
 * one-second retry timer; when the 101 reply has arg1 0, the action stored in pendingAction runs.
 * Local edits are made on items against the itemsBackup snapshot and reduced to one contiguous
 * replace command, while a two-step coach-mark tour is built lazily once layout gives its overlay
 * a height.
 */
package com.lge.media.lgbluetoothremote2015.device.multijukebox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.coachmark.CircleItem;
import com.lge.media.lgbluetoothremote2015.coachmark.CoachItem;
import com.lge.media.lgbluetoothremote2015.coachmark.CoachMarkStep;
import com.lge.media.lgbluetoothremote2015.coachmark.CoachMarkView;
import com.lge.media.lgbluetoothremote2015.coachmark.ViewHighlightItem;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.MusicLibraryAddActivity;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackStatusChangeListener;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MultiJukeBoxFragment extends MediaFragment implements OnItemClickListener, OnItemLongClickListener {

    /**
     * Kept after onCreateView so removeLayoutListener can unregister the global layout listener
     * from this same view's tree observer in onDestroyView.
     */
    private View rootView;

    /**
     * Rows are dragged by their handle; a drop moves the entry inside items through dropListener,
     * and the speaker only hears of the new order when exitEditMode sends the difference.
     */
    private DragSortListView playlistListView;
    /**
     * Filled by the message-100 branch of handleMessage with the device info's user count, plus a
     * spoken description that switches to the plural form above one.
     */
    private TextView connectedUserText;
    private ImageButton addPlaylistButton;
    private ImageButton editPlaylistButton;
    /**
     * Opens the clear-playlist confirmation and is also the first highlight of the second tour
     * step, which is why that step checks it for null.
     */
    private TextView newPlaylistButton;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private TextView playtimeText;
    private TextView durationText;

    /**
     * Shown only when the device info reports isFace(2); otherwise updateVolumeView hides it and
     * shows volumeButtonLayout instead.
     */
    private SeekBar volumeBar;
    private LinearLayout volumeButtonLayout;
    private TextView volumeText;
    private ImageButton volumeMinusButton;
    private ImageButton volumePlusButton;

    private ImageButton repeatButton;
    private ImageButton shuffleButton;
    private ImageButton muteButton;

    /**
     * Added in onCreateView and removed in onDestroyView; it builds and anchors the tour once the
     * overlay has been measured.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Built by setupCoachMarks and set to null whenever the tour is torn down, in
     * showCoachMarkStep or onStop, so null means it must be built again before showing.
     */
    private CoachMarkView coachMarkView;
    /**
     * Position in coachMarkSteps; values at or past the step count (2) mean the tour is over.
     * onStop resets lower values to 0 so an unfinished tour restarts from the first step.
     */
    private int coachMarkIndex;
    /**
     * Filled by setupCoachMarks with exactly two steps, which is the 2 that onStart,
     * refreshCoachMarks and onStop compare coachMarkIndex against.
     */
    private List<CoachMarkStep> coachMarkSteps;
    /**
     * While false, showCoachMarkStep does nothing; it is recomputed from the connection and the
     * stored preference in onCreateView, onStart and refreshCoachMarks, and cleared when the tour
     * ends.
     */
    private boolean coachMarkShowing;

    /**
     * Drives the edit-mode request retries; it is cancelled when a 101 reply arrives, when the
     * retries run out, or when a new request replaces it.
     */
    private Timer timer;

    /**
     * Read in onAttach; a volume-button finger that moves this far or more on either axis cancels
     * the pending long press.
     */
    private int touchSlop;
    /**
     * Set by LongPressRunnable once a hold has started the repeat loop; ACTION_UP reads it to
     * choose between one single step and ending the held repeat.
     */
    private boolean longPressFired;
    /**
     * The Runnable posted to mHandler on ACTION_DOWN; stopLongPress does its work only while this
     * is non-null and then sets it to null.
     */
    private LongPressRunnable pendingLongPress;

    /**
     * Header check box shown in edit mode; the handlers keep it checked exactly when the list is
     * non-empty and every row is checked.
     */
    CheckBox checkAllItem;

    /**
     * Edit-mode bar that takes the place of layoutMultiJukeBoxHead while editMode is true;
     * enterEditMode and exitEditMode swap the two.
     */
    View layoutMultiJukeBoxAdd;

    View layoutMultiJukeBoxHead;

    /**
     * Shows how many rows are checked; the handlers reset it to 0 after a delete, after leaving
     * edit mode and when the view is created.
     */
    TextView txtViewNumCheckItem;

    /** The speaker's messages reach the screen through MediaFragment's handler. */
    {
        // A Handler built with no Looper argument binds to the looper of the thread that
        // constructs the fragment, so timer tasks and services can post here and handleMessage
        // then runs on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MultiJukeBoxFragment.this.handleMessage(msg);
            }
        };
    }

    /** Sends a jukebox command (62) under the current function. */
    private static void sendJukeBox(BTControllerService btService, byte[] payload) {
        // The declared length is taken from the payload itself, and getConnectedDeviceInfo() is
        // used without a null check, so the callers in this class check for a connected device
        // before calling.
        btService.SendMessage(btService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 62, payload.length, payload);
    }

    /** The height of a system bar the framework names ("status_bar_height", "navigation_bar_height"). */
    private int systemBarHeight(String name) {
        // getIdentifier returns 0 when the framework has no such resource, so only positive ids
        // are looked up; a missing bar counts as 0 pixels in the tour layout.
        int id = getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Row menu created fresh by onClick for each tap on a row's menu control.
     */
    protected PopupMenu popupMenu = null;
    /**
     * Row the popup was opened for, read back by onMenuItemClick and by the delete branch of
     * handleMessage; -1 when the row carried no position tag.
     */
    protected int selectedPosition = -1;

    /**
     * Start point of the current volume-button touch, shared by both buttons' listeners and
     * compared against touchSlop on ACTION_MOVE.
     */
    private float downX = 0;
    private float downY = 0;

    /**
     * Created in onCreateView with items and this fragment; it also receives the list's scroll
     * events.
     */
    private MultiJukeBoxAdapter listAdapter = null;

    /**
     * Rows on screen: reloadItems rebuilds it from the device info, edit mode changes it locally,
     * and onActivityResult appends picked tracks.
     */
    private List<PlaylistItem> items = new ArrayList<PlaylistItem>();
    /**
     * Snapshot of items taken by enterEditMode, or just before a single-row delete; the diff
     * compares the two lists position by position and the snapshot is cleared once a change is
     * sent.
     */
    private List<PlaylistItem> itemsBackup = new ArrayList<PlaylistItem>();

    /**
     * Current PlaylistSendThread started by message 98; an older one is told to stop through its
     * running flag before a new one starts, and onDetach stops it too.
     */
    private PlaylistSendThread skipThread = null;

    /**
     * True between enterEditMode and exitEditMode; it switches row taps from playing to toggling
     * checks and makes long clicks return false.
     */
    boolean editMode;
    /**
     * Set just before startEditModeRequest and read by the 101 reply; that reply resets it to -1
     * whatever the answer.
     */
    private int pendingAction = -1; // 0 : add, 1 : edit, 2 : delete 3 : delete all

    /**
     * Users seen at the last message 100; the next message compares this list with the device info
     * to find a user who has left.
     */
    private List<PlaylistUser> users = new ArrayList<PlaylistUser>();

    /**
     * Mirrors the tour's do-not-show check box; if it is true when the tour ends, the preference
     * is written false, and afterwards it is reset to true for the next run.
     */
    private boolean showCoachMarks = true;
    /**
     * True from registering the layout listener until its first call; onStart and
     * refreshCoachMarks wait for it to clear so that the listener shows the first step.
     */
    private boolean layoutPending = false;
    /**
     * Set once a step has been shown on a measured overlay; steps clear it when a target view is
     * missing so the next layout pass shows the step again.
     */
    private boolean coachMarkAnchored = false;

    static public MultiJukeBoxFragment newInstance() {
        MultiJukeBoxFragment fragment = new MultiJukeBoxFragment();
        return fragment;
    }


    /**
     * Sends the {1, 2} jukebox payload, the same payload the edit-mode retries and exitEditMode
     * send; nothing is sent without a connected device. onResume calls it when the full list has
     * not arrived and nothing is being received.
     */
    private void requestPlaylist() {

        BTControllerService btService = MediaActivity.getBtControllerService();

        if (btService != null && btService.getConnectedDeviceInfo() != null) {
            byte[] payload = {0x01, 0x02};

            sendJukeBox(btService, payload);
        }

    }

    /**
     * Shows the loading dialog, then runs a task at once and every 1000 ms that sets the device
     * info's edit-mode flag and sends {1, 2}. Ticks at 0, 1, 2, 3 and 4 seconds send; the tick at
     * 5 seconds finds attempts above 4, cancels the timer and posts message 101 with arg1 0xFF,
     * which handleMessage treats like a busy reply. A real 101 reply cancels the timer earlier.
     */
    private void startEditModeRequest() {

        mActivityReference.get().showLoadingDialog();

        TimerTask timerTask = new TimerTask() {

            // Counts only ticks that reach the counting branch, so ticks that find no service do
            // not use up a retry.
            int attempts = 0;

            @Override
            public void run() {

                BTControllerService btService = MediaActivity.getBtControllerService();

                // Without the service the tick returns before counting, so retries wait for the
                // service instead of running out.
                if (btService == null) {
                    return;
                }
                if (attempts > 4) {

                    // Cancelling from inside the task stops later ticks, while the current run
                    // goes on to post the give-up message.
                    if (timer != null) {
            timer.cancel();
        }

                    BTLogcat.getInstance().Log(1,
                            "Multi Juke Box Edit Mode Request : NO RESPONSE");

                    // Posting through mHandler moves the give-up from the timer thread to the
                    // handler's thread, where the dialog and toast are handled.
                    Message msg = mHandler.obtainMessage(101, 0xFF, 0);
                    mHandler.sendMessage(msg);

                } else {
                    attempts++;

                    // A speaker that has gone cannot answer: the round counts, and no request goes.
                    if (btService.getConnectedDeviceInfo() == null) {
                        return;
                    }
                    // The edit-mode flag is set again on every attempt, just before that attempt's
                    // request is sent.
                    btService.getConnectedDeviceInfo().setMJukeBoxEditMode(true);

                    byte[] payload = {0x01, 0x02};
                    sendJukeBox(btService, payload);

                }
            }
        };

        // A timer left from an earlier request is cancelled so its remaining ticks stop sending
        // requests and cannot post their own timeout.
        if (timer != null) {
            timer.cancel();
        }

        // A cancelled java.util.Timer cannot take new tasks, so every request builds a new one.
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Announces this phone to the speaker. The payload is 12 header bytes plus the phone's
     * Bluetooth name in UTF-8, cut to 20 bytes. Bytes 0 to 2 are 2, 1 and 0xFF; bytes 3 to 8 hold
     * the connected device address; byte 9 holds the saved icon key (default 0); byte 10 is 1;
     * byte 11 holds the name length; the name follows. Example: a 5-byte name gives a 17-byte
     * payload with byte 11 set to 5.
     */
    private void sendPlaylistInfo() {

        BTControllerService btService = MediaActivity.getBtControllerService();

        if (btService != null && btService.getConnectedDeviceInfo() != null) {

            if (btService.getBTAdapter().getName() != null) {

                byte[] phoneName = btService.getBTAdapter().getName().getBytes(Charset.forName("UTF-8"));
                // Arrays.copyOf with the smaller length keeps at most the first 20 bytes; a
                // shorter name keeps its own length, and that length sizes the array below.
                phoneName = Arrays.copyOf(phoneName, Math.min(phoneName.length, 20));

                byte[] playlistInfo = new byte[12 + phoneName.length];

                playlistInfo[0] = 2;
                playlistInfo[1] = 1;

                playlistInfo[2] = (byte) 0xFF;

                int charCounter = 0;

                // Packs the "XX:XX:XX:XX:XX:XX" address into six bytes
                for (int byteCounter = 0; byteCounter < 6; byteCounter++) {

                    // High half of the byte: a character from '0' to '9' gives its digit, any
                    // other character gives c - 'A' + 10, and the result is shifted left by 4.
                    // Example: for the pair "1F", '1' gives 0x10.
                    if (btService.getConnectedDeviceInfo().getAddress().charAt(charCounter) >= '0' && btService.getConnectedDeviceInfo().getAddress().charAt(charCounter) <= '9') {

                        playlistInfo[byteCounter + 3] =
                                (byte) ((btService.getConnectedDeviceInfo().getAddress().charAt(charCounter) - '0') << 4);
                    } else {

                        playlistInfo[byteCounter + 3] =
                                (byte) (((btService.getConnectedDeviceInfo().getAddress().charAt(charCounter) - 'A' + 10) << 4));
                    }

                    // The pre-increment moves to the pair's second character before testing it,
                    // and its value is added to complete the byte: "1F" ends as 0x10 + 15 = 0x1F.
                    // Compound += narrows back to byte, so pairs of 0x80 or more keep their bit
                    // pattern as negative bytes.
                    if (btService.getConnectedDeviceInfo().getAddress().charAt(++charCounter) >= '0'
                            && btService.getConnectedDeviceInfo().getAddress().charAt(charCounter) <= '9') {

                        playlistInfo[byteCounter + 3] += (byte) (btService.getConnectedDeviceInfo().getAddress().charAt(charCounter) - '0');
                    } else {

                        playlistInfo[byteCounter + 3] += (byte) (btService.getConnectedDeviceInfo().getAddress().charAt(charCounter) - 'A' + 10);
                    }

                    // Together with the pre-increment this moves 3 characters per byte, skipping
                    // the separator: pairs start at 0, 3, 6, 9, 12 and 15, so the address must
                    // hold at least 17 characters.
                    charCounter += 2;
                }

                // The byte cast keeps the low 8 bits of the stored icon key.
                playlistInfo[9] = (byte) mPreferences.getInt("icon_save_key", 0);
                playlistInfo[10] = (byte) 1;
                playlistInfo[11] = (byte) phoneName.length;

                // Copies the name right after the 12-byte header; phoneName.length already
                // reflects the 20-byte cut.
                for (int byteCounter = 12; byteCounter < (phoneName.length + 12); byteCounter++) {
                    playlistInfo[byteCounter] = phoneName[byteCounter - 12];
                }

                sendJukeBox(btService, playlistInfo);
            }
        }

    }

    /**
     * Confirms before clearing the speaker's playlist; OK only records pendingAction 3 and starts
     * the edit-mode request, so the clear command goes out from handleMessage after the speaker
     * grants edit mode. Without a connected device no dialog opens.
     */
    private void showNewPlaylistDialog() {

        BTControllerService btService = MediaActivity.getBtControllerService();

        if (btService == null || btService.getConnectedDeviceInfo() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityReference.get());

        builder.setTitle(getResources().getString(R.string.new_playlist))
                .setMessage(getResources().getString(R.string.dialog_new_playlist_text))
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Clear playlist
                        BTControllerService btService = MediaActivity.getBtControllerService();
                        // The service and device are checked again inside the click because the
                        // connection may have dropped while the dialog was open.
                        if (btService != null && btService.getConnectedDeviceInfo() != null) {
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

        coachMarkView = new CoachMarkView.Builder(getActivity()).build();

        // Cleared so that the next layout pass with a measured overlay shows the current step at
        // its proper place.
        coachMarkAnchored = false;
        // A tap anywhere on the overlay acts like the next button.
        coachMarkView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The index moves and showCoachMarkStep runs first; past the last step that call
                // tears the overlay down, and only then is the end handled below.
                coachMarkIndex++;

                showCoachMarkStep();

                if (coachMarkIndex >= coachMarkSteps.size()) {

                    if (showCoachMarks) {
                        // Written only when the do-not-show box is still checked at the end; it is
                        // the same boolean preference, defaulting to true, that decides in
                        // onCreateView, onStart and refreshCoachMarks whether the tour starts.
                        mPreferences.edit().putBoolean("", false).apply();
                    }
                    coachMarkShowing = false;
                    showCoachMarks = true;
                }

            }

        });

        final View exitView = getActivity().getLayoutInflater().inflate(R.layout.coach_mark_mjukebox_exit, null);
        coachMarkView.addCoachView(exitView);

        final View finishView = getActivity().getLayoutInflater().inflate(R.layout.coach_mark_mjukebox_finish, null);
        coachMarkView.addCoachView(finishView);

        // The bar's height comes from a dimension, while its placement later uses
        // skipView.getHeight(), which is only known once the overlay has been laid out.
        final View skipView = mActivityReference.get().getLayoutInflater().inflate(R.layout.coach_mark_skip_long, null);
        final int skipHeight = getResources().getDimensionPixelSize(R.dimen.coach_mark_skip_long_bar_height);
        coachMarkView.addCoachView(ViewGroup.LayoutParams.MATCH_PARENT, skipHeight, skipView);

        final CheckBox skipCheckBox = (CheckBox) skipView.findViewById(R.id.coach_mark_skip_checkbox);
        // The box starts checked because showCoachMarks starts true and is reset to true at every
        // tour end.
        skipCheckBox.setChecked(showCoachMarks);

        skipCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Keeps showCoachMarks equal to the box, since the end-of-tour handlers read the
                // flag rather than the box.
                showCoachMarks = checked ? true : false;
            }

        });

        // The whole row toggles the box through onCoachSkipClick, so the row, not the small box,
        // takes taps.
        final View skip = skipView.findViewById(R.id.coach_mark_skip_layout);
        skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCoachSkipClick(skipCheckBox, v);
            }

        });
        // Screen readers get one description for the row, the label plus the checked state,
        // rebuilt each time node info is requested so it follows the current state.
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
                // Jumping to size + 1 puts the index past the last step, so showCoachMarkStep
                // tears the overlay down at once and the usual end handling follows.
                coachMarkIndex = coachMarkSteps.size() + 1;
                showCoachMarkStep();

                if (coachMarkIndex >= coachMarkSteps.size()) {
                    if (showCoachMarks) {
                        mPreferences.edit().putBoolean("", false).apply();
                    }
                    coachMarkShowing = false;
                    showCoachMarks = true;
                }
            }
        });

        // On the first step the index stays at 0, so the button only redraws that step.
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

        // On the last step the second step relabels this button as close, and its increment past
        // the end closes the tour through the same end handling.
        final TextView nextCoachButton = (TextView) skipView.findViewById(R.id.coach_mark_next_button);
        nextCoachButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                coachMarkIndex++;

                showCoachMarkStep();

                if (coachMarkIndex >= coachMarkSteps.size()) {

                    if (showCoachMarks) {
                        mPreferences.edit().putBoolean("", false).apply();
                    }
                    coachMarkShowing = false;
                    showCoachMarks = true;
                }

            }

        });

        // Two-dot progress cue at the top; each step selects its own dot and clears the other.
        final View cueView = mActivityReference.get().getLayoutInflater().inflate(R.layout.coach_mark_que_two, null);
        final int cueHeight = getResources().getDimensionPixelSize(R.dimen.coach_mark_que_height);
        coachMarkView.addCoachView(ViewGroup.LayoutParams.MATCH_PARENT, cueHeight, cueView);

        final ImageView firstCue = (ImageView) cueView.findViewById(R.id.coach_mark_1st_cue);
        final ImageView secondCue = (ImageView) cueView.findViewById(R.id.coach_mark_2nd_cue);

        coachMarkSteps = new ArrayList<CoachMarkStep>();
        // First step: clears the bubbles, highlights the menu's exit item and a circle at the
        // toolbar's start corner, each with its bubble, then places the bottom bar and the cue.
        coachMarkSteps.add(new CoachMarkStep() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void show() {
                coachMarkView.clearCoachViews();
                List<CoachItem> targets = new ArrayList<CoachItem>();

                // Half the toolbar height serves as both the circle radius and its offset from the
                // toolbar corner. Example: a 112 px toolbar gives a 56 px radius centred 56 px in
                // from the corner.
                float defaultMargin = mActivityReference.get().getToolbar().getHeight() / 2;

                // The menu item can be absent before the options menu is inflated; the bubble is
                // then hidden and anchoring is cleared so a later layout pass tries this step
                // again.
                View exitCoachButton = mActivityReference.get().findViewById(R.id.exit);

                if (exitCoachButton != null) {

                    CircleItem coachMarkTarget = new CircleItem(exitCoachButton, defaultMargin);
                    targets.add(coachMarkTarget);

                    int desceTextWidth = getResources().getDimensionPixelOffset(R.dimen.coach_mark_desc_width_wide);
                    int arrowWidth = getResources().getDimensionPixelSize(R.dimen.coach_mark_arrow_01_width);
                    int centerX = (coachMarkTarget.getLeft() + coachMarkTarget.getRight()) / 2;
                    // The bubble's right part sits under the circle: x = centre - bubble width +
                    // half the arrow width, y = circle bottom. Example: centre 1000, width 600,
                    // arrow 40 gives x = 420.
                    coachMarkView.setPosition(finishView, centerX - desceTextWidth + arrowWidth / 2, coachMarkTarget.getBottom());
                    finishView.setVisibility(View.VISIBLE);
                } else {
                    finishView.setVisibility(View.INVISIBLE);
                    coachMarkAnchored = false;
                }

                FragmentActivity activity = getActivity();

                if (activity instanceof MediaActivity) {

                    Toolbar actionBar = ((MediaActivity) activity).getToolbar();

                    if (actionBar != null) {

                        int[] loc = new int[2];
                        actionBar.getLocationInWindow(loc);

                        // Circle placed at the toolbar's window position plus the margin, which
                        // puts it over the toolbar's start corner whatever the toolbar's own size.
                        CircleItem coachMarkTarget = new CircleItem(activity,
                                (int) (loc[0] + defaultMargin), (int) (loc[1] + defaultMargin), defaultMargin);
                        targets.add(coachMarkTarget);

                        int arrowWidth = getResources().getDimensionPixelSize(R.dimen.coach_mark_arrow_01_width);

                        int centerX = (coachMarkTarget.getLeft() + coachMarkTarget.getRight()) / 2;
                        // The bubble's arrow is centred under the circle: x = circle centre - half
                        // the arrow width.
                        coachMarkView.setPosition(exitView, centerX - arrowWidth / 2, coachMarkTarget.getBottom());
                        exitView.setVisibility(View.VISIBLE);
                    } else {
                        exitView.setVisibility(View.INVISIBLE);
                        coachMarkAnchored = false;
                    }
                }

                coachMarkView.setTargets(targets);

                // The bar is pinned to the overlay's bottom, raised by the navigation bar when the
                // activity reports one; this uses measured heights, so it lands right only after
                // layout, which is what the layout listener waits for.
                if (MediaActivity.hasNavigationBar()) {

                    coachMarkView.setPosition(skipView, 0, coachMarkView.getHeight() - skipView.getHeight()
                            - systemBarHeight("navigation_bar_height"));
                } else {
                    coachMarkView.setPosition(skipView, 0, coachMarkView.getHeight() - skipView.getHeight());
                }

                skipView.setVisibility(View.VISIBLE);

                // First step: next is labelled next, skip is shown and prev is hidden, since there
                // is no earlier step.
                nextCoachButton.setText(R.string.coach_mark_next);
                skipButton.setVisibility(View.VISIBLE);
                prevCoachButton.setVisibility(View.GONE);
                nextCoachButton.setVisibility(View.VISIBLE);

                // The cue sits just below the status bar, whose height comes from systemBarHeight.
                coachMarkView.setPosition(cueView, 0, systemBarHeight("status_bar_height"));

                firstCue.setImageResource(R.drawable.ic_coachmark_cue_selected);
                secondCue.setImageResource(R.drawable.ic_coachmark_cue_normal);

                cueView.setVisibility(View.VISIBLE);
            }

        });
        final View newPlaylistView = mActivityReference.get().getLayoutInflater().inflate(R.layout.coach_mark_mjukebox_new_playlist, null);
        coachMarkView.addCoachView(newPlaylistView);

        final View addSongView = mActivityReference.get().getLayoutInflater().inflate(R.layout.coach_mark_mjukebox_add_song, null);
        coachMarkView.addCoachView(addSongView);

        // Second and last step: highlights newPlaylistButton and addPlaylistButton with their
        // bubbles, relabels next as close, hides skip and shows prev.
        coachMarkSteps.add(new CoachMarkStep() {

            @Override
            public void show() {
                coachMarkView.clearCoachViews();

                List<CoachItem> targets = new ArrayList<CoachItem>();

                if (newPlaylistButton != null) {

                    ViewHighlightItem coachMarkTarget = new ViewHighlightItem(newPlaylistButton);
                    targets.add(coachMarkTarget);

                    int[] loc = new int[2];
                    newPlaylistButton.getLocationInWindow(loc);

                    // The new-playlist bubble is left-aligned with the button and sits just under
                    // it.
                    coachMarkView.setPosition(newPlaylistView, loc[0], loc[1] + newPlaylistButton.getHeight());
                    newPlaylistView.setVisibility(View.VISIBLE);
                } else {
                    newPlaylistView.setVisibility(View.INVISIBLE);

                    coachMarkAnchored = false;
                }


                if (addPlaylistButton != null) {

                    ViewHighlightItem coachMarkTarget = new ViewHighlightItem(addPlaylistButton);
                    targets.add(coachMarkTarget);

                    int[] loc = new int[2];
                    addPlaylistButton.getLocationInWindow(loc);

                    // The add-song bubble is centred under the button: x = button left - half the
                    // bubble width + half the button width. Example: button at 900 and 100 wide,
                    // bubble 400 wide, gives x = 750.
                    coachMarkView.setPosition(addSongView, loc[0] - addSongView.getWidth() / 2 + (addPlaylistButton.getWidth() / 2), loc[1] + addPlaylistButton.getHeight());
                    addSongView.setVisibility(View.VISIBLE);
                } else {
                    addSongView.setVisibility(View.INVISIBLE);

                    coachMarkAnchored = false;
                }

                coachMarkView.setTargets(targets);

                if (MediaActivity.hasNavigationBar()) {

                    coachMarkView.setPosition(skipView, 0, coachMarkView.getHeight() - skipView.getHeight()
                            - systemBarHeight("navigation_bar_height"));
                } else {
                    coachMarkView.setPosition(skipView, 0, coachMarkView.getHeight() - skipView.getHeight());
                }

                skipView.setVisibility(View.VISIBLE);

                nextCoachButton.setText(R.string.coach_mark_close);
                skipButton.setVisibility(View.GONE);
                prevCoachButton.setVisibility(View.VISIBLE);
                nextCoachButton.setVisibility(View.VISIBLE);

                coachMarkView.setPosition(cueView, 0, systemBarHeight("status_bar_height"));

                firstCue.setImageResource(R.drawable.ic_coachmark_cue_normal);
                secondCue.setImageResource(R.drawable.ic_coachmark_cue_selected);
                cueView.setVisibility(View.VISIBLE);


            }

        });


    }

    /**
     * Shows the step at coachMarkIndex and locks the navigation drawer. Once the index is past the
     * last step, it hides and empties the overlay, unlocks the drawer and drops coachMarkView. It
     * does nothing while coachMarkShowing is false.
     */
    private void showCoachMarkStep() {
        if (coachMarkShowing) {
            if (coachMarkSteps.size() > coachMarkIndex) {
                coachMarkSteps.get(coachMarkIndex).show();
                if (mActivityReference != null && mActivityReference.get() != null) {
                    mActivityReference.get().mNavigationDrawerFragment.setDrawerLock(true);
                }
            } else if (coachMarkView != null) {
                coachMarkView.setVisibility(View.GONE);
                if (mActivityReference != null && mActivityReference.get() != null) {
                    coachMarkView.removeAllCoachViews(mActivityReference.get(), coachMarkView);
                    mActivityReference.get().mNavigationDrawerFragment.setDrawerLock(false);
                }
                coachMarkView.removeAllViews();
                // With the field null, later callers rebuild the overlay through setupCoachMarks
                // before showing again.
                coachMarkView = null;
            }
        }
    }

    /**
     * Sets section 53 and reads the touch slop. When connected, it also turns multi-jukebox mode
     * on, sends {0, 1}, and clears the device info's cached playlist and users, so the screen
     * starts from what the speaker sends next. onDestroy sends {0, 0} to pair with this.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivityReference.get().onSectionAttached(53);

        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        BTControllerService btService = MediaActivity.getBtControllerService();

        if (btService != null && btService.getConnectedDeviceInfo() != null) {

            MediaActivity.setMultiJukeBoxMode(true);

            byte[] payload = {0x00, 0x01};

            sendJukeBox(btService, payload);

            btService.getConnectedDeviceInfo().clearMJukeBoxPlaylist();

            btService.getConnectedDeviceInfo().clearMJukeBoxUsers();

        }

    }

    /**
     * Posts pendingLongPress after the long-press timeout minus diff; the callers pass -100, so
     * with a 500 ms timeout the runnable fires after 600 ms. A runnable still held in
     * pendingLongPress is posted again with the direction it was built with.
     */
    private void startLongPress(int diff, int direction) {

        longPressFired = false;

        if (pendingLongPress == null) {
            pendingLongPress = new LongPressRunnable(direction);
        }

        mHandler.postDelayed(pendingLongPress, ViewConfiguration.getLongPressTimeout() - diff);

    }

    /**
     * Cancels the posted runnable; for directions 2 and 3 it also clears the volume-key-pressed
     * flag, which ends a running SkipRunnable loop at its next check. Both volume buttons lose
     * their selected look. With nothing pending the call does nothing.
     */
    private void stopLongPress(int direction, boolean skipUntil) {

        BTControllerService btService = MediaActivity.getBtControllerService();

        if (pendingLongPress != null) {
            mHandler.removeCallbacks(pendingLongPress);
            pendingLongPress = null;

            switch (direction) {
                case 2:
                case 3:
                    if (btService != null && btService.getConnectedDeviceInfo() != null) {
                        btService.getConnectedDeviceInfo().setVolumeKeyPressed(false);
                    }
                    break;
                default:
                    break;
            }

            volumePlusButton.setSelected(false);
            volumeMinusButton.setSelected(false);
        }

    }


    /**
     * Runs on mHandler's thread when a press outlasts the delay; it passes its stored value to
     * handleSkipHold as the direction, and because that returns true, ACTION_UP then ends the
     * repeat instead of taking a single step.
     */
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

    /**
     * Background loop for a held volume button, where direction 2 lowers and 3 raises. The step is
     * 4 when the maximum volume is 100 and 1 otherwise. It sets the repeating and pressed flags,
     * then every 300 ms steps from the device info's current volume, clamped to 0..max, until
     * stopLongPress clears the pressed flag. While muted, each pass calls requestMute instead of
     * stepping.
     */
    class SkipRunnable implements Runnable {

        private int direction;
        /**
         * Looked up when the runnable is constructed, so the loop keeps using the service that
         * existed when the hold started.
         */
        final BTControllerService service = MediaActivity.getBtControllerService();

        public SkipRunnable(int direction) {
            super();
            this.direction = direction;
        }

        @Override
        public void run() {
            try {

                int temp = 1;

                int maxVolume = service.getConnectedDeviceInfo().getMaxVolume();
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

                final MediaPlayService player = MediaActivity.getMediaPlayService();

                // A runnable started while another loop is running skips the loop, so two loops do
                // not step the volume at once.
                if (!service.getConnectedDeviceInfo().isVolumeRepeating()) {


                    service.getConnectedDeviceInfo().setVolumeRepeating(true);
                    service.getConnectedDeviceInfo().setVolumeKeyPressed(true);


                    while (service.getConnectedDeviceInfo().isVolumeKeyPressed()) {
                        switch (direction) {
                            case 2:
                                if (!MediaPlayService.isMute()) {
                                    // The volume is read from the device info on each pass.
                                    // Example: 10 with step 1 gives 9; anything at or below 0 is
                                    // sent as 0.
                                    int volume = service.getConnectedDeviceInfo().getVolume()
                                            - delta;
                                    if (volume <= 0) {
                                        volume = 0;
                                    }
                                    player.setVolume(volume);
                                } else {
                                    player.requestMute();
                                }
                                break;
                            case 3:
                                if (!MediaPlayService.isMute()) {
                                    // Example: maximum 100, volume 98, step 4 gives 102, which is
                                    // clamped and sent as 100.
                                    int volume = service.getConnectedDeviceInfo().getVolume()
                                            + delta;
                                    if (volume >= service.getConnectedDeviceInfo().getMaxVolume()) {
                                        volume = service.getConnectedDeviceInfo().getMaxVolume();
                                    }
                                    player.setVolume(volume);
                                } else {
                                    player.requestMute();
                                }
                                break;
                        }
                        // 300 ms between steps; an interrupt here throws into the catch below.
                        Thread.sleep(300);
                    }
                }

                service.getConnectedDeviceInfo().setVolumeRepeating(false);

            } catch (Exception e) {
                // Any failure, such as the device info disappearing mid-loop, clears both flags so
                // the next press can start a loop; the null checks cover the case where the device
                // info itself is gone.
                if (service != null && service.getConnectedDeviceInfo() != null) {
                    service.getConnectedDeviceInfo().setVolumeRepeating(false);
                    service.getConnectedDeviceInfo().setVolumeKeyPressed(false);
                }
            }
        }
    }

    /**
     * The options menu must be enabled for the exit item to be inflated, and the first tour step
     * looks for that item.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /** The tour's first step points at this menu's exit, which leaves the jukebox. */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.multijukebox, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Exit finishes the activity; onDestroy then turns jukebox mode off and tells the speaker.
        if (item.getItemId() == R.id.exit) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the layout, wires every control, sets the title, announces this phone with
        // sendPlaylistInfo and registers the layout listener for the tour. The views are looked up
        // before updateVolumeView and sendPlaylistInfo run, because both read them.
        rootView = inflater.inflate(R.layout.fragment_multijukebox, container, false);
        checkAllItem = (CheckBox) rootView.findViewById(R.id.check_all_item);
        layoutMultiJukeBoxAdd = rootView.findViewById(R.id.layout_multi_jukebox_add);
        layoutMultiJukeBoxHead = rootView.findViewById(R.id.multijukebox_head_layout);
        txtViewNumCheckItem = (TextView) rootView.findViewById(R.id.txt_num_check_item);
        rootView.findViewById(R.id.btn_done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickAddDone();
            }
        });
        checkAllItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickAllCheck();
            }
        });
        rootView.findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickDelete();
            }
        });

        // Set up our adapter
        listAdapter = new MultiJukeBoxAdapter(mActivityReference.get(), items, MultiJukeBoxFragment.this);

        playlistListView = (DragSortListView) rootView.findViewById(android.R.id.list);
        // The controller both draws the dragged row and handles the list's touches; drags start
        // only from each row's handle view.
        DragSortController controller =
                new DragSortController(playlistListView);
        controller.setDragHandleId(R.id.list_item_drag_sort_handle);
        controller.setSortEnabled(true);
        controller.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        playlistListView.setFloatViewManager(controller);
        playlistListView.setOnTouchListener(controller);
        playlistListView.setDragEnabled(true);

        playlistListView.setAdapter(listAdapter);
        playlistListView.setOnItemClickListener(this);
        playlistListView.setOnItemLongClickListener(this);
        playlistListView.setDropListener(dropListener);
        // The adapter also listens to scrolling, alongside the click, long-click and drop
        // listeners set above.
        playlistListView.setOnScrollListener(listAdapter);

        View empty = rootView.findViewById(R.id.empty_view);
        // The list shows this view instead of rows while the adapter is empty.
        playlistListView.setEmptyView(empty);

        ActionBar actionBar = mActivityReference.get().getSupportActionBar();
        if (actionBar != null) {
            View customView = mActivityReference.get().getLayoutInflater().inflate(R.layout.header_double_line_actionbar, null);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(customView);

            // Longer titles are shrunk to fit the two-line header. Example: 23 characters are
            // drawn at 0.9 size and 26 at 0.8; 20 or fewer keep full size.
            String customTitle = getNavigationTitle();
            if (customTitle.length() > 25) {
                SpannableStringBuilder sx = new SpannableStringBuilder(customTitle);
                sx.setSpan(new RelativeSizeSpan(0.8f), 0, customTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) mActivityReference.get().findViewById(R.id.setup_title)).setText(sx);
            } else if (customTitle.length() > 20) {
                SpannableStringBuilder sx = new SpannableStringBuilder(customTitle);
                sx.setSpan(new RelativeSizeSpan(0.9f), 0, customTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) mActivityReference.get().findViewById(R.id.setup_title)).setText(sx);
            } else {
                ((TextView) mActivityReference.get().findViewById(R.id.setup_title)).setText(customTitle);
            }
            actionBar.setHomeActionContentDescription(R.string.label_multi_juke_box_exit);

        }
        // The bar's own title is blanked so only the custom header's setup_title text is visible.
        setActionBarTitle((CharSequence) "");

        // list head
        connectedUserText = (TextView) rootView.findViewById(R.id.mjb_header_connected_user_number);

        addPlaylistButton = (ImageButton) rootView.findViewById(R.id.mjb_header_addplaylist);
        addPlaylistButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                BTControllerService btService = MediaActivity.getBtControllerService();
                if (btService != null && btService.getConnectedDeviceInfo() != null) {
                    // Adding is allowed only while the device info reports fewer than 30 tracks;
                    // at 30 a toast shows the limit. The count comes from the device info, not
                    // from items.
                    if (btService.getConnectedDeviceInfo().getPlaylistSize() < 30) {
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
                BTControllerService btService = MediaActivity.getBtControllerService();
                if (btService != null && btService.getConnectedDeviceInfo() != null) {
                    // Editing needs the speaker's consent first: enterEditMode runs only from the
                    // 101 reply with pendingAction 1.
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
                BTControllerService service = MediaActivity.getBtControllerService();
                if (service == null || service.getConnectedDeviceInfo() == null) {
                    return;
                }

                // Repeat and shuffle share this six-byte form: 3, 1, then four slots; the repeat
                // button fills slot 4 and leaves slots 2, 3 and 5 at 0xFF.
                byte[] payload = new byte[6];
                payload[0] = 3;
                payload[1] = 1;
                payload[2] = (byte) 0xFF;
                payload[3] = (byte) 0xFF;

                // The byte depends on the current mode: NONE gives 1, ONE gives 4 and ALL gives 0;
                // any other mode leaves the 0 the new array starts with. The button's icon changes
                // later through updateRepeatButton.
                switch (service.getConnectedDeviceInfo().getRepeatMode()) {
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

                sendJukeBox(service, payload);
            }
        });

        shuffleButton = (ImageButton) rootView.findViewById(R.id.playback_shuffle_button);
        shuffleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BTControllerService service = MediaActivity.getBtControllerService();
                if (service == null || service.getConnectedDeviceInfo() == null) {
                    return;
                }

                byte[] payload = new byte[6];
                payload[0] = 3;
                payload[1] = 1;
                payload[2] = (byte) 0xFF;
                payload[3] = (byte) 0xFF;
                payload[4] = (byte) 0xFF;

                // Sends 0 when shuffle is on and 1 when it is off, with slot 4 at 0xFF; the icon
                // follows later through updateShuffleButton.
                if (service.getConnectedDeviceInfo().getShuffleMode()) {
                    payload[5] = 0;
                } else {
                    payload[5] = 1;
                }

                sendJukeBox(service, payload);
            }
        });

        volumeBar = (SeekBar) rootView.findViewById(R.id.playback_volume_bar);
        volumeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            // On release, tracking is turned off and auto update back on, the stop-tracking timer
            // restarts, and the final position is sent as the volume.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BTControllerService btService = MediaActivity.getBtControllerService();
                if (btService != null && btService.getConnectedDeviceInfo() != null) {
                    btService.getConnectedDeviceInfo().setVolumeTracking(false);
                    btService.getConnectedDeviceInfo().setVolumeAutoUpdate(true);
                    runProgressStopTrackingProcessTimer();
                }
                int seekedVolume = seekBar.getProgress();
                MediaActivity.getMediaPlayService().setVolume(seekedVolume);
            }

            // While the thumb is held, tracking is turned on, auto update off and the
            // stop-tracking timer stopped; release reverses all three.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                BTControllerService btService = MediaActivity.getBtControllerService();
                if (btService != null && btService.getConnectedDeviceInfo() != null) {
                    btService.getConnectedDeviceInfo().setVolumeTracking(true);
                    btService.getConnectedDeviceInfo().setVolumeAutoUpdate(false);
                    stopProgressStopTrackingProcessTimer();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    BTLogcat.getInstance().Log(0, "volume progress : " + progress);
                    final MediaPlayService player = MediaActivity.getMediaPlayService();
                    BTControllerService btService = MediaActivity.getBtControllerService();
                    if (btService != null && btService.getConnectedDeviceInfo() != null) {
                        // Only positions that differ from the last requested volume are sent, so
                        // repeated events at one position send once.
                        if (btService.getConnectedDeviceInfo().getRequestedVolume() != progress) {
                            // If the device info's volume is outside 0..max, the slider is forced
                            // to 0 and 0 is sent.
                            if (btService.getConnectedDeviceInfo().getVolume() >= 0
                                    && btService.getConnectedDeviceInfo().getVolume() <= btService.getConnectedDeviceInfo().getMaxVolume()) {
                                player.setVolume(progress);
                                btService.getConnectedDeviceInfo().setRequestedVolume(progress);
                            } else {
                                seekBar.setProgress(0);
                                player.setVolume(0);
                                btService.getConnectedDeviceInfo().setRequestedVolume(0);
                            }
                        }
                    } else {
                        // Without a connected device the level is stored as the local volume and
                        // given to the player directly.
                        MediaPlayService.setLocalVolume(progress);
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
                final MediaPlayService player = MediaActivity.getMediaPlayService();
                // The view is refreshed right after asking for mute, from the state the services
                // report at that moment.
                if (player != null) {
                    player.requestMute();
                }
                updateVolumeView();
            }
        });


        volumeButtonLayout = (LinearLayout) rootView.findViewById(R.id.playback_volume_button_layout);
        volumeText = (TextView) rootView.findViewById(R.id.playback_volume_text);

        volumeMinusButton = (ImageButton) rootView.findViewById(R.id.playback_volume_minus_button);
        volumeMinusButton.setOnTouchListener(volumeDownTouchListener);
        // The touch listener returns true, so touches never reach the view's own click handling;
        // this listener runs for clicks made through performClick, such as accessibility actions.
        volumeMinusButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                skipBackward(v);
            }
        });

        // Events other than the click get the plain label; the click event keeps the feedback
        // description that skipBackward has just set.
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

        // Fills the volume views now that they exist; later changes arrive through message 56.
        updateVolumeView();

        // Announces this phone to the speaker each time the view is created.
        sendPlaylistInfo();

        // Runs on every layout pass; it shows the current step once the overlay has a height and
        // anchoring has been cleared.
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

        BTControllerService btService = MediaActivity.getBtControllerService();
        // The tour runs only with a connected device and while the boolean preference, defaulting
        // to true, has not been switched off; it is computed before registering the listener that
        // reads it.
        coachMarkShowing = btService != null && btService.getConnectedDeviceInfo() != null && mPreferences.getBoolean("", true);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        layoutPending = true;

        // The selection count starts at 0 with a matching spoken description.
        txtViewNumCheckItem.setText("0");
        txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, 0));

        checkAllItem.setChecked(false);

        return rootView;
    }

    /**
     * Registers the playback listener, which onDetach unregisters. On later starts, once the first
     * layout pass is done and the tour is unfinished, the tour is rebuilt and shown here, because
     * onStop tore it down.
     */
    @Override
    public void onStart() {
        super.onStart();

        MediaPlayService.registerPlaybackStatusChangeListener(MultiJukeBoxFragment.this, playbackListener);

        BTControllerService btService = MediaActivity.getBtControllerService();
        if (!layoutPending && coachMarkIndex < 2) {
            coachMarkShowing = btService != null && btService.getConnectedDeviceInfo() != null && mPreferences.getBoolean("", true);
            if (coachMarkShowing) {
                if (coachMarkView == null) {
                    setupCoachMarks();
                }
            }
            showCoachMarkStep();
        }

    }

    /**
     * Exactly one of play and pause is visible: true shows pause, used while playing. The null
     * check covers calls made before the view exists.
     */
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

    /**
     * Starts a new SkipRunnable thread for direction 2 or 3 when connected; it returns true in
     * every case, including other directions or no connection.
     */
    public boolean handleSkipHold(int direction) {
        BTControllerService btService = MediaActivity.getBtControllerService();
        Thread skipThread;
        switch (direction) {
            case 2:
                if (btService != null && btService.getConnectedDeviceInfo() != null) {
                    skipThread = new Thread(new SkipRunnable(2));
                    skipThread.start();
                }
                break;
            case 3:
                if (btService != null && btService.getConnectedDeviceInfo() != null) {
                    skipThread = new Thread(new SkipRunnable(3));
                    skipThread.start();
                }
                break;
            default:
                break;
        }

        BTLogcat.getInstance().Log(1, "prev long click");
        return true;
    }

    /**
     * Title for the custom header, taken from the navigation string resource.
     */
    protected String getNavigationTitle() {

        String ret = mActivityReference.get().getResources().getString(R.string.navigation_multijukebox);

        return ret;
    }

    /**
     * The Done button ends edit mode, which sends any change to the speaker.
     */
    public void OnClickAddDone() {

        exitEditMode();


    }

    /**
     * Acts as a toggle: if every row is checked (an empty list counts as all checked), all rows
     * are cleared; otherwise all are checked. Example: 3 rows with 2 checked become 3 checked, the
     * count shows 3 and the plural description is used.
     */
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

    /**
     * Removes the checked rows from items only; the speaker learns of it when exitEditMode sends
     * the difference.
     */
    public void OnClickDelete() {

        deleteSelected();


    }

    /**
     * Runs from the 101 reply with pendingAction 1. The snapshot taken here is what exitEditMode
     * compares against, and a repeat call returns early so the snapshot is not replaced in the
     * middle of an edit.
     */
    public void enterEditMode() {

        if (editMode) {
            return;
        }

        editMode = true;

        layoutMultiJukeBoxAdd.setVisibility(View.VISIBLE);
        layoutMultiJukeBoxHead.setVisibility(View.GONE);

        // addAll copies references, so the snapshot holds the same PlaylistItem objects; the diff
        // compares their trackId and duplicateIndex at each position.
        itemsBackup.clear();
        itemsBackup.addAll(items);

        if (listAdapter != null) {
            listAdapter.setEditMode(true);
            listAdapter.notifyDataSetChanged();
        }

        // Long clicks are switched off so a long press cannot start another edit-mode request
        // while editing.
        playlistListView.setLongClickable(false);
    }

    /**
     * Turns local edits into one command: it finds the span where items and itemsBackup differ and
     * sends [1, 4, oldIndex, newIndex, count], recording the new rows in a PlaylistChange on the
     * device info. When no send is in flight afterwards, items is restored from the snapshot, edit
     * mode is cleared on the device info and the playlist is requested again. Checks are then
     * cleared and the list redrawn.
     */
    public void exitEditMode() {

        if (!editMode) {
            return;
        }

        editMode = false;

        listAdapter.setEditMode(false);


        layoutMultiJukeBoxAdd.setVisibility(View.GONE);
        layoutMultiJukeBoxHead.setVisibility(View.VISIBLE);

        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {

            if (itemsBackup.size() > 0) {

                if (mActivityReference != null && mActivityReference.get() != null) {

                    mActivityReference.get().showLoadingDialog();
                }

                // Each value stays -1 unless set, and the guard below sends nothing while any of
                // the three checked there is -1.
                int oldIndex = -1;
                int newIndex = -1;
                int numberOfRemoveTracks = -1;
                int numberOfInsertTracks = -1;

                if (items.size() > 0) {

                    // Rows are renumbered to their current positions before the comparison.
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).index = i;
                    }

                    int index = -1;
                    int tempIndex = -1;

                    // tempIndex becomes the first position where trackId or duplicateIndex
                    // differs; each later mismatch resets index, and a match after a mismatch sets
                    // index to the position before it. itemsBackup is read at every index of
                    // items, so items must not be longer than the snapshot. Example, same size:
                    // backup A B C D, items A C B D gives tempIndex 1 and index 2.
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

                    // Different sizes are handled as rows cut from the list: the command replaces
                    // everything from tempIndex to the end.
                    if (items.size() != itemsBackup.size()) {

                        // No mismatch in the shared part means rows were cut from the end; the
                        // expression reduces to items.size(), and for one row it gives 1 either
                        // way.
                        if (tempIndex == -1) {

                            if (items.size() == 1) {

                                tempIndex = 1;
                            } else {

                                tempIndex = itemsBackup.size() - (itemsBackup.size() - items.size());
                            }
                        }

                        // oldIndex counts old rows from tempIndex to the end, and the remove count
                        // is that minus the rows deleted. Example: backup A B C D E, items A B D E
                        // gives tempIndex 2, oldIndex 3 and count 2, so [1, 4, 3, 2, 2] is sent.
                        // Tail cut A B C to A B gives [1, 4, 1, 2, 0].
                        oldIndex = itemsBackup.size() - tempIndex;
                        numberOfRemoveTracks = oldIndex - (itemsBackup.size() - items.size());

                    } else {
                        // Same size with the mismatch run reaching the end leaves index -1, so the
                        // span is closed at the last row.
                        if (index == -1) {

                            index = items.size() - 1;
                        }

                        // The same count fills oldIndex and the insert count. Example: A B C D to
                        // A C B D gives count 2 and [1, 4, 2, 1, 2]. An unchanged list keeps
                        // tempIndex -1, so newIndex is -1 and nothing is sent.
                        numberOfRemoveTracks = index - tempIndex + 1;
                        oldIndex = numberOfRemoveTracks;
                    }

                    newIndex = tempIndex;
                    numberOfInsertTracks = numberOfRemoveTracks;
                } else {
                    // Every row removed: [1, 4, n, 0, 0], the same shape as the clear-all command
                    // in handleMessage.
                    numberOfRemoveTracks = itemsBackup.size() - 0;
                    oldIndex = numberOfRemoveTracks;
                    newIndex = 0;
                    numberOfInsertTracks = 0;

                }
                if (newIndex != -1 && oldIndex != -1 && numberOfRemoveTracks != -1) {
                    // The snapshot is emptied once its difference is about to be sent.
                    itemsBackup.clear();

                    // Set before sending; it also keeps the restore block below from running for
                    // this edit.
                    btService.getConnectedDeviceInfo().setSendingMJukeBoxPlaylist(true);

                    byte[] payload = new byte[5];
                    payload[0] = 0x01;
                    payload[1] = 0x04;
                    payload[2] = (byte) oldIndex;
                    payload[3] = (byte) newIndex;
                    payload[4] = (byte) numberOfInsertTracks;

                    sendJukeBox(btService, payload);

                    // The rows from newIndex for the insert count go into a fresh PlaylistChange
                    // that replaces any earlier one; when the count is 0, none is recorded.
                    if (numberOfInsertTracks > 0) {
                        btService.getConnectedDeviceInfo().resetPlaylistChange();
                        btService.getConnectedDeviceInfo().setPlaylistChange(new PlaylistChange(oldIndex, newIndex, numberOfInsertTracks));
                        for (int i = newIndex; i < newIndex + numberOfInsertTracks; i++) {
                            btService.getConnectedDeviceInfo().getPlaylistChange().items.add(items.get(i));
                        }
                    }
                } else {
                    if (mActivityReference != null && mActivityReference.get() != null) {

                        mActivityReference.get().closeLoadingDialog();
                    }

                }

            }

            // Skipped while a playlist send is in flight. Otherwise items is refilled from the
            // snapshot, which still holds the list when no change was sent, edit mode is cleared
            // on the device info and the playlist is requested again.
            if (!btService.getConnectedDeviceInfo().isSendingMJukeBoxPlaylist()) {
                items.clear();
                items.addAll(itemsBackup);
                btService.getConnectedDeviceInfo().setMJukeBoxEditMode(false);
                byte[] payload = {0x01, 0x02};
                sendJukeBox(btService, payload);
            }

        }
        // The check flags are cleared on a background thread over the live list, and the view
        // reset is posted to mHandler so the views are changed on its thread.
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
                    mHandler.post(() -> clearSelectionUi());
                }
            }
        }.start();

        // The adapter redraws right away with edit controls off, and long clicks come back for
        // starting another edit.
        listAdapter.notifyDataSetChanged();

        playlistListView.setLongClickable(true);
    }

    /**
     * Only in edit mode: collects the checked positions in ascending order, clearing each check on
     * the way, removes those rows locally and resets the selection views.
     */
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

    /**
     * Returns the field itself, so callers change the rows on screen directly.
     */
    public List<PlaylistItem> getItems() {
        return items;
    }

    /**
     * Refreshes the slider, the level text and the mute styling from the device info and player;
     * it returns early when either service or the device info is missing.
     */
    public void updateVolumeView() {

        BTControllerService btService = MediaActivity.getBtControllerService();
        final MediaPlayService player = MediaActivity.getMediaPlayService();

        if (player == null || btService == null || btService.getConnectedDeviceInfo() == null) {
            return;
        }

        if (volumeBar != null) {
            volumeBar.setMax(btService.getConnectedDeviceInfo()
                    .getMaxVolume());
            volumeBar.setProgress(btService.getConnectedDeviceInfo()
                    .getVolume());

            // The slider is shown only when the device info reports isFace(2); the button row is
            // set the other way round further down.
            if (btService.getConnectedDeviceInfo().isFace(2)) {
                volumeBar.setVisibility(View.VISIBLE);
            } else {
                volumeBar.setVisibility(View.GONE);
            }
        }

        if (volumeText != null) {

            volumeText.setText((btService.getConnectedDeviceInfo().getVolume() == btService.getConnectedDeviceInfo().getMaxVolume()) ? "" : ((btService.getConnectedDeviceInfo().getVolume() == 0) ? "" : "" + btService.getConnectedDeviceInfo().getVolume()));

            // When muted, the level text is replaced by MUTE in the mute colour and gets a mute
            // description.
            if (MediaPlayService.isMute()) {
                volumeText.setText("MUTE");
                volumeText.setTextColor(getResources().getColor(R.color.playback_vol_mute_text_color));

                volumeText.setContentDescription(getString(R.string.label_volume_mute, btService.getConnectedDeviceInfo().getName()));
            } else {
                volumeText.setTextColor(getResources().getColor(R.color.btremote_secondary_text));

                volumeText.setContentDescription(
                        getString(R.string.label_volume_seekbar, btService.getConnectedDeviceInfo().getName(), btService.getConnectedDeviceInfo().getMaxVolume(), btService.getConnectedDeviceInfo().getVolume()));
            }
            if (btService.getConnectedDeviceInfo().isFace(2)) {
                volumeButtonLayout.setVisibility(View.GONE);

            } else {
                volumeButtonLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Refreshes the shuffle and repeat icons from the device info.
     */
    public void updateControls() {

        updateShuffleButton();
        updateRepeatButton();
    }

    /**
     * Shows the current track's duration and the device info's play time, or zero times when there
     * is no playlist item at the current index.
     */
    public void updateTimeView() {

        BTControllerService btService = MediaActivity.getBtControllerService();

        if (btService == null || btService.getConnectedDeviceInfo() == null) {
            return;
        }
        if (btService.getConnectedDeviceInfo().getPlaylistItem(btService.getConnectedDeviceInfo()
                .getCurrentTrackIndex()) != null) {

            durationText.setText(btService.getConnectedDeviceInfo().getPlaylistItem(btService.getConnectedDeviceInfo()
                    .getCurrentTrackIndex()).duration);
            playtimeText.setText(btService.getConnectedDeviceInfo().getPlayTime());

            playtimeText.setContentDescription(getString(R.string.label_player_time, (btService.getConnectedDeviceInfo().getPlaylistItem(btService.getConnectedDeviceInfo()
                    .getCurrentTrackIndex()).duration), (btService.getConnectedDeviceInfo().getPlayTime())));
        } else {

            durationText.setText(Utils.toTimedString(0L));
            durationText.setContentDescription(Utils.toTimedString(0L));
            playtimeText.setText(Utils.toTimedString(0L));
            playtimeText.setContentDescription(Utils.toTimedString(0L));

        }
    }

    /**
     * Rebuilds items from the device info's playlist entries in order; if the connection is gone,
     * the activity is finished instead.
     */
    public void reloadItems() {

        BTControllerService btService = MediaActivity.getBtControllerService();

        if (btService != null && btService.getConnectedDeviceInfo() != null) {
            items.clear();
            for (int i = 0; i < btService.getConnectedDeviceInfo().getPlaylistSize(); i++) {
                items.add(btService.getConnectedDeviceInfo()
                        .getPlaylistItem(i));
            }
            listAdapter.notifyDataSetChanged();
        } else {
            if (mActivityReference != null && mActivityReference.get() != null) {


                mActivityReference.get().finish();
            }
        }
    }

    /**
     * Jelly Bean renamed the removal method, so older versions use the earlier name.
     */
    private void removeLayoutListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
    }

    /**
     * Opens the row menu anchored on the tapped view; the row position comes from the view's tag,
     * and a missing tag gives -1, which onMenuItemClick rejects.
     */
    @Override
    public void onClick(View view) {

        popupMenu = new PopupMenu(mActivityReference.get(), view);

        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.getMenuInflater().inflate(R.menu.item_multijukebox, popupMenu.getMenu());

        Object positionTag = view.getTag(R.id.TAG_MEDIA_LIST_POSITION);
        selectedPosition = positionTag != null ? (Integer) positionTag : -1;

        popupMenu.show();

    }

    /**
     * Returns null when the position is at or past the end of items.
     */
    private PlaylistItem getItem(int position) {

        if (items != null && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * The counter follows the original position while the iterator removes, so indices collected
     * before the removal stay valid. Example: 5 rows with targets 1 and 3 leave the rows first at
     * 0, 2 and 4, renumbered 0, 1 and 2.
     */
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

    /**
     * Builds copies of the checked rows with the copy constructor; in this class only the size of
     * the result is read.
     */
    private List<PlaylistItem> getCheckedItems() {

        List<PlaylistItem> checked = new ArrayList<PlaylistItem>();

        for (PlaylistItem item : items) {
            if (item.checked) {
                checked.add(new PlaylistItem(item));
            }
        }

        return checked;
    }

    /**
     * Shows the icon and spoken label for the device info's repeat mode; a mode outside the four
     * listed leaves the button as it was.
     */
    private void updateRepeatButton() {

        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService == null || btService.getConnectedDeviceInfo() == null) {
            return;
        }
        switch (btService.getConnectedDeviceInfo()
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

    /**
     * Shows the on or off icon and label from the device info's shuffle flag.
     */
    private void updateShuffleButton() {

        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService == null || btService.getConnectedDeviceInfo() == null) {
            return;
        }
        if (btService.getConnectedDeviceInfo().getShuffleMode()) {
            shuffleButton.setImageResource(R.drawable.playback_icon_shuffle_on_selected);
            shuffleButton.setContentDescription(getString(R.string.label_shuffle_on));
        } else {
            shuffleButton.setImageResource(R.drawable.playback_icon_shuffle_off);
            shuffleButton.setContentDescription(getString(R.string.label_shuffle_off));
        }
    }

    /**
     * -1 is ignored; any other key is stored and sent at once through sendPlaylistInfo, where it
     * fills byte 9.
     */
    public void saveIconSelection(int iconKey) {


        if (iconKey != -1) {

            mPreferences.edit().putInt("icon_save_key", iconKey).apply();
            sendPlaylistInfo();
        }
    }

    /**
     * Returns -1 when no key is saved, while sendPlaylistInfo reads the same key with a default of
     * 0.
     */
    public int getSavedIconKey() {
        return mPreferences.getInt("icon_save_key", -1);
    }

    /**
     * Public way to rebuild and show the tour, with the same logic as onStart; it returns while
     * the first layout pass is pending or the tour is finished.
     */
    public void refreshCoachMarks() {

        BTControllerService btService = MediaActivity.getBtControllerService();

        if (layoutPending || coachMarkIndex >= 2) {
            return;
        }

        coachMarkShowing = btService != null && btService.getConnectedDeviceInfo() != null && mPreferences.getBoolean("", true);
        if (coachMarkShowing) {
            if (coachMarkView == null) {
                setupCoachMarks();
            }
        }
        showCoachMarkStep();
    }

    /**
     * Cases that end in return are handled here only; cases that break, and any message whose
     * handling throws, are also passed to the activity through sendBtMessageToActivity.
     */
    public void handleMessage(Message msg) {
        BTControllerService btService = MediaActivity.getBtControllerService();
        try {

            switch (msg.what) {

                // Message 51 without a connected device finishes the activity.
                case 51:
                    if (btService == null || btService.getConnectedDeviceInfo() == null) {
                        if (getActivity() != null) {

                            getActivity().finish();
                        }
                    }

                    break;
                case 56:

                    if (btService != null && btService.getConnectedDeviceInfo() != null) {
                        updateVolumeView();
                    }
                    break;
                case 57:
                    // Message 57 shows the exit toast and finishes, but only when the device
                    // info's current face is not 0.
                    if (btService != null && btService.getConnectedDeviceInfo() != null && getActivity() != null && btService.getConnectedDeviceInfo().getCurrentFace() != 0) {
                        showToastMessage(R.string.dialog_mjukebox_force_exit_text);
                        getActivity().finish();
                    }

                    break;
                case 104:

                    // Message 104 refreshes the times and stops here.
                    updateTimeView();

                    return;
                case 98:
                    // Message 98: arg1 0 restarts the playlist sender with arg2, and arg1 1
                    // handles a received playlist; other values end here.
                    switch (msg.arg1) {
                        case 0:

                            // The previous sender is told to stop through its running flag before
                            // the new one starts.
                            if (skipThread != null) {
                                skipThread.running = false;
                                skipThread = null;
                            }
                            skipThread = new PlaylistSendThread(msg.arg2);
                            skipThread.start();
                            return;
                        case 1:
                            BTLogcat.getInstance().Log(2, "MultiJukeBoxFragment, mHandler, MESSAGE_RECEIVED_MJUKEBOX_PLAYLIST ****");

                            // While the device info is still receiving, the loading dialog stays
                            // up; once it is done, items is reloaded and the dialog closed.
                            if (btService.getConnectedDeviceInfo().isReceivingMJukeBoxPlaylist()) {
                                if (mActivityReference != null && mActivityReference.get() != null) {
                                    mActivityReference.get().showLoadingDialog();
                                    BTLogcat.getInstance().Log(2, "MultiJukeBoxFragment, mHandler, MESSAGE_RECEIVED_MJUKEBOX_PLAYLIST, showLoadingDialog ****");
                                }
                            } else {
                                reloadItems();
                                if (mActivityReference != null && mActivityReference.get() != null) {
                                    BTLogcat.getInstance().Log(2, "MultiJukeBoxFragment, mHandler, MESSAGE_RECEIVED_MJUKEBOX_PLAYLIST, closeLoadingDialog ****");
                                    mActivityReference.get().closeLoadingDialog();
                                }
                            }

                            return;
                        default:
                            return;
                    }
                case 99:
                    updateTimeView();
                    updateControls();

                    // The list is redrawn only when the device info is not in the middle of a
                    // playlist update.
                    if (btService != null && btService.getConnectedDeviceInfo() != null) {
                        if (!btService.getConnectedDeviceInfo().isPlaylistUpdating()) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 100:

                    if (btService != null && btService.getConnectedDeviceInfo() != null) {

                        PlaylistUser userToRemove = null;

                        // Finds a user in the last known list that the device info no longer has;
                        // with several gone, the last one found is reported.
                        for (PlaylistUser user : users) {

                            if (!btService.getConnectedDeviceInfo().hasUser(user)) {

                                userToRemove = user;
                            }
                        }
                        // The toast needs a non-empty name and multi-jukebox mode still on.
                        if (userToRemove != null && (userToRemove.name != null && !userToRemove.name.isEmpty())) {
                            if (MediaActivity.isMultiJukeBoxMode()) {
                                showToastMessage(getString(R.string.mjukebox_device_exit_toast, userToRemove.name));
                            }
                        }
                        // The list is rebuilt from the device info so the next message 100
                        // compares against it.
                        users.clear();
                        for (int i = 0; i < btService.getConnectedDeviceInfo().getUserCount(); i++) {
                            users.add(btService.getConnectedDeviceInfo().getUser(i));
                        }

                        connectedUserText.setText(String.valueOf(btService.getConnectedDeviceInfo().getUserCount()));
                        if (btService.getConnectedDeviceInfo().getUserCount() > 1) {
                            connectedUserText.setContentDescription(getString(R.string.label_multi_juke_box_users_num, btService.getConnectedDeviceInfo().getUserCount()));
                        } else {
                            connectedUserText.setContentDescription(getString(R.string.label_multi_juke_box_user_num, btService.getConnectedDeviceInfo().getUserCount()));
                        }

                        if (!btService.getConnectedDeviceInfo().isPlaylistUpdating()) {
                            reloadItems();
                        }
                    }
                    return;
                case 101:

                    // Any reply stops the edit-mode retries.
                    if (timer != null) {
            timer.cancel();
        }
                    switch (msg.arg1) {

                        // 0xFF is the timeout that startEditModeRequest posts itself, and it is
                        // handled like reply 1: busy toast and edit mode cleared on the device
                        // info.
                        case 0xFF:
                        case 1:

                            mActivityReference.get().closeLoadingDialog();

                            showToastMessage(R.string.busy_state);

                            if (btService != null && btService.getConnectedDeviceInfo() != null) {
                                btService.getConnectedDeviceInfo().setMJukeBoxEditMode(false);
                            }

                            break;
                        case 0:

                            // Reply 0 grants edit mode, and the stored action runs: 0 opens the
                            // picker, 1 enters edit mode, 2 deletes one row, 3 clears all.
                            switch (pendingAction) {

                                case 0:

                                    mActivityReference.get().closeLoadingDialog();

                                    // Marks the shared add state active with no source, clears any
                                    // earlier selection and opens the picker; the result arrives
                                    // in onActivityResult with request code 26.
                                    MediaActivity.getLibraryAddState().active = true;
                                    MediaActivity.getLibraryAddState().source = null;

                                    MediaActivity.clearSelectedItems();

                                    Intent myIntent = new Intent(mActivityReference.get(), MusicLibraryAddActivity.class);
                                    mActivityReference.get().startActivityForResult(myIntent, 26);

                                    break;

                                case 1:

                                    mActivityReference.get().closeLoadingDialog();

                                    enterEditMode();

                                    break;

                                case 2:

                                    if (btService != null && btService.getConnectedDeviceInfo() != null) {

                                        if (mActivityReference != null && mActivityReference.get() != null) {

                                            mActivityReference.get().showLoadingDialog();
                                        }

                                        // Deletes the row at selectedPosition right away and sends
                                        // the difference, using the same diff as exitEditMode.
                                        // Example: backup A B C D, delete position 1 leaves A C D,
                                        // giving tempIndex 1, oldIndex 3 and count 2, so [1, 4, 3,
                                        // 1, 2] is sent.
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

                                                // Same size here means no row was removed; with no
                                                // mismatch, index stays -1 and the else branch marks
                                                // everything -1, so the guard below closes the
                                                // dialog and sends nothing.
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

                                        // Nothing to send: the dialog is closed and only the break
                                        // runs, so pendingAction is still reset below.
                                        if (newIndex == -1 || oldIndex == -1 || numberOfRemoveTracks == -1) {

                                            if (mActivityReference != null && mActivityReference.get() != null) {

                                                mActivityReference.get().closeLoadingDialog();

                                            }

                                            break;
                                        }

                                        itemsBackup.clear();

                                        btService.getConnectedDeviceInfo().setSendingMJukeBoxPlaylist(true);

                                        byte[] payload = new byte[5];
                                        payload[0] = 0x01;
                                        payload[1] = 0x04;
                                        payload[2] = (byte) oldIndex;
                                        payload[3] = (byte) newIndex;
                                        payload[4] = (byte) numberOfInsertTracks;

                                        sendJukeBox(btService, payload);

                                        if (numberOfInsertTracks > 0) {
                                            btService.getConnectedDeviceInfo().resetPlaylistChange();
                                            btService.getConnectedDeviceInfo().setPlaylistChange(new PlaylistChange(oldIndex, newIndex, numberOfInsertTracks));
                                            for (int i = newIndex; i < newIndex + numberOfInsertTracks; i++) {
                                                btService.getConnectedDeviceInfo().getPlaylistChange().items.add(items.get(i));
                                            }
                                        }

                                    }
                                    break;

                                case 3:

                                    if (btService != null && btService.getConnectedDeviceInfo() != null) {

                                        if (mActivityReference != null && mActivityReference.get() != null) {

                                            mActivityReference.get().showLoadingDialog();
                                        }

                                        btService.getConnectedDeviceInfo().setSendingMJukeBoxPlaylist(true);

                                        // Clear-all command [1, 4, number of rows, 0, 0]; items
                                        // itself is not changed here.
                                        byte[] payload = new byte[]{(byte) 0x01, (byte) 0x04, (byte) items.size(), (byte) 0x0, (byte) 0x0};
                                        sendJukeBox(btService, payload);
                                        btService.getConnectedDeviceInfo().resetPlaylistChange();

                                    }
                                    break;

                                default:

                                    if (btService != null && btService.getConnectedDeviceInfo() != null) {
                                        if (!btService.getConnectedDeviceInfo().isPlaylistUpdating()) {
                                            listAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    break;
                            }
                            break;

                    }

                    // Reached after every 101 reply, so each request's action runs at most once.
                    pendingAction = -1;
                    return;

                case 102:
                    if (mActivityReference != null && mActivityReference.get() != null) {
                        // Message 102 finishes the activity when arg1 is 0.
                        if (msg.arg1 == 0) {
                            mActivityReference.get().finish();
                        }
                    }
                    break;
                default:
                    break;
            }

            sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
        } catch (Exception e) {
            e.printStackTrace();
            sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());

        }
    }

    /**
     * Request 26 comes back from the track picker; other codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 26:

                BTControllerService btService = MediaActivity.getBtControllerService();
                if (btService == null || btService.getConnectedDeviceInfo() == null) {

                    if (mActivityReference != null && mActivityReference.get() != null) {

                        mActivityReference.get().finish();
                    }
                    break;
                }

                // Tracks are added only if the device info is still in multi-jukebox mode;
                // otherwise the activity is finished below.
                if (btService.getConnectedDeviceInfo().isMJukeBoxMode()) {

                    BTLogcat.getInstance().Log(2, "MultiJukeBoxFragment, onActivityResult() ****");
                    BTLogcat.getInstance().Log(2, "isReceivingMJukeBoxPlaylist : "
                            + btService.getConnectedDeviceInfo().isReceivingMJukeBoxPlaylist());
                    BTLogcat.getInstance().Log(2, "isSendingMJukeBoxPlaylist : "
                            + btService.getConnectedDeviceInfo().isSendingMJukeBoxPlaylist());
                    BTLogcat.getInstance().Log(2, "isCompleteRecevingMJukeBoxTotalList : "
                            + btService.getConnectedDeviceInfo().isCompleteReceivingMJukeBoxTotalList());

                    if (MediaActivity.getSelectedItems() != null && MediaActivity.getSelectedItems().size() > 0) {
                        List<Track> selectedItems = MediaActivity.getSelectedItems();
                        if (selectedItems.size() > 0) {
                            List<PlaylistItem> enqueueItems = new ArrayList<PlaylistItem>();
                            for (Track item : selectedItems) {
                                // Counts entries with this track id whose duplicateIndex equals
                                // the running count, giving the next duplicate number. Example:
                                // track 7 already present with indices 0 and 1 gives 2.
                                int sameIndexInTable = 0;

                                for (int i = 0; i < btService.getConnectedDeviceInfo().getPlaylistSize(); i++) {
                                    if (btService.getConnectedDeviceInfo().getPlaylistItem(i).trackId == item.getMediaId()
                                            && btService.getConnectedDeviceInfo().getPlaylistItem(i).duplicateIndex == sameIndexInTable) {

                                        sameIndexInTable++;
                                    }
                                }

                                // The new row gets index -1 until renumbered below, the name
                                // "title - artist", the connected device's address as owner and
                                // the formatted duration.
                                enqueueItems.add(new PlaylistItem(-1, item.getDataPathStr(), item.getTitle() + " - " + item.getArtist(), btService.getConnectedDeviceInfo().getAddress(), item.getMediaId(), sameIndexInTable, Utils.toTimedString(item.getDuration())));
                            }

                            if (mActivityReference != null && mActivityReference.get() != null) {
                                mActivityReference.get().showLoadingDialog();

                                BTLogcat.getInstance().Log(2, "showLoadingDialog, onActivityResult");
                            }

                            // Picked rows are appended after the current ones. Example: 3 rows
                            // plus 2 picked gives indices 3 and 4 and the command [1, 4, 2, 3, 2].
                            int startIndex = items.size();
                            int numberOfAddTracks = enqueueItems.size();
                            int numberOfTracks = enqueueItems.size();

                            btService.getConnectedDeviceInfo().resetPlaylistChange();
                            btService.getConnectedDeviceInfo().setPlaylistChange(new PlaylistChange(numberOfAddTracks, startIndex, numberOfTracks));

                            for (int i = 0; i < enqueueItems.size(); i++) {

                                enqueueItems.get(i).index = (startIndex + i);
                                items.add(enqueueItems.get(i));

                                btService.getConnectedDeviceInfo().getPlaylistChange()
                                        .items.add(enqueueItems.get(i));
                            }


                            btService.getConnectedDeviceInfo().setSendingMJukeBoxPlaylist(true);

                            byte[] payload = new byte[5];
                            payload[0] = 0x01;
                            payload[1] = 0x04;
                            payload[2] = (byte) numberOfAddTracks;
                            payload[3] = (byte) startIndex;
                            payload[4] = (byte) numberOfTracks;
                            sendJukeBox(btService, payload);

                        }
                    } else {
                        // With nothing picked, edit mode is cleared on the device info and the
                        // playlist is requested again, releasing the edit started for adding.
                        btService.getConnectedDeviceInfo().setMJukeBoxEditMode(false);
                        byte[] payload = {0x01, 0x02};
                        sendJukeBox(btService, payload);
                    }

                } else {

                    // Multi-jukebox mode ended while the picker was open, so the screen closes.
                    if (mActivityReference != null && mActivityReference.get() != null) {

                        mActivityReference.get().finish();

                    }
                }


                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only while multi-jukebox mode is still on: turns it off and sends {0, 0} to the speaker,
     * pairing with the {0, 1} sent in onAttach.
     */
    @Override
    public void onDestroy() {
        if (MediaActivity.isMultiJukeBoxMode()) {
            if (mActivityReference != null && mActivityReference.get() != null) {
                MediaActivity.setMultiJukeBoxMode(false);
                BTControllerService btService = MediaActivity.getBtControllerService();
                if (btService != null && btService.getConnectedDeviceInfo() != null) {
                    sendJukeBox(btService, new byte[]{0x00, 0x00});
                }
            }
        }

        super.onDestroy();
    }

    /**
     * Removes the layout listener added in onCreateView as the view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeLayoutListener();
    }

    /**
     * Stops any playlist sender and unregisters the playback listener added in onStart.
     */
    @Override
    public void onDetach() {

        MediaActivity.getBtControllerService();

        if (skipThread != null) {
            skipThread.running = false;
            skipThread = null;
        }

        MediaPlayService.unregisterPlaybackStatusChangeListener(MultiJukeBoxFragment.this);

        super.onDetach();
    }

    /**
     * Outside edit mode a tap plays that row with [3, 1, 1, position, 0xFF, 0xFF]; in edit mode it
     * toggles the row's check and updates the count and the check-all box.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        if (!editMode) {
            BTControllerService btService = MediaActivity.getBtControllerService();

            if (btService != null && btService.getConnectedDeviceInfo() != null) {
                byte[] payload = {0x03, 0x01, 0x01, (byte) position, (byte) 0xFF, (byte) 0xFF};
                sendJukeBox(btService, payload);
            }

        } else {
            if (this.items != null) {
                PlaylistItem item = this.items.get(position);

                if (item != null) {

                    item.checked = (!item.checked);

                    listAdapter.notifyDataSetChanged();
                }
                // The count is recomputed from the checked flags each time rather than kept in a
                // field.
                txtViewNumCheckItem.setText(String.valueOf(getCheckedItems().size()));

                if (getCheckedItems().size() > 1) {
                    txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_songs, getCheckedItems().size()));
                } else {
                    txtViewNumCheckItem.setContentDescription(getString(R.string.label_num_of_selected_song, getCheckedItems().size()));
                }

                // The check-all box is checked only when the list is non-empty and every row is
                // checked.
                if (this.items.size() > 0 && getCheckedItems().size() == this.items.size()) {
                    checkAllItem.setChecked(true);
                } else {
                    checkAllItem.setChecked(false);
                }
            }
        }

    }


    /**
     * Marks the pressed row as checked and asks for edit mode, so the row is already selected when
     * enterEditMode runs; returning true ends the press there. In edit mode it returns false and
     * does nothing.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        if (editMode) {
            return false;
        }

        boolean ret = false;

        BTControllerService btService = MediaActivity.getBtControllerService();

        if (btService != null && btService.getConnectedDeviceInfo() != null) {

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

    /**
     * Remove from playlist records pendingAction 2 and asks for edit mode, and the row is deleted
     * when the speaker replies. Other items, or a position with no row, go to the superclass.
     */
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


    /**
     * With a connected device: shows the loading dialog while the playlist is moving or
     * incomplete, otherwise closes it and re-announces this phone when needed; then refreshes
     * volume and play time.
     */
    @Override
    public void onResume() {
        super.onResume();

        BTControllerService btService = MediaActivity.getBtControllerService();

        if (btService != null && btService.getConnectedDeviceInfo() != null) {

            BTLogcat.getInstance().Log(2, "MultiJukeBoxFragment, onResume() ****");
            BTLogcat.getInstance().Log(2, "isReceivingMJukeBoxPlaylist : "
                    + btService.getConnectedDeviceInfo().isReceivingMJukeBoxPlaylist());
            BTLogcat.getInstance().Log(2, "isSendingMJukeBoxPlaylist : "
                    + btService.getConnectedDeviceInfo().isSendingMJukeBoxPlaylist());
            BTLogcat.getInstance().Log(2, "isCompleteRecevingMJukeBoxTotalList : "
                    + btService.getConnectedDeviceInfo().isCompleteReceivingMJukeBoxTotalList());

            if (btService.getConnectedDeviceInfo().isReceivingMJukeBoxPlaylist() || btService.getConnectedDeviceInfo().isSendingMJukeBoxPlaylist() || !btService.getConnectedDeviceInfo().isCompleteReceivingMJukeBoxTotalList()) {

                // Posted to mHandler so the dialog is shown after onResume returns.
                mHandler.post(new Runnable() {

                    public void run() {

                        if (mActivityReference != null && mActivityReference.get() != null) {

                            mActivityReference.get().showLoadingDialog();
                            BTLogcat.getInstance().Log(2, "showLoadingDialog, onResume");
                        }

                    }

                });

                // Requests the list only when nothing is arriving and the full list is incomplete;
                // while only sending, it just waits.
                if (!btService.getConnectedDeviceInfo().isReceivingMJukeBoxPlaylist() && !btService.getConnectedDeviceInfo().isCompleteReceivingMJukeBoxTotalList()) {
                    requestPlaylist();
                }
            } else {
                if (mActivityReference != null && mActivityReference.get() != null) {

                    mActivityReference.get().closeLoadingDialog();
                    // Looks for the user whose address equals the connected device's address and
                    // resends this phone's details when that user's name differs from the device
                    // info's name.
                    for (PlaylistUser user : users) {

                        if (user.address.equals(btService.getConnectedDeviceInfo().getAddress())) {
                            if (!user.name.equals(btService.getConnectedDeviceInfo().getName())) {
                                sendPlaylistInfo();
                            }
                            break;
                        }
                    }
                }

            }


            updateVolumeView();

            // Play time comes from the device info's milliseconds only when the current track's
            // owner address matches the connected device's address, ignoring case.
            if (btService.getConnectedDeviceInfo().getPlaylistItem(btService.getConnectedDeviceInfo().getCurrentTrackIndex()) != null) {
                if (btService.getConnectedDeviceInfo().getPlaylistItem(btService.getConnectedDeviceInfo().getCurrentTrackIndex())
                        .ownerAddress.equalsIgnoreCase(btService.getConnectedDeviceInfo().getAddress())) {

                    playtimeText.setText(Utils.toTimedString(btService.getConnectedDeviceInfo()
                            .getPlaytimeMillis()));

                    playtimeText.setContentDescription(getString(R.string.label_player_time, (btService.getConnectedDeviceInfo().getPlaylistItem(btService.getConnectedDeviceInfo()
                            .getCurrentTrackIndex()).duration), Utils.toTimedString(btService.getConnectedDeviceInfo().getPlaytimeMillis())));
                }
            }
        }

    }

    /**
     * Tears down the overlay and unlocks the drawer; an unfinished tour goes back to step 0, while
     * a finished index stays, so onStart and refreshCoachMarks do not restart it.
     */
    @Override
    public void onStop() {

        if (coachMarkView != null) {
            coachMarkView.setVisibility(View.GONE);
            if (mActivityReference != null && mActivityReference.get() != null) {
                coachMarkView.removeAllCoachViews(mActivityReference.get(), coachMarkView);
                mActivityReference.get().mNavigationDrawerFragment.setDrawerLock(false);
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
        // With a connected device and different positions, the entry is moved within items only.
        // Example: dragging 0 to 2 in A B C gives B C A.
        @Override
        public void drop(int from, int to) {
            BTControllerService btService = MediaActivity.getBtControllerService();

            if (btService != null && btService.getConnectedDeviceInfo() != null) {
                if (from != to) {
                    PlaylistItem item = items.remove(from);
                    items.add(to, item);

                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Playback callbacks may arrive on other threads, so each one moves to the UI thread with
     * runOnUiThread, and only while the activity is still referenced.
     */
    public PlaybackStatusChangeListener playbackListener = new PlaybackStatusChangeListener() {

        @Override
        public void onPlaybackStatusPaused() {

            if (mActivityReference != null && mActivityReference.get() != null) {
                mActivityReference.get().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        showPauseButton(false);
                    }
                });
            }
        }

        @Override
        public void onPlaybackStatusMuted() {

            if (mActivityReference != null && mActivityReference.get() != null) {
                mActivityReference.get().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Icon and spoken label follow the player's mute state as read at the time
                        // of the callback.
                        if (MediaPlayService.isMute()) {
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
        public void onPlaybackStatusStopped(final int errorCode) {

            if (mActivityReference != null && mActivityReference.get() != null) {
                mActivityReference.get().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        showPauseButton(false);
                        // Error code 7 also shows the playback-error toast.
                        if (errorCode == 7) {

                            showToastMessage(R.string.media_playback_error);
                        }
                    }
                });
            }

        }

        // No view change is made when playback starts; later state comes through the playing
        // callback.
        @Override
        public void onPlaybackStatusStarted(Track forFutureUse, int status, long additional) {

            if (mActivityReference != null && mActivityReference.get() != null) {
                mActivityReference.get().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

        }

        @Override
        public void onPlaybackStatusPlaying(final long playtime) {

            if (mActivityReference != null && mActivityReference.get() != null) {
                mActivityReference.get().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        BTControllerService btService = MediaActivity.getBtControllerService();
                        if (btService != null && btService.getConnectedDeviceInfo() != null) {
                            if (MediaActivity.isMultiJukeBoxMode()) {
                                // In multi-jukebox mode the formatted time is sent as [3, 2, time
                                // bytes] only when it differs from the shown text; a time string
                                // of n bytes makes an n + 2 byte command.
                                if (!Utils.toTimedString(playtime).equalsIgnoreCase(playtimeText.getText().toString())) {
                                    byte[] payload = Utils.toTimedString(playtime).getBytes(Charset.forName("UTF-8"));
                                    byte[] cmd = new byte[payload.length + 2];
                                    cmd[0] = 3;
                                    cmd[1] = 2;
                                    for (int i = 0; i < payload.length; i++) {
                                        cmd[i + 2] = payload[i];
                                    }
                                    sendJukeBox(btService, cmd);


                                }
                            }
                        }
                        // The pause button is shown on every playing callback, whether or not a
                        // time was sent.
                        showPauseButton(true);
                    }
                });
            }


        }
    };
    /**
     * Toggles between pause and play according to the player's current state.
     */
    private OnClickListener playPauseListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            MediaPlayService player = MediaActivity.getMediaPlayService();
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

            MediaPlayService player = MediaActivity.getMediaPlayService();
            if (player != null) {
                player.playPrevious();
            }
        }
    };

    /**
     * Asks the player for the next track, passing true to playNext.
     */
    private OnClickListener nextListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            MediaPlayService player = MediaActivity.getMediaPlayService();
            if (player != null) {
                player.playNext(true);
            }
        }
    };

    /**
     * Flips the box to the opposite of showCoachMarks; the box's listener then updates the flag.
     */
    private void onCoachSkipClick(CheckBox skipCheckBox, View v) {
        skipCheckBox.setChecked(showCoachMarks ? false : true);
    }

    /**
     * One step down for clicks made through performClick: it asks to unmute instead of stepping
     * while muted, and then sets a spoken feedback description for the computed level.
     */
    private void skipBackward(View view) {
        final MediaPlayService player = MediaActivity.getMediaPlayService();
        final BTControllerService service = MediaActivity.getBtControllerService();

        if (service == null || service.getConnectedDeviceInfo() == null) {
            return;
        }

        int resultText = 0;
        if (MediaPlayService.isMute()) {
            player.requestMute();
            // While muted, the current volume is reported instead of a new one.
            resultText = service.getConnectedDeviceInfo().getVolume();
        } else {
            // Example: volume 0 gives -1, and 0 is sent.
            int volume = service.getConnectedDeviceInfo().getVolume() - 1;
            if (volume < 0) {
                player.setVolume(0);
            } else {
                player.setVolume(volume);
            }
            resultText = volume;
        }

        view.setContentDescription(getString(R.string.label_volume_feedback, resultText));

    }

    /**
     * One step up for clicks made through performClick, mirroring skipBackward; the value sent is
     * clamped at the device info's maximum.
     */
    private void skipForward(View view) {
        final MediaPlayService player = MediaActivity.getMediaPlayService();
        final BTControllerService service = MediaActivity.getBtControllerService();

        if (service == null || service.getConnectedDeviceInfo() == null) {
            return;
        }

        int resultText = 0;

        if (MediaPlayService.isMute()) {
            player.requestMute();
            resultText = service.getConnectedDeviceInfo().getVolume();
        } else {
            // Example: at maximum 40 with volume 40 the sum is 41, and 40 is sent.
            int volume = (service.getConnectedDeviceInfo().getVolume() + 1);
            if (volume > service.getConnectedDeviceInfo().getMaxVolume()) {
                player.setVolume((service.getConnectedDeviceInfo().getMaxVolume()));
            } else {
                player.setVolume((volume));
            }
            resultText = volume;
        }
        view.setContentDescription(getString(R.string.label_volume_feedback, resultText));

    }

    /**
     * Press-and-hold for volume down: a press posts the long-press runnable, release within the
     * delay takes one step, and release after it ends the repeat loop.
     */
    private View.OnTouchListener volumeDownTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            BTControllerService btService = MediaActivity.getBtControllerService();
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    longPressFired = false;
                    // Passing -100 adds 100 ms to the long-press timeout before the hold starts
                    // repeating.
                    startLongPress(-100, 2);
                    volumeMinusButton.setSelected(true);
                    break;

                case MotionEvent.ACTION_UP:

                    // A short tap: the pending runnable is cancelled and one step down is taken,
                    // or an unmute is asked for while muted.
                    if (!longPressFired) {
                        stopLongPress(2, false);
                        BTLogcat.getInstance().Log(1, "prev short click");

                        final MediaPlayService player = MediaActivity.getMediaPlayService();


                        if (btService == null || btService.getConnectedDeviceInfo() == null) {
                            break;
                        }

                        if (MediaPlayService.isMute()) {
                            player.requestMute();
                        } else {

                            int volume = (btService.getConnectedDeviceInfo()
                                    .getVolume() - 1);

                            if (volume < 0) {
                                player.setVolume((0));
                            } else {
                                player.setVolume((volume));
                            }
                        }
                    } else {
                        // Release after a hold: stopLongPress clears the pressed flag, which ends
                        // the SkipRunnable loop.
                        BTLogcat.getInstance().Log(1, "prev long click off");

                        stopLongPress(2, true);
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getX();
                    float moveY = event.getY();
                    int diffX = Math.abs((int) (downX - moveX));
                    int diffY = Math.abs((int) (downY - moveY));
                    // Movement under touchSlop on both axes is ignored; reaching it on either axis
                    // cancels the hold.
                    if (diffX < touchSlop && diffY < touchSlop) {
                        break;
                    }
                    stopLongPress(2, true);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    stopLongPress(2, true);
                    break;
            }

            // Returning true consumes every touch, so the button's own click handling never sees
            // them.
            return true;
        }
    };

    /**
     * Mirror of the volume-down listener with direction 3, stepping up and clamping at the device
     * info's maximum.
     */
    private View.OnTouchListener volumeUpTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            BTControllerService btService = MediaActivity.getBtControllerService();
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
                        BTLogcat.getInstance().Log(1, "prev short click");

                        final MediaPlayService player = MediaActivity.getMediaPlayService();

                        if (btService == null || btService.getConnectedDeviceInfo() == null) {
                            break;
                        }

                        if (MediaPlayService.isMute()) {
                            player.requestMute();
                        } else {
                            int volume = (btService.getConnectedDeviceInfo()
                                    .getVolume() + 1);

                            if (volume > btService.getConnectedDeviceInfo().getMaxVolume()) {
                                player.setVolume((btService.getConnectedDeviceInfo().getMaxVolume()));
                            } else {
                                player.setVolume((volume));
                            }
                        }

                    } else {
                        BTLogcat.getInstance().Log(1, "prev long click off");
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
