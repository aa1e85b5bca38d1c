package com.lge.media.lgbluetoothremote2015.bluetooth.controller;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Looper;

import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.stub.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BTControllerServiceTest.ShadowSpeakerDevice.class)
public class BTControllerServiceTest {
	private static final String SPEAKER_NAME = "LG Speaker";
	private static final String SPEAKER_ADDRESS = "00:11:22:33:44:55";
	private static final String SPEAKER_MODEL = "STANDIN-1";

	/** Puts the speaker's stand-in on the far end of each SPP socket the app creates. */
	@Implements(BluetoothDevice.class)
	public static class ShadowSpeakerDevice extends ShadowBluetoothDevice {
		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			if (Define.MY_UUID.equals(uuid)) {
				ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
				new SpeakerStandIn(SPEAKER_MODEL, shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder()).start();
			}
			return socket;
		}
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 2000 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	@Test
	public void handshakeFillsDeviceInfoAndVolumeFollowsTheSpeaker() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice speaker = adapter.getRemoteDevice(SPEAKER_ADDRESS);
		shadowOf(speaker).setName(SPEAKER_NAME);
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Collections.singletonList(speaker)));

		final BTControllerService service = Robolectric.setupService(BTControllerService.class);
		// As the pairing screen does: connect to the bonded device whose name has the speakers' prefix.
		for (BluetoothDevice device : service.getBTAdapter().getBondedDevices()) {
			if (device.getName().startsWith("LG "))
				service.getSppClient().connect(device.getName(), device.getAddress());
		}

		waitFor(() -> SPEAKER_ADDRESS.equals(service.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE)
				.getString("last_deviceaddress", null)));
		ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
		assertEquals(SPEAKER_MODEL, info.getDeviceFirmwareInfo(0).mModelName);
		assertTrue(info.getSupportMode(0) && info.getSupportMode(6) && info.getSupportMode(10));
		assertEquals(8, info.getVolume());

		service.SendMessage(info.getCurrentFunctionMajorType(), 2, 2, new byte[] { (byte) info.getMaxVolume(), 12 });
		waitFor(() -> service.getConnectedDeviceInfo().getVolume() == 12);

		service.getSppClient().stop();
		service.getSppServer().stop();
	}
}
