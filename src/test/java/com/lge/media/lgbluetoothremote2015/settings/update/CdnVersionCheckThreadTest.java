/*
 * Tests the firmware version check against a local HttpServer acting as the firmware server. The
 * server base64-decodes each request body, records it, answers 400 to anything that is not XML and
 * 500 when mLatest is "0". Otherwise it returns a base64 XML reply that either offers the model's
 * mLatest image or carries only a result code. setUp points Define.versionCheckURL at the server,
 * marks the terms and setup as done and opens MainActivity, so connecting the simulated speaker
 * triggers a check. Tests read the outcome from the ConnectedDeviceInfo held by the controller
 * service: check state, firmware entries and the offered image.
 */
package com.lge.media.lgbluetoothremote2015.settings.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.Define;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.setup.SetupWelcomeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;

import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class CdnVersionCheckThreadTest {
	private HttpServer mServer;
	/**
	 * The server's handler thread appends while the test thread reads, so a copy-on-write list is
	 * used.
	 */
	private final List<String> mRequests = new CopyOnWriteArrayList<String>();
	/** The newest image the firmware server holds; 0 makes it fail with an HTTP error. */
	private volatile String mLatest = "2.00";
	private BTControllerService mService;

	/**
	 * Returns the first match only, or null if the tag is missing or its content contains '<'. For
	 * example, field("<A><IMAGE_VER>1.00</IMAGE_VER></A>", "IMAGE_VER") gives "1.00".
	 */
	private static String field(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * The firmware server: it reads the base64 request as XML and offers the newest image of the model when
	 * the device's version is older, or says it is up to date.
	 */
	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress when the URL
		// is built.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			// The MIME decoder accepts line breaks inside the base64 body.
			String request = new String(Base64.getMimeDecoder().decode(exchange.getRequestBody().readAllBytes()),
					StandardCharsets.UTF_8);
			mRequests.add(request);
			byte[] reply;
			try {
				// Parsed only to check that the XML is well-formed; the result is thrown away and
				// fields are read with the regex.
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(request)));
			} catch (Exception e) { // not well-formed XML
				exchange.sendResponseHeaders(400, -1);
				exchange.close();
				return;
			}
			if ("0".equals(mLatest)) {
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
				return;
			} else if (field(request, "IMAGE_VER").compareTo(mLatest) < 0) {
				// The offered name is the model and version joined by an underscore. For example,
				// model M with mLatest "2.00" gives M_2.00.bin in both the URL and IMAGE_NAME.
				String model = field(request, "MODEL_NM");
				reply = ("<RESPONSE><RESULT_CD>900</RESULT_CD><CDN_URL>http://127.0.0.1/fw/" + model + "_" + mLatest
						+ ".bin</CDN_URL><IMAGE_NAME>" + model + "_" + mLatest + ".bin</IMAGE_NAME><IMAGE_VER>" + mLatest
						+ "</IMAGE_VER><IMAGE_SIZE>4096</IMAGE_SIZE></RESPONSE>").getBytes(StandardCharsets.UTF_8);
			} else {
				reply = "<RESPONSE><RESULT_CD>900</RESULT_CD></RESPONSE>".getBytes(StandardCharsets.UTF_8);
			}
			// The whole reply is base64-encoded, and the length sent in the header is that of the
			// encoded bytes.
			reply = Base64.getEncoder().encode(reply);
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		mServer.start();
		// A static field, set before the app starts so every check made in the test reaches this
		// server.
		Define.versionCheckURL = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/servlet/check";

		AppHost.start();
		// Both flags are stored so MainActivity opens without sending the user through setup.
		RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).edit()
				.putBoolean("terms_of_use", true).putBoolean(SetupWelcomeActivity.KEY_SKIP_SETUP_WIZARD, true).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		mService = AppHost.controllerService();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
		mService.stopBtProcess();
	}

	@Test
	public void connectingChecksTheSpeakersFirmwareWithTheServer() throws Exception {
		AppHost.connectSpeaker(mService);
		final ConnectedDeviceInfo info = mService.getConnectedDeviceInfo();
		// State 2 marks a finished check; the request log is read only after that.
		AppHost.waitFor(() -> info.getCdnVersionCheckState() == 2);

		String request = mRequests.get(0);
		assertEquals(AppHost.SPEAKER_MODEL, field(request, "MODEL_NM"));
		// "1.00" is the version the simulated speaker reports, which is older than the server's
		// "2.00", so one update is offered.
		assertEquals("1.00", field(request, "IMAGE_VER"));
		assertEquals(1, info.getUpdateFirmwareInfoCnt());
		assertTrue(info.getDeviceFirmwareInfo(0).mIsNeedUpdate);
		FirmwareInfo offer = info.getCdnFirmwareInfo(0);
		assertEquals("http://127.0.0.1/fw/STANDIN-1_2.00.bin", offer.mCdnURL);
		assertEquals("2.00", offer.mImageVersion);
		assertEquals("STANDIN-1_2.00.bin", offer.mImageName);
		assertEquals(4096, info.getCdnDownloadTargetTotalSize());
	}

	@Test
	public void upToDateAndFailedChecksOfferNothingAndStillReport() throws Exception {
		final List<Integer> posted = new ArrayList<Integer>();
		// Replaces the service's handler so every message it posts to the main looper is recorded
		// by its what code.
		mService.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				posted.add(msg.what);
			}
		});
		AppHost.connectSpeaker(mService);
		ConnectedDeviceInfo info = mService.getConnectedDeviceInfo();

		// As the screens start it: state 1 while the check runs.
		mLatest = "1.00";
		info.setCdnVersionCheckState(1);
		// run() is called directly, so the check completes on the test thread. The idle then
		// delivers the posted messages to the recording handler.
		new CdnVersionCheckThread(RuntimeEnvironment.getApplication()).run();
		shadowOf(Looper.getMainLooper()).idle();
		// "1.00" is not older than "1.00", so the server sends only a result code: the check ends
		// in state 2 with no update needed.
		assertEquals(2, info.getCdnVersionCheckState());
		assertFalse(info.getDeviceFirmwareInfo(0).mIsNeedUpdate);
		assertEquals(0, info.getUpdateFirmwareInfoCnt());
		assertTrue(posted.contains(BTControllerService.MESSAGE_UPDATE_CDN_FIRMWARE_INFO));

		// An offer found earlier is dropped when a later check fails.
		mLatest = "2.00";
		// No idle here; only the stored offer list is checked, which holds one entry after this
		// run.
		new CdnVersionCheckThread(RuntimeEnvironment.getApplication()).run();
		assertEquals(1, info.getCdnFirmwareInfoListSize());
		posted.clear();
		// "0" makes the server answer 500. The check must end in state 3, clear the earlier offer
		// and still post the update message.
		mLatest = "0";
		info.setCdnVersionCheckState(1);
		new CdnVersionCheckThread(RuntimeEnvironment.getApplication()).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, info.getCdnVersionCheckState());
		assertEquals(0, info.getCdnFirmwareInfoListSize());
		assertEquals(0, info.getUpdateFirmwareInfoCnt());
		assertTrue(posted.contains(BTControllerService.MESSAGE_UPDATE_CDN_FIRMWARE_INFO));
	}
}
