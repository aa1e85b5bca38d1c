/*
 * Presents a list of the alarm sound sources that the connected device reports as supported, and
 * hands the chosen one back to the fragment that opened it. onCreate queries the device once. For
 * each source it appends a label to mSettingList and writes a numeric source code at the same
 * index of mAlarmMusicTypeArrayByPosition. The row views, the icon lookup and the click handler
 * all index these two parallel structures by the same row position. A click sends the code and
 * label to the target fragment and closes the dialog.
 */
package com.lge.media.lgbluetoothremote2015.settings.alarmnsleep;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaDialogFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.Define;

import java.util.ArrayList;

public class AlarmSoundDialog extends MediaDialogFragment implements ListView.OnItemClickListener {

    /**
     * The first constant is a fragment tag; the other two are the extra keys that onItemClick
     * writes into the result intent.
     */
    public static final String TAG_ALARM_SOUND_DIALOG = "alarm_sound_dialog";
    public static final String TAG_ALARM_TYPE = "alarm_type";
    public static final String TAG_ALARM_TYPE_NAME = "alarm_type_name";

    /**
     * Capacity of the row-to-code array. Only nine switch cases in onCreate add rows, and types 10
     * and 11 share one, so there are at most nine rows, well under this bound.
     */
    public static final int MAX_FUNCTION = 24;

    private ArrayAdapter<String> mSettingAdapter = null;
    private ListView mSettingListView = null;
    private ArrayList<String> mSettingList = new ArrayList<String>();
    private boolean isAddedTuner = false; // keeps Tuner from being added twice (cases 10 and 11)
    /**
     * Row position to the source code returned on click; slots past the last row keep the -1 set
     * in onCreate.
     */
    private int[] mAlarmMusicTypeArrayByPosition = new int[MAX_FUNCTION];

    public static final int POSITION_DEFAULT_ALARM = 0;
    public static final int POSITION_PLAYLIST = 1;


    /**
     * Takes no arguments because the rows come entirely from the connected device when onCreate
     * runs.
     */
    public static AlarmSoundDialog newInstance() {
        AlarmSoundDialog fragment = new AlarmSoundDialog();

        return fragment;
    }

    /*
        Builds the list of alarm sources supported by the connected device.
        - 'AUX' becomes 'AUX1', 'AUX2' when two AUX inputs are supported
        - 'USB' becomes 'USB1', 'USB2' likewise
    * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained fragment keeps this instance across configuration changes, so the lists built
        // below survive without being rebuilt.
        setRetainInstance(true);

        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        // Counts the rows appended so far; every case that adds a label also writes its code here
        // and then increments, which keeps label and code at the same index.
        int position = 0;

        // Resets every slot to -1 so unused positions stand apart from real codes.
        for (int i = 0; i < mAlarmMusicTypeArrayByPosition.length; i++) {
            mAlarmMusicTypeArrayByPosition[i] = -1;
        }

        // With no service or no connected device, both structures stay empty and the dialog shows
        // an empty list.
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {

            // Walks the device's alarm-type indexes in ascending order, so rows appear in that
            // order; supported indexes without a case below add nothing.
            for (int i = 0; i < btControllerService.getConnectedDeviceInfo().getSupportAlarmMusicTypeArraySize(); i++) {
                if (btControllerService.getConnectedDeviceInfo().isSupportAlarmMusicType(i)) {
                    switch (i) {

                        case 1:
                            mSettingList.add(getString(R.string.navigation_cd));
                            mAlarmMusicTypeArrayByPosition[position] = 16;
                            position++;
                            break;

                        // USB numbering depends on its sibling: with types 4 and 5 both supported,
                        // type 4 gets navigation_usb1 (code 64) and type 5 gets navigation_usb2
                        // (code 65); with only type 4, it gets plain navigation_usb.
                        case 4:
                            if (btControllerService.getConnectedDeviceInfo().isSupportAlarmMusicType(5)) {
                                mSettingList.add(getString(R.string.navigation_usb1));
                            } else {
                                mSettingList.add(getString(R.string.navigation_usb));
                            }
                            mAlarmMusicTypeArrayByPosition[position] = 64;
                            position++;
                            break;
                        case 5:
                            if (btControllerService.getConnectedDeviceInfo().isSupportAlarmMusicType(4)) {
                                mSettingList.add(getString(R.string.navigation_usb2));
                            } else {
                                mSettingList.add(getString(R.string.navigation_usb));
                            }
                            mAlarmMusicTypeArrayByPosition[position] = 65;
                            position++;
                            break;
                        // Types 6 and 17 pair the same way: with both supported, type 6 is
                        // labelled navigation_aux1 (code 80) and type 17, reached later in the
                        // loop, navigation_aux2 (code 82).
                        case 6:
                            if (btControllerService.getConnectedDeviceInfo().isSupportAlarmMusicType(17)) {
                                mSettingList.add(getString(R.string.navigation_aux1));
                            } else {
                                mSettingList.add(getString(R.string.navigation_aux));
                            }
                            mAlarmMusicTypeArrayByPosition[position] = 80;
                            position++;
                            break;
                        case 7:
                            mSettingList.add(getString(R.string.navigation_aux_mic));
                            mAlarmMusicTypeArrayByPosition[position] = 81;
                            position++;
                            break;
                        case 8:
                            mSettingList.add(getString(R.string.navigation_portable));
                            mAlarmMusicTypeArrayByPosition[position] = 96;
                            position++;
                            break;

                        // If the device supports both 10 and 11, index 10 adds the single Tuner
                        // row with code 129 and sets the flag, so index 11 adds nothing.
                        case 10:
                        case 11:
                            if (isAddedTuner == false) {
                                isAddedTuner = true;
                                mSettingList.add(getString(R.string.navigation_tuner));
                                mAlarmMusicTypeArrayByPosition[position] = 129;
                                position++;
                            }
                            break;
                        case 12:
                            mSettingList.add(getString(R.string.navigation_dab));
                            mAlarmMusicTypeArrayByPosition[position] = 131;
                            position++;
                            break;
                        case 17:
                            if (btControllerService.getConnectedDeviceInfo().isSupportAlarmMusicType(6)) {
                                mSettingList.add(getString(R.string.navigation_aux2)); // workaround for two aux
                            } else {
                                mSettingList.add(getString(R.string.navigation_aux));
                            }
                            mAlarmMusicTypeArrayByPosition[position] = 82;
                            position++;
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected View createDialog(AlertDialog.Builder dialogBuilder) {
        // mActivityReference is dereferenced with no null check, so the dialog must be built while
        // it still holds the activity.
        LayoutInflater inflater = mActivityReference.get().getLayoutInflater();
        dialogBuilder.setTitle(R.string.alarm_sound);

        View messageView;
        messageView = inflater.inflate(R.layout.dialog_common_list, null);

        if (messageView != null) {
            mSettingListView = (ListView) messageView.findViewById(android.R.id.list);
            // The adapter wraps mSettingList itself, so row positions match those used for
            // mAlarmMusicTypeArrayByPosition.
            mSettingAdapter = new ArrayAdapter<String>(mActivityReference.get(), R.layout.item_function_list, mSettingList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Inflates a row only when the list has no recycled view to reuse.
                    if (convertView == null) {
                        LayoutInflater vi = (LayoutInflater) mActivityReference.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = vi.inflate(R.layout.item_function_list, null);
                    }

                    TextView textView1 = (TextView) convertView.findViewById(R.id.list_item_title);
                    textView1.setText(mSettingList.get(position));

                    ImageView imageView = (ImageView) convertView.findViewById(R.id.list_item_cover_art);

                    // The icon is found by matching this row's label against the function name
                    // sequence; the matching index is then used in FUNCTION_ICON_SEQUENCE.
                    if (getFunctionSequenceIndex(position) != -1) {
                        imageView.setImageResource(Define.FUNCTION_ICON_SEQUENCE[getFunctionSequenceIndex(position)]);
                    } else {
                        // When no name matches, a label equal to the tuner string gets the radio
                        // drawable, and any other label gets the first icon in the sequence.
                        if(mSettingList.get(position).equalsIgnoreCase(getString(R.string.navigation_tuner))){
                            imageView.setImageResource(R.drawable.ic_popup_radio);
                        }
                        else
                            imageView.setImageResource(Define.FUNCTION_ICON_SEQUENCE[0]);

                    }
                    return convertView;
                }
            };
            mSettingListView.setAdapter(mSettingAdapter);
            mSettingListView.setOnItemClickListener(this);
        }

        return messageView;
    }

    /**
     * The clicked position indexes both the code array and the label list, relying on onCreate
     * having filled them in step.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra(TAG_ALARM_TYPE, mAlarmMusicTypeArrayByPosition[position]);
        intent.putExtra(TAG_ALARM_TYPE_NAME, mSettingList.get(position));

        // Calls the target fragment's onActivityResult directly with result code 104, so the
        // opener must set a target fragment before showing this dialog.
        getTargetFragment().onActivityResult(getTargetRequestCode(), 104, intent);
        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    // Index in Define's function sequence whose display name matches the list entry, or -1.
    private int getFunctionSequenceIndex(int index) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            // Each pass rebuilds one entry's display name with the same numbering rules onCreate
            // uses, so a row such as navigation_usb1 can match. The sibling checks here use
            // getSupportMode, and the switch reads FUNCTION_INDEX_SEQUENCE at the same index i as
            // the name sequence.
            for (int i = 0; i < Define.FUNCTION_NAME_SEQUENCE.length; i++) {
                String checkFunctionName = "";
                switch (Define.FUNCTION_INDEX_SEQUENCE[i]) {
                    case 4:
                        if (btControllerService.getConnectedDeviceInfo().getSupportMode(5)) {
                            checkFunctionName = mActivityReference.get().getString(R.string.navigation_usb1);
                        } else {
                            checkFunctionName = mActivityReference.get().getString(R.string.navigation_usb);
                        }
                        break;
                    case 5:
                        if (btControllerService.getConnectedDeviceInfo().getSupportMode(4)) {
                            checkFunctionName = mActivityReference.get().getString(R.string.navigation_usb2);
                        } else {
                            checkFunctionName = mActivityReference.get().getString(R.string.navigation_usb);
                        }
                        break;
                    case 6:
                        if (btControllerService.getConnectedDeviceInfo().getSupportMode(17)) {
                            checkFunctionName = mActivityReference.get().getString(R.string.navigation_aux1);
                        } else {
                            checkFunctionName = mActivityReference.get().getString(R.string.navigation_aux);
                        }
                        break;
                    case 17:
                        if (btControllerService.getConnectedDeviceInfo().getSupportMode(6)) {
                            checkFunctionName = mActivityReference.get().getString(R.string.navigation_aux2);
                        } else {
                            checkFunctionName = mActivityReference.get().getString(R.string.navigation_aux);
                        }
                        break;
                    case 21:
                        if (btControllerService.getConnectedDeviceInfo().getSupportMode(22)) {
                            checkFunctionName = mActivityReference.get().getString(R.string.navigation_opt1);
                        } else {
                            checkFunctionName = mActivityReference.get().getString(R.string.navigation_opt);
                        }
                        break;
                    case 22:
                        if (btControllerService.getConnectedDeviceInfo().getSupportMode(21)) {
                            checkFunctionName = mActivityReference.get().getString(R.string.navigation_opt2);
                        } else {
                            checkFunctionName = mActivityReference.get().getString(R.string.navigation_opt);
                        }
                        break;
                    // HDMI entries are numbered when any other HDMI input is present. For example,
                    // if 18 and 20 are supported, 18 compares as navigation_hdmi1 and 20 as
                    // navigation_hdmi3; if 19 is supported alone, it compares as plain
                    // navigation_hdmi.
                    case 18:
                        if (btControllerService.getConnectedDeviceInfo().getSupportMode(19)
                                || btControllerService.getConnectedDeviceInfo().getSupportMode(20)) {
                            checkFunctionName = mActivityReference.get().getString(R.string.navigation_hdmi1);
                        } else {
                            checkFunctionName = mActivityReference.get().getString(R.string.navigation_hdmi);
                        }
                        break;
                    case 19:
                        if (btControllerService.getConnectedDeviceInfo().getSupportMode(18)
                                || btControllerService.getConnectedDeviceInfo().getSupportMode(20)) {
                            checkFunctionName = mActivityReference.get().getString(R.string.navigation_hdmi2);
                        } else {
                            checkFunctionName = mActivityReference.get().getString(R.string.navigation_hdmi);
                        }
                        break;
                    case 20:
                        if (btControllerService.getConnectedDeviceInfo().getSupportMode(18)
                                || btControllerService.getConnectedDeviceInfo().getSupportMode(19)) {
                            checkFunctionName = mActivityReference.get().getString(R.string.navigation_hdmi3);
                        } else {
                            checkFunctionName = mActivityReference.get().getString(R.string.navigation_hdmi);
                        }
                        break;
                    // Entries without sibling numbering compare against their own resource name
                    // from the sequence.
                    default:
                        checkFunctionName = mActivityReference.get().getString(Define.FUNCTION_NAME_SEQUENCE[i]);
                        break;
                }

                // The comparison ignores case, and the first matching entry wins, so a later entry
                // with the same name is never returned.
                if (mSettingList.get(index).equalsIgnoreCase(checkFunctionName)) {
                    return i;
                }
            }
        }
        // Reached when there is no service, no device info, or no entry whose name matches the row
        // label.
        return -1;
    }
}
