package com.lge.media.lgbluetoothremote2015.albums;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.Loader;

import com.android.providers.media.MediaProvider;
import com.lge.media.lgbluetoothremote2015.MainActivity;
import com.lge.media.lgbluetoothremote2015.widget.cursorloader.AlbumArtCursorLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlbumsFragmentTest {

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
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        insertTrack(resolver, "Two", "b album", "/sdcard/Music/b/two.mp3");
        insertTrack(resolver, "One", "A album", "/sdcard/Music/a/one.mp3");
        insertTrack(resolver, "Three", "b album", "/sdcard/Music/b/three.mp3");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        AlbumsFragment fragment = AlbumsFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, AlbumsFragment.TAG).commitNow();

        Loader<Cursor> loader = fragment.onCreateLoader(0, null);
        Cursor albums = ((AlbumArtCursorLoader) loader).loadInBackground();
        assertEquals(2, albums.getCount());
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
}
