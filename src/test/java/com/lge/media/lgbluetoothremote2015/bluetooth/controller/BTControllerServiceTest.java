/*
 * Checks BTControllerService against a bonded speaker whose device is replaced by AppHost's
 * shadow. One test connects by hand and checks the handshake and volume. The other starts the app
 * while A2DP is playing and expects the service to link to the speaker on its own.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.controller;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class BTControllerServiceTest {

	/**
	 * Polls up to 2000 times. Each round advances the main looper's clock by 10 ms, which runs due
	 * posts, and sleeps 10 ms to let the link threads run. The final assertTrue turns a timeout
	 * into a test failure.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 2000 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	@Test
	public void handshakeFillsDeviceInfoAndVolumeFollowsTheSpeaker() throws Exception {
		// The service needs BLUETOOTH_CONNECT before it touches the bonded device.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		AppHost.bondSpeaker();

		final BTControllerService service = Robolectric.setupService(BTControllerService.class);
		// As the pairing screen does: connect to the bonded device whose name has the speakers' prefix.
		for (BluetoothDevice device : service.getBTAdapter().getBondedDevices()) {
			if (device.getName().startsWith("LG "))
				service.getSppClient().connect(device.getName(), device.getAddress());
		}

		// The service saves the speaker's address under last_deviceaddress once the link is set
		// up, so this is the point at which the device info can be read.
		waitFor(() -> AppHost.SPEAKER_ADDRESS.equals(service.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE)
				.getString("last_deviceaddress", null)));
		ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
		assertEquals(AppHost.SPEAKER_MODEL, info.getDeviceFirmwareInfo(0).mModelName);
		assertTrue(info.getSupportMode(0) && info.getSupportMode(6) && info.getSupportMode(10));
		assertEquals(8, info.getVolume());

		// Sends the speaker its maximum volume and 12, then waits until the speaker's reply sets
		// the stored volume to 12.
		service.SendMessage(info.getCurrentFunctionMajorType(), 2, 2, new byte[] { (byte) info.getMaxVolume(), 12 });
		waitFor(() -> service.getConnectedDeviceInfo().getVolume() == 12);

		// Stops the client and server threads so they do not outlive this test.
		service.getSppClient().stop();
		service.getSppServer().stop();
	}

	@Test
	public void startLinksToTheSpeakerPlayingOverA2dp() throws Exception {
		// A user past the terms starts the app while the phone plays to the speaker over A2DP.
		RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).edit()
				.putBoolean("terms_of_use", true).commit();
		// terms_of_use is committed before the app starts, so startup goes on past the terms
		// screen.
		AppHost.start();
		AppHost.connectA2dp();
		AppHost.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

		final BTControllerService service = AppHost.controllerService();
		waitFor(() -> AppHost.SPEAKER_ADDRESS.equals(service.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE)
				.getString("last_deviceaddress", null)));
		assertEquals(AppHost.SPEAKER_MODEL, service.getConnectedDeviceInfo().getDeviceFirmwareInfo(0).mModelName);
		// Ends the service's Bluetooth work so nothing keeps running into the next test.
		service.stopBtProcess();
	}
}
