/*
 * Lists the sound effects that the connected device supports, sends the chosen one to the device,
 * and shows a night mode toggle when the device supports it. updateView rebuilds mSoundEffectList
 * from the BTControllerService's device info; the adapter holds this same list, and the activity
 * is finished when no device is connected. While the fragment is resumed, mHandler is the current
 * Bluetooth handler. It reacts to device messages by refreshing the list, updating an open user EQ
 * dialog, or finishing the activity, and it passes every message on to the activity. Choosing a
 * user EQ preset also opens DeviceUserEqDialog.
 */
package com.lge.media.lgbluetoothremote2015.device.soundeffect;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.SubActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import java.util.ArrayList;
import java.util.List;

public class DeviceSoundEffectFragment extends MediaFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "DeviceSoundEffectFragment";

    /**
     * Sentinel value that setDescriptionView treats as "no description text".
     */
    private static final int NO_RESOURCE = -1;

    private View mMainView;

    private DeviceSoundEffectAdapter mAdapter = null;
    /**
     * The adapter holds this exact list, so it must be changed in place with clear and add and
     * never reassigned.
     */
    private List<DeviceSoundEffectInfo> mSoundEffectList = new ArrayList<DeviceSoundEffectInfo>();

    private LinearLayout mNightModeLayout;
    private ToggleButton mNightModeButton;

    public static DeviceSoundEffectFragment newInstance() {
        final DeviceSoundEffectFragment fragment = new DeviceSoundEffectFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Section 50 is reported only when the host is a SubActivity.
        if (activity instanceof SubActivity) {
            // device sound effect menu section
            ((MediaActivity) getActivity()).onSectionAttached(50);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_sound_effect, container, false);

        // Captured once here; the night mode listener uses this reference instead of looking the
        // service up again on each click.
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();

        mAdapter = new DeviceSoundEffectAdapter(getActivity(), mSoundEffectList, this);

        ListView lv = (ListView) mMainView.findViewById(android.R.id.list);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(this);
        lv.setFastScrollEnabled(true);

        mNightModeLayout = (LinearLayout) mMainView.findViewById(R.id.night_on_off_layout);
        mNightModeButton = (ToggleButton) mMainView.findViewById(R.id.night_on_off_button);
        mNightModeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends the opposite of the stored night mode state (0x00 when it is on, 0x01 when
                // it is off) and swaps the drawable at once. The stored state is not changed here,
                // so a later updateView redraws from whatever the device info holds.
                if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
                    return;
                }
                // 74: night mode set command
                if (btControllerService.getConnectedDeviceInfo().isNightMode()) {
                    mNightModeButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
                    btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 74, 0x00);

                } else {
                    mNightModeButton.setBackgroundResource(R.drawable.set_alarm_btn_on);
                    btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 74, 0x01);
                }
            }
        });
        
        // Fills the list before the view is returned; if no device is connected, this finishes the
        // activity.
        updateView();

        setActionBarTitle(getString(R.string.sound_effect));
        setDescriptionView(R.string.sound_effect_description);

        return mMainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        final BTControllerService mBtControllerService = MediaActivity.getBtControllerService();

        // While the fragment is resumed, this handler receives Bluetooth messages, and the service
        // is given the activity's updated handler stack.
        MediaActivity.setCurrentBtHandler(mHandler);
        if (mBtControllerService != null) {
            mBtControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
        }
    }

    @Override
    public void onDetach() {
        final BTControllerService mBtControllerService = MediaActivity.getBtControllerService();

        // Passes the handler back through setLastBtHandler and refreshes the service's handler
        // stack before the base class detaches.
        MediaActivity.setLastBtHandler(mHandler);
        if (mBtControllerService != null) {
            mBtControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
        }
        super.onDetach();
    }

    /**
     * Every path forwards the message to the activity through sendBtMessageToActivity. The default
     * path and the exception path also call sendGnMessageToActivity.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            BTControllerService btControllerService = MediaActivity.getBtControllerService();

            try {
                switch (msg.what) {
                    case 51:
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());

                        // After forwarding message 51, the activity is finished only when
                        // MediaActivity.isAppFunction() is true.
                        if (MediaActivity.isAppFunction() && getActivity() != null) {
                            getActivity().finish();
                        }
                        break;

                    case 55:
                        updateView();
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        break;

                    case 63:
                        updateView();
                        // Looks up the dialog by the same "usereq_dialog" tag that onItemClick
                        // uses when it shows it, and refreshes it only while it is added.
                        DeviceUserEqDialog usereq_dialog = (DeviceUserEqDialog) ((MediaActivity) mActivityReference.get()).
                                getSupportFragmentManager().findFragmentByTag("usereq_dialog");

                        if (usereq_dialog != null) {
                            if (usereq_dialog.isAdded()) {
                                usereq_dialog.updateView();
                            }
                        }
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        break;

                    // connection lost
                    case 70:
                    case 71:
                        // On messages 70 and 71, the activity is finished only while device info
                        // is still present; the message is forwarded in either case.
                        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        break;

                    default:
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        break;
                }
            } catch (NullPointerException e) {
                // A null pointer in any case still lets the message reach both activity handlers.
                e.printStackTrace();
                sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            // A two-byte payload: 0, then the effect index cast to a byte. For example, index 117
            // gives 0x75, and index 129 gives 0x81, which is -127 as a signed byte.
            byte[] data = { 0, (byte) mSoundEffectList.get(position).getIndex() };
            btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 31,
                    2, data);

            // 49 and 117 are the user EQ presets
            if (mSoundEffectList.get(position).getIndex() == 49
                    || mSoundEffectList.get(position).getIndex() == 117) {
                DeviceUserEqDialog usereq_dialog;
                // Index 49 opens the dialog with argument 1 and index 117 with argument 2. The
                // preset command is sent before the dialog opens.
                if (mSoundEffectList.get(position).getIndex() == 49) {
                    usereq_dialog = DeviceUserEqDialog.newInstance(1);
                } else {
                    usereq_dialog = DeviceUserEqDialog.newInstance(2);
                }
                usereq_dialog.setTargetFragment(this, 112);
                usereq_dialog.show(mActivityReference.get().getSupportFragmentManager(), "usereq_dialog");
            }
        }
    }

    private void setDescriptionView(int resId) {
        // Skips lookup for the NO_RESOURCE sentinel; a layout without the description view is also
        // skipped.
        if (resId != NO_RESOURCE) {
            final TextView description = (TextView) mMainView.findViewById(R.id.description_text);
            if (description != null) {
                description.setText(getActivity().getResources().getString(resId));
            }
        }
    }

    public void updateView() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            // Rebuilt from scratch on each call, so entries that are no longer supported drop out.
            mSoundEffectList.clear();
            String userEqName = "";
            int userEqIndex = -1;

            for (int i = 0; i < btControllerService.getConnectedDeviceInfo().soundEffectInfoListSize(); i++) {

                // Only entries that the device reports as supported are added.
                if (btControllerService.getConnectedDeviceInfo().getSupportedSoundEffect(i)) {

                    switch (btControllerService.getConnectedDeviceInfo().getSoundEffectInfo(i).getIndex()) {
                        // user EQ presets go to the end of the list
                        case 49:
                        case 117:
                            // If both 49 and 117 are supported, the later one in the device list
                            // wins; only one user EQ entry is ever added.
                            userEqName = btControllerService.getConnectedDeviceInfo().getSoundEffectInfo(i).getName();
                            userEqIndex = btControllerService.getConnectedDeviceInfo().getSoundEffectInfo(i).getIndex();
                            break;

                        // shown first in the list
                        case 129:
                            // Inserted at the front. For example, supported entries A, 129, 49, B
                            // become 129, A, B, and then a new entry built from 49 at the end.
                            mSoundEffectList.add(0, btControllerService.getConnectedDeviceInfo().getSoundEffectInfo(i));
                            break;

                        default:
                            mSoundEffectList.add(btControllerService.getConnectedDeviceInfo().getSoundEffectInfo(i));
                            break;
                    }

                }
            }
            if (userEqIndex != -1) {
                // The user EQ entry is a new DeviceSoundEffectInfo built from the saved name and
                // index with true as its third argument, not the device's own object.
                mSoundEffectList.add(new DeviceSoundEffectInfo(userEqName, userEqIndex, true));
            }
            mAdapter.notifyDataSetChanged();

            // Special feature 7 controls whether the night mode row is shown, and the drawable
            // reflects the stored night mode state.
            if (btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(7)) {
                mNightModeLayout.setVisibility(View.VISIBLE);

                if (btControllerService.getConnectedDeviceInfo().isNightMode()) {
                    mNightModeButton.setBackgroundResource(R.drawable.set_alarm_btn_on);

                } else {
                    mNightModeButton.setBackgroundResource(R.drawable.set_alarm_btn_off);
                }
            } else {
                mNightModeLayout.setVisibility(View.GONE);
            }

        } else {
            // With no service or no connected device, the screen closes itself; this can also
            // happen from onCreateView.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
