/*
 * Runs a full firmware update. A local HttpServer answers the version check with a base64 XML
 * offer of version 2.00 and serves a 50000-byte image under /fw/. The test sets an adapter
 * address, mounts external storage and gives StatFs numbers for it, then opens the settings root
 * and connects the simulated speaker. After the check finishes, it presses update and confirms the
 * prompt. It passes when the status reaches UPDATED, the copy saved under the app's files dir
 * matches the image, and the speaker's OPP side received exactly that one file under the image's
 * name.
 */
package com.lge.media.lgbluetoothremote2015.settings.update;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.Define;
import com.lge.media.lgbluetoothremote2015.settings.SettingsRootActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class UpdateDialogTest {
	private HttpServer mServer;
	private BTControllerService mService;

	/**
	 * Sends status 200 with the exact body length, then closes the body; both server contexts use
	 * it.
	 */
	private static void reply(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
		mService.stopBtProcess();
	}

	@Test
	public void updateDownloadsTheImageAndSendsItToTheSpeakerOverOpp() throws Exception {
		// The firmware server: it offers version 2.00 of the speaker's model and serves the image.
		final byte[] image = new byte[50000];
		// i * 7 wraps to a byte. For example, index 40 gives 280, stored as 24. The result is a
		// repeating pattern that a truncated or shifted copy would not match.
		for (int i = 0; i < image.length; i++)
			image[i] = (byte) (i * 7);
		final String name = AppHost.SPEAKER_MODEL + "_2.00.bin";
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The port is known once create binds the socket, before start, so the offer can carry the
		// server's own address.
		final String base = "http://127.0.0.1:" + mServer.getAddress().getPort();
		// The CDN URL points back at this server, so the download is served by the /fw/ context
		// below.
		mServer.createContext("/servlet/check", exchange -> reply(exchange, Base64.getEncoder().encode(
				("<RESPONSE><RESULT_CD>900</RESULT_CD><CDN_URL>" + base + "/fw/" + name + "</CDN_URL><IMAGE_NAME>" + name
						+ "</IMAGE_NAME><IMAGE_VER>2.00</IMAGE_VER><IMAGE_SIZE>" + image.length
						+ "</IMAGE_SIZE></RESPONSE>").getBytes(StandardCharsets.UTF_8))));
		// Any path under /fw/ returns the same image, whatever name is asked for.
		mServer.createContext("/fw/", exchange -> reply(exchange, image));
		mServer.start();
		Define.versionCheckURL = base + "/servlet/check";

		AppHost.start();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("A0:B1:C2:D3:E4:F5");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// StatFs queries on the external storage directory now report 100000 blocks, with 50000
		// free and 50000 available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		SettingsRootActivity activity = AppHost.open(SettingsRootActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingsRootActivity.class)).get();
		mService = AppHost.controllerService();
		AppHost.connectSpeaker(mService);
		// The update button is pressed only after the check has finished in state 2.
		AppHost.waitFor(() -> mService.getConnectedDeviceInfo().getCdnVersionCheckState() == 2);

		// Update, and OK to the prompt: the phone takes main control, downloads and sends the image.
		activity.findViewById(R.id.setting_firmware_version_option_update_button).performClick();
		// The latest dialog is the confirmation prompt opened by the update button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The && short-circuit keeps getStatus from being called while no status object exists
		// yet.
		AppHost.waitFor(() -> mService.getUpdateStatusInfo() != null
				&& mService.getUpdateStatusInfo().getStatus() == UpdateStatusInfo.Status.UPDATED);

		assertArrayEquals(image, java.nio.file.Files.readAllBytes(new File(activity.getFilesDir(), "firmware/" + name).toPath()));
		assertArrayEquals(image, AppHost.speakerOpp.getReceivedFiles().get(name));
		// Exactly one file may arrive, so a repeated send fails.
		assertEquals(1, AppHost.speakerOpp.getReceivedFiles().size());
	}
}
