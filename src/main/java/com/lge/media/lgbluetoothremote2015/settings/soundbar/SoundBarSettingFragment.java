/*
 * Shows a settings screen for the connected speaker and fills it from the device info held by the
 * Bluetooth controller service that MediaActivity exposes. onCreateView binds the rows, fills them
 * through updateUi and attaches click handlers. Those handlers either send commands with
 * SendMessage or open level dialogs and sub-activities. updateUi is the refresh method, and it is
 * called from several places: on resume when a device is connected, on the local
 * "action_bt_state_changed" broadcast, on handler messages 63 and 69, and on results with codes
 * 119, 120 and 122. onResume installs mHandler as the current Bluetooth handler and asks the
 * device for its settings. onStart and onStop register and remove the broadcast receiver as a
 * pair.
 */
package com.lge.media.lgbluetoothremote2015.settings.soundbar;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.settings.ToggleAccessibilityDelegate;
import com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.SmartDiagnosisActivity;
import com.lge.media.lgbluetoothremote2015.settings.surroundsetting.SurroundSettingActivity;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row is shown or hidden by a device support flag, and its value is read from
 * getConnectedDeviceInfo on every refresh. The fragment keeps no setting values of its own beyond
 * what its views display.
 */
public class SoundBarSettingFragment extends MediaFragment {

    /**
     * ButterKnife binds these fields in onCreateView. Each adjustable level row pairs an outer
     * layout, whose enabled state decides whether its click handler can fire, with an inner
     * content layout that Utils.setViewEnable switches to match.
     */
    @BindView(R.id.setting_center_level_layout)
    LinearLayout itemCenterLevelLayout;
    @BindView(R.id.layout_center_level_content)
    LinearLayout itemCenterLevelContentLayout;
    @BindView(R.id.setting_center_level_content)
    TextView itemCenterLevelContentTextView;

    @BindView(R.id.setting_side_level_layout)
    LinearLayout itemSideLevelLayout;
    @BindView(R.id.layout_side_level_content)
    LinearLayout itemSideLevelContentLayout;
    @BindView(R.id.setting_side_level_content)
    TextView itemSideLevelContentTextView;

    /**
     * Rear and woofer bind only their content layouts here. Their outer rows and value texts are
     * the findViewById fields further down.
     */
    @BindView(R.id.layout_rear_level_content)
    LinearLayout itemRearLevelContentLayout;

    @BindView(R.id.layout_woofer_level_content)
    LinearLayout itemWooferLevelContentLayout;

    /**
     * Unlike the level rows, Neural X is enabled by its own availability flag and carries a toggle
     * whose drawable follows its checked state.
     */
    @BindView(R.id.setting_neural_x_layout)
    LinearLayout itemNeuralXLayout;
    @BindView(R.id.setting_neural_x_toggle)
    ToggleButton itemNeuralXToggleButton;
    @BindView(R.id.setting_neural_x_content_layout)
    LinearLayout itemNeuralXContentLayout;

    /**
     * Dialog control opens the shared level dialog with type 5. Its enabled state depends on
     * isDialogControlAvailable, not on the processing mode.
     */
    @BindView(R.id.setting_dialog_control_layout)
    LinearLayout itemDialogControlLayout;
    @BindView(R.id.setting_dialog_control_content_layout)
    LinearLayout itemDialogControlContentLayout;
    @BindView(R.id.setting_dialog_control_content)
    TextView itemDialogControlContentTextView;

    @BindView(R.id.setting_upward_level_layout)
    LinearLayout itemUpwardLevelLayout;
    @BindView(R.id.layout_upward_level_content)
    LinearLayout itemUpwardLevelContentLayout;
    @BindView(R.id.setting_upward_level_content)
    TextView itemUpwardLevelContentTextView;

    /**
     * Night mode is a toggle row whose command takes a different first argument from every other
     * command in this class.
     */
    @BindView(R.id.setting_night_layout)
    LinearLayout itemNightLayout;
    @BindView(R.id.setting_night_toggle)
    ToggleButton itemNightToggleButton;

    /**
     * These views are looked up with findViewById in onCreateView after binding. They stay null
     * until the view exists, and updateUi dereferences them without checks.
     */
    private LinearLayout tvRemoconLayout;
    private ToggleButton tvRemoconToggleButton;
    private LinearLayout avSyncLayout;
    private TextView avSyncTextView;
    private LinearLayout wooferLevelLayout;
    private TextView wooferLevelTextView;
    private LinearLayout rearLevelLayout;
    private TextView rearLevelTextView;
    private LinearLayout surroundSettingLayout;
    private TextView surroundSettingTextView;
    private LinearLayout drcLayout;
    private ToggleButton drcToggleButton;
    private LinearLayout autoVolumeLayout;
    private ToggleButton autoVolumeToggleButton;
    private LinearLayout autoPowerLayout;
    private ToggleButton autoPowerToggleButton;
    private LinearLayout displayLayout;
    private ToggleButton displayToggleButton;
    private LinearLayout initializeLayout;
    private LinearLayout smartDiagnosisLayout;

    /**
     * Kept so that showEffectDialog can tell whether a dialog is already showing. Repeated taps on
     * auto volume therefore show at most one effect dialog at a time.
     */
    private AlertDialog effectDialog;
    /**
     * Set by ButterKnife.bind in onCreateView and used in onDestroyView to release the bound
     * views.
     */
    Unbinder unbinder;

    /**
     * Registered in onStart and removed in onStop through LocalBroadcastManager, so it refreshes
     * the rows only while the fragment is started. The action is compared case-insensitively.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equalsIgnoreCase("action_bt_state_changed")) {
                updateUi();
            }
        }
    };

    /**
     * Takes no arguments; everything the screen shows comes from the service at runtime.
     */
    public static SoundBarSettingFragment newInstance() {

        return new SoundBarSettingFragment();
    }

    /**
     * Positive-button handler for the effect dialog. It closes the dialog and ignores which button
     * was pressed.
     */
    private static void dismissDialog(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    /**
     * Opens the shared level dialog with type 0. Every level row uses the tag
     * "speaker_level_dialog", so updateUi can find whichever level dialog is open. Request code
     * 122 is one of the codes onActivityResult turns into a refresh.
     */
    @OnClick(R.id.setting_center_level_layout)
    public void onClickCenterLevel() {
        SpeakerLevelDialogFragment levelDialogFragment = SpeakerLevelDialogFragment
                .newInstance(0);
        levelDialogFragment.setTargetFragment(this, 122);
        levelDialogFragment.show(mActivityReference.get().getSupportFragmentManager(),
                "speaker_level_dialog");
    }

    /**
     * Same flow as the center row, but with level type 1.
     */
    @OnClick(R.id.setting_side_level_layout)
    public void onClickSideLevel() {
        SpeakerLevelDialogFragment levelDialogFragment = SpeakerLevelDialogFragment
                .newInstance(1);
        levelDialogFragment.setTargetFragment(this, 122);
        levelDialogFragment.show(mActivityReference.get().getSupportFragmentManager(),
                "speaker_level_dialog");
    }

    /**
     * Hands mHandler to MediaActivity as the last handler, then pushes the activity's handler
     * stack to the service again. onResume makes the same stack call after setting mHandler as the
     * current handler.
     */
    @Override
    public void onDetach() {
        MediaActivity.setLastBtHandler(mHandler);
        if (MediaActivity.getBtControllerService() != null) {
            MediaActivity.getBtControllerService().setHandlerStack(MediaActivity.getBtHandlerStack());
        }
        super.onDetach();
    }

    /**
     * Every message is forwarded to the activity, and a few codes get extra work first. Code 51
     * finishes the host activity, while 63 and 69 refresh the rows. A NullPointerException
     * anywhere in this block is printed and the message is dropped, so the activity does not get
     * it. A cleared activity reference is one such case.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                switch (msg.what) {
                    case 51:
                        // The activity is finished before the message is forwarded, so the activity
                        // gets it while finishing.
                        mActivityReference.get().finish();
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                        break;
                    case 63:
                    case 69:
                        // The rows are refreshed before the message is forwarded, so the activity
                        // receives it after the screen already shows the new values.
                        updateUi();
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                        break;
                    default:
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                        break;
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    };

    // Shows only the settings the connected device supports and reflects their current values.
    public void updateUi() {
        // The service is fetched once, but device info is fetched again for every row. Each row
        // therefore reads whatever info object the service returns at that call.
        BTControllerService controllerService = MediaActivity.getBtControllerService();

        // Without a service or settings, this method does nothing and every row keeps its last
        // state. It needs the views from onCreateView and an attached activity, because the dialog
        // lookup at the end dereferences mActivityReference.get().
        if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {

            // Every block below follows one pattern: the support flag sets the row to VISIBLE or
            // GONE, and only visible rows get their value. A hidden row keeps the text or checked
            // state it last had.
            if (controllerService.getConnectedDeviceInfo().isSupported(24)) {
                tvRemoconLayout.setVisibility(View.VISIBLE);
                // The toggle follows the device's reported state. A refresh therefore replaces the
                // value that the click handler set at the moment of the tap.
                if (controllerService.getConnectedDeviceInfo().isTvRemoconOn()) {
                    tvRemoconToggleButton.setChecked(true);
                } else {
                    tvRemoconToggleButton.setChecked(false);
                }
            } else {
                tvRemoconLayout.setVisibility(View.GONE);
            }


            if (controllerService.getConnectedDeviceInfo().isSupported(25)) {
                avSyncLayout.setVisibility(View.VISIBLE);
                // The delay is multiplied by 10 before formatting, so a stored delay of 12 is
                // passed to ms_num as 120. The content description repeats that number after the
                // label and description, for screen readers.
                avSyncTextView.setText(getString(R.string.ms_num, controllerService.getConnectedDeviceInfo().getAvSyncDelay() * 10));
                avSyncLayout.setContentDescription(getString(R.string.av_sync) +
                        ", " + getString(R.string.av_sync_description) +
                        getString(R.string.ms_num, controllerService.getConnectedDeviceInfo().getAvSyncDelay() * 10));
            } else {
                avSyncLayout.setVisibility(View.GONE);
            }

            // Level controls are disabled while the audio processing mode is 3.
            if (controllerService.getConnectedDeviceInfo().isSupported(26)) {
                wooferLevelLayout.setVisibility(View.VISIBLE);
                wooferLevelTextView.setText(getString(R.string.db_num,controllerService.getConnectedDeviceInfo().getWooferLevel()));
                // Both the content layout and the row are switched. A disabled row does not run
                // its click listener, so in mode 3 the woofer dialog (type 3) cannot open while
                // the dB value stays visible. Every other mode, including 0, enables it.
                if (controllerService.getConnectedDeviceInfo().getAudioProcessingMode() != 3) {
                    Utils.setViewEnable(itemWooferLevelContentLayout, true);
                    wooferLevelLayout.setEnabled(true);
                } else {
                    Utils.setViewEnable(itemWooferLevelContentLayout, false);
                    wooferLevelLayout.setEnabled(false);
                }
            } else {
                wooferLevelLayout.setVisibility(View.GONE);
            }


            // DRC is a plain on/off row; its click handler sends 9 with the inverted state.
            if (controllerService.getConnectedDeviceInfo().isSupported(4)) {
                drcLayout.setVisibility(View.VISIBLE);
                if (controllerService.getConnectedDeviceInfo().isDrcOn()) {
                    drcToggleButton.setChecked(true);
                } else {
                    drcToggleButton.setChecked(false);
                }
            } else {
                drcLayout.setVisibility(View.GONE);
            }


            if (controllerService.getConnectedDeviceInfo().isSupported(27)) {
                autoVolumeLayout.setVisibility(View.VISIBLE);
                // Only the checked state is set here. The auto volume click handler never calls
                // setChecked, so a refresh is the only place this toggle changes.
                if (controllerService.getConnectedDeviceInfo().isAutoVolumeOn()) {
                    autoVolumeToggleButton.setChecked(true);
                } else {
                    autoVolumeToggleButton.setChecked(false);
                }
            } else {
                autoVolumeLayout.setVisibility(View.GONE);
            }


            if (controllerService.getConnectedDeviceInfo().isSupported(28)) {
                autoPowerLayout.setVisibility(View.VISIBLE);
                if (controllerService.getConnectedDeviceInfo().isAutoPowerOn()) {
                    autoPowerToggleButton.setChecked(true);
                } else {
                    autoPowerToggleButton.setChecked(false);
                }
            } else {
                autoPowerLayout.setVisibility(View.GONE);
            }

            if (controllerService.getConnectedDeviceInfo().isSupported(29)) {
                displayLayout.setVisibility(View.VISIBLE);
                if (controllerService.getConnectedDeviceInfo().isDisplayOn()) {
                    displayToggleButton.setChecked(true);
                } else {
                    displayToggleButton.setChecked(false);
                }
            } else {
                displayLayout.setVisibility(View.GONE);
            }


            if (controllerService.getConnectedDeviceInfo().isSupported(31)) {
                rearLevelLayout.setVisibility(View.VISIBLE);
                // Rear follows the woofer rule, and its row opens level type 2.
                rearLevelTextView.setText(getString(R.string.db_num,controllerService.getConnectedDeviceInfo().getRearLevel()));
                if (controllerService.getConnectedDeviceInfo().getAudioProcessingMode() != 3) {
                    Utils.setViewEnable(itemRearLevelContentLayout, true);
                    rearLevelLayout.setEnabled(true);
                } else {
                    Utils.setViewEnable(itemRearLevelContentLayout,false);
                    rearLevelLayout.setEnabled(false);
                }
            } else {
                rearLevelLayout.setVisibility(View.GONE);
            }

            // Center uses the ButterKnife fields rather than findViewById ones, but applies the
            // same mode-3 rule; its row opens level type 0.
            if (controllerService.getConnectedDeviceInfo().isSupported(47)) {
                itemCenterLevelLayout.setVisibility(View.VISIBLE);
                itemCenterLevelContentTextView.setText(getString(R.string.db_num,
                        controllerService.getConnectedDeviceInfo().getCenterLevel()));
                if (controllerService.getConnectedDeviceInfo().getAudioProcessingMode() != 3) {
                    Utils.setViewEnable(itemCenterLevelContentLayout, true);
                    itemCenterLevelLayout.setEnabled(true);
                } else {
                    Utils.setViewEnable(itemCenterLevelContentLayout, false);
                    itemCenterLevelLayout.setEnabled(false);
                }
            } else {
                itemCenterLevelLayout.setVisibility(View.GONE);
            }

            // Side mirrors center, with level type 1.
            if (controllerService.getConnectedDeviceInfo().isSupported(46)) {
                itemSideLevelLayout.setVisibility(View.VISIBLE);
                itemSideLevelContentTextView.setText(getString(R.string.db_num,
                        controllerService.getConnectedDeviceInfo().getSideLevel()));
                if (controllerService.getConnectedDeviceInfo().getAudioProcessingMode() != 3) {
                    Utils.setViewEnable(itemSideLevelContentLayout, true);
                    itemSideLevelLayout.setEnabled(true);
                } else {
                    Utils.setViewEnable(itemSideLevelContentLayout, false);
                    itemSideLevelLayout.setEnabled(false);
                }
            } else {
                itemSideLevelLayout.setVisibility(View.GONE);
            }

            if (controllerService.getConnectedDeviceInfo().isSupported(40)) {
                surroundSettingLayout.setVisibility(View.VISIBLE);
                // Surround shows on or off text instead of a toggle. Its row opens a separate
                // activity rather than sending a command.
                if (controllerService.getConnectedDeviceInfo().isSurroundOn()) {
                    surroundSettingTextView.setText(R.string.surround_content_on);
                } else {
                    surroundSettingTextView.setText(R.string.surround_content_off);
                }
            } else {
                surroundSettingLayout.setVisibility(View.GONE);
            }

            // Smart diagnosis has no value to show, only visibility.
            if (controllerService.getConnectedDeviceInfo().isSupported(45)) {
                smartDiagnosisLayout.setVisibility(View.VISIBLE);
            } else {
                smartDiagnosisLayout.setVisibility(View.GONE);
            }

            if (controllerService.getConnectedDeviceInfo().isSupported(54)) {
                itemNeuralXLayout.setVisibility(View.VISIBLE);
                // Availability and checked state are set independently. While unavailable, the row
                // is disabled but the toggle still mirrors isNeuralXOn.
                if (controllerService.getConnectedDeviceInfo().isNeuralXAvailable()) {
                    Utils.setViewEnable(itemNeuralXContentLayout, true);
                    itemNeuralXLayout.setEnabled(true);
                } else {
                    Utils.setViewEnable(itemNeuralXContentLayout, false);
                    itemNeuralXLayout.setEnabled(false);
                }

                if (controllerService.getConnectedDeviceInfo().isNeuralXOn()) {
                    itemNeuralXToggleButton.setChecked(true);
                } else {
                    itemNeuralXToggleButton.setChecked(false);
                }
            } else {
                itemNeuralXLayout.setVisibility(View.GONE);
            }

            if (controllerService.getConnectedDeviceInfo().isSupported(55)) {
                itemDialogControlLayout.setVisibility(View.VISIBLE);
                // The level is shown as a bare number through String.valueOf, so a level of 4
                // shows as "4", with none of the dB formatting the other level rows use.
                itemDialogControlContentTextView.setText(
                        String.valueOf(controllerService.getConnectedDeviceInfo().getDialogControlLevel()));
                if (controllerService.getConnectedDeviceInfo().isDialogControlAvailable()) {
                    Utils.setViewEnable(itemDialogControlContentLayout, true);
                    itemDialogControlLayout.setEnabled(true);
                } else {
                    Utils.setViewEnable(itemDialogControlContentLayout, false);
                    itemDialogControlLayout.setEnabled(false);
                }
            } else {
                itemDialogControlLayout.setVisibility(View.GONE);
            }

            if (controllerService.getConnectedDeviceInfo().isSupported(53)) {
                itemUpwardLevelLayout.setVisibility(View.VISIBLE);
                itemUpwardLevelContentTextView.setText(getString(R.string.db_num,
                        controllerService.getConnectedDeviceInfo().getUpwardLevel()));
                // Upward follows the mode-3 rule of the other dB rows, and its row opens level
                // type 4.
                if (controllerService.getConnectedDeviceInfo().getAudioProcessingMode() != 3) {
                    Utils.setViewEnable(itemUpwardLevelContentLayout, true);
                    itemUpwardLevelLayout.setEnabled(true);
                } else {
                    Utils.setViewEnable(itemUpwardLevelContentLayout, false);
                    itemUpwardLevelLayout.setEnabled(false);
                }
            } else {
                itemUpwardLevelLayout.setVisibility(View.GONE);
            }

            if (controllerService.getConnectedDeviceInfo().isSupported(62)) {
                itemNightLayout.setVisibility(View.VISIBLE);
                // Night mode is read from isNightMode, while its command is sent with the major
                // type of the current function.
                if (controllerService.getConnectedDeviceInfo().isNightMode()) {
                    itemNightToggleButton.setChecked(true);
                } else {
                    itemNightToggleButton.setChecked(false);
                }
            } else {
                itemNightLayout.setVisibility(View.GONE);
            }

            // Refresh dialogs that are currently open.
            AvSyncDialogFragment avSyncDialogFragment = (AvSyncDialogFragment) mActivityReference.get()
                    .getSupportFragmentManager().findFragmentByTag("avsync_dialog");
            // findFragmentByTag returns null when no dialog with that tag exists, and isAdded
            // excludes one that is no longer attached. updateValue therefore runs only on a dialog
            // that is in the fragment manager.
            if (avSyncDialogFragment != null && avSyncDialogFragment.isAdded()) {
                avSyncDialogFragment.updateValue();
            }
            SpeakerLevelDialogFragment levelDialogFragment = (SpeakerLevelDialogFragment)
                    mActivityReference.get().getSupportFragmentManager().findFragmentByTag("speaker_level_dialog");
            if (levelDialogFragment != null && levelDialogFragment.isAdded()) {
                int currentValue = levelDialogFragment.getLevelType();
                // Decides whether the open level dialog may stay. A type 5 dialog stays while
                // isDialogControlAvailable is true and is closed once it turns false. In mode 3,
                // any level dialog of type 0 to 5 is closed, including type 5.
                // dismissAllowingStateLoss lets the close go through even after the activity state
                // has been saved, since this can run from a broadcast or the handler.
                if ((currentValue == 5
                        && !controllerService.getConnectedDeviceInfo().isDialogControlAvailable())
                        || controllerService.getConnectedDeviceInfo().getAudioProcessingMode() == 3) {
                    levelDialogFragment.dismissAllowingStateLoss();
                } else {
                    levelDialogFragment.updateLevel();
                }
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 119 (AV sync dialog) and 122 (every level dialog) are set in this class;
        // 120 is treated the same way. The surround and smart diagnosis activities use 25, which
        // this switch ignores. When those activities return, the fragment resumes and onResume
        // refreshes the rows.
        switch (requestCode) {
            case 119:
            case 120:
            case 122:
                updateUi();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Switches the toggle's drawable between the on and off images. It uses the field rather than
     * buttonView; both are the same button, because the listener is attached to that button. The
     * other update*Background methods below do the same for their own toggles.
     */
    private void updateTvRemoconBackground(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            tvRemoconToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
        } else {
            tvRemoconToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
        }
    }

    private void updateDrcBackground(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            drcToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
        } else {
            drcToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
        }
    }

    private void updateAutoVolumeBackground(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            autoVolumeToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
        } else {
            autoVolumeToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
        }
    }

    private void updateAutoPowerBackground(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            autoPowerToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
        } else {
            autoPowerToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
        }
    }

    private void updateDisplayBackground(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            displayToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
        } else {
            displayToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
        }
    }

    private void updateNeuralXBackground(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            itemNeuralXToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
        } else {
            itemNeuralXToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
        }
    }

    private void updateNightBackground(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            itemNightToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
        } else {
            itemNightToggleButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, as a fragment view must be. The framework
        // adds the returned view.
        View view = inflater.inflate(R.layout.fragment_soundbar_setting, container, false);

        if (view != null) {
            // Binding must come before updateUi, which touches the ButterKnife fields as well as
            // the findViewById fields looked up next.
            unbinder = ButterKnife.bind(this, view);
            tvRemoconLayout = (LinearLayout) view.findViewById(R.id.setting_tvremoconuse_layout);
            tvRemoconToggleButton = (ToggleButton) view.findViewById(R.id.setting_tvremoconuse_toggle);
            avSyncLayout = (LinearLayout) view.findViewById(R.id.setting_avsync_layout);
            avSyncTextView = (TextView) view.findViewById(R.id.setting_avsync_content);
            wooferLevelLayout = (LinearLayout) view.findViewById(R.id.setting_wooferlevel_layout);
            wooferLevelTextView = (TextView) view.findViewById(R.id.setting_wooferlevel_content);
            rearLevelLayout = (LinearLayout) view.findViewById(R.id.setting_rearlevel_layout);
            rearLevelTextView = (TextView) view.findViewById(R.id.setting_rearlevel_content);
            surroundSettingLayout = (LinearLayout) view.findViewById(R.id.setting_surround_setting_layout);
            surroundSettingTextView = (TextView) view.findViewById(R.id.setting_surround_setting_content);
            drcLayout = (LinearLayout) view.findViewById(R.id.setting_drc_layout);
            drcToggleButton = (ToggleButton) view.findViewById(R.id.setting_drc_toggle);
            autoVolumeLayout = (LinearLayout) view.findViewById(R.id.setting_autovolume_layout);
            autoVolumeToggleButton = (ToggleButton) view.findViewById(R.id.setting_autovolume_toggle);
            autoPowerLayout = (LinearLayout) view.findViewById(R.id.setting_autopower_layout);
            autoPowerToggleButton = (ToggleButton) view.findViewById(R.id.setting_autopower_toggle);
            displayLayout = (LinearLayout) view.findViewById(R.id.setting_display_layout);
            displayToggleButton = (ToggleButton) view.findViewById(R.id.setting_display_toggle);
            initializeLayout = (LinearLayout) view.findViewById(R.id.setting_initialize_layout);
            smartDiagnosisLayout = (LinearLayout) view.findViewById(R.id.setting_smart_diagnosis_layout);

            // updateUi runs before any checked-change listener is attached. The setChecked calls
            // it makes here therefore do not reach the update*Background methods, while later
            // refreshes do.
            updateUi();

            tvRemoconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BTControllerService controllerService = MediaActivity.getBtControllerService();
                    int value;

                    // The new value is the inverse of the device's reported state, not of the
                    // toggle: a device reporting on gets 0. The toggle is set at once to the sent
                    // value, and a later updateUi replaces it with what the device reports.
                    // Nothing happens without a connected device.
                    if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
                        if (controllerService.getConnectedDeviceInfo().isTvRemoconOn()) {
                            value = 0;
                        } else {
                            value = 1;
                        }

                        controllerService.SendMessage(13, 25, value);
                        tvRemoconToggleButton.setChecked(value != 0);
                    }
                }
            });

            // Each toggle row repeats this step: a delegate is built from the activity and the
            // row's toggle, then attached to the row that takes the clicks. It needs an attached
            // activity.
            tvRemoconLayout.setAccessibilityDelegate(new ToggleAccessibilityDelegate(
                    mActivityReference.get(), tvRemoconToggleButton).getDelegate());
            // The lambda parameter shares the field's name and hides it inside the lambda; both
            // refer to the same button.
            tvRemoconToggleButton.setOnCheckedChangeListener((tvRemoconToggleButton, b) ->
                    updateTvRemoconBackground(tvRemoconToggleButton, b));

            avSyncLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the AV sync dialog under the tag that updateUi searches for, with
                    // request code 119, so an open dialog is updated on each refresh.
                    AvSyncDialogFragment avSyncDialogFragment = AvSyncDialogFragment
                            .newInstance();
                    avSyncDialogFragment
                            .setTargetFragment(SoundBarSettingFragment.this, 119);
                    avSyncDialogFragment
                            .show(mActivityReference.get().getSupportFragmentManager(),
                                    "avsync_dialog");

                }
            });

            wooferLevelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Woofer is level type 3. In mode 3, updateUi disables this row so this
                    // handler does not run.
                    SpeakerLevelDialogFragment levelDialogFragment = SpeakerLevelDialogFragment
                            .newInstance(3);
                    levelDialogFragment.setTargetFragment(SoundBarSettingFragment.this, 122);
                    levelDialogFragment.show(mActivityReference.get().getSupportFragmentManager(),
                            "speaker_level_dialog");
                }
            });

            rearLevelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rear is level type 2 and shares the woofer's mode-3 rule and request code.
                    SpeakerLevelDialogFragment levelDialogFragment = SpeakerLevelDialogFragment
                            .newInstance(2);
                    levelDialogFragment.setTargetFragment(SoundBarSettingFragment.this,
                            122);
                    levelDialogFragment.show(mActivityReference.get().getSupportFragmentManager(),
                            "speaker_level_dialog");
                }
            });

            surroundSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BTControllerService controllerService = MediaActivity.getBtControllerService();

                    // The surround activity opens only when a device is connected. Its request
                    // code 25 is not one that onActivityResult refreshes on.
                    if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
                        Intent intent = new Intent(mActivityReference.get(), SurroundSettingActivity.class);
                        startActivityForResult(intent, 25);
                    }
                }
            });

            drcLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BTControllerService controllerService = MediaActivity.getBtControllerService();
                    int value;

                    if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
                        // Same inverted-state rule as the TV remote row, sent with 9.
                        if (controllerService.getConnectedDeviceInfo().isDrcOn()) {
                            value = 0;
                        } else {
                            value = 1;
                        }

                        controllerService.SendMessage(13, 9, value);
                        drcToggleButton.setChecked(value != 0);
                    }
                }
            });

            drcLayout.setAccessibilityDelegate(new ToggleAccessibilityDelegate(mActivityReference.get(),
                    drcToggleButton).getDelegate());
            drcToggleButton.setOnCheckedChangeListener((drcToggleButton, b) ->
                    updateDrcBackground(drcToggleButton, b));

            autoVolumeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BTControllerService controllerService = MediaActivity.getBtControllerService();

                    if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
                        // Auto volume cannot be changed in audio processing modes 1 and 2.
                        if (controllerService.getConnectedDeviceInfo().getAudioProcessingMode() == 1
                                || controllerService.getConnectedDeviceInfo().getAudioProcessingMode() == 2) {
                            // In modes 1 and 2 nothing is sent, and the dialog names the playing
                            // effect instead.
                            showEffectDialog();
                        } else {
                            // The value is sent without touching the toggle, which moves only when
                            // a refresh reads the new state.
                            if (controllerService.getConnectedDeviceInfo().isAutoVolumeOn()) {
                                controllerService.SendMessage(13, 28, 0);
                            } else {
                                controllerService.SendMessage(13, 28, 1);
                            }
                        }
                    }
                }
            });

            autoVolumeLayout.setAccessibilityDelegate(new ToggleAccessibilityDelegate(mActivityReference.get(),
                    autoVolumeToggleButton).getDelegate());
            autoVolumeToggleButton.setOnCheckedChangeListener((autoVolumeToggleButton, b) ->
                    updateAutoVolumeBackground(autoVolumeToggleButton, b));

            autoPowerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BTControllerService controllerService = MediaActivity.getBtControllerService();
                    int value;

                    if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
                        // Same inverted-state rule, sent with 29.
                        if (controllerService.getConnectedDeviceInfo().isAutoPowerOn()) {
                            value = 0;
                        } else {
                            value = 1;
                        }

                        controllerService.SendMessage(13, 29, value);
                        autoPowerToggleButton.setChecked(value != 0);
                    }
                }
            });

            autoPowerLayout.setAccessibilityDelegate(new ToggleAccessibilityDelegate(mActivityReference.get(),
                    autoPowerToggleButton).getDelegate());
            autoPowerToggleButton.setOnCheckedChangeListener((autoPowerToggleButton, b) ->
                    updateAutoPowerBackground(autoPowerToggleButton, b));

            displayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BTControllerService controllerService = MediaActivity.getBtControllerService();
                    int value;

                    if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
                        // Same inverted-state rule, sent with 30.
                        if (controllerService.getConnectedDeviceInfo().isDisplayOn()) {
                            value = 0;
                        } else {
                            value = 1;
                        }

                        controllerService.SendMessage(13, 30, value);
                        displayToggleButton.setChecked(value != 0);
                    }
                }
            });

            displayLayout.setAccessibilityDelegate(new ToggleAccessibilityDelegate(mActivityReference.get(),
                    displayToggleButton).getDelegate());
            displayToggleButton.setOnCheckedChangeListener((displayToggleButton, b) ->
                    updateDisplayBackground(displayToggleButton, b));

            // Resets every supported setting on the device.
            initializeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BTControllerService controllerService = MediaActivity.getBtControllerService();

                    if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
                        // Each supported flag adds one byte, and each byte equals the second
                        // argument the matching row sends elsewhere. For example, flag 4 adds 9,
                        // the value the DRC toggle sends, and flag 27 adds 28, the value auto
                        // volume sends. The list keeps the order of these checks.
                        List<Byte> commandList = new ArrayList<>();
                        if (controllerService.getConnectedDeviceInfo().isSupported(24)) {
                            commandList.add((byte) 25);
                        }

                        if (controllerService.getConnectedDeviceInfo().isSupported(25)) {
                            commandList.add((byte) 26);
                        }

                        if (controllerService.getConnectedDeviceInfo().isSupported(26)) {
                            commandList.add((byte) 27);
                        }

                        if (controllerService.getConnectedDeviceInfo().isSupported(4)) {
                            commandList.add((byte) 9);
                        }

                        if (controllerService.getConnectedDeviceInfo().isSupported(27)) {
                            commandList.add((byte) 28);
                        }

                        if (controllerService.getConnectedDeviceInfo().isSupported(28)) {
                            commandList.add((byte) 29);
                        }

                        if (controllerService.getConnectedDeviceInfo().isSupported(29)) {
                            commandList.add((byte) 30);
                        }

                        if (controllerService.getConnectedDeviceInfo().isSupported(31)) {
                            commandList.add((byte) 33);
                        }

                        if (controllerService.getConnectedDeviceInfo().isSupported(40)) {
                            commandList.add((byte) 34);
                        }

                        // Example: with only flags 24 and 4 supported, initData is {25, 9}, and
                        // SendMessage gets 13, 31, the length 2 and the array. With no supported
                        // flag the list stays empty and nothing is sent.
                        if (commandList.size() > 0) {
                            byte[] initData = new byte[commandList.size()];
                            // Unboxes each Byte from the list into the primitive array, which is
                            // passed along with its length.
                            for (int index = 0; index < initData.length; index++) {
                                initData[index] = commandList.get(index);
                            }

                            controllerService.SendMessage(13, 31,
                                    initData.length, initData);
                        }
                    }
                }
            });

            // Smart diagnosis opens an activity through startSmartDiagnosis only when a device is
            // connected.
            smartDiagnosisLayout.setOnClickListener((v) ->
                    startSmartDiagnosis(v));

            // Neural X uses a method reference style handler instead of an anonymous class, but
            // keeps the same toggle rule.
            itemNeuralXLayout.setOnClickListener((v) ->
                    toggleNeuralX(v));
            itemNeuralXLayout.setAccessibilityDelegate(new ToggleAccessibilityDelegate(mActivityReference.get(),
                    itemNeuralXToggleButton).getDelegate());
            itemNeuralXToggleButton.setOnCheckedChangeListener((neuralXToggleButton, b) ->
                    updateNeuralXBackground(neuralXToggleButton, b));

            // Upward opens level type 4.
            itemUpwardLevelLayout.setOnClickListener((v) ->
                    showUpwardLevelDialog(v));

            // Dialog control opens level type 5, which updateUi closes when dialog control becomes
            // unavailable.
            itemDialogControlLayout.setOnClickListener((v) ->
                    showDialogControlDialog(v));

            // Night mode toggles through toggleNightMode.
            itemNightLayout.setOnClickListener((v) ->
                    toggleNightMode(v));
            itemNightLayout.setAccessibilityDelegate(new ToggleAccessibilityDelegate(mActivityReference.get(),
                    itemNightToggleButton).getDelegate());
            itemNightToggleButton.setOnCheckedChangeListener((nightToggleButton, b) ->
                    updateNightBackground(nightToggleButton, b));

        }
        // The title is set even when inflation returned null, and it needs an attached activity.
        setActionBarTitle(mActivityReference.get().getResources().getString(R.string.soundbar_setting));

        return view;
    }

    /**
     * Builds a new dialog only when none exists or the last one is no longer showing. Mode 1 picks
     * dolby_atmos_playing; any other mode, which from the auto volume handler means 2, picks
     * dts_x_playing. Nothing is shown without an activity or a connected device.
     */
    private void showEffectDialog() {
        BTControllerService controllerService = MediaActivity.getBtControllerService();

        if (mActivityReference != null && mActivityReference.get() != null && controllerService != null
                && controllerService.getConnectedDeviceInfo() != null) {
            if (effectDialog == null || !effectDialog.isShowing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivityReference.get());
                int effectString;
                if (controllerService.getConnectedDeviceInfo().getAudioProcessingMode()
                        != 1) {
                    effectString = R.string.dts_x_playing;
                } else {
                    effectString = R.string.dolby_atmos_playing;
                }
                builder.setTitle(R.string.sound_effect)
                        .setMessage(effectString)
                        .setPositiveButton(R.string.ok, (dialog, which) -> dismissDialog(dialog, which));

                effectDialog = builder.create();
                effectDialog.show();
            }
        }
    }


    /**
     * Same flow as the other level rows, with type 4 and request code 122.
     */
    private void showUpwardLevelDialog(View v) {
        SpeakerLevelDialogFragment levelDialogFragment = SpeakerLevelDialogFragment
                .newInstance(4);
        levelDialogFragment.setTargetFragment(SoundBarSettingFragment.this, 122);
        levelDialogFragment.show(mActivityReference.get().getSupportFragmentManager(),
                "speaker_level_dialog");
    }

    /**
     * Type 5 is the only level type that updateUi also closes on dialog control availability.
     */
    private void showDialogControlDialog(View v) {
        SpeakerLevelDialogFragment levelDialogFragment = SpeakerLevelDialogFragment
                .newInstance(5);
        levelDialogFragment.setTargetFragment(SoundBarSettingFragment.this, 122);
        levelDialogFragment.show(mActivityReference.get().getSupportFragmentManager(),
                "speaker_level_dialog");
    }

    /**
     * Uses request code 25, the same as the surround activity, so its result is not refreshed in
     * onActivityResult.
     */
    private void startSmartDiagnosis(View view) {
        BTControllerService controllerService = MediaActivity.getBtControllerService();

        if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
            Intent intent = new Intent(mActivityReference.get(), SmartDiagnosisActivity.class);
            startActivityForResult(intent, 25);
        }
    }

    /**
     * Same inverted-state rule as the other toggles, sent with 42, with the toggle set at once to
     * the sent value.
     */
    private void toggleNeuralX(View view) {
        BTControllerService controllerService = MediaActivity.getBtControllerService();
        int value;
        if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
            if (controllerService.getConnectedDeviceInfo().isNeuralXOn()) {
                value = 0;
            } else {
                value = 1;
            }

            controllerService.SendMessage(13, 42, value);
            itemNeuralXToggleButton.setChecked(value != 0);
        }
    }

    /**
     * The first argument comes from getCurrentFunctionMajorType, read in both branches. Only the
     * value differs: 0 when night mode is on, 1 when it is off. Every other command in this class
     * passes 13 in that position.
     */
    private void toggleNightMode(View view) {
        BTControllerService controllerService = MediaActivity.getBtControllerService();
        byte cmdClass;
        int value;
        if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
            if (controllerService.getConnectedDeviceInfo().isNightMode()) {
                cmdClass = controllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
                value = 0;
            } else {
                cmdClass = controllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
                value = 1;
            }

            controllerService.SendMessage(cmdClass, 74, value);
            itemNightToggleButton.setChecked(value != 0);
        }
    }

    /**
     * Unbinding clears the ButterKnife-bound view fields. The findViewById fields are not touched
     * here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mHandler takes the Bluetooth messages while this screen shows.
        MediaActivity.setCurrentBtHandler(mHandler);
        // Pushing the stack again after setting mHandler lets the service pick up the handler just
        // installed.
        if (MediaActivity.getBtControllerService() != null) {
            MediaActivity.getBtControllerService().setHandlerStack(MediaActivity.getBtHandlerStack());
        }
        BTControllerService controllerService = MediaActivity.getBtControllerService();
        // When the service has no connected device, the host activity is closed because the
        // rows cannot be filled. When the service itself is null, nothing happens and the rows
        // keep their previous state.
        if (controllerService != null) {
            if (controllerService.getConnectedDeviceInfo() != null) {
                // The speaker answers with the settings it supports and their values.
                controllerService.SendMessage(13, 24);
                // updateUi fills the rows right away from what the service already holds; it does
                // not wait for the device's answer to the request just sent.
                updateUi();
            } else {
                if (mActivityReference != null && mActivityReference.get() != null) {
                    mActivityReference.get().finish();
                }
            }
        }
    }

    /**
     * Registration takes the activity as its context, so the fragment must be attached here.
     * onStop removes this same receiver instance, and the two calls must stay paired.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_bt_state_changed");
        LocalBroadcastManager.getInstance(mActivityReference.get()).registerReceiver(actionReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mActivityReference.get()).unregisterReceiver(actionReceiver);
    }
}
