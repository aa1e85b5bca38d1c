/*
 * Adapts a list of BTDeviceInfo to device rows for the pairing step. Each row shows the device
 * name, a new-pair label for devices that are not bonded, and a text color that marks the device
 * BTControllerService reports as connected. The service is fetched once, at construction. If it
 * was null then, or a row has no address, the row falls back to the disconnected color with no
 * label.
 */
package com.lge.media.lgbluetoothremote2015.setup.steps;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTDeviceInfo;

import java.util.List;
import java.util.Set;

public class PairingAdapter extends ArrayAdapter<BTDeviceInfo> {
	private Context context = null;
	private List<BTDeviceInfo> deviceList = null;
	private LayoutInflater inflater = null;
	private MediaFragment fragment = null;

	private BTControllerService btControllerService;

	private boolean isConnecting = false;

	public PairingAdapter(Context context, int layout_id,
			List<BTDeviceInfo> deviceList, MediaFragment fragment) {
		super(context, layout_id, deviceList);
		this.context = context;
		this.deviceList = deviceList;
		this.fragment = fragment;
		this.inflater = LayoutInflater.from(context);

		btControllerService = MediaActivity.getBtControllerService();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled through convertView, so every branch below sets both the label
		// visibility and the text color, clearing any state left by an earlier item.
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.item_devices_list, parent, false);
		}
		TextView t = (TextView) v.findViewById(R.id.devices_list_device_name);
		t.setText(getItem(position).getDeviceName());

		TextView newDeviceText = (TextView) v
				.findViewById(R.id.devices_list_device_new_pair);
		if (getItem(position).getDeviceAddress() != null
				&& btControllerService != null) {
			Set<BluetoothDevice> pairedDevices = btControllerService
					.getBTAdapter().getBondedDevices();

			// The bonded set is tested with a BluetoothDevice built from the row's address;
			// BluetoothDevice equality compares addresses, so this checks whether that address is
			// bonded.
			if (pairedDevices.contains(btControllerService.getBTAdapter()
					.getRemoteDevice(getItem(position).getDeviceAddress()))) {
				newDeviceText.setVisibility(View.GONE);
			} else {
				newDeviceText.setVisibility(View.VISIBLE);
			}

			if (btControllerService.getConnectedDeviceInfo() != null) {
				// Addresses are compared ignoring case, so upper- and lower-case hex forms of one
				// address still match.
				if (getItem(position).getDeviceAddress().equalsIgnoreCase(
						btControllerService.getConnectedDeviceInfo()
								.getAddress())) {
					t.setTextColor(context
							.getResources()
							.getColor(
									R.color.setup_pairing_list_item_device_connected));
				} else {
					t.setTextColor(context
							.getResources()
							.getColor(
									R.color.setup_pairing_list_item_device_disconnected));
				}
			} else {
				t.setTextColor(context
						.getResources()
						.getColor(
								R.color.setup_pairing_list_item_device_disconnected));
			}
		} else {
			t.setTextColor(context
					.getResources()
					.getColor(
							R.color.setup_pairing_list_item_device_disconnected));
			newDeviceText.setVisibility(View.GONE);
			// Only rows without an address get the generic name when their own name is null.
			if (getItem(position).getDeviceName() == null) {
				t.setText(context.getString(R.string.device_name));
			}
		}
		return v;
	}

	public void setConnecting(boolean isConnecting) {
		this.isConnecting = isConnecting;
	}
}
