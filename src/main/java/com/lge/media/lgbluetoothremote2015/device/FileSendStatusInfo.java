/*
 * Holds the progress of one file-send job: the send type, the array of files with their total
 * count and size, and the Opptransfer in use. The constructor always starts an instance in
 * OPP_TRANSFERRING, with the firmware index and both progress counters at 0 and no transfer
 * attached. Callers then update it through the setters. Nothing is synchronized, so callers that
 * share an instance must order their own calls.
 */
package com.lge.media.lgbluetoothremote2015.device;

import com.lge.media.lgbluetoothremote2015.bluetooth.opp.Opptransfer;

public class FileSendStatusInfo {
	public static enum Status { OPP_TRANSFERRING, OPP_FAILED, COMPLETE }

	private Status mStatus = Status.OPP_TRANSFERRING;

	private int mFileSendType = -1;
	private int mOppSendFirmwareIndex = 0;

	private int totalOppTransferSize = 0;
	private int curOppTransferProgress = 0;

	private Opptransfer mOppTransfer = null;

	private SendFileInfo[] mSendFileInfoArray;
	private int mSendFileTotalIndex = 0;
	private int mSendFileTotalSize = 0;

	public FileSendStatusInfo(int fileSendType, SendFileInfo[] sendfileinfoarray, int sendtotalindex, int sendtotalsize) {
		mFileSendType = fileSendType;
		mSendFileInfoArray = sendfileinfoarray;
		mSendFileTotalIndex = sendtotalindex;
		mSendFileTotalSize = sendtotalsize;

		mStatus = FileSendStatusInfo.Status.OPP_TRANSFERRING;
		mOppSendFirmwareIndex = 0;
		totalOppTransferSize = 0;
		curOppTransferProgress = 0;
		mOppTransfer = null;
	}

	public int getFileSendType() { return mFileSendType; }

	public Status getStatus() {
		return mStatus;
	}

	public void setStatus(Status status) {
		mStatus = status;
	}

	public int getOppSendFirmwareIndex() {
		return mOppSendFirmwareIndex;
	}

	public void setOppSendFirmwareIndex(int oppSendFirmwareIndex) {
		mOppSendFirmwareIndex = oppSendFirmwareIndex;
	}

	public int getTotalOppTransferSize() {
		return totalOppTransferSize;
	}

	public void setTotalOppTransferSize(int totalOppTransferSize) {
		this.totalOppTransferSize = totalOppTransferSize;
	}

	public Opptransfer getOppTransfer() {
		return mOppTransfer;
	}

	public void setOppTransfer(Opptransfer oppTransfer) {
		this.mOppTransfer = oppTransfer;
	}

	public int getCurOppTransferProgress() {
		return curOppTransferProgress;
	}

	public void setCurOppTransferProgress(int curOppTransferProgress) {
		this.curOppTransferProgress = curOppTransferProgress;
	}

	/**
	 * Bounds-checked lookup. An index below 0, or at or past the array length, returns null
	 * instead of throwing, so index 3 of a three-entry array gives null.
	 */
	public SendFileInfo getSendFileInfoArray(int index) {
		return (index>=0 && index < mSendFileInfoArray.length) ? mSendFileInfoArray[index] : null;
	}

	public int getSendFileTotalIndex() { return mSendFileTotalIndex; }

	public int getSendFileTotalSize() { return mSendFileTotalSize; }

}
