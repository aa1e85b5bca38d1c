/*
 * Hosts one diagnosis sub screen, chosen by the int extra smart_diagnosis_sub_type that
 * SmartDiagnosisFragment sets: 0 shows the connectivity check fragment and 1 shows the sound check
 * fragment.
 */
package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar.SBarSmartDiagnosisConnectivityCheckFragment;
import com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar.SBarSmartDiagnosisSoundCheckFragment;

public class SmartDiagnosisSubActivity extends MediaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        setupMediaContentView(R.layout.activity_media_no_player);
        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);

        MediaFragment fragment;
        // A missing extra reads as -1 and, like any other unknown value, leaves the container
        // empty, because the default case returns before any fragment is shown.
        switch (getIntent().getIntExtra("smart_diagnosis_sub_type", -1)) {
            case 0:
                fragment = SBarSmartDiagnosisConnectivityCheckFragment.newInstance();
                break;
            case 1:
                fragment = SBarSmartDiagnosisSoundCheckFragment.newInstance();
                break;
            default:
                return;
        }

        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        // replace swaps out any fragment already in the container, and commit schedules the change
        // rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected boolean isUsedGoToParentActivity() {
        return false;
    }
}
