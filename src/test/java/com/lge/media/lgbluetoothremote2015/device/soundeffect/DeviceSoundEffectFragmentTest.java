/*
 * One Robolectric test of the sound effect list. After the speaker connects and reports its
 * supported effects, SubActivity is built with setup() and the main looper is idled. The fragment
 * tagged DeviceSoundEffectFragment.TAG is then expected to show three effects whose names match
 * ConnectedDeviceInfo. A click on row 2 should send that effect and, once the speaker's answer
 * arrives, move the highlight colour from row 0 to row 2.
 */
package com.lge.media.lgbluetoothremote2015.device.soundeffect;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.SubActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class DeviceSoundEffectFragmentTest {

	/**
	 * Builds a fresh row from the adapter, so the colour reflects the adapter's state at the time
	 * of the call, which lets the wait below poll it.
	 */
	private static int titleColor(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.list_item_title)).getCurrentTextColor();
	}

	@Test
	public void pickingAnEffectSendsItAndTheListFollowsTheSpeaker() throws Exception {
		AppHost.start();
		final BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		// The speaker tells its sound effects with its status.
		AppHost.waitFor(() -> service.getConnectedDeviceInfo().getSupportedSoundEffect(2));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
				.putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 50);
		// setup() takes the activity through create, start and resume; idling the main looper
		// afterwards runs any work it posted before the fragment is looked up.
		SubActivity activity = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		DeviceSoundEffectFragment fragment = (DeviceSoundEffectFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(DeviceSoundEffectFragment.TAG);
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		// Row 2's item is compared by name with the effect at index 2 of the device info, so rows
		// follow the device's order.
		assertEquals(service.getConnectedDeviceInfo().getSoundEffectInfo(2).getName(),
				((DeviceSoundEffectInfo) list.getAdapter().getItem(2)).getName());
		int highlight = activity.getResources().getColor(R.color.playlist_title_highlight);
		// Before any pick, row 0 carries the highlight colour.
		assertEquals(highlight, titleColor(list, 0));

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getItemIdAtPosition(2));
		// The speaker's answer sets the state on its thread, then reaches the list through the looper.
		AppHost.waitFor(() -> service.getConnectedDeviceInfo().getCurSoundEffectIndex() == 2 && titleColor(list, 2) == highlight);
		assertTrue(titleColor(list, 0) != highlight);
		service.stopBtProcess();
	}
}
