/*
 * Shows the files of the folder selected on a connected Bluetooth device and fills the list in
 * stages as the device sends more entries. onResume registers mHandler with MediaActivity and
 * calls updateView. updateView copies newly stored DeviceFileInfo entries into mFileList and calls
 * requestFileList while the folder's saved count has not passed its end index. Device messages
 * arriving at mHandler trigger further updateView calls until the folder is complete. Row taps,
 * the popup menu and the sharing dialog turn a file index into a byte payload for
 * BTControllerService.SendMessage, and onDetach sends a stop message if loading never finished.
 */
package com.lge.media.lgbluetoothremote2015.device.filelist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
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

public class DeviceFileListFragment extends MediaFragment implements AdapterView.OnItemClickListener {
    //item list
    private ListView mFileListView;
    //header
    private View mHeader;
    /**
     * Shown instead of the list when updateView finds no usable storage or a folder with no files.
     */
    private TextView mNoFileTextView;

    private DeviceFileListAdapter mAdapter = null;
    /**
     * Backing list shared with the adapter. updateView and mainAppCommand only append the entries
     * beyond its current size, so it must be cleared whenever the folder or the device state
     * changes.
     */
    private List<DeviceFileInfo> mFileList = new ArrayList<DeviceFileInfo>();

    /**
     * Major type that updateView last copied from the device. The handler compares it with the
     * device's current type to tell whether the function has changed.
     */
    private byte mCurrentFunction = 64;

    public static DeviceFileListFragment newInstance()
    {
        return new DeviceFileListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_media_list, container, false);

        // Inflated with a null parent because it is added as a list header, which makes list
        // position 0 the header and shifts every file by one.
        mHeader = inflater.inflate(R.layout.header_device_file_list, null, false);
        ImageView headerBackground = (ImageView)mHeader.findViewById(R.id.header_background);

        mFileListView = (ListView) rootView.findViewById(android.R.id.list);

        mAdapter = new DeviceFileListAdapter(getActivity(),
                mFileList, this);
        mFileListView.addHeaderView(mHeader);
        mFileListView.setAdapter(mAdapter);
        mFileListView.setOnItemClickListener(this);
        mFileListView.setFastScrollEnabled(true);

        mNoFileTextView = (TextView) rootView.findViewById(R.id.empty_file_list_view);

        Picasso.with(getActivity()).load(R.drawable.ic_album_art_default).fit().into((ImageView) mHeader.findViewById(R.id.image_header));
        headerBackground.setBackgroundColor(0xffcccccc);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        final BTControllerService btControllerService = MediaActivity.getBtControllerService();
        // Registered before the service check, so messages from the activity's Bluetooth stack
        // reach this fragment even when no service exists yet.
        MediaActivity.setCurrentBtHandler(mHandler);
        if (btControllerService != null) {
            btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
            if (btControllerService.getConnectedDeviceInfo() != null) {
                updateView();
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
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();
        // On detach this handler is passed to setLastBtHandler rather than setCurrentBtHandler,
        // and the stack is pushed to the service again.
        MediaActivity.setLastBtHandler(mHandler);
        if (btControllerService != null) {
            btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());

            if (btControllerService.getConnectedDeviceInfo() != null) {
                DeviceFolderInfo folderInfo = btControllerService.getConnectedDeviceInfo().getFolderInfo(btControllerService.getConnectedDeviceInfo().getSelectedFolderIndex());
                if (folderInfo != null) {
                    // file list still incomplete: stop browsing on the device
                    if (folderInfo.getSavedFileCount() <= folderInfo.getFileEndIndex()) {
                        btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 21, 15);
                    }
                }
            }
        }

        super.onDetach();
    }

    /**
     * Handles Bluetooth messages for this screen. Codes it does not handle, and any message whose
     * handling throws, are forwarded to the activity, so it still sees them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final BTControllerService btControllerService = MediaActivity.getBtControllerService();

            // With no service or device there is nothing to show, so the message is forwarded and,
            // in app-function mode, the user is returned to the navigation home.
            if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
                sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                if (MediaActivity.isAppFunction() && getActivity() != null) {
                    ((MediaActivity) getActivity()).goToNaviHome();
                }
                return;
            }

            DeviceFolderInfo folderInfo = null;
            folderInfo = btControllerService.getConnectedDeviceInfo().getFolderInfo(btControllerService.getConnectedDeviceInfo().getSelectedFolderIndex());
            try {
                switch (msg.what) {
                    case 57:
                    {
                        // Closes the screen when the device's current major type no longer matches
                        // mCurrentFunction, but only in app-function mode or when the function is
                        // not dependent. The message is forwarded in every case.
                        if ((MediaActivity.isAppFunction() || !MediaActivity.isDependentFunction())
                                && btControllerService.getConnectedDeviceInfo() != null
                                && mCurrentFunction != btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()
                                && getActivity() != null) {
                            getActivity().finish();
                        }
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        break;
                    }

                    case 62:
                    {
                        // The selected folder no longer resolves, so the list and the receiving
                        // flag are reset.
                        if (folderInfo == null) {
                            mFileList.clear();
                            mAdapter.notifyDataSetChanged();
                            btControllerService.getConnectedDeviceInfo().setReceivingFileList(false);

                            // Java reads this as (same function AND loading not allowed) OR disk
                            // type 0. A disk type of 0 closes the screen regardless of the
                            // function check.
                            if (mCurrentFunction == btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() &&
                                    !checkFilelistLoadEnable(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) ||
                                    btControllerService.getConnectedDeviceInfo().getDiskType() == 0) {
                                getActivity().finish();
                            }

                            sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        } else {
                            // Messages for another major type are ignored. arg1 values 1 and 4
                            // rebuild the view, 3 only redraws the existing rows, and any other
                            // value does nothing.
                            if (msg.arg2 == btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
                                switch (msg.arg1) {
                                    case 1:
                                    {
                                        updateView();
                                    }
                                    break;

                                    case 3:
                                    {
                                        mAdapter.notifyDataSetChanged();
                                    }

                                    break;

                                    case 4:
                                    {
                                        updateView();
                                    }

                                    break;
                                }
                            }
                        }
                        break;
                    }

                    case 73:
                    {
                        // In the landscape activity the message closes the screen and is forwarded
                        // only while mix is off. In any other activity it is always forwarded.
                        if (getActivity() != null && getActivity() instanceof DeviceFileListActivityLandscape)
                        {
                            if (!btControllerService.getConnectedDeviceInfo().isMixOn()) {
                                getActivity().finish();
                                sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                            }
                        } else {
                            sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        }
                        break;
                    }

                    case 77:
                    {
                        MediaActivity.clearAppConnectResponseTimer();
                        ((MediaActivity) getActivity()).closeLoadingDialog();
                        // The flag is set by updateView when the device was not in main-app mode.
                        // This reply either resumes loading through mainAppCommand or shows the
                        // guide and leaves, and it returns without forwarding.
                        if (mIsNeedMainAppCommand) {
                            mIsNeedMainAppCommand = false;
                            if (btControllerService.getConnectedDeviceInfo().isMainApp()) {
                                mainAppCommand();
                            } else {
                                showGuidePopupNotMainPermission();
                                ((MediaActivity)getActivity()).goToNaviHome();
                            }
                            return;
                        }

                        if (!btControllerService.getConnectedDeviceInfo().isMainApp())
                        {
                            Toast.makeText(getActivity(), R.string.convert_to_user_mode_guide_text, Toast.LENGTH_SHORT).show();
                            // In the landscape activity the return to navigation home waits one
                            // second and rechecks getActivity, because the fragment may be gone by
                            // then. In any other activity it happens at once.
                            if (getActivity() != null && getActivity() instanceof DeviceFileListActivityLandscape)
                            {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null) {
                                            ((MediaActivity) getActivity()).goToNaviHome();
                                        }
                                    }
                                }, 1000L);
                            } else {
                                ((MediaActivity) getActivity()).goToNaviHome();
                            }
                        }
                        else
                        {
                            sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        }

                        break;
                    }

                    default:
                    {
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        break;
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
                sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
            }
        }
    };

    /**
     * Row index taken from the tag of the view whose popup was last opened. -1 means no row, which
     * suppresses the sharing dialog.
     */
    private int mPopupCursorPosition = -1;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            DeviceFolderInfo folderInfo = null;
            folderInfo = btControllerService.getConnectedDeviceInfo().getFolderInfo(btControllerService.getConnectedDeviceInfo().getSelectedFolderIndex());
            if (folderInfo != null) {
                // position 0 is the list header
                if (position > 0) {
                    // The file index is sent big-endian in two bytes: index 300 (0x012C) becomes
                    // {1, 44}. Only the low 16 bits fit.
                    byte [] nData = new byte[2];
                    nData[0] = (byte) (folderInfo.getFileInfo(position - 1).getFileIndex() >> 8);
                    nData[1] = (byte) (folderInfo.getFileInfo(position - 1).getFileIndex() & 0xff);
                    btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 10, 2, nData);
                }
            }
        }
    }

    /**
     * Asks the device for the next batch of the selected folder, starting at the number of files
     * already saved. The receiving flag blocks a second request until the handler or updateView
     * clears it.
     */
    private void requestFileList() {
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null && checkFilelistLoadEnable(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) && !btControllerService.getConnectedDeviceInfo().isReceivingFileList()) {
            DeviceFolderInfo folderInfo = null;
            folderInfo = btControllerService.getConnectedDeviceInfo().getFolderInfo(btControllerService.getConnectedDeviceInfo().getSelectedFolderIndex());
            if (folderInfo != null) {
                int requestStartIndex = folderInfo.getSavedFileCount();

                // Start 0 covers the first request. Afterwards a request is made only while the
                // saved count has not passed the end index. For example, with 40 saved and end
                // index 59 the request starts at 40.
                if (requestStartIndex == 0 || requestStartIndex <= folderInfo.getFileEndIndex())
                {
                    btControllerService.getConnectedDeviceInfo().setReceivingFileList(true);
                    // Payload layout is a leading 7, the folder index in two bytes, then the start
                    // index in two bytes. For folder 3 starting at 40 it is {7, 0, 3, 0, 40}.
                    byte [] nData = new byte[5];
                    nData[0] = 7;
                    nData[1] = (byte) (btControllerService.getConnectedDeviceInfo().getSelectedFolderIndex() >> 8);
                    nData[2] = (byte) (btControllerService.getConnectedDeviceInfo().getSelectedFolderIndex() & 0xff);
                    nData[3] = (byte) (requestStartIndex >> 8);
                    nData[4] = (byte) (requestStartIndex & 0xff);
                    btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 21, 5, nData);
                }
            }
        }
    }

    /**
     * Returns true only when the storage state of the given major type is 2 or 4. It returns false
     * when no service or device is available.
     */
    private boolean checkFilelistLoadEnable(byte majorType) {
        boolean loadEnable = false;
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            if (btControllerService.getConnectedDeviceInfo().getStorageState(majorType) == 2 ||
                    btControllerService.getConnectedDeviceInfo().getStorageState(majorType) == 4) {
                loadEnable = true;
            }
        }
        return loadEnable;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Any item of the popup opens the sharing dialog, provided a row position was recorded by
        // onClick.
        if (mPopupCursorPosition >= 0) {
            showDirectContentSharingDialog();
        }

        return super.onMenuItemClick(item);
    }

    @Override
    public void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.setOnMenuItemClickListener(this);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.item_device_file_list, popupMenu.getMenu());

        Object o = v.getTag(R.id.TAG_MEDIA_LIST_POSITION);
        // A view without the position tag yields -1, so a later menu click does nothing for it.
        mPopupCursorPosition = o != null ? (int)o : -1;

        popupMenu.show();
    }

    private void showDirectContentSharingDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(getString(R.string.contentsharing_title))
                .setMessage(getString(R.string.contentsharing_question))
                .setCancelable(true)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                )
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                final BTControllerService btControllerService = MediaActivity.getBtControllerService();
                                if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
                                    return;
                                }

                                byte [] nData = new byte[3];
                                // mPopupCursorPosition indexes mFileList directly, with no header
                                // offset, and is bounds-checked here because the list can shrink
                                // while the dialog is open.
                                if (mPopupCursorPosition < 0 || mPopupCursorPosition >= mFileList.size()) {
                                    return;
                                }
                                int selectedFileIndex = mFileList.get(mPopupCursorPosition).getFileIndex();
                                // Payload is a leading 0 followed by the file index, high byte
                                // first.
                                nData[0] = 0;
                                nData[1] = (byte) (selectedFileIndex >> 8);
                                nData[2] = (byte) (selectedFileIndex & 0xff);
                                btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 70, 3, nData);
                            }
                        }
                );

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Called once the device reports main-app mode after updateView deferred. It appends the
     * entries not yet shown and then asks for more. The request goes out even when the folder does
     * not resolve, and requestFileList then sends nothing.
     */
    public void mainAppCommand() {
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            DeviceFolderInfo folderInfo = null;
            folderInfo = btControllerService.getConnectedDeviceInfo().getFolderInfo(btControllerService.getConnectedDeviceInfo().getSelectedFolderIndex());
            if (folderInfo != null) {
                for (int i = mFileList.size(); i < folderInfo.getFileListSize(); i++) {
                    mFileList.add(folderInfo.getFileInfo(i));
                }
                mAdapter.notifyDataSetChanged();
            }
            requestFileList();
        }
    }

    public void updateView() {
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            // Outside main-app mode nothing is listed. The list is emptied and the handler's code
            // 77 branch finishes the work once the connect-info reply arrives.
            if (!btControllerService.getConnectedDeviceInfo().isMainApp()) {
                mFileList.clear();
                mAdapter.notifyDataSetChanged();
                mIsNeedMainAppCommand = true;
                sendMessageForAppConnectInfo();
                return;
            }

            if (mCurrentFunction != btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
                mCurrentFunction = btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
            }

            // The selected index must lie inside the device's folder list. Otherwise this method
            // leaves the view unchanged.
            if (btControllerService.getConnectedDeviceInfo().getSelectedFolderIndex() > -1 &&
                    btControllerService.getConnectedDeviceInfo().getSelectedFolderIndex() < btControllerService.getConnectedDeviceInfo().folderInfoListSize()) {
                DeviceFolderInfo folderInfo = btControllerService.getConnectedDeviceInfo().getFolderInfo(btControllerService.getConnectedDeviceInfo().getSelectedFolderIndex());
                if (folderInfo != null) {

                    ActionBar actionBar = getActionBar();
                    actionBar.setTitle(folderInfo.getFolderName());
                    if (!((MediaActivity) getActivity()).isSlidingUpPaneExpanded() && !actionBar.isShowing()) {
                        actionBar.show();
                    }

                    ((TextView) mHeader.findViewById(R.id.device_file_list_header_top_text)).setText(folderInfo.getFolderName());
                    ((TextView) mHeader.findViewById(R.id.device_file_list_middle_text)).setText(folderInfo.getFolderPath());

                    String other = "";
                    // The plural string is used only above one file, so a count of 0 also gets the
                    // singular form.
                    if (folderInfo.getTotalFileNum() > 1) {
                        other = getActivity().getResources().getString(R.string.other_songs, folderInfo.getTotalFileNum());
                    } else {
                        other = getActivity().getResources().getString(R.string.one_song, folderInfo.getTotalFileNum());
                    }

                    ((TextView) mHeader.findViewById(R.id.device_file_list_header_bottom_text)).setText(other);

                    // Incremental copy: if mFileList already holds 20 entries and the folder now
                    // holds 35, only entries 20 to 34 are added.
                    for (int i = mFileList.size(); i < folderInfo.getFileListSize(); i++) {
                        mFileList.add(folderInfo.getFileInfo(i));
                    }

                    mAdapter.notifyDataSetChanged();

                    // An end index of -1 is treated as not yet known and always triggers a
                    // request. Once the saved count passes the end index the receiving flag is
                    // cleared instead.
                    if (folderInfo.getFileEndIndex() == -1 || folderInfo.getSavedFileCount() <= folderInfo.getFileEndIndex()) {
                        requestFileList();
                    } else {
                        btControllerService.getConnectedDeviceInfo().setReceivingFileList(false);
                    }

                    // The empty message appears when storage state is 0, or when loading is
                    // allowed but the folder reports fewer than one file.
                    if (btControllerService.getConnectedDeviceInfo().getStorageState(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) == 0 ||
                            checkFilelistLoadEnable(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) && folderInfo.getTotalFileNum() < 1) {
                        mFileListView.setVisibility(View.GONE);
                        mNoFileTextView.setVisibility(View.VISIBLE);
                    } else {
                        mFileListView.setVisibility(View.VISIBLE);
                        mNoFileTextView.setVisibility(View.GONE);
                    }
                } else {
                    mFileList.clear();
                    mAdapter.notifyDataSetChanged();
                    btControllerService.getConnectedDeviceInfo().setReceivingFileList(false);

                    if (mCurrentFunction == btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() &&
                            !checkFilelistLoadEnable(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) ||
                            btControllerService.getConnectedDeviceInfo().getDiskType() == 0) {
                        getActivity().finish();
                    }
                }
            }
        } else {
            if (getActivity() != null) {
                ((MediaActivity) getActivity()).goToNaviHome();
            }
        }
    }
}
