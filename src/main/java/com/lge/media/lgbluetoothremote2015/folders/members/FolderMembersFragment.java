/*
 * Lists the tracks stored directly in one folder and offers per-track queue, playlist and send
 * actions. newInstance packs the folder name and path into arguments, which onCreate unpacks. An
 * AlbumArtCursorLoader queries every audio file whose path contains the folder path, and
 * onLoadFinished refills mTrackList with only the files that have no further slash after it. An
 * "action_update_all" local broadcast calls restartLoader, which does not query again but drops
 * tracks whose files are gone and re-highlights the playing track.
 */
package com.lge.media.lgbluetoothremote2015.folders.members;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lge.media.lgbluetoothremote2015.ActionModeAdapter;
import com.lge.media.lgbluetoothremote2015.HighlightAdapter;
import com.lge.media.lgbluetoothremote2015.MediaActionModeFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiccover.RemotePlaylistAdapter;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.widget.cursorloader.AlbumArtCursorLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderMembersFragment extends MediaActionModeFragment {


    /**
     * Selection for the loader: is_music must differ from the first argument, and the path must
     * match the second, a LIKE pattern.
     */
    static final String WHERE_QUERY = MediaStore.Audio.AudioColumns.IS_MUSIC.concat(" <>? AND _data like ?");

    /**
     * Columns read by getTrack(Cursor) for each row; the album art column that method also reads
     * is not listed here.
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
            MediaStore.Audio.Media.MIME_TYPE,
    };

    /**
     * Created in onCreate and afterwards only cleared, filled or trimmed in place, so the adapter
     * built with it and getTrackList work on the same instance.
     */
    private List<Track> mTrackList;
    private RemotePlaylistAdapter mAdapter = null;

    private String mDirName;
    private String mFilePath;

    /**
     * onCreate reads both values back from these arguments, so the fragment expects to be created
     * this way.
     */
    public static FolderMembersFragment newInstance(String dirName, String filePath) {

        FolderMembersFragment fragment = new FolderMembersFragment();
        Bundle args = new Bundle();
        args.putString("DIRNAME", dirName);
        args.putString("FILEPATH", filePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        mDirName = bundle.getString("DIRNAME");
        mFilePath = bundle.getString("FILEPATH");

        mTrackList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_media_list, container, false);

        mAdapter = new RemotePlaylistAdapter(mActivityReference.get(), mTrackList, this);

        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        listView.setOnScrollListener(mAdapter);

        // The action bar shows the folder name that was passed in, not the full path.
        setActionBarTitle(mDirName);

        return view;
    }

    /**
     * Same query as the folder popup in FoldersFragment, sorted by path; files in subfolders are
     * dropped later, in onLoadFinished.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        //WHERE_QUERY : is_music <>? AND _data like ?
        //"0",  : is_music <>? *This means 'is not equal'
        //"%"  : _data like ? *This means "contains"
        return new AlbumArtCursorLoader(mActivityReference.get(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                SONGS_PROJECTION, WHERE_QUERY, new String[]{"0", "%" + mFilePath + "%"}, MediaStore.Audio.Media.DATA + " ASC", MediaStore.Audio.Media.ALBUM_ID);
    }

    /**
     * A null cursor leaves the previous tracks in place, yet the adapter is still notified and the
     * progress bar hidden.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor musicCursor) {

        if (musicCursor != null) {
            int cptDataPathColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DATA);

            // The list is cleared on every non-null result, so an empty result empties it.
            mTrackList.clear();
            //add songs to list
            if (musicCursor.getCount() > 0) {
                musicCursor.moveToFirst();
                while (!musicCursor.isAfterLast()) {

                    String filePath = musicCursor.getString(cptDataPathColumn);
                    // Keeps only direct members: for mFilePath /sdcard/Music/, the path
                    // /sdcard/Music/a.mp3 leaves a.mp3 and is added, while
                    // /sdcard/Music/Live/b.mp3 leaves Live/b.mp3 and is skipped.
                    int idx = filePath.substring(filePath.indexOf(mFilePath) + mFilePath.length()).indexOf("/");
                    if (idx == -1) {
                        mTrackList.add(getTrack(musicCursor));
                    }

                    musicCursor.moveToNext();
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        setForceProgressBarVisibility(false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Acts on the track at the popup position with four actions. A negative position, a position
     * past the end of the list, or any other item id (play included) goes to the parent class.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        if (mPopupCursorPosition >= 0) {
            Track track = getTrack(mPopupCursorPosition);
            if (track != null) {
                switch (menuItem.getItemId()) {
                    case R.id.play_next:
                        addToPlayNext(track);
                        break;

                    case R.id.add_to_now_playing_list:
                        addToNowPlayingList(track);
                        break;

                    case R.id.add_to_playlist:
                        addToUserPlaylistDialog(track);
                        break;

                    case R.id.send_file_to_speaker:
                        // Hands the track's file path string to the host activity's confirm
                        // dialog.
                        mActivityReference.get().showSoundCapsuleConfirmDialogByList(track.getDataPathStr());
                        break;

                    default:
                        return super.onMenuItemClick(menuItem);
                }

                return true;
            }
        }
        return super.onMenuItemClick(menuItem);
    }

    /**
     * Returns a new Track built from the stored one, or null when the position is at or past the
     * list size. Negative positions are not checked here, but the only caller passes non-negative
     * ones.
     */
    private Track getTrack(int position) {

        return (mTrackList != null && position < mTrackList.size()) ? new Track(mTrackList.get(position)) : null;
    }

    /**
     * Unlike FoldersFragment.getFolderTrack, this parses the album art URI from the cursor's album
     * art column instead of looking it up by album id.
     */
    @Override
    protected Track getTrack(Cursor musicCursor) {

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
        int idxAlbumArt = musicCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);

        return new Track(musicCursor.getLong(idxMediaId),
                musicCursor.getString(idxTitle),
                musicCursor.getString(idxAlbum),
                Uri.parse(musicCursor.getString(idxAlbumArt)),
                musicCursor.getString(idxArtist),
                musicCursor.getLong(idxDuration),
                musicCursor.getLong(idxAlbumId),
                Uri.parse(musicCursor.getString(idxDataPath)),
                musicCursor.getLong(idxFileSize),
                musicCursor.getString(idxMimeType));
    }

    @Override
    public List<Track> getTrackList() {
        return mTrackList;
    }

    /**
     * The same RemotePlaylistAdapter serves as both the action-mode adapter and the highlight
     * adapter.
     */
    @Override
    protected ActionModeAdapter getActionModeAdapter() {
        return mAdapter;
    }

    @Override
    protected HighlightAdapter getHighlightAdapter() {
        return mAdapter;
    }

    /**
     * Does not restart a loader. It walks the list and removes each track whose file no longer
     * exists, then re-highlights the track index that MediaPlayService reports and refreshes the
     * adapter. New files in the folder therefore do not appear until the loader delivers again.
     */
    protected void restartLoader() {

        File fp;
        for (int i = 0; i < this.mTrackList.size(); i++) {
            fp = new File(this.mTrackList.get(i).getDataPathStr());
            if (!fp.exists()) {
                // With [A missing, B], the loop removes A at 0 and steps i back to -1, and the
                // increment brings it to 0 again to check B.
                this.mTrackList.remove(i);
                // stay on the same index, the next item has shifted into it
                i--;
            }
        }
        highlightTrackItem(MediaPlayService.getCurrentTrackIndex());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Paired with the unregister in onStop, so deleted files are only noticed while the fragment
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
     * Prunes missing files on each "action_update_all" local broadcast.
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
