/*
 * Receives raw bytes from a Bluetooth serial link into a 64 KiB ring buffer, cuts them into frames
 * that start with "AT" and end in a one-byte checksum, and turns each verified frame into updates
 * on the connected-device record held by BTControllerService. writeBufferRequest fills the ring, a
 * WatchBufferThread polls it every 10 ms and calls Check_Packet, and Check_Packet hands one frame
 * per call to inputMessageProcess. That method works in three phases: a handler chosen by the
 * category byte, then commands recognised by the command byte alone, then a stepwise startup
 * handshake whose pending request a Timer resends until it is answered. Results reach the UI as
 * numbered Handler messages. init() resets the ring, so bytes written before it are dropped, and
 * stop() ends both the polling and the handshake.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.spp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaApplication;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.device.FileSendStatusInfo;
import com.lge.media.lgbluetoothremote2015.device.filelist.DeviceFileInfo;
import com.lge.media.lgbluetoothremote2015.device.folderlist.DeviceFolderInfo;
import com.lge.media.lgbluetoothremote2015.device.radio.PresetInfo;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.settings.alarmnsleep.AlarmInfo;
import com.lge.media.lgbluetoothremote2015.settings.update.FirmwareInfo;
import com.lge.media.lgbluetoothremote2015.settings.update.UpdateStatusInfo;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SppServer
{
	/**
	 * Static, so the handshake flag is shared by every SppServer instance. It is set from outside
	 * through setInitProcess and cleared when the handshake finishes, when it gives up after its
	 * retries, or when stop() runs. While it is true, inputMessageProcess runs its third phase,
	 * which advances initProcessStep.
	 */
	private static boolean isInitProcess = false;
	/**
	 * Handshake position. 0 waits for the current function, 1 for a status reply, 2 for supported
	 * modes, 3 for supported features, 4 for extended features or firmware status, 5 for firmware
	 * status or image info, and 6 for image info. Each accepted reply sends the next request and
	 * then increments this value.
	 */
	private static int initProcessStep = 0;
	/**
	 * The one Timer that resends the current handshake request. Each sendMessageForInitProcess
	 * call cancels the previous timer before making a new one. Finishing the handshake or calling
	 * stop() cancels it and sets it to null.
	 */
	private Timer initProcessResponseTimer;
	/**
	 * Polling thread. init() creates a new one each time, and stop() only clears its loop flag and
	 * drops the reference.
	 */
	private WatchBufferThread watchBufferThread;
	/** Buffer */
	private boolean flagBufferAccess = false;

	/**
	 * Slot where the next received byte goes; it wraps from 65535 back to 0.
	 */
	private int ptrWriteBuffer = 0;
	/**
	 * Next unread slot, where Check_Packet looks for the "AT" header. It moves forward by one for
	 * a skipped byte or by a whole frame for a consumed one.
	 */
	private int ptrReadBuffer = 0;
	/**
	 * Bytes written but not yet consumed, capped at 65536 because the ring holds no more. The
	 * polling thread waits until this reaches 6, the size of a frame with no data bytes.
	 */
	private int writtenBufferCount = 0;
	/**
	 * Free slots. It moves opposite to writtenBufferCount: writes subtract from it, consumed bytes
	 * and frames add back, and it is floored at 0 when a burst outruns the reader.
	 */
	private int remainedBufferCount = 65536;

	/**
	 * Ring storage. Each new WatchBufferThread replaces it with a fresh zeroed array, so a restart
	 * never sees bytes left from the previous connection.
	 */
	private byte[] mainBuffer = new byte[65536];

	/**
	 * Set when a folder entry arrived out of order and a cancel (command 21, sub-command 15) was
	 * sent. When the cancel acknowledgement arrives, the folder list is requested again, starting
	 * from the count already saved.
	 */
	private boolean isNeedResendFolder = false;
	/**
	 * Like isNeedResendFolder, but the acknowledgement restarts the file list of the selected
	 * folder.
	 */
	private boolean isNeedResendFileInFolder = false;
	/**
	 * Like isNeedResendFolder, but the acknowledgement restarts the flat file list. Only the
	 * default, non-USB2 branch sets or consumes it.
	 */
	private boolean isNeedResendFileInfoAll = false;
	/**
	 * While true, frequency reports during radio auto-tuning are stored but not posted. A one-shot
	 * timer clears it after 200 ms when the app is visible, or after 1000 ms otherwise, and posts
	 * one refresh so the last stored value is shown.
	 */
	private boolean isBlockFrequencyUpdate = false;
	/**
	 * Source of the connected-device record, the send methods and the app context; almost every
	 * handler below reads or writes through it.
	 */
	private final BTControllerService mBtCtrl;
	/**
	 * inputMessageProcess, the handshake timers and the auto-tuning release timer post their
	 * results here as numbered Messages.
	 */
	private final Handler pHandler;

	public SppServer(Handler handler, BTControllerService btController)
	{
		// Only stores the collaborators. Nothing is polled until init() runs.
		mBtCtrl = btController;
		this.pHandler = handler;
	}

	/**
	 * BT 서버 시작
	 */
	public void init()
	{
		// Stopping first ends any previous polling thread and handshake, so calling init twice
		// does not leave two threads draining the same ring.
		stop();
		// 데이터 버퍼 확인용 스레드 생성 및 실행
		watchBufferThread = new WatchBufferThread();
		// The flag must be set before start(), because run() leaves its loop at once while the
		// flag is false.
		watchBufferThread.Running(true);
		watchBufferThread.start();
	}

	/**
	 * BT 서버 종료
	 */
	public void stop()
	{
		// 데이터 버퍼 확인용 스레드 종료
		if (watchBufferThread != null)
		{
			// This only clears the loop flag. The thread is not joined; it finishes its current
			// poll and exits after at most one more 10 ms sleep.
			watchBufferThread.Running(false);
			watchBufferThread = null;
		}

		if (initProcessResponseTimer != null) {
			// Cancelling here stops a pending handshake retry from firing after stop, including
			// its give-up path that would otherwise reset the Bluetooth profiles.
			initProcessResponseTimer.cancel();
			initProcessResponseTimer = null;
		}

		// Static state, so this also resets the handshake seen by any other instance.
		isInitProcess = false;
		initProcessStep = 0;
	}

	/**
	 * 수신한 데이터를 버퍼에 쓰기 위해 호출하는 메소드.
	 */
	public synchronized void writeBufferRequest(int size_of_RcvData, byte[] RcvData)
	{
		BTLogcat.getInstance().Log(0,
				"***********************************************************************");
		BTLogcat.getInstance().Log(0, "MainView : writeBufferRequest()");
		BTLogcat.getInstance().Log(1,
				"MainView : writeBufferRequest() => size_of_RcvData : " + size_of_RcvData);

		// The flag is cleared while writing and set again at the end; the polling thread calls
		// Check_Packet only while it is true and at least six bytes are stored. The method holds
		// this object's lock, so it never runs at the same time as Check_Packet.
		flagBufferAccess = false;

		/** 스트림 버퍼에 데이터 쓰기 */
		for (int i = 0; i < size_of_RcvData; i++)
		{
			// Circular write. Example: with ptrWriteBuffer at 65534, four bytes land in 65534,
			// 65535, 0 and 1, and the pointer ends at 2. When more arrives than there is free
			// space, unread bytes are overwritten rather than rejected.
			mainBuffer[ptrWriteBuffer++] = RcvData[i];
			if (ptrWriteBuffer == 65536)
			{
				ptrWriteBuffer = 0;
			}
		}
		// Counts can overshoot when a write exceeds the free space, so they are clamped right
		// after: the written count to 65536 here, the free count to 0 below.
		writtenBufferCount = writtenBufferCount + size_of_RcvData;
		BTLogcat.getInstance().Log(1,
				"MainView : writeBufferRequest() => writtenBufferCount : " + writtenBufferCount);

		if (writtenBufferCount > 65536)
		{
			writtenBufferCount = 65536;
		}
		// Example: 65536 free and 10 bytes written leaves 65526 free and a written count of 10.
		remainedBufferCount = remainedBufferCount - size_of_RcvData;

		BTLogcat.getInstance().Log(1,
				"MainView : writeBufferRequest() => remainedBufferCount : " + remainedBufferCount);

		if (remainedBufferCount < 0)
		{
			remainedBufferCount = 0;
		}

		flagBufferAccess = true;
		BTLogcat.getInstance().Log(0,
				"***********************************************************************");
	}

	/**
	 * 버퍼에서 "AT"로 시작하는 패킷을 찾아 체크섬을 확인한 뒤 처리한다.
	 * 한 번 호출에 최대 한 개의 패킷만 처리한다.
	 */
	public synchronized void Check_Packet()
	{

		BTLogcat.getInstance().Log(
				0,
				"************************************START Check_Packet******************************************");
		BTLogcat.getInstance().Log(0, "MainView : WatchBufferThread => Check_Packet()");
		BTLogcat.getInstance()
				.Log(1,
						"MainView : WatchBufferThread => Check_Packet() => writtenBufferCount : "
								+ writtenBufferCount);
		// Scans for the header from ptrReadBuffer. The bound writtenBufferCount - 5 is re-read on
		// every pass, and each skipped byte both raises loop_count and lowers writtenBufferCount.
		// A long run of stray bytes is therefore consumed over several calls, and the polling
		// thread calls again after 10 ms.
		for (int loop_count = 0; loop_count < writtenBufferCount - 5; loop_count++)
		{
			BTLogcat.getInstance().Log(0,
					"******************Loop Start******************* => " + (writtenBufferCount - 5));
			// Both header bytes are read with % 65536, so a header that straddles the end of the
			// ring is still found.
			if (mainBuffer[ptrReadBuffer] == (byte) 0x41 && mainBuffer[(ptrReadBuffer + 1) % 65536] == (byte) 0x54)
			{

				// 회신 받을 패킷 길이 계산
				int packet_data_length = mainBuffer[(ptrReadBuffer + 4) % 65536];
				// Offset 4 is the data length. Java bytes are signed, so a length of 0x80 or more
				// comes out negative and is masked back into 128..255. Example: 0x90 reads as -112
				// and becomes 144.
				if ((packet_data_length & 0x80) > 0)
				{
					packet_data_length = packet_data_length & 0xFF;
				}
				// Frame layout is 'A', 'T', category, command, length, data and checksum: six
				// bytes beyond the data. Example: a length of 1 gives a 7-byte frame.
				int packet_total_length = packet_data_length + 6;

				// 회신 받을 패킷 길이만큼 버퍼에 쌓여 있을 경우
				if (packet_total_length <= writtenBufferCount)
				{
					// The checksum covers the length byte and the data bytes, length + 1 bytes in
					// all. They are summed in a wrapping byte and the sum is negated in two's
					// complement. Example: length 1 and data 0x05 sum to 6, so the expected
					// checksum is 0xFA.
					byte temp_cs = 0x00;
					for (int i = 0; i < packet_data_length + 1; i++)
					{
						temp_cs = (byte) (temp_cs + mainBuffer[(ptrReadBuffer + 4 + i) % 65536]);
					}
					byte CheckSum = (byte) (~temp_cs + 1);
					// The frame's last byte carries the sender's checksum.
					byte Received_CheckSum = mainBuffer[(ptrReadBuffer + packet_total_length - 1) % 65536];

					// On a mismatch the frame is still skipped as a whole below. A corrupt frame
					// is therefore dropped, and scanning resumes after it instead of one byte
					// further on.
					if (CheckSum == Received_CheckSum)
					{
						// The copy leaves out the checksum. inputMessageProcess therefore sees
						// msgData.length equal to data length + 5, with the length at index 4 and
						// the data from index 5.
						byte[] packet_buffer = new byte[packet_total_length - 1];
						for (int i = 0; i < packet_total_length - 1; i++)
						{
							packet_buffer[i] = mainBuffer[(ptrReadBuffer + i) % 65536];
						}

						BTLogcat.getInstance().Log(
								0,
								"**************************************Received Data***************************************");
						// 회신 받은 패킷을 처리
						StringBuilder receiveDataStrBuilder = new StringBuilder();

						// Hex dump of the frame, used for logging only.
						for (int i = 0; i < packet_total_length - 1; i++)
						{
							receiveDataStrBuilder.append(Integer.toHexString(packet_buffer[i] & 0xff)).append(" ");
						}
						BTLogcat.getInstance().Log(
								1,
								"MainView : WatchBufferThread => Check_Packet() => packet_buffer : "+ receiveDataStrBuilder.toString() );
						BTLogcat.getInstance().Log(
								0,
								"******************************************************************************************");

						// Runs while this object's lock is held, because Check_Packet is
						// synchronized. A writeBufferRequest call arriving meanwhile waits until
						// the frame is processed.
						inputMessageProcess(packet_total_length - 1, packet_buffer);
					}

					// The frame is consumed whether or not its checksum matched, and the read
					// index is brought back into range with % 65536.
					ptrReadBuffer = ptrReadBuffer + packet_total_length;
					if (ptrReadBuffer >= 65535)
					{
						ptrReadBuffer = ptrReadBuffer % 65536;
					}
					writtenBufferCount = writtenBufferCount - packet_total_length;
					remainedBufferCount = remainedBufferCount + packet_total_length;
					flagBufferAccess = true;
					// At most one frame per call; the next poll picks up the following frame.
					return;
				}
				else
				{
					// A header was found but the frame is not yet complete. Everything stays in
					// place, and the next poll retries once more bytes have arrived.
					flagBufferAccess = true;
					return;
				}

			}
			else
			{
				// Not a header: one byte is dropped, returned to the free count, and the read
				// index advances with wrap-around.
				writtenBufferCount = writtenBufferCount - 1;
				remainedBufferCount = remainedBufferCount + 1;
				ptrReadBuffer = ptrReadBuffer + 1;
				if (ptrReadBuffer >= 65536)
				{
					ptrReadBuffer = 0;
				}
			}
			BTLogcat.getInstance().Log(0,
					"******************Loop End*******************");
		}
		BTLogcat.getInstance().Log(
				0,
				"**********************************END OF Check_Packet*************************************");
	}

	/**
	 * Parses a message received from the device, updates the connected device state
	 * and drives the initialization handshake.
	 */
	public void inputMessageProcess (int msgSize, byte[] msgData) {
		BTLogcat.getInstance().Log(0, "***********************************************************************");
		BTLogcat.getInstance().Log(0,"MainView : InputMessage_Process() ");
		BTLogcat.getInstance().Log(0, "***********************************************************************");

		Message msg;
		int i;

		// Nothing is parsed without a controller and a connected-device record, since nearly every
		// branch below writes into that record.
		if (mBtCtrl == null || mBtCtrl.getConnectedDeviceInfo() == null) {
			return;
		}

		// Fewer than five bytes cannot hold the header, category, command and length. Most
		// commands below then check the length byte at index 4 or msgData.length before reading
		// further.
		if (msgData.length < 5) {
			return;
		}

		/* Process by message category */
		switch (msgData[2]) {
		// First phase: the category byte at index 2 picks the handler family. The three tuner
		// categories share one command table, and inside it the current function decides whether
		// frequencies are formatted as FM, AM or DAB.
		case -127: // Tuner FM
		case -126: // Tuner AM
		case -125: // Tuner DAB
			switch (msgData[3]) {
			case 3: // Status
				// Status reply, at least 22 bytes. Bit 0 of byte 6 is mute, byte 7 the maximum
				// volume and byte 8 the volume; the status replies of the other categories read
				// these three fields the same way.
				if (msgData.length >= 22) {
					if ((msgData[6] & (byte)0x01) == (byte)0x01) {
						mBtCtrl.getConnectedDeviceInfo().setVolumeMute(true);
					} else {
						mBtCtrl.getConnectedDeviceInfo().setVolumeMute(false);
					}
					mBtCtrl.getConnectedDeviceInfo().setMaxVolume(msgData[7]);
					mBtCtrl.getConnectedDeviceInfo().setVolume(msgData[8]);
					msg = pHandler.obtainMessage(56);
					pHandler.sendMessage(msg);

					// The frequency digits are ASCII characters in the frame. The frame is turned
					// into a String with the platform charset and sliced at the same offsets as
					// the bytes.
					String buffer = new String(msgData, 0, msgSize);
					String tunerFrequency;
					// FM: three integer digits at 16..18, then one decimal digit for a 100 step or
					// two for a 50 step, from 19. A leading '0' (0x30) is dropped. Example:
					// "08750" gives "87.5 MHz" with a 100 step and "87.50 MHz" with a 50 step.
					if (mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType() == -127) {
						if (msgData[16] == 0x30) {
							tunerFrequency = buffer.substring(17, 19) + ".";
						} else {
							tunerFrequency = buffer.substring(16, 19) + ".";
						}
						if (mBtCtrl.getConnectedDeviceInfo().getFmFrequencyStepInterval() == 100) {
							tunerFrequency += buffer.substring(19, 20);
						} else {
							tunerFrequency += buffer.substring(19, 21);
						}
						tunerFrequency += " MHz";
					} else {
						// AM: four digits at 18..21, with a leading '0' dropped. Example: "0531"
						// gives "531 KHz".
						if (msgData[18] == 0x30) {
							tunerFrequency = "" + buffer.substring(19, 22);
						} else {
							tunerFrequency = "" + buffer.substring(18, 22);
						}
						tunerFrequency += " KHz";
					}
					if (!tunerFrequency.isEmpty()) {
						mBtCtrl.getConnectedDeviceInfo().setTunerFrequency(tunerFrequency);
					}
					msg = pHandler.obtainMessage(61);
					pHandler.sendMessage(msg);
				}
				break;
			case 49:
			case 51:
			case 52:
				// Frequency reply with eight data bytes. A zero in byte 5 means no preset, stored
				// as -1; otherwise byte 6 is the preset number, read unsigned.
				if (msgData[4] == 8 && msgData.length == 13) {
					String tunerFrequency = "";
					String buffer = new String(msgData, 0, msgSize);
					if (msgData[5] == (byte)0x00) {
						mBtCtrl.getConnectedDeviceInfo()
								.setTunerPreset(-1);
					} else {
						mBtCtrl.getConnectedDeviceInfo()
								.setTunerPreset(msgData[6]&0x000000FF);
					}
					// Same digit rules as the status reply, but the digits start at offset 7. For
					// DAB the six digits 7..12 are stored directly as "ddd.ddd" and tunerFrequency
					// stays empty, so the check below does not overwrite the stored value.
					switch (mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
						case -127:
							if (msgData[7] == 0x30) {
								tunerFrequency = buffer.substring(8, 10) + ".";
							} else {
								tunerFrequency = buffer.substring(7, 10) + ".";
							}
							if (mBtCtrl.getConnectedDeviceInfo().getFmFrequencyStepInterval()
									== 100) {
								tunerFrequency += buffer.substring(10, 11);
							} else {
								tunerFrequency += buffer.substring(10, 12);
							}
							tunerFrequency += " MHz";
							break;
						case -126:
							if (msgData[9] == 0x30) {
								tunerFrequency = "" + buffer.substring(10, 13);
							} else {
								tunerFrequency = "" + buffer.substring(9, 13);
							}
							tunerFrequency += " KHz";
							break;
						case -125:
							mBtCtrl.getConnectedDeviceInfo()
									.setTunerFrequency(buffer.substring(7, 10) + "." + buffer.substring(10, 13));
							break;
						default:
							break;
					}
					if (!tunerFrequency.isEmpty()) {
						mBtCtrl.getConnectedDeviceInfo().setTunerFrequency(tunerFrequency);
					}
					// During auto-tuning the first report posts message 61 at once and starts a
					// block. Later reports during the block only update the stored frequency. When
					// the block is released, one more message 61 is posted.
					if (mBtCtrl.getConnectedDeviceInfo().isRadioAutoTunning()) {
						if (!isBlockFrequencyUpdate) {
							isBlockFrequencyUpdate = true;
							msg = pHandler.obtainMessage(61);
							pHandler.sendMessage(msg);
							// The release delay depends on whether the app is visible: 200 ms when
							// MediaApplication.isVisible() is true, 1000 ms otherwise.
							if (MediaApplication.isVisible()) {
								Timer releaseTimer = new Timer();
								TimerTask releaseFrequencyUpdateTask = new TimerTask() {
									@Override
									public void run() {
										isBlockFrequencyUpdate = false;
										Message msg = pHandler.obtainMessage(61);
										pHandler.sendMessage(msg);
									}
								};
								releaseTimer.schedule(releaseFrequencyUpdateTask, 200);
							} else {
								Timer releaseTimer = new Timer();
								TimerTask releaseFrequencyUpdateTask = new TimerTask() {
									@Override
									public void run() {
										isBlockFrequencyUpdate = false;
										Message msg = pHandler.obtainMessage(61);
										pHandler.sendMessage(msg);
									}
								};
								releaseTimer.schedule(releaseFrequencyUpdateTask, 1000);
							}
						}
					} else {
						msg = pHandler.obtainMessage(61);
						pHandler.sendMessage(msg);
					}
				}
				break;
			case 50: // Preset info
				// A preset entry is present only when byte 5 is 1. Byte 6 holds the preset number
				// in its low six bits and the AM flag in bit 0x40; example: 0x43 is AM preset 3. A
				// refresh is posted even when no entry is present.
				if (msgData[4] >= 2) {
					if (msgData[5] == 0x01) {
						String buffer = new String(msgData, 0, msgSize);
						int number = (msgData[6]&0x0000003F);
						boolean fm;
						String tunerFrequency;
						if ((msgData[6] & 0x00000040) == 0x00000040) {
							fm = false; // AM
							if (msgData[9] == 0x30) {
								// The AM frequency runs from offset 9, or from 10 when the first
								// digit is '0', to the end of the frame.
								tunerFrequency = buffer.substring(10, msgData.length);
							} else {
								tunerFrequency = buffer.substring(9, msgData.length);
							}
							tunerFrequency += " KHz";
						} else {
							fm = true; // FM
							// The FM digits use the same offsets as the frequency reply: integer
							// digits at 7..9, decimals from 10.
							if (msgData[7] == 0x30) {
								tunerFrequency = buffer.substring(8, 10) + ".";
							} else {
								tunerFrequency = buffer.substring(7, 10) + ".";
							}
							if (mBtCtrl.getConnectedDeviceInfo().getFmFrequencyStepInterval()
									== 100) {
								tunerFrequency += buffer.substring(10, 11);
							} else {
								tunerFrequency += buffer.substring(10, 12);
							}
							tunerFrequency += " MHz";
						}
						mBtCtrl.getConnectedDeviceInfo().addPresetInfo(new PresetInfo(fm, number, tunerFrequency));
					}
					msg = pHandler.obtainMessage(61);
					pHandler.sendMessage(msg);
				}
				break;
			case 54: // Preset save result
				// Byte 5 is the result. On success the toast names byte 6, formatted as a signed
				// byte, as the preset number. When more than two data bytes arrive, the saved
				// frequency follows at offset 7 and is added to the preset list.
				if (msgData[4] >= 2) {
					StringBuilder toastTextBuf = new StringBuilder();
					switch (msgData[5]) {
						case 0x00: // Success
							toastTextBuf.append(getString(R.string.preset_save_success,
									String.valueOf(msgData[6])));
							// Some products do not send frequency information.
							if (msgData[4] > 2) {
								int number = (msgData[6]&0x0000003F);
								String buffer = new String(msgData, 0, msgSize);
								String tunerFrequency = "";
								boolean fm = false;
								// For a current function other than FM or AM, the preset is added
								// with an empty frequency and the fm flag false.
								switch (mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
									case -127:
										fm = true; // FM
										if (msgData[7] == 0x30) {
											tunerFrequency = buffer.substring(8, 10) + ".";
										} else {
											tunerFrequency = buffer.substring(7, 10) + ".";
										}
										if (mBtCtrl.getConnectedDeviceInfo().getFmFrequencyStepInterval()
												== 100) {
											tunerFrequency += buffer.substring(10, 11);
										} else {
											tunerFrequency += buffer.substring(10, 12);
										}
										tunerFrequency += " MHz";
										break;
									case -126:
										fm = false; // AM
										if (msgData[9] == 0x30) {
											tunerFrequency = "" + buffer.substring(10, 13);
										} else {
											tunerFrequency = "" + buffer.substring(9, 13);
										}
										tunerFrequency += " KHz";
										break;
									default:
										break;
								}
								mBtCtrl.getConnectedDeviceInfo().addPresetInfo(new PresetInfo(fm, number, tunerFrequency));
							}
							break;
						case 0x01:
							toastTextBuf.append(getString(R.string.preset_save_fail_full));
							break;
						default:
							toastTextBuf.append(getString(R.string.preset_save_fail_unknown));
							break;
					}
					// The toast text is stored on the device record, and message 74 is posted so
					// it gets shown; message 61 then refreshes the radio screen.
					mBtCtrl.getConnectedDeviceInfo().setToastMessage(toastTextBuf.toString());
					msg = pHandler.obtainMessage(74);
					pHandler.sendMessage(msg);

					msg = pHandler.obtainMessage(61);
					pHandler.sendMessage(msg);
				}
				break;
			case 55: // Preset clear all result
				// Clear-all result. Byte 5 zero empties the local preset list; any other value
				// only sets the failure toast.
				if (msgData[4] == 1 && msgData.length == 6) {
					if (msgData[5] == 0x00) { // Success
						mBtCtrl.getConnectedDeviceInfo().setToastMessage(
								getString(R.string.preset_clear_all_success));
						mBtCtrl.getConnectedDeviceInfo().clearPresetList();
					} else {
						mBtCtrl.getConnectedDeviceInfo().setToastMessage(
								getString(R.string.preset_clear_all_fail));
					}
					msg = pHandler.obtainMessage(74);
					pHandler.sendMessage(msg);

					msg = pHandler.obtainMessage(61);
					pHandler.sendMessage(msg);
				}
				break;
			case 80: // Station name
				if (msgData.length >= 27) {
					String buffer = new String(msgData, 0, msgSize);
					// The station name runs from offset 27 to the end of the frame, so a 27-byte
					// frame yields an empty name.
					mBtCtrl.getConnectedDeviceInfo().setTunerFmRdsName(buffer.substring(27, msgData.length));
					msg = pHandler.obtainMessage(61);
					pHandler.sendMessage(msg);
				}
				break;
			default:
				break;
			}
			break;
		// These categories report only volume and mute, read exactly as in the tuner status reply.
		case -112:
		case -64:
		case -63:
		case -62:
		case -61:
		case -48:
		case -47:
		case -32:
		case 80:
		case 81:
		case 82:
		case 96:
			switch (msgData[3]) {
			case 3: // Status
				if (msgData.length >= 22) {
					if ((msgData[6] & (byte)0x01) == (byte)0x01) {
						mBtCtrl.getConnectedDeviceInfo().setVolumeMute(true);
					} else {
						mBtCtrl.getConnectedDeviceInfo().setVolumeMute(false);
					}
					mBtCtrl.getConnectedDeviceInfo().setMaxVolume(msgData[7]);
					mBtCtrl.getConnectedDeviceInfo().setVolume(msgData[8]);
					msg = pHandler.obtainMessage(56);
					pHandler.sendMessage(msg);
				}
				break;
			default:
				break;
			}
			break;
		case -96:
		case 7:
		case 8:
		case 9: // Bluetooth
			// Status replies update volume. The transport commands 5, 6, 10 and 11 are not stored
			// here; they are passed on as message 84 with the command number in arg1.
			switch (msgData[3]) {
			case 3: // Status
				if (msgData.length >= 22) {
					if ((msgData[6] & (byte)0x01) == (byte)0x01) {
						mBtCtrl.getConnectedDeviceInfo().setVolumeMute(true);
					} else {
						mBtCtrl.getConnectedDeviceInfo().setVolumeMute(false);
					}
					mBtCtrl.getConnectedDeviceInfo().setMaxVolume(msgData[7]);
					mBtCtrl.getConnectedDeviceInfo().setVolume(msgData[8]);
					msg = pHandler.obtainMessage(56);
					pHandler.sendMessage(msg);
				}
				break;
			case 5: // Go to next track
				BTLogcat.getInstance().PlayStatusLog(0,"***********************************************************************");
				BTLogcat.getInstance().PlayStatusLog(0,"SppServer : inputProcess(), MAJOR_TYPE_BLUETOOTH, MINOR_TYPE_NEXT_TRACK");
				BTLogcat.getInstance().PlayStatusLog(0,"***********************************************************************");
				msg = pHandler.obtainMessage(84);
				msg.arg1 = 5;
				pHandler.sendMessage(msg);
				break;
			case 6: // Go to previous track
				BTLogcat.getInstance().PlayStatusLog(0,"***********************************************************************");
				BTLogcat.getInstance().PlayStatusLog(0,"SppServer : inputProcess(), MAJOR_TYPE_BLUETOOTH, MINOR_TYPE_PREVIOUS_TRACK");
				BTLogcat.getInstance().PlayStatusLog(0,"***********************************************************************");
				msg = pHandler.obtainMessage(84);
				msg.arg1 = 6;
				pHandler.sendMessage(msg);
				break;
			case 10: // Play music
				BTLogcat.getInstance().PlayStatusLog(0,"***********************************************************************");
				BTLogcat.getInstance().PlayStatusLog(0,"SppServer : inputProcess(), MAJOR_TYPE_BLUETOOTH, MINOR_TYPE_PLAY");
				BTLogcat.getInstance().PlayStatusLog(0,"***********************************************************************");
				msg = pHandler.obtainMessage(84);
				msg.arg1 = 10;
				pHandler.sendMessage(msg);
				break;
			case 11: // Pause music
				BTLogcat.getInstance().PlayStatusLog(0,"***********************************************************************");
				BTLogcat.getInstance().PlayStatusLog(0,"SppServer : inputProcess(), MAJOR_TYPE_BLUETOOTH, MINOR_TYPE_PAUSE");
				BTLogcat.getInstance().PlayStatusLog(0,"***********************************************************************");
				msg = pHandler.obtainMessage(84);
				msg.arg1 = 11;
				pHandler.sendMessage(msg);
				break;
			default:
				break;
			}
			break;
		case 0: // Common
			// Common category: current function, storage, recording, copy progress, the main app's
			// address and emergency mode.
			switch(msgData[3]) {
			case 1:
			case 11: // Current function
				// Byte 5 is the new function's category. Each known value stores that category and
				// a function index; example: -127 becomes index 10, the same index the
				// supported-modes table gives it. An unknown value leaves the type and index
				// unchanged, but still renames the function (to an empty name) and clears the
				// cached data below.
				if (msgData[4] == 1 && msgData.length == 6) {
					switch (msgData[5]) {
						case -127:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) -127);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(10);
							break;
						case -126:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) -126);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(11);
							break;
						case -125:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) -125);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(12);
							break;
						case -112:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) -112);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(13);
							break;
						case -96:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) -96);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(15);
							break;
						case -64:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) -64);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(18);
							break;
						case -63:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) -63);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(19);
							break;
						case -62:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) -62);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(20);
							break;
						case -61:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) -61);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(25);
							break;
						case -48:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) -48);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(21);
							break;
						case -47:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) -47);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(22);
							break;
						case -32:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) -32);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(23);
							break;
						case 7:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) 7);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(0);
							break;
						case 8:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) 8);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(0);
							break;
						case 9:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) 9);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(24);
							break;
						case 10:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) 10);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(9);
							break;
						case 16:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) 16);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(1);
							break;
						case 32:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) 32);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(2);
							break;
						case 64:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) 64);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(4);
							break;
						case 65:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) 65);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(5);
							break;
						case 80:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) 80);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(6);
							break;
						case 81:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) 81);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(7);
							break;
						case 82:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) 82);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(17);
							break;
						case 96:
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionMajorType((byte) 96);
							mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionIndex(8);
							break;
						default:
							break;
					}
					// A function switch clears everything cached for the old source. Pending list
					// resends are dropped too, so a late cancel acknowledgement does not request a
					// list for the wrong source.
					mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionName(getFunctionName(msgData[5]));
					mBtCtrl.getConnectedDeviceInfo().clearMediaInfo();
					mBtCtrl.getConnectedDeviceInfo().clearFileListInfo();
					mBtCtrl.getConnectedDeviceInfo().clearUsb2FileListInfo();
					mBtCtrl.getConnectedDeviceInfo().clearRadioInfo();

					isNeedResendFolder = false;
					isNeedResendFileInFolder = false;
					isNeedResendFileInfoAll = false;

					msg = pHandler.obtainMessage(57);
					pHandler.sendMessage(msg);
				}
				break;
			case 2: {
				// Replies at once with the three bytes 0, 2, 0 through requestSendData.
				byte[] s = new byte[]{0, 2, 0};
				mBtCtrl.requestSendData(s);
				break;
			}
			case 7: // Storage status
				// Storage status: byte 5 names the storage's category, byte 6 its state, and byte
				// 7 the disk type when three data bytes are sent. File lists can be loaded only
				// while a storage is in state 2 or 4, as checkFilelistLoadEnable shows.
				if (msgData[4] >= 2) {
					switch (msgData[5]) {
					case 16:
						// Category 16 in state 5 while it is the current function only clears the
						// file list, and only when nothing is recording or copying; state 5 is not
						// stored. Otherwise the state is stored, and a three-byte report in state
						// 1, 2 or 4 also updates the disk type.
						if (msgData[6] == 5
								&& mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 16) {
							if (!mBtCtrl.getConnectedDeviceInfo().isRecording() && !mBtCtrl.getConnectedDeviceInfo().isFileCopying()) {
								mBtCtrl.getConnectedDeviceInfo().clearFileListInfo();
							}
							break;
						}
						mBtCtrl.getConnectedDeviceInfo().setStorageState(msgData[5], msgData[6]);
						if (msgData[4] == 3
								&& (mBtCtrl.getConnectedDeviceInfo().getStorageState(msgData[5]) == 2
								|| mBtCtrl.getConnectedDeviceInfo().getStorageState(msgData[5]) == 4
								|| mBtCtrl.getConnectedDeviceInfo().getStorageState(msgData[5]) == 1)) {
							mBtCtrl.getConnectedDeviceInfo().setDiskType(msgData[7]);
						}
						break;
					case 64:
						// Category 64 follows the same state-5 rule as 16, but has no disk type.
						if (msgData[6] == 5
								&& mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType() == msgData[5]) {
							if (!mBtCtrl.getConnectedDeviceInfo().isRecording() && !mBtCtrl.getConnectedDeviceInfo().isFileCopying()) {
								mBtCtrl.getConnectedDeviceInfo().clearFileListInfo();
							}
							break;
						}
						mBtCtrl.getConnectedDeviceInfo().setStorageState(msgData[5], msgData[6]);
						break;
					case 65:
						// With mix on, category 65 keeps its own USB2 list. State 5 clears that
						// list, and also the main list when 65 is current, unless recording or
						// copying. States 0 and 1 are stored and clear the same lists; other
						// states are only stored.
						if (mBtCtrl.getConnectedDeviceInfo().isMixOn()) {
							if (msgData[6] == 5) {
								if (!mBtCtrl.getConnectedDeviceInfo().isRecording() && !mBtCtrl.getConnectedDeviceInfo().isFileCopying()) {
									mBtCtrl.getConnectedDeviceInfo().clearUsb2FileListInfo();
									if (mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 65) {
										mBtCtrl.getConnectedDeviceInfo().clearFileListInfo();
									}
								}
								break;
							}
							mBtCtrl.getConnectedDeviceInfo().setStorageState(msgData[5], msgData[6]);
							if (msgData[6] != 0 && msgData[6] != 1) {
								break;
							}
							mBtCtrl.getConnectedDeviceInfo().clearUsb2FileListInfo();
							if (mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 65) {
								mBtCtrl.getConnectedDeviceInfo().clearFileListInfo();
							}
							break;
						}
						// Without mix, 65 is handled like 64.
						if (msgData[6] == 5
								&& mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType() == msgData[5]) {
							if (!mBtCtrl.getConnectedDeviceInfo().isRecording() && !mBtCtrl.getConnectedDeviceInfo().isFileCopying()) {
								mBtCtrl.getConnectedDeviceInfo().clearFileListInfo();
							}
							break;
						}
						mBtCtrl.getConnectedDeviceInfo().setStorageState(msgData[5], msgData[6]);
						break;
					default:
						break;
					}

					// After the per-category handling, state 0 or 1 for the current function
					// empties its file list, and state 0 for category 16 also forgets the disk
					// type.
					if ((msgData[6] == 0x00 || msgData[6] == 0x01)
							&& mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType() == msgData[5]) {
						mBtCtrl.getConnectedDeviceInfo().clearFileListInfo();
						if (msgData[6] == 0x00 && mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 16) {
							mBtCtrl.getConnectedDeviceInfo().clearDiskType();
						}
					}
					// arg1 is 4 here, where the file-list replies use 0 to 3; arg2 is the storage
					// category from byte 5.
					msg = pHandler.obtainMessage(62, 4, msgData[5]);
					pHandler.sendMessage(msg);
				}
				break;
			case 16: // Recording status
				// Byte 7 is the recording state, stored unsigned (so -1 is stored as 255). The
				// values -4, -3 and -1 mark recording stopped; 1 marks recording, with the elapsed
				// time as text from offset 8; other values change only the stored state.
				if (msgData[4] >= 8 && msgData.length >= 13) {
					String buffer = new String(msgData, 0, msgSize);
					mBtCtrl.getConnectedDeviceInfo().setRecordingState(msgData[7] & 0xFF);
					switch (msgData[7]) {
					case -4:
						mBtCtrl.getConnectedDeviceInfo().setRecording(false);
						break;
					case -3:
						mBtCtrl.getConnectedDeviceInfo().setRecording(false);
						break;
					case -1:
						mBtCtrl.getConnectedDeviceInfo().setRecording(false);
						break;
					case 1: {
						String recTime = buffer.substring(8, msgData.length);
						mBtCtrl.getConnectedDeviceInfo().setRecording(true);
						mBtCtrl.getConnectedDeviceInfo().setRecordingTime(recTime);
						break;
					}
					default:
						break;
					}
					msg = pHandler.obtainMessage(71);
					pHandler.sendMessage(msg);
				}
				break;
			case 17: // File copy status
				// Copy progress: the current file number is a 16-bit big-endian value in bytes
				// 10..11, the total in 12..13, the state in byte 8 and the progress in byte 9.
				// Example: 0x0003 and 0x000A give "3/10 " plus the plural word; a total of 1 or
				// less uses the singular word.
				if (msgData[4] == 9 && msgData.length == 14) {
					String copyFileNumber;
					if (((msgData[12] & 0xFF) << 8) + (msgData[13] & 0xFF) > 1) {
						copyFileNumber = ((msgData[10] & 0xFF) << 8) + (msgData[11] & 0xFF) + "/"
								+ (((msgData[12] & 0xFF) << 8) + (msgData[13] & 0xFF)) + " "
								+ mBtCtrl.getAppContext().getString(R.string.copying_dialog_songs_text);
					} else {
						copyFileNumber = ((msgData[10] & 0xFF) << 8) + (msgData[11] & 0xFF) + "/"
								+ (((msgData[12] & 0xFF) << 8) + (msgData[13] & 0xFF)) + " "
								+ mBtCtrl.getAppContext().getString(R.string.copying_dialog_song_text);
					}
					int fileCopyState = msgData[8] & 0xFF;
					int fileCopyProgress = msgData[9] & 0xFF;
					// State 1 means copying. Progress is reset to 0 when the "n/total" text
					// changes, and otherwise only ever raised, so an older, lower report cannot
					// move the bar back. Any other state applies the same update only if a copy
					// was running, then ends it.
					if (msgData[8] == 1) {
						mBtCtrl.getConnectedDeviceInfo().setFileCopying(true);
						mBtCtrl.getConnectedDeviceInfo().setFilecopyState(fileCopyState);
						if (copyFileNumber.compareToIgnoreCase(mBtCtrl.getConnectedDeviceInfo().getFilecopyNumberStr()) != 0) {
							mBtCtrl.getConnectedDeviceInfo().setFilecopyNumberStr(copyFileNumber);
							mBtCtrl.getConnectedDeviceInfo().setFilecopyProgress(0);
						}
						if (fileCopyProgress >= mBtCtrl.getConnectedDeviceInfo().getFilecopyProgress()) {
							mBtCtrl.getConnectedDeviceInfo().setFilecopyProgress(fileCopyProgress);
						}
					} else {
						if (mBtCtrl.getConnectedDeviceInfo().isFileCopying()) {
							if (copyFileNumber.compareToIgnoreCase(mBtCtrl.getConnectedDeviceInfo().getFilecopyNumberStr()) != 0) {
								mBtCtrl.getConnectedDeviceInfo().setFilecopyNumberStr(copyFileNumber);
								mBtCtrl.getConnectedDeviceInfo().setFilecopyProgress(0);
							}
							if (fileCopyProgress >= mBtCtrl.getConnectedDeviceInfo().getFilecopyProgress()) {
								mBtCtrl.getConnectedDeviceInfo().setFilecopyProgress(fileCopyProgress);
							}
						}
						mBtCtrl.getConnectedDeviceInfo().setFileCopying(false);
						mBtCtrl.getConnectedDeviceInfo().setFilecopyState(fileCopyState);
					}
					msg = pHandler.obtainMessage(70);
					pHandler.sendMessage(msg);
				}
				break;
			case 20: // Main app MAC address
				if (msgData[4] == 6 && msgData.length == 11) {
					StringBuilder sb = new StringBuilder();
					// Formats the six address bytes as "XX:XX:XX:XX:XX:XX", with a colon after
					// each byte except the last, at index 10.
					for (i = 5; i < 5 + msgData[4]; i++) {
						sb.append(String.format("%02X", msgData[i] & 0xFF));
						if (i < 10) {
							sb.append(":");
						}
					}
					BTLogcat.getInstance().Log(1,"My MAC : "+ mBtCtrl.getBTAdapter().getAddress());
					BTLogcat.getInstance().Log(1,"Main APP MAC : "+ sb.toString());
					// The comparison ignores case. The main-app flag is set only when the reported
					// address equals this phone's own adapter address.
					if(mBtCtrl.getBTAdapter().getAddress().equalsIgnoreCase(sb.toString())){
						mBtCtrl.getConnectedDeviceInfo().setMainApp(true);
					}else{
						mBtCtrl.getConnectedDeviceInfo().setMainApp(false);
					}
					msg = pHandler.obtainMessage(77);
					pHandler.sendMessage(msg);
				}
				break;
			case 22: // Emergency mode
				if (msgData[4] == 1 && msgData.length == 6) {
					// Entering emergency mode sends {12, 0, 0}, which has the same category and
					// command as the firmware status reply handled in the handshake phase. That
					// reply is accepted at any handshake step while emergency mode is on.
					if (msgData[5] == 1) {
						mBtCtrl.getConnectedDeviceInfo().setEmerencyMode(true);
						byte[] s = new byte[]{12, 0, 0};
						mBtCtrl.requestSendData(s);
						msg = pHandler.obtainMessage(83);
						pHandler.sendMessage(msg);
					} else {
						mBtCtrl.getConnectedDeviceInfo().setEmerencyMode(false);
					}
				}
				break;
			default:
				break;
			}
			break;
		case 10:
		case 16:
		case 32:
		case 64:
		case 65: // Media
			// Media categories: status, transport results, file lists, play time and content, and
			// repeat and shuffle modes.
			switch (msgData[3]) {
			case 3: // Status
				if (msgData.length >= 22) {
					// Category 32 status does not set the play state. For the others, byte 5 is 0
					// for stopped, 1 for playing, and 2 clears both flags.
					if (msgData[2] != 32) {
						switch (msgData[5]) {
						case 0:
							mBtCtrl.getConnectedDeviceInfo().setPlaying(false);
							mBtCtrl.getConnectedDeviceInfo().setStopped(true);
							break;
						case 1:
							mBtCtrl.getConnectedDeviceInfo().setPlaying(true);
							mBtCtrl.getConnectedDeviceInfo().setStopped(false);
							break;
						case 2:
							mBtCtrl.getConnectedDeviceInfo().setPlaying(false);
							mBtCtrl.getConnectedDeviceInfo().setStopped(false);
							break;
						default:
							break;
						}
					}
					msg = pHandler.obtainMessage(60);
					pHandler.sendMessage(msg);

					if ((msgData[6] & (byte)0x01) == (byte)0x01) {
						mBtCtrl.getConnectedDeviceInfo().setVolumeMute(true);
					} else {
						mBtCtrl.getConnectedDeviceInfo().setVolumeMute(false);
					}
					mBtCtrl.getConnectedDeviceInfo().setMaxVolume(msgData[7]);
					mBtCtrl.getConnectedDeviceInfo().setVolume(msgData[8]);
					msg = pHandler.obtainMessage(56);
					pHandler.sendMessage(msg);

					// Byte 13 is the repeat mode (0 none, 1 one, 2 folder, 4 all) and byte 14 the
					// shuffle flag. Shuffle on forces repeat to NONE, so byte 14 wins when both
					// are set.
					switch (msgData[13]) {
					case 0:
						mBtCtrl.getConnectedDeviceInfo().setRepeatMode(MediaPlayService.Repeat.NONE);
						mBtCtrl.getConnectedDeviceInfo().setShuffleMode(false);
						break;
					case 1:
						mBtCtrl.getConnectedDeviceInfo().setRepeatMode(MediaPlayService.Repeat.ONE);
						mBtCtrl.getConnectedDeviceInfo().setShuffleMode(false);
						break;
					case 2:
						mBtCtrl.getConnectedDeviceInfo().setRepeatMode(MediaPlayService.Repeat.FOLDER);
						mBtCtrl.getConnectedDeviceInfo().setShuffleMode(false);
						break;
					case 4:
						mBtCtrl.getConnectedDeviceInfo().setRepeatMode(MediaPlayService.Repeat.ALL);
						mBtCtrl.getConnectedDeviceInfo().setShuffleMode(false);
						break;
					default:
						break;
					}
					switch (msgData[14]) {
					case 0:
						mBtCtrl.getConnectedDeviceInfo().setShuffleMode(false);
						break;
					case 1:
						mBtCtrl.getConnectedDeviceInfo().setShuffleMode(true);
						mBtCtrl.getConnectedDeviceInfo().setRepeatMode(MediaPlayService.Repeat.NONE);
						break;
					default:
						break;
					}
					msg = pHandler.obtainMessage(58);
					pHandler.sendMessage(msg);

					// Only category 16 carries a disk type, in byte 15.
					if (msgData[2] == 16) {
						mBtCtrl.getConnectedDeviceInfo().setDiskType(msgData[15]);
					}
				}
				break;
			case 10: // Play music
				// A zero result in byte 5 marks playing. With mix on, a report from 65 sets the
				// USB2 playing flag and changes the main state only when 65 is the current
				// function; any other category changes the main state directly.
				if (msgData[4] == 1 && msgData.length == 6) {
					if (msgData[5] == (byte)0x00) { // Success
						if (mBtCtrl.getConnectedDeviceInfo().isMixOn()) {
							if (msgData[2] == 65) {
								mBtCtrl.getConnectedDeviceInfo().setUsb2Playing(true);
								if (mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 65) {
									mBtCtrl.getConnectedDeviceInfo().setPlaying(true);
									mBtCtrl.getConnectedDeviceInfo().setStopped(false);
								}
							} else {
								mBtCtrl.getConnectedDeviceInfo().setPlaying(true);
								mBtCtrl.getConnectedDeviceInfo().setStopped(false);
							}
						} else {
							mBtCtrl.getConnectedDeviceInfo().setPlaying(true);
							mBtCtrl.getConnectedDeviceInfo().setStopped(false);
						}
					}

					msg = pHandler.obtainMessage(60);
					pHandler.sendMessage(msg);
				}
				break;
			case 11: // Pause music
				if (msgData[4] == 1 && msgData.length == 6) {
					// The pause result is 1 in byte 5, unlike play, where 0 means success; the mix
					// routing is the same as for play.
					if (msgData[5] == (byte)0x01) {
						if (mBtCtrl.getConnectedDeviceInfo().isMixOn()) {
							if (msgData[2] == 65) {
								mBtCtrl.getConnectedDeviceInfo().setUsb2Playing(false);
								if (mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 65) {
									mBtCtrl.getConnectedDeviceInfo().setPlaying(false);
									mBtCtrl.getConnectedDeviceInfo().setStopped(false);
								}
							} else {
								mBtCtrl.getConnectedDeviceInfo().setPlaying(false);
								mBtCtrl.getConnectedDeviceInfo().setStopped(false);
							}
						} else {
							mBtCtrl.getConnectedDeviceInfo().setPlaying(false);
							mBtCtrl.getConnectedDeviceInfo().setStopped(false);
						}
					}

					msg = pHandler.obtainMessage(60);
					pHandler.sendMessage(msg);
				}
				break;
			case 12: // Stop
				// Stop is applied without a length or result check, using the same mix routing as
				// play and pause.
				if (mBtCtrl.getConnectedDeviceInfo().isMixOn()) {
					if (msgData[2] == 65) {
						mBtCtrl.getConnectedDeviceInfo().setUsb2Playing(false);
						if (mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 65) {
							mBtCtrl.getConnectedDeviceInfo().setPlaying(false);
							mBtCtrl.getConnectedDeviceInfo().setStopped(true);
						}
					} else {
						mBtCtrl.getConnectedDeviceInfo().setPlaying(false);
						mBtCtrl.getConnectedDeviceInfo().setStopped(true);
					}
				} else {
					mBtCtrl.getConnectedDeviceInfo().setPlaying(false);
					mBtCtrl.getConnectedDeviceInfo().setStopped(true);
				}
				msg = pHandler.obtainMessage(60);
				pHandler.sendMessage(msg);
				break;
			case 21: { // File list
				int currentFunction = mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType();
				int checkFunction;
				// With mix on, USB2 lists are kept apart from the current function's lists.
				if (mBtCtrl.getConnectedDeviceInfo().isMixOn()) {
					// With mix on, each reply is routed by its own category, so 65 fills the
					// separate USB2 lists. Without mix, the value 255 sends every reply to the
					// default branch.
					checkFunction = msgData[2];
				} else {
					checkFunction = 255;
				}
				switch (checkFunction) {
				case 65:
					switch (msgData[5]) {
					case 0: // Folder amount
						if (msgData.length >= 8) {
							// Counts are 16-bit big-endian values in bytes 6..7; example: 0x01,
							// 0x2C is 300. When 65 is current, the count is mirrored into the main
							// list.
							mBtCtrl.getConnectedDeviceInfo().setUsb2TotalFolderNum(((msgData[6] & 0x000000FF) << 8) | (msgData[7] & 0x000000FF));
							if (currentFunction == 65) {
								mBtCtrl.getConnectedDeviceInfo().setTotalFolderNum(((msgData[6] & 0x000000FF) << 8) | (msgData[7] & 0x000000FF));
							}
						}
						break;
					case 2: // Folder index
						if (msgData.length >= 13) {
							// Folder entries must arrive in order: the index must equal the number
							// of USB2 folders already saved. A gap sends a cancel (65, 21, 15)
							// once, while no cancel is pending, and marks the folder list for a
							// resend when the cancel is acknowledged.
							int curIndex = ((msgData[6] & 0x000000FF) << 8) | (msgData[7] & 0x000000FF);
							isNeedResendFileInFolder = false;
							isNeedResendFileInfoAll = false;
							if (curIndex != mBtCtrl.getConnectedDeviceInfo().getUsb2SavedFolderCount()) {
								if (!mBtCtrl.getConnectedDeviceInfo().isCancelState()) {
									mBtCtrl.SendMessage(65, 21, 15);
									mBtCtrl.getConnectedDeviceInfo().setCancelState(true);
									isNeedResendFolder = true;
								}
							} else if (!mBtCtrl.getConnectedDeviceInfo().isCancelState()) {
								String buffer = new String(msgData, 0, msgSize);
								DeviceFolderInfo deviceFolderInfo = new DeviceFolderInfo();
								// Save current folder info
								deviceFolderInfo.setFolderIndex(((msgData[6] & 0x000000FF) << 8) | (msgData[7] & 0x000000FF));
								deviceFolderInfo.setTotalFileNum(((msgData[8] & 0x000000FF) << 8) | (msgData[9] & 0x000000FF));
								// Entry layout: index in 6..7, file count in 8..9, name encoding
								// in 10 (0 plain, 1 escaped), name length in 11, name from 12.
								// Then come the path encoding, the path length and the path.
								int folderNameLength = msgData[11] & 0x000000FF;
								// The name plus the two path header bytes must fit. Example: a
								// 5-byte name occupies 12..16, so the path encoding sits at 17,
								// its length at 18, and the path starts at 19.
								if (folderNameLength + 14 > msgData.length) {
									break;
								}
								switch (msgData[10]) {
									case 0x00:
										deviceFolderInfo.setFolderName(buffer.substring(12, folderNameLength + 12));
										break;
									case 0x01:
										deviceFolderInfo.setFolderName(Utils.Unescape(msgData, 12, folderNameLength + 12));
										break;
									default:
										break;
								}
								int folderPathLength = msgData[folderNameLength + 12 + 1] & 0x000000FF;
								// The path must fit as well; otherwise the break leaves the entry
								// unsaved and sends no notification.
								if (folderNameLength + 14 + folderPathLength > msgData.length) {
									break;
								}
								switch (msgData[folderNameLength + 12]) {
									case 0x00:
										deviceFolderInfo.setFolderPath(
											buffer.substring(
												(folderNameLength + 12) + 2,
												(folderNameLength + 12) + 2 + folderPathLength));
										break;
									case 0x01:
										deviceFolderInfo.setFolderPath(
											Utils.Unescape(
												msgData,
												(folderNameLength + 12) + 2,
												(folderNameLength + 12) + 2 + folderPathLength));
										break;
									default:
										break;
								}
								// Folders share one global file numbering. A folder's files run
								// from the previous folder's end + 1, or from 0 for folder 0,
								// through start + count - 1. Example: folder 0 with 4 files covers
								// 0..3, and folder 1 with 2 files covers 4..5. savedFileCount
								// starts at the folder's first index.
								if (mBtCtrl.getConnectedDeviceInfo().getUsb2FolderInfo(curIndex) == null
										&& curIndex < mBtCtrl.getConnectedDeviceInfo().getUsb2TotalFolderNum()) {
									if (curIndex != 0x00) { // Check folder index is zero
										int fileCount = mBtCtrl
											.getConnectedDeviceInfo()
											.getUsb2FolderInfo(curIndex - 1)
											.getFileEndIndex();
										deviceFolderInfo.setFileStartIndex(
											fileCount + 1);
										deviceFolderInfo.setSavedFileCount(
											fileCount + 1);
									} else {
										deviceFolderInfo.setSavedFileCount(0x00);
										deviceFolderInfo.setFileStartIndex(0x00);
									}
									deviceFolderInfo.setFileEndIndex(
										deviceFolderInfo.getFileStartIndex()
											+ deviceFolderInfo.getTotalFileNum() - 1);
									// The same DeviceFolderInfo object is added to the main list
									// below when 65 is current; that block recomputes its start,
									// saved count and end from the main list's previous folder.
									mBtCtrl.getConnectedDeviceInfo().addUsb2FolderInfo(deviceFolderInfo);
									int savedCount = mBtCtrl.getConnectedDeviceInfo().getUsb2SavedFolderCount();
									mBtCtrl.getConnectedDeviceInfo().setUsb2SavedFolderCount(savedCount + 1);
								}

								if (currentFunction == 65
										&& mBtCtrl.getConnectedDeviceInfo().getFolderInfo(curIndex) == null
										&& curIndex < mBtCtrl.getConnectedDeviceInfo().getTotalFolderNum()) {
									if (curIndex != 0x00) { // Check folder index is zero
										int fileCount = mBtCtrl
												.getConnectedDeviceInfo()
												.getFolderInfo(curIndex - 1)
												.getFileEndIndex();
										deviceFolderInfo.setFileStartIndex(fileCount + 1);
										deviceFolderInfo.setSavedFileCount(fileCount + 1);
									} else {
										deviceFolderInfo.setSavedFileCount(0x00);
										deviceFolderInfo.setFileStartIndex(0x00);
									}
									deviceFolderInfo.setFileEndIndex(
										deviceFolderInfo.getFileStartIndex()
											+ deviceFolderInfo.getTotalFileNum() - 1);
									mBtCtrl.getConnectedDeviceInfo().addFolderInfo(deviceFolderInfo);
									int savedCount = mBtCtrl.getConnectedDeviceInfo().getSavedFolderCount();
									mBtCtrl.getConnectedDeviceInfo().setSavedFolderCount(savedCount + 1);
								}

								// Notifies every ten saved folders and when the list is complete,
								// using the main counts when 65 is current and the USB2 counts
								// otherwise. arg1 0 marks a folder update.
								if ((currentFunction == 65
										&& (mBtCtrl.getConnectedDeviceInfo().getSavedFolderCount() == mBtCtrl.getConnectedDeviceInfo().getTotalFolderNum()
										|| (mBtCtrl.getConnectedDeviceInfo().getSavedFolderCount() % 10 == 0)))
									|| (currentFunction != 65
										&& (mBtCtrl.getConnectedDeviceInfo().getUsb2SavedFolderCount() == mBtCtrl.getConnectedDeviceInfo().getUsb2TotalFolderNum()
										|| (mBtCtrl.getConnectedDeviceInfo().getUsb2SavedFolderCount() % 10 == 0)))) {
									msg = pHandler.obtainMessage(62, 0, 65);
									pHandler.sendMessage(msg);
								}
							}
						}
						break;
					case 7: // File index in folder
						if (msgData.length >= 10) {
							// File entry inside the selected USB2 folder. Byte 8 is the name
							// encoding and the name runs from 9 to the end of the frame.
							int curIndex = ((msgData[6] & 0x000000FF) << 8) | (msgData[7] & 0x000000FF);
							isNeedResendFolder = false;
							isNeedResendFileInfoAll = false;
							// With no USB2 folder selected (-1), a cancel is sent without planning
							// a resend.
							if (mBtCtrl.getConnectedDeviceInfo().getUsb2SelectedFolderIndex() == -1) {
								if (!mBtCtrl.getConnectedDeviceInfo().isCancelState()) {
									mBtCtrl.SendMessage(65, 21, 15);
									mBtCtrl.getConnectedDeviceInfo().setCancelState(true);
									isNeedResendFileInFolder = false;
								}
							} else {
								DeviceFolderInfo folderInfo = mBtCtrl
										.getConnectedDeviceInfo()
										.getUsb2FolderInfo(mBtCtrl.getConnectedDeviceInfo().getUsb2SelectedFolderIndex());
								// The expected index is the folder's savedFileCount, a global file
								// number. A missing folder or an out-of-order index triggers a
								// cancel and a resend of this folder's files.
								if (folderInfo == null || curIndex != folderInfo.getSavedFileCount()) {
									if (!mBtCtrl.getConnectedDeviceInfo().isCancelState()) {
										mBtCtrl.SendMessage(65, 21, 15);
										mBtCtrl.getConnectedDeviceInfo().setCancelState(true);
										isNeedResendFileInFolder = true;
									}
								} else {
									if (!mBtCtrl.getConnectedDeviceInfo().isCancelState()) {
										String buffer = new String(msgData, 0, msgSize);
										DeviceFileInfo deviceFileInfo = new DeviceFileInfo();
										deviceFileInfo.setFileIndex(curIndex);
										switch (msgData[8]) {
											case 0x00:
												deviceFileInfo.setFileName(buffer.substring(9, msgData.length));
												break;
											case 0x01:
												deviceFileInfo.setFileName(Utils.Unescape(msgData, 9));
												break;
											default:
												break;
										}
										// The file is stored only in an empty slot and only when
										// its index falls inside the folder's range. Example: for
										// a folder starting at 4 with 2 files, index 5 goes into
										// slot 1, while index 6 is ignored.
										if (folderInfo.getFileInfo(curIndex - folderInfo.getFileStartIndex()) == null
												&& curIndex < folderInfo.getFileStartIndex() + folderInfo.getTotalFileNum()) {
											mBtCtrl.getConnectedDeviceInfo().getUsb2FolderInfo(mBtCtrl.getConnectedDeviceInfo().getUsb2SelectedFolderIndex()).addFileInfo(deviceFileInfo);
											int savedFileCount = folderInfo.getSavedFileCount();
											mBtCtrl.getConnectedDeviceInfo().getUsb2FolderInfo(mBtCtrl.getConnectedDeviceInfo().getUsb2SelectedFolderIndex()).setSavedFileCount(savedFileCount + 1);

											// When 65 is current, the same file is also added to
											// the main list's folder at the same folder index.
											if (currentFunction == 65) {
												mBtCtrl.getConnectedDeviceInfo().getFolderInfo(mBtCtrl.getConnectedDeviceInfo().getUsb2SelectedFolderIndex()).addFileInfo(deviceFileInfo);
												mBtCtrl.getConnectedDeviceInfo().getFolderInfo(mBtCtrl.getConnectedDeviceInfo().getUsb2SelectedFolderIndex()).setSavedFileCount(savedFileCount + 1);
											}
										}
										// Notifies every ten files and when the folder is
										// complete; the file count is savedFileCount minus the
										// start index. arg1 1 marks a file-in-folder update.
										if ((currentFunction == 65
												&& (mBtCtrl.getConnectedDeviceInfo().getFolderInfo(mBtCtrl.getConnectedDeviceInfo().getUsb2SelectedFolderIndex()).getSavedFileCount()
														- mBtCtrl.getConnectedDeviceInfo().getFolderInfo(mBtCtrl.getConnectedDeviceInfo().getUsb2SelectedFolderIndex()).getFileStartIndex()
														== mBtCtrl.getConnectedDeviceInfo().getFolderInfo(mBtCtrl.getConnectedDeviceInfo().getUsb2SelectedFolderIndex()).getTotalFileNum()
														|| ((mBtCtrl.getConnectedDeviceInfo().getFolderInfo(mBtCtrl.getConnectedDeviceInfo().getUsb2SelectedFolderIndex()).getSavedFileCount()
														- mBtCtrl.getConnectedDeviceInfo().getFolderInfo(mBtCtrl.getConnectedDeviceInfo().getUsb2SelectedFolderIndex()).getFileStartIndex()) % 10 == 0)))
												|| (currentFunction != 65
													&& (folderInfo.getSavedFileCount() - folderInfo.getFileStartIndex() == folderInfo.getTotalFileNum()
														|| ((folderInfo.getSavedFileCount() - folderInfo.getFileStartIndex()) % 10 == 0)))) {
											msg = pHandler.obtainMessage(62, 1, 65);
											pHandler.sendMessage(msg);
										}
									}
								}
							}
						}
						break;
					case 8: // Current playing index
						if (msgData.length >= 10) {
							// Indexes arrive 1-based and are stored 0-based: the folder in bytes
							// 8..9, the file in 6..7. Example: 0x0001 is stored as 0.
							mBtCtrl.getConnectedDeviceInfo().setUsb2PlayingFolderIndex((((msgData[8] & 0x000000FF) << 8) | (msgData[9] & 0x000000FF)) - 1);
						}
						if (msgData.length >= 8) {
							mBtCtrl.getConnectedDeviceInfo().setUsb2PlayingFileIndex((((msgData[6] & 0x000000FF) << 8) | (msgData[7] & 0x000000FF)) - 1);
						}
						msg = pHandler.obtainMessage(62, 3, 65);
						pHandler.sendMessage(msg);
						break;
					case 15: // Cancel file access
						// The cancel acknowledgement clears the cancel and receiving flags and
						// then restarts whichever USB2 list was interrupted, resuming from the
						// saved counts.
						if (msgData.length == 6) {
							mBtCtrl.getConnectedDeviceInfo().setCancelState(false);
							mBtCtrl.getConnectedDeviceInfo().setReceivingFileList(false);
							if (isNeedResendFolder) {
								isNeedResendFolder = false;
								isNeedResendFileInFolder = false;
								isNeedResendFileInfoAll = false;
								requestUsb2FolderList();
							} else if (isNeedResendFileInFolder) {
								isNeedResendFolder = false;
								isNeedResendFileInFolder = false;
								isNeedResendFileInfoAll = false;
								requestUsb2FileListInFolder();
							}
						}
						break;
					default:
						break;
					}
					break;
				default:
					switch (msgData[5]) {
					case 0: // Folder amount
						if (msgData.length >= 8) {
							// Without mix, or for categories other than 65, the counts go to the
							// main lists.
							mBtCtrl.getConnectedDeviceInfo().setTotalFolderNum(((msgData[6] & 0x000000FF) << 8) | (msgData[7] & 0x000000FF));
						}
						break;
					case 1: // File amount
						if (msgData.length >= 8) {
							mBtCtrl.getConnectedDeviceInfo().setTotalFileNum(((msgData[6] & 0x000000FF) << 8) | (msgData[7] & 0x000000FF));
						}
						break;
					case 2: // Folder index
						if (msgData.length >= 13) {
							int curIndex = ((msgData[6] & 0x000000FF) << 8) | (msgData[7] & 0x000000FF);
							isNeedResendFileInFolder = false;
							isNeedResendFileInfoAll = false;
							// Same in-order rule as the USB2 branch, checked against the main
							// saved folder count. Out-of-order entries send a cancel addressed to
							// the current function.
							if (curIndex == mBtCtrl.getConnectedDeviceInfo().getSavedFolderCount()) {
								if (!mBtCtrl.getConnectedDeviceInfo().isCancelState()) {
									String buffer = new String(msgData, 0, msgSize);
									DeviceFolderInfo deviceFolderInfo = new DeviceFolderInfo();
									// Save current folder info
									deviceFolderInfo.setFolderIndex(((msgData[6] & 0x000000FF) << 8) | (msgData[7] & 0x000000FF));
									deviceFolderInfo.setTotalFileNum(((msgData[8] & 0x000000FF) << 8) | (msgData[9] & 0x000000FF));
									int folderNameLength = msgData[11] & 0x000000FF;
									if (folderNameLength + 14 > msgData.length) {
										break;
									}
									switch (msgData[10]) {
									case 0x00:
										deviceFolderInfo.setFolderName(buffer.substring(12, folderNameLength + 12));
										break;
									case 0x01:
										deviceFolderInfo.setFolderName(Utils.Unescape(msgData, 12, folderNameLength + 12));
										break;
									default:
										break;
									}
									int folderPathLength = msgData[folderNameLength + 12 + 1] & 0x000000FF;
									if (folderNameLength + 14 + folderPathLength > msgData.length) {
										break;
									}
									switch (msgData[folderNameLength + 12]) {
									case 0x00:
										deviceFolderInfo.setFolderPath(
												buffer.substring(
														(folderNameLength + 12) + 2,
														(folderNameLength + 12) + 2 + folderPathLength));
										break;
									case 0x01:
										deviceFolderInfo.setFolderPath(
												Utils.Unescape(
														msgData,
														(folderNameLength + 12) + 2,
														(folderNameLength + 12) + 2 + folderPathLength));
										break;
									default:
										break;
									}

									// The file range is computed as in the USB2 branch; example:
									// after a folder covering 0..3, a folder of 3 files covers
									// 4..6.
									if (mBtCtrl.getConnectedDeviceInfo().getFolderInfo(curIndex) == null
											&& curIndex < mBtCtrl.getConnectedDeviceInfo().getTotalFolderNum()) {
										if (curIndex != 0x00) { // Check folder index is zero
											int fileCount = mBtCtrl
													.getConnectedDeviceInfo()
													.getFolderInfo(curIndex - 1)
													.getFileEndIndex();
											deviceFolderInfo.setFileStartIndex(fileCount + 1);
											deviceFolderInfo.setSavedFileCount(fileCount + 1);
										} else {
											deviceFolderInfo.setSavedFileCount(0x00);
											deviceFolderInfo.setFileStartIndex(0x00);
										}
										deviceFolderInfo.setFileEndIndex(
												deviceFolderInfo.getFileStartIndex()
														+ deviceFolderInfo.getTotalFileNum() - 1);
										mBtCtrl.getConnectedDeviceInfo().addFolderInfo(deviceFolderInfo);
										int savedCount = mBtCtrl.getConnectedDeviceInfo().getSavedFolderCount();
										mBtCtrl.getConnectedDeviceInfo().setSavedFolderCount(savedCount + 1);
									}
									if (mBtCtrl.getConnectedDeviceInfo().getSavedFolderCount() == mBtCtrl.getConnectedDeviceInfo().getTotalFolderNum()
											|| (mBtCtrl.getConnectedDeviceInfo().getSavedFolderCount() % 10 == 0)) {
										// arg2 is the current function, so the receiver can tell
										// which source the list belongs to.
										msg = pHandler.obtainMessage(62, 0, mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType());
										pHandler.sendMessage(msg);
									}
								}
							} else {
								if (!mBtCtrl.getConnectedDeviceInfo().isCancelState()) {
									mBtCtrl.SendMessage(mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 21, 15);
									mBtCtrl.getConnectedDeviceInfo().setCancelState(true);
									isNeedResendFolder = true;
								}
							}
						}
						break;
					case 3: // File index
						if (msgData.length >= 10) {
							int curIndex = ((msgData[6] & 0x000000FF) << 8) | (msgData[7] & 0x000000FF);
							isNeedResendFolder = false;
							isNeedResendFileInFolder = false;
							// Flat file list: entries must arrive in order, with the index equal
							// to the saved file count. A gap sends a cancel and marks the flat
							// list for a resend.
							if (curIndex == mBtCtrl.getConnectedDeviceInfo().getSavedFileCount()) {
								if (!mBtCtrl.getConnectedDeviceInfo().isCancelState()) {
									String buffer = new String(msgData, 0, msgSize);
									DeviceFileInfo fileInfo = new DeviceFileInfo();
									fileInfo.setFileIndex(((msgData[6] & 0x000000FF) << 8) | (msgData[7] & 0x000000FF));
									switch (msgData[8]) {
										case 0x00:
											fileInfo.setFileName(buffer.substring(9, msgData.length));
											break;
										case 0x01:
											fileInfo.setFileName(Utils.Unescape(msgData, 9));
											break;
										default:
											break;
									}
									// The entry is stored only when its slot is empty and its
									// index is below the announced total.
									if (mBtCtrl.getConnectedDeviceInfo().getFileInfo(curIndex) == null
											&& curIndex < mBtCtrl.getConnectedDeviceInfo().getTotalFileNum()) {
											mBtCtrl.getConnectedDeviceInfo().addFileInfo(fileInfo);
											int savedCount = mBtCtrl.getConnectedDeviceInfo().getSavedFileCount();
											mBtCtrl.getConnectedDeviceInfo().setSavedFileCount(savedCount + 1);
									}
									// Notifies every ten files and at the end; arg1 2 marks a flat
									// file update.
									if (mBtCtrl.getConnectedDeviceInfo().getSavedFileCount() == mBtCtrl.getConnectedDeviceInfo().getTotalFileNum()
											|| (mBtCtrl.getConnectedDeviceInfo().getSavedFileCount() % 10 == 0)) {
										msg = pHandler.obtainMessage(62, 2, mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType());
										pHandler.sendMessage(msg);
									}
								}
							} else {
								if (!mBtCtrl.getConnectedDeviceInfo().isCancelState()) {
									mBtCtrl.SendMessage(mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 21, 15);
									mBtCtrl.getConnectedDeviceInfo().setCancelState(true);
									isNeedResendFileInfoAll = true;
								}
							}
						}
						break;
					case 7: // File index in folder
						if (msgData.length >= 10) {
							int curIndex = ((msgData[6] & 0x000000FF) << 8) | (msgData[7] & 0x000000FF);
							isNeedResendFolder = false;
							isNeedResendFileInfoAll = false;
							// With no folder selected (-1), a cancel is sent without planning a
							// resend.
							if (mBtCtrl.getConnectedDeviceInfo().getSelectedFolderIndex() == -1) {
								if (!mBtCtrl.getConnectedDeviceInfo().isCancelState()) {
									mBtCtrl.SendMessage(mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 21, 15);
									mBtCtrl.getConnectedDeviceInfo().setCancelState(true);
									isNeedResendFileInFolder = false;
								}
							} else {
								DeviceFolderInfo folderInfo = 
										mBtCtrl.getConnectedDeviceInfo().getFolderInfo(mBtCtrl.getConnectedDeviceInfo().getSelectedFolderIndex());
								if (folderInfo == null || curIndex != folderInfo.getSavedFileCount()) {
									if (!mBtCtrl.getConnectedDeviceInfo().isCancelState()) {
										mBtCtrl.SendMessage(mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 21, 15);
										mBtCtrl.getConnectedDeviceInfo().setCancelState(true);
										isNeedResendFileInFolder = true;
									}
								} else {
									if (!mBtCtrl.getConnectedDeviceInfo().isCancelState()) {
										String buffer = new String(msgData, 0, msgSize);
										DeviceFileInfo deviceFileInfo = new DeviceFileInfo();
										deviceFileInfo.setFileIndex(curIndex);
										switch (msgData[8]) {
										case 0x00:
											deviceFileInfo.setFileName(buffer.substring(9, msgData.length));
											break;
										case 0x01:
											deviceFileInfo.setFileName(Utils.Unescape(msgData, 9));
											break;
										default:
											break;
										}

										// Example: in a folder starting at 4, file 5 goes into
										// slot 1 of that folder.
										if (folderInfo.getFileInfo(curIndex - folderInfo.getFileStartIndex()) == null 
												&& curIndex < folderInfo.getFileStartIndex() + folderInfo.getTotalFileNum()) {
											mBtCtrl.getConnectedDeviceInfo().getFolderInfo(mBtCtrl.getConnectedDeviceInfo().getSelectedFolderIndex()).addFileInfo(deviceFileInfo);
											int savedFileCount = folderInfo.getSavedFileCount();
											mBtCtrl.getConnectedDeviceInfo().getFolderInfo(mBtCtrl.getConnectedDeviceInfo().getSelectedFolderIndex()).setSavedFileCount(savedFileCount + 1);
										}
										// Notifies every ten files and when savedFileCount minus
										// the start index reaches the folder's file count.
										if ((folderInfo.getSavedFileCount() - folderInfo.getFileStartIndex() == folderInfo.getTotalFileNum()
												|| ((folderInfo.getSavedFileCount() - folderInfo.getFileStartIndex()) % 10 == 0))) {
											msg = pHandler.obtainMessage(62, 1, mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType());
											pHandler.sendMessage(msg);
										}
									}
								}
							}
						}
						break;
					case 8: // Current playing index
						if (msgData.length >= 10) {
							// Stored 0-based like the USB2 version; arg1 3 marks a playing-index
							// update.
							mBtCtrl.getConnectedDeviceInfo().setPlayingFolderIndex((((msgData[8] & 0x000000FF) << 8) | (msgData[9] & 0x000000FF)) - 1);
						}
						if (msgData.length >= 8) {
							mBtCtrl.getConnectedDeviceInfo().setPlayingFileIndex((((msgData[6] & 0x000000FF) << 8) | (msgData[7] & 0x000000FF)) - 1);
						}
						msg = pHandler.obtainMessage(62, 3, mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType());
						pHandler.sendMessage(msg);
						break;
					case 15: // Cancel file access
						// Restarts the interrupted main list, checking the flags in the order
						// folder, file in folder, flat file list. Each request first checks that
						// the storage is loadable and that no list is being received.
						if (msgData.length == 6) {
							mBtCtrl.getConnectedDeviceInfo().setCancelState(false);
							mBtCtrl.getConnectedDeviceInfo().setReceivingFileList(false);
							if (isNeedResendFolder) {
								isNeedResendFolder = false;
								isNeedResendFileInFolder = false;
								isNeedResendFileInfoAll = false;
								requestFolderList();
							} else if (isNeedResendFileInFolder) {
								isNeedResendFolder = false;
								isNeedResendFileInFolder = false;
								isNeedResendFileInfoAll = false;
								requestFileListInFolder();
							} else if (isNeedResendFileInfoAll) {
								isNeedResendFolder = false;
								isNeedResendFileInFolder = false;
								isNeedResendFileInfoAll = false;
								requestFileList();
							}
						}
						break;
					default:
						break;
					}
					break;
				}
				break;
			}
			case 22: // Play time
				// Taken only from the current function. One data byte resets the time to "00:00";
				// six or nine data bytes are copied as text from offset 5.
				if (msgData.length >= 6
						&& mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType() == msgData[2]) {
					if (msgData[4] == 1) {
						mBtCtrl.getConnectedDeviceInfo().setPlayTime("00:00");
					} else if (msgData[4] == 6) {
						String buffer = new String(msgData, 0, msgSize);
						mBtCtrl.getConnectedDeviceInfo().setPlayTime(buffer.substring(5, 11));
					} else if (msgData[4] == 9) {
						String buffer = new String(msgData, 0, msgSize);
						mBtCtrl.getConnectedDeviceInfo().setPlayTime(buffer.substring(5, 14));
					}
					msg = pHandler.obtainMessage(89);
					pHandler.sendMessage(msg);
				}
				break;
			case 23: // Play content
				if (msgData.length >= 6) {
					String buffer = new String(msgData, 0, msgSize);
					// Byte 5 is the encoding: 0 or 2 plain, 1 escaped. The text runs from offset
					// 6; with mix on, a report from 65 also fills the USB2 copy.
					switch (msgData[5]) {
					case (byte)0x00:
					case (byte)0x02:
						if (mBtCtrl.getConnectedDeviceInfo().isMixOn()) {
							if (msgData[2] == 65) {
								mBtCtrl.getConnectedDeviceInfo().setUsb2PlayContent(buffer.substring(6, buffer.length()));
								if (mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 65) {
									mBtCtrl.getConnectedDeviceInfo().setPlayContent(buffer.substring(6, buffer.length()));
								}
							} else {
								mBtCtrl.getConnectedDeviceInfo().setPlayContent(buffer.substring(6, buffer.length()));
							}
						} else {
							mBtCtrl.getConnectedDeviceInfo().setPlayContent(buffer.substring(6, buffer.length()));
						}
						break;
					case (byte)0x01:
						if (mBtCtrl.getConnectedDeviceInfo().isMixOn()) {
							if (msgData[2] == 65) {
								mBtCtrl.getConnectedDeviceInfo().setUsb2PlayContent(Utils.Unescape(msgData, 6));
								if (mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 65) {
									mBtCtrl.getConnectedDeviceInfo().setPlayContent(Utils.Unescape(msgData, 6));
								}
							} else {
								mBtCtrl.getConnectedDeviceInfo().setPlayContent(Utils.Unescape(msgData, 6));
							}
						} else {
							mBtCtrl.getConnectedDeviceInfo().setPlayContent(Utils.Unescape(msgData, 6));
						}
						break;
					default:
						break;
					}

					msg = pHandler.obtainMessage(59);
					pHandler.sendMessage(msg);
				}
				break;
			case 35: // Running time
				// Only for category 16 with disk type 0. Minutes and seconds are zero-padded;
				// example: 3 and 7 give "03:07".
				if (msgData[4] == 2 && msgData.length == 7 && msgData[2] == 16
						&& mBtCtrl.getConnectedDeviceInfo().getDiskType() == 0) {
					int runningTimeMin = msgData[5] & 0xFF;
					int runningTimeSec = msgData[6] & 0xFF;
					String runningTime = "";
					if (runningTimeMin < 10) {
						runningTime = runningTime + "0" + runningTimeMin + ":";
					} else {
						runningTime = runningTime + runningTimeMin + ":";
					}
					if (runningTimeSec < 10) {
						runningTime = runningTime + "0" + runningTimeSec;
					} else {
						runningTime = runningTime + runningTimeSec;
					}
					mBtCtrl.getConnectedDeviceInfo().setRunningTime(runningTime);
					msg = pHandler.obtainMessage(59);
					pHandler.sendMessage(msg);
				}
				break;
			case 37: // Repeat mode
				if (msgData[4] == 1 && msgData.length == 6) {
					// Same value table as the status reply's byte 13. Any repeat mode turns
					// shuffle off.
					switch (msgData[5]) {
					case 0:
						mBtCtrl.getConnectedDeviceInfo().setRepeatMode(MediaPlayService.Repeat.NONE);
						mBtCtrl.getConnectedDeviceInfo().setShuffleMode(false);
						break;
					case 1:
						mBtCtrl.getConnectedDeviceInfo().setRepeatMode(MediaPlayService.Repeat.ONE);
						mBtCtrl.getConnectedDeviceInfo().setShuffleMode(false);
						break;
					case 2:
						mBtCtrl.getConnectedDeviceInfo().setRepeatMode(MediaPlayService.Repeat.FOLDER);
						mBtCtrl.getConnectedDeviceInfo().setShuffleMode(false);
						break;
					case 4:
						mBtCtrl.getConnectedDeviceInfo().setRepeatMode(MediaPlayService.Repeat.ALL);
						mBtCtrl.getConnectedDeviceInfo().setShuffleMode(false);
						break;
					default:
						break;
					}
					msg = pHandler.obtainMessage(58);
					pHandler.sendMessage(msg);
				}
				break;
			case 38: // Shuffle mode
				if (msgData[4] == 1 && msgData.length == 6) {
					// Turning shuffle on forces repeat to NONE, as the status reply does.
					switch (msgData[5]) {
					case 0:
						mBtCtrl.getConnectedDeviceInfo().setShuffleMode(false);
						break;
					case 1:
						mBtCtrl.getConnectedDeviceInfo().setShuffleMode(true);
						mBtCtrl.getConnectedDeviceInfo().setRepeatMode(MediaPlayService.Repeat.NONE);
						break;
					default:
						break;
					}
					msg = pHandler.obtainMessage(58);
					pHandler.sendMessage(msg);
				}
				break;
			default:
				break;
			}
			break;
		case 12: // Firmware update
			// Firmware update progress and results, plus the available-buffer reports that pace
			// the firmware sender.
			switch (msgData[3]) {
			case 2:
				switch (msgData[5]) {
				case 2:
					// Progress is routed by chip type: types 0 and 1 post message 78, type 2 posts
					// 95, each with byte 6 as arg1.
					switch (mBtCtrl.getConnectedDeviceInfo().getFirmwareChipType()) {
					case 0:
					case 1:
						msg = pHandler.obtainMessage(78);
						msg.arg1 = msgData[6] & 0xFF;
						pHandler.sendMessage(msg);
						break;
					case 2:
						msg = pHandler.obtainMessage(95);
						msg.arg1 = msgData[6] & 0xFF;
						pHandler.sendMessage(msg);
						break;
					default:
						break;
					}
					break;
				case 3:
					msg = pHandler.obtainMessage(79);
					pHandler.sendMessage(msg);
					break;
				case 4:
					msg = pHandler.obtainMessage(80);
					msg.arg1 = msgData[6] & 0xFF;
					pHandler.sendMessage(msg);
					break;
				default:
					break;
				}
				break;
			case 3: // Update failed
				// A failure is recorded only when an update is under way. Downloading becomes
				// CDN_FAILED, and transferring or flashing becomes BT_TRANSFER_FAILED; other
				// states keep their status, but message 87 is posted anyway.
				if (mBtCtrl.getUpdateStatusInfo() != null) {
					if (mBtCtrl.getUpdateStatusInfo().getStatus() == UpdateStatusInfo.Status.CDN_DOWNLOADING) {
						mBtCtrl.getUpdateStatusInfo().setStatus(UpdateStatusInfo.Status.CDN_FAILED);
					} else if (mBtCtrl.getUpdateStatusInfo().getStatus() == UpdateStatusInfo.Status.BT_TRANSFERRING
							|| mBtCtrl.getUpdateStatusInfo().getStatus() == UpdateStatusInfo.Status.FLASHING) {
						mBtCtrl.getUpdateStatusInfo().setStatus(UpdateStatusInfo.Status.BT_TRANSFER_FAILED);
					}
					msg = pHandler.obtainMessage(87);
					pHandler.sendMessage(msg);
				}
				break;
			case 4: // Update complete
				msg = pHandler.obtainMessage(81);
				pHandler.sendMessage(msg);
				break;
			case 5:
				if (mBtCtrl.getUpdateStatusInfo() != null) {
					msg = pHandler.obtainMessage(96);
					msg.arg1 = msgData[6] & 0xFF;
					pHandler.sendMessage(msg);
				}
				break;
			case 6: // Available buffer size
				if (mBtCtrl.getUpdateStatusInfo() != null && mBtCtrl.getSendFirmwareBySppThread() != null) {
					// Bytes 5..6 are a big-endian free-buffer size; example: 0x04, 0x00 is 1024.
					// Setting it releases the sender thread from waiting.
					int avaliableBufferSize = ((msgData[5] & 0xFF) << 8) | (msgData[6] & 0xFF);
					mBtCtrl.getSendFirmwareBySppThread().setAvaliableBufferSize(avaliableBufferSize);
					mBtCtrl.getSendFirmwareBySppThread().setWaiting(false);
				}
				break;
			default:
				break;
			}
			break;
		case 13: // Settings
			// Settings category: beep, battery saving, time, alarm, sleep, sound bar settings and
			// battery.
			switch (msgData[3]) {
			case 6: // Beep sound
				if (msgData[4] == 1 && msgData.length == 6) {
					if (msgData[5] == 1) {
						mBtCtrl.getConnectedDeviceInfo().setBeepSoundOn(true);
					} else {
						mBtCtrl.getConnectedDeviceInfo().setBeepSoundOn(false);
					}
					msg = pHandler.obtainMessage(69);
					pHandler.sendMessage(msg);
				}
				break;
			case 7: // Battery saving
				if (msgData[4] == 1 && msgData.length == 6) {
					if (msgData[5] == 1) {
						mBtCtrl.getConnectedDeviceInfo().setBatterySavingOn(true);
					} else {
						mBtCtrl.getConnectedDeviceInfo().setBatterySavingOn(false);
					}
					msg = pHandler.obtainMessage(69);
					pHandler.sendMessage(msg);
				}
				break;
			case 8: // Time setting request
				// Only a request with both byte 5 and byte 6 equal to 1 sends the phone's current
				// time.
				if (msgData[4] >= 2 && msgData[5] == 1 && msgData[6] == 1) {
					noticeCurrentTimeToSet();
				}
				break;
			case 12: // Alarm
				// Alarm layout: on flag in byte 6, hour in 7, minute in 8, music type in 9,
				// maximum volume in 10, alarm volume in 11.
				if (msgData[4] == 8 && msgData.length == 13) {
					int hour = msgData[7] & 0xFF;
					int min = msgData[8] & 0xFF;
					boolean isAlarmOn;
					if (msgData[6] == 1) {
						isAlarmOn = true;
					} else {
						isAlarmOn = false;
					}
					int alarmMusicType = msgData[9] & 0xFF;
					mBtCtrl.getConnectedDeviceInfo().setMaxVolume(msgData[10]);
					int alarmVolume = msgData[11] & 0xFF;
					mBtCtrl.getConnectedDeviceInfo().setAlarmInfo(new AlarmInfo(hour, min, alarmVolume, isAlarmOn, alarmMusicType));
					msg = pHandler.obtainMessage(69);
					pHandler.sendMessage(msg);
				}
				break;
			case 13: // Supported alarm music types
				// The supported list is cleared only when at least one type follows. The loop is
				// bounded by both the length byte and the frame size, and maps each category to
				// the same function index the current-function table uses.
				if (msgData[4] > 0) {
					mBtCtrl.getConnectedDeviceInfo().clearSupportAlarmMusicTypeArray();
				}
				for (i = 0; i < msgData[4] && i + 5 < msgData.length; i++) {
					switch (msgData[i + 5]) {
					case -127:
						mBtCtrl.getConnectedDeviceInfo().setSupportAlarmMusicType(10, true);
						break;
					case -126:
						mBtCtrl.getConnectedDeviceInfo().setSupportAlarmMusicType(11, true);
						break;
					case -125:
						mBtCtrl.getConnectedDeviceInfo().setSupportAlarmMusicType(12, true);
						break;
					case 16:
						mBtCtrl.getConnectedDeviceInfo().setSupportAlarmMusicType(1, true);
						break;
					case 64:
						mBtCtrl.getConnectedDeviceInfo().setSupportAlarmMusicType(4, true);
						break;
					case 65:
						mBtCtrl.getConnectedDeviceInfo().setSupportAlarmMusicType(5, true);
						break;
					case 80:
						mBtCtrl.getConnectedDeviceInfo().setSupportAlarmMusicType(6, true);
						break;
					case 81:
						mBtCtrl.getConnectedDeviceInfo().setSupportAlarmMusicType(7, true);
						break;
					case 82:
						mBtCtrl.getConnectedDeviceInfo().setSupportAlarmMusicType(17, true);
						break;
					case 96:
						mBtCtrl.getConnectedDeviceInfo().setSupportAlarmMusicType(8, true);
						break;
					default:
						break;
					}
				}
				break;
			case 20: // Sleep
				// Byte 5 equal to 1 turns sleep on with byte 6 as the time. The state is 1, or 3
				// when the time is 0, or 2 when the time is 1. Otherwise the time and state go to
				// 0.
				if (msgData[4] == 2 && msgData.length == 7) {
					if (msgData[5] == 1) {
						mBtCtrl.getConnectedDeviceInfo().setSleepTime(msgData[6] & 0xFF);
						mBtCtrl.getConnectedDeviceInfo().setSleepState(1);
						if (msgData[6] == 0) {
							mBtCtrl.getConnectedDeviceInfo().setSleepState(3);
						} else if (msgData[6] == 1) {
							mBtCtrl.getConnectedDeviceInfo().setSleepState(2);
						}
					} else {
						mBtCtrl.getConnectedDeviceInfo().setSleepTime(0);
						mBtCtrl.getConnectedDeviceInfo().setSleepState(0);
					}
					msg = pHandler.obtainMessage(69);
					pHandler.sendMessage(msg);
				}
				break;
			case 24: // Sound bar settings supported: setting i is bit i % 8 of byte 12 - i / 8, then 1 for a DVD drive
				// Sixty-four setting bits, highest index first: bytes 12 down to 5 hold indexes
				// 0..63. Example: index 9 is bit 1 of byte 11. Byte 13 is the DVD flag.
				if (msgData[4] == 9 && msgData.length == 14) {
					for (i = 0; i < 64; i++) {
						mBtCtrl.getConnectedDeviceInfo().setSupported(i, ((msgData[12 - i / 8] >> (i % 8)) & 1) == 1);
					}
					mBtCtrl.getConnectedDeviceInfo().setDvd(msgData[13] == 1);
					msg = pHandler.obtainMessage(69);
					pHandler.sendMessage(msg);
				}
				break;
			case 9: // A sound bar setting: its value (levels signed), then 1 when it can be used now
			case 25: case 26: case 27: case 28: case 29: case 30:
			case 33: case 34: case 35: case 36: case 37: case 38: case 39: case 42:
				// Byte 3, the command itself, identifies the setting. Byte 5 is passed on as a
				// signed value.
				if (msgData[4] == 2 && msgData.length == 7) {
					mBtCtrl.getConnectedDeviceInfo().setSettingValue(msgData[3], msgData[5], msgData[6] == 1);
					msg = pHandler.obtainMessage(69);
					pHandler.sendMessage(msg);
				}
				break;
			case 44: // Connectivity check: 1 when the current function gets a signal, then its source name
				// The name length is the data length minus one (for the flag byte), decoded as
				// UTF-8 from offset 6.
				if (msgData[4] >= 1 && msgData.length == msgData[4] + 5) {
					mBtCtrl.getConnectedDeviceInfo().setDiagnosisConnectivity(msgData[5] == 1,
							new String(msgData, 6, msgData[4] - 1, java.nio.charset.StandardCharsets.UTF_8));
					msg = pHandler.obtainMessage(69);
					pHandler.sendMessage(msg);
				}
				break;
			case 45: // Sound check: state (1 running, 2 done), amp normal, woofer supported, woofer connected
				// Each flag is true only when its byte is exactly 1.
				if (msgData[4] == 4 && msgData.length == 9) {
					mBtCtrl.getConnectedDeviceInfo().setSoundCheckResult(msgData[5], msgData[6] == 1, msgData[7] == 1,
							msgData[8] == 1);
					msg = pHandler.obtainMessage(69);
					pHandler.sendMessage(msg);
				}
				break;
			case 22: // Battery
				// Byte 5 is the charging flag, byte 6 the maximum level and byte 7 the level, all
				// read unsigned.
				if (msgData[4] >= 3) {
					if (msgData[5] == 1) {
						mBtCtrl.getConnectedDeviceInfo().setBatteryCharging(true);
					} else {
						mBtCtrl.getConnectedDeviceInfo().setBatteryCharging(false);
					}
					mBtCtrl.getConnectedDeviceInfo().setBatteryMaxLevel(msgData[6] & 0xFF);
					mBtCtrl.getConnectedDeviceInfo().setBatteryLevel(msgData[7] & 0xFF);
					msg = pHandler.obtainMessage(82);
					pHandler.sendMessage(msg);
				}
				break;
			default:
				break;
			}
			break;
		case 14: // File send
			switch (msgData[3]) {
			case 0:
				if (msgData[4] == 1 && msgData.length == 6 && mBtCtrl.getFileSendStatusInfo() != null) {
					// Only send type 0 is handled: 0 posts message 91, and 1 records OPP_FAILED
					// and posts 92.
					switch (mBtCtrl.getFileSendStatusInfo().getFileSendType()) {
					case 0:
						switch (msgData[5]) {
						case 0:
							msg = pHandler.obtainMessage(91);
							pHandler.sendMessage(msg);
							break;
						case 1:
							if (mBtCtrl.getFileSendStatusInfo() != null) {
								mBtCtrl.getFileSendStatusInfo().setStatus(FileSendStatusInfo.Status.OPP_FAILED);
								msg = pHandler.obtainMessage(92);
								pHandler.sendMessage(msg);
							}
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
				}
				break;
			case 1:
				// Final result: 0 records COMPLETE, 1 records OPP_FAILED; both post message 92.
				if (msgData[4] == 1 && msgData.length == 6) {
					switch (msgData[5]) {
					case 0:
						if (mBtCtrl.getFileSendStatusInfo() != null) {
							mBtCtrl.getFileSendStatusInfo().setStatus(FileSendStatusInfo.Status.COMPLETE);
							msg = pHandler.obtainMessage(92);
							pHandler.sendMessage(msg);
						}
						break;
					case 1:
						if (mBtCtrl.getFileSendStatusInfo() != null) {
							mBtCtrl.getFileSendStatusInfo().setStatus(FileSendStatusInfo.Status.OPP_FAILED);
							msg = pHandler.obtainMessage(92);
							pHandler.sendMessage(msg);
						}
						break;
					default:
						break;
					}
				}
				break;
			case 2:
				// Command 2 is treated as a failure without checking any data.
				if (mBtCtrl.getFileSendStatusInfo() != null) {
					mBtCtrl.getFileSendStatusInfo().setStatus(FileSendStatusInfo.Status.OPP_FAILED);
					msg = pHandler.obtainMessage(92);
					pHandler.sendMessage(msg);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		/* Commands handled for every category */
		switch (msgData[3]) {
			// Second phase: these commands are recognised by byte 3 alone, whatever the category,
			// and run after the category handler. A frame whose command byte matches a case in
			// both phases updates state in both.
			case 2: // Volume
				if (msgData[4] == 2 && msgData.length == 7) {
					mBtCtrl.getConnectedDeviceInfo().setMaxVolume(msgData[5]);
					mBtCtrl.getConnectedDeviceInfo().setVolume(msgData[6]);
					// While the app itself is controlling, nothing is posted. When a value sent by
					// the app is awaiting confirmation, replies are stored but posted only once
					// the device reports that same value; the pending value is then cleared to 0.
					// Otherwise every reply posts message 56.
					if (!mBtCtrl.getConnectedDeviceInfo().isControllingByApp()) {
						if (mBtCtrl.getConnectedDeviceInfo().isNeedStopTrackingProcess()) {
							if (mBtCtrl.getConnectedDeviceInfo().getBeforeSendVolumeData() == mBtCtrl.getConnectedDeviceInfo().getVolume()) {
								mBtCtrl.getConnectedDeviceInfo().setBeforeSendVolumeData(0);
								mBtCtrl.getConnectedDeviceInfo().setNeedStopTrackingProcess(false);
								msg = pHandler.obtainMessage(56);
								pHandler.sendMessage(msg);
							}
						} else {
							msg = pHandler.obtainMessage(56);
							pHandler.sendMessage(msg);
						}
					}
				}
				break;
			case 29: // Mute
				if (msgData[4] == 1 && msgData.length == 6) {
					if (msgData[5] == (byte)0x00) { // Release Mute
						mBtCtrl.getConnectedDeviceInfo().setVolumeMute(false);
					} else { // Mute
						mBtCtrl.getConnectedDeviceInfo().setVolumeMute(true);
					}
					msg = pHandler.obtainMessage(56);
					pHandler.sendMessage(msg);
				}
				break;
			case 31: // Sound effect
				// Byte 5 selects the sub-report: 0 the effect index, 1 three EQ values, 2 the
				// supported-effects bitmap, 3 two EQ values.
				switch (msgData[5]) {
				case 0:
					if (msgData[4] == 2 && msgData.length == 7) {
						mBtCtrl.getConnectedDeviceInfo().setCurSoundEffectIndex(msgData[6] & 0xFF);
						msg = pHandler.obtainMessage(63);
						pHandler.sendMessage(msg);
					}
					break;
				case 1:
					if (msgData[4] == 4 && msgData.length == 9) {
						mBtCtrl.getConnectedDeviceInfo().setCurUserEqYear14Value(0, msgData[6]);
						mBtCtrl.getConnectedDeviceInfo().setCurUserEqYear14Value(1, msgData[7]);
						mBtCtrl.getConnectedDeviceInfo().setCurUserEqYear14Value(2, msgData[8]);
						if (!mBtCtrl.getConnectedDeviceInfo().isControllingByApp()) {
							if (mBtCtrl.getConnectedDeviceInfo().isNeedStopTrackingProcess()) {
								if (mBtCtrl.getConnectedDeviceInfo().getBeforeSendUserEqData()[0] == mBtCtrl.getConnectedDeviceInfo().getCurUserEqYear14Value(0)
										&& mBtCtrl.getConnectedDeviceInfo().getBeforeSendUserEqData()[1] == mBtCtrl.getConnectedDeviceInfo().getCurUserEqYear14Value(1)
										&& mBtCtrl.getConnectedDeviceInfo().getBeforeSendUserEqData()[2] == mBtCtrl.getConnectedDeviceInfo().getCurUserEqYear14Value(2)) {
									// 255 is the "nothing pending" marker for the EQ values.
									mBtCtrl.getConnectedDeviceInfo().setBeforeSendUserEqData(new int[]{255, 255, 255});
									mBtCtrl.getConnectedDeviceInfo().setNeedStopTrackingProcess(false);
									msg = pHandler.obtainMessage(63);
									pHandler.sendMessage(msg);
								}
							} else {
								msg = pHandler.obtainMessage(63);
								pHandler.sendMessage(msg);
							}
						}
					}
					break;
				case 2:
					if (msgData[4] == 9 && msgData.length == 14) {
						// Fifty-one effect bits, highest index first, stored in bytes 13 down to
						// 7. Example: index 50 is bit 2 of byte 7.
						for (i = 0; i < 51; i++) {
							if (((msgData[13 - i / 8] >> (i % 8)) & 1) == 1) {
								mBtCtrl.getConnectedDeviceInfo().setSupportedSoundEffect(i, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportedSoundEffect(i, false);
							}
						}
						msg = pHandler.obtainMessage(63);
						pHandler.sendMessage(msg);
					}
					break;
				case 3:
					if (msgData[4] == 3 && msgData.length == 8) {
						mBtCtrl.getConnectedDeviceInfo().setCurUserEqYear15Value(0, msgData[6]);
						mBtCtrl.getConnectedDeviceInfo().setCurUserEqYear15Value(1, msgData[7]);
						if (!mBtCtrl.getConnectedDeviceInfo().isControllingByApp()) {
							if (mBtCtrl.getConnectedDeviceInfo().isNeedStopTrackingProcess()) {
								if (mBtCtrl.getConnectedDeviceInfo().getBeforeSendUserEqData()[0] == mBtCtrl.getConnectedDeviceInfo().getCurUserEqYear15Value(0)
										&& mBtCtrl.getConnectedDeviceInfo().getBeforeSendUserEqData()[1] == mBtCtrl.getConnectedDeviceInfo().getCurUserEqYear15Value(1)) {
									// The two-band EQ uses the same confirmation rule as the
									// three-band one, with its own 255 markers.
									mBtCtrl.getConnectedDeviceInfo().setBeforeSendUserEqData(new int[]{255, 255});
									mBtCtrl.getConnectedDeviceInfo().setNeedStopTrackingProcess(false);
									msg = pHandler.obtainMessage(63);
									pHandler.sendMessage(msg);
								}
							} else {
								msg = pHandler.obtainMessage(63);
								pHandler.sendMessage(msg);
							}
						}
					}
					break;
				default:
					break;
				}
				break;
			case 42: // DJ effect
				if (msgData[4] == 5 && msgData.length == 10) {
					// Mode and four effect values, all read unsigned.
					mBtCtrl.getConnectedDeviceInfo().setDjEffectMode(msgData[5] & 0xFF);
					mBtCtrl.getConnectedDeviceInfo().setDjEffectValue(0, msgData[6] & 0xFF);
					mBtCtrl.getConnectedDeviceInfo().setDjEffectValue(1, msgData[7] & 0xFF);
					mBtCtrl.getConnectedDeviceInfo().setDjEffectValue(2, msgData[8] & 0xFF);
					mBtCtrl.getConnectedDeviceInfo().setDjEffectValue(3, msgData[9] & 0xFF);
					msg = pHandler.obtainMessage(73);
					pHandler.sendMessage(msg);
				}
				break;
			case 43: // DJ pro mode
				if (msgData[4] == 2 && msgData.length == 7) {
					mBtCtrl.getConnectedDeviceInfo().setDjProMode(msgData[5] & 0xFF);
					msg = pHandler.obtainMessage(73);
					pHandler.sendMessage(msg);
				}
				break;
			case 46: // Tempo
				if (msgData[4] == 2 && msgData.length == 7) {
					mBtCtrl.getConnectedDeviceInfo().setLeftTempo(msgData[5] & 0xFF);
					mBtCtrl.getConnectedDeviceInfo().setRightTempo(msgData[6] & 0xFF);
					if (!mBtCtrl.getConnectedDeviceInfo().isControllingByApp()) {
						if (mBtCtrl.getConnectedDeviceInfo().isNeedStopTrackingProcess()) {
							// Each side is confirmed separately, and 255 means no value is pending
							// for that side. Either side matching ends the wait.
							if (mBtCtrl.getConnectedDeviceInfo().getBeforeSendRightTempoData() != 255
									&& mBtCtrl.getConnectedDeviceInfo().getBeforeSendRightTempoData() == mBtCtrl.getConnectedDeviceInfo().getRightTempo()) {
								mBtCtrl.getConnectedDeviceInfo().setBeforeSendRightTempoData(255);
								mBtCtrl.getConnectedDeviceInfo().setNeedStopTrackingProcess(false);
								msg = pHandler.obtainMessage(73);
								pHandler.sendMessage(msg);
							}
							if (mBtCtrl.getConnectedDeviceInfo().getBeforeSendLeftTempoData() != 255
									&& mBtCtrl.getConnectedDeviceInfo().getBeforeSendLeftTempoData() == mBtCtrl.getConnectedDeviceInfo().getLeftTempo()) {
								mBtCtrl.getConnectedDeviceInfo().setBeforeSendLeftTempoData(255);
								mBtCtrl.getConnectedDeviceInfo().setNeedStopTrackingProcess(false);
								msg = pHandler.obtainMessage(73);
								pHandler.sendMessage(msg);
							}
						} else {
							msg = pHandler.obtainMessage(73);
							pHandler.sendMessage(msg);
						}
					}
				}
				break;
			case 47: // Auto sync
				if (msgData[4] == 1 && msgData.length == 6) {
					mBtCtrl.getConnectedDeviceInfo().setAutoSyncMode(msgData[5] == 1);
					msg = pHandler.obtainMessage(73);
					pHandler.sendMessage(msg);
				}
				break;
			case 68: // Mix
				if (msgData[4] == 1 && msgData.length == 6) {
					if (msgData[5] == 1) {
						mBtCtrl.getConnectedDeviceInfo().setMixOn(true);
					} else {
						mBtCtrl.getConnectedDeviceInfo().setMixOn(false);
					}
					msg = pHandler.obtainMessage(73);
					pHandler.sendMessage(msg);
				}
				break;
			case 69: // Crossfade
				if (msgData[4] == 1 && msgData.length == 6) {
					// The device sends the value 1-based and it is stored 0-based; example: 1
					// becomes 0. The confirmation rule matches volume, with 255 as the cleared
					// marker.
					mBtCtrl.getConnectedDeviceInfo().setCrossfadeValue((msgData[5] & 0xFF) - 1);
					if (!mBtCtrl.getConnectedDeviceInfo().isControllingByApp()) {
						if (mBtCtrl.getConnectedDeviceInfo().isNeedStopTrackingProcess()) {
							if (mBtCtrl.getConnectedDeviceInfo().getBeforeCrossfadeData() == mBtCtrl.getConnectedDeviceInfo().getCrossfadeValue()) {
								mBtCtrl.getConnectedDeviceInfo().setBeforeCrossfadeData(255);
								mBtCtrl.getConnectedDeviceInfo().setNeedStopTrackingProcess(false);
								msg = pHandler.obtainMessage(73);
								pHandler.sendMessage(msg);
							}
						} else {
							msg = pHandler.obtainMessage(73);
							pHandler.sendMessage(msg);
						}
					}
				}
				break;
			case 70:
				// Byte 5 is passed unsigned as arg1 of message 76.
				if (msgData[4] >= 1 && msgData.length >= 6) {
					msg = pHandler.obtainMessage(76);
					msg.arg1 = msgData[5] & 0xFF;
					pHandler.sendMessage(msg);
				}
				break;
			case 71: // Party mode
				if (msgData[4] == 1 && msgData.length == 6) {
					if (msgData[5] == 1) {
						mBtCtrl.getConnectedDeviceInfo().setPartyMode(true);
					} else {
						mBtCtrl.getConnectedDeviceInfo().setPartyMode(false);
					}
					msg = pHandler.obtainMessage(69);
					pHandler.sendMessage(msg);
				}
				break;
			case 62: // Multi jukebox: group and command, then their data (see parseJukeBox)
				// The frame must be at least seven bytes long so group and command are present,
				// and its length must match the length byte exactly.
				if (msgData.length >= 7 && msgData.length == 5 + (msgData[4] & 0xFF)) {
					parseJukeBox(msgData);
				}
				break;
			case 63: // Multi play: on, number of speakers playing along, then their addresses
				// Seven header and flag bytes plus six address bytes per speaker. Example: a count
				// of 2 needs 19 bytes. The speaker list is rebuilt from scratch.
				if (msgData.length >= 7 && msgData.length == 7 + 6 * (msgData[6] & 0xFF)) {
					mBtCtrl.getConnectedDeviceInfo().setMultiPlayOn(msgData[5] == 1);
					mBtCtrl.getConnectedDeviceInfo().getMultiPlaySpeakers().clear();
					for (i = 0; i < (msgData[6] & 0xFF); i++) {
						mBtCtrl.getConnectedDeviceInfo().getMultiPlaySpeakers().add(toAddress(msgData, 7 + 6 * i));
					}
					pHandler.sendMessage(pHandler.obtainMessage(72));
				}
				break;
			case 64: // Stereo play: on, this speaker's side (0 left), the partner's address, name length, name
				if (msgData.length >= 6) {
					// Byte 5 equal to 1 with a complete frame gives the partner's side (byte 6, 0
					// for left), its address from 7 and its name, length in 13 and text from 14.
					// Any other frame clears the stereo info.
					if (msgData[5] == 1 && msgData.length >= 14 && msgData.length == 14 + (msgData[13] & 0xFF)) {
						mBtCtrl.getConnectedDeviceInfo().setStereoPlayInfo(new com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo.StereoPlayInfo(
								new String(msgData, 14, msgData[13] & 0xFF, java.nio.charset.StandardCharsets.UTF_8), toAddress(msgData, 7), msgData[6] == 0));
					} else {
						mBtCtrl.getConnectedDeviceInfo().setStereoPlayInfo(null);
					}
					pHandler.sendMessage(pHandler.obtainMessage(72));
				}
				break;
			case 65: // Lighting effect: colour set
				if (msgData[4] == 1 && msgData.length == 6) {
					// Only the colour is stored; arg1 1 goes with message 86.
					mBtCtrl.getConnectedDeviceInfo().setLightingColor(msgData[5] & 0xFF);
					pHandler.sendMessage(pHandler.obtainMessage(86, 1, 0));
				}
				break;
			case 72: // TWS
				// Byte 6 equal to 0 sets dual mode. The secondary name has its encoding in byte 7
				// and its length in byte 8, and is taken from 9 only if it fits; TWS off clears
				// all TWS info.
				if (msgData[4] > 5 && msgData.length >= 9) {
					if (msgData[5] == 1) {
						mBtCtrl.getConnectedDeviceInfo().setTwsOn(true);
						if (msgData[6] == 0) {
							mBtCtrl.getConnectedDeviceInfo().setDualMode(true);
						} else {
							mBtCtrl.getConnectedDeviceInfo().setDualMode(false);
						}
						String buffer = new String(msgData, 0, msgSize);
						int secondaryDeviceNameLength = msgData[8] & 0xFF;
						if (secondaryDeviceNameLength > 0 && secondaryDeviceNameLength + 9 <= msgData.length) {
							switch (msgData[7]) {
							case 0:
								mBtCtrl.getConnectedDeviceInfo().setTwsSecondaryDeviceName(
										buffer.substring(9, secondaryDeviceNameLength + 9));
								break;
							case 1:
								mBtCtrl.getConnectedDeviceInfo().setTwsSecondaryDeviceName(
										Utils.Unescape(msgData, 9, secondaryDeviceNameLength + 9));
								break;
							default:
								break;
							}
						}
					} else {
						mBtCtrl.getConnectedDeviceInfo().clearTwsInfo();
					}
					msg = pHandler.obtainMessage(72);
					pHandler.sendMessage(msg);
				}
				break;
			case 73: // LED pattern
				// Byte 5 selects the sub-report: 0 the current pattern, 1 a 16-bit support map
				// with indexes 0..7 in byte 7 and 8..15 in byte 6.
				switch (msgData[5]) {
				case 0:
					if (msgData[4] == 2 && msgData.length == 7) {
						mBtCtrl.getConnectedDeviceInfo().setCurLedPatternIndex(msgData[6] & 0xFF);
						msg = pHandler.obtainMessage(86);
						pHandler.sendMessage(msg);
					}
					break;
				case 1:
					if (msgData[4] >= 2 && msgData.length >= 8) {
						for (i = 0; i < 16; i++) {
							if (((msgData[7 - i / 8] >> (i % 8)) & 1) == 1) {
								mBtCtrl.getConnectedDeviceInfo().setSupportedLedPattern(i, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportedLedPattern(i, false);
							}
						}
						msg = pHandler.obtainMessage(86);
						pHandler.sendMessage(msg);
					}
					break;
				default:
					break;
				}
				break;
			case 74: // Night mode
				if (msgData[4] == 1 && msgData.length == 6) {
					if (msgData[5] == 1) {
						mBtCtrl.getConnectedDeviceInfo().setNightMode(true);
					} else {
						mBtCtrl.getConnectedDeviceInfo().setNightMode(false);
					}
					msg = pHandler.obtainMessage(63);
					pHandler.sendMessage(msg);
				}
				break;
			case 75: // Sound capsule
				// The maximum transfer size is a 32-bit big-endian value in bytes 6..9.
				if (msgData[4] == 5 && msgData.length == 10) {
					mBtCtrl.getConnectedDeviceInfo().setSoundCapsuleState(msgData[5] & 0xFF);
					mBtCtrl.getConnectedDeviceInfo().setSoundCapsuleTransferMaxSize(((msgData[6] & 0xFF) << 24)
							| ((msgData[7] & 0xFF) << 16) | ((msgData[8] & 0xFF) << 8) | (msgData[9] & 0xFF));
					msg = pHandler.obtainMessage(94);
					pHandler.sendMessage(msg);
				}
				break;
			default:
				break;
		}

		/* After process for init process */
		if (isInitProcess) {
			// Third phase, only during the handshake. At step 1 a status reply from any category
			// requests the supported modes (0, 4) and advances to step 2.
			switch (msgData[3]) {
			case 3:
				if (initProcessStep == 1
						&& !mBtCtrl.getConnectedDeviceInfo().isEmerencyMode()) {
					sendMessageForInitProcess((byte) 0, (byte) 4);
					initProcessStep++;
				}
				break;
			default:
				break;
			}

			switch (msgData[2]) {
			case 0: // Common
				switch (msgData[3]) {
				case 1:
				case 11: // Current function
					// Step 0: the current function is known, so its status is requested with
					// command 3 under that function's category.
					if (initProcessStep == 0 && !mBtCtrl.getConnectedDeviceInfo().isEmerencyMode()) {
						sendMessageForInitProcess(mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
								(byte) 3);
						initProcessStep++;
					}
					break;
				case 4: // Supported modes
					// Step 2: rebuilds the supported-mode table from the listed categories, using
					// the same index mapping as the current-function table.
					if (initProcessStep == 2 && !mBtCtrl.getConnectedDeviceInfo().isEmerencyMode() && msgData[4] >= 1) {
						BTLogcat.getInstance().Log(0,"General supported mode success");
						mBtCtrl.getConnectedDeviceInfo().clearSupportMode();
						byte[] s = new byte[4];
						for (i=0; i<msgData[4] && i+5<msgData.length; i++) {
							switch (msgData[i+5]) {
							case -127:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(10, true);
								break;
							case -126:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(11, true);
								break;
							case -125:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(12, true);
								break;
							case -112:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(13, true);
								break;
							case -96:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(15, true);
								break;
							case -80:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(16, true);
								break;
							case -64:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(18, true);
								break;
							case -63:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(19, true);
								break;
							case -62:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(20, true);
								break;
							case -61:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(25, true);
								break;
							case -48:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(21, true);
								break;
							case -47:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(22, true);
								break;
							case -32:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(23, true);
								break;
							case 7:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(0, true);
								break;
							case 9:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(24, true);
								break;
							case 10:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(9, true);
								// Category 10 triggers a request of command 75 with no data.
								s[0] = 10;
								s[1] = 75;
								s[2] = 0;
								mBtCtrl.requestSendData(s);
								break;
							case 16:
								// Categories 16, 48, 64 and 65 each trigger a storage status
								// request (0, 7) naming that category; the replies are handled by
								// the storage status case in the first phase.
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(1, true);
								s[0] = 0;
								s[1] = 7;
								s[2] = 1;
								s[3] = msgData[i+5];
								mBtCtrl.requestSendData(s);
								break;
							case 32:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(2, true);
								break;
							case 48:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(3, true);
								s[0] = 0;
								s[1] = 7;
								s[2] = 1;
								s[3] = msgData[i+5];
								mBtCtrl.requestSendData(s);
								break;
							case 64:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(4, true);
								s[0] = 0;
								s[1] = 7;
								s[2] = 1;
								s[3] = msgData[i+5];
								mBtCtrl.requestSendData(s);
								break;
							case 65:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(5, true);
								s[0] = 0;
								s[1] = 7;
								s[2] = 1;
								s[3] = msgData[i+5];
								mBtCtrl.requestSendData(s);
								break;
							case 80:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(6, true);
								break;
							case 81:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(7, true);
								break;
							case 82:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(17, true);
								break;
							case 96:
								mBtCtrl.getConnectedDeviceInfo().setSupportMode(8, true);
								break;
							default:
								break;
							}
						}
						// The function is renamed now because getFunctionName picks numbered
						// labels from the supported modes just stored.
						mBtCtrl.getConnectedDeviceInfo().setCurrentFunctionName(
								getFunctionName(mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType()));
						msg = pHandler.obtainMessage(54);
						pHandler.sendMessage(msg);

						sendMessageForInitProcess((byte) 0, (byte) 6);
						initProcessStep++;
					}
					break;
				case 6: // Supported features
					// Step 3 needs at least 65 data bytes, and a frame shorter than 70 bytes
					// leaves the method without advancing. Byte 5 holds the alarm (0x01), firmware
					// update (0x04) and extended feature (0x08) bits; bytes 6 and 7 are the sleep
					// and power-off flags.
					if (initProcessStep == 3 && !mBtCtrl.getConnectedDeviceInfo().isEmerencyMode()
							&& msgData[4] >= 65) {
						if(msgData.length < 70) return;
						BTLogcat.getInstance().Log(0,"General supported feature lists success");
						// Alarm
						if ((msgData[5] & (byte)0x01) == (byte)0x01) {
							mBtCtrl.getConnectedDeviceInfo().setSupportAlarm(true);
						} else {
							mBtCtrl.getConnectedDeviceInfo().setSupportAlarm(false);
						}

						// Firmware update
						if ((msgData[5] & (byte)0x04) == (byte)0x04) {
							mBtCtrl.getConnectedDeviceInfo().setSupportFirmwareUpdate(true);
						} else {
							mBtCtrl.getConnectedDeviceInfo().setSupportFirmwareUpdate(false);
						}

						// Check for support extended feature
						if ((msgData[5] & (byte)0x08) == (byte)0x08) {
							mBtCtrl.getConnectedDeviceInfo().setSupportExtendedSupportedFeature(true);
						} else {
							mBtCtrl.getConnectedDeviceInfo().setSupportExtendedSupportedFeature(false);
						}

						// Sleep
						if (msgData[6] == 0x01) {
							mBtCtrl.getConnectedDeviceInfo().setSupportSleep(true);
						} else {
							mBtCtrl.getConnectedDeviceInfo().setSupportSleep(false);
						}

						// Power Off
						if (msgData[7] == 0x01) {
							mBtCtrl.getConnectedDeviceInfo().setSupportPowerOff(true);
						} else {
							mBtCtrl.getConnectedDeviceInfo().setSupportPowerOff(false);
						}

						int byteCnt = 0;
						int arrayIndex = 0;
						int supportName = 0;
						// Number of feature bytes depends on the data length
						if (msgData[4] <= 65) {
							byteCnt = 60;
						} else if (msgData[4] <= 69) {
							byteCnt = 64;
						} else if (msgData[4] <= 73) {
							byteCnt = 68;
						} else if (msgData[4] <= 77) {
							byteCnt = 72;
						} else if (msgData[4] <= 101) {
							byteCnt = 96;
						}
						mBtCtrl.getConnectedDeviceInfo().clearSupportFeatureLists();

						// Each mode has four feature bytes, highest bit first
						for (i = 0; i < byteCnt && i + 10 < msgData.length; i++) {
							if ((msgData[i + 10] & (byte) 0x80) == (byte) 0x80) {
								mBtCtrl.getConnectedDeviceInfo().setSupportFeature(arrayIndex,
										(4 - supportName) * 8 - 1, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportFeature(arrayIndex,
										(4 - supportName) * 8 - 1, false);
							}

							if ((msgData[i + 10] & (byte) 0x40) == (byte) 0x40) {
								mBtCtrl.getConnectedDeviceInfo().setSupportFeature(arrayIndex,
										(4 - supportName) * 8 - 2, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportFeature(arrayIndex,
										(4 - supportName) * 8 - 2, false);
							}

							if ((msgData[i + 10] & (byte) 0x20) == (byte) 0x20) {
								mBtCtrl.getConnectedDeviceInfo().setSupportFeature(arrayIndex,
										(4 - supportName) * 8 - 3, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportFeature(arrayIndex,
										(4 - supportName) * 8 - 3, false);
							}

							if ((msgData[i + 10] & (byte) 0x10) == (byte) 0x10) {
								mBtCtrl.getConnectedDeviceInfo().setSupportFeature(arrayIndex,
										(4 - supportName) * 8 - 4, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportFeature(arrayIndex,
										(4 - supportName) * 8 - 4, false);
							}

							if ((msgData[i + 10] & (byte) 0x08) == (byte) 0x08) {
								mBtCtrl.getConnectedDeviceInfo().setSupportFeature(arrayIndex,
										(4 - supportName) * 8 - 5, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportFeature(arrayIndex,
										(4 - supportName) * 8 - 5, false);
							}

							if ((msgData[i + 10] & (byte) 0x04) == (byte) 0x04) {
								mBtCtrl.getConnectedDeviceInfo().setSupportFeature(arrayIndex,
										(4 - supportName) * 8 - 6, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportFeature(arrayIndex,
										(4 - supportName) * 8 - 6, false);
							}

							if ((msgData[i + 10] & (byte) 0x02) == (byte) 0x02) {
								mBtCtrl.getConnectedDeviceInfo().setSupportFeature(arrayIndex,
										(4 - supportName) * 8 - 7, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportFeature(arrayIndex,
										(4 - supportName) * 8 - 7, false);
							}

							if ((msgData[i + 10] & (byte) 0x01) == (byte) 0x01) {
								mBtCtrl.getConnectedDeviceInfo().setSupportFeature(arrayIndex,
										(4 - supportName) * 8 - 8, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportFeature(arrayIndex,
										(4 - supportName) * 8 - 8, false);
							}

							// Bit 20 of any mode enables sound effects, and bits 21..23 enable DJ
							// mode. These flags are only ever set here, never cleared.
							if (mBtCtrl.getConnectedDeviceInfo().getSupportFeature(arrayIndex, 20)){
								mBtCtrl.getConnectedDeviceInfo().setSupportSoundEffect(true);
							}
							
							if (mBtCtrl.getConnectedDeviceInfo().getSupportFeature(arrayIndex, 21) ||
									mBtCtrl.getConnectedDeviceInfo().getSupportFeature(arrayIndex, 22) ||
									mBtCtrl.getConnectedDeviceInfo().getSupportFeature(arrayIndex, 23)) {
								mBtCtrl.getConnectedDeviceInfo().setSupportDjMode(true);
							}

							supportName++;
							if (supportName == 4) {
								supportName = 0;
								arrayIndex++;
							}
						}

						// Mode 24 reuses mode 0's 32 feature bits.
						for (i = 0; i < 32; i++) {
							mBtCtrl.getConnectedDeviceInfo().setSupportFeature(24, i,
									mBtCtrl.getConnectedDeviceInfo().getSupportFeature(0, i));
						}

						// Byte 50 gives the FM step: 100 or 50. Any other value keeps the previous
						// step.
						if (msgData[50] == 100) {
							mBtCtrl.getConnectedDeviceInfo().setFmFrequencyStepInterval(100);
						} else if (msgData[50] == 50) {
							mBtCtrl.getConnectedDeviceInfo().setFmFrequencyStepInterval(50);
						}

						// Bit 19 of modes 1, 4 or 5 (categories 16, 64 and 65 in the mode table)
						// or mode 3 sends command 39 with data 0, 0xFF. It is addressed to 16, 64
						// or 65, checked in that order; when only mode 3 has the bit, it goes to
						// the current category.
						if (mBtCtrl.getConnectedDeviceInfo().getSupportFeature(1, 19) ||
								mBtCtrl.getConnectedDeviceInfo().getSupportFeature(3, 19) ||
								mBtCtrl.getConnectedDeviceInfo().getSupportFeature(4, 19) ||
								mBtCtrl.getConnectedDeviceInfo().getSupportFeature(5, 19)) {
							byte[] s = new byte[5];
							if (mBtCtrl.getConnectedDeviceInfo().getSupportFeature(1, 19)) {
								s[0] = 16;
							} else if (mBtCtrl.getConnectedDeviceInfo().getSupportFeature(4, 19)) {
								s[0] = 64;
							} else if (mBtCtrl.getConnectedDeviceInfo().getSupportFeature(5, 19)) {
								s[0] = 65;
							} else {
								s[0] = getMajorType();
							}
							s[1] = 39;
							s[2] = 2;
							s[3] = 0;
							s[4] = (byte) 0xFF;
							mBtCtrl.requestSendData(s);
						}

						// The first two bytes match the category and command of the supported
						// alarm music types reply handled in the first phase.
						final byte[] s = new byte[]{13, 13, 0};
						mBtCtrl.requestSendData(s);

						final byte[] a = new byte[]{0, 19, 0};
						mBtCtrl.requestSendData(a);

						msg = pHandler.obtainMessage(55);
						pHandler.sendMessage(msg);

						// Next step: extended features (0, 8) if flagged, else firmware status
						// (12, 0) if supported. Otherwise the handshake ends here: the time is
						// sent, the flag and timer are cleared and message 53 is posted.
						if (mBtCtrl.getConnectedDeviceInfo().isSupportExtendedSupportedFeature()) {
							sendMessageForInitProcess((byte) 0, (byte) 8);
							initProcessStep++;
						} else if (mBtCtrl.getConnectedDeviceInfo().isSupportFirmwareUpdate()) {
							sendMessageForInitProcess((byte) 12, (byte) 0);
							initProcessStep++;
						} else {
							noticeCurrentTimeToSet();
							isInitProcess = false;
							if (initProcessResponseTimer != null) {
								initProcessResponseTimer.cancel();
								initProcessResponseTimer = null;
							}

							msg = pHandler.obtainMessage(53);
							pHandler.sendMessage(msg);
						}
					}
					break;
				case 8: // General and special feature lists
					// Step 4: the extended-feature slots are numbered. Mode 0 always takes slot 0,
					// and each supported mode after it takes the next free slot. Example: with
					// modes 1 and 4 supported, 0, 1 and 4 take slots 0, 1 and 2.
					if (msgData[4] > 10 && msgData.length >= 8 && initProcessStep == 4 && !mBtCtrl.getConnectedDeviceInfo().isEmerencyMode()) {
						int modeCnt = 0;
						mBtCtrl.getConnectedDeviceInfo().setExtendedFeatureModeIndex(0, modeCnt);
						modeCnt++;
						for (i = 1; i < mBtCtrl.getConnectedDeviceInfo().getExtendedFeatureModeIndexArraySize(); i++) {
							if (mBtCtrl.getConnectedDeviceInfo().getSupportMode(i)) {
								mBtCtrl.getConnectedDeviceInfo().setExtendedFeatureModeIndex(i, modeCnt);
								modeCnt++;
							}
						}
						/* Create supported extended mode array */
						if (modeCnt > 0) {
							mBtCtrl.getConnectedDeviceInfo().createSupportExtendedFeatureListArray(modeCnt);
						}

						int k = 0, l = 0;
						// Three feature bytes per slot after slot 0, starting at offset 15,
						// highest bits first: byte k fills bits (3 - k) * 8 - 1 down to (3 - k) *
						// 8 - 8. Example: with three slots, six bytes are read.
						int featureCount = (mBtCtrl.getConnectedDeviceInfo().getSupportExtendedFeatureListArraySize() - 1) * 3;
						// Each mode has three feature bytes, highest bit first
						for (i = 0; i < featureCount && i + 15 < msgData.length; i++) {
							if ((msgData[i + 15] & 0x80) == 0x80) {
								mBtCtrl.getConnectedDeviceInfo().setSupportExtendedFeature(l, (3 - k) * 8 - 1, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportExtendedFeature(l, (3 - k) * 8 - 1, false);
							}

							if ((msgData[i + 15] & 0x40) == 0x40) {
								mBtCtrl.getConnectedDeviceInfo().setSupportExtendedFeature(l, (3 - k) * 8 - 2, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportExtendedFeature(l, (3 - k) * 8 - 2, false);
							}

							if ((msgData[i + 15] & 0x20) == 0x20) {
								mBtCtrl.getConnectedDeviceInfo().setSupportExtendedFeature(l, (3 - k) * 8 - 3, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportExtendedFeature(l, (3 - k) * 8 - 3, false);
							}

							if ((msgData[i + 15] & 0x10) == 0x10) {
								mBtCtrl.getConnectedDeviceInfo().setSupportExtendedFeature(l, (3 - k) * 8 - 4, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportExtendedFeature(l, (3 - k) * 8 - 4, false);
							}

							if ((msgData[i + 15] & 0x08) == 0x08) {
								mBtCtrl.getConnectedDeviceInfo().setSupportExtendedFeature(l, (3 - k) * 8 - 5, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportExtendedFeature(l, (3 - k) * 8 - 5, false);
							}

							if ((msgData[i + 15] & 0x04) == 0x04) {
								mBtCtrl.getConnectedDeviceInfo().setSupportExtendedFeature(l, (3 - k) * 8 - 6, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportExtendedFeature(l, (3 - k) * 8 - 6, false);
							}

							if ((msgData[i + 15] & 0x02) == 0x02) {
								mBtCtrl.getConnectedDeviceInfo().setSupportExtendedFeature(l, (3 - k) * 8 - 7, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportExtendedFeature(l, (3 - k) * 8 - 7, false);
							}

							if ((msgData[i + 15] & 0x01) == 0x01) {
								mBtCtrl.getConnectedDeviceInfo().setSupportExtendedFeature(l, (3 - k) * 8 - 8, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportExtendedFeature(l, (3 - k) * 8 - 8, false);
							}

							k++;
							if (k == 3) {
								k = 0;
								l++;
							}
						}

						// Bit i of bytes 5, 6 and 7 becomes general, special and second special
						// feature i, for as many bits as each table holds.
						for (i = 0; i < mBtCtrl.getConnectedDeviceInfo().getSupportGeneralFeatureListArraySize(); i++) {
							if ((msgData[5] & (1 << i)) == (1 << i)) {
								mBtCtrl.getConnectedDeviceInfo().setSupportGeneralFeature(i, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportGeneralFeature(i, false);
							}
						}

						for (i = 0; i < mBtCtrl.getConnectedDeviceInfo().getSupportSpecialFeatureListArraySize(); i++) {
							if ((msgData[6] & (1 << i)) == (1 << i)) {
								mBtCtrl.getConnectedDeviceInfo().setSupportSpecialFeature(i, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportSpecialFeature(i, false);
							}
						}

						for (i = 0; i < mBtCtrl.getConnectedDeviceInfo().getSupportSpecialFeature2ListArraySize(); i++) {
							if ((msgData[7] & (1 << i)) == (1 << i)) {
								mBtCtrl.getConnectedDeviceInfo().setSupportSpecialFeature2(i, true);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setSupportSpecialFeature2(i, false);
							}
						}

						/* Request for supported extended feature */
						if (mBtCtrl.getConnectedDeviceInfo().getSupportGeneralFeature(1)) {
							// Follow-up reads for each supported feature. Some go to the settings
							// category 13; the others are sent under the current function's
							// category.
							mBtCtrl.SendMessage(13, 6);
						}
						if (mBtCtrl.getConnectedDeviceInfo().getSupportGeneralFeature(3)) {
							mBtCtrl.SendMessage(13, 7);
						}
						if (mBtCtrl.getConnectedDeviceInfo().getSupportSpecialFeature(1)) {
							mBtCtrl.SendMessage(
									mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
									68);
						}
						if (mBtCtrl.getConnectedDeviceInfo().getSupportSpecialFeature(2)) {
							mBtCtrl.SendMessage(
									mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
									69);
						}
						if (mBtCtrl.getConnectedDeviceInfo().getSupportSpecialFeature(4)) {
							mBtCtrl.SendMessage(
									mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
									71);
						}
						if (mBtCtrl.getConnectedDeviceInfo().getSupportSpecialFeature(5)) {
							mBtCtrl.SendMessage(
									mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
									72);
						}
						if (mBtCtrl.getConnectedDeviceInfo().getSupportSpecialFeature(6)) {
							mBtCtrl.SendMessage(
									mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
									73);
							mBtCtrl.SendMessage(
									mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
									73, 1);
						}
						if (mBtCtrl.getConnectedDeviceInfo().getSupportSpecialFeature(7)) {
							mBtCtrl.SendMessage(
									mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
									74);
						}
						msg = pHandler.obtainMessage(55);
						pHandler.sendMessage(msg);

						// Moves to the firmware status request if firmware update is supported;
						// otherwise the handshake ends as in step 3.
						if (mBtCtrl.getConnectedDeviceInfo().isSupportFirmwareUpdate()) {
							sendMessageForInitProcess((byte) 12, (byte) 0);
							initProcessStep++;
						} else {
							noticeCurrentTimeToSet();
							isInitProcess = false;
							if (initProcessResponseTimer != null) {
								initProcessResponseTimer.cancel();
								initProcessResponseTimer = null;
							}

							msg = pHandler.obtainMessage(53);
							pHandler.sendMessage(msg);
						}
					}
					break;
				default:
					break;
				}
				break;
			case 12: // Firmware
				switch (msgData[3]) {
				case 0: // Firmware status
					// Firmware status is accepted at steps 4 and 5, or at any step in emergency
					// mode. Byte 5 is the chip type, byte 7 the ignore-disable flag, and byte 6 a
					// bitmap of the parts that have firmware.
					if ((initProcessStep == 4 || initProcessStep == 5 || mBtCtrl.getConnectedDeviceInfo().isEmerencyMode())
							&& msgData[4] == 3 && msgData.length == 8) {
						mBtCtrl.getConnectedDeviceInfo().clearFirmwareInfo();
						mBtCtrl.getConnectedDeviceInfo().setFirmwareChipType(msgData[5]&0x000000FF);
						if (msgData[7] == 1) {
							mBtCtrl.getConnectedDeviceInfo().setIgnoreDisable(true);
						} else {
							mBtCtrl.getConnectedDeviceInfo().setIgnoreDisable(false);
						}
						// Each set bit of byte 6 adds one entry named by this table. Example: 0xA1
						// sets bits 0, 5 and 7 and adds PEQ, MICOM and MAIN; bit 6 would be named
						// "ETC.".
						for (i=0; i<8; i++) {
							String firmType;
							switch (i) {
							case 0: firmType = "PEQ"; break;
							case 1: firmType = "TOUCH"; break;
							case 2: firmType = "DSP"; break;
							case 3: firmType = "SUB"; break;
							case 4: firmType = "DJ Sound"; break;
							case 5: firmType = "MICOM"; break;
							case 7: firmType = "MAIN"; break;
							default: firmType = "ETC."; break;
							}

							if ((msgData[6] & (1 << i)) != 0) {
								mBtCtrl.getConnectedDeviceInfo().addDeviceFirmwareInfo(new FirmwareInfo(firmType, i));
							}
						}
						// When any parts exist, image info is requested for the first unanswered
						// entry, with data {type, 7}. With none, emergency mode posts message 88
						// and ends the handshake; otherwise the firmware info is marked received,
						// the time is sent and the handshake ends.
						if (mBtCtrl.getConnectedDeviceInfo().getDeviceFirmwareInfoListSize() > 0) {
							initProcessStep++;
							byte[] data = new byte[2];
							data[0] = (byte)mBtCtrl.getConnectedDeviceInfo().getDeviceFirmwareInfo(
									mBtCtrl.getConnectedDeviceInfo().getReceivedDeviceFirmwareInfoCnt()).mFirmwareType;
							data[1] = 7;
							sendMessageForInitProcess((byte) 12, (byte) 1, 2, data);
						} else {
							if (mBtCtrl.getConnectedDeviceInfo().isEmerencyMode()) {
								msg = pHandler.obtainMessage(88);
								pHandler.sendMessage(msg);

								isInitProcess = false;
								if (initProcessResponseTimer != null) {
									initProcessResponseTimer.cancel();
									initProcessResponseTimer = null;
								}

								msg = pHandler.obtainMessage(53);
								pHandler.sendMessage(msg);
							} else {
								mBtCtrl.getConnectedDeviceInfo().setReceivedFirmwareInfo(true);
								msg = pHandler.obtainMessage(66);
								pHandler.sendMessage(msg);

								noticeCurrentTimeToSet();
								isInitProcess = false;
								if (initProcessResponseTimer != null) {
									initProcessResponseTimer.cancel();
									initProcessResponseTimer = null;
								}

								msg = pHandler.obtainMessage(53);
								pHandler.sendMessage(msg);
							}
						}
					}
					break;
				case 1: // Firmware image info
					// Image info is accepted at steps 5 and 6, or in emergency mode, and needs at
					// least 105 bytes. Byte 5 is the part type. The reply is used only if an entry
					// of that type still has no image version and byte 6 echoes the 7 sent in the
					// request.
					if ((initProcessStep == 5 || initProcessStep == 6 || mBtCtrl.getConnectedDeviceInfo().isEmerencyMode())
							&& msgData.length >= 105) {
						int index = msgData[5] & 0x000000FF;
						boolean isRequested = false;
						String productID = "";
						String deviceName = "";
						String modelName = "";
						String FWType = "";
						String imageVersion = "";
						String contryCode = "";

						for (i=0; i<mBtCtrl.getConnectedDeviceInfo().getDeviceFirmwareInfoListSize(); i++) {
							if (mBtCtrl.getConnectedDeviceInfo().getDeviceFirmwareInfo(i).mFirmwareType == index
									&& mBtCtrl.getConnectedDeviceInfo().getDeviceFirmwareInfo(i).mImageVersion == null) {
								isRequested = true;
								break;
							}
						}
						if (isRequested && msgData[6] == 7) {
							String buffer = new String(msgData, 0, msgSize);
							// Byte 7 is the encoding. Unless it is 4, meaning no text fields, all
							// six length-prefixed fields must fit in the frame, or the reply is
							// ignored.
							if (msgData[7] != 4
									&& !(hasField(msgData, 8) && hasField(msgData, 24) && hasField(msgData, 40)
									&& hasField(msgData, 56) && hasField(msgData, 72) && hasField(msgData, 88))) {
								break;
							}
							switch (msgData[7]) {
							case 0:
							case 2:
								// The six fields sit at 16-byte intervals: a length byte at 8, 24,
								// 40, 56, 72 and 88, with text from the next byte. Encodings 1 and
								// 3 are unescaped; 0, 2 and unknown values are taken as plain
								// text.
								productID = buffer.substring(9, 9 + msgData[8]);
								deviceName = buffer.substring(25, 25 + msgData[24]);
								modelName = buffer.substring(41, 41 + msgData[40]);
								FWType = buffer.substring(57, 57 + msgData[56]);
								imageVersion = buffer.substring(73, 73 + msgData[72]);
								contryCode = buffer.substring(89, 89 + msgData[88]);
								break;
							case 1:
							case 3:
								productID = Utils.Unescape(msgData, 9, 9 + msgData[8]);
								deviceName = Utils.Unescape(msgData, 25, 25 + msgData[24]);
								modelName = Utils.Unescape(msgData, 41, 41 + msgData[40]);
								FWType = Utils.Unescape(msgData, 57, 57 + msgData[56]);
								imageVersion = Utils.Unescape(msgData, 73, 73 + msgData[72]);
								contryCode = Utils.Unescape(msgData, 89, 89 + msgData[88]);
								break;
							case 4:
								break;
							default:
								productID = buffer.substring(9, 9 + msgData[8]);
								deviceName = buffer.substring(25, 25 + msgData[24]);
								modelName = buffer.substring(41, 41 + msgData[40]);
								FWType = buffer.substring(57, 57 + msgData[56]);
								imageVersion = buffer.substring(73, 73 + msgData[72]);
								contryCode = buffer.substring(89, 89 + msgData[88]);
								break;
							}
							// The values are written into the entry at the received count, the
							// position of the next entry to fill.
							mBtCtrl.getConnectedDeviceInfo().
									getDeviceFirmwareInfo(mBtCtrl.getConnectedDeviceInfo().getReceivedDeviceFirmwareInfoCnt()).mProductID = productID;
							mBtCtrl.getConnectedDeviceInfo().
									getDeviceFirmwareInfo(mBtCtrl.getConnectedDeviceInfo().getReceivedDeviceFirmwareInfoCnt()).mDeviceID = deviceName;
							mBtCtrl.getConnectedDeviceInfo().
									getDeviceFirmwareInfo(mBtCtrl.getConnectedDeviceInfo().getReceivedDeviceFirmwareInfoCnt()).mModelName = modelName;
							mBtCtrl.getConnectedDeviceInfo().
									getDeviceFirmwareInfo(mBtCtrl.getConnectedDeviceInfo().getReceivedDeviceFirmwareInfoCnt()).mFWType = FWType;
							mBtCtrl.getConnectedDeviceInfo().
									getDeviceFirmwareInfo(mBtCtrl.getConnectedDeviceInfo().getReceivedDeviceFirmwareInfoCnt()).mImageVersion = imageVersion;
							mBtCtrl.getConnectedDeviceInfo().
									getDeviceFirmwareInfo(mBtCtrl.getConnectedDeviceInfo().getReceivedDeviceFirmwareInfoCnt()).mContryCode = contryCode;
							// Byte 104 equal to 1 enables the complete response.
							mBtCtrl.getConnectedDeviceInfo().setCompleteResponseEnable(msgData[104] == 1);
							mBtCtrl.getConnectedDeviceInfo().increaseReceivedDeviceFIrmwareInfoCnt();

							// Once every entry is filled, the firmware info is marked received and
							// the retry timer is cancelled. Outside emergency mode the time is
							// sent and the handshake ends; in emergency mode the handshake flag
							// stays set.
							if (mBtCtrl.getConnectedDeviceInfo().getReceivedDeviceFirmwareInfoCnt() ==
									mBtCtrl.getConnectedDeviceInfo().getDeviceFirmwareInfoListSize()) {
								mBtCtrl.getConnectedDeviceInfo().setReceivedFirmwareInfo(true);
								msg = pHandler.obtainMessage(66);
								pHandler.sendMessage(msg);

								if (initProcessResponseTimer != null) {
									initProcessResponseTimer.cancel();
									initProcessResponseTimer = null;
								}

								if (!mBtCtrl.getConnectedDeviceInfo().isEmerencyMode()) {
									noticeCurrentTimeToSet();
									isInitProcess = false;

									msg = pHandler.obtainMessage(53);
									pHandler.sendMessage(msg);
								}
							} else {
								// Otherwise the next entry's image info is requested, which
								// restarts the retry timer.
								byte[] data = new byte[2];
								data[0] = (byte)mBtCtrl.getConnectedDeviceInfo().getDeviceFirmwareInfo(
										mBtCtrl.getConnectedDeviceInfo().getReceivedDeviceFirmwareInfoCnt()).mFirmwareType;
								data[1] = 7;
								sendMessageForInitProcess((byte) 12, (byte) 1, 2, data);
							}
						}
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Checks a length-prefixed field whose text starts right after its length byte. Example:
	 * data[8] = 5 needs bytes 9..13, so data.length must be at least 14. A length byte of 0x80 or
	 * more reads as negative and fails.
	 */
	private static boolean hasField(byte[] data, int lengthIndex) {
		int start = lengthIndex + 1;
		return data[lengthIndex] >= 0 && start + data[lengthIndex] <= data.length;
	}

	/**
	 * Sends a handshake request at once and again every 3000 ms. The first three runs send; the
	 * fourth, about 9 s in, gives up. Any earlier timer is cancelled first, so only the most
	 * recent request is repeated.
	 */
	public void sendMessageForInitProcess(final byte major_type, final byte minor_type) {
		TimerTask pRequestCommand = new TimerTask() {
			int ii = 0;
			
			@Override
			public void run() {
				// resend every 3 seconds, give up after 3 tries without a response
				if (ii > 2) {
					if (initProcessResponseTimer != null) {
						// The failure path runs only while the handshake is still flagged.
						if (isInitProcess) {
							initProcessResponseTimer.cancel();
							initProcessResponseTimer = null;

							BTLogcat.getInstance().Log(1,"init process error : NO RESPONSE, step " + initProcessStep);
							// On failure the Bluetooth profiles are reset, the serial client is
							// reinitialised and the retry count is set to its maximum. Message 52
							// then carries the last connected device's address and name in its
							// Bundle.
							mBtCtrl.bluetoothProfileManagement(0,255,0x00);
							mBtCtrl.getSppClient().init();
							
							MediaActivity.setBlePlaySppConnectRetryCount(MediaActivity.BLEPLAY_MAX_SPP_CONNECT_RETRY_COUNT);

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
					// Each send consumes one of the three tries; the reply handler that accepts
					// the answer replaces this timer when it sends the next step's request.
					mBtCtrl.SendMessage(major_type, minor_type);
				}
			}
		};

		if (initProcessResponseTimer != null) {
			initProcessResponseTimer.cancel();
			initProcessResponseTimer = null;
		}
		initProcessResponseTimer = new Timer();
		initProcessResponseTimer.schedule(pRequestCommand, 0, 3000);
	}

	/**
	 * Same retry schedule as the two-argument version, but the request carries DataLen data bytes;
	 * the handshake uses it for the firmware image info requests.
	 */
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
					mBtCtrl.SendMessage(major_type, minor_type, DataLen, Data);
				}
			}
		};

		if (initProcessResponseTimer != null) {
			initProcessResponseTimer.cancel();
			initProcessResponseTimer = null;
		}
		initProcessResponseTimer = new Timer();
		initProcessResponseTimer.schedule(pRequestCommand, 0,3000);
	}

	/**
	 * Sends the phone's local time as category 13, command 8, the same command the settings
	 * handler treats as a time request. A length of 7 follows, then 0, 1, 0, the hour, minute and
	 * second, and the 12/24-hour flag. Example: 14:05:09 on a 24-hour phone ends 14, 5, 9, 2.
	 */
	private void noticeCurrentTimeToSet(){

		byte[] bTime = new byte[10];

		long currentTime = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(currentTime);

		bTime[0] = (byte)0x0D;		//0x0D : time information
		bTime[1] = (byte)0x08;		//0x08 : data length
		bTime[2] = (byte)0x07;		//0x07 : time data length
		bTime[3] = (byte)0x00;
		bTime[4] = (byte)0x01;
		bTime[5] = (byte)0x00;



		// Calendar.getInstance() uses the default time zone, so the device receives the phone's
		// local wall-clock time.
		bTime[6] = (byte)cal.get(Calendar.HOUR_OF_DAY);
		bTime[7] = (byte)cal.get(Calendar.MINUTE);
		bTime[8] = (byte)cal.get(Calendar.SECOND);
		bTime[9] = (byte)getSystemTimeSetting_12_24();

		mBtCtrl.requestSendData(bTime);
	}

	/**
	 * Maps the system "time_12_24" setting to the byte the device expects: 12 to 1, 24 to 2, and
	 * any other value or a missing setting to 0.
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
	 * Returns 0xFF when there is no controller or device record.
	 */
	private byte getMajorType() {
		if (mBtCtrl == null || mBtCtrl.getConnectedDeviceInfo() == null) {
			return (byte) 0xFF;
		}

		return mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType();
	}
	
	/**
	 * Reads the static flag, so it reflects every instance's handshake state.
	 */
	public boolean isInitProcess() {
		return isInitProcess;
	}

	/**
	 * Writes the static field, so it affects every instance. Setting it true makes
	 * inputMessageProcess run the handshake phase.
	 */
	public void setInitProcess(boolean isInitProcess) {
		SppServer.isInitProcess = isInitProcess;
	}

	/**
	 * Returns the localized name for a function category. It gives null without a controller or
	 * device record, or after a NullPointerException, and an empty string for an unknown category.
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
			case FUNCTION_NAME_USB:
				// Numbered labels appear only when the sibling input is also supported. Example:
				// category 0x40 is shown as USB 1 only when mode 5 (category 0x41) is supported;
				// otherwise it is plain USB.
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
			case FUNCTION_NAME_HDMI:
				// Each HDMI input gets a numbered label when at least one of the other two HDMI
				// modes (18, 19, 20) is supported.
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

	/**
	 * Formats a localized string with one argument, through the app context.
	 */
	private String getString(int nStringId, String str) {

		String strTranslatedString = null;

		strTranslatedString = mBtCtrl.getAppContext().getString(nStringId,str);

		return strTranslatedString;
	}

	/**
	 * Plain localized string lookup through the app context.
	 */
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
		
		// Resumes the folder list only while the storage is in a loadable state (2 or 4) and no
		// list is already being received.
		if (checkFilelistLoadEnable(mBtCtrl.getConnectedDeviceInfo()
				.getCurrentFunctionMajorType()) == false) {
			return;
		}
		
		if (mBtCtrl.getConnectedDeviceInfo().isReceivingFileList()) {
			return;
		}
		
		// The list resumes from the number of folders already saved. A total of -1 means unknown,
		// and a request is sent anyway; a known total that has been reached means nothing is left
		// to request.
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

		// Marked before sending, so a second restart cannot issue a duplicate request; the cancel
		// acknowledgement clears the mark.
		mBtCtrl.getConnectedDeviceInfo().setReceivingFileList(true);
		final int DATALEN = 3;
		byte[] sData = new byte[DATALEN];
		// Sub-command 2 with a 16-bit big-endian start; example: start 300 is sent as 0x01, 0x2C.
		sData[0] = 0x02;
		sData[1] = (byte) (start_no >> 8);
		sData[2] = (byte) (start_no & 0x00ff);
		
		mBtCtrl.SendMessage(
				mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
				(byte) 0x15, DATALEN, sData);

	}

	/**
	 * Resumes the file list of the selected main folder. It does nothing when no folder info
	 * exists for the selected index.
	 */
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

		// savedFileCount is a global file number, so the folder is complete once it passes the
		// folder's end index. Example: a folder covering 4..5 is done at 6.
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
		// Sub-command 7 carries the folder index and then the start index, each as 16-bit
		// big-endian values.
		sData[0] = 0x07;
		sData[1] = (byte) (mBtCtrl.getConnectedDeviceInfo().getSelectedFolderIndex() >> 8);
		sData[2] = (byte) (mBtCtrl.getConnectedDeviceInfo().getSelectedFolderIndex() & 0x00ff);
		sData[3] = (byte) (start_no >> 8);
		sData[4] = (byte) (start_no & 0x00ff);
		mBtCtrl.SendMessage(mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType(),(byte) 0x15, DATALEN, sData);
	}

	/**
	 * Resumes the flat file list from the saved file count, stopping once the total is reached.
	 */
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
        // Sub-command 3 with a 16-bit big-endian start index.
        sData[0] = 0x03;
        sData[1] = (byte) (start_no >> 8);
        sData[2] = (byte) (start_no & 0x00ff);
        mBtCtrl.SendMessage(mBtCtrl.getConnectedDeviceInfo().getCurrentFunctionMajorType(),(byte) 0x15, DATALEN, sData);
	}

	/**
	 * USB2 version of requestFolderList. The category is fixed at 0x41 instead of the current
	 * function, and the USB2 counts are used.
	 */
	private void requestUsb2FolderList() {
		// Folder List를 이어서 받는다
        if (mBtCtrl == null || mBtCtrl.getConnectedDeviceInfo() == null) {
            return;
        }
		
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

	/**
	 * USB2 version of requestFileListInFolder, using the USB2 selected folder and the USB2 folder
	 * list.
	 */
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
	 * True only while the storage for that category is in state 2 or 4, as recorded by the storage
	 * status handler.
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
		 * Volatile, so a stop() on another thread is seen by the loop without locking.
		 */
		volatile boolean flags;

		// Construct
		public WatchBufferThread() {
			// The reset runs under the SppServer lock, so it cannot interleave with a
			// writeBufferRequest or Check_Packet call still running on the old thread.
			synchronized (SppServer.this) {
				SppServer.this.flagBufferAccess = false;
				SppServer.this.ptrWriteBuffer = 0;
				SppServer.this.ptrReadBuffer = 0;
				SppServer.this.writtenBufferCount = 0;
				SppServer.this.remainedBufferCount = 65536;
				SppServer.this.mainBuffer = new byte[65536];
			}
		}

		public void Running(boolean flag) {
			BTLogcat.getInstance().Log(0,"***********************************************************************");
			BTLogcat.getInstance().Log(0,"MainView : WatchBufferThread => Running()");
			BTLogcat.getInstance().Log(0,"***********************************************************************");
			// Only sets the loop flag; the thread is started by init().
			flags = flag;
		}

		public void run() {
			BTLogcat.getInstance().Log(0,"***********************************************************************");
			BTLogcat.getInstance().Log(0,"MainView : WatchBufferThread => run()");
			BTLogcat.getInstance().Log(0,"***********************************************************************");
			
			// Polls every 10 ms until the flag is cleared. An interrupt is logged and the loop
			// continues, so only the flag ends it.
			while (flags) {
				try {
					// The counters are read without the lock as a cheap pre-check; Check_Packet
					// itself takes the lock.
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

	/** "XX:XX:XX:XX:XX:XX" from the six bytes at offset. */
	private static String toAddress(byte[] data, int offset) {
		// Example: bytes 0x0A through 0x0F give "0A:0B:0C:0D:0E:0F". The six bytes from offset
		// must exist.
		StringBuilder address = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			address.append(i > 0 ? ":" : "").append(String.format("%02X", data[offset + i] & 0xFF));
		}
		return address.toString();
	}

	/**
	 * The multi jukebox's frames (command 62), by group and command at bytes 5 and 6: mode (0, 1:
	 * on, face), exit (0, 2: status), playlist item (1, 1: index, total, owner address, track id,
	 * copy, duration length, duration, title; a total of 0 is an empty list), edit reply (1, 3:
	 * status), ready for the changed items (1, 6: first), users (2, 2: count, then address, icon,
	 * name length and name of each), status (3, 3: track, playing, repeat, shuffle) and play time
	 * (3, 4: milliseconds).
	 */
	private void parseJukeBox(byte[] d) {
		// The whole method runs after the length check in the second phase, which guarantees bytes
		// 5 and 6.
		com.lge.media.lgbluetoothremote2015.device.ConnectedDeviceInfo info = mBtCtrl.getConnectedDeviceInfo();
		// Group and command are joined into one 16-bit code; example: group 1, command 1 is
		// 0x0101.
		int code = d[5] << 8 | d[6];
		switch (code) {
			case 0x0001:
				info.setMJukeBoxMode(d.length > 7 && d[7] == 1);
				info.setCurrentFace(d.length > 8 ? d[8] : 0);
				break;
			case 0x0002:
				pHandler.sendMessage(pHandler.obtainMessage(102, d[7], 0));
				break;
			case 0x0101: {
				// Playlist item: index in byte 7 and total in byte 8, both unsigned. A total of 0
				// empties the list. A real item needs at least 21 bytes.
				int index = d[7] & 0xFF, total = d[8] & 0xFF;
				if (total == 0) {
					info.clearMJukeBoxPlaylist();
				} else if (d.length >= 21) {
					// Owner address in 9..14, a 32-bit track id in 15..18 and the copy byte in 19.
					// Byte 20 gives the ASCII duration length, the duration starts at 21, and the
					// UTF-8 title fills the rest.
					long id = ((d[15] & 0xFFL) << 24) | ((d[16] & 0xFF) << 16) | ((d[17] & 0xFF) << 8) | (d[18] & 0xFF);
					int durationLength = d[20] & 0xFF;
					info.setPlaylistItem(index, new com.lge.media.lgbluetoothremote2015.device.multijukebox.PlaylistItem(index, null,
							new String(d, 21 + durationLength, d.length - 21 - durationLength, java.nio.charset.StandardCharsets.UTF_8),
							toAddress(d, 9), id, d[19], new String(d, 21, durationLength, java.nio.charset.StandardCharsets.US_ASCII)));
				}
				// The last item is the one with index total - 1, or any item when the total is 0.
				// Only then are the receive flags cleared and the pending playlist changes reset.
				boolean last = total == 0 || index == total - 1;
				info.setReceivingMJukeBoxPlaylist(!last);
				if (last) {
					info.setCompleteReceivingMJukeBoxTotalList(true);
					info.setSendingMJukeBoxPlaylist(false);
					info.resetPlaylistChange();
				}
				pHandler.sendMessage(pHandler.obtainMessage(98, 1, 0));
				break;
			}
			case 0x0103:
				pHandler.sendMessage(pHandler.obtainMessage(101, d[7], 0));
				break;
			case 0x0106:
				pHandler.sendMessage(pHandler.obtainMessage(98, 0, d[7]));
				break;
			case 0x0202: {
				info.clearMJukeBoxUsers();
				// Users start at offset 8. Each user is a 6-byte address, an icon byte, a name
				// length and the name, so the next user starts 8 + name length later; a name is
				// cut at the end of the frame. Example: a 4-byte name moves the next user from 8
				// to 20.
				for (int n = 0, at = 8; n < (d[7] & 0xFF) && at + 8 <= d.length; n++) {
					int nameLength = d[at + 7] & 0xFF;
					info.addUser(new com.lge.media.lgbluetoothremote2015.device.multijukebox.PlaylistUser(toAddress(d, at),
							new String(d, at + 8, Math.min(nameLength, d.length - at - 8), java.nio.charset.StandardCharsets.UTF_8), d[at + 6]));
					at += 8 + nameLength;
				}
				pHandler.sendMessage(pHandler.obtainMessage(100));
				break;
			}
			case 0x0303:
				if (d.length >= 11) {
					// Track -1 stays -1; any other value is read unsigned.
					info.setCurrentTrackIndex(d[7] == -1 ? -1 : d[7] & 0xFF);
					info.setPlaying(d[8] == 1);
					info.setRepeatMode(MediaPlayService.Repeat.getRepeat(d[9]));
					info.setShuffleMode(d[10] == 1);
					pHandler.sendMessage(pHandler.obtainMessage(99));
				}
				break;
			case 0x0304:
				if (d.length >= 11) {
					// Play time is a 32-bit big-endian millisecond count; it is stored both as a
					// number and as formatted text.
					long millis = ((d[7] & 0xFFL) << 24) | ((d[8] & 0xFF) << 16) | ((d[9] & 0xFF) << 8) | (d[10] & 0xFF);
					info.setPlaytimeMillis(millis);
					info.setPlayTime(Utils.toTimedString(millis));
					pHandler.sendMessage(pHandler.obtainMessage(104));
				}
				break;
			default:
				break;
		}
	}
}
