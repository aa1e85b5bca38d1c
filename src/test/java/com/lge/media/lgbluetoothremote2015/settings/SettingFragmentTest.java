/*
 * Tests the settings list screen against a simulated speaker. `setUp` starts the host and keeps
 * the controller service and the shared preference file. `tearDown` stops the service's Bluetooth
 * processing after every test. `open` goes through MainActivity before SettingsRootActivity, and
 * `settings` returns the list fragment's view. The tests cover the sleep timer dialog round trip
 * to the speaker, the screen with no speaker connected, and which activity each row starts.
 */
package com.lge.media.lgbluetoothremote2015.settings;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.settings.alarmnsleep.TimerSettingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class SettingFragmentTest {
	/**
	 * Set in `setUp` and used by `tearDown`, so every test, even one that never connects, stops
	 * the same service.
	 */
	private BTControllerService mService;
	private SharedPreferences mPreferences;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		mService = AppHost.controllerService();
		mPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		mService.stopBtProcess();
	}

	/** From home, whose binding the settings screen finds, as the program opens it. */
	private SettingsRootActivity open() {
		AppHost.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		return AppHost.open(SettingsRootActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingsRootActivity.class)).get();
	}

	/**
	 * Finds the fragment by its tag. A missing fragment fails the test with a NullPointerException
	 * rather than an assertion.
	 */
	private static View settings(SettingsRootActivity activity) {
		return activity.getSupportFragmentManager().findFragmentByTag(SettingFragment.TAG).getView();
	}

	/**
	 * Waits until the connected device info reports sleep support, so the screen is opened only
	 * after the speaker's capabilities have arrived.
	 */
	private void connect() throws Exception {
		AppHost.connectSpeaker(mService);
		AppHost.waitFor(() -> mService.getConnectedDeviceInfo().isSupportSleep());
	}

	@Test
	public void sleepTimerPickedFromTheListGoesToTheSpeakerAndShowsItsAnswer() throws Exception {
		connect();
		final SettingsRootActivity activity = open();
		View view = settings(activity);
		assertEquals(View.VISIBLE, view.findViewById(R.id.setting_header_speaker_layout).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.setting_sleep_layout).getVisibility());
		view.findViewById(R.id.setting_sleep_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		TimerSettingDialog dialog = (TimerSettingDialog) activity.getSupportFragmentManager()
				.findFragmentByTag(TimerSettingDialog.TAG_TIMER_SETTING_DIALOG);
		ListView list = (ListView) dialog.getDialog().findViewById(android.R.id.list);
		// One list row per entry of the timer array resource.
		assertEquals(activity.getResources().getStringArray(R.array.timer_array).length, list.getAdapter().getCount());
		// 150 minutes: more than a signed byte holds.
		list.performItemClick(list.getAdapter().getView(11, null, list), 11, 11);

		final TextView sleep = (TextView) view.findViewById(R.id.setting_sleep_content);
		// The wait ends only when the row's text equals sleep_min formatted with 150. After that,
		// the device info must also hold 150.
		AppHost.waitFor(() -> activity.getString(R.string.sleep_min, 150).equals(sleep.getText().toString()));
		assertEquals(150, mService.getConnectedDeviceInfo().getSleepTime());

		// Off stops the timer, and the row says so.
		view.findViewById(R.id.setting_sleep_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialog = (TimerSettingDialog) activity.getSupportFragmentManager()
				.findFragmentByTag(TimerSettingDialog.TAG_TIMER_SETTING_DIALOG);
		list = (ListView) dialog.getDialog().findViewById(android.R.id.list);
		// Row 0 is the off choice. The row must then read the "off" string and the speaker's sleep
		// time must be 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppHost.waitFor(() -> activity.getString(R.string.off).equals(sleep.getText().toString()));
		assertEquals(0, mService.getConnectedDeviceInfo().getSleepTime());
	}

	@Test
	public void switchesWithoutASpeakerAreStoredAndTheLockScreenStaysOn() {
		// False is stored first, so the later assertTrue shows that the screen wrote true back.
		mPreferences.edit().putBoolean(SettingFragment.KEY_LOCK_SCREEN_ON_OFF, false).commit();
		// Declares Bluetooth LE support on the shadow package manager before the screen is built.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		View view = settings(open());

		// From Lollipop on the lock screen controls are the system's: the row is hidden and the
		// setting is kept on.
		assertEquals(View.GONE, view.findViewById(R.id.setting_lock_screen_layout).getVisibility());
		assertTrue(mPreferences.getBoolean(SettingFragment.KEY_LOCK_SCREEN_ON_OFF, false));
		// With no speaker connected, each of these speaker rows is expected to be gone.
		for (int row : new int[] { R.id.setting_header_speaker_layout, R.id.setting_beep_sound_layout,
				R.id.setting_alarm_layout, R.id.setting_sleep_layout, R.id.setting_firmware_version_layout,
				R.id.setting_multi_paring_layout })
			assertEquals(View.GONE, view.findViewById(row).getVisibility());

		// The guide switch turns every tutorial off; the gesture switch flips its own key.
		view.findViewById(R.id.setting_user_guide_toggle).performClick();
		assertFalse(mPreferences.getBoolean(SettingFragment.KEY_HOME_TUTORIAL_ON_OFF, true));
		assertFalse(mPreferences.getBoolean(SettingFragment.KEY_DJ_TUTORIAL_ON_OFF, true));
		assertFalse(mPreferences.getBoolean(SettingFragment.KEY_DJ_MIX_TUTORIAL_ON_OFF, true));
		// Two clicks in a row: the first stores true, the second false.
		view.findViewById(R.id.setting_auto_music_play_gesture_toggle).performClick();
		assertTrue(mPreferences.getBoolean(SettingFragment.KEY_SHAKE_PHONE_ENABLED, false));
		view.findViewById(R.id.setting_auto_music_play_gesture_toggle).performClick();
		assertFalse(mPreferences.getBoolean(SettingFragment.KEY_SHAKE_PHONE_ENABLED, true));
	}

	@Test
	public void rowsOpenTheirPagesAndAutoMusicPlayAsksForBluetoothFirst() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		SettingsRootActivity activity = open();
		ShadowActivity shadow = shadowOf(activity);
		View view = settings(activity);
		// Pairs of row id and the TYPE extra its click must carry.
		// `getNextStartedActivityForResult` consumes each started intent, so every round sees only
		// its own click.
		int[][] rows = { { R.id.setting_help_layout, SettingFragment.SETTING_TYPE_HELP },
				{ R.id.setting_open_source_layout, SettingFragment.SETTING_TYPE_OPEN_SOURCE_LICENSE },
				{ R.id.setting_account_management_layout, SettingFragment.SETTING_TYPE_ACCOUNT_MANAGEMENT },
				{ R.id.setting_auto_music_play_layout, SettingFragment.SETTING_TYPE_AUTO_MUSIC_PLAY } };
		for (int[] row : rows) {
			view.findViewById(row[0]).performClick();
			ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
			assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
			assertEquals(row[1], started.intent.getIntExtra(SettingFragment.TYPE, -1));
		}
		// Auto music play off: the distance row does nothing.
		assertFalse(view.findViewById(R.id.setting_auto_music_play_distance_content_layout).isClickable());

		// With the adapter disabled, the same row must start an enable-Bluetooth request. The null
		// check after it shows that no SettingActivity was started as well.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		view.findViewById(R.id.setting_auto_music_play_layout).performClick();
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started.intent.getAction());
		assertNull(shadow.getNextStartedActivityForResult());
	}
}
