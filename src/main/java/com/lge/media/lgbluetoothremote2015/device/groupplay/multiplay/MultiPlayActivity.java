package com.lge.media.lgbluetoothremote2015.device.groupplay.multiplay;

import android.os.Bundle;
import android.support.v4.widget.g;

import com.lge.media.lgbluetoothremote2015.BaseActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Screen that hosts MultiPlayFragment, with a drawer and a sliding playback panel.
 */
public class MultiPlayActivity extends BaseActivity {

    /**
     * With an empty session, default back handling runs and nothing else. Otherwise the playback
     * fragment sees the press first, then at most one of: collapse the expanded panel, close the
     * drawer, or exit.
     */
    @Override
    public void onBackPressed() {
        if (service != null && service.getSession() != null
                && service.getSession().getItemCount() == 0) {
            super.onBackPressed();
            return;
        }

        if(playbackTag != null){
            PlaybackFragment.handleBackPressed(getSupportFragmentManager().a(playbackTag));
        }

        if (slidingPanel != null
                && slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (drawer != null && drawer.isOpen()){
            drawer.close();
        } else if (service == null || service.getSession() == null
                || service.getState() != 2 && !service.getPlayer().isReady()) {
            exit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        setContentLayout(R.layout.activity_media);

        g drawerLayout = (g) findViewById(R.id.drawer_layout);
        setupDrawer(drawerLayout, false);

        setupNavigation();

        MultiPlayFragment fragment = MultiPlayFragment.newInstance();
        if (fragment != null) {
            getSupportFragmentManager().a().b(R.id.container, fragment).c();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

            // Leaves the screen on resume whenever the service or its session is missing.
            if (service == null || service.getSession() == null) {
                finish();
            }
    }
}
