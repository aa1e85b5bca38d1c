/*
 * Sends one file over OPP, with the shadow device wiring the app's RFCOMM socket to a
 * SpeakerObexReceiver thread. The test drives BluetoothFileTransfer with a share built by hand and
 * waits for a completion message on the main looper. It then checks that the bytes the receiver
 * stored match the file.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.opp;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.stub.SpeakerObexReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothOppTransferTest.ShadowSpeakerDevice.class)
public class BluetoothOppTransferTest {
	private static final String SPEAKER_ADDRESS = "00:11:22:33:44:55";
	/**
	 * Set when the app opens its socket, so the test can join the receiver thread and read what it
	 * stored. Each new socket replaces it.
	 */
	private static SpeakerObexReceiver sSpeaker;

	/** Puts the speaker's OPP stand-in on the far end of the socket the app opens. */
	@Implements(BluetoothDevice.class)
	public static class ShadowSpeakerDevice extends ShadowBluetoothDevice {
		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
			// The app writes into the socket's output sink and reads from its input feeder, so the
			// receiver reads the first and answers into the second.
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
			sSpeaker = new SpeakerObexReceiver(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());
			sSpeaker.start();
			return socket;
		}
	}

	@Test
	public void fileSendPushesTheFileToTheSpeaker() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// 20000 bytes following the pattern i * 31, cut to a byte. The bytes are not all equal, so
		// lost or misplaced data changes the result.
		byte[] data = new byte[20000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 31);
		File file = new File(context.getFilesDir(), "capsule.mp3");
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		final Message[] result = new Message[1];
		// Keeps the last completion or failure, copied because the looper recycles the original
		// message.
		Handler service = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == BTControllerService.MESSAGE_BLUETOOTH_SEND_COMPLETE
						|| msg.what == BTControllerService.MESSAGE_BLUETOOTH_SEND_FAIL)
					result[0] = Message.obtain(msg);
			}
		};

		// As the sound capsule send does: one share per file, pushed when the speaker is ready.
		BluetoothOppShareInfo info = new BluetoothOppShareInfo(0, Uri.fromFile(file).toString(), null, null, "*/*", 0,
				SPEAKER_ADDRESS, 0, 2, 190, 0, 0, (int) System.currentTimeMillis(), false);
		// The handler stands in for the service's handler, receiving the transfer's result
		// messages. The batch holds the single share.
		new BluetoothFileTransfer(context, SPEAKER_ADDRESS, service).startTransfer(new BluetoothOppBatch(context, info), false);
		// Waits up to 1000 rounds of idling the main looper and sleeping 10 ms, so the result
		// message gets dispatched while the transfer threads run.
		for (int i = 0; i < 1000 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		assertNotNull(result[0]);
		assertEquals(BTControllerService.MESSAGE_BLUETOOTH_SEND_COMPLETE, result[0].what);
		// A completion carries the Opptransfer object as obj.
		assertTrue(result[0].obj instanceof Opptransfer);
		// Waits up to 5 s for the receiver thread to end, so its stored files are complete before
		// they are read.
		sSpeaker.join(5000);
		// The receiver keys what it stored by file name.
		assertArrayEquals(data, sSpeaker.getReceivedFiles().get("capsule.mp3"));
	}
}
