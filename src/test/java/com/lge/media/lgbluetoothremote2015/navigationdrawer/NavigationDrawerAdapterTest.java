/*
 * Tests the device header at position 0 of the navigation drawer. The first test connects the
 * shadowed speaker, taps the header's power button and confirms the dialog. It then waits until
 * the speaker reports power off and the service has dropped its connected-device info. The second
 * test starts with no connected device, taps the refresh button in the spinner's footer row, and
 * checks that the rebuilt spinner's first row has no name yet still gets a drop-down view.
 */
package com.lge.media.lgbluetoothremote2015.navigationdrawer;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class NavigationDrawerAdapterTest {

	@Test
	public void powerButtonTurnsTheSpeakerOffAndEndsTheLink() throws Exception {
		AppHost.start();
		final BTControllerService service = AppHost.controllerService();
		// Connected before MainActivity opens, so the drawer header is built for a connected
		// speaker.
		AppHost.connectSpeaker(service);
		MainActivity activity = AppHost.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
		ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		// Builds the header row fresh from the drawer's adapter and takes its power-off button.
		View power = drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.navigation_drawer_device_poweroff);
		// The speaker announces power off, so its button is on.
		assertTrue(power.isEnabled());

		power.performClick();
		// The power button asks first; pressing the dialog's positive button sends the power off.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both conditions must hold: the speaker shadow has turned off and the service has cleared
		// its device info.
		AppHost.waitFor(() -> AppHost.speaker.isPoweredOff() && service.getConnectedDeviceInfo() == null);
	}

	@Test
	public void dropDownShowsTheNamelessFirstRowWhileASearchRuns() throws Exception {
		AppHost.start();
		// No speaker has connected yet, so no last device is saved.
		MainActivity activity = AppHost.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
		ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		Spinner devices = (Spinner) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.navigation_drawer_device_list_spinner);
		// The last drop-down row is the search footer; a search empties the device list.
		int footer = devices.getAdapter().getCount() - 1;
		devices.getAdapter().getDropDownView(footer, null, devices).findViewById(R.id.refresh_button).performClick();

		// The rebuilt header puts a row with no name first, which the drop-down shows.
		devices = (Spinner) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.navigation_drawer_device_list_spinner);
		// Row 0 is a device entry whose name is null. The drop-down must still produce a view for
		// it instead of failing.
		assertNull(((BTDeviceInfo) devices.getAdapter().getItem(0)).getDeviceName());
		assertNotNull(devices.getAdapter().getDropDownView(0, null, devices));
	}
}
