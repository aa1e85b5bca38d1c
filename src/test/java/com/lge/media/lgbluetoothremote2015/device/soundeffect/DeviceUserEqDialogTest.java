/*
 * Robolectric tests of the tone control dialog, opened from the sound effect screen's menu.
 * dragBass opens the dialog, lets its delayed layout pass run, and drives the bass seek bar
 * through the dialog's own start, change and stop callbacks. The tests then read the bass value
 * that ConnectedDeviceInfo records at index 0. One test checks the label, that Cancel sets the
 * speaker back to 0, that OK keeps -2 and that reopening shows that level. The other checks that
 * the dialog and the level survive an activity recreate.
 */
package com.lge.media.lgbluetoothremote2015.device.soundeffect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.SubActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class DeviceUserEqDialogTest {

	/** Opens tone control from the sound effect screen's menu and drags its bass slider to the level, as a finger does. */
	private static DeviceUserEqDialog dragBass(SubActivity activity, int level) {
		// The menu item is clicked through the activity's shadow; the dialog is then found under
		// the "usereq_dialog" tag.
		shadowOf(activity).clickMenuItem(R.id.user_eq_menu_item);
		// The dialog lays itself out again 100 ms after it opens, well before a finger gets to it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		DeviceUserEqDialog dialog = (DeviceUserEqDialog) activity.getSupportFragmentManager().findFragmentByTag("usereq_dialog");
		SeekBar bass = (SeekBar) dialog.getDialog().findViewById(R.id.usereq_2nd_band_seekbar);
		// The callbacks are called directly, in the order a drag produces them; setProgress from
		// code reports fromUser as false, so onProgressChanged is called again with true.
		dialog.onStartTrackingTouch(bass);
		// The seek bar is offset by 5 from the level: level 3 is progress 8, and level -2 is
		// progress 3.
		bass.setProgress(level + 5);
		dialog.onProgressChanged(bass, level + 5, true);
		dialog.onStopTrackingTouch(bass);
		return dialog;
	}

	private static String bassLabel(DeviceUserEqDialog dialog) {
		return ((TextView) dialog.getDialog().findViewById(R.id.usereq_2nd_band_value)).getText().toString();
	}

	@Test
	public void toneControlSendsTheLevelAndCancelRestoresTheSpeaker() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		final ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
		SubActivity activity = AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
				.putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 50)).get();

		DeviceUserEqDialog dialog = dragBass(activity, 3);
		// Positive levels are labelled with a plus sign.
		assertEquals("+3", bassLabel(dialog));
		AppHost.waitFor(() -> info.getCurUserEqYear15Value(0) == 3);
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancel takes the speaker itself back to its level from before the dialog, 0 here, not
		// just the screen.
		AppHost.waitFor(() -> info.getCurUserEqYear15Value(0) == 0);

		dialog = dragBass(activity, -2);
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> info.getCurUserEqYear15Value(0) == -2);
		// Sleeping 600 ms in real time and then idling lets delayed work run; the level must still
		// be -2 afterwards, so nothing sent later undoes the OK.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-2, info.getCurUserEqYear15Value(0));

		// Opened again, the slider shows the level the speaker reported.
		shadowOf(activity).clickMenuItem(R.id.user_eq_menu_item);
		shadowOf(Looper.getMainLooper()).idle();
		dialog = (DeviceUserEqDialog) activity.getSupportFragmentManager().findFragmentByTag("usereq_dialog");
		assertEquals("-2", bassLabel(dialog));
		// Progress 3 is level -2 plus the offset of 5.
		assertEquals(3, ((SeekBar) dialog.getDialog().findViewById(R.id.usereq_2nd_band_seekbar)).getProgress());
		service.stopBtProcess();
	}

	@Test
	public void aRotationKeepsTheDialogAndTheChangedLevel() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		final ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
		ActivityController<SubActivity> controller = AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
				.putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 50));

		dragBass(controller.get(), 3);
		AppHost.waitFor(() -> info.getCurUserEqYear15Value(0) == 3);
		// recreate destroys and rebuilds the activity, as a rotation does; the sleep and idle
		// after it let the restored dialog and any delayed work settle.
		controller.recreate();
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();

		DeviceUserEqDialog dialog = (DeviceUserEqDialog) controller.get().getSupportFragmentManager().findFragmentByTag("usereq_dialog");
		assertTrue(dialog.getDialog().isShowing());
		// Rebuilding the activity sends nothing that resets the speaker: the level stays at 3.
		assertEquals(3, info.getCurUserEqYear15Value(0));
		service.stopBtProcess();
	}
}
