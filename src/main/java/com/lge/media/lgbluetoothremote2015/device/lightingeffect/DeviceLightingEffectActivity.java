/*
 * Hosts the device lighting-effect screen: onCreate sets up the shared media layout, navigation
 * drawer and playback panel, then places a TabHostFragment in the container. Messages sent to
 * mHandler go through handleCommand, which drops what 51 and passes everything else to the handler
 * mHandler held before this class replaced it. handleMessage separately reacts to what 86 with
 * arg1 0 by pushing a fresh tab-host page onto the back stack.
 */
package com.lge.media.lgbluetoothremote2015.device.lightingeffect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.device.lightingeffect.tabhost.TabHostFragment;

public class DeviceLightingEffectActivity extends MediaActivity {
    /** MediaActivity's main handler, to which this screen hands the commands it does not take. */
    private final Handler liveMainHandler = mHandler;

    {
        // Field initializers run in textual order, so liveMainHandler has already captured the
        // earlier handler when this block swaps in one that routes through handleCommand.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleCommand(msg);
            }
        };
    }

    private void showFragment(Fragment fragment, String fragmentTag) {
        // replace the container content and add the transaction to the back stack, then commit
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, fragmentTag).addToBackStack((String) null).commitAllowingStateLoss();
    }

    public void handleCommand(Message command) {
        switch (command.what) {
            case 51:
                // ignored on this screen
                break;
            default:
                liveMainHandler.handleMessage(command);
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 86:
                if (msg.arg1 == 0) {
                    // Unlike the first page, this one is on the back stack, so Back returns to the
                    // page underneath.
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
        // Called after super.finish() so the closing slide mirrors the opening one set in
        // onCreate.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected boolean isUsedGoToParentActivity() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setupMediaContentView(R.layout.activity_media);
        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupPlaybackSlidingUpPanel();

        // The first page is not put on the back stack, so one Back from it closes the screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, TabHostFragment.newInstance(),
                "DeviceLightingEffectTabHostFragment").commit();
    }
}
