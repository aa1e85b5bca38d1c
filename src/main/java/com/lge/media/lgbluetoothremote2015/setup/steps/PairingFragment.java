/*
 * Runs the Bluetooth pairing step of the setup wizard. It lists bonded and discovered devices
 * whose names start with a fixed three-character prefix, connects the one the user taps, and shows
 * whether a device is connected, connecting or disconnected. A broadcast receiver registered in
 * onCreate fills the shared searchResultList: each discovery start rebuilds it from bonded
 * devices, and each found device is appended afterwards. Taps go through BTControllerService to
 * the SPP client, and the service reports progress to mHandler, which redraws with updateView. The
 * pending selection in lastSelectedDeviceName and lastSelectedDeviceAddress links the tap, the
 * delayed connect, the failure dialog and the handler.
 */
package com.lge.media.lgbluetoothremote2015.setup.steps;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTDeviceInfo;
import com.lge.media.lgbluetoothremote2015.setup.SetupWelcomeActivity;
import com.lge.media.lgbluetoothremote2015.setup.firstuse.FirstUseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The fragment is its own list item listener; onCreateView attaches it to searchResultListView.
 */
public class PairingFragment extends MediaFragment implements AdapterView.OnItemClickListener {

	/**
	 * Registered in onCreate and unregistered in onDetach; it is set to null after a successful
	 * unregister so a later unregister is not attempted.
	 */
	private BroadcastReceiver mReceiver = null;
	/**
	 * Backing list handed to searchResultListAdapter; it is changed in place and the adapter
	 * notified, so the list instance must not be replaced. While empty of real devices it may hold
	 * a placeholder entry whose address is null.
	 */
	private List<BTDeviceInfo> searchResultList = new ArrayList<BTDeviceInfo>();
	/**
	 * Pending selection, set by onItemClick and read by the delayed connect timer and by
	 * updateView's connecting state; cleared on a same-device tap, on Cancel in the failure dialog
	 * and on handler message 50.
	 */
	private String lastSelectedDeviceName = null;
	private String lastSelectedDeviceAddress = null;
	private PairingAdapter searchResultListAdapter;
	private ListView searchResultListView;
	
	private TextView connectedDeviceNameTextView;
	private TextView connectedDeviceStatusTextView;
	private TextView disconnectDeviceStatusTextView;
	private Button deviceDisconnectButton;
	private ImageView connectedDeviceImageView;
	
	private Button prevButton;
	private Button nextButton;
	private Button refreshButton;
	
	public static PairingFragment newInstance() {
		return new PairingFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If the receiver is still registered, it is unregistered first so it is not registered
		// twice. An IllegalArgumentException from unregisterReceiver is printed and ignored, in
		// which case the existing receiver object is kept and registered again below.
		if (mReceiver != null) {
			try {
				mActivityReference.get().unregisterReceiver(mReceiver);
				mReceiver = null;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					BTControllerService btControllerService = MediaActivity.getBtControllerService();
		
					// The name must be non-null and at least three characters long, or
					// substring(0, 3) would throw.
					if (BluetoothDevice.ACTION_FOUND.equals(action)) {
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						if(device.getName() != null && device.getName().length() >=3) {
							if (device.getName().substring(0, 3).equals("LG ")) {
								// Duplicates are detected by address, ignoring case, so a device
								// reported twice in one scan is listed once.
								if (!isDuplicateDevice(device.getAddress())) {
									searchResultList.add(new BTDeviceInfo(device.getName(), device.getAddress(), false));
									// Drops the placeholder entry once a real device exists.
									// Example: [placeholder] plus a found device gives
									// [placeholder, device]; index 0 has a null address and is
									// removed, leaving [device].
									for(int i = 0; i < searchResultList.size(); i++) {
										if (searchResultList.get(i).getDeviceAddress() == null) {
											searchResultList.remove(i);
										}
									}
									searchResultListAdapter.notifyDataSetChanged();
								}
							}
						}
					} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
						if (btControllerService.getBTAdapter().isDiscovering()) {
							btControllerService.getBTAdapter().cancelDiscovery();
						}
						refreshButton.setText(R.string.search_device);
					} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
						updatePairingList();
					}
				}
			};
		}

		// One filter covers all three actions handled by the receiver above.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		mActivityReference.get().registerReceiver(mReceiver, filter);
		
		// If Bluetooth is off, the user is asked to enable it under request code 19, the same code
		// onActivityResult checks before starting discovery.
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService != null) {
			if (!btControllerService.getBTAdapter().isEnabled()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				mActivityReference.get().startActivityForResult(enableIntent, 19);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout is inflated only when the host is SetupWelcomeActivity.
		View view = null;
		if (mActivityReference.get() instanceof SetupWelcomeActivity) {
			view = inflater.inflate(R.layout.fragment_setup_pairing, container, false);
		}
		
		prevButton = (Button) view.findViewById(android.R.id.button1);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivityReference.get().onBackPressed();
			}
		});

		// Next goes to PairingCompleteFragment (on the back stack) when a device is connected;
		// otherwise it finishes this activity and opens FirstUseActivity with "wizard_key" set to
		// true.
		nextButton = (Button) view.findViewById(android.R.id.button2);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				BTControllerService btControllerService = MediaActivity.getBtControllerService();
				if ((btControllerService != null) && (btControllerService.getConnectedDeviceInfo() != null)) {
					mActivityReference.get().getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container, PairingCompleteFragment.newInstance(), "PairingCompleteFragment")
							.addToBackStack("PairingCompleteFragment")
							.commit();
				} else {
					mActivityReference.get().finish();
					Intent nextIntent = new Intent(mActivityReference.get(), FirstUseActivity.class);
					nextIntent.putExtra("wizard_key", true);
					startActivity(nextIntent);
				}
			}
		});

		((TextView) view.findViewById(R.id.setup_title)).setText(R.string.setup_pairing_title);

		// Refresh asks for Bluetooth to be enabled when it is off; otherwise it toggles discovery
		// through startDiscovery.
		refreshButton = (Button) view.findViewById(R.id.search_speaker_button);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BTControllerService btControllerService = MediaActivity.getBtControllerService();
				if (btControllerService != null) {
					if (!btControllerService.getBTAdapter().isEnabled()) {
						Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						mActivityReference.get().startActivityForResult(enableIntent, 19);
					} else {
						startDiscovery();
					}
				} 
			}
		});

		searchResultListAdapter = new PairingAdapter(mActivityReference.get(), R.layout.item_devices_list, searchResultList, this);
		searchResultListView = (ListView) view.findViewById(R.id.listview_pairing_search_result);
		searchResultListView.setAdapter(searchResultListAdapter);
		searchResultListView.setOnItemClickListener(this);

		connectedDeviceNameTextView = (TextView) view.findViewById(R.id.connected_device_name);
		connectedDeviceStatusTextView = (TextView) view.findViewById(R.id.connected_device_status);
		disconnectDeviceStatusTextView = (TextView) view.findViewById(R.id.disconnect_status);
		
		// Starts disabled; updateView enables it only while the service reports a connected
		// device.
		deviceDisconnectButton = (Button) view.findViewById(R.id.disconnect_device_button);
		Utils.setViewEnable(deviceDisconnectButton, false);
		deviceDisconnectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BTControllerService btControllerService = MediaActivity.getBtControllerService();
				if ((btControllerService != null) && (btControllerService.getConnectedDeviceInfo() != null)) {
					// Disconnects through the service with arguments 255 and 0 and resets the SPP
					// client; onItemClick uses the same pair before switching to another device.
					btControllerService.bluetoothProfileManagement(BluetoothProfile.STATE_DISCONNECTED, 255, 0);
					btControllerService.getSppClient().init();
				}
			}
		});
		
		setActionBarTitle(getTitle());

		connectedDeviceImageView = (ImageView) view.findViewById(R.id.connected_device_state_image);
		return view;
	}

	/**
	 * Makes mHandler the current Bluetooth handler so service messages reach this fragment.
	 * Because startDiscovery toggles, a scan that is already running is cancelled here, not
	 * restarted.
	 */
	@Override
	public void onResume() {
		super.onResume();
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		MediaActivity.setCurrentBtHandler(mHandler);
		if (btControllerService != null) {
			btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
			if (btControllerService.getBTAdapter().isEnabled()) {
				startDiscovery();
			}
			updateView();
		}
	}

	/**
	 * Scanning is stopped when the fragment leaves the foreground, and the label is reset to
	 * match.
	 */
	@Override
	public void onPause() {
		super.onPause();
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if ((btControllerService != null) && btControllerService.getBTAdapter().isDiscovering()) {
			btControllerService.getBTAdapter().cancelDiscovery();
			refreshButton.setText(R.string.search_device);
		}
	}

	protected String getTitle() {
		return mActivityReference.get().getResources().getString(R.string.search_device);
	}

	/**
	 * Three paths: Bluetooth off (ask to enable), a device already connected (disconnect, then
	 * connect after a delay), or nothing connected (connect directly, possibly after dropping
	 * other A2DP devices).
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService != null) {
			if (!btControllerService.getBTAdapter().isEnabled()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				mActivityReference.get().startActivityForResult(enableIntent, 19);
			} else {
				// The position indexes searchResultList directly. When nothing is connected, the
				// null checks below make a tap on the placeholder entry do nothing.
				lastSelectedDeviceName = searchResultList.get(position).getDeviceName();
				lastSelectedDeviceAddress = searchResultList.get(position).getDeviceAddress();				
				if (btControllerService.getConnectedDeviceInfo() != null) {
					// Tapping the device that is already connected only shows a toast and clears
					// the pending selection.
					if (lastSelectedDeviceAddress.equalsIgnoreCase(btControllerService.getConnectedDeviceInfo().getAddress())) {
						//error msg - you selected same device
						Toast.makeText(mActivityReference.get().getApplicationContext(), mActivityReference.get().getString(R.string.connection_same_address), Toast.LENGTH_SHORT).show();
						lastSelectedDeviceName = null;
						lastSelectedDeviceAddress = null;
					} else {
						//Connection Management
						//Disconnect the BT Data service.
						//Connect to selected device.
						refreshButton.setText(R.string.search_device);
						// The old connection is torn down before the new one starts.
						btControllerService.bluetoothProfileManagement(BluetoothProfile.STATE_DISCONNECTED, 255, 0);
						btControllerService.getSppClient().init();
						
						// One 200 ms interval: onFinish runs once after about 200 ms. The
						// selection is checked again because handler message 50 or the failure
						// dialog may clear it in the meantime.
						new CountDownTimer(200, 200) {
							public void onTick(long millisUntilFinished) { }
							public void onFinish() {
								if ((lastSelectedDeviceName != null) && (lastSelectedDeviceAddress != null)) {
									//connect to bluetooth server
									if (btControllerService.getBTAdapter().isDiscovering()) {
										btControllerService.getBTAdapter().cancelDiscovery();
									}
									
									// The target is stored as the last connected device before
									// connecting, so the service and showConnectFailDialog can
									// fall back to it.
									btControllerService.setLastConnectedDeviceAddress(lastSelectedDeviceAddress);
									btControllerService.setLastConnectedDeviceName(lastSelectedDeviceName);
									btControllerService.getSppClient().connect(lastSelectedDeviceName, lastSelectedDeviceAddress);
								}
							}
						}.start();
					}
				} else {
					if ((lastSelectedDeviceName != null) && (lastSelectedDeviceAddress != null)) {
						if ( btControllerService.getBTAdapter().isDiscovering() ) {
							btControllerService.getBTAdapter().cancelDiscovery();
						}
						
						// If the A2DP proxy reports connected devices and the selected one is not
						// among them, each is disconnected and the service's SPP connect timer
						// makes the connection later. Example: audio playing on device A, user
						// taps B, so A is disconnected and startSppConnectTimer runs with B.
						// Otherwise the SPP client connects at once.
						if ((btControllerService.getBluetoothA2dp() != null) && (btControllerService.getBluetoothA2dp().getConnectedDevices().size() > 0) 
								&& !btControllerService.getBluetoothA2dp().getConnectedDevices().contains(btControllerService.getBTAdapter().getRemoteDevice(lastSelectedDeviceAddress))) {
							for(BluetoothDevice device : btControllerService.getBluetoothA2dp().getConnectedDevices()) {
								btControllerService.disconnectUsingBluetoothA2dp(mActivityReference.get(), device);
							}
							btControllerService.startSppConnectTimer(lastSelectedDeviceName, lastSelectedDeviceAddress);
						} else {
							btControllerService.setLastConnectedDeviceAddress(lastSelectedDeviceAddress);
							btControllerService.setLastConnectedDeviceName(lastSelectedDeviceName);
							btControllerService.getSppClient().connect(lastSelectedDeviceName, lastSelectedDeviceAddress);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Unregisters the receiver and hands mHandler to MediaActivity as the last Bluetooth handler,
	 * refreshing the service's handler stack, before the fragment detaches.
	 */
	@Override
	public void onDetach() {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (mReceiver != null) {
			try {
				mActivityReference.get().unregisterReceiver(mReceiver);
				mReceiver = null;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		MediaActivity.setLastBtHandler(mHandler);
		if (btControllerService != null) {
			btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
		}
		
		super.onDetach();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful enable request with code 19 starts a scan.
		if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
			startDiscovery();
		}
	}

	/**
	 * Redraws the connection panel in two base states, connected or not, then applies a connecting
	 * state on top when a connection is in progress and a selection is pending.
	 */
	private void updateView() {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if ((btControllerService != null) && (btControllerService.getConnectedDeviceInfo() != null)) {
			// update search result list
			searchResultListAdapter.setConnecting(false);
			searchResultListAdapter.notifyDataSetChanged();
			searchResultListView.setEnabled(true);
			Utils.setViewEnable(nextButton, true);
			Utils.setViewEnable(prevButton, true);
			Utils.setViewEnable(refreshButton, true);
			
			// update connected Device info	
			connectedDeviceNameTextView.setText(btControllerService.getConnectedDeviceInfo().getName());
			connectedDeviceStatusTextView.setText(getString(R.string.connected));
			Utils.setViewEnable(deviceDisconnectButton, true);
			
			connectedDeviceNameTextView.setVisibility(View.VISIBLE);
			connectedDeviceStatusTextView.setVisibility(View.VISIBLE);
			disconnectDeviceStatusTextView.setVisibility(View.GONE);
			connectedDeviceImageView.setImageResource(getDeviceImageResId(btControllerService.getConnectedDeviceInfo().getName()));
		} else {
			// Without a connection, the name falls back to the service's last connected device
			// name or a default string, although the name view is hidden just below.
			if ((btControllerService != null) && (btControllerService.getLastConnectedDeviceName() != null) 
					&& (btControllerService.getLastConnectedDeviceAddress() != null)) {
				connectedDeviceNameTextView.setText(btControllerService.getLastConnectedDeviceName());
			} else {
				connectedDeviceNameTextView.setText(getResources().getString(R.string.device_name));
			}
			
			searchResultListView.setEnabled(true);
			Utils.setViewEnable(nextButton, true);
			Utils.setViewEnable(prevButton, true);
			Utils.setViewEnable(refreshButton, true);
			// A disconnect panel is shown in place of the name and status, and the generic image
			// is used because null is passed.
			connectedDeviceStatusTextView.setText(R.string.disconnected);
			Utils.setViewEnable(deviceDisconnectButton, false);
			
			connectedDeviceNameTextView.setVisibility(View.GONE);
			connectedDeviceStatusTextView.setVisibility(View.GONE);
			disconnectDeviceStatusTextView.setVisibility(View.VISIBLE);
			connectedDeviceImageView.setImageResource(getDeviceImageResId(null));
		}
		
		// Applied after either branch, so it overrides both. It needs connect state 2, or a
		// connected device whose SPP server is still in its init process, plus a pending
		// selection. It locks the list and navigation buttons and shows the selected name as
		// connecting.
		if ((btControllerService != null) && 
				( (btControllerService.getConnectState() == 2)
				|| (((btControllerService.getConnectedDeviceInfo() != null) && btControllerService.getSppServer().isInitProcess()))) 
				&& (lastSelectedDeviceName != null) && (lastSelectedDeviceAddress != null)) {
			searchResultListAdapter.setConnecting(true);
			searchResultListAdapter.notifyDataSetChanged();
			searchResultListView.setEnabled(false);
			Utils.setViewEnable(nextButton, false);
			Utils.setViewEnable(prevButton, false);
			Utils.setViewEnable(refreshButton, false);
			
			connectedDeviceNameTextView.setText(lastSelectedDeviceName);
			connectedDeviceStatusTextView.setText(getString(R.string.connecting));
			
			connectedDeviceNameTextView.setVisibility(View.VISIBLE);
			connectedDeviceStatusTextView.setVisibility(View.VISIBLE);
			disconnectDeviceStatusTextView.setVisibility(View.GONE);
			connectedDeviceImageView.setImageResource(getDeviceImageResId(lastSelectedDeviceName));
		}
	}

	/**
	 * Rebuilds the list from bonded devices with the name prefix. The currently connected one uses
	 * the four-argument BTDeviceInfo form with true as the last argument.
	 */
	private void updatePairingList() {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		//Get paired device info.
		searchResultList.clear();
		searchResultListAdapter.setConnecting(false);
		// The placeholder has a null address; the loop below and the receiver use that null to
		// find and remove it.
		searchResultList.add(new BTDeviceInfo(getString(R.string.search_list_no_item), null, false, false));
		
		Set<BluetoothDevice> pairedDevices = btControllerService.getBTAdapter().getBondedDevices();
		// With no bonded devices the placeholder stays until discovery finds one. With bonded
		// devices but none matching the prefix, the loop removes the placeholder and the list ends
		// up empty.
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				if ((device.getName() != null) && (device.getName().length() >= 3)) {
					if (device.getName().substring(0, 3).equals("LG ")) {
						if ((btControllerService.getConnectedDeviceInfo() != null) 
								&& (btControllerService.getConnectedDeviceInfo().getAddress()).equalsIgnoreCase(device.getAddress())) {
							searchResultList.add(new BTDeviceInfo(device.getName(), device.getAddress(), true, true));
						} else {
							searchResultList.add(new BTDeviceInfo(device.getName(), device.getAddress(), true));
						}
					}
				}
			}
			for(int i = 0; i < searchResultList.size(); i++) {
				if (searchResultList.get(i).getDeviceAddress() == null) {
					searchResultList.remove(i);
				}
			}
		}
		searchResultListAdapter.notifyDataSetChanged();
	}

	/**
	 * Toggles the scan: it cancels a running scan and labels the button search, or starts a scan
	 * and labels it stop. onResume, onActivityResult and handler messages 51 and 52 all go through
	 * this toggle.
	 */
	private void startDiscovery() {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService.getBTAdapter().isDiscovering()) {
			refreshButton.setText(R.string.search_device);
			btControllerService.getBTAdapter().cancelDiscovery();
		} else {
			refreshButton.setText(R.string.search_stop);
			btControllerService.getBTAdapter().startDiscovery();
		}
	}

	/**
	 * Compares addresses ignoring case and skips the null-address placeholder, returning true on
	 * the first match.
	 */
	private boolean isDuplicateDevice(String listAddress) {
		for (final BTDeviceInfo deviceInfo : searchResultList) {
			if ((deviceInfo.getDeviceAddress() != null)
					&& deviceInfo.getDeviceAddress().equalsIgnoreCase(listAddress)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds a Retry/Cancel dialog for a failed connection. The name shown falls back to the
	 * service's last connected name when either argument is null.
	 */
	public void showConnectFailDialog(final String deviceName, final String deviceAddress) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivityReference.get());
		final BTControllerService btControllerService = MediaActivity.getBtControllerService();
		String connectName = null;
		
		if ((deviceName == null) || (deviceAddress == null)) {
			connectName = btControllerService.getLastConnectedDeviceName();
		} else {
			connectName = deviceName;
		}
		builder.setTitle(getString(R.string.connection_fail_dialog_title))
		.setMessage(getResources().getString(R.string.connection_fail_dialog_message1, connectName) + "\n\n" + getString(R.string.connection_fail_dialog_message2))
		.setCancelable(true)
		.setPositiveButton(R.string.retry,
				new DialogInterface.OnClickListener() {
					// Retry resets the SPP client, shows the list as connecting, and stops any
					// scan before reconnecting. It connects to the given device, storing it as
					// last connected, or to the stored last device when the arguments were null.
					public void onClick(DialogInterface dialog, int id) {
						BTControllerService btControllerService = MediaActivity.getBtControllerService();
						btControllerService.getSppClient().init();
						
						searchResultListAdapter.setConnecting(true);
						searchResultListAdapter.notifyDataSetChanged();
						searchResultListView.setEnabled(false);
						Utils.setViewEnable(nextButton, false);
						
						if ( btControllerService.getBTAdapter().isDiscovering() ) {
							btControllerService.getBTAdapter().cancelDiscovery();
						}
						String connectName = null;
						String connectAddr = null;
						
						if ((deviceName != null) && (deviceAddress != null)) {
							connectName = deviceName;
							connectAddr = deviceAddress;
							btControllerService.setLastConnectedDeviceName(connectName);
							btControllerService.setLastConnectedDeviceAddress(connectAddr);
						} else {
							connectName = btControllerService.getLastConnectedDeviceName();
							connectAddr = btControllerService.getLastConnectedDeviceAddress();
						}
						btControllerService.getSppClient().connect(connectName, connectAddr);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							// Cancel restores the last device name and address from the
							// "last_devicename" and "last_deviceaddress" preferences, clears the
							// pending selection and redraws.
							public void onClick(DialogInterface dialog, int id) {
								BTControllerService btControllerService = MediaActivity.getBtControllerService();
								btControllerService.setLastConnectedDeviceName(mPreferences.getString("last_devicename", null));
								btControllerService.setLastConnectedDeviceAddress(mPreferences.getString("last_deviceaddress", null));
								lastSelectedDeviceName = null;
								lastSelectedDeviceAddress = null;
								updateView();
								dialog.dismiss();
							}
						});
		AlertDialog	dialog = builder.create();
		
		// Whichever button closes the dialog, the activity's device spinner is refreshed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				((MediaActivity)mActivityReference.get()).updateDeviceListSpinnerItems();
				
			}
		});
		
		dialog.show();
		
	}

	/**
	 * Picks a product image by testing whether the name contains any pattern of each ModelInfo
	 * group, in the fixed order below; the first group with a match wins. Example: "ABC LAS551"
	 * matches none of CM9, CM8, OM, CM4, P7, NP or NK but contains "LAS", so it gets the soundbar
	 * image. A null name or no match gets the portable image.
	 */
	private int getDeviceImageResId(String lgxModelName) {
		// -1 means no group has matched yet; each later group is tried only while the value is
		// still -1.
		int connectedDeviceImgResId = -1;
		if (lgxModelName != null) {
			for (String modelName : ModelInfo.MINI_LARGE_2015.mModelNames) {
				if (lgxModelName.contains(modelName)) {
					connectedDeviceImgResId = R.drawable.wiz_product_cm8350; 
				}
			}
			
			if (connectedDeviceImgResId == -1) {
				for (String modelName : ModelInfo.MINI_ONEBODY_2015.mModelNames) {
					if (lgxModelName.contains(modelName)) {
						connectedDeviceImgResId = R.drawable.wiz_product_om9950; 
					}
				}
			}
			
			if (connectedDeviceImgResId == -1) {
				for (String modelName : ModelInfo.MINI_SMALL_2015.mModelNames) {
					if (lgxModelName.contains(modelName)) {
						connectedDeviceImgResId = R.drawable.wiz_product_cm4650; 
					}
				}
			}
			
			if (connectedDeviceImgResId == -1) {
				for (String modelName : ModelInfo.PORTABLE_2015.mModelNames) {
					if (lgxModelName.contains(modelName)) {
						connectedDeviceImgResId = R.drawable.wiz_product_potable; 
					}
				}
			}
			
			if (connectedDeviceImgResId == -1) {
				for (String modelName : ModelInfo.SOUNDBAR_2015.mModelNames) {
					if (lgxModelName.contains(modelName)) {
						connectedDeviceImgResId = R.drawable.wiz_product_soundbar; 
					}
				}
			}
			
			if (connectedDeviceImgResId == -1) {
				for (String modelName : ModelInfo.SOUNDPLATE_2015.mModelNames) {
					if (lgxModelName.contains(modelName)) {
						connectedDeviceImgResId = R.drawable.wiz_product_plate; 
					}
				} 
			}
		}

		if (connectedDeviceImgResId == -1) {
			connectedDeviceImgResId = R.drawable.wiz_product_potable;
		}

		return connectedDeviceImgResId;	
	}
	
	/**
	 * Substring patterns per product family. Their order of declaration has no effect;
	 * getDeviceImageResId fixes the order in which groups are tested.
	 */
	public enum ModelInfo {
		SOUNDBAR_2015(new String[] { "LAS" }),
		SOUNDPLATE_2015(new String[] { "LAP" }),
		MINI_LARGE_2015(new String[] { "CM9", "CM8" }),
		MINI_SMALL_2015(new String[] { "CM4" }),
		MINI_ONEBODY_2015(new String[] { "OM" }),
		PORTABLE_2015(new String[] { "P7", "Music Flow P7", "NP", "NK" });
		
		public String[] mModelNames;
		
		ModelInfo(String[] modelName) {
			mModelNames = modelName;
		}
	}

	/**
	 * Receives service messages after onResume registers it. Each handled code does its local
	 * update and then forwards the message with sendBtMessageToActivity. A NullPointerException in
	 * any branch is printed and swallowed, so that message is dropped instead of propagating.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {
				// Message 75 only redraws the panel.
				case 75:
					updateView();
					sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
					break;
					
				// Message 50 clears the pending selection, so a pending delayed connect skips its
				// work and updateView stops showing connecting.
				case 50:
					lastSelectedDeviceName = null;
					lastSelectedDeviceAddress = null;
					refreshButton.setText(R.string.search_device);
					sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
					break;
					
				// Message 51 toggles the scan and redraws.
				case 51:				
					startDiscovery();
					updateView();
					sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
					break;
					
				case 53:
					updateView();
					sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
					break;
					
				// Message 52 toggles the scan, re-enables the list and closes the activity's
				// loading dialog, without calling updateView.
				case 52:
					startDiscovery();
					searchResultListView.setEnabled(true);
					((MediaActivity)mActivityReference.get()).closeLoadingDialog();
					
					sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
					break;
					
				// Unhandled codes go to the activity through both forwarding methods.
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
}
