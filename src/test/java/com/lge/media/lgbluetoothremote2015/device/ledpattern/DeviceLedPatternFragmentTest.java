/*
 * Robolectric tests for the LED pattern list. Each test connects the shadowed speaker through
 * AppHost and sets which patterns ConnectedDeviceInfo reports as supported. It then opens
 * SubActivity with a drawer item type whose screen holds the fragment tagged
 * DeviceLedPatternFragment.TAG, and reads that fragment's ListView. The first test lets the
 * speaker answer through the service, then checks the row order, the highlighted row, and that a
 * row click moves the highlight once the speaker's current pattern changes. The second sets the
 * supported flags directly and checks that only those patterns get rows; both stop the service's
 * Bluetooth process at the end.
 */
package com.lge.media.lgbluetoothremote2015.device.ledpattern;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.SubActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class DeviceLedPatternFragmentTest {

	/**
	 * Builds a fresh row with no view to reuse, so the returned title reflects the adapter's data
	 * at the moment of the call; the polling lambdas below rely on that to see colour changes.
	 */
	private static TextView title(ListView list, int position) {
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.list_item_title);
	}

	@Test
	public void listShowsTheSupportedPatternsAndAPickFollowsTheSpeaker() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		final ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
		// What the handshake asks a speaker with LED patterns: its pattern and the supported ones.
		service.SendMessage(info.getCurrentFunctionMajorType(), 73);
		service.SendMessage(info.getCurrentFunctionMajorType(), 73, 1);
		// Waiting for pattern 6 to be marked supported ensures the answers to both messages have
		// been recorded before the screen reads the list.
		AppHost.waitFor(() -> info.getSupportedLedPattern(6));

		SubActivity activity = AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
				.putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 51)).get();
		ListView list = (ListView) activity.getSupportFragmentManager().findFragmentByTag(DeviceLedPatternFragment.TAG)
				.getView().findViewById(android.R.id.list);
		// Patterns 0, 1, 2 and 6 of the speaker, pattern 6 second.
		String[] names = activity.getResources().getStringArray(R.array.ledpattern_list);
		assertEquals(4, list.getAdapter().getCount());
		// Row i is expected to show names[order[i]]: the names array is indexed by pattern number,
		// so row 1 shows the name of pattern 6.
		int[] order = { 0, 6, 1, 2 };
		for (int i = 0; i < order.length; i++)
			assertEquals(names[order[i]], title(list, i).getText().toString());
		int highlight = activity.getResources().getColor(R.color.playlist_title_highlight);
		// Before any pick, the first row carries the highlight colour.
		assertEquals(highlight, title(list, 0).getCurrentTextColor());

		// Row 1 is pattern 6 here; the checks after the click wait first for the speaker's
		// recorded state, then for the row to be drawn with the highlight.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
		AppHost.waitFor(() -> info.getCurLedPatternIndex() == 6);
		AppHost.waitFor(() -> title(list, 1).getCurrentTextColor() == highlight);
		// The highlight moves rather than being added: the old row loses it.
		assertTrue(title(list, 0).getCurrentTextColor() != highlight);
		service.stopBtProcess();
	}

	@Test
	public void aSpeakerWithOnlyPatternSixShowsOneRow() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
		// As the app records a speaker that answers the supported-pattern question with pattern 6 alone.
		for (int j = 0; j < info.getLedPatternListSize(); j++)
			info.setSupportedLedPattern(j, j == 6);

		// Every index below getLedPatternListSize() was set, all false except 6, so no earlier
		// flag survives; the list built on opening therefore has one row, named from index 6 of
		// the same string array.
		SubActivity activity = AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
				.putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 51)).get();
		ListView list = (ListView) activity.getSupportFragmentManager().findFragmentByTag(DeviceLedPatternFragment.TAG)
				.getView().findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(activity.getResources().getStringArray(R.array.ledpattern_list)[6], title(list, 0).getText().toString());
		service.stopBtProcess();
	}
}
