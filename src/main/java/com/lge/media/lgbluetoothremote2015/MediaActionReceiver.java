/*
 * Turns incoming broadcasts into app playback commands. Audio-becoming-noisy and media-button
 * presses are mapped to this app's own action strings; an NFC tag discovery is read through
 * NFCManager; any other action string is passed on unchanged. processMediaAction then works on
 * services obtained from MediaActivity's static getters. The close action pauses playback,
 * finishes every activity in the stack and releases the services. Every other action drives
 * MediaPlayService and does nothing when that service is null.
 */
package com.lge.media.lgbluetoothremote2015;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.view.KeyEvent;

import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.nfc.NFCManager;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackService;

import java.util.List;

public class MediaActionReceiver extends BroadcastReceiver {

    /**
     * Static, yet reassigned each time a receiver is constructed.
     */
    private static NFCManager mNFCManager = null;

    public MediaActionReceiver() {
        super();

        mNFCManager = NFCManager.getInstance();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)){
            // Pause the song playing because the audio will be routed to the speaker.
            processMediaAction("com.lge.media.lgbluetoothremote2015.action.BECOMING_NOISY");
        }else if(Intent.ACTION_MEDIA_BUTTON.equals(action)){
            KeyEvent keyEvent = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Only key-down is handled, so one press-and-release pair runs a command once.
            if(keyEvent.getAction() != KeyEvent.ACTION_DOWN){
                return;
            }
            switch(keyEvent.getKeyCode()) {
                // A headset hook press acts as play/pause.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    processMediaAction("com.lge.media.lgbluetoothremote2015.action.MEDIA_PLAY_PAUSE");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    processMediaAction("com.lge.media.lgbluetoothremote2015.action.MEDIA_PLAY");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    processMediaAction("com.lge.media.lgbluetoothremote2015.action.MEDIA_PAUSE");
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                // Stop and close both shut the app down through the close action.
                case KeyEvent.KEYCODE_MEDIA_CLOSE:
                    processMediaAction("com.lge.media.lgbluetoothremote2015.action.MEDIA_CLOSE");
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    processMediaAction("com.lge.media.lgbluetoothremote2015.action.MEDIA_NEXT");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    processMediaAction("com.lge.media.lgbluetoothremote2015.action.MEDIA_PREV");
                    break;
                default:
                    break;
            }
        } else {
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
                String macAddress = mNFCManager.readNFC(intent);
                // A null result from readNFC means the tag gave nothing usable, and the broadcast
                // is dropped.
                if (macAddress != null) {
                    // When the app is visible and an activity is resumed, linking happens in
                    // place; otherwise MainActivity is started with the value as an extra.
                    if (MediaApplication.isVisible()
                            && MediaActivity.getCurrentResumeActivity() != null) {
                        final MediaActivity activity = MediaActivity.getCurrentResumeActivity();
                        activity.autoLinkByNFC(macAddress);
                    } else {
                        Intent i = new Intent(context, MainActivity.class);
                        i.putExtra("nfc_mac_address", macAddress);
                        context.startActivity(i);
                    }
                }
            } else {
                // Any unmatched action string reaches processMediaAction as is; strings it does
                // not recognize do nothing.
                processMediaAction(intent.getAction());
            }
        }
    }

    private void processMediaAction(String action) {
        if (action.equals("com.lge.media.lgbluetoothremote2015.action.MEDIA_CLOSE")) {
            PlaybackService playbackService = MediaActivity.getPlaybackService();
            if (playbackService != null) {
                // Playback is paused before the activities are finished; the same service
                // reference is released at the end.
                playbackService.forceLocalPause();
            }

            // These static flags are set before any activity finishes.
            MediaActivity.setForceToFinish(true);
            MediaActivity.setIsNeedGnRescan(true);

            List<Activity> activityList = MediaActivity.getActivityStack();
            for (Object activityObj : activityList) {
                if (activityObj != null) {
                    Activity activity = (Activity) activityObj;
                    activity.finish();
                }
            }

            BTControllerService btControllerService = MediaActivity.getBtControllerService();
            if (btControllerService != null) {
                // Services are released only after every activity in the stack has been asked to
                // finish.
                btControllerService.release();
            }
            if (playbackService != null) {
                playbackService.release();
            }
        } else {
            MediaPlayService playService = MediaActivity.getMediaPlayService();
            if (playService != null) {
                if (action.equals("com.lge.media.lgbluetoothremote2015.action.MEDIA_PLAY_PAUSE")) {
                    // Play/pause toggles on the current state, while PLAY and PAUSE below only act
                    // when the state differs.
                    if (playService.isPlaying()) {
                        playService.pause();
                    } else {
                        playService.resume();
                    }
                } else if (action.equals("com.lge.media.lgbluetoothremote2015.action.MEDIA_PLAY")) {
                    if (!playService.isPlaying()) {
                        playService.resume();
                    }
                } else if (action.equals("com.lge.media.lgbluetoothremote2015.action.MEDIA_PAUSE")) {
                    if (playService.isPlaying()) {
                        playService.pause();
                    }
                } else if (action.equals("com.lge.media.lgbluetoothremote2015.action.MEDIA_NEXT")) {
                    BTControllerService btControllerService = MediaActivity
                            .getBtControllerService();

                    // Radio auto-tuning on the connected device is turned off before a manual
                    // skip, in both the next and previous branches.
                    if (btControllerService != null
                            && btControllerService.getConnectedDeviceInfo() != null) {
                        btControllerService.getConnectedDeviceInfo().setRadioAutoTunning(false);
                    }
                    boolean wasPlayingNext = playService.playNext(true);
                    // When playNext(true) returns false, playback is stopped rather than left in
                    // place.
                    if (!wasPlayingNext) {
                        playService.stop();
                    }
                } else if (action.equals("com.lge.media.lgbluetoothremote2015.action.MEDIA_PREV")) {
                    BTControllerService btControllerService = MediaActivity
                            .getBtControllerService();

                    if (btControllerService != null
                            && btControllerService.getConnectedDeviceInfo() != null) {
                        btControllerService.getConnectedDeviceInfo().setRadioAutoTunning(false);
                    }
                    playService.playPrevious();
                } else if (action.equals("com.lge.media.lgbluetoothremote2015.action.BECOMING_NOISY")) {
                    // The noisy route pauses only a local PlaybackService when local play is
                    // needed, and not while the BLE or shake play flags are set.
                    if (playService instanceof PlaybackService
                            && MediaActivity.isNeedLocalPlay()) {
                        if (MediaActivity.isNeedBlePlay()
                                || MediaActivity.isNeedShakePlay()) {
                            // do nothing
                        } else {
                            playService.pause();
                        }
                    }

                    if (MediaActivity.isNeedBlePlay()) {
                        // The reset flag is enabled with 1 and then checked. Only if the check
                        // passes and a timer exists are the BLE flag, the timer and the checked
                        // flags cleared.
                        MediaActivity.enableBlePlayResetFlag(1);
                        if (MediaActivity.checkBlePlayResetFlag()) {
                            if (MediaActivity.getBlePlayFlagResetTimer() != null) {
                                MediaActivity.setNeedBlePlay(false);
                                MediaActivity.getBlePlayFlagResetTimer().cancel();
                                MediaActivity.setBlePlayFlagResetTimer(null);

                                MediaActivity.clearCheckedBlePlayResetFlag();
                            }
                        }
                    }

                    // The shake timer and flag are cleared whether or not playback was paused
                    // above.
                    if (MediaActivity.getShakePlayFlagResetTimer() != null) {
                        if (MediaActivity.isNeedShakePlay()) {
                            MediaActivity.setNeedShakePlay(false);
                            MediaActivity.getShakePlayFlagResetTimer().cancel();
                            MediaActivity.setShakePlayFlagResetTimer(null);
                        }
                    }
                }
            }
        }

    }
}
