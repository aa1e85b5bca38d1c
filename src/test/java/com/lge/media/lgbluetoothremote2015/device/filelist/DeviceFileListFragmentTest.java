package com.lge.media.lgbluetoothremote2015.device.filelist;

import android.content.Intent;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class DeviceFileListFragmentTest {

	@Test
	public void usbFolderOpensToItsFilesAndATappedFilePlays() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		final ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
		// The drawer's USB item: the function change, the folder screen, and its first folder tapped.
		service.SendMessage(0, 1, 64);
		AppHost.waitFor(() -> info.getCurrentFunctionMajorType() == 64 && info.getStorageState((byte) 64) == 2);
		SubActivity folders = AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
				.putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 4)).get();
		ListView folderList = (ListView) folders.getSupportFragmentManager().findFragmentByTag(DeviceFolderListFragment.TAG)
				.getView().findViewById(android.R.id.list);
		AppHost.waitFor(() -> folderList.getAdapter().getCount() == 2);
		folderList.performItemClick(folderList.getAdapter().getView(0, null, folderList), 0, 0);
		Intent opened = shadowOf(folders).getNextStartedActivityForResult().intent;
		DeviceFileListActivity files = AppHost.open(DeviceFileListActivity.class, opened).get();
		final ListView list = (ListView) files.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(android.R.id.list);

		// The folder's three files under its header, and no request left pending.
		AppHost.waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("Noon.mp3", ((DeviceFileInfo) list.getAdapter().getItem(2)).getFileName());
		assertFalse(info.isReceivingFileList());

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		AppHost.waitFor(() -> info.getPlayingFileIndex() == 1);
		assertEquals(0, info.getPlayingFolderIndex());
		assertTrue(info.isPlaying());
		service.stopBtProcess();
	}
}
