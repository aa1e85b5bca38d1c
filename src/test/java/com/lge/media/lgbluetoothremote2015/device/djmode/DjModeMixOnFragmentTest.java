package com.lge.media.lgbluetoothremote2015.device.djmode;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class DjModeMixOnFragmentTest {

	@Test
	public void mixScreenFollowsTheSpeakersCrossfadeAndClosesWhenItsMixGoesOff() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		// The mix is switched on at the speaker, then the DJ mix screen is opened from the main screen's menu.
		final DjModeMixOnActivity activity = AppHost.openDjMix(service);
		final SeekBar crossfade = (SeekBar) activity.findViewById(R.id.dj_mix_on_crossfade_seekbar);

		// The screen asks for the crossfade, which the speaker holds as slider position + 1.
		AppHost.waitFor(() -> crossfade.isEnabled() && crossfade.getProgress() == 5);
		assertFalse(activity.isFinishing());

		AppHost.speaker.switchMix(false);
		AppHost.waitFor(activity::isFinishing);
		service.stopBtProcess();
	}

	@Test
	public void leftPlayButtonDoesNothingWhileThePlayerIsNotBound() throws Exception {
		AppHost.start();
		BTControllerService service = AppHost.controllerService();
		AppHost.connectSpeaker(service);
		DjModeMixOnActivity activity = AppHost.openDjMix(service);
		View play = activity.findViewById(R.id.dj_mix_on_left_play_button);
		assertTrue(play.isEnabled());

		// The player service ends, as the system ends it, and leaves the app with no player until it binds again.
		MediaActivity.getPlaybackService().onDestroy();
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		service.stopBtProcess();
	}
}
