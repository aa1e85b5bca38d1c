package com.lge.media.lgbluetoothremote2015.playback;

import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.settings.device.RecordStorageSelectDialog;
import java.util.Locale;

/**
 * Playback screen that also shows the state of recording and file copy on the connected device.
 * Terminal states show a message for 2 s and then reset the views.
 */
public class PlaybackFragment extends MediaFragment {

    private LinearLayout mPlaybackOverflowLayout;
    private LinearLayout mRecOverflowLayout;
    private ImageButton mRecOneTrackButton;
    private ImageButton mRecAllTrackButton;
    private ImageButton mRecEditCueButton;
    private LinearLayout mRecStatusLayout;
    private ImageView mRecIcon;
    private TextView mRecStatusTextView;
    private TextView mRecTimeTextView;

    private LinearLayout mFilecopyOverflowLayout;
    private ImageButton mFilecopyOneButton;
    private ImageButton mFilecopyFolderButton;
    private ImageButton mFilecopyAllButton;
    private ImageButton mFilecopyCueButton;
    private LinearLayout mFilecopyStatusLayout;
    private TextView mFilecopyStatusTextView;
    private TextView mFilecopyFilenumberTextView;
    private TextView mFilecopyProgressTextView;

    private ImageButton mEqButton;
    private ImageButton mPanelControlButton;
    private TextView mPanelControlRecText;

    /**
     * Shows recording progress for recState 1 and a timed end message for 252, 255 and 253.
     * recTime is only displayed in state 1.
     */
    public void updateRecordingView(String recTime, int recState) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        // With no service or no connected device info, no view is changed.
        if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
            return;
        }

        // recState values not listed here change nothing.
        switch (recState) {
            case 1: // recording in progress
                mRecEditCueButton.setImageResource(R.drawable.playback_done);
                mRecEditCueButton.setSelected(false);

                mRecOneTrackButton.setVisibility(View.GONE);
                mRecAllTrackButton.setVisibility(View.GONE);
                mRecTimeTextView.setText(recTime);
                mRecStatusTextView.setText(R.string.recording);

                mRecStatusLayout.setVisibility(View.VISIBLE);
                mRecIcon.setVisibility(View.VISIBLE);
                mRecStatusTextView.setVisibility(View.VISIBLE);
                mRecTimeTextView.setVisibility(View.VISIBLE);

                // The content name saved here is what case 255 later shows after the function name
                // for major types -127 and -126, so it has to be set while recording is in
                // progress. Other major types leave the stored name unchanged.
                switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
                    case -127:
                    case -126:
                        btControllerService.getConnectedDeviceInfo()
                                .setCurRecordingContentName(btControllerService.getConnectedDeviceInfo()
                                        .getTunerFrequency());
                        break;

                    case 16:
                        btControllerService.getConnectedDeviceInfo()
                                .setCurRecordingContentName(btControllerService.getConnectedDeviceInfo()
                                        .getPlayContent());
                        break;

                    default:
                        break;
                }
                mEqButton.setEnabled(false);

                mPanelControlButton.setVisibility(View.GONE);
                mPanelControlRecText.setVisibility(View.VISIBLE);
                mPanelControlRecText.setText(R.string.rec_simple_text);

                // The overflow layouts switch to the recording one only when mix is on. Otherwise
                // they are left as they were.
                if (btControllerService.getConnectedDeviceInfo().isMixOn()) {
                    mPlaybackOverflowLayout.setVisibility(View.GONE);
                    mRecOverflowLayout.setVisibility(View.VISIBLE);
                    mFilecopyOverflowLayout.setVisibility(View.GONE);
                }
                break;
            case 252: // recording stopped, storage full
                // Each end state disables the cue button. clearRecordingView then decides whether
                // to enable it again.
                Utils.setViewEnable(mRecEditCueButton, false);
                String lang = Locale.getDefault().getLanguage();
                String text = getString(R.string.recording_complete_insufficient_storage);
                // The whole message is drawn at 0.9 of its normal size only when the default
                // locale language is Italian. All other languages get the plain string.
                if (lang.equalsIgnoreCase("it")) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    ssb.setSpan(new RelativeSizeSpan(0.9f), 0, text.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mRecStatusTextView.setText(ssb);
                } else mRecStatusTextView.setText(text);

                mRecStatusLayout.setVisibility(View.VISIBLE);
                mRecIcon.setVisibility(View.GONE);
                mRecTimeTextView.setVisibility(View.GONE);
                mRecStatusTextView.setVisibility(View.VISIBLE);

                // Fires once after 2000 ms: the interval equals the total and onTick does nothing.
                // Nothing keeps a handle to this timer, so once started it always runs to
                // completion.
                new CountDownTimer(2000L, 2000L) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        // If the activity reference is empty or cleared by then,
                        // clearRecordingView is not run and the status stays on screen until
                        // another update replaces it.
                        if (mActivityReference != null && mActivityReference.get() != null) {
                            ((MediaActivity) mActivityReference.get()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clearRecordingView();
                                }
                            });
                        }
                    }
                }.start();

                // The panel text is hidden at once, while the status message stays visible for the
                // 2 s until the timer clears it.
                mPanelControlRecText.setVisibility(View.GONE);
                break;
            case 255: // recording complete
                Utils.setViewEnable(mRecEditCueButton, false);
                // The message is built in three ways: DJ mode plus "complete" when mix is on;
                // function name, saved content name and "complete" for major types -127 and -126;
                // function name and "complete" otherwise.
                if (btControllerService.getConnectedDeviceInfo().isMixOn())
                    mRecStatusTextView.setText(getString(R.string.dj_mode) + " " +
                            getString(R.string.recording_complete));
                else if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()
                                == -127
                        || btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()
                                == -126)
                    mRecStatusTextView.setText(btControllerService.getConnectedDeviceInfo()
                            .getCurrentFunctionName() + " " +
                            btControllerService.getConnectedDeviceInfo().getCurRecordingContentName() +
                            " " + getString(R.string.recording_complete));
                else
                    mRecStatusTextView.setText(btControllerService.getConnectedDeviceInfo().getCurrentFunctionName() +
                            " " + getString(R.string.recording_complete));
                mRecStatusLayout.setVisibility(View.VISIBLE);
                mRecIcon.setVisibility(View.GONE);
                mRecTimeTextView.setVisibility(View.GONE);
                mRecStatusTextView.setVisibility(View.VISIBLE);

                new CountDownTimer(2000L, 2000L) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (mActivityReference != null && mActivityReference.get() != null) {
                            ((MediaActivity) mActivityReference.get()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clearRecordingView();
                                }
                            });
                        }
                    }
                }.start();
                mPanelControlRecText.setVisibility(View.GONE);
                break;
            case 253: // recording cancelled
                Utils.setViewEnable(mRecEditCueButton, false);
                mRecStatusTextView.setText(getString(R.string.rec_cancel_text));
                mRecStatusLayout.setVisibility(View.VISIBLE);
                mRecIcon.setVisibility(View.GONE);
                mRecTimeTextView.setVisibility(View.GONE);
                mRecStatusTextView.setVisibility(View.VISIBLE);

                new CountDownTimer(2000L, 2000L) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (mActivityReference != null && mActivityReference.get() != null) {
                            ((MediaActivity) mActivityReference.get()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clearRecordingView();
                                }
                            });
                        }
                    }
                }.start();
                mPanelControlRecText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Hides the recording status, restores the record icon, re-evaluates whether the cue button
     * may be enabled, resets the stored recording state and redraws the view for the current
     * function.
     */
    public void clearRecordingView() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        // These view resets run before the connection check, so the recording status is hidden
        // even with no device connected. The stored state and the function view below are only
        // touched when a device is connected.
        mRecStatusLayout.setVisibility(View.GONE);
        mRecIcon.setVisibility(View.GONE);
        mRecTimeTextView.setVisibility(View.GONE);
        mRecStatusTextView.setVisibility(View.VISIBLE);
        mPanelControlRecText.setVisibility(View.GONE);

        mRecEditCueButton.setImageResource(R.drawable.playback_rec);

        if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
            return;
        }

        switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
            // Only disk type 0 decides the button here. For major type 16 with any other disk
            // type, the button keeps the enabled state it already had; the complete, cancelled and
            // storage-full cases leave it disabled.
            case 16:
                if (btControllerService.getConnectedDeviceInfo().getDiskType() == 0) {
                    if (btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
                        if (checkFilelistLoadEnable((byte) 16) && checkFilelistLoadEnable((byte) 64))
                            Utils.setViewEnable(mRecEditCueButton, true);
                        else
                            Utils.setViewEnable(mRecEditCueButton, false);
                    } else {
                        if (checkFilelistLoadEnable((byte) 16) && (checkFilelistLoadEnable((byte) 64)
                                || checkFilelistLoadEnable((byte) 65)))
                            Utils.setViewEnable(mRecEditCueButton, true);
                        else
                            Utils.setViewEnable(mRecEditCueButton, false);
                    }
                }
                break;
            default:
                // With special feature 1 only storage 64 counts. Without it, either 64 or 65 is
                // enough.
                if (btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
                    if (checkFilelistLoadEnable((byte) 64))
                        Utils.setViewEnable(mRecEditCueButton, true);
                    else
                        Utils.setViewEnable(mRecEditCueButton, false);
                } else {
                    if (checkFilelistLoadEnable((byte) 64) || checkFilelistLoadEnable((byte) 65))
                        Utils.setViewEnable(mRecEditCueButton, true);
                    else
                        Utils.setViewEnable(mRecEditCueButton, false);
                }
                break;
        }

        mEqButton.setEnabled(true);

        // Resets the stored session to state 100 and time "00:00:00", so later reads do not see
        // the finished session.
        btControllerService.getConnectedDeviceInfo().setRecordingState(100);
        btControllerService.getConnectedDeviceInfo().setRecordingTime("00:00:00");

        // Major types not listed here leave the function view as it is.
        switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
            case -127:
            case -126:
            case -125:
                setRadioFunctionView();
                break;
            case 16:
            case 32:
            case 64:
            case 65:
                setMediaFunctionView();
                break;
            case 7:
                setBTLocalView();
                break;
            case -112:
            case -64:
            case -63:
            case -62:
            case -61:
            case -48:
            case -47:
            case -32:
            case 8:
            case 9:
            case 80:
            case 81:
            case 82:
            case 96:
                setInputFunctionView();
                break;
        }
    }

    /**
     * Unlike updateRecordingView, this method does not check for a connection before touching the
     * views. fileCopyState values not listed here change nothing.
     */
    public void updateFileCopyView(String fileNumberStr, int fileCopyState, int progress) {
        switch (fileCopyState) {
            case 1: // copying
                mFilecopyCueButton.setImageResource(R.drawable.playback_done);
                mFilecopyCueButton.setSelected(false);

                mFilecopyOneButton.setVisibility(View.GONE);
                mFilecopyFolderButton.setVisibility(View.GONE);
                mFilecopyAllButton.setVisibility(View.GONE);
                // Progress is shown as a bare percentage; for example, 42 becomes "42%".
                mFilecopyProgressTextView.setText(progress + "%");
                mFilecopyStatusTextView.setText(getString(R.string.copying_dialog_text));
                mFilecopyFilenumberTextView.setText(fileNumberStr);

                mFilecopyStatusLayout.setVisibility(View.VISIBLE);
                mFilecopyProgressTextView.setVisibility(View.VISIBLE);
                mFilecopyStatusTextView.setVisibility(View.VISIBLE);
                mFilecopyFilenumberTextView.setVisibility(View.VISIBLE);

                mPanelControlButton.setVisibility(View.GONE);
                mPanelControlRecText.setVisibility(View.VISIBLE);
                mPanelControlRecText.setText(R.string.copy_simple_text);
                mEqButton.setEnabled(false);
                break;
            case 255: // copy complete
                // Each end state disables the cue button. clearFileCopyView then decides whether
                // to enable it again.
                mFilecopyCueButton.setEnabled(false);

                mFilecopyOneButton.setVisibility(View.GONE);
                mFilecopyFolderButton.setVisibility(View.GONE);
                mFilecopyAllButton.setVisibility(View.GONE);
                mFilecopyStatusTextView.setText(getString(R.string.copy_complete_dialog_text));
                mFilecopyStatusLayout.setVisibility(View.VISIBLE);
                mFilecopyProgressTextView.setVisibility(View.GONE);
                mFilecopyStatusTextView.setVisibility(View.VISIBLE);
                mFilecopyFilenumberTextView.setVisibility(View.GONE);

                new CountDownTimer(2000L, 2000L) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (mActivityReference != null && mActivityReference.get() != null) {
                            ((MediaActivity) mActivityReference.get()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clearFileCopyView();
                                }
                            });
                        }
                    }
                }.start();
                mPanelControlRecText.setVisibility(View.GONE);
                break;
            case 0xfe: // copy cancelled
                mFilecopyCueButton.setEnabled(false);

                mFilecopyOneButton.setVisibility(View.GONE);
                mFilecopyFolderButton.setVisibility(View.GONE);
                mFilecopyAllButton.setVisibility(View.GONE);
                mFilecopyStatusTextView.setText(getString(R.string.copy_cancel_text));
                mFilecopyStatusLayout.setVisibility(View.VISIBLE);
                mFilecopyProgressTextView.setVisibility(View.GONE);
                mFilecopyStatusTextView.setVisibility(View.VISIBLE);
                mFilecopyFilenumberTextView.setVisibility(View.GONE);

                new CountDownTimer(2000L, 2000L) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (mActivityReference != null && mActivityReference.get() != null) {
                            ((MediaActivity) mActivityReference.get()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clearFileCopyView();
                                }
                            });
                        }
                    }
                }.start();
                mPanelControlRecText.setVisibility(View.GONE);
                break;
            case 0xfc: //device is full
                mFilecopyCueButton.setEnabled(false);

                mFilecopyOneButton.setVisibility(View.GONE);
                mFilecopyFolderButton.setVisibility(View.GONE);
                mFilecopyAllButton.setVisibility(View.GONE);
                mFilecopyStatusTextView.setText(getString(R.string.copy_complete_insufficient_storage));

                mFilecopyStatusLayout.setVisibility(View.VISIBLE);
                mFilecopyProgressTextView.setVisibility(View.GONE);
                mFilecopyStatusTextView.setVisibility(View.VISIBLE);
                mFilecopyFilenumberTextView.setVisibility(View.GONE);

                new CountDownTimer(2000L, 2000L) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if (mActivityReference != null && mActivityReference.get() != null) {
                            ((MediaActivity) mActivityReference.get()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clearFileCopyView();
                                }
                            });
                        }
                    }
                }.start();
                mPanelControlRecText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Hides the copy status, restores the edit-cue icon, re-evaluates the cue button, resets the
     * stored copy state and redraws the view for the current function.
     */
    public void clearFileCopyView() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        mFilecopyCueButton.setSelected(false);
        mFilecopyOneButton.setVisibility(View.GONE);
        mFilecopyFolderButton.setVisibility(View.GONE);
        mFilecopyAllButton.setVisibility(View.GONE);
        mFilecopyStatusLayout.setVisibility(View.GONE);
        mFilecopyProgressTextView.setVisibility(View.GONE);
        mFilecopyStatusTextView.setVisibility(View.VISIBLE);
        mFilecopyFilenumberTextView.setVisibility(View.GONE);

        mPanelControlRecText.setVisibility(View.GONE);

        mFilecopyCueButton.setImageResource(R.drawable.playback_edit_cue);

        if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
            return;
        }

        switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
            case 16:
                // File copy looks at disk type 1, where recording looks at disk type 0. Other disk
                // types leave the button as the end state set it.
                if (btControllerService.getConnectedDeviceInfo().getDiskType() == 1) {
                    if (btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
                        if (checkFilelistLoadEnable((byte) 16) && checkFilelistLoadEnable((byte) 64))
                            mFilecopyCueButton.setEnabled(true);
                        else
                            mFilecopyCueButton.setEnabled(false);
                    } else {
                        if (checkFilelistLoadEnable((byte) 16) && (checkFilelistLoadEnable((byte) 64)
                                || checkFilelistLoadEnable((byte) 65)))
                            mFilecopyCueButton.setEnabled(true);
                        else
                            mFilecopyCueButton.setEnabled(false);
                    }
                }
                break;
            // Major types other than 16, 64 and 65 leave the button as the end state set it.
            case 64:
            case 65:
                // Here both storages 64 and 65 must be loadable. clearRecordingView is looser and
                // accepts either one when special feature 1 is absent.
                if (checkFilelistLoadEnable((byte) 64) && checkFilelistLoadEnable((byte) 65))
                    mFilecopyCueButton.setEnabled(true);
                else
                    mFilecopyCueButton.setEnabled(false);
                break;
            default:
                break;
        }

        mEqButton.setEnabled(true);

        // Resets the stored copy number, state and progress to "", 100 and 0.
        btControllerService.getConnectedDeviceInfo().setFilecopyNumberStr("");
        btControllerService.getConnectedDeviceInfo().setFilecopyState
                (100);
        btControllerService.getConnectedDeviceInfo()
                .setFilecopyProgress(0);

        switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
            case -127:
            case -126:
            case -125:
                setRadioFunctionView();
                break;
            case 16:
            case 32:
            case 64:
            case 65:
                setMediaFunctionView();
                break;
            case 7:
                setBTLocalView();
                break;
            case -112:
            case -64:
            case -63:
            case -62:
            case -61:
            case -48:
            case -47:
            case -32:
            case 8:
            case 9:
            case 80:
            case 81:
            case 82:
            case 96:
                setInputFunctionView();
                break;
        }
    }

    /**
     * Returns false whenever there is no service or no connected device info, so callers treat a
     * missing connection as "not loadable".
     */
    private boolean checkFilelistLoadEnable(byte device) {
        boolean bReturn = false;
        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        // storage states 2 and 4 allow the file list to be loaded
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            if (btControllerService.getConnectedDeviceInfo().getStorageState(device) == 2
                    || btControllerService.getConnectedDeviceInfo().getStorageState(device) == 4) {
                bReturn = true;
            }
        }
        return bReturn;
    }

    /**
     * Asks the device to start recording to a storage and then shows the recording start UI. It
     * does nothing without a service or connected device info.
     */
    private void deviceRecording(int device) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();

        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            // The payload is {1, current function major type, storage}. For example, recording to
            // storage 64 sends {1, type, 64} with length 3.
            byte[] param = new byte[3];
            param[0] = 1;
            // Device 0 asks for storage 64 and device 1 for storage 65. Any other value picks from
            // whichever storages are loadable. When the wanted storage is not loadable, nothing is
            // sent and the UI is not changed.
            switch (device) {
                case 0:
                    if (checkFilelistLoadEnable((byte) 64)) {
                        param[1] = btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
                        param[2] = 64;
                        btControllerService.SendMessage(0, 16,
                                param.length, param);
                        displayRecordingCDstartUI();
                    }
                    break;
                case 1:
                    if (checkFilelistLoadEnable((byte) 65)) {
                        param[1] = btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
                        param[2] = 65;
                        btControllerService.SendMessage(0, 16,
                                param.length, param);
                        displayRecordingCDstartUI();
                    }
                    break;
                default:
                    if (btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
                        if (checkFilelistLoadEnable((byte) 64)) {
                            param[1] = btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
                            param[2] = 64;
                            btControllerService.SendMessage(0, 16,
                                    param.length, param);
                            displayRecordingCDstartUI();
                        }
                    } else {
                        // When both storages are loadable, the choice is left to the user instead
                        // of being made here.
                        if (checkFilelistLoadEnable((byte) 64) && checkFilelistLoadEnable((byte) 65)) {
                            // both storages available: let the user choose
                            RecordStorageSelectDialog rssDialog = RecordStorageSelectDialog.newInstance
                                    (false, true);
                            // The user's choice comes back to this fragment under request code
                            // 113. Nothing is sent until then.
                            rssDialog.setTargetFragment(this, 113);
                            rssDialog.show(mActivityReference.get().getSupportFragmentManager(),
                                    "record_storage_select_dialog");
                        } else if (checkFilelistLoadEnable((byte) 64)) {
                            param[1] = btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
                            param[2] = 64;
                            btControllerService.SendMessage(0, 16,
                                    param.length, param);
                            displayRecordingCDstartUI();
                        } else if (checkFilelistLoadEnable((byte) 65)) {
                            param[1] = btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType();
                            param[2] = 65;
                            btControllerService.SendMessage(0, 16,
                                    param.length, param);
                            displayRecordingCDstartUI();
                        }
                    }
                    break;
            }
        }
    }

}
