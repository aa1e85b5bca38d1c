/*
 * Checks the albums screen and its uses against MediaStore data in Robolectric. One test fills a
 * MediaProvider by hand and runs the fragment's loader in place. The other two test the album
 * track list and the landscape library, both inside the app host that AppHost.start() prepares.
 */
package com.lge.media.lgbluetoothremote2015.albums;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.widget.ListView;

import com.android.providers.media.MediaProvider;
import com.lge.media.lgbluetoothremote2015.AppHost;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.MusicLibraryActivityLandscape;
import com.lge.media.lgbluetoothremote2015.MusicLibraryFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.tracks.TracksActivity;
import com.lge.media.lgbluetoothremote2015.tracks.TracksFragment;
import com.lge.media.lgbluetoothremote2015.widget.cursorloader.AlbumArtCursorLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlbumsFragmentTest {

    /**
     * Adds one track to the external audio table with the fixed artist "Artist". The album name
     * decides which album row the provider groups the track under.
     */
    private static void insertTrack(ContentResolver resolver, String title, String album, String data) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ARTIST, "Artist");
        values.put(MediaStore.Audio.Media.DATA, data);
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void loaderGivesEachAlbumWithItsArt() {
        // Registers MediaProvider under the "media" authority, so the resolver's inserts and the
        // loader's query both reach this one provider.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        insertTrack(resolver, "Two", "b album", "/sdcard/Music/b/two.mp3");
        insertTrack(resolver, "One", "A album", "/sdcard/Music/a/one.mp3");
        insertTrack(resolver, "Three", "b album", "/sdcard/Music/b/three.mp3");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        AlbumsFragment fragment = AlbumsFragment.newInstance();
        // commitNow attaches the fragment at once, so it has its activity before onCreateLoader is
        // called.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, AlbumsFragment.TAG).commitNow();

        Loader<Cursor> loader = fragment.onCreateLoader(0, null);
        // Calls loadInBackground directly, so the cursor is ready without idling any looper or
        // waiting on a loader thread.
        Cursor albums = ((AlbumArtCursorLoader) loader).loadInBackground();
        // Three tracks in two album names give two rows: "b album" holds two tracks and "A album"
        // holds one.
        assertEquals(2, albums.getCount());
        // The rows must come in this order. "A album" comes first even though its track was
        // inserted second.
        String[] names = {"A album", "b album"};
        for (String name : names) {
            albums.moveToNext();
            assertEquals(name, albums.getString(albums.getColumnIndex(MediaStore.Audio.Albums.ALBUM)));
            assertEquals("content://media/external/audio/albumart/"
                            + albums.getLong(albums.getColumnIndex(MediaStore.Audio.Albums._ID)),
                    albums.getString(albums.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART)));
        }
        albums.close();
    }

    @Test
    public void aClickOnTheAlbumHeaderInSelectionLeavesTheSelection() throws Exception {
        // Clears playback left by any earlier test, and again at the end, so the selection state
        // starts empty.
        AppHost.resetPlayback();
        AppHost.start(); // the album First Light holds Morning and Noon
        Cursor album = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID}, MediaStore.Audio.Albums.ALBUM + "=?", new String[]{"First Light"}, null);
        album.moveToFirst();
        // The extras the albums screen starts an album's track list with.
        Intent intent = new Intent().putExtra("key_id", album.getLong(0)).putExtra("key_title", "First Light")
                .putExtra("album_key_artist", "Stand-in Band");
        album.close();
        // Opens the track list the way the albums screen does, with the album id that was just
        // looked up.
        TracksActivity activity = AppHost.open(TracksActivity.class, intent).get();
        final TracksFragment fragment = (TracksFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The track list fills asynchronously, so the test waits until both of the album's tracks
        // have arrived.
        AppHost.waitFor(() -> fragment.getTrackList().size() == 2);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);

        // A long press on the first track starts selection; then the header (position 0) is tapped.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getItemIdAtPosition(1));
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        // After the header tap, the long-pressed track stays checked and the other track stays
        // unchecked.
        assertTrue(fragment.getTrackList().get(0).mIsChecked);
        assertFalse(fragment.getTrackList().get(1).mIsChecked);
        AppHost.resetPlayback();
    }

    @Test
    public void theLibraryKeepsItsAlbumsThroughARotation() throws Exception {
        AppHost.start(); // two albums
        // The landscape library keeps its tabs through a rotation.
        ActivityController<MusicLibraryActivityLandscape> controller = AppHost.open(MusicLibraryActivityLandscape.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicLibraryActivityLandscape.class));
        // Turn 0 checks the freshly opened activity. Turn 1 checks it again after a recreate.
        for (int turn = 0; turn < 2; turn++) {
            if (turn == 1) {
                controller.recreate();
            }
            // The fragment manager is fetched again on each turn, because recreate replaces the
            // activity and its fragments.
            final FragmentManager tabs = controller.get().getSupportFragmentManager().findFragmentByTag(MusicLibraryFragment.TAG).getChildFragmentManager();
            AppHost.waitFor(() -> {
                for (Fragment tab : tabs.getFragments()) {
                    // Passes once any child tab is an AlbumsFragment whose album view shows the
                    // two albums.
                    if (tab instanceof AlbumsFragment && ((AlbumsFragment) tab).mAlbumView.getAdapter().getCount() == 2) {
                        return true;
                    }
                }
                return false;
            });
        }
    }
}
