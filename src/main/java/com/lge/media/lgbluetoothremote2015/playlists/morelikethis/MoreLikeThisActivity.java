/*
 * Shows tracks similar to a seed track. It builds the media screen with its drawer and playback
 * panel, picks the seed (restored from saved state under "track_key", otherwise the service's
 * current track) and places a MoreLikeThisFragment for it in the container. The seed is written
 * back in onSaveInstanceState, so a recreated screen keeps the same seed instead of switching to
 * whatever is playing now.
 */
package com.lge.media.lgbluetoothremote2015.playlists.morelikethis;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.lge.media.lgbluetoothremote2015.MediaTracksActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;

public class MoreLikeThisActivity extends MediaTracksActivity {

	protected Track mTrack;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		supportRequestWindowFeature(10);
		
		setupMediaContentView(R.layout.activity_media_list_parallax);
		
		setupNavigationDrawer((DrawerLayout)findViewById(R.id.drawer_layout), false);
		
		setupPlaybackSlidingUpPanel();

		// Restored state takes priority, so a rotation after playback has moved on still shows
		// results for the original track.
		if(savedInstanceState != null){
			mTrack = savedInstanceState.getParcelable("track_key");
		}else{
			mTrack = MediaPlayService.getCurrentTrack();
		}

		// With no seed track, no fragment is added and the container stays empty.
		if(null != mTrack){
			getSupportFragmentManager().beginTransaction().replace(R.id.container, MoreLikeThisFragment.newInstance(mTrack), "MoreLikeThisFragment").commit();
		}
	}

    @Override
    public void onStart(){
    	super.onStart();
        // Runs on every start, so the playback panel is collapsed each time the screen becomes
        // visible.
        collapseSlidingUpPane();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState){
    	outState.putParcelable("track_key", mTrack);
    	
    	super.onSaveInstanceState(outState);
    }
    
	@Override
	protected boolean isUsedGoToParentActivity() {
		return false;
	}
	
	
}
