/*
 * Shows the open-source licenses screen by inflating a fixed layout and setting the action bar
 * title from a string resource; it keeps no state of its own.
 */
package com.lge.media.lgbluetoothremote2015.settings.opensource;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;

public class OpenSourceFragment extends MediaFragment {

    /**
     * Instantiates a new open source fragment.
     */
    public OpenSourceFragment() {
    }


    /**
     * Get new instance for OpenSource Fragment.
     *
     * @return OpenSourceFragment
     */
    public static OpenSourceFragment newInstance() {
        OpenSourceFragment fragment = new OpenSourceFragment();
        return fragment;
    }


    /**
     * Get fragment title.
     */
    private String getTitle() {
        // Reads through the host activity, so it is only valid while the fragment is attached.
        return getActivity().getResources().getString(R.string.open_source_licenses);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Passing false leaves attaching the view to container to the framework.
        view = inflater.inflate(R.layout.fragment_open_source, container, false);

        // Set action bar
        setActionBarTitle(getTitle());

        return view;
    }
}
