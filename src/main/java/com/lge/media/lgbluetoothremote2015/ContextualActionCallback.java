package com.lge.media.lgbluetoothremote2015;

/**
 * Interface with all the callbacks on the actions supported in context.
 */
public interface ContextualActionCallback {

	/**
	 * MediaActionModeFragment sends each contextual menu item to one of these methods.
	 */
	public void contextualActionPlay();
	public void contextualActionPlayNext();
	public void contextualActionAddToNowPlayingList();
	public void contextualActionAddToPlaylist();
	public void contextualActionDelete();
}
