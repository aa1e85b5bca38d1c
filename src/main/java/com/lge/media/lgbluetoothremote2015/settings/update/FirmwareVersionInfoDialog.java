/*
 * A dialog that lists each firmware component of the connected device twice: once with its current
 * version, and once with the latest version known from the CDN check. Both adapters read the same
 * mFirmwareList, filled from the device's firmware entries in onCreate and refilled by updateView.
 * The latest-version rows look up the CDN entry with the same type name whenever an entry is
 * flagged for update. The header text depends on the device's update count.
 */
package com.lge.media.lgbluetoothremote2015.settings.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaDialogFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import java.util.ArrayList;
import java.util.List;

public class FirmwareVersionInfoDialog extends MediaDialogFragment{
	public static final String TAG_FIRMWARE_VERSION_INFO_DIALOG = "firmware_version_info_dialog";
	
	/**
	 * Shared backing list of both adapters; it is refilled in place, so one notify on each adapter
	 * is enough to redraw both lists.
	 */
	private List<FirmwareInfo> mFirmwareList = new ArrayList<FirmwareInfo>(); 
	
	private ArrayAdapter<FirmwareInfo> mCurrentVersionAdapter = null;
	private ArrayAdapter<FirmwareInfo> mLatestVersionAdapter = null;
	
	public static FirmwareVersionInfoDialog newInstance() {
		return new FirmwareVersionInfoDialog( );
	}
	
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// The retained fragment survives activity recreation without onCreate running again, so
		// the list is not filled twice.
		setRetainInstance( true );
		
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if( btControllerService != null && btControllerService.getConnectedDeviceInfo() != null ) {
			for( int i=0; i<btControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfoListSize(); i++ )
				mFirmwareList.add( btControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfo( i ) );
		}
	}
	
	@Override
	protected View createDialog( AlertDialog.Builder dialogBuilder ) {
		LayoutInflater inflater = mActivityReference.get().getLayoutInflater();
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		
		dialogBuilder.setTitle( R.string.speaker_update );
		View messageView = inflater.inflate( R.layout.dialog_firmware_version_info, null );
	
		if( messageView != null ) {
			TextView versionCheckText = (TextView)messageView.findViewById( R.id.version_info_check_text );
			// Header shows the update text once at least one CDN entry has been counted, and the
			// latest-version text otherwise, including when no device is connected.
			if( btControllerService != null && btControllerService.getConnectedDeviceInfo() != null
					&& btControllerService.getConnectedDeviceInfo().getUpdateFirmwareInfoCnt() > 0 )
				versionCheckText.setText( R.string.update_version_now );
			else
				versionCheckText.setText( R.string.latest_version_now );
			
			ListView currentVersionListView = (ListView)messageView.findViewById( R.id.current_version_list );
			ListView lastestVersionListView = (ListView)messageView.findViewById( R.id.latest_version_list );
			
			// Current list rows read "type : version" from the device entry, e.g. "DSP : 1.0".
			mCurrentVersionAdapter = new ArrayAdapter<FirmwareInfo>( mActivityReference.get(), R.layout.item_firmware_version_list, mFirmwareList ) {
				@Override
				public View getView( int position, View convertView, ViewGroup parent ) {
					if( convertView == null ) {
						final LayoutInflater inflater = (LayoutInflater)mActivityReference.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = inflater.inflate( R.layout.item_firmware_version_list, null );
					}
					
					final TextView titleTextView = (TextView)convertView.findViewById( R.id.list_item_title );
					titleTextView.setText( getItem(position).mFirmType + " : " + getItem(position).mImageVersion );
					
					return convertView;
				}
			};
			currentVersionListView.setAdapter( mCurrentVersionAdapter );
			// Both lists only display data; taps on rows do nothing.
			currentVersionListView.setOnItemClickListener( null );
			
			mLatestVersionAdapter = new ArrayAdapter<FirmwareInfo>( mActivityReference.get(), R.layout.item_firmware_version_list, mFirmwareList ) {
				@Override
				public View getView( int position, View convertView, ViewGroup parent ) {
					if( convertView == null ) {
						final LayoutInflater inflater = (LayoutInflater)mActivityReference.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = inflater.inflate( R.layout.item_firmware_version_list, null );
					}
					
					final TextView titleTextView = (TextView)convertView.findViewById( R.id.list_item_title );
					BTControllerService btControllerService = MediaActivity.getBtControllerService();
					// With no service or device info, the row is returned without setting its text
					// or color.
					if( btControllerService != null && btControllerService.getConnectedDeviceInfo() != null ) {
						// A flagged entry is highlighted and shows the version of the first CDN
						// entry whose mFirmType matches ignoring case: device "DSP : 1.0" with a
						// CDN entry of type "dsp" and version "1.1" shows "DSP : 1.1".
						if( getItem(position).mIsNeedUpdate ) {
							titleTextView.setTextColor( getResources().getColor(R.color.btremote_highlight) );
							
							for( int i=0; i <btControllerService.getConnectedDeviceInfo().getCdnFirmwareInfoListSize(); i++ ) {
								if( getItem(position).mFirmType.equalsIgnoreCase( btControllerService.getConnectedDeviceInfo().getCdnFirmwareInfo( i ).mFirmType ) ) {
									titleTextView.setText( getItem(position).mFirmType + " : " + btControllerService.getConnectedDeviceInfo().getCdnFirmwareInfo(i).mImageVersion );
									return convertView;
								}
							}
						} else {
							// Unflagged entries use the normal text color and show the device's
							// own version, the same text as the current list.
							titleTextView.setTextColor( getResources().getColor(R.color.btremote_primary_text) );
							titleTextView.setText( getItem(position).mFirmType + " : " + getItem(position).mImageVersion );
						}
					}
					
					return convertView;
				}
			};
			lastestVersionListView.setAdapter( mLatestVersionAdapter );
			lastestVersionListView.setOnItemClickListener( null );
		}
		
		// The only button closes the dialog and starts no update.
		dialogBuilder.setNegativeButton( R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				dialog.dismiss();
			}
		});
		
		return messageView;
	}
	
	/**
	 * Rebuilds the shared list from the current device entries and redraws both lists;
	 * createDialog must have run first, since the adapters are created there.
	 */
	public void updateView() {
		mFirmwareList.clear();
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if( btControllerService != null && btControllerService.getConnectedDeviceInfo() != null ) {
			for( int i=0; i<btControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfoListSize(); i++ ) 
				mFirmwareList.add( btControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfo( i ) );
		}
		
		mCurrentVersionAdapter.notifyDataSetChanged();
		mLatestVersionAdapter.notifyDataSetChanged();
	}
}
