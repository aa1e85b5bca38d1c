/*
 * Shows the members of one user playlist in a drag-sortable list, loading rows from the member
 * table ordered by play order through a cursor loader that queries off the main thread. The
 * playlist id and name arrive as fragment arguments set by newInstance. A single entry is removed
 * from its popup menu and reordered by dragging, both through UserPlaylistHelper keyed by play
 * order. Several entries are deleted from the action mode directly through the DAO by their
 * selected ids. Each change is followed by refreshList so that the list reloads.
 */
package com.lge.media.lgbluetoothremote2015.playlists.userplaylists.members;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.SimpleCursorLoader;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseHelper;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseTracksAdapter;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseTracksFragment;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.UserPlaylistHelper;
import com.mobeta.android.dslv.DragSortListView;

import java.sql.SQLException;
import java.util.List;

public class UserPlaylistMembersFragment extends DatabaseTracksFragment {
    private String mPlaylistName;
    private Long mPlaylistId;
    private UserPlaylistHelper mUserPlaylistHelper;

    /**
     * Id and name go into the arguments so they survive the system recreating the fragment;
     * onCreate reads them back under the same keys.
     */
    public static UserPlaylistMembersFragment newInstance(long id, String name) {
        UserPlaylistMembersFragment fragment = new UserPlaylistMembersFragment();
        Bundle args = new Bundle();
        args.putLong("_id", id);
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mPlaylistName = args.getString("name");
        // A missing "_id" reads as 0.
        mPlaylistId = args.getLong("_id");
        mUserPlaylistHelper = new UserPlaylistHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drag_sort_media_list, container, false);
        mAdapter = new DatabaseTracksAdapter(getActivity(), null, this);

        setListViewFeature(view, mAdapter, 1);

        // Enables the delete action in the contextual action mode, which is handled by
        // contextualActionDelete.
        mSupportActionModeDelete = true;

        if (view != null) {
            mNoSongTextView = (TextView) view.findViewById(R.id.empty_song_list_view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActionBarTitle(mPlaylistName);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query runs in loadInBackground, off the main thread; on SQLException the stack trace
        // is printed and a null cursor is returned, so the list shows nothing.
        return new SimpleCursorLoader(getActivity()) {
            @Override
            public Cursor loadInBackground() {
                Cursor cursor = null;
                try {
                    DatabaseHelper databaseHelper = UserPlaylistMembersFragment.this.getDatabaseHelper();
                    QueryBuilder<UserPlaylistMember, Long> queryBuilder = databaseHelper.getUserPlaylistMemberDao().queryBuilder();
                    // Only rows of this playlist, in ascending play order, so list positions
                    // follow the play sequence that removal and dragging rely on.
                    queryBuilder.orderBy(UserPlaylistMember.PLAY_ORDER, true);
                    queryBuilder.where().eq(UserPlaylistMember.PLAYLIST_ID, mPlaylistId);
                    PreparedQuery<UserPlaylistMember> preparedQuery = queryBuilder.prepare();
                    // Compiling to the Android statement yields a raw Cursor for the adapter
                    // instead of mapped UserPlaylistMember objects.
                    AndroidCompiledStatement statement = (AndroidCompiledStatement) preparedQuery.compile(databaseHelper.getConnectionSource().getReadWriteConnection(), StatementBuilder.StatementType.SELECT);
                    cursor = statement.getCursor();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (cursor != null) {
                    // fill the cursor window while still on the background thread
                    cursor.getCount();
                }
                return cursor;
            }
        };
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.remove_from_playlist) {
            // A negative position means no row has an open popup, and the item falls through to
            // the base handler.
            if (mPopupCursorPosition >= 0) {
                Cursor cursor = (Cursor) mAdapter.getItem(mPopupCursorPosition);
                // The helper identifies the entry by its play order within the playlist, not by
                // its row id.
                int playOrder = cursor.getInt(cursor.getColumnIndex(UserPlaylistMember.PLAY_ORDER));
                mUserPlaylistHelper.removeFromPlaylist(mPlaylistId, playOrder);
                refreshList();
                return true;
            }
        }
        return super.onMenuItemClick(item);
    }

    @Override
    protected DragSortListView.DropListener getDropListener() {
        return mDropListener;
    }

    @Override
    public void contextualActionDelete() {
        // Works only while the action mode is active. A null or empty selection skips the delete
        // but still closes the mode and reloads the list.
        if (mActionMode != null) {
            try {
                List<Long> ids;
                ids = getSelectedIds();
                if (ids != null && !ids.isEmpty()) {
                    getDatabaseHelper().getUserPlaylistMemberDao().deleteIds(ids);
                }
                stopActionMode();
                refreshList();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoaderManager loaderManager = getLoaderManager();

        // If a load is still running when the fragment resumes, the progress bar stays forced on
        // until onLoadFinished turns it off.
        if (loaderManager.hasRunningLoaders()) {
            setForceProgressBarVisibility(true);
        } else {
            setForceProgressBarVisibility(false);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);

        setForceProgressBarVisibility(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the adapter's cached album art once the fragment is no longer visible.
        if (mAdapter != null) {
            ((DatabaseTracksAdapter) mAdapter).clearAlbumArtMap();
        }
    }

    /**
     * Drag positions are list positions and are mapped through the adapter's cursor to play
     * orders. For example, dragging row 0 (play order 3) onto row 2 (play order 5) calls
     * changeMembersPlayOrders(id, 3, 5). Dropping on the same row does nothing and skips the
     * reload.
     */
    private DragSortListView.DropListener mDropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                Cursor fromCursor = (Cursor) mAdapter.getItem(from);
                int fromPlayOrder = fromCursor.getInt(fromCursor.getColumnIndex(UserPlaylistMember.PLAY_ORDER));
                Cursor toCursor = (Cursor) mAdapter.getItem(to);
                int toPlayOrder = toCursor.getInt(toCursor.getColumnIndex(UserPlaylistMember.PLAY_ORDER));
                mUserPlaylistHelper.changeMembersPlayOrders(mPlaylistId, fromPlayOrder, toPlayOrder);

                refreshList();
            }
        }
    };
}
