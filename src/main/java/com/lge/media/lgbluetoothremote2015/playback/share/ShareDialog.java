/*
 * Shows a list dialog of share targets and reports the chosen one back to the target fragment.
 * createDialog inflates a common list layout and fills a ShareTypeAdapter with every ShareType
 * constant in declaration order. It routes the list's item clicks to onItemClick, so a row's
 * position equals the constant's ordinal. A pick is delivered through the target fragment's
 * onActivityResult and then dismisses the dialog, while the negative button only cancels. A target
 * fragment has to be set before the dialog is shown, because onItemClick calls methods on it
 * directly.
 */
package com.lge.media.lgbluetoothremote2015.playback.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.lge.media.lgbluetoothremote2015.MediaDialogFragment;
import com.lge.media.lgbluetoothremote2015.R;

/**
 * The share dialog fragment.
 */
public class ShareDialog extends MediaDialogFragment implements
        DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

    public static final String TAG_SHARE_DIALOG = "share dialog";
    /**
     * Intent extra key under which the chosen position is returned to the target fragment.
     */
    public static final String TAG_SELECTED_SNS = "selected_sns";
    /**
     * Equals the ordinal of ShareType.TWITTER, which is also its list position.
     */
    public static final int TWITTER = 0;
    /**
     * Passed as the result code argument of onActivityResult when a target is chosen.
     */
    public static final int SHARE_DIALOG_REQUEST_CODE = 106;

    private ArrayAdapter<ShareType> mSnsAdapter;
    private ListView mSnsListView;

    /**
     * Create an instance of the share dialog.
     *
     * @return the instance
     */
    public static ShareDialog newInstance() {
        return new ShareDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
    }

    @Override
    protected View createDialog(AlertDialog.Builder dialogBuilder) {
        View view = mActivityReference.get().getLayoutInflater().
                inflate(R.layout.dialog_common_list, null);
        dialogBuilder.setTitle(R.string.share);

        mSnsAdapter = new ShareTypeAdapter(mActivityReference.get());
        // Adding values() in order ties each list position to the matching ordinal, which the
        // position switch in onItemClick relies on.
        for (ShareType type : ShareType.values()) {
            mSnsAdapter.add(type);
        }
        mSnsListView = (ListView) view.findViewById(android.R.id.list);
        mSnsListView.setAdapter(mSnsAdapter);
        mSnsListView.setOnItemClickListener(this);

        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.
                OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        return view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (position) {
            case TWITTER:
                // The target receives its own request code, SHARE_DIALOG_REQUEST_CODE as the
                // result code, and the position under TAG_SELECTED_SNS. A position with no case is
                // ignored and leaves the dialog open.
                getTargetFragment().onActivityResult(getTargetRequestCode(),
                        SHARE_DIALOG_REQUEST_CODE, new Intent().putExtra
                                (TAG_SELECTED_SNS, TWITTER));
                getDialog().dismiss();
                break;
        }
    }

    private class ShareTypeAdapter extends ArrayAdapter<ShareType> {

        public ShareTypeAdapter(Context context) {
            super(context, R.layout.item_normal_list);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(mActivityReference.
                    get());
            View row = view;
            // Reuses the recycled row when one is given; otherwise it inflates a new row without
            // attaching it to the parent.
            if (row == null) {
                row = inflater.inflate(R.layout.item_normal_list, null);
            }

            ImageView imageView = (ImageView) row.findViewById
                    (R.id.list_item_image);
            // Makes the icon visible and fills it and the title from the ShareType at this
            // position.
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(getItem(position).iconId);
            ((TextView) row.findViewById(R.id.update_title)).
                    setText(getItem(position).nameId);
            return row;
        }
    }
}
