/*
 * Checks the settings help screen under Robolectric. openHelp starts the app host and sets whether
 * the shadow package manager reports Bluetooth LE. It then opens SettingActivity with the help
 * type in its intent and returns the view of the HelpFragment in the container. The tests read
 * spanned text from that view's TextViews and compare where image and bold spans start with where
 * named strings sit in the plain text. They also check which optional sections are shown or
 * hidden. The default locale is saved when the test object is built and restored after each test,
 * so the Spanish case does not reach other tests.
 */
package com.lge.media.lgbluetoothremote2015.settings.help;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.settings.SettingActivity;
import com.lge.media.lgbluetoothremote2015.settings.SettingFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {
	/**
	 * Read when JUnit builds the test instance, which it does for each test, so it holds the
	 * locale from before any test changed it.
	 */
	private final Locale mLocale = Locale.getDefault();

	@After
	public void tearDown() {
		Locale.setDefault(mLocale);
	}

	/**
	 * The LE feature is set before the activity opens, so the screen is built with it. The cast
	 * fails if anything other than a HelpFragment sits in R.id.container.
	 */
	private static View openHelp(boolean bluetoothLe) throws Exception {
		AppHost.start();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, bluetoothLe);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
				.putExtra(SettingFragment.TYPE, SettingFragment.SETTING_TYPE_HELP);
		SettingActivity activity = AppHost.open(SettingActivity.class, intent).get();
		return ((HelpFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).getView();
	}

	/**
	 * Throws ClassCastException if the TextView holds text without spans, so each id passed here
	 * must carry spanned help text.
	 */
	private static Spanned text(View help, int id) {
		return (Spanned) ((TextView) help.findViewById(id)).getText();
	}

	/** Where each span of the given kind starts. */
	private static int[] starts(Spanned text, Class<?> kind) {
		// The spans come back with no position order promised, so their starts are collected and
		// sorted below.
		Object[] spans = text.getSpans(0, text.length(), kind);
		int[] starts = new int[spans.length];
		for (int i = 0; i < spans.length; i++)
			starts[i] = text.getSpanStart(spans[i]);
		// After sorting, index 0 is the leftmost span. For example, starts 40, 5, 90, 20 become 5,
		// 20, 40, 90, so [2] is the third span from the left, at 40.
		java.util.Arrays.sort(starts);
		return starts;
	}

	@Test
	public void helpDrawsIconsInPlaceAndBoldsTheNamedSteps() throws Exception {
		View help = openHelp(true);
		String icon = help.getResources().getString(R.string.help_menu_icon);
		Spanned withIcon = text(help, R.id.help_span_text_01);
		// If the icon string is absent, indexOf gives -1 and the assertion fails, so this also
		// proves the placeholder text is still in the string.
		assertEquals(withIcon.toString().indexOf(icon), starts(withIcon, ImageSpan.class)[0]);

		Spanned steps = text(help, R.id.help_span_text_09);
		String plain = steps.toString();
		String fifth = help.getResources().getString(R.string.help_bold_text_05);
		// Four bold steps are expected, and the third from the left must start at the first place
		// the fifth bold string appears.
		assertEquals(4, starts(steps, StyleSpan.class).length);
		assertEquals(plain.indexOf(fifth), starts(steps, StyleSpan.class)[2]);
		// The logo's two halves are joined, each with its logo.
		assertEquals(2, starts(text(help, R.id.help_span_text_11), ImageSpan.class).length);
		// Lock screen help is for Android 4.2 to 4.4 only; auto music play's needs Bluetooth LE.
		assertEquals(View.GONE, help.findViewById(R.id.help_lock_screen_layout).getVisibility());
		assertEquals(View.VISIBLE, help.findViewById(R.id.help_automusicplay_layout).getVisibility());
	}

	@Test
	public void spanishBoldsTheFifthStepWhereItIsNamedAgainAndWithoutLeAutoPlayHelpIsHidden() throws Exception {
		// Changed before the screen is built; tearDown puts the saved locale back.
		Locale.setDefault(new Locale("es", "ES"));
		View help = openHelp(false);
		Spanned steps = text(help, R.id.help_span_text_09);
		String plain = steps.toString();
		String fifth = help.getResources().getString(R.string.help_bold_text_05);
		// The search resumes one character after the first match to find the second. For example,
		// a first match at 12 starts the next search at 13. If the string appears only once, this
		// is -1 and the assertion below fails.
		int second = plain.indexOf(fifth, plain.indexOf(fifth) + 1);
		int[] bold = starts(steps, StyleSpan.class);
		// The rightmost bold span, the last after sorting, must sit on the repeated name rather
		// than the first one.
		assertEquals(second, bold[bold.length - 1]);
		// openHelp(false) reports no LE, so the auto music play section must be hidden here,
		// unlike the first test.
		assertEquals(View.GONE, help.findViewById(R.id.help_automusicplay_layout).getVisibility());
	}
}
