/*
 * Contract for objects told when playback starts, advances, pauses, stops or is muted, with the
 * track, state and position passed where relevant.
 */
package com.lge.media.lgbluetoothremote2015.playback;

import com.lge.media.lgbluetoothremote2015.media.Track;

public interface PlaybackStatusChangeListener {
	public void onPlaybackStatusStarted(Track track, int state, long position);
	public void onPlaybackStatusPlaying(long position);
	public void onPlaybackStatusPaused();
	public void onPlaybackStatusStopped(int state);
	public void onPlaybackStatusMuted();
}
