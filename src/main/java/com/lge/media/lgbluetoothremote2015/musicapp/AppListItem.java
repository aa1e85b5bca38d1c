/*
 * Holds one row of the app chooser: a package's info and whether it is selected. setAppListItem
 * copies another item's fields into this one, which the drag handling uses to move contents
 * between fixed list objects.
 */
package com.lge.media.lgbluetoothremote2015.musicapp;

import android.content.pm.PackageInfo;

public class AppListItem {
    private PackageInfo mAppInfo;
    private boolean selected;

    public AppListItem() {}

    public AppListItem(PackageInfo appInfo, boolean isSelected) {
        mAppInfo = appInfo;
        selected = isSelected;
    }

    public PackageInfo getAppInfo(){
        return mAppInfo;
    }

    public void setAppListItem(AppListItem appListItem){
        mAppInfo = appListItem.getAppInfo();
        selected = appListItem.isSelected();
    }

    public boolean isSelected(){
        return selected;
    }
    public void setSelected(boolean select){
        selected = select;
    }
}
