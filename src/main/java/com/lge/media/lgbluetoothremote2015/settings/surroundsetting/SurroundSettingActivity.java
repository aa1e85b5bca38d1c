/*
 * Shows the surround setting screen: it slides in, uses the media layout without a player plus a
 * navigation drawer, and puts a new SurroundSettingFragment in the container.
 */
package com.lge.media.lgbluetoothremote2015.settings.surroundsetting;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;

public class SurroundSettingActivity extends MediaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        // The layout must be set first, because the drawer lookup and the fragment container below
        // both take their ids from it.
        setupMediaContentView(R.layout.activity_media_no_player);
        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, SurroundSettingFragment.newInstance()).commit();
    }

    @Override
    protected boolean isUsedGoToParentActivity() {
        return false;
    }
}
