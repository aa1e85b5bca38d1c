package com.lge.media.lgbluetoothremote2015.device.folderlist;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.SubActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.device.filelist.DeviceFileListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class DeviceFolderListFragmentTest {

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
}
