package com.lge.media.lgbluetoothremote2015.device.lightingeffect;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;

import com.lge.media.lgbluetoothremote2015.BaseActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.device.lightingeffect.tabhost.TabHostFragment;

/**
 * Hosts the lighting-effect tab host, sliding in from the right and back out to the right.
 */
public class DeviceLightingEffectActivity extends BaseActivity {
    private void showFragment(Fragment fragment, String fragmentTag) {
        // replace the container content and add the transaction to the back stack, then commit
        getSupportFragmentManager().a().b(R.id.container, fragment, fragmentTag).a((String) null).d();
    }

    @Override
    public void handleCommand(int command) {
        switch (command) {
            case 51:
                // ignored on this screen
                break;
            default:
                super.handleCommand(command);
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 86:
                // Only an arg1 of 0 reloads the tab host, and each reload pushes a new back-stack
                // entry.
                if (msg.arg1 == 0) {
                    showFragment(TabHostFragment.newInstance(), "DeviceLightingEffectTabHostFragment");
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This must follow super.finish() to apply to the exit, and it mirrors the entry slide in
        // onCreate.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setContentLayout(R.layout.activity_media);
        setupDrawerLayout((DrawerLayout) findViewById(R.id.drawer_layout), false);

        if (actionBar != null)
            actionBar.b(true);

        setupNavigation();

        // The initial fragment goes through the same back-stack transaction as later reloads.
        showFragment(TabHostFragment.newInstance(), "DeviceLightingEffectTabHostFragment");
    }
}
