package com.lge.media.lgbluetoothremote2015;

import android.widget.TextView;

/**
 * Interface for an adapter supporting highlight functionality.
 */
public interface HighlightAdapter {
	public void notifyDataSetChanged();
	public void setHighlightView(TextView view, int position);
	/**
	 * Position is the item's index in the adapter's list.
	 */
	public void setHighlight(int position);
}
