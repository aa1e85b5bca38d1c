/*
 * For each firmware entry of the connected device, this thread sends a Base64-encoded XML request
 * by HTTP POST to the version-check URL. It decodes the Base64 reply, reads CDN_URL, RESULT_CD,
 * IMAGE_NAME, IMAGE_VER and IMAGE_SIZE with a pull parser, and marks the entry as needing an
 * update or not. When a CDN URL comes back, it adds a matching FirmwareInfo to the device's CDN
 * list. Any request or parse failure sets check state 3 and ends the loop. Afterwards the state
 * becomes 2 unless it is 3, in which case the CDN list is cleared, and message 67 is sent to the
 * service handler.
 */
package com.lge.media.lgbluetoothremote2015.settings.update;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.Base64;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.Define;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CdnVersionCheckThread extends Thread {
	
	/**
	 * Set true on construction and checked before each entry, so a setRunning(false) call from
	 * another thread stops the loop at the next entry; volatile makes that write visible to this
	 * thread.
	 */
	volatile boolean mRunning = false;
	/**
	 * Entry count read once at construction; it stays 0 when there is no service or device info,
	 * and then run sends no requests.
	 */
	int deviceFirmwareInfoListSize = 0;
	/**
	 * Service reference taken once, when the thread object is created; every later check in run
	 * uses this same reference.
	 */
	BTControllerService btControllerService = MediaActivity.getBtControllerService();
	
	public CdnVersionCheckThread(Context context) {
		mRunning = true;
		if( btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) 
			deviceFirmwareInfoListSize = btControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfoListSize();
	}
	
	/**
	 * Only takes effect between entries; a request already in progress still completes and is
	 * recorded.
	 */
	public void setRunning( boolean bRunning ) {
		mRunning = bRunning;
	}
	
	public void run() {
		for( int i=0; i< deviceFirmwareInfoListSize; i++ ) {
			if( mRunning ) {  		
				String cdnURL = null; 
				String imageVer = null;
				String imageSize = null;
				String imageName = null;
				String resultCd = null;
				
				// A missing service, device info or entry i ends the whole check rather than
				// skipping the entry, and it does so without setting state 3.
				if( btControllerService == null 
						|| ( btControllerService != null && btControllerService.getConnectedDeviceInfo() == null )
			    	   	|| ( btControllerService != null && btControllerService.getConnectedDeviceInfo() != null && btControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfo( i ) == null) )
					break;
				
				HttpURLConnection httpURLConnection = null;
				String receivedData;
				try {
					URL url = new URL(Define.versionCheckURL);
					httpURLConnection = (HttpURLConnection) url.openConnection();
					// POST with a form content type and a 30 second read timeout; below API 16 the
					// request also asks for an uncompressed (identity) response.
					httpURLConnection.setDefaultUseCaches(false);
					httpURLConnection.setDoInput(true);
					httpURLConnection.setDoOutput(true);
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
					httpURLConnection.setReadTimeout(30000);
					if(android.os.Build.VERSION.SDK_INT < 16) {
						httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
					}
					
					StringBuffer stringbuffer = new StringBuffer();
					// Request body: the entry's product ID, model name, FW type, current image
					// version, device ID and country code, with IMAGE_REV fixed to "A", empty
					// kernel and rootfs versions, and IGNORE_DISABLE as Y or N from the device
					// flag.
					stringbuffer.append("<REQUEST>")
				 			.append("<PRODUCT_ID>")
				 		    .append(btControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfo(i).mProductID)
				 		    .append("</PRODUCT_ID>")
				 		    .append("<MODEL_NM>")
				 		    .append(btControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfo(i).mModelName)
				 		    .append("</MODEL_NM>")
				 		    .append("<FW_TYPE>")
				 		    .append(btControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfo(i).mFWType)
				 		    .append("</FW_TYPE>")
				 		    .append("<IMAGE_VER>")
				 		    .append(btControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfo(i).mImageVersion)
				 		    .append("</IMAGE_VER>")
				 	  		.append("<IMAGE_REV>")
				 	  		.append("A")
				 	  		.append("</IMAGE_REV>")
				 	  		.append("<KERNEL_VER>")
				 	  		.append("")
				 	  		.append("</KERNEL_VER>")
				 	  		.append("<ROOTFS_VER>")
				 	  		.append("")
				 	  		.append("</ROOTFS_VER>")
				 	   		.append("<DEVICE_ID>")
				 	   		.append(btControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfo(i).mDeviceID)
				 	   		.append("</DEVICE_ID>")
				            .append("<IGNORE_DISABLE>")
				            .append( (btControllerService.getConnectedDeviceInfo().isIgnoreDisable()) ? "Y" : "N" )
				            .append("</IGNORE_DISABLE>")
				 		    .append("<COUNTRY_CODE>")
				 		    .append(btControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfo(i).mContryCode)
				 		    .append("</COUNTRY_CODE>")
				 		    .append("</REQUEST>");
				
					BTLogcat.getInstance().Log(0, "REQUEST_----------------------");
					BTLogcat.getInstance().Log(0, "stringbuffer : "+stringbuffer.toString());
				
					OutputStreamWriter out = new OutputStreamWriter( httpURLConnection.getOutputStream() );
					PrintWriter writer = new PrintWriter( out );
					// The server receives the Base64 text of the XML bytes, not the raw XML.
					writer.write( Base64.encodeToString( stringbuffer.toString().getBytes(), Base64.DEFAULT ) );
					writer.flush();
			
					InputStreamReader isr = new InputStreamReader( httpURLConnection.getInputStream() );
					BufferedReader reader = new BufferedReader( isr );
					StringBuilder builder = new StringBuilder();
					String line;
					// Lines are joined back with "\n"; the Base64 decoder skips line breaks, so
					// the wrapped reply decodes as one block.
					while( (line = reader.readLine()) != null ) {
						builder.append( line + "\n" );
					}
					String resultStr = builder.toString();

					receivedData = new String (Base64.decode( resultStr, Base64.DEFAULT ), "UTF-8" );
					
					out.close();
					isr.close();
				} catch( Exception e ) {
					// Any failure while connecting, writing, reading or decoding marks the check
					// as failed with state 3, closes the connection and stops checking further
					// entries.
					e.printStackTrace();
					
					if( btControllerService != null && btControllerService.getConnectedDeviceInfo() != null ){
						btControllerService.getConnectedDeviceInfo().setCdnVersionCheckState(3);
					}
					if( httpURLConnection != null ) {
						httpURLConnection.disconnect();
					}
					break;
				}
			
				if( receivedData != null ) {
					BTLogcat.getInstance().Log(0, "RESPONSE_----------------------");
					BTLogcat.getInstance().Log(0, "receivedData : "+receivedData);
					try {
						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
						XmlPullParser parser = factory.newPullParser();
						InputStream inputStream = new ByteArrayInputStream(receivedData.getBytes("UTF-8"));
				        parser.setInput(inputStream, null);
				        int parserEvent = parser.getEventType();
				        String tag = null;
				        // tag holds the name of the most recent start tag, and each TEXT event is
				        // stored under that name when it is one of the five known fields.
				        while( parserEvent != XmlPullParser.END_DOCUMENT ) {
				            switch( parserEvent ) {
				                case XmlPullParser.START_TAG:   // 태그 시작일때.
				                	tag = parser.getName();
				                	break;
								case XmlPullParser.TEXT:    // 태그 내용일때.
									if( tag != null ) {
				                		if( tag.equals("CDN_URL") ) {
				                			cdnURL = parser.getText();
				                		} else if( tag.equals("RESULT_CD") ) {
				                			resultCd = parser.getText();
				                		} else if( tag.equals("IMAGE_NAME") ) {
				                			imageName = parser.getText();
				                		} else if( tag.equals("IMAGE_VER") ) {
				                			imageVer = parser.getText();
				                		} else if( tag.equals("IMAGE_SIZE") ) {
				                			imageSize = parser.getText();
				                		}
				                	}
				                	break;
				            }
				            parserEvent = parser.next();
				        }
				        
				        // With the ignore-disable flag set, the returned version is cut to 7
				        // characters for chip type 1 and to 8 for chip type 0, e.g. "ABCDEFGHIJ"
				        // becomes "ABCDEFG" for type 1; other chip types keep the full string.
				        if( imageVer != null && btControllerService != null && btControllerService.getConnectedDeviceInfo() != null && btControllerService.getConnectedDeviceInfo().isIgnoreDisable() ) {
				        	if( btControllerService.getConnectedDeviceInfo().getFirmwareChipType() == 1 )
				        		imageVer = imageVer.substring(0,7);
				        	else if( btControllerService.getConnectedDeviceInfo().getFirmwareChipType() == 0 )
				        		imageVer = imageVer.substring( 0,8 );
				        }
				       
				        
				        // Only result code "900" together with a CDN URL marks entry i for update.
				        // It adds a FirmwareInfo built from entry i plus the returned URL,
				        // version, size and name, and raises the update count; any other outcome
				        // clears mIsNeedUpdate.
				        if( resultCd.equals("900") ) {
							if( cdnURL == null )	// latest firmware version
								btControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfo( i ).mIsNeedUpdate = false;
							else {
								btControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfo( i ).mIsNeedUpdate = true;
								if( btControllerService != null && btControllerService.getConnectedDeviceInfo() != null ) {
									btControllerService.getConnectedDeviceInfo().addCdnFirmwareInfo( new FirmwareInfo( btControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfo( i ), 
														   															   cdnURL, imageVer, imageSize, imageName));
									btControllerService.getConnectedDeviceInfo().increaseUpdateFirmwareInfoCnt();
								}
							}
						} else {
							btControllerService.getConnectedDeviceInfo().getDeviceFirmwareInfo( i ).mIsNeedUpdate = false;
						}					        
				    } catch( Exception e ) {
				    	// A parse failure is handled like a request failure: state 3, disconnect,
				    	// and the loop ends.
				    	e.printStackTrace();
				    	if( btControllerService != null && btControllerService.getConnectedDeviceInfo() != null ){
							btControllerService.getConnectedDeviceInfo().setCdnVersionCheckState(3);
						}
				    	if( httpURLConnection != null ) {
							httpURLConnection.disconnect();
						}
				    	break;
				    }
				} else {
					if( btControllerService != null && btControllerService.getConnectedDeviceInfo() != null ){
						btControllerService.getConnectedDeviceInfo().setCdnVersionCheckState(3);
					}
					if( httpURLConnection != null ) {
						httpURLConnection.disconnect();
					}
					break;
				}
				// After a completed entry the connection is closed, and the thread pauses 100 ms
				// before the next request.
				if( httpURLConnection != null )
					httpURLConnection.disconnect();
				try {
					Thread.sleep( 100 );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		
		// Entries recorded earlier in a failed run are dropped by clearing the CDN list, so a
		// partial result never stays behind with state 3. Message 67 is sent whether the run
		// succeeded or failed, but only while service and device info exist.
		if( btControllerService != null && btControllerService.getConnectedDeviceInfo() != null ) {
			if(btControllerService.getConnectedDeviceInfo().getCdnVersionCheckState() != 3)
				btControllerService.getConnectedDeviceInfo().setCdnVersionCheckState(2);
			else
				btControllerService.getConnectedDeviceInfo().clearCdnFirmwareInfo();
			
		
			Message msg = btControllerService.getHandler().obtainMessage( 67 );
			btControllerService.getHandler().sendMessage( msg );
		}
	}
}
