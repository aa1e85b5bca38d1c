/*
 * Drives the account management settings screen. It opens SettingActivity with the account
 * management type and checks that the service list has two rows, with Twitter second, and shows
 * the description text. It taps the Twitter row, expects SNSLoginFragment in the container, then
 * signs out and expects the original list fragment back with no stored user profile. The main
 * looper is idled after each click, so the fragment transactions the clicks post have run before
 * the container is read.
 */
package com.lge.media.lgbluetoothremote2015.settings.service;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.settings.SettingActivity;
import com.lge.media.lgbluetoothremote2015.settings.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageServiceFragmentTest {

	@Test
	public void signingInShowsTheAccountPageAndSigningOutGoesBack() throws Exception {
		AppHost.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
				.putExtra(SettingFragment.TYPE, SettingFragment.SETTING_TYPE_ACCOUNT_MANAGEMENT);
		SettingActivity activity = AppHost.open(SettingActivity.class, intent).get();
		Fragment services = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		ListView list = (ListView) services.getView().findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// The row is built through the adapter with no recycled view, so its text can be read
		// without the ListView having laid out its children.
		TextView twitter = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.update_title);
		assertEquals(activity.getString(R.string.twitter), twitter.getText().toString());
		assertEquals(activity.getString(R.string.manage_service_description),
				((TextView) services.getView().findViewById(R.id.setting_description_text)).getText().toString());

		list.performItemClick(twitter, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment account = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertTrue(account instanceof SNSLoginFragment);
		// The button already reads "sign out" when the page opens, which shows the account starts
		// signed in.
		Button signOut = (Button) account.getView().findViewById(R.id.loginButton);
		assertEquals(activity.getString(R.string.signout), signOut.getText().toString());

		signOut.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The reference comparison requires the same fragment object, so the list must come back
		// rather than be recreated.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) == services);
		// The profile is read from the activity's social adapter, so sign-out must clear it there
		// and not only on screen.
		assertNull(activity.getSocialAdapter().getUserProfile());
	}
}
