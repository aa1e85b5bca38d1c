/*
 * Tests the full-screen alarm editor, hosted through SoundBarSettingFragmentTest's `host` helper,
 * on a connected simulated speaker. Starting from an AlarmInfo at 6:59, the test steps the time
 * with the buttons, picks a sound source and saves. It then checks what the speaker stored and
 * that the hosting activity is finishing.
 */
package com.lge.media.lgbluetoothremote2015.settings.alarmnsleep;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.SubActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class AlarmSettingFragmentTest {

	@Test
	public void setsTheTimeAndSoundAndTheSpeakerStoresThem() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		final ConnectedDeviceInfo info = service.getConnectedDeviceInfo();
		AppHost.waitFor(() -> info.isSupportAlarmMusicType(10));
		SubActivity activity = com.lge.media.lgbluetoothremote2015.settings.soundbar.SoundBarSettingFragmentTest
				.host(AlarmSettingFragment.newInstance(new AlarmInfo(6, 59, 12, false, 0x81)));
		View screen = activity.findViewById(R.id.container);
		TextView sound = (TextView) screen.findViewById(R.id.music_text);
		assertEquals(activity.getString(R.string.navigation_tuner), sound.getText().toString());

		// 6:59 AM one minute on is 7:00; one hour on, 8:00.
		// The buttons take one tap per main-thread pass.
		screen.findViewById(R.id.btn_minute_after).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.btn_hour_after).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The hour is shown without a leading zero, the minute padded to two digits.
		assertEquals("8", ((TextView) screen.findViewById(R.id.txt_selected_hour)).getText().toString());
		assertEquals("00", ((TextView) screen.findViewById(R.id.txt_selected_minute)).getText().toString());

		screen.findViewById(R.id.sound_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView sources = (ListView) ((AlarmSoundDialog) activity.getSupportFragmentManager()
				.findFragmentByTag("alarm_sound_dialog")).getDialog().findViewById(android.R.id.list);
		sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.navigation_aux), sound.getText().toString());

		// button2 saves. The wait is on hour 8 because an earlier alarm, or none, may be stored
		// until the speaker answers.
		screen.findViewById(android.R.id.button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.waitFor(() -> info.getAlarmInfo() != null && info.getAlarmInfo().mHour == 8);
		assertEquals(0, info.getAlarmInfo().mMin);
		assertEquals(0x50, info.getAlarmInfo().mAlarmMusicType);
		assertEquals(12, info.getAlarmInfo().mVolume);
		assertTrue(info.getAlarmInfo().isAlarmOn);
		// Saving also finishes the hosting activity.
		assertTrue(activity.isFinishing());
	}
}
