/*
 * Shows the playback queue held by MediaPlayService as a drag-sortable list, where the user can
 * play, reorder, remove and multi-select tracks. A tap plays or resumes a track, or, while a
 * contextual action mode is open, toggles that track's mIsChecked flag. A long press checks the
 * item and opens the mode, whose menu items lead into the contextualAction methods. The checked
 * state lives on the Track objects inside the service's own list, so it is cleared when the mode
 * ends. Listeners and a local broadcast receiver are registered in onStart and released in onStop;
 * between those calls the adapter is redrawn through notifyDataSetChanged.
 */
package com.lge.media.lgbluetoothremote2015.playlists.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.ContextualActionCallback;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackStatusChangeListener;
import com.lge.media.lgbluetoothremote2015.playback.SimplePlaybackStatusChangeListener;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class NowPlayingListFragment extends MediaFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ContextualActionCallback {
    /**
     * Local broadcast action that makes this fragment redraw the list on the UI thread. It is
     * heard only between onStart and onStop.
     */
    public static final String ACTION_REFRESH_LIST = "refresh_list";

    /**
     * Created in onCreate and reused across view recreation. It also serves as the list's scroll
     * listener, and its album-art map is cleared in onStop.
     */
    private NowPlayingListAdapter mAdapter;

    public static NowPlayingListFragment newInstance() {
        return new NowPlayingListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before onCreateView, so that setupDragListView has an adapter to attach. It
        // uses the activity currently held in mActivityReference.
        mAdapter = new NowPlayingListAdapter(mActivityReference.get(), this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout =
                inflater.inflate(R.layout.fragment_drag_sort_media_list, container, false);
        setupDragListView(layout);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActionBarTitle(getString(R.string.queue));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listeners and the receiver are removed while the fragment is stopped, so queue
        // changes made in that time are only picked up by this redraw.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside action mode, a row position is also the queue index. Tapping the track already
        // at the current index resumes it, and any other row starts playback of that track through
        // playInList.
        if (mActionMode == null) {
            MediaPlayService service = MediaActivity.getMediaPlayService();
            if (position != MediaPlayService.getCurrentTrackIndex()) {
                service.playInList(position, 0);
            } else {
                service.resume();
            }
        } else {
            // In action mode, only the flag on the live Track in the service's list is flipped;
            // the adapter reads that flag when it redraws.
            List<Track> nowPlayingList = MediaPlayService.getNowPlayingList();
            if (nowPlayingList != null) {
                Track track = nowPlayingList.get(position);
                if (track != null) {
                    track.mIsChecked = !track.mIsChecked;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A single DragSortController acts as both the float-view manager and the touch listener.
     * Drags start only from the view with the handle id, so taps elsewhere on a row still reach
     * onItemClick.
     */
    private void setupDragListView(View view) {
        DragSortListView listView =
                (DragSortListView) view.findViewById(android.R.id.list);
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.list_item_drag_sort_handle);
        controller.setSortEnabled(true);
        controller.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setDropListener(mDropListener);
        listView.setOnScrollListener(mAdapter);

        // Set empty view for the list
        final TextView noSongTextView = (TextView) view
                .findViewById(R.id.empty_song_list_view);
        // When the adapter reports no items, the list is hidden and this text view is shown
        // instead.
        listView.setEmptyView(noSongTextView);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // mPopupCursorPosition comes from onClick and is -1 when the row had no position tag. The
        // range check also rejects a position that the queue no longer has because it shrank while
        // the popup was open. Anything that is rejected, or any unhandled item id, goes to the
        // superclass.
        if (mPopupCursorPosition >= 0 && mPopupCursorPosition < MediaPlayService.getNowPlayingList().size()) {
            Track track = MediaPlayService.getNowPlayingList().get(mPopupCursorPosition);
            if (track != null) {
                switch (menuItem.getItemId()) {
                    case R.id.add_to_playlist:
                        addToUserPlaylistDialog(track);
                        return true;
                    case R.id.play_next:
                        addToPlayNext(track);
                        mAdapter.notifyDataSetChanged();
                        return true;
                    // Removing a track by index can change which track is current, so the
                    // activity's current-track display is refreshed after the adapter.
                    case R.id.remove_from_playlist:
                        MediaPlayService service = MediaActivity.getMediaPlayService();
                        service.removeFromNowPlayingList(mPopupCursorPosition);
                        mAdapter.notifyDataSetChanged();
                        if (mActivityReference != null &&  mActivityReference.get() != null) {
                            mActivityReference.get().setCurrentTrackInfo();
                        }
                        return true;
                    case R.id.send_file_to_speaker:
                        mActivityReference.get().showSoundCapsuleConfirmDialogByList(track.getDataPathStr());
                        return true;
                    default:
                        break;
                }
            }
        }
        return super.onMenuItemClick(menuItem);
    }

    @Override
    public void onClick(View view) {
        // Called for a row's clicked view, which carries its queue position as a tag. A fresh
        // PopupMenu is built on every click, and the receiver dismisses it if the sound-capsule
        // state changes.
        mPopupMenu = new PopupMenu(mActivityReference.get(), view);
        mPopupMenu.setOnMenuItemClickListener(NowPlayingListFragment.this);
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        String language = Locale.getDefault().getLanguage();
        int menuID;
        // The sound-capsule menu is chosen only when all of these hold: a connected device, its
        // support mode 9, a Korean default locale, and a transfer max size above 0. Otherwise the
        // plain queue menu is used.
        if(btControllerService != null
                && btControllerService.getConnectedDeviceInfo() != null
                && btControllerService.getConnectedDeviceInfo().getSupportMode(9)
                && language.equalsIgnoreCase(Locale.KOREAN.getLanguage())
                && btControllerService.getConnectedDeviceInfo().getSoundCapsuleTransferMaxSize() > 0) {
            menuID = R.menu.item_now_playing_list_soundcapsule;
        } else {
            menuID = R.menu.item_now_playing_list;
        }
        MenuInflater inflater = mPopupMenu.getMenuInflater();
        inflater.inflate(menuID, mPopupMenu.getMenu());
        Object o = view.getTag(R.id.TAG_MEDIA_LIST_POSITION);
        // The tag is an Integer, unboxed here. A missing tag stores -1, which onMenuItemClick
        // treats as out of range.
        mPopupCursorPosition = (o != null) ? (int) o : -1;
        mPopupMenu.show();
    }

    @Override
    public void contextualActionPlay() {
        // Each contextual action does nothing once the mode has ended. Otherwise it works on
        // copies of the checked tracks and then closes the mode, which clears the flags on the
        // queue entries.
        if (mActionMode != null) {
            List<Track> tracks = getCheckedTracks();
            if (tracks != null && !tracks.isEmpty()) {
                mActivityReference.get()
                        .playTrack(tracks, 0);
            }
            stopActionMode();
        }
    }

    @Override
    public void contextualActionPlayNext() {
        if (mActionMode != null) {
            List<Track> tracks = getCheckedTracks();
            if (!tracks.isEmpty()) {
                addToPlayNext(tracks);
            }
            stopActionMode();
        }
    }

    @Override
    public void contextualActionAddToNowPlayingList() {
        if (mActionMode != null) {
            List<Track> tracks = getCheckedTracks();
            if (!tracks.isEmpty()) {
                addToNowPlayingList(tracks);
            }
            stopActionMode();
        }
    }

    @Override
    public void contextualActionAddToPlaylist() {
        if (mActionMode != null) {
            List<Track> tracks = getCheckedTracks();
            if (!tracks.isEmpty()) {
                addToUserPlaylistDialog(tracks);
            }
            stopActionMode();
        }
    }

    @Override
    public void contextualActionDelete() {
        // Indices of the checked tracks are collected in ascending order and sent to the service
        // in a single call, so every index refers to the queue as it was before any removal. Flags
        // are reset along the way so that surviving tracks do not stay checked.
        if (mActionMode != null) {
            List<Track> tracks = MediaPlayService.getNowPlayingList();
            MediaPlayService service = MediaActivity.getMediaPlayService();
            List<Integer> l = new ArrayList<>();
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).mIsChecked) {
                    l.add(i);
                    tracks.get(i).mIsChecked = false;
                }
            }
            service.removeFromNowPlayingList(l);
            stopActionMode();
            mAdapter.notifyDataSetChanged();
            if (mActivityReference != null && mActivityReference.get() != null) {
                mActivityReference.get().setCurrentTrackInfo();
            }
        }
    }

    /**
     * Returns new Track copies built from the checked entries, so later queue edits or flag resets
     * do not alter what is passed on to play or add. An empty queue, or no checked tracks, gives
     * an empty list.
     */
    private List<Track> getCheckedTracks() {
        List<Track> allTracks = MediaPlayService.getNowPlayingList();
        List<Track> tracks = new ArrayList<>();
        for (Track track : allTracks) {
            if (track.mIsChecked) {
                tracks.add(new Track(track));
            }
        }
        return tracks;
    }

    /**
     * The null check keeps a second long press from opening another mode. The adapter is switched
     * into action-mode display at the same time.
     */
    public void startActionMode() {
        if (mActionMode == null) {
            mActionMode = mActivityReference.get()
                    .startSupportActionMode(mActionCallback);
            mAdapter.setActionMode(true);
        }
    }

    /**
     * ActionMode.finish leads to onDestroyActionMode, which sets mActionMode back to null; the
     * adapter is reset here as well so the list redraws at once.
     */
    public void stopActionMode() {
        if (mActionMode != null) {
            mAdapter.setActionMode(false);
            mActionMode.finish();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // During action mode, returning false leaves the press unconsumed. Otherwise the pressed
        // track is checked before the mode opens, and returning true keeps the same press from
        // also counting as a click.
        if (mActionMode != null) {
            return false;
        } else {
            Track selectedTrack =
                    MediaPlayService.getNowPlayingList().get(position);
            if (selectedTrack != null) {
                selectedTrack.mIsChecked = true;
            }
            startActionMode();
            return true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // These three registrations are undone in onStop, in the same order.
        mActivityReference.get()
                .registerPlaybackPanelListener(NowPlayingListFragment.this, mPanelListener);
        MediaPlayService.registerPlaybackStatusChangeListener(this, mPlaybackChangeListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH_LIST);
        intentFilter.addAction("action_soundcapsule_state_changed");
        LocalBroadcastManager.getInstance(mActivityReference.get())
                .registerReceiver(mNowPlayingListReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        mActivityReference.get()
                .unregisterPlaybackPanelListener(NowPlayingListFragment.this);
        MediaPlayService.unregisterPlaybackStatusChangeListener(this);
        LocalBroadcastManager.getInstance(mActivityReference.get())
                .unregisterReceiver(mNowPlayingListReceiver);
        if (mAdapter != null) {
            mAdapter.clearAlbumArtMap();
        }
        super.onStop();
    }

    /**
     * Can be called off the UI thread, for example from the receiver, so the redraw is posted to
     * the activity's UI thread. It is skipped when the activity is gone.
     */
    public void refreshNowPlayingList() {
        if (mActivityReference != null && mActivityReference.get() != null) {
            mActivityReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private DragSortListView.DropListener mDropListener =
            new DragSortListView.DropListener() {

                @Override
                public void drop(int from, int to) {
                    // The current index is moved so that it keeps pointing at the same track. For
                    // example, with cursor 3, a drop from 1 to 5 shifts the current track up to 2,
                    // a drop from 5 to 1 shifts it down to 4, and dragging the current track
                    // itself sets the index to the drop target. The list is then reordered in
                    // place.
                    if (from != to) {
                        // Retrieve and adjust playback position if needed
                        int cursor = MediaPlayService.getCurrentTrackIndex();
                        if (from == cursor) {
                            MediaPlayService.setCurrentTrackIndex(to);
                        } else if (from < cursor && cursor <= to) {
                            MediaPlayService.setCurrentTrackIndex(cursor - 1);
                        } else if (to <= cursor && cursor < from) {
                            MediaPlayService.setCurrentTrackIndex(cursor + 1);
                        }

                        List<Track> list = MediaPlayService.getNowPlayingList();
                        Track item = list.remove(from);
                        list.add(to, item);
                        mAdapter.notifyDataSetChanged();
                    }
                }

            };


    /**
     * Last popup opened by onClick, kept so the receiver can dismiss it.
     */
    protected PopupMenu mPopupMenu = null;

    /**
     * Queue index of the row whose popup is open, or -1 if none.
     */
    protected int mPopupCursorPosition = -1;

    /**
     * Non-null only while the contextual mode is open. Clicks, long presses and the contextual
     * actions all branch on this field.
     */
    public ActionMode mActionMode = null;

    /**
     * Redraws the list when a track starts, so the row marked as current follows playback.
     */
    private PlaybackStatusChangeListener mPlaybackChangeListener =
            new SimplePlaybackStatusChangeListener() {

        @Override
        public void onPlaybackStatusStarted(Track selectedTrack, int trackCursor, long playbackPosition) {
            mAdapter.notifyDataSetChanged();
        }
        
    };

    private ActionMode.Callback mActionCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.ab_context, menu);
            // A value of 0 is MenuItem.SHOW_AS_ACTION_NEVER, so these five items always go to the
            // overflow menu.
            MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_play), 0);
            MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_play_next), 0);
            MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_add_to_queue), 0);
            MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_add_to_playlist), 0);
            MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete), 0);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because nothing in the menu changes after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = true;
            switch (item.getItemId()) {
                case R.id.select_all :

                    // Acts as a toggle: if every track is already checked, all are unchecked;
                    // otherwise all are checked. For example, 3 of 4 checked becomes 4 of 4, and 4
                    // of 4 becomes 0. An empty queue leaves selectAll true, and the loop below
                    // then has nothing to change.
                    boolean selectAll = true;

                    List<Track> tracks = MediaPlayService.getNowPlayingList();

                    for (Track track : tracks) {
                        if (!track.mIsChecked) {
                            selectAll = false;
                            break;
                        }
                    }

                    for (Track track : tracks) {
                        track.mIsChecked = !selectAll;
                    }

                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.action_play :
                    contextualActionPlay();
                    break;
                case R.id.action_play_next :
                    contextualActionPlayNext();
                    break;
                case R.id.action_add_to_queue :
                    contextualActionAddToNowPlayingList();
                    break;
                case R.id.action_add_to_playlist :
                    contextualActionAddToPlaylist();
                    break;
                case R.id.action_delete :
                    contextualActionDelete();
                    break;
                default :
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, including after finish. If the queue is now empty, for
            // example after a delete, playback is stopped and a new empty LinkedList is installed;
            // otherwise any leftover checks are cleared so they do not show up later. In both
            // cases the service state is saved.
            mActionMode = null;
            mAdapter.setActionMode(false);
            MediaPlayService service = MediaActivity.getMediaPlayService();
            List<Track> tracks = MediaPlayService.getNowPlayingList();
            if (tracks.isEmpty()) {
                if (service != null) {
                    service.stop();
                    service.setNowPlayingList(new LinkedList<Track>());
                    service.saveSharedPreferences();
                }
            } else {
                for (Track track : tracks) {
                    track.mIsChecked = false;
                }
            }
            if (service != null) {
                service.saveSharedPreferences();
            }
        }
    };

    private BroadcastReceiver mNowPlayingListReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A refresh request redraws the list. A sound-capsule state change dismisses any open
            // popup, because its menu was chosen from the earlier device state.
            if (action.equals(ACTION_REFRESH_LIST)) {
                refreshNowPlayingList();
            } else if (action.equalsIgnoreCase("action_soundcapsule_state_changed")) {
                if (mPopupMenu != null) {
                    mPopupMenu.dismiss();
                }
            }
        }
    };
    
    /**
     * Expanding the sliding playback panel ends any open contextual mode, clearing the selection.
     */
    private SlidingUpPanelLayout.SimplePanelSlideListener mPanelListener = new SlidingUpPanelLayout.SimplePanelSlideListener() {

        @Override
        public void onPanelExpanded(View panel) {
            if (mActionMode != null) {
                stopActionMode();
            }
        }
        
    };

}
