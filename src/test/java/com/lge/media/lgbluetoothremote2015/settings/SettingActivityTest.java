/*
 * Tests that SettingActivity picks its page from the int TYPE extra. `open` builds the intent and
 * opens it through AppHost, adding the extra only for a non-null type. One test checks the
 * open-source page and its title, plus two cases that leave the container empty. The other checks
 * that recreating the activity keeps exactly one back-stack entry.
 */
package com.lge.media.lgbluetoothremote2015.settings;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.settings.opensource.OpenSourceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private static SettingActivity open(Integer type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
		// A null type leaves the extra out entirely. This is a different case from passing a type
		// that has no page.
		if (type != null)
			intent.putExtra(SettingFragment.TYPE, type);
		return AppHost.open(SettingActivity.class, intent).get();
	}

	@Test
	public void licenceRowOpensTheOpenSourcePageAndAnUnknownTypeNone() throws Exception {
		AppHost.start();
		SettingActivity activity = open(SettingFragment.SETTING_TYPE_OPEN_SOURCE_LICENSE);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OpenSourceFragment);
		assertEquals(activity.getString(R.string.open_source_licenses), activity.getSupportActionBar().getTitle().toString());

		// Neither a missing extra nor the sleep type puts a fragment into the container.
		assertNull(open(null).getSupportFragmentManager().findFragmentById(R.id.container));
		assertNull(open(SettingFragment.SETTING_TYPE_SLEEP).getSupportFragmentManager().findFragmentById(R.id.container));
	}

	@Test
	public void rotatingKeepsOneCopyOfThePage() throws Exception {
		AppHost.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
				.putExtra(SettingFragment.TYPE, SettingFragment.SETTING_TYPE_OPEN_SOURCE_LICENSE);
		ActivityController<SettingActivity> controller = AppHost.open(SettingActivity.class, intent);
		// The page arrives through exactly one back-stack entry.
		assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());

		// Recreate destroys and rebuilds the activity, and idling runs its posted work. A count
		// still at 1 shows the restored page was not added a second time.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		FragmentManager fragments = controller.get().getSupportFragmentManager();
		assertEquals(1, fragments.getBackStackEntryCount());
		assertTrue(fragments.findFragmentById(R.id.container) instanceof OpenSourceFragment);
	}
}
