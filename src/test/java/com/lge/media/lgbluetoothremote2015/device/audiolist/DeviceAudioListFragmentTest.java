/*
 * These Robolectric tests drive the CD audio list screen against the speaker AppHost connects.
 * Each test starts the host, connects the speaker through the controller service, sends a function
 * change and polls ConnectedDeviceInfo until the speaker's reply is recorded. It then opens
 * SubActivity on drawer item 1 and inspects the ListView of the DeviceAudioListFragment it hosts.
 * The first test checks an audio CD's track rows, header text and playing-row marks after a tap;
 * the second switches to a folder disc and waits for folder rows. Each test ends by calling
 * stopBtProcess on the service.
 */
package com.lge.media.lgbluetoothremote2015.device.audiolist;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.SubActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.device.filelist.DeviceFileInfo;
import com.lge.media.lgbluetoothremote2015.device.folderlist.DeviceFolderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class DeviceAudioListFragmentTest {

	/**
	 * Builds a fresh row through the adapter with no recycled view, so the colour comes from the
	 * adapter's current state rather than from what is laid out, and reads the file-name view's
	 * text colour.
	 */
	private static int titleColor(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.device_file_name)).getCurrentTextColor();
	}

	/**
	 * The cast needs the adapter to give every row a ColorDrawable background, unmarked rows
	 * included (they read 0); a null background would throw here.
	 */
	private static int background(ListView list, int position) {
		return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
	}

	@Test
	public void audioCdTracksAreListedAndATappedTrackPlays() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		final ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
		// As the drawer's CD item does: the function change, and the CD screen.
		service.SendMessage(0, 1, 16);
		// Disk type 0 here, against 1 after changeDisc(true) in the folder test, so the screen
		// opens on the track listing rather than on folders.
		AppHost.waitFor(() -> info.getCurrentFunctionMajorType() == 16 && info.getDiskType() == 0);
		SubActivity activity = AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
				.putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 1)).get();
		// The fragment is looked up by DeviceAudioListFragment.TAG, so the screen must add it
		// under that tag or this line throws a NullPointerException.
		View screen = activity.getSupportFragmentManager().findFragmentByTag(DeviceAudioListFragment.TAG).getView();
		final ListView list = (ListView) screen.findViewById(android.R.id.list);

		// An audio CD lists its tracks under a header (row 0) that counts them.
		AppHost.waitFor(() -> list.getAdapter().getCount() == 4);
		// With the header at row 0, adapter position 2 holds the second track, which the speaker
		// indexes as 1.
		assertEquals("Track 02", ((DeviceFileInfo) list.getAdapter().getItem(2)).getFileName());
		// The header counts 3 tracks: 4 adapter rows minus the header row.
		assertEquals(activity.getString(R.string.other_tracks, 3),
				((TextView) screen.findViewById(R.id.device_file_list_header_bottom_text)).getText().toString());

		// Row 2 is tapped with position 2 and id 2, using a freshly built row view.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		// Row 2 minus the header gives zero-based file index 1, which the speaker reports once it
		// starts playing.
		AppHost.waitFor(() -> info.getPlayingFileIndex() == 1);
		assertTrue(info.isPlaying());
		int highlight = activity.getResources().getColor(R.color.playlist_title_highlight);
		// The highlight is awaited rather than asserted at once, since it follows the speaker's
		// play report; row 1 staying plain catches an off-by-one between row position and file
		// index.
		AppHost.waitFor(() -> titleColor(list, 2) == highlight);
		assertTrue(titleColor(list, 1) != highlight);
		// The playing row, not the row at the playing folder's index, is marked.
		int selected = activity.getResources().getColor(R.color.btremote_background_selected);
		assertEquals(selected, background(list, 2));
		// 0 is the transparent colour, the background of a row that is not playing.
		assertEquals(0, background(list, 1));
		service.stopBtProcess();
	}

	@Test
	public void aFolderCdListsItsFoldersOnceMainControlArrives() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		final ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
		service.SendMessage(0, 1, 16);
		AppHost.waitFor(() -> info.getCurrentFunctionMajorType() == 16 && info.getDiskType() == 0);
		// The disc changes only after the audio CD state is recorded, so the wait below sees disk
		// type move from 0 to 1.
		AppHost.speaker.changeDisc(true);
		AppHost.waitFor(() -> info.getDiskType() == 1);
		SubActivity activity = AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
				.putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 1)).get();
		final ListView list = (ListView) activity.getSupportFragmentManager().findFragmentByTag(DeviceAudioListFragment.TAG)
				.getView().findViewById(android.R.id.list);

		// Not yet the main app: main control first, then the disc's folders.
		AppHost.waitFor(() -> info.isMainApp() && list.getAdapter().getCount() > 0
				&& list.getAdapter().getItem(list.getAdapter().getCount() - 1) instanceof DeviceFolderInfo);
		// The last row is read rather than a fixed position, so the check does not depend on how
		// many rows come before the folders.
		assertEquals("MP3", ((DeviceFolderInfo) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getFolderName());
		service.stopBtProcess();
	}
}
