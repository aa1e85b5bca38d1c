/*
 * Drives the multi-play screen: turning multi-play on or off, scanning for other speakers,
 * selecting them and connecting. User actions go to MultiPlayController, which calls back through
 * the MultiPlayView methods to switch which views are visible. The speakers list is shared with
 * MultiPlayAdapter, and both change its selection flags. The controller lives from onCreate to
 * onDestroy and is active between onStart and onStop. The views are bound from onCreateView to
 * onDestroyView. Bluetooth messages arrive on mHandler and are passed on to the activity.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.multiplay;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MultiPlayFragment extends MediaFragment
        implements
            MultiPlayView {
    public static final String TAG = "MultiPlayFragment";

    @BindView(R.id.img_main_spk)
    ImageView imgViewMainSpk;
    @BindView(R.id.img_main_spk_on)
    ImageView imgViewMainSpkOn;
    @BindView(R.id.img_main_spk_bg)
    ImageView imgViewMainSpkBg;
    @BindView(R.id.txt_main_spk_name)
    TextView txtViewMainSpkName;
    @BindView(R.id.toggle_multi_play_on)
    ToggleButton toggleMultiPlayOn;
    @BindView(R.id.txt_multi_play_on)
    TextView txtViewMultiPlayOn;
    @BindView(R.id.btn_scan)
    Button btnScan;
    @BindView(R.id.img_scan_progress)
    ImageView imgViewScanningProgress;
    @BindView(R.id.layout_scan_progress)
    RelativeLayout layoutScanningProgress;
    @BindView(R.id.layout_scan_result)
    LinearLayout layoutScanResult;
    @BindView(R.id.txt_scan_result)
    TextView txtViewScanResult;
    @BindView(R.id.list_scan_result)
    RecyclerView listViewScanResult;
    @BindView(R.id.layout_select_spk)
    RelativeLayout layoutSelectSpk;
    @BindView(R.id.btn_select_all)
    Button btnSelectAll;
    @BindView(R.id.txt_num_select_spk)
    TextView txtViewNumSelectSpk;
    @BindView(R.id.btn_connect)
    Button btnConnect;
    @BindView(R.id.txt_multi_play_off_description)
    TextView txtViewMultiPlayOffDescription;
    @BindView(R.id.btn_re_scan)
    Button btnReScan;
    @BindView(R.id.txt_scan_result_fail)
    TextView txtViewScanResultFail;
    @BindView(R.id.layout_multi_play_on)
    View layoutMultiPlayOn;

    Unbinder unbinder;

    /**
     * Created once per fragment instance. It outlives each view hierarchy and is released only in
     * onDestroy.
     */
    MultiPlayController controller;

    MultiPlayAdapter adapter;

    /**
     * The adapter is given this same list instance, so showScanResult edits it in place rather
     * than reassigning it.
     */
    List<SpeakerItem> speakers = new ArrayList<>();

    /**
     * The dialogs are kept in fields so each show method can skip a second copy and the lifecycle
     * methods can dismiss them.
     */
    AlertDialog connectingDialog;
    AlertDialog connectFailDialog;
    AlertDialog offDialog;
    /**
     * Taken from the most recent connecting dialog's view; they stay null until
     * showConnectingDialog first runs.
     */
    View connectingProgressLayout;
    TextView connectingProgressText;

    public MultiPlayFragment() {}

    public static MultiPlayFragment newInstance() {
        return new MultiPlayFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        controller = new MultiPlayController(getContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multi_play, container, false);

        unbinder = ButterKnife.bind(this, view);

        // The main speaker's images and name are read from the controller each time the view is
        // created.
        imgViewMainSpk.setImageResource(controller.getMainSpeakerImageRes());
        imgViewMainSpkOn.setImageResource(controller.getMainSpeakerOnImageRes());
        txtViewMainSpkName.setText(controller.getMainSpeakerName());

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        listViewScanResult.setLayoutManager(llm);
        // The first dimension pads the list edges, the second spaces neighbouring items.
        listViewScanResult.addItemDecoration(new SpacingItemDecoration(
                getResources().getDimensionPixelSize(
                        R.dimen.group_play_scan_item_left_right_padding),
                getResources().getDimensionPixelSize(R.dimen.group_play_scan_item_horizontal_spacing)));

        adapter = new MultiPlayAdapter(
                mActivityReference.get(), speakers, controller, this);
        listViewScanResult.setAdapter(adapter);

        // The listener only swaps the toggle's background. The multi-play state itself is switched
        // through the layout click handler, and setToggleChecked triggers this listener when the
        // checked state changes.
        toggleMultiPlayOn.setOnCheckedChangeListener((compoundButton, checked) -> {
            compoundButton.setBackgroundResource(checked ? R.drawable.set_alarm_btn_on : R.drawable.set_alarm_btn_off);
        });

        // The description is built each time node info is requested, so it reads "label, on/off"
        // from the toggle's current state.
        layoutMultiPlayOn.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                StringBuilder builder = new StringBuilder();
                builder.append(getString(R.string.label_multi_play_on_off, controller.getMainSpeakerName())).append(", ");
                builder.append(toggleMultiPlayOn.isChecked() ? getString(R.string.label_on) : getString(R.string.label_off));
                info.setContentDescription(builder.toString());
            }
        });

        // Auto-size needs API 26. The re-scan label shrinks between 11 and 13 sp in 1 sp steps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            btnReScan.setAutoSizeTextTypeUniformWithConfiguration(11, 13, 1, TypedValue.COMPLEX_UNIT_SP);
        }

        setActionBarTitle(getString(R.string.multi_play));
        return view;
    }

    @OnClick(R.id.layout_multi_play_on)
    public void onClickMultiPlayOnOff() {
        // Turning off needs confirmation through the off dialog; turning on goes to the controller
        // at once.
        if (controller.isMultiPlayOn()) {
            showOffDialog();
        } else {
            controller.setMultiPlayOn(true);
        }
    }

    @OnClick(R.id.btn_scan)
    public void onClickMultiPlayScan(Button button) {
        startScan();
    }

    /**
     * Returns without a change when there is no Bluetooth adapter or it is disabled. A running
     * scan is stopped first so that both scan buttons restart it. If the controller refuses to
     * start, the views stay as they were; otherwise the progress animation replaces the scan
     * button, the results and the description texts.
     */
    private void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }

        controller.stopScan();

        if (!controller.startScan()) {
            return;
        }

        layoutScanningProgress.setVisibility(View.VISIBLE);
        ((AnimationDrawable)imgViewScanningProgress.getDrawable()).start();

        layoutScanResult.setVisibility(View.GONE);

        txtViewScanResultFail.setVisibility(View.GONE);
        txtViewMultiPlayOffDescription.setVisibility(View.GONE);

        btnScan.setVisibility(View.GONE);
    }

    /**
     * Toggles between all-selected and none-selected. For example, with 3 speakers of which 2 are
     * selected, allChecked becomes false and all 3 get selected; the next press clears all 3. With
     * an empty list allChecked stays true and nothing changes.
     */
    @OnClick(R.id.btn_select_all)
    public void onClickSelectAll(Button button) {
        boolean allChecked = true;

        for (SpeakerItem item : speakers) {
            if (!item.selected) {
                allChecked = false;
                break;
            }
        }

        for (SpeakerItem item : speakers) {
            item.selected = !allChecked;
        }

        adapter.notifyDataSetChanged();

        updateSelectionState();
    }

    @OnClick(R.id.btn_re_scan)
    public void onClickReScan(Button button) {
        startScan();
    }


    /**
     * Only the selected items are passed, in list order. Nothing happens when none is selected.
     */
    @OnClick(R.id.btn_connect)
    public void onClickMultiPlayConnect(Button button) {
        final List<SpeakerItem> selectedSpeakers = new ArrayList<>();
        for (SpeakerItem item : speakers) {
            if (item.selected) {
                selectedSpeakers.add(item);
            }
        }
        if (selectedSpeakers.size() > 0) {
            controller.connect(selectedSpeakers);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        controller.setActive(true);

        // Re-syncs the on/off views, since the state may have changed while the fragment was
        // stopped.
        updateOnOffState(controller.isMultiPlayOn());
    }

    @Override
    public void onStop() {
        super.onStop();

        controller.setActive(false);

        controller.stopScan();

        // Dismissing the connecting dialog runs onConnectingDismiss, which notifies the controller
        // and clears keep-screen-on. The fail dialog is left open here and handled in onDestroy.
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
        if (offDialog != null && offDialog.isShowing()) {
            offDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The listener is dropped first: it would reach the controller and the unbound views.
        if (connectFailDialog != null && connectFailDialog.isShowing()) {
            connectFailDialog.setOnDismissListener(null);
            connectFailDialog.dismiss();
        }

        // Released after the fail dialog is handled, because its dismiss listener would otherwise
        // call into the controller.
        controller.release();
    }

    /** The speaker's messages reach the screen through MediaFragment's handler. */
    {
        // The instance initializer runs during construction, before onCreate, so the handler
        // exists before any lifecycle callback. Handler() binds to the constructing thread's
        // looper.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MultiPlayFragment.this.handleMessage(msg);
            }
        };
    }

    /**
     * Every message is forwarded to the activity. Messages 57 and 72 first make the controller
     * refresh its state. Message 51 also finishes the activity afterwards, but only when
     * MediaActivity is active and the fragment is still attached.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 57:
            case 72:
                controller.updateState();
                sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                break;
            case 51:
                sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                if (MediaActivity.isActive() && getActivity() != null) {
                    getActivity().finish();
                }
                break;
            default:
                sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                break;
        }
    }

    @Override
    public void showIdleState() {
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }

        layoutScanResult.setVisibility(View.GONE);

        btnScan.setVisibility(View.VISIBLE);

        txtViewScanResultFail.setVisibility(View.GONE);

        imgViewMainSpk.setVisibility(View.GONE);
        imgViewMainSpkOn.setVisibility(View.VISIBLE);
        imgViewMainSpkBg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnecting(int numSpeakers) {
        showConnectingDialog(numSpeakers);
    }

    @Override
    public void updateConnectingProgress(int numConnected, int numSpeakers) {
        // Calls made before any connecting dialog exists change nothing.
        if (connectingProgressText != null) {
            connectingProgressText.setText(getString(R.string.multi_play_connecting_progress,
                    numConnected,
                    numSpeakers));
        }
        if (connectingProgressLayout != null) {
            // Only numConnected above 1 uses the plural label. The labels take (numConnected,
            // numSpeakers), as the text does.
            connectingProgressLayout.setContentDescription(numConnected > 1
                    ? getString(R.string.label_multi_play_connecting_progress_more, numConnected, numSpeakers)
                    : getString(R.string.label_multi_play_connecting_progress_one, numConnected, numSpeakers));
        }
    }

    @Override
    public void showConnectFail(boolean subSpkFail) {
        // The connecting dialog is closed before the fail dialog opens. The views are then reset
        // as in showIdleState. subSpkFail picks the guide texts instead of the failure texts.
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }

        showConnectFailDialog(subSpkFail);

        layoutScanResult.setVisibility(View.GONE);

        btnScan.setVisibility(View.VISIBLE);

        txtViewScanResultFail.setVisibility(View.GONE);

        imgViewMainSpk.setVisibility(View.GONE);
        imgViewMainSpkOn.setVisibility(View.VISIBLE);
        imgViewMainSpkBg.setVisibility(View.VISIBLE);
    }

    @Override
    public void showScanResult(List<SpeakerItem> items) {
        layoutScanningProgress.setVisibility(View.GONE);
        ((AnimationDrawable) imgViewScanningProgress.getDrawable()).stop();

        layoutScanResult.setVisibility(View.VISIBLE);

        txtViewMultiPlayOffDescription.setVisibility(View.GONE);

        speakers.clear();
        speakers.addAll(items);
        adapter.notifyDataSetChanged();

        if (items.size() > 0) {
            txtViewScanResult.setVisibility(View.VISIBLE);
            listViewScanResult.setVisibility(View.VISIBLE);
            btnReScan.setVisibility(View.VISIBLE);
            btnSelectAll.setVisibility(View.VISIBLE);
            layoutSelectSpk.setVisibility(View.VISIBLE);

            txtViewScanResultFail.setVisibility(View.GONE);

            txtViewScanResult.setText(getString(R.string.group_play_scan_result, items.size()));

            updateSelectionState();
        } else {
            txtViewScanResult.setVisibility(View.GONE);
            listViewScanResult.setVisibility(View.GONE);
            btnReScan.setVisibility(View.VISIBLE);
            btnSelectAll.setVisibility(View.GONE);
            layoutSelectSpk.setVisibility(View.GONE);

            txtViewScanResultFail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateSelectionState() {
        boolean allChecked = true;
        int numSelectedSpk = 0;
        for (SpeakerItem item : speakers) {
            if (item.selected) {
                numSelectedSpk++;
            } else {
                allChecked = false;
            }
        }

        txtViewNumSelectSpk.setText(getString(R.string.multi_play_num_select_spk, numSelectedSpk));
        if (numSelectedSpk > 0) {
            Utils.setViewEnable(btnConnect, true);
        } else {
            Utils.setViewEnable(btnConnect, false);
        }

        // change select_all to select_all_clear when all check state became check
        if (allChecked) {
            btnSelectAll.setText(R.string.select_all_clear);
        } else {
            btnSelectAll.setText(R.string.select_all);
        }
    }

    @Override
    public void finishIfDisabled() {
        // Finishes only when MediaActivity reports active and the weak activity reference still
        // holds an activity.
        if (MediaActivity.isActive()) {
            if (mActivityReference != null && mActivityReference.get() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void updateOnOffState(boolean on) {
        if (on) {
            // The plain main-speaker image is visible only in the off layout. So the scan area is
            // reset to the scan button only when coming from off, and results or progress already
            // shown are kept otherwise.
            if (imgViewMainSpk.getVisibility() == View.VISIBLE) {
                layoutScanResult.setVisibility(View.GONE);

                btnScan.setVisibility(View.VISIBLE);

                txtViewScanResultFail.setVisibility(View.GONE);
            }
            imgViewMainSpk.setVisibility(View.GONE);
            imgViewMainSpkOn.setVisibility(View.VISIBLE);
            imgViewMainSpkBg.setVisibility(View.VISIBLE);

            txtViewMultiPlayOffDescription.setVisibility(View.GONE);
        } else {
            // Turning off stops the scan and its animation and hides the whole scan area behind
            // the off description.
            controller.stopScan();

            layoutScanningProgress.setVisibility(View.GONE);
            ((AnimationDrawable) imgViewScanningProgress.getDrawable()).stop();

            imgViewMainSpk.setVisibility(View.VISIBLE);
            imgViewMainSpkOn.setVisibility(View.GONE);
            imgViewMainSpkBg.setVisibility(View.GONE);
            layoutScanResult.setVisibility(View.GONE);

            txtViewScanResultFail.setVisibility(View.GONE);
            txtViewMultiPlayOffDescription.setVisibility(View.VISIBLE);

            layoutScanResult.setVisibility(View.GONE);
            btnScan.setVisibility(View.GONE);
        }

        // The toggle is synced last, in both branches.
        setToggleChecked(on);
    }

    public void showConnectingDialog(int numSpeakers) {
        // Only one connecting dialog is shown at a time; a repeat call does not update its count.
        if (connectingDialog != null && connectingDialog.isShowing()) {
            return;
        }

        if (mActivityReference != null && mActivityReference.get() != null) {
            // Keep-screen-on is added here and cleared in onConnectingDismiss. The cancel button,
            // showIdleState, showConnectFail and onStop all dismiss the dialog, so the flag is
            // cleared on every path.
            mActivityReference.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_group_play_connecting, null);

        TextView connectDescription = (TextView) dialogView.findViewById(R.id.txt_group_play_connecting_description);
        connectDescription.setText(getString(R.string.multi_play_connecting_description,
                numSpeakers));

        connectingProgressLayout = dialogView.findViewById(R.id.layout_multi_play_connecting_progress);
        connectingProgressText = (TextView) dialogView.findViewById(R.id.txt_multi_play_connecting_progress);
        connectingProgressText.setVisibility(View.VISIBLE);
        // Progress starts at 0 of numSpeakers. The dialog is not cancelable, so back or an outside
        // tap does not close it; only its cancel button or code does.
        connectingProgressText.setText(getString(R.string.multi_play_connecting_progress, 0, numSpeakers));
        connectingProgressLayout.setContentDescription(getString(R.string.label_multi_play_connecting_progress_one, 0, numSpeakers));

        alertDialogBuilder.setTitle(getString(R.string.speaker_connecting))
                .setView(dialogView)
                .setCancelable(false)
                .setNegativeButton(R.string.multi_play_connecting_cancel,
                        MultiPlayFragment::dismissConnectingDialog);

        // create alert dialog
        connectingDialog = alertDialogBuilder.create();
        // The dismiss listener fires on every dismissal, including ones made from code.
        connectingDialog.setOnDismissListener(this::onConnectingDismiss);
        connectingDialog.show();
    }

    private void onConnectingDismiss(DialogInterface dialog) {
        controller.onConnectingDialogDismissed();

        if (mActivityReference != null && mActivityReference.get() != null) {
            mActivityReference.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void showConnectFailDialog(boolean subSpkFail) {
        // If a fail dialog is already showing, a second failure keeps the old texts even when
        // subSpkFail differs.
        if (connectFailDialog != null && connectFailDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        if (subSpkFail) {
            alertDialogBuilder.setTitle(getString(R.string.group_play_connect_guide))
                    .setMessage(getString(R.string.multi_play_connect_sub_fail_description))
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, MultiPlayFragment::dismissSubFailDialog);
        } else {
            alertDialogBuilder.setTitle(getString(R.string.group_play_connect_fail))
                    .setMessage(getString(R.string.multi_play_connect_fail_description))
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, MultiPlayFragment::dismissConnectFailDialog);
        }

        // create alert dialog
        connectFailDialog = alertDialogBuilder.create();
        // onDestroy removes this listener before dismissing the dialog.
        connectFailDialog.setOnDismissListener(this::onConnectFailDismiss);
        connectFailDialog.show();
    }

    private static void dismissSubFailDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private static void dismissConnectingDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void onConnectFailDismiss(DialogInterface dialog) {
        controller.onConnectFailDialogDismissed();
    }

    private static void dismissConnectFailDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    public void showOffDialog() {
        // Only the off button changes state. Cancel, back or an outside tap just close the dialog
        // and leave multi-play on.
        if (offDialog != null && offDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.multi_play_off))
                .setMessage(getString(R.string.multi_play_off_popup_description))
                .setCancelable(true)
                .setPositiveButton(R.string.off, this::confirmMultiPlayOff)
                .setNegativeButton(R.string.cancel, MultiPlayFragment::dismissOffDialog);

        // create alert dialog
        offDialog = alertDialogBuilder.create();
        offDialog.show();
    }

    private void confirmMultiPlayOff(DialogInterface dialog, int id) {
        controller.setMultiPlayOn(false);
        dialog.dismiss();
    }

    private static void dismissOffDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void setToggleChecked(boolean checked) {
        toggleMultiPlayOn.setChecked(checked ? true : false);
    }

}
