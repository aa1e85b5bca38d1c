/*
 * Shows one table of played tracks as a list, sorted by a column that the subclass passes in, and
 * lets the user delete rows from a popup menu or by multi-select. Each subclass passes the column
 * and its tab position to the constructor and supplies the DAO through getDao. The loader builds
 * an ORMLite query on that DAO, sorted descending on the column, and compiles it into an Android
 * cursor. Both delete paths go through the same DAO and then call refreshList to reload. The
 * loading state goes to the playlist tab host under mTabPosition: it is set on resume while
 * loaders are still running, and cleared on pause and when a load finishes.
 */
package com.lge.media.lgbluetoothremote2015.playlists;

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
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.SimpleCursorLoader;

import java.sql.SQLException;
import java.util.List;

/**
 * A tab of played tracks (most played, timeline): the table's tracks, the highest value of its
 * order column first, without drag reordering.
 */
public abstract class PlayedTracksFragment<T extends DatabaseTrack> extends DatabaseTracksFragment {

    /**
     * Column name handed to orderBy; it must name a column of the table that getDao serves, or the
     * query throws and the loader returns a null cursor.
     */
    private final String mOrderColumn;
    /**
     * Index under which this tab reports its loading state to the tab host.
     */
    private final int mTabPosition;

    protected PlayedTracksFragment(String orderColumn, int tabPosition) {
        mOrderColumn = orderColumn;
        mTabPosition = tabPosition;
    }

    /**
     * Used by the loader, the popup delete and the multi-select delete, so all three act on the
     * same table.
     */
    protected abstract Dao<T, Long> getDao();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drag_sort_media_list, container, false);

        // The adapter starts with no cursor; rows appear only once the loader delivers one.
        mAdapter = new DatabaseTracksAdapter(getActivity(), null, this);
        setListViewFeature(rootView, mAdapter, 0);

        mSupportActionModeDelete = true;
        mNoSongTextView = (TextView) rootView.findViewById(R.id.empty_song_list_view);

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SimpleCursorLoader(getActivity()) {

            @Override
            public Cursor loadInBackground() {
                Cursor cursor = null;
                try {
                    DatabaseHelper helper = getDatabaseHelper();
                    QueryBuilder<T, Long> builder = getDao().queryBuilder();
                    // False means descending, so the highest play count or the latest play time
                    // comes first.
                    builder.orderBy(mOrderColumn, false);

                    // Compiling the prepared query on a connection and unwrapping the
                    // AndroidCompiledStatement gives a raw Android Cursor for the cursor adapter,
                    // instead of a list of mapped objects.
                    cursor = ((AndroidCompiledStatement) builder.prepare()
                            .compile(helper.getConnectionSource().getReadWriteConnection(),
                                    StatementBuilder.StatementType.SELECT)).getCursor();
                } catch (SQLException e) {
                    // On failure the trace is printed and null is returned, so the list gets no
                    // cursor instead of a crash.
                    e.printStackTrace();
                }
                if (cursor != null) {
                    // Calling getCount makes the cursor run its query and fill its window here on
                    // the background thread, not later on the UI thread.
                    cursor.getCount();
                }
                return cursor;
            }
        };
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.remove_from_playlist) {
            // A negative position means no row owns the open popup; the click is still consumed.
            if (mPopupCursorPosition >= 0) {
                Cursor cursor = (Cursor) mAdapter.getItem(mPopupCursorPosition);
                try {
                    // Deletes the single row whose _id is read from the cursor at the popup's
                    // position, then reloads the list.
                    getDao().deleteById(cursor.getLong(cursor.getColumnIndex("_id")));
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
        try {
            List<Long> selectedIds = getSelectedIds();
            // With nothing selected the DAO call is skipped, but action mode still ends and the
            // list still refreshes.
            if (!selectedIds.isEmpty()) {
                getDao().deleteIds(selectedIds);
            }
            stopActionMode();
            refreshList();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load started before the pause may still be running, so the tab's indicator is restored
        // from the loader manager.
        setLoadingFlag(getLoaderManager().hasRunningLoaders());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause so a tab that is out of view does not leave the loading indicator on.
        setLoadingFlag(false);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        setLoadingFlag(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAdapter != null) {
            // Drops the adapter's cached album art once the fragment is no longer visible.
            mAdapter.clearAlbumArtMap();
        }
    }

    private void setLoadingFlag(boolean loading) {
        MediaActivity activity = (MediaActivity) getActivity();
        // The activity is null while detached and the tab host may be absent; in either case
        // nothing is reported.
        if (activity != null && activity.getPlaylistTabHostFragment() != null) {
            activity.getPlaylistTabHostFragment().setLoadingFlag(mTabPosition, loading);
            activity.getPlaylistTabHostFragment().updateLoadingUI();
        }
    }
}
