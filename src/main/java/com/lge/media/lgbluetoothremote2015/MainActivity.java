package com.lge.media.lgbluetoothremote2015;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;

import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTDeviceInfo;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.device.audiolist.DeviceAudioListActivity;
import com.lge.media.lgbluetoothremote2015.device.folderlist.DeviceFolderListActivity;
import com.lge.media.lgbluetoothremote2015.device.soundeffect.DeviceSoundEffectActivity;
import com.lge.media.lgbluetoothremote2015.media.Track;
import com.lge.media.lgbluetoothremote2015.mp3recording.Mp3RecordingActivity;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCoverFragment;
import com.lge.media.lgbluetoothremote2015.musiccover.MusicCurationManager;
import com.lge.media.lgbluetoothremote2015.playlists.nowplaying.NowPlayingListActivity;
import com.lge.media.lgbluetoothremote2015.settings.SettingsRootActivity;
import com.lge.media.lgbluetoothremote2015.setup.SetupWelcomeActivity;
import com.lge.media.lgbluetoothremote2015.setup.steps.PairingFragment;
import com.lge.media.lgbluetoothremote2015.setup.steps.WizardTags;
import com.lge.media.lgbluetoothremote2015.widget.CreativeImageView;

import java.io.File;

/**
 * Relies on state inherited from MediaActivity (controller service, preferences, drawer and
 * playback fragments, handlers and the shared flags) and overrides drawer selection, result
 * handling, title styling and the stop and destroy hooks.
 */
public class MainActivity extends MediaActivity {
    /**
     * Request codes passed to startActivityForResult. onActivityResult routes on them, and only
     * codes from REQUEST_CODE_START to REQUEST_CODE_END inclusive reach its first branch.
     */
    public static final int REQUEST_SONGS_LIST = 3;
    public static final int REQUEST_PLAYLIST = 4;
    public static final int REQUEST_SETTINGS = 5;
    public static final int REQUEST_ONLINE_SERVICES = 6;
    public static final int REQUEST_SEARCH = 7;
    public static final int REQUEST_NOW_PLAYING_LIST = 8;
    public static final int REQUEST_SUB_ACTIVITY = 9;

    public static final int REQUEST_RECOMMENDATION = 10;
    public static final int REQUEST_MORE_LIKE_THIS = 11;
    public static final int REQUEST_EQ_LIST = 12;
    public static final int REQUEST_MOOD_STATION = 13;
    public static final int REQUEST_FILE_LIST = 14;
    public static final int REQUEST_MUSIC_CURATION = 15;
    public static final int REQUEST_MP3RECORDING = 16;

    /**
     * Codes 0 to 2 fall in the same range as the ones above, so a result for any of them also
     * takes the first branch of onActivityResult.
     */
    public static final int REQUEST_ALBUM_TRACK_LIST = 0;
    public static final int REQUEST_ARTIST_LIST = 1;
    public static final int REQUEST_GENRE_LIST = 2;
    
    /**
     * Codes from 17 up lie above REQUEST_CODE_END, so their results go to the second branch of
     * onActivityResult. That branch has cases only for the discovery, select-device,
     * setting-enable and setup-wizard codes; any other code there, such as REQUEST_SETTINGS_SUB,
     * gets only the common refresh at the end.
     */
    public static final int REQUEST_DJ_MIX_ON = 17;
    public static final int REQUEST_TWS_SETTING = 18;
    public static final int REQUEST_SETTING_BT_ENABLE = 19;


	public static final int REQUEST_BT_ENABLE_FOR_DISCOVERY = 20;
	public static final int REQUEST_BT_ENABLE_FOR_SELECT_DEVICE = 21;
	public static final int REQUEST_SETUP_WIZARD = 22;
	public static final int REQUEST_SETTINGS_SUB = 23;
	
    
    /**
     * Inclusive bounds tested in onActivityResult. For example, REQUEST_SUB_ACTIVITY (9) and
     * REQUEST_MP3RECORDING (16) fall inside, and REQUEST_DJ_MIX_ON (17) falls outside.
     */
    private static final int REQUEST_CODE_START = 0;
    private static final int REQUEST_CODE_END = 16;
    
	
	/**
	 * Custom result codes that a child activity returns together with a non-null Intent to make
	 * this activity open a follow-up screen. Android's RESULT_OK is -1 and RESULT_CANCELED is 0,
	 * so the values 10 to 13 cannot be mistaken for either.
	 */
	public static final int RESULT_START_SOUND_EFFECT_ACTIVITY 		= 10;
	public static final int RESULT_START_NOW_PLAYING_LIST_ACTIVITY 	= 11;
	public static final int RESULT_START_DEVICE_AUDIO_LIST_ACTIVITY = 12;
	public static final int RESULT_START_DEVICE_FOLDER_LIST_ACTIVITY = 13;
	
    public static final String SHOW_PLAYBACK_FRAGMENT_ON_STARTUP = "show_playback_fragment_on_startup";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity starts in the app-page state with no device child screen open. The first
        // in-place device selection therefore does not swap in the cover fragment, because that
        // needs isDependentFunction true and isAppFunction false.
        isAppFunction = true;
        isDependentFunction = false;
        // Stores this instance in mMainActivity; onDestroy sets it back to null.
        mMainActivity = this;
                
    	// Track receives the application context rather than this activity, so holding it does not
    	// keep the activity alive after it is destroyed.
    	Track.setAppContext(getApplicationContext());
		
		// set up main layout (NavigationDrawer, SlidingUpPanel)
		setupMediaContentView(R.layout.activity_media);
		
		// Set up the drawer.
        setupNavigationDrawer((DrawerLayout)findViewById(R.id.drawer_layout), true);
        // SlidingUpPanel BackKey Close Animation
        setupPlaybackSlidingUpPanel();
        // While this screen is in front, the hardware volume keys change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        //Setup welcome
        if(!(mPreferences.getBoolean("skip_setup_wizard", false) && mPreferences.getBoolean("terms_of_use", false))){
            // The wizard runs unless both preferences are true. Its result comes back as
            // REQUEST_SETUP_WIZARD (22) in the second branch of onActivityResult, which calls
            // finish when the returned Intent reports the terms as not accepted.
            startActivityForResult(new Intent(this, SetupWelcomeActivity.class),REQUEST_SETUP_WIZARD);
        }
        
        // Runs even when the wizard was just launched, so the home content already sits beneath
        // it.
        goToNaviHome();
    }

	@Override
    protected void onResume() {
        super.onResume();
        // Installed again on every resume, so btHandler, the handler stack and gnHandler become
        // current for Bluetooth and curation messages in place of whatever handlers were set
        // before.
        setCurrentBtHandler(btHandler);
        // The stack is pushed to the service only when mBtControllerService is not null.
        if(mBtControllerService!=null) mBtControllerService.setHandlerStack(mBtHandlerStack);
        mMusicCurationManager.setCurrentHandler(gnHandler);
    }

    @Override
    protected boolean isUsedGoToParentActivity() {
    	return false;
    }
    
	/**
	 * Maps a drawer position to an action. Each device position below 50 first needs a connected
	 * device whose getSupportMode(position) is true; otherwise nothing happens. Each of those
	 * positions sends a function code, either directly when the device isMainApp or by storing it
	 * for sendMessageForAppConnectInfo. Positions 50 to 52 depend on feature checks and send
	 * nothing, and 101 to 105 are app pages. Positions with no case, such as 3, 12, 14 or 16, do
	 * nothing.
	 */
	@Override
	public void selectNavigationDrawerItem(int position) {
		// update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An empty tag and a null fragment mean the container is not touched unless a case below
        // sets both.
        String tagName = "";
        Fragment selectedFragment = null;
                
        switch (position) {
	        case 0:
        		// Each device case repeats this guard: the service is present, the device info is
        		// present, and the mode for this position is supported.
        		if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
        		        mBtControllerService.getConnectedDeviceInfo().getSupportMode(0)) {
	                // The cover fragment is put back only when the previous selection opened a
	                // device child screen (isDependentFunction true, isAppFunction false).
	                // Example: choosing position 1 leaves the flags at false/true; if the user
	                // then picks position 0, this test passes and the cover fragment replaces the
	                // container.
	                if(isDependentFunction && !isAppFunction) {
        				selectedFragment = MusicCoverFragment.newInstance();
        				tagName = "MusicCoverFragment";
        			}
                	// isAppFunction keeps its value here. Among the in-place cases, only position
                	// 2 clears it as well.
                	isDependentFunction = false;
                    // A device that reports isMainApp receives the function code straight away
                    // through SendMessage.
                    if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
                        mBtControllerService.SendMessage(0, 1, 7);
                    }else{
                        // Otherwise the code is not sent here. It is stored in
                        // mChangeTargetFunction with mMainAppCommandType set to 2, and then
                        // sendMessageForAppConnectInfo is called.
                        mMainAppCommandType = 2;
                        mChangeTargetFunction = 7;
                        sendMessageForAppConnectInfo();
                    }
	            }
	            break;
	        // Positions 1, 4, 5, 9, 10 and 11 share one pattern: open SubActivity under
	        // REQUEST_SUB_ACTIVITY, mark a dependent device function, then send that position's
	        // function code.
	        case 1:
        		if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
        		        mBtControllerService.getConnectedDeviceInfo().getSupportMode(1)) {
	                // next activity (or fragment) configuration and startActivityForResult
	                Intent songIntent = new Intent(this, SubActivity.class);
	                // The position travels in the same extra key that onActivityResult reads back
	                // from a returned Intent.
	                songIntent.putExtra("navigation_drawer_item_type", position);
	            	startActivityForResult(songIntent, REQUEST_SUB_ACTIVITY);
	            	// Marks a device function running in a child screen. This is the state that
	            	// makes the next in-place device selection restore the cover fragment.
	            	isAppFunction = false;
	            	isDependentFunction = true;
        			// send command
                    if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
                        mBtControllerService.SendMessage(0, 1, 16);
                    }else{
                        mMainAppCommandType = 2;
                        mChangeTargetFunction = 16;
                        sendMessageForAppConnectInfo();
                    }
	            }
	        	break;
	        case 2:
                if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
                        mBtControllerService.getConnectedDeviceInfo().getSupportMode(2)) {
                    if(isDependentFunction && !isAppFunction) {
                        selectedFragment = MusicCoverFragment.newInstance();
                        tagName = "MusicCoverFragment";
                    }
                    // Unlike the other in-place cases, this one clears isAppFunction as well as
                    // isDependentFunction.
                    isAppFunction = false;
                    isDependentFunction = false;
                    if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
                        mBtControllerService.SendMessage(0, 1, 32);
                    }else{
                        mMainAppCommandType = 2;
                        mChangeTargetFunction = 32;
                        sendMessageForAppConnectInfo();
                    }
                }
                break;
	        // Position 3 has no case, so selecting it does nothing.
	        case 4:
        		if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
        		        mBtControllerService.getConnectedDeviceInfo().getSupportMode(4)) {
	                // next activity (or fragment) configuration and startActivityForResult
	                Intent playlistsIntent = new Intent(this, SubActivity.class);
	                playlistsIntent.putExtra("navigation_drawer_item_type", position);
	            	startActivityForResult(playlistsIntent, REQUEST_SUB_ACTIVITY);
	            	isAppFunction = false;
	            	isDependentFunction = true;
	    			// send command
                    if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
                        mBtControllerService.SendMessage(0, 1, 64);
                    }else{
                        mMainAppCommandType = 2;
                        mChangeTargetFunction = 64;
                        sendMessageForAppConnectInfo();
                    }
	            }
				break;
	        case 5:
        		if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
        		        mBtControllerService.getConnectedDeviceInfo().getSupportMode(5)) {
	                // next activity (or fragment) configuration and startActivityForResult
	                Intent settingsIntent = new Intent(this, SubActivity.class);
	                settingsIntent.putExtra("navigation_drawer_item_type", position);
	            	startActivityForResult(settingsIntent, REQUEST_SUB_ACTIVITY);
	            	isAppFunction = false;
	            	isDependentFunction = true;
	    			// send command
	                if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
	                    mBtControllerService.SendMessage(0, 1, 65);
	                }else{
	                    mMainAppCommandType = 2;
	                    mChangeTargetFunction = 65;
	                    sendMessageForAppConnectInfo();
	                }
	            }
				break;
	        // Positions 6, 7, 8, 13, 15 and 17 to 24 follow the in-place pattern of position 0,
	        // each with its own function code.
	        case 6:
        		if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
        		        mBtControllerService.getConnectedDeviceInfo().getSupportMode(6)) {
	                if(isDependentFunction && !isAppFunction) {
	                    selectedFragment = MusicCoverFragment.newInstance();
	                    tagName = "MusicCoverFragment";
        			}
                	isDependentFunction = false;
	    			// send command
                    if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
                        mBtControllerService.SendMessage(0, 1, 80);
                    }else{
                        mMainAppCommandType = 2;
                        mChangeTargetFunction = 80;
                        sendMessageForAppConnectInfo();
                    }
	            }
				break;
	        case 7:
        		if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
        		        mBtControllerService.getConnectedDeviceInfo().getSupportMode(7)) {
	                if(isDependentFunction && !isAppFunction) {
	                    selectedFragment = MusicCoverFragment.newInstance();
	                    tagName = "MusicCoverFragment";
        			}
                	isDependentFunction = false;
	    			// send command
                    if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
                        mBtControllerService.SendMessage(0, 1, 81);
                    }else{
                        mMainAppCommandType = 2;
                        mChangeTargetFunction = 81;
                        sendMessageForAppConnectInfo();
                    }
	            }
				break;
	        case 8:
        		if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
        		        mBtControllerService.getConnectedDeviceInfo().getSupportMode(8)) {
	                if(isDependentFunction && !isAppFunction) {
	                    selectedFragment = MusicCoverFragment.newInstance();
	                    tagName = "MusicCoverFragment";
        			}
                	isDependentFunction = false;
	    			// send command
                    if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
                        mBtControllerService.SendMessage(0, 1, 96);
                    }else{
                        mMainAppCommandType = 2;
                        mChangeTargetFunction = 96;
                        sendMessageForAppConnectInfo();
                    }
	            }
				break;
	        case 9:
        		if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
        		        mBtControllerService.getConnectedDeviceInfo().getSupportMode(9)) {
	                Intent subActivityIntent = new Intent(this, SubActivity.class);
	                subActivityIntent.putExtra("navigation_drawer_item_type", position);
	            	startActivityForResult(subActivityIntent, REQUEST_SUB_ACTIVITY);
	            	isAppFunction = false;
	            	isDependentFunction = true;
	    			// send command
                    if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
                        mBtControllerService.SendMessage(0, 1, 10);
                    }else{
                        mMainAppCommandType = 2;
                        mChangeTargetFunction = 10;
                        sendMessageForAppConnectInfo();
                    }
	            }
				break;
	        case 10:
        		if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
        		        mBtControllerService.getConnectedDeviceInfo().getSupportMode(10)) {
	                Intent subActivityIntent = new Intent(this, SubActivity.class);
	                subActivityIntent.putExtra("navigation_drawer_item_type", position);
	            	startActivityForResult(subActivityIntent, REQUEST_SUB_ACTIVITY);
	            	isAppFunction = false;
	            	isDependentFunction = true;
	    			// send command
                    if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
                        // Negative codes such as -127 are passed to SendMessage, or stored in
                        // mChangeTargetFunction, exactly as written, like the positive ones.
                        mBtControllerService.SendMessage(0, 1, -127);
                    }else{
                        mMainAppCommandType = 2;
                        mChangeTargetFunction = -127;
                        sendMessageForAppConnectInfo();
                    }
	            }
				break;
	        case 11:
        		if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
        		        mBtControllerService.getConnectedDeviceInfo().getSupportMode(11)) {
	                Intent subActivityIntent = new Intent(this, SubActivity.class);
	                subActivityIntent.putExtra("navigation_drawer_item_type", position);
	            	startActivityForResult(subActivityIntent, REQUEST_SUB_ACTIVITY);
	            	isAppFunction = false;
	            	isDependentFunction = true;
	    			// send command
                    if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
                        mBtControllerService.SendMessage(0, 1, -126);
                    }else{
                        mMainAppCommandType = 2;
                        mChangeTargetFunction = -126;
                        sendMessageForAppConnectInfo();
                    }
	            }
				break;
			case 13:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
				        mBtControllerService.getConnectedDeviceInfo().getSupportMode(13)) {
	                if(isDependentFunction && !isAppFunction) {
	                    selectedFragment = MusicCoverFragment.newInstance();
        				tagName = "MusicCoverFragment";
        			}
                	isDependentFunction = false;
	    			// send command
                    if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
                        mBtControllerService.SendMessage(0, 1, -112);
                    }else{
                        mMainAppCommandType = 2;
                        mChangeTargetFunction = -112;
                        sendMessageForAppConnectInfo();
                    }
	            }
				break;
			case 15:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
				mBtControllerService.getConnectedDeviceInfo().getSupportMode(15)) {
					if(isDependentFunction && !isAppFunction) {
						selectedFragment = MusicCoverFragment.newInstance();
						tagName = "MusicCoverFragment";
					}
					isDependentFunction = false;
					// send command
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
						mBtControllerService.SendMessage(0, 1, -96);
					}else{
						mMainAppCommandType = 2;
						mChangeTargetFunction = -96;
						sendMessageForAppConnectInfo();
					}
				}
				break;
			case 17:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
				mBtControllerService.getConnectedDeviceInfo().getSupportMode(17)) {
					if(isDependentFunction && !isAppFunction) {
						selectedFragment = MusicCoverFragment.newInstance();
						tagName = "MusicCoverFragment";
					}
					isDependentFunction = false;
					// send command
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
						mBtControllerService.SendMessage(0, 1, 82);
					}else{
						mMainAppCommandType = 2;
						mChangeTargetFunction = 82;
						sendMessageForAppConnectInfo();
					}
				}
				break;
			case 18:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
				mBtControllerService.getConnectedDeviceInfo().getSupportMode(18)) {
					if(isDependentFunction && !isAppFunction) {
						selectedFragment = MusicCoverFragment.newInstance();
						tagName = "MusicCoverFragment";
					}
					isDependentFunction = false;
					// send command
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
						mBtControllerService.SendMessage(0, 1, -64);
					}else{
						mMainAppCommandType = 2;
						mChangeTargetFunction = -64;
						sendMessageForAppConnectInfo();
					}
				}
				break;
			case 19:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
				mBtControllerService.getConnectedDeviceInfo().getSupportMode(19)) {
					if(isDependentFunction && !isAppFunction) {
						selectedFragment = MusicCoverFragment.newInstance();
						tagName = "MusicCoverFragment";
					}
					isDependentFunction = false;
					// send command
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
						mBtControllerService.SendMessage(0, 1, -63);
					}else{
						mMainAppCommandType = 2;
						mChangeTargetFunction = -63;
						sendMessageForAppConnectInfo();
					}
				}
				break;
			case 20:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
				mBtControllerService.getConnectedDeviceInfo().getSupportMode(20)) {
					if(isDependentFunction && !isAppFunction) {
						selectedFragment = MusicCoverFragment.newInstance();
						tagName = "MusicCoverFragment";
					}
					isDependentFunction = false;
					// send command
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
						mBtControllerService.SendMessage(0, 1, -62);
					}else{
						mMainAppCommandType = 2;
						mChangeTargetFunction = -62;
						sendMessageForAppConnectInfo();
					}
				}
				break;
			case 21:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
				mBtControllerService.getConnectedDeviceInfo().getSupportMode(21)) {
					if(isDependentFunction && !isAppFunction) {
						selectedFragment = MusicCoverFragment.newInstance();
						tagName = "MusicCoverFragment";
					}
					isDependentFunction = false;
					// send command
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
						mBtControllerService.SendMessage(0, 1, -48);
					}else{
						mMainAppCommandType = 2;
						mChangeTargetFunction = -48;
						sendMessageForAppConnectInfo();
					}
				}
				break;
			case 22:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
				mBtControllerService.getConnectedDeviceInfo().getSupportMode(22)) {
					if(isDependentFunction && !isAppFunction) {
						selectedFragment = MusicCoverFragment.newInstance();
						tagName = "MusicCoverFragment";
					}
					isDependentFunction = false;
					// send command
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
						mBtControllerService.SendMessage(0, 1, -47);
					}else{
						mMainAppCommandType = 2;
						mChangeTargetFunction = -47;
						sendMessageForAppConnectInfo();
					}
				}
				break;
			case 23:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
				mBtControllerService.getConnectedDeviceInfo().getSupportMode(23)) {
					if(isDependentFunction && !isAppFunction) {
						selectedFragment = MusicCoverFragment.newInstance();
						tagName = "MusicCoverFragment";
					}
					isDependentFunction = false;
					// send command
					if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
						mBtControllerService.SendMessage(0, 1, -32);
					}else{
						mMainAppCommandType = 2;
						mChangeTargetFunction = -32;
						sendMessageForAppConnectInfo();
					}
				}
				break;
			case 24:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
        		        mBtControllerService.getConnectedDeviceInfo().getSupportMode(24)) {
					if(isDependentFunction && !isAppFunction) {
						selectedFragment = MusicCoverFragment.newInstance();
						tagName = "MusicCoverFragment";
					}
					isDependentFunction = false;
	    			// send command
				    if(mBtControllerService.getConnectedDeviceInfo().isMainApp()){
                        mBtControllerService.SendMessage(0, 1, 9);
                    }else{
                        mMainAppCommandType = 2;
                        mChangeTargetFunction = 9;
                        sendMessageForAppConnectInfo();
                    }
				}
				break;
			case 50:
				// Item 50 is gated on feature 20 of the device's current function index rather
				// than on a support mode, and it sends no device command.
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
				        mBtControllerService.getConnectedDeviceInfo().getSupportFeature(
				                mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 
				                20)) {
			    	Intent soundEffectIntent = new Intent(this, SubActivity.class);
			    	soundEffectIntent.putExtra("navigation_drawer_item_type", position);
			    	startActivityForResult(soundEffectIntent, REQUEST_SUB_ACTIVITY);
			    	// Both flags are cleared, so returning from this screen and then choosing an
			    	// in-place device item does not restore the cover fragment.
			    	isAppFunction = false;
			    	isDependentFunction = false;
			    }
				break;
			case 51:
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
				        mBtControllerService.getConnectedDeviceInfo().getSupportSpecialFeature(6)) {
			    	Intent twowayLiveMenuIntent = new Intent(this, SubActivity.class);
			    	twowayLiveMenuIntent.putExtra("navigation_drawer_item_type", position);
			    	startActivityForResult(twowayLiveMenuIntent, REQUEST_SUB_ACTIVITY);
			    	isAppFunction = false;
			    	isDependentFunction = false;
			    }
				break;
			case 52:
				// Opens when feature 21, 23 or 22, or extended feature 0, is supported for the
				// current function index. The checks short-circuit in the order written.
				if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() != null && 
						(mBtControllerService.getConnectedDeviceInfo().getSupportFeature(
								mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 
								21) ||
						mBtControllerService.getConnectedDeviceInfo().getSupportFeature(
								mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 
								23) || 
						mBtControllerService.getConnectedDeviceInfo().getSupportFeature(
								mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 
								22) ||
						mBtControllerService.getConnectedDeviceInfo().getSupportExtendedFeature(
		                	    mBtControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 
		                	    0))) {
	        		
	        			Intent radioIntent = new Intent(this, SubActivity.class);
	        			radioIntent.putExtra("navigation_drawer_item_type", position);
	        			startActivityForResult(radioIntent, REQUEST_SUB_ACTIVITY);
	        			isAppFunction = false;
	        			isDependentFunction = false;
	        	}	        			
				
				break;

			case 101:
				mIsGoingToHome = false;
				// Position 101 is the home cover page. It always builds a new MusicCoverFragment,
				// whatever the flags say, marks the cover for reload and clears the stored cover
				// info.
				selectedFragment = MusicCoverFragment.newInstance();
				tagName = "MusicCoverFragment";
				isAppFunction = true;
				isDependentFunction = false;
				isNeedReloadMusicCover = true;
				if(mMusicCurationManager != null) mMusicCurationManager.clearMusicCoverInfo();
				break;
			case 102:
			// Positions 102 and 103 share one path and differ only in the position extra they
			// pass.
			case 103: {
				Intent appSubIntent = new Intent(this, SubActivity.class);
				appSubIntent.putExtra("navigation_drawer_item_type", position);
				startActivityForResult(appSubIntent, REQUEST_SUB_ACTIVITY);
				// App pages keep isAppFunction true, so returning from them never triggers the
				// cover restore.
				isAppFunction = true;
				isDependentFunction = false;
				break;
			}
			case 105:
                // Recording has its own request code 16, which is the top of the first-branch
                // range in onActivityResult.
                Intent mp3RecordingIntent = new Intent(this, Mp3RecordingActivity.class);
                startActivityForResult(mp3RecordingIntent, REQUEST_MP3RECORDING);
                isAppFunction = true;
                isDependentFunction = false;
				break;
			case 104:
				// Settings returns as REQUEST_SETTINGS, and that result re-checks music curation
				// setup before reaching the cover fragment.
				Intent settingsIntent = new Intent(this, SettingsRootActivity.class);
				startActivityForResult(settingsIntent,REQUEST_SETTINGS);
				isAppFunction = true;
                isDependentFunction = false;
				break;
	    }
		
		if(selectedFragment != null){
			// Only cases that set selectedFragment swap content, and the tag lets onActivityResult
			// find the fragment again with findFragmentByTag. commitAllowingStateLoss is used
			// because this method is also called from onActivityResult, where a plain commit
			// throws IllegalStateException once state has been saved.
			fragmentManager.beginTransaction().replace(R.id.container, selectedFragment, tagName).commitAllowingStateLoss();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// If inflateOptionsMenu succeeds, the title is restored and the menu is shown; otherwise
		// the base class decides.
		if (inflateOptionsMenu(R.menu.ab_home, menu)) {
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Splits on the request-code range, handles each branch, and then runs a common refresh of the
	 * drawer items, device spinner, playback UI and options menu. That refresh runs for every
	 * result, matched or not.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Example: REQUEST_SUB_ACTIVITY (9) takes this branch, and REQUEST_SETUP_WIZARD (22) takes
	    // the else branch below.
	    if (requestCode <= REQUEST_CODE_END && requestCode >= REQUEST_CODE_START) {
	        switch(requestCode) {
	        	// There is no break at the end of this case. After the curation checks, control
	        	// falls through and the result is also handed to the cover fragment.
	        	case REQUEST_SETTINGS:
	        	    // Curation work runs only when the manager is in use. The receiver setup below
	        	    // runs once, guarded by isNeedSetMusicCurationConnectivityReceiver, which is
	        	    // set to true afterwards.
	        	    if(!mMusicCurationManager.isNotUse()) {
	        			if(!isNeedSetMusicCurationConnectivityReceiver) {
	        				// If curation is not yet initialised, it is initialised only when the
	        				// list file exists in app storage. If it is already initialised, the
	        				// connectivity receiver is reset and, after a failed search, message
	        				// 207 is posted to the manager's handler.
	        				if(!MusicCurationManager.checkInit()) {
	        					File musicCurationFile = new File(getFilesDir().getAbsolutePath().concat("/gn_lists.gdb"));
	        					if(musicCurationFile.exists()) {
	        						performMusicCurationManagerInit();
	        					}
	        				} else {
	        					resetMusicCurationConnectivityReceiver();
	        					if(mMusicCurationManager.isSearchFail()) {
	        						Message msg = mMusicCurationManager.getHandler().obtainMessage(207);
	        						mMusicCurationManager.getHandler().sendMessage(msg);
	        					}
	        				}
							isNeedSetMusicCurationConnectivityReceiver = true;
	        			}
	        			// Set even when the receiver was already set up, so every return from
	        			// settings while curation is in use marks the cover for reload.
	        			MediaActivity.setIsNeedReloadMusicCover(true);
	        			if(mMusicCurationManager != null) mMusicCurationManager.clearMusicCoverInfo();
	        		}
	        	case REQUEST_PLAYLIST:
	        	case REQUEST_MORE_LIKE_THIS:
	        	case REQUEST_MOOD_STATION:
	        	    // Found by the tag used in selectNavigationDrawerItem. When another fragment
	        	    // fills the container the lookup returns null and nothing is forwarded.
	        	    MusicCoverFragment reloadFragment = (MusicCoverFragment)getSupportFragmentManager().findFragmentByTag("MusicCoverFragment");
	        	    if(reloadFragment != null){
	        	        reloadFragment.onActivityResult(requestCode, resultCode, data);
	        	    }
	        		break;
	        	default :
	        		break;
	        }
	        
	        // The result code is acted on only when an Intent came back; a child that closed
	        // without one lands in the else branch below.
	        if(data != null) {
	        	switch(resultCode) {
	        		case Activity.RESULT_OK :
	        			// The default of 101 means a missing extra is treated as the home cover
	        			// page.
	        			int navigationDrawerItemType = data.getIntExtra("navigation_drawer_item_type", 101);
	                    // Items below 50 are device functions. The cover state is read before
	                    // selecting, because selectNavigationDrawerItem may replace the fragment;
	                    // the drawer then receives the state from before that change.
	                    if(navigationDrawerItemType < 50) {
	    	        		boolean isMusicCoverView = isMusicCoverView();
	    	        		// Example: a child returns RESULT_OK with item 6. The cover state is
	    	        		// read, item 6 is selected (which swaps in the cover fragment if the
	    	        		// flags call for it), and the drawer is given item 6 together with the
	    	        		// earlier cover state.
	    	        		selectNavigationDrawerItem(navigationDrawerItemType);
	    					if (mNavigationDrawerFragment != null){
	    						mNavigationDrawerFragment.updateNavigationDeviceFuncType(navigationDrawerItemType, isMusicCoverView);
	    					}
	    				}
	    				else {
	                        // App and feature pages (50 and above) are selected again and their
	                        // drawer entry is checked.
	                        selectNavigationDrawerItem(navigationDrawerItemType);
	    				    if (mNavigationDrawerFragment != null)
                                mNavigationDrawerFragment.checkItem(navigationDrawerItemType);
	    				}
	        			break;
	        		// Follow-up screens requested by a child. While they run, the drawer highlight
	        		// goes back to the home entry 101.
	        		case  RESULT_START_SOUND_EFFECT_ACTIVITY:
	        			Intent soundEffect = new Intent(this,DeviceSoundEffectActivity.class);
	        			startActivityForResult(soundEffect,REQUEST_EQ_LIST);
	        			if (mNavigationDrawerFragment != null)
                                mNavigationDrawerFragment.checkItem(101);
	        			break;
	        		case  RESULT_START_NOW_PLAYING_LIST_ACTIVITY:
	        			Intent NowPlayingListActivity = new Intent(this,NowPlayingListActivity.class);
	        			startActivityForResult(NowPlayingListActivity,REQUEST_NOW_PLAYING_LIST);
	        			if (mNavigationDrawerFragment != null)
                                mNavigationDrawerFragment.checkItem(101);
	        			break;
	        		case  RESULT_START_DEVICE_AUDIO_LIST_ACTIVITY:
	        			Intent DeviceAudioListActivity = new Intent(this,DeviceAudioListActivity.class);
	        			startActivityForResult(DeviceAudioListActivity,REQUEST_FILE_LIST);
	        			if (mNavigationDrawerFragment != null)
                                mNavigationDrawerFragment.checkItem(101);
	        			break;
	        		case  RESULT_START_DEVICE_FOLDER_LIST_ACTIVITY:
	        			Intent DeviceFolderListActivity = new Intent(this,DeviceFolderListActivity.class);
	        			// The folder list uses the same REQUEST_FILE_LIST code as the audio list,
	        			// so results from both are handled alike.
	        			startActivityForResult(DeviceFolderListActivity,REQUEST_FILE_LIST);
	        			if (mNavigationDrawerFragment != null)
                                mNavigationDrawerFragment.checkItem(101);
	        			break;
	        	}
	        }
			else {
				// With no Intent, the drawer's selected type is reset and the home entry 101 is
				// checked again.
				if (mNavigationDrawerFragment != null)
                    mNavigationDrawerFragment.resetSelectedType();
				if (mNavigationDrawerFragment != null)
                        mNavigationDrawerFragment.checkItem(101);
			}
	    } else {
	        switch(requestCode) {
	        	// BT Connect 
	        	case REQUEST_BT_ENABLE_FOR_DISCOVERY :
	        		// After Bluetooth is enabled for a scan, the last device name and address are
	        		// restored from preferences only if all of these hold: the service lacks
	        		// either value, no device is connected, and the connect state is not 2.
	        		if(resultCode == Activity.RESULT_OK && mNavigationDrawerFragment != null) {
	        			if(mBtControllerService != null && (mBtControllerService.getLastConnectedDeviceName() == null
	                        || mBtControllerService.getLastConnectedDeviceAddress() == null) 
	                        && mBtControllerService.getConnectedDeviceInfo() == null && mBtControllerService.getConnectState() != 2) {
	                        mBtControllerService.setLastConnectedDeviceAddress(mPreferences.getString("last_deviceaddress", null));
	                        mBtControllerService.setLastConnectedDeviceName(mPreferences.getString("last_devicename", null));
	    				}
		        	    updateNavigationDrawerItems();
	        		}
	        		break;
	        	case REQUEST_BT_ENABLE_FOR_SELECT_DEVICE :
	        		// Connecting needs both the name and the address that the drawer recorded for
	        		// the chosen device.
	        		if(resultCode == Activity.RESULT_OK && mNavigationDrawerFragment != null &&
	        				mNavigationDrawerFragment.getLastSelectedDeviceName() != null && 
	        				mNavigationDrawerFragment.getLastSelectedDeviceAddress() != null) {
        				if(mBtControllerService != null) {
        				    // A device whose address is on the SPP block list is skipped with no
        				    // further action.
        				    if(mBtControllerService.checkSppBlockList(mNavigationDrawerFragment.getLastSelectedDeviceAddress()) == false) {
        				        mBtControllerService.setLastConnectedDeviceAddress(mNavigationDrawerFragment.getLastSelectedDeviceAddress());
        					    mBtControllerService.setLastConnectedDeviceName(mNavigationDrawerFragment.getLastSelectedDeviceName());
        				    
        					    // Discovery is cancelled before connecting because an active scan
        					    // slows Bluetooth connections.
        					    if (mBtControllerService.getBTAdapter().isDiscovering()) {
	                                mBtControllerService.getBTAdapter().cancelDiscovery();
	                            }
        					    mBtControllerService.getSppClient().connect(mNavigationDrawerFragment.getLastSelectedDeviceName(), mNavigationDrawerFragment.getLastSelectedDeviceAddress());
        				    }
        				}
	        		}
	        		break;
		        case REQUEST_SETTING_BT_ENABLE:
		            // If the pairing fragment is present, it receives the result. Otherwise a
		            // RESULT_OK passes the saved launcher address to the service, clears it so it
		            // is used only once, and starts autoBTLink.
		            PairingFragment pairingFragment = (PairingFragment) getSupportFragmentManager().findFragmentByTag(getResources().getString(WizardTags.PAIRING.tag));
		            if(pairingFragment != null){
		                pairingFragment.onActivityResult(requestCode, resultCode, data);
		            }else if(resultCode == Activity.RESULT_OK){
		                if (mBtControllerService != null) {
		                    mBtControllerService.setLauncherBTAddress(mLauncherBTAddress);
		                    mLauncherBTAddress = null;
		                    mBtControllerService.autoBTLink();
		                }
		            }
		            // Whichever path ran above, the resume dialog is checked 200 ms later unless
		            // mIsCheckedResumeDialog is already set.
		            mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!mIsCheckedResumeDialog) {
                                checkResumeDialog();
                            }
                        }
                    }, 200L);
		            break;
		            
		        case REQUEST_SETUP_WIZARD:
		            // finish() does not return, so the preference check and curation steps below
		            // still run on this call.
		            if(data != null && !data.getBooleanExtra("terms_of_use", false)){
		                finish();
		            }
		            // The stored preference, not the returned Intent, decides whether auto-linking
		            // and curation setup run.
		            if(mPreferences.getBoolean("terms_of_use", false)){
		                if (mBtControllerService != null) {
	                        mBtControllerService.autoBTLink();
	                    }
		                
		                if(!mMusicCurationManager.isNotUse()) {
		                    if(!MusicCurationManager.checkInit()) {
		                        File musicCurationFile = new File(getFilesDir().getAbsolutePath().concat("/gn_lists.gdb"));
		                        if(musicCurationFile.exists()) {
		                            performMusicCurationManagerInit();
		                        }
		                    } else {
		                        resetMusicCurationConnectivityReceiver();
		                        if(mMusicCurationManager.isSearchFail()) {
		                            Message msg = mMusicCurationManager.getHandler().obtainMessage(207);
		                            mMusicCurationManager.getHandler().sendMessage(msg);
		                        }
		                    }
		                }
		            }
		            // The cover fragment also receives the wizard result when it is present.
		            MusicCoverFragment reloadFragment = (MusicCoverFragment)getSupportFragmentManager().findFragmentByTag("MusicCoverFragment");
                    if(reloadFragment != null){
                        reloadFragment.onActivityResult(requestCode, resultCode, data);
                    }
		            break;
	        }
	    }
	    
	    
	    
	    // Common refresh for every request code, including codes that no case above matched.
	    updateNavigationDrawerItems();
	    updateDeviceListSpinnerItems();
	    
	    // Playback controls are updated only when the playback fragment exists.
	    if (mPlaybackFragment != null){
	    	mPlaybackFragment.setFunctionUI();
	    	mPlaybackFragment.updateVolumeUI();
	    }
	    
	    
	    supportInvalidateOptionsMenu();
	}
	
	/**
	 * scale down title text size if title string length over 20
	 */
	@Override
	protected void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
		    // Example: a 30-character title is drawn at 0.8 of normal size, a 22-character title
		    // at 0.9, and a title of 20 characters or fewer is set unchanged.
		    if(mTitle.length() > 25) {
		        SpannableStringBuilder SS = new SpannableStringBuilder(mTitle);
    		    // The span covers the whole title, from index 0 to its length.
    		    SS.setSpan(new RelativeSizeSpan(0.8f), 0, mTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // title text size will be scaled
    		    actionBar.setTitle(SS);
		    } else if(mTitle.length() > 20) {
    		    SpannableStringBuilder SS = new SpannableStringBuilder(mTitle);
    		    SS.setSpan(new RelativeSizeSpan(0.9f), 0, mTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // title text size will be scaled
                actionBar.setTitle(SS);
            }
		    else {
		        actionBar.setTitle(mTitle);
		    }
			actionBar.setDisplayShowTitleEnabled(true);
			// On API levels below 11, a bar that is hidden is shown again.
			if(Build.VERSION.SDK_INT < 11 && actionBar.isShowing() == false) actionBar.show();
			
		}
		// The base implementation runs after the title has been set here.
		super.restoreActionBar();
	}
	
	@Override
	public void onSectionAttached(int number) {
		super.onSectionAttached(number);
		// The title is restored only when the drawer is closed; with the drawer open, the action
		// bar is left as it is.
		if(mNavigationDrawerFragment != null) {
			if (!mNavigationDrawerFragment.isDrawerOpen()) {
			    restoreActionBar();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		BTLogcat.getInstance().Log(0, "***********************************************************************");
		BTLogcat.getInstance().Log(0, "MainActivity : onStop()");
		BTLogcat.getInstance().Log(0, "***********************************************************************");
	    // Unregistering a receiver that is not registered throws IllegalArgumentException. The
	    // exception is caught, but the field then stays non-null, and the check below skips
	    // creating a new receiver.
	    if(mBtDiscoveryBackgroundReceiver != null) {
            try {
                unregisterReceiver(mBtDiscoveryBackgroundReceiver);
                mBtDiscoveryBackgroundReceiver  = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
        if(mBtDiscoveryBackgroundReceiver == null) {
            // Create a BroadcastReceiver for discovery and A2DP connection events while in background
            mBtDiscoveryBackgroundReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Every event is ignored while MediaApplication reports the app as visible.
                    if(MediaApplication.isVisible()) return;
                        
                    String action = intent.getAction();
                    
                    // When discovery finds a device
                    if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                        if (mNavigationDrawerFragment != null) {
                            // Get the BluetoothDevice object from the Intent
                            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            // Add LG devices to the drawer's device list
                            if(device.getName() != null && device.getName().length() >= 3 && device.getName().substring(0, 3).equals("LG ")) {
                                if(!mNavigationDrawerFragment.isDuplicateDevice(device.getAddress()))  {
                                    mNavigationDrawerFragment.getBtDeviceList().add(new BTDeviceInfo(device.getName(), device.getAddress(), false));
                                    updateDeviceListSpinnerItems();
                                    
                                }
                            }
                        }
                    }  else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){
                        // When a scan starts, the bonded device list is refreshed.
                        updateBluetoothBondedDeviceList();
                    }
                    else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
                        // If the adapter still reports discovery running after the finished event,
                        // discovery is cancelled; the device spinner is then refreshed.
                        if (mBtControllerService != null && mBtControllerService.getBTAdapter().isDiscovering()) {
                            mBtControllerService.getBTAdapter().cancelDiscovery();
                        }
                        updateDeviceListSpinnerItems();
                    }
                    else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
                        updateDeviceListSpinnerItems();
                    }
                    else if(Build.VERSION.SDK_INT >= 11 && "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action)){
                        // Acts only when no device is connected, the connect state is not 2 and
                        // isInitProcess is false.
                        if(mBtControllerService != null && mBtControllerService.getConnectedDeviceInfo() == null && mBtControllerService.getConnectState() != 2 && !isInitProcess) {
                            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            // The state defaults to -1 when the extra is missing, and -1 never
                            // equals STATE_CONNECTED.
                            final int connectionState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                            // A one-shot 100 ms timer defers the connect. onTick does nothing, and
                            // all the work happens in onFinish.
                            new CountDownTimer(100,100){

                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    // Uses the same name-prefix rule as discovery. A null name, or
                                    // one shorter than three characters, is rejected before
                                    // substring runs.
                                    if(device != null && connectionState == BluetoothProfile.STATE_CONNECTED && device.getName() != null && device.getName().length() >= 3 && device.getName().substring(0, 3).equals("LG ")) {
                                        if(mBtControllerService.checkSppBlockList(device.getAddress()) == false) {
                                            mBtControllerService.setLastConnectedDeviceAddress(device.getAddress());
                                            mBtControllerService.setLastConnectedDeviceName(device.getName());

                                            if (mBtControllerService.getBTAdapter().isDiscovering()) {
                                                mBtControllerService.getBTAdapter().cancelDiscovery();
                                            }
                                            // Follows the same sequence as the manual connect in
                                            // onActivityResult: record the device, stop discovery,
                                            // then connect.
                                            mBtControllerService.getSppClient().connect(device.getName(), device.getAddress());
                                        }
                                    }
                                }
                                
                            }.start();
                        }
                    }
                }
            };
            // Register the BroadcastReceiver  
            IntentFilter discoveryBackgroundFilter  = new IntentFilter(BluetoothDevice.ACTION_FOUND); 
            // The filter covers found devices, discovery start and finish, and bond changes; the
            // A2DP action is added only on API 11 or later.
            discoveryBackgroundFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            discoveryBackgroundFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            discoveryBackgroundFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            
            if(Build.VERSION.SDK_INT >= 11){
                discoveryBackgroundFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
            }
            
            registerReceiver(mBtDiscoveryBackgroundReceiver, discoveryBackgroundFilter);
            
            if(mBtControllerService != null) {
                // Once this activity's receiver is registered, the service's receiver is
                // unregistered. A finishing onDestroy reverses this.
                mBtControllerService.unregisterBtDiscoveryBackgroundReceiver();
            }
        }
	}
	
	@Override
	public void onDestroy() {
		BTLogcat.getInstance().Log(0, "***********************************************************************");
		BTLogcat.getInstance().Log(0, "MainActivity : onDestroy()");
		BTLogcat.getInstance().Log(0, "***********************************************************************");
    	// isFinishing separates a real exit from destruction for a configuration change; the
    	// Bluetooth handover runs only on a real exit.
    	if(isFinishing()) {
			mBtHandlerStack.clear();
			// Each stack is cleared only if its owner is not null.
			if(mBtControllerService != null) mBtControllerService.clearHandlerStack();
			if(mMusicCurationManager != null)mMusicCurationManager.clearHandlerStack();

			if(mBtDiscoveryBackgroundReceiver != null) {
                try {
                    unregisterReceiver(mBtDiscoveryBackgroundReceiver);
                    mBtDiscoveryBackgroundReceiver  = null;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            }
		    if(mBtControllerService != null) {
                mBtControllerService.registerBtDiscoveryBackgroundReceiver();
            }
        	isInitProcess = false;
		}
		
		// This and the steps after it run on every destroy, whether finishing or not.
		CreativeImageView.ImageCacheCreator.removeAllCachedMusicCover(this);
		isNeedGnRescan = true;
		// mReceiver is unregistered under the same IllegalArgumentException guard as the
		// background receiver and is set to null only when unregistering succeeds.
		if(mReceiver != null) {
		    try {
                unregisterReceiver(mReceiver);
                mReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
		}
		
		// Cleared so that mMainActivity no longer refers to this destroyed activity.
		mMainActivity = null;
		
		mAlbumArtMap.clear();

	    // super.onDestroy runs last, after this class's cleanup.
	    super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
	    return super.onOptionsItemSelected(item);
    }

	/**
	 * Asks the media scanner URI which volume is being scanned. The result is true only when the
	 * cursor has exactly one row and its volume column equals "external". Example: a null cursor,
	 * zero rows, two rows or any other volume name all give false.
	 */
	public static boolean isMediaScannerScanning(ContentResolver cr) {
	  boolean result = false;
	  Cursor cursor = cr.query(MediaStore.getMediaScannerUri(), new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null, null, null);
	  if (cursor != null) {
	    if (cursor.getCount() == 1) {
	      cursor.moveToFirst();
	      result = "external".equals(cursor.getString(0));
	    }
	    // Every non-null cursor is closed, whatever its row count.
	    cursor.close();
	  }

	  return result;
	}
}
