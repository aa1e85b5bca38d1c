/*
 * Asks the user to confirm turning on the link between two speakers, sends that request to the
 * connected device through the shared controller service, and then waits behind a progress dialog.
 * Replies come back through mHandler. The fragment registers mHandler as the current handler in
 * onResume and passes it to setLastBtHandler in onDetach, and each time it pushes the activity's
 * handler stack to the service. A type 72 reply that arrives while the dialog is open replaces
 * this screen with the mode picker if the link is on and named, or shows a failure dialog if the
 * link is off. Closing the dialog while the link is on without a secondary name sends the off
 * request.
 */
package com.lge.media.lgbluetoothremote2015.device.tws;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

public class TwsConnectFragment extends MediaFragment {
    public static final String TAG = "TwsConnectFragment";

    /**
     * Kept so the handler can tell whether a connect attempt is still pending (showing) and close
     * it once a reply settles the outcome.
     */
    private AlertDialog mConnectingDialog;

    public static TwsConnectFragment newInstance() {
        return new TwsConnectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tws_connect, container, false);

        // Without a service or a connected device there is nothing to link, so the activity is
        // finished and the returned view stays unwired.
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            Button cancelButton = (Button)view.findViewById(android.R.id.button1);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            Button connectButton = (Button)view.findViewById(android.R.id.button2);
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Byte 0 is the on/off flag and byte 1 repeats the device's current mode, 0
                    // for dual and 1 otherwise, so a device in dual mode is sent {1, 0}.
                    byte[] regValue = new byte[2];
                    regValue[0] = 1;  //tws on

                    // Checked again at click time because the device may have gone away since the
                    // view was built; returning here also skips the progress dialog.
                    if (btControllerService.getConnectedDeviceInfo() == null) {
                        return;
                    }

                    if (btControllerService.getConnectedDeviceInfo().isDualMode()) {
                        regValue[1] = 0;
                    } else {
                        regValue[1] = 1;
                    }

                    // Sent under the current function's major type with code 72 and count 2 next
                    // to the two-byte payload; the reply is handled by case 72 in mHandler.
                    btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 72, 2, regValue);

                    showConnectingDialog();
                }
            });

            setActionBarTitle(getString(R.string.tws_connect));
        }

        return view;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BTControllerService btControllerService = MediaActivity.getBtControllerService();

            switch (msg.what) {
                // The message is forwarded to the activity first, and the screen closes only when
                // MediaActivity.isAppFunction() holds and an activity is still attached.
                case 51:
                    TwsConnectFragment.this.sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());

                    if (MediaActivity.isAppFunction() && getActivity() != null)
                        getActivity().finish();
                    break;
                // Only acts while a connect attempt is pending. If the link is on but has no
                // secondary name yet, the dialog stays open and waits for a later reply.
                case 72: {
                    if (mConnectingDialog != null && mConnectingDialog.isShowing()) {
                        if (btControllerService.getConnectedDeviceInfo() != null) {
                            if (btControllerService.getConnectedDeviceInfo().isTwsOn()
                                    && btControllerService.getConnectedDeviceInfo().getTwsSecondaryDeviceName() != null) {
                                mConnectingDialog.dismiss();

                                // Passing false makes the mode picker show the completion text and
                                // leave out the disconnect row.
                                Fragment fragment = TwsConnectModeFragment.newInstance(false);
                                if (fragment != null) {
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    // commitAllowingStateLoss lets a reply that arrives after the
                                    // activity saved its state swap the screen without throwing.
                                    fragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
                                }
                            } else if (!btControllerService.getConnectedDeviceInfo().isTwsOn()) {
                                mConnectingDialog.dismiss();
                                showConnectFailDialog();
                            }
                        }
                    }

                    // The activity gets every type 72 reply, whether or not this screen acted on
                    // it.
                    TwsConnectFragment.this.sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());

                    break;
                }
                default:
                    // Any other message goes to both activity forwarders unchanged.
                    TwsConnectFragment.this.sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    TwsConnectFragment.this.sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        // Makes this fragment the receiver of service replies while it is visible, then hands the
        // service the activity's updated handler stack.
        MediaActivity.setCurrentBtHandler(mHandler);

        if (btControllerService != null) {
            btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
        }
    }

    @Override
    public void onDetach() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        // Gives mHandler to setLastBtHandler before detaching, then pushes the activity's handler
        // stack to the service again so replies stop reaching this screen.
        MediaActivity.setLastBtHandler(mHandler);

        if (btControllerService != null) {
            btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
        }

        super.onDetach();
    }

    /**
     * Cancel sends the off request with the same mode byte, for example {0, 1} for a stereo
     * device. The dismiss listener runs on every close: Cancel, back press (cancelable), or the
     * handler's own dismiss. On success the secondary name is set and on failure the link is off,
     * so neither of those sends anything.
     */
    public void showConnectingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.tws_connect))
                .setMessage(getString(R.string.tws_connecting))
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BTControllerService btControllerService = MediaActivity.getBtControllerService();
                        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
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

                        dialog.dismiss();
                    }
                });

        mConnectingDialog = builder.create();
        mConnectingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BTControllerService btControllerService = MediaActivity.getBtControllerService();
                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                    if (btControllerService.getConnectedDeviceInfo().isTwsOn()
                            && btControllerService.getConnectedDeviceInfo().getTwsSecondaryDeviceName() == null) {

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
            }
        });
        mConnectingDialog.show();
    }

    /**
     * A plain notice with only an OK button; it keeps no reference and changes no state.
     */
    public void showConnectFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.tws_connect))
                .setMessage(getString(R.string.tws_connect_fail))
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
