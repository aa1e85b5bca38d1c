package com.lge.media.lgbluetoothremote2015.remotecontrol;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Makes a receiver the target of the media buttons.
 */
@SuppressWarnings("deprecation")
public class MediaButtonHelper {

    public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }
}
