/*
 * Loads the tracks whose artist id matches the Artist in the arguments through an
 * AlbumArtCursorLoader, and turns each row into a Track in getTrack. The superclass takes the
 * cursor in onLoadFinished. This class then rebuilds mTrackList, which getTrackList hands to the
 * play and selection actions, and marks the row the play service is on.
 */
package com.lge.media.lgbluetoothremote2015.artists.tracks;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lge.media.lgbluetoothremote2015.MediaActionModeFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Artist;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.tracks.TracksAdapter;
import com.lge.media.lgbluetoothremote2015.widget.cursorloader.AlbumArtCursorLoader;

import java.util.List;

/**
 * Shows one artist's tracks, album by album. A tap plays the list from that track, and a long
 * press starts selecting.
 */
public class ArtistTracksFragment extends MediaActionModeFragment {

    /**
     * These are the columns getTrack reads by name. The album_art column it also reads is not
     * listed here, so it comes from the loader's cursor.
     */
    static final String[] TRACK_PROJECTION = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.MIME_TYPE };

    private Artist mArtist;
    private List<Track> mTrackList;

    /**
     * The Parcelable must be an Artist, because onCreate reads it back from key_media as one.
     * Passing it in the arguments lets the fragment get it again when it is recreated.
     */
    public static ArtistTracksFragment newInstance(Parcelable artist) {
        ArtistTracksFragment fragment = new ArtistTracksFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_media", artist);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArtist = getArguments().getParcelable("key_media");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_list, container, false);
        // The adapter starts with no cursor until the loader delivers one.
        mAdapter = new TracksAdapter(getActivity(), null, this);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setSaveEnabled(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The media store names a missing artist "<unknown>".
            if (mArtist.getTitle() == null || mArtist.getTitle().equals("<unknown>")) {
                actionBar.setTitle(getString(R.string.artist_unknown));
            } else {
                actionBar.setTitle(mArtist.getTitle());
            }
            if (!actionBar.isShowing()) {
                actionBar.show();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The artist's media id is bound as the only ? argument. The rows sort by album name, then
        // by track number, so tracks 1 and 2 of album "A" come before track 1 of album "B". ASC
        // applies only to TRACK; ALBUM uses SQL's default ascending order.
        return new AlbumArtCursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                TRACK_PROJECTION, MediaStore.Audio.Media.ARTIST_ID + "=?",
                new String[] { Long.toString(mArtist.getMediaId()) },
                MediaStore.Audio.Media.ALBUM + ", " + MediaStore.Audio.Media.TRACK + " ASC",
                MediaStore.Audio.Media.ALBUM_ID);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // The list is rebuilt from each new cursor. Until the first load finishes, mTrackList is
        // null, and so is getTrackList.
        mTrackList = updateTrackList();
        // The highlight is set again after every load, so the playing row stays marked when the
        // list is rebuilt.
        highlightTrackItem(MediaPlayService.getCurrentTrackIndex());
    }

    @Override
    protected Track getTrack(Cursor c) {
        // When album_art is null, the Track gets a null art URI instead of a parse of null.
        String albumArt = c.getString(c.getColumnIndex("album_art"));
        // Column indexes are looked up by name on every row, so the order of TRACK_PROJECTION does
        // not matter here.
        return new Track(c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID)),
                c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                albumArt != null ? Uri.parse(albumArt) : null,
                c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION)),
                c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)),
                Uri.parse(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA))),
                c.getLong(c.getColumnIndex(MediaStore.Audio.Media.SIZE)),
                c.getString(c.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));
    }

    @Override
    protected List<Track> getTrackList() {
        return mTrackList;
    }
}
