/*
 * Shows the user's saved playlists in a drag-sortable list, filled by a background cursor loader
 * that sorts rows by the "order" column, highest first. A tap opens a playlist's members screen,
 * the row's popup menu acts on one playlist, and a long press starts a contextual action mode for
 * acting on several playlists at once. The action mode and the tap and toggle methods share
 * mCheckedPlaylistIds, which maps each playlist id to its checked state. onClick stores the tapped
 * row in mPopupCursorPosition, and onMenuItemClick later reads it. Deletes and reorders go through
 * UserPlaylistHelper, and refreshList then requeries the adapter's cursor so the changes appear.
 */
package com.lge.media.lgbluetoothremote2015.playlists.userplaylists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.LongSparseArray;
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

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.lge.media.lgbluetoothremote2015.ContextualActionCallback;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.SimpleCursorLoader;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playlists.DatabaseHelper;
import com.lge.media.lgbluetoothremote2015.playlists.userplaylists.members.UserPlaylistMembersActivity;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserPlaylistsFragment extends MediaFragment
		implements LoaderManager.LoaderCallbacks<Cursor>,
			AdapterView.OnItemClickListener,
			AdapterView.OnItemLongClickListener,
			ContextualActionCallback {

	public static UserPlaylistsFragment newInstance() {
		return new UserPlaylistsFragment();
	}

	protected DragSortListView mListView;

	protected TextView mNoSongTextView;

	/**
	 * Adapter position of the row whose popup menu was opened last. It is -1 when the clicked view
	 * had no position tag, and onMenuItemClick then passes the click to the superclass.
	 */
	protected int mPopupCursorPosition = -1;

	/**
	 * Obtained in onCreate and released once in onDestroy. The field is nulled after release so
	 * the reference count is not decremented twice.
	 */
	protected DatabaseHelper mDatabaseHelper = null;
	protected UserPlaylistHelper mUserPlaylistHelper = null;

	/**
	 * Non-null only while contextual selection is active; onDestroyActionMode clears it.
	 */
	private ActionMode mActionMode = null;
	/**
	 * Rebuilt each time the action mode is created, with every id in the current cursor set to
	 * false. Ids not present at that moment have no entry, so toggleChecked ignores them.
	 */
	private LongSparseArray<Boolean> mCheckedPlaylistIds;

	/**
	 * Expanding the playback panel ends any ongoing multi-selection.
	 */
	private SlidingUpPanelLayout.SimplePanelSlideListener mPanelListener = new SlidingUpPanelLayout.SimplePanelSlideListener() {
		@Override
		public void onPanelExpanded(View panel) {
			if( mActionMode != null) stopActionMode();
		}
	};

	private android.support.v7.view.ActionMode.Callback mActionCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
			actionMode.getMenuInflater().inflate(R.menu.ab_context, menu);

			// onItemLongClick marks its row in this map right after starting the mode, so the map
			// has to be created here.
			mCheckedPlaylistIds = initUncheckedPlaylistIds();

			// Sends every contextual action to the overflow menu instead of showing it as an icon.
			MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_play), MenuItemCompat.SHOW_AS_ACTION_NEVER);
			MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_play_next), MenuItemCompat.SHOW_AS_ACTION_NEVER);
			MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_add_to_queue), MenuItemCompat.SHOW_AS_ACTION_NEVER);
			MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_add_to_playlist), MenuItemCompat.SHOW_AS_ACTION_NEVER);
			MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete), MenuItemCompat.SHOW_AS_ACTION_NEVER);

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
			// Returning false tells the framework the menu was left unchanged.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
			boolean handled = true;
			switch(menuItem.getItemId()) {
				case R.id.select_all:
					// Toggles between select all and deselect all
					boolean isAllChecked = isAllChecked();
					// If every entry is already checked, all become unchecked; otherwise all
					// become checked. With three playlists and one checked, isAllChecked is false,
					// so all three are set to true. With an empty map the loop does nothing.
					for(int position=0; position<mCheckedPlaylistIds.size(); position++) {
						mCheckedPlaylistIds.setValueAt(position, !isAllChecked);
					}
					mAdapter.notifyDataSetChanged();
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
			return handled;
		}

		@Override
		public void onDestroyActionMode(ActionMode actionMode) {
			// Clearing the field lets the next long press start a fresh mode. The checked map is
			// left as it is and is rebuilt on the next create.
			mActionMode = null;
			mAdapter.setActionMode(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDatabaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		mUserPlaylistHelper = new UserPlaylistHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		// The layout must contain the drag-sort list, the drag handle id used below, and the
		// empty-playlist text view.
		final View view = inflater.inflate(R.layout.fragment_drag_sort_media_list, container, false);
		mAdapter = new UserPlaylistsAdapter(getActivity(), null, this);

		mListView = (DragSortListView) view.findViewById(android.R.id.list);

		// Drags start only from each row's handle view. Dropping a row calls mDropListener, which
		// writes the new order to the database.
		DragSortController controller = new DragSortController(mListView);
		controller.setDragHandleId(R.id.list_item_drag_sort_handle);
		controller.setSortEnabled(true);
		controller.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		mListView.setFloatViewManager(controller);
		mListView.setOnTouchListener(controller);
		mListView.setDragEnabled(true);
		mListView.setDropListener(mDropListener);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mNoSongTextView = (TextView) view.findViewById(R.id.empty_playlist_view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader 0 delivers its cursor to onLoadFinished, which swaps it into the adapter.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Before the first load finishes, the adapter has no cursor, so this only notifies the
		// adapter.
		refreshList();
		((MediaActivity) getActivity()).registerPlaybackPanelListener(this, mPanelListener);
	}

	@Override
	public void onStop() {
		((MediaActivity) getActivity()).unregisterPlaybackPanelListener(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if(mDatabaseHelper != null) {
			OpenHelperManager.releaseHelper();
			mDatabaseHelper = null;
		}
		super.onDestroy();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Runs on a background thread and takes its own helper reference. It builds a SELECT over
		// the playlists table ordered by "order" descending and compiles it straight to an Android
		// cursor. A SQLException leaves the cursor null.
		return new SimpleCursorLoader(getActivity()) {
			@Override
			public Cursor loadInBackground() {
				Cursor cursor = null;
				try {
					DatabaseHelper helper = OpenHelperManager.getHelper(
							getActivity(), DatabaseHelper.class);
					QueryBuilder<UserPlaylist, Long> queryBuilder = helper.getUserPlaylistsDao().queryBuilder();
					queryBuilder.orderBy("order", false);

					PreparedQuery<UserPlaylist> preparedQuery = queryBuilder.prepare();

					cursor = ((AndroidCompiledStatement)
							preparedQuery.compile(helper.getConnectionSource().getReadWriteConnection(),
									StatementBuilder.StatementType.SELECT)).getCursor();

				} catch(SQLException e) {
					e.printStackTrace();
				}

				// Fill the cursor window on the background thread
				if(cursor != null) cursor.getCount();
				// Matches the getHelper call above and runs whether or not the query succeeded.
				OpenHelperManager.releaseHelper();
				return cursor;
			}
		};
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor the loader is about to release.
		mAdapter.swapCursor(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);

		MediaActivity mediaActivity = (MediaActivity) getActivity();
		if(mediaActivity != null &&
				mediaActivity.getPlaylistTabHostFragment() != null) {
			mediaActivity.getPlaylistTabHostFragment().setLoadingFlag(1, false); //set USER-PLAYLIST fragment NOT-loading
			mediaActivity.getPlaylistTabHostFragment().updateLoadingUI();
		}
		// The empty view is attached only after a load, so the empty-playlist text is not shown
		// while data is still loading.
		if( mListView != null && mNoSongTextView != null )
			mListView.setEmptyView(mNoSongTextView);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Cursor cursor = (Cursor) mAdapter.getItem(position);
		long playlistId = cursor.getLong(cursor.getColumnIndex("_id"));
		if(mActionMode == null) {
			String name = cursor.getString(cursor.getColumnIndex("name"));

			Intent intent = new Intent(getActivity(), UserPlaylistMembersActivity.class);
			intent.putExtra("_id", playlistId);
			intent.putExtra("name", name);

			// Because the activity, not the fragment, starts this, the result is delivered to the
			// activity.
			getActivity().startActivityForResult(intent, 4);
		} else {
			// While in selection mode, a tap checks or unchecks the row instead of opening it.
			toggleChecked(playlistId);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		boolean handled = true;
		// A negative position means the popup came from a view without a position tag.
		if(mPopupCursorPosition >= 0) {
			Cursor cursor = (Cursor) mAdapter.getItem(mPopupCursorPosition);
			long playlistId = cursor.getLong(cursor.getColumnIndex("_id"));
			if(menuItem.getItemId() == (R.id.delete_playlist)) {
				// Deletion is immediate, and the requery removes the row from the list.
				mUserPlaylistHelper.deletePlaylist(playlistId);
				refreshList();
			} else {
				List<Track> items = mUserPlaylistHelper.getUserPlaylistMembers(playlistId);
				// An empty or missing member list is passed to the superclass, so the add and play
				// actions never run with no tracks.
				if(items != null && !items.isEmpty()) {
					switch(menuItem.getItemId()) {
						case R.id.add_to_now_playing_list:
							addToNowPlayingList(items);
							break;
						case R.id.add_to_playlist:
							addToUserPlaylistDialog(items);
							break;
						case R.id.play_next:
							addToPlayNext(items);
							break;
						default:
							handled = super.onMenuItemClick(menuItem);
							break;
					}
				} else {
					handled = super.onMenuItemClick(menuItem);
				}
			}
		} else {
			handled = super.onMenuItemClick(menuItem);
		}
		return handled;
	}

	@Override
	public void onClick(View view) {
		PopupMenu popupMenu = new PopupMenu(getActivity(), view);
		popupMenu.setOnMenuItemClickListener(this);
		MenuInflater menuInflater = popupMenu.getMenuInflater();
		menuInflater.inflate(R.menu.item_user_playlist, popupMenu.getMenu());
		Object tag = view.getTag(R.id.TAG_MEDIA_LIST_POSITION);
		// The tag holds an Integer that is unboxed here.
		mPopupCursorPosition = tag != null ? (int) tag : -1;
		popupMenu.show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		boolean handled = false;
		// A long press starts selection only once. While a mode is active it returns false and
		// changes nothing.
		if(mActionMode == null) {
			mActionMode = ((MediaActivity) getActivity()).startSupportActionMode(mActionCallback);
			Cursor cursor = (Cursor) mAdapter.getItem(position);
			// The long-pressed row starts out checked.
			mCheckedPlaylistIds.put(cursor.getLong(cursor.getColumnIndex("_id")), true);
			mAdapter.setActionMode(true);
			handled = true;
		}
		return handled;
	}

	/**
	 * Starts selection without checking any row, unlike a long press.
	 */
	public void startActionMode() {
		if(mActionMode == null) {
			mActionMode = ((MediaActivity) getActivity()).startSupportActionMode(mActionCallback);
			mAdapter.setActionMode(true);
		}
	}

	public void stopActionMode() {
		if(mActionMode != null) {
			// finish() triggers onDestroyActionMode, which nulls mActionMode.
			mAdapter.setActionMode(false);
			mActionMode.finish();
		}
	}

	@Override
	public void contextualActionPlay() {
		if(mActionMode != null) {
			// Members come from every checked playlist, in ascending id order rather than list
			// order.
			List<Track> items = getSelectedPlaylistMembers();
			if(items != null && !items.isEmpty()) {
				((MediaActivity) getActivity()).playTrack(items, 0);
			}
			stopActionMode();
		}
	}

	@Override
	public void contextualActionPlayNext() {
		if(mActionMode != null) {
			List<Track> items = getSelectedPlaylistMembers();
			if(items != null && !items.isEmpty()) {
				addToPlayNext(items);
			}
			stopActionMode();
		}
	}

	@Override
	public void contextualActionAddToNowPlayingList() {
		if(mActionMode != null) {
			List<Track> items = getSelectedPlaylistMembers();
			if(items != null && !items.isEmpty()) {
				addToNowPlayingList(items);
			}
			stopActionMode();
		}
	}

	@Override
	public void contextualActionAddToPlaylist() {
		if(mActionMode != null) {
			List<Track> items = getSelectedPlaylistMembers();
			if(items != null && !items.isEmpty()) {
				addToUserPlaylistDialog(items);
			}
			stopActionMode();
			// Requeries afterwards so any change from the add shows in this list.
			refreshList();
		}
	}

	@Override
	public void contextualActionDelete() {
		if(mActionMode != null) {
			List<Long> items = new ArrayList<>();
			// Only ids whose value is true are deleted. If nothing is checked, the helper is not
			// called.
			for(int i=0; i<mCheckedPlaylistIds.size(); i++) {
				if(mCheckedPlaylistIds.valueAt(i))
					items.add(mCheckedPlaylistIds.keyAt(i));
			}
			if(!items.isEmpty())
				mUserPlaylistHelper.deletePlaylists(items);
			stopActionMode();
			refreshList();
		}
	}

	private List<Track> getSelectedPlaylistMembers() {
		List<Track> items = new ArrayList<>();
		// LongSparseArray keeps keys sorted, so if ids 7 and 3 are checked, playlist 3's tracks
		// come before playlist 7's.
		for(int i=0; i<mCheckedPlaylistIds.size(); i++) {
			if(mCheckedPlaylistIds.valueAt(i)) {
				long playlistId = mCheckedPlaylistIds.keyAt(i);
				items.addAll(mUserPlaylistHelper.getUserPlaylistMembers(playlistId));
			}
		}
		return items;
	}

	private LongSparseArray<Boolean> initUncheckedPlaylistIds() {
		Cursor cursor = mAdapter.getCursor();
		// Capacity is the adapter's row count. An empty or absent cursor yields an empty map.
		LongSparseArray<Boolean> uncheckedItems = new LongSparseArray<>(mAdapter.getCount());
		if(cursor != null && cursor.moveToFirst()) {
			do {
				uncheckedItems.put(cursor.getLong(cursor.getColumnIndex("_id")), false);
			} while(cursor.moveToNext());
		}
		return uncheckedItems;
	}

	private boolean isAllChecked() {
		boolean isAllChecked = true;

		// Stops at the first unchecked entry and returns true for an empty map.
		for(int position=0; position < mCheckedPlaylistIds.size(); position++) {
			if(!mCheckedPlaylistIds.valueAt(position)) {
				isAllChecked = false;
				break;
			}
		}
		return isAllChecked;
	}

	public void toggleChecked(long id) {
		// A null result means the id was not in the cursor when the mode started, so nothing
		// changes.
		Boolean isChecked = mCheckedPlaylistIds.get(id);
		if(isChecked != null) {
			mCheckedPlaylistIds.put(id, !isChecked);
			mAdapter.notifyDataSetChanged();
		}
	}

	public boolean isChecked(long id) {
		Boolean isChecked = mCheckedPlaylistIds.get(id);
		// Absent ids count as unchecked, so the adapter can call this for any row, even outside
		// selection mode.
		return isChecked != null && isChecked;
	}

	public void refreshList() {
		Cursor cursor = mAdapter.getCursor();
		if(cursor!=null) {
			// Requery reruns the cursor's query in place, so database changes show without
			// restarting the loader.
			cursor.requery();
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		//Set loader flag
		MediaActivity mediaActivity = (MediaActivity) getActivity();
		if(mediaActivity != null && mediaActivity.getPlaylistTabHostFragment() != null) {
			// The playlist tab host's loading flag for this fragment follows whether its loader is
			// still running when it resumes.
			if(getLoaderManager().hasRunningLoaders()) {
				mediaActivity.getPlaylistTabHostFragment().setLoadingFlag(1, true); //set USER-PLAYLIST fragment loading
			} else {
				mediaActivity.getPlaylistTabHostFragment().setLoadingFlag(1, false); //set USER-PLAYLIST fragment NOT-loading
			}
			mediaActivity.getPlaylistTabHostFragment().updateLoadingUI();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MediaActivity mediaActivity = (MediaActivity) getActivity();
		if(mediaActivity != null && mediaActivity.getPlaylistTabHostFragment() != null) {
			// Pausing always clears the flag so the tab host does not stay in a loading state for
			// a hidden fragment.
			mediaActivity.getPlaylistTabHostFragment().setLoadingFlag(1, false); //set USER-PLAYLIST fragment NOT-loading
			mediaActivity.getPlaylistTabHostFragment().updateLoadingUI();
		}
	}

	private DragSortListView.DropListener mDropListener =
			new DragSortListView.DropListener() {
				@Override
				public void drop(int from, int to) {
					// Dropping a row back where it started writes nothing.
					if( from != to ) {
						Cursor movedCursor = (Cursor) mAdapter.getItem(from);
						// The rows' stored order values are passed, not their positions. Dragging
						// row 0 with order 5 onto row 2 with order 3 calls changePlaylistOrders(5,
						// 3), and the requery then shows the new sequence.
						int movedItemOrder = movedCursor.getInt(movedCursor.getColumnIndex("order"));
						Cursor moveToCursor = (Cursor) mAdapter.getItem(to);
						int moveToItemOrder = moveToCursor.getInt(moveToCursor.getColumnIndex("order"));
						mUserPlaylistHelper.changePlaylistOrders(movedItemOrder, moveToItemOrder);
						refreshList();
					}
				}
			};



}
