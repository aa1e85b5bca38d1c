/*
 * Lists every MusicFlowModelInfo value and lets the user tune two per-model settings, RSSI
 * compensation and default volume, through a dialog that writes the values back onto the listed
 * objects and persists them with MusicFlowModelInfo.savePreference. onCreate fills mModelList
 * before onCreateView builds the ModelInfoAdapter that reads it, and notifyDataSetChanged redraws
 * the rows after an edit. A header row above the list toggles the same auto-play preference key
 * used by AutoMusicPlayFragment, with the same service call, commit and local broadcast, and
 * reports the new state in its text and in a toast.
 */
package com.lge.media.lgbluetoothremote2015.settings.automusicplay;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.MusicFlowModelInfo;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ModelInfoListFragment extends MediaFragment implements AdapterView.OnItemClickListener {

    public static ModelInfoListFragment newInstance() {
        ModelInfoListFragment fragment = new ModelInfoListFragment();
        return fragment;
    }

    private ListView mListView;

    private ModelInfoAdapter mAdapter;
    /**
     * Holds the same objects returned by MusicFlowModelInfo.values(), so setters called from the
     * dialog change those objects directly rather than a separate copy.
     */
    private List<MusicFlowModelInfo> mModelList;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ModelInfoListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so the adapter's getCount never sees a null list.
        updateModelInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_settingbase_list, container, false);

        // Set the adapter
        mListView = (ListView) view.findViewById(android.R.id.list);

        mAdapter = new ModelInfoAdapter();
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);

        TextView descriptionText = (TextView) view.findViewById(R.id.setting_description_text);
        TextView option = (TextView) view.findViewById(R.id.setting_description_option);
        descriptionText.setText("Enable Auto Music Play");
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        option.setVisibility(View.VISIBLE);
        option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Shows On or Off from the stored flag, defaulting to Off when the key is absent.
        option.setText(mPreferences.getBoolean(AutoMusicPlayFragment.KEY_SEAMLESS_PLAY_ENABLED, false) ? "On" : "Off");
        View itemLayout = (View) view.findViewById(R.id.setting_description_layout);
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag: when on, clear the service flag, commit false and send
                // the stop broadcast; otherwise the reverse with start. commit is synchronous, so
                // the reads below already see the new value.
                if (mPreferences.getBoolean(AutoMusicPlayFragment.KEY_SEAMLESS_PLAY_ENABLED, false)) {
                    PlaybackService.setBleSeamlessPlayServiceEnabled(false);

                    mPreferences.edit()
                            .putBoolean(AutoMusicPlayFragment.KEY_SEAMLESS_PLAY_ENABLED, false)
                            .commit();

                    LocalBroadcastManager.getInstance(mActivityReference.get())
                            .sendBroadcast(new Intent("com.lge.media.musicflow.seamless.stop"));

                } else {
                    PlaybackService.setBleSeamlessPlayServiceEnabled(true);
                    mPreferences.edit()
                            .putBoolean(AutoMusicPlayFragment.KEY_SEAMLESS_PLAY_ENABLED, true)
                            .commit();

                    LocalBroadcastManager.getInstance(mActivityReference.get())
                            .sendBroadcast(new Intent("com.lge.media.musicflow.seamless.start"));
                }

                // v is the header layout itself, so this finds the same option TextView set up
                // above and relabels it from the freshly committed value.
                TextView option = (TextView) v.findViewById(R.id.setting_description_option);
                option.setText(mPreferences.getBoolean(AutoMusicPlayFragment.KEY_SEAMLESS_PLAY_ENABLED, false) ? "On" : "Off");
                Toast.makeText(mActivityReference.get().getApplicationContext(),
                        mPreferences.getBoolean(AutoMusicPlayFragment.KEY_SEAMLESS_PLAY_ENABLED, false) ? "Auto Music Play on" : "Auto Music Play off", Toast.LENGTH_SHORT).show();

            }
        });


        setActionBarTitle("Music Flow Models");



        return view;
    }

    /**
     * Finds the first EditText child of the picker and sets whether it can take focus; the loop
     * stops at that first match, and a picker with no EditText child is left unchanged.
     */
    static private void enableNumberPickerManualEditing(NumberPicker numPicker, boolean enable) {
        int count = numPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numPicker.getChildAt(i);
            if (child instanceof EditText) {
                EditText et = (EditText) child;
                et.setFocusable(enable);
                break;
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final MusicFlowModelInfo mInfo = (MusicFlowModelInfo) parent.getItemAtPosition(position);

        LayoutInflater inflater = LayoutInflater.from(mActivityReference.get());
        View dialogView = inflater.inflate(R.layout.dialog_developer_model, null);

        // Picker values run 0 to 100 and map to compensations of -50 to +50 dBm by subtracting 50;
        // a stored compensation of -10 selects index 40, and index 60 stands for +10 dBm.
        final NumberPicker rssiCompenPicker = (NumberPicker) dialogView.findViewById(R.id.rssi_compensation_picker);
        rssiCompenPicker.setMinValue(0);
        rssiCompenPicker.setMaxValue(100);
        rssiCompenPicker.setValue(mInfo.getRssiCompensation() + 50);
        String[] rssiValues = new String[101];
        for (int i = 0; i <= 100; i++) {
            // Only positive numbers get an explicit plus sign: index 50 is labelled 0 dBm, index
            // 49 -1 dBm, index 51 +1 dBm.
            rssiValues[i] = (i - 50 > 0 ? "+" : "") + (i - 50) + " dBm";
        }
        rssiCompenPicker.setDisplayedValues(rssiValues);

        // don't allow manual edit which might cause value change
        enableNumberPickerManualEditing(rssiCompenPicker, false);

        final NumberPicker volumePicker = (NumberPicker) dialogView.findViewById(R.id.default_volume_picker);
        volumePicker.setMinValue(0);
        volumePicker.setMaxValue(100);
        // A negative default volume is treated as unset and leaves the picker at its own starting
        // value; the OK handler still writes the picker value, so confirming replaces an unset
        // volume with a number from 0 to 100.
        if (mInfo.getDefaultVolume() >= 0) {
            volumePicker.setValue(mInfo.getDefaultVolume());
        }

        final String[] modelNames = mInfo.getModelNames();

        // Appends a slash after each model name, and the dialog message cuts off the last
        // character: names A and B build A/B/ and are shown as A/B.
        String modelName = "";
        for (String name : modelNames) {
            modelName += name + "/";
        }

        String title = mInfo.getRepresentativeName();
        // Speaker types 1 and 2 get their own suffixes, and any other value is labelled
        // non-registered; the list rows use the same mapping.
        switch (mInfo.getSpeakerType()) {
            case 1:
                title += " (multi-room)";
                break;

            case 2:
                title += " (bluetooth)";
                break;

            default:
                title += " (non-registered)";
                break;
        }

        new AlertDialog.Builder(mActivityReference.get())
                .setTitle(title)
                .setMessage(modelName.substring(0, modelName.length() - 1))
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Undoes the +50 offset applied when the picker was filled, then saves all
                        // models after the adapter refresh, so the list and the stored values
                        // agree.
                        mInfo.setRssiCompensation(rssiCompenPicker.getValue() - 50);

                        mInfo.setDefaultVolume(volumePicker.getValue());

                        mAdapter.notifyDataSetChanged();

                        MusicFlowModelInfo.savePreference(mActivityReference.get());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // User cancelled the dialog
                    }
                })
                .show();

    }

    private void updateModelInfo() {
        mModelList = new ArrayList<MusicFlowModelInfo>(Arrays.asList(MusicFlowModelInfo.values()));
    }

    /**
     * Shows one row per entry of mModelList, using the list position directly as the index;
     * getItemId always returns 0.
     */
    class ModelInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mModelList.size();
        }

        @Override
        public MusicFlowModelInfo getItem(int position) {
            return mModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is offered; each field is rewritten
            // below, so a recycled row does not keep text from another model.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mActivityReference.get());
                convertView = inflater.inflate(R.layout.item_setting_list, parent, false);
            }

            MusicFlowModelInfo modelInfo = getItem(position);

            TextView updateModelName = (TextView) convertView.findViewById(R.id.update_title);
            TextView modelSubName = (TextView) convertView.findViewById(R.id.setting_list_item_subtitle);
            LinearLayout optionLayout = (LinearLayout) convertView.findViewById(R.id.option_layout);
            TextView rssi = (TextView) convertView.findViewById(R.id.setting_list_option_text_first);

            updateModelName.setText(modelInfo.getRepresentativeName());
            modelSubName.setVisibility(View.VISIBLE);
            optionLayout.setVisibility(View.VISIBLE);

            rssi.setVisibility(View.VISIBLE);

            switch (modelInfo.getSpeakerType()) {
                case 1:
                    modelSubName.setText("Multi-room");
                    break;
                case 2:
                    modelSubName.setText("Bluetooth");
                    break;
                default:
                    modelSubName.setText("Non-registered");
                    break;
            }

            rssi.setVisibility(View.VISIBLE);

            // Two lines in one TextView, which is why setSingleLine(false) follows: the default
            // volume, or - when it is negative, then the signed compensation; volume -1 with
            // compensation 3 shows - then +3 dBm, volume 20 with -5 shows 20 then -5 dBm.
            rssi.setText(
                            (modelInfo.getDefaultVolume() >= 0 ? modelInfo.getDefaultVolume() : "-") + "\n"
                            + (modelInfo.getRssiCompensation() > 0 ? "+" : "") + modelInfo.getRssiCompensation() + " dBm"
            );
            rssi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            rssi.setSingleLine(false);

            return convertView;
        }
    }

}
