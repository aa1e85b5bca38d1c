package com.lge.media.lgbluetoothremote2015.settings;

import android.content.Intent;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.settings.opensource.OpenSourceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private static SettingActivity open(Integer type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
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

		assertNull(open(null).getSupportFragmentManager().findFragmentById(R.id.container));
		assertNull(open(SettingFragment.SETTING_TYPE_SLEEP).getSupportFragmentManager().findFragmentById(R.id.container));
	}
}
