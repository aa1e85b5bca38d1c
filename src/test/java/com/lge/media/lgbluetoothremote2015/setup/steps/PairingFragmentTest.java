/*
 * Tests the pairing step of the setup wizard with a simulated speaker plus a second bonded device
 * that is not a speaker. setUp accepts the terms but leaves setup unfinished, opens MainActivity
 * and follows the intent it starts into SetupWelcomeActivity. It then taps "connect a device",
 * finds PairingFragment by its wizard tag and broadcasts that discovery started. Tests cover the
 * list contents after scan results, connecting by picking a row, refusing to pick the connected
 * speaker again, and disconnecting. tearDown stops the controller service's Bluetooth processing.
 */
package com.lge.media.lgbluetoothremote2015.setup.steps;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTDeviceInfo;
import com.lge.media.lgbluetoothremote2015.setup.SetupWelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class PairingFragmentTest {
	private SetupWelcomeActivity mWizard;
	private View mView;
	private ListView mList;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A second bonded device with a name of its own; the tests expect only the speaker to
		// appear in the list.
		BluetoothDevice phone = adapter.getRemoteDevice("00:AA:BB:CC:DD:EE");
		shadowOf(phone).setName("Pixel");
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(
				Arrays.asList(adapter.getRemoteDevice(AppHost.SPEAKER_ADDRESS), phone)));
		// Only the terms flag is stored; the skip-setup key stays unset.
		RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).edit()
				.putBoolean("terms_of_use", true).commit();

		// A start before setup ends opens the wizard's welcome step; then "connect a device".
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The wizard is built from the intent MainActivity started, which Robolectric records
		// without launching.
		mWizard = Robolectric.buildActivity(SetupWelcomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		mWizard.findViewById(R.id.setup_device_connect).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PairingFragment pairing = (PairingFragment) mWizard.getSupportFragmentManager()
				.findFragmentByTag(mWizard.getString(WizardTags.PAIRING.tag));
		mView = pairing.getView();
		mList = (ListView) mView.findViewById(R.id.listview_pairing_search_result);
		// The scan it starts begins from the bonded speakers.
		mWizard.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		// Idling delivers the broadcast to the fragment's receivers before the tests read the
		// list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		AppHost.controllerService().stopBtProcess();
	}

	/**
	 * Rows are read from the adapter in list order; the cast requires every item to be a
	 * BTDeviceInfo.
	 */
	private String row(int position) {
		return ((BTDeviceInfo) mList.getAdapter().getItem(position)).getDeviceName();
	}

	@Test
	public void bondedSpeakerIsListedAndPickingItConnectsThroughTheService() throws Exception {
		// Two devices are bonded but one row is listed, so the other bonded device is left out.
		assertEquals(1, mList.getAdapter().getCount());
		assertEquals(AppHost.SPEAKER_NAME, row(0));

		mList.performItemClick(mList.getAdapter().getView(0, null, mList), 0, 0);
		final BTControllerService service = AppHost.controllerService();
		final TextView status = (TextView) mView.findViewById(R.id.connected_device_status);
		// Connected only once the SPP server has finished its setup and the status label reads
		// "connected".
		AppHost.waitFor(() -> !service.getSppServer().isInitProcess()
				&& mWizard.getString(R.string.connected).equals(status.getText().toString()));
		TextView name = (TextView) mView.findViewById(R.id.connected_device_name);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals(AppHost.SPEAKER_NAME, name.getText().toString());

		// Next goes on to the completion step.
		mView.findViewById(android.R.id.button2).performClick();
		// Next is button2; after idling, the completion fragment must sit in the container.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mWizard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PairingCompleteFragment);
	}

	@Test
	public void scanAddsEachNewSpeakerOnceAndNothingElse() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The scan reports a repeated address, the same name in lower case at another address, the
		// bare name "LG" and the bonded speaker again. Only the first "LG Portable" must add a
		// row.
		String[][] found = { { "LG Portable", "00:11:22:33:44:66" }, { "LG Portable", "00:11:22:33:44:66" },
				{ "lg portable", "00:11:22:33:44:77" }, { "LG", "00:11:22:33:44:88" },
				{ AppHost.SPEAKER_NAME, AppHost.SPEAKER_ADDRESS.toLowerCase() } };
		for (String[] device : found) {
			// getRemoteDevice rejects lowercase addresses, so each one is upper-cased; the
			// speaker's lowercased address maps back to the same device.
			BluetoothDevice remote = adapter.getRemoteDevice(device[1].toUpperCase());
			shadowOf(remote).setName(device[0]);
			mWizard.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, remote));
			// Idled after each broadcast so the results arrive one by one and in order.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, mList.getAdapter().getCount());
		assertEquals(AppHost.SPEAKER_NAME, row(0));
		assertEquals("LG Portable", row(1));
	}

	@Test
	public void theConnectedSpeakerIsNotPickedAgainAndDisconnectLetsItGo() throws Exception {
		final BTControllerService service = AppHost.controllerService();
		// Connected through AppHost, not by picking the row, so the row click below meets an
		// already connected speaker.
		AppHost.connectSpeaker(service);
		AppHost.waitFor(() -> mView.findViewById(R.id.connected_device_name).getVisibility() == View.VISIBLE);

		mList.performItemClick(mList.getAdapter().getView(0, null, mList), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Picking the connected speaker shows the same-address toast and keeps the connection.
		assertEquals(mWizard.getString(R.string.connection_same_address), ShadowToast.getTextOfLatestToast());
		assertTrue(service.getConnectedDeviceInfo() != null);

		mView.findViewById(R.id.disconnect_device_button).performClick();
		// The disconnect status shows only after the service drops the speaker, so it is polled;
		// the device info is then null and the name hidden.
		AppHost.waitFor(() -> mView.findViewById(R.id.disconnect_status).getVisibility() == View.VISIBLE);
		assertTrue(service.getConnectedDeviceInfo() == null);
		assertEquals(View.GONE, mView.findViewById(R.id.connected_device_name).getVisibility());
	}
}
