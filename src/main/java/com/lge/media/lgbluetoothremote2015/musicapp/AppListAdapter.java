/*
 * Shows AppListFragment's installed apps in a drag-sort list, one row per AppListItem with icon,
 * label, a selection check box and a drag handle. The adapter reads the same list object the
 * fragment reorders, and after each drop the fragment calls setPackageList and then
 * notifyDataSetChanged. Check box taps go back to the fragment's toggleChecked with the row
 * position, so the item's selected flag is what onPause later saves.
 */
package com.lge.media.lgbluetoothremote2015.musicapp;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.R;

import java.util.List;

public class AppListAdapter extends BaseAdapter  {
    private Activity mContext;
    private List<AppListItem> mPackageList;
    private PackageManager mPackageManager;
    protected AppListFragment mFragment;
    public AppListAdapter(Activity context, List<AppListItem> packageList, PackageManager packageManager, AppListFragment fragment) {
        mContext = context;
        mPackageList = packageList;
        mPackageManager = packageManager;
        mFragment = fragment;
    }

    /**
     * Only swaps the reference; the list redraws only after the caller also calls
     * notifyDataSetChanged.
     */
    public void setPackageList(List<AppListItem> packageList){
        mPackageList = packageList;
    }
    @Override
    public int getCount() {
        return mPackageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPackageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so each row gets
        // new views and a new click listener.
        View menuListInflater = LayoutInflater.from(mContext).inflate(R.layout.item_media_list, parent, false);

        ImageView albumArtView = (ImageView)menuListInflater.findViewById(R.id.list_item_cover_art);
        TextView titleView = (TextView)menuListInflater.findViewById(R.id.list_item_title);
        final CheckBox checkBox = (CheckBox)menuListInflater.findViewById(R.id.list_item_check_box);
        ImageView handlerView = (ImageView)menuListInflater.findViewById(R.id.list_item_drag_sort_handle);

        // The row layout is shared, so the check box and drag handle are made visible here; the
        // handle id is the one the fragment's DragSortController grabs.
        checkBox.setVisibility(View.VISIBLE);
        handlerView.setVisibility(View.VISIBLE);

        //application icon
        PackageInfo packageinfo = ((AppListItem) getItem(position)).getAppInfo();
        Drawable icon = mPackageManager.getApplicationIcon(packageinfo.applicationInfo);
        String appname = mPackageManager.getApplicationLabel(packageinfo.applicationInfo).toString();
        //application icon width and height settings.
        icon.setBounds(0,0,40,40);
        albumArtView.setImageDrawable(icon);
        titleView.setText(appname);

        // Use final so the click listener can access the variable
        final int listNum = position;

        // The check state is read from the item each time a row is built, so after a drag the row
        // shows the moved item's own selection.
        checkBox.setChecked(((AppListItem) getItem(position)).isSelected());

        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mFragment.toggleChecked(listNum, checkBox.isChecked());
            }
        });


        return menuListInflater;
    }

}
