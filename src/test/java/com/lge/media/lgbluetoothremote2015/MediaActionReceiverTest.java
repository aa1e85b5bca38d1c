/*
 * Tests of how broadcasts (media button key events, the app's own action strings and the
 * audio-becoming-noisy intent) change the playback service. Before each test, playback is reset,
 * the app started, a main screen opened and the service set playing from the first of the playable
 * tracks written to a temporary folder; after each, main is stopped if still open and playback
 * reset again. send and press idle the main looper after every broadcast so assertions see its
 * effects. Track position is read through MediaPlayService's static current index.
 */
package com.lge.media.lgbluetoothremote2015;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The receiver is reached as the system reaches it: by broadcasts matching its manifest filter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaActionReceiverTest {
    /**
     * Prefix of the app's own actions; tests append names such as MEDIA_PLAY, MEDIA_NEXT or
     * MEDIA_CLOSE.
     */
    private static final String ACTION = "com.lge.media.lgbluetoothremote2015.action.";

    @Rule
    public TemporaryFolder mStorage = new TemporaryFolder();

    private ActivityController<MainActivity> mMain;
    private PlaybackService mService;
    private List<Track> mTracks;

    @Before
    public void setUp() throws Exception {
        AppHost.resetPlayback();
        AppHost.start();
        // At least three tracks are needed, since one test steps forward to index 2 and then past
        // the end.
        mTracks = AppHost.playableTracks(mStorage.getRoot());
        mMain = AppHost.open(MainActivity.class, null);
        mService = MediaActivity.getPlaybackService();
        // Every test starts with the first track playing.
        mService.play(mTracks, 0);
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // A test that closes the app leaves main finishing; pausing and stopping it again is
        // skipped then.
        if (!mMain.get().isFinishing()) {
            mMain.pause().stop();
        }
        AppHost.resetPlayback();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    private static void press(int keyCode) {
        // Sends a down event and then an up event for the key, as one physical press produces.
        send(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        send(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
    }

    @Test
    public void mediaButtonsControlThePlayer() {
        // Playback starts playing, so play/pause pauses it and the headset hook resumes it.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(mService.isLocalPlaying());
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(mService.isLocalPlaying());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        // Next and previous each move the index by one, and playing continues.
        assertEquals(1, MediaPlayService.getCurrentTrackIndex());
        assertTrue(mService.isLocalPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(0, MediaPlayService.getCurrentTrackIndex());
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(mService.isLocalPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(mService.isLocalPlaying());
    }

    @Test
    public void appActionsPlayPauseAndSkipOnlyWhenThatChangesSomething() {
        send(new Intent(ACTION + "MEDIA_PLAY"));
        assertTrue(mService.isLocalPlaying());
        assertEquals(0, MediaPlayService.getCurrentTrackIndex());
        send(new Intent(ACTION + "MEDIA_PAUSE"));
        // A second pause is sent while already paused and must change nothing.
        send(new Intent(ACTION + "MEDIA_PAUSE"));
        assertFalse(mService.isLocalPlaying());
        send(new Intent(ACTION + "MEDIA_PLAY_PAUSE"));
        assertTrue(mService.isLocalPlaying());

        send(new Intent(ACTION + "MEDIA_NEXT"));
        send(new Intent(ACTION + "MEDIA_NEXT"));
        // Two nexts move the index from 0 through 1 to 2, the last track.
        assertEquals(2, MediaPlayService.getCurrentTrackIndex());
        // Past the end of the list, next stops the player.
        send(new Intent(ACTION + "MEDIA_NEXT"));
        assertEquals(2, MediaPlayService.getCurrentTrackIndex());
        // Here isPlaying, not only isLocalPlaying, must be false, while the index stays on the
        // last track.
        assertFalse(mService.isPlaying());
    }

    @Test
    public void headphonesUnpluggedPauseAndCloseEndsTheApp() {
        // Unplugging while playing must pause playback.
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertFalse(mService.isLocalPlaying());
        // Noisy audio while paused does not start anything.
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertFalse(mService.isLocalPlaying());

        send(new Intent(ACTION + "MEDIA_PLAY"));
        assertTrue(mService.isLocalPlaying());
        send(new Intent(ACTION + "MEDIA_CLOSE"));
        assertFalse(mService.isLocalPlaying());
        // Close must stop playback, finish main and make the service stop itself.
        assertTrue(mMain.get().isFinishing());
        assertTrue(shadowOf(mService).isStoppedBySelf());
    }

    @Test
    public void dismissingThePausedTracksNotificationAsksToClose() {
        send(new Intent(ACTION + "MEDIA_PAUSE"));
        // Leaving the app shows the notification; paused, it can be dismissed.
        mMain.pause().stop();
        Notification shown = shadowOf(mService).getLastForegroundNotification();
        // A zero ongoing bit means the user can swipe the notification away.
        assertEquals(0, shown.flags & Notification.FLAG_ONGOING_EVENT);
        // Dismissal fires MEDIA_CLOSE, so it closes the app just as the close action does in the
        // earlier test.
        assertEquals(ACTION + "MEDIA_CLOSE", shadowOf(shown.deleteIntent).getSavedIntent().getAction());
    }
}
