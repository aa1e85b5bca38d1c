package com.lge.media.lgbluetoothremote2015.device.folderlist;

import com.lge.media.lgbluetoothremote2015.device.filelist.DeviceFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one device folder entry and the files received for it. File indexes run across all
 * folders: this folder covers mFileStartIndex to mFileEndIndex, and mSavedFileCount is the next
 * absolute file index expected. -1 and an empty string mean the value has not been set yet.
 */
public class DeviceFolderInfo {
	private int mFolderIndex = -1;
	private String mFolderName = "";
	private String mFolderPath = "";
	private int mTotalFileNum = 0;
	private int mFileStartIndex = 0;
	private int mFileEndIndex = -1;
	private int mSavedFileCount = 0;
	private List<DeviceFileInfo> mFileInfoList = new ArrayList<DeviceFileInfo>();

	public void setFolderIndex(int aValue) {
		mFolderIndex = aValue;
	}

	public String getFolderName() {
		return mFolderName;
	}

	public void setFolderName(String aValue) {
		mFolderName = aValue;
	}

	public String getFolderPath() {
		return mFolderPath;
	}

	public void setFolderPath(String aValue) {
		mFolderPath = aValue;
	}

	public int getTotalFileNum() {
		return mTotalFileNum;
	}

	public void setTotalFileNum(int aValue) {
		mTotalFileNum = aValue;
	}

	public int getFileStartIndex() {
		return mFileStartIndex;
	}

	public void setFileStartIndex(int aValue) {
		mFileStartIndex = aValue;
	}

	public int getFileEndIndex() {
		return mFileEndIndex;
	}

	public void setFileEndIndex(int aValue) {
		mFileEndIndex = aValue;
	}

	public int getSavedFileCount() {
		return mSavedFileCount;
	}

	public void setSavedFileCount(int aValue) {
		mSavedFileCount = aValue;
	}

	public void addFileInfo(DeviceFileInfo aFileInfo) {
		mFileInfoList.add(aFileInfo);
	}

	/**
	 * The index is relative to the folder. An index outside the received files gives null.
	 */
	public DeviceFileInfo getFileInfo(int aIndex) {
		return aIndex > -1 && mFileInfoList.size() > aIndex ? mFileInfoList.get(aIndex) : null;
	}

	public int getFileListSize() {
		return mFileInfoList.size();
	}
}
