/*
 * This Robolectric test drives the DJ mode screen. It sends a function change, waits for it in
 * ConnectedDeviceInfo, and opens SubActivity on drawer item 52 so it hosts DjModeFragment. After
 * main control and the tempo arrive, it clicks the effect buttons and preset texts and checks that
 * selection and the level seek bar follow the speaker's replies. Last, it opens the navigation
 * drawer and checks the toolbar menu.
 */
package com.lge.media.lgbluetoothremote2015.device.djmode;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.SeekBar;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class DjModeFragmentTest {

	@Test
	public void effectAndProModeButtonsFollowTheSpeaker() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		final ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
		// The speaker has DJ mode on AUX: the drawer's AUX item, then its DJ item.
		service.SendMessage(0, 1, 80);
		// Only the function type is awaited here; this screen needs no disk or storage state.
		AppHost.waitFor(() -> info.getCurrentFunctionMajorType() == 80);
		SubActivity activity = AppHost.open(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
				.putExtra(MediaActivity.NAVIGATION_DRAWER_ITEM_TYPE, 52)).get();
		View screen = activity.getSupportFragmentManager().findFragmentByTag(DjModeFragment.TAG).getView();
		// Not yet the main app: the screen asks for main control, then for the tempo.
		AppHost.waitFor(() -> info.isMainApp() && info.getLeftTempo() == 100);
		View flanger = screen.findViewById(R.id.dj_mode_bt_flanger);
		View chorus = screen.findViewById(R.id.dj_mode_bt_chorus);
		SeekBar level = (SeekBar) screen.findViewById(R.id.dj_mode_seekbar);
		// Before any effect is chosen, no effect button is selected and the level bar is off; the
		// steps below show the bar is enabled only while an effect is active.
		assertFalse(flanger.isSelected());
		assertFalse(level.isEnabled());

		flanger.performClick();
		// Selection is awaited rather than asserted right after the click, since it is set once
		// the speaker's reply comes back.
		AppHost.waitFor(flanger::isSelected);
		assertTrue(level.isEnabled());
		chorus.performClick();
		AppHost.waitFor(chorus::isSelected);
		// Effects are exclusive: selecting chorus clears flanger.
		assertFalse(flanger.isSelected());
		// The active effect again turns effects off.
		chorus.performClick();
		AppHost.waitFor(() -> !chorus.isSelected());
		// Once effects are off, the recorded effect mode reads 255 and the level bar is disabled
		// again.
		assertEquals(255, info.getDjEffectMode());
		assertFalse(level.isEnabled());

		final View club = screen.findViewById(R.id.dj_mode_text_club);
		final View football = screen.findViewById(R.id.dj_mode_text_football);
		// Club starts selected with no click; selecting football clears it, so these texts are
		// exclusive too.
		assertTrue(club.isSelected());
		football.performClick();
		AppHost.waitFor(football::isSelected);
		assertFalse(club.isSelected());

		// The open drawer's own actions leave user EQ out, though the speaker has it.
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(activity.findViewById(R.id.navigation_drawer), false);
		// Idling the main looper runs the drawer's posted open work and menu update before the
		// menu is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.user_eq_menu_item).isVisible());
		service.stopBtProcess();
	}
}
