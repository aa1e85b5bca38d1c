/*
 * These Robolectric tests cover the USB file list. openUsbMusicFolder walks the app's own path: a
 * function change, a wait for the storage state, the folder screen, a tap on its first folder,
 * then DeviceFileListActivity opened with the intent that tap started. It returns the list in that
 * activity's container fragment. One test taps a file and checks the playback indexes. The other
 * opens a row's overflow menu, confirms the dialog and compares the file saved under external
 * storage with the bytes the speaker holds, using findList to reach the popup menu's list.
 */
package com.lge.media.lgbluetoothremote2015.device.filelist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.SubActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.device.folderlist.DeviceFolderListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class DeviceFileListFragmentTest {

	/** As the drawer's USB item does: the function change, the folder screen, and its first folder tapped; its files' list. */
	private static ListView openUsbMusicFolder(BTControllerService service) throws Exception {
		final ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
		service.SendMessage(0, 1, 64);
		// Both the function type and storage state 2 for byte 64 must be recorded before the
		// folder screen opens.
		AppHost.waitFor(() -> info.getCurrentFunctionMajorType() == 64 && info.getStorageState((byte) 64) == 2);
		SubActivity folders = AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
				.putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 4)).get();
		ListView folderList = (ListView) folders.getSupportFragmentManager().findFragmentByTag(DeviceFolderListFragment.TAG)
				.getView().findViewById(android.R.id.list);
		// The first folder is tapped only after both folder rows have arrived from the speaker.
		AppHost.waitFor(() -> folderList.getAdapter().getCount() == 2);
		folderList.performItemClick(folderList.getAdapter().getView(0, null, folderList), 0, 0);
		// Robolectric only records the activity started for a result, so the test takes that
		// intent and opens DeviceFileListActivity itself.
		Intent opened = shadowOf(folders).getNextStartedActivityForResult().intent;
		DeviceFileListActivity files = AppHost.open(DeviceFileListActivity.class, opened).get();
		// This list is reached through the fragment in R.id.container, by id rather than by tag.
		return (ListView) files.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(android.R.id.list);
	}

	/**
	 * Depth-first search that returns the view itself if it is a ListView, else the first ListView
	 * among its descendants in child order, or null if there is none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		// The instanceof check sits in the loop condition, so a leaf view skips the loop and
		// yields null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null)
				return list;
		}
		return null;
	}

	@Test
	public void usbFolderOpensToItsFilesAndATappedFilePlays() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		final ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
		final ListView list = openUsbMusicFolder(service);

		// The folder's three files under its header, and no request left pending.
		AppHost.waitFor(() -> list.getAdapter().getCount() == 4);
		// Position 2 is the folder's second file, after the header and the first file.
		assertEquals("Noon.mp3", ((DeviceFileInfo) list.getAdapter().getItem(2)).getFileName());
		// The whole list has arrived, so no file-list request is still marked as in progress.
		assertFalse(info.isReceivingFileList());

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		// Row 2 minus the header gives file index 1, inside folder 0, the first folder opened by
		// openUsbMusicFolder.
		AppHost.waitFor(() -> info.getPlayingFileIndex() == 1);
		assertEquals(0, info.getPlayingFolderIndex());
		assertTrue(info.isPlaying());
		service.stopBtProcess();
	}

	@Test
	public void aFileSentFromTheSpeakerIsSavedOnThePhone() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		final ListView list = openUsbMusicFolder(service);
		// This waits on laid-out children, not the adapter count, because getChildAt(2) below
		// needs a real row whose menu button can be clicked.
		AppHost.waitFor(() -> list.getChildCount() == 4);

		// The row's menu, its one item, and the question answered yes.
		list.getChildAt(2).findViewById(R.id.list_item_overflow_menu).performClick();
		// Idling lets the popup menu be shown before its window is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The popup is added as its own window; the last view held by the shadow window manager is
		// the newest window, the menu.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(list.getContext().getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
		// If no ListView were found, findList would return null and the click below would throw.
		ListView menu = findList(windows.get(windows.size() - 1));
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		// The most recent alert dialog is the save question; its positive button accepts the
		// transfer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		final File received = new File(Environment.getExternalStorageDirectory(), "bluetooth/Noon.mp3");
		// The speaker's stored files for 64 are keyed by path; these are the bytes it sends.
		final byte[] sent = AppHost.speaker.getStoredFiles(64).get("/Music/Noon.mp3");
		// The transfer completes asynchronously, so the test polls until the file exists and its
		// bytes match exactly.
		AppHost.waitFor(() -> received.exists() && Arrays.equals(sent, Files.readAllBytes(received.toPath())));
		service.stopBtProcess();
	}
}
