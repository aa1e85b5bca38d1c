/*
 * Hosts the song-adding library screen. onCreate sets up a layout with no drawer and no player,
 * adds a custom two-line action bar title, then places the library fragment in the container.
 * finish plays the reverse slide animation and resets the shared library-add state that the add
 * fragments read, so the next add session starts fresh. In multi-jukebox mode, message 102 is
 * consumed here instead of reaching MediaActivity.
 */
package com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MusicLibraryFragment;
import com.lge.media.lgbluetoothremote2015.R;

/**
 * Screen for adding songs, titled from the new_playlist string. Its only content is the library's
 * tab host, which opens on its song tab here, and the drawer is kept off.
 */
public class MusicLibraryAddActivity extends MediaActivity {

    @Override
    public void finish() {
        super.finish();
        // The exit animation must be set right after finish so it replaces the default close
        // transition; its slide direction mirrors the entry animation set in onCreate.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        getLibraryAddState().reset();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this stays ahead of
        // super.onCreate and setupMediaContentView.
        supportRequestWindowFeature(10);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setupMediaContentView(R.layout.activity_media_no_player);
        setupNavigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout), false);
        if (getSupportActionBar() != null) {
            ActionBar actionbar = getSupportActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setCustomView(getLayoutInflater().inflate(R.layout.header_double_line_actionbar, null));
            String strTitle = getString(R.string.new_playlist);
            // Long titles are shrunk to fit the custom header: a 23-character title falls in the
            // second branch and is drawn at 0.9 of its size, while a 30-character one is drawn at
            // 0.8.
            if (strTitle.length() > 25) {
                SpannableStringBuilder SS = new SpannableStringBuilder(strTitle);
                SS.setSpan(new RelativeSizeSpan(0.8f), 0, strTitle.length(), 33);
                ((TextView) findViewById(R.id.setup_title)).setText(SS);
            } else if (strTitle.length() > 20) {
                SpannableStringBuilder SS = new SpannableStringBuilder(strTitle);
                SS.setSpan(new RelativeSizeSpan(0.9f), 0, strTitle.length(), 33);
                ((TextView) findViewById(R.id.setup_title)).setText(SS);
            } else {
                ((TextView) findViewById(R.id.setup_title)).setText(strTitle);
            }
            // The default title is blanked so only the custom view's setup_title text shows.
            getSupportActionBar().setTitle("");
        }
        replaceFragment(MusicLibraryFragment.newInstance(), "MusicLibraryFragment");
    }

    @Override
    public void handleMessage(Message msg) {
        // In multi-jukebox mode, message 102 never reaches super: an arg1 of 0 closes the screen,
        // and any other arg1 is dropped.
        if (isMultiJukeBoxMode() && msg.what == 102) {
            if (msg.arg1 == 0) {
                finish();
                return;
            }
            return;
        }
        super.handleMessage(msg);
    }

    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected boolean isUsedGoToParentActivity() {
        return false;
    }

    private void replaceFragment(Fragment newFragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment, tag).commit();
    }
}
