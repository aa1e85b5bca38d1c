/*
 * Serializable holder for one alarm: hour, minute, volume, on/off state and sound source type.
 * AlarmSettingDialog passes it in its arguments and result intents.
 */
package com.lge.media.lgbluetoothremote2015.settings.alarmnsleep;

import java.io.Serializable;

public class AlarmInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int mHour = 0;
	public int mMin = 0;
	public int mVolume = 0;
	public int mAlarmMusicType = 0;
	public boolean isAlarmOn = false;

	public AlarmInfo(int hour, int min, int volume, boolean isAlarmOn, int alarmMusicType)
	{
		mHour = hour;
		mMin = min;
		mVolume = volume;
		this.isAlarmOn = isAlarmOn;
		this.mAlarmMusicType = alarmMusicType;
	}
}
