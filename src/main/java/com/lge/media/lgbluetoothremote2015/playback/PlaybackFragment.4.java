package com.lge.media.lgbluetoothremote2015.playback;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.settings.device.RecordStorageSelectDialog;

public class PlaybackFragment extends MediaFragment
{
	private ImageView mCenterCoverArtView;
	private TextView mCenterLyricsView;
	private TextView mCurrentTimeView;
	private TextView mTotalTimeView;
	private ScrollView mLyricsScroll;

	private LinearLayout mVolumeButtonLayout;
	private ImageButton mMuteButton;

	private ImageButton mPlayPauseButton;

	private ImageButton mPrevButton;
	private ImageButton mNextButton;
	private ImageButton mRepeatButton;
	private ImageButton mShuffleButton;

	private ImageButton mEqButton;

	private SeekBar mVolumeBar;

	private SeekBar mSeekBar;

	private TextView mPanelInfoView;
	private TextView mPlayInfoTrackInfoView;
	private TextView mPlayInfoTitleView;
	
	private LinearLayout mFilecopyOverflowLayout;
	private LinearLayout mPlaybackOverflowLayout;
	private LinearLayout mRecOverflowLayout;

	private ImageButton mPlaybackEditCueButton;
	private ImageButton mRecEditCueButton;
	private ImageButton mPanelControlButton;
	private TextView mPanelControlRecText;
	private ImageButton mPanelGotoPlaylist;

	private TextView mPanelTitleView;


	/**
	 * Entry point for rebuilding the playback screen for the current source. It does nothing until
	 * there is an activity and a playback service. With connected device info, the per-source
	 * layout is chosen on the UI thread. Without it, the screen falls back to the phone's own
	 * player.
	 */
	public void setFunctionUI() {
		if (mActivityReference == null || mActivityReference.get() == null || MediaActivity.getPlaybackService() == null)
			return;

		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
			if (btControllerService.getConnectedDeviceInfo()
					.getSupportFeature(btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 20))
				mEqButton.setVisibility(View.VISIBLE);
			else
				mEqButton.setVisibility(View.GONE);

			updateFunctionName(btControllerService.getConnectedDeviceInfo().getCurrentFunctionName());

			if (mActivityReference != null && mActivityReference.get() != null) {
				// Activity.runOnUiThread runs at once when already on the UI thread, and otherwise
				// posts. From a background caller, updateVolumeUI below therefore runs before this
				// block, not after it.
				mActivityReference.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Read again inside the runnable because the connection may have dropped
						// between posting and running.
						BTControllerService btControllerService = MediaActivity.getBtControllerService();
						if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null)
							return;

						// Close a record storage dialog left open from the previous function
						RecordStorageSelectDialog dialogFragment = (RecordStorageSelectDialog) ((MediaActivity) mActivityReference.get())
								.getSupportFragmentManager().findFragmentByTag("record_storage_select_dialog");
						// The tag can match a fragment whose dialog is not created or that is
						// detached, so all three checks are needed before dismissing.
						if (dialogFragment != null && dialogFragment.isAdded() && dialogFragment.getDialog() != null)
							dialogFragment.getDialog().dismiss();

						// Major types not listed here change nothing. Type 7 only refreshes track
						// info and shuffle/repeat and does not open the sliding pane, unlike every
						// other branch.
						switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
						case -127:
						case -126:
						case -125:
							setRadioFunctionUI();
							((MediaActivity) mActivityReference.get()).showSlidingUpPane();
							break;
						case -112:
						case -64:
						case -63:
						case -62:
						case -61:
						case -48:
						case -47:
						case -32:
						case 8:
						case 9:
						case 80:
						case 81:
						case 82:
						case 96:
							setInputFunctionUI();
							((MediaActivity) mActivityReference.get()).showSlidingUpPane();
							break;
						case 7:
							setCurrentTrackInfo();
							updateShuffleRepeatState();
							break;
						case 10:
							setSoundCapsuleFunctionUI();
							((MediaActivity) mActivityReference.get()).showSlidingUpPane();
							break;
						case 16:
						case 64:
						case 65:
							setMediaFunctionUI();
							((MediaActivity) mActivityReference.get()).showSlidingUpPane();
							break;
						case 32:
							setIPodFunctionUI();
							((MediaActivity) mActivityReference.get()).showSlidingUpPane();
							break;
						}
					}
				});
			}
		}
		else {
			// Reached when no device info is available: labels revert to the phone's own player
			// and device-only controls are hidden.
			setCurrentTrackInfo();
			updateShuffleRepeatState();
			mEqButton.setVisibility(View.GONE);
			mPanelControlRecText.setVisibility(View.GONE);
			updateFunctionName(getString(R.string.navigation_my_phone));
		}

		// Runs in both branches, but not after the early return.
		updateVolumeUI();
	}

	/**
	 * Layout for local playback. Panel control shows only when a current track exists. The
	 * playback overflow shows only with the sliding pane expanded. Record and file-copy overflows
	 * are always hidden.
	 */
	private void setBTLocalView()
	{
		mPlaybackEditCueButton.setVisibility(View.VISIBLE);

		if (MediaPlayService.getCurrentTrack() != null)
			mPanelControlButton.setVisibility(View.VISIBLE);
		else
			mPanelControlButton.setVisibility(View.GONE);

		mPanelInfoView.setVisibility(View.VISIBLE);
		mPlayInfoTrackInfoView.setVisibility(View.VISIBLE);
		mPlayPauseButton.setVisibility(View.VISIBLE);

		mCurrentTimeView.setVisibility(View.VISIBLE);
		mTotalTimeView.setVisibility(View.VISIBLE);
		mSeekBar.setVisibility(View.VISIBLE);
		// Seek bar, cover art and lyrics are re-enabled here because the device layouts disable
		// them.
		mSeekBar.setEnabled(true);
		mCenterCoverArtView.setEnabled(true);
		mCenterLyricsView.setEnabled(true);

		setBTLocalButtonStatus();

		mRecOverflowLayout.setVisibility(View.GONE);
		mFilecopyOverflowLayout.setVisibility(View.GONE);

		if (mActivityReference != null && mActivityReference.get() != null
				&& mActivityReference.get().isSlidingUpPaneExpanded())
			mPlaybackOverflowLayout.setVisibility(View.VISIBLE);
		else
			mPlaybackOverflowLayout.setVisibility(View.GONE);
	}

	/**
	 * Only major types -127 and -126 load cover art here. For -125 the previously loaded image
	 * stays on screen.
	 */
	private void setRadioFunctionUI() {
	   	BTControllerService btControllerService = MediaActivity.getBtControllerService();
	   	if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null)
			return;	
		
		updateRadioFunctionTextView();
		setRadioFunctionView();		

        setDeviceButtonStatus();

        mPanelTitleView.setTextColor(this.getResources().getColor(R.color.playback_playinfo_minibar_title_playing));

        switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
        case -127:
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_fm);
        	break;
        case -126:
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_am);
        	break;
        }
	}

	/**
	 * Hides time, seek bar and lyrics and resets them to zero, so no stale position from the prior
	 * source remains.
	 */
	private void setRadioFunctionView()
	{	
   		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		
	    mPlaybackEditCueButton.setVisibility(View.GONE);

	    mPanelControlButton.setVisibility(View.GONE);

	    mPlayInfoTrackInfoView.setVisibility(View.VISIBLE);

	    mLyricsScroll.setVisibility(View.INVISIBLE);
	    mCenterCoverArtView.setEnabled(false);
	    mCenterLyricsView.setEnabled(false);

	    mCurrentTimeView.setVisibility(View.INVISIBLE);
	    mTotalTimeView.setVisibility(View.INVISIBLE);
	    mSeekBar.setVisibility(View.INVISIBLE);
	    mSeekBar.setProgress(0);
	    mCurrentTimeView.setText(Utils.toTimedString(0L));
	    mTotalTimeView.setText(Utils.toTimedString(0L));

	    mPlaybackOverflowLayout.setVisibility(View.GONE);
	    mFilecopyOverflowLayout.setVisibility(View.GONE);
	    
	    // Hidden first so it stays hidden when the service or device info is missing; the block
	    // below may only reveal it.
	    mRecOverflowLayout.setVisibility(View.GONE);
	    mRecEditCueButton.setImageResource(R.drawable.playback_rec);
	    
	    if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
	    	// The record overflow shows only while the sliding pane is expanded and feature 6 is
	    	// supported for the current function.
	    	if (mActivityReference != null && mActivityReference.get() != null
	    			&& mActivityReference.get().isSlidingUpPaneExpanded() && btControllerService.getConnectedDeviceInfo()
	    			.getSupportFeature(btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 6))
	    		mRecOverflowLayout.setVisibility(View.VISIBLE);
	    	else
	    		mRecOverflowLayout.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * Order matters: text first, then cover art, then view visibility, then button enablement from
	 * feature flags. Major types 64 and 65 share the same cover art.
	 */
	private void setMediaFunctionUI() {
	   	BTControllerService btControllerService = MediaActivity.getBtControllerService();
	   	if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null)
			return;	
		
		updateMediaFunctionTextView();

        switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
        case 16:
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_cd);
        	break;
        case 64:
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_usb);
        	break;
        case 65:
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_usb);
        	break;
        }
		
		setMediaFunctionView();

        setDeviceButtonStatus();
	}

	private void setMediaFunctionView()
	{
   		BTControllerService btControllerService = MediaActivity.getBtControllerService();
	    
	    mPlaybackEditCueButton.setVisibility(View.GONE);

	    mPanelControlButton.setVisibility(View.VISIBLE);

	    if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {			
	        // Track info is visible only for major type 16 with disk type 0, file list loading
	        // allowed for type 16, and a total file count other than -1. Any other case keeps its
	        // space but hides it.
	        if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 16
	        		&& btControllerService.getConnectedDeviceInfo().getDiskType() == 0
	        		&& checkFilelistLoadEnable((byte) 16) && btControllerService.getConnectedDeviceInfo().getTotalFileNum() != -1)
	        	mPlayInfoTrackInfoView.setVisibility(View.VISIBLE);
	        else
	        	mPlayInfoTrackInfoView.setVisibility(View.INVISIBLE);
	    }
	    
	    mLyricsScroll.setVisibility(View.INVISIBLE);
	    mCenterCoverArtView.setEnabled(false);
	    mCenterLyricsView.setEnabled(false);

	    // Current time stays visible while total time and the seek bar are hidden, so only elapsed
	    // time shows for this source.
	    mCurrentTimeView.setVisibility(View.VISIBLE);
	    mTotalTimeView.setVisibility(View.INVISIBLE);
	    mSeekBar.setVisibility(View.INVISIBLE);
	    mSeekBar.setEnabled(false);
	    mSeekBar.setProgress(0);
	    mTotalTimeView.setText(Utils.toTimedString(0L));

	    mPlaybackOverflowLayout.setVisibility(View.GONE);
	    
        updateDeviceOverflowView();
	}

	/**
	 * The panel title is the device name. The panel info and play-info title both show the current
	 * function name.
	 */
	private void setIPodFunctionUI() {
   		BTControllerService btControllerService = MediaActivity.getBtControllerService();
   		if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null)
			return;

		mPanelTitleView.setText(btControllerService.getConnectedDeviceInfo().getName());
		mPanelTitleView.setTextColor(this.getResources().getColor(R.color.playback_playinfo_minibar_title_playing));
		mPanelInfoView.setText(btControllerService.getConnectedDeviceInfo().getCurrentFunctionName());
		mPlayInfoTitleView.setText(btControllerService.getConnectedDeviceInfo().getCurrentFunctionName());
        loadCoverArt(mActivityReference.get(), R.drawable.playback_function_ipod);
        
		setIPodFunctionView();

        setDeviceButtonStatus();
	}

	/**
	 * Unlike the input layout, the panel control stays visible here while time, seek and track
	 * info are hidden.
	 */
	private void setIPodFunctionView() 
	{	    
	    mPlaybackEditCueButton.setVisibility(View.GONE);

	    mPanelControlButton.setVisibility(View.VISIBLE);
	    
	    mPlayInfoTrackInfoView.setVisibility(View.INVISIBLE);
	    
	    mLyricsScroll.setVisibility(View.INVISIBLE);
	    mCenterCoverArtView.setEnabled(false);
	    mCenterLyricsView.setEnabled(false);

	    mCurrentTimeView.setVisibility(View.INVISIBLE);
	    mTotalTimeView.setVisibility(View.INVISIBLE);
	    mSeekBar.setVisibility(View.INVISIBLE);
	    mSeekBar.setEnabled(false);
	    mSeekBar.setProgress(0);
	    mTotalTimeView.setText(Utils.toTimedString(0L));

	    mPlaybackOverflowLayout.setVisibility(View.GONE);
	    
        updateDeviceOverflowView();
	}

	private void setInputFunctionUI() {
   		BTControllerService btControllerService = MediaActivity.getBtControllerService();
   		if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null)
			return;	

		// Remains null for a major type not in the switch. The panel info and play-info title are
		// then cleared instead of keeping the old text.
		String subTitle = null;
        switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
        case -112:
	    		subTitle = btControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_portable);
        break;
        case -64:
        case -63:
        case -62:
        		subTitle = btControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
                loadCoverArt(mActivityReference.get(), R.drawable.playback_function_hdmi);
        	break;
        case -61:
        		subTitle = btControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
                loadCoverArt(mActivityReference.get(), R.drawable.playback_function_hdmi);
        	break;
        case -48:
        case -47:
        		subTitle = btControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
                loadCoverArt(mActivityReference.get(), R.drawable.playback_function_optical);
        	break;	
        case -32:
        		subTitle = btControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
                loadCoverArt(mActivityReference.get(), R.drawable.playback_function_optical);
        	break;	
        case 8:
	    		subTitle = btControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_bt);
        break;
        case 9:
	    		subTitle = btControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_lgtv);
        	break;	
        case 80:
        case 81:
        case 82:
    		subTitle = btControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_aux);
        break;
        case 96:
	    		subTitle = btControllerService.getConnectedDeviceInfo().getCurrentFunctionName();
            loadCoverArt(mActivityReference.get(), R.drawable.playback_function_portable);
        break;
        }
        		
        mPanelTitleView.setText(btControllerService.getConnectedDeviceInfo().getName());
        mPanelTitleView.setTextColor(this.getResources().getColor(R.color.playback_playinfo_minibar_title_playing));
		// The same subtitle goes to both the mini panel and the main play-info title.
		mPanelInfoView.setText(subTitle);
		mPlayInfoTitleView.setText(subTitle);
        
		setInputFunctionView();

        setDeviceButtonStatus();
	}

	/**
	 * Panel control is hidden and both time labels read zero, since no track position applies.
	 */
	private void setInputFunctionView()
	{	
	    mPlaybackEditCueButton.setVisibility(View.GONE);

	    mPanelControlButton.setVisibility(View.GONE);

	    mPlayInfoTrackInfoView.setVisibility(View.INVISIBLE);

	    mLyricsScroll.setVisibility(View.INVISIBLE);
	    mCenterCoverArtView.setEnabled(false);
	    mCenterLyricsView.setEnabled(false);

	    mCurrentTimeView.setVisibility(View.INVISIBLE);
	    mTotalTimeView.setVisibility(View.INVISIBLE);
	    mSeekBar.setVisibility(View.INVISIBLE);
	    mSeekBar.setEnabled(false);
	    mSeekBar.setProgress(0);
	    mCurrentTimeView.setText(Utils.toTimedString(0L));
	    mTotalTimeView.setText(Utils.toTimedString(0L));

	    mPlaybackOverflowLayout.setVisibility(View.GONE);
	    
        updateDeviceOverflowView();
	}
	
    /**
     * Same order as the other per-source setups: text, cover art, view, then button state.
     */
    private void setSoundCapsuleFunctionUI() {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
	    if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null)
	    	return;

		updateSoundCapsuleFunctionTextView();
        
        loadCoverArt(mActivityReference.get(), R.drawable.playback_function_soundcapsule);
        
        setSoundCapsuleFunctionView();

        setDeviceButtonStatus();
    }
	
	private void setSoundCapsuleFunctionView() 
	{
	    mPlaybackEditCueButton.setVisibility(View.GONE);

	    mPanelControlButton.setVisibility(View.VISIBLE);
	    
	    mPlayInfoTrackInfoView.setVisibility(View.INVISIBLE);
	    
	    mLyricsScroll.setVisibility(View.INVISIBLE);
	    mCenterCoverArtView.setEnabled(false);
	    mCenterLyricsView.setEnabled(false);

	    // Current time stays visible because updateSoundCapsuleFunctionTextView fills it from the
	    // device's play time string.
	    mCurrentTimeView.setVisibility(View.VISIBLE);
	    mTotalTimeView.setVisibility(View.INVISIBLE);
	    mSeekBar.setVisibility(View.INVISIBLE);
	    mSeekBar.setEnabled(false);
	    mSeekBar.setProgress(0);
	    mTotalTimeView.setText(Utils.toTimedString(0L));

	    mPlaybackOverflowLayout.setVisibility(View.GONE);
	    
        updateDeviceOverflowView();
	}

	/**
	 * Public so it can be called again when device state changes. It does nothing without device
	 * info. Example: a function name "A" with content "B" gives panel info "A - B".
	 */
	public void updateSoundCapsuleFunctionTextView()
	{
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null)
			return;	
	
		mPanelTitleView.setText(btControllerService.getConnectedDeviceInfo().getName());
		mPanelInfoView.setText(btControllerService.getConnectedDeviceInfo().getCurrentFunctionName() + " - " + btControllerService.getConnectedDeviceInfo().getPlayContent());
		mPlayInfoTitleView.setText(btControllerService.getConnectedDeviceInfo().getPlayContent());
		mCurrentTimeView.setText(btControllerService.getConnectedDeviceInfo().getPlayTime());
	}	

	/**
	 * Enables controls from the connected device's feature flags for the current function index.
	 * The special cases check the function index (9, 10, 11), not the major type used by the
	 * callers' switches.
	 */
	private void setDeviceButtonStatus() {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null)
			return;

		int currentFuntionIndex = btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex();
		if (btControllerService.getConnectedDeviceInfo().getSupportFeature(currentFuntionIndex, 12)) {
			if (currentFuntionIndex == 10 ||
					currentFuntionIndex == 11)
				mPlayPauseButton.setEnabled(false);
			else
				mPlayPauseButton.setEnabled(true);
			// For index 9 this can only disable play/pause when the sound capsule state is 0.
			// Otherwise the value set just above stays.
			if (currentFuntionIndex == 9) {
				if (btControllerService.getConnectedDeviceInfo().getSoundCapsuleState() == 0)
					mPlayPauseButton.setEnabled(false);	
				mPrevButton.setEnabled(false);
				mNextButton.setEnabled(false);
			}
			else {
				mPrevButton.setEnabled(true);
				mNextButton.setEnabled(true);
			}
		}
		else {
			mPlayPauseButton.setEnabled(false);
			mPrevButton.setEnabled(false);
			mNextButton.setEnabled(false);
		}
		
		if (btControllerService.getConnectedDeviceInfo().getSupportFeature(currentFuntionIndex, 0)) {
			mVolumeBar.setEnabled(true);
			// The extended flag disables only mute; the volume bar stays enabled.
			if (btControllerService.getConnectedDeviceInfo().getSupportExtendedFeature(currentFuntionIndex, 3))
				mMuteButton.setEnabled(false);
			else
				mMuteButton.setEnabled(true);
			mVolumeButtonLayout.setEnabled(true);
		}
		else {
			mVolumeBar.setEnabled(false);
			mMuteButton.setEnabled(false);
			mVolumeButtonLayout.setEnabled(false);
		}

		if (btControllerService.getConnectedDeviceInfo().getSupportFeature(currentFuntionIndex, 18)) {
			mRepeatButton.setEnabled(true);
			if (currentFuntionIndex == 9) {
				mShuffleButton.setEnabled(false);
			} 
			else {
				mShuffleButton.setEnabled(true);
			}
		}
		else {
			btControllerService.getConnectedDeviceInfo().setRepeatMode(MediaPlayService.Repeat.NONE);
			btControllerService.getConnectedDeviceInfo().setShuffleMode(false);
			updateShuffleRepeatState();
			mRepeatButton.setEnabled(false);
			mShuffleButton.setEnabled(false);
		}
		
		// The playlist button needs feature 15, file list loading allowed for this major type, and
		// an index other than 10 or 11.
		if (btControllerService.getConnectedDeviceInfo().getSupportFeature(currentFuntionIndex, 15) 
				&& checkFilelistLoadEnable(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) 
				&& currentFuntionIndex != 10 
				&& currentFuntionIndex != 11)
			mPanelGotoPlaylist.setEnabled(true);
		else
			mPanelGotoPlaylist.setEnabled(false);
	}
}
