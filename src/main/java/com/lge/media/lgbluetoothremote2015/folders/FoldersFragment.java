/*
 * Shows one row per folder that holds music, and lets the user open a folder or queue its tracks.
 * A loader queries the external audio store for the folder path and album id of each file whose
 * is_music is not "0". onLoadFinished folds rows that share a folder into one FolderItem, adding
 * to its count, and hands the list to FoldersAdapter. A row click starts a folder-members screen
 * picked by the host activity's type, while a row popup queries the folder's tracks directly and
 * passes them to the inherited play and playlist helpers. Loading flag 4 on the music library
 * fragment is kept in step, and an "action_update_all" local broadcast reloads the list.
 */
package com.lge.media.lgbluetoothremote2015.folders;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.MusicLibraryActivityLandscape;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.folders.members.FolderMembersActivity;
import com.lge.media.lgbluetoothremote2015.folders.members.FolderMembersActivityLandscape;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.widget.cursorloader.FolderCursorLoader;
import com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.MusicLibraryAddActivity;
import com.lge.media.lgbluetoothremote2015.musiclibrary.musiclibraryadd.folders.FolderMembersAddActivity;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FoldersFragment extends MediaFragment
        implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "FoldersFragment";

    /**
     * Selection for the popup's track query: is_music is compared with the first argument by "<>"
     * (not equal), and the second argument is a LIKE pattern matched against the file path.
     */
    protected static final String WHERE_QUERY = MediaStore.Audio.AudioColumns.IS_MUSIC.concat(" <>? AND _data like ?");

    /**
     * Projection for the folder loader. The SQL replace strips the display name from the full
     * path, leaving the folder path with its trailing separator; for example /sdcard/Music/a.mp3
     * with display name a.mp3 gives /sdcard/Music/. onLoadFinished reads this as column 0.
     */
    static final String[] FOLDER_INFO = new String[] {
            "replace(_data, _display_name, '')",
            MediaStore.Audio.Media.ALBUM_ID
    };

    /**
     * Columns read by getFolderTrack to build each Track for the popup actions.
     */
    protected static final String[] SONGS_PROJECTION = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.MIME_TYPE
    };

    protected StickyListHeadersListView mListView;
    private TextView mNoSongTextView;

    /**
     * Adapter position of the row whose popup is open, set in onClick from the view tag; -1 means
     * the tag was missing, and onMenuItemClick then passes the item to the parent class.
     */
    protected int mPopupCursorPosition = -1;
    /**
     * Menu resource inflated into each row popup in onClick.
     */
    protected int mPopupMenuRes = R.menu.item_media_list;

    protected FoldersAdapter mAdapter = null;
    /**
     * Folders built by onLoadFinished; the same list instance is given to the adapter on every
     * load and reset.
     */
    private ArrayList<FolderItem> mFolderList = new ArrayList<>();

    public static FoldersFragment newInstance() {
        return new FoldersFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticky_header_list, container, false);

        // Created before the list view is looked up so it can be attached below as both the
        // adapter and the scroll listener.
        mAdapter = new FoldersAdapter(mActivityReference.get(), FoldersFragment.this);

        mListView = (StickyListHeadersListView) view.findViewById(android.R.id.list);
        mListView.setFastScrollEnabled(true);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(mAdapter);

        mNoSongTextView = (TextView) view.findViewById(R.id.empty_song_list_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation, this hands a kept loader's data to the new fragment, and onResume
        // restarts it unless a load is running or the media-change flag check for TAG passes.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Loads the folder path and album id for every file whose is_music is not "0", sorted by path,
     * so the files of one folder arrive in a run; the album id column name is also passed to
     * FolderCursorLoader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        //"0",  : is_music <>? *This means 'is not equal'
        return new FolderCursorLoader(mActivityReference.get(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                FOLDER_INFO, MediaStore.Audio.AudioColumns.IS_MUSIC + " <>?", new String[]{"0"}, MediaStore.Audio.Media.DATA + " ASC", MediaStore.Audio.Media.ALBUM_ID);
    }

    /**
     * Rebuilds the folder list from scratch. Each row's folder path either starts a new FolderItem
     * with that row's album id and album art, or goes through isDuplicatePath to add one to an
     * existing item's count. So three files in /sdcard/Music/ and one in /sdcard/Music/Live/ give
     * two items. A null or empty cursor leaves the list empty, and the empty-song text set as the
     * empty view then shows.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mFolderList.clear();

        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            String filePath;

            while (!data.isAfterLast()) {
                filePath = data.getString(0);

                if (!isDuplicatePath(filePath)) {
                    // Album art is read by column name, but the projection does not list it, so
                    // this depends on the loader's cursor carrying an ALBUM_ART column.
                    mFolderList.add(new FolderItem(data.getString(0),
                            data.getLong(data.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)),
                            data.getString(data.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART))));
                }

                data.moveToNext();
            }
        }
        mAdapter.setFolderList(mFolderList);
        mAdapter.notifyDataSetChanged();

        mListView.setEmptyView(mNoSongTextView);

        // Clears loading flag 4 on the music library fragment, if the host has one, so its loading
        // UI stops once the folders arrive.
        if (mActivityReference != null && mActivityReference.get() != null
                && mActivityReference.get().getMusicLibraryFragment() != null) {
            mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(4, false);
            mActivityReference.get().getMusicLibraryFragment().updateLoadingUI();
        }
    }

    /**
     * Linear search of the folders collected so far. On a match it also increments that item's
     * count, so one call both tests and records the file. Every row pays a scan over all folders
     * found so far.
     */
    private boolean isDuplicatePath(String newPath) {
        if (!mFolderList.isEmpty()) {
            for (int i = 0; i < mFolderList.size(); i++) {
                if (newPath.equals(mFolderList.get(i).getFilePath())) {
                    mFolderList.get(i).addCount();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Empties the shared list so the adapter keeps no rows from the released cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mFolderList.clear();
        mAdapter.setFolderList(mFolderList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the folder's member screen: the landscape music library opens the landscape variant,
     * the add-to-library activity opens the add variant, and any other host opens the plain one.
     * FolderMembersActivity reads both extras under these keys. The result returns to the host
     * activity with request code 4.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        Intent intent;

        if (mActivityReference.get() instanceof MusicLibraryActivityLandscape) {
            intent = new Intent(mActivityReference.get(), FolderMembersActivityLandscape.class);
        } else if (mActivityReference.get() instanceof MusicLibraryAddActivity) {
            intent = new Intent(mActivityReference.get(), FolderMembersAddActivity.class);
        } else {
            intent = new Intent(mActivityReference.get(), FolderMembersActivity.class);
        }
        intent.putExtra("FILEPATH", ((FolderItem) mAdapter.getItem(position)).getFilePath());
        intent.putExtra("DIRNAME", ((FolderItem) mAdapter.getItem(position)).getDirName());
        mActivityReference.get().startActivityForResult(intent, 4);
    }

    @Override
    public void onClick(View view) {

        // Row popup clicks arrive here. The row's adapter position comes from the view tag and is
        // stored before the menu shows, so onMenuItemClick knows which folder to act on.
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.setOnMenuItemClickListener(this);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(mPopupMenuRes, popupMenu.getMenu());

        Object tag = view.getTag(R.id.TAG_MEDIA_LIST_POSITION);
        mPopupCursorPosition = (tag != null) ? ((int) tag) : -1;

        popupMenu.show();

    }

    /**
     * Handles the four queue actions itself only when a row position is known and the folder
     * yields at least one direct track; every other case, unknown item ids included, goes to the
     * parent class.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean handled = true;

        if (mPopupCursorPosition >= 0) {
            FolderItem folderItem = (FolderItem) mAdapter.getItem(mPopupCursorPosition);
            // Queries the media store synchronously, on the calling thread, each time a menu item
            // is picked.
            List<Track> tracks = getFolderTrackList(folderItem.getFilePath());
            if (tracks != null && !tracks.isEmpty()) {
                switch (menuItem.getItemId()) {
                    case R.id.play:
                        addToPlay(tracks);
                        break;

                    case R.id.play_next:
                        addToPlayNext(tracks);
                        break;

                    case R.id.add_to_now_playing_list:
                        addToNowPlayingList(tracks);
                        break;

                    case R.id.add_to_playlist:
                        addToUserPlaylistDialog(tracks);
                        break;

                    default:
                        handled = super.onMenuItemClick(menuItem);
                }
            } else {
                handled = super.onMenuItemClick(menuItem);
            }
        } else {
            handled = super.onMenuItemClick(menuItem);
        }
        return handled;
    }

    //gather all tracks located directly in the given folder
    private List<Track> getFolderTrackList(String targetFilePath) {

        List<Track> trackList = new ArrayList<>();
        ContentResolver musicResolver = mActivityReference.get().getContentResolver();
        // The LIKE pattern matches any path that contains the folder path, so files in subfolders
        // come back too and are filtered out below.
        Cursor musicCursor = musicResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                SONGS_PROJECTION,
                WHERE_QUERY, new String[]{"0", "%" + targetFilePath + "%"},
                MediaStore.Audio.Media.DATA + " ASC");

        if (musicCursor != null) {
            int cptDataPathColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DATA);

            //add songs to list
            if (musicCursor.getCount() > 0) {
                musicCursor.moveToFirst();
                while (!musicCursor.isAfterLast()) {
                    String filePath = musicCursor.getString(cptDataPathColumn);
                    // Looks at what follows the folder path. For target /sdcard/Music/, the path
                    // /sdcard/Music/a.mp3 leaves a.mp3, which has no slash, so it is kept;
                    // /sdcard/Music/Live/b.mp3 leaves Live/b.mp3, so it is skipped.
                    int idx = filePath.substring(filePath.indexOf(targetFilePath) + targetFilePath.length()).indexOf("/");
                    if (idx == -1) {
                        trackList.add(getFolderTrack(mActivityReference.get().getContentResolver(), musicCursor));
                    }
                    musicCursor.moveToNext();
                }

            }
            // Closed here because this cursor comes from a direct query, not from the loader.
            musicCursor.close();
        }

        return trackList;
    }

    /**
     * Builds a Track from the cursor's current row. Column indexes are looked up again on every
     * call, and the cover art comes from Track.retrieveCoverArt using the row's album id rather
     * than from a cursor column.
     */
    protected Track getFolderTrack(ContentResolver musicResolver, Cursor musicCursor) {

        int idxMediaId = musicCursor.getColumnIndex
                (MediaStore.Audio.Media._ID);
        int idxTitle = musicCursor.getColumnIndex
                (MediaStore.Audio.Media.TITLE);
        int idxArtist = musicCursor.getColumnIndex
                (MediaStore.Audio.Media.ARTIST);
        int idxAlbum = musicCursor.getColumnIndex
                (MediaStore.Audio.Media.ALBUM);
        int idxDuration = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
        int idxAlbumId = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        int idxDataPath = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        int idxFileSize = musicCursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
        int idxMimeType = musicCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);

        long albumId = musicCursor.getLong(idxAlbumId);
        return new Track(musicCursor.getLong(idxMediaId), musicCursor.getString(idxTitle), musicCursor.getString
                (idxAlbum),
                Track.retrieveCoverArt(musicResolver, albumId), musicCursor.getString(idxArtist), musicCursor
                .getLong(idxDuration), albumId,
                Uri.parse(musicCursor.getString(idxDataPath)), musicCursor.getLong(idxFileSize),
                musicCursor.getString(idxMimeType));
    }

    /**
     * When a music library fragment is present, this takes one of three paths. If the loader is
     * still running, it marks flag 4 as loading and sets the media-change flag for TAG. If that
     * flag already checks as set, it only clears the loading state. Otherwise it reloads and sets
     * the flag. Without such a fragment none of this runs, including the reload.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mActivityReference != null && mActivityReference.get() != null
                && mActivityReference.get().getMusicLibraryFragment() != null) {
            if (getLoaderManager().hasRunningLoaders()) {
                mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(4, true);
                MediaActivity.putMediaChangeUpdateFlag(TAG, true);

            } else if (MediaActivity.isCheckedMediaChangeUpdateFlag(TAG)) {
                mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(4, false);


            } else {
                restartLoader();
                MediaActivity.putMediaChangeUpdateFlag(TAG, true);
            }
            mActivityReference.get().getMusicLibraryFragment().updateLoadingUI();

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears loading flag 4 so the library's loading UI does not stay on while this fragment is
     * paused.
     */
    @Override
    public void onPause() {

        super.onPause();

        if (mActivityReference != null && mActivityReference.get() != null
                && mActivityReference.get().getMusicLibraryFragment() != null) {
            mActivityReference.get().getMusicLibraryFragment().setLoadingFlag(4, false);
            mActivityReference.get().getMusicLibraryFragment().updateLoadingUI();
        }
    }

    /**
     * Paired with the unregister in onStop, so reload broadcasts are only heard while the fragment
     * is started.
     */
    @Override
    public void onStart() {
        super.onStart();

        // register local broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_all");
        LocalBroadcastManager.getInstance(mActivityReference.get()).registerReceiver(mDatabaseUpdateReceiver, filter);
    }

    @Override
    public void onStop() {

        // Unregistered before the parent's stop, then the adapter's album art map is emptied.
        LocalBroadcastManager.getInstance(mActivityReference.get()).unregisterReceiver(mDatabaseUpdateReceiver);
        if (mAdapter != null) {
            mAdapter.clearAlbumArtMap();
        }
        super.onStop();
    }

    /**
     * Discards the current loader and starts a fresh query under id 0, the same id that initLoader
     * uses.
     */
    protected void restartLoader() {
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Reloads the folders on an "action_update_all" local broadcast; the action is checked again,
     * ignoring case, even though the filter already limits it.
     */
    private BroadcastReceiver mDatabaseUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("action_update_all")) {
                restartLoader();
            }
        }
    };
}
