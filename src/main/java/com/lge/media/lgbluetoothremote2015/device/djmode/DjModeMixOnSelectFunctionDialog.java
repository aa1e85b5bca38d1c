/*
 * Lets the user pick which device function to switch to from DJ mix mode. onCreate collects the
 * display names of functions the connected device supports, in Define's sequence order.
 * createDialog shows them with icons and highlights the current function; while the device is
 * recording, the other functions are dimmed. A click reports the chosen function's major type to
 * the target fragment through onActivityResult with result code 114, then dismisses. Because the
 * list skips entries, getFunctionSequenceIndex maps a list position back to a Define index by
 * matching names.
 */
package com.lge.media.lgbluetoothremote2015.device.djmode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaDialogFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.Define;

import java.util.ArrayList;

public class DjModeMixOnSelectFunctionDialog extends MediaDialogFragment implements AdapterView.OnItemClickListener {
	public static final String TAG_DJ_MIX_ON_SELECT_FUNCTION_DIALOG = "dj_mix_on_select_function_dialog";
	public static final String SELECT_FUNCTION_KEY = "select_function_key";
	
	/**
	 * Holds localized names, not indices; positions here do not line up with Define's arrays once
	 * entries are skipped.
	 */
	private ArrayList<String> mFunctionLIst = new ArrayList<String>();
	
	public static DjModeMixOnSelectFunctionDialog newInstance() {
		DjModeMixOnSelectFunctionDialog dialogFragment = new DjModeMixOnSelectFunctionDialog();
		return dialogFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The list is filled only here, so a retained instance keeps the functions supported at
		// creation time.
		setRetainInstance(true);
		
		final BTControllerService btControllerService = MediaActivity.getBtControllerService();
		// With no service or no connected device, the list stays empty and the dialog shows no
		// rows.
		if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
			for (int i = 0; i < Define.FUNCTION_INDEX_SEQUENCE.length; i ++) {
				// function index 5 is never offered in this list
				if (Define.FUNCTION_INDEX_SEQUENCE[i] != 5) {
					// The same i indexes FUNCTION_INDEX_SEQUENCE and FUNCTION_NAME_SEQUENCE. For
					// example, a supported entry at i = 2 adds the name at
					// FUNCTION_NAME_SEQUENCE[2].
					if (btControllerService.getConnectedDeviceInfo().getSupportMode(Define.FUNCTION_INDEX_SEQUENCE[i])) {
						mFunctionLIst.add(getString(Define.FUNCTION_NAME_SEQUENCE[i]));
					}
				}
			}
		}
	}
	
	@Override
	protected View createDialog(AlertDialog.Builder dialogBuilder) {
		final LayoutInflater inflater = mActivityReference.get().getLayoutInflater();
		
		dialogBuilder.setTitle(R.string.select_function);
		
		View dialogView = inflater.inflate(R.layout.dialog_common_list, null);
		if (dialogView != null) {
			ListView listView = (ListView)dialogView.findViewById(android.R.id.list);
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivityReference.get(), R.layout.item_normal_list, mFunctionLIst){
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {		
					if (convertView == null)
						convertView = ((LayoutInflater)((MediaActivity)mActivityReference.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_function_list, null);        
					
					TextView itemTextView = (TextView)convertView.findViewById(R.id.list_item_title);
					itemTextView.setText(mFunctionLIst.get(position));
					
					ImageView itemImageView = (ImageView)convertView.findViewById(R.id.list_item_cover_art);
					// When no name matches, the icon falls back to FUNCTION_ICON_SEQUENCE[0],
					// since Define.IDLE - Define.IDLE is 0.
					if (getFunctionSequenceIndex(position) != -1) {
						itemImageView.setImageResource(Define.FUNCTION_ICON_SEQUENCE[getFunctionSequenceIndex(position)]);
					} else {
						itemImageView.setImageResource(Define.FUNCTION_ICON_SEQUENCE[Define.IDLE - Define.IDLE]);
					}
					
					final BTControllerService btControllerService = MediaActivity.getBtControllerService();
					if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
						// The current function is recognised by a case-insensitive name
						// comparison, the same test onItemClick uses.
						if (mFunctionLIst.get(position).equalsIgnoreCase(btControllerService.getConnectedDeviceInfo().getCurrentFunctionName())) {
							itemTextView.setAlpha(1.0f);
							itemImageView.setAlpha(1.0f);
							itemTextView.setTextColor(getResources().getColor(R.color.playlist_title_highlight));
							itemImageView.setSelected(true);
						} else {
							itemTextView.setTextColor(getResources().getColor(R.color.playlist_title_normal));
							itemImageView.setSelected(false);
							
							// The 0.3 alpha marks rows that onItemClick ignores while recording.
							if (btControllerService.getConnectedDeviceInfo().isRecording()) {
								itemTextView.setAlpha(0.3f);
								itemImageView.setAlpha(0.3f);
							} else {
								itemTextView.setAlpha(1.0f);
								itemImageView.setAlpha(1.0f);
							}
						}
					}
					
					return convertView;
				}
			};

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
		
		return dialogView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final BTControllerService btControllerService = MediaActivity.getBtControllerService();
		// The click goes through when there is no service or device, when the current function is
		// clicked, or when the device is not recording. Clicking a different function while
		// recording does nothing, and the dialog stays open.
		if (btControllerService == null 
				|| btControllerService.getConnectedDeviceInfo() == null 
				|| mFunctionLIst.get(position).equalsIgnoreCase(btControllerService.getConnectedDeviceInfo().getCurrentFunctionName()) 
				|| ! btControllerService.getConnectedDeviceInfo().isRecording()) {
		
			Intent intent = new Intent();
			
			// If the name has no match, the intent carries no SELECT_FUNCTION_KEY extra.
			if (getFunctionSequenceIndex(position) != -1) {
				intent.putExtra(SELECT_FUNCTION_KEY, Define.FUNCTION_MAJOR_TYPE_SEQUENCE[getFunctionSequenceIndex(position)]);
			}
			// Requires a target fragment to have been set before the dialog is shown.
			getTargetFragment().onActivityResult(getTargetRequestCode(), 114, intent);
			
			AlertDialog dialog = (AlertDialog)getDialog();
			if (dialog != null)
				dialog.dismiss();
		}
	}
	
	private int getFunctionSequenceIndex(int functionIndex) {
		// Returns the first Define index whose localized name matches the entry at the given list
		// position. For example, with list [A, B] and B at name index 3, position 1 gives 3; it
		// returns -1 if nothing matches.
		for (int i = 0; i < Define.FUNCTION_NAME_SEQUENCE.length; i ++) {
			if (mFunctionLIst.get(functionIndex).equalsIgnoreCase(getString(Define.FUNCTION_NAME_SEQUENCE[i]))) {
				return i;
			}
		}

		return -1;
	}
	
}
