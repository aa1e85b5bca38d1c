/*
 * Starts file transfers to a speaker whose shadow refuses the connection, and records the failure
 * or completion messages the service posts. Two transfers in a row must both post SEND_FAIL with
 * STATUS_CONNECTION_ERROR: the first is refused, and the second is made with Bluetooth off.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.opp;

import android.bluetooth.BluetoothAdapter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowRefusingSpeaker.class)
public class BluetoothFileTransferTest {

	@Test
	public void refusedOrBluetoothOffTransferPostsSendFail() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		final List<Message> posted = new ArrayList<Message>();
		// Each message is copied with Message.obtain, because the looper recycles a message after
		// handleMessage returns.
		service.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == BTControllerService.MESSAGE_BLUETOOTH_SEND_FAIL
						|| msg.what == BTControllerService.MESSAGE_BLUETOOTH_SEND_COMPLETE)
					posted.add(Message.obtain(msg));
			}
		});
		// A 1000-byte file of zeros. Only its existence matters, since no transfer gets as far as
		// sending it.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firmware.bin");
		Files.write(file.toPath(), new byte[1000]);

		service.startBTTransfer(AppHost.SPEAKER_ADDRESS, Uri.fromFile(file));
		// Only the first transfer's result is awaited before Bluetooth is turned off, so the two
		// failures cannot be mixed up.
		AppHost.waitFor(() -> posted.size() == 1);
		assertEquals(BTControllerService.MESSAGE_BLUETOOTH_SEND_FAIL, posted.get(0).what);
		assertEquals(BluetoothOppShareInfo.STATUS_CONNECTION_ERROR, posted.get(0).arg1);

		// The failed transfer is let go, so the next one is taken; with Bluetooth off it fails at once.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		service.startBTTransfer(AppHost.SPEAKER_ADDRESS, Uri.fromFile(file));
		AppHost.waitFor(() -> posted.size() == 2);
		assertEquals(BTControllerService.MESSAGE_BLUETOOTH_SEND_FAIL, posted.get(1).what);
		assertEquals(BluetoothOppShareInfo.STATUS_CONNECTION_ERROR, posted.get(1).arg1);
	}
}
