package com.lge.media.lgbluetoothremote2015;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.Define;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackService;
import com.lge.media.lgbluetoothremote2015.stub.SpeakerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the phone's part for the app under Robolectric: the media provider with a few tracks, the
 * app's services bound as the system would bind them, and a bonded speaker whose SPP socket
 * reaches the speaker's stand-in.
 */
public final class AppHost {
    public static final String SPEAKER_NAME = "LG Speaker";
    public static final String SPEAKER_ADDRESS = "00:11:22:33:44:55";
    public static final String SPEAKER_MODEL = "STANDIN-1";

    /** Puts the speaker's stand-in on the far end of each SPP socket the app creates. */
    @Implements(BluetoothDevice.class)
    public static class ShadowSpeakerDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            if (Define.MY_UUID.equals(uuid)) {
                ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
                new SpeakerStandIn(SPEAKER_MODEL, shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder()).start();
            }
            return socket;
        }
    }

    private AppHost() {
    }

    public static void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installed as a target-22 app: what the manifest asks for is granted, and the legacy
        // Bluetooth permissions carry the newer connect and scan ones.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        addTracks();
        bondSpeaker();
        bind(app, PlaybackService.class);
        bind(app, BTControllerService.class);
    }

    /** Three tracks of two albums, each playable by the shadow media player. */
    public static void addTracks() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        String[][] tracks = {{"Morning", "First Light", "/sdcard/Music/morning.mp3"},
                {"Noon", "First Light", "/sdcard/Music/noon.mp3"},
                {"Evening", "Night Songs", "/sdcard/Music/evening.mp3"}};
        for (String[] track : tracks) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, track[0]);
            values.put(MediaStore.Audio.Media.ALBUM, track[1]);
            values.put(MediaStore.Audio.Media.ARTIST, "Stand-in Band");
            values.put(MediaStore.Audio.Media.DATA, track[2]);
            values.put(MediaStore.Audio.Media.DURATION, 180000);
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track[2]), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
    }

    public static BluetoothDevice bondSpeaker() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice speaker = adapter.getRemoteDevice(SPEAKER_ADDRESS);
        shadowOf(speaker).setName(SPEAKER_NAME);
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Collections.singletonList(speaker)));
        return speaker;
    }

    /** Binds the service as the system would: created once, its binder handed to each caller. */
    private static void bind(Application app, Class<? extends Service> serviceClass) {
        Intent intent = new Intent(app, serviceClass);
        Service service = Robolectric.setupService(serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
    }
}
