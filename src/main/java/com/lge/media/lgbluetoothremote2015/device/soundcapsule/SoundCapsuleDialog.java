/*
 * Shows a dialog that cannot be cancelled by the back key or an outside touch, and that tracks a
 * file transfer using the file-send status object held by the shared BTControllerService.
 * createDialog inflates the layout and caches its views, onStart takes the negative button once
 * the AlertDialog exists, and onResume calls updateView, which switches the text, progress bar and
 * button between the transferring, failed and complete states. updateView dereferences
 * mNegativeButton, which is only set in onStart, so it must not run before onStart. The negative
 * button deletes the app's soundcapsule files directory and clears the status object before it
 * closes the dialog.
 */
package com.lge.media.lgbluetoothremote2015.device.soundcapsule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaDialogFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import java.io.File;

public class SoundCapsuleDialog extends MediaDialogFragment implements DialogInterface.OnClickListener {
    public static final String TAG_SOUNDCAPSULE_DIALOG = "soundcapsule_dialog";

    private TextView mMainText = null;
    private TextView mCautionText = null;
    private TextView mProgressText = null;
    private View mProgressLayout = null;
    private ProgressBar mProgressBar = null;
    private Button mNegativeButton = null;

    public static SoundCapsuleDialog newInstance() {
        SoundCapsuleDialog f = new SoundCapsuleDialog();

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its cached view fields across configuration changes, so the
        // transfer display stays attached to the same fragment.
        setRetainInstance(true);
    }

    @Override
    protected View createDialog(AlertDialog.Builder builder) {
        View scrollView = null;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setTitle(R.string.soundcapsule_item_menu_text);
        // Inflated with no parent; the views are looked up here once and reused by every later
        // updateView call.
        scrollView = inflater.inflate(R.layout.dialog_soundcapsule, null);
        if (scrollView != null) {
            mMainText = (TextView) scrollView.findViewById(R.id.soundcapsule_main_text);
            mCautionText = (TextView) scrollView.findViewById(R.id.soundcapsule_caution);
            mProgressLayout = scrollView.findViewById(R.id.soundcapsule_progress_layout);
            mProgressText = (TextView) scrollView.findViewById(R.id.soundcapsule_progress_size);
            mProgressBar = (ProgressBar) scrollView.findViewById(R.id.soundcapsule_progress);
            // Starts the bar at zero, so a fresh dialog shows no progress before the first status
            // update.
            mProgressBar.setProgress(0);
        }
        // This is the dialog's only button, and this class's onClick handles it.
        builder.setNegativeButton(R.string.cancel, this);

        return scrollView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The button is looked up here rather than in createDialog because an AlertDialog's
        // buttons only exist after the dialog has been shown, which super.onStart does.
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            // Blocks dismissal by the back key, so the dialog closes only through the button.
            d.setCancelable(false);
            mNegativeButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE: {
                BTControllerService btControllerService = MediaActivity.getBtControllerService();
                if (btControllerService != null) {
                    // Removes the whole soundcapsule directory under the app's private files
                    // directory. Clearing the status next means a later updateView finds nothing
                    // to display. Both steps are skipped when the service is null, but the dialog
                    // is still cancelled.
                    deleteDir(mActivityReference.get().getFilesDir().getAbsolutePath().concat("/soundcapsule/"));
                    btControllerService.setFileSendStatusInfo(null);
                }
                dialog.cancel();
                break;
            }
        }
    }

    @Override
    protected void setCanceledTouch(Dialog dialog) {
        // Keep the dialog open when touched outside
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so returning to the screen shows the current transfer state.
        updateView();
    }

    /**
     * Reads the status from the service on each call and does nothing if the service or the status
     * is null, so the views keep whatever they showed last.
     */
    public void updateView() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        AlertDialog d = (AlertDialog) getDialog();

        if (btControllerService != null && btControllerService.getFileSendStatusInfo() != null)

        {
            switch (btControllerService.getFileSendStatusInfo().getStatus()) {
                case OPP_TRANSFERRING: {
                    mMainText.setText(R.string.soundcapsule_saving);
                    mNegativeButton.setText(R.string.cancel);
                    mNegativeButton.setEnabled(false);
                    // The button is hidden and disabled during a transfer, so the transfer cannot
                    // be cancelled from here while it runs.
                    mNegativeButton.setVisibility(View.GONE);
                    mProgressBar.setProgress(btControllerService.getFileSendStatusInfo().getCurOppTransferProgress());
                    // Progress is a percentage of the total size. For example, progress 50 with a
                    // total of 10485760 bytes gives 50/100*10485760/1048576 = 5.0, shown as "5.0MB
                    // / 10.0MB". String.format uses the default locale, so the decimal separator
                    // can be a comma.
                    mProgressText.setText(String.format("%.1f", (double) (btControllerService.getFileSendStatusInfo()
                            .getCurOppTransferProgress()
                            / (double) 100 * btControllerService.getFileSendStatusInfo().getSendFileTotalSize() / (1024 * 1024)))
                            + "MB / "
                            + String.format("%.1f", (double) (btControllerService.getFileSendStatusInfo().getSendFileTotalSize() / (double) (1024 * 1024))) + "MB");
                    mProgressLayout.setVisibility(View.VISIBLE);
                    mCautionText.setVisibility(View.VISIBLE);
                    if (d != null) {
                        d.setTitle(R.string.soundcapsule_item_menu_text);
                    }
                    break;
                }
                case OPP_FAILED: {
                    // The service's transfer is stopped before the failure text and the OK button
                    // are shown, and the bar is reset to zero.
                    btControllerService.stopBTTransfer();
                    mMainText.setText(R.string.soundcapsule_saving_failed);
                    mNegativeButton.setText(R.string.ok);
                    mNegativeButton.setEnabled(true);
                    mNegativeButton.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(0);
                    mProgressLayout.setVisibility(View.GONE);
                    mCautionText.setVisibility(View.GONE);
                    if (d != null) {
                        d.setTitle(R.string.soundcapsule_saving_failed_title);
                    }
                    break;
                }
                // Unlike the failed case, the bar keeps its last value, but its layout is hidden.
                case COMPLETE: {
                    mMainText.setText(R.string.soundcapsule_saving_complete);
                    mNegativeButton.setText(R.string.ok);
                    mNegativeButton.setEnabled(true);
                    mNegativeButton.setVisibility(View.VISIBLE);
                    mProgressLayout.setVisibility(View.GONE);
                    mCautionText.setVisibility(View.GONE);
                    if (d != null) {
                        d.setTitle(R.string.soundcapsule_item_menu_text);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Deletes depth first: subdirectories are emptied by recursion, plain files are deleted, and
     * then the root itself is deleted. File.delete only removes an empty directory, so this order
     * is needed.
     */
    private void deleteDir(String pathName) {
        File rootPath = new File(pathName);
        if (rootPath.exists()) {
            File[] entrys = rootPath.listFiles();
            if (entrys.length > 0) {
                for (File entry : entrys) {
                    if (entry.isDirectory()) {
                        deleteDir(entry.getAbsolutePath());
                    } else {
                        entry.delete();
                    }
                }
            }
            rootPath.delete();
        }
    }
}
