/*
 * Shows the device that BTControllerService reports as connected after pairing, with two images
 * and its name. Its button closes this activity and opens FirstUseActivity with "wizard_key" set.
 * onResume makes mHandler the current Bluetooth handler and passes the activity's handler stack to
 * the service before drawing; onDetach records mHandler as the last handler and passes the stack
 * again. Message 51 redraws the page before being forwarded. Every other message is forwarded on
 * both the Bluetooth and the gn paths. Whenever no device is connected, updateView replaces this
 * page with PairingFragment.
 */
package com.lge.media.lgbluetoothremote2015.setup.steps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.setup.firstuse.FirstUseActivity;

public class PairingCompleteFragment extends MediaFragment {

    public static final String TAG = "PairingCompleteFragment";

    private ImageView mConnectedDeviceImage;
    private TextView mConnectedDeviceName;
    private ImageView mConntectedDeviceStateImage;
    public static PairingCompleteFragment newInstance() {
	return new PairingCompleteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {

	View rootView = inflater.inflate(R.layout.fragment_setup_pairing_complete,
		container, false);

	rootView.findViewById(android.R.id.button1).setOnClickListener(
		new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			// restart the first-use wizard after pairing
			((MediaActivity) mActivityReference.get()).finish();
			Intent intent = new Intent((Context) mActivityReference.get(), FirstUseActivity.class);
			intent.putExtra("wizard_key", true);
			startActivity(intent);
		    }
		});

	((TextView) rootView.findViewById(R.id.setup_title))
		.setText(R.string.setup_pairing_title);

	mConntectedDeviceStateImage = (ImageView) rootView.findViewById(R.id.connected_device_state_image);
	mConnectedDeviceImage = (ImageView) rootView.findViewById(R.id.connected_device_image);
	mConnectedDeviceName = (TextView)  rootView.findViewById(R.id.connected_device_name);

	return rootView;
    }

    private Handler mHandler = new Handler() {

	@Override
	public void handleMessage(Message msg) {

	    // A NullPointerException from the redraw or the forwarding is caught and printed rather
	    // than thrown out of handleMessage.
	    try {
		switch (msg.what) {
		// Unlike the default case, 51 is forwarded only on the Bluetooth path.
		case 51:

		    updateView();
		    sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());

		    break;
		default:
		    sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
		    sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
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

	BTControllerService btControllerService = MediaActivity
		.getBtControllerService();
	MediaActivity.setCurrentBtHandler(mHandler);

	// onCreateView runs before onResume, so the view fields are bound when updateView uses them;
	// with no service, the page keeps its layout defaults.
	if (btControllerService != null) {
	    btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
	    updateView();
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

    public void updateView() {
	BTControllerService btControllerService = MediaActivity
		.getBtControllerService();

	// With no connected device there is nothing to show, so the pairing list takes over, tagged
	// and added to the back stack under the PAIRING tag string.
	if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
	    // The small image goes to the state view and the large one to the device view; both come
	    // from the same name lookup.
	    mConntectedDeviceStateImage.setImageResource(getDeviceImageResId(btControllerService.getConnectedDeviceInfo().getName(), false));
	    mConnectedDeviceImage.setImageResource(getDeviceImageResId(btControllerService.getConnectedDeviceInfo().getName(), true));
	    mConnectedDeviceName.setText(btControllerService.getConnectedDeviceInfo().getName());
	} else {
	    mActivityReference.get().getSupportFragmentManager().beginTransaction()
	    .replace(R.id.container, PairingFragment.newInstance(), getResources().getString(WizardTags.PAIRING.tag))
	    .addToBackStack(getResources().getString(WizardTags.PAIRING.tag)).commit();
	}
    }

    /**
     * Maps a device name to a drawable by checking the model-name lists of
     * PairingFragment.ModelInfo families in a fixed order. Each later family is tried only while
     * the result is still -1, so the first family with any name contained in deviceName wins. For
     * example, a name containing a MINI_SMALL_2015 model but no MINI_LARGE_2015 or
     * MINI_ONEBODY_2015 model yields the cm4650 image.
     */
    private int getDeviceImageResId(String deviceName, boolean islarge) {
	int connectedDeviceImgResId = -1;

	if (deviceName != null) {
	    // Further matches within one family only assign the same value again, so the loop needs no
	    // break.
	    for (String modelName : PairingFragment.ModelInfo.MINI_LARGE_2015.mModelNames)
		if (deviceName.contains(modelName)) {
		    if (islarge)
			connectedDeviceImgResId = R.drawable.wiz_list_product_cm8350_normal;
		    else
			connectedDeviceImgResId = R.drawable.wiz_product_cm8350;

		}

	    if (connectedDeviceImgResId == -1) {
		for (String modelName : PairingFragment.ModelInfo.MINI_ONEBODY_2015.mModelNames)
		    if (deviceName.contains(modelName))
			if (islarge)
			    connectedDeviceImgResId = R.drawable.wiz_list_product_om9950_normal;
			else
			    connectedDeviceImgResId = R.drawable.wiz_product_om9950;
	    }

	    if (connectedDeviceImgResId == -1)
		for (String modelName : PairingFragment.ModelInfo.MINI_SMALL_2015.mModelNames) {
		    if (deviceName.contains(modelName)) {
			if (islarge)
			    connectedDeviceImgResId = R.drawable.wiz_list_product_cm4650_normal;
			else
			    connectedDeviceImgResId = R.drawable.wiz_product_cm4650;

		    }
		}

	    if (connectedDeviceImgResId == -1)
		for (String modelName : PairingFragment.ModelInfo.PORTABLE_2015.mModelNames) {
		    if (deviceName.contains(modelName)) {
			if (islarge)
			    connectedDeviceImgResId = R.drawable.wiz_list_product_portable_normal;
			else
			    connectedDeviceImgResId = R.drawable.wiz_product_potable;
		    }
		}

	    if (connectedDeviceImgResId == -1)
		for (String modelName : PairingFragment.ModelInfo.SOUNDBAR_2015.mModelNames) {
		    if (deviceName.contains(modelName)) {
			if (islarge)
			    connectedDeviceImgResId = R.drawable.wiz_list_product_soundbar_normal;
			else
			    connectedDeviceImgResId = R.drawable.wiz_product_soundbar;
		    }
		}

	    if (connectedDeviceImgResId == -1)
		for (String modelName : PairingFragment.ModelInfo.SOUNDPLATE_2015.mModelNames) {
		    if (deviceName.contains(modelName)) {
			if (islarge)
			    connectedDeviceImgResId = R.drawable.wiz_list_product_plate_normal;
			else
			    connectedDeviceImgResId = R.drawable.wiz_product_plate;
		    }
		}
	}

	// -1 marks "not found"; a null name or one that matches no family falls back to the portable
	// images, so -1 is never returned.
	if (connectedDeviceImgResId == -1)
	    if (islarge)
		connectedDeviceImgResId = R.drawable.wiz_list_product_portable_normal;
	    else
		connectedDeviceImgResId = R.drawable.wiz_product_potable;

	return connectedDeviceImgResId;
    }
}
