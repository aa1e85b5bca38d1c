/*
 * These Robolectric tests cover the multi play and stereo play group screens. Before each test,
 * connect starts the host, connects the speaker, clears the LE scanner's queued results and opens
 * a SubActivity on drawer item 50; after each test, the BT process is stopped. inRange queues a
 * named device as a scan result for the next scan, click performs a click and drains the main
 * looper, and names reads the rows' name texts. The multi play tests turn the mode on, scan, then
 * connect with and without a chosen speaker. The stereo play test pairs with one scanned speaker
 * and swaps left and right.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.SubActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.device.groupplay.multiplay.MultiPlayActivity;
import com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.StereoPlayActivity;
import com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.modify.StereoPlayModifyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class GroupPlayTest {
    /**
     * Fixed addresses for the scanned speakers, compared later with the addresses
     * ConnectedDeviceInfo records.
     */
    private static final String P7 = "AA:BB:CC:00:00:01";
    private static final String P5 = "AA:BB:CC:00:00:02";

    /**
     * Set fresh by connect before each test.
     */
    private BTControllerService service;
    private ConnectedDeviceInfo info;

    /**
     * Each test gets its own connected speaker and an empty scanner before it opens a group
     * screen.
     */
    @Before
    public void connect() throws Exception {
        AppHost.start();
        service = AppHost.controllerService();
        AppHost.connectSpeaker(service);
        info = service.getConnectedDeviceInfo();
        // The phone's scanner starts with no speaker in range.
        ((Set<?>) ReflectionHelpers.getField(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()), "scanResults")).clear();
        // As a screen with the controller service bound leaves it for the next.
        AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 50));
    }

    @After
    public void disconnect() {
        // An @After method runs even when a test fails, so the BT process is stopped in every
        // case.
        service.stopBtProcess();
    }

    /** A speaker in BLE range, as the phone's scanner reports it to the next scan it starts. */
    private static void inRange(String name, String address) {
        // getRemoteDevice gives a device for the address; its name is set through the shadow so
        // the list can show it.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // The result is queued on the shadow scanner and delivered only to a scan started later,
        // so callers add speakers before the scan begins; -50 is the RSSI and 0 the timestamp.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(new byte[]{2, 1, 6}), -50, 0));
    }

    private static void click(View view) {
        // Draining the main looper after the click runs any work the click posted before the test
        // checks the screen.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names the list shows, in its order. */
    private static List<String> names(RecyclerView list) {
        // Every row must be laid out: findViewHolderForAdapterPosition returns null for an unbound
        // position, which would throw here.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txt_name)).getText().toString());
        }
        return names;
    }

    private static View find(MediaActivity activity, int id) {
        // Returns null if the activity has no view with this id.
        return activity.findViewById(id);
    }

    @Test
    public void multiPlayListsTwoScannedSpeakersAndConnectsTheChosenOnes() throws Exception {
        final MultiPlayActivity activity = AppHost.open(MultiPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MultiPlayActivity.class)).get();
        click(find(activity, R.id.layout_multi_play_on));
        // Multi play is on once it is recorded and the scan button is visible; the scan is only
        // tapped after that.
        AppHost.waitFor(() -> info.isMultiPlayOn() && find(activity, R.id.btn_scan).getVisibility() == View.VISIBLE);

        inRange("LG P7", P7);
        inRange("LG P5", P5);
        click(find(activity, R.id.btn_scan));
        AppHost.waitFor(() -> find(activity, R.id.layout_scan_result).getVisibility() == View.VISIBLE);
        final RecyclerView list = (RecyclerView) find(activity, R.id.list_scan_result);
        // containsAll rather than equality, so extra scan results do not fail the test; the
        // message lists the names found.
        assertTrue(names(list).toString(), names(list).containsAll(Arrays.asList("LG P7", "LG P5")));
        // The result header is formatted with the adapter's own item count, whatever that count
        // is.
        assertEquals(activity.getString(R.string.group_play_scan_result, list.getAdapter().getItemCount()),
                ((TextView) find(activity, R.id.txt_scan_result)).getText().toString());

        // The pick stays after the scan's end, however long the user takes.
        click(list.findViewHolderForAdapterPosition(names(list).indexOf("LG P7")).itemView);
        // Advancing the main looper five seconds lets any timed end of the scan fire before
        // connect is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        click(find(activity, R.id.btn_connect));
        // The wait covers both the recorded speakers and the closed progress dialog, so the
        // asserts run after the connection completes.
        AppHost.waitFor(() -> !info.getMultiPlaySpeakers().isEmpty()
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Only the P7 row was picked, so exactly its address is recorded.
        assertEquals(Arrays.asList(P7), info.getMultiPlaySpeakers());
        // The scan button is visible again after connecting.
        assertEquals(View.VISIBLE, find(activity, R.id.btn_scan).getVisibility());
    }

    @Test
    public void connectWithNoSpeakerChosenSendsNothing() throws Exception {
        final MultiPlayActivity activity = AppHost.open(MultiPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MultiPlayActivity.class)).get();
        click(find(activity, R.id.layout_multi_play_on));
        AppHost.waitFor(() -> find(activity, R.id.btn_scan).getVisibility() == View.VISIBLE);
        inRange("LG P7", P7);
        click(find(activity, R.id.btn_scan));
        AppHost.waitFor(() -> find(activity, R.id.layout_scan_result).getVisibility() == View.VISIBLE);

        // With nothing picked, the connect button starts disabled.
        assertFalse(find(activity, R.id.btn_connect).isEnabled());
        // performClick calls the listener even on a disabled view, so this also checks that the
        // handler sends nothing when no speaker is picked.
        click(find(activity, R.id.btn_connect));
        // The latest dialog is null if none was ever shown, so either case counts as no dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(info.getMultiPlaySpeakers().isEmpty());
    }

    @Test
    public void stereoPlayPairsTwoSpeakersAsLeftAndRightAndSwapsThem() throws Exception {
        // The speaker is queued before the screen opens, since stereo play shows scan results with
        // no scan tap.
        inRange("LG P5", P5);
        final StereoPlayActivity activity = AppHost.open(StereoPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StereoPlayActivity.class)).get();
        AppHost.waitFor(() -> find(activity, R.id.layout_scan_result).getVisibility() == View.VISIBLE);
        RecyclerView list = (RecyclerView) find(activity, R.id.list_scan_result);
        // The row's own connect button is clicked, not the row itself.
        click(list.findViewHolderForAdapterPosition(names(list).indexOf("LG P5")).itemView.findViewById(R.id.btn_connect));

        // Pairing succeeds once the container holds StereoPlayModifyFragment.
        AppHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StereoPlayModifyFragment);
        // The connected speaker is shown on the left and the scanned partner on the right.
        assertEquals(AppHost.SPEAKER_NAME, ((TextView) find(activity, R.id.txt_left_spk_name)).getText().toString());
        assertEquals("LG P5", ((TextView) find(activity, R.id.txt_right_spk_name)).getText().toString());

        click(find(activity, R.id.btn_lr_switching));
        // After the swap, the left flag is false and the partner's name moves to the left.
        AppHost.waitFor(() -> !info.getStereoPlayInfo().left
                && "LG P5".equals(((TextView) find(activity, R.id.txt_left_spk_name)).getText().toString()));
        assertEquals(AppHost.SPEAKER_NAME, ((TextView) find(activity, R.id.txt_right_spk_name)).getText().toString());
        // The partner address stays P5 across the swap.
        assertEquals(P5, info.getStereoPlayInfo().partnerAddress);
    }
}
