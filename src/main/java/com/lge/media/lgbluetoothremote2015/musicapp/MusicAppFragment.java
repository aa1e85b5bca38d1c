/*
 * Shows the apps chosen in AppListFragment, in saved order, and launches them on request. Each
 * onResume reloads PREF_APPS through the base class, resolves each name to a PackageInfo and
 * refreshes the adapter, so changes made on the chooser screen appear when this screen comes back.
 * The options menu item opens AppListActivity to edit the list.
 */
package com.lge.media.lgbluetoothremote2015.musicapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;

import java.util.ArrayList;

public class MusicAppFragment extends AppsBaseFragment {
    public static final String TAG = "MusicAppFragment";

    protected MusicAppAdapter mAdapter = null;
    private ArrayList<PackageInfo> mPackageList;

    public static MusicAppFragment newInstance() {
        return new MusicAppFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MediaActivity) getActivity()).onSectionAttached(103);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mPackageList = new ArrayList<PackageInfo>();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.ab_applists, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.edit_playlist:
                // The chooser is started through the activity rather than the fragment, so any
                // result for this request goes to the activity's onActivityResult.
                Intent intent = new Intent(mActivityReference.get(), AppListActivity.class);
                getActivity().startActivityForResult(intent, 6);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        BTLogcat.getInstance().Log(1, "MusicAppFragment onCreateView()");
        View v = inflater.inflate(R.layout.fragment_music_app_layout, container, false);
        ListView listView = null;
        if(v != null) {
            listView = (ListView)v.findViewById(android.R.id.list);
            // The adapter wraps the mPackageList created in onCreate; loadData later fills this
            // same list object.
            mAdapter = new MusicAppAdapter(this.getActivity(), mPackageList, mPackageManager, this);
        }
        TextView description = (TextView)v.findViewById(R.id.setting_description_text);
        description.setText(getString(R.string.streaming_service_description));
        listView.setAdapter(mAdapter);

        return v;

    }

    /**
     * Rebuilds the list from the saved string and keeps its order. A name that no longer resolves
     * throws NameNotFoundException and is skipped, so there can be fewer rows than saved names.
     */
    private void loadData() {
        mPackageList.clear();
        mSavedApps.clear();
        makeStringToSet(mPreferences.getString(PREF_APPS, null));
        if (!mSavedApps.isEmpty()){
            for (String pkgName : mSavedApps){
                try {
                    mPackageList.add(mPackageManager.getPackageInfo(pkgName, 0));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // The adapter already holds this list; invalidating makes the list view rebuild all its
        // rows.
        mAdapter.setPackageList(mPackageList);
        mAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onResume() {
        // Calling this before super.onResume depends on mAdapter already existing; onCreateView
        // creates it, and the fragment lifecycle runs that first.
        loadData();
        super.onResume();
    }
    /**
     * Any exception while getting or starting the launch intent is printed and ignored, so a
     * failed launch leaves this screen as it is.
     */
    public void launchPackage(String pkgName){

        try{
            Intent LaunchIntent = mPackageManager.getLaunchIntentForPackage(pkgName);
            startActivity(LaunchIntent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
