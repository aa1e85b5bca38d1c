/*
 * Hosts the DJ mix-on screen, an activity that fills its container with a DjModeMixOnFragment
 * built from the track MediaPlayService reports as current. It also turns off parent navigation
 * and the sliding-up pane for this screen. The request-code constants number 0 to 17 and are all
 * distinct.
 */
package com.lge.media.lgbluetoothremote2015.device.djmode;

import android.os.Bundle;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;

public class DjModeMixOnActivity extends MediaActivity {
	
	/**
	 * Request codes run consecutively from 0, so adding one means taking 18 to keep every code
	 * unique.
	 */
	public static final int REQUEST_ALBUM_TRACK_LIST = 0;
	public static final int REQUEST_ARTIST_LIST = 1;
	public static final int REQUEST_GENRE_LIST = 2;
	public static final int REQUEST_SONGS_LIST = 3;
	public static final int REQUEST_PLAYLIST = 4;
	public static final int REQUEST_SETTINGS = 5;
	public static final int REQUEST_ONLINE_SERVICES = 6;
	public static final int REQUEST_SEARCH = 7;
	public static final int REQUEST_NOW_PLAYING_LIST = 8;
	public static final int REQUEST_BLUETOOTH_CONNECTION = 9;
	public static final int REQUEST_RECOMMENDATION = 10;
	public static final int REQUEST_MORE_LIKE_THIS = 11;
	public static final int REQUEST_SPEAKER_LIST = 12;
	public static final int REQUEST_MOOD_STATION = 13;
	public static final int REQUEST_SETUP_WIZARD = 14;
	public static final int REQUEST_FILE_LIST = 15;
	public static final int REQUEST_SETTING_BT_ENABLE = 16;
	public static final int REQUEST_DJ_MIX_ON = 17;
	
	@Override
	protected boolean isUsedGoToParentActivity() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_djmix);
		
		// addToBackStack 제외함
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.container, DjModeMixOnFragment.newInstance(MediaPlayService.getCurrentTrack()))
			.commit();
	}
	
	@Override
	public boolean canShowSlidingUpPane() {
		return false;
	}
	
}
