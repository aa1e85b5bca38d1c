/*
 * Shows the files of the selected USB2 folder on the connected Bluetooth device and loads them
 * from the device one page at a time. updateView copies new entries from the folder info into
 * mFileList, fills in the header, and calls requestFileList for the next page. mHandler gets the
 * service's replies, and a message 62 with arg2 65 calls updateView again. This repeats until the
 * saved count passes the folder's end index. The receiving-file-list flag on the device info stops
 * a second request from being sent while one is running. onResume registers mHandler as the
 * current handler, and onDetach records it as the last handler.
 */
package com.lge.media.lgbluetoothremote2015.device.filelist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.folderlist.DeviceFolderInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DeviceUsb2FileListFragment extends MediaFragment implements AdapterView.OnItemClickListener
{

	/**
	 * Added to the list as a header view, so the header takes position 0 and every file row is
	 * offset by one.
	 */
	private View mHeader;

	private TextView mNoFileTextView;

	private DeviceUsb2FileListAdapter mAdapter = null;
	/**
	 * Shared with the adapter. It is only appended to, from the folder info starting at its own
	 * size, so entries copied earlier are not added twice. It is cleared when the main-app state
	 * is lost or the folder info is gone.
	 */
	private List<DeviceFileInfo> mFileList = new ArrayList<DeviceFileInfo>();
	private ListView mFileListView;

	public static DeviceUsb2FileListFragment newInstance()
	{
		return new DeviceUsb2FileListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_media_list, container, false);

		mHeader = inflater.inflate(R.layout.header_device_file_list, null, false);
		ImageView headerBackground = (ImageView) mHeader.findViewById(R.id.header_background);
		mFileListView = (ListView) view.findViewById(android.R.id.list);
		mAdapter = new DeviceUsb2FileListAdapter(getActivity(), mFileList, this);
		// The header is added before setAdapter, which older Android versions require for
		// addHeaderView.
		mFileListView.addHeaderView(mHeader);
		mFileListView.setAdapter(mAdapter);
		mFileListView.setOnItemClickListener(this);
		mFileListView.setFastScrollEnabled(true);

		mNoFileTextView = (TextView) view.findViewById(R.id.empty_file_list_view);

		Picasso.with(getActivity()).load(R.drawable.ic_album_art_default).fit().into((ImageView) mHeader.findViewById(R.id.image_header));
		headerBackground.setBackgroundColor(0xFFCCCCCC);

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		// Registers mHandler and passes the handler stack to the service before updateView runs.
		// Replies to the page request made in updateView can then reach this fragment.
		MediaActivity.setCurrentBtHandler(mHandler);
		if (btControllerService != null)
		{
			btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
			if (btControllerService.getConnectedDeviceInfo() != null)
			{
				updateView();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		((MediaActivity) getActivity()).closeLoadingDialog();
	}

	@Override
	public void onDetach()
	{
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		// Records mHandler as the last handler and hands the stack back to the service before the
		// fragment detaches.
		MediaActivity.setLastBtHandler(mHandler);
		if (btControllerService != null)
		{
			btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());

			if (btControllerService.getConnectedDeviceInfo() != null)
			{
				DeviceFolderInfo folderInfo = btControllerService.getConnectedDeviceInfo().getUsb2FolderInfo(
					btControllerService.getConnectedDeviceInfo().getUsb2SelectedFolderIndex());

				if (folderInfo != null)
				{
					// file list still incomplete when leaving
					if (folderInfo.getSavedFileCount() <= folderInfo.getFileEndIndex())
					{
						// Uses the same completeness test as updateView. For example, saved 40
						// with end index 99 sends this message, while saved 100 with end index 99
						// does not.
						btControllerService.SendMessage(65, 21, 15);
					}
				}
			}
		}
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService != null)
		{
			if (btControllerService.getConnectedDeviceInfo() != null)
			{
				DeviceFolderInfo folderInfo = btControllerService.getConnectedDeviceInfo().getUsb2FolderInfo(
					btControllerService.getConnectedDeviceInfo().getUsb2SelectedFolderIndex());
				if (folderInfo != null)
				{
					// position 0 is the header view
					if (position > 0)
					{
						// file index, high byte first
						byte data[] =
						{
								(byte) ((folderInfo.getFileInfo(position - 1).getFileIndex()) >> 8), (byte) ((folderInfo.getFileInfo(position - 1).getFileIndex()) & 0xFF)
						};
						// A file index of 300 (0x012C) is sent as the two bytes 0x01, 0x2C.
						btControllerService.SendMessage(65, 10, 2,
							data);
					}
				}
			}
		}

	}

	/**
	 * Runs once the app-connect reply confirms main-app mode after updateView had to ask for it.
	 * It appends any pending entries and asks for the next page, but it leaves the header and the
	 * list visibility unchanged.
	 */
	public void mainAppCommand()
	{
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService != null)
		{
			if (btControllerService.getConnectedDeviceInfo() != null)
			{
				DeviceFolderInfo folderInfo = btControllerService.getConnectedDeviceInfo().getUsb2FolderInfo(
					btControllerService.getConnectedDeviceInfo().getUsb2SelectedFolderIndex());
				if (folderInfo != null)
				{
					// Starts at the list's current size, so only entries received since the last
					// copy are added. If the folder holds no more entries than the list, nothing
					// is added.
					for (int i = mFileList.size(); i < folderInfo.getFileListSize(); i++)
					{
						mFileList.add(folderInfo.getFileInfo(i));
					}

					mAdapter.notifyDataSetChanged();
				}
				requestFileList();
			}
		}
	}

	public void updateView()
	{
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null)
		{
			if (btControllerService.getConnectedDeviceInfo().isMainApp())
			{
				// The selected folder index must lie in 0..size-1. The default of -1, or an index
				// beyond the folder list, leaves the view unchanged.
				if (btControllerService.getConnectedDeviceInfo().getUsb2SelectedFolderIndex() > -1 &&
					btControllerService.getConnectedDeviceInfo().getUsb2SelectedFolderIndex() < btControllerService.getConnectedDeviceInfo()
						.usb2FolderInfoListSize())
				{
					DeviceFolderInfo folderInfo = btControllerService.getConnectedDeviceInfo().getUsb2FolderInfo(
						btControllerService.getConnectedDeviceInfo().getUsb2SelectedFolderIndex());
					if (folderInfo != null)
					{
						ActionBar actionBar = getActionBar();
						actionBar.setTitle(folderInfo.getFolderName());
						if (!actionBar.isShowing())
						{
							actionBar.show();
						}
						((TextView) mHeader.findViewById(R.id.device_file_list_header_top_text)).setText(folderInfo.getFolderName());
						((TextView) mHeader.findViewById(R.id.device_file_list_middle_text)).setText(folderInfo.getFolderPath());
						String songStr;
						// Exactly one file, or zero files, uses the one_song string. Any count
						// above 1 uses other_songs.
						if (folderInfo.getTotalFileNum() > 1)
						{
							songStr = getActivity().getResources().getString(R.string.other_songs, folderInfo.getTotalFileNum());
						}
						else
						{
							songStr = getActivity().getResources().getString(R.string.one_song, folderInfo.getTotalFileNum());
						}
						((TextView) mHeader.findViewById(R.id.device_file_list_header_bottom_text)).setText(songStr);

						for (int i = mFileList.size(); i < folderInfo.getFileListSize(); i++)
						{
							mFileList.add(folderInfo.getFileInfo(i));
						}

						mAdapter.notifyDataSetChanged();
						// An end index of -1 means the folder's extent is not yet known, so a
						// request is made. For example, saved 50 with end index 49 counts as
						// complete, so the receiving flag is cleared instead.
						if (folderInfo.getFileEndIndex() == -1 || folderInfo.getSavedFileCount() <= folderInfo.getFileEndIndex())
						{
							requestFileList();
						}
						else
						{
							btControllerService.getConnectedDeviceInfo().setReceivingFileList(false);
						}

						// A storage state of 0 shows the empty text. Otherwise the list is shown
						// when loading is not enabled for the current function, or when the folder
						// reports at least one file.
						if (btControllerService.getConnectedDeviceInfo().getStorageState((byte) 65) == 0)
						{
							mFileListView.setVisibility(View.GONE);
							mNoFileTextView.setVisibility(View.VISIBLE);
						}
						else if (!this.checkFilelistLoadEnable(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) || folderInfo.getTotalFileNum() >= 1)
						{
							mFileListView.setVisibility(View.VISIBLE);
							mNoFileTextView.setVisibility(View.GONE);
						}
						else
						{
							mFileListView.setVisibility(View.GONE);
							mNoFileTextView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			else
			{
				// Not in main-app mode, so the list is emptied and the flag is set. The reply to
				// the app-connect request (message 77) can then continue with mainAppCommand.
				mFileList.clear();
				mAdapter.notifyDataSetChanged();
				mIsNeedMainAppCommand = true;
				sendMessageForAppConnectInfo();
			}
		}
		else if (getActivity( ) != null)
		{
			((MediaActivity) getActivity()).goToNaviHome();
		}
	}

	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * built the fragment. Messages it does not handle itself are forwarded to the activity.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			BTControllerService btControllerService = MediaActivity.getBtControllerService();
			if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null)
			{
				DeviceFolderInfo folderInfo = btControllerService.getConnectedDeviceInfo().getUsb2FolderInfo(
					btControllerService.getConnectedDeviceInfo().getUsb2SelectedFolderIndex());
				// Any exception while handling a message falls back to forwarding the message on
				// both of the activity's channels.
				try{
					switch (msg.what)
					{
						case 62:
							if (folderInfo != null)
							{
								// Only messages with arg2 65 are handled here. arg1 values 1 and 4
								// rebuild the view, 3 only redraws the rows, and any other value
								// is ignored.
								if (msg.arg2 == 65)
								{
									switch (msg.arg1)
									{
										case 1:
											updateView();
											break;

										case 4:
											updateView();
											break;

										case 3:
											mAdapter.notifyDataSetChanged();
											break;
									}
								}
								// Breaks inside the if, so the 62 case never falls through into
								// case 73.
								break;
							}
							else
							{
								// The selected folder is gone, so the list is emptied. The
								// receiving flag is also reset, so a later requestFileList is not
								// blocked. The activity is finished when loading is not enabled,
								// and the message is forwarded in every case.
								mFileList.clear();
								mAdapter.notifyDataSetChanged();
								btControllerService.getConnectedDeviceInfo().setReceivingFileList(false);

								if (!checkFilelistLoadEnable((byte) 65))
								{
									getActivity().finish();
								}

								sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
								break;
							}
						case 73:
							if (getActivity() != null && getActivity() instanceof DeviceUsb2FileListActivity)
							{
								// When hosted by DeviceUsb2FileListActivity, the activity finishes
								// and the message is forwarded only when mix is off. Under any
								// other host the message is always forwarded.
								if (!btControllerService.getConnectedDeviceInfo().isMixOn())
								{
									getActivity().finish();
									sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
								}
							}
							else
							{
								sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
							}
							break;
						case 77:
							MediaActivity.clearAppConnectResponseTimer();
							((MediaActivity) getActivity()).closeLoadingDialog();

							// The flag was set by updateView when it asked for app-connect info.
							// It is cleared before branching, so only the first reply continues
							// the file loading.
							if (mIsNeedMainAppCommand)
							{
								mIsNeedMainAppCommand = false;
								if (btControllerService.getConnectedDeviceInfo().isMainApp())
								{
									mainAppCommand();
								}
								else
								{
									showGuidePopupNotMainPermission();
									((MediaActivity) getActivity()).goToNaviHome();
								}
							}
							else
							{
								if (!btControllerService.getConnectedDeviceInfo().isMainApp())
								{
									Toast.makeText(DeviceUsb2FileListFragment.this.getActivity(), R.string.convert_to_user_mode_guide_text, Toast.LENGTH_SHORT).show();
									if (getActivity() != null && getActivity() instanceof DeviceUsb2FileListActivity)
									{
										// Navigation runs 1000 ms after the toast. The runnable
										// checks getActivity again because the fragment may have
										// been detached in the meantime.
										mHandler.postDelayed(new Runnable()
										{
											public void run()
											{
												if (DeviceUsb2FileListFragment.this.getActivity() != null)
												{
													((MediaActivity) DeviceUsb2FileListFragment.this.getActivity()).goToNaviHome();
												}
											}
										}, 1000);
									}
									else
									{
										((MediaActivity) getActivity()).goToNaviHome();
									}
								}
								else
								{
									sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
								}
							}
							break;
						default:
							sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
							break;
					}
				}catch (Exception e){
					e.printStackTrace();
					sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
					sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
				}
			}
			else
			{
				// There is no service or no connected device, so the message is only forwarded. In
				// app-function mode the user is also sent back to the home screen.
				sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
				if (MediaActivity.isAppFunction() && getActivity() != null)
				{
					((MediaActivity) getActivity()).goToNaviHome();
				}
			}
		}
	};

	/**
	 * Sends at most one page request. Loading must be enabled for function 65, and no request may
	 * already be running. The receiving flag is set before sending and is cleared later by
	 * updateView or by the null-folder case. Both callers check the service for null before
	 * calling this.
	 */
	private void requestFileList()
	{
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService.getConnectedDeviceInfo() != null)
		{
			if (this.checkFilelistLoadEnable((byte) 65))
			{
				if (!btControllerService.getConnectedDeviceInfo().isReceivingFileList())
				{
					DeviceFolderInfo folderInfo = btControllerService.getConnectedDeviceInfo().getUsb2FolderInfo(
						btControllerService.getConnectedDeviceInfo().getUsb2SelectedFolderIndex());
					if (folderInfo != null)
					{
						int requestStartIndex = folderInfo.getSavedFileCount();
						// A start index of 0 always requests the first page, even when the end
						// index is still -1. For example, saved 20 with end index 99 requests from
						// 20, sent as the bytes 0x00, 0x14.
						if (requestStartIndex == 0 || requestStartIndex <= folderInfo.getFileEndIndex())
						{
							btControllerService.getConnectedDeviceInfo().setReceivingFileList(true);

							// folder index and start index, high byte first
							byte data[] =
							{
									7,
									(byte) (btControllerService.getConnectedDeviceInfo().getUsb2SelectedFolderIndex() >> 8), (byte) (btControllerService.getConnectedDeviceInfo().getUsb2SelectedFolderIndex() & 0xFF),
									(byte) (requestStartIndex >> 8), (byte) (requestStartIndex & 0xFF)
							};
							// The five-byte payload is the leading 7, then the folder index and
							// the start index, each as two bytes.
							btControllerService.SendMessage(65, 21, 5,
								data);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true only when the storage state for the given function is 2 or 4. It returns false
	 * when the service or the connected device info is missing.
	 */
	private boolean checkFilelistLoadEnable(byte function)
	{
		boolean filelistLoadEnable = false;
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService != null)
		{
			if (btControllerService.getConnectedDeviceInfo() != null)
			{
				if (btControllerService.getConnectedDeviceInfo().getStorageState(function) == 2 ||
					btControllerService.getConnectedDeviceInfo().getStorageState(function) == 4)
				{
					filelistLoadEnable = true;
				}
			}
		}
		return filelistLoadEnable;
	}
}
