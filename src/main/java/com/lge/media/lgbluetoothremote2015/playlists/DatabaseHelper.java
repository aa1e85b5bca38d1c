package com.lge.media.lgbluetoothremote2015.playlists;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lge.media.lgbluetoothremote2015.playlists.favorites.FavoritesTrack;
import com.lge.media.lgbluetoothremote2015.playlists.mostplayed.MostPlayedTrack;
import com.lge.media.lgbluetoothremote2015.playlists.timeline.TimelineTrack;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.UserPlaylist;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.members.UserPlaylistMember;

import java.sql.SQLException;

/**
 * The app database, contains user playlists and various other types of tables.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "playlists.db";
    /**
     * Raising this runs onUpgrade, which drops and recreates every table. Stored playlists,
     * favorites and history are lost.
     */
    private static final int DATABASE_VERSION = 1;

    private Dao<FavoritesTrack, Long> mFavoritesDao = null;
    private Dao<TimelineTrack, Long> mTimelineDao = null;
    private Dao<MostPlayedTrack, Long> mMostPlayedDao = null;
    private Dao<UserPlaylist, Long> mUserPlaylistDao = null;
    private Dao<UserPlaylistMember, Long> mUserPlaylistMemberDao = null;

    /**
     * Create a database helper.
     *
     * @param context The application context.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database,
                         ConnectionSource connectionSource) {
        // If any createTable fails, the error is only printed and the remaining tables are not
        // created. The database is still recorded at DATABASE_VERSION.
        try {
            TableUtils.createTable(connectionSource, FavoritesTrack.class);
            TableUtils.createTable(connectionSource, TimelineTrack.class);
            TableUtils.createTable(connectionSource, MostPlayedTrack.class);
            TableUtils.createTable(connectionSource, UserPlaylist.class);
            TableUtils.createTable(connectionSource, UserPlaylistMember.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no data migration. Each table is dropped, with errors ignored for tables that don't
     * exist, and then all are recreated through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database,
                          ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, FavoritesTrack.class, true);
            TableUtils.dropTable(connectionSource, TimelineTrack.class, true);
            TableUtils.dropTable(connectionSource, MostPlayedTrack.class, true);
            TableUtils.dropTable(connectionSource, UserPlaylist.class, true);
            TableUtils.dropTable(
                    connectionSource, UserPlaylistMember.class, true);

            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the data access object for the favorites table.
     *
     * @return The data access object.
     */
    public Dao<FavoritesTrack, Long> getFavoritesDao() {
        // Each DAO is created on first request and cached. If getDao throws, null is returned and
        // the next call tries again.
        if (null == mFavoritesDao) {
            try {
                mFavoritesDao = getDao(FavoritesTrack.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mFavoritesDao;
    }

    /**
     * Get the data access object for the timeline table.
     *
     * @return The data access object.
     */
    public Dao<TimelineTrack, Long> getTimelineDao() {
        // Same lazy caching as getFavoritesDao: null on failure, retried on the next call.
        if (null == mTimelineDao) {
            try {
                mTimelineDao = getDao(TimelineTrack.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mTimelineDao;
    }

    /**
     * Get the data access object for the most played table.
     *
     * @return The data access object.
     */
    public Dao<MostPlayedTrack, Long> getMostPlayedDao() {
        if (null == mMostPlayedDao) {
            try {
                mMostPlayedDao = getDao(MostPlayedTrack.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mMostPlayedDao;
    }

    /**
     * Get the data access object for the user playlists table.
     *
     * @return The data access object.
     */
    public Dao<UserPlaylist, Long> getUserPlaylistsDao() {
        if (null == mUserPlaylistDao) {
            try {
                mUserPlaylistDao = getDao(UserPlaylist.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mUserPlaylistDao;
    }

    /**
     * Get the data access object for the user playlist members table.
     *
     * @return The data access object.
     */
    public Dao<UserPlaylistMember, Long> getUserPlaylistMemberDao() {
        if (null == mUserPlaylistMemberDao) {
            try {
                mUserPlaylistMemberDao = getDao(UserPlaylistMember.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mUserPlaylistMemberDao;
    }
}
