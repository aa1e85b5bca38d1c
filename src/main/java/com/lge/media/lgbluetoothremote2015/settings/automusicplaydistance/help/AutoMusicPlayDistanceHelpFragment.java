/*
 * Help screen for the automatic music play distance setting: it inflates a fixed help layout and
 * puts a string resource in the action bar title.
 */
package com.lge.media.lgbluetoothremote2015.settings.automusicplaydistance.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;

public class AutoMusicPlayDistanceHelpFragment extends MediaFragment{

	//FRAGMENT
	public static AutoMusicPlayDistanceHelpFragment newInstance(){
		return new AutoMusicPlayDistanceHelpFragment();
	}
	
	//TITLE NAME
	private String getTitle(){
		return getActivity().getResources().getString(R.string.auto_music_play_distance_set_help_title);
	}
	
	//CREATE FRAGMENT VIEW
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_automusicplay_distance_help, container, false);
	
		// The title is set each time the view is created, so a recreated view shows it again.
		setActionBarTitle(getTitle());
		
		return view;
	}

}
