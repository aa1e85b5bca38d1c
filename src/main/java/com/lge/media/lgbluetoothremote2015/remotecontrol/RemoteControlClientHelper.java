/*
 * Mirrors playback in the system remote control client, which drives lock-screen and media-button
 * controls, through RemoteControlClientCompat. registerRemoteControlClient must run first to
 * create the client; until then, and after unregisterRemoteControlClient, every update method does
 * nothing because each one checks the client for null. Two kinds of update feed the client: local
 * playback of a Track with a position, and the current function of the connected Bluetooth device,
 * whose major type picks the text, the transport buttons and the icon. Artwork is loaded
 * asynchronously by Picasso into one shared Target that writes the bitmap into the client's
 * metadata. Seek requests from the client go back to MediaPlayService.
 */
package com.lge.media.lgbluetoothremote2015.remotecontrol;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;

import com.lge.media.lgbluetoothremote2015.MediaActionReceiver;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.CoverArt;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class RemoteControlClientHelper {
    public static final int REMOTE_CONTROL_PLAYSTATE_STOPPED = RemoteControlClient.PLAYSTATE_STOPPED;
    public static final int REMOTE_CONTROL_PLAYSTATE_PAUSED = RemoteControlClient.PLAYSTATE_PAUSED;
    public static final int REMOTE_CONTROL_PLAYSTATE_PLAYING = RemoteControlClient.PLAYSTATE_PLAYING;
    /**
     * Transport buttons offered for local playback and for the CD, USB and iPod functions; the
     * static block below fills this value once.
     */
    protected static int mRemoteControlFlags = 0;
    /**
     * Buttons for the FM and AM functions: 129 is 0x81, which by the bit values listed in the
     * static block is previous plus next, without play/pause.
     */
    protected static int mRemoteControlRadioFlags = 129;
    /**
     * Created by registerRemoteControlClient and nulled by unregisterRemoteControlClient; it is
     * also the lock that each update holds while changing state and metadata.
     */
    protected RemoteControlClientCompat mRemoteControlClient = null;
    private Context mContext = null;

    static {
        // Reads the previous, play/pause and next flag constants by reflection from the real
        // client class and ORs them together. The result is assigned only after all three reads
        // succeed, so any failure leaves the value at 0. The finally block then substitutes 0x89,
        // which holds the same three bits: 0x1 | 0x8 | 0x80 = 0x89.
        try {
            Class<?> RemoteControlClientClazz = RemoteControlClientCompat.getActualRemoteControlClientClass(RemoteControlClientCompat.class.getClassLoader());
            mRemoteControlFlags = RemoteControlClientClazz.getField("FLAG_KEY_MEDIA_PREVIOUS").getInt(null) | RemoteControlClientClazz.getField("FLAG_KEY_MEDIA_PLAY_PAUSE").getInt(null) | RemoteControlClientClazz.getField("FLAG_KEY_MEDIA_NEXT").getInt(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            if (mRemoteControlFlags == 0) {
                mRemoteControlFlags = 0x89;
                //FLAG_KEY_MEDIA_PREVIOUS = 0x1
                //FLAG_KEY_MEDIA_PLAY_PAUSE = 0x8
                //FLAG_KEY_MEDIA_NEXT = 0x80
            }
        }
    }

    public RemoteControlClientHelper(Context context) {
        mContext = context;
    }

    /**
     * Registers MediaActionReceiver for media buttons, then builds the client around a broadcast
     * PendingIntent aimed at that same receiver, so button presses coming from the client reach it
     * as well. The client starts with the default transport flags and routes seek requests to
     * mPlaybackPositionUpdateListener.
     */
    public void registerRemoteControlClient(AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        ComponentName componentName = new ComponentName(mContext.getPackageName(), MediaActionReceiver.class.getName());
        MediaButtonHelper.registerMediaButtonEventReceiverCompat(audioManager, componentName);

        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(componentName);

        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);

        mRemoteControlClient = new RemoteControlClientCompat(mediaPendingIntent);
        mRemoteControlClient.setTransportControlFlags(mRemoteControlFlags);
        mRemoteControlClient.setPlaybackPositionUpdateListener(mPlaybackPositionUpdateListener);
        RemoteControlHelper.registerRemoteControlClient(audioManager, mRemoteControlClient);
    }

    /**
     * The field is cleared even when it was already null, so a second call does nothing.
     */
    public void unregisterRemoteControlClient() {
        if (mRemoteControlClient != null) {
            synchronized (mRemoteControlClient) {
                AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                RemoteControlHelper.unregisterRemoteControlClient(audioManager, mRemoteControlClient);
            }
        }
        mRemoteControlClient = null;
    }

    /**
     * With true, it pushes the track, play state and position that MediaPlayService currently
     * reports; if that service is unavailable, nothing changes. With false, it sets the stopped
     * state at position 0 and clears the metadata through the null-track path.
     */
    public void enableRemoteControlClient(boolean enable) {
        if (enable) {
            MediaPlayService mediaPlayService = (MediaPlayService)MediaActivity.getMediaPlayService();
            if (mediaPlayService != null) {
                setRemoteControlClient(MediaPlayService.getCurrentTrack(), mediaPlayService.isPlaying() ? REMOTE_CONTROL_PLAYSTATE_PLAYING : REMOTE_CONTROL_PLAYSTATE_PAUSED, MediaPlayService.getCurrentPosition());
            }
        } else {
            setRemoteControlClient(null,  REMOTE_CONTROL_PLAYSTATE_STOPPED, 0);
        }
    }

    /**
     * Sets the state and position at normal speed, then cancels any artwork load still pending
     * from an earlier call so that load cannot overwrite this one. For a track, it resets the
     * transport flags to the default set, since the device-function path may have changed them,
     * writes the track's text and duration, and starts a new artwork load. For a null track, it
     * applies an empty edit that starts empty and so clears the existing metadata.
     */
    public void setRemoteControlClient(Track track, int state , long position) {
        if (mRemoteControlClient != null) {
            synchronized (mRemoteControlClient) {
                mRemoteControlClient.setPlaybackState(state,  position, 1.0F);
                Picasso.with(mContext).cancelRequest(mRemoteControlClientTarget); //Operate on main thread
                if (track != null) {
                    mRemoteControlClient.setTransportControlFlags(mRemoteControlFlags);
                    mRemoteControlClient.editMetadata(true)
                            .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, track.getArtist())
                            .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, track.getAlbumTitle())
                            .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, track.getTitle())
                            .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, track.getDuration())
                            .apply();

                    // Artwork choice: a non-empty cover-art reference that CoverArt.toFileUri
                    // turns into a file Uri is loaded by its string, with the default image if
                    // that load fails. A reference that yields no Uri, or no reference at all,
                    // loads the default image directly.
                    if (track.getCoverArt() != null && !track.getCoverArt().toString().isEmpty()) {
                        Uri schemeFileUri = CoverArt.toFileUri(mContext, track.getCoverArt());
                        if (schemeFileUri == null) {
                            Picasso.with(mContext).load(R.drawable.ic_album_art_default).into(mRemoteControlClientTarget);
                        } else {
                            String path = schemeFileUri.toString();
                            Picasso.with(mContext).load(path).error(R.drawable.ic_album_art_default).into(mRemoteControlClientTarget);
                        }
                    } else {
                        Picasso.with(mContext).load(R.drawable.ic_album_art_default).into(mRemoteControlClientTarget);
                    }
                } else {
                    mRemoteControlClient.editMetadata(true).apply();
                }
            }
        }
    }

    /**
     * Describes the connected Bluetooth device's current function instead of a local track, and
     * does nothing unless the client, the controller service and its connected device info all
     * exist. The state is set without a position. The switch picks the flags, the album line (the
     * function name), the title line and the icon; a major type not listed leaves the flags,
     * metadata and artwork unchanged, though a pending artwork load is still cancelled.
     */
    public void setRemoteControlClient(int state) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (mRemoteControlClient != null && btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            synchronized (mRemoteControlClient) {
                mRemoteControlClient.setPlaybackState(state);
                Picasso.with(mContext).cancelRequest(mRemoteControlClientTarget); //Operate on main thread
                // Negative labels are the hex values in their comments read as signed 8-bit
                // numbers: for example 0x81 = 129, and 129 - 256 = -127.
                switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
                    case 16://0x10 CD
                        // CD and USB keep the full button set and show the device's play content
                        // as the title.
                        mRemoteControlClient.setTransportControlFlags(mRemoteControlFlags);
                        mRemoteControlClient.editMetadata(true)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, btControllerService.getConnectedDeviceInfo().getCurrentFunctionName())
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, btControllerService.getConnectedDeviceInfo().getPlayContent())
                                .apply();
                        Picasso.with(mContext).load(R.drawable.playback_function_cd).into(mRemoteControlClientTarget);
                        break;
                    case 64://0x40 USB
                    case 65://0x41 USB
                        mRemoteControlClient.setTransportControlFlags(mRemoteControlFlags);
                        mRemoteControlClient.editMetadata(true)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, btControllerService.getConnectedDeviceInfo().getCurrentFunctionName())
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, btControllerService.getConnectedDeviceInfo().getPlayContent())
                                .apply();
                        Picasso.with(mContext).load(R.drawable.playback_function_usb).into(mRemoteControlClientTarget);
                        break;
                    case 32://0x20 iPod
                        // iPod keeps the buttons but sends an empty title.
                        mRemoteControlClient.setTransportControlFlags(mRemoteControlFlags);
                        mRemoteControlClient.editMetadata(true)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, btControllerService.getConnectedDeviceInfo().getCurrentFunctionName())
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, "")
                                .apply();
                        Picasso.with(mContext).load(R.drawable.playback_function_ipod).into(mRemoteControlClientTarget);
                        break;
                    case -127://0x81 FM
                        // The radio functions use the radio flags and put the tuner frequency in
                        // the title.
                        mRemoteControlClient.setTransportControlFlags(mRemoteControlRadioFlags);
                        mRemoteControlClient.editMetadata(true)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, btControllerService.getConnectedDeviceInfo().getCurrentFunctionName())
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, btControllerService.getConnectedDeviceInfo().getTunerFrequency())
                                .apply();
                        Picasso.with(mContext).load(R.drawable.playback_function_fm).into(mRemoteControlClientTarget);
                        break;
                    case -126://0x82 AM
                        mRemoteControlClient.setTransportControlFlags(mRemoteControlRadioFlags);
                        mRemoteControlClient.editMetadata(true)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, btControllerService.getConnectedDeviceInfo().getCurrentFunctionName())
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, btControllerService.getConnectedDeviceInfo().getTunerFrequency())
                                .apply();
                        Picasso.with(mContext).load(R.drawable.playback_function_am).into(mRemoteControlClientTarget);
                        break;
                    case 8://0x08 BT
                        // Every function from here on gets no transport buttons (flags 0) and an
                        // empty title; only the icon differs.
                        mRemoteControlClient.setTransportControlFlags(0);
                        mRemoteControlClient.editMetadata(true)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, btControllerService.getConnectedDeviceInfo().getCurrentFunctionName())
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, "")
                                .apply();
                        Picasso.with(mContext).load(R.drawable.playback_function_bt).into(mRemoteControlClientTarget);
                        break;
                    case 80://0x50 AUX
                    case 81://0x51 AUX
                    case 82://0x52 AUX
                        mRemoteControlClient.setTransportControlFlags(0);
                        mRemoteControlClient.editMetadata(true)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, btControllerService.getConnectedDeviceInfo().getCurrentFunctionName())
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, "")
                                .apply();
                        Picasso.with(mContext).load(R.drawable.playback_function_aux).into(mRemoteControlClientTarget);
                        break;
                    case 96://0x60 portable
                        mRemoteControlClient.setTransportControlFlags(0);
                        mRemoteControlClient.editMetadata(true)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, btControllerService.getConnectedDeviceInfo().getCurrentFunctionName())
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, "")
                                .apply();
                        Picasso.with(mContext).load(R.drawable.playback_function_portable).into(mRemoteControlClientTarget);
                        break;
                    case -48://0xD0 optical
                    case -47://0xD1 optical
                        mRemoteControlClient.setTransportControlFlags(0);
                        mRemoteControlClient.editMetadata(true)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, btControllerService.getConnectedDeviceInfo().getCurrentFunctionName())
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, "")
                                .apply();
                        Picasso.with(mContext).load(R.drawable.playback_function_optical).into(mRemoteControlClientTarget);
                        break;
                    // 0xE0 reuses the optical icon.
                    case -32://0xE0
                        mRemoteControlClient.setTransportControlFlags(0);
                        mRemoteControlClient.editMetadata(true)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, btControllerService.getConnectedDeviceInfo().getCurrentFunctionName())
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, "")
                                .apply();
                        Picasso.with(mContext).load(R.drawable.playback_function_optical).into(mRemoteControlClientTarget);
                        break;
                    case -112://0x90 HDMI
                    case -64://0xC0
                    case -63://0xC1
                    case -62://0xC2
                    case -61://0xC3
                        mRemoteControlClient.setTransportControlFlags(0);
                        mRemoteControlClient.editMetadata(true)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, btControllerService.getConnectedDeviceInfo().getCurrentFunctionName())
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, "")
                                .apply();
                        Picasso.with(mContext).load(R.drawable.playback_function_hdmi).into(mRemoteControlClientTarget);
                        break;
                    case 9://0x09 LG TV
                        mRemoteControlClient.setTransportControlFlags(0);
                        mRemoteControlClient.editMetadata(true)
                                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, btControllerService.getConnectedDeviceInfo().getCurrentFunctionName())
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, "")
                                .apply();
                        Picasso.with(mContext).load(R.drawable.playback_function_lgtv).into(mRemoteControlClientTarget);
                        break;
                }
            }
        }
    }

    /**
     * Updates position and state only, for progress updates; text and artwork are left as they
     * are.
     */
    public void updateRemoteControlClient(int state , long position) {
        if (mRemoteControlClient != null) {
            synchronized (mRemoteControlClient) {
                    mRemoteControlClient.setPlaybackState(state,  position, 1.0F);
            }
        }
    }

    /**
     * One Target serves every artwork load and is kept in a field because Picasso holds only a
     * weak reference to a Target. Since it is reused across calls, each update cancels its pending
     * request first.
     */
    private final Target mRemoteControlClientTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (mRemoteControlClient != null) {
                // editMetadata(false) keeps the text already applied and adds only the artwork.
                // The client receives an ARGB_8888 copy rather than Picasso's bitmap; if the copy
                // runs out of memory, the previous artwork stays.
                try {
                    // 100: artwork bitmap key
                    mRemoteControlClient.editMetadata(false).putBitmap(100, bitmap.copy(Bitmap.Config.ARGB_8888, false)).apply();
                }catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed load removes any artwork left over from an earlier track.
            if (mRemoteControlClient != null) {
                mRemoteControlClient.editMetadata(false).putBitmap(100, null).apply();
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Called when the user seeks from the remote controls: the position in ms is passed to
     * MediaPlayService, or dropped if the service is unavailable.
     */
    private RemoteControlClientCompat.OnPlaybackPositionUpdateListenerCompat mPlaybackPositionUpdateListener = new RemoteControlClientCompat.OnPlaybackPositionUpdateListenerCompat() {
        @Override
        public void onPlaybackPositionUpdate(long newPositionInMs) {
            MediaPlayService mediaPlayService = (MediaPlayService)MediaActivity.getMediaPlayService();
            if (mediaPlayService !=null) {
                mediaPlayService.seek(newPositionInMs);
            }
        }
    };
}
