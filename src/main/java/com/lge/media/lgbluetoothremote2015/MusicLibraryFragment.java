/*
 * Five-tab music library host whose tab positions are fixed constants, each mapped to a list
 * fragment. Inside MusicLibraryAddActivity it opens on the songs tab and uses SongsAddFragment for
 * that tab; otherwise it opens on albums and uses SongsFragment. Inside
 * MusicLibraryActivityLandscape it sets the action bar title and shows the bar if hidden.
 */
package com.lge.media.lgbluetoothremote2015;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.lge.media.lgbluetoothremote2015.albums.AlbumsFragment;
import com.lge.media.lgbluetoothremote2015.artists.ArtistsFragment;
import com.lge.media.lgbluetoothremote2015.folders.FoldersFragment;
import com.lge.media.lgbluetoothremote2015.genres.GenresFragment;
import com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.MusicLibraryAddActivity;
import com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.songs.SongsAddFragment;
import com.lge.media.lgbluetoothremote2015.songs.SongsFragment;

/**
 * Music Library Fragment displays five tab pages. Each page displays a
 * certain list, i.e. Albums, Artists, Songs, Genres and Folders. In MusicLibraryAddActivity it
 * opens on the song tab, whose list picks songs, and the other tabs lead to their picking screens.
 */
public class MusicLibraryFragment extends MediaTabHostFragment {

    public static final String TAG = MusicLibraryFragment.class.getSimpleName();

    /**
     * These positions index both the title array and the getItem switch, so their order must match
     * the order of the titles in initPagerAdapter.
     */
    public static final int TAB_POSITION_ALBUM 	 = 0;
    public static final int TAB_POSITION_ARTIST  = 1;
    public static final int TAB_POSITION_SONG    = 2;
    public static final int TAB_POSITION_GENRE   = 3;
    public static final int TAB_POSITION_FOLDER  = 4;

    public MusicLibraryFragment() {
    }

    public static MusicLibraryFragment newInstance() {
        MusicLibraryFragment fragment = new MusicLibraryFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MediaActivity) getActivity()).onSectionAttached(102);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The action bar is only adjusted in the landscape library activity; other hosts keep
        // their own title.
        if(getActivity() instanceof MusicLibraryActivityLandscape){
            ActionBar actionBar = getActionBar();
            if(actionBar!=null){
                actionBar.setTitle(R.string.navigation_my_phone);
                // show is only called when the bar is hidden.
                if(!actionBar.isShowing())
                    actionBar.show();
            }
        }
    }

    @Override
    protected int getInitTabPosition() {
        // Needs an attached activity; the base class calls this from onCreateView, when the
        // fragment is attached.
        return getActivity() instanceof MusicLibraryAddActivity ? TAB_POSITION_SONG : TAB_POSITION_ALBUM;
    }

    @Override
    protected MediaPagerAdapter initPagerAdapter() {
        // Title order follows the TAB_POSITION constants: albums 0, artists 1, songs 2, genres 3,
        // folders 4.
        String[] tabTitles = new String[] {
            getString(R.string.tab_albums),
            getString(R.string.tab_artists),
            getString(R.string.tab_songs),
            getString(R.string.tab_genres),
            getString(R.string.tab_folders)};

        // The child fragment manager ties the tab pages to this fragment rather than to the
        // activity.
        return new MediaPagerAdapter(getChildFragmentManager(), tabTitles) {
            @Override
            public Fragment getItem(int position) {
                Fragment f = null;
                switch (position) {
                case TAB_POSITION_ALBUM:
                    f = AlbumsFragment.newInstance();
                    break;
                case TAB_POSITION_ARTIST:
                    f = ArtistsFragment.newInstance();
                    break;
                case TAB_POSITION_SONG:
                    // The host activity is checked when the page is created, so in add mode the
                    // songs tab shows the song-picking list.
                    f = getActivity() instanceof MusicLibraryAddActivity ? SongsAddFragment.newInstance() : SongsFragment.newInstance();
                    break;
                case TAB_POSITION_GENRE:
                    f = GenresFragment.newInstance();
                    break;
                case TAB_POSITION_FOLDER:
                    f = FoldersFragment.newInstance();
                    break;
                }
                // Any position outside 0–4 would return null, but getCount limits positions to the
                // five titles.
                return f;
            }
        };
    }
}
