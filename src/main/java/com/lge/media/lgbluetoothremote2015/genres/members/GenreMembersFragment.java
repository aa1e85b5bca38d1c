/*
 * Lists the tracks of one genre. The newInstance arguments carry the genre id, the name and
 * optional track ids; onCreate reads them and onCreateView wires the list view to a
 * GenreMembersAdapter and sets the action bar title. onCreateLoader either filters the audio table
 * by the supplied ids or queries the genre's members URI for music rows, and both sort by
 * upper-cased title. When loading finishes, the track list is rebuilt through getTrack and the
 * current track is highlighted; onStop clears the adapter's album art data.
 */
package com.lge.media.lgbluetoothremote2015.genres.members;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lge.media.lgbluetoothremote2015.MediaActionModeFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Media;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.widget.cursorloader.AlbumArtCursorLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that shows a list of songs of the given genre
 */
public class GenreMembersFragment extends MediaActionModeFragment {

    /* Media Database Projections */
    private static final String[] GENRE_MEMBER_PROJECTION = new String[]{
            MediaStore.Audio.Media._ID, //0           Long
            MediaStore.Audio.Media.TITLE, //1         String
            MediaStore.Audio.Media.ARTIST, //2        String
            MediaStore.Audio.Media.ALBUM_ID, //3      Long(Or)Int
            MediaStore.Audio.Media.ALBUM, //4         String
            MediaStore.Audio.Media.DURATION, //5      Long
            MediaStore.Audio.Media.DATA, //6          String
            MediaStore.Audio.Media.SIZE, //7          Long
            MediaStore.Audio.Media.MIME_TYPE //8       String
    };

    /* Media Database Projections */
    private static final String[] SONGS_PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,             //0 Long
            MediaStore.Audio.Media.TITLE,           //1 String
            MediaStore.Audio.Media.ARTIST,          //2 String
            MediaStore.Audio.Media.ALBUM_ID,        //3 Long(Or)Int
            MediaStore.Audio.Media.ALBUM,           //4 String
            MediaStore.Audio.Media.DURATION,        //5 Long
            MediaStore.Audio.Media.DATA,            //6 String
            MediaStore.Audio.Media.SIZE,            //7 Long
            MediaStore.Audio.Media.MIME_TYPE        //8 String
    };

    /**
     * Used for the query only when mMemberIds is null.
     */
    private long mGenreId;

    private String mGenreName;

    /**
     * Left protected because GenreMembersAdapter reads its visible range to decide which art tasks
     * to stop.
     */
    protected ListView mListView;

    /**
     * Null until the first onLoadFinished, so getTrackList returns null before any data arrives.
     */
    private List<Track> mMemberList;

    /**
     * When non-null, this replaces the genre query with an explicit id filter.
     */
    private List<String> mMemberIds = null;

    /**
     * Factory method to get a new instance of GenreMembersFragment
     *
     * @param genreId   - genre id in MediaStore.Genres database
     * @param genreName - genre name to be displayed in the action bar
     */
    public static GenreMembersFragment newInstance(long genreId, String genreName) {
        GenreMembersFragment genreMembersFragment = new GenreMembersFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(Media.KEY_ID, genreId);
        bundle.putString(Media.KEY_NAME, genreName);
        genreMembersFragment.setArguments(bundle);

        return genreMembersFragment;
    }

    /**
     * The ids are joined unquoted into an SQL IN clause, so each string should be a numeric _ID of
     * the audio table.
     */
    public static GenreMembersFragment newInstance(long genreId, String genreName, ArrayList<String> listOfSongIds) {
        GenreMembersFragment genreMembersFragment = new GenreMembersFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(Media.KEY_ID, genreId);
        bundle.putString(Media.KEY_NAME, genreName);
        bundle.putStringArrayList("genre_members", listOfSongIds);
        genreMembersFragment.setArguments(bundle);

        return genreMembersFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve data from the fragment arguments
        Bundle bundle = getArguments();
        // getArguments is used without a null check, so the fragment must be created through one
        // of the newInstance methods.
        mGenreId = bundle.getLong(Media.KEY_ID);
        mGenreName = bundle.getString(Media.KEY_NAME);
        mMemberIds = bundle.getStringArrayList("genre_members");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media_list,
                container, false);

        mAdapter = new GenreMembersAdapter(getActivity(), null, this);

        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(mAdapter);

        // The fallback overwrites the field, so every later use of mGenreName sees the localized
        // "unknown genre" text.
        if (mGenreName == null || mGenreName.isEmpty()) {
            mGenreName = getResources().getString(R.string.genre_unknown);
        }

        setActionBarTitle(mGenreName);

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // For ids ["12", "40"] the selection becomes "_id IN (12, 40)". Otherwise the selection
        // IS_MUSIC <> 0 drops non-music members of the genre. Neither projection has album_art,
        // which the adapter and getTrack read; the loader gets the album_id column name as its
        // last argument.
        return mMemberIds != null ? new AlbumArtCursorLoader(getActivity(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                SONGS_PROJECTION, MediaStore.Audio.Media._ID + " IN (" + TextUtils.join(", ", mMemberIds) + ")",
                null, "UPPER(title) COLLATE UNICODE ASC", MediaStore.Audio.AudioColumns.ALBUM_ID) :
                new AlbumArtCursorLoader(getActivity(),
                        MediaStore.Audio.Genres.Members.getContentUri("external", mGenreId),
                        GENRE_MEMBER_PROJECTION, MediaStore.Audio.Genres.Members.IS_MUSIC
                        + " <>?", new String[]{String.valueOf(0)},
                        "UPPER(title) COLLATE UNICODE ASC", MediaStore.Audio.AudioColumns.ALBUM_ID);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        super.onLoadFinished(loader, data);
        mMemberList = updateTrackList();
        // The highlight uses the playback service's current track index, applied after mMemberList
        // is replaced.
        highlightTrackItem(MediaPlayService.getCurrentTrackIndex());
    }

    @Override
    protected Track getTrack(Cursor data) {
        // Columns are looked up by name, so the method works for both loader queries.
        int mediaIdIdx = data.getColumnIndex("_id");
        int titleIdx = data.getColumnIndex("title");
        int artistIdx = data.getColumnIndex("artist");
        int albumIdx = data.getColumnIndex("album");
        int albumIdIdx = data.getColumnIndex("album_id");
        int durationIdx = data.getColumnIndex("duration");
        int dataIdx = data.getColumnIndex("_data");
        int sizeIdx = data.getColumnIndex("_size");
        int mimeIdx = data.getColumnIndex("mime_type");
        int albumArtIdx = data
                .getColumnIndex("album_art");

        // The constructor order differs from the projection order: album comes before album art
        // and artist, and the file path from _data becomes the track's uri.
        return new Track(
                data.getLong(mediaIdIdx), //_id
                data.getString(titleIdx), //title
                data.getString(albumIdx), //album
                Uri.parse(data.getString(albumArtIdx)), //albumArt
                data.getString(artistIdx), //artist
                data.getLong(durationIdx), //duration
                data.getLong(albumIdIdx), //albumId
                Uri.parse(data.getString(dataIdx)), //uri
                data.getLong(sizeIdx), //size
                data.getString(mimeIdx) //mimeType
        );
    }

    @Override
    public List<Track> getTrackList() {
        return mMemberList;
    }

    @Override
    public void onStop() {
        // Clearing here means album art is fetched again when the fragment becomes visible after
        // being stopped.
        super.onStop();

        // Clear all the album art related data holding in this fragment
        if (mAdapter != null)
            mAdapter.clearAlbumArtMap();
    }
}
