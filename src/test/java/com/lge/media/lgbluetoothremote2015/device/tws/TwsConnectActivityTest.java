/*
 * Runs the TWS connect screen under Robolectric, with AppHost's speaker-device shadow, against a
 * controller service that AppHost starts and connects. Each test opens SubActivity before
 * TwsConnectActivity and reads results back from the service's shared ConnectedDeviceInfo. The
 * first test connects from scratch, checks the mode list, and switches to L/R stereo. The second
 * starts with TWS already on and disconnects from the list. State changes arrive asynchronously,
 * so both tests wait on AppHost.waitFor and stop the service's Bluetooth process when they finish.
 */
package com.lge.media.lgbluetoothremote2015.device.tws;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.RadioButton;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class TwsConnectActivityTest {

	/**
	 * Builds a fresh row view for the position by passing a null convertView, so the radio state
	 * follows the adapter's current data rather than any row shown on screen.
	 */
	private static boolean checked(ListView list, int position) {
		return ((RadioButton) list.getAdapter().getView(position, null, list).findViewById(R.id.list_item_radio_button)).isChecked();
	}

	@Test
	public void connectingShowsTheSpeakersModeAndAPickedModeIsSent() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		final ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
		// As the drawer's TWS button does, from a screen that has the controller service bound.
		AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
				.putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 50));
		final TwsConnectActivity activity = AppHost.open(TwsConnectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TwsConnectActivity.class)).get();

		// button2 starts the connection; the test then waits until the container holds the mode
		// fragment before it reads the secondary speaker name.
		activity.findViewById(android.R.id.button2).performClick();
		AppHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TwsConnectModeFragment);
		assertEquals("LG Speaker 2", info.getTwsSecondaryDeviceName());
		Fragment modes = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		ListView list = (ListView) modes.getView().findViewById(android.R.id.list);
		// Dual speaker and L/R stereo, no disconnect row on a fresh connection; the speaker plays as two.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(activity.getString(R.string.tws_connect_complete),
				((TextView) modes.getView().findViewById(R.id.tws_mode_guide_text)).getText().toString());
		// On a fresh connection the first row, dual speaker, starts out selected and the second
		// does not.
		assertTrue(checked(list, 0));
		assertFalse(checked(list, 1));

		// Picking row 1 changes the info object asynchronously, so the test waits for dual mode to
		// go off while TWS stays on before it checks the radio buttons again.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		AppHost.waitFor(() -> !info.isDualMode() && info.isTwsOn());
		assertTrue(checked(list, 1));
		assertFalse(checked(list, 0));

		// button1 closes the screen once a mode has been chosen.
		modes.getView().findViewById(android.R.id.button1).performClick();
		assertTrue(activity.isFinishing());
		service.stopBtProcess();
	}

	@Test
	public void reopenedWhileOnItShowsTheConnectionAndItsDisconnect() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		final ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
		// TWS on in dual mode, as the connect screen turns it on: the speaker reports its second speaker.
		service.SendMessage(info.getCurrentFunctionMajorType(), 72, 2, new byte[] { 1, 0 });
		// The name is filled in only once the speaker's report has been handled, and that is the
		// state the reopened screen starts from.
		AppHost.waitFor(() -> info.getTwsSecondaryDeviceName() != null);
		AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
				.putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 50));
		TwsConnectActivity activity = AppHost.open(TwsConnectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TwsConnectActivity.class)).get();

		// With TWS already on, the activity opens directly on the mode fragment, so no button2
		// click is made.
		Fragment modes = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertTrue(modes instanceof TwsConnectModeFragment);
		ListView list = (ListView) modes.getView().findViewById(android.R.id.list);
		// Row 2 appears only in this state; the fresh connection in the first test had just two
		// rows.
		assertEquals(activity.getString(R.string.tws_disconnect), list.getAdapter().getItem(2));
		// Choosing the disconnect row and confirming with button1 turns TWS off and clears the
		// secondary name, which the wait below checks.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		modes.getView().findViewById(android.R.id.button1).performClick();
		AppHost.waitFor(() -> !info.isTwsOn() && info.getTwsSecondaryDeviceName() == null);
		service.stopBtProcess();
	}
}
