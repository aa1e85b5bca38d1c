package com.lge.media.lgbluetoothremote2015.bluetooth.spp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.device.folderlist.DeviceFolderInfo;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SppServer {

	/**
	 * These are static, so the init flag and step are shared by every SppServer instance. The
	 * resend timer belongs to each instance.
	 */
	private static boolean isInitProcess = false;
	private Timer initProcessResponseTimer;
	private static int initProcessStep = 0;

	private boolean flagBufferAccess = false;
	private int ptrWriteBuffer = 0;
	private int ptrReadBuffer = 0;
	private int writtenBufferCount = 0;
	private int remainedBufferCount = 65536;
	/**
	 * remainedBufferCount starts equal to this 65536-byte capacity, and the watch thread's
	 * constructor resets both together.
	 */
	private byte[] mainBuffer = new byte[65536];

	// Bluetooth controller service
	private final BTControllerService mBtCtrl;

	// Handler
	private final Handler pHandler;

	public void sendMessageForInitProcess(final byte major_type, final byte minor_type) {
		TimerTask pRequestCommand = new TimerTask() {
			int ii = 0;
			
			@Override
			public void run() {
				// resend every 3 seconds, give up after 3 tries without a response
				if (ii > 2) {
					if (initProcessResponseTimer != null) {
						// The give-up path acts only while the init process is still flagged and
						// this timer is still set. It runs on the timer's thread, so the result
						// goes to the handler's thread as a message.
						if (isInitProcess) {
							initProcessResponseTimer.cancel();
							initProcessResponseTimer = null;

							BTLogcat.getInstance().Log(1,"init process error : NO RESPONSE, step " + initProcessStep);
							mBtCtrl.bluetoothProfileManagement(0,255,0x00);
							mBtCtrl.getSppClient().init();
							
							MediaActivity.setBlePlaySppConnectRetryCount(MediaActivity.BLEPLAY_MAX_SPP_CONNECT_RETRY_COUNT);

							// Message 52 carries the last connected address and name under the
							// keys "last_deviceaddress" and "last_devicename". The receiver must
							// read the same keys.
							Message pMsg = pHandler.obtainMessage(52);
							Bundle pBundle = new Bundle();
							pBundle.putString("last_deviceaddress",	mBtCtrl.getLastConnectedDeviceAddress());
							pBundle.putString("last_devicename",mBtCtrl.getLastConnectedDeviceName());
							pMsg.setData(pBundle);
							pHandler.sendMessage(pMsg);
						}
					}
				} else {
					ii++;
					mBtCtrl.SendMessage(major_type, minor_type);
				}
			}
		};

		// Cancelling any earlier timer first keeps one resend task per instance. A new request
		// replaces the previous one, and its try count starts again from zero.
		if (initProcessResponseTimer != null) {
			initProcessResponseTimer.cancel();
			initProcessResponseTimer = null;
		}
		initProcessResponseTimer = new Timer();
		// Delay 0 sends the first request at once. With the 3000 ms period, sends go out at 0, 3
		// and 6 s, and the give-up branch runs on the fourth tick at 9 s.
		initProcessResponseTimer.schedule(pRequestCommand, 0, 3000);
	}

	public void sendMessageForInitProcess(final byte major_type, final byte minor_type,final int DataLen, final byte[] Data) {
		TimerTask pRequestCommand = new TimerTask() {
			int ii = 0;

			@Override
			public void run() {
				// resend every 3 seconds, give up after 3 tries without a response
				if (ii > 2) {
					if (initProcessResponseTimer != null) {
						if (isInitProcess) {
							initProcessResponseTimer.cancel();
							initProcessResponseTimer = null;
							
							BTLogcat.getInstance().Log(1,"init process error : NO RESPONSE, step " + initProcessStep);
							mBtCtrl.bluetoothProfileManagement(0,255,0x00);
							mBtCtrl.getSppClient().init();

							MediaActivity.setBlePlaySppConnectRetryCount(MediaActivity.BLEPLAY_MAX_SPP_CONNECT_RETRY_COUNT);

							Message pMsg = pHandler.obtainMessage(52);
							Bundle pBundle = new Bundle();
							pBundle.putString("last_deviceaddress",
									mBtCtrl.getLastConnectedDeviceAddress());
							pBundle.putString("last_devicename",
									mBtCtrl.getLastConnectedDeviceName());
							pMsg.setData(pBundle);
							pHandler.sendMessage(pMsg);
    					}
					}
				} else {
					ii++;
					// Every try passes the same Data reference, so changes the caller makes to the
					// array after this call show up in later tries.
					mBtCtrl.SendMessage(major_type, minor_type, DataLen, Data);
				}
			}
		};

		// The same restart rule applies as in the two-byte overload: an earlier timer is cancelled
		// so only one resend task runs.
		if (initProcessResponseTimer != null) {
			initProcessResponseTimer.cancel();
			initProcessResponseTimer = null;
		}
		initProcessResponseTimer = new Timer();
		initProcessResponseTimer.schedule(pRequestCommand, 0,3000);
	}

	private void noticeCurrentTimeToSet(){

		byte[] bTime = new byte[10];

		long currentTime = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(currentTime);

		bTime[0] = (byte)0x0D;		//0x0D : time information
		// Both lengths count the bytes that follow them. 0x08 covers bytes 2 to 9 and 0x07 covers
		// bytes 3 to 9, so adding a field means raising both.
		bTime[1] = (byte)0x08;		//0x08 : data length
		bTime[2] = (byte)0x07;		//0x07 : time data length
		bTime[3] = (byte)0x00;
		bTime[4] = (byte)0x01;
		bTime[5] = (byte)0x00;



		// The hour is always 0 to 23, whatever the phone's display mode. For example, 21:05:30
		// with a 24-hour setting gives bytes 6 to 9 of 0x15, 0x05, 0x1E, 0x02.
		bTime[6] = (byte)cal.get(Calendar.HOUR_OF_DAY);
		bTime[7] = (byte)cal.get(Calendar.MINUTE);
		bTime[8] = (byte)cal.get(Calendar.SECOND);
		bTime[9] = (byte)getSystemTimeSetting_12_24();

		mBtCtrl.requestSendData(bTime);
	}

	/**
	 * Maps the phone's 12/24 setting to 1 for 12-hour and 2 for 24-hour. Any other value, or a
	 * missing setting, gives 0.
	 */
	private int getSystemTimeSetting_12_24(){
		int value = 0;
		try {
			value = android.provider.Settings.System.getInt(mBtCtrl.getAppContext().getContentResolver(),"time_12_24");
			if (value == 12 ){
				value = 1;
			} else if (value == 24){
				value = 2;
			} else {
				BTLogcat.getInstance().Log(1,"Get Time Display mode Success, But neither 12 nor 24");
				value = 0;
			}
		} catch (Settings.SettingNotFoundException e) {
			BTLogcat.getInstance().Log(1,"Get Time Display mode Failed");
			value = 0;
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 0xFF is returned when the controller or its connected device info is missing.
	 */
	private byte getMajorType() {
		if (mBtCtrl == null || mBtCtrl.getConnectedDeviceInfo() == null) {
			return (byte) 0xFF;
		}

		return mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType();
	}
	
	public boolean isInitProcess() {
		return isInitProcess;
	}

	/**
	 * This writes the static field, so the flag changes for all instances, including any timer
	 * deciding whether to give up.
	 */
	public void setInitProcess(boolean isInitProcess) {
		SppServer.isInitProcess = isInitProcess;
	}

	/**
	 * Returns null when there is no device info or a lookup throws NullPointerException. A major
	 * type not listed below gives an empty string.
	 */
	private String getFunctionName(byte nMajorType) {

		if (mBtCtrl == null || mBtCtrl.getConnectedDeviceInfo() == null) {

			return null;

		}

		String strFunctionName = "";

		final byte FUNCTION_NAME_PORTABLE = 0x60;
		final byte FUNCTION_NAME_AUX = 0x50;
		final byte FUNCTION_NAME_AUX2 = 0x52;
		final byte FUNCTION_NAME_USB = 0x40;
		final byte FUNCTION_NAME_USB2 = 0x41;
		final byte FUNCTION_NAME_CD = 0x10;
		final byte FUNCTION_NAME_IPOD = 0x20;
		final byte FUNCTION_NAME_BTAUDIO = 0x07;
		final byte FUNCTION_NAME_APPMODE = 0x08;
		final byte FUNCTION_NAME_LGTV = 0x09;
		// The cast lets 0x80 and above fit the byte switch. For example, 0x81 becomes -127 and
		// still matches the raw byte passed in.
		final byte FUNCTION_NAME_FM = (byte) 0x81;
		final byte FUNCTION_NAME_AM = (byte) 0x82;
		final byte FUNCTION_NAME_OPT = (byte) 0xD0;
		final byte FUNCTION_NAME_OPT1 = (byte) 0xD1;
		final byte FUNCTION_NAME_COAX = (byte) 0xE0;
		final byte FUNCTION_NAME_HDMI = (byte) 0xC0;
		final byte FUNCTION_NAME_HDMI1 = (byte) 0xC1;
		final byte FUNCTION_NAME_HDMI2 = (byte) 0xC2;
		final byte FUNCTION_NAME_ARC = (byte) 0xC3;
		final byte FUNCTION_NAME_AUX_MIC = (byte) 0x51;
		final byte FUNCTION_NAME_ANDROID = (byte) 0xA0;
		final byte FUNCTION_NAME_AIRPLAY = (byte) 0x90;
		final byte FUNCTION_NAME_SOUNDCAPSULE = (byte) 0x0A;
		
		try {

			switch (nMajorType) {
			case FUNCTION_NAME_BTAUDIO:
				strFunctionName = mBtCtrl.getAppContext().getResources()
						.getString(R.string.navigation_bluetooth);
				break;
			case FUNCTION_NAME_IPOD:
				strFunctionName = mBtCtrl.getAppContext().getResources()
						.getString(R.string.navigation_ipod);
				break;
			case FUNCTION_NAME_APPMODE:
				strFunctionName = mBtCtrl.getAppContext().getResources()
						.getString(R.string.navigation_app);
				break;
			case FUNCTION_NAME_LGTV:
				strFunctionName = mBtCtrl.getAppContext().getResources()
						.getString(R.string.navigation_lgtv);
				break;
			case FUNCTION_NAME_SOUNDCAPSULE:
				strFunctionName = mBtCtrl.getAppContext().getResources()
						.getString(R.string.navigation_soundcapsule);
				break;	
			case FUNCTION_NAME_CD:
				strFunctionName = mBtCtrl.getAppContext().getResources()
						.getString(R.string.navigation_cd);
				break;
			// USB, USB2, AUX, AUX2, OPT and OPT1 follow one rule: a numbered label when the listed
			// support mode is set, and the plain label otherwise.
			case FUNCTION_NAME_USB:
				if (mBtCtrl.getConnectedDeviceInfo().getSupportMode(5)) {
					strFunctionName = mBtCtrl.getAppContext().getResources()
							.getString(R.string.navigation_usb1);
				} else {
					strFunctionName = mBtCtrl.getAppContext().getResources()
							.getString(R.string.navigation_usb);
				}
				break;
			case FUNCTION_NAME_USB2:
				if (mBtCtrl.getConnectedDeviceInfo().getSupportMode(4)) {
					strFunctionName = mBtCtrl.getAppContext().getResources()
							.getString(R.string.navigation_usb2);
				} else {
					strFunctionName = mBtCtrl.getAppContext().getResources()
							.getString(R.string.navigation_usb);
				}
				break;
			case FUNCTION_NAME_AUX:	
				if (mBtCtrl.getConnectedDeviceInfo().getSupportMode(17)) {
					strFunctionName = mBtCtrl.getAppContext().getResources()
							.getString(R.string.navigation_aux1);
				} else {
					strFunctionName = mBtCtrl.getAppContext().getResources()
							.getString(R.string.navigation_aux);
				}
				break;
			// Each HDMI case tests the two support modes the other two HDMI cases test. The
			// numbered label is used only when one of them is set; otherwise the plain HDMI label
			// is used.
			case FUNCTION_NAME_HDMI:
				if (mBtCtrl.getConnectedDeviceInfo().getSupportMode(19)
						|| mBtCtrl.getConnectedDeviceInfo().getSupportMode(20)) {
					strFunctionName = mBtCtrl.getAppContext().getResources()
							.getString(R.string.navigation_hdmi1);
				} else {
					strFunctionName = mBtCtrl.getAppContext().getResources()
							.getString(R.string.navigation_hdmi);
				}
				break;
			case FUNCTION_NAME_HDMI1:
				if (mBtCtrl.getConnectedDeviceInfo().getSupportMode(18)
						|| mBtCtrl.getConnectedDeviceInfo().getSupportMode(20)) {
					strFunctionName = mBtCtrl.getAppContext().getResources()
							.getString(R.string.navigation_hdmi2);
				} else {
					strFunctionName = mBtCtrl.getAppContext().getResources()
							.getString(R.string.navigation_hdmi);
				}
				break;
			case FUNCTION_NAME_HDMI2:
				if (mBtCtrl.getConnectedDeviceInfo().getSupportMode(18)
						|| mBtCtrl.getConnectedDeviceInfo().getSupportMode(19)) {
					strFunctionName = mBtCtrl.getAppContext().getResources()
							.getString(R.string.navigation_hdmi3);
				} else {
					strFunctionName = mBtCtrl.getAppContext().getResources()
							.getString(R.string.navigation_hdmi);
				}
				break;
			case FUNCTION_NAME_ARC:
				strFunctionName = mBtCtrl.getAppContext().getResources()
						.getString(R.string.navigation_arc);
				break;
			case FUNCTION_NAME_AUX_MIC:
				strFunctionName = mBtCtrl.getAppContext().getResources()
						.getString(R.string.navigation_aux_mic);
				break;
			case FUNCTION_NAME_AUX2:
				if (mBtCtrl.getConnectedDeviceInfo().getSupportMode(6)) {
					strFunctionName = mBtCtrl.getAppContext().getResources()
							.getString(R.string.navigation_aux2);
				} else {
					strFunctionName = mBtCtrl.getAppContext().getResources()
							.getString(R.string.navigation_aux);
				}
				break;
			case FUNCTION_NAME_PORTABLE:
				strFunctionName = mBtCtrl.getAppContext().getResources()
						.getString(R.string.navigation_portable);
				break;
			case FUNCTION_NAME_OPT:
				if (mBtCtrl.getConnectedDeviceInfo().getSupportMode(22)) {
					strFunctionName = mBtCtrl.getAppContext().getResources()
							.getString(R.string.navigation_opt1);
				} else {
					strFunctionName = mBtCtrl.getAppContext().getResources()
							.getString(R.string.navigation_opt);
				}
				break;
			case FUNCTION_NAME_OPT1:
				if (mBtCtrl.getConnectedDeviceInfo().getSupportMode(21)) {
					strFunctionName = mBtCtrl.getAppContext().getResources()
							.getString(R.string.navigation_opt2);
				} else {
					strFunctionName = mBtCtrl.getAppContext().getResources()
							.getString(R.string.navigation_opt);
				}
				break;
			case FUNCTION_NAME_COAX:
				strFunctionName = mBtCtrl.getAppContext().getResources()
						.getString(R.string.navigation_coax);
				break;
			case FUNCTION_NAME_FM:
				strFunctionName = mBtCtrl.getAppContext().getResources()
						.getString(R.string.navigation_fm);
				break;
			case FUNCTION_NAME_AM:
				strFunctionName = mBtCtrl.getAppContext().getResources()
						.getString(R.string.navigation_am);
				break;
			case FUNCTION_NAME_ANDROID:
				strFunctionName = mBtCtrl.getAppContext().getResources()
						.getString(R.string.navigation_android);
				break;
			case FUNCTION_NAME_AIRPLAY:
				strFunctionName = mBtCtrl.getAppContext().getResources()
						.getString(R.string.navigation_airplay);
				break;	
			default:
				break;
			}
		} catch (NullPointerException e) {
			strFunctionName = null;
			e.printStackTrace();
		}

		return strFunctionName;
	}

	private String getString(int nStringId, String str) {

		String strTranslatedString = null;

		strTranslatedString = mBtCtrl.getAppContext().getString(nStringId,str);

		return strTranslatedString;
	}

	private String getString(int nStringId) {

		String strTranslatedString = null;

		strTranslatedString = mBtCtrl.getAppContext().getString(nStringId);

		return strTranslatedString;
	}

	private void requestFolderList() {
	    // Folder List를 이어서 받는다
	    if (mBtCtrl == null || mBtCtrl.getConnectedDeviceInfo() == null) {
            return;
        }
		
		if (checkFilelistLoadEnable(mBtCtrl.getConnectedDeviceInfo()
				.getCurrentFunctionMajorType()) == false) {
			return;
		}
		
		if (mBtCtrl.getConnectedDeviceInfo().isReceivingFileList()) {
			return;
		}
		
		// The count already saved is sent as the start index, so each request asks only for
		// entries after those already held.
		int start_no = mBtCtrl.getConnectedDeviceInfo().getSavedFolderCount();
		
		// 이어받기를 위해
		if (start_no != 0) {

			// 전체 개수를 모르면 계속 요청한다.
			if (mBtCtrl.getConnectedDeviceInfo().getTotalFolderNum() != -1) {

				// 이미 끝까지 받았다.
				if (start_no >= mBtCtrl.getConnectedDeviceInfo()
						.getTotalFolderNum()) {
					return;
				}
			}
		}

		// The receiving flag is set before the request goes out, so further calls of any list
		// request return at the guard above until it is cleared.
		mBtCtrl.getConnectedDeviceInfo().setReceivingFileList(true);
		final int DATALEN = 3;
		byte[] sData = new byte[DATALEN];
		sData[0] = 0x02;
		// The start index goes out big-endian in two bytes; for example, 300 becomes 0x01, 0x2C.
		// Indexes above 65535 lose their upper bits.
		sData[1] = (byte) (start_no >> 8);
		sData[2] = (byte) (start_no & 0x00ff);
		
		mBtCtrl.SendMessage(
				mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
				(byte) 0x15, DATALEN, sData);

	}

	private void requestFileListInFolder() {
	    // File List를 이어서 받는다
        if (mBtCtrl == null || mBtCtrl.getConnectedDeviceInfo() == null) {
            return;
        }
		
        if (checkFilelistLoadEnable(mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType()) == false) {
            return;
        }
        
        if (mBtCtrl.getConnectedDeviceInfo().isReceivingFileList()) {
			return;
		}
		
		DeviceFolderInfo pFolderInfo = mBtCtrl.getConnectedDeviceInfo().getFolderInfo(mBtCtrl.getConnectedDeviceInfo().getSelectedFolderIndex());
		if(pFolderInfo == null) {
			return;
		}

		// This path stops with ">" against the folder's end index, so a saved count equal to the
		// end index still sends one more request. The folder-list and plain file-list paths stop
		// at ">=" against a total.
		int start_no = pFolderInfo.getSavedFileCount();
		
		// 이어받기를 위해
		if (start_no != 0) {
			// 이미 끝까지 받았다.
			if (start_no > pFolderInfo.getFileEndIndex()) {
				return;
			}
		}

		mBtCtrl.getConnectedDeviceInfo().setReceivingFileList(true);
		final int DATALEN = 5;
		byte[] sData = new byte[DATALEN];
		// The payload is 0x07, then folder index high and low, then start index high and low. For
		// example, folder 2 from entry 256 gives 07 00 02 01 00.
		sData[0] = 0x07;
		sData[1] = (byte) (mBtCtrl.getConnectedDeviceInfo().getSelectedFolderIndex() >> 8);
		sData[2] = (byte) (mBtCtrl.getConnectedDeviceInfo().getSelectedFolderIndex() & 0x00ff);
		sData[3] = (byte) (start_no >> 8);
		sData[4] = (byte) (start_no & 0x00ff);
		mBtCtrl.SendMessage(mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType(),(byte) 0x15, DATALEN, sData);
	}

	private void requestFileList() {
	    // File List를 이어서 받는다
        if (mBtCtrl == null || mBtCtrl.getConnectedDeviceInfo() == null) {
            return;
        }
		
        if (checkFilelistLoadEnable(mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType()) == false) {
            return;
        }
        
        if (mBtCtrl.getConnectedDeviceInfo().isReceivingFileList()) {
            return;
        }
        
        int start_no = mBtCtrl.getConnectedDeviceInfo().getSavedFileCount();
        
        // 이어받기를 위해
        if (start_no != 0) {
            // 이미 끝까지 받았다.
            if (start_no >= mBtCtrl.getConnectedDeviceInfo().getTotalFileNum()) {
                return;
            }
        }

        mBtCtrl.getConnectedDeviceInfo().setReceivingFileList(true);
        final int DATALEN = 3;
        byte[] sData = new byte[DATALEN];
        sData[0] = 0x03;
        sData[1] = (byte) (start_no >> 8);
        sData[2] = (byte) (start_no & 0x00ff);
        mBtCtrl.SendMessage(mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType(),(byte) 0x15, DATALEN, sData);
	}

	private void requestUsb2FolderList() {
		// Folder List를 이어서 받는다
        if (mBtCtrl == null || mBtCtrl.getConnectedDeviceInfo() == null) {
            return;
        }
		
		// This always asks the USB2 major type, using its own saved count and total, whatever
		// function is current.
		final byte nMajorType = (byte) 0x41;
        if (checkFilelistLoadEnable(nMajorType) == false) {
            return;
        }

        if (mBtCtrl.getConnectedDeviceInfo().isReceivingFileList()) {
            return;
        }

        int start_no = mBtCtrl.getConnectedDeviceInfo().getUsb2SavedFolderCount();

        // 이어받기를 위해
        if (start_no != 0) {

            // 이미 끝까지 받았다.
            if (start_no >= mBtCtrl.getConnectedDeviceInfo().getUsb2TotalFolderNum()) {
                return;
            }
        }

        mBtCtrl.getConnectedDeviceInfo().setReceivingFileList(true);
        final int DATALEN = 3;
        byte[] sData = new byte[DATALEN];
        sData[0] = 0x02;
        sData[1] = (byte) (start_no >> 8);
        sData[2] = (byte) (start_no & 0x00ff);
        mBtCtrl.SendMessage(nMajorType, (byte) 0x15, DATALEN, sData);
	}

	private void requestUsb2FileListInFolder() {
        // File List를 이어서 받는다
        if (mBtCtrl == null || mBtCtrl.getConnectedDeviceInfo() == null) {
            return;
        }
        
        if (checkFilelistLoadEnable((byte) 0x41) == false) {
            return;
        }
        
        if (mBtCtrl.getConnectedDeviceInfo().isReceivingFileList()) {
            return;
        }
        
        DeviceFolderInfo pFolderInfo = mBtCtrl.getConnectedDeviceInfo().getUsb2FolderInfo(
                mBtCtrl.getConnectedDeviceInfo().getUsb2SelectedFolderIndex());
        if(pFolderInfo == null) {
            return;
        }
        
        int start_no = pFolderInfo.getSavedFileCount();
        
        // 이어받기를 위해
        if (start_no != 0) {
            // 이미 끝까지 받았다.
            if (start_no > pFolderInfo.getFileEndIndex()) {
                return;
            }
        }

        mBtCtrl.getConnectedDeviceInfo().setReceivingFileList(true);
        final int DATALEN = 5;
        byte[] sData = new byte[DATALEN];
        sData[0] = 0x07;
        sData[1] = (byte) (mBtCtrl.getConnectedDeviceInfo().getUsb2SelectedFolderIndex() >> 8);
        sData[2] = (byte) (mBtCtrl.getConnectedDeviceInfo().getUsb2SelectedFolderIndex() & 0x00ff);
        sData[3] = (byte) (start_no >> 8);
        sData[4] = (byte) (start_no & 0x00ff);
        mBtCtrl.SendMessage((byte) 0x41,(byte) 0x15, DATALEN, sData);
    }
	
	/**
	 * File lists may be requested only while the storage state for the given major type is 2 or 4.
	 * Any other state, or no device info, returns false.
	 */
	private boolean checkFilelistLoadEnable(byte nMajorType) {
        boolean isFilelistLoadEnable = false;
        if (mBtCtrl == null || mBtCtrl.getConnectedDeviceInfo() == null) {
            return false;
        }
        
        if( mBtCtrl.getConnectedDeviceInfo().getStorageState(nMajorType) == 2 ||
                mBtCtrl.getConnectedDeviceInfo().getStorageState(nMajorType) == 4 ) {
            isFilelistLoadEnable = true;
        }
        
        return isFilelistLoadEnable;
    }
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Buffering for Incoming Packet
	///////////////////////////////////////////////////////////////////////////////////////////////

	// Buffering Thread Class
	class WatchBufferThread extends Thread {
		/**
		 * This defaults to false, so run() returns at once unless Running(true) is called before
		 * start(). Running(false) ends the loop after the current 10 ms sleep.
		 */
		boolean flags;

		// Construct
		public WatchBufferThread() {
			// Constructing the thread resets all buffer state and allocates a fresh 65536-byte
			// array, dropping any bytes not yet read.
			SppServer.this.flagBufferAccess = false;
			SppServer.this.ptrWriteBuffer = 0;
			SppServer.this.ptrReadBuffer = 0;
			SppServer.this.writtenBufferCount = 0;
			SppServer.this.remainedBufferCount = 65536;
			SppServer.this.mainBuffer = new byte[65536];
		}

		public void Running(boolean flag) {
			BTLogcat.getInstance().Log(0,"***********************************************************************");
			BTLogcat.getInstance().Log(0,"MainView : WatchBufferThread => Running()");
			BTLogcat.getInstance().Log(0,"***********************************************************************");
			flags = flag;
		}

		public void run() {
			BTLogcat.getInstance().Log(0,"***********************************************************************");
			BTLogcat.getInstance().Log(0,"MainView : WatchBufferThread => run()");
			BTLogcat.getInstance().Log(0,"***********************************************************************");
			
			while (flags) {
				try {
					// Fewer than 6 buffered bytes are never handed to Check_Packet, and nothing is
					// checked while flagBufferAccess is false.
					if (SppServer.this.writtenBufferCount >= 6 && SppServer.this.flagBufferAccess) {
						Check_Packet();
					}
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
