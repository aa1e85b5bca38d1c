/*
 * Feeds the navigation drawer's ExpandableListView with group and child rows. The constructor
 * copies titles and icons from the header and content lists into parallel arrays, and the group
 * and child counts come from those arrays. Each time a row is bound, the code reads the connected
 * device's state from MediaActivity's BTControllerService. A collapsed group row then shows the
 * device's current function, found by searching Define.FUNCTION_INDEX_SEQUENCE. A child row is
 * highlighted, dimmed or reset depending on that same current function and on the device's TWS,
 * recording, file-copying and mix flags.
 */
package com.lge.media.lgbluetoothremote2015.navigationdrawer;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.Define;

import java.util.List;

public class NavigationDrawerExpandableAdapter extends BaseExpandableListAdapter {
	private final Context mContext;
	private final LayoutInflater mLayoutInflater;
    /**
     * Group titles, indexed by group position and taken from each header item's title.
     */
    private final String mGroups[];
    /**
     * Jagged [group][child] arrays of icon resources and titles, one inner array per header entry,
     * sized to that group's content list. Counts are fixed at construction, but getChildView still
     * reads types from mContentList, so the two must stay aligned.
     */
    private final int mChildDrawables[][];
    private final String mChilds[][];
    private List<NavigationDrawerItem> mHeader;
    private List<List<NavigationDrawerItem>> mContentList;
    private NavigationDrawerFragment mFragment;
 
    public NavigationDrawerExpandableAdapter(Context context, List<NavigationDrawerItem> header,
            List<List<NavigationDrawerItem>> contentList, NavigationDrawerFragment fragment) {
    	mContext = context;
    	mFragment = fragment;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHeader = header;
        mContentList = contentList;
        
        // contentList needs at least header.size() inner lists, or get(i) throws, and any extra
        // inner lists are ignored. For example, a header of 2 with contentList [[a,b],[c]] gives
        // mChilds {{a,b},{c}}.
        mGroups = new String[header.size()];
        mChildDrawables = new int[header.size()][];
        mChilds = new String[header.size()][];
        
        for(int i=0; i<header.size(); i++) {
        	mGroups[i] = header.get(i).getTitle();
        	mChildDrawables[i] = new int[contentList.get(i).size()];
            mChilds[i] = new String[contentList.get(i).size()];
        	
        	for(int j=0; j<contentList.get(i).size(); j++) {
        		mChildDrawables[i][j] = contentList.get(i).get(j).getIcon();
        		mChilds[i][j] = contentList.get(i).get(j).getTitle();
        	}
        }
    }
 
    @Override
    public int getGroupCount() {
        return mGroups.length;
    }
 
    @Override
    public Object getGroup(int groupPosition) {
        return mGroups[groupPosition];
    }
 
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which fits hasStableIds returning false.
        return groupPosition;
    }
 
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
    	// A recycled convertView is reused as is, so any state not reset below carries over from
    	// the group it last showed.
    	if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.header_expandable_function_list, parent,
                    false);
        }
    	
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(mGroups[groupPosition]);
        
        LinearLayout mCollapsedFunctionLIstLayout = (LinearLayout) convertView.findViewById(R.id.collapsed_function_list_layout);
        ImageView mGroupIndicatorImageView  = (ImageView) convertView.findViewById(R.id.navigation_expandable_list_indicator); // group indicator

        // With no service or no connected device, only the title is set, and the summary layout
        // and arrow keep whatever the inflated or recycled view had.
        BTControllerService btService = MediaActivity.getBtControllerService();
        if (btService != null && btService.getConnectedDeviceInfo() != null) {
        	if(!isExpanded) { // it's collapsed
                mCollapsedFunctionLIstLayout.setVisibility(View.VISIBLE);
                mGroupIndicatorImageView.setImageResource(R.drawable.global_drawer_arrow_down);
                
                ImageView itemImageView = (ImageView) convertView.findViewById(R.id.navi_item_icon);
                TextView mFunctionNameTextView = (TextView) convertView.findViewById(R.id.navi_item_title);
                
                // icon color, text color highlighting
                int seq_index = -1;
                
                // The found position is also used to index FUNCTION_ICON_SEQUENCE and
                // FUNCTION_NAME_SEQUENCE, so those arrays must be at least as long. If the current
                // index equals FUNCTION_INDEX_SEQUENCE[3], the icon and name come from element 3
                // of each.
                for(int i=0; i<Define.FUNCTION_INDEX_SEQUENCE.length; i++) {
                	if(btService.getConnectedDeviceInfo().getCurrentFunctionIndex() == Define.FUNCTION_INDEX_SEQUENCE[i]) {
                		seq_index = i;
                		break;
                	}
                }
                
                if(seq_index != -1) {
                	itemImageView.setImageResource(Define.FUNCTION_ICON_SEQUENCE[seq_index]);
					itemImageView.setSelected(true);
                	// For paired inputs the numbered label appears only when a sibling input is
                	// also supported, and otherwise the generic label is used. For example, a
                	// device on USB_1 that also supports USB_2 shows navigation_usb1, while one
                	// without USB_2 shows navigation_usb. An HDMI input gets its number if either
                	// of the other two HDMI inputs is supported.
                	switch(Define.FUNCTION_INDEX_SEQUENCE[seq_index]) {
                	case NavigationDrawerItem.NAVIGATION_TYPE_BLUETOOTH :
						mFunctionNameTextView.setText(Define.FUNCTION_NAME_SEQUENCE[seq_index]);
                		break;
                	case NavigationDrawerItem.NAVIGATION_TYPE_CD :
						mFunctionNameTextView.setText(Define.FUNCTION_NAME_SEQUENCE[seq_index]);
                		break;
                	case NavigationDrawerItem.NAVIGATION_TYPE_IPOD :
                    	mFunctionNameTextView.setText(Define.FUNCTION_NAME_SEQUENCE[seq_index]);
                		break;
                	case NavigationDrawerItem.NAVIGATION_TYPE_USB_1 :
                		if (btService.getConnectedDeviceInfo().getSupportMode(NavigationDrawerItem.NAVIGATION_TYPE_USB_2))
                			mFunctionNameTextView.setText(mContext.getString(R.string.navigation_usb1));
                		else
                			mFunctionNameTextView.setText(mContext.getString(R.string.navigation_usb));
                		
	                	break;
                	case NavigationDrawerItem.NAVIGATION_TYPE_USB_2 :
                		if (btService.getConnectedDeviceInfo().getSupportMode(NavigationDrawerItem.NAVIGATION_TYPE_USB_1))
                			mFunctionNameTextView.setText(mContext.getString(R.string.navigation_usb2));
                		else
                			mFunctionNameTextView.setText(mContext.getString(R.string.navigation_usb));
                		
	                	break;
                	case NavigationDrawerItem.NAVIGATION_TYPE_AUX_1 :
                		if (btService.getConnectedDeviceInfo().getSupportMode(NavigationDrawerItem.NAVIGATION_TYPE_AUX_2))
                			mFunctionNameTextView.setText(mContext.getString(R.string.navigation_aux1));
                		else
                			mFunctionNameTextView.setText(mContext.getString(R.string.navigation_aux));
                		
	                	break;
                	case NavigationDrawerItem.NAVIGATION_TYPE_AUX_2 :
                		if (btService.getConnectedDeviceInfo().getSupportMode(NavigationDrawerItem.NAVIGATION_TYPE_AUX_1))
                			mFunctionNameTextView.setText(mContext.getString(R.string.navigation_aux2));
                		else
                			mFunctionNameTextView.setText(mContext.getString(R.string.navigation_aux));
                		
	                	break;
                	case NavigationDrawerItem.NAVIGATION_TYPE_HDMI_1 :
                		if (btService.getConnectedDeviceInfo().getSupportMode(NavigationDrawerItem.NAVIGATION_TYPE_HDMI_2) || btService.getConnectedDeviceInfo().getSupportMode(NavigationDrawerItem.NAVIGATION_TYPE_HDMI_3))
                			mFunctionNameTextView.setText(mContext.getString(R.string.navigation_hdmi1));
                		else
                			mFunctionNameTextView.setText(mContext.getString(R.string.navigation_hdmi));
                		
	                	break;
                	case NavigationDrawerItem.NAVIGATION_TYPE_HDMI_2 :
                		if (btService.getConnectedDeviceInfo().getSupportMode(NavigationDrawerItem.NAVIGATION_TYPE_HDMI_1) || btService.getConnectedDeviceInfo().getSupportMode(NavigationDrawerItem.NAVIGATION_TYPE_HDMI_3))
                			mFunctionNameTextView.setText(mContext.getString(R.string.navigation_hdmi2));
                		else
                			mFunctionNameTextView.setText(mContext.getString(R.string.navigation_hdmi));
                		
	                	break;
                	case NavigationDrawerItem.NAVIGATION_TYPE_HDMI_3 :
                		if (btService.getConnectedDeviceInfo().getSupportMode(NavigationDrawerItem.NAVIGATION_TYPE_HDMI_1) || btService.getConnectedDeviceInfo().getSupportMode(NavigationDrawerItem.NAVIGATION_TYPE_HDMI_2))
                			mFunctionNameTextView.setText(mContext.getString(R.string.navigation_hdmi3));
                		else
                			mFunctionNameTextView.setText(mContext.getString(R.string.navigation_hdmi));
                		
	                	break;
                	case NavigationDrawerItem.NAVIGATION_TYPE_OPT_1 :
                		if (btService.getConnectedDeviceInfo().getSupportMode(NavigationDrawerItem.NAVIGATION_TYPE_OPT_2))
                			mFunctionNameTextView.setText(mContext.getString(R.string.navigation_opt1));
                		else
                			mFunctionNameTextView.setText(mContext.getString(R.string.navigation_opt));
                		
	                	break;
                	case NavigationDrawerItem.NAVIGATION_TYPE_OPT_2 :
                		if (btService.getConnectedDeviceInfo().getSupportMode(NavigationDrawerItem.NAVIGATION_TYPE_OPT_1))
                			mFunctionNameTextView.setText(mContext.getString(R.string.navigation_opt2));
                		else
                			mFunctionNameTextView.setText(mContext.getString(R.string.navigation_opt));
                		
	                	break;
                	case NavigationDrawerItem.NAVIGATION_TYPE_FM :
						mFunctionNameTextView.setText(Define.FUNCTION_NAME_SEQUENCE[seq_index]);
                		break;
                	case NavigationDrawerItem.NAVIGATION_TYPE_AM :
						mFunctionNameTextView.setText(Define.FUNCTION_NAME_SEQUENCE[seq_index]);
                		break;
                	default :
                		mFunctionNameTextView.setText(Define.FUNCTION_NAME_SEQUENCE[seq_index]);
                	}
                	// Selected state lets the layout's state-dependent colours mark the summary as
                	// the active function.
                	mFunctionNameTextView.setSelected(true);
                }
                else {
                	// function 25 is shown as ARC
                	if(btService.getConnectedDeviceInfo().getCurrentFunctionIndex() == 25) {
                    	itemImageView.setImageResource(R.drawable.ic_global_drawer_hdmi);
    					itemImageView.setSelected(true);
                    	mFunctionNameTextView.setText(R.string.navigation_arc);
                    	mFunctionNameTextView.setSelected(true);
                	}
                	else {
						// INVISIBLE keeps the summary's space in the row when no known function is
						// active, unlike the GONE used for an expanded group.
						mCollapsedFunctionLIstLayout.setVisibility(View.INVISIBLE);
                	}
                }
        	}
            else {
                // When expanded, the summary is removed entirely because the children list the
                // functions themselves.
                mCollapsedFunctionLIstLayout.setVisibility(View.GONE);
                mGroupIndicatorImageView.setImageResource(R.drawable.global_drawer_arrow_up);
            }
        }
 
        return convertView;
    }
 
    @Override
    public int getChildrenCount(final int groupPosition) {
        // The count comes from the constructor's snapshot, not from the live content list.
        return mChilds[groupPosition].length;
    }
 
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChilds[groupPosition][childPosition];
    }
 
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within a group, since every group starts again at 0.
        return childPosition;
    }
 
    @Override
    public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild, View convertView,
            final ViewGroup parent) {
    	if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_navigation_drawer_list, parent, false);
        }
    	
        final ImageView itemImageView = (ImageView) convertView.findViewById(R.id.navi_item_icon);
        final TextView mFunctionNameTextView = (TextView) convertView.findViewById(R.id.navi_item_title);
        // The icon and title are set before the service check, so they are correct even when no
        // device is connected.
        itemImageView.setImageResource(mChildDrawables[groupPosition][childPosition]);
        mFunctionNameTextView.setText(mChilds[groupPosition][childPosition]);

    	BTControllerService btService = MediaActivity.getBtControllerService();
    	if (btService != null && btService.getConnectedDeviceInfo() != null) {
            
            // when item is selected, return.
            int seq_index = -1;
            
            // The same search as in getGroupView finds where the device's current function sits in
            // the sequence.
            for(int i=0; i<Define.FUNCTION_INDEX_SEQUENCE.length; i++) {
            	if(btService.getConnectedDeviceInfo().getCurrentFunctionIndex() == Define.FUNCTION_INDEX_SEQUENCE[i]) {
            		seq_index = i;
            		break;
            	}
            }
            
            	// The branches are tried in order. The row for the current function is highlighted
            	// first, even while TWS, recording or copying is active, and only the other rows
            	// get dimmed.
            	if(seq_index != -1 && Define.FUNCTION_INDEX_SEQUENCE[seq_index] == mContentList.get(groupPosition).get(childPosition).getType()) {
            		itemImageView.setEnabled(true);
            		mFunctionNameTextView.setEnabled(true);
                    // setAlpha(float) exists only from Honeycomb on, so older systems show enabled
                    // state alone, without the fade.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    	itemImageView.setAlpha(1f);
                    }
            		itemImageView.setSelected(true);
            		mFunctionNameTextView.setSelected(true);
                    return convertView;
            	}
            	// while TWS, recording or file copying, disable the item.
            	else if (btService.getConnectedDeviceInfo().isTwsOn() || btService.getConnectedDeviceInfo().isRecording() || btService.getConnectedDeviceInfo().isFileCopying()
						|| (btService.getConnectedDeviceInfo().isMixOn() && (mContentList.get(groupPosition).get(childPosition).getType() == NavigationDrawerItem.NAVIGATION_TYPE_USB_2)))
            	{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						itemImageView.setAlpha(0.3f);
					}
                    itemImageView.setEnabled(false);
                    mFunctionNameTextView.setEnabled(false);

                    itemImageView.setSelected(false);
                    mFunctionNameTextView.setSelected(false);
            		return convertView;
            	}
            	else if(btService.getConnectedDeviceInfo().getCurrentFunctionIndex() == NavigationDrawerItem.NAVIGATION_TYPE_IPOD && (mContentList.get(groupPosition).get(childPosition).getType() == NavigationDrawerItem.NAVIGATION_TYPE_USB_1 || mContentList.get(groupPosition).get(childPosition).getType() == NavigationDrawerItem.NAVIGATION_TYPE_USB_2)) {
					itemImageView.setEnabled(true);
					mFunctionNameTextView.setEnabled(true);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						itemImageView.setAlpha(1f);
					}

					itemImageView.setSelected(true);
					mFunctionNameTextView.setSelected(true);
					return convertView;
				}

	            // This resets a recycled row that may still be dimmed or selected from an earlier
	            // bind back to enabled, unselected and fully opaque.
	            convertView.findViewById(R.id.navi_item_icon).setEnabled(true);
	            convertView.findViewById(R.id.navi_item_title).setEnabled(true);
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            	convertView.findViewById(R.id.navi_item_icon).setAlpha(1f);
	            }
	            convertView.findViewById(R.id.navi_item_icon).setSelected(false);
	            convertView.findViewById(R.id.navi_item_title).setSelected(false);
    	}

        // With no service or device, the enabled, selected and alpha states are left as the
        // recycled view had them.
        return convertView;
    }
 
    @Override
    public boolean hasStableIds() {
        // False because the ids are only positions and would change if the lists were rebuilt.
        return false;
    }
 
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child accepts clicks, including dimmed ones, so click handling must check for
        // itself whether an item is usable.
        return true;
    }
}
