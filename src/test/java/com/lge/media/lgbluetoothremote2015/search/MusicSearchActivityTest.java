/*
 * Tests for the music search screen, run under Robolectric with the speaker-device shadow. Each
 * test first commits two preference flags, then builds MusicSearchActivity and runs `search`. That
 * helper expands the toolbar's search item, submits a query, and polls the main looper until the
 * songs tab's list adapter holds a cursor. It then returns that cursor's titles in row order.
 * Songs come from the rows that `insert` adds to the shadow media store, plus any that
 * `AppHost.start` provides.
 */
package com.lge.media.lgbluetoothremote2015.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.widget.CursorAdapter;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.search.local.LocalSongsSearchFragment;
import com.lge.media.lgbluetoothremote2015.setup.SetupWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowSpeakerDevice.class)
public class MusicSearchActivityTest {

    /**
     * Adds one audio row under the album "Weather", with a path built from the title. `isMusic`
     * goes into IS_MUSIC, so a test can add a row that matches the query but is not music.
     * "Weather" does not contain "light", so "Light Rain" can only match by its title.
     */
    private static void insert(String title, int isMusic) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ALBUM, "Weather");
        values.put(MediaStore.Audio.Media.DATA, "/sdcard/Misc/" + title + ".mp3");
        values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Walks the view tree depth first, children in index order, and returns the first SearchView.
     * It returns null when the tree holds none, and the caller's assertNotNull then fails the
     * test.
     */
    private static SearchView findSearchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = findSearchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the action bar's search field, submits the query and reads the songs tab's titles. */
    private static List<String> search(MusicSearchActivity activity, String query) throws Exception {
        // The item is expanded before the window is searched, so the lookup that follows runs only
        // after expansion.
        MenuItemCompat.expandActionView(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.media_search_menu_item));
        SearchView searchView = findSearchView(activity.getWindow().getDecorView());
        assertNotNull(searchView);
        // The `true` argument submits the query as well as typing it.
        searchView.setQuery(query, true);
        List<String> titles = new ArrayList<String>();
        // Each of up to 500 rounds advances the main looper by 10 ms and then sleeps 10 ms of real
        // time. The sleep gives work on other threads time to finish. The bound is 500 × 20 ms ≈
        // 10 s plus the work itself. If no cursor ever appears, an empty list comes back and the
        // caller's assertion fails with a readable difference.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Fragment host = activity.getSupportFragmentManager().findFragmentByTag(SearchResultTabHostFragment.TAG);
            Fragment songs = host == null ? null : songsTab(host);
            // Any link in this chain may still be null between rounds: the tab host, the songs tab
            // or its view. Any null leaves `adapter` null and starts another round.
            CursorAdapter adapter = songs == null || songs.getView() == null ? null : (CursorAdapter)
                    ((StickyListHeadersListView) songs.getView().findViewById(android.R.id.list)).getAdapter();
            // The first non-null cursor is taken as the answer, even an empty one. An empty cursor
            // yields an empty list at once.
            if (adapter != null && adapter.getCursor() != null) {
                Cursor cursor = adapter.getCursor();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    titles.add(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                }
                return titles;
            }
            Thread.sleep(10);
        }
        return titles;
    }

    /**
     * Returns the first child fragment of the host that is a LocalSongsSearchFragment, or null
     * while the tabs are not yet added.
     */
    private static Fragment songsTab(Fragment host) {
        for (Fragment child : host.getChildFragmentManager().getFragments()) {
            if (child instanceof LocalSongsSearchFragment) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void localSearchFindsMusicByTitleOrAlbum() throws Exception {
        AppHost.start(); // Morning and Noon on "First Light", Evening on "Night Songs"
        insert("Light Rain", 1);
        insert("Light Alarm", 0);
        // The flags are committed synchronously before the activity is built, so they are stored
        // when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("terms_of_use", true).putBoolean(SetupWelcomeActivity.KEY_SKIP_SETUP_WIZARD, true).commit();
        MusicSearchActivity activity = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
        // Runs everything the activity posted while starting up, before the search begins.
        shadowOf(Looper.getMainLooper()).idle();

        // "Light Alarm" matches by title but has IS_MUSIC 0 and is absent. "Morning" and "Noon"
        // match only through their album.
        assertEquals(Arrays.asList("Light Rain", "Morning", "Noon"), search(activity, "light"));
    }

    @Test
    public void aSecondSearchInTheSameScreenShowsItsOwnResults() throws Exception {
        AppHost.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("terms_of_use", true).putBoolean(SetupWelcomeActivity.KEY_SKIP_SETUP_WIZARD, true).commit();
        MusicSearchActivity activity = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first search's results are not checked; the search only leaves its tabs in place for
        // the second one.
        search(activity, "morning");

        // The first results' tabs pause as the second results come in.
        assertEquals(Arrays.asList("Evening"), search(activity, "night"));
    }
}
