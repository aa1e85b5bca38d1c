/*
 * Plain pair of a file path and its size, held in public mutable fields.
 */
package com.lge.media.lgbluetoothremote2015.device;

public class SendFileInfo {
	public String mSendFilePath;
	public int mSendFileSize;

	public SendFileInfo(String sendfilepath, int sendfilesize) {
		mSendFilePath = sendfilepath;
		mSendFileSize = sendfilesize;
	}
}
