package com.lge.media.lgbluetoothremote2015.device.folderlist;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.SubActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.Define;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.device.djmode.DjModeMixOnActivity;
import com.lge.media.lgbluetoothremote2015.device.filelist.DeviceFileListActivity;
import com.lge.media.lgbluetoothremote2015.device.filelist.DeviceUsb2FileListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.OutputStream;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class DeviceFolderListFragmentTest {
	/** The speaker's side of the last SPP link towards the app, for a report its stand-in never sends. */
	private static volatile OutputStream sSpeakerOut;

	/** The bonded speaker as AppHost gives it, its SPP link kept. */
	@Implements(BluetoothDevice.class)
	public static class ShadowKeptLinkSpeaker extends AppHost.ShadowSpeakerDevice {
		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
			BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
			if (Define.MY_UUID.equals(uuid)) {
				sSpeakerOut = ((ShadowBluetoothSocket) Shadow.extract(socket)).getInputStreamFeeder();
			}
			return socket;
		}
	}

	@Test
	public void usbFoldersAreListedFromTheSpeakerAndOneOpensItsFiles() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		final ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
		// As the drawer's USB item does: the function change, and the folder screen.
		service.SendMessage(0, 1, 64);
		AppHost.waitFor(() -> info.getCurrentFunctionMajorType() == 64 && info.getStorageState((byte) 64) == 2);
		SubActivity activity = AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
				.putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 4)).get();
		final ListView list = (ListView) activity.getSupportFragmentManager().findFragmentByTag(DeviceFolderListFragment.TAG)
				.getView().findViewById(android.R.id.list);

		// Main control first, then the folders from index 0.
		AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Music", ((DeviceFolderInfo) list.getAdapter().getItem(0)).getFolderName());
		assertEquals("Podcasts", ((DeviceFolderInfo) list.getAdapter().getItem(1)).getFolderName());
		// File indexes run on across folders: the first file of the second folder follows the three of the first.
		assertEquals(3, ((DeviceFolderInfo) list.getAdapter().getItem(1)).getFileStartIndex());
		// The first row is laid out inside the window, where the user sees it.
		assertTrue(list.getChildCount() > 0);
		View firstRow = list.getChildAt(0);
		assertEquals("Music", ((TextView) firstRow.findViewById(R.id.list_item_title)).getText().toString());
		int[] rowTop = new int[2];
		firstRow.getLocationInWindow(rowTop);
		assertTrue(firstRow.isShown() && firstRow.getHeight() > 0 && rowTop[1] >= 0
				&& rowTop[1] + firstRow.getHeight() <= activity.getWindow().getDecorView().getHeight());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DeviceFileListActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(1, info.getSelectedFolderIndex());
		service.stopBtProcess();
	}

	@Test
	@Config(shadows = ShadowKeptLinkSpeaker.class)
	public void usb2FoldersAreDroppedWhenTheStickGoesWhileAFolderIsOpen() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		// With the mix on, the DJ mix screen's right deck opens the USB 2 folders.
		DjModeMixOnActivity mix = AppHost.openDjMix(service);
		mix.findViewById(R.id.dj_mix_on_right_music_add_button).performClick();
		ActivityController<DeviceUsb2FolderListActivity> folders = AppHost.open(DeviceUsb2FolderListActivity.class,
				shadowOf(mix).getNextStartedActivityForResult().intent);
		final ListView list = (ListView) folders.get().findViewById(android.R.id.list);
		AppHost.waitFor(() -> list.getAdapter().getCount() == 1);

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowActivity.IntentForResult opened = shadowOf(folders.get()).getNextStartedActivityForResult();
		folders.pause().stop();
		final DeviceUsb2FileListActivity files = AppHost.open(DeviceUsb2FileListActivity.class, opened.intent).get();
		final ListView fileList = (ListView) files.findViewById(android.R.id.list);
		// Its header, then the folder's two files.
		AppHost.waitFor(() -> fileList.getAdapter().getCount() == 3);

		// The stick is pulled: the speaker reports USB 2 (65) in storage state 1, which the app reads as no storage,
		// written under the stand-in's lock so no frame of its own cuts in; the file list closes itself.
		synchronized (AppHost.speaker) {
			sSpeakerOut.write(new byte[]{'A', 'T', 0, 7, 2, 65, 1, -68});
			sSpeakerOut.flush();
		}
		AppHost.waitFor(files::isFinishing);

		// Back on the folders, which get the file list's result before they resume.
		folders.restart();
		shadowOf(folders.get()).receiveResult(opened.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		folders.resume();
		assertEquals(0, list.getAdapter().getCount());
		service.stopBtProcess();
	}
}
