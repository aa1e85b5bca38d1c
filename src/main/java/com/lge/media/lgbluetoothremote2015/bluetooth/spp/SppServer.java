package com.lge.media.lgbluetoothremote2015.bluetooth.spp;

import android.os.Handler;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import java.util.Timer;

public class SppServer
{
	/**
	 * These are static, so they are shared by every SppServer, and stop() resets them for all.
	 */
	private static boolean isInitProcess = false;
	private static int initProcessStep = 0;
	private Timer initProcessResponseTimer;
	private WatchBufferThread watchBufferThread;
	/** Buffer */
	private boolean flagBufferAccess = false;

	private int ptrWriteBuffer = 0;
	private int ptrReadBuffer = 0;
	private int writtenBufferCount = 0;
	private int remainedBufferCount = 65536;

	private byte[] mainBuffer = new byte[65536];

	private boolean isNeedResendFolder = false;
	private boolean isNeedResendFileInFolder = false;
	private boolean isNeedResendFileInfoAll = false;
	private boolean isBlockFrequencyUpdate = false;
	private final BTControllerService mBtCtrl;
	private final Handler pHandler;

	public SppServer(Handler handler, BTControllerService btController)
	{
		mBtCtrl = btController;
		this.pHandler = handler;
	}

	/**
	 * BT 서버 시작
	 */
	public void init()
	{
		// Any watcher from an earlier init is stopped and released before a new one is created.
		stop();
		// 데이터 버퍼 확인용 스레드 생성 및 실행
		watchBufferThread = new WatchBufferThread();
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
			watchBufferThread.Running(false);
			watchBufferThread = null;
		}

		isInitProcess = false;
		initProcessStep = 0;
	}

	/**
	 * 수신한 데이터를 버퍼에 쓰기 위해 호출하는 메소드.
	 */
	public void writeBufferRequest(int size_of_RcvData, byte[] RcvData)
	{
		BTLogcat.getInstance().Log(0,
				"***********************************************************************");
		BTLogcat.getInstance().Log(0, "MainView : writeBufferRequest()");
		BTLogcat.getInstance().Log(1,
				"MainView : writeBufferRequest() => size_of_RcvData : " + size_of_RcvData);

		flagBufferAccess = false;

		/** 스트림 버퍼에 데이터 쓰기 */
		for (int i = 0; i < size_of_RcvData; i++)
		{
			// The buffer is a 64 KiB ring. Writing past unread data overwrites it, and the
			// counters below are clamped to 0..65536.
			mainBuffer[ptrWriteBuffer++] = RcvData[i];
			if (ptrWriteBuffer == 65536)
			{
				ptrWriteBuffer = 0;
			}
		}
		writtenBufferCount = writtenBufferCount + size_of_RcvData;
		BTLogcat.getInstance().Log(1,
				"MainView : writeBufferRequest() => writtenBufferCount : " + writtenBufferCount);

		if (writtenBufferCount > 65536)
		{
			writtenBufferCount = 65536;
		}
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
	public void Check_Packet()
	{

		BTLogcat.getInstance().Log(
				0,
				"************************************START Check_Packet******************************************");
		BTLogcat.getInstance().Log(0, "MainView : WatchBufferThread => Check_Packet()");
		BTLogcat.getInstance()
				.Log(1,
						"MainView : WatchBufferThread => Check_Packet() => writtenBufferCount : "
								+ writtenBufferCount);
		// At least 6 bytes, the size of a packet with no data, must be buffered before a header is
		// examined.
		for (int loop_count = 0; loop_count < writtenBufferCount - 5; loop_count++)
		{
			BTLogcat.getInstance().Log(0,
					"******************Loop Start******************* => " + (writtenBufferCount - 5));
			// Packets start with the ASCII bytes "AT". Any other byte is dropped one at a time in
			// the else branch until a header lines up at ptrReadBuffer.
			if (mainBuffer[ptrReadBuffer] == (byte) 0x41 && mainBuffer[(ptrReadBuffer + 1) % 65536] == (byte) 0x54)
			{

				// 회신 받을 패킷 길이 계산
				int packet_data_length = mainBuffer[(ptrReadBuffer + 4) % 65536];
				// Java bytes are signed, so a length byte of 0x90 is read as -112. Masking gives
				// 144, so lengths run from 0 to 255.
				if ((packet_data_length & 0x80) > 0)
				{
					packet_data_length = packet_data_length & 0xFF;
				}
				// The layout is four header bytes, then the length byte at offset 4, the data, and
				// one checksum byte. A length of 2 gives 8 bytes.
				int packet_total_length = packet_data_length + 6;

				// 회신 받을 패킷 길이만큼 버퍼에 쌓여 있을 경우
				if (packet_total_length <= writtenBufferCount)
				{
					byte temp_cs = 0x00;
					// The sum covers the length byte plus the data bytes. The checksum is its
					// two's complement. For example, length 2 with data 0x10 0x20 sums to 0x32,
					// giving a checksum of 0xCE.
					for (int i = 0; i < packet_data_length + 1; i++)
					{
						temp_cs = (byte) (temp_cs + mainBuffer[(ptrReadBuffer + 4 + i) % 65536]);
					}
					byte CheckSum = (byte) (~temp_cs + 1);
					byte Received_CheckSum = mainBuffer[(ptrReadBuffer + packet_total_length - 1) % 65536];

					if (CheckSum == Received_CheckSum)
					{
						// The copy holds header, length and data, but not the checksum byte.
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

						inputMessageProcess(packet_total_length - 1, packet_buffer);
					}

					// The packet is consumed even when its checksum does not match, so a bad
					// packet is skipped rather than retried.
					ptrReadBuffer = ptrReadBuffer + packet_total_length;
					if (ptrReadBuffer >= 65535)
					{
						ptrReadBuffer = ptrReadBuffer % 65536;
					}
					writtenBufferCount = writtenBufferCount - packet_total_length;
					remainedBufferCount = remainedBufferCount + packet_total_length;
					flagBufferAccess = true;
					return;
				}
				else
				{
					// The packet is not fully received yet. The read pointer stays on the header
					// so a later call can finish it.
					flagBufferAccess = true;
					return;
				}

			}
			else
			{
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
}
