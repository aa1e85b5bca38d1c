/*
 * Shows the progress of a firmware update for the connected speaker in a retained dialog fragment
 * and lets the user cancel or close it. onCreate builds a firmware folder under the app's files
 * directory and starts the service's CdnDownloadThread if none exists yet. It also takes a partial
 * wake lock, which it holds until onDestroy. The update state is not kept in the fragment but in
 * the service's UpdateStatusInfo. updateView maps its Status onto the title, caution text,
 * progress bar, spinner and the one negative button. While downloading, cancelling goes through a
 * second confirmation dialog; in every other status the button deletes the folder, clears the
 * status info and stops the thread.
 */
package com.lge.media.lgbluetoothremote2015.settings.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaDialogFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackService;
import com.lge.media.lgbluetoothremote2015.settings.update.UpdateStatusInfo.Status;

import java.io.File;

public class UpdateDialog extends MediaDialogFragment {
    public static final String TAG_UPDATE_DIALOG = "update_dialog";

    /** mandatory update **/
    private boolean mIsMandatory = false;

    private Button mPositiveButton = null;
    private Button mNegativeButton = null;
    private TextView mTextView = null;
    private TextView mSubTextView = null;
    private ProgressBar mProgressBar = null;
    private ProgressBar mCircleProgress = null;
    /**
     * The open cancel-confirmation dialog, or null. Its dismiss listener resets the field, so a
     * non-null, showing value means the question is on screen.
     */
    private Dialog mCdnCancelDialog = null;

    /**
     * Partial wake lock that is not reference counted, so one release frees it however often
     * acquire ran. It is built and taken in onCreate and released in onDestroy.
     */
    private PowerManager.WakeLock mWakeLock = null;

    public static UpdateDialog newInstance() {
        UpdateDialog dialog = new UpdateDialog();
        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment survives configuration changes, so onCreate runs once per fragment
        // rather than on each rotation. That means one folder setup, one thread check and one wake
        // lock acquire.
        setRetainInstance(true);

        /* start cdn download thread */
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();
        // With no service or no connected device nothing is set up: no folder, no thread and no
        // wake lock. mWakeLock then stays null and both wake lock helpers do nothing.
        if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
            return;
        }

        /* prepare the firmware download folder */
        StringBuilder sdPath = new StringBuilder();
        // The path is the app files directory plus "/firmware/" with a trailing slash. It is
        // stored on the service's UpdateStatusInfo, where deleteDir later reads it.
        sdPath.append(btControllerService.getAppContext().getFilesDir().getAbsolutePath());
        sdPath.append("/firmware/");
        btControllerService.getUpdateStatusInfo().setDownloadFolderPath(sdPath.toString());

        final File file = new File(btControllerService.getUpdateStatusInfo()
                .getDownloadFolderPath());
        // mkdir creates only the last path level, and its boolean result is ignored; it simply
        // returns false when the folder already exists.
        file.mkdir();

        // There is at most one download thread per service. Reopening the dialog during a download
        // reuses the running thread instead of starting a second one. It starts once the folder it
        // writes to exists.
        if (btControllerService.getCdnDownloadThread() == null) {
            CdnDownloadThread cdnDownloadThread = new CdnDownloadThread(mActivityReference.get());
            cdnDownloadThread.start();
            // The thread reference lives on the service, not on the fragment, so the cancel
            // handlers can find it and clear it.
            btControllerService.setCdnDownloadThread(cdnDownloadThread);
        }

        initWakeLock();
        // Taken only after setup succeeded. A partial lock keeps the CPU running, not the screen.
        acquireWakeLock();
    }

    @Override
    protected View createDialog(AlertDialog.Builder dialogBuilder) {
        // Builds the content view: a title line, a caution line, a progress bar reset to 0 and a
        // spinner whose visibility updateView controls.
        final LayoutInflater inflater = mActivityReference.get().getLayoutInflater();
        dialogBuilder.setTitle(R.string.update);
        final View messageView = inflater.inflate(R.layout.dialog_update_list, null);
        if (messageView != null) {
            final LinearLayout layout = (LinearLayout) messageView.findViewById(R.id.text_layout);
            layout.setVisibility(View.VISIBLE);
            mTextView = (TextView) messageView.findViewById(R.id.update_title);
            mTextView.setText(R.string.cdn_downloading);
            mSubTextView = (TextView) messageView.findViewById(R.id.update_caution);
            mSubTextView.setText(R.string.update_caution);
            mProgressBar = (ProgressBar) messageView.findViewById(R.id.update_progress);
            mProgressBar.setProgress(0);
            mCircleProgress = (ProgressBar) messageView.findViewById(R.id.update_circle_progress);
        }
        // The null listener only creates the button. The real click handler is set directly on the
        // button in onShow, which replaces the AlertDialog's default handler, so pressing it no
        // longer dismisses the dialog by itself.
        dialogBuilder.setNegativeButton(R.string.cancel, null);

        return messageView;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Context context = mActivityReference.get();
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(createDialog(dialogBuilder));

        // Returning false leaves every key to the dialog's default handling; because onStart makes
        // the dialog non-cancelable, Back does not close it.
        dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                event.getAction();
                return false;
            }
        });

        // Read once while the dialog is built and reused by the click handler below.
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();

        final Dialog dialog = dialogBuilder.create();
        // mNegativeButton is assigned in onStart after super.onStart shows the dialog, so the
        // field is set by the time onShow fires.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface paramDialog) {

                mNegativeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cancelling during the download needs confirmation. The thread is flagged
                        // as waiting for the answer, the question dialog opens and this dialog
                        // stays up.
                        if (btControllerService.getUpdateStatusInfo().getStatus() == Status.CDN_DOWNLOADING) {
                            if (btControllerService.getCdnDownloadThread() != null) {
                                btControllerService.getCdnDownloadThread().setCancelWaiting(true);
                            }
                            showCdnCancelDialog();
                        } else {
                            // In any other status the button just closes the dialog. The path is
                            // read from the status info before setUpdateStatusInfo(null) clears
                            // it, which is why the delete must come first.
                            deleteDir(btControllerService.getUpdateStatusInfo()
                                    .getDownloadFolderPath());
                            btControllerService.setUpdateStatusInfo(null);
                            if (btControllerService.getCdnDownloadThread() != null) {
                                btControllerService.getCdnDownloadThread().setRunning(false);
                                btControllerService.getCdnDownloadThread().setCanceled(true);
                                btControllerService.getCdnDownloadThread().interrupt();
                                // Clearing the service's reference lets the next onCreate start a
                                // new thread.
                                btControllerService.setCdnDownloadThread(null);
                            }
                            ((AlertDialog) dialog).dismiss();
                        }
                    }

                });

            }

        });

        setCanceledTouch(dialog);
        return dialog;
    }

    @Override
    protected void setCanceledTouch(Dialog dialog) {
        // Taps outside the dialog never dismiss it.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the instance is retained, this runs when the fragment is really removed, not on
        // rotation.
        releaseWakeLock();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            // Non-cancelable, so neither Back nor an outside tap closes the dialog; closing is
            // left to the button handlers.
            d.setCancelable(false);
            mNegativeButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);
            // The button starts disabled for a mandatory update; the updateView call in onResume
            // then sets its final state from the status.
            if (mIsMandatory) {
                mNegativeButton.setEnabled(false);
            } else {
                mNegativeButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        /** update view in update information dialog **/
        updateView();
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService == null || btControllerService.getUpdateStatusInfo() == null
                || btControllerService.getConnectedDeviceInfo() == null) {
            return;
        }

        // Reopens the confirmation question when the fragment returns to the foreground while the
        // thread is still flagged as waiting. The mCdnCancelDialog check prevents a second copy.
        if (btControllerService.getUpdateStatusInfo().getStatus() == Status.CDN_DOWNLOADING
                && btControllerService.getCdnDownloadThread().isCancelWaiting()
                && (mCdnCancelDialog == null || !mCdnCancelDialog.isShowing())) {
            /**
             * when resume from cdn cancel question dialog
             * resume question cdn cancel dialog
             **/
            showCdnCancelDialog();
        }
    }

    private void initWakeLock() {
        final PowerManager pm = (PowerManager) mActivityReference.get().getSystemService(
                Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, PlaybackService.class.getName());
        // Paired with the isHeld checks in the helpers below, so acquire and release each take
        // effect at most once in a row.
        mWakeLock.setReferenceCounted(false);
    }

    protected void releaseWakeLock() {
        // Does nothing when onCreate returned early and left mWakeLock null, or when the lock is
        // not held.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    protected void acquireWakeLock() {
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    /**
     * Copies the service's current status into the widgets; without a service or status info it
     * does nothing. It uses mTextView, mNegativeButton and the bars directly, so it must run only
     * after createDialog and onStart have set them. Example: BT_TRANSFERRING with a progress of 40
     * shows the transfer title, the bar at 40, the spinner hidden and Cancel disabled.
     */
    public void updateView() {

        final BTControllerService btControllerService = MediaActivity.getBtControllerService();

        if (btControllerService == null || btControllerService.getUpdateStatusInfo() == null) {
            return;
        }

        // FLASHING_FAILED has no case, so for it the widgets keep whatever the previous status
        // set.
        switch (btControllerService.getUpdateStatusInfo().getStatus()) {
            case CDN_DOWNLOADING:
                mTextView.setText(R.string.cdn_downloading);
                mNegativeButton.setText(R.string.cancel);
                mNegativeButton.setEnabled(true);
                mSubTextView.setText(R.string.update_caution);
                // The raw progress value goes straight to setProgress, which clamps it to the
                // bar's range.
                mProgressBar.setProgress(btControllerService.getUpdateStatusInfo()
                        .getCurCdnTransferProgress());
                mProgressBar.setVisibility(View.VISIBLE);
                mCircleProgress.setVisibility(View.GONE);
                break;
            case CDN_CANCELED:
                mTextView.setText(R.string.update_cancel);
                mNegativeButton.setText(R.string.ok);
                mNegativeButton.setEnabled(true);
                mSubTextView.setText(R.string.update_cancel_text);
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.INVISIBLE);
                mCircleProgress.setVisibility(View.GONE);
                break;
            case CDN_FAILED:
                mTextView.setText(R.string.network_check);
                mNegativeButton.setText(R.string.ok);
                mNegativeButton.setEnabled(true);
                mSubTextView.setText(R.string.network_disconnected);
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.INVISIBLE);
                mCircleProgress.setVisibility(View.GONE);
                break;
            case BT_TRANSFERRING:
                mTextView.setText(R.string.opp_transferring);
                mNegativeButton.setText(R.string.cancel);
                // Cancel is shown but disabled, so the Bluetooth transfer cannot be stopped from
                // this dialog.
                mNegativeButton.setEnabled(false);
                mSubTextView.setText(R.string.update_caution);
                mProgressBar.setProgress(btControllerService.getUpdateStatusInfo()
                        .getCurBTTransferProgress());
                mProgressBar.setVisibility(View.VISIBLE);
                mCircleProgress.setVisibility(View.GONE);
                break;
            case BT_TRANSFER_FAILED:
                // Stops the transfer on the service and closes any open cancel question. The field
                // is nulled here as well as in its dismiss listener.
                btControllerService.stopBTTransfer();
                if (mCdnCancelDialog != null && mCdnCancelDialog.isShowing()) {
                    mCdnCancelDialog.dismiss();
                    mCdnCancelDialog = null;
                }
                mTextView.setText(R.string.update_failed);
                mNegativeButton.setText(R.string.ok);
                mNegativeButton.setEnabled(true);
                mSubTextView.setText(R.string.update_failed_text);
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.INVISIBLE);
                mCircleProgress.setVisibility(View.GONE);
                break;
            case FLASHING:
                // While flashing, the bar gives way to the spinner because no progress value is
                // shown for this stage.
                btControllerService.stopBTTransfer();
                mTextView.setText(R.string.speaker_updating);
                mNegativeButton.setText(R.string.cancel);
                mNegativeButton.setEnabled(false);
                mSubTextView.setText(R.string.update_caution);
                mProgressBar.setVisibility(View.GONE);
                mCircleProgress.setVisibility(View.VISIBLE);
                break;
            case UPDATED:
                mTextView.setText(R.string.updated);
                mNegativeButton.setText(R.string.ok);
                mNegativeButton.setEnabled(true);
                // The message type is fixed when UpdateStatusInfo is built; any other value leaves
                // the previous sub-text.
                switch (btControllerService.getUpdateStatusInfo().getUpdateCompleteMsgType()) {
                    case UpdateStatusInfo.UPDATE_COMPLETE_TEXT_NONE:
                        mSubTextView.setText("");
                        break;
                    case UpdateStatusInfo.UPDATE_COMPLETE_TEXT_NORMAL:
                        mSubTextView.setText(R.string.update_complete_text);
                        break;
                    case UpdateStatusInfo.UPDATE_COMPLETE_TEXT_BATTERY:
                        mSubTextView.setText(R.string.update_portable_complete_text);
                        break;
                    default:
                        break;
                }
                // INVISIBLE keeps the bar's space in the layout, while GONE on the spinner removes
                // it.
                mProgressBar.setVisibility(View.INVISIBLE);
                mCircleProgress.setVisibility(View.GONE);
                break;
            case FLASHING_AND_UPDATED:
                mTextView.setText(R.string.flashing_and_updated);
                mNegativeButton.setText(R.string.ok);
                // OK is enabled only once no device is connected, so the dialog cannot be closed
                // while the speaker is still connected.
                if (btControllerService.getConnectedDeviceInfo() == null) {
                    mNegativeButton.setEnabled(true);
                } else {
                    mNegativeButton.setEnabled(false);
                }
                mSubTextView.setText("");
                mProgressBar.setVisibility(View.INVISIBLE);
                mCircleProgress.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Closes the confirmation along with the main dialog so it does not outlive it.
        if (mCdnCancelDialog != null && mCdnCancelDialog.isShowing()) {
            mCdnCancelDialog.dismiss();
        }

        super.onDismiss(dialog);
    }

    /**
     * Deletes depth-first: files are deleted, subfolders go through a recursive call, and the
     * folder itself is deleted last. A missing path returns at once, an empty folder is deleted
     * directly, and the results of delete are ignored.
     */
    private void deleteDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        File[] childFileList = file.listFiles();
        if (childFileList.length > 0) {
            for (File childFile : childFileList) {
                if (childFile.isDirectory()) {
                    deleteDir(childFile.getAbsolutePath());
                } else {
                    childFile.delete();
                }
            }
        }
        file.delete();
    }

    protected void showCdnCancelDialog() {
        final BTControllerService btControllerService = MediaActivity.getBtControllerService();
        // Opens the question only when none is already showing, so repeated calls from the button
        // and from onResume give a single dialog.
        if (mCdnCancelDialog == null || !mCdnCancelDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivityReference.get());
            builder.setTitle(getString(R.string.update_cancel))
                    .setMessage(getString(R.string.update_cancel_question_text))
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog,
                                final int whichButton) {
                            // The OK handler does nothing once the service, the status info or the
                            // connection is gone.
                            if (btControllerService == null
                                    || btControllerService.getUpdateStatusInfo() == null
                                    || btControllerService.getConnectedDeviceInfo() == null) {
                                return;
                            }

                            // Acts only while the download is still running. The status then
                            // becomes CDN_CANCELED and updateView shows the cancel text with an OK
                            // button. Pressing that OK later goes through the main button's other
                            // branch, which deletes the files and closes the dialog.
                            if (btControllerService.getUpdateStatusInfo().getStatus() == Status.CDN_DOWNLOADING) {
                                mCdnCancelDialog.dismiss();
                                if (btControllerService.getCdnDownloadThread() != null) {
                                    btControllerService.getCdnDownloadThread().setRunning(false);
                                    btControllerService.getCdnDownloadThread().setCanceled(true);
                                    btControllerService.getCdnDownloadThread().interrupt();
                                    btControllerService.setCdnDownloadThread(null);
                                }
                                btControllerService.getUpdateStatusInfo().setStatus(
                                        Status.CDN_CANCELED);
                                updateView();
                                /*
                                 * if speaker on emergency mode
                                 * reconnect SPP socket and close dialog
                                 */
                                if (btControllerService.getConnectedDeviceInfo().isEmerencyMode()) {
                                    btControllerService.getSppClient().init();
                                    deleteDir(btControllerService.getUpdateStatusInfo()
                                            .getDownloadFolderPath());
                                    btControllerService.setUpdateStatusInfo(null);
                                    getDialog().dismiss();
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            // The waiting flag is cleared only while the download is still
                            // running. The question closes either way.
                            if (btControllerService != null
                                    && btControllerService.getUpdateStatusInfo() != null
                                    && btControllerService.getConnectedDeviceInfo() != null
                                    && btControllerService.getUpdateStatusInfo().getStatus() == Status.CDN_DOWNLOADING) {
                                if (btControllerService.getCdnDownloadThread() != null) {
                                    btControllerService.getCdnDownloadThread()
                                            .setCancelWaiting(false);
                                }
                            }
                            mCdnCancelDialog.dismiss();
                        }
                    });
            mCdnCancelDialog = builder.create();
            // Resets the field however the question closes: a button, Back, or an outside tap,
            // since the dialog is cancelable.
            mCdnCancelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mCdnCancelDialog = null;
                }

            });
            mCdnCancelDialog.show();
        }
    }

}
