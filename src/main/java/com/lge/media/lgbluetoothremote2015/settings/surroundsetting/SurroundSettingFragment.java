/*
 * Shows whether the connected speaker's surround is on and flips it when the row is tapped. The
 * screen never changes the toggle itself. A tap sends message 13, 34 with the opposite of the
 * stored state, and the views are redrawn from getConnectedDeviceInfo().isSurroundOn() only in
 * onCreateView, in onResume and when the handler sees 69. onResume makes mHandler the current
 * Bluetooth handler and asks the speaker for its state; onDetach records mHandler as the last one.
 * Every message mHandler gets is passed on to the hosting activity.
 */
package com.lge.media.lgbluetoothremote2015.settings.surroundsetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.settings.ToggleAccessibilityDelegate;

/**
 * Turns the sound bar's surround on or off (13, 34) and shows what the speaker reports.
 */
public class SurroundSettingFragment extends MediaFragment {

    private TextView surroundTextView;
    private ToggleButton surroundToggleButton;

    public static SurroundSettingFragment newInstance() {
        return new SurroundSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_surround_setting, container, false);
        View surroundLayout = view.findViewById(R.id.surround_layout);
        surroundTextView = (TextView) view.findViewById(R.id.surround_content);
        surroundToggleButton = (ToggleButton) view.findViewById(R.id.surround_toggle);
        surroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BTControllerService controllerService = MediaActivity.getBtControllerService();
                if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
                    // The value comes from the stored state, not from the button: on sends 0 and
                    // off sends 1. Without a service or a connected device the tap does nothing.
                    controllerService.SendMessage(13, 34, controllerService.getConnectedDeviceInfo().isSurroundOn() ? 0 : 1);
                }
            }
        });
        surroundLayout.setAccessibilityDelegate(new ToggleAccessibilityDelegate(getActivity(),
                surroundToggleButton).getDelegate());
        // Shows the last known state at once; with no connected device the views keep their layout
        // defaults.
        updateView();
        setActionBarTitle(getString(R.string.surround_setting));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mHandler takes the Bluetooth messages while this screen shows.
        MediaActivity.setCurrentBtHandler(mHandler);
        if (MediaActivity.getBtControllerService() != null) {
            // Runs after setCurrentBtHandler, so the service gets the stack as it stands with
            // mHandler current.
            MediaActivity.getBtControllerService().setHandlerStack(MediaActivity.getBtHandlerStack());
            if (MediaActivity.getBtControllerService().getConnectedDeviceInfo() != null) {
                // The speaker answers with its surround state.
                MediaActivity.getBtControllerService().SendMessage(13, 34);
            }
        }
        updateView();
    }

    @Override
    public void onDetach() {
        // Records mHandler as the last handler and hands the service the stack again, before the
        // fragment lets go of its activity.
        MediaActivity.setLastBtHandler(mHandler);
        if (MediaActivity.getBtControllerService() != null) {
            MediaActivity.getBtControllerService().setHandlerStack(MediaActivity.getBtHandlerStack());
        }
        super.onDetach();
    }

    private void updateView() {
        BTControllerService controllerService = MediaActivity.getBtControllerService();
        // surroundTextView is null before onCreateView runs, and with no service or device there
        // is no state to show, so the views stay as they are.
        if (surroundTextView == null || controllerService == null || controllerService.getConnectedDeviceInfo() == null) {
            return;
        }
        boolean isOn = controllerService.getConnectedDeviceInfo().isSurroundOn();
        surroundToggleButton.setChecked(isOn);
        surroundTextView.setText(isOn ? R.string.surround_content_on : R.string.surround_content_off);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A settings reply (69) may carry the surround state; a lost link (51) closes the screen.
            if (msg.what == 69) {
                updateView();
            } else if (msg.what == 51 && getActivity() != null) {
                getActivity().finish();
            }
            // Runs after the local handling, also for 51, so the activity sees every message even
            // after finish() has been asked for.
            sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
        }
    };
}
