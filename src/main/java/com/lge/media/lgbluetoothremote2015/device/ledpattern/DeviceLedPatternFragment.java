/*
 * Shows the LED patterns the connected device supports, sends the chosen pattern to the device,
 * and rebuilds the list when the device reports back. onCreateView and updateView both fill
 * mLedPatternList from the device info in the same order, with pattern 6 moved near the top, and
 * then notify the adapter. onResume registers mHandler as the current Bluetooth handler and
 * onDetach hands it back as the last handler, passing the activity's handler stack to the service
 * each time. A click sends a two-byte command; the highlight changes only after mHandler receives
 * code 86 and calls updateView.
 */
package com.lge.media.lgbluetoothremote2015.device.ledpattern;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.SubActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import java.util.ArrayList;
import java.util.List;

public class DeviceLedPatternFragment extends MediaFragment implements AdapterView.OnItemClickListener {

    public static final String TAG	= "DeviceLedPatternFragment";
    private static final int NO_RESOURCE	= -1;

    private DeviceLedPatternAdapter   mAdapter    = null;
    /**
     * The adapter wraps this same list object, so it is always cleared and refilled in place
     * rather than replaced, and each change must be followed by notifyDataSetChanged.
     */
    private List<DeviceLedPatternInfo>	mLedPatternList	= new ArrayList<DeviceLedPatternInfo>();
    private View mMainView;
    
    public static DeviceLedPatternFragment newInstance() {
    	DeviceLedPatternFragment fragment	= new DeviceLedPatternFragment();
        return fragment;
    }
    
    public DeviceLedPatternFragment() {
    }

	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
        // The section number 51 is reported to the activity only when the fragment is hosted by a
        // SubActivity.
        if(activity instanceof SubActivity) {
            ((MediaActivity) getActivity()).onSectionAttached(51);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mMainView   = inflater.inflate(R.layout.fragment_led_pattern, container, false);

    	mAdapter	= new DeviceLedPatternAdapter(getActivity(), mLedPatternList,  this );
    	ListView listView   = ( ListView )mMainView.findViewById(android.R.id.list);
		listView.setAdapter( mAdapter );
		listView.setOnItemClickListener( this );
		listView.setFastScrollEnabled( true );

        BTControllerService btService2	= MediaActivity.getBtControllerService();
        if(btService2 != null && btService2.getConnectedDeviceInfo() != null){
	    	// Cleared first so that building the list again does not duplicate entries.
	    	mLedPatternList.clear();
	        for( int j =0 ; j < btService2.getConnectedDeviceInfo().getLedPatternListSize() ; j++ ) {
	        	if( btService2.getConnectedDeviceInfo().getSupportedLedPattern(j) ) {
	        		// Pattern 6 is placed second in the list
	        		switch( btService2.getConnectedDeviceInfo().getLedPatternInfo(j).getIndex() ) {
	        		case 6:
	        			// Math.min(1, size) puts pattern 6 second when at least one supported
	        			// pattern came before it, e.g. with [2, 4] it becomes [2, 6, 4]; if it is
	        			// the first supported pattern it goes in at 0, and later patterns are
	        			// appended after it.
	        			mLedPatternList.add( Math.min( 1, mLedPatternList.size() ), btService2.getConnectedDeviceInfo().getLedPatternInfo(j) );
	        			break;
	        		default:
	        			mLedPatternList.add( btService2.getConnectedDeviceInfo().getLedPatternInfo(j) );
	        		}
	        	}
	    	}
	        mAdapter.notifyDataSetChanged();
    	}
        setActionBarTitle(getString(R.string.navigation_led));
        return mMainView;
    }

    @Override
    public void onResume() {
    	super.onResume();

    	BTControllerService btControllerService = MediaActivity.getBtControllerService();
		// The handler is registered before the service is given the activity's handler stack, so
		// device messages can reach this fragment while it is resumed.
		MediaActivity.setCurrentBtHandler( mHandler );

		if( btControllerService != null )
			btControllerService.setHandlerStack( MediaActivity.getBtHandlerStack() );

    }
    

    @Override
    public void onDetach() {
    	BTControllerService btControllerService = MediaActivity.getBtControllerService();
		// Runs before super.onDetach so the handler change and the stack handed to the service
		// happen while the fragment is still attached.
		MediaActivity.setLastBtHandler( mHandler );

		if( btControllerService != null )
			btControllerService.setHandlerStack( MediaActivity.getBtHandlerStack() );

		super.onDetach();
    }

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			switch( msg.what )
			{
			// Code 86 rebuilds the list from the device info and is then forwarded only on the
			// Bluetooth path.
			case 86:
				updateView();
				sendBtMessageToActivity( msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData() );
				break;
	    	// Every other code is forwarded to the activity on both the Bluetooth and the Gn
	    	// paths.
	    	default:
	    		sendBtMessageToActivity( msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData() );
	    		sendGnMessageToActivity( msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData() );
	    		break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if(btControllerService == null || btControllerService.getConnectedDeviceInfo() == null){
        	return;
        }
		// The payload is {0, pattern index}, sent as command 73 with length 2 to the device's
		// current function major type; the list is not redrawn here.
		byte[]	data	= new byte[ 2 ];
		data[ 0 ] = 0;
		// The cast keeps only the low eight bits, so an index above 127 is sent as a negative
		// byte.
		data[ 1 ] = (byte)mLedPatternList.get(position).getIndex();
		btControllerService.SendMessage( btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 73, 2, data );
	}

	private void setDescriptionView( int string ) {

		// Does nothing for NO_RESOURCE or when the layout has no description_text view.
		if( string != NO_RESOURCE ) {
			TextView textView	= (TextView)mMainView.findViewById( R.id.description_text );
			if( textView != null )
				textView.setText( getActivity().getResources().getString( string ) );
		}
	}
	
    private void updateView() {
    	BTControllerService btControllerService  = MediaActivity.getBtControllerService();
        if(btControllerService == null || btControllerService.getConnectedDeviceInfo() == null){
        	return;
        }
        // Uses the same filtering and pattern 6 placement as onCreateView so the order stays the
        // same after a refresh.
        mLedPatternList.clear();
        for( int j = 0 ; j < btControllerService.getConnectedDeviceInfo().getLedPatternListSize() ; j++ ) {
        	if( btControllerService.getConnectedDeviceInfo().getSupportedLedPattern(j) ) {
        		switch( btControllerService.getConnectedDeviceInfo().getLedPatternInfo(j).getIndex() ) {
        		case 6:
        			mLedPatternList.add( Math.min( 1, mLedPatternList.size() ), (btControllerService.getConnectedDeviceInfo().getLedPatternInfo(j)));
        			break;
        		default:
        			mLedPatternList.add( (btControllerService.getConnectedDeviceInfo().getLedPatternInfo(j)));
        		}
        	}
    	}
        mAdapter.notifyDataSetChanged();
	
    }
}
