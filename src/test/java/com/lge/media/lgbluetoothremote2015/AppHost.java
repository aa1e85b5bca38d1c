package com.lge.media.lgbluetoothremote2015;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.android.providers.media.MediaProvider;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.BleSeamlessService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.Define;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.DetectedSpeakerManager;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.scantype.SpeakerScanner;
import com.lge.media.lgbluetoothremote2015.bluetooth.spp.SppServer;
import com.lge.media.lgbluetoothremote2015.device.djmode.DjModeMixOnActivity;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCurationManager;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackService;
import com.lge.media.lgbluetoothremote2015.setup.SetupWelcomeActivity;
import com.lge.media.lgbluetoothremote2015.stub.SpeakerObexReceiver;
import com.lge.media.lgbluetoothremote2015.stub.SpeakerObexSender;
import com.lge.media.lgbluetoothremote2015.stub.SpeakerStandIn;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2FrameSet;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the phone's part for the app under Robolectric: the media provider with a few tracks, the
 * app's services bound as the system would bind them, and a bonded speaker whose SPP socket
 * reaches the speaker's stand-in. As on a phone, unbinding a service does not report it
 * disconnected, Bluetooth LE is on, external storage is mounted, and the phone's Bluetooth answers
 * a request for the A2DP profile a moment later (ShadowPhoneAdapter, set in robolectric.properties).
 */
public final class AppHost {
    public static final String SPEAKER_NAME = "LG Speaker";
    public static final String SPEAKER_ADDRESS = "00:11:22:33:44:55";
    public static final String SPEAKER_MODEL = SpeakerStandIn.MODEL_FULL;
    /** The phone's own Bluetooth address, which it sends when it asks a speaker for main control. */
    public static final String PHONE_ADDRESS = "0A:1B:2C:3D:4E:5F";

    private static final UUID OPP_UUID = UUID.fromString("00001105-0000-1000-8000-00805f9b34fb");
    /** The speaker's OPP side on the last OPP socket the app opened. */
    public static volatile SpeakerObexReceiver speakerOpp;
    /** The speaker's stand-in on the last SPP socket the app opened. */
    public static volatile SpeakerStandIn speaker;
    /** How long the phone's Bluetooth takes to answer a request for a profile. */
    private static final long A2DP_ANSWER_MS = 100;
    /** The model the speaker's stand-in is started with; start() sets the full one. */
    public static volatile String speakerModel = SPEAKER_MODEL;
    /** Whether the bonded speaker plays from the phone over A2DP. */
    private static boolean a2dpConnected;
    /** The OPP server socket the app listens on last, which a speaker's push connects to. */
    private static volatile BluetoothServerSocket phoneOpp;

    /**
     * The phone's Bluetooth adapter: it answers a request for the A2DP profile a moment later, on
     * the main looper, with a proxy that reports the speaker connected once connectA2dp() is called.
     * It keeps the OPP server socket the app listens on, which the speaker's stand-in connects to.
     */
    @Implements(BluetoothAdapter.class)
    public static class ShadowPhoneAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean getProfileProxy(Context context, final BluetoothProfile.ServiceListener listener, int profile) {
            if (profile != BluetoothProfile.A2DP) {
                return super.getProfileProxy(context, listener, profile);
            }
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
                if (a2dpConnected) {
                    ((ShadowBluetoothA2dp) Shadow.extract(a2dp)).addDevice(
                            BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SPEAKER_ADDRESS), BluetoothProfile.STATE_CONNECTED);
                }
                listener.onServiceConnected(BluetoothProfile.A2DP, a2dp);
            }, A2DP_ANSWER_MS);
            return true;
        }

        @Implementation
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            BluetoothServerSocket socket = super.listenUsingRfcommWithServiceRecord(name, uuid);
            if (OPP_UUID.equals(uuid)) {
                phoneOpp = socket;
            }
            return socket;
        }

        @Implementation
        protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
            if (profile != BluetoothProfile.A2DP) {
                super.closeProfileProxy(profile, proxy);
            }
        }
    }

    /**
     * Puts the speaker's stand-in on the far end of each SPP socket, and its OPP receiver on each OPP socket, the app creates;
     * a file the stand-in sends goes to the app's listening OPP server socket.
     */
    @Implements(BluetoothDevice.class)
    public static class ShadowSpeakerDevice extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice realDevice;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            if (Define.MY_UUID.equals(uuid)) {
                ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
                speaker = new SpeakerStandIn(speakerModel, shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());
                // A file the speaker sends goes over a link that the phone's OPP server socket accepts.
                speaker.setPhoneOpp((name, data) -> {
                    if (phoneOpp == null) {
                        throw new IOException("the phone does not listen for OPP");
                    }
                    ShadowBluetoothSocket link = Shadow.extract(((ShadowBluetoothServerSocket) Shadow.extract(phoneOpp)).deviceConnected(realDevice));
                    return new SpeakerObexSender(link.getOutputStreamSink(), link.getInputStreamFeeder(), name, data);
                });
                speaker.start();
            } else if (OPP_UUID.equals(uuid)) {
                ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
                speakerOpp = new SpeakerObexReceiver(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());
                speakerOpp.start();
            }
            return socket;
        }
    }

    /** A speaker in range that refuses the connection. */
    @Implements(BluetoothDevice.class)
    public static class ShadowRefusingSpeaker extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            // The shadow fails connect() with this exception once the socket is closed.
            ((ShadowBluetoothSocket) Shadow.extract(socket)).setConnectException(new IOException("refused"));
            socket.close();
            return socket;
        }
    }

    /** The controller service that the last start bound; the next start ends it. */
    private static BTControllerService sController;

    private AppHost() {
    }

    public static void start() throws Exception {
        endPreviousApp();
        Application app = RuntimeEnvironment.getApplication();
        // Installed as a target-22 app: what the manifest asks for is granted, and the legacy
        // Bluetooth permissions carry the newer connect and scan ones.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a2dpConnected = false;
        speakerModel = SPEAKER_MODEL;
        // A new process holds no service of an earlier test's app: unbinding no longer clears them.
        MediaActivity.clearBtControllerService();
        MediaActivity.clearPlaybackService();
        addTracks();
        bondSpeaker();
        bind(app, BleSeamlessService.class);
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

    /**
     * Gives the three tracks real files under dir, as a phone's storage has them (the player opens
     * only a file that exists), and returns them as the app reads them from the media store.
     */
    public static List<Track> playableTracks(File dir) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<Track> tracks = new ArrayList<Track>();
        Cursor rows = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA}, null, null, MediaStore.Audio.Media._ID);
        while (rows.moveToNext()) {
            File file = new File(dir, new File(rows.getString(1)).getName());
            Files.write(file.toPath(), new byte[]{0});
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, file.getPath());
            resolver.update(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, rows.getLong(0)), values, null, null);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
            tracks.add(new Track(resolver, rows.getLong(0), null));
        }
        rows.close();
        return tracks;
    }

    /**
     * Leaves playback as a new process has it: no player, now-playing list, status listener, local
     * broadcast receiver or open app database in the statics of the app and its libraries. A test
     * calls it before it starts and after it ends; a player of this test's app is released first.
     */
    public static void resetPlayback() throws Exception {
        PlaybackService service = MediaActivity.getPlaybackService();
        if (service != null && service.getApplication() == RuntimeEnvironment.getApplication()) {
            service.onDestroy();
        }
        MediaActivity.clearPlaybackService();
        MediaActivity.setNeedLocalPlay(false);
        MediaPlayService.getNowPlayingList().clear();
        MediaPlayService.setCurrentTrackIndex(-1);
        MediaPlayService.setCurrentPosition(0);
        MediaPlayService.setShuffle(false);
        MediaPlayService.setRepeatState(MediaPlayService.Repeat.NONE);
        Field listeners = MediaPlayService.class.getDeclaredField("mStatusListeners");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(null)).clear();
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Field count = OpenHelperManager.class.getDeclaredField("instanceCount");
        count.setAccessible(true);
        if (count.getInt(null) > 0) {
            count.setInt(null, 1);
            OpenHelperManager.releaseHelper();
        }
    }

    /** Opens a screen of the app as a user past the setup wizard does, its services bound. */
    public static <T extends Activity> ActivityController<T> open(Class<T> activityClass, Intent intent) {
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("terms_of_use", true).putBoolean(SetupWelcomeActivity.KEY_SKIP_SETUP_WIZARD, true).commit();
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static BluetoothDevice bondSpeaker() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setAddress(PHONE_ADDRESS);
        BluetoothDevice speaker = adapter.getRemoteDevice(SPEAKER_ADDRESS);
        shadowOf(speaker).setName(SPEAKER_NAME);
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Collections.singletonList(speaker)));
        return speaker;
    }

    /**
     * Ends the previous test's app as the end of its process would. Its speaker link, handshake
     * resend timer, first-connect pause timer and main-control request timer would otherwise run on into this test, and reach
     * this test's link through the statics that SppServer and MediaActivity share: an old handshake
     * giving up resets the new link, and an old activity's handler takes the new link's messages.
     */
    private static void endPreviousApp() throws Exception {
        if (sController != null) {
            Field resend = SppServer.class.getDeclaredField("initProcessResponseTimer");
            resend.setAccessible(true);
            Timer timer = (Timer) resend.get(sController.getSppServer());
            if (timer != null) {
                timer.cancel();
            }
            sController.clearFirstConnectBtPauseTimer();
            sController.release();
            sController = null;
        }
        phoneOpp = null;
        MediaActivity.clearAppConnectResponseTimer();
        MediaActivity.getBtHandlerStack().clear();
        MediaActivity.clearBtControllerService();
        // The BLE scanners cache the phone's adapter and what they detected in statics.
        Field adapter = SpeakerScanner.class.getDeclaredField("mBluetoothAdapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
        Field detected = SpeakerScanner.class.getDeclaredField("mDetectedSpeakers");
        detected.setAccessible(true);
        detected.set(null, new DetectedSpeakerManager());
    }

    /** The bonded speaker plays from the phone over A2DP, as the phone's A2DP profile then reports. */
    public static void connectA2dp() {
        a2dpConnected = true;
    }

    /** Binds the service as the system would: created once, its binder handed to each caller. */
    private static void bind(Application app, Class<? extends Service> serviceClass) {
        Intent intent = new Intent(app, serviceClass);
        Service service = Robolectric.setupService(serviceClass);
        if (service instanceof BTControllerService) {
            sController = (BTControllerService) service;
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
    }

    /** One MPEG-1 Layer III frame's length at 44.1 kHz and 128 kbit/s, unpadded. */
    public static final int MP3_FRAME_LENGTH = 417;

    /**
     * Writes a silent MP3 of the given number of frames (mono, 44.1 kHz, 128 kbit/s) under an ID3v2
     * tag with the given genre, mood and tempo; a null genre or mood, or a tempo of 0, is left out.
     */
    public static File writeMp3(File file, int frames, String genre, String mood, int bpm) throws Exception {
        File raw = new File(file.getPath() + ".raw");
        FileOutputStream out = new FileOutputStream(raw);
        byte[] frame = new byte[MP3_FRAME_LENGTH];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        for (int i = 0; i < frames; i++) {
            out.write(frame);
        }
        out.close();
        Mp3File mp3 = new Mp3File(raw);
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle(file.getName());
        if (genre != null) {
            tag.setGenreDescription(genre);
        }
        if (bpm > 0) {
            tag.setBPM(bpm);
        }
        if (mood != null) {
            byte[] text = mood.getBytes(StandardCharsets.ISO_8859_1);
            byte[] data = new byte[text.length + 1];
            System.arraycopy(text, 0, data, 1, text.length);
            ID3v2FrameSet moods = new ID3v2FrameSet("TMOO");
            moods.addFrame(new ID3v2Frame("TMOO", data));
            tag.getFrameSets().put("TMOO", moods);
        }
        mp3.setId3v2Tag(tag);
        mp3.save(file.getPath());
        raw.delete();
        return file;
    }

    /**
     * Turns music curation on, its manager and network receiver as a new process has them, and adds tracks (title, genre,
     * mood) whose files carry those tags.
     */
    public static void addTaggedTracks(String[]... tracks) throws Exception {
        Field instance = MusicCurationManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        MusicCurationManager.setInit(false);
        MusicCurationManager.setLoadingLocale(false);
        MediaActivity.mReceiver = null; // a new process's, registered by the next screen
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).edit().putBoolean("is_gn_not_use", false).commit();
        for (String[] track : tracks) {
            File file = writeMp3(new File(app.getCacheDir(), track[0] + ".mp3"), 4, track[1], track[2], 100);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, track[0]);
            values.put(MediaStore.Audio.Media.ALBUM, "Tagged");
            values.put(MediaStore.Audio.Media.ARTIST, "Artist");
            values.put(MediaStore.Audio.Media.DATA, file.getPath());
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /** The controller service as a caller that binds it gets it. */
    public static BTControllerService controllerService() {
        final BTControllerService[] service = new BTControllerService[1];
        Application app = RuntimeEnvironment.getApplication();
        app.bindService(new Intent(app, BTControllerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((BTControllerService.BTControllerServiceBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return service[0];
    }

    /** Connects the service to the bonded speaker, as the pairing screen does, and waits for the handshake to end. */
    public static void connectSpeaker(final BTControllerService service) throws Exception {
        service.getSppClient().connect(SPEAKER_NAME, SPEAKER_ADDRESS);
        waitFor(() -> SPEAKER_ADDRESS.equals(service.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE)
                .getString("last_deviceaddress", null)));
    }

    /**
     * Switches the mix on at the linked speaker, then opens the DJ mix screen from the main
     * screen's menu, as a user does.
     */
    public static DjModeMixOnActivity openDjMix(BTControllerService service) throws Exception {
        speaker.switchMix(true);
        waitFor(service.getConnectedDeviceInfo()::isMixOn);
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        shadowOf(main).clickMenuItem(R.id.dj_mode_mix_on);
        return open(DjModeMixOnActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).get();
    }

    /**
     * Runs the main looper until the condition holds, for at most 2000 turns of about 10 ms. The
     * looper's clock follows the real one, as on a phone, so the app's delayed messages keep pace
     * with its timers and the speaker's threads however slow the machine is.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long last = System.nanoTime();
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(10);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
        }
        assertTrue(condition.call());
    }
}
