/*
 * Downloads each firmware image listed for the connected Bluetooth device from its CDN URL into a
 * firmware folder under the app's files directory, on a background thread. run walks the images by
 * curIndex and streams each one in 8192-byte chunks. It records each image's local path in the
 * device's firmware info and posts a progress update to the UI thread after every chunk. A failed
 * transfer is resumed with an HTTP Range request through resumeDownload, which appends to the same
 * file. Other threads steer the download through setRunning, setCanceled and setCancelWaiting;
 * when the loop ends, run sets the device's CDN download state and sends message 68 to the
 * activity's handler.
 */
package com.lge.media.lgbluetoothremote2015.settings.update;

import android.os.Message;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CdnDownloadThread extends Thread {

    private MediaActivity mRefActivity;
    /**
     * Cleared by setRunning(false) to stop both the image loop and the chunk loop at their next
     * check; volatile so that a change made on another thread is seen.
     */
    private volatile boolean mRunning = false;
    private volatile boolean mIsCancelWaiting = false; //true일 경우 대기 상태로 빠짐

    /**
     * Bytes written across all images; compared at the end against the device's target total and
     * read by the UI-thread progress runnables.
     */
    private int totalDownloadSize = 0;
    /**
     * Index of the image being fetched, shared with resumeDownload so that a retry uses the same
     * URL and path.
     */
    private int curIndex = 0;
    /**
     * Only decides the final state when the byte total falls short of the target.
     */
    private boolean isCanceled = false;


    public CdnDownloadThread(MediaActivity activity) {
        mRefActivity = activity;
        mRunning = true;
    }

    public void setRunning(boolean running) {
        mRunning = running;
    }

    public void setCanceled(boolean value) {
        isCanceled = value;
    }


    /**
     * Replaces the activity used for UI updates, the dialog lookup and the finishing message.
     */
    public void setContext(MediaActivity activity) {
        mRefActivity = activity;
    }


    @Override
    public void run() {
        curIndex = 0;
        totalDownloadSize = 0;
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        // Without a service or a connected device, nothing is downloaded and no state or message
        // is sent.
        if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
            return;
        }


        // The image count is re-read on each pass from the current device info.
        while (mRunning && curIndex < btControllerService.getConnectedDeviceInfo().getUpdateFirmwareInfoCnt()) {

            URL url = null;
            HttpURLConnection conn = null;
            FileOutputStream outFile = null;
            int imageTotalSize = 0;
            int downloadedSizeOfImage = 0;
            // Reset per image, so each image gets its own retry budget.
            int retryCount = 0;

            try {
                url = new URL(btControllerService.getConnectedDeviceInfo().getCdnFirmwareInfo(curIndex).mCdnURL);

                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setReadTimeout(30 * 1000);// 30sec
                conn.setDoOutput(false);
                conn.connect();

                StringBuilder downloadPath = new StringBuilder();
                downloadPath.append(btControllerService.getAppContext().getFilesDir().getAbsolutePath()).append("/firmware/")
                        .append(btControllerService.getConnectedDeviceInfo().getCdnFirmwareInfo(curIndex).mImageName);
                // The path is stored before any bytes arrive, so resumeDownload can reopen the
                // same file for appending.
                btControllerService.getConnectedDeviceInfo().getCdnFirmwareInfo(curIndex).mDownloadPath = downloadPath.toString();
                File downFile = new File(downloadPath.toString());

                // Opened without append, so any earlier file with the same name is truncated.
                outFile = new FileOutputStream(downFile);

                InputStream inStream = new BufferedInputStream(conn.getInputStream(), 16384);

                // HttpURLConnection returns -1 when the length is unknown, which later rules out
                // retries for this image.
                imageTotalSize = conn.getContentLength();

                byte[] buffer = new byte[8192];
                int bufferLength = 0;
                boolean reconnect = false;

                // The end of the stream ends the image, and so does clearing mRunning.
                while (mRunning && (bufferLength = inStream.read(buffer)) > 0) {

                    // If the device disconnects mid-transfer, the thread exits at once without
                    // setting a state or sending the message.
                    if (btControllerService.getConnectedDeviceInfo() == null) {
                        conn.disconnect();
                        outFile.close();
                        return;
                    }

                    outFile.write(buffer, 0, bufferLength);

                    totalDownloadSize += bufferLength; //전체 다운로드 용량
                    downloadedSizeOfImage += bufferLength; //이미지별 다운로드 용량

                    // While paused, the stream is closed and the thread polls every 100 ms; once
                    // resumed, a new connection continues from the next unread byte.
                    while (mIsCancelWaiting) {
                        // Thread sleep
                        Thread.sleep(100);

                        if (inStream != null) {
                            inStream.close();
                            inStream = null;
                        }
                        reconnect = true;
                    }

                    if (reconnect) {
                        // For example, with 8192 bytes received of a 20000-byte image, the request
                        // is bytes=8192-19999.
                        int startPos = downloadedSizeOfImage;
                        int endPos = imageTotalSize - 1;

                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
                        conn.setDoOutput(false);
                        conn.connect();

                        inStream = conn.getInputStream();
                        reconnect = false;
                    }

                    // Posted once per chunk; the runnable reads totalDownloadSize when the UI
                    // thread runs it, not when it is posted.
                    mRefActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                // Percentage over all images; for example, 512000 of 1024000 bytes
                                // gives 50. The double division avoids truncating to 0.
                                int progress = (int) (( (double) totalDownloadSize / (double) btControllerService
                                        .getConnectedDeviceInfo().getCdnDownloadTargetTotalSize()) * 100.0);

                                btControllerService.getUpdateStatusInfo().setCurCdnTransferProgress(progress);
                                BTLogcat.getInstance().Log(0,
                                        "cdn download totalDownloadSize : " + totalDownloadSize);
                                BTLogcat.getInstance().Log(
                                        0,
                                        "cdn download target : "
                                                + btControllerService.getConnectedDeviceInfo().getCdnDownloadTargetTotalSize());
                                BTLogcat.getInstance().Log(0, "cdn download progress : " + progress);

                                UpdateDialog updateDialog = (UpdateDialog) mRefActivity
                                        .getSupportFragmentManager().findFragmentByTag("update_dialog");

                                if (updateDialog != null && updateDialog.isAdded()) {
                                    updateDialog.updateView();
                                }

                            } catch(NullPointerException e){
                                e.printStackTrace();

                                if (btControllerService.getConnectedDeviceInfo() == null) {
                                    return;
                                }


                            }
                        }
                    });


                }
            } catch (Exception e) {
                e.printStackTrace();

                // Retries only when the length was known, the failure is not a
                // NullPointerException, and fewer than 6 attempts were made. Failures before the
                // length is read, such as a refused connection, go straight to the failure branch.
                if (retryCount < 6 && imageTotalSize > 0 && !(e instanceof NullPointerException)) {
                    retryCount++;

                    if (conn != null) {
                        conn.disconnect();
                    }

                    // 정상 종료시 true, 이어받기 실패시 false return
                    if (resumeDownload(downloadedSizeOfImage, imageTotalSize - 1, retryCount) == false) {
                        btControllerService.getConnectedDeviceInfo().setCdnDownloadState(3);
                        if (outFile != null) {
                            try {
                                outFile.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                btControllerService.getConnectedDeviceInfo().setCdnDownloadState(3);
                            }
                        }
                        break;
                    }
                } else {
                    // On this path state 3 is set and the image loop stops, so any remaining
                    // images are skipped.
                    btControllerService.getConnectedDeviceInfo().setCdnDownloadState(3);

                    if (conn != null) {
                        conn.disconnect();
                    }

                    if (outFile != null) {
                        try {
                            outFile.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            btControllerService.getConnectedDeviceInfo().setCdnDownloadState(3);
                        }
                    }
                    break;
                }
            }


            // Advances even after a resumed transfer, since resumeDownload has already finished
            // that image.
            curIndex++;
            if (conn != null) {
                conn.disconnect();
            }

            if (outFile == null) {
                continue;
            }

            try {
                outFile.close();
            } catch (IOException e) {
                e.printStackTrace();
                btControllerService.getConnectedDeviceInfo().setCdnDownloadState(3);
                break;
            }


        }


        // A device that disconnected during the loop ends the thread without a state or message.
        if(btControllerService.getConnectedDeviceInfo()==null)
        {
            return;
        }

        // State 2 needs the byte total to equal the target exactly. Otherwise isCanceled picks
        // state 4 over 3, for example when mRunning was cleared early.
        if (totalDownloadSize == btControllerService.getConnectedDeviceInfo().getCdnDownloadTargetTotalSize()) {
            btControllerService.getConnectedDeviceInfo().setCdnDownloadState(2);
        } else if (isCanceled) {
            btControllerService.getConnectedDeviceInfo().setCdnDownloadState(4);
        } else
        {
            btControllerService.getConnectedDeviceInfo().setCdnDownloadState(3);
        }


        // Sent only after the state above has been set, on every path that reaches this point.
        if (mRefActivity.getBtHandler() != null) {
            Message updateCdnAlertMessage = mRefActivity.getBtHandler().obtainMessage(68);
            mRefActivity.getBtHandler().sendMessage(updateCdnAlertMessage);
        }

    }


    /**
     * Re-requests the current image from startIndex to endIndex inclusive and appends to the path
     * stored by run. Each failure retries recursively from the bytes written so far until the
     * count reaches 6. It returns true when the stream ends or mRunning is cleared, and false when
     * retries run out; its finally block closes this call's file and connection.
     */
    private boolean resumeDownload(int startIndex, int endIndex, int currentRetryCount) {
        URL url = null;
        HttpURLConnection conn = null;
        FileOutputStream outFile = null;
        int imageTotalSize = endIndex + 1;
        int downloadedSizeOfImage = startIndex;


        try {
            final BTControllerService btControllerService = MediaActivity.getBtControllerService();
            url = new URL(btControllerService.getConnectedDeviceInfo().getCdnFirmwareInfo(curIndex).mCdnURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Range", "bytes=" + startIndex + "-" + endIndex);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setReadTimeout(30 * 1000);
            conn.setDoOutput(false);
            conn.connect();

            String strDownPath = btControllerService.getConnectedDeviceInfo().getCdnFirmwareInfo(curIndex).mDownloadPath;
            File downFile = new File(strDownPath.toString());

            // 이어받기위해 FileOutputStream(file,append) 사용.
            outFile = new FileOutputStream(downFile, true);

            InputStream inStream = new BufferedInputStream(conn.getInputStream(), 16384);
            downloadedSizeOfImage = startIndex;
            imageTotalSize = endIndex + 1;

            byte[] buffer = new byte[8192];
            int bufferLength = 0;
            boolean reconnect = false;
            // Same chunk, pause and progress handling as in run, but without the device-disconnect
            // check.
            while (mRunning && (bufferLength = inStream.read(buffer)) > 0) {
                outFile.write(buffer, 0, bufferLength);

                totalDownloadSize += bufferLength;
                downloadedSizeOfImage += bufferLength;

                while (mIsCancelWaiting) {
                    // Thread sleep
                    Thread.sleep(100);

                    if (inStream != null) {
                        inStream.close();
                        inStream = null;
                    }
                    reconnect = true;
                }

                if (reconnect) {

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Continues from the bytes written so far up to imageTotalSize - 1, which
                    // equals endIndex.
                    conn.setRequestProperty("Range", "bytes=" + downloadedSizeOfImage + "-" + (imageTotalSize - 1));
                    conn.setDoOutput(false);
                    conn.connect();

                    inStream = conn.getInputStream();
                    reconnect = false;
                }

                mRefActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        UpdateDialog updateDialog = (UpdateDialog) (mRefActivity
                                .getSupportFragmentManager().findFragmentByTag("update_dialog"));

                        // Unlike run's runnable, this one does not store the progress in the
                        // update status info; it only logs it and refreshes the dialog.
                        int progress = (int) (((double) totalDownloadSize / (double) btControllerService
                                .getConnectedDeviceInfo().getCdnDownloadTargetTotalSize()) * 100.0);
                        BTLogcat.getInstance().Log(0, "cdn download totalDownloadSize : " + totalDownloadSize);
                        BTLogcat.getInstance().Log(0,
                                "cdn download target : " + btControllerService.getConnectedDeviceInfo().getCdnDownloadTargetTotalSize());
                        BTLogcat.getInstance().Log(0, "cdn download progress : " + progress);

                        if (updateDialog != null && updateDialog.isAdded()) {
                            updateDialog.updateView();
                        }

                    }
                });

            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();

            // The count continues from run's value, so with run passing 1 there are at most six
            // resume attempts, with counts 1 through 6.
            if (currentRetryCount < 6) {
                currentRetryCount++;

                if (conn != null) {
                    conn.disconnect();
                }

                // The nested call's finally closes its own file first; this call's finally then
                // closes the earlier handles once it returns.
                return resumeDownload(downloadedSizeOfImage, imageTotalSize - 1, currentRetryCount);
            }

            return false;

        } finally {
            if (outFile != null) {
                try {
                    outFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * @return current mIsCancelWaiting value
     */
    public boolean isCancelWaiting() {
        return mIsCancelWaiting;
    }


    /**
     * @param value for setting mIsCancelWaiting
     */
    public void setCancelWaiting(boolean value) {
        // Setting true pauses both download loops after their current chunk; setting false lets
        // them reconnect with a Range request.
        this.mIsCancelWaiting = value;
    }


}
