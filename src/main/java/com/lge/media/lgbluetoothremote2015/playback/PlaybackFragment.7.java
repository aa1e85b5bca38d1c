package com.lge.media.lgbluetoothremote2015.playback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.Define;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.settings.device.RecordStorageSelectDialog;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Locale;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class PlaybackFragment extends MediaFragment {
    private ImageButton mPrevButton;
    private ImageButton mNextButton;
    private ImageButton mVolumeMinusButton;
    private ImageButton mVolumePlusButton;
    private ImageButton mPlaybackEditCueButton;
    private ImageButton mSoundCapsuleButton;
    private TextView mPanelFunctionNameView;
    private ImageView mPanelFunctionIconView;
    private LinearLayout mRecStatusLayout;
    private TextView mRecStatusTextView;

    private LinearLayout mPanelFunctionSelectLayout;
    private WeakReference<MediaPlayService> mLastPausedService = null;

    //share
    public SocialAuthAdapter mSocialAuthAdapter;
    private static String mSelectedTitleForSNS = null;
    private static String mSelectedArtistForSNS = null;

    private Handler mHandler = new Handler();
    private CheckForLongPress mPendingCheckForLongPress ;

    private	boolean mHasPerformedLongPress;

    public static boolean mShareLoginFromSetting = false;

    private int mSelectedFileCopyType;

    /**
     * Builds a 4-byte copy request: byte 0 is always 0x01, byte 1 the copy type, byte 2 the
     * current function's major type cast to a byte, and byte 3 the destination, 64 or 65. It goes
     * out as message 17 with length 4. Nothing is sent when there is no controller service or no
     * connected device.
     */
    private void deviceFileCopy(int type, int location_type) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
            return;
        }

        byte[] request = new byte[4];

        request[0] = 0x01;
        request[1] = (byte) type;
        // Stored before any branch, so it is kept even when nothing is sent below, such as when
        // the storage dialog is shown instead.
        mSelectedFileCopyType = type;
        switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
            case 16:
                // A location_type of 0 or 1 picks destination 64 or 65 directly. Any other value
                // leaves the choice to the device feature flag and the availability checks.
                switch (location_type) {
                    case 0:
                        if (checkFilelistLoadEnable((byte) 64)) {
                            request[2] = (byte) btControllerService.getConnectedDeviceInfo()
                                    .getCurrentFunctionMajorType();
                            request[3] = 64;
                            btControllerService.SendMessage(0,
                                    17, 4, request);
                        }
                        break;
                    case 1:
                        if (checkFilelistLoadEnable((byte) 65)) {
                            request[2] = (byte) btControllerService.getConnectedDeviceInfo()
                                    .getCurrentFunctionMajorType();
                            request[3] = 65;
                            btControllerService.SendMessage(0,
                                    17, 4, request);
                        }
                        break;
                    default:
                        // When special feature 1 is supported, only destination 64 is tried. If 64
                        // is unavailable nothing is sent, even when 65 is available.
                        if (btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
                            if (checkFilelistLoadEnable((byte) 64)) {
                                request[2] = (byte) btControllerService.getConnectedDeviceInfo()
                                        .getCurrentFunctionMajorType();
                                request[3] = 64;
                                btControllerService.SendMessage(0,
                                        17, 4, request);
                            }
                            break;
                        }
                        // When both destinations are available, nothing is sent here. The user
                        // chooses in the dialog, whose result targets this fragment with request
                        // code 113. When only one is available it is used. When neither is,
                        // nothing happens.
                        if (checkFilelistLoadEnable((byte) 64) && checkFilelistLoadEnable((byte) 65)) {
                            RecordStorageSelectDialog dialog = RecordStorageSelectDialog.newInstance(
                                    false, false);
                            dialog.setTargetFragment(PlaybackFragment.this, 113);
                            dialog.show(mActivityReference.get().getSupportFragmentManager(),
                                    "record_storage_select_dialog");
                        } else if (checkFilelistLoadEnable((byte) 64)) {
                            request[2] = (byte) btControllerService.getConnectedDeviceInfo()
                                    .getCurrentFunctionMajorType();
                            request[3] = 64;
                            btControllerService.SendMessage(0,
                                    17, 4, request);
                        } else if (checkFilelistLoadEnable((byte) 65)) {
                            request[2] = (byte) btControllerService.getConnectedDeviceInfo()
                                    .getCurrentFunctionMajorType();
                            request[3] = 65;
                            btControllerService.SendMessage(0,
                                    17, 4, request);
                        }
                        break;
                }

                break;
            // For major types 64 and 65 the destination is always the other of the two, with no
            // availability check. For example, major type 64 sends {0x01, type, 64, 65}. Any major
            // type other than 16, 64 or 65 sends nothing.
            case 64:
                request[2] = (byte) btControllerService.getConnectedDeviceInfo()
                        .getCurrentFunctionMajorType();
                request[3] = 65;
                btControllerService.SendMessage(0, 17,
                        4, request);
                break;
            case 65:
                request[2] = (byte) btControllerService.getConnectedDeviceInfo()
                        .getCurrentFunctionMajorType();
                request[3] = 64;
                btControllerService.SendMessage(0, 17,
                        4, request);
                break;
        }
    }

    /**
     * The caller's delay is subtracted from the system long-press timeout, so the total wait stays
     * the usual one. For example, a 500 ms timeout with a delay of 100 posts the check after 400
     * ms.
     */
    private void postCheckForLongClick(int delay, int type) {
        // Cleared on every new press. It becomes true only once the delayed check has actually
        // run.
        mHasPerformedLongPress = false;
        int longPressTimeout = ViewConfiguration.getLongPressTimeout();
        longPressTimeout -= delay;
        // A runnable that is still pending is reused and keeps the type it was built with.
        // removeLongPressCallback nulls it, so the next press creates a fresh one.
        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress(type);
        }
        mHandler.postDelayed(mPendingCheckForLongPress, longPressTimeout);
    }

    class CheckForLongPress implements Runnable {
        private int mType;

        public CheckForLongPress(int type) {
            mType = type;
        }

        @Override
        public void run() {
            // performLongClick returns true on every path, so the flag is always set once this
            // runs.
            if (performLongClick(mType)) {
                mHasPerformedLongPress = true;
            }
        }
    }

    /**
     * Does nothing unless a long-press check is still pending, so the end-of-press handling runs
     * at most once per posted check. isPrev uses the same codes as performLongClick: 0 and 1 for
     * seeking, 2 and 3 for volume. With isAction false, only the local scanning flag is cleared
     * and no device message is sent.
     */
    private void removeLongPressCallback(int isPrev, boolean isAction) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (mPendingCheckForLongPress != null) {
            mHandler.removeCallbacks(mPendingCheckForLongPress);
            mPendingCheckForLongPress = null;

            switch (isPrev) {
                case 0:
                    if (isAction) {
                        if (btControllerService != null
                                && btControllerService.getConnectedDeviceInfo() != null && btControllerService
                                .getConnectedDeviceInfo().getCurrentFunctionMajorType() != 7) {
                            // Message 18 ends the seek that performLongClick started with message
                            // 17 for type 0.
                            btControllerService.SendMessage(btControllerService
                                            .getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                    18);
                        } else {
                            // Without a device, or with major type 7, the long press started a
                            // local MediaPlayerScan, so only the local scanning flag needs
                            // clearing.
                            MediaPlayService.setIsMediaPlayerScanning(false);
                        }
                    } else {
                        MediaPlayService.setIsMediaPlayerScanning(false);
                    }
                    break;
                case 1:
                    if (isAction) {
                        if (btControllerService != null
                                && btControllerService.getConnectedDeviceInfo() != null && btControllerService
                                .getConnectedDeviceInfo().getCurrentFunctionMajorType() != 7) {
                            // Message 16 ends the seek that performLongClick started with message
                            // 15 for type 1.
                            btControllerService.SendMessage(btControllerService
                                            .getConnectedDeviceInfo().getCurrentFunctionMajorType(),
                                    16);
                        } else {
                            MediaPlayService.setIsMediaPlayerScanning(false);
                        }
                    } else {
                        MediaPlayService.setIsMediaPlayerScanning(false);
                    }
                    break;
                case 2:
                case 3:
                    if (btControllerService != null
                            && btControllerService.getConnectedDeviceInfo() != null) {
                        btControllerService.getConnectedDeviceInfo().setVolumeFastMoving(false);
                    }
                    break;
                default:
                    MediaPlayService.setIsMediaPlayerScanning(false);
                    break;
            }

            // All four buttons are deselected, whichever one was held.
            mPrevButton.setSelected(false);
            mNextButton.setSelected(false);
            mVolumePlusButton.setSelected(false);
            mVolumeMinusButton.setSelected(false);
        }
    }

    /**
     * Types 0 and 1 send seek-start messages 17 and 15 to the device. With no device, or with
     * major type 7, they instead start a background MediaPlayerScan in direction 0 or 1. Types 2
     * and 3 start a volume fast-move thread, but only when a device is connected. Any other type
     * does nothing and still returns true.
     */
    public boolean performLongClick(int type) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        switch (type) {
            case 0:
                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null
                        && btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 7) {
                    btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo()
                            .getCurrentFunctionMajorType(), 17);

                    // For major types -127 and -126, the device info is also marked as
                    // auto-tuning.
                    if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == -127 ||
                            btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == -126) {
                        btControllerService.getConnectedDeviceInfo().setRadioAutoTunning(true);
                    }

                } else {
                    Thread scanning = new Thread(new MediaPlayerScan(0));
                    scanning.start();
                }
                break;
            case 1:
                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null
                        && btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() != 7) {
                    btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo()
                            .getCurrentFunctionMajorType(), 15);

                    if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == -127 ||
                            btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == -126) {
                        btControllerService.getConnectedDeviceInfo().setRadioAutoTunning(true);
                    }

                } else {
                    Thread scanning = new Thread(new MediaPlayerScan(1));
                    scanning.start();
                }
                break;
            case 2:
            case 3:
                if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
                    Thread thread = new Thread(new DeviceVolumeFastMove(type));
                    thread.start();
                }
                break;
        }
        // Logged for every type, not only for prev.
        BTLogcat.getInstance().Log(1, "prev long click");
        return true;
    }

    /**
     * The icon comes from the position of the current function index in FUNCTION_INDEX_SEQUENCE.
     * FUNCTION_ICON_SEQUENCE must line up with it entry by entry. If the index is not found and
     * the major type is not -61, the previous icon stays.
     */
    public void updateFunctionName(String name) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        mPanelFunctionNameView.setText(name);
        mPanelFunctionIconView.setSelected(true);
        if (btControllerService != null
                && btControllerService.getConnectedDeviceInfo() != null ) {
            // Set first, then removed again below while TWS, recording or file copying is active,
            // so the function cannot be changed during those.
            mPanelFunctionSelectLayout.setOnClickListener(mPanelFunctionSelectListener);
            int index = -1;

            for (int i = 0; i < Define.FUNCTION_INDEX_SEQUENCE.length; i++) {
                if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex() ==
                        Define.FUNCTION_INDEX_SEQUENCE[i]) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                mPanelFunctionIconView.setImageResource(Define.FUNCTION_ICON_SEQUENCE[index]);
            } else {
                if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() ==
                        -61) {
                    mPanelFunctionIconView.setImageResource(R.drawable.ic_global_drawer_hdmi);
                }
            }

            if (btControllerService.getConnectedDeviceInfo().isTwsOn() ||
                    btControllerService.getConnectedDeviceInfo().isRecording() ||
                    btControllerService.getConnectedDeviceInfo().isFileCopying()) {
                mPanelFunctionSelectLayout.setOnClickListener(null);
            }
        } else {
            // Without a device, the panel shows the mobile icon and cannot be clicked.
            mPanelFunctionSelectLayout.setOnClickListener(null);
            mPanelFunctionIconView.setImageResource(R.drawable.ic_global_drawer_mobile);
        }
    }

    /**
     * Broadcasts action `what` with the current track's metadata, position and play state. It is
     * sent only when the service, the current track and the activity are all present; otherwise
     * nothing is sent.
     */
    private void bluetoothNotifyChange(String what) {
        Intent intent = new Intent(what);
        MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
        if (mediaPlayService != null && MediaPlayService.getCurrentTrack() != null &&
                mActivityReference != null && mActivityReference.get() != null) {
            intent.putExtra("id", Long.valueOf(MediaPlayService.getCurrentTrack().getMediaId()));
            intent.putExtra("artist", MediaPlayService.getCurrentTrack().getArtist());
            intent.putExtra("album", MediaPlayService.getCurrentTrack().getAlbumTitle());
            intent.putExtra("track", MediaPlayService.getCurrentTrack().getTitle());
            intent.putExtra("playing", mediaPlayService.isPlaying());
            intent.putExtra("duration", MediaPlayService.getCurrentTrack().getDuration());
            intent.putExtra("position", MediaPlayService.getCurrentPosition());
            mActivityReference.get().sendBroadcast(intent);
        }
    }

    /**
     * The service is remembered as last paused only if pause() succeeded or it was already not
     * playing. This lets a later play resume instead of restarting. The WeakReference means this
     * fragment does not keep the service alive.
     */
    public void performPauseEvent() {
        BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
        BTLogcat.getInstance().PlayStatusLog(0, "PlaybackFragment : performPauseEvent()");
        BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");

        MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();

        if (mediaPlayService != null) {
            if (mediaPlayService.isPlaying()) {
                boolean pauseResult = mediaPlayService.pause();
                if (pauseResult) {
                    mLastPausedService = new WeakReference<MediaPlayService>(mediaPlayService);
                }
            } else {
                mLastPausedService = new WeakReference<MediaPlayService>(mediaPlayService);
            }
        }
    }

    public void performPlayEvent() {
        BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
        BTLogcat.getInstance().PlayStatusLog(0, "PlaybackFragment : performPlayEvent()");
        BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");

        MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
        // resume() is used only when this same service instance was last paused. A different
        // instance, or one already collected so that get() returns null, starts with play().
        // Nothing happens while it is already playing.
        if (mediaPlayService != null && !mediaPlayService.isPlaying()) {
            if (mLastPausedService != null) {
                if (mLastPausedService.get() == mediaPlayService) {
                    mediaPlayService.resume();
                } else {
                    mediaPlayService.play();
                }
            } else {
                mediaPlayService.play();
            }
        }
    }

    public void performNextEvent() {
        BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
        BTLogcat.getInstance().PlayStatusLog(0, "PlaybackFragment : performNextEvent()");
        BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");

        MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
        if (mediaPlayService != null) {
            // When playNext reports no next track, playback is stopped.
            boolean next = mediaPlayService.playNext(true);
            if (!next) {
                mediaPlayService.stop();
            }
        }
    }

    public void performPrevEvent() {
        BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");
        BTLogcat.getInstance().PlayStatusLog(0, "PlaybackFragment : performPrevEvent()");
        BTLogcat.getInstance().PlayStatusLog(0, "***********************************************************************");

        MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
        if (mediaPlayService != null) {
            mediaPlayService.playPrevious();
        }
    }

    /**
     * Shows the CD recording start status only for major type 16. For any other type the views are
     * left as they are.
     */
    private void displayRecordingCDstartUI() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null
                && btControllerService.getConnectedDeviceInfo() != null) {
            if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() ==
                    16) {
                mRecStatusTextView.setText(getString(R.string.cd_recording_start_text));
                mRecStatusLayout.setVisibility(View.VISIBLE);
                mRecStatusTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The button is shown only with a connected device, function index 0, support mode 9 and a
     * Korean default language. Even then it is made visible only while the edit cue button is
     * selected. It is enabled when the transfer max size is above 0 and the capsule state is not
     * 2.
     */
    public void updateSoundCapsuleButton() {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null
                && btControllerService.getConnectedDeviceInfo() != null) {
            if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex() == 0) {
                String language = Locale.getDefault().getLanguage();
                if (btControllerService.getConnectedDeviceInfo().getSupportMode(9)
                        && language.equalsIgnoreCase(Locale.KOREAN.getLanguage())) {
                    if (mPlaybackEditCueButton.isSelected()) {
                        mSoundCapsuleButton.setVisibility(View.VISIBLE);
                    }
                    if (btControllerService.getConnectedDeviceInfo().getSoundCapsuleTransferMaxSize() > 0
                            && btControllerService.getConnectedDeviceInfo().getSoundCapsuleState() != 2) {
                        mSoundCapsuleButton.setEnabled(true);
                    } else {
                        mSoundCapsuleButton.setEnabled(false);
                    }
                } else {
                    mSoundCapsuleButton.setVisibility(View.GONE);
                }
            } else {
                mSoundCapsuleButton.setVisibility(View.GONE);
            }
        } else {
            mSoundCapsuleButton.setVisibility(View.GONE);
        }
    }

    public class ProfileDataListener implements  SocialAuthListener<Profile> {
        @Override
        public void onExecute(String providerName, Profile paramT) {
            String msg = getResources().getString(R.string.share_succeeded_posting,
                    mSelectedArtistForSNS, mSelectedTitleForSNS);
            mSocialAuthAdapter.updateStatus(msg, new SocialMessageListener(), false);
        }

        @Override
        public void onError(final SocialAuthError socialAuthError) {
            // The toast and resource lookups are posted to the main looper, so this works
            // whichever thread reports the error.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String providerName;
                    // The provider is inferred from the inner exception text. A mention of the
                    // Twitter host gives Twitter; anything else, including no inner exception,
                    // gives Facebook. The first letter is then upper-cased.
                    if (socialAuthError.getInnerException() != null
                            && socialAuthError.getInnerException().toString().contains("twitter.com")) {
                        providerName = getString(R.string.twitter);
                        providerName = Character.toUpperCase(providerName.charAt(0)) +
                                providerName.substring(1);
                    } else {
                        providerName = getString(R.string.facebook);
                        providerName = Character.toUpperCase(providerName.charAt(0)) +
                                providerName.substring(1);
                    }
                    String msg = getResources().getString(R.string.share_failed_posting, providerName);
                    showToastMessage(msg);
                }
            });
        }
    }

    public class SocialResponseListener implements DialogListener {
        @Override
        public void onComplete(Bundle bundle) {
            // A login started from settings only broadcasts the provider back to settings.
            // Otherwise it goes on to fetch the profile, then posts the status.
            if (mShareLoginFromSetting) {
                Intent mIntent = new Intent("com.lge.media.lgbluetoothremote2015.settings.service_sns");
                mIntent.putExtra("provider", bundle.getString("provider"));
                ((MediaActivity) mActivityReference.get()).sendBroadcast(mIntent);
            } else {
                mSocialAuthAdapter.getUserProfileAsync(new ProfileDataListener());
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onBack() {
        }

        @Override
        public void onError(final SocialAuthError socialAuthError) {
            socialAuthError.printStackTrace();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String providerName;
                    if (socialAuthError.getInnerException() != null
                            && socialAuthError.getInnerException().toString().contains("twitter.com")) {
                        providerName = getString(R.string.twitter);
                        providerName = Character.toUpperCase(providerName.charAt(0))
                                + providerName.substring(1);
                    } else {
                        providerName = getString(R.string.facebook);
                        providerName = Character.toUpperCase(providerName.charAt(0))
                                + providerName.substring(1);
                    }
                    String msg = getResources().getString(R.string.share_failed_posting, providerName);
                    showToastMessage(msg);
                }
            });

        }
    }

    private class SocialMessageListener implements SocialAuthListener<Integer> {

        @Override
        public void onExecute(String providerName, Integer paramT) {
            // Skipped once the fragment is detached, since getResources() needs an attached
            // fragment.
            if (isAdded()) {
                String msg;
                String tempProviderName;
                tempProviderName = providerName;
                providerName = Character.toUpperCase(providerName.charAt(0)) +
                        providerName.substring(1);
                // The name is capitalized, then compared case-insensitively with the known unique
                // names. An unmatched name is shown exactly as the callback gave it, without the
                // capitalization.
                if (providerName.equalsIgnoreCase(getResources().getString(R.string.facebook_unique_name))) {
                    providerName = getResources().getString(R.string.facebook);
                } else if (providerName.equalsIgnoreCase(getResources().getString(R.string.twitter_unique_name))) {
                    providerName = getResources().getString(R.string.twitter);
                } else {
                    providerName = tempProviderName;
                }
                // HTTP 200, 201 and 204 count as posted. Any other status is reported as a failed
                // posting.
                int statusCode = paramT;
                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        msg = getResources().getString(R.string.share_msg_posted, providerName);
                        break;
                    default:
                        msg = getResources().getString(R.string.share_failed_posting, providerName);
                        break;
                }
                showToastMessage(msg);
            }
        }

        @Override
        public void onError(final SocialAuthError socialAuthError) {
            socialAuthError.printStackTrace();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String providerName;
                    if (socialAuthError.getInnerException() != null
                            && socialAuthError.getInnerException().toString().contains("twitter.com")) {
                        providerName = getString(R.string.twitter);
                        providerName = Character.toUpperCase(providerName.charAt(0)) +
                                providerName.substring(1);
                    } else {
                        providerName = getString(R.string.facebook);
                        providerName = Character.toUpperCase(providerName.charAt(0)) +
                                providerName.substring(1);
                    }
                    String msg = getResources().getString(R.string.share_failed_posting, providerName);
                    showToastMessage(msg);
                }
            });
        }
    }
}
