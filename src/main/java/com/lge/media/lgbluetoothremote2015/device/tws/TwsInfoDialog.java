/*
 * Shows the dual-mode info layout under the info title with a single OK button;
 * MediaDialogFragment supplies the builder that createDialog fills in. The instance is retained,
 * so the same fragment survives configuration changes.
 */
package com.lge.media.lgbluetoothremote2015.device.tws;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.lge.media.lgbluetoothremote2015.MediaDialogFragment;
import com.lge.media.lgbluetoothremote2015.R;

public class TwsInfoDialog extends MediaDialogFragment implements DialogInterface.OnClickListener {

    public final static String TAG_TWS_INFO_DIALOG = "tws_info_dialog";

    public static TwsInfoDialog newInstance() {
        TwsInfoDialog fragment = new TwsInfoDialog();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    protected View createDialog(AlertDialog.Builder dialogBuilder) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View messageView;

        dialogBuilder.setTitle(R.string.tws_info_title);
        messageView = inflater.inflate(R.layout.dialog_dual_mode_info, null);
        dialogBuilder.setPositiveButton(R.string.ok, this);
        dialogBuilder.setView(messageView);

        return messageView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
            default:
                break;
        }
    }

}
