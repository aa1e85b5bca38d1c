/*
 * Shows a dialog that lists the input functions the connected device supports and lets the user
 * switch to one. onCreate fills mFunctionLIst with display strings in the order of the Define
 * tables. The adapter's getView then labels, colours and dims each row. onItemClick either sends
 * the change to the device or passes it back to the target fragment. Rows are tied back to the
 * parallel Define arrays only by matching their text against FUNCTION_NAME_SEQUENCE, as
 * getFunctionSequenceIndex does.
 */
package com.lge.media.lgbluetoothremote2015.playback;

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
import java.util.Locale;

public class PlaybackFunctionSelectDialog extends MediaDialogFragment implements AdapterView.OnItemClickListener {
    public static final String TAG_PLAYBACK_FUNCTION_SELECT_DIALOG = "playback_function_select_dialog";
    public static final String SELECT_FUNCTION_KEY = "select_function_key";
    /**
     * Holds resource strings, not indices. A row's position and text are all that later code has
     * for finding its Define entry.
     */
    private ArrayList<String> mFunctionLIst = new ArrayList<String>();

    public static PlaybackFunctionSelectDialog newInstance() {
        return new PlaybackFunctionSelectDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not created again on configuration change, so onCreate fills the
        // list once per instance.
        setRetainInstance(true);
        BTControllerService mBTControllerService = MediaActivity.getBtControllerService();
        String locale = Locale.getDefault().getLanguage();

        // With no service or no connected device, the list stays empty and the dialog shows no
        // rows.
        if (mBTControllerService != null && mBTControllerService.getConnectedDeviceInfo() != null) {
            // Support mode 9 is added first so the sound capsule heads the list. The contains
            // check below keeps it from being added a second time.
            if (mBTControllerService.getConnectedDeviceInfo().getSupportMode(9))
                mFunctionLIst.add(getString(R.string.navigation_soundcapsule));
            //add Mode list
            for (int i = 0; i < Define.FUNCTION_INDEX_SEQUENCE.length; i++) {
                // FUNCTION_INDEX_SEQUENCE and FUNCTION_NAME_SEQUENCE are read by the same index.
                // An entry is listed when the device supports that mode and its name is not
                // already present.
                if (mBTControllerService.getConnectedDeviceInfo().getSupportMode(Define.FUNCTION_INDEX_SEQUENCE[i]) &&
                        !mFunctionLIst.contains(getString(Define.FUNCTION_NAME_SEQUENCE[i])))
                    mFunctionLIst.add(getString(Define.FUNCTION_NAME_SEQUENCE[i]));
            }

            // The sound capsule entry is removed again for any default language other than Korean,
            // even when the loop added it.
            if (!locale.equalsIgnoreCase(Locale.KOREAN.getLanguage()))
                mFunctionLIst.remove(getString(R.string.navigation_soundcapsule));
        }
    }

    @Override
    protected View createDialog(AlertDialog.Builder dialogBuilder) {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        dialogBuilder.setTitle(R.string.select_function);
        View dialogContent = inflater.inflate(R.layout.dialog_common_list, null);
        if (dialogContent != null) {
            ListView listView = (ListView) dialogContent.findViewById(android.R.id.list);
            ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
                    getActivity(), R.layout.item_normal_list, mFunctionLIst) {
                // Rows are drawn from item_function_list rather than the layout given to the
                // constructor. A recycled convertView is reused and only inflated when it is null.
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = (View) inflater.inflate(R.layout.item_function_list, null);
                    }
                    BTControllerService mBTControllerService = MediaActivity.getBtControllerService();
                    // With no device connected, the view is returned without any text, icon or
                    // colour being set.
                    if (mBTControllerService != null && mBTControllerService.getConnectedDeviceInfo() != null) {
                        TextView title = (TextView) convertView.findViewById(R.id.list_item_title);
                        // Finds the row's Define entry by its name, then numbers paired inputs.
                        // For example, when modes 6 and 17 are both supported, 6 shows aux1 and 17
                        // shows aux2. When only one of them is supported, it shows the plain aux
                        // label. The pairs 21/22 and 4/5 follow the same pattern. Modes 18, 19 and
                        // 20 are numbered when either of the other two is supported.
                        for (int i = 0; i < Define.FUNCTION_NAME_SEQUENCE.length; i++) {
                            if (mFunctionLIst.get(position).equalsIgnoreCase(getString(Define.FUNCTION_NAME_SEQUENCE[i]))) {
                                switch (Define.FUNCTION_INDEX_SEQUENCE[i]) {
                                    case 6:
                                        if (mBTControllerService.getConnectedDeviceInfo().getSupportMode(17)) {
                                            title.setText(getString(R.string.navigation_aux1));
                                        } else {
                                            title.setText(getString(R.string.navigation_aux));
                                        }
                                        break;
                                    case 17:
                                        if (mBTControllerService.getConnectedDeviceInfo().getSupportMode(6)) {
                                            title.setText(getString(R.string.navigation_aux2));
                                        } else {
                                            title.setText(getString(R.string.navigation_aux));
                                        }
                                        break;
                                    case 21:
                                        if (mBTControllerService.getConnectedDeviceInfo().getSupportMode(22)) {
                                            title.setText(getString(R.string.navigation_opt1));
                                        } else {
                                            title.setText(getString(R.string.navigation_opt));
                                        }
                                        break;
                                    case 22:
                                        if (mBTControllerService.getConnectedDeviceInfo().getSupportMode(21)) {
                                            title.setText(getString(R.string.navigation_opt2));
                                        } else {
                                            title.setText(getString(R.string.navigation_opt));
                                        }
                                        break;
                                    case 4:
                                        if (mBTControllerService.getConnectedDeviceInfo().getSupportMode(5)) {
                                            title.setText(getString(R.string.navigation_usb1));
                                        } else {
                                            title.setText(getString(R.string.navigation_usb));
                                        }

                                        break;
                                    case 5:
                                        if (mBTControllerService.getConnectedDeviceInfo().getSupportMode(4)) {
                                            title.setText(getString(R.string.navigation_usb2));
                                        } else {
                                            title.setText(getString(R.string.navigation_usb));
                                        }
                                        break;
                                    case 18:
                                        if (mBTControllerService.getConnectedDeviceInfo().getSupportMode(19) ||
                                                mBTControllerService.getConnectedDeviceInfo().getSupportMode(20)) {
                                            title.setText(getString(R.string.navigation_hdmi1));
                                        } else {
                                            title.setText(getString(R.string.navigation_hdmi));
                                        }
                                        break;
                                    case 19:
                                        if (mBTControllerService.getConnectedDeviceInfo().getSupportMode(18) ||
                                                mBTControllerService.getConnectedDeviceInfo().getSupportMode(20)) {
                                            title.setText(getString(R.string.navigation_hdmi2));
                                        } else {
                                            title.setText(getString(R.string.navigation_hdmi));
                                        }
                                        break;
                                    case 20:
                                        if (mBTControllerService.getConnectedDeviceInfo().getSupportMode(18) ||
                                                mBTControllerService.getConnectedDeviceInfo().getSupportMode(19)) {
                                            title.setText(getString(R.string.navigation_hdmi3));
                                        } else {
                                            title.setText(getString(R.string.navigation_hdmi));
                                        }
                                        break;
                                    default:
                                        // FUNCTION_NAME_SEQUENCE holds string resource ids, so
                                        // setText(int) loads the text from resources.
                                        title.setText(Define.FUNCTION_NAME_SEQUENCE[i]);
                                        break;
                                }
                                // Stops at the first matching name, so later duplicates in the
                                // table are never used.
                                break;
                            }
                        }
                        ImageView icon = (ImageView) convertView.findViewById(R.id.list_item_cover_art);
                        // A row with no Define entry gets the first icon and the normal colour.
                        if (getFunctionSequenceIndex(position) != -1) {
                            icon.setImageResource(Define.FUNCTION_ICON_SEQUENCE[getFunctionSequenceIndex(position)]);
                            // The row is highlighted when its major type, cast to byte, equals the
                            // device's current function major type. Colour and selection are set
                            // in both branches because recycled rows would otherwise keep the
                            // previous row's state.
                            if ((byte) Define.FUNCTION_MAJOR_TYPE_SEQUENCE[getFunctionSequenceIndex(position)] ==
                                    mBTControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
                                icon.setSelected(true);
                                title.setTextColor(getResources().getColor(R.color.btremote_highlight));
                            } else {
                                icon.setSelected(false);
                                title.setTextColor(getResources().getColor(R.color.btremote_primary_text));
                            }
                        } else {
                            icon.setImageResource(Define.FUNCTION_ICON_SEQUENCE[0]);
                            icon.setSelected(false);
                            title.setTextColor(getResources().getColor(R.color.btremote_primary_text));
                        }
                        //If Mix Sound On , disable the usb2
                        if (mFunctionLIst.get(position).equalsIgnoreCase(getString(R.string.navigation_usb2)) &&
                                mBTControllerService.getConnectedDeviceInfo().isMixOn()) {
                            title.setAlpha(0.3f);
                            icon.setAlpha(0.3f);
                        } else {
                            title.setAlpha(1.0f);
                            icon.setAlpha(1.0f);
                        }
                        return convertView;
                    } else {
                        return convertView;
                    }
                }
            };
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(this);
        }
        return dialogContent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent result = new Intent();
        BTControllerService mBTControllerService = MediaActivity.getBtControllerService();
        // The click is ignored and the dialog stays open when no device is connected.
        if (mBTControllerService == null || mBTControllerService.getConnectedDeviceInfo() == null) {
            return;
        }

        //If Mix Sound On , disable the usb2
        if (mFunctionLIst.get(position).equalsIgnoreCase(getString(R.string.navigation_usb2)) &&
                mBTControllerService.getConnectedDeviceInfo().isMixOn()) {
            return;
        }
        if (getFunctionSequenceIndex(position) != -1) {
            // When this app is the main app, the function change goes straight to the device as
            // message 0, 1 with the major type. Otherwise the activity records command type 2 and
            // the target function. The target fragment then gets result code 118 with
            // request_main_app_command set, so a target fragment must have been set before the
            // dialog is shown.
            if (mBTControllerService.getConnectedDeviceInfo().isMainApp()) {
                mBTControllerService.SendMessage(0, 1,
                        Define.FUNCTION_MAJOR_TYPE_SEQUENCE[getFunctionSequenceIndex(position)]);
            } else {
                ((MediaActivity) getActivity()).setMainAppCommandType(2);
                ((MediaActivity) getActivity()).setChangeTargetFunction((byte) Define.FUNCTION_MAJOR_TYPE_SEQUENCE[getFunctionSequenceIndex(position)]);
                result.putExtra("request_main_app_command", true);
                getTargetFragment().onActivityResult(getTargetRequestCode(), 118, result);
            }
        }

        // Dismissed after every handled click, including rows that have no Define entry and so
        // sent nothing.
        final AlertDialog dismissDialog = (AlertDialog) getDialog();
        if (dismissDialog != null)
            dismissDialog.dismiss();
    }

    /**
     * Scans FUNCTION_NAME_SEQUENCE linearly, comparing without regard to case, and returns the
     * first matching index or -1. getView calls it up to three times per row, and each call
     * repeats the scan.
     */
    private int getFunctionSequenceIndex(int position) {
        int index = -1;
        for (int i = 0; i < Define.FUNCTION_NAME_SEQUENCE.length; i++)
            if (mFunctionLIst.get(position).equalsIgnoreCase(getString(Define.FUNCTION_NAME_SEQUENCE[i]))) {
                index = i;
                break;
            }

        return index;
    }
}
