/*
 * Maps tab positions to colour codes through COLOR_CODES. The pager builds one RhythmFragment per
 * code, and getInitTabPosition picks the tab whose code matches the device's lighting colour.
 * Selecting a page sends that code unless the device already reports it. The handler is set in an
 * instance initializer, so it exists from construction. It moves the pager to the reported colour
 * on message 86 and then passes every message on to the activity.
 */
package com.lge.media.lgbluetoothremote2015.device.lightingeffect.tabhost;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaTabHostFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;

/**
 * The lighting effect's colour sets, one tab each, showing the rhythm in that colour. Picking a
 * tab sets the speaker's lighting to it (command 65: colour set); the speaker's reply (message 86)
 * brings the tab of the colour it plays to the front.
 */
public class TabHostFragment extends MediaTabHostFragment {
    /** The colour set codes of the tabs, as RhythmView.ColorSet.fromCode reads them. */
    static final int[] COLOR_CODES = {0, 1, 7, 8, 9, 10, 11, 255};

    public static TabHostFragment newInstance() {
        return new TabHostFragment();
    }

    {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // mViewPager is null until the view exists; an 86 that arrives earlier is only
                // forwarded.
                if (msg.what == 86 && mViewPager != null) {
                    mViewPager.setCurrentItem(getInitTabPosition());
                }
                sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
            }
        };
    }

    private static ConnectedDeviceInfo device() {
        BTControllerService service = MediaActivity.getBtControllerService();
        return service != null ? service.getConnectedDeviceInfo() : null;
    }

    @Override
    protected MediaPagerAdapter initPagerAdapter() {
        // The tab titles come from a string array; its length must match COLOR_CODES, which
        // getItem indexes by position.
        return new MediaPagerAdapter(getChildFragmentManager(), getResources().getStringArray(R.array.lighting_effect_colors)) {
            @Override
            public Fragment getItem(int position) {
                return RhythmFragment.newInstance(COLOR_CODES[position]);
            }
        };
    }

    @Override
    protected int getInitTabPosition() {
        ConnectedDeviceInfo device = device();
        // With no device, or a colour that is not listed, the first tab is used; a reported 8
        // selects position 3.
        for (int i = 0; device != null && i < COLOR_CODES.length; i++) {
            if (COLOR_CODES[i] == device.getLightingColor()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mTabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ConnectedDeviceInfo device = device();
                // Compared against the device first, so a page change caused by message 86 does
                // not echo the same command back to the speaker.
                if (device != null && device.getLightingColor() != COLOR_CODES[position]) {
                    MediaActivity.getBtControllerService().SendMessage(device.getCurrentFunctionMajorType(), 65, COLOR_CODES[position]);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getString(R.string.lighting_effect));
    }

    /** One tab: the rhythm in its colour set. */
    public static class RhythmFragment extends Fragment {
        static RhythmFragment newInstance(int colorCode) {
            RhythmFragment fragment = new RhythmFragment();
            Bundle args = new Bundle();
            // The code travels in the arguments bundle, so it survives the fragment being
            // recreated.
            args.putInt("color_code", colorCode);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RhythmView view = new RhythmView(getActivity());
            view.setColor(RhythmView.ColorSet.fromCode(getArguments().getInt("color_code")));
            return view;
        }
    }
}
