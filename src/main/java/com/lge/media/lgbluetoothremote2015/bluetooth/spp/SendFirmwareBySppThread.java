/*
 * Streams a firmware file to the connected device over SPP in chunks, on its own thread, sending
 * one chunk per acknowledgement. run() reads up to mAvaliableBufferSize bytes, sets mWaiting,
 * passes the chunk to BTControllerService.sendFirmwareBySpp and reports the running byte total.
 * Another thread must call setWaiting(false) before the next chunk is read. It may also resize
 * later chunks with setAvaliableBufferSize or end the transfer with stopThread. Progress goes to
 * the handler as message 100 with the byte count in arg1, and failures go as message 103.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.spp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SendFirmwareBySppThread extends Thread {
	private String mFirmwarePath;
	private volatile boolean mRunning;
	private volatile boolean mWaiting;
	private int mAvaliableBufferSize = 240;
	private Handler mHandler;
	
	public SendFirmwareBySppThread(String path, Handler handler) {
		mFirmwarePath = path;
		mRunning = true;
		mWaiting = false;
		mAvaliableBufferSize = 240;
		mHandler = handler;
	}
	
	public void stopThread() {
		mRunning = false;
	}
	
	public void setWaiting(boolean value) {
		mWaiting = value;
	}
	
	public void setAvaliableBufferSize(int size) {
		mAvaliableBufferSize = size;
	}
	
	@Override
	public void run() {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		// Without a connected device and update status info, the thread ends at once and sends no
		// message.
		if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null && 
            btControllerService.getUpdateStatusInfo() != null) {
			File fwFile = new File(mFirmwarePath);
			if(fwFile == null || !fwFile.exists()) {
				BTLogcat.getInstance().Log(1, "CDN download file not found..");
				sendToMainHandler(103, 0, 0, null);
				return;
			}
			
			FileInputStream fis = null; 
			try {
				fis = new FileInputStream(fwFile);
				int iSendSize = 0;
				
				while(mRunning && btControllerService != null && btControllerService.getConnectedDeviceInfo() != null && 
			            btControllerService.getUpdateStatusInfo() != null) {
					// Wait until the previous chunk has been acknowledged; stopping before everything was sent is a failure
					while(mWaiting) {
						Thread.sleep(100);
						
						// A stop while a chunk awaits its acknowledgement reports 103 and returns
						// only while bytes remain unsent.
						if(!mRunning && iSendSize < fwFile.length()) {
							sendToMainHandler(103, 0, 0, null);
							return;
						}
					}
					
					// A size outside 1..2048 falls back to 240: setAvaliableBufferSize(0) or 4096
					// gives 240-byte chunks, while 512 is kept. The array is allocated per read,
					// so a new size applies from the next chunk.
					if (mAvaliableBufferSize <= 0 || mAvaliableBufferSize > 2048) {
						mAvaliableBufferSize = 240;
					}
					
					byte[] contenUnit = new byte[mAvaliableBufferSize];
					int rcnt = fis.read(contenUnit);
					if(rcnt > 0) {
						// The next read is held back until someone calls setWaiting(false) for
						// this chunk. It is set before the send, so an acknowledgement that
						// arrives at once is not lost.
						mWaiting = true;
						btControllerService.sendFirmwareBySpp(contenUnit, rcnt);
						iSendSize += rcnt;
						sendToMainHandler(100, iSendSize, 0, null);
					} else {
						// At end of file read returns -1 and the loop ends; the last 100 message,
						// carrying the full file length, is the final report.
						mRunning = false;
					}
				}

			} catch (FileNotFoundException fnfe) {
				BTLogcat.getInstance().Log(1, fnfe.getMessage());
				sendToMainHandler(103, 0, 0, null);
			} catch (IOException ioe) {
				BTLogcat.getInstance().Log(1, ioe.getMessage());
				sendToMainHandler(103, 0, 0, null);
			} catch (InterruptedException e) {
				BTLogcat.getInstance().Log(1, e.getMessage());
				sendToMainHandler(103, 0, 0, null);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						BTLogcat.getInstance().Log(1, e.getMessage());
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing without a handler; the Bundle is attached only when one is given.
	 */
	private void sendToMainHandler(int what, int arg1, int arg2, Bundle data) {
		if(mHandler != null) {
			Message message = mHandler.obtainMessage(what, arg1, arg2);
			if(data != null) {
				message.setData(data);
			}
			mHandler.sendMessage(message);
		}
	}
}
