/*
 * Drives a phone-side screen for a Bluetooth-connected receiver's radio tuner. It shows FM and AM
 * tabs, the current frequency and the device's preset list. Device events arrive as messages on
 * mHandler, which refreshes the views or forwards each message to the hosting activity. User
 * actions go out to the device through BTControllerService.SendMessage. When this app does not
 * hold main control of the device, a preset refresh or band change is stored in
 * mMainAppCommandType and replayed by mainAppCommand once message 77 reports that control was
 * granted. The prev and next buttons share one long-press state machine that separates a short
 * step from a held auto-tune.
 */
package com.lge.media.lgbluetoothremote2015.device.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaApplication;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts the radio tabs and the preset list, and receives preset-row clicks. Preset text and the
 * store button state are rebuilt from the connected device info, which updateView copies into
 * mPresetList.
 */
public class DeviceRadioFragment extends MediaFragment implements
        AdapterView.OnItemClickListener {
    public static final String TAG = DeviceRadioFragment.class.getSimpleName();
    private static final String RUN_TYPE_KEY = "run_type_key";

    /**
     * Values for mMainAppCommandType. They tell mainAppCommand which deferred action to run after
     * main control is confirmed. REQUEST_PRESET_LIST is 0 and FUNCTION_CHANGE is 1, and the value
     * -1 means nothing is pending.
     */
    private static final int FUNCTION_CHANGE = 1;
    /**
     * Page indexes in the ViewPager. Each page view is tagged with its position, so
     * findViewWithTag(TAB_POSITION_AM) finds the second page when it exists.
     */
    private static final int TAB_POSITION_FM = 0;
    private static final int TAB_POSITION_AM = 1;
    private static final int REQUEST_PRESET_LIST = 0;  // APP -> AVR <<Preset list>>

    private PagerSlidingTabStrip mTabs;
    private ViewPager mViewPager;
    private RadioPagerAdapter mPagerAdapter;

    /**
     * One prev button and one next button per page, filled in by instantiateItem at the page's
     * position. The size of 2 matches the largest tab count initPagerAdapter can produce. Slots
     * stay null until their page is built, which is why the loops that touch them check for null.
     */
    private Button[] mPrevButton = new Button[2];
    private Button[] mNextButton = new Button[2];
    private TextView mNoPresetTextView;
    private TextView mTotalPresetTextView;
    private Button mPresetClearButton;
    /**
     * Band value that a deferred FUNCTION_CHANGE sends; it is set to -127 or -126 by the page
     * listener and reset to 0 after sending.
     */
    private int mChangeTargetFunction;

    // Preset list
    private DeviceRadioPresetAdapter mAdapter = null;
    /**
     * Backing list for the preset ListView. It is shared with every adapter created in
     * onCreateView, so its contents outlive a view rebuild and are only replaced by clear-and-copy
     * from the device info.
     */
    private List<PresetInfo> mPresetList = new ArrayList<PresetInfo>();

    /**
     * Section type from the arguments. It is used to pick the first tab when no device is
     * connected (10 selects FM) and is reported to the activity in onResume.
     */
    private int mRunType = 10;
    /**
     * Pending deferred preset refresh from message 61. Only one is kept: each new message cancels
     * the previous one before deciding again.
     */
    private Timer mPresetUpdateTimer = null;

    // For long touch
    private boolean mHasPerformedLongPress;
    /**
     * The single queued long-press check. While non-null, a press is in progress;
     * removeLongPressCallback clears it, so later MOVE or UP events become no-ops.
     */
    private CheckForLongPress mPendingCheckForLongPress;
    private float mLastMotionX = 0;
    private float mLastMotionY = 0;
    /**
     * Movement threshold in pixels from ViewConfiguration. Moving this far from the touch-down
     * point ends the press.
     */
    private int mTouchSlop;

    /**
     * Passes the run type through arguments so that onCreate can read it back, including when the
     * fragment is recreated.
     */
    public static DeviceRadioFragment newInstance(int type) {
        DeviceRadioFragment fragment = new DeviceRadioFragment();
        Bundle args = new Bundle();
        args.putInt(RUN_TYPE_KEY, type);
        fragment.setArguments(args);
        return fragment;
    }

    public DeviceRadioFragment() {

    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The touch slop is read here because it needs a Context; the touch listeners use it
        // before any view exists.
        final ViewConfiguration configuration = ViewConfiguration.get(activity);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Run type set.
        mRunType = getArguments().getInt(RUN_TYPE_KEY);

        // First, make the page adapter.
        if (mPagerAdapter == null) {
            // Built once per fragment instance, so the tab set is fixed by the device's support
            // modes at first creation even if the view is later rebuilt.
            mPagerAdapter = initPagerAdapter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio_tabs, container, false);
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();

        mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps every page alive, so findViewWithTag can locate a page that is not on screen when
        // a device message arrives.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
        mTabs.setViewPager(mViewPager);
        // Selects the tab that matches the device's current band before the listener is attached.
        // The initial selection therefore does not send a band-change command.
        mViewPager.setCurrentItem(getInitTabPosition());
        mTabs.setOnPageChangeListener(mPageChangeListener);

        // Add preset list
        mAdapter = new DeviceRadioPresetAdapter(getActivity(), mPresetList, this);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setFastScrollEnabled(true);

        mTotalPresetTextView = (TextView) view.findViewById(R.id.radio_total_preset_text);
        mPresetClearButton = (Button) view.findViewById(R.id.radio_preset_clear_button);
        mPresetClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clear dialog only opens when the device reports at least one preset, so a
                // clear request is never sent for an empty list.
                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                    if(btControllerService.getConnectedDeviceInfo().getPresetListSize() > 0)
                        showPresetClearDialog();
                }
            }
        });
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            if(btControllerService.getConnectedDeviceInfo().getPresetListSize() > 0) {
                mTotalPresetTextView.setVisibility(View.VISIBLE);

                String presetStr = "";
                int numberPresets = btControllerService.getConnectedDeviceInfo().getPresetListSize();

                // Chooses the plural string: 3 presets gives other_presets with 3, and 1 gives
                // one_preset. The button enabled state follows the same count.
                if(numberPresets > 1)
                    presetStr = getActivity().getResources().getString(R.string.other_presets, numberPresets);
                else
                    presetStr = getActivity().getResources().getString(R.string.one_preset, numberPresets);

                mTotalPresetTextView.setText(presetStr);
                Utils.setViewEnable(mPresetClearButton, true);
            } else {
                mTotalPresetTextView.setVisibility(View.INVISIBLE);
                Utils.setViewEnable(mPresetClearButton, false);
            }
        }

        // Initialize noPresetText
        mNoPresetTextView = (TextView) view.findViewById(R.id.no_preset_name);
        // The no-preset text appears whenever mPresetList is empty, such as after onResume clears
        // it for a non-main app.
        listView.setEmptyView(mNoPresetTextView);
        return view;
    }

    public void onResume() {
        super.onResume();
        View view;

        final BTControllerService btControllerService = MediaActivity.getBtControllerService();

        // Routes device messages to this fragment's handler while it is in front; onDetach hands
        // routing back.
        MediaActivity.setCurrentBtHandler(mHandler);
        if (btControllerService != null) {
            btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
            ((MediaActivity) getActivity()).onSectionAttached(mRunType);

            // Refresh the presets only while this app holds main control.
            if (btControllerService.getConnectedDeviceInfo() != null) {
                if (btControllerService.getConnectedDeviceInfo().isMainApp()) {
                    // The code treats -127 as the FM band here, as in getInitTabPosition and
                    // message 57. Any other value targets the second page when there are two tabs,
                    // and otherwise the only page.
                    if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == -127) {
                        view = mViewPager.findViewWithTag(TAB_POSITION_FM);
                    } else
                        view = mViewPager.findViewWithTag(mPagerAdapter.getCount() > TAB_POSITION_AM ? TAB_POSITION_AM : TAB_POSITION_FM);

                    updateView(view);

                    // Request preset list.
                    requestPresetList();
                } else {
                    // Clear the preset list.
                    mPresetList.clear();
                    mAdapter.notifyDataSetChanged();

                    // Need to sendMessage about main permission.
                    mIsNeedMainAppCommand = true;
                    mMainAppCommandType = REQUEST_PRESET_LIST;
                    sendMessageForAppConnectInfo();
                }
            }
        }
    }

    public void onPause() {
        // Type -1 matches no case, so this only cancels a pending long press and clears the button
        // highlight without sending a stop command.
        removeLongPressCallback(-1, false);
        super.onPause();
    }

    public void onDetach() {
        // Cancelling the timer stops a deferred refresh from posting updateView after the fragment
        // has left its activity.
        if (mPresetUpdateTimer != null) {
            mPresetUpdateTimer.cancel();
            mPresetUpdateTimer = null;
        }
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();

        // Hands the handler back to the activity as the last one, then reinstalls the activity's
        // handler stack on the service so messages stop reaching this fragment.
        MediaActivity.setLastBtHandler(mHandler);
        if (btControllerService != null) {
            btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
        }

        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Preset recall.
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();

        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            // A preset with index -1 is shown but cannot be recalled. Otherwise message 56 carries
            // the preset's index for the current band.
            int presetIndex = mPresetList.get(position).getIndex();
            if(presetIndex != -1)
                btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                        56, presetIndex);
        }
    }

    /**
     * Builds the tab titles from the device's support modes: both 10 and 11 give FM and AM, and
     * one alone gives a single tab. Neither, or no connected device, falls back to both tabs.
     */
    private RadioPagerAdapter initPagerAdapter() {
        String[] mTabTitles;

        final BTControllerService btControllerService = MediaActivity.getBtControllerService();

        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            if (btControllerService.getConnectedDeviceInfo().getSupportMode(10)
                    && btControllerService.getConnectedDeviceInfo().getSupportMode(11))
                mTabTitles = new String[]{getString(R.string.fm_radio), getString(R.string.am_radio)};
            else if(btControllerService.getConnectedDeviceInfo().getSupportMode(10))
                mTabTitles = new String[] {getString(R.string.fm_radio)};
            else if(btControllerService.getConnectedDeviceInfo().getSupportMode(11))
                mTabTitles = new String[] {getString(R.string.am_radio)};
            else
                mTabTitles = new String[]{getString(R.string.fm_radio), getString(R.string.am_radio)};
        } else {
            mTabTitles = new String[]{getString(R.string.fm_radio), getString(R.string.am_radio)};
        }

        return new RadioPagerAdapter(getActivity(), mTabTitles);
    }

    // Get the Tab position.
    private int getInitTabPosition() {
        int result = TAB_POSITION_FM;
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();

        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == -127) {
                result = TAB_POSITION_FM;
            } else
                result = TAB_POSITION_AM;
        } else if (mRunType == 10) {
            result = TAB_POSITION_FM;
        } else
            result = TAB_POSITION_AM;

        return result;
    }

    /**
     * Asks the device for its preset list (message 50 with argument 1) on the current band. The
     * answer arrives later as message 61.
     */
    private void requestPresetList() {
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();

        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                    50, 1);
        }
    }

    /**
     * Copies all presets from the device info into mPresetList, then refreshes the count text, the
     * clear button and the list. If a page view is given, it also refreshes that page. Nothing
     * happens unless the service, device info and activity reference are all present.
     */
    public void updateView(View view) {
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();

        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null
                && mActivityReference != null && mActivityReference.get() != null) {
            mPresetList.clear();
            // The list is rebuilt from scratch each time, so its order and size always match the
            // device info at the time of the call.
            for(int i=0; i<btControllerService.getConnectedDeviceInfo().getPresetListSize(); i++) {
                mPresetList.add(btControllerService.getConnectedDeviceInfo().getPresetInfo(i));
            }

            if(mPresetList.size() > 0) {
                mTotalPresetTextView.setVisibility(View.VISIBLE);

                String presetStr = "";
                int numberPresets = mPresetList.size();

                if(numberPresets > 1)
                    presetStr = getActivity().getResources().getString(R.string.other_presets, numberPresets);
                else
                    presetStr = getActivity().getResources().getString(R.string.one_preset, numberPresets);

                mTotalPresetTextView.setText(presetStr);
                Utils.setViewEnable(mPresetClearButton, true);
            } else {
                mTotalPresetTextView.setVisibility(View.INVISIBLE);
                Utils.setViewEnable(mPresetClearButton, false);
            }

            mAdapter.notifyDataSetChanged();

            if (view != null) {
                updateContentView(view);
            }
        }
    }

    /**
     * Fills one page with the tuner frequency and band unit, and highlights the store button when
     * that frequency is already a preset. It is a no-op on a view without the frequency text, or
     * when the frequency is empty.
     */
    private void updateContentView(View view) {
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();

        TextView frequencyText = (TextView) view.findViewById(R.id.radio_frequency_text);
        TextView frequencyUnitText = (TextView) view.findViewById(R.id.radio_frequency_unit_text);
        Button storePresetButton = (Button) view.findViewById(R.id.radio_store_preset_button);

        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null && frequencyText != null) {
            if (!btControllerService.getConnectedDeviceInfo().getTunerFrequency().isEmpty()) {
                // Frequency value setting
                String frequency = btControllerService.getConnectedDeviceInfo().getTunerFrequency().substring(
                        0, btControllerService.getConnectedDeviceInfo().getTunerFrequency().length() - 3);
                frequencyText.setText(frequency);
                // Frequency unit setting
                frequencyUnitText.setText(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == -127
                        ? R.string.fm_radio_freq_unit : R.string.am_radio_freq_unit);

                // Mark the store button when the current frequency is already a preset.
                storePresetButton.setSelected(false);
                for(PresetInfo item: mPresetList) {
                    if(frequencyText.getText().equals(item.getName().substring(0, item.getName().length()-3))) {
                        storePresetButton.setSelected(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Asks before erasing. Yes sends message 55 for the current band, and No only closes; the list
     * itself updates when the device reports again.
     */
    private void showPresetClearDialog() {
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        AlertDialog dialog;

        alertDialog.setTitle(getString(R.string.preset_clear))
                .setMessage(getString(R.string.preset_clear_dialog_text))
                .setCancelable(true)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null)
                                    btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 55);

                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.dismiss();
                            }
                        });

        dialog = alertDialog.create();

        dialog.show();
    }

    /**
     * Replays the action deferred until main control was granted. It is called from message 77
     * once isMainApp is true.
     */
    public void mainAppCommand() {
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();

        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            switch (mMainAppCommandType) {
                case REQUEST_PRESET_LIST:
                    mPresetList.clear();

                    // The list was just cleared, so the loop starts at 0 and copies every preset
                    // the device info holds.
                    for(int i=mPresetList.size(); i<btControllerService.getConnectedDeviceInfo().getPresetListSize(); i++)
                        mPresetList.add(btControllerService.getConnectedDeviceInfo().getPresetInfo(i));

                    mAdapter.notifyDataSetChanged();
                    // Request preset list.
                    requestPresetList();
                    // Marks the deferred request as done so that the same type is not replayed by
                    // a later call.
                    mMainAppCommandType = -1;
                    break;
                case FUNCTION_CHANGE:
                    // Sends the band change stored by the page listener (-127 or -126), then
                    // resets the target.
                    btControllerService.SendMessage(0, 1, mChangeTargetFunction);
                    mChangeTargetFunction = 0;
                    break;
            }
        }
    }

    /**
     * Queues the long-press check on mHandler. The offset is subtracted, so the -100 used by the
     * touch listeners waits 100 ms longer than the system timeout; with a 500 ms timeout the check
     * fires after 600 ms.
     */
    private void postCheckForLongClick(int delayOffset, int viewType) {
        mHasPerformedLongPress = false;
        // An existing check object is reused, so its type stays the one it was created with until
        // removeLongPressCallback clears it.
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress(viewType);
        }
        mHandler.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout() - delayOffset);
    }

    /**
     * Ends a press: it removes the queued check, clears the highlight on every prev and next
     * button, and, when isLongClick is true, sends the stop command for that button (18 for prev,
     * 16 for next). Nothing at all happens if no press is pending.
     */
    private void removeLongPressCallback(int viewType, boolean isLongClick) {
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();

        if (mPendingCheckForLongPress != null) {
            mHandler.removeCallbacks(mPendingCheckForLongPress);
            mPendingCheckForLongPress = null;

            for(Button prevButton: mPrevButton) {
                if(prevButton != null)
                    prevButton.setSelected(false);
            }

            for(Button nextButton: mNextButton) {
                if(nextButton != null)
                    nextButton.setSelected(false);
            }

            switch (viewType) {
                case 0:
                    if(isLongClick) {
                        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null)
                            btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 18);
                    }
                    break;
                case 1:
                    if(isLongClick) {
                        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null)
                            btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 16);
                    }
                    break;
            }
        }
    }

    /**
     * Starts continuous tuning for a held button: 17 for prev (type 0) or 15 for next (type 1),
     * unless the current band is 7. It marks auto-tuning on in the device info. It returns true in
     * every case, so CheckForLongPress always records that a long press happened.
     */
    public boolean performLongClick(int viewType) {
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();

        switch (viewType) {
            case 0:
                if (btControllerService != null &&
                        btControllerService.getConnectedDeviceInfo() != null &&
                        btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 7) {
                    btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 17);
                    btControllerService.getConnectedDeviceInfo().setRadioAutoTunning(true);
                }
                break;
            case 1:
                if (btControllerService != null &&
                        btControllerService.getConnectedDeviceInfo() != null &&
                        btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 7) {
                    btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 15);
                    btControllerService.getConnectedDeviceInfo().setRadioAutoTunning(true);
                }
                break;
            default:
                break;
        }

        BTLogcat.getInstance().Log(1, "prev long click");
        return true;
    }

    /**
     * Receives device messages while this fragment is the current handler. Message 57 follows a
     * band change, 61 refreshes presets, 77 answers a main-control request, and all others go to
     * the activity. The service and device info are used without null checks, so a missing one
     * ends the message in the NullPointerException catch.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                final BTControllerService btControllerService = MediaActivity.getBtControllerService();
                switch (msg.what) {
                    case 57:
                        // Follow the device's current radio band.
                        if(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == -127
                                || btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == -126) {
                            switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
                                case -127:
                                    mViewPager.setCurrentItem(TAB_POSITION_FM);
                                    break;
                                case -126:
                                    mViewPager.setCurrentItem(TAB_POSITION_AM);
                                    break;
                            }
                        }
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        break;

                    case 61:
                        // Preset list info.
                        if (MediaApplication.isVisible()) {
                            View v;

                            if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == -127)
                                v = mViewPager.findViewWithTag(TAB_POSITION_FM);
                            else
                                v = mViewPager.findViewWithTag(mPagerAdapter.getCount() > TAB_POSITION_AM ? TAB_POSITION_AM : TAB_POSITION_FM);

                            if (btControllerService.getConnectedDeviceInfo().getPresetListSize() != mPresetList.size()) {
                                if (mPresetUpdateTimer != null) {
                                    mPresetUpdateTimer.cancel();
                                    mPresetUpdateTimer = null;
                                }

                                // Refreshes now when the device count is a multiple of 5 or fewer
                                // than 5 ahead of the shown list. Otherwise it waits 500 ms. For
                                // example, with 3 shown, a count of 7 (gap 4) or 10 (a multiple of
                                // 5) updates at once, while 12 (gap 9) waits. Because each new
                                // message cancels the wait, a quick burst of presets ends in one
                                // refresh.
                                if (btControllerService.getConnectedDeviceInfo().getPresetListSize() % 5 == 0
                                        || (btControllerService.getConnectedDeviceInfo().getPresetListSize() - mPresetList.size()) < 5) {
                                    updateView(v);
                                } else {
                                    final Timer presetUpdateTimer = new Timer();
                                    mPresetUpdateTimer = presetUpdateTimer;
                                    TimerTask presetUpdateTask = new TimerTask() {
                                        @Override
                                        public void run() {
                                            // Cancelling inside the task ends the timer's
                                            // background thread. The refresh is posted to mHandler
                                            // because views may only be touched on the main
                                            // thread.
                                            presetUpdateTimer.cancel();
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    View v;
                                                    final BTControllerService btControllerService = MediaActivity.getBtControllerService();
                                                    // Update preset list
                                                    if (btControllerService != null) {
                                                        // The page is looked up again at run time because
                                                        // the band may have changed during the delay.
                                                        if(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == -127)
                                                            v = mViewPager.findViewWithTag(TAB_POSITION_FM);
                                                        else
                                                            v = mViewPager.findViewWithTag(mPagerAdapter.getCount() > TAB_POSITION_AM ? TAB_POSITION_AM : TAB_POSITION_FM);

                                                        updateView(v);
                                                    }
                                                }
                                            });
                                        }
                                    };
                                    // Timer delay setting.
                                    mPresetUpdateTimer.schedule(presetUpdateTask, 500);
                                }
                            } else {
                                // Same count as shown: the rows are only redrawn, and the
                                // frequency and store highlight are updated on the current page.
                                mAdapter.notifyDataSetChanged();
                                if (v != null) {
                                    updateContentView(v);
                                }
                            }

                            sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        }
                        break;

                    case 77:
                        // IVI App permission state callback.
                        MediaActivity.clearAppConnectResponseTimer();
                        ((MediaActivity) getActivity()).closeLoadingDialog();
                        // When a command was waiting for control, it runs if control was granted;
                        // otherwise the user is told and sent home. Without a waiting command,
                        // losing control shows a toast and goes home, and keeping it forwards the
                        // message.
                        if (mIsNeedMainAppCommand) {
                            mIsNeedMainAppCommand = false;

                            if (btControllerService.getConnectedDeviceInfo().isMainApp()) {
                                mainAppCommand();
                            }
                            else
                            {
                               // Show guide popup and goto home.
                               showGuidePopupNotMainPermission();
                               ((MediaActivity)getActivity()).goToNaviHome();
                            }
                        } else {
                            if (!btControllerService.getConnectedDeviceInfo().isMainApp()) {
                                Toast.makeText(getActivity(), R.string.convert_to_user_mode_guide_text, Toast.LENGTH_SHORT).show();
                                ((MediaActivity) getActivity()).goToNaviHome();
                            } else {
                                sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                            }
                        }
                        break;

                    default:
                        // Unhandled messages go to the activity through both forwarding paths.
                        sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
                        break;
                }
            } catch(NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Switching tabs asks the device to change band. With main control it sends 129 for FM or 130
     * for AM at once. Without it, the band (-127 or -126) is stored as a FUNCTION_CHANGE and
     * control is requested first.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        public void onPageSelected(int position) {
            final BTControllerService btControllerService = MediaActivity.getBtControllerService();
            if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                switch (position) {
                    case TAB_POSITION_FM:
                        if(btControllerService.getConnectedDeviceInfo().isMainApp())
                            btControllerService.SendMessage(0, 1, 129);
                        else {
                            // Select <<FM>>, Need to send message for main permission.
                            mIsNeedMainAppCommand = true;
                            mMainAppCommandType = FUNCTION_CHANGE;
                            mChangeTargetFunction = -127;
                            sendMessageForAppConnectInfo();
                        }
                        break;
                    case TAB_POSITION_AM:
                        if(btControllerService.getConnectedDeviceInfo().isMainApp())
                            btControllerService.SendMessage(0, 1, 130);
                        else {
                            // Select <<AM>>, Need to send message for main permission.
                            mIsNeedMainAppCommand = true;
                            mMainAppCommandType = FUNCTION_CHANGE;
                            mChangeTargetFunction = -126;
                            sendMessageForAppConnectInfo();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Prev button gestures. Touch-down highlights every prev button and queues the long-press
     * check. Releasing before the check fires steps to the previous station, and releasing after
     * it stops tuning. Cancel, or moving past the touch slop, ends the press and sends the stop
     * command even if the check had not fired yet. It always returns true, so the button consumes
     * the whole gesture.
     */
    private View.OnTouchListener mPrevButtonTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            final BTControllerService btControllerService = MediaActivity.getBtControllerService();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = event.getX();
                    mLastMotionY = event.getY();
                    mHasPerformedLongPress = false;
                    postCheckForLongClick(-100, 0);
                    for(Button prevButton: mPrevButton) {
                        if(prevButton != null)
                            prevButton.setSelected(true);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // A short press turns auto-tuning off in the device info before stepping; the
                    // step is skipped when no MediaPlayService exists.
                    if (!mHasPerformedLongPress) {
                        removeLongPressCallback(0, false);
                        BTLogcat.getInstance().Log(1, "prev short click");
                        MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
                        if (mediaPlayService != null) {
                            if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null)
                                btControllerService.getConnectedDeviceInfo().setRadioAutoTunning(false);
                            mediaPlayService.playPrevious();
                        }
                    } else {
                        BTLogcat.getInstance().Log(1, "prev long click off");
                        removeLongPressCallback(0, true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    removeLongPressCallback(0, true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getX();
                    float y = event.getY();
                    // Distances are truncated to whole pixels before comparing. With a slop of 16,
                    // a move of 20 px along either axis ends the press.
                    int xMoveDiff = Math.abs((int)(mLastMotionX - x));
                    int yMoveDiff = Math.abs((int)(mLastMotionY - y));

                    if (xMoveDiff >= mTouchSlop || yMoveDiff >= mTouchSlop) {
                        removeLongPressCallback(0, true);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Next button gestures, with the same state machine as prev but type 1. A short press plays
     * the next item and stops playback when playNext(true) returns false.
     */
    private View.OnTouchListener mNextButtonTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            final BTControllerService btControllerService = MediaActivity.getBtControllerService();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = event.getX();
                    mLastMotionY = event.getY();
                    mHasPerformedLongPress = false;
                    postCheckForLongClick(-100, 1);
                    for(Button nextButton: mNextButton) {
                        if(nextButton != null)
                            nextButton.setSelected(true);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    if (!mHasPerformedLongPress) {
                        removeLongPressCallback(1, false);
                        BTLogcat.getInstance().Log(1, "prev short click");
                        MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
                        if (mediaPlayService != null) {
                            if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null)
                                btControllerService.getConnectedDeviceInfo().setRadioAutoTunning(false);
                            if (!mediaPlayService.playNext(true)) {
                                mediaPlayService.stop();
                            }
                        }
                    }
                    else {
                        BTLogcat.getInstance().Log(1, "prev long click off");
                        removeLongPressCallback(1, true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    removeLongPressCallback(1, true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getX();
                    float y = event.getY();
                    int xMoveDiff = Math.abs((int)(mLastMotionX - x));
                    int yMoveDiff = Math.abs((int)(mLastMotionY - y));

                    if (xMoveDiff >= mTouchSlop || yMoveDiff >= mTouchSlop) {
                        removeLongPressCallback(1, true);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Runnable posted by postCheckForLongClick; when it runs, the press has lasted long enough, so
     * it starts tuning and sets mHasPerformedLongPress, which makes the next ACTION_UP send the
     * stop command.
     */
    class CheckForLongPress implements Runnable {
        private int mType;

        public CheckForLongPress(int type) {
            this.mType = type;
        }

        public void run() {
            if (performLongClick(mType)) {
                mHasPerformedLongPress = true;
            }
        }
    }

    /**
     * Supplies one radio page per tab title. Each page is tagged with its Integer position so that
     * the fragment can find it with findViewWithTag.
     */
    private class RadioPagerAdapter extends PagerAdapter {
        private final LayoutInflater mInflater;
        private String[] mTabTitles;

        public RadioPagerAdapter(Activity activity, String[] tabTitles) {
            this.mInflater = LayoutInflater.from(activity);
            this.mTabTitles = tabTitles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles[position];
        }

        @Override
        public int getCount() {
            return mTabTitles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged;
            // instantiateItem then reuses the tagged view instead of inflating a new one.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // An existing page with this tag is detached and added again below, so its listeners
            // and buttons are kept.
            View view = container.findViewWithTag(position);
            final BTControllerService btControllerService = MediaActivity.getBtControllerService();

            if (view == null) {
                view = mInflater.inflate(R.layout.fragment_radio_viewpager, container, false);
                view.setTag(position);

                Button storePresetButton = (Button) view.findViewById(R.id.radio_store_preset_button);
                storePresetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                            btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                    54);
                        }
                    }
                });

                // Registers this page's buttons in the fragment's arrays at its position, so a
                // press highlights the matching buttons on every page.
                mPrevButton[position] = (Button) view.findViewById(R.id.radio_pre_button);
                mPrevButton[position].setOnTouchListener(mPrevButtonTouchListener);
                mNextButton[position] = (Button) view.findViewById(R.id.radio_next_button);
                mNextButton[position].setOnTouchListener(mNextButtonTouchListener);

                // Fills the new page right away from the device info, so it does not wait for the
                // next device message to show the frequency.
                updateContentView(view);
            } else
                container.removeView(view);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Pages are only removed from the container here, so the button arrays still hold
            // their references.
            container.removeView((View) view);
        }
    }
}
