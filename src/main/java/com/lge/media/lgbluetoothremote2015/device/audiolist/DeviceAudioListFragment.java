/*
 * Shows the connected device's current audio source as a list: a flat track list with a header
 * (running time and track count) when the disk type is 0, or a folder list when it is 1. Entries
 * live in the connected device info held by the shared controller service. updateView and
 * mainAppCommand copy any new entries into the local lists, refresh the adapters and ask the
 * device for the entries after those already saved. Device messages reaching mHandler trigger
 * further updates, and a receiving flag on the device info stops a second request while one is
 * pending. Track taps send a command with the track's index, and folder taps open a file list
 * screen. When the app is not the main app, the lists are cleared and app connect info is
 * requested, and mainAppCommand runs once message 77 arrives.
 */
package com.lge.media.lgbluetoothremote2015.device.audiolist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.SubActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.filelist.DeviceFileInfo;
import com.lge.media.lgbluetoothremote2015.device.filelist.DeviceFileListActivity;
import com.lge.media.lgbluetoothremote2015.device.filelist.DeviceFileListActivityLandscape;
import com.lge.media.lgbluetoothremote2015.device.filelist.DeviceFileListAdapter;
import com.lge.media.lgbluetoothremote2015.device.folderlist.DeviceFolderInfo;
import com.lge.media.lgbluetoothremote2015.device.folderlist.DeviceFolderListAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * List clicks come back to onItemClick. Because a header view is always added in onCreateView,
 * list positions are one ahead of the entry indexes.
 */
public class DeviceAudioListFragment extends MediaFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = DeviceAudioListFragment.class.getSimpleName();
    private ListView mListView;
    private DeviceFileListAdapter mFileAdapter = null;
    private DeviceFolderListAdapter mFolderAdapter = null;
    private TextView mNoFileTextView;
    /**
     * Stays -1 until a disk type is seen. updateView and mainAppCommand compare it with the
     * device's disk type, and both lists are cleared whenever the two differ.
     */
    private int mDiskType = -1;
    /**
     * The function major type the local lists were built for. When the device reports a different
     * one, both lists are cleared and the receiving flag is reset. Starting at 16 means a device
     * already on function 16 causes no clear on the first update, but the lists are empty then
     * anyway.
     */
    private byte mCurrentFunction = 16;
    /**
     * These lists back the two adapters directly. They are grown only by appending device entries
     * from index size() onward, so they match the device lists only if those lists grow in place
     * or are reset together with a function or disk type change.
     */
    private List<DeviceFileInfo> mFileList = new ArrayList<DeviceFileInfo>();
    private List<DeviceFolderInfo> mFolderList = new ArrayList<DeviceFolderInfo>();

    /**
     * Inflated anew in each onCreateView. mHeaderLayout is the inner part, which is visible only
     * for disk type 0.
     */
    View mHeader;
    View mHeaderLayout;

    /**
     * Registered as the current handler in onResume and as the last handler in onDetach. Most
     * branches pass the message on to the activity after acting on it. Case 77 forwards it only
     * when this is the main app and no main app command was pending.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any exception thrown by a branch, such as a null service or device info in case 62
            // or 77, lands in the catch. The catch still forwards the message through both
            // channels.
            try {
                BTControllerService btControllerService = MediaActivity.getBtControllerService();

                switch (msg.what) {
                    // Case 51 is also posted by onResume when there is no connected device info.
                    // In that case it sends the user back to the navigation home, but only for an
                    // app function and while the fragment is attached.
                    case 51:
                        if (MediaActivity.isAppFunction() && getActivity() != null) {
                            ((MediaActivity) getActivity()).goToNaviHome();
                        }
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        break;

                    // Closes the screen only when a device is still connected and the function is
                    // an app function or not a dependent one. The message is forwarded in every
                    // case.
                    case 57:
                        if ((MediaActivity.isAppFunction() || !MediaActivity.isDependentFunction())
                                && btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        break;

                    // Acts only when arg2 names the function currently shown. arg1 values 0, 2 and
                    // 4 rebuild the view through updateView, and 3 only redraws both adapters. Any
                    // other arg1 value just forwards the message.
                    case 62:
                        if (msg.arg2 == btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
                            switch (msg.arg1) {
                                case 0:
                                    updateView();
                                    break;
                                case 2:
                                    updateView();
                                    break;
                                case 4:
                                    updateView();
                                    break;
                                case 3:
                                    mFolderAdapter.notifyDataSetChanged();
                                    mFileAdapter.notifyDataSetChanged();
                                    break;


                            }

                        }
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        break;
                    // Closes the connect timer and the loading dialog first. If updateView asked
                    // for app connect info, the pending flag is consumed exactly once: as main app
                    // the list loading resumes through mainAppCommand, otherwise a permission
                    // guide is shown and the user returns home.
                    case 77:
                        MediaActivity.clearAppConnectResponseTimer();
                        ((MediaActivity)getActivity()).closeLoadingDialog();

                        if(mIsNeedMainAppCommand){
                            mIsNeedMainAppCommand = false;
                            if(btControllerService.getConnectedDeviceInfo().isMainApp())
                            {
                                mainAppCommand();
                            }else{
                                showGuidePopupNotMainPermission();
                                ((MediaActivity)getActivity()).goToNaviHome();
                            }
                        }else{
                            // No request was pending, so a non-main-app state here leads to a
                            // toast and a return home instead of forwarding the message.
                            if(!btControllerService.getConnectedDeviceInfo().isMainApp()){
                                Toast.makeText(getActivity(),R.string.convert_to_user_mode_guide_text,Toast.LENGTH_SHORT).show();
                                ((MediaActivity)getActivity()).goToNaviHome();
                            }else{
                                sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                            }
                        }
                        break;
                    default:
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
            }
        }
    };

    /**
     * Takes no arguments, so every setting comes from the shared controller service when the
     * fragment attaches and resumes.
     */
    public static DeviceAudioListFragment newInstance() {
        return new DeviceAudioListFragment();
    }

    /**
     * Only a SubActivity host gets a section. Function types 16, 64 and 65 map to sections 1, 4
     * and 5, and any other type, or a missing service or device, attaches no section.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        if (activity instanceof SubActivity) {
            if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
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

    /**
     * addHeaderView is called before any setAdapter, which older Android list views require. Both
     * adapters are built over mFileList and mFolderList themselves, so later edits to the lists
     * show after notifyDataSetChanged.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_media_list, container, false);
        mHeader  = inflater.inflate(R.layout.header_device_file_list, null, false);
        mHeaderLayout = mHeader.findViewById(R.id.header_device_file_list_layout);
        ImageView headerBackground = (ImageView)mHeader.findViewById(R.id.header_background);

        // Picasso scales the drawable to the header image view's size.
        Picasso.with(getActivity()).load(R.drawable.speaker_function_cd).fit().into((ImageView) mHeader.findViewById(R.id.image_header));
        headerBackground.setBackgroundColor(Color.LTGRAY);
        mListView = (ListView) v.findViewById(android.R.id.list);
        mListView.addHeaderView(mHeader);

        mFileAdapter = new DeviceFileListAdapter(getActivity(), mFileList);
        mFolderAdapter = new DeviceFolderListAdapter(getActivity(), mFolderList);

        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            // Disk type 0 gets the file adapter with the header shown. Any other value, including
            // -1, starts on the folder adapter with the header hidden. With no service or device
            // info, neither an adapter nor the click listener is set here.
            if (btControllerService.getConnectedDeviceInfo().getDiskType() == 0) {
                mHeaderLayout.setVisibility(View.VISIBLE);
                mListView.setAdapter(mFileAdapter);
            } else {
                mHeaderLayout.setVisibility(View.GONE);
                mListView.setAdapter(mFolderAdapter);
            }
            mListView.setOnItemClickListener(this);
            mListView.setFastScrollEnabled(true);
        }

        this.mNoFileTextView = (TextView) v.findViewById(R.id.empty_file_list_view);
        return v;
    }

    /**
     * The handler is made current before updateView, so replies to requests sent from updateView
     * reach this fragment. Without device info, message 51 is posted to the fragment's own handler
     * instead. If there is no service, nothing else happens.
     */
    @Override public void onResume() {
        super.onResume();
        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        MediaActivity.setCurrentBtHandler(mHandler);
        if (btControllerService != null) {
            btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
            if (btControllerService.getConnectedDeviceInfo() != null) {
                updateView();
            } else {
                Message msg = mHandler.obtainMessage(51);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Closes the loading dialog, so it does not stay open after the fragment is paused.
     */
    @Override public void onPause() {
        super.onPause();
        ((MediaActivity)getActivity()).closeLoadingDialog();
    }

    /**
     * Only the file counts are compared here. For example, 40 saved of 120 sends the command,
     * while a partly loaded folder list sends nothing.
     */
    @Override public void onDetach() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        MediaActivity.setLastBtHandler(mHandler);
        if (btControllerService != null) {
            btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
            if (btControllerService.getConnectedDeviceInfo() != null &&
                    btControllerService.getConnectedDeviceInfo().getSavedFileCount() <
                            btControllerService.getConnectedDeviceInfo().getTotalFileNum()) {
                // Stop loading the list while it is still incomplete
                btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                                21,
                                                15);
            }
        }
        super.onDetach();
    }

    /**
     * Titles the action bar with the current function's name and shows the bar if it was hidden.
     * Nothing changes when any of the three objects is missing.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        ActionBar actionBar = getActionBar();
        if (actionBar != null && btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            actionBar.setTitle(btControllerService.getConnectedDeviceInfo().getCurrentFunctionName());
            if (!actionBar.isShowing()) {
                actionBar.show();
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            if (btControllerService.getConnectedDeviceInfo().getDiskType() == 0) {
                // Position 0 is the header, so position - 1 indexes the device's own file list,
                // not mFileList. For example, position 5 reads file info 4.
                if (position > 0) {
                    byte[] commandByte = new byte[2];
                    // The file index goes high byte first. Index 300 (0x12C) becomes 0x01 then
                    // 0x2C, and only the low 16 bits are carried.
                    commandByte[0] = (byte) (btControllerService.getConnectedDeviceInfo().getFileInfo(position-1).getFileIndex() >> 8);
                    commandByte[1] = (byte) (btControllerService.getConnectedDeviceInfo().getFileInfo(position-1).getFileIndex() & 0xFF);

                    btControllerService.SendMessage(
                            btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                            10,
                            2,
                            commandByte);
                }
            } else if (btControllerService.getConnectedDeviceInfo().getDiskType() == 1) {
                // The landscape audio list opens the landscape file list, and every other host
                // opens the portrait one.
                Intent intent;
                if(getActivity() instanceof DeviceAudioListActivityLandscape)
                    intent = new Intent(getActivity(), DeviceFileListActivityLandscape.class);
                else
                    intent = new Intent(getActivity(), DeviceFileListActivity.class);
                
                // The flag is set only when the host is one of the two audio list activities.
                if (getActivity() instanceof DeviceAudioListActivity || getActivity() instanceof DeviceAudioListActivityLandscape) {
                    intent.putExtra("is_from_device_folder_activity_key", true);
                }
                // The folder index is stored on the device info before the screen starts, so the
                // file list screen can read which folder was chosen. Request code 14 pairs with
                // the case in onActivityResult.
                btControllerService.getConnectedDeviceInfo().setSelectedFolderIndex(position - 1);
                getActivity().startActivityForResult(intent, 14);
            }
        }
    }

    /**
     * Sends only when the storage state allows loading and no reply is pending. Starting at the
     * saved count, it sends when nothing is saved yet, even if the total is unknown, or when
     * entries remain. For example, 50 saved of 120 sends the bytes 3, 0x00, 0x32. The receiving
     * flag is set before sending, so repeated updateView calls send no duplicate request.
     */
    private void requestFileList() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            if (checkFilelistLoadEnable(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) &&
                    !btControllerService.getConnectedDeviceInfo().isReceivingFileList()) {
                int requestStartIndex = btControllerService.getConnectedDeviceInfo().getSavedFileCount();

                if (requestStartIndex == 0 || requestStartIndex < btControllerService.getConnectedDeviceInfo().getTotalFileNum()) {
                    btControllerService.getConnectedDeviceInfo().setReceivingFileList(true);
                    byte[] commandByte = new byte[3];
                    commandByte[0] = 3;
                    commandByte[1] = (byte) (requestStartIndex >> 8);
                    commandByte[2] = (byte) (requestStartIndex & 0xFF);
                    btControllerService.SendMessage(
                            btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                            21,
                            3,
                            commandByte);
                }
            }
        }
    }

    /**
     * True only for storage states 2 and 4. It is false when there is no service or device info.
     */
    private boolean checkFilelistLoadEnable(byte currentMajorFunctionType) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        boolean filelistLoadEnable = false;
        if(btControllerService == null || btControllerService.getConnectedDeviceInfo() == null)
            return filelistLoadEnable;

        if (btControllerService.getConnectedDeviceInfo().getStorageState(currentMajorFunctionType) == 2
                || btControllerService.getConnectedDeviceInfo().getStorageState(currentMajorFunctionType) == 4
                )
            filelistLoadEnable = true;
        return filelistLoadEnable;
    }

    /**
     * Called from case 77 once a pending app connect request finds the app in main mode. Unlike
     * updateView, it leaves view visibility, header texts and the chosen adapter as they are.
     */
    public void mainAppCommand() {

        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            // Resets lists on a function or disk type change in the same way updateView does, then
            // appends new files and folders and asks for the next page: of folders on a folder disc
            // (disk type 1), else of files.
            if (mCurrentFunction != btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
                mCurrentFunction = btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
                mFolderList.clear();
                mFileList.clear();
                btControllerService.getConnectedDeviceInfo().setReceivingFileList(false);
            }

            // A disk type of -1 clears the lists on every call, so they stay empty until a real
            // type is reported. In that state mDiskType is not 1, so a file list request is still
            // attempted.
            if (btControllerService.getConnectedDeviceInfo().getDiskType() == -1 ||
                    mDiskType != btControllerService.getConnectedDeviceInfo().getDiskType()) {
                mDiskType = btControllerService.getConnectedDeviceInfo().getDiskType();
                mFileList.clear();
                mFolderList.clear();
            }

            // Appends only the tail the local lists lack. For example, 20 local entries and 35 on
            // the device adds entries 20 to 34.
            for(int i = mFileList.size(); i< btControllerService.getConnectedDeviceInfo().fileInfoListSize(); i++)
                mFileList.add(btControllerService.getConnectedDeviceInfo().getFileInfo(i));
            for(int i = mFolderList.size(); i< btControllerService.getConnectedDeviceInfo().folderInfoListSize(); i++)
                mFolderList.add(btControllerService.getConnectedDeviceInfo().getFolderInfo(i));

            mFileAdapter.notifyDataSetChanged();
            mFolderAdapter.notifyDataSetChanged();

            if (mDiskType == 1) {
                requestFolderList();
            } else {
                requestFileList();
            }
        }
    }


    /**
     * The main refresh, run on resume and on message 62. It needs onCreateView to have run, since
     * it uses the list view, header and adapters. With no service or device it returns to the
     * navigation home.
     */
    public void updateView() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
            if(getActivity() != null){
                ((MediaActivity) getActivity()).goToNaviHome();
            }
            return;
        }
        if(btControllerService.getConnectedDeviceInfo().isMainApp())
        {
            if (mCurrentFunction != btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
                mCurrentFunction = btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
                mFolderList.clear();
                mFileList.clear();
                btControllerService.getConnectedDeviceInfo().setReceivingFileList(false);
            }

            if (btControllerService.getConnectedDeviceInfo().getDiskType() == -1 ||
                    mDiskType != btControllerService.getConnectedDeviceInfo().getDiskType()) {
                mDiskType = btControllerService.getConnectedDeviceInfo().getDiskType();
                mFileList.clear();
                mFolderList.clear();
            }
            // A known disk type chooses the list. A type of -1 falls to the else branch, which may
            // show the empty-list text.
            if(mDiskType != -1){

                switch (btControllerService.getConnectedDeviceInfo().getDiskType()) {

                    case 0: {
                        for (int i = mFileList.size(); i < btControllerService.getConnectedDeviceInfo().fileInfoListSize(); i++) {
                            mFileList.add(btControllerService.getConnectedDeviceInfo().getFileInfo(i));
                        }
                        mFileAdapter.notifyDataSetChanged();
                        // The receiving flag is cleared when the total is not -1 and the saved
                        // count has reached it. For example, 120 saved of 120 sends no request.
                        // Otherwise requestFileList decides whether to ask for more.
                        if (btControllerService.getConnectedDeviceInfo().getTotalFileNum() != -1 &&
                                (btControllerService.getConnectedDeviceInfo().getSavedFileCount() >=
                                        btControllerService.getConnectedDeviceInfo().getTotalFileNum())) {
                            btControllerService.getConnectedDeviceInfo().setReceivingFileList(false);
                        } else {
                            requestFileList();
                        }

                        mListView.setVisibility(View.VISIBLE);
                        mNoFileTextView.setVisibility(View.GONE);
                        mHeaderLayout.setVisibility(View.VISIBLE);
                        ((TextView) mHeader.findViewById(R.id.device_file_list_header_top_text)).setText("");
                        ((TextView) mHeader.findViewById(R.id.device_file_list_middle_text)).setText
                                (getString(R.string.running_time) + "\n" + btControllerService.getConnectedDeviceInfo().getRunningTime());

                        // A total of 1 uses the singular string, a larger total such as 7 uses the
                        // plural string with 7, and 0 or less leaves the line empty.
                        if (btControllerService.getConnectedDeviceInfo().getTotalFileNum() > 0) {
                            String songStr ="";
                            if (btControllerService.getConnectedDeviceInfo().getTotalFileNum() > 1) {
                                songStr = getActivity().getResources().getString(R.string.other_tracks,
                                        btControllerService.getConnectedDeviceInfo().getTotalFileNum());
                            } else {
                                songStr = getActivity().getResources().getString(R.string.one_track,
                                        btControllerService.getConnectedDeviceInfo().getTotalFileNum());
                            }
                            ((TextView) mHeader.findViewById(R.id.device_file_list_header_bottom_text)).setText(songStr);
                        } else {
                            ((TextView) mHeader.findViewById(R.id.device_file_list_header_bottom_text)).setText("");
                        }
                        showAdapter(mFileAdapter);
                    }
                    break;
                    // Mirrors the file case using the folder counts. The header stays hidden
                    // because folders show no running time or track count.
                    case 1: {
                        for (int i = mFolderList.size(); i < btControllerService.getConnectedDeviceInfo().folderInfoListSize(); i++) {
                            mFolderList.add(btControllerService.getConnectedDeviceInfo().getFolderInfo(i));
                        }
                        mFolderAdapter.notifyDataSetChanged();
                        // If the folder total is -1, requestFolderList is reached and sends
                        // anyway.
                        if (btControllerService.getConnectedDeviceInfo().getTotalFolderNum() != -1 &&
                                (btControllerService.getConnectedDeviceInfo().getSavedFolderCount() >=
                                        btControllerService.getConnectedDeviceInfo().getTotalFolderNum())) {
                            btControllerService.getConnectedDeviceInfo().setReceivingFileList(false);
                        } else {
                            requestFolderList();
                        }
                        mListView.setVisibility(View.VISIBLE);
                        mNoFileTextView.setVisibility(View.GONE);
                        mHeaderLayout.setVisibility(View.GONE);
                        showAdapter(mFolderAdapter);
                    }
                    break;

                };
            }else {
                // Both adapters are redrawn because the lists may just have been cleared. Storage
                // states 0 and 1 swap the list for the empty-file text, and other states leave the
                // views as they were.
                mFileAdapter.notifyDataSetChanged();
                mFolderAdapter.notifyDataSetChanged();
                if (btControllerService.getConnectedDeviceInfo().getStorageState(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) == 0 ||
                        btControllerService.getConnectedDeviceInfo().getStorageState(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) == 1) {
                    mHeaderLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    mNoFileTextView.setVisibility(View.VISIBLE);
                }
            }
        }else{
            // Not the main app: clear the lists and ask for the app connect info
            mFileList.clear();
            mFolderList.clear();
            mFileAdapter.notifyDataSetChanged();
            mFolderAdapter.notifyDataSetChanged();
            // The flag is set after the request, and case 77 in mHandler reads and clears it.
            sendMessageForAppConnectInfo();
            mIsNeedMainAppCommand = true;
        }
    }

    // The list view sits behind a header, so it holds its adapter wrapped. Setting the adapter it
    // already shows would jump the list back to the top, so that is skipped.
    private void showAdapter(ListAdapter adapter) {
        // Also sets the adapter when the list view holds no header wrapper yet, for example when
        // onCreateView had no device to choose an adapter.
        if (!(mListView.getAdapter() instanceof HeaderViewListAdapter)
                || ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter() != adapter) {
            mListView.setAdapter(adapter);
        }
    }

    /**
     * Built like requestFileList, but the first command byte is 2 instead of 3 and the saved and
     * total folder counts are used. Unlike the file request, it also sends when the folder total
     * is -1. For example, 0 saved sends the bytes 2, 0x00, 0x00.
     */
    private void requestFolderList() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService.getConnectedDeviceInfo() != null) {
            if (checkFilelistLoadEnable(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) &&
                    !btControllerService.getConnectedDeviceInfo().isReceivingFileList()) {
                int requestStartIndex = btControllerService.getConnectedDeviceInfo().getSavedFolderCount();

                if (requestStartIndex == 0 ||
                        btControllerService.getConnectedDeviceInfo().getTotalFolderNum() == -1 ||
                        requestStartIndex < btControllerService.getConnectedDeviceInfo().getTotalFolderNum()) {
                    btControllerService.getConnectedDeviceInfo().setReceivingFileList(true);
                    byte[] commandByte = new byte[3];
                    commandByte[0] = 2;
                    commandByte[1] = (byte) (requestStartIndex >> 8);
                    commandByte[2] = (byte) (requestStartIndex & 0xFF);
                    btControllerService.SendMessage(
                            btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                            21,
                            3,
                            commandByte);
                }
            }
        }
    }

    /**
     * Request code 14 is the one used when a folder is opened. If the storage can no longer be
     * loaded, the folder list is emptied and redrawn. Other codes are ignored.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        switch (requestCode) {
            case 14:
                if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) return;
                if (!checkFilelistLoadEnable(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType())) {
                    mFolderList.clear();
                    mFolderAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

}
