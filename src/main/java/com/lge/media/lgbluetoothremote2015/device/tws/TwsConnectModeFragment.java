/*
 * Lets the user pick how the two linked speakers play, either dual speaker or left/right stereo,
 * and, when opened for an existing link, also turn the link off. onCreate builds the row labels,
 * and the adapter checks one radio button based on the pending disconnect choice or the device's
 * dual-mode flag, so each refresh reflects the current state. Tapping a mode updates the local
 * flag and the picture and sends the on request right away. Tapping disconnect only marks it, and
 * the off request goes out on OK, which then finishes the activity. Type 72 replies refresh the
 * list and the picture through mHandler.
 */
package com.lge.media.lgbluetoothremote2015.device.tws;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import java.util.ArrayList;
import java.util.List;

public class TwsConnectModeFragment extends MediaFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "TwsConnectModeFragment";

    private ArrayAdapter<String> mAdapter = null;
    private List<String> mModeList = new ArrayList<String>();
    private ImageView mStatusImageView;
    /**
     * Read from the arguments; it decides whether the disconnect row exists and which guide text
     * is shown.
     */
    private boolean isConnected = false;
    /**
     * Defaults to true and is overwritten in onCreate when device info exists; it is used for the
     * status picture only when no device is known at view creation.
     */
    private boolean wasDualMode = true;
    /**
     * A pending disconnect choice. Choosing either mode clears it, and nothing is sent until OK is
     * pressed.
     */
    private boolean isSelectedDisconnect = false;

    public static final String IS_CONNECTED_TWS_KEY = "is_connected_tws";

    /**
     * These positions match the order of rows added in onCreate; row 2 exists only when
     * isConnected is true.
     */
    public static final int POS_DUAL_SPEAKER = 0;
    public static final int POS_LR_STEREO = 1;
    public static final int POS_TWS_DISCONNECT = 2;

    /**
     * true means an existing link, giving a disconnect row and the mode-setting text; false, as
     * used after a fresh connect, gives the completion text.
     */
    public static TwsConnectModeFragment newInstance(boolean isConnected) {
        TwsConnectModeFragment fragment = new TwsConnectModeFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_CONNECTED_TWS_KEY, isConnected);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        mModeList.add(getString(R.string.dual_mode));
        mModeList.add(getString(R.string.stereo_mode));

        // Relies on the arguments set by newInstance; a fragment built any other way has a null
        // bundle here.
        isConnected = bundle.getBoolean(IS_CONNECTED_TWS_KEY);

        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            wasDualMode = btControllerService.getConnectedDeviceInfo().isDualMode();
        }

        if (isConnected) {
            mModeList.add(getString(R.string.tws_disconnect));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tws_mode_select, container, false);

        final BTControllerService btControllerService = MediaActivity.getBtControllerService();

        mAdapter = new ArrayAdapter<String>(mActivityReference.get(), R.layout.item_tws_mode, mModeList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses recycled rows. Without a service or device info the row is returned
                // unchanged, keeping its old content or the layout defaults.
                if (convertView == null) {
                    LayoutInflater inflater
                            = (LayoutInflater) mActivityReference.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.item_tws_mode, null);
                }

                BTControllerService btControllerService = MediaActivity.getBtControllerService();

                if (btControllerService != null) {
                    if (btControllerService.getConnectedDeviceInfo() != null) {
                        final RadioButton modeRadioButton = (RadioButton) convertView.findViewById(R.id.list_item_radio_button);
                        TextView title = (TextView) convertView.findViewById(R.id.list_item_title);

                        // For a stereo device with no pending disconnect, only row 1 is checked;
                        // after disconnect is tapped, only row 2 is checked, whatever the mode.
                        if (isSelectedDisconnect) {
                            if (position == POS_TWS_DISCONNECT) {
                                modeRadioButton.setChecked(true);
                            } else {
                                modeRadioButton.setChecked(false);
                            }
                        } else {
                            if (btControllerService.getConnectedDeviceInfo().isDualMode()) {
                                if (position == POS_DUAL_SPEAKER) {
                                    modeRadioButton.setChecked(true);
                                } else {
                                    modeRadioButton.setChecked(false);
                                }
                            } else {
                                if (position == POS_LR_STEREO) {
                                    modeRadioButton.setChecked(true);
                                } else {
                                    modeRadioButton.setChecked(false);
                                }
                            }
                        }

                        title.setText(getItem(position));
                    }
                }

                return convertView;
            }
        };

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);

        mStatusImageView = (ImageView) view.findViewById(R.id.tws_status_image);
        // && binds tighter than ?:, so the whole null check chooses between the live dual-mode
        // flag and the cached wasDualMode; _03 is the dual picture and _02 the stereo one.
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null
                ? btControllerService.getConnectedDeviceInfo().isDualMode() : wasDualMode) {
            mStatusImageView.setImageResource(R.drawable.global_popup_tws_03);
        } else {
            mStatusImageView.setImageResource(R.drawable.global_popup_tws_02);
        }

        TextView guideText = (TextView)view.findViewById(R.id.tws_mode_guide_text);
        if (isConnected) {
            guideText.setText(R.string.tws_mode_setting);
        } else {
            guideText.setText(R.string.tws_connect_complete);
        }

        // Mode choices were already sent on tap, so OK sends only a pending disconnect, for
        // example {0, 0} for a dual device, and finishes the activity in every case.
        Button okButton = (Button) view.findViewById(android.R.id.button1);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BTControllerService btControllerService = MediaActivity.getBtControllerService();

                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                    if (isSelectedDisconnect) {
                        byte[] regValue = new byte[2];
                        regValue[0] = 0;  //tws off

                        if (btControllerService.getConnectedDeviceInfo().isDualMode()) {
                            regValue[1] = 0;
                        } else {
                            regValue[1] = 1;
                        }

                        btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                72, 2, regValue);
                    }
                }

                ((MediaActivity)mActivityReference.get()).finish();
            }
        });

        setActionBarTitle(getString(R.string.tws_connect));

        return view;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null service, null device info or missing activity in any case below is caught and
            // printed instead of escaping the handler.
            try {
                BTControllerService btControllerService = MediaActivity.getBtControllerService();

                switch (msg.what) {
                    // After forwarding, this screen always closes, with no app-function check.
                    case 51:
                        TwsConnectModeFragment.this.sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());

                        ((MediaActivity)(mActivityReference.get())).finish();
                        break;
                    case 72: {
                        // Refreshes the radio rows and the picture from the flag the device
                        // reports, so a mode set elsewhere also shows up here.
                        mAdapter.notifyDataSetChanged();
                        if (btControllerService.getConnectedDeviceInfo().isDualMode()) {
                            mStatusImageView.setImageResource(R.drawable.global_popup_tws_03);
                        } else {
                            mStatusImageView.setImageResource(R.drawable.global_popup_tws_02);
                        }

                        TwsConnectModeFragment.this.sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        break;
                    }
                    default:
                        TwsConnectModeFragment.this.sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        TwsConnectModeFragment.this.sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        break;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        MediaActivity.setCurrentBtHandler(mHandler);

        if (btControllerService != null) {
            btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
        }
    }

    @Override
    public void onDetach() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        MediaActivity.setLastBtHandler(mHandler);

        if (btControllerService != null) {
            btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
        }

        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        if (btControllerService != null) {
            if (btControllerService.getConnectedDeviceInfo() != null) {
                byte[] regValue = new byte[2];
                regValue[0] = 1; //tws on

                switch (position) {
                    case POS_DUAL_SPEAKER:
                        isSelectedDisconnect = false;

                        regValue[1] = 0;

                        mStatusImageView.setImageResource(R.drawable.global_popup_tws_03);
                        btControllerService.getConnectedDeviceInfo().setDualMode(true);

                        btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                72, 2, regValue);

                        break;
                    case POS_LR_STEREO:
                        isSelectedDisconnect = false;

                        regValue[1] = 1;

                        mStatusImageView.setImageResource(R.drawable.global_popup_tws_02);
                        btControllerService.getConnectedDeviceInfo().setDualMode(false);

                        btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                72, 2, regValue);

                        break;
                    case POS_TWS_DISCONNECT:
                        isSelectedDisconnect = true;
                        break;
                }

                // Runs for every tapped row, so the radio buttons move to the new choice at once.
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
