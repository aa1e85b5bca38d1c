/*
 * Holds the state of one firmware update, which the service shares with the dialog. This covers
 * the current Status, the download folder path, the CDN and Bluetooth progress values, the OPP
 * transfer object, a firmware index and which completion text to show. The members are only
 * getters and setters, with no checks or synchronization. A new instance starts in CDN_DOWNLOADING
 * with every count at zero, and the dialog treats a null instance as no update in progress.
 */
package com.lge.media.lgbluetoothremote2015.settings.update;

import com.lge.media.lgbluetoothremote2015.bluetooth.opp.Opptransfer;

public class UpdateStatusInfo {
    public enum Status {
        CDN_DOWNLOADING,
        CDN_CANCELED,
        CDN_FAILED,
        BT_TRANSFERRING,
        BT_TRANSFER_FAILED,
        FLASHING,
        FLASHING_FAILED,
        UPDATED,
        FLASHING_AND_UPDATED;
    }

    /**
     * Chooses the sub-text that UpdateDialog shows for UPDATED: none, the normal completion text,
     * or the portable text. Any other value leaves the text unchanged.
     */
    public static final int UPDATE_COMPLETE_TEXT_NONE = 0;
    public static final int UPDATE_COMPLETE_TEXT_NORMAL = 1;
    public static final int UPDATE_COMPLETE_TEXT_BATTERY = 2;

    private Status mStatus = Status.CDN_DOWNLOADING;
    /**
     * Stays null until UpdateDialog.onCreate sets it to the app's firmware folder.
     */
    private String mDownloadFolderPath = null;
    private int mBTSendFirmwareIndex = 0;
    private int totalBTTransferSize = 0;
    private int curBTTransferProgress = 0;
    private int curCdnTransferProgress = 0;
    private Opptransfer mOppTransfer = null;
    private int mUpdateCompleteMsgType = UPDATE_COMPLETE_TEXT_NONE;

    /**
     * Repeats the field initializers except for curCdnTransferProgress, which its initializer has
     * already set to 0; only the message type comes from the caller.
     */
    public UpdateStatusInfo(int updateCompleteMsgType) {
        mStatus = Status.CDN_DOWNLOADING;
        mDownloadFolderPath = null;
        mBTSendFirmwareIndex = 0;
        totalBTTransferSize = 0;
        curBTTransferProgress = 0;
        mOppTransfer = null;
        mUpdateCompleteMsgType = updateCompleteMsgType;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status mStatus) {
        this.mStatus = mStatus;
    }

    public String getDownloadFolderPath() {
        return mDownloadFolderPath;
    }

    public void setDownloadFolderPath(String mDownloadFolderPath) {
        this.mDownloadFolderPath = mDownloadFolderPath;
    }

    public int getBTSendFirmwareIndex() {
        return mBTSendFirmwareIndex;
    }

    public void setBTSendFirmwareIndex(int mBTSendFirmwareIndex) {
        this.mBTSendFirmwareIndex = mBTSendFirmwareIndex;
    }

    public int getTotalBTTransferSize() {
        return totalBTTransferSize;
    }

    public void setTotalBTTransferSize(int totalBTTransferSize) {
        this.totalBTTransferSize = totalBTTransferSize;
    }

    public Opptransfer getOppTransfer() {
        return mOppTransfer;
    }

    public void setOppTransfer(Opptransfer mOppTransfer) {
        this.mOppTransfer = mOppTransfer;
    }

    public int getCurBTTransferProgress() {
        return curBTTransferProgress;
    }

    public void setCurBTTransferProgress(int curBTTransferProgress) {
        this.curBTTransferProgress = curBTTransferProgress;
    }

    public int getCurCdnTransferProgress() {
        return curCdnTransferProgress;
    }

    public void setCurCdnTransferProgress(int curCdnTransferProgress) {
        this.curCdnTransferProgress = curCdnTransferProgress;
    }

    public int getUpdateCompleteMsgType() {
        return mUpdateCompleteMsgType;
    }

    public void setUpdateCompleteMsgType(int updateCompleteMsgType) {
        this.mUpdateCompleteMsgType = updateCompleteMsgType;
    }
}
