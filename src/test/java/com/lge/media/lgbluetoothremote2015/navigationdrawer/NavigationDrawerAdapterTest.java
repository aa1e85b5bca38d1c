package com.lge.media.lgbluetoothremote2015.navigationdrawer;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class NavigationDrawerAdapterTest {

	@Test
	public void powerButtonTurnsTheSpeakerOffAndEndsTheLink() throws Exception {
		AppHost.start();
		final BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		MainActivity activity = AppHost.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
		ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		View power = drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.navigation_drawer_device_poweroff);
		// The speaker announces power off, so its button is on.
		assertTrue(power.isEnabled());

		power.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> AppHost.speaker.isPoweredOff() && service.getConnectedDeviceInfo() == null);
	}
}
