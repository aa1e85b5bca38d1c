/*
 * Base class for the first-use selection screens. It inflates a shared grid layout and binds a
 * FirstUseGridAdapter to the protected mList. Subclasses fill in their own widgets through
 * setInitView, which runs before the adapter is attached. The setup header is shown only when the
 * host activity is a FirstUseActivity.
 */
package com.lge.media.lgbluetoothremote2015.setup.firstuse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;

import java.util.ArrayList;

/**
 * Base grid fragment for the first-use selection screens.
 */
public abstract class FirstUseGridFragment extends MediaFragment implements AdapterView.OnItemClickListener {
	 protected ArrayList mList = new ArrayList();
	 protected FirstUseGridAdapter mAdapter = null;
	 protected int mSelectedPosition = 0; 
	 
	 public GridView mGridView = null;
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	        View view = inflater.inflate(R.layout.fragment_first_use_genre_grid, container, false);
	        TextView titleText = (TextView)view.findViewById(R.id.setup_title);
	        titleText.setText(getActivity().getResources().getString(R.string.first_use));

	        mAdapter = new FirstUseGridAdapter(this.getActivity(), mList);
	        if (view != null) {
	            mGridView = (GridView) view.findViewById(R.id.mood_grid_view);
	            // setInitView runs before setAdapter, so subclasses can set up counters and
	            // buttons before the grid first draws.
	            setInitView(view);

	            mGridView.setAdapter(mAdapter);
	            mGridView.setOnItemClickListener(this);

	            // Inside other hosts the setup header is hidden.
	            if(mActivityReference.get() instanceof FirstUseActivity) {
	            	view.findViewById(R.id.layout_header_setup).setVisibility(View.VISIBLE);
	            } else {
	            	view.findViewById(R.id.layout_header_setup).setVisibility(View.GONE);
	            }
	        }
	        
	        return view;
	    }


	public abstract void setInitView(View view);

	/**
	 * A no-op by default; subclasses override it to handle taps.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
	}
}
