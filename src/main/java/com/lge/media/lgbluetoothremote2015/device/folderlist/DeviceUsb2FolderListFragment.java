/*
 * Shows the folders of the connected Bluetooth device's second USB storage and opens a file list
 * for the folder the user taps. Folder entries are cached in the connected device info. updateView
 * and mainAppCommand append any newly cached entries to mFolderList, then call requestFolderList
 * to ask the device for the next page, starting at the saved count. Device replies reach mHandler,
 * which onResume registers as the current Bluetooth handler; a message with what 62 and arg2 65
 * refreshes the list, and the handler passes messages on to the activity. When the app is not the
 * main app, updateView asks for app connect info, and the what 77 reply either runs mainAppCommand
 * or returns to navigation home.
 */
package com.lge.media.lgbluetoothremote2015.device.folderlist;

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

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.filelist.DeviceUsb2FileListActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceUsb2FolderListFragment extends MediaFragment implements AdapterView.OnItemClickListener {

	public static final String TAG = "DeviceUsb2FolderListFragment";

	private DeviceUsb2FolderListAdapter mAdapter = null;
	private ListView mFolderListView;
	/**
	 * Starts at 16, so the first updateView or mainAppCommand sees a change to 65, clears the list
	 * and resets the receiving flag; later calls skip that reset and only append.
	 */
	private byte mCurrentFunction = 16;

	/**
	 * The adapter is built on this same list, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<DeviceFolderInfo> mFolderList = new ArrayList<DeviceFolderInfo>();
	private TextView mNoFileTextView;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			try {
				BTControllerService btControllerService = MediaActivity.getBtControllerService();

				switch (msg.what) {
				// In app function mode this returns to navigation home before passing the message
				// on to the activity.
				case 51:
					if (MediaActivity.isAppFunction() && getActivity() != null) {
						((MediaActivity) getActivity()).goToNaviHome();
					}

					sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
					break;
				case 62:
					// Reacts only when arg2 is 65: arg1 0 or 4 rebuilds through updateView, and
					// arg1 3 only redraws the rows already held; the message is passed on either
					// way.
					if (msg.arg2 == 65) {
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
						default:
							break;
						}
					}
					sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
					break;
				case 73:
					// When hosted by its own folder list activity, it passes the message on only
					// if mix is off, after finishing the activity; any other host always receives
					// it.
					if (getActivity() != null && getActivity() instanceof DeviceUsb2FolderListActivity) {
						if (!btControllerService.getConnectedDeviceInfo().isMixOn()) {
							getActivity().finish();
							sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						}
					} else {
						sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
					}
					break;
				case 77:
					// The app connect reply stops the response timer and closes the loading dialog
					// before deciding what to do next.
					MediaActivity.clearAppConnectResponseTimer();
					((MediaActivity) getActivity()).closeLoadingDialog();

					// updateView sets this flag when the app is not the main app; it is cleared
					// first so a later reply takes the plain forwarding branch.
					if (mIsNeedMainAppCommand) {
						mIsNeedMainAppCommand = false;

						if (btControllerService.getConnectedDeviceInfo().isMainApp()) {
							mainAppCommand();
						} else {
							showGuidePopupNotMainPermission();
							if (getActivity() != null && getActivity() instanceof DeviceUsb2FolderListActivity) {
								// Inside its own activity the return home runs one second after
								// the guide popup, and only if the fragment is still attached by
								// then.
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (getActivity() != null) ((MediaActivity) getActivity()).goToNaviHome();
									}
								}, 1000L);
							} else {
								((MediaActivity) getActivity()).goToNaviHome();
							}
						}
					} else {
						if (btControllerService.getConnectedDeviceInfo().isMainApp()) {
							sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						} else {
							Toast.makeText(getActivity(), R.string.convert_to_user_mode_guide_text, Toast.LENGTH_SHORT).show();
							((MediaActivity) getActivity()).goToNaviHome();
						}
					}

					break;
				default:
					sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
					sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
					break;
				}

			} catch (Exception e) {
				// On any exception the message still goes to both the Bluetooth and the general
				// path, so the activity receives it.
				e.printStackTrace();
				sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
				sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
			}
		}
	};

	public DeviceUsb2FolderListFragment() {

	}

	public static DeviceUsb2FolderListFragment newInstance() {
		DeviceUsb2FolderListFragment fragment = new DeviceUsb2FolderListFragment();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_media_list, container, false);

		mAdapter = new DeviceUsb2FolderListAdapter(getActivity(), mFolderList, this);
		mFolderListView = (ListView) view.findViewById(android.R.id.list);
		mFolderListView.setAdapter(mAdapter);
		mFolderListView.setOnItemClickListener(this);
		mFolderListView.setFastScrollEnabled(true);

		mNoFileTextView = (TextView) view.findViewById(R.id.empty_file_list_view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		BTControllerService btControllerService = MediaActivity.getBtControllerService();

		// The handler is registered before updateView sends any request, so the replies come back
		// to this fragment.
		MediaActivity.setCurrentBtHandler(mHandler);
		if (btControllerService != null) {
			btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
			if (btControllerService.getConnectedDeviceInfo() != null) {
				updateView();
			} else {
				// With no connected device info this posts what 51 to itself, which goes home in
				// app function mode and passes the message on.
				Message msgBack = mHandler.obtainMessage(51);
				mHandler.sendMessage(msgBack);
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
		BTControllerService btControllerService = MediaActivity.getBtControllerService();

		MediaActivity.setLastBtHandler(mHandler);
		if (btControllerService != null) {
			btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
			if (btControllerService.getConnectedDeviceInfo() != null) {
				// If fewer folders are saved than the device reports in total, command 65, 21, 15
				// is sent to the device on detach.
				if (btControllerService.getConnectedDeviceInfo().getUsb2SavedFolderCount() < btControllerService.getConnectedDeviceInfo()
						.getUsb2TotalFolderNum()) {
					btControllerService.SendMessage(65, 21, 15);
				}
			}
		}
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.navigation_usb2);
			if (actionBar.isShowing() == false) {
				actionBar.show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
			return;
		}

		Intent intent = new Intent(getActivity(), DeviceUsb2FileListActivity.class);
		// The tapped position is stored in the shared device info instead of the intent; the
		// intent carries only this flag.
		intent.putExtra("is_from_device_folder_activity_key", true);

		btControllerService.getConnectedDeviceInfo().setUsb2SelectedFolderIndex(position);

		// Started through the activity with request code 14, which onActivityResult handles.
		getActivity().startActivityForResult(intent, 14);
	}

	private void requestFolderList() {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();

		if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
			return;
		}
		// Returns early when the storage state does not allow loading or a page is already in
		// flight, so that only one request is outstanding.
		if (checkFilelistLoadEnable((byte) 65) == false
				|| btControllerService.getConnectedDeviceInfo().isReceivingFileList()) {
			return;
		}

		int requestStartIndex = btControllerService.getConnectedDeviceInfo().getUsb2SavedFolderCount();

		// A start index of 0 always sends a request; otherwise a request goes out only while saved
		// is below total. For example, saved 300 and total 512 send a request.
		if (requestStartIndex == 0 || requestStartIndex < btControllerService.getConnectedDeviceInfo().getUsb2TotalFolderNum()) {
			btControllerService.getConnectedDeviceInfo().setReceivingFileList(true);

			// flag, then start index as big-endian 16 bit
			byte[] data = new byte[3];

			data[0] = 2;
			// For index 300 this yields bytes 1 and 44; only the low 16 bits of the index are
			// sent.
			data[1] = (byte) (requestStartIndex >> 8);
			data[2] = (byte) requestStartIndex;

			btControllerService.SendMessage(65, 21, 3, data);
		}
	}

	private boolean checkFilelistLoadEnable(byte Function) {
		boolean checkState = false;

		BTControllerService btControllerService = MediaActivity.getBtControllerService();

		// Loading is allowed only when the storage state for the given function is 2 or 4.
		if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null
				&& (btControllerService.getConnectedDeviceInfo().getStorageState(Function) == 2 || btControllerService
						.getConnectedDeviceInfo().getStorageState(Function) == 4)) {
			checkState = true;
		}

		return checkState;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 14:
			// After returning from the file list, if the storage no longer allows loading, the
			// shown folders are dropped.
			if (checkFilelistLoadEnable((byte) 65) == false) {
				mFolderList.clear();
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	public void mainAppCommand() {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();

		if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
			if (mCurrentFunction != 65) {
				mCurrentFunction = 65;
				mFolderList.clear();
				btControllerService.getConnectedDeviceInfo().setReceivingFileList(false);
			}

			// Starts at the current list size, so only entries cached since the last call are
			// added; with 100 shown and 150 cached, indices 100 to 149 are appended.
			for (int i = mFolderList.size(); i < btControllerService.getConnectedDeviceInfo().usb2FolderInfoListSize(); i++) {
				mFolderList.add(btControllerService.getConnectedDeviceInfo().getUsb2FolderInfo(i));
			}
			mAdapter.notifyDataSetChanged();

			// After showing what is cached, this asks for the next page; requestFolderList itself
			// skips the request when one is already running.
			requestFolderList();
		}
	}

	public void updateView() {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();

		if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
			if (btControllerService.getConnectedDeviceInfo().isMainApp()) {
				if (mCurrentFunction != 65) {
					mCurrentFunction = 65;
					mFolderList.clear();
					btControllerService.getConnectedDeviceInfo().setReceivingFileList(false);
				}

				for (int i = mFolderList.size(); i < btControllerService.getConnectedDeviceInfo().usb2FolderInfoListSize(); i++) {
					mFolderList.add(btControllerService.getConnectedDeviceInfo().getUsb2FolderInfo(i));
				}
				mAdapter.notifyDataSetChanged();

				// A total of -1 also triggers a request; otherwise the receiving flag is cleared
				// once everything is saved.
				if (btControllerService.getConnectedDeviceInfo().getUsb2TotalFolderNum() == -1
						|| btControllerService.getConnectedDeviceInfo().getUsb2SavedFolderCount() < btControllerService.getConnectedDeviceInfo()
								.getUsb2TotalFolderNum()) {
					requestFolderList();
				} else {
					btControllerService.getConnectedDeviceInfo().setReceivingFileList(false);
				}

				// The list shows when the storage state is nonzero and either loading is not
				// allowed or the total is at least 1. A loadable storage with a total of 0 shows
				// the empty text instead.
				if (btControllerService.getConnectedDeviceInfo().getStorageState((byte) 65) != 0
						&& (checkFilelistLoadEnable((byte) 65) == false || btControllerService.getConnectedDeviceInfo()
								.getUsb2TotalFolderNum() >= 1)) {
					mFolderListView.setVisibility(View.VISIBLE);
					mNoFileTextView.setVisibility(View.GONE);
				} else {
					mFolderListView.setVisibility(View.GONE);
					mNoFileTextView.setVisibility(View.VISIBLE);
					mFolderList.clear();
					btControllerService.getConnectedDeviceInfo().setReceivingFileList(false);
				}
			} else {
				// Not the main app: the list is emptied, the flag is set, and an app connect info
				// request is sent, whose what 77 reply resumes loading.
				mFolderList.clear();
				mAdapter.notifyDataSetChanged();

				mIsNeedMainAppCommand = true;
				sendMessageForAppConnectInfo();
			}
		} else if (getActivity() != null) {
			((MediaActivity) getActivity()).goToNaviHome();
		}
	}

}
