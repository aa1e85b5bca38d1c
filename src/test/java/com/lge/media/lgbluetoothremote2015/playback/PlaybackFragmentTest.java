/*
 * Drives the sliding player panel over MainActivity and the speaker functions shown inside it.
 * setUp prepares playable tracks in a per-test folder and opens MainActivity. settle then draws
 * frames and advances the main looper until the panel reaches a wanted state. The first test plays
 * a track to expand the panel, closes it, reopens it and leaves through the now-playing button.
 * The other tests use onFunction to connect the shadowed speaker, switch its function and expand
 * the panel, and then work the record or copy controls and check the speaker shadow's stored
 * files.
 */
package com.lge.media.lgbluetoothremote2015.playback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.playlists.nowplaying.NowPlayingListActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player panel over the home screen, as a track played from a list expands it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackFragmentTest {
    /**
     * Gives each test its own folder for track files, removed by JUnit when the test ends.
     */
    @Rule
    public TemporaryFolder mStorage = new TemporaryFolder();

    private ActivityController<MainActivity> mController;
    private MainActivity mMain;
    private SlidingUpPanelLayout mPanel;

    @Before
    public void setUp() throws Exception {
        AppHost.resetPlayback();
        AppHost.start();
        AppHost.playableTracks(mStorage.getRoot());
        mController = AppHost.open(MainActivity.class, null);
        mMain = mController.get();
        mPanel = (SlidingUpPanelLayout) mMain.findViewById(R.id.sliding_up_panel_layout);
    }

    @After
    public void tearDown() throws Exception {
        // The activity is taken out of the foreground before the static playback state is reset.
        mController.pause().stop();
        AppHost.resetPlayback();
    }

    /** Draws frames, as the screen would, until the panel's slide settles in the state wanted (or too many have passed). */
    private PanelState settle(PanelState wanted) {
        View window = mMain.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must already be laid out; a zero
        // width or height would make createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Drawing lets the panel's slide advance, and each 16 ms idle runs the callbacks of one
        // frame. The bound of 200 frames is 3.2 s of simulated time. The state is returned even if
        // the wanted one was never reached, so the caller's assertEquals shows where the panel
        // stopped.
        for (int frame = 0; frame < 200 && mPanel.getPanelState() != wanted; frame++) {
            window.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return mPanel.getPanelState();
    }

    @Test
    public void closedPanelStaysCollapsedAndOpensNowPlayingOnceCollapsed() throws Exception {
        // Starting a track from a list is what expands the panel.
        mMain.playTrack(AppHost.playableTracks(mStorage.getRoot()), 0);
        assertEquals(PanelState.EXPANDED, settle(PanelState.EXPANDED));
        mMain.findViewById(R.id.playback_panel_close).performClick();
        assertEquals(PanelState.COLLAPSED, settle(PanelState.COLLAPSED));
        assertTrue(mMain.findViewById(R.id.playback_panel_track_title).isShown());

        // A tap on the collapsed panel expands it again.
        mMain.findViewById(R.id.playback_sliding_panel_layout).performClick();
        assertEquals(PanelState.EXPANDED, settle(PanelState.EXPANDED));
        // The now-playing button collapses the panel first and then starts NowPlayingListActivity.
        mMain.findViewById(R.id.playback_panel_goto_playlist).performClick();
        assertEquals(PanelState.COLLAPSED, settle(PanelState.COLLAPSED));
        Intent opened = shadowOf(mMain).getNextStartedActivity();
        assertEquals(NowPlayingListActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** Connects the speaker, switches it to the function as the drawer does, and expands the panel. */
    private BTControllerService onFunction(int function) throws Exception {
        BTControllerService service = AppHost.controllerService();
        AppHost.connectSpeaker(service);
        final ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
        // The wait narrows the function to a byte: 0x81 becomes -127 and 0x41 stays 65. It only
        // passes once the device info reports that value as its major type.
        service.SendMessage(0, 1, function);
        AppHost.waitFor(() -> info.getCurrentFunctionMajorType() == (byte) function);
        // The panel is expanded afterwards, so it shows the controls for the function just set.
        mMain.findViewById(R.id.playback_sliding_panel_layout).performClick();
        assertEquals(PanelState.EXPANDED, settle(PanelState.EXPANDED));
        return service;
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    @Test
    public void recordButtonOnFmRecordsToTheSpeakersUsb() throws Exception {
        BTControllerService service = onFunction(0x81);
        View record = mMain.findViewById(R.id.rec_edit_cue);
        AppHost.waitFor(record::isShown);

        // A tap starts it (to the first USB stick); the time counts on, and a second tap stops it.
        record.performClick();
        // The timer text is zero-padded as HH:MM:SS, so a string comparison works as a time
        // comparison: "00:00:01" or later means at least one second was counted.
        AppHost.waitFor(() -> text(R.id.rec_time_text).compareTo("00:00:01") >= 0);
        assertEquals(mMain.getString(R.string.recording), text(R.id.rec_status_text));
        record.performClick();
        // Only the end of the status text is matched, so any text before the completion string is
        // allowed.
        AppHost.waitFor(() -> text(R.id.rec_status_text).endsWith(mMain.getString(R.string.recording_complete)));
        // The recording must exist in the speaker shadow's storage 0x40, at the path the first
        // recording takes.
        assertTrue(AppHost.speaker.getStoredFiles(0x40).containsKey("/Recordings/REC 001.mp3"));
        // Stops the service's Bluetooth processing before the test ends.
        service.stopBtProcess();
    }

    @Test
    public void copyAllOnUsb2PutsItsFilesOnTheFirstUsb() throws Exception {
        BTControllerService service = onFunction(0x41);
        View copy = mMain.findViewById(R.id.filecopy_edit_cue);
        // The button must be enabled as well as shown before a tap on it has any effect.
        AppHost.waitFor(() -> copy.isShown() && copy.isEnabled());

        copy.performClick();
        mMain.findViewById(R.id.all_filecopy_btn).performClick();
        AppHost.waitFor(() -> mMain.getString(R.string.copy_complete_dialog_text).equals(text(R.id.filecopy_status_text)));
        // The copied file must be byte for byte the same as its source on storage 0x41.
        assertArrayEquals(AppHost.speaker.getStoredFiles(0x41).get("/Party/Groove.mp3"),
                AppHost.speaker.getStoredFiles(0x40).get("/Party/Groove.mp3"));
        // Storage 0x40 must hold six files in all after the copy.
        assertEquals(6, AppHost.speaker.getStoredFiles(0x40).size());
        service.stopBtProcess();
    }
}
