/*
 * Shows the user playlists, sorted descending by their order column, under a header row that
 * creates a new playlist. The tracks arrive as a parcelable list in the arguments and are read
 * back in onCreate. Picking a playlist, or naming a new one, adds every track through
 * UserPlaylistHelper, sends RESULT_OK with the "result_add_to_playlist" flag to the target
 * fragment if there is one, and dismisses the dialog. The database helper is taken from
 * OpenHelperManager on the first query and released in onDestroy, along with the adapter's cursor.
 */
package com.lge.media.lgbluetoothremote2015.playlists.userplaylists;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.lge.media.lgbluetoothremote2015.MediaDialogFragment;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user playlists with a new-playlist entry on top. A pick adds the tracks to that
 * playlist and answers the target fragment with "result_add_to_playlist".
 */
public class AddToUserPlaylistDialog extends MediaDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Arguments key for the track list; storing the list in a Bundle needs Track to be Parcelable.
     */
    private static final String KEY_TRACKS = "key_tracks";

    private List<Track> mTracks;
    private UserPlaylistHelper mUserPlaylistHelper;
    private UserPlaylistsDialogAdapter mAdapter;
    private DatabaseHelper mHelper;

    /**
     * Wraps the single track in a one-element list, so both factories share the same arguments.
     */
    public static AddToUserPlaylistDialog newInstance(Track track) {
        List<Track> tracks = new ArrayList<Track>();
        tracks.add(track);
        return newInstance(tracks);
    }

    public static AddToUserPlaylistDialog newInstance(List<Track> tracks) {
        AddToUserPlaylistDialog dialog = new AddToUserPlaylistDialog();
        Bundle args = new Bundle();
        // Copied into an ArrayList because putParcelableArrayList accepts only that type.
        args.putParcelableArrayList(KEY_TRACKS, new ArrayList<Track>(tracks));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments, so the tracks survive the dialog being recreated.
        mTracks = getArguments().getParcelableArrayList(KEY_TRACKS);
        mUserPlaylistHelper = new UserPlaylistHelper(getActivity());
    }

    @Override
    protected View createDialog(AlertDialog.Builder dialogBuilder) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        dialogBuilder.setTitle(R.string.playlist_my_playlists);
        View dialogContent = inflater.inflate(R.layout.dialog_common_list, null);
        ListView listView = (ListView) dialogContent.findViewById(android.R.id.list);

        // Inflated with the list as parent but not attached, so the header gets list item layout
        // params.
        TextView newPlaylist = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, listView, false);
        newPlaylist.setText(R.string.new_playlist);
        // Added before setAdapter, since older platforms reject addHeaderView after an adapter is
        // set.
        listView.addHeaderView(newPlaylist);

        // The cursor is null if the query failed; the target fragment is cast to MediaFragment, so
        // it must be one or null.
        mAdapter = new UserPlaylistsDialogAdapter(getActivity(), queryPlaylists(), (MediaFragment) getTargetFragment());
        mAdapter.setOverflowMenuVisible(false);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return dialogContent;
    }

    private Cursor queryPlaylists() {
        try {
            // The helper is taken at most once per dialog, so the single releaseHelper in
            // onDestroy balances it.
            if (mHelper == null) {
                mHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
            }
            DatabaseHelper helper = mHelper;
            QueryBuilder<UserPlaylist, Long> queryBuilder = helper.getUserPlaylistsDao().queryBuilder();
            queryBuilder.orderBy("order", false);
            // Compiled into a raw cursor for the cursor adapter rather than mapped into
            // UserPlaylist objects.
            return ((AndroidCompiledStatement) queryBuilder.prepare().compile(
                    helper.getConnectionSource().getReadWriteConnection(),
                    StatementBuilder.StatementType.SELECT)).getCursor();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row has no playlist id.
        if (id < 0) {
            showNewPlaylistDialog();
        } else {
            // Every other row carries its playlist's _id from the cursor as its item id.
            addToPlaylist(id);
        }
    }

    private void showNewPlaylistDialog() {
        final EditText nameView = new EditText(getActivity());
        nameView.setSingleLine(true);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.new_playlist)
                .setMessage(R.string.dialog_new_playlist_text)
                .setView(nameView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are trimmed, and an empty result creates nothing; the
                        // picker stays open.
                        String name = nameView.getText().toString().trim();
                        if (!name.isEmpty()) {
                            long playlistId = mUserPlaylistHelper.createPlaylist(name);
                            // An id of zero or below means creation failed; the tracks are not
                            // added and the picker stays open.
                            if (playlistId > 0) {
                                addToPlaylist(playlistId);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void addToPlaylist(long playlistId) {
        mUserPlaylistHelper.addToPlaylist(playlistId, mTracks);
        // Without a target fragment the tracks are still added and the dialog still closes; only
        // the result is skipped.
        if (getTargetFragment() != null) {
            Intent data = new Intent();
            data.putExtra("result_add_to_playlist", true);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
        // Allowing state loss keeps the dismiss from throwing if it runs after the state has been
        // saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            // Changing to a null cursor makes the adapter close the playlist cursor it holds.
            mAdapter.changeCursor(null);
        }
        if (mHelper != null) {
            // Only reached when queryPlaylists took the helper, which keeps the helper's reference
            // count balanced.
            OpenHelperManager.releaseHelper();
            mHelper = null;
        }
        super.onDestroy();
    }
}
