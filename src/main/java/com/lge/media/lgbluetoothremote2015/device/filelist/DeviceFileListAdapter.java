/*
 * Binds the connected device's file entries to list rows and reuses recycled row views. Each row
 * shows the file name. When the controller service reports a connected device, the row whose file
 * index equals the playing file index gets the selected background and the highlight text colour.
 * The other rows stay transparent with the normal colour. When a fragment is supplied, rows may
 * also show an overflow button, and that fragment handles its clicks.
 */
package com.lge.media.lgbluetoothremote2015.device.filelist;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import java.util.List;

public class DeviceFileListAdapter extends ArrayAdapter<DeviceFileInfo> {

	private LayoutInflater mInflater;

	/**
	 * Title text colours are read once from resources at construction: highlight for the playing
	 * file, normal for all others.
	 */
	private int mColorHighlight;
	private int mColorNormal;

	private Context mContext;
	
	private MediaFragment mFragment;

	/**
	 * This two-argument form keeps no fragment, so getView leaves the overflow button as it was
	 * inflated.
	 */
	public DeviceFileListAdapter(Context context,
			List<DeviceFileInfo> aFileList) {
		super(context, R.layout.item_device_file, aFileList);
		mContext = context;
		mFragment = null;
		mInflater = LayoutInflater.from(context);
		Resources res = context.getResources();
		mColorHighlight = res.getColor(R.color.playlist_title_highlight);
		mColorNormal = res.getColor(R.color.playlist_title_normal);
	}
	
	public DeviceFileListAdapter(Context context, List<DeviceFileInfo> aFileList, MediaFragment fragment) {
		super(context, R.layout.item_device_file, aFileList);
		mContext = context;
		mFragment = fragment;
		mInflater = LayoutInflater.from(context);
		Resources res = context.getResources();
		mColorHighlight = res.getColor(R.color.playlist_title_highlight);
		mColorNormal = res.getColor(R.color.playlist_title_normal);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceFileInfo item = getItem(position);
		
		View v;

		if (convertView != null) {
			v = convertView;
		} else {
			// A new row is inflated only when no recycled view is offered. attachToRoot is false
			// because the list adds the row itself.
			v = mInflater.inflate(R.layout.item_device_file, parent, false);
		}

		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		
		TextView textview = (TextView) v.findViewById(R.id.device_file_name);
		textview.setText(item.getFileName());

		// Without a connected device only the name is bound, and the row is shown unselected.
		if (btControllerService == null
				|| btControllerService.getConnectedDeviceInfo() == null) {
			v.setBackgroundColor(0);
			textview.setTextColor(mColorNormal);
			return v;
		}
		
		int selected = mContext.getResources().getColor(
				R.color.btremote_background_selected);

		// The row is selected when its file index equals the playing file index. Otherwise 0 gives
		// a transparent background.
		v.setBackgroundColor((btControllerService.getConnectedDeviceInfo()
				.getPlayingFileIndex() != item.getFileIndex()) ? 0 : selected);

		// save position
		v.setTag(R.id.TAG_MEDIA_LIST_POSITION, position);
		
		// Compares the indexes again to pick the text colour. For example, playing index 5 and
		// item index 5 give the highlight colour.
		setHighlightView(textview, position);
		
		if(mFragment != null){
			// special feature 3 enables the overflow button, function type 64 is the file list
			boolean isSupportedMoreButton = btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(3);
			boolean isInFileList = (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 64);
			
			if(isSupportedMoreButton && isInFileList){
				ImageButton option = (ImageButton) v.findViewById(R.id.list_item_overflow_menu);
				option.setVisibility(View.VISIBLE);
				option.setFocusable(false);
				// Tags the button with its row position, since one listener serves every row.
				option.setTag(R.id.TAG_MEDIA_LIST_POSITION, position);
				option.setOnClickListener(mFragment);
			} else {
				// Uses GONE so that a recycled row which showed the button earlier does not keep
				// it.
				v.findViewById(R.id.list_item_overflow_menu).setVisibility(View.GONE);
			}
		}

		return v;
	}
	
	/**
	 * Sets the text colour by comparing the item's file index with the playing one. Leaves the
	 * colour unchanged when no device is connected.
	 */
	private void setHighlightView(TextView view, int position) {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if(btControllerService == null || btControllerService.getConnectedDeviceInfo() == null){
			return;
		}
		
		if (getItem(position).getFileIndex() == btControllerService
				.getConnectedDeviceInfo().getPlayingFileIndex()) {
			view.setTextColor(mColorHighlight);
		} else {
			view.setTextColor(mColorNormal);
		}
	}
	
}
