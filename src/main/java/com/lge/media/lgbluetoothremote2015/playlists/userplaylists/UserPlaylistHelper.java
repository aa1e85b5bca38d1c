/*
 * Keeps the user playlist table and the playlist member table consistent, using the two ORMLite
 * DAOs taken from the shared DatabaseHelper. Each playlist and each member has an integer "order".
 * A new entry gets one more than the current highest order, which the two private lookup methods
 * read. The two reorder methods move one entry to a new position and shift the entries in between
 * by one. Every operation catches its exception and prints it, so callers get 0, null or a plain
 * return instead of an exception.
 */
package com.lge.media.lgbluetoothremote2015.playlists.userplaylists;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseHelper;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.members.UserPlaylistMember;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * One Dao per sqlite table.
 * One helper for consistency CRUD.
 */
public class UserPlaylistHelper {

    /**
     * DAO for the playlist table; each playlist's position is kept in its "order" column.
     */
    private Dao<UserPlaylist, Long> mUserPlaylistDao;
    private Dao<UserPlaylistMember, Long> mUserPlaylistMemberDao;

    /**
     * Both DAOs are fetched once here from the helper and reused by every method.
     */
    public UserPlaylistHelper(Context context) {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        mUserPlaylistDao = helper.getUserPlaylistsDao();
        mUserPlaylistMemberDao = helper.getUserPlaylistMemberDao();
    }

    /**
     * Create playlist
     *
     * @param playlistName
     * @return created playlist id, or 0 on failure.
     */
    public long createPlaylist(String playlistName) {
        long playlistId = 0L;
        try {
            // With no playlists the last order is -1, so the first playlist gets order 0. If the
            // highest order is 4, the new playlist gets 5.
            UserPlaylist playList = new UserPlaylist(playlistName, getLastPlaylistOrder() + 1);
            mUserPlaylistDao.create(playList);
            // The id is read from the object after create. If create throws, this line is skipped
            // and the initial 0 is returned.
            playlistId = playList.id;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return playlistId;
    }

    /**
     * Delete playlist
     *
     * @param id
     */
    public void deletePlaylist(long id) {
        try {
            // Deletes only the playlist row whose id matches; if no row matches, the table is
            // unchanged.
            DeleteBuilder<UserPlaylist, Long> deletePlaylistQuery = mUserPlaylistDao.deleteBuilder();
            deletePlaylistQuery.where().idEq(id);
            mUserPlaylistDao.delete(deletePlaylistQuery.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete playlists collection
     *
     * @param id
     */
    public void deletePlaylists(Collection<Long> id) {
        try {
            // Deletes every row whose id is in the collection, in one call.
            mUserPlaylistDao.deleteIds(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rename playlist name
     *
     * @param id
     * @param name
     */
    public void renamePlaylist(long id, String name) {
        try {
            UpdateBuilder<UserPlaylist, Long> updateBuilder = mUserPlaylistDao.updateBuilder();
            // Only the "name" column is changed, and only for the row matching id.
            updateBuilder.updateColumnValue("name", name);
            updateBuilder.where().idEq(id);
            mUserPlaylistDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Add song to the playlist
     *
     * @param playlistId
     * @param track
     */
    public void addToPlaylist(long playlistId, Track track) {
        try {
            // The new member goes after the playlist's current last member. For an empty playlist
            // getLastPlayOrder returns -1, so the first member gets 0.
            UserPlaylistMember userPlaylistMember = new UserPlaylistMember(playlistId, track, getLastPlayOrder(playlistId) + 1);
            mUserPlaylistMemberDao.create(userPlaylistMember);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Add songs list to the playlist
     *
     * @param playlistId
     * @param trackList
     */
    public void addToPlaylist(final long playlistId, final List<Track> trackList) {
        try {
            // callBatchTasks runs all the inserts as one batch. The last order is read once and
            // then incremented locally, so if the highest order is 3, three tracks get 4, 5 and 6.
            // An empty list creates nothing.
            mUserPlaylistMemberDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    int lastOrder = getLastPlayOrder(playlistId);
                    for (Track track : trackList) {
                        UserPlaylistMember userPlaylistMember = new UserPlaylistMember(playlistId, track, ++lastOrder);
                        mUserPlaylistMemberDao.create(userPlaylistMember);
                    }

                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete song from the playlist
     *
     * @param playlistId
     * @param order
     */
    public void removeFromPlaylist(long playlistId, int order) {
        try {
            DeleteBuilder<UserPlaylistMember, Long> deleteBuilder = mUserPlaylistMemberDao.deleteBuilder();
            // Matches on both playlist and order, so only the member at that position in this
            // playlist is deleted; the remaining members are not renumbered.
            deleteBuilder.where().eq("playlist_id", playlistId).and().eq("order", order);
            mUserPlaylistMemberDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the highest playlist order by sorting descending and taking the first row. It returns
     * -1 when the table is empty or the query fails, so callers that add 1 start at 0.
     */
    private int getLastPlaylistOrder() {
        int lastOrder = -1;
        try {
            QueryBuilder<UserPlaylist, Long> queryBuilder = mUserPlaylistDao.queryBuilder();
            queryBuilder.orderBy("order", false);
            UserPlaylist lastOrderPlaylist = queryBuilder.queryForFirst();
            if (lastOrderPlaylist != null) {
                lastOrder = lastOrderPlaylist.getOrder();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lastOrder;
    }

    /**
     * Works like getLastPlaylistOrder but only over one playlist's members; returns -1 for an
     * empty playlist or on failure.
     */
    private int getLastPlayOrder(long playlistId) {
        int lastOrder = -1;
        try {
            QueryBuilder<UserPlaylistMember, Long> queryBuilder = mUserPlaylistMemberDao.queryBuilder();
            queryBuilder.where().eq("playlist_id", playlistId);
            queryBuilder.orderBy("order", false);
            UserPlaylistMember lastOrderTrack = queryBuilder.queryForFirst();
            if (lastOrderTrack != null) {
                lastOrder = lastOrderTrack.getPlayOrder();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lastOrder;
    }

    /**
     * Moves the playlist at startOrder to endOrder and shifts every playlist in between by one to
     * close the gap; equal orders mean no move.
     */
    public void changePlaylistOrders(final int startOrder, final int endOrder) {
        if (startOrder == endOrder) {
            return;
        }

        try {
            QueryBuilder<UserPlaylist, Long> queryBuilder = mUserPlaylistDao.queryBuilder();
            // between() needs the lower bound first, hence the two branches.
            if (startOrder < endOrder) {
                queryBuilder.where().between("order", startOrder, endOrder);
            } else {
                queryBuilder.where().between("order", endOrder, startOrder);
            }

            // Rows are read before the transaction, so each new order is worked out from the
            // orders as they were before any update.
            final List<UserPlaylist> between = queryBuilder.query();

            final UpdateBuilder<UserPlaylist, Long> updateBuilder = mUserPlaylistDao.updateBuilder();
            // All updates run in one transaction so the orders change together. With start 2 and
            // end 5: 2 becomes 5, 3 becomes 2, 4 becomes 3, 5 becomes 4. With start 5 and end 2: 5
            // becomes 2, 2 becomes 3, 3 becomes 4, 4 becomes 5.
            TransactionManager.callInTransaction(mUserPlaylistDao.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (UserPlaylist object : between) {
                        int playOrder = object.getOrder();
                        // The builder is reused for every row; reset clears the previous row's
                        // where clause and column value so they don't pile up.
                        updateBuilder.reset();
                        updateBuilder.where().idEq(object.getId());
                        if (playOrder == startOrder) {
                            // set new order
                            updateBuilder.updateColumnValue("order", endOrder);
                        } else if (startOrder < endOrder) {
                            // decrease between play order
                            updateBuilder.updateColumnValue("order", playOrder - 1);
                        } else {
                            // increase between play order
                            updateBuilder.updateColumnValue("order", playOrder + 1);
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

    /**
     * Does the same reorder as changePlaylistOrders, but for one playlist's members. Both the
     * query and the updates are limited by playlist_id, so other playlists' orders are not
     * touched.
     */
    public void changeMembersPlayOrders(long playlistId, final int startOrder, final int endOrder) {
        if (startOrder == endOrder) {
            return;
        }

        try {
            QueryBuilder<UserPlaylistMember, Long> queryBuilder = mUserPlaylistMemberDao.queryBuilder();
            if (startOrder < endOrder) {
                queryBuilder.where().eq("playlist_id", playlistId).and().between("order", startOrder, endOrder);
            } else {
                queryBuilder.where().eq("playlist_id", playlistId).and().between("order", endOrder, startOrder);
            }

            final List<UserPlaylistMember> between = queryBuilder.query();

            final UpdateBuilder<UserPlaylistMember, Long> updateBuilder = mUserPlaylistMemberDao.updateBuilder();
            TransactionManager.callInTransaction(mUserPlaylistMemberDao.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (UserPlaylistMember object : between) {
                        int playOrder = object.getPlayOrder();
                        updateBuilder.reset();
                        updateBuilder.where().idEq(object.getId());
                        if (playOrder == startOrder) {
                            // set new order
                            updateBuilder.updateColumnValue("order", endOrder);
                        } else if (startOrder < endOrder) {
                            // decrease between play order
                            updateBuilder.updateColumnValue("order", playOrder - 1);
                        } else {
                            // increase between play order
                            updateBuilder.updateColumnValue("order", playOrder + 1);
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

    /**
     * Returns the playlist's tracks in ascending order, converting each member with toTrack. An
     * empty playlist gives an empty list, and a failed query gives null.
     */
    public List<Track> getUserPlaylistMembers(long playlistId) {
        try {
            QueryBuilder<UserPlaylistMember, Long> queryBuilder = mUserPlaylistMemberDao.queryBuilder();
            queryBuilder.where().eq("playlist_id", playlistId);
            queryBuilder.orderBy("order", true);
            List<UserPlaylistMember> members = queryBuilder.query();
            if (members != null) {
                List<Track> tracks = new ArrayList<>(members.size());
                for (UserPlaylistMember member : members) {
                    tracks.add(member.toTrack());
                }
                return tracks;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
