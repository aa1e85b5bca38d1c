/*
 * Registers or unregisters a compat remote control client with the platform AudioManager. Both
 * static methods pass the platform object that the wrapper holds, and the class keeps no state.
 */
package com.lge.media.lgbluetoothremote2015.remotecontrol;

import android.media.AudioManager;

/**
 * Registers a {@link RemoteControlClientCompat} with the audio manager.
 */
@SuppressWarnings("deprecation")
public class RemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat remoteControlClient) {
        // The held platform object, not the wrapper, is handed over, so unregistering must pass
        // the same wrapper.
        audioManager.registerRemoteControlClient(remoteControlClient.getActualRemoteControlClientObject());
    }

    public static void unregisterRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat remoteControlClient) {
        audioManager.unregisterRemoteControlClient(remoteControlClient.getActualRemoteControlClientObject());
    }
}
