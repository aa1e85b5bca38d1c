/*
 * Shows a fixed list of tracks, received as fragment arguments, in a list view backed by
 * RemotePlaylistAdapter, with no cursor loader behind it. Popup menu actions and cursor lookups
 * both resolve a track by its position in that in-memory list. While started, the fragment listens
 * for a local "action_update_all" broadcast, then drops entries whose file no longer exists,
 * re-highlights the current track and refreshes the adapter. On stop it unregisters the receiver
 * and clears the adapter's album art map.
 */
package com.lge.media.lgbluetoothremote2015.musiccover.recommendation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.ActionModeAdapter;
import com.lge.media.lgbluetoothremote2015.HighlightAdapter;
import com.lge.media.lgbluetoothremote2015.MediaActionModeFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiccover.RemotePlaylistAdapter;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecommendationFragment extends MediaActionModeFragment {

    /**
     * Not null after onCreate; the same reference is passed to the adapter and returned by
     * getTrackList.
     */
    private List<Track> mTrackList = null;
    private RemotePlaylistAdapter mAdapter = null;

    /**
     * The playlist travels in the arguments bundle, which the framework keeps across fragment
     * recreation; onCreate turns a null playlist into an empty list.
     */
    public static RecommendationFragment newInstance(ArrayList<Track> playlist) {
        final RecommendationFragment fragment = new RecommendationFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(RecommendationActivity.PLAYLIST, playlist);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTrackList = getArguments().getParcelableArrayList(RecommendationActivity.PLAYLIST);
        if (mTrackList == null) {
            mTrackList = new ArrayList<Track>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_media_list, container, false);

        mAdapter = new RemotePlaylistAdapter(mActivityReference.get(), mTrackList, this);

        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(mAdapter);

        TextView noSongTextView = (TextView) rootView.findViewById(R.id.empty_song_list_view);
        // When mTrackList has no entries, this text view is shown in place of the list.
        listView.setEmptyView(noSongTextView);

        TextView footerView = (TextView) rootView.findViewById(R.id.footer_layout);
        footerView.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Track data comes from the arguments, so no loader is created here for any id.
        return null;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A negative position skips the local actions and leaves the item to the superclass.
        if (mPopupCursorPosition >= 0) {
            final Track track = getTrack(mPopupCursorPosition);

            if (track != null) {
                switch (item.getItemId()) {
                    case R.id.add_to_now_playing_list:
                        addToNowPlayingList(track);
                        return true;

                    case R.id.add_to_playlist:
                        addToUserPlaylistDialog(track);
                        return true;

                    case R.id.play_next:
                        addToPlayNext(track);
                        return true;

                    // Passes the track's file path to the activity's confirmation dialog.
                    case R.id.send_file_to_speaker:
                        mActivityReference.get().showSoundCapsuleConfirmDialogByList(
                                track.getDataPathStr());
                        return true;

                }
            }
        }

        // Reached for unmatched item ids, a null track or a negative position.
        return super.onMenuItemClick(item);
    }

    /**
     * Checks only the upper bound: with three tracks, position 3 gives null, while position 2
     * gives the last track.
     */
    private Track getTrack(int position) {
        final Track track;

        if (mTrackList != null && position < mTrackList.size()) {
            track = mTrackList.get(position);
        } else {
            track = null;
        }

        return track;
    }

    @Override
    public Track getTrack(Cursor cursor) {
        final Track track;
        if (mTrackList != null && cursor.getPosition() < mTrackList.size()) {
            track = mTrackList.get(cursor.getPosition());
        } else {
            track = null;
        }

        return track;
    }

    @Override
    public List<Track> getTrackList() {
        return mTrackList;
    }

    @Override
    protected ActionModeAdapter getActionModeAdapter() {
        return mAdapter;
    }

    @Override
    protected HighlightAdapter getHighlightAdapter() {
        return mAdapter;
    }

    /**
     * Not a loader restart: it prunes tracks whose data file is gone from storage, then
     * re-highlights and redraws the list.
     */
    protected void restartLoader() {

        for (int i = 0; i < mTrackList.size(); i++) {
            File file = new File(mTrackList.get(i).getDataPathStr());
            if (!file.exists()) {
                // With [a, b, c] and a and b missing: at i=0 a is removed and i drops to -1, the
                // loop brings it back to 0, b is removed the same way, and c at index 0 is kept.
                mTrackList.remove(i);
                // stay on the same index, the next item has shifted into it
                i--;
            }
        }

        // Done after pruning, so the play service's current index is applied to the final list.
        highlightTrackItem(MediaPlayService.getCurrentTrackIndex());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Registered in onStart and unregistered in onStop, so updates are handled only while the
     * fragment is started.
     */
    private BroadcastReceiver mDatabaseUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("action_update_all")) {
                restartLoader();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_update_all");

        LocalBroadcastManager.getInstance(mActivityReference.get()).registerReceiver(
                mDatabaseUpdateReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(mActivityReference.get()).unregisterReceiver(
                mDatabaseUpdateReceiver);

        if (mAdapter != null) {
            // The adapter is null if no view was ever created.
            mAdapter.clearAlbumArtMap();
        }

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing here loads asynchronously, so the forced progress bar is hidden on each resume.
        setForceProgressBarVisibility(false);
    }
}
