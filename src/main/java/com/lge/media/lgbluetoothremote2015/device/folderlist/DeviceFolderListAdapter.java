/*
 * Binds each DeviceFolderInfo to an item_device_folder row showing its folder name. It colours the
 * row by comparing the row's position with the playing folder index from the connected device's
 * info, which it fetches from MediaActivity's service on every bind. The three colours are read
 * once, in the constructor.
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
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import java.util.List;

/**
 * Lists device folders and marks the one the device reports as playing.
 */
public class DeviceFolderListAdapter extends ArrayAdapter<DeviceFolderInfo> {

	private LayoutInflater mInflater;
	private int mColorHighlight;
	private int mColorNormal;
	private int mColorSelected;

	public DeviceFolderListAdapter(Context context, List<DeviceFolderInfo> models) {
		super(context, R.layout.item_device_folder, models);
		mInflater = LayoutInflater.from(context);
		Resources res = context.getResources();
		mColorHighlight = res.getColor(R.color.playlist_title_highlight);
		mColorNormal = res.getColor(R.color.playlist_title_normal);
		mColorSelected = res.getColor(R.color.btremote_background_selected);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so both branches below set the background and text colour. Without
		// that, a reused row would keep the highlight from its earlier position.
		View itemView = convertView != null ? convertView : mInflater.inflate(R.layout.item_device_folder, parent, false);

		BTControllerService service = MediaActivity.getBtControllerService();
		// The folder name is always bound; without device info the row is shown unselected.
		TextView title = (TextView) itemView.findViewById(R.id.list_item_title);
		title.setText(getItem(position).getFolderName());
		if (service != null && service.getConnectedDeviceInfo() != null) {
			// The list position is compared straight with the device's folder index, so this
			// relies on the folders being listed in device index order. With a playing index of 2,
			// only the third row is highlighted.
			boolean isPlaying = service.getConnectedDeviceInfo().getPlayingFolderIndex() == position;
			// 0 is a fully transparent colour, so the list's own background shows through on rows
			// that are not playing.
			itemView.setBackgroundColor(isPlaying ? mColorSelected : 0);
			itemView.setTag(R.id.TAG_MEDIA_LIST_POSITION, position);
			title.setTextColor(isPlaying ? mColorHighlight : mColorNormal);
		} else {
			// Without device info no row can be known as playing, so every row gets the unselected
			// look.
			itemView.setBackgroundColor(0);
			title.setTextColor(mColorNormal);
		}
		return itemView;
	}
}
