/*
 * Renders each folder row with its name and marks the row whose position equals the device's USB2
 * playing folder index, using a selected background and a highlight title color. Title colors are
 * read from resources once in the constructor, and each getView reads the current playing index
 * from the connected device info, so notifyDataSetChanged is enough to move the highlight.
 * Recycled row views are reused.
 */
package com.lge.media.lgbluetoothremote2015.device.folderlist;

import android.content.Context;
import android.content.res.Resources;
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

public class DeviceUsb2FolderListAdapter extends ArrayAdapter<DeviceFolderInfo> {

	private LayoutInflater mInflater;
	/**
	 * Highlight and normal title colors, resolved once at construction.
	 */
	private int mColorHighlight;
	private int mColorNormal;
	private Context mContext;
	private MediaFragment mFragment;

	public DeviceUsb2FolderListAdapter(Context context, List<DeviceFolderInfo> models, MediaFragment fragment) {
		super(context, R.layout.item_device_folder, models);
		mContext = context;
		mFragment = fragment;
		mInflater = LayoutInflater.from(context);
		final Resources res = context.getResources();
		mColorHighlight = res.getColor(R.color.playlist_title_highlight);
		mColorNormal = res.getColor(R.color.playlist_title_normal);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DeviceFolderInfo model = getItem(position);

		View itemView;
		// Recycled views are safe to reuse because the title text, background and title color are
		// set again on every call.
		if (convertView != null) {
			itemView = convertView;
		} else {
			itemView = mInflater.inflate(R.layout.item_device_folder, parent, false);
		}

		BTControllerService service = MediaActivity.getBtControllerService();
		// The folder name is always bound; selection state is bound only when device info is
		// present, otherwise the row is shown unselected.
		TextView title = (TextView) itemView.findViewById(R.id.list_item_title);
		title.setText(model.getFolderName());
		if (service != null && service.getConnectedDeviceInfo() != null) {
			final int selectedColor = mContext.getResources().getColor(R.color.btremote_background_selected);
			final int unselectedColor = 0;
			// For example, with playing index 2, row 2 gets the selected background, and every
			// other row gets 0, which is fully transparent.
			itemView.setBackgroundColor(service.getConnectedDeviceInfo().getUsb2PlayingFolderIndex() == position ? selectedColor : unselectedColor);
			itemView.setTag(R.id.TAG_MEDIA_LIST_POSITION, position);
			/**
			 * List Title
			 * */
			setHighlightView(title, position);
		} else {
			// Without device info, rows show no selection and the normal title color.
			itemView.setBackgroundColor(0);
			title.setTextColor(mColorNormal);
		}
		return itemView;
	}

	/**
	 * Checks the service again and leaves the title color untouched when there is no device info;
	 * getView calls it only after that check has passed.
	 */
	private void setHighlightView(TextView view, int position) {
		BTControllerService service = MediaActivity.getBtControllerService();
		if (service != null && service.getConnectedDeviceInfo() != null) {
			if (position == service.getConnectedDeviceInfo().getUsb2PlayingFolderIndex()) {
				view.setTextColor(mColorHighlight);
			} else {
				view.setTextColor(mColorNormal);
			}
		}
	}
}
