/*
 * Checks how FoldersFragment groups MediaStore audio into folders with a count of music files
 * each. The fragment fills its adapter asynchronously, so each test polls until rows appear. The
 * first test adds files to the three base tracks that AppHost.start puts under /sdcard/Music/ and
 * hosts the fragment in MainActivity. The second opens the landscape music library on its folder
 * tab and checks that tab before and after the activity is recreated.
 */
package com.lge.media.lgbluetoothremote2015.folders;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.MusicLibraryActivityLandscape;
import com.lge.media.lgbluetoothremote2015.MusicLibraryFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.setup.SetupWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class FoldersFragmentTest {

    /**
     * Inserts an audio row whose title and file path are both the given path; an isMusic value of
     * 0 marks a non-music file.
     */
    private static void insert(String data, int isMusic) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, data);
        values.put(MediaStore.Audio.Media.DATA, data);
        values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void foldersAreTheMusicsParentPathsWithTheirCounts() throws Exception {
        AppHost.start(); // three in /sdcard/Music/
        insert("/sdcard/Music/Live/encore.mp3", 1);
        // This file is not music, so /sdcard/Alarms/ must not appear, and neither of the two
        // expected rows below is that folder.
        insert("/sdcard/Alarms/wake.mp3", 0);

        // Marks the terms accepted and the setup wizard skipped before MainActivity is built;
        // commit writes the preferences synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("terms_of_use", true).putBoolean(SetupWelcomeActivity.KEY_SKIP_SETUP_WIZARD, true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FoldersFragment fragment = FoldersFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, FoldersFragment.TAG).commitNow();

        // Runs up to 500 rounds of 10 ms looper time plus a 10 ms real sleep, about 5 s at most,
        // and stops as soon as the adapter has a row; if it never does, the count assertion below
        // fails.
        for (int i = 0; i < 500 && fragment.mAdapter.getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // In path order, a subfolder apart from its parent.
        String[][] rows = {{"/sdcard/Music/Live/", "1"}, {"/sdcard/Music/", "3"}};
        // Two folders are expected: Live holding encore.mp3 alone, and Music holding the three
        // base tracks, with the Live file not added to its parent's count.
        assertEquals(rows.length, fragment.mAdapter.getCount());
        for (int i = 0; i < rows.length; i++) {
            FolderItem folder = (FolderItem) fragment.mAdapter.getItem(i);
            assertEquals(rows[i][0], folder.getFilePath());
            assertEquals(Integer.parseInt(rows[i][1]), folder.getCount());
        }
    }

    @Test
    public void theLibraryKeepsItsFoldersThroughARotation() throws Exception {
        AppHost.start(); // three in /sdcard/Music/
        // The landscape library keeps its tabs through a rotation; its folder tab is chosen.
        ActivityController<MusicLibraryActivityLandscape> controller = AppHost.open(MusicLibraryActivityLandscape.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicLibraryActivityLandscape.class));
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(MusicLibraryFragment.TAB_POSITION_FOLDER);
        // Turn 0 checks the tab as first shown; turn 1 recreates the activity, as a rotation does,
        // and checks again.
        for (int turn = 0; turn < 2; turn++) {
            if (turn == 1) {
                controller.recreate();
            }
            // The manager is fetched anew on each turn because recreate replaces the activity
            // together with its fragment managers.
            final FragmentManager tabs = controller.get().getSupportFragmentManager().findFragmentByTag(MusicLibraryFragment.TAG).getChildFragmentManager();
            AppHost.waitFor(() -> {
                for (Fragment tab : tabs.getFragments()) {
                    // One folder is expected because only the three base tracks under
                    // /sdcard/Music/ exist in this test; any FoldersFragment among the tabs can
                    // satisfy the wait.
                    if (tab instanceof FoldersFragment && ((FoldersFragment) tab).mAdapter.getCount() == 1) {
                        return true;
                    }
                }
                return false;
            });
        }
    }
}
