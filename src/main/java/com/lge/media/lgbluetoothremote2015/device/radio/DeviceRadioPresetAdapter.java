/*
 * Renders the radio preset list, showing each preset's channel number, band and name and marking
 * the preset the connected tuner is on. getView reuses or inflates a row and branches on the
 * preset index: index -1 entries are drawn plain, and the others get a background and text colour
 * that depend on whether their index equals the device's tuner preset. Device state is read
 * through MediaActivity's static BTControllerService on each draw, and a row is left as it was
 * when no device is connected.
 */
package com.lge.media.lgbluetoothremote2015.device.radio;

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

public class DeviceRadioPresetAdapter extends ArrayAdapter<PresetInfo>{
    @SuppressWarnings("unused")
	private Context     mContext;
    private LayoutInflater    mInflater;
    private MediaFragment    mFragment;

    private int mColorHighlight;
    private int mColorNormal;


    public DeviceRadioPresetAdapter(Context context, List<PresetInfo> presetInfoList, MediaFragment fragment) {
        super(context, R.layout.item_preset_list, presetInfoList);
        this.mContext   = context;
        this.mFragment = fragment;

        mInflater   = LayoutInflater.from(context);
        
        Resources resources = context.getResources();
        mColorHighlight = resources.getColor(R.color.playlist_title_highlight);
        mColorNormal = resources.getColor(R.color.playlist_title_normal);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	PresetInfo presetInfo	= getItem(position);

        View v = null;
        if (convertView != null) {
            v	= convertView;
        } else {
            v	= mInflater.inflate(R.layout.item_preset_list, parent, false);
        }
       
        // When no device is connected, the row is returned without its label or background being
        // set.
        BTControllerService btService2	= MediaActivity.getBtControllerService();
        if(btService2 != null && btService2.getConnectedDeviceInfo() != null){
	        TextView presetTitleTextView	= ( TextView ) v.findViewById( R.id.device_preset_name );
	        // Entries with index -1 show only their name, with a plain background and normal text color.
	        if(presetInfo.getIndex()==-1){
	        	v.setBackgroundColor( Color.TRANSPARENT );
	        	v.setTag(R.id.TAG_MEDIA_LIST_POSITION, position);
	        	presetTitleTextView.setTextColor(mColorNormal);
	        	presetTitleTextView.setText( presetInfo.getName() );
	        } else {
		        // The selected background goes on the row whose index equals the tuner preset,
		        // e.g. tuner preset 2 marks the entry with index 2.
		        if ( btService2.getConnectedDeviceInfo().getTunerPreset() == presetInfo.getIndex() ) {
		        	v.setBackgroundColor( mContext.getResources().getColor(R.color.btremote_background_selected));
		        }
		        else{
		        	v.setBackgroundColor( Color.TRANSPARENT );
		        }
		        // Both branches store the row's list position under TAG_MEDIA_LIST_POSITION, so a
		        // recycled row always carries its current position.
		        v.setTag(R.id.TAG_MEDIA_LIST_POSITION, position);
		        String band;
		        if(presetInfo.isFm()){
		        	band	= mContext.getString(R.string.fm_radio);
		        } else {
		        	band	= mContext.getString(R.string.am_radio);
		        }
		        // The label joins "Ch ", the index, ". ", the band string and the name, e.g. index
		        // 3 on FM gives "Ch 3. " followed by the fm_radio string, a space and the name.
		        presetTitleTextView.setText( "Ch " + presetInfo.getIndex() + ". "+ band + " " + presetInfo.getName() );
		        setHighlightView(presetTitleTextView, position);
	        }
        }
        
        return v;
    }
    
    private void setHighlightView( TextView textView, int position ) {
    	BTControllerService btService2	= MediaActivity.getBtControllerService();
    	if(btService2 == null || btService2.getConnectedDeviceInfo() == null){
    		return;
    	}

    	PresetInfo presetInfo = (PresetInfo) getItem(position);
    	// Only called for entries whose index is not -1, so a tuner preset of -1 never highlights
    	// those entries.
    	if(presetInfo.getIndex() == btService2.getConnectedDeviceInfo().getTunerPreset()) {
		    textView.setTextColor(mColorHighlight);
		} else {
		    textView.setTextColor(mColorNormal);
		}
	}
}
