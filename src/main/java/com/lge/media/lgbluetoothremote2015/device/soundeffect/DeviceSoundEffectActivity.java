/*
 * Hosts DeviceSoundEffectFragment in a MediaActivity screen with a navigation drawer and a
 * playback sliding panel, and slides in from the right both on creation and on a new intent. Its
 * options menu shows the user EQ item only when the connected device reports special feature 0.
 */
package com.lge.media.lgbluetoothremote2015.device.soundeffect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;

public class DeviceSoundEffectActivity extends MediaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setupMediaContentView(R.layout.activity_media);

        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
        setupPlaybackSlidingUpPanel();

        // Runs on every onCreate, so a recreated activity gets a new fragment in place of any
        // restored one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, DeviceSoundEffectFragment.newInstance()).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onCreate does not run when an existing instance receives a new intent, so the slide
        // transition is applied again here.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (inflateOptionsMenu(R.menu.ab_soundeffect, menu)) {
            restoreActionBar();

            if (menu != null) {
                MenuItem userEqMenuItem = menu.findItem(R.id.user_eq_menu_item);
                // The item is only ever made visible here; in every other case it keeps the
                // visibility set in the menu resource.
                if (mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null
                        && mBtControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(0) && userEqMenuItem != null) {
                    userEqMenuItem.setVisible(true);
                }
            }
            return true;
        } else {
            // When inflateOptionsMenu returns false, the base class builds the menu instead.
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    protected boolean isUsedGoToParentActivity() {
        return false;
    }
}
