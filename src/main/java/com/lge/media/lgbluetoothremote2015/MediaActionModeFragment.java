/*
 * Adds multi-select over the fragment's track list, with a contextual action bar that acts on the
 * checked tracks. A long click checks the pressed track and starts the action mode through the
 * hosting MediaActivity. While the mode is on, a plain click toggles a check instead of doing the
 * usual item action. Menu picks go through mActionCallback to the contextualAction* methods, which
 * copy the checked tracks, pass them to playback helpers and then end the mode. Ending the mode
 * clears every mIsChecked flag. Check state lives only in each Track's mIsChecked on the list from
 * getTrackList(), and a non-null mActionMode means the mode is active.
 */
package com.lge.media.lgbluetoothremote2015;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.lge.media.lgbluetoothremote2015.media.Track;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class for all the views that support selection of values from the
 * list.
 */
public abstract class MediaActionModeFragment extends MediaCursorFragment implements
        AdapterView.OnItemLongClickListener, ContextualActionCallback {

    /**
     * Non-null exactly while the mode is active: set in startActionMode and reset to null in
     * onDestroyActionMode. Clicks and every contextual action branch on it.
     */
    protected ActionMode mActionMode = null;
    /**
     * Read only when the mode's menu is built, so a subclass must set it before startActionMode
     * for the delete item to be kept.
     */
    protected boolean mSupportActionModeDelete = false;
    /**
     * A screen's list layout and the storage permission prompt shown in its place, where the
     * screen has both.
     */
    protected View fullLayout, permissionView;

    @Override
    public void onStart() {
        // Paired with the unregister in onStop, so the panel can only end selection while the
        // fragment is started.
        super.onStart();
        ((MediaActivity) getActivity()).registerPlaybackPanelListener(this, mPanelListener);
    }

    @Override
    public void onStop() {
        ((MediaActivity) getActivity()).unregisterPlaybackPanelListener(this);

        if (mActionMode != null && mActionMode.getMenu() != null) {
            // This closes the submenu, if it's opened.
            mActionMode.getMenu().close();
        }
        super.onStop();
    }

    /**
     * Panel listener, for handling the changes to the ActionMode when the panel
     * slides up and down.
     */
    private SlidingUpPanelLayout.SimplePanelSlideListener mPanelListener = new SlidingUpPanelLayout.SimplePanelSlideListener() {
        @Override
        public void onPanelExpanded(View panel) {
            // Expanding the playback panel over the list ends any selection in progress.
            if (mActionMode != null) {
                stopActionMode();
            }
        }
    };

    /**
     * Context-related callback, for handling the contextual actions that show
     * up in the top bar when the Action Mode is active.
     */
    private ActionMode.Callback mActionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.ab_context, menu);

            MenuItem item = menu.findItem(R.id.action_play);
            // NEVER sends these items to the overflow submenu that onStop closes; select_all is
            // not touched here, so it keeps its placement from the menu resource.
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
            item = menu.findItem(R.id.action_play_next);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
            item = menu.findItem(R.id.action_add_to_queue);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
            item = menu.findItem(R.id.action_add_to_playlist);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
            item = menu.findItem(R.id.action_delete);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);

            if (!mSupportActionModeDelete) {
                menu.removeItem(R.id.action_delete);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the mode the menu was not changed, so it is not refreshed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled = true;

            switch (item.getItemId()) {
                case R.id.select_all:
                    // Select-all toggles. If every track is checked, all become unchecked;
                    // otherwise all become checked. For example, with 3 of 5 checked, one press
                    // checks all 5 and a second press clears all 5. An empty or null list changes
                    // nothing, yet the click still counts as handled.
                    boolean isAllChecked = isAllTracksChecked();
                    List<Track> trackList = getTrackList();
                    if (trackList == null || trackList.isEmpty()) {
                        break;
                    }

                    for (Track track : trackList) {
                        track.mIsChecked = !isAllChecked;
                    }
                    getActionModeAdapter().notifyDataSetChanged();
                    break;

                case R.id.action_play:
                    contextualActionPlay();
                    break;

                case R.id.action_play_next:
                    contextualActionPlayNext();
                    break;

                case R.id.action_add_to_queue:
                    contextualActionAddToNowPlayingList();
                    break;

                case R.id.action_add_to_playlist:
                    contextualActionAddToPlaylist();
                    break;

                case R.id.action_delete:
                    contextualActionDelete();
                    break;

                default:
                    handled = false;
                    break;
            }

            // False for unknown ids lets other menu handlers process the item.
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs whether the mode ends through stopActionMode or is closed by the system, so
            // cleanup placed here covers both paths.
            mActionMode = null;
            getActionModeAdapter().setActionMode(false);

            // Checks are cleared on the UI thread, and the adapter is notified here.
            List<Track> trackList = getTrackList();
            if (trackList != null) {
                for (Track track : trackList) {
                    track.mIsChecked = false;
                }
            }
            // Notifies even when the list is null, so the adapter leaves its action-mode look
            // either way.
            getActionModeAdapter().notifyDataSetChanged();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside the mode the normal item action runs; inside it a click only flips that row's
        // check.
        if (mActionMode == null) {
            super.onItemClick(parent, view, position, id);
        } else {
            toggleTrackChecked(position);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean handled;
        List<Track> trackList = getTrackList();
        if (trackList != null) {
            // The pressed track is checked before the mode starts, so the first redraw already
            // shows it. A long click while the mode is active checks the track again and does not
            // toggle it.
            Track selectedTrack = getTrackList().get(position);
            if (selectedTrack != null) {
                selectedTrack.mIsChecked = true;
            }

            startActionMode();

            // True consumes the long press, so no plain click follows it.
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    //==============================================================================================
    //
    // ActionMode methods
    //
    //==============================================================================================

    /**
     * @return the Adapter, as ActionModeAdapter
     */
    protected ActionModeAdapter getActionModeAdapter() {
        return mAdapter;
    }

    public void startActionMode() {
        if (mActionMode == null) {
            // startSupportActionMode calls onCreateActionMode; the null check keeps a second mode
            // from stacking on the first.
            mActionMode = ((MediaActivity) getActivity())
                    .startSupportActionMode(mActionCallback);
            getActionModeAdapter().setActionMode(true);
        }
    }

    public void stopActionMode() {
        if (mActionMode != null) {
            getActionModeAdapter().setActionMode(false);
            // finish() leads to onDestroyActionMode, which nulls mActionMode and clears the
            // checks.
            mActionMode.finish();
        }
    }

    //==============================================================================================
    //
    // Methods to act on the checked tracks
    //
    //==============================================================================================

    @Override
    public void contextualActionPlay() {
        if (mActionMode != null) {
            // The list holds new Track objects, so the clearing of flags when the mode ends
            // touches only the originals in the shown list.
            List<Track> trackList = getCheckedTracks();

            if (trackList != null && !trackList.isEmpty()) {
                ((MediaActivity) getActivity()).playTrack(trackList, 0);
            }

            // The mode ends even when nothing was checked.
            stopActionMode();
        }
    }

    @Override
    public void contextualActionPlayNext() {
        if (mActionMode != null) {
            List<Track> trackList = getCheckedTracks();

            if (trackList != null && !trackList.isEmpty()) {
                addToPlayNext(trackList);
            }

            stopActionMode();
        }
    }

    @Override
    public void contextualActionAddToNowPlayingList() {
        if (mActionMode != null) {
            List<Track> trackList = getCheckedTracks();

            if (trackList != null && !trackList.isEmpty()) {
                addToNowPlayingList(trackList);
            }

            stopActionMode();
        }
    }

    @Override
    public void contextualActionAddToPlaylist() {
        if (mActionMode != null) {
            List<Track> trackList = getCheckedTracks();

            if (trackList != null && !trackList.isEmpty()) {
                addToUserPlaylistDialog(trackList);
            }

            stopActionMode();
        }
    }

    @Override
    public void contextualActionDelete() {
        // To be implemented elsewhere if needed

    }

    //==============================================================================================
    //
    // Track status
    //
    //==============================================================================================

    /**
     * @return the List of all checked Tracks
     */
    protected List<Track> getCheckedTracks() {
        List<Track> trackList = getTrackList();
        List<Track> checkedTrackList = new ArrayList<Track>();

        if (trackList != null) {
            for (Track track : trackList) {
                if (track.mIsChecked) {
                    // Tracks are collected in list order, not in the order they were checked.
                    checkedTrackList.add(new Track(track));
                }
            }
        }

        return checkedTrackList;
    }

    /**
     * Checks if all the tracks have been selected.
     * 
     * @return true if all the tracks are checked, false otherwise.
     */
    protected boolean isAllTracksChecked() {
        List<Track> trackList = getTrackList();

        // A null list counts as not all checked. An empty list returns true, but select-all never
        // reaches that case because it stops first on an empty list.
        if (trackList == null) {
            return false;
        }

        for (Track track : trackList) {
            if (!track.mIsChecked) {
                return false;
            }
        }

        return true;
    }

    /**
     * Used to check, if the track is checked, in order to update single views
     * accordingly.
     * 
     * @param position track position in the List
     * @return true if the Track is checked, false otherwise.
     */
    public boolean isTrackChecked(int position) {
        boolean checked = false;
        List<Track> trackList = getTrackList();

        // A position at or past the list size reports unchecked instead of throwing.
        if (trackList != null && position < trackList.size()) {
            Track track = trackList.get(position);
            if (track != null && track.mIsChecked) {
                checked = true;
            }
        }

        return checked;
    }

    /**
     * Toggle a track checked/unchecked
     * 
     * @param position position of the Track in the list
     */
    public void toggleTrackChecked(int position) {
        List<Track> trackList = getTrackList();

        if (trackList != null) {
            Track track = trackList.get(position);
            if (track != null) {
                track.mIsChecked = !track.mIsChecked;
                // Notifying right after the flip redraws the row with its new check state.
                getActionModeAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Tells the user that no more tracks can be picked: a pick holds at most 500.
     */
    protected void showMaxSelectionWarning() {
        // The limit is formatted into the string resource as its argument.
        showToastMessage(getString(R.string.toast_caution_mjukebox_max_select_track, 500));
    }
}
