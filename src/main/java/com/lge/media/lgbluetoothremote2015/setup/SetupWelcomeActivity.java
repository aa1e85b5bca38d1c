/*
 * Hosts the setup wizard in one container and chooses its first screen from the saved
 * "terms_of_use" preference: the terms screen if it is not yet agreed, otherwise the welcome
 * screen. Back presses are routed by how deep the fragment back stack is. The activity either
 * returns a result carrying a "terms_of_use" flag or, after leaving the welcome screen, starts
 * FirstUseActivity. Bluetooth-enable results go to the welcome fragment and connection failures go
 * to the pairing fragment, each looked up by its resource-string tag.
 */
package com.lge.media.lgbluetoothremote2015.setup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.setup.firstuse.FirstUseActivity;
import com.lge.media.lgbluetoothremote2015.setup.steps.PairingFragment;
import com.lge.media.lgbluetoothremote2015.setup.steps.TermsOfUseFragment;
import com.lge.media.lgbluetoothremote2015.setup.steps.WelcomeFragment;
import com.lge.media.lgbluetoothremote2015.setup.steps.WizardTags;

public class SetupWelcomeActivity extends MediaActivity {
    /**
     * Preference key set to true when the user backs out of the welcome screen and moves on to
     * FirstUseActivity.
     */
    public static final String KEY_SKIP_SETUP_WIZARD = "skip_setup_wizard";
    /**
     * Request code matched in onActivityResult so that only this result is forwarded to the
     * welcome fragment.
     */
    public static final int REQUEST_SETTING_BT_ENABLE = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        // Runs only on a fresh start, because the fragment manager restores the container itself
        // after recreation. The terms fragment is added without a back-stack entry and the welcome
        // fragment is added with one, and onBackPressed relies on that difference.
        if (savedInstanceState == null) {
            boolean isPrevTermsOfUseAgreed = mPreferences.getBoolean(
                    "terms_of_use", false);
            if (isPrevTermsOfUseAgreed) {
                startFragment(WelcomeFragment.newInstance(), getResources().getString(WizardTags.WELCOME.tag));
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, TermsOfUseFragment.newInstance())
                        .commit();
            }
        }
    }

    /**
     * Each fragment is tagged and pushed onto the back stack under the same tag, so it can be
     * found later with findFragmentByTag.
     */
    private void startFragment(Fragment fragment, String tag) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // A depth of 0 means the untagged terms screen is showing, so the activity finishes with
        // terms_of_use false. A depth of 1 means only the welcome screen was pushed. Leaving it
        // marks the wizard as skipped, returns terms_of_use true and opens FirstUseActivity with
        // wizard_key set. Deeper stacks simply pop one step.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0){
            Intent intent = getIntent();
            intent.putExtra("terms_of_use", false);
            setResult(RESULT_OK, intent);
            finish();
        } else if(getSupportFragmentManager().getBackStackEntryCount() == 1) {
            mPreferences.edit().putBoolean(SetupWelcomeActivity.KEY_SKIP_SETUP_WIZARD, true).commit();
            Intent intent = getIntent();
            intent.putExtra("terms_of_use", true);
            setResult(RESULT_OK, intent);
            finish();
            Intent intentActivity = new Intent(this, FirstUseActivity.class);
            intentActivity.putExtra("wizard_key", true);
            startActivity(intentActivity);
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed so that no options menu opens during setup.
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The welcome fragment is found by its tag. If it is not attached the result is dropped.
        if (requestCode == REQUEST_SETTING_BT_ENABLE) {
            WelcomeFragment fragment =
                    (WelcomeFragment) getSupportFragmentManager()
                            .findFragmentByTag(getResources().getString(WizardTags.WELCOME.tag));
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void showConnectFailDialog(String deviceName, String deviceAddress) {
        PairingFragment fragment =
                (PairingFragment) getSupportFragmentManager()
                        .findFragmentByTag(getResources().getString(WizardTags.PAIRING.tag));

        // The pairing fragment shows the dialog only while it is added; otherwise the base
        // activity's dialog is used.
        if(fragment != null && fragment.isAdded()) {
            fragment.showConnectFailDialog(deviceName, deviceAddress);
        } else {
            super.showConnectFailDialog(deviceName, deviceAddress);
        }
    }
}
