/*
 * Pulls a Bluetooth MAC address out of the NDEF messages carried by an NFC intent and returns it
 * as an uppercase, colon-separated string. readNFC walks every record of every message and tries
 * two layouts: a TNF 2 record read as raw address bytes, and a TNF 1 record read as text with
 * colons at fixed offsets. The first record that yields a 17-character address wins, and null
 * comes back when none does.
 */
package com.lge.media.lgbluetoothremote2015.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Parcelable;

import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;

public class NFCManager {
	private static NFCManager mInstance = null;
	
	/**
	 *  INSTANTIATION
	 * 
	 * @return manager instance
	 */
	public static NFCManager getInstance() {
		// Created lazily on the first call without locking, and every later call returns that same
		// instance.
		if(mInstance == null) {
			mInstance = new NFCManager();
		}
		return mInstance;
	}
	
	/**
	 *  READ NFC Data
	 * 
	 * @param _intent
	 * @return mac address
	 */
	public String readNFC(Intent _intent){
		BTLogcat.getInstance().Log(0, "*************************************************");
		BTLogcat.getInstance().Log(0, "NFCManager : readNFC()");
		BTLogcat.getInstance().Log(0, "*************************************************");
		String macaddress= null;
		Parcelable[] msgs = _intent.getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES");
		BTLogcat.getInstance().Log(1, "msgs : " + msgs);
		
		if(msgs != null){
			BTLogcat.getInstance().Log(1, "msgs.length : " + msgs.length);
			
			NdefMessage[] nmsgs = new NdefMessage[msgs.length];
			BTLogcat.getInstance().Log(1, "msgs : " + nmsgs);
			
			for (int i = 0 ; i < msgs.length ; i++) {
				nmsgs[i] = (NdefMessage)msgs[i];
				BTLogcat.getInstance().Log(1, "nmsgs[" + i + "] : " + nmsgs[i]);
				
				for(NdefRecord record : nmsgs[i].getRecords()){
					byte[] payload = record.getPayload();
					BTLogcat.getInstance().Log(1, "payload : " + payload);
					BTLogcat.getInstance().Log(1, "TNF : " + record.getTnf());
					
					// TNF 2 is the MIME-media record type. The loop reads the address bytes in
					// reverse, so k=0 takes payload[7] and k=5 takes payload[2]. Each byte is
					// masked to 0–255 and padded to two hex digits, so 0x0A at payload[7] starts
					// the string with "0A:". The length check of at least 8 keeps index 7 in
					// range.
					if(record.getTnf() == 2 && payload.length >= 8){
						String mac = "";
						for(int k = 0 ; k < 6 ; k++){
							if(k == 5){
								if(Integer.toHexString(payload[7 - k] & 255).length() == 1){
									mac = mac + "0" + Integer.toHexString(payload[7 - k] & 255).toUpperCase();
								}else{
									mac = mac + Integer.toHexString(payload[7 - k] & 255).toUpperCase();
								}
							}else{
								if(Integer.toHexString(payload[7 - k] & 255).length() == 1){
									mac = mac + "0" + Integer.toHexString(payload[7 - k] & 255).toUpperCase() + ":";
								}else{
									mac = mac + Integer.toHexString(payload[7 - k] & 255).toUpperCase() + ":";
								}
							}
						}
						BTLogcat.getInstance().Log(1, "oob type, mac address : " + mac);
						// Six two-digit groups plus five colons always make 17 characters, so any
						// TNF 2 record that reaches this point returns.
						if(mac.length() == 17){
							return mac;
						}
					}else if(record.getTnf() == 1){
						String mac = "";
						int playload_len = payload.length;
						if(playload_len >= 20){
							// Byte 58 is ':', so colons at offsets 5, 8, 11, 14 and 17 mean an
							// "XX:XX:XX:XX:XX:XX" text starts at offset 3. That text is copied
							// after the three leading bytes are skipped.
							if((payload[5] == 58) && (payload[8] == 58) && (payload[11] == 58) && (payload[14] == 58) && (payload[17] == 58)){
								mac = new String(payload, 3, 17);
								BTLogcat.getInstance().Log(1, "mac address : " + mac);
							}
							if(mac.length() == 17){
								return mac;
							}
						}
					}
				}
			}			
		}
		// Still null when the intent has no NDEF extra or no record matches either layout.
		return macaddress;
	}
}
