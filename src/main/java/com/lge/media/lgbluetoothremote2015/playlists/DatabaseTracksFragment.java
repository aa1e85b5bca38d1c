/*
 * Base list fragment for tracks stored in the app database, holding a ref-counted DatabaseHelper
 * from onCreate to onDestroy. After each load or refreshList, the cursor rows are copied into
 * mTrackList as Track objects, with check marks carried over by cursor id. Action mode toggles
 * those marks, and getSelectedIds turns them into row ids. setListViewFeature binds the
 * DragSortListView with optional drag sorting and listeners. A click on a view tagged with a row
 * position opens a popup menu of playlist, queue and, on supporting devices, sound capsule
 * actions.
 */
package com.lge.media.lgbluetoothremote2015.playlists;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.lge.media.lgbluetoothremote2015.MediaActionModeFragment;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The base class for displaying tracks from the app database.
 */
public abstract class DatabaseTracksFragment extends MediaActionModeFragment {

    private DatabaseHelper mDatabaseHelper;
    protected DragSortListView mListView;
    protected TextView mNoSongTextView;

    private PopupMenu mPopupMenu = null;

    /**
     * One Track per cursor row, index-aligned with the adapter; it is also where action mode check
     * marks are kept.
     */
    private List<Track> mTrackList;

    /**
     * Bit in mSupportFlags that enables the drag handle and drag sorting.
     */
    protected static final int FLAG_SUPPORT_DRAG_HANDLE = 0x01;

    private int mSupportFlags = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTrackList = new ArrayList<Track>();
        mDatabaseHelper = OpenHelperManager.getHelper(getActivity(),
                DatabaseHelper.class);
    }

    @Override
    public void onDestroy() {
        // Balances the getHelper in onCreate. The field is kept, as a loader still running may
        // read it.
        OpenHelperManager.releaseHelper();
        super.onDestroy();
    }

    @Override
    protected Track getTrack(Cursor cursor) {
        // Uses the literal column name, which equals DatabaseTrack.MEDIA_ID.
        int mediaId = cursor.getColumnIndex("media_id");
        int title = cursor.getColumnIndex(DatabaseTrack.TITLE);
        int artist = cursor.getColumnIndex(DatabaseTrack.ARTIST);
        int album = cursor.getColumnIndex(DatabaseTrack.ALBUM);
        int albumId = cursor.getColumnIndex(DatabaseTrack.ALBUM_ID);
        int duration = cursor.getColumnIndex(DatabaseTrack.DURATION);
        int coverArt = cursor.getColumnIndex(DatabaseTrack.ALBUM_ART);
        int dataPath = cursor.getColumnIndex(DatabaseTrack.DATA);
        int dataSize = cursor.getColumnIndex(DatabaseTrack.SIZE);
        int mimeType = cursor.getColumnIndex(DatabaseTrack.MIME_TYPE);
        int cursorId = cursor.getColumnIndex(DatabaseTrack._ID);

        // A null cover art or data path becomes Uri.parse of an empty string rather than null. The
        // row _id is passed as the cursor id that updateTrackList matches check marks on.
        return new Track(cursor.getLong(mediaId),
                cursor.getString(title),
                cursor.getString(album),
                Uri.parse(
                        cursor.getString(coverArt) != null ?
                                cursor.getString(coverArt) : ""
                ),
                cursor.getString(artist),
                cursor.getLong(duration),
                cursor.getLong(albumId),
                Uri.parse(cursor.getString(dataPath) != null ?
                        cursor.getString(dataPath) : ""),
                cursor.getLong(dataSize),
                cursor.getString(mimeType),
                cursor.getLong(cursorId));
    }

    @Override
    protected List<Track> getTrackList() {
        return mTrackList;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        super.onLoadFinished(cursorLoader, cursor);
        // Rebuilds mTrackList from the new cursor, keeping check marks, before highlighting the
        // track at the player's current index.
        mTrackList = updateTrackList();
        highlightTrackItem(MediaPlayService.getCurrentTrackIndex());
        // The empty view is attached only after a load, since setListViewFeature clears it, so the
        // no-song text does not show while loading.
        if(mListView != null && mNoSongTextView != null) {
            mListView.setEmptyView(mNoSongTextView);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        if (null == mActionMode) {
            super.onItemClick(parent, view, position, id);
        } else {
            // In action mode a click toggles the check mark, and notifyDataSetChanged rebinds the
            // rows so checkboxes follow it.
            Track track = mTrackList.get(position);
            if (null != track) {
                track.mIsChecked = !track.mIsChecked;
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // mPopupCursorPosition is -1 when the clicked view had no position tag; then nothing is
        // handled and false is returned.
        if (0 <= mPopupCursorPosition) {
            Cursor cursor = (Cursor) mAdapter.getItem(mPopupCursorPosition);
            Track track = getTrack(cursor);
            switch (item.getItemId()) {
                case R.id.add_to_playlist:
                    addToUserPlaylistDialog(track);
                    return true;
                case R.id.add_to_now_playing_list:
                    addToNowPlayingList(track);
                    return true;
                case R.id.play_next:
                    addToPlayNext(track);
                    return true;
                case R.id.send_file_to_speaker:
                    mActivityReference.get().showSoundCapsuleConfirmDialogByList(track.getDataPathStr());
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        mPopupMenu = new PopupMenu(getActivity(), v);
        mPopupMenu.setOnMenuItemClickListener(this);

        // A null service or device info, a missing support mode 9, another language or a zero
        // maximum size each fall back to the plain member menu.
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        final String language = Locale.getDefault().getLanguage();
        final int popupMenu;

        // Sound capsule transfer is offered only on supporting devices in Korean locale.
        if (btControllerService != null &&
                btControllerService.getConnectedDeviceInfo() != null &&
                btControllerService.getConnectedDeviceInfo().getSupportMode(9) &&
                language.equalsIgnoreCase(Locale.KOREAN.getLanguage()) &&
                btControllerService.getConnectedDeviceInfo().
                        getSoundCapsuleTransferMaxSize() > 0) {
            popupMenu = R.menu.item_user_playlist_member_soundcapsule;
        } else {
            popupMenu = R.menu.item_user_playlist_member;
        }
        MenuInflater menuInflater = mPopupMenu.getMenuInflater();
        menuInflater.inflate(popupMenu, mPopupMenu.getMenu());
        // Remembers the row position tagged on the clicked view for onMenuItemClick.
        Object pos = v.getTag(R.id.TAG_MEDIA_LIST_POSITION);
        mPopupCursorPosition = (null != pos) ? (Integer) pos : -1;

        mPopupMenu.show();
    }


    /**
     * Get the selected ids.
     *
     * @return The list of selected ids.
     */
    protected List<Long> getSelectedIds() {
        // Collects the _id of each checked row and clears its mark, so a second call returns an
        // empty list. For example, marks at indices 1 and 3 yield the ids of adapter rows 1 and 3.
        // Relies on mTrackList indices matching adapter positions.
        List<Long> list = new ArrayList<Long>();
        for (int i = 0 ; i < mTrackList.size(); i++) {
            if (mTrackList.get(i).mIsChecked) {
                Cursor cursor = (Cursor) mAdapter.getItem(i);
                list.add(cursor.getLong(cursor.getColumnIndex("_id")));
                mTrackList.get(i).mIsChecked = false;
            }
        }
        return list;
    }

    @Override
    public List<Track> updateTrackList() {
        Cursor cursor = mAdapter.getCursor();
        ArrayList<Track> list = new ArrayList<Track>(mAdapter.getCount());

        // Walks every row from the first; afterwards the cursor is left past the last row.
        if (null != cursor && cursor.moveToFirst()) {
            do {
                list.add(getTrack(cursor));
            } while (cursor.moveToNext());
        }
        // Copies check marks from the old list by cursor id, so they follow rows that moved. For
        // example, a checked track with id 42 that is now at row 0 marks the new row 0. Marks on
        // ids no longer present are dropped.
        for (Track track : mTrackList) {
            if (track.mIsChecked) {
                for (int i = 0; i < list.size(); i++) {
                    if (track.getCursorId() == list.get(i).getCursorId()) {
                        list.get(i).mIsChecked = true;
                        break;
                    }
                }
            }
        }

        return list;
    }

    protected void setListViewFeature(View rootView, BaseAdapter adapter, int supportFlags) {
        mListView = (DragSortListView) rootView.findViewById(android.R.id.list);

        // Stored before supportDragHandle reads it below.
        mSupportFlags = supportFlags;
        if (supportDragHandle()) {

            // The controller starts drags from each row's drag handle view and hands drops to the
            // listener from getDropListener.
            DragSortController controller = new DragSortController(mListView);
            controller.setDragHandleId(R.id.list_item_drag_sort_handle);
            controller.setSortEnabled(true);
            controller.setBackgroundColor(getResources().getColor(
                    android.R.color.transparent));

            mListView.setFloatViewManager(controller);
            mListView.setOnTouchListener(controller);
            mListView.setDragEnabled(true);

            mListView.setDropListener(getDropListener());
        } else {
            mListView.setDragEnabled(false);
        }
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // Scroll events go to mAdapter, which is a separate field from the adapter parameter bound
        // to the list.
        mListView.setOnScrollListener(mAdapter);

        // Cleared here and set again in onLoadFinished.
        mListView.setEmptyView(null);
    }

    /**
     * Returns null by default; subclasses that sort by dragging supply the listener for drops.
     */
    protected DragSortListView.DropListener getDropListener() {
        return null;
    }

    public boolean supportDragHandle() {
        // Tests the flag bit; for example, flags 0x01 give true and 0 gives false.
        return (mSupportFlags & FLAG_SUPPORT_DRAG_HANDLE) > 0;
    }

    protected DatabaseHelper getDatabaseHelper() {
        return mDatabaseHelper;
    }

    protected void refreshList() {
        // Dismisses an open popup, whose saved position may not match the refreshed rows.
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
        }
        Cursor cursor = mAdapter.getCursor();
        if (cursor != null) {
            // Reruns the cursor's query in place, then rebuilds mTrackList and the highlight from
            // the new rows.
            cursor.requery();
        }
        mTrackList = updateTrackList();
        highlightTrackItem(MediaPlayService.getCurrentTrackIndex());
    }
}
