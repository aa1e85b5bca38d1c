/*
 * Shared base for the two app screens: onCreate takes the package manager from the activity, and
 * makeStringToSet parses the space-separated PREF_APPS string into mSavedApps.
 */
package com.lge.media.lgbluetoothremote2015.musicapp;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lge.media.lgbluetoothremote2015.MediaFragment;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class AppsBaseFragment extends MediaFragment {
    public static final String PREF_APPS = "apps";
    public PackageManager mPackageManager;
    public ArrayList<String> mSavedApps = new ArrayList<String>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPackageManager = getActivity().getPackageManager();
    }

    /**
     * Clears the list first, so it holds only this string's names, and splits on whitespace. A
     * null string makes the tokenizer throw; the exception is swallowed and the list stays empty.
     */
    public void makeStringToSet( String saveInfo ) {
        mSavedApps.clear();
        try {
            StringTokenizer st = new StringTokenizer(saveInfo);
            while ( st.hasMoreTokens() ) {
                mSavedApps.add(st.nextToken());
            }
        } catch ( Exception e ) {

        }
    }
}
