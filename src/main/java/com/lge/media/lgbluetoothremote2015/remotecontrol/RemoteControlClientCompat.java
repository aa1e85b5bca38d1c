/*
 * Wraps one platform RemoteControlClient, built from a PendingIntent, and forwards each call to it
 * unchanged. The position listener is adapted to the compat interface. Metadata editing returns a
 * chaining wrapper whose apply commits the edits to the client. Deprecation warnings are
 * suppressed because the wrapped API is deprecated.
 */
package com.lge.media.lgbluetoothremote2015.remotecontrol;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * Thin wrapper over {@link RemoteControlClient}, the lock screen and remote controller client.
 */
@SuppressWarnings("deprecation")
public class RemoteControlClientCompat {

    /**
     * Compat callback that receives the playback position, in milliseconds, reported by the
     * platform client.
     */
    public interface OnPlaybackPositionUpdateListenerCompat {
        void onPlaybackPositionUpdate(long newPositionInMs);
    }

    /**
     * Built once in the constructor and exposed through getActualRemoteControlClientObject for
     * calls this wrapper does not forward.
     */
    private final RemoteControlClient mActualRemoteControlClient;

    /**
     * Loads the platform class by name through the given loader, so ClassNotFoundException signals
     * that the platform lacks it.
     */
    public static Class<?> getActualRemoteControlClientClass(ClassLoader classLoader) throws ClassNotFoundException {
        return classLoader.loadClass("android.media.RemoteControlClient");
    }

    public RemoteControlClientCompat(PendingIntent pendingIntent) {
        mActualRemoteControlClient = new RemoteControlClient(pendingIntent);
    }

    public RemoteControlClient getActualRemoteControlClientObject() {
        return mActualRemoteControlClient;
    }

    public void setPlaybackState(int state) {
        mActualRemoteControlClient.setPlaybackState(state);
    }

    /**
     * Also passes the current position in milliseconds and the playback speed along with the
     * state.
     */
    public void setPlaybackState(int state, long timeInMs, float playbackSpeed) {
        mActualRemoteControlClient.setPlaybackState(state, timeInMs, playbackSpeed);
    }

    public void setTransportControlFlags(int transportControlFlags) {
        mActualRemoteControlClient.setTransportControlFlags(transportControlFlags);
    }

    public void setPlaybackPositionUpdateListener(final OnPlaybackPositionUpdateListenerCompat listener) {
        // The anonymous adapter keeps the compat listener; setting a new one replaces the old on
        // the platform client.
        mActualRemoteControlClient.setPlaybackPositionUpdateListener(new RemoteControlClient.OnPlaybackPositionUpdateListener() {
            @Override
            public void onPlaybackPositionUpdate(long newPositionMs) {
                listener.onPlaybackPositionUpdate(newPositionMs);
            }
        });
    }

    /**
     * With startEmpty true the editor starts from blank metadata, otherwise from the current
     * values; nothing changes until apply.
     */
    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        return new MetadataEditorCompat(mActualRemoteControlClient.editMetadata(startEmpty));
    }

    public static class MetadataEditorCompat {
        private final RemoteControlClient.MetadataEditor mActualMetadataEditor;

        private MetadataEditorCompat(RemoteControlClient.MetadataEditor actualMetadataEditor) {
            mActualMetadataEditor = actualMetadataEditor;
        }

        /**
         * Each put returns this, so puts can be chained before apply.
         */
        public MetadataEditorCompat putString(int key, String value) {
            mActualMetadataEditor.putString(key, value);
            return this;
        }

        public MetadataEditorCompat putLong(int key, long value) {
            mActualMetadataEditor.putLong(key, value);
            return this;
        }

        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
            mActualMetadataEditor.putBitmap(key, bitmap);
            return this;
        }

        /**
         * Commits all puts made through this editor to the wrapped client.
         */
        public void apply() {
            mActualMetadataEditor.apply();
        }
    }
}
