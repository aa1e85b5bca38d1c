package com.lge.media.lgbluetoothremote2015;

/**
 * Interface for adapters supporting functionality that allows to
 * check/uncheck items in the ListView.
 */
public interface ActionModeAdapter {
	public void notifyDataSetChanged();
	/**
	 * Called with true when the action mode starts and false when it ends.
	 */
	public void setActionMode(boolean actionMode);
}
