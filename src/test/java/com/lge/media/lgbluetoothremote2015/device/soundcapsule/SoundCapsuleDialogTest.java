/*
 * One Robolectric test, under the "ko" locale qualifier, that sends a track too large for the
 * speaker's sound capsule. It writes a 3000-frame MP3 and registers it in the media store. It also
 * gives the Bluetooth adapter an address and the external storage a mounted state and free space,
 * then opens MainActivity, connects the speaker and waits for its capsule size limit. It then
 * chooses "send to speaker" on the first song through the songs list's popup, confirms, and waits
 * for the file send status to reach COMPLETE. Finally it checks that the file AppHost.speakerOpp
 * received fits the limit and is still a readable MP3.
 */
package com.lge.media.lgbluetoothremote2015.device.soundcapsule;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.support.v7.widget.PopupMenu;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.FileSendStatusInfo;
import com.lge.media.lgbluetoothremote2015.songs.SongsFragment;
import com.mpatric.mp3agic.Mp3File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko", shadows = AppHost.ShadowSpeakerDevice.class)
public class SoundCapsuleDialogTest {
	/**
	 * Assigned after MainActivity opens so tearDown can stop the Bluetooth process.
	 */
	private BTControllerService mService;

	@After
	public void tearDown() {
		mService.stopBtProcess();
	}

	@Test
	public void aTrackTooBigForTheCapsuleIsCroppedAndSentToTheSpeaker() throws Exception {
		AppHost.start();
		// Written into the app's files directory, then inserted into the media store below with
		// IS_MUSIC set to 1 and its path as DATA.
		File track = AppHost.writeMp3(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Aria.mp3"), 3000, null, null, 0);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, "Aria");
		values.put(MediaStore.Audio.Media.DATA, track.getPath());
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("A0:B1:C2:D3:E4:F5");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers block counts for the external storage directory, so a free-space query on that
		// path returns these figures.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		MainActivity activity = AppHost.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
		mService = AppHost.controllerService();
		AppHost.connectSpeaker(mService);
		final int maxSize = 1024 * 1024;
		// 1024 * 1024 is 1,048,576 bytes; the test waits until the connected speaker has reported
		// this as its capsule limit.
		AppHost.waitFor(() -> mService.getConnectedDeviceInfo().getSoundCapsuleTransferMaxSize() == maxSize);
		// The 3000-frame track must be larger than the limit for the send to need a crop.
		assertTrue(track.length() > maxSize);

		// In the songs list, "send to speaker" on the first track, and OK.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, SongsFragment.newInstance(), SongsFragment.TAG).commitNow();
		AppHost.waitFor(() -> activity.findViewById(R.id.list_item_overflow_menu) != null);
		View overflow = activity.findViewById(R.id.list_item_overflow_menu);
		// The first overflow view found belongs to list position 0, so the menu acts on that
		// track.
		assertEquals(0, overflow.getTag(R.id.TAG_MEDIA_LIST_POSITION));
		overflow.performClick();
		// The item a user taps in the popup that opened, handed to the popup's listener; the tap closes the popup.
		android.support.v4.app.Fragment songs = activity.getSupportFragmentManager().findFragmentByTag(SongsFragment.TAG);
		((PopupMenu.OnMenuItemClickListener) songs).onMenuItemClick(new RoboMenuItem(R.id.send_file_to_speaker));
		((PopupMenu) org.robolectric.util.ReflectionHelpers.getField(songs, "mPopupMenu")).dismiss();
		// The positive button of the latest dialog confirms the send.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AppHost.waitFor(() -> mService.getFileSendStatusInfo() != null
				&& mService.getFileSendStatusInfo().getStatus() == FileSendStatusInfo.Status.COMPLETE);
		// The sound capsule dialog is still attached under its tag after the transfer completes.
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("soundcapsule_dialog") != null);
		byte[] sent = AppHost.speakerOpp.getReceivedFiles().get("Aria.mp3");
		// Non-empty and at most 1,048,576 bytes: the speaker received a cropped file, not the full
		// track.
		assertTrue(sent.length > 0 && sent.length <= maxSize);
		File received = new File(activity.getCacheDir(), "received.mp3");
		Files.write(received.toPath(), sent);
		// The bytes go to a cache file only so Mp3File can parse them; a sample rate of 44100
		// shows the frames came through the crop readable.
		assertEquals(44100, new Mp3File(received).getSampleRate());
	}
}
