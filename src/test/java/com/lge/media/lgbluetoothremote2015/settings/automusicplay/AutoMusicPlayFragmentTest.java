/*
 * Tests the auto-music-play page of SettingActivity. `setUp` resets playback state, starts the
 * host and registers a local receiver for the seamless start and stop actions. The receiver
 * appends each action it gets to `mBroadcasts` in arrival order. The test checks the default off
 * state, that the on and off rows store the preference and swap the radio buttons, and that the
 * broadcasts arrive as start then stop. It also checks that the info menu opens the help activity
 * and its fragment.
 */
package com.lge.media.lgbluetoothremote2015.settings.automusicplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RadioButton;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.settings.SettingActivity;
import com.lge.media.lgbluetoothremote2015.settings.SettingFragment;
import com.lge.media.lgbluetoothremote2015.settings.automusicplay.help.AutoMusicPlayHelpActivity;
import com.lge.media.lgbluetoothremote2015.settings.automusicplay.help.AutoMusicPlayHelpFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoMusicPlayFragmentTest {
	/**
	 * Filled by the receiver in delivery order, so the test can check both which actions arrived
	 * and their sequence.
	 */
	private final List<String> mBroadcasts = new ArrayList<String>();
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mBroadcasts.add(intent.getAction());
		}
	};

	@Before
	public void setUp() throws Exception {
		AppHost.resetPlayback();
		AppHost.start();
		// Only these two actions are recorded; any other broadcast is ignored.
		IntentFilter filter = new IntentFilter("com.lge.media.musicflow.seamless.start");
		filter.addAction("com.lge.media.musicflow.seamless.stop");
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(mReceiver, filter);
	}

	@After
	public void tearDown() throws Exception {
		// Resets playback again so the state these clicks leave behind does not reach later tests.
		AppHost.resetPlayback();
	}

	@Test
	public void onAndOffAreStoredAndToldToPlaybackAndInfoOpensTheHelp() {
		SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
				.putExtra(SettingFragment.TYPE, SettingFragment.SETTING_TYPE_AUTO_MUSIC_PLAY);
		SettingActivity activity = AppHost.open(SettingActivity.class, intent).get();
		View view = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		RadioButton on = (RadioButton) view.findViewById(R.id.automusicplay_on_radio_button);
		RadioButton off = (RadioButton) view.findViewById(R.id.automusicplay_off_radio_button);
		// With nothing stored, the page starts on "off".
		assertTrue(off.isChecked() && !on.isChecked());

		view.findViewById(R.id.automusicplay_on_layout).performClick();
		// The preference is written during the click itself, so it can be checked without idling.
		assertTrue(preferences.getBoolean(AutoMusicPlayFragment.KEY_SEAMLESS_PLAY_ENABLED, false));
		assertTrue(on.isChecked() && !off.isChecked());
		view.findViewById(R.id.automusicplay_off_layout).performClick();
		assertFalse(preferences.getBoolean(AutoMusicPlayFragment.KEY_SEAMLESS_PLAY_ENABLED, true));
		// LocalBroadcastManager delivers through a handler on the main looper, so the list stays
		// empty until the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("com.lge.media.musicflow.seamless.start", "com.lge.media.musicflow.seamless.stop"), mBroadcasts);

		// clickMenuItem returns true only when the activity handled the item.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_info));
		ShadowActivity.IntentForResult help = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AutoMusicPlayHelpActivity.class.getName(), help.intent.getComponent().getClassName());
		// Robolectric records started activities without launching them, so the help screen is
		// built by hand from the recorded intent.
		AutoMusicPlayHelpActivity helpActivity = Robolectric.buildActivity(AutoMusicPlayHelpActivity.class, help.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(helpActivity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AutoMusicPlayHelpFragment);
	}
}
