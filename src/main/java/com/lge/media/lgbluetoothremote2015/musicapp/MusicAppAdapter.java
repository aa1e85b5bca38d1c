/*
 * Shows the saved apps as rows with icon, label and a shortcut button, built from
 * MusicAppFragment's list of PackageInfo. Pressing the shortcut first sends a message through the
 * service returned by MediaActivity.getBtControllerService, then asks the fragment to launch that
 * package. The fragment refills the same list and refreshes the rows through setPackageList and
 * notifyDataSetInvalidated.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;

import java.util.ArrayList;

public class MusicAppAdapter extends BaseAdapter {
    private Activity mContext;
    private ArrayList<PackageInfo> mPackageList;
    private PackageManager mPackageManager;
    private MusicAppFragment mFragment;

    public MusicAppAdapter(Activity context, ArrayList<PackageInfo> packageList, PackageManager packageManager, MusicAppFragment fragment) {
        mContext = context;
        mPackageList = packageList;
        mPackageManager = packageManager;
        mFragment = fragment;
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
        View menuListInflater = LayoutInflater.from(mContext).inflate(R.layout.item_app_list, parent, false);

        TextView titleView = (TextView)menuListInflater.findViewById(R.id.list_item_title);
        ImageView albumArtView = (ImageView)menuListInflater.findViewById(R.id.list_item_cover_art);
        ImageButton btn = (ImageButton)menuListInflater.findViewById(R.id.shortcut);
        //application icon
        Drawable icon = mPackageManager.getApplicationIcon(mPackageList.get(position).applicationInfo);
        String appname = mPackageManager.getApplicationLabel(mPackageList.get(position).applicationInfo).toString();
        //application icon width and height settings.
        icon.setBounds(0,0,40,40);
        albumArtView.setImageDrawable(icon);
        titleView.setText(appname);
        // The name is captured in a final local, so the listener launches this row's package.
        final String pkgName = mPackageList.get(position).packageName;
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The service message is sent before the launch, so it goes out even if the launch
                // then fails.
                MediaActivity.getBtControllerService().SendMessage(0,1,8);
                mFragment.launchPackage(pkgName);
            }
        });

        return menuListInflater;
    }

    public void setPackageList(ArrayList<PackageInfo> packageList){
        mPackageList = packageList;
    }

}
