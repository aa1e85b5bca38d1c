/*
 * Checks the SPP link at the byte level. The shadow device puts a SpeakerStandIn on the far end of
 * each socket and copies every byte it reads into sReceived. Each frame is 'A', 'T', major, minor,
 * length, the payload, then a checksum. The checksum is the negative of length plus the payload
 * bytes, kept to its low byte. Each test connects through AppHost and ends the link with
 * stopBtProcess; the refused-connection test never gets a link.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.spp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.stub.SpeakerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SppClientTest {
	/** Everything the speaker has read from the last link. */
	private static final ByteArrayOutputStream sReceived = new ByteArrayOutputStream();
	/** The speaker's side of the link towards the app. */
	private static OutputStream sSpeakerOut;

	/** The speaker's stand-in on the far end, keeping a copy of what it reads. */
	@Implements(BluetoothDevice.class)
	public static class ShadowRecordedSpeaker extends ShadowBluetoothDevice {
		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
			// Each new socket clears sReceived first, so received() holds only the latest link's
			// bytes.
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
			synchronized (sReceived) {
				sReceived.reset();
			}
			// Copies each byte read through the single-byte read(). A negative value marks the end
			// of the stream and is not recorded.
			InputStream in = new FilterInputStream(shadowSocket.getOutputStreamSink()) {
				@Override
				public int read() throws IOException {
					int b = super.read();
					synchronized (sReceived) {
						if (b >= 0)
							sReceived.write(b);
					}
					return b;
				}
			};
			// Kept so a test can close the speaker's side and make the app see the link drop.
			sSpeakerOut = shadowSocket.getInputStreamFeeder();
			new SpeakerStandIn(AppHost.SPEAKER_MODEL, in, sSpeakerOut).start();
			return socket;
		}
	}

	/**
	 * Returns a copy taken under the same lock the reader thread writes under.
	 */
	private static byte[] received() {
		synchronized (sReceived) {
			return sReceived.toByteArray();
		}
	}

	/**
	 * Compares tail with the last bytes of bytes. For example, {1,2,3} ends with {2,3}, while a
	 * shorter array never matches.
	 */
	private static boolean endsWith(byte[] bytes, byte[] tail) {
		if (bytes.length < tail.length)
			return false;
		for (int i = 0; i < tail.length; i++) {
			if (bytes[bytes.length - tail.length + i] != tail[i])
				return false;
		}
		return true;
	}

	@Test
	@Config(shadows = ShadowRecordedSpeaker.class)
	public void commandsGoOutFramedWithTheirChecksum() throws Exception {
		AppHost.start();
		final BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		// The handshake's first request: no payload, so a checksum of 0.
		assertArrayEquals(new byte[] { 'A', 'T', 0, 21, 0, 0 }, Arrays.copyOf(received(), 6));

		// Mute on: one data byte; 1 + 1 = 2, so the checksum is 0xFE.
		service.SendMessage(7, 29, 1);
		// Waits for the frame to go out, then for the speaker's answer to set mute in the device
		// info.
		AppHost.waitFor(() -> endsWith(received(), new byte[] { 'A', 'T', 7, 29, 1, 1, (byte) 0xFE }));
		AppHost.waitFor(() -> service.getConnectedDeviceInfo().isVolumeMute());

		// Volume 40 of 40: 2 + 40 + 40 = 82, checksum 0xAE; a sum past 0xFF keeps its low byte.
		service.SendMessage(7, 2, 2, new byte[] { 40, 40 });
		AppHost.waitFor(() -> endsWith(received(), new byte[] { 'A', 'T', 7, 2, 2, 40, 40, (byte) 0xAE }));
		service.SendMessage(7, 31, 2, new byte[] { 0, (byte) 0x81 });
		// 2 + 0 + 0x81 = 131, and 256 - 131 = 125, which is 0x7D.
		AppHost.waitFor(() -> endsWith(received(), new byte[] { 'A', 'T', 7, 31, 2, 0, (byte) 0x81, 0x7D }));
		AppHost.waitFor(() -> service.getConnectedDeviceInfo().getCurSoundEffectIndex() == 0x81);
		service.stopBtProcess();
	}

	@Test
	@Config(shadows = ShadowRecordedSpeaker.class)
	public void speakerDroppingTheLinkDisconnects() throws Exception {
		AppHost.start();
		final BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		final List<Integer> posted = new ArrayList<Integer>();
		service.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				posted.add(msg.what);
			}
		});

		// Closing this ends the stream the app reads from the speaker.
		sSpeakerOut.close();
		AppHost.waitFor(() -> posted.contains(BTControllerService.MESSAGE_DEVICE_DISCONNECTED));
		assertNull(service.getConnectedDeviceInfo());
		assertEquals(BTControllerService.STATE_LISTEN, service.getConnectState());
		// With no device, commands are dropped.
		int sent = received().length;
		// With the link gone the command is dropped, so 100 ms later the recorded byte count is
		// still the same.
		service.SendMessage(7, 29, 1);
		Thread.sleep(100);
		assertEquals(sent, received().length);
		service.stopBtProcess();
	}

	@Test
	@Config(shadows = ShadowRecordedSpeaker.class)
	public void framesQueuedBeforeTheLinkEndsStillReachTheSpeaker() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		// Frames still on their way, more than the link takes at once (the time, which the speaker
		// does not answer), then the profile release and the link's end, as a disconnect does them.
		for (int i = 0; i < 200; i++)
			service.SendMessage(13, 8, 7, new byte[7]);
		// After 200 queued frames, the release frame must still go out before init ends the link.
		service.bluetoothProfileManagement(0, 255, 0);
		service.getSppClient().init();
		// Release (0), all profiles (255), the speaker's address 00:11:22:33:44:55, type 0.
		AppHost.waitFor(() -> endsWith(received(), new byte[] { 'A', 'T', 0, 13, 9, 0, (byte) 0xFF, 0x00, 0x11, 0x22, 0x33,
				0x44, 0x55, 0, (byte) 0xF9 }));
		service.stopBtProcess();
	}

	@Test
	@Config(shadows = AppHost.ShadowRefusingSpeaker.class)
	public void refusedConnectionPostsConnectFailedWithTheDevice() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		final List<Message> posted = new ArrayList<Message>();
		service.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				posted.add(Message.obtain(msg));
			}
		});

		service.getSppClient().connect(AppHost.SPEAKER_NAME, AppHost.SPEAKER_ADDRESS);
		// Waits until the newest posted message is CONNECT_FAILED, so anything posted earlier has
		// already been recorded.
		AppHost.waitFor(() -> !posted.isEmpty() && posted.get(posted.size() - 1).what == BTControllerService.MESSAGE_DEVICE_CONNECT_FAILED);

		// Connecting, then failed, with no link in between.
		assertEquals(2, posted.size());
		assertEquals(BTControllerService.MESSAGE_DEVICE_CONNECTING, posted.get(0).what);
		Message failed = posted.get(1);
		// The failure message carries the name and address it tried, under the same keys the
		// service stores in its preferences.
		assertEquals(AppHost.SPEAKER_NAME, failed.getData().getString("last_devicename"));
		assertEquals(AppHost.SPEAKER_ADDRESS, failed.getData().getString("last_deviceaddress"));
		assertEquals(BTControllerService.STATE_LISTEN, service.getConnectState());
		assertNull(service.getConnectedDeviceInfo());
	}
}
