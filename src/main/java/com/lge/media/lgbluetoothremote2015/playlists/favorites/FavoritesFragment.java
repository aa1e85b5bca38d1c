/*
 * Shows the favorites page of the playlists tab host. A background loader reads the favorites
 * table into a cursor for the drag-sort list, highest ORDER first. Removing a row from its popup,
 * deleting a multi-selection and dropping a dragged row all write through the favorites DAO and
 * then call refreshList. refreshList reloads the list and also updates the player's favorite
 * button. Lifecycle and loader callbacks keep the host's loading flag 0 in step with whether a
 * load is still running.
 */
package com.lge.media.lgbluetoothremote2015.playlists.favorites;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.SimpleCursorLoader;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseHelper;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseTracksAdapter;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseTracksFragment;
import com.mobeta.android.dslv.DragSortListView;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class FavoritesFragment extends DatabaseTracksFragment {

    public static FavoritesFragment newInstance() {
        FavoritesFragment fragment = new FavoritesFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drag_sort_media_list, container, false);

        // The adapter starts with a null cursor until the loader delivers one.
        mAdapter = new DatabaseTracksAdapter(getActivity(), null, this);
        setListViewFeature(rootView, mAdapter, 1);

        mSupportActionModeDelete = true;

        if (rootView != null) {
            mNoSongTextView = (TextView) rootView.findViewById(R.id.empty_song_list_view);
        }

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = new SimpleCursorLoader(getActivity()) {

            @Override
            public Cursor loadInBackground() {
                // This runs on the loader's worker thread; a failed query is logged and yields a
                // null cursor.
                Cursor cursor = null;
                DatabaseHelper helper = null;
                try {
                    helper = getDatabaseHelper();
                    Dao<FavoritesTrack, Long> favDao = helper.getFavoritesDao();

                    QueryBuilder<FavoritesTrack, Long> trackBuilder = favDao.queryBuilder();
                    // false gives descending order, so the row with the highest ORDER value sits
                    // at list position 0.
                    trackBuilder.orderBy(FavoritesTrack.ORDER, false);

                    PreparedQuery<FavoritesTrack> preparedQuery = trackBuilder.prepare();

                    // The query is compiled on the read-write connection and cast to the Android
                    // statement type to get a raw Cursor instead of mapped FavoritesTrack objects.
                    AndroidCompiledStatement statement = (AndroidCompiledStatement)preparedQuery
                            .compile(helper.getConnectionSource().getReadWriteConnection(),
                                    StatementBuilder.StatementType.SELECT);
                    
                    cursor = statement.getCursor();
                    
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (cursor != null) {
                    // getCount makes the SQLite cursor run its query and fill its window here on
                    // the worker thread, not later on the main thread.
                    cursor.getCount();
                }
                return cursor;
            }
        };

        return loader;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.remove_from_playlist) {
            // A negative position means no row's popup is active, so nothing is deleted, though
            // the click is still consumed.
            if (mPopupCursorPosition >= 0) {
                Cursor cursor = (Cursor) mAdapter.getItem(mPopupCursorPosition);
                DatabaseHelper helper = null;
                try {
                    helper = getDatabaseHelper();
                    Dao<FavoritesTrack, Long> favDao = helper.getFavoritesDao();

                    DeleteBuilder<FavoritesTrack, Long> deleteBuilder = favDao.deleteBuilder();
                    // The row's _id column value is matched against the table's id field.
                    deleteBuilder.where().idEq(cursor.getLong(cursor.getColumnIndex("_id")));
                    favDao.delete(deleteBuilder.prepare());

                    refreshList();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        return super.onMenuItemClick(menuItem);
    }

    @Override
    public void contextualActionDelete() {
        DatabaseHelper helper = null;
        try {
            // A null or empty selection skips the delete, but action mode still stops and the list
            // still refreshes. A SQLException skips both of those steps.
            List<Long> selectedIds = getSelectedIds();

            if (selectedIds != null && !selectedIds.isEmpty()) {
                helper = getDatabaseHelper();
                Dao<FavoritesTrack, Long> favoritesDao = helper.getFavoritesDao();
                favoritesDao.deleteIds(selectedIds);
            }

            stopActionMode();
            refreshList();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void refreshList() {
        // Favorites also drive the player's favorite button, so it is updated whenever the
        // activity is attached.
        super.refreshList();

        MediaActivity mediaActivity = (MediaActivity)getActivity();
        if (mediaActivity != null) {
            mediaActivity.updatePlayerFavoriteButton();
        }
    }

    private DragSortListView.DropListener mDropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // List positions are turned into the rows' stored ORDER values, because the list is
            // sorted by ORDER descending and not by position.
            if (from != to) {
                // get order values
                Cursor cursor = (Cursor) mAdapter.getItem(from);
                int fromOrder = cursor.getInt(cursor.getColumnIndex(FavoritesTrack.ORDER));
                cursor = (Cursor) mAdapter.getItem(to);
                int toOrder = cursor.getInt(cursor.getColumnIndex(FavoritesTrack.ORDER));

                changeOrders(fromOrder, toOrder);
                refreshList();
            }
        }
    };

    @Override
    protected DragSortListView.DropListener getDropListener() {
        return mDropListener;
    }

    /**
     * Moves the row at fromOrder to toOrder and shifts every row in between by one, assuming each
     * ORDER value belongs to one row. For example, moving 2 to 5 fetches orders 2 to 5; 2 becomes
     * 5 and 3, 4, 5 become 2, 3, 4. Moving 5 to 2 makes 5 into 2 and shifts 2, 3, 4 to 3, 4, 5.
     */
    private void changeOrders(final int fromOrder, final int toOrder) {

        if (fromOrder == toOrder) {
            return;
        }

        DatabaseHelper helper = null;
        try {
            helper = getDatabaseHelper();
            Dao<FavoritesTrack, Long> favoritesDao = helper.getFavoritesDao();

            QueryBuilder<FavoritesTrack, Long> builder = favoritesDao.queryBuilder();
            // The lower bound must come first in between, and both ends are included.
            if (fromOrder < toOrder) {
                builder.where().between(FavoritesTrack.ORDER, fromOrder, toOrder);
            } else {
                builder.where().between(FavoritesTrack.ORDER, toOrder, fromOrder);
            }

            // The affected rows are read before any update, and each update matches by id, so a
            // row renumbered earlier in the loop is never matched again.
            final List<FavoritesTrack> changedList = builder.query();

            final UpdateBuilder<FavoritesTrack, Long> updateBuilder = favoritesDao.updateBuilder();
            // All updates run in one transaction, so a failure partway leaves the ORDER values as
            // they were.
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (FavoritesTrack changedTrack : changedList) {
                        int order = changedTrack.getOrder();

                        // reset clears the previous row's where clause and new value, so each
                        // update touches one row only.
                        updateBuilder.reset();

                        updateBuilder.where().idEq(Long.valueOf(changedTrack.getId()));
                        if (order == fromOrder) {
                            updateBuilder.updateColumnValue(FavoritesTrack.ORDER, toOrder);
                        } else {
                            if (fromOrder < toOrder) {
                                updateBuilder.updateColumnValue(FavoritesTrack.ORDER, order - 1);
                            } else {
                                updateBuilder.updateColumnValue(FavoritesTrack.ORDER, order + 1);
                            }
                        }
                        updateBuilder.update();
                    }
                    return null;
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        MediaActivity activity = (MediaActivity) getActivity();
        if (activity != null && activity.getPlaylistTabHostFragment() != null) {
            // If the loader is still running, flag 0 is set so the host shows loading; otherwise
            // it is cleared. updateLoadingUI then applies the flag.
            if (getLoaderManager().hasRunningLoaders()) {
                activity.getPlaylistTabHostFragment().setLoadingFlag(0, true);
            } else {
                activity.getPlaylistTabHostFragment().setLoadingFlag(0, false);
            }
            activity.getPlaylistTabHostFragment().updateLoadingUI();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MediaActivity activity = (MediaActivity) getActivity();
        if (activity != null && activity.getPlaylistTabHostFragment() != null) {
            // The flag is cleared on pause so a page that is no longer showing does not leave the
            // host in a loading state.
            activity.getPlaylistTabHostFragment().setLoadingFlag(0, false);
            activity.getPlaylistTabHostFragment().updateLoadingUI();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        
        MediaActivity activity = (MediaActivity) getActivity();
        if (activity != null && activity.getPlaylistTabHostFragment() != null) {
            // Once the cursor has arrived, the flag is cleared.
            activity.getPlaylistTabHostFragment().setLoadingFlag(0, false);
            activity.getPlaylistTabHostFragment().updateLoadingUI();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mAdapter != null) {
            // Cached album art is dropped once the page is no longer visible.
            mAdapter.clearAlbumArtMap();
        }
    }

}
