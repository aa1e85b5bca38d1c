/*
 * Builds the rows of a navigation drawer list from a flat list of drawer items, choosing among a
 * device-control top header, an embedded expandable function list, a spacer, a section title and
 * plain icon-and-title rows. The top header wires its power, connect and TWS setting buttons and a
 * device spinner to the Bluetooth controller service taken from MediaActivity at build time and
 * again at click time. The connect button and the spinner both write the last user-chosen device
 * name and address into shared fields, which callers read or clear through the accessors at the
 * end. View tags tell header layouts apart from plain item layouts, so a recycled view is reused
 * only when its tag matches the kind of row being built.
 */
package com.lge.media.lgbluetoothremote2015.navigationdrawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTDeviceInfo;
import com.lge.media.lgbluetoothremote2015.device.tws.TwsConnectActivity;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide adapting for drawer menu
 */
public class NavigationDrawerAdapter extends BaseAdapter {

    /**
     * Reset to false each time the top header's spinner is rebuilt; the first selection callback
     * after that only sets it to true, so only later selections act.
     */
    private boolean mInitSpinnerView = false;

    /**
     * The flat row list; its size is the row count and each position indexes into it, with
     * position 0 built as the top header when that item is a header.
     */
    private ArrayList<NavigationDrawerItem> mDrawerItems;
    /**
     * Groups and per-group children handed to the expandable function adapter; onChildClick
     * indexes mContentList by group and child position to read the function type.
     */
    private List<NavigationDrawerItem> mHeaderList;
    private List<List<NavigationDrawerItem>> mContentList;

    private Context mContext;
    private NavigationDrawerFragment mFragment;

    /**
     * Backs the device spinner; the selection listener never connects for entry 0, so selectable
     * devices start at index 1.
     */
    private List<BTDeviceInfo> mDeviceList;

    /**
     * Tags for header views; plain item rows are inflated with no tag, which is how getView tells
     * a reusable item row from a header.
     */
    private static final String NAVIGATION_DUMMY_TAG = "navigation_dummy";
    private static final String NAVIGATION_EXPANDABLE_TAG = "navigation_expandable_tag";
    private static final String NAVIGATION_TOP_HEADER_TAG = "navigation_top_header_tag";
    private Spinner mDeviceListSpinner; // device list spinner
    private DeviceListSpinnerAdapter mDeviceListSpinnerAdapter;
    /**
     * Name and address of the device the user last chose, written by the connect button and the
     * spinner and handed to each new spinner adapter; both null means no pending choice.
     */
    private String mLastSelectedDeviceName;
    private String mLastSelectedDeviceAddress;

    /**
     * Keeps the given list references as they are, so later changes the caller makes to them show
     * up in the rows this adapter builds.
     */
    public NavigationDrawerAdapter(Context context, ArrayList<NavigationDrawerItem> drawerItems,
                                   List<NavigationDrawerItem> headerList,
                                   List<List<NavigationDrawerItem>> contentList,
                                   List<BTDeviceInfo> deviceList,
                                   NavigationDrawerFragment navigationDrawerFragment) {
        this.mContext = context;
        this.mDrawerItems = drawerItems;
        this.mHeaderList = headerList;
        this.mContentList = contentList;
        this.mDeviceList = deviceList;
        this.mFragment = navigationDrawerFragment;
    }

    @Override
    public int getCount() {
        return mDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Header items go to getHeaderView; other items reuse convertView only when it exists and
     * carries no tag, because every header view and every section-title view has a tag. For
     * example, a recycled section title tagged with a HeaderViewHolder is not reused here and a
     * fresh item layout is inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (mDrawerItems.get(position).isHeader()) {
            // Header
        	view = getHeaderView(position, convertView, parent);
        } else {
            // normal menu
            if (convertView == null || convertView.getTag() != null) {
                view = ((LayoutInflater) this.mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.item_navigation_drawer_list, null);
            } else {
            	view = convertView;
            }

            ImageView icon = (ImageView) view.findViewById(R.id.navi_item_icon);
            TextView title = (TextView) view.findViewById(R.id.navi_item_title);
            // Icon and title are set on every call because a reused row still shows the previous
            // item's values.
            icon.setImageResource(mDrawerItems.get(position).getIcon());
            title.setText(mDrawerItems.get(position).getTitle());
        }

        return view;
    }

    /**
     * To get a header view for navigation drawer item
     * @param position
     * @param convertView
     * @param parent
     * @return view
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
    	// Chooses the header kind by position first and then by a case-insensitive match of the
    	// item title against the external-input and dummy strings; any other header becomes a
    	// section title.
    	View view;
		// May be null; each click handler fetches the service again so it acts on the service
		// present at click time rather than at build time.
		final BTControllerService btControllerService = MediaActivity.getBtControllerService();
		
    	// The top header never reuses convertView, so every call creates a new spinner, spinner
    	// adapter and listeners, and the spinner fields always point at the latest ones.
    	if (position == 0) { // For top header view
    		view = LayoutInflater.from(this.mContext)
                    .inflate(R.layout.header_navigation_drawer, parent, false);
            Button power;
            Button connect;
            Button twsSetting;
            power = (Button)view.findViewById(R.id.navigation_drawer_device_poweroff);
            connect = (Button)view.findViewById(R.id.navigation_drawer_device_connect);
            twsSetting = (Button)view.findViewById(R.id.navigation_drawer_device_tws_setting);
            
			SharedPreferences pref = mContext.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
        	String deviceName = pref.getString("last_devicename", null);
        	String deviceAddr = pref.getString("last_deviceaddress", null);
        	// When the fragment's device list is empty, one entry is added from the saved last
        	// device so the spinner has something to show; with no saved address the entry has
        	// null name and address and a false flag.
        	if (mFragment.getBtDeviceList().size() == 0) {
        		if (deviceAddr != null)
        			mFragment.getBtDeviceList().add(new BTDeviceInfo(deviceName, deviceAddr, true));
        		else
        			mFragment.getBtDeviceList().add(new BTDeviceInfo(null, null, false));
        	}

            // button enabling/disabling
            if(btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
                // power off is not supported state
                // when SPP disconnected
                Utils.setViewEnable(power, false);
                twsSetting.setVisibility(View.INVISIBLE);
                connect.setBackgroundResource(R.drawable.global_drawer_link);

                if (btControllerService != null && btControllerService.getConnectState() == 2) {
                	// Connect button is disabled during SPP connecting
                    Utils.setViewEnable(connect, false);
                } else {
                    Utils.setViewEnable(connect, true);
                }
            } else {
            	// For initialize on/off
                if (btControllerService.getSppServer().isInitProcess()) {
                    // If status is init state, button disabling
                    Utils.setViewEnable(connect, false);
                } else {
                    // Only once the SPP server's init process is over does the connect button
                    // switch to the unlink image and the TWS and power buttons follow the
                    // connected device's features.
                    Utils.setViewEnable(connect, true);
                    connect.setBackgroundResource(R.drawable.global_drawer_unlink);
                    
					// Feature flag 5 of the connected device decides whether the TWS setting
					// button appears; its selected state mirrors whether a secondary device name
					// is known.
					if (btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(5)) {
						twsSetting.setVisibility(View.VISIBLE);
						Utils.setViewEnable(twsSetting, true);
						twsSetting.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Requires mContext to be an Activity; request code 18 keeps this
								// result apart from the Bluetooth-enable requests below, which use
								// 19 and 21.
								Intent intent = new Intent(mContext, TwsConnectActivity.class);
								((Activity)mContext).startActivityForResult(intent, 18);
							}
						});
						
						if (btControllerService.getConnectedDeviceInfo().getTwsSecondaryDeviceName() == null) {
							twsSetting.setSelected(false);
						} else {
							twsSetting.setSelected(true);
						}
					} else {
						twsSetting.setVisibility(View.INVISIBLE);
						twsSetting.setSelected(false);
					}

                    // A power click listener is attached only when the connected device reports
                    // power-off support; otherwise the button is disabled and keeps whatever
                    // listener it had.
                    if (btControllerService.getConnectedDeviceInfo().isSupportPowerOff()) {
                        Utils.setViewEnable(power, true);
                        power.setOnClickListener(new View.OnClickListener() {
                			@Override
                			public void onClick(View v) {
                				showPowerOffDialog();
                			}
                        });
                    } else {
                        Utils.setViewEnable(power, false);
                    }
                }
            }

            // This check runs after the block above and overrides its connect-button enabling: the
            // button ends enabled whenever a device is connected or a last-connected name and
            // address are both known, and disabled otherwise. For example, with a device connected
            // during the init process, the button disabled above is enabled again here.
            if(btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                Utils.setViewEnable(connect, true);
            } else if(btControllerService != null && btControllerService.getLastConnectedDeviceAddress() != null
            								&& btControllerService.getLastConnectedDeviceName() != null) {
            	Utils.setViewEnable(connect, true);
            } else {
                Utils.setViewEnable(connect, false);
            }
            // At click time the handler takes one of three paths: Bluetooth off asks the user to
            // enable it with request code 19, no connected device reconnects to the last device
            // unless the connect state is 2, and a connected device is disconnected.
            connect.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				BTControllerService btControllerService = MediaActivity.getBtControllerService();
    				if (btControllerService != null) {
    					if (!btControllerService.getBTAdapter().isEnabled()) {
    						//BT turns on
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    						((Activity) mContext).startActivityForResult(enableBtIntent, 19);
    					} else if (btControllerService.getConnectedDeviceInfo() == null) {
    						//connection
    						if (btControllerService.getConnectState() != 2) {
    							if (btControllerService.getLastConnectedDeviceAddress() != null && btControllerService.getLastConnectedDeviceName() != null) {
    								// Any running discovery is cancelled before a new connection
    								// is started.
    								if (btControllerService.getBTAdapter().isDiscovering()) {
    									btControllerService.getBTAdapter().cancelDiscovery();
    								}
    								// The reconnect target is recorded as the user's selection so
    								// the accessors report it.
    								mLastSelectedDeviceName = btControllerService.getLastConnectedDeviceName();
    								mLastSelectedDeviceAddress = btControllerService.getLastConnectedDeviceAddress();
    								// If A2DP has connected devices and the target is not among
    								// them, each of them is disconnected and the SPP connect timer
    								// is started instead of connecting at once. For example, with
    								// device A on A2DP and last device B, A is disconnected and
    								// the timer is started for B; with no A2DP devices, SPP
    								// connects to B directly.
    								if (btControllerService.getBluetoothA2dp() != null && btControllerService.getBluetoothA2dp().getConnectedDevices().size() > 0 &&
    										!btControllerService.getBluetoothA2dp().getConnectedDevices().contains(btControllerService.getBTAdapter().getRemoteDevice(mLastSelectedDeviceAddress))) {
    									// A2DP disconnect all
    									for (BluetoothDevice bluetoothDevice : btControllerService.getBluetoothA2dp().getConnectedDevices()) {
    										btControllerService.disconnectUsingBluetoothA2dp(mContext, bluetoothDevice);
    									}

    									btControllerService.startSppConnectTimer(btControllerService.getLastConnectedDeviceName(), btControllerService.getLastConnectedDeviceAddress());
    								} else {
    									btControllerService.getSppClient().connect(btControllerService.getLastConnectedDeviceName(), btControllerService.getLastConnectedDeviceAddress());
    								}
    							}
    						}
    					} else {
    						//disconnection
    						// playing stop
    						MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
							// Local playback is paused only when the device's current function
							// major type is 7 and the player is playing.
							if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 7
									&& mediaPlayService != null && mediaPlayService.isPlaying()) {
								mediaPlayService.pause();
							}

    						// Disconnection is the same pair of calls used by the power-off dialog
    						// and the spinner's device switch: profile management with these
    						// arguments, then SPP client init.
    						btControllerService.bluetoothProfileManagement(0, 255, 0);
    						btControllerService.getSppClient().init();
    					}
    				}
    			}
    		});
            
            // The adapter receives the current last-selected name and address, so a rebuilt header
            // carries the pending choice forward.
            mDeviceListSpinner = (Spinner)view.findViewById(R.id.navigation_drawer_device_list_spinner);
            mDeviceListSpinnerAdapter = new DeviceListSpinnerAdapter(mContext,
                    R.layout.item_devices_spinner_list,
                    mDeviceList,
                    mFragment,
                    mLastSelectedDeviceName,
                    mLastSelectedDeviceAddress);
            mDeviceListSpinner.setAdapter(mDeviceListSpinnerAdapter);
            // Attaching the listener right after setAdapter can trigger a selection callback for
            // the initial item; clearing the flag makes that first callback a no-op.
            mInitSpinnerView = false;
            mDeviceListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // In order to prevent event for initial view
                    if (mInitSpinnerView) {
                        // In order to prevent double calling
                        if (mDeviceListSpinner.getTag() == null || ((Integer)mDeviceListSpinner.getTag()) != position) {
                            mDeviceListSpinner.setTag(position);
                            BTControllerService btControllerService = MediaActivity.getBtControllerService();
                            // Entry 0 and a missing service never start a connection.
                            if (position != 0 && btControllerService != null) {
                                mLastSelectedDeviceName = mDeviceList.get(position).getDeviceName();
                                mLastSelectedDeviceAddress = mDeviceList.get(position).getDeviceAddress();
                                // check bluetooth status
                                if (!btControllerService.getBTAdapter().isEnabled()) {
                                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    ((Activity) mContext).startActivityForResult(enableBtIntent, 21);
                                } else {
                                    if (btControllerService.getConnectedDeviceInfo() != null) {
                                        // Choosing the already connected address shows a toast and
                                        // clears the pending choice, so nothing is reconnected.
                                        if (mLastSelectedDeviceAddress.equalsIgnoreCase(btControllerService.getConnectedDeviceInfo().getAddress())) {
                                            // same address, do nothing
                                            Toast.makeText(mContext, mContext.getString(R.string.connection_same_address), Toast.LENGTH_SHORT).show();
                                            mLastSelectedDeviceName = null;
                                            mLastSelectedDeviceAddress = null;
                                        } else {
                                            // need to disconnect spp and connect newly selected device
                                            if (MediaActivity.isNeedLocalPlay() && MediaActivity.getMediaPlayService() != null) {
                                                MediaActivity.getMediaPlayService().pause();
                                            }
                                            btControllerService.bluetoothProfileManagement(0, 255, 0);
                                            btControllerService.getSppClient().init();
                                            if (mLastSelectedDeviceName != null && mLastSelectedDeviceAddress != null) {
                                                btControllerService.startSppConnectTimer(mLastSelectedDeviceName, mLastSelectedDeviceAddress);
                                            }
                                        }
                                    } else {
                                        // newly connect device
                                        if (mLastSelectedDeviceName != null && mLastSelectedDeviceAddress != null) {
                                            // Same A2DP rule as the connect button, except that
                                            // local playback is paused before the other devices
                                            // are disconnected.
                                            if (btControllerService.getBluetoothA2dp() != null && btControllerService.getBluetoothA2dp().getConnectedDevices().size() > 0 &&
                                                    !btControllerService.getBluetoothA2dp().getConnectedDevices().contains(btControllerService.getBTAdapter().getRemoteDevice(mLastSelectedDeviceAddress))) {
                                                // A2DP disconnect all
                                                if (MediaActivity.isNeedLocalPlay() && MediaActivity.getMediaPlayService() != null) {
                                                    MediaActivity.getMediaPlayService().pause();
                                                }
                                                for (BluetoothDevice bluetoothDevice: btControllerService.getBluetoothA2dp().getConnectedDevices()) {
                                                    btControllerService.disconnectUsingBluetoothA2dp(mContext, bluetoothDevice);
                                                }
                                                btControllerService.startSppConnectTimer(mLastSelectedDeviceName, mLastSelectedDeviceAddress);
                                            } else {
                                                if (btControllerService.getBTAdapter().isDiscovering()) {
                                                    btControllerService.getBTAdapter().cancelDiscovery();
                                                }
                                                // On the direct path the choice is stored as the
                                                // service's last connected device before connecting,
                                                // so the connect button can reconnect to it later.
                                                btControllerService.setLastConnectedDeviceName(mLastSelectedDeviceName);
                                                btControllerService.setLastConnectedDeviceAddress(mLastSelectedDeviceAddress);
                                                btControllerService.getSppClient().connect(mLastSelectedDeviceName, mLastSelectedDeviceAddress);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // First callback after a rebuild: only arms the flag.
                        mInitSpinnerView = true;
                    }
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
            });

			// The string tag keeps getView and the section-title branch from reusing this view as
			// one of their rows.
			view.setTag(NAVIGATION_TOP_HEADER_TAG);
    	} else {
    		// The external-input header becomes an embedded expandable list whose height is sized
    		// by hand to fit inside the drawer list.
    		if (mDrawerItems.get(position).getTitle().equalsIgnoreCase(mContext.getString(R.string.navigation_external_input))) {
	    		view = LayoutInflater.from(this.mContext)
	                    .inflate(R.layout.header_expandable_list, parent, false);

	    		FloatingGroupExpandableListView floatingGroupExpandableListView =
	    				(FloatingGroupExpandableListView) view.findViewById(R.id.function_list);

                NavigationDrawerExpandableAdapter longListViewAdapter = new NavigationDrawerExpandableAdapter(
	                mContext, mHeaderList, mContentList, mFragment);

	    		// The floating-group list is given the function adapter wrapped in
	    		// WrapperExpandableListAdapter rather than the adapter itself.
	    		WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(longListViewAdapter);
	    		floatingGroupExpandableListView.setAdapter(wrapperAdapter);
                // Group -1 matches no group, so the height covers the groups as they are now, with
                // no toggle applied.
                setExpandableListViewHeight(floatingGroupExpandableListView, -1);

                floatingGroupExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                            long id) {
                        // The listener runs before the list toggles the group; returning false
                        // lets the default expand or collapse go ahead, and the height is computed
                        // as if that group had already flipped.
                        setExpandableListViewHeight(parent, groupPosition);
                        return false;
                    }
                });

	    		floatingGroupExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
						BTControllerService btControllerService = MediaActivity.getBtControllerService();
						// A function is selected only when a device is connected and neither TWS,
						// recording nor file copying is on; while mix is on, only items of type 5
						// are blocked.
						if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null
								&& !btControllerService.getConnectedDeviceInfo().isTwsOn()
								&& !btControllerService.getConnectedDeviceInfo().isRecording()
								&& !btControllerService.getConnectedDeviceInfo().isFileCopying()
								&& !(btControllerService.getConnectedDeviceInfo().isMixOn() && mContentList.get(groupPosition).get(childPosition).getType() == 5)) {
							mFragment.selectNavigationDeviceFuncType(mContentList.get(groupPosition).get(childPosition).getType());
						}
						return false;
					}
				});
	    		// default collapse
	    		floatingGroupExpandableListView.collapseGroup(0);
	    		
	    		view.setTag(NAVIGATION_EXPANDABLE_TAG);
    		} else if (mDrawerItems.get(position).getTitle().equalsIgnoreCase(mContext.getString(R.string.navigation_dummy))) {
	    		view = LayoutInflater.from(this.mContext)
	                    .inflate(R.layout.header_navigation_dummy, parent, false);

	    		// The spacer row gets a tag so it is never reused as another row kind.
	    		view.setTag(NAVIGATION_DUMMY_TAG);
	    		view.setOnClickListener(null);
    		} else {
    			// Section titles use a holder: convertView is reused only when it is tagged with a
    			// HeaderViewHolder, and anything else, including string-tagged header views, gets
    			// a fresh layout.
    			if (convertView == null) {
                    view = LayoutInflater.from(this.mContext).inflate(
                            R.layout.header_navigation_sticky_header_list, parent, false);
                    final HeaderViewHolder holder = new HeaderViewHolder();
                    holder.text = (TextView) view.findViewById(android.R.id.text1);
                    view.setTag(holder);
                } else {
                    if (convertView.getTag() != null && convertView.getTag() instanceof HeaderViewHolder) {
                    	view = convertView;
                    } else {
                    	view = LayoutInflater.from(this.mContext)
                                .inflate(R.layout.header_navigation_sticky_header_list, parent, false);
                    	final HeaderViewHolder holder = new HeaderViewHolder();
                        holder.text = (TextView) view.findViewById(android.R.id.text1);
                        view.setTag(holder);
                    }
                }

                final HeaderViewHolder holder = (HeaderViewHolder)view.getTag();
                holder.text.setText(mDrawerItems.get(position).getTitle());

                // Passing null still makes the row clickable, so a tap on a section title is taken
                // by the row and triggers no action.
                view.setOnClickListener(null);
    		}
    	}
    	
    	return view;
    }
    
	/**
	 * Caches the title view; being set as a tag, it also marks a view as a reusable section title.
	 */
	class HeaderViewHolder {
	    TextView text;
	}

	/**
	 * Asks for confirmation before powering off; OK sends message (0, 10, 0) and then runs the
	 * same profile-management and SPP-init teardown as a disconnect, and Cancel only dismisses.
	 */
	private void showPowerOffDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.power_off))
            .setMessage(mContext.getString(R.string.power_off_content))
            .setCancelable(true)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // send power off packet
                    BTControllerService btControllerService = MediaActivity.getBtControllerService();
                    // Fetched when OK is pressed, after the dialog was opened.
                    btControllerService.SendMessage(0, 10, 0);
		    		btControllerService.bluetoothProfileManagement(0, 255, 0);
		    		btControllerService.getSppClient().init();
                    dialog.dismiss();
                }}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                         dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
	}

    /**
     * Sets the list's height to the sum of its measured group and visible child rows so the nested
     * list shows every row without scrolling itself; group is the group about to toggle, or -1 for
     * none.
     */
    private void setExpandableListViewHeight(ExpandableListView view, int group) {

        ExpandableListAdapter listAdapter = view.getExpandableListAdapter();
        if (listAdapter == null) {
            return;
        }

        // UNSPECIFIED mode carries the current width as a size but places no limit on the measured
        // width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View mView = null;
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            // The previous group view is passed back as convertView so the adapter can reuse it
            // while measuring.
            mView = listAdapter.getGroupView(i, false, mView, view);
            // First group view gets wrap-content layout params
            if (i == 0) {
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				mView.setLayoutParams(params);
            }
            mView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += mView.getMeasuredHeight();
            // Children are counted for groups that will be expanded after the pending toggle:
            // expanded and not toggling, or collapsed and toggling. For example, clicking
            // collapsed group 1 counts its children, while clicking expanded group 0 drops them.
            if ((view.isGroupExpanded(i) && i != group)
                    || (!view.isGroupExpanded(i) && i == group)) {
                View cView = null;
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    cView = listAdapter.getChildView(i, j, false, cView, view);
                    // set content view height to zero
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(desiredWidth, 0);
					cView.setLayoutParams(params);

					cView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    totalHeight += cView.getMeasuredHeight();
                }
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Height of drawer dummy group in pixels
        int dummyHeight = (int)(39* metrics.density);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Because the click callback runs before the toggle, an already expanded group is about to
        // collapse and keeps the full total; otherwise the spacer height is taken off. For
        // example, a total of 600 px at density 2.0 for a collapsed group about to expand gives
        // 522 px.
        if (group == -1 || view.isGroupExpanded(group)) {
            params.height = totalHeight;
        } else {
            params.height = (totalHeight - dummyHeight);
        }

        view.setLayoutParams(params);
        view.requestLayout();
    }

    /**
     * Returns the spinner from the latest top-header build, or null before the first one.
     */
    public Spinner getDeviceListSpinner() {
        return mDeviceListSpinner;
    }

    public DeviceListSpinnerAdapter getDeviceListSpinnerAdapter() {
        return mDeviceListSpinnerAdapter;
    }

    public String getLastSelectedDeviceName() {
        return mLastSelectedDeviceName;
    }

    public String getLastSelectedDeviceAddress() {
        return mLastSelectedDeviceAddress;
    }

    /**
     * Drops the pending choice; the next spinner adapter built will receive nulls.
     */
    public void clearLastSelectedDevice() {
        mLastSelectedDeviceName = null;
        mLastSelectedDeviceAddress = null;
    }
}
