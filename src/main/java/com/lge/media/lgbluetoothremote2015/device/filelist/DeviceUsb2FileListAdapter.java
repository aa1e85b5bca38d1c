/*
 * Binds DeviceFileInfo entries to list rows showing the file name. The row whose file index equals
 * the connected device's USB2 playing index gets a selected background and highlight text color.
 * Both colors are resolved once in the constructor, while the selected background color is looked
 * up on each bind.
 */
package com.lge.media.lgbluetoothremote2015.device.filelist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import java.util.List;

/**
 * The playing-row check reads MediaActivity's service on every bind, so rows reflect the device
 * state at draw time.
 */
public class DeviceUsb2FileListAdapter extends ArrayAdapter<DeviceFileInfo> {
    private Context mContext;
    private MediaFragment mFragment;

    private LayoutInflater mInflater;

    private int mColorHighlight;
    private int mColorNormal;

    public DeviceUsb2FileListAdapter(Context context, List<DeviceFileInfo> folderList, MediaFragment fragment) {
        super(context, R.layout.item_device_folder, folderList);
        mContext = context;
        mFragment = fragment;
        mInflater = LayoutInflater.from(context);

        Resources resources = context.getResources();
        mColorHighlight = resources.getColor(R.color.playlist_title_highlight);
        mColorNormal = resources.getColor(R.color.playlist_title_normal);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DeviceFileInfo fileInfo = getItem(position);

        View view;

        // Recycled views are reused as is. Every branch below resets the background and text
        // color, so stale highlighting is not carried over.
        if (convertView != null) {
            view = convertView;
        }
        else
        {
            view = mInflater.inflate(R.layout.item_device_file, parent, false);
        }

        // The file name is always bound; without a connected device the row is shown unselected.
        TextView fileNameTextView = (TextView) view.findViewById(R.id.device_file_name);
        fileNameTextView.setText(fileInfo.getFileName());

        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            int selectColor = mContext.getResources().getColor(R.color.btremote_background_selected);
            // The background and the text color both compare file indexes.
            view.setBackgroundColor(btControllerService.getConnectedDeviceInfo().getUsb2PlayingFileIndex() != fileInfo.getFileIndex() ? Color.TRANSPARENT : selectColor);

            // Stores the row position under the tag key that DeviceFileListFragment.onClick reads
            // to choose the row for its popup menu.
            view.setTag(R.id.TAG_MEDIA_LIST_POSITION, position);

            setHighlightView(fileNameTextView, position);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
            fileNameTextView.setTextColor(mColorNormal);
        }

        return view;
    }

    /**
     * Sets the highlight color when the item at this position is the USB2 file currently playing,
     * and the normal color otherwise. It leaves the color unchanged when no service or device is
     * available.
     */
    private void setHighlightView(TextView textView, int position) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {

            DeviceFileInfo fileInfo = getItem(position);
            if (fileInfo.getFileIndex() == btControllerService.getConnectedDeviceInfo().getUsb2PlayingFileIndex()) {
                textView.setTextColor(mColorHighlight);
            } else {
                textView.setTextColor(mColorNormal);
            }
        }
    }
}
