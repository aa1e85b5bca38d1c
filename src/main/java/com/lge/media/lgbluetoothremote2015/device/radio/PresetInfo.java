/*
 * Holds one radio preset as a band flag (FM or not), a preset number and a name, all of which can
 * be changed after construction.
 */
package com.lge.media.lgbluetoothremote2015.device.radio;

public class PresetInfo implements Comparable<PresetInfo>{
	private String  mName = "";
	private int mIndex   = 0;
	private	boolean	isFm;

	public PresetInfo( boolean isFm, int presetIndex, String name ) {
		this.isFm		= isFm;
		this.mIndex		= presetIndex;
		this.mName		= name;
	}

	public boolean isFm() {
		return isFm;
	}

	public void setIsFm(boolean isFm) {
		this.isFm = isFm;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getName() {
		return mName;
	}
	
	public void setIndex(int index) {
		this.mIndex = index;
	}

	public void setName(String name) {
		this.mName = name;
	}
	
	@Override
	public int compareTo(PresetInfo another) {
		if(mIndex < another.getIndex()){
			return -1;
		} else if (mIndex > another.getIndex()){
			return 1;
		} else {
			return 0;
		}
	}

}
