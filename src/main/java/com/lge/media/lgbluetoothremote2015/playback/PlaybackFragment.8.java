package com.lge.media.lgbluetoothremote2015.playback;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Hosts the playback panel, plus runnables for press-and-hold volume stepping, seeking and
 * long-press detection.
 */
public class PlaybackFragment extends MediaFragment{
	private SeekBar mSeekBar;
	private TextView mCurrentTimeView;
	private ImageButton mPanelControlButton;
	private boolean mHasPerformedLongPress;

	private class PanelSlideListener extends SlidingUpPanelLayout.SimplePanelSlideListener {
        private Runnable mCollapsedRunnable = null;
        private Runnable mExpandedRunnable = null;
        
		/**
		 * Set callbacks run once on the next collapse or expand, then are cleared, so each must be
		 * set again per transition.
		 */
		private void setCollapsedRunnable(Runnable r) {
			mCollapsedRunnable = r;
		}
		
		private void setExpandedRunnable(Runnable r) {
			mExpandedRunnable = r;
		}
		
        @Override
        public void onPanelCollapsed(View view) {
    		MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
    		if(mediaPlayService != null && mediaPlayService.isPlaying()){
				mPanelControlButton.setImageResource(R.drawable.global_mini_player_pause);	
    		}else{
				mPanelControlButton.setImageResource(R.drawable.global_mini_player_play);
    		}

    		final BTControllerService btControllerService = MediaActivity.getBtControllerService();
        	if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
        		if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex() == 2) {
    				mPanelControlButton.setImageResource(R.drawable.global_mini_player_playpause);
        		}
        	}
            showExpandPanelControl(false);        	
        	if (mCollapsedRunnable != null) {
        		mCollapsedRunnable.run();
        		mCollapsedRunnable = null;
        	}
        }

        @Override
        public void onPanelExpanded(View view) {
            showExpandPanelControl(true);
        	if (mExpandedRunnable != null) {
        		mExpandedRunnable.run();
        		mExpandedRunnable = null;
        	}
        }

        @Override
        public void onPanelHidden(View view) {   
            getView().setVisibility(View.GONE);        	
        }
    }
    
	/**
	 * Steps the device volume every 300 ms until another party clears the volume fast-moving flag.
	 * Type 2 steps down, type 3 steps up; other types only sleep.
	 */
	class DeviceVolumeFastMove implements Runnable{
		private int mVolumeMoveType;
		/**
		 * Captured once at construction; a service replaced later is not seen.
		 */
		final BTControllerService btControllerService = MediaActivity.getBtControllerService();
		
		public DeviceVolumeFastMove(int volumeMoveType){
			mVolumeMoveType = volumeMoveType;
		}

		@Override
		public void run() {
			int changeVolumeValue = 1;
			try {
				// Volume step depends on the device's maximum volume (40/100)
				switch (btControllerService.getConnectedDeviceInfo().getMaxVolume()) {
				case 100:
					changeVolumeValue = 4;
					break;
				case 40:
					changeVolumeValue = 1;
					break;
				default:
					changeVolumeValue = 1;
					break;
				}

				final MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
				// The start flag stops a second runnable from starting a parallel loop while one
				// is already stepping.
				if (!btControllerService.getConnectedDeviceInfo().isStartVolumeFastMoving()) {
					btControllerService.getConnectedDeviceInfo().setStartVolumeFastMoving(true);
					btControllerService.getConnectedDeviceInfo().setVolumeFastMoving(true);
					int targetVolume;

					while (btControllerService.getConnectedDeviceInfo().isVolumeFastMoving()) {
						switch (mVolumeMoveType) {
						case 2:
							// While muted, each tick requests mute handling instead of changing
							// the level.
							if (MediaPlayService.isMute()) {
								mediaPlayService.requestMute();
							} else {
								// Volume DOWN, not below 0
								targetVolume = btControllerService.getConnectedDeviceInfo().getVolume() - changeVolumeValue;
								targetVolume = (targetVolume <= 0) ? 0 : targetVolume;
								mediaPlayService.setVolume(targetVolume);
							}
							break;
							
						case 3:
							if (MediaPlayService.isMute()) {
								mediaPlayService.requestMute();
							} else {
								// Volume UP, not above the device's maximum
								targetVolume = btControllerService.getConnectedDeviceInfo().getVolume() + changeVolumeValue;
								// With max 100 the step is 4: volume 98 gives 102, which is
								// clamped to 100.
								targetVolume = (targetVolume >= btControllerService.getConnectedDeviceInfo().getMaxVolume()) ? btControllerService.getConnectedDeviceInfo().getMaxVolume() : targetVolume;
								mediaPlayService.setVolume(targetVolume);
							}
							break;
						}
						Thread.sleep(300);
					}
				}
				btControllerService.getConnectedDeviceInfo().setStartVolumeFastMoving(false);

			} catch (Exception e) {
				if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
					btControllerService.getConnectedDeviceInfo().setStartVolumeFastMoving(false);
					btControllerService.getConnectedDeviceInfo().setVolumeFastMoving(false);
				}
			}
		}
		
	}

	private class UpdateMediaPlayerScanUI implements Runnable {
		private long mSeekTime;
		public UpdateMediaPlayerScanUI(long seekTime){
			mSeekTime = seekTime;
		}

		@Override
		public void run() {
			mSeekBar.setProgress((int)mSeekTime);
			mCurrentTimeView.setText(Utils.toTimedString(mSeekTime));
		}
	}
	
	/**
	 * Type 0 rewinds and type 1 fast-forwards by 4000 ms every 300 ms while the scanning flag
	 * stays set.
	 */
	class MediaPlayerScan implements Runnable{
		private int mScanType;
		public MediaPlayerScan(int scanType){
			mScanType = scanType;
		}

		@Override
		public void run() {
			long seekTime = 4000;
			final MediaPlayService mediaPlayService = MediaActivity.getMediaPlayService();
			if(!MediaPlayService.isIsMediaPlayerStartScan()){
				MediaPlayService.setIsMediaPlayerStartScan(true);
				MediaPlayService.setIsMediaPlayerScanning(true);
				long targetTime;
				
				while(MediaPlayService.isIsMediaPlayerScanning()){
					switch(mScanType){
						case 0:
							targetTime = MediaPlayService.getCurrentPosition() - seekTime;
							// At position 2500, rewinding gives -1500, which is clamped to 0.
							targetTime = (targetTime <= 0)?0:targetTime;
							mediaPlayService.seek(targetTime);
							// Views may be touched only on the UI thread, so updates are posted to
							// the activity when it is still referenced.
							if((mActivityReference != null) && (mActivityReference.get() != null)){
								((MediaActivity)mActivityReference.get()).runOnUiThread(new UpdateMediaPlayerScanUI(targetTime));
							}
							break;
						case 1:
							targetTime = MediaPlayService.getCurrentPosition() + seekTime;
							if (targetTime <= MediaPlayService.getCurrentTrack().getDuration()) {
								mediaPlayService.seek(targetTime);
								if((mActivityReference != null) && (mActivityReference.get() != null)){
									((MediaActivity)mActivityReference.get()).runOnUiThread(new UpdateMediaPlayerScanUI(targetTime));
								}
							} else {
								// Past the end of the track: move on, or stop if there is no next track
								if(!mediaPlayService.playNext(true)){
									mediaPlayService.stop();
								}
							}
							break;
					}
					
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			MediaPlayService.setIsMediaPlayerStartScan(false);
		}
	}

	class CheckForLongPress implements Runnable {
		private int mType;


		public CheckForLongPress(int type) {
			mType = type;
		}
		
		@Override
		public void run() {			
			// The flag is set only when the long click was handled.
			if (PlaybackFragment.this.performLongClick(mType)) {
				mHasPerformedLongPress = true;
			}
		}
	}	
	
}
