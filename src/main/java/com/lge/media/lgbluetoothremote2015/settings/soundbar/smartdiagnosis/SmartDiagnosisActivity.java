/*
 * Hosts the smart diagnosis list screen: it slides in, sets up a media layout with no player and
 * with its drawer, and puts a SmartDiagnosisFragment into the container. On every resume it closes
 * itself when there is no Bluetooth controller service or no connected device.
 */
package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;

public class SmartDiagnosisActivity  extends MediaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        setupMediaContentView(R.layout.activity_media_no_player);
        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);

        SmartDiagnosisFragment fragment = SmartDiagnosisFragment.newInstance();
        if (fragment == null) {
            return;
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // This runs on each resume, not only at creation, so coming back to this screen after the
        // device has dropped also closes it.
        if (getBtControllerService() == null || getBtControllerService().getConnectedDeviceInfo() == null) {
            finish();
            return;
        }
    }

    @Override
    protected boolean isUsedGoToParentActivity() {
        return false;
    }
}
