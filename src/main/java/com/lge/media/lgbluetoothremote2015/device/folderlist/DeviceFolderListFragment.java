/*
 * Shows the folder list of the connected device's current function and fills it page by page
 * through the Bluetooth controller service. onResume registers mHandler and then calls updateView,
 * or posts message 51 to itself when no device info exists. updateView and mainAppCommand copy the
 * folder entries the device info already holds into mFolderList, which the adapter shares, and
 * then call requestFolderList to ask for the next page while fewer folders are saved than the
 * total. The device info's receiving flag is set on each request, so overlapping page requests are
 * refused. Replies reach mHandler, which re-renders on state changes, resumes loading after the
 * app-connect reply (77) and forwards other messages to the activity.
 */
package com.lge.media.lgbluetoothremote2015.device.folderlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.SubActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.filelist.DeviceFileListActivity;
import com.lge.media.lgbluetoothremote2015.device.filelist.DeviceFileListActivityLandscape;

import java.util.ArrayList;
import java.util.List;

public class DeviceFolderListFragment extends MediaFragment implements AdapterView.OnItemClickListener {

	public static final String TAG = "DeviceFolderListFragment";

	private ListView mFolderListView;
	private TextView mNoFileTextView;
	private DeviceFolderListAdapter mAdapter = null;
	/**
	 * Function major type the cached list belongs to, starting at 16; when the device reports a
	 * different current type, the list is dropped and the receiving flag is reset so loading
	 * restarts for the new function.
	 */
	private byte mCurrentFunction = 16;
	private List<DeviceFolderInfo> mFolderList = new ArrayList<>();

	public static DeviceFolderListFragment newInstance() {
		return new DeviceFolderListFragment();

	}

	public DeviceFolderListFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		BTControllerService service = MediaActivity.getBtControllerService();
		// Sections are reported only under a SubActivity, mapping major types 16, 64 and 65 to
		// sections 1, 4 and 5; other types, or no device info, report nothing.
		if (activity instanceof SubActivity) {
			if (service != null && service.getConnectedDeviceInfo() != null) {
				switch (service.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
					case 16:
						((MediaActivity) getActivity()).onSectionAttached(1);
						break;
					case 64:
						((MediaActivity) getActivity()).onSectionAttached(4);
						break;
					case 65:
						((MediaActivity) getActivity()).onSectionAttached(5);
						break;
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView;
		rootView = inflater.inflate(R.layout.fragment_media_list, container, false);
		// The adapter wraps mFolderList itself, so rows change only by editing that list and then
		// calling notifyDataSetChanged.
		mAdapter = new DeviceFolderListAdapter(getActivity(), mFolderList);
		mFolderListView = (ListView) rootView.findViewById(android.R.id.list);
		mFolderListView.setAdapter(mAdapter);
		mFolderListView.setOnItemClickListener(this);
		mFolderListView.setFastScrollEnabled(true);
		mNoFileTextView = (TextView) rootView.findViewById(R.id.empty_file_list_view);
		return rootView;

	}

	@Override
	public void onResume() {
		super.onResume();
		BTControllerService service = MediaActivity.getBtControllerService();
		// mHandler is installed as the current handler before any request is sent, so the replies
		// to updateView's page request arrive here.
		MediaActivity.setCurrentBtHandler(mHandler);
		if (service != null) {
			service.setHandlerStack(MediaActivity.getBtHandlerStack());
			if (service.getConnectedDeviceInfo() != null) {
				updateView();
			} else {
				// With a service but no device info, message 51 goes through this fragment's own
				// handler, which may navigate home and then forwards it to the activity.
				Message msg = mHandler.obtainMessage(51);
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		((MediaActivity) getActivity()).closeLoadingDialog();
	}

	@Override
	public void onDetach() {
		BTControllerService service = MediaActivity.getBtControllerService();
		// On detach, mHandler becomes the last handler, and if fewer folders are saved than the
		// device's total, command 21 with 15 is sent for the current function.
		MediaActivity.setLastBtHandler(mHandler);
		if (service != null) {
			service.setHandlerStack(MediaActivity.getBtHandlerStack());
			if (service.getConnectedDeviceInfo() != null) {
				if (service.getConnectedDeviceInfo().getSavedFolderCount() < service.getConnectedDeviceInfo().getTotalFolderNum())
					service.SendMessage(service.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 21, 15);
			}
		}

		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BTControllerService service = MediaActivity.getBtControllerService();
		ActionBar actionBar = getActionBar();
		if (actionBar != null && service != null
				&& service.getConnectedDeviceInfo() != null) {
			actionBar.setTitle(service.getConnectedDeviceInfo()
					.getCurrentFunctionName());
			if (actionBar.isShowing() == false) {
				actionBar.show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	                        long id) {
		BTControllerService service = MediaActivity.getBtControllerService();
		if (service == null || service.getConnectedDeviceInfo() == null)
			return;

		Intent intent;
		// The file list screen matches the host's orientation variant, and the extra marks
		// launches from either folder list activity.
		if (getActivity() instanceof DeviceFolderListActivityLandscape) {
			intent = new Intent(getActivity(), DeviceFileListActivityLandscape.class);
		} else {
			intent = new Intent(getActivity(), DeviceFileListActivity.class);
		}
		if (getActivity() instanceof DeviceFolderListActivity || getActivity() instanceof DeviceFolderListActivityLandscape)
			intent.putExtra("is_from_device_folder_activity_key", true);
		// The chosen folder travels through the device info's selected index, not the intent; the
		// activity starts the screen with request code 14, which onActivityResult checks.
		service.getConnectedDeviceInfo().setSelectedFolderIndex(position);

		getActivity().startActivityForResult(intent, 14);
	}

	private void requestFolderList() {
		BTControllerService service = MediaActivity.getBtControllerService();

		if (service.getConnectedDeviceInfo() == null)
			return;
		// Pages are requested only when storage is loadable and no request is already pending.
		if (!checkFilelistLoadEnable(service.getConnectedDeviceInfo().getCurrentFunctionMajorType()))
			return;
		if (service.getConnectedDeviceInfo().isReceivingFileList() == true)
			return;

		// The saved count is the start index of the next page. For example, with 300 folders saved
		// and a total of 500, the parameter bytes are 2, 1, 44, because 300 is 0x012C. With 0
		// saved, the first page is always requested, even when the total is known.
		int currentListCount = service.getConnectedDeviceInfo().getSavedFolderCount();
		if (currentListCount != 0 && service.getConnectedDeviceInfo().getTotalFolderNum() != -1
				&& currentListCount >= service.getConnectedDeviceInfo().getTotalFolderNum())
			return;

		// The flag is raised before sending, so later calls return early until updateView or
		// mainAppCommand clears it: on a function change, when all folders are saved, or when the
		// empty view is shown.
		service.getConnectedDeviceInfo().setReceivingFileList(true);
		// start index of the requested folder page, big-endian
		byte[] param = {
				2,
				(byte) (currentListCount >> 8),
				(byte) (currentListCount & 0xFF)
		};
		service.SendMessage(service.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
				21,
				3, param);
	}

	/**
	 * True only when the storage state for majorType is 2 or 4; false without a service or device
	 * info.
	 */
	private boolean checkFilelistLoadEnable(byte majorType) {
		BTControllerService service = MediaActivity.getBtControllerService();
		boolean retval = false;
		if (service == null || service.getConnectedDeviceInfo() == null)
			return false;
		if ((service.getConnectedDeviceInfo().getStorageState(majorType) == 2 || service
				.getConnectedDeviceInfo().getStorageState(majorType) == 4))
			retval = true;
		return retval;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BTControllerService service = MediaActivity.getBtControllerService();
		switch (requestCode) {
			case 14:
				if (service == null || service.getConnectedDeviceInfo() == null)
					return;
				// After the file list screen returns, the list is emptied if the storage is no
				// longer loadable.
				if (!checkFilelistLoadEnable(service.getConnectedDeviceInfo().getCurrentFunctionMajorType())) {
					mFolderList.clear();
					mAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

	/**
	 * Runs once the app-connect reply confirms main-app status. It does the same resync as
	 * updateView's main-app branch, but without the completion check or the empty-view handling.
	 */
	public void mainAppCommand() {
		BTControllerService service = MediaActivity.getBtControllerService();
		if (service == null || service.getConnectedDeviceInfo() == null)
			return;
		if (mCurrentFunction != service.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
			mCurrentFunction = service.getConnectedDeviceInfo().getCurrentFunctionMajorType();
			mFolderList.clear();
			service.getConnectedDeviceInfo().setReceivingFileList(false);
		}
		// Only entries from index mFolderList.size() upward are appended. For example, with 100
		// rows shown and 200 entries held, entries 100 to 199 are added, so pages already copied
		// are not duplicated.
		for (int i = mFolderList.size(); i < service.getConnectedDeviceInfo().folderInfoListSize(); i++) {
			mFolderList.add(service.getConnectedDeviceInfo().getFolderInfo(i));
		}
		mAdapter.notifyDataSetChanged();
		requestFolderList();
	}

	public void updateView() {
		BTControllerService service = MediaActivity.getBtControllerService();
		if (service == null || service.getConnectedDeviceInfo() == null) {
			if (getActivity() != null && !(getActivity() instanceof MainActivity)) {
				((MediaActivity) getActivity()).goToNaviHome();
			}
			return;
		}

		// When the app is not the main app, the list is cleared and app-connect info is requested;
		// mIsNeedMainAppCommand makes the 77 reply call mainAppCommand, or go home if the app is
		// still not the main app.
		if (service.getConnectedDeviceInfo().isMainApp()) {
			if (mCurrentFunction != service.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
				mCurrentFunction = service.getConnectedDeviceInfo().getCurrentFunctionMajorType();
				mFolderList.clear();
				service.getConnectedDeviceInfo().setReceivingFileList(false);
			}
			for (int i = mFolderList.size(); i < service.getConnectedDeviceInfo().folderInfoListSize(); i++) {
				mFolderList.add(service.getConnectedDeviceInfo().getFolderInfo(i));
			}
			mAdapter.notifyDataSetChanged();

			// A total of -1 counts as unknown, so loading continues until the total is known and
			// reached.
			if (service.getConnectedDeviceInfo().getTotalFolderNum() != -1
					&& service.getConnectedDeviceInfo().getSavedFolderCount() >= service.getConnectedDeviceInfo().getTotalFolderNum())
				service.getConnectedDeviceInfo().setReceivingFileList(false);
			else
				requestFolderList();

			// The empty view shows when the storage state is 0, or when storage is loadable but
			// the total is below 1, which covers both 0 and the unknown value -1.
			if (service.getConnectedDeviceInfo().getStorageState(service.getConnectedDeviceInfo().getCurrentFunctionMajorType()) == 0
					|| (checkFilelistLoadEnable(service.getConnectedDeviceInfo().getCurrentFunctionMajorType())
					&& service.getConnectedDeviceInfo().getTotalFolderNum() < 1)) {
				mFolderListView.setVisibility(View.GONE);
				mNoFileTextView.setVisibility(View.VISIBLE);
				mFolderList.clear();
				service.getConnectedDeviceInfo().setReceivingFileList(false);
			} else {
				mFolderListView.setVisibility(View.VISIBLE);
				mNoFileTextView.setVisibility(View.GONE);
			}
		} else {
			mFolderList.clear();
			mAdapter.notifyDataSetChanged();
			mIsNeedMainAppCommand = true;
			sendMessageForAppConnectInfo();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any exception while handling a message is printed, and the message is still
			// forwarded through both senders, so the activity always sees it.
			try {
				BTControllerService service = MediaActivity.getBtControllerService();
				switch (msg.what) {
					case 51: {
						if (MediaActivity.isAppFunction() && getActivity() != null) {
							((MediaActivity) getActivity()).goToNaviHome();
						}
						sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						break;
					}
					case 62: {
						// device state change
						if (msg.arg2 == service.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
							// Only changes for the current function matter here: states 0 and 4
							// rebuild through updateView, and state 3 just redraws the rows.
							switch (msg.arg1) {
								case 0:
									updateView();
									break;
								case 3:
									mAdapter.notifyDataSetChanged();
									break;
								case 4:
									updateView();
									break;
							}
						}
						sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());

						break;
					}
					case 73: {
						// In the landscape host, message 73 finishes the activity and is forwarded
						// only when mix is off; with mix on, it stops here.
						if (getActivity() != null && getActivity() instanceof DeviceFolderListActivityLandscape) {
							if (service.getConnectedDeviceInfo().isMixOn() == false) {
								getActivity().finish();
								sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
							}
						} else {
							sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						}
						break;
					}

					case 57: {
						// Message 57 finishes the host only for an app function or a non-dependent
						// function with device info present; it is forwarded either way.
						if ((MediaActivity.isAppFunction() || !MediaActivity.isDependentFunction())
								&& service != null
								&& service.getConnectedDeviceInfo() != null
								&& getActivity() != null) {
							getActivity().finish();
						}
						sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());

						break;

					}

					case 77:
						// Message 77 answers the app-connect info request, so its response timer
						// and the loading dialog are cleared first.
						MediaActivity.clearAppConnectResponseTimer();
						((MediaActivity) getActivity()).closeLoadingDialog();
						if (mIsNeedMainAppCommand) {
							mIsNeedMainAppCommand = false;
							if (service.getConnectedDeviceInfo().isMainApp()) {
								mainAppCommand();
							} else {
								showGuidePopupNotMainPermission();
								((MediaActivity) getActivity()).goToNaviHome();
							}
						} else {
							if (service.getConnectedDeviceInfo().isMainApp()) {
								sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
							} else {
								Toast.makeText(getActivity(), R.string.convert_to_user_mode_guide_text, Toast.LENGTH_SHORT).show();
								if (getActivity() != null && getActivity() instanceof DeviceFolderListActivityLandscape) {
									// The landscape host goes home after 1000 ms and checks again
									// that the fragment is still attached before navigating.
									mHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											if (getActivity() != null) {
												((MediaActivity) getActivity()).goToNaviHome();
											}
										}
									}, 1000);
								} else {
									((MediaActivity) getActivity()).goToNaviHome();
								}

							}
						}


						break;
					// Unhandled codes go to both the Bluetooth and the general senders.
					default:
						sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());

						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
				sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
			}
		}
	};
}
