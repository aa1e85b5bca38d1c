/*
 * Tests the alarm dialog on the settings screen with a connected simulated speaker. `setUp` waits
 * for alarm support, opens home and then the settings screen, and keeps the settings view.
 * `openDialog` clicks the alarm row and idles so the dialog fragment is committed before it is
 * looked up by tag. `alarmRow` reads the row text that most tests wait on. The tests cover the
 * time and sound the dialog sends, editing an existing alarm, the row's switch, and an alarm the
 * speaker reports itself.
 */
package com.lge.media.lgbluetoothremote2015.settings.alarmnsleep;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.settings.SettingFragment;
import com.lge.media.lgbluetoothremote2015.settings.SettingsRootActivity;

import net.simonvt.timepicker.TimePicker;

import org.junit.After;
import org.junit.Before;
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
public class AlarmSettingDialogTest {
	private BTControllerService mService;
	private SettingsRootActivity mActivity;
	private View mSettings;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		mService = AppHost.controllerService();
		AppHost.connectSpeaker(mService);
		// The screen is opened only after the speaker reports alarm support, so the alarm row is
		// built with that capability known.
		AppHost.waitFor(() -> mService.getConnectedDeviceInfo().isSupportAlarm());
		AppHost.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		mActivity = AppHost.open(SettingsRootActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingsRootActivity.class)).get();
		mSettings = mActivity.getSupportFragmentManager().findFragmentByTag(SettingFragment.TAG).getView();
	}

	@After
	public void tearDown() {
		mService.stopBtProcess();
	}

	/**
	 * Without the idle, the show transaction is still pending and the tag lookup would return
	 * null.
	 */
	private AlertDialog openDialog() {
		mSettings.findViewById(R.id.setting_alarm_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ((AlarmSettingDialog) mActivity.getSupportFragmentManager()
				.findFragmentByTag(AlarmSettingDialog.TAG_ALARM_DIALOG)).getDialog();
	}

	private String alarmRow() {
		return ((TextView) mSettings.findViewById(R.id.setting_alarm_content)).getText().toString();
	}

	@Test
	public void alarmSetInTheDialogReachesTheSpeakerAndTheRowShowsIt() throws Exception {
		final ConnectedDeviceInfo info = mService.getConnectedDeviceInfo();
		// No alarm yet: its switch can't be used.
		assertFalse(mSettings.findViewById(R.id.setting_alarm_toggle).isEnabled());

		AlertDialog dialog = openDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.time_picker);
		picker.setCurrentHour(15);
		picker.setCurrentMinute(7);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// 15:07 is shown on a 12-hour clock with a two-digit hour: 15 − 12 = 3, giving the pm
		// string followed by " 03:07".
		AppHost.waitFor(() -> (mActivity.getString(R.string.pm) + " 03:07").equals(alarmRow()));
		AlarmInfo alarm = info.getAlarmInfo();
		assertEquals(15, alarm.mHour);
		assertEquals(7, alarm.mMin);
		assertTrue(alarm.isAlarmOn);
		// With no source chosen the tuner is the alarm's sound.
		assertEquals(0x81, alarm.mAlarmMusicType);
		// The switch becomes usable once an alarm exists.
		assertTrue(mSettings.findViewById(R.id.setting_alarm_toggle).isEnabled());
	}

	@Test
	public void setAlarmOpensForEditingAndItsSwitchTurnsItOff() throws Exception {
		final ConnectedDeviceInfo info = mService.getConnectedDeviceInfo();
		AlertDialog dialog = openDialog();
		((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentHour(0);
		((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentMinute(30);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Midnight stays hour 0.
		AppHost.waitFor(() -> (mActivity.getString(R.string.am) + " 00:30").equals(alarmRow()));

		// Opened again, the dialog edits the speaker's alarm.
		dialog = openDialog();
		// Reopened, the picker is expected to show the speaker's stored 0:30 rather than a default
		// time.
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.time_picker);
		assertEquals(0, (int) picker.getCurrentHour());
		assertEquals(30, (int) picker.getCurrentMinute());
		// Closes the dialog with the negative button, then idles so the dismissal runs before the
		// switch is clicked.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The speaker's answer replaces the alarm the switch changed.
		final AlarmInfo before = info.getAlarmInfo();
		mSettings.findViewById(R.id.setting_alarm_toggle).performClick();
		AppHost.waitFor(() -> info.getAlarmInfo() != before && !info.getAlarmInfo().isAlarmOn);
		assertEquals(30, info.getAlarmInfo().mMin);
	}

	@Test
	public void soundPickedFromTheSpeakersSourcesGoesWithTheAlarm() throws Exception {
		final ConnectedDeviceInfo info = mService.getConnectedDeviceInfo();
		// Waits until the speaker reports support for music type 10 before opening the dialog.
		AppHost.waitFor(() -> info.isSupportAlarmMusicType(10));
		AlertDialog dialog = openDialog();
		TextView sound = (TextView) dialog.findViewById(R.id.music_text);
		assertEquals(mActivity.getString(R.string.navigation_tuner), sound.getText().toString());

		dialog.findViewById(R.id.sound_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView sources = (ListView) ((AlarmSoundDialog) mActivity.getSupportFragmentManager()
				.findFragmentByTag("alarm_sound_dialog")).getDialog().findViewById(android.R.id.list);
		// Three sources are listed, with AUX first; picking row 0 must relabel the dialog's sound
		// field at once.
		assertEquals(3, sources.getAdapter().getCount());
		assertEquals(mActivity.getString(R.string.navigation_aux), sources.getAdapter().getItem(0));
		sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mActivity.getString(R.string.navigation_aux), sound.getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> info.getAlarmInfo() != null);
		// After AUX is picked the stored music type must be 0x50, not the tuner's 0x81.
		assertEquals(0x50, info.getAlarmInfo().mAlarmMusicType);
	}

	@Test
	public void aDabAlarmOpensAsDabAndIsSavedAsDab() throws Exception {
		final ConnectedDeviceInfo info = mService.getConnectedDeviceInfo();
		// The speaker holds an alarm at 7:30 that wakes with DAB (131).
		mService.SendMessage(13, 12, 8, new byte[] { 1, 1, 7, 30, (byte) 131, 40, 10, 127 });
		AppHost.waitFor(() -> (mActivity.getString(R.string.am) + " 07:30").equals(alarmRow()));

		AlertDialog dialog = openDialog();
		assertEquals(mActivity.getString(R.string.navigation_dab), ((TextView) dialog.findViewById(R.id.music_text)).getText().toString());
		final AlarmInfo before = info.getAlarmInfo();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Saving without changes must keep 131, so the DAB choice is not replaced by the tuner
		// default.
		AppHost.waitFor(() -> info.getAlarmInfo() != before);
		assertEquals(131, info.getAlarmInfo().mAlarmMusicType);
	}
}
