/*
 * Base fragment for media lists backed by a cursor loader. onActivityCreated starts loader 0, and
 * the loader callbacks swap the cursor into mAdapter and hide the progress bar. Tapping a row
 * plays the subclass's track list from that position. A row's overflow button opens a popup whose
 * items act on the track at the position the adapter tagged. The playing track is highlighted only
 * when the shown list equals the now-playing list, from onResume and from a playback listener
 * registered between onStart and onStop.
 */
package com.lge.media.lgbluetoothremote2015;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackStatusChangeListener;
import com.lge.media.lgbluetoothremote2015.playback.SimplePlaybackStatusChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class MediaCursorFragment extends MediaFragment implements AdapterView.OnItemClickListener,
    LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * Row of the open popup, -1 when the clicked view had no position tag; onClick may switch
     * mPopupMenuRes between the plain and sound-capsule menus.
     */
    protected int mPopupCursorPosition = -1,mPopupMenuRes = R.menu.item_media;
    protected PopupMenu mPopupMenu = null;
    
    /**
     * Playback callbacks are posted to the UI thread before touching the adapter, and are dropped
     * once the activity reference is gone.
     */
    private PlaybackStatusChangeListener mPlaybackChangeListener = new SimplePlaybackStatusChangeListener() {
        @Override
        public void onPlaybackStatusStarted(Track track, final int number, long seekTo) {
            if (mActivityReference != null && mActivityReference.get() != null) {
                mActivityReference.get().runOnUiThread(new Runnable() {
                    public void run() {
                        highlightTrackItem(number);
                    }
                });
            }
        }
    };
    
    private BroadcastReceiver mSoundCapsuleStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onClick picks the menu only when the popup opens, so a state change closes any popup
            // that is showing.
            if (intent.getAction().equalsIgnoreCase("action_soundcapsule_state_changed")){
                if(mPopupMenu != null) {
                    mPopupMenu.dismiss();
                }
            }
        }
    };
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor hands back the old cursor without closing it, leaving it to the loader.
        mAdapter.swapCursor(data);
        setForceProgressBarVisibility(false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        // Casts to MediaActivity, so the host must be one; the whole track list and the tapped
        // index are handed over.
        MediaActivity mediaActivity = (MediaActivity) getActivity();
        mediaActivity.playTrack(getTrackList(), position);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Actions apply to the row recorded by onClick. With no recorded row, a null track or any
        // other item id, handling falls to MediaFragment.
        if (mPopupCursorPosition >= 0) {
            Cursor c = (Cursor) mAdapter.getItem(mPopupCursorPosition);
            Track track = getTrack(c);
            if (track != null) {
                switch (item.getItemId()) {
                case R.id.add_to_now_playing_list:
                    addToNowPlayingList(track);
                    return true;
                case R.id.play_next:
                    addToPlayNext(track);
                    return true;
                case R.id.add_to_playlist:
                    
                    addToUserPlaylistDialog(track);
                    return true;
                case R.id.send_file_to_speaker:
                    mActivityReference.get().showSoundCapsuleConfirmDialogByList(track.getDataPathStr());
                    return true;
                }
            }
        }

        return super.onMenuItemClick(item);
    }

    @Override
    public void onClick(View v) {
        mPopupMenu = new PopupMenu(getActivity(), v);
        mPopupMenu.setOnMenuItemClickListener(this);
        BTControllerService controllerSvc = MediaActivity.getBtControllerService();

        String language = Locale.getDefault().getLanguage();
        // Only the two media menus are switched; a subclass's own menu is left alone. The
        // sound-capsule menu needs a connected device reporting support mode 9, a transfer max
        // size above 0 and a Korean default locale.
        if (mPopupMenuRes == R.menu.item_media || mPopupMenuRes == R.menu.item_media_soundcapsule) {
            if (controllerSvc != null 
                    && controllerSvc.getConnectedDeviceInfo() != null 
                    && controllerSvc.getConnectedDeviceInfo().getSupportMode(9) 
                    && language.equalsIgnoreCase(Locale.KOREAN.getLanguage())
                    && controllerSvc.getConnectedDeviceInfo().getSoundCapsuleTransferMaxSize() > 0) {
                mPopupMenuRes = R.menu.item_media_soundcapsule;
            } else {
                mPopupMenuRes = R.menu.item_media;
            }
        }
        MenuInflater inflater = mPopupMenu.getMenuInflater();
        inflater.inflate(mPopupMenuRes, mPopupMenu.getMenu());
        // Reads the row position that MediaCursorAdapter.setOverflowButton tagged.
        Object positionObj = v.getTag(R.id.TAG_MEDIA_LIST_POSITION);
        mPopupCursorPosition = (positionObj != null) ? (Integer) positionObj : -1;
        mPopupMenu.show();
    }

    /**
     * Walks the adapter's cursor from its first row, which leaves the cursor moved; a null or
     * empty cursor gives an empty list.
     */
    public List<Track> updateTrackList() {
    	Cursor cursor = mAdapter.getCursor();
    	List<Track> trackList = new ArrayList<Track>(mAdapter.getCount());
        if (cursor != null && cursor.moveToFirst()) {
            do {
                trackList.add(getTrack(cursor));
            } while (cursor.moveToNext());
        }
        
        return trackList;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so callbacks and broadcasts reach the fragment only while it is
        // started.
        MediaPlayService.registerPlaybackStatusChangeListener(this, mPlaybackChangeListener);
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_soundcapsule_state_changed");
        LocalBroadcastManager.getInstance(mActivityReference.get()).registerReceiver(mSoundCapsuleStateChangeReceiver, filter);
    }

    @Override
    public void onStop() {
        MediaPlayService.unregisterPlaybackStatusChangeListener(this);
        LocalBroadcastManager.getInstance(mActivityReference.get()).unregisterReceiver(mSoundCapsuleStateChangeReceiver);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The progress bar shows only while a loader is still running, since onLoadFinished hides
        // it.
        highlightTrackItem(MediaPlayService.getCurrentTrackIndex());
        if (getLoaderManager().hasRunningLoaders()) {
            setForceProgressBarVisibility(true);
        }else {
            setForceProgressBarVisibility(false);
        }
        
        if(mAdapter!=null)  mAdapter.notifyDataSetChanged();
    }

    protected HighlightAdapter getHighlightAdapter() {
        return mAdapter;
    }

    /**
     * Example: number 3 with both lists holding the same 10 tracks highlights row 3; a list of 10
     * against a queue of 12 sets -1. The adapter is redrawn in every case.
     */
    protected void highlightTrackItem(int number) {
        List<Track> list = getTrackList();
        List<Track> nplist = MediaPlayService.getNowPlayingList();
        if (list != null && nplist != null
            && number >=0 && number < list.size()
            && list.size() == nplist.size()
            && Track.isSameTrackList(list, nplist)) {
            getHighlightAdapter().setHighlight(number);
        }else {
            getHighlightAdapter().setHighlight(-1);
        }
        getHighlightAdapter().notifyDataSetChanged();
    }

    /**
     * Tracks in row order; onItemClick and highlightTrackItem index it by list position.
     */
    protected abstract List<Track> getTrackList();

    /**
     * Maps the cursor's current row to a Track; onMenuItemClick treats null as no track.
     */
    protected abstract Track getTrack(Cursor c);
}
