/*
 * Exercises the sound bar settings against a speaker simulated by AppHost's ShadowSpeakerDevice
 * and the app's BTControllerService. Each test starts the host and then works one screen. These
 * are the settings fragment hosted in a SubActivity, the smart diagnosis list with its sub
 * screens, and the surround setting screen. The speaker answers on its own thread, so results are
 * polled with AppHost.waitFor until the ConnectedDeviceInfo held by the service and the visible
 * views both agree. tearDown stops the service's Bluetooth processing so no speaker work runs into
 * the next test.
 */
package com.lge.media.lgbluetoothremote2015.settings.soundbar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.SubActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo;
import com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.SmartDiagnosisActivity;
import com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.SmartDiagnosisSubActivity;
import com.lge.media.lgbluetoothremote2015.settings.surroundsetting.SurroundSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class SoundBarSettingFragmentTest {
	/**
	 * Fetched in setUp after AppHost.start, shared by the test body, and stopped in tearDown.
	 */
	private BTControllerService mService;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		mService = AppHost.controllerService();
	}

	@After
	public void tearDown() {
		mService.stopBtProcess();
	}

	/** The app's own SubActivity holds the screen, as a later version would open it. */
	public static SubActivity host(Fragment fragment) {
		// Opens an empty SubActivity first, then puts the fragment into its container.
		SubActivity activity = AppHost.open(SubActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)).get();
		// commitNow attaches the fragment at once, so its view exists when host returns. The idle
		// after it runs whatever the fragment posted while attaching.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * The cast fails if the id does not name a TextView, and the call fails if the id is not in
	 * the screen.
	 */
	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheSpeakersValuesAndItsAnswersToChanges() throws Exception {
		AppHost.connectSpeaker(mService);
		// Held so the assertions can prove the speaker-side state changed, not only the text on
		// screen.
		final ConnectedDeviceInfo info = mService.getConnectedDeviceInfo();
		final SubActivity activity = host(SoundBarSettingFragment.newInstance());
		final View screen = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();

		// Each value comes in a reply of its own, in whatever order the speaker's thread and the looper give.
		AppHost.waitFor(() -> screen.findViewById(R.id.setting_night_layout).getVisibility() == View.VISIBLE
				&& activity.getString(R.string.db_num, 0).equals(text(screen, R.id.setting_center_level_content))
				&& activity.getString(R.string.ms_num, 0).equals(text(screen, R.id.setting_avsync_content))
				&& activity.getString(R.string.surround_content_on).equals(text(screen, R.id.setting_surround_setting_content))
				&& ((ToggleButton) screen.findViewById(R.id.setting_tvremoconuse_toggle)).isChecked());

		// DRC on: the speaker stores it and says so.
		screen.findViewById(R.id.setting_drc_layout).performClick();
		// Both the stored flag and the toggle must flip; if only one does, the poll keeps waiting.
		AppHost.waitFor(() -> info.isDrcOn() && ((ToggleButton) screen.findViewById(R.id.setting_drc_toggle)).isChecked());

		// The center level, set in its dialog, comes back from the speaker to the row.
		screen.findViewById(R.id.setting_center_level_layout).performClick();
		// The click shows the level dialog through a posted transaction, so the looper is idled
		// before the fragment is looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		// The seek bar progress is the level plus 6 here. Progress 9 is expected to come back as a
		// 3 dB label and a center level of 3.
		AlertDialog dialog = (AlertDialog) ((SpeakerLevelDialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("speaker_level_dialog")).getDialog();
		((SeekBar) dialog.findViewById(R.id.level_seekbar)).setProgress(6 + 3);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The label changes only when the speaker's reply arrives, so it is polled rather than
		// read once.
		AppHost.waitFor(() -> activity.getString(R.string.db_num, 3).equals(text(screen, R.id.setting_center_level_content)));
		assertEquals(3, info.getCenterLevel());
	}

	@Test
	public void smartDiagnosisRunsTheConnectivityAndSoundChecks() throws Exception {
		AppHost.connectSpeaker(mService);
		final ConnectedDeviceInfo info = mService.getConnectedDeviceInfo();
		// These messages go straight to the service before any diagnosis screen exists, so the
		// sound check later finds DRC already changed.
		mService.SendMessage(13, 24);
		mService.SendMessage(13, 9, 1); // DRC on, which the sound check lists
		// Waits for the speaker's reply to set the flag before any screen reads it.
		AppHost.waitFor(info::isDrcOn);

		AppHost.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		ActivityController<SmartDiagnosisActivity> diagnosis = AppHost.open(SmartDiagnosisActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SmartDiagnosisActivity.class));
		SmartDiagnosisActivity activity = diagnosis.get();
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
		// Two checks are listed: connectivity at position 0 and sound at position 1, matching the
		// sub type extras 0 and 1 asserted below.
		assertEquals(2, list.getAdapter().getItemCount());

		// The connectivity check: the phone is connected over Bluetooth.
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		// Robolectric records the started intent without launching it, so the test takes it and
		// opens the sub screen itself.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(0, started.getIntExtra("smart_diagnosis_sub_type", -1));
		// The list is paused and stopped as if the sub screen covered it; restart and resume later
		// mirror coming back.
		diagnosis.pause().stop();
		ActivityController<SmartDiagnosisSubActivity> check = AppHost.open(SmartDiagnosisSubActivity.class, started);
		final View connectivity = check.get().findViewById(R.id.container);
		AppHost.waitFor(() -> info.isDiagnosisConnected()
				&& activity.getString(R.string.navigation_bluetooth).equals(text(connectivity, R.id.txt_function_name))
				&& activity.getString(R.string.state_bluetooth_connected, AppHost.SPEAKER_NAME)
						.equals(text(connectivity, R.id.txt_function_state)));

		// The speaker turns to FM: the check asks again and shows the tuner's answer.
		mService.SendMessage(0, 1, 0x81);
		// After the function-change message, the name must read FM and the state must carry the
		// tuner's frequency text.
		AppHost.waitFor(() -> activity.getString(R.string.navigation_fm).equals(text(connectivity, R.id.txt_function_name))
				&& activity.getString(R.string.state_source_connected, "98.10 MHz").equals(text(connectivity, R.id.txt_function_state)));

		// Back returns to the list, which binds the services again.
		check.get().onBackPressed();
		// Back only marks the screen finishing, so its lifecycle is then ended by hand.
		assertTrue(check.get().isFinishing());
		check.pause().stop().destroy();
		diagnosis.restart().resume();
		// The service reference is set again asynchronously after the list resumes, so it is
		// polled before the next click needs it.
		AppHost.waitFor(() -> MediaActivity.getBtControllerService() != null);

		// The sound check lists the changed setting first; OK runs it, and its result opens.
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		// Idling shows the dialog the click opened; it is then taken as the latest AlertDialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		RecyclerView changed = (RecyclerView) dialog.findViewById(R.id.initial_list);
		// Exactly one changed setting is listed, the DRC change sent at the start of the test.
		assertEquals(1, changed.getAdapter().getItemCount());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The result screen starts only after the speaker reports the check done, so the state and
		// the started intent are polled together.
		AppHost.waitFor(() -> info.getSoundCheckState() == 2 && shadowOf(activity).peekNextStartedActivity() != null);
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, started.getIntExtra("smart_diagnosis_sub_type", -1));
		View soundCheck = AppHost.open(SmartDiagnosisSubActivity.class, started).get().findViewById(R.id.container);
		// The default layout shows, the error text stays hidden and the woofer line shows.
		assertEquals(View.VISIBLE, soundCheck.findViewById(R.id.layout_default).getVisibility());
		assertEquals(View.GONE, soundCheck.findViewById(R.id.txt_sound_check_error).getVisibility());
		assertEquals(View.VISIBLE, soundCheck.findViewById(R.id.txt_woofer_check).getVisibility());

		// Up leaves the list for the screen that opened it.
		activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void surroundScreenSendsAChange() throws Exception {
		AppHost.connectSpeaker(mService);
		final ConnectedDeviceInfo info = mService.getConnectedDeviceInfo();
		AppHost.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		final SurroundSettingActivity activity = AppHost.open(SurroundSettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SurroundSettingActivity.class)).get();
		// The screen first shows the speaker's current value, on, both in the stored info and in
		// the text.
		AppHost.waitFor(() -> info.isSurroundOn()
				&& activity.getString(R.string.surround_content_on).equals(text(activity.findViewById(R.id.container), R.id.surround_content)));

		// One click toggles surround; the text changes only after the speaker answers, so it is
		// polled.
		activity.findViewById(R.id.surround_layout).performClick();
		AppHost.waitFor(() -> activity.getString(R.string.surround_content_off)
				.equals(text(activity.findViewById(R.id.container), R.id.surround_content)));
		// Read after the text changed, so the stored flag must have turned off by then too.
		assertTrue(!info.isSurroundOn());

		// One Back closes the screen.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withNoSpeakerTheScreenClosesItsHost() {
		// No speaker is connected in this test. Hosting the fragment must finish the SubActivity,
		// and the idle inside host gives that step time to run.
		SubActivity activity = host(SoundBarSettingFragment.newInstance());
		assertTrue(activity.isFinishing());
	}
}
