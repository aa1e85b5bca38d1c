/*
 * Shows the albums of one artist from the device media store, opens an album's track list on tap,
 * and turns an album into tracks for the popup menu's play and playlist actions. newInstance
 * stores the artist under "key_media", onCreate reads it back, and onActivityCreated sets the
 * action bar title and starts loader 0, whose query needs that artist's media id. The album cursor
 * behind mAdapter feeds item clicks, popup actions and getTrackList. Each album becomes tracks
 * through a second media store query in getAlbumsTrackList, with getTrack building one Track per
 * row.
 */
package com.lge.media.lgbluetoothremote2015.artists.albums;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lge.media.lgbluetoothremote2015.MediaCursorFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Artist;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.tracks.TracksActivity;
import com.lge.media.lgbluetoothremote2015.tracks.TracksActivityLandscape;
import com.lge.media.lgbluetoothremote2015.widget.cursorloader.AlbumArtCursorLoader;

import java.util.ArrayList;
import java.util.List;

public class ArtistAlbumsFragment extends MediaCursorFragment {
    /**
     * Columns requested for each album row of the artist; the trailing numbers are positions in
     * this array, though rows are read by column name.
     */
    static final String[] ARTIST_ALBUMS_PROJECTION = new String[]{
    		MediaStore.Audio.Albums._ID,							// 0
            MediaStore.Audio.Albums.ALBUM,					// 1
            MediaStore.Audio.Albums.ARTIST,					// 2
            MediaStore.Audio.Albums.NUMBER_OF_SONGS,		// 3
            MediaStore.Audio.Albums.LAST_YEAR };			// 4
    
    /**
     * Columns read for each track of an album; getTrack looks up every one of them by name except
     * TRACK.
     */
    static final String[] TRACK_PROJECTION = new String[] {
    		MediaStore.Audio.Media._ID,						// 0
    		MediaStore.Audio.Media.TRACK,					// 1
    		MediaStore.Audio.Media.TITLE,					// 2
    		MediaStore.Audio.Media.DURATION,				// 3
    		MediaStore.Audio.Media.ARTIST,					// 4
            MediaStore.Audio.Media.ALBUM,					// 5
            MediaStore.Audio.Media.ALBUM_ID,				// 6
    		MediaStore.Audio.Media.DATA,					// 7
    		MediaStore.Audio.Media.SIZE,					// 8
    		MediaStore.Audio.Media.MIME_TYPE };				// 9

    protected ListView mAlbumView;
    private Artist mArtist;
    /**
     * The media travels in the arguments bundle so that it survives the fragment being recreated;
     * onCreate reads it back with the same key.
     */
    public static ArtistAlbumsFragment newInstance(Parcelable media) {
        ArtistAlbumsFragment fragment = new ArtistAlbumsFragment();

        // Add the arguments to the fragment
        Bundle args = new Bundle();
        args.putParcelable("key_media", media);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onActivityCreated starts the loader, because onCreateLoader
        // dereferences mArtist to build the query URI.
        mArtist = getArguments().getParcelable("key_media");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_list,
                container, false);
        // The adapter starts with no cursor; rows appear once the loader delivers one.
        mAdapter = new ArtistAlbumsAdapter(getActivity(), null, this);
        mAlbumView = (ListView) view.findViewById(android.R.id.list);
        mAlbumView.setAdapter(mAdapter);
        mAlbumView.setOnItemClickListener(this);
        // The list does not save or restore its own view state, such as scroll position, when it
        // is recreated.
        mAlbumView.setSaveEnabled(false);
        // Selects the menu resource for the per-row popup whose items onMenuItemClick handles.
        mPopupMenuRes = R.menu.item_media_list;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
        	if(mArtist != null) {
	        	// An artist titled with the literal "<unknown>" is shown with the localized
	        	// unknown-artist string instead.
	        	if(mArtist.getTitle().equals("<unknown>")) {
		            actionBar.setTitle(getString(R.string.artist_unknown));
	        	} else {
		            actionBar.setTitle(mArtist.getTitle());
	        	}
        	}
            if (!actionBar.isShowing()) {
                actionBar.show();
            }
        }
        // Loader id 0 is the only loader here, so onCreateLoader ignores its id and args.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	// Queries the external volume for the albums of mArtist's media id, oldest LAST_YEAR
    	// first, so an album from 2001 is listed before one from 2010.
    	return new AlbumArtCursorLoader(getActivity(),
                MediaStore.Audio.Artists.Albums.getContentUri("external", mArtist.getMediaId()),
                ARTIST_ALBUMS_PROJECTION, null, null, MediaStore.Audio.Albums.LAST_YEAR + " ASC", MediaStore.Audio.Albums._ID);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        // The _ID here is the album id; it is sent as "key_id" to the tracks screen along with the
        // album title, artist and cover art.
        long trackId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
        String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
        String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
        // album_art is not in ARTIST_ALBUMS_PROJECTION; it is read by name from the cursor that
        // AlbumArtCursorLoader returns.
        String coverArtUri = cursor.getString(cursor.getColumnIndex("album_art"));
        Uri coverArt = Uri.parse(coverArtUri);
        Intent intent;
        // A landscape host opens the landscape tracks screen, and any other host opens the
        // portrait one.
        if (getActivity() instanceof ArtistAlbumsActivityLandscape) {
            intent =  new Intent(getActivity(), TracksActivityLandscape.class);
        }
        else {
            intent = new Intent(getActivity(), TracksActivity.class);
        }
        intent.putExtra("key_id", trackId);
        intent.putExtra("key_title", album);
        intent.putExtra("album_key_artist", artist);
        intent.putExtra("album_key_uri", coverArt);
        // Started through the activity, so the result goes to the activity's onActivityResult and
        // not to this fragment's.
        getActivity().startActivityForResult(intent, 0);
    }
    
    @Override
	public boolean onMenuItemClick(MenuItem item) {
		// A negative popup position means no row is selected, so the item goes straight to the
		// superclass. Tracks are fetched before the menu id is checked; an empty album or an
		// unhandled id also falls through to super.
		if(mPopupCursorPosition >= 0) {
	        Cursor cursor = (Cursor) mAdapter.getItem(mPopupCursorPosition);
	        long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
	        List<Track> trackList = getAlbumsTrackList(albumId);
	        if (trackList != null && !trackList.isEmpty()) {
		    	switch(item.getItemId()) {
					case R.id.play:
						addToPlay(trackList);
						return true;
					case R.id.play_next:
						addToPlayNext(trackList);
						return true;
					case R.id.add_to_now_playing_list:
						addToNowPlayingList(trackList);
						return true;
					case R.id.add_to_playlist:
						addToUserPlaylistDialog(trackList);
						return true;
		    	}
	        }
		}
		return super.onMenuItemClick(item);
	}
	
	/**
	 * Returns the tracks of one album in media store order and never returns null: a failed query
	 * or an album with no tracks gives an empty list.
	 */
	private List<Track> getAlbumsTrackList(long albumId) {
    	List<Track> trackList = new ArrayList<Track>();
		ContentResolver resolver = getActivity().getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_PROJECTION, MediaStore.Audio.Media.ALBUM_ID + "=?", new String[] { Long.toString(albumId) }, null);
        if (cursor != null) {
	        if (cursor.moveToFirst()) {
	        	// Cover art is looked up once per album, only when the album has at least one
	        	// track, and shared by every Track built from it.
	        	Uri coverArt = Track.retrieveCoverArt(resolver, albumId);
	            do {
	            	trackList.add(getTrack(cursor, coverArt));
	            } while (cursor.moveToNext());
	        }
	    	// Closed only after all rows have been copied into Track objects.
	    	cursor.close();
        }
    	return trackList;
	}

	/**
	 * Column indexes are resolved by name on each call, so the cursor only has to contain these
	 * columns, in any order. DATA holds the file path, which Uri.parse turns into the Track's URI.
	 */
	public Track getTrack(Cursor cursor, Uri coverArt) {
		int indexId = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
		int indexTrackTitle = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
		int indexArtist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		int indexAlbum = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		int indexDuration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
		int indexAlbumId = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
		int indexTrackUri = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
		int indexFileSize = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
		int indexFileFormat = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
		Track target = new Track(cursor.getLong(indexId),
				cursor.getString(indexTrackTitle),
				cursor.getString(indexAlbum),
				coverArt,
				cursor.getString(indexArtist),
				cursor.getLong(indexDuration),
				cursor.getLong(indexAlbumId),
				Uri.parse(cursor.getString(indexTrackUri)),
				cursor.getLong(indexFileSize),
				cursor.getString(indexFileFormat));
		
		return target;
	}

	@Override
	public Track getTrack(Cursor cursor) {
		return null; //No possible implementation for this
	}

    @Override
    public List<Track> getTrackList() {
    	// Walks the adapter's own album cursor and runs one track query per album row. An artist
    	// with 3 albums of 10, 12 and 8 tracks yields 30 tracks, in album order with the oldest
    	// year first.
    	Cursor cursor = mAdapter.getCursor();
    	List<Track> trackList = new ArrayList<Track>();
        if (cursor != null && cursor.moveToFirst()) {
        	int indexAlbumId = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
        	// Collect the tracks of every album in the cursor
            do {
                long albumId = cursor.getLong(indexAlbumId);
                List<Track> albumTracks = getAlbumsTrackList(albumId);
                trackList.addAll(albumTracks);
            } while (cursor.moveToNext());
        }
    	return trackList;
    }
}
