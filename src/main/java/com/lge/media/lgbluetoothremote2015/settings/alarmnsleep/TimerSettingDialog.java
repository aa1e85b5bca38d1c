/*
 * Shows the strings of the timer_array resource as a list and reports the tapped row's position to
 * the fragment that opened it. onCreate copies the array into mTimerList once. createDialog binds
 * that list to a simple text adapter, and onItemClick sends the row index under TAG_TIMER_RESULT
 * with result code 106, then dismisses the dialog.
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
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaDialogFragment;
import com.lge.media.lgbluetoothremote2015.R;

import java.util.ArrayList;

public class TimerSettingDialog extends MediaDialogFragment implements ListView.OnItemClickListener {

    public static final String TAG_TIMER_SETTING_DIALOG = "timer_setting_dialog";
    private ArrayAdapter<String> mSettingAdapter = null;
    private ListView mSettingListView = null;
    private ArrayList<String> mTimerList = new ArrayList<String>();
    /**
     * Key for the result extra, which holds the clicked row index as an int, not the row's text.
     */
    public static final String TAG_TIMER_RESULT = "channel_result";

    public static TimerSettingDialog newInstance() {
        TimerSettingDialog fragment = new TimerSettingDialog();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order of strings in the resource sets the row positions, so the receiver must read
        // the returned index in that same order.
        String[] timer = getResources().getStringArray(R.array.timer_array);

        for (String timerString : timer) {
            mTimerList.add(timerString);
        }

        // Retaining the fragment keeps mTimerList across configuration changes without reloading
        // it.
        setRetainInstance(true);

    }

    @Override
    protected View createDialog(AlertDialog.Builder dialogBuilder) {
        LayoutInflater inflater = mActivityReference.get().getLayoutInflater();
        dialogBuilder.setTitle(R.string.set_timer);

        View messageView;
        messageView = inflater.inflate(R.layout.dialog_common_list, null);


        if (messageView != null) {
            mSettingListView = (ListView) messageView.findViewById(android.R.id.list);
            // The adapter is backed by mTimerList, so each row position equals the string's index
            // in timer_array.
            mSettingAdapter = new ArrayAdapter<String>(mActivityReference.get(), R.layout.item_normal_list, mTimerList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Inflates a row only when there is no recycled view to reuse, and then sets
                    // its title text from the list.
                    if (convertView == null) {
                        LayoutInflater vi = (LayoutInflater) mActivityReference.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = vi.inflate(R.layout.item_normal_list, null);
                    }
                    TextView textView1 = (TextView) convertView.findViewById(R.id.update_title);
                    textView1.setText(mTimerList.get(position));

                    return convertView;
                }
            };
            mSettingListView.setAdapter(mSettingAdapter);
            mSettingListView.setOnItemClickListener(this);
        }

        return messageView;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra(TAG_TIMER_RESULT, position);

        // Calls the target fragment's onActivityResult directly with result code 106, so a target
        // fragment must be set before this dialog is shown.
        getTargetFragment().onActivityResult(getTargetRequestCode(), 106, intent);
        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
