/*
 * Adapter for the navigation drawer's device spinner: the closed view shows one device name with
 * its connection status, and the drop-down rows list devices, with the last row turned into a
 * search control. Connection state comes from the static BTControllerService in MediaActivity,
 * falling back to the device selected earlier and passed to the constructor, the service's last
 * connected device, then a saved preference. One progress animation keeps repeating while
 * Bluetooth discovery runs and stops after its current cycle otherwise. Starting a search first
 * clears the fragment's device list, then begins discovery.
 */
package com.lge.media.lgbluetoothremote2015.navigationdrawer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTDeviceInfo;

import java.util.List;

public class DeviceListSpinnerAdapter extends ArrayAdapter<BTDeviceInfo> implements SpinnerAdapter {

    public static final String SEARCH_SPEAKER_ITEM = "search_speaker_item";

    private Context mContext = null;
    /**
     * The same list given to ArrayAdapter; its size decides which drop-down row becomes the search
     * footer.
     */
    private List<BTDeviceInfo> mDeviceList = null;
    private LayoutInflater mInflater = null;
    private NavigationDrawerFragment mFragment = null;
    /**
     * Device chosen earlier, shown while a connection is still being set up; it is used only when
     * both name and address are non-null.
     */
    private String mLastSelectedDeviceName = null;
    private String mLastSelectedDeviceAddress = null;
    private BluetoothAdapter mBluetoothAdapter;
    private SharedPreferences mPreferences;
    /**
     * Overwritten by every getDropDownView call, so it refers to the button of the row bound most
     * recently.
     */
    private Button mRefreshButton;
    /**
     * One animation instance, shared by every row that starts it.
     */
    private Animation mProgressAni;

    public DeviceListSpinnerAdapter(Context context, int filedViewId, List<BTDeviceInfo> deviceList,
            NavigationDrawerFragment fragment, String name, String address) {
        super(context, filedViewId, deviceList);

        this.mContext = context;
        this.mDeviceList = deviceList;
        this.mFragment = fragment;
        this.mInflater = LayoutInflater.from(context);
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.mLastSelectedDeviceName = name;
        this.mLastSelectedDeviceAddress = address;
        this.mPreferences = mContext.getSharedPreferences("shared_prefs", 0);

        this.mProgressAni = AnimationUtils.loadAnimation(mContext, R.anim.search_progress);
        // The repeat count is set again at start and at each repeat: infinite while discovery
        // runs, zero otherwise, so the animation ends after the cycle in which discovery stopped.
        this.mProgressAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                    animation.setRepeatCount(Animation.INFINITE);
                } else {
                    animation.setRepeatCount(0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

                if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                    animation.setRepeatCount(Animation.INFINITE);
                } else {

                    animation.setRepeatCount(0);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = null;
        if (convertView != null) {
            v = convertView;
        } else {
            v = mInflater.inflate(R.layout.item_devices_spinner_list, parent, false);
        }
        LinearLayout deviceListLayout = (LinearLayout) v
                .findViewById(R.id.device_list_layout);
        TextView deviceName = (TextView) v
                .findViewById(R.id.devices_list_device_name);

        // Font and color are reset on every bind because a recycled row keeps the styling it had
        // before.
        deviceName.setText(getItem(position).getDeviceName());
        deviceName.setTypeface(Typeface.create(mContext.getString(R.string.font_light),
                Typeface.NORMAL));
        deviceName.setTextColor(mContext.getResources().getColor(R.color.btremote_default));

        // The row whose address matches the connected device, compared without case, gets the
        // connected color; the comparison needs the row address, the service and its connected
        // info all non-null.
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (getItem(position).getDeviceAddress() != null && btControllerService != null
                && btControllerService.getConnectedDeviceInfo() != null) {
        if (getItem(position).getDeviceAddress().equalsIgnoreCase(
                btControllerService.getConnectedDeviceInfo().getAddress())) {
            deviceName.setTextColor(mContext.getResources().getColor(R.color.setup_pairing_list_item_device_connected));
        }else {
            deviceName.setTextColor(mContext.getResources().getColor(R.color.btremote_default));
        }
        }else {
            deviceName.setTextColor(mContext.getResources().getColor(R.color.btremote_default));
            // Reached when the row has no address or nothing is connected; a row with no name gets
            // the default device label.
            if (getItem(position).getDeviceName() == null) {
                deviceName.setText(mContext.getString(R.string.device_name));
            }
        }

        // A first row whose name equals the search-in-progress or no-result text is styled as a
        // header; every other row gets the white background and 16dip text, which also undoes
        // header styling on a recycled view.
        if (position == 0 && getItem(position).getDeviceName() != null
                && (getItem(position).getDeviceName().equalsIgnoreCase(mContext
                .getString(R.string.search_list_get_item)) || getItem(position).getDeviceName()
                .equalsIgnoreCase(mContext.getString(R.string.search_list_no_item)))) {
            deviceListLayout.setBackgroundResource(R.color.navigation_drawer_list_background);
            deviceName.setTextColor(mContext.getResources().getColor(
                    R.color.navigation_drawer_header_mode_text));
            deviceName.setTypeface(Typeface.create(mContext.getString(R.string.font_regular),
                    Typeface.NORMAL));
            deviceName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        } else {
            deviceListLayout.setBackgroundResource(R.color.white);
            deviceName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        LinearLayout deviceNameLayout = (LinearLayout) v
                .findViewById(R.id.device_name_layout);
        LinearLayout refreshButtonLayout = (LinearLayout) v
                .findViewById(R.id.device_list_footer);

        // The entry at the last position shows only the footer: with four entries, positions 0 to
        // 2 show names and position 3 shows the search button.
        if (position == mDeviceList.size() - 1) {
            deviceNameLayout.setVisibility(View.GONE);
            refreshButtonLayout.setVisibility(View.VISIBLE);
        } else {
            deviceNameLayout.setVisibility(View.VISIBLE);
            refreshButtonLayout.setVisibility(View.GONE);
        }

        mRefreshButton = (Button) v.findViewById(R.id.refresh_button);
        final TextView discoveryText = (TextView) v.findViewById(android.R.id.text1);
        // The footer label and animation follow the discovery state at the moment the row is
        // bound.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mRefreshButton.startAnimation(mProgressAni);
            discoveryText.setText(R.string.search_stop);
        } else {
            discoveryText.setText(R.string.search_device);
        }
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: with Bluetooth off it asks the system to enable it, with discovery
                // running it cancels it and restores the search label, otherwise it shows the stop
                // label, starts the animation and begins a new discovery.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    ((Activity) mContext).startActivityForResult(enableIntent, 20);
                } else if (mBluetoothAdapter.isDiscovering()) {
                    discoveryText.setText(R.string.search_device);
                    mBluetoothAdapter.cancelDiscovery();
                } else {
                    discoveryText.setText(R.string.search_stop);
                    v.startAnimation(mProgressAni);
                    startDiscovery();
                }
            }
        });
        return v;
    }

    /**
     * Only the name text depends on the position; the status comes from shared state, checked in
     * priority order: connected device, connect state 2 with an earlier selection, the service's
     * last connected device, the saved "last_devicename" preference, and finally the default label
     * with an empty status.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        if (convertView != null) {
            v = convertView;
        } else {
            v = mInflater.inflate(R.layout.spinner_device_info, parent, false);
        }
        TextView deviceName = (TextView) v
                .findViewById(R.id.navigation_drawer_device_name);
        TextView deviceNameSum = (TextView) v
                .findViewById(R.id.navigation_drawer_device_status);

        deviceName.setText(getItem(position).getDeviceName());

        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            // During the SPP init process the connection is not finished yet, so the name comes
            // from the earlier selection or the last connected device and the status reads
            // connecting.
            if (btControllerService.getSppServer().isInitProcess()) {
                if (mLastSelectedDeviceAddress != null
                        && mLastSelectedDeviceName != null) {
                    deviceName.setText(mLastSelectedDeviceName);
                    deviceName.setEnabled(true);
                } else {
                    if (btControllerService.getLastConnectedDeviceAddress() != null
                            && btControllerService.getLastConnectedDeviceName() != null) {
                        deviceName.setText(btControllerService.getLastConnectedDeviceName());
                        deviceName.setEnabled(true);
                    } else {
                        deviceName.setText(R.string.device_name);
                    }
                }
                deviceNameSum.setText(R.string.connecting);
            } else {
                deviceName.setText(btControllerService.getConnectedDeviceInfo().getName());
                deviceName.setEnabled(true);
                deviceNameSum.setText(mContext.getResources().getString(R.string.connected));
            }
        } else if (btControllerService != null
                && btControllerService.getConnectState() == 2
                && mLastSelectedDeviceName != null && mLastSelectedDeviceAddress != null) {
            deviceName.setText(mLastSelectedDeviceName);
            deviceName.setEnabled(true);
            deviceNameSum.setText(R.string.connecting);
        } else if (btControllerService != null
                && btControllerService.getLastConnectedDeviceAddress() != null
                && btControllerService.getLastConnectedDeviceName() != null) {
            deviceName.setText(btControllerService.getLastConnectedDeviceName());
            // A device that is not connected is shown disabled, with disconnected as its status.
            deviceName.setEnabled(false);
            deviceNameSum.setText(R.string.disconnected);
        } else if (mPreferences.getString("last_devicename", null) != null) {
            deviceName.setText(mPreferences.getString("last_devicename", ""));
            deviceName.setEnabled(false);
            deviceNameSum.setText(R.string.disconnected);
        }else {
            deviceName.setText(R.string.device_name);
            deviceName.setEnabled(false);
            deviceNameSum.setText("");
        }


        return v;
    }

    /**
     * Clearing the fragment's list first keeps results from an earlier scan out of the new one.
     */
    public void startDiscovery() {
        mFragment.getBtDeviceList().clear();
        mBluetoothAdapter.startDiscovery();
    }
}
