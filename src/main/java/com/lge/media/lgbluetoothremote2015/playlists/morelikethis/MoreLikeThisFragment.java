/*
 * Lists tracks similar to a seed track in a parallax list. The seed arrives through the
 * newInstance arguments. onResume registers mHandler with the curation manager and requests a
 * playlist. The reply comes back as handler message 202 and replaces the contents of mTrackList,
 * which the adapter reads directly. While the fragment is started, an "action_update_all" local
 * broadcast prunes tracks whose files are gone. The parallax header takes list position 0, so
 * click positions are shifted down by one to index mTrackList.
 */
package com.lge.media.lgbluetoothremote2015.playlists.morelikethis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lge.media.lgbluetoothremote2015.ActionModeAdapter;
import com.lge.media.lgbluetoothremote2015.HighlightAdapter;
import com.lge.media.lgbluetoothremote2015.MediaActionModeFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.CoverArt;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.musiccover.RemotePlaylistAdapter;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.nirhart.parallaxscroll.views.ParallaxListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MoreLikeThisFragment extends MediaActionModeFragment {

	public static final String TAG = "MoreLikeThisFragment";

	private View mEmptyView;
	private ParallaxListView mListView;
	private Track mTrack;
	/**
	 * The adapter holds this same list object, so it must be changed in place (clear/add/remove),
	 * never reassigned, or the adapter stops seeing updates.
	 */
	private List<Track> mTrackList = new ArrayList<Track>();
	private RemotePlaylistAdapter mAdapter = null;
	/**
	 * Set after a result message is handled, including an empty one, and required before the
	 * progress bar may be hidden.
	 */
	private boolean lastProcess = false;
	
	public static MoreLikeThisFragment newInstance(Track track) {
		MoreLikeThisFragment fragment = new MoreLikeThisFragment();
		Bundle args = new Bundle();
		// Uses the same key as the activity's saved state, and onCreate reads it back from here.
		args.putParcelable("track_key", track);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() returns null unless the fragment was built through newInstance, which
		// would make this line throw.
		mTrack = getArguments().getParcelable("track_key");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_media_list_parallax, container, false);
		// Inflated without a parent and added as the parallax header, which makes it list row 0.
		View header = inflater.inflate(R.layout.header_media_list_parallax, null, false);
		View footer = rootView.findViewById(R.id.list_footer);

		ImageView headerBackground = (ImageView) header.findViewById(R.id.header_background);

		mEmptyView = rootView.findViewById(android.R.id.empty);

		mListView = (ParallaxListView) rootView.findViewById(android.R.id.list);
		mListView.addParallaxedHeaderView(header);

		mAdapter = new RemotePlaylistAdapter(mActivityReference.get(), mTrackList, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnScrollListener(mAdapter);
		// The list does not restore its own view state, because its rows are refilled from the
		// curation reply on each resume.
		mListView.setSaveEnabled(false);
		setParallaxListView(mListView);

		CoverArt.loadHeaderArt(getActivity(), headerBackground, mTrack != null ? mTrack.getCoverArt() : null);

		footer.setVisibility(View.VISIBLE);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			if (mTrack != null) {
				actionBar.setTitle(mTrack.getTitle());
				actionBar.setSubtitle(mTrack.getArtist());
			}
			// The action bar is transparent so the header cover art shows through it.
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			if (!actionBar.isShowing()) {
                actionBar.show();
            }
		}
	}
	
	/**
	 * Called after every result and on message 205. The ListView shows the empty view only while
	 * the adapter has no rows. The empty view gets its own copy of the header art, and its footer
	 * is assumed to exist.
	 */
	private void setEmptyView() {
		if (mEmptyView != null) {
			mEmptyView.setVisibility(View.VISIBLE);
		}
		if (mListView != null) {
			mListView.setEmptyView(mEmptyView);
		}
		if (mEmptyView != null) {
			ImageView emptyHeaderView = (ImageView) mEmptyView.findViewById(R.id.header_background);
			CoverArt.loadHeaderArt(getActivity(), emptyHeaderView, mTrack != null ? mTrack.getCoverArt() : null);
			View footerView = mEmptyView.findViewById(R.id.empty_view_footer);
			footerView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Tracks come from the curation manager, not from a cursor loader, so no loader is
		// created.
		return null;

	}
	
	@Override
	public void onDetach(){
		if(mMusicCurationManager != null){
			mMusicCurationManager.setLastHandler(mHandler);
		}
		super.onDetach();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(mActivityReference == null || mActivityReference.get() == null)
			return;
		
		
		if(mActivityReference.get().getMusicCurationManager() != null){
			// The progress bar is forced on here and hidden only by the 202 handler. The handler
			// is registered before the request so the reply reaches this fragment.
			setForceProgressBarVisibility(true);
            mMusicCurationManager.setCurrentHandler(mHandler);
            mMusicCurationManager.setMessageSleepMode(false);
			generateMusicCurationPlayList();
		}
	}
	
	
		    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is the header. Tapping the first track gives position 1, which maps to mTrackList
		// index 0.
		if (position == 0)
			return;
		if (mActionMode == null) {
			super.onItemClick(parent, view, position - 1, id);
		} else {
			toggleTrackChecked(position - 1);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean result = false;
		// A long press marks the pressed track as checked before action mode starts, so that track
		// begins selected.
		if (position != 0) {
			List<Track> list = getTrackList();
			if (list != null) {
				Track item = getTrackList().get(position-1);
				if (item != null) {
					item.mIsChecked = true;
				}
				startActionMode();
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Track track;
		// A negative popup position means no row is targeted, and handling falls through to the
		// superclass.
		if (mPopupCursorPosition >= 0) {
			track = getTrack(mPopupCursorPosition);
			if (track != null) {
				switch (item.getItemId()) {
				case R.id.add_to_now_playing_list:
					addToNowPlayingList(track);
					return true;
				case R.id.add_to_playlist:
                    addToUserPlaylistDialog(track);
					return true;
				case R.id.send_file_to_speaker:
                    mActivityReference.get().showSoundCapsuleConfirmDialogByList(track.getDataPathStr());
					return true;
				case R.id.play_next:
					addToPlayNext(track);
					return true;
				}
			}
		}
		return super.onMenuItemClick(item);
	}
	
	private Track getTrack(int position) {
		Track item;
		// Returns null when the position is at or past the end of the list.
		if (mTrackList != null && position < mTrackList.size()) {
			item = mTrackList.get(position);
			return item;
		}
		return null;
	}
	
	@Override
	public Track getTrack(Cursor cursor) {
		Track item;
		// Uses only the cursor's position as an index into mTrackList. The cursor's columns are
		// not read.
		if (mTrackList != null && cursor.getPosition() < mTrackList.size()) {
			item = mTrackList.get(cursor.getPosition());
			return item;
		}
		return null;
	}

	@Override
	public List<Track> getTrackList() {
		return mTrackList;
	}
	
	@Override
	protected ActionModeAdapter getActionModeAdapter() {
		return mAdapter;
	}

	@Override
	protected HighlightAdapter getHighlightAdapter() {
		return mAdapter;
	}
	
	private void generateMusicCurationPlayList(){
		// The 2 passed here matches the arg1 value the handler accepts on message 202.
		mMusicCurationManager.generatePlayerMoreLikeThisPlayList(2, mTrack);
	}
	
	private void updateMusicCurationPlayList(int type, List<Track> results){
		// An empty result keeps the previous list but still marks the result as processed.
		if (results.isEmpty()) {
			lastProcess = true;
			return;
		}
			
		// Copies the tracks into the existing list rather than replacing it, keeping the adapter's
		// reference valid.
		mTrackList.clear();
		for(Track track : results){
			mTrackList.add(track);
		}
		mAdapter.notifyDataSetChanged();
		lastProcess = true;
		highlightTrackItem(MediaPlayService.getCurrentTrackIndex());
	}
	
	// Drops tracks whose files no longer exist after a database update
    protected void restartLoader(){
    	File file;
    	for(int i=0;i<mTrackList.size();i++){
			file = new File(mTrackList.get(i).getDataPathStr());
			if(!file.exists()){
				// After a removal, i-- makes the loop check the element that shifted into slot i.
				// For [a,b,c] with a missing, a is removed, b moves to index 0, and i returns to 0
				// on the next pass.
				mTrackList.remove(i);
				i--;
			}
		}
    	highlightTrackItem(MediaPlayService.getCurrentTrackIndex());
    	mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
    	super.onStart();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("action_update_all");
    	// Registered in onStart and unregistered in onStop, so pruning happens only while the
    	// fragment is started.
    	LocalBroadcastManager.getInstance(mActivityReference.get()).registerReceiver(mDatabaseUpdateReceiver, filter);
    	
    }
    
    @Override
    public void onStop() {
    	LocalBroadcastManager.getInstance(mActivityReference.get()).unregisterReceiver(mDatabaseUpdateReceiver);
    	if(mAdapter != null){
    		mAdapter.clearAlbumArtMap();
    	}
    	super.onStop();
    }
    
    private BroadcastReceiver mDatabaseUpdateReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase("action_update_all")){
				restartLoader();
			}
		}
    	
    };
    
    /**
     * Message 202 with arg1 2 carries "type" and "result" in its data. Message 205 only shows the
     * empty view. Any other message is forwarded to each activity handler that is set.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			switch(msg.what) {
			case 202:{
				if(msg.arg1 == 2){
					// "type" defaults to -1 when the reply does not include it.
					int generateMoreLikeThisPlayListType = msg.getData().getInt("type",-1);
					List<Track> mShortTrackArrayList =
						 msg.getData().getParcelableArrayList("result");
						updateMusicCurationPlayList(generateMoreLikeThisPlayListType, mShortTrackArrayList);
						// Hide the progress bar once the curation search has produced its results
						if((mMusicCurationManager.isCompleteFirstSearching() || (!mMusicCurationManager.isSearching() && mMusicCurationManager.getMusicIdDBRegisterFullCount() >= 20))
								&& lastProcess){
							setForceProgressBarVisibility(false);
						}
						setEmptyView();
					}
			}
				break;
			case 205:
					setEmptyView();
				break;
				default:{
					if(pHandler != null)
						sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
					if(pGnHandler != null)
						sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
				}
				break;
			}
		}
	};

}
