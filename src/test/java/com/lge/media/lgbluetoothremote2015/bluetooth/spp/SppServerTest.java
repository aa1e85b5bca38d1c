package com.lge.media.lgbluetoothremote2015.bluetooth.spp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the app makes of the bytes the speaker sends, handed to the server as SppClient's reader does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class SppServerTest {
	private BTControllerService mService;
	private final List<Integer> mPosted = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		mService = AppHost.controllerService();
		AppHost.connectSpeaker(mService);
		mService.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mPosted.add(msg.what);
			}
		});
	}

	@After
	public void tearDown() {
		mService.stopBtProcess();
	}

	private static byte[] frame(int major, int minor, int... payload) {
		byte[] frame = new byte[payload.length + 6];
		frame[0] = 'A';
		frame[1] = 'T';
		frame[2] = (byte) major;
		frame[3] = (byte) minor;
		frame[4] = (byte) payload.length;
		int sum = payload.length;
		for (int i = 0; i < payload.length; i++) {
			frame[5 + i] = (byte) payload[i];
			sum += payload[i];
		}
		frame[payload.length + 5] = (byte) -sum;
		return frame;
	}

	/** A Bluetooth status frame: play state, mute, max volume, volume, then 13 more bytes. */
	private static byte[] status(int mute, int volume) {
		return frame(7, 3, 2, mute, 40, volume, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	}

	private void receive(byte[] bytes) {
		mService.getSppServer().writeBufferRequest(bytes.length, bytes);
	}

	@Test
	public void statusFrameSetsMuteAndVolumeAndTellsTheScreen() throws Exception {
		final ConnectedDeviceInfo info = mService.getConnectedDeviceInfo();
		receive(status(1, 23));

		AppHost.waitFor(() -> mPosted.contains(BTControllerService.MESSAGE_RECEIVED_VOLUME_CONTROL));
		assertEquals(23, info.getVolume());
		assertEquals(40, info.getMaxVolume());
		assertTrue(info.isVolumeMute());
	}

	@Test
	public void badChecksumIsDroppedNoiseSkippedAndSplitFrameJoined() throws Exception {
		final ConnectedDeviceInfo info = mService.getConnectedDeviceInfo();
		byte[] bad = status(1, 30);
		bad[bad.length - 1]++;
		byte[] split = frame(7, 2, 40, 17);
		// Noise, a frame with a wrong checksum and the first half of a volume frame in one read.
		byte[] first = new byte[3 + bad.length + 4];
		first[0] = 0x13;
		first[1] = 'A';
		first[2] = 0x00;
		System.arraycopy(bad, 0, first, 3, bad.length);
		System.arraycopy(split, 0, first, 3 + bad.length, 4);
		receive(first);
		Thread.sleep(100);
		assertEquals(8, info.getVolume());
		assertFalse(info.isVolumeMute());

		receive(new byte[] { split[4], split[5], split[6], split[7] });
		AppHost.waitFor(() -> info.getVolume() == 17);
		assertFalse(info.isVolumeMute());
	}

	@Test
	public void tunerFrequencyIsReadInTheSpeakersStep() throws Exception {
		final ConnectedDeviceInfo info = mService.getConnectedDeviceInfo();
		// As the radio tab does: FM on; the service then asks for the frequency, "098100" in steps of 100 kHz.
		mService.SendMessage(0, 1, 129);
		AppHost.waitFor(() -> "98.1 MHz".equals(info.getTunerFrequency()));
		assertEquals(-127, info.getCurrentFunctionMajorType());
	}

	@Test
	public void shortLedPatternAndPlayTimeFramesAreParsedSafely() throws Exception {
		final ConnectedDeviceInfo info = mService.getConnectedDeviceInfo();
		// A supported-pattern frame with one byte of bits, then an ordinary status frame.
		receive(frame(7, 73, 1, 0x05));
		receive(status(0, 23));
		AppHost.waitFor(() -> info.getVolume() == 23);

		// On USB, a play time, then the one-byte play time that resets it.
		mService.SendMessage(0, 1, 64);
		AppHost.waitFor(() -> info.getCurrentFunctionMajorType() == 64);
		receive(frame(64, 22, '0', '0', '3', ':', '2', '5'));
		AppHost.waitFor(() -> "003:25".equals(info.getPlayTime()));
		receive(frame(64, 22, 0));
		AppHost.waitFor(() -> "00:00".equals(info.getPlayTime()));
	}
}
