/*
 * Shows a list dialog for choosing which USB storage on the connected Bluetooth device receives
 * recordings, and reports the choice back to the fragment that opened it. onCreate fills
 * mSettingList from the device's support modes 4 and 5. createDialog binds that same list to a
 * ListView. A tap stores the row index and dismisses the dialog. onDismiss then delivers the index
 * and the isRec flag with result code 113 to the target fragment.
 */
package com.lge.media.lgbluetoothremote2015.settings.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaDialogFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import java.util.ArrayList;

public class RecordStorageSelectDialog extends MediaDialogFragment implements AdapterView.OnItemClickListener{
	public static final String TAG_RECORD_STORAGE_SELECT_DIALOG = "record_storage_select_dialog";
    public final static String IS_REC_KEY = "is_rec";
    public final static String SELECT_LOCATION_KEY = "select_location";
	
	private ArrayAdapter<String> mSettingAdapter = null;
	private ListView mSettingListView = null;
	private ArrayList<String> mSettingList = new ArrayList<String>();
	/**
	 * Storage type codes (64 or 65) in the order their labels were added to mSettingList; it has
	 * room for three, but at most two are filled.
	 */
	private int[] mSelectStorageTypeArrayByPosition = new int[3];
	/**
	 * Read from the arguments in onCreate and echoed unchanged in the result intent.
	 */
	private boolean isRec = false;
	/**
	 * Stays -1 when the dialog is dismissed without a tap, and the target fragment then receives
	 * -1.
	 */
	private int mSelectedPosition = -1;
	
	public static final int POS_USB1 = 0;
	public static final int POS_USB2 = 1;


	
	
	/**
	 * Only isRec goes into the arguments. A target fragment must be set on the returned dialog
	 * before it is dismissed, because onDismiss calls it unconditionally.
	 */
	public static RecordStorageSelectDialog newInstance(boolean isSetting, boolean isRec){
		RecordStorageSelectDialog recordStorageSelectDialog = new RecordStorageSelectDialog();
		
		Bundle bundle = new Bundle();
		bundle.putBoolean(IS_REC_KEY, isRec);
		recordStorageSelectDialog.setArguments(bundle);
		return recordStorageSelectDialog;
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps mSettingList and mSelectedPosition across configuration
		// changes, so the list is not rebuilt with duplicate rows.
		setRetainInstance(true);
		isRec = getArguments().getBoolean(IS_REC_KEY);
		int i=0;
		BTControllerService s = MediaActivity.getBtControllerService();
		// With no service or no connected device the list stays empty and the dialog shows no
		// rows. For example, a device that supports only mode 5 gets one row, type 65, at index 0.
		if(s != null && s.getConnectedDeviceInfo() != null){
			if(s.getConnectedDeviceInfo().getSupportMode(4)){
				mSettingList.add(getStorageFunctionName((byte) 64));
				mSelectStorageTypeArrayByPosition[i++] = 64;
			}
			if(s.getConnectedDeviceInfo().getSupportMode(5)){
				mSettingList.add(getStorageFunctionName((byte) 65));
				mSelectStorageTypeArrayByPosition[i++] = 65;
			}
		}
	}
	
    
    
    /**
     * Returns the label for storage type 64 or 65. It gives the numbered USB label when the device
     * also supports the other port and the plain USB label when only this port is supported. Any
     * other type gives an empty string.
     */
    private String getStorageFunctionName(byte itemType){
        String funcName = "";
        BTControllerService s = MediaActivity.getBtControllerService();
        switch(itemType){
        case 64:
        	if(s != null && s.getConnectedDeviceInfo() != null){
              if(s.getConnectedDeviceInfo().getSupportMode(5)){
            	  funcName = s.getAppContext().getResources().getString(R.string.navigation_usb1);
              }else{
            	  funcName = s.getAppContext().getResources().getString(R.string.navigation_usb);
              }
            }else{
            	 funcName = s.getAppContext().getResources().getString(R.string.navigation_usb1);
            }
            break;
        case 65:
        	if(s != null && s.getConnectedDeviceInfo() != null){
              if(s.getConnectedDeviceInfo().getSupportMode(4)){
            	  funcName = s.getAppContext().getResources().getString(R.string.navigation_usb2);
              }else{
            	  funcName = s.getAppContext().getResources().getString(R.string.navigation_usb);
              }
            }else{
            	 funcName = s.getAppContext().getResources().getString(R.string.navigation_usb2);
            }
            break;
        }       
        return funcName;
    }
    
    @Override
    protected android.view.View createDialog(AlertDialog.Builder dialogBuilder) {

        LayoutInflater inflater = mActivityReference
                .get().getLayoutInflater();
        dialogBuilder.setTitle(R.string.recording_file_storage);

        View view = inflater.inflate(R.layout.dialog_common_list, null);
        if (view != null) {
            mSettingListView = (ListView) view
                    .findViewById(android.R.id.list);
            // The adapter is backed by mSettingList itself, so it shows exactly the entries
            // onCreate added.
            mSettingAdapter = new ArrayAdapter<String>(
                    mActivityReference.get(), R.layout.item_normal_list,
                    mSettingList) {

                @Override
                public View getView(int position, View convertView,
                        ViewGroup parent) {
                    // A row is inflated only when the ListView has no recycled view to pass in;
                    // recycled rows just get their text replaced.
                    if (convertView == null) {
                        convertView = ((LayoutInflater) ((MediaActivity) mActivityReference
                                .get())
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.item_normal_list, null);

                    }
                    TextView titleTextView = (TextView) convertView
                            .findViewById(R.id.update_title);
                    titleTextView.setText(mSettingList.get(position));
                    return convertView;
                }

            };
            mSettingListView.setAdapter(mSettingAdapter);
            mSettingListView.setOnItemClickListener(this);
        }

        
        return view;
    };
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        // The position indexes mSettingList, not the storage type. With only mode 5 supported,
        // position 0 means the second USB port.
        mSelectedPosition = position;
		
	    AlertDialog dialog = (AlertDialog) getDialog();
	    if (dialog != null) {
	    	// Dismissing triggers onDismiss, which sends the result, so this method makes no
	    	// callback of its own.
	    	dialog.dismiss();
	    }	 
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
        Intent intent = new Intent();
        intent.putExtra(IS_REC_KEY, isRec);
        intent.putExtra(SELECT_LOCATION_KEY, mSelectedPosition);
        // Result code 113 and both extras go straight to the target fragment's onActivityResult,
        // without passing through the activity.
        getTargetFragment().onActivityResult(getTargetRequestCode(), 113, intent);
        super.onDismiss(dialog);
    }
    
}
