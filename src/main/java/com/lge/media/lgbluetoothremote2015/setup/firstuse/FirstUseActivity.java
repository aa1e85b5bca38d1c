package com.lge.media.lgbluetoothremote2015.setup.firstuse;

import android.os.Bundle;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.setup.SetupWelcomeActivity;

/**
 * Hosts the first-use steps in R.id.container, without drawer or playback panel. The start page is
 * the root and is not on the back stack. With "wizard_key" set it is the last step of the setup
 * wizard, so the wizard is not shown again on the next launch.
 */
public class FirstUseActivity extends MediaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        boolean isWizard = getIntent().getBooleanExtra("wizard_key", false);
        if (isWizard) {
            mPreferences.edit().putBoolean(SetupWelcomeActivity.KEY_SKIP_SETUP_WIZARD, true).commit();
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, FirstUseStartEndFragment.newInstance(true, isWizard))
                    .commit();
        }
    }

    @Override
    protected boolean isUsedGoToParentActivity() {
        return false;
    }
}
