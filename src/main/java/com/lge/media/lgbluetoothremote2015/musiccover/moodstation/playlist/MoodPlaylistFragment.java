/*
 * Lists one mood's tracks, taken from its arguments rather than a cursor loader, so the loader and
 * cursor hooks return null. The list is shared with RemotePlaylistAdapter, which also serves as
 * the action-mode, highlight and scroll handler. Popup menu choices act on the track at the popup
 * position. While the fragment is started, a local "action_update_all" broadcast prunes tracks
 * whose files are gone and re-highlights the playing track.
 */
package com.lge.media.lgbluetoothremote2015.musiccover.moodstation.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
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

public class MoodPlaylistFragment extends MediaActionModeFragment {

    private List<Track> mTrackList = null;
    private RemotePlaylistAdapter mAdapter = null;
    private int mMoodIndex = -1;

    public static MoodPlaylistFragment newInstance(String title, int index, List<Track> resultList) {
        MoodPlaylistFragment fragment = new MoodPlaylistFragment();
        Bundle args = new Bundle();
        args.putString(MoodPlaylistActivity.TITLE, title);
        args.putInt(MoodPlaylistActivity.MOOD_INDEX, index);
        // The cast needs an ArrayList; MoodPlaylistActivity passes the list it read from its
        // extras.
        args.putParcelableArrayList(MoodPlaylistActivity.RESULT_LIST, (ArrayList<? extends Parcelable>) resultList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMoodIndex = getArguments().getInt(MoodPlaylistActivity.MOOD_INDEX);
        mTrackList = getArguments().getParcelableArrayList(MoodPlaylistActivity.RESULT_LIST);
        // A missing list becomes an empty one, so the adapter and getTrack never see null.
        if (mTrackList == null) {
            mTrackList = new ArrayList<Track>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media_list, container, false);

        mAdapter = new RemotePlaylistAdapter(mActivityReference.get(), mTrackList, this);

        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // The adapter also receives the list's scroll events.
        listView.setOnScrollListener(mAdapter);

        TextView noSongTextView = (TextView) rootView.findViewById(R.id.empty_song_list_view);
        // With no tracks, the empty-list text shows instead of rows.
        listView.setEmptyView(noSongTextView);

        TextView footerView = (TextView) rootView.findViewById(R.id.footer_layout);
        footerView.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    protected ActionModeAdapter getActionModeAdapter() {
        return mAdapter;
    }

    @Override
    protected HighlightAdapter getHighlightAdapter() {
        return mAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String title = getArguments().getString(MoodPlaylistActivity.TITLE);
        setActionBarTitle(title);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A negative popup position means no row was chosen, so handling falls to the superclass,
        // as it does for unknown item ids and missing tracks.
        if (mPopupCursorPosition >= 0) {
            Track t = getTrack(mPopupCursorPosition);
            if (t != null) {
                switch (item.getItemId()) {
                case R.id.add_to_now_playing_list:
                    addToNowPlayingList(t);
                    return true;
                case R.id.add_to_playlist:
                    addToUserPlaylistDialog(t);
                    return true;
                case R.id.play_next:
                    addToPlayNext(t);
                    return true;
                case R.id.send_file_to_speaker:
                    // Passes the track's file path to the activity's confirmation dialog.
                    mActivityReference.get().showSoundCapsuleConfirmDialogByList(t.getDataPathStr());
                    return true;
                }
            }
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public Track getTrack(Cursor c) {
        return null;
    }

    protected Track getTrack(int position) {
        // A position at or past the end gives null; negative positions are kept out by the
        // caller's check.
        return mTrackList != null && position < mTrackList.size() ? mTrackList.get(position) : null;
    }

    @Override
    public List<Track> getTrackList() {
        return mTrackList;
    }

    /**
     * Filters the in-memory list in place, then re-highlights and refreshes; no loader is
     * involved.
     */
    protected void restartLoader() {
        // drop tracks whose files no longer exist
        for (int i = 0; i < mTrackList.size(); i++) {
            File file = new File(mTrackList.get(i).getDataPathStr());
            if (!file.exists()) {
                // After a removal the next track slides into index i, so i-- makes it checked:
                // with [a, b, c] and b gone, b is removed at i=1, c moves to 1, and the loop
                // checks index 1 again.
                mTrackList.remove(i);
                i--;
            }
        }
        // The highlight uses the play service's current track index, applied after pruning.
        highlightTrackItem(MediaPlayService.getCurrentTrackIndex());

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Registered in onStart and unregistered in onStop, so updates arrive only while the fragment
     * is started.
     */
    private BroadcastReceiver mDatabaseUpdateReceiver = new BroadcastReceiver() {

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
        LocalBroadcastManager.getInstance(mActivityReference.get())
                .unregisterReceiver(mDatabaseUpdateReceiver);
        if (mAdapter != null) {
            // Drops the cached album art once the fragment is stopped.
            mAdapter.clearAlbumArtMap();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the progress bar that the grid fragment forced on.
        setForceProgressBarVisibility(false);
    }
}
