package com.lge.media.lgbluetoothremote2015.debug;

/**
 * Logging helper; logging is disabled in this build, so every method is a no-op.
 */
public class BTLogcat {
	//	inFO this for normal operation's logs
	//	ERROR this for something happen that can't be allowed but can operate
	//	DEBUG this for not yet defined status code log

	public static final String TAG = "btremote5";
	public static final String BTHANDLER_TAG = "btremote5_bthandler";
	public static final String GNHANDLER_TAG = "btremote5_gnhandler";
	public static final String BLE_TAG = "btremote5_ble";
	public static final String  OPP_TAG = "btremote5_opp";
	public static final String PLAYSTATUS_TAG = "btremote5_playstatus";

	/**
	 * A false constant, so any check on it is settled at compile time.
	 */
	public static final boolean D = false;
	public static final boolean WATCHDOG_DEBUG=false;
	public static final boolean BLE_DEBUG =false;

	public static BTLogcat mInstance = null;
	/**
	 * Priority levels for the Log methods. The methods do nothing, so the value has no effect.
	 */
	public static final int INFO = 0;
	public static final int ERROR = 1;
	public static final int DEBUG = 2;
	public static final int VERBOSE = 3;


	/**
	 * Returns mInstance when it is set; otherwise it returns a new instance without storing it.
	 */
	public static BTLogcat getInstance(){
		if (mInstance==null) {
			return new BTLogcat();
		} else {
			return mInstance;
		}
	}

	/**
	 * Empty body, so any arguments, including null, are accepted and ignored.
	 */
	public void Log(int priority, String aText, Throwable tr){
	}

	public void Log(int priority, String aText){
	}

	public void Log(String tag, int priority, String aText){
	}

	public void BtHandlerLog(int priority, String aText){
	}

	public void GnHandlerLog(int priority, String aText){
	}

	public void BleLog(int priority, String aText){
	}

	public void OppLog(int priority, String aText){
	}

	public void PlayStatusLog(int priority, String aText){
	}
}
