/*
 * Holds one file entry of a connected device's file list: an index that is -1 until set, and a
 * name that is empty until set.
 */
package com.lge.media.lgbluetoothremote2015.device.filelist;

public class DeviceFileInfo {
	private int mFileIndex = -1;
	private String mFileName = "";

	public int getFileIndex() {
		return mFileIndex;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileIndex(int aValue) {
		mFileIndex = aValue;
	}

	public void setFileName(String aValue) {
		mFileName = aValue;
	}
	
}
