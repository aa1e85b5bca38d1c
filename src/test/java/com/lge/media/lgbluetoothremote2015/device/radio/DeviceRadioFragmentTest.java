/*
 * One Robolectric test of the FM radio screen against the shadowed speaker. It sends a function
 * change through the service and opens SubActivity with a drawer item type whose screen holds
 * DeviceRadioFragment. It waits until the app is main controller and pager page 0 shows the tuned
 * frequency. It then stores a preset, steps the tuner up with a touch, recalls the preset and
 * clears all presets through a confirmation dialog. Every step waits on ConnectedDeviceInfo or the
 * view text, because changes reach the screen only after the speaker answers.
 */
package com.lge.media.lgbluetoothremote2015.device.radio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class DeviceRadioFragmentTest {

	/**
	 * Sends a down and an up event at the same point, 50 ms apart, instead of calling
	 * performClick, so a handler that acts on touch events sees a full tap.
	 */
	private static void touch(View button) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void tuningAndPresetsFollowTheSpeaker() throws Exception {
		AppHost.start();
		final BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		final ConnectedDeviceInfo info = service.getConnectedDeviceInfo();

		// As the drawer's FM item does: the function change, and the radio screen.
		service.SendMessage(0, 1, -127);
		// The device info keeps the frequency as text with its unit; the screen shows it without
		// the unit.
		AppHost.waitFor(() -> "98.1 MHz".equals(info.getTunerFrequency()));
		SubActivity activity = AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
				.putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 10)).get();
		View screen = activity.getSupportFragmentManager().findFragmentByTag(DeviceRadioFragment.TAG).getView();
		// Not yet the main app: the screen asks for main control, then for the (empty) preset list.
		final View pager = screen.findViewById(R.id.pager);
		// Page 0 is found by its view tag, and the lookups are repeated inside the lambda because
		// the page may not exist yet.
		AppHost.waitFor(() -> info.isMainApp() && pager.findViewWithTag(0) != null
				&& "98.1".equals(((TextView) pager.findViewWithTag(0).findViewById(R.id.radio_frequency_text)).getText().toString().trim()));
		View page = pager.findViewWithTag(0);
		final TextView frequency = (TextView) page.findViewById(R.id.radio_frequency_text);
		final ListView presets = (ListView) screen.findViewById(android.R.id.list);
		assertEquals(0, presets.getAdapter().getCount());

		// Storing saves the current 98.1 MHz as channel 1; the row text and the count label follow
		// from that one preset.
		page.findViewById(R.id.radio_store_preset_button).performClick();
		AppHost.waitFor(() -> presets.getAdapter().getCount() == 1);
		assertEquals("Ch 1. " + activity.getString(R.string.fm_radio) + " 98.1 MHz",
				((TextView) presets.getAdapter().getView(0, null, presets).findViewById(R.id.device_preset_name)).getText().toString());
		assertEquals("1 preset", ((TextView) screen.findViewById(R.id.radio_total_preset_text)).getText().toString());

		// A tap on next tunes one step (100 kHz) up.
		touch(page.findViewById(R.id.radio_next_button));
		AppHost.waitFor(() -> "98.2".equals(frequency.getText().toString().trim()));
		// After tuning away, the current frequency matches no preset, so the preset number reads
		// -1.
		assertEquals(-1, info.getTunerPreset());

		// Picking the preset recalls its frequency, which is then marked as stored.
		presets.performItemClick(presets.getAdapter().getView(0, null, presets), 0, 0);
		AppHost.waitFor(() -> "98.1".equals(frequency.getText().toString().trim()));
		// Preset numbers start at 1 here, matching the "Ch 1." row label.
		assertEquals(1, info.getTunerPreset());
		assertTrue(page.findViewById(R.id.radio_store_preset_button).isSelected());

		// Clearing asks for confirmation first; only the dialog's positive button carries it out.
		screen.findViewById(R.id.radio_preset_clear_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> presets.getAdapter().getCount() == 0);
		// With no presets, the count label is hidden rather than set to zero.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.radio_total_preset_text).getVisibility());
		service.stopBtProcess();
	}
}
