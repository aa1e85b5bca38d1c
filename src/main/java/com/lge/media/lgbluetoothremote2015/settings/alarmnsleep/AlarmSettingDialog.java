/*
 * Dialog for adding or editing one alarm. The hour, minute, volume and sound source are edited in
 * fields and, on OK, packed into an AlarmInfo that goes straight to the target fragment's
 * onActivityResult. A given AlarmInfo switches the dialog to modify mode and preloads its values;
 * otherwise it starts at the current time. The sound source is picked in a nested AlarmSoundDialog
 * that reports back here under request 104. The volume range and the default source come from the
 * device connected through the Bluetooth controller service.
 */
package com.lge.media.lgbluetoothremote2015.settings.alarmnsleep;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaDialogFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import java.util.Calendar;

import net.simonvt.timepicker.TimePicker;

public class AlarmSettingDialog extends MediaDialogFragment implements
		DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener {

	public static final String TAG_ALARM_DIALOG = "alarm_dialog";
	public static final String TAG_ALARM_RESULT = "alarm_result";

	private static final String KEY_ALARM_INFO = "alarm_info";

	/**
	 * Mode codes. This dialog itself only assigns ALARM_ADD and ALARM_MODIFY, and it starts from
	 * INIT until onCreate runs.
	 */
	public static final int ALARM_ADD = 0;
	public static final int ALARM_MODIFY = 1;
	public static final int ALARM_DELETE = 2;
	public static final int ALARM_ENABLE = 3;
	public static final int ALARM_DISABLE = 4;
	public static final int ALARM_MODIFY_ADD = 5;
	public static final int ALARM_MODIFY_DELETE = 6;
	public static final int INIT = -1;

	private final int POSITION_OFF = 0;
	private final int POSITION_15_MIN = 15;
	private final int POSITION_30_MIN = 30;
	private final int POSITION_45_MIN = 45;
	private final int POSITION_1_HOUR = 60;
	private final int POSITION_2_HOUR = 120;

	private int[] mTimeList = { POSITION_OFF, POSITION_15_MIN, POSITION_30_MIN,
			POSITION_45_MIN, POSITION_1_HOUR, POSITION_2_HOUR };
	private TimePicker mTimePicker = null;
	private SeekBar mVolumeSeekBar = null;
	private TextView mMusicText = null;
	private LinearLayout mMusicSelectButton = null;
	private Button mPositiveButton = null;
	private Button mNegativeButton = null;
	private AlarmInfo mAlarmInfo = null;
	private Calendar mCalender = null;
	private int mHour = 0;
	private int mMinute = 0;
	/**
	 * Starting volume for a new alarm; an existing alarm overwrites it in onCreate.
	 */
	private int mVolume = 10;
	private String mAlarmMusicTypeText = "";
	private int mAlarmMusicType = 0;
	private boolean mIsAlarmOn = true;	
	private int mAlarmMode = INIT;
	
	/**
	 * Passing null yields add mode. A non-null AlarmInfo is kept in the arguments, so the same
	 * values come back if the fragment is recreated.
	 */
	public static AlarmSettingDialog newInstance(AlarmInfo aInfo) {

		Bundle args = new Bundle();
		args.putSerializable(KEY_ALARM_INFO, aInfo);
		AlarmSettingDialog dialog = new AlarmSettingDialog();
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlarmInfo aInfo = ((AlarmInfo) getArguments().getSerializable(
				KEY_ALARM_INFO));
		// Add mode is the default. Only a present AlarmInfo turns it into modify mode and copies
		// its fields, including the source name looked up from its type.
		mAlarmMode = ALARM_ADD;
		if (aInfo != null) {
			mAlarmMode = ALARM_MODIFY;
			mHour = aInfo.mHour;
			mMinute = aInfo.mMin;
			mVolume = aInfo.mVolume;
			mAlarmMusicType = aInfo.mAlarmMusicType;
			mAlarmMusicTypeText = getAlarmSoundModeName(mAlarmMusicType);
			mIsAlarmOn = aInfo.isAlarmOn;
		}
		// Retaining the instance keeps the edited hour, minute, volume and source across
		// configuration changes, since they live only in fields.
		setRetainInstance(true);
	}
	@Override
	@SuppressLint("InflateParams")
	protected View createDialog(AlertDialog.Builder builder) {

		View view = null;
		LayoutInflater factory = getActivity().getLayoutInflater();
		builder.setTitle(R.string.set_alarm);
		view = factory.inflate(R.layout.dialog_alarm_setting, null);
		if (view != null) {
			setInitView(view);
			setListener();

		}

		builder.setPositiveButton(R.string.ok, this);
		builder.setNegativeButton(R.string.cancel, this);

		return view;
	}

	public void setInitView(View view) {
		mVolumeSeekBar = (SeekBar) view.findViewById(R.id.progressbar);
		mMusicSelectButton = (LinearLayout) view
				.findViewById(R.id.sound_layout);
		mMusicText = (TextView) view.findViewById(R.id.music_text);
		// Only a new alarm takes the current time; in modify mode the picker opens on the stored
		// hour and minute.
		if(mAlarmMode == ALARM_ADD) {
			mCalender = Calendar.getInstance();
			mHour = mCalender.get(Calendar.HOUR_OF_DAY);
			mMinute = mCalender.get(Calendar.MINUTE);
		}
		mTimePicker = (TimePicker) view.findViewById(R.id.time_picker);
		mTimePicker.setCurrentHour(mHour);
		mTimePicker.setCurrentMinute(mMinute);
		// The listener keeps mHour and mMinute in step with the picker, and those are the values
		// OK saves.
		mTimePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						mHour = hourOfDay;
						mMinute = minute;
					}
				});
		// Time picker end.

		BTControllerService btControllerService = MediaActivity
				.getBtControllerService();

		// Without a connected device, the source text and volume range stay as inflated, but the
		// stored volume and type still go into the result.
		if (btControllerService != null) {
			if (btControllerService.getConnectedDeviceInfo() != null) {
				// There is no source name yet, as for a new alarm or a type that
				// getAlarmSoundModeName does not list. Every branch then falls back to the tuner
				// name with type -127.
				if (mAlarmMusicTypeText == null || mAlarmMusicTypeText == "") {
					if (btControllerService.getConnectedDeviceInfo()
							.isSupportAlarmMusicType(10)) {
						mMusicText.setText(R.string.navigation_tuner);
						mAlarmMusicTypeText = getResources().getString(R.string.navigation_tuner);
						mAlarmMusicType = -127;
					} else if (btControllerService.getConnectedDeviceInfo()
							.isSupportAlarmMusicType(11)) {
						mMusicText.setText(R.string.navigation_tuner);
						mAlarmMusicTypeText = getResources().getString(R.string.navigation_tuner);
						mAlarmMusicType = -127;
					} else {
						
						mMusicText.setText(R.string.navigation_tuner);
						mAlarmMusicTypeText = getResources().getString(R.string.navigation_tuner);
						mAlarmMusicType = -127;
					}
				} else {
					mMusicText.setText(mAlarmMusicTypeText);
				}
				// The range follows the device's maximum volume. The stored volume is set after
				// the maximum, so the progress is checked against the device range.
				mVolumeSeekBar.setMax(btControllerService
						.getConnectedDeviceInfo().getMaxVolume());
				mVolumeSeekBar.setProgress(mVolume);
			}
		}
	}

	void setListener() {
		mVolumeSeekBar.setOnSeekBarChangeListener(this);
		mMusicSelectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				AlarmSoundDialog dialogFragment = AlarmSoundDialog
						.newInstance();
				// The target is looked up by TAG_ALARM_DIALOG. This dialog must be shown under
				// that tag for the chosen source to reach onActivityResult with request 104.
				dialogFragment.setTargetFragment(getFragmentManager()
						.findFragmentByTag(TAG_ALARM_DIALOG),
						104);
				dialogFragment.show(getActivity().getSupportFragmentManager(),
						"alarm_sound_dialog");
			}
		});
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// OK always saves the alarm as switched on. It reports 102 for a new alarm and 103 for an
		// edit straight to the target fragment, then dismisses. Cancel only cancels.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			mIsAlarmOn = true;
			mAlarmInfo = new AlarmInfo(mHour, mMinute, mVolume, mIsAlarmOn, mAlarmMusicType);
			Intent intent = new Intent();
			intent.putExtra(TAG_ALARM_RESULT, mAlarmInfo);

			if (mAlarmMode == ALARM_ADD) {
				getTargetFragment().onActivityResult(getTargetRequestCode(),
						102, intent);
			} else {
				getTargetFragment().onActivityResult(getTargetRequestCode(),
						103, intent);
			}
			dialog.dismiss();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.cancel();
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		mVolume = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The volume is taken on each progress change and again when the user releases the thumb.
		mVolume = seekBar.getProgress();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 104:
			// -1 marks a missing selection and keeps the previous source; otherwise both the type
			// and its display name are taken from the result.
			int aAlarmSoundMode = data.getIntExtra("alarm_type", -1);
			String aAlarmSoundModeName = data.getStringExtra("alarm_type_name");
			if (aAlarmSoundMode != -1) {
				mAlarmMusicType = aAlarmSoundMode;
				mAlarmMusicTypeText = aAlarmSoundModeName;
				mMusicText.setText(mAlarmMusicTypeText);
			}
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// The dialog's buttons exist only once it is shown, so they are fetched here rather than
		// in createDialog.
		AlertDialog d = (AlertDialog) getDialog();
		if (d != null) {
			mPositiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
			mNegativeButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);
			mNegativeButton.setEnabled(true);
		}
	}
	
	/**
	 * Maps a source type to its display string, and returns null when the controller service is
	 * absent or the type is not listed. USB and AUX types use a numbered name only when the
	 * connected device reports support for a matching alarm type. For example, 64 gives the USB 1
	 * name if type 5 is supported and the plain USB name otherwise.
	 */
	private String getAlarmSoundModeName(int alarmSoundMode) {
		String strAlarmSoundMode = null;
		BTControllerService btControllerService = MediaActivity
				.getBtControllerService();

		if (btControllerService == null)
			return null;

		switch (alarmSoundMode) {
		case 129:
		case 130:
			strAlarmSoundMode = getString(R.string.navigation_tuner);
			break;
		case 131:
			strAlarmSoundMode = getString(R.string.navigation_dab);
			break;
		case 16:
			strAlarmSoundMode = getString(R.string.navigation_cd);
			break;
		case 64:
			if (btControllerService.getConnectedDeviceInfo() != null
					&& btControllerService.getConnectedDeviceInfo()
					.isSupportAlarmMusicType(5))
				strAlarmSoundMode = getString(R.string.navigation_usb1);
			else
				strAlarmSoundMode = getString(R.string.navigation_usb);
			break;
		case 65:
			if (btControllerService.getConnectedDeviceInfo() != null
					&& btControllerService.getConnectedDeviceInfo()
					.isSupportAlarmMusicType(4))
				strAlarmSoundMode = getString(R.string.navigation_usb2);
			else
				strAlarmSoundMode = getString(R.string.navigation_usb);
			break;
		case 80:
			if (btControllerService.getConnectedDeviceInfo() != null
					&& btControllerService.getConnectedDeviceInfo()
					.isSupportAlarmMusicType(17))
				strAlarmSoundMode = getString(R.string.navigation_aux1);
			else
				strAlarmSoundMode = getString(R.string.navigation_aux);
			break;
		case 81:
			strAlarmSoundMode = getString(R.string.navigation_aux_mic);
			break;
		case 82:
			if (btControllerService.getConnectedDeviceInfo() != null
					&& btControllerService.getConnectedDeviceInfo()
					.isSupportAlarmMusicType(6))
				strAlarmSoundMode = getString(R.string.navigation_aux2);
			else
				strAlarmSoundMode = getString(R.string.navigation_aux);
			break;
		case 96:
			strAlarmSoundMode = getString(R.string.navigation_portable);
			break;
		}
		return strAlarmSoundMode;
	}
}
