/*
 * Robolectric tests for the multi-jukebox playlist screen, hosted by replacing SubActivity's
 * container content with a new MultiJukeBoxFragment. The first test waits for the speaker's
 * one-entry playlist and jukebox mode, then adds two phone tracks through MusicLibraryAddActivity,
 * whose result is handed back by hand. It then deletes one entry in edit mode, and each step waits
 * until ConnectedDeviceInfo, its send-in-progress flag and the ListView all agree. The second test
 * drops the link just before an edit request and expects a busy toast with no uncaught exception
 * on any thread. Playback and MediaActivity's selected items are reset around each test.
 */
package com.lge.media.lgbluetoothremote2015.device.multijukebox;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.SubActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.MusicLibraryAddActivity;
import com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.songs.SongsAddFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class MultiJukeBoxFragmentTest {
    /**
     * Assigned by each test so tearDown can stop its Bluetooth process.
     */
    private BTControllerService service;

    /**
     * Runs after every test, pass or fail: stops the service, then clears the selected items and
     * the playback state so the next test starts from the same state.
     */
    @After
    public void tearDown() throws Exception {
        service.stopBtProcess();
        MediaActivity.clearSelectedItems();
        AppHost.resetPlayback();
    }

    /**
     * Reads the adapter's items in row order, casting each to PlaylistItem; the cast throws if the
     * adapter holds any other type.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((PlaylistItem) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    /**
     * Idling the main looper after the click runs whatever the click posted, so the next lookup
     * sees its effect.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheSpeakersPlaylistAddsTwoPhoneTracksAndDeletesOne() throws Exception {
        AppHost.resetPlayback();
        AppHost.start(); // Morning, Noon and Evening
        service = AppHost.controllerService();
        AppHost.connectSpeaker(service);
        final ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
        // No screen of the app hosts the jukebox: the app's own fragment container takes it here.
        ActivityController<SubActivity> host = AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 50));
        final SubActivity activity = host.get();
        final MultiJukeBoxFragment jukebox = MultiJukeBoxFragment.newInstance();
        // commitNow attaches the fragment synchronously, so getView() is non-null on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, jukebox).commitNow();
        final ListView list = (ListView) jukebox.getView().findViewById(android.R.id.list);
        // One entry and jukebox mode together mean the speaker's playlist has been received and
        // shown.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 1 && info.isMJukeBoxMode());
        assertEquals(Arrays.asList("Sunrise - Guest Band"), titles(list));

        // Add: the speaker grants the edit, and the library add screen picks two phone tracks.
        click(jukebox.getView().findViewById(R.id.mjb_header_addplaylist));
        // The add screen is started for a result, so the test takes the intent Robolectric
        // recorded for it instead of a real launch.
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MusicLibraryAddActivity.class.getName(), started.intent.getComponent().getClassName());
        // The host is paused and stopped while the add screen is in front; it is restarted and
        // resumed only after the result has been delivered.
        host.pause().stop();
        ActivityController<MusicLibraryAddActivity> add = AppHost.open(MusicLibraryAddActivity.class, started.intent);
        SongsAddFragment songs = null;
        // The songs tab is one of the library fragment's children; the loop keeps the last
        // SongsAddFragment found, and songs stays null if there is none.
        for (Fragment f : add.get().getMusicLibraryFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof SongsAddFragment) {
                songs = (SongsAddFragment) f;
            }
        }
        final StickyListHeadersListView tracks = (StickyListHeadersListView) songs.getView().findViewById(android.R.id.list);
        AppHost.waitFor(() -> tracks.getAdapter().getCount() == 3);
        tracks.getWrappedList().performItemClick(null, 0, tracks.getAdapter().getItemId(0)); // Evening
        tracks.getWrappedList().performItemClick(null, 2, tracks.getAdapter().getItemId(2)); // Noon
        click(songs.getView().findViewById(R.id.btn_done));
        add.pause().stop().destroy();
        // The result code and intent that the add screen recorded when it finished are delivered
        // to the host as onActivityResult would receive them.
        shadowOf(activity).receiveResult(started.intent, shadowOf(add.get()).getResultCode(), shadowOf(add.get()).getResultIntent());
        host.restart().resume();
        // Three entries: the speaker's one plus the two picks, appended in the order they were
        // clicked, Evening before Noon, not in the library's order.
        AppHost.waitFor(() -> info.getPlaylistSize() == 3 && !info.isSendingMJukeBoxPlaylist() && list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Sunrise - Guest Band", "Evening - Stand-in Band", "Noon - Stand-in Band"), titles(list));

        // Delete: in edit mode, the one checked goes once Done is pressed.
        click(jukebox.getView().findViewById(R.id.mjb_header_editplaylist));
        AppHost.waitFor(() -> jukebox.getView().findViewById(R.id.layout_multi_jukebox_add).getVisibility() == View.VISIBLE);
        // Checks row 1, the Evening entry; the id argument 1 is passed as given.
        list.performItemClick(null, 1, 1);
        click(jukebox.getView().findViewById(R.id.btn_delete));
        click(jukebox.getView().findViewById(R.id.btn_done));
        // Also waiting for entry 1 to start with Noon shows that the entry after the deleted one
        // moved up, not that the last entry was dropped.
        AppHost.waitFor(() -> info.getPlaylistSize() == 2 && !info.isSendingMJukeBoxPlaylist()
                && info.getPlaylistItem(1).title.startsWith("Noon") && list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Sunrise - Guest Band", "Noon - Stand-in Band"), titles(list));
    }

    @Test
    public void speakerGoingWhileEditModeIsAskedForEndsTheRequestAsBusy() throws Exception {
        AppHost.resetPlayback();
        AppHost.start();
        service = AppHost.controllerService();
        AppHost.connectSpeaker(service);
        final ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
        ActivityController<SubActivity> host = AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 50));
        final MultiJukeBoxFragment jukebox = MultiJukeBoxFragment.newInstance();
        host.get().getSupportFragmentManager().beginTransaction().replace(R.id.container, jukebox).commitNow();
        final ListView list = (ListView) jukebox.getView().findViewById(android.R.id.list);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 1 && info.isMJukeBoxMode());

        // A concurrent list, since the handler may be called from any thread while the test thread
        // reads it.
        final List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on every thread are collected here instead of ending the run, so a
        // failure on a background thread shows up in the assertion below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            // The link ends as Edit is tapped, and the tap is handled first: the request goes unanswered.
            service.getSppClient().init();
            jukebox.getView().findViewById(R.id.mjb_header_editplaylist).performClick();
            // After its five rounds the request gives up, and the user is told the speaker is busy.
            AppHost.waitFor(() -> host.get().getString(R.string.busy_state).equals(ShadowToast.getTextOfLatestToast()));
            // The busy toast alone is not enough: the give-up path must also finish without
            // throwing on any thread.
            assertEquals(Collections.emptyList(), uncaught);
        } finally {
            // Restores the earlier handler whether or not the test passed, so later tests keep the
            // usual behaviour.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
