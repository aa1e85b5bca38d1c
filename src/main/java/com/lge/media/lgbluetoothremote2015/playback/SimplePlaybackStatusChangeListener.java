/*
 * Do-nothing implementation of PlaybackStatusChangeListener: every callback has an empty body, so
 * a subclass overrides only the events it needs.
 */
package com.lge.media.lgbluetoothremote2015.playback;

import com.lge.media.lgbluetoothremote2015.media.Track;

public class SimplePlaybackStatusChangeListener implements PlaybackStatusChangeListener {
	@Override
	public void onPlaybackStatusStarted(Track track, int state, long position) { }

	@Override
	public void onPlaybackStatusPlaying(long position) { }

	@Override
	public void onPlaybackStatusPaused() { }

	@Override
	public void onPlaybackStatusStopped(int state) { }

	@Override
	public void onPlaybackStatusMuted() { }
}
