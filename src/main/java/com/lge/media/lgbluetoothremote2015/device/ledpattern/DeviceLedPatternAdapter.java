/*
 * Renders each LED pattern row for the list shown by DeviceLedPatternFragment, marking the row
 * whose index equals the connected device's current LED pattern index. getView reuses or inflates
 * the row, sets its background from that comparison, fills in the pattern name and then calls
 * setHighlightView to colour the text the same way. Both methods read the connected device through
 * MediaActivity's static BTControllerService on every call, so a redraw alone reflects a pattern
 * change once the device info has been updated.
 */
package com.lge.media.lgbluetoothremote2015.device.ledpattern;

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

public class DeviceLedPatternAdapter extends ArrayAdapter<DeviceLedPatternInfo>{
    @SuppressWarnings("unused")
	private Context     mContext;
    private LayoutInflater    mInflater;
    private MediaFragment    mFragment;

    private int mColorHighlight;
    private int mColorNormal;


    public DeviceLedPatternAdapter(Context context, List<DeviceLedPatternInfo> soundEffectInfoList, MediaFragment fragment) {
        super(context, R.layout.item_led_pattern, soundEffectInfoList);
        this.mContext   = context;
        this.mFragment = fragment;

        mInflater   = LayoutInflater.from(context);
        
        // Both text colours are resolved once here, so setHighlightView only switches between two
        // cached ints per row.
        Resources resources = context.getResources();
        mColorHighlight = resources.getColor(R.color.playlist_title_highlight);
        mColorNormal = resources.getColor(R.color.playlist_title_normal);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DeviceLedPatternInfo ledPatternInfo	= getItem(position);

        View v = null;
        if (convertView != null) {
            v	= convertView;
        } else {
            v	= mInflater.inflate(R.layout.item_led_pattern, parent, false);
        }
       
        // With no service or no connected device, the row is returned without its background or
        // text being set, so a recycled row keeps what it showed before.
        BTControllerService btServiceGlobal = MediaActivity.getBtControllerService();
        if(btServiceGlobal != null && btServiceGlobal.getConnectedDeviceInfo() != null){
	        // A row is selected when its pattern index matches the device's current index, e.g.
	        // current 3 selects only the entry whose getIndex() is 3.
	        if (btServiceGlobal.getConnectedDeviceInfo().getCurLedPatternIndex() == ledPatternInfo.getIndex() ) {
	        	v.setBackgroundColor( mContext.getResources().getColor(R.color.btremote_background_selected));
	        }
	        else{
	        	v.setBackgroundColor( Color.TRANSPARENT );
	        }
	        TextView ledPatternText	= (TextView) v.findViewById( R.id.list_item_title );
	        ledPatternText.setText( ledPatternInfo.getName() );
	        setHighlightView(ledPatternText, position);
        }
        
        return v;
    }
    

    /**
     * Repeats the connection check on its own, since it looks up the item again by position and
     * reads the device state directly.
     */
    private void setHighlightView( TextView textView, int position ) {
    	BTControllerService btControllerService = MediaActivity.getBtControllerService();
    	if(btControllerService == null || btControllerService.getConnectedDeviceInfo() == null){
    		return;
    	}
		
    	DeviceLedPatternInfo ledPatternInfo = (DeviceLedPatternInfo) getItem(position);
    	if(ledPatternInfo.getIndex() == btControllerService.getConnectedDeviceInfo().getCurLedPatternIndex()){
		    textView.setTextColor(mColorHighlight);
		} else {
		    textView.setTextColor(mColorNormal);
		}
	}

}
