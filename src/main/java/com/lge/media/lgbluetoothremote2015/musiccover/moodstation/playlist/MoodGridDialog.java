/*
 * Offers two choices for mood positions 10, 12 and 14 and reports the chosen category index back
 * to the target fragment. newInstance stores the position in the arguments, onCreate fills the two
 * option strings for it, and createDialog shows them in a list titled with that category's name.
 * onItemClick builds a result intent, calls the target's onActivityResult directly, then dismisses
 * the dialog.
 */
package com.lge.media.lgbluetoothremote2015.musiccover.moodstation.playlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaDialogFragment;
import com.lge.media.lgbluetoothremote2015.R;

import java.util.ArrayList;

public class MoodGridDialog extends MediaDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Tag used to show the dialog and later to find it again in onItemClick.
     */
    public static final String TAG_MOOD_GRID_DIALOG = "mood_grid_dialog";
    /**
     * Passed as the target request code by MoodGridFragment, which checks it in onActivityResult;
     * onItemClick also sends it as the result code.
     */
    public static final int MOOD_GRID_DIALOG_REQUEST_CODE = 100;
    /**
     * The same key carries the incoming position argument and the outgoing chosen index.
     */
    public static final String KEY_MOOD_TYPE = "position";

    private ArrayAdapter<String> mAdapter = null;
    private ListView mListView = null;
    private ArrayList<String> mList = new ArrayList<String>();
    private int mMoodType = 0;

    public static MoodGridDialog newInstance(int position) {
        MoodGridDialog fragment = new MoodGridDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_MOOD_TYPE, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, onCreate does not run again on a configuration change, so
        // mList is not filled twice.
        setRetainInstance(true);

        mMoodType = getArguments().getInt(KEY_MOOD_TYPE, -1);

        if (mMoodType != -1) {
            // Any other position leaves mList empty, giving a dialog with no options.
            switch (mMoodType) {
            case 10:
                mList.add(getResources().getString(R.string.mood_listen_to_heavy_music));
                mList.add(getResources().getString(R.string.mood_listen_to_bright_music));
                break;

            case 12:
                mList.add(getResources().getString(R.string.mood_listen_to_sad_music));
                mList.add(getResources().getString(R.string.mood_listen_to_exciting_music));
                break;

            case 14:
                mList.add(getResources().getString(R.string.mood_listen_to_vibrant_music));
                mList.add(getResources().getString(R.string.mood_listen_to_relaxing_music));
                break;

            default:
                break;
            }
        }

    }

    @Override
    protected View createDialog(AlertDialog.Builder dialog) {

        LayoutInflater inflater = getActivity().getLayoutInflater();

        TypedArray typedValuesStringType = getResources().obtainTypedArray(R.array.mood_category_name);

        // The title comes from the category name array at mMoodType, the same array the grid uses.
        dialog.setTitle(typedValuesStringType.getString(mMoodType));
        typedValuesStringType.recycle();

        View view = inflater.inflate(R.layout.dialog_common_list, null);

        if (view != null) {
            mListView = (ListView) view.findViewById(android.R.id.list);

            // Rows are inflated from item_mood_station_list, and only their android.R.id.title
            // text is set from mList.
            mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_mood_station_list, mList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = convertView;

                    if (row == null) {
                        LayoutInflater inflaterD = (LayoutInflater) getActivity().getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                        row = inflaterD.inflate(R.layout.item_mood_station_list, null);
                    }

                    TextView titleTextView = (TextView) row
                            .findViewById(android.R.id.title);
                    titleTextView.setText(mList.get(position));

                    return row;
                }
            };

            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog finds itself by tag; if no fragment with that tag exists, the click does
        // nothing.
        Fragment nowFragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag(TAG_MOOD_GRID_DIALOG);

        if (nowFragment != null) {
            Intent i = new Intent();

            // the first option keeps the selected mood, the second maps to another category
            switch (mMoodType) {
            case 10:
                if (position == 0) {
                    i.putExtra(KEY_MOOD_TYPE, 10);
                } else {
                    i.putExtra(KEY_MOOD_TYPE, 0);
                }
                break;
            case 12:
                if (position == 0) {
                    i.putExtra(KEY_MOOD_TYPE, 12);
                } else {
                    i.putExtra(KEY_MOOD_TYPE, 4);
                }
                break;
            case 14:
                if (position == 0) {
                    i.putExtra(KEY_MOOD_TYPE, 14);
                } else {
                    i.putExtra(KEY_MOOD_TYPE, 2);
                }
                break;

            default:
                break;
            }

            // The result goes straight to the target fragment rather than through the fragment
            // manager, so MoodGridFragment acts on it at once; for example, row 1 on the dialog
            // for 12 sends 4.
            getTargetFragment().onActivityResult(getTargetRequestCode(),
                    MoodGridDialog.MOOD_GRID_DIALOG_REQUEST_CODE, i);

            MoodGridDialog fragment = (MoodGridDialog) nowFragment;
            fragment.dismiss();
        }
    }
}
