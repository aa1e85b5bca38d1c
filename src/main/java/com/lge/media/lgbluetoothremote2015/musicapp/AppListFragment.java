/*
 * Lets the user pick which launchable apps appear and in what order, saving the choice under
 * PREF_APPS as one space-separated string of package names. onCreateView reads that string into
 * mSavedApps and builds one AppListItem per installed package that has a launch intent. Saved
 * packages are marked selected, and the selected ones are moved to the front in saved order. The
 * adapter shares mPackageList: drags rewrite the item objects in place, check box taps flip their
 * flags, and onPause writes the selected names back in the list's current order.
 */
package com.lge.media.lgbluetoothremote2015.musicapp;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.lge.media.lgbluetoothremote2015.R;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppListFragment extends AppsBaseFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "AppListFragment";

    protected AppListAdapter mAdapter = null;
    private List<AppListItem> mPackageList = null;

    public static AppListFragment newInstance() {
        return new AppListFragment();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_music_app_list_layout, container, false);
        // mPackageManager is set in the base class's onCreate, which the fragment lifecycle runs
        // before this method.
        List<PackageInfo> packageList= mPackageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        mPackageList = new ArrayList<AppListItem>();

        String savedApps = mPreferences.getString(PREF_APPS, null);
        // mSavedApps has to be filled before the loop, because isMyApp reads it for each package.
        makeStringToSet(savedApps);
        try {
            for (int i = 0; i < packageList.size(); i++) {
                PackageInfo p = packageList.get(i);
                Intent packageIntent = mPackageManager.getLaunchIntentForPackage(packageList.get(i).packageName);
                // Only packages that return a launch intent get a row; a null intent skips the
                // package.
                if (packageIntent != null) {
                    try {
                        mPackageList.add(new AppListItem(packageList.get(i), isMyApp(packageList.get(i).packageName)));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        orderBySavedApps(savedApps);
        mAdapter = new AppListAdapter(getActivity(), mPackageList, mPackageManager, this);
        setupDragListView(v);
        setActionBarTitle(getResources().getString(R.string.navigation_app));

        return v;
    }

    private void setupDragListView(View v){
        DragSortListView listView = (DragSortListView) v.findViewById(R.id.app_list);
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.list_item_drag_sort_handle);
        controller.setSortEnabled(true);
        controller.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((Button)v.findViewById(R.id.btn_ok)).setText(getActivity().getResources().getString(R.string.ok));
        (v.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setDropListener(mDropListener);
    }

    /**
     * Handles a finished drag. The dragged item's fields are copied first because setListIndex
     * overwrites the item objects in place, which would lose the contents of slot from.
     */
    private DragSortListView.DropListener mDropListener = new DragSortListView.DropListener()
    {
        @Override
        public void drop(int from, int to) {
            if(from != to){
                if(from == to)  return;
                AppListItem appListItem = new AppListItem(mPackageList.get(from).getAppInfo(), mPackageList.get(from).isSelected());
                // shift the items between from and to by one place
                setListIndex(from, to);
                // put the dragged item at its new place
                mPackageList.get(to).setAppListItem(appListItem);
                mAdapter.setPackageList(mPackageList);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Moves the contents of each slot between from and to one step toward from, leaving slot to
     * for the caller to overwrite. Example: with [A,B,C], from 0 and to 2, slot 0 gets B and slot
     * 1 gets C, then drop writes A into slot 2, giving [B,C,A]; from 2 to 0 gives [C,A,B].
     */
    private void setListIndex(int from, int to){
        if(from > to){
            for(int index=from; index>to; index--){
                mPackageList.get(index).setAppListItem(mPackageList.get(index-1));
            }
        }else{
            for(int index=from; index<to; index++){
                mPackageList.get(index).setAppListItem(mPackageList.get(index+1));
            }
        }
    }

    private boolean isMyApp(String pkgName){
        if(!mSavedApps.isEmpty()){
            for(String app : mSavedApps){
                if(pkgName.equals(app)){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Moves selected items whose names appear in the saved string to the front in saved order; the
     * rest keep their order. Example: with saved "b a " and list [a, b, c], where a and b are
     * selected, ordered becomes [b, a] and the list becomes [b, a, c]. The contains check stops a
     * repeated name from adding the same item twice. removeAll matches by identity, since
     * AppListItem does not override equals.
     */
    private void orderBySavedApps(String savedApps) {
        if (savedApps == null) return;
        List<AppListItem> ordered = new ArrayList<AppListItem>();
        for (String name : savedApps.split(" ")) {
            for (AppListItem item : mPackageList) {
                if (item.isSelected() && item.getAppInfo().packageName.equals(name) && !ordered.contains(item)) {
                    ordered.add(item);
                }
            }
        }
        mPackageList.removeAll(ordered);
        mPackageList.addAll(0, ordered);
    }

    public void toggleChecked(int lastNum, Boolean isChecked){
        ((AppListItem) mAdapter.getItem(lastNum)).setSelected(isChecked);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onPause() {
        // Saving in onPause keeps the order and selection whenever the screen goes away, including
        // when the OK button finishes the activity.
        mPreferences.edit().putString(PREF_APPS, sortSelectedApps()).commit();
        super.onPause();
    }

    /**
     * Walks the adapter in its current order and appends each selected package name followed by
     * one space, for example "b a "; the result is an empty string when nothing is selected.
     */
    private String sortSelectedApps() {
        StringBuffer apps = new StringBuffer();
        for (int i=0; i<mAdapter.getCount(); i++){
            if(((AppListItem)mAdapter.getItem(i)).isSelected()){
                apps.append(((AppListItem)mAdapter.getItem(i)).getAppInfo().packageName);
                apps.append(" ");
            }
        }
        return apps.toString();
    }
}
