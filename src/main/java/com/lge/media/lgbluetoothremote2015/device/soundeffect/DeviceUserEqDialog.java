/*
 * Drives the connected device's band levels from two or three sliders, sending each change as a
 * full frame through BTControllerService. initBandLevels reads the device's current levels into
 * the sliders and places the value labels. It also resets a per-band last-sent array in the
 * connected device info to 0xff and records the opening levels once in bandLevelBackup. While a
 * slider is dragged, onProgressChanged sends a frame whenever a band reaches a level not yet sent;
 * on release, onStopTrackingTouch sends a closing frame and raises a stop-tracking flag that a 500
 * ms timer clears. onDismiss resends the backup unless OK has set isOkProcess first.
 */
package com.lge.media.lgbluetoothremote2015.device.soundeffect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaDialogFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.widget.CustomSeekBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialog for editing the user EQ or tone-control bands of the connected device. Each slider move
 * is sent to the device at once, and Cancel or any dismissal other than OK or a configuration
 * change sends back the levels captured when the dialog first opened.
 */
public class DeviceUserEqDialog extends MediaDialogFragment implements DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener {

	public static final String TAG_USER_EQ_DIALOG = "usereq_dialog";

	/**
	 * Bundle key under which newInstance stores the EQ type and onCreate reads it back; both sides
	 * must use this same key.
	 */
	private static final String USER_EQ_TYPE_KEY = "user_eq_type";
	/**
	 * Variants selected by mUserEqType: TONE_CONTROL uses two bands and a three-byte frame, while
	 * both EQ types use a four-byte frame over three band slots.
	 */
	public static final int TONE_CONTROL = 0;
	public static final int USER_EQ_3BAND = 1;
	public static final int USER_EQ_2BAND = 2;
	/**
	 * Inclusive band level range; sliders run from 0 to 5 - (-5) = 10, so progress p maps to level
	 * p - 5, e.g. progress 7 is +2.
	 */
	private static final int USER_EQ_MIN_LEVEL = -5;
	private static final int USER_EQ_MAX_LEVEL = 5;
	/**
	 * Band indices for TONE_CONTROL; they index the local arrays, the last-sent array and
	 * getCurUserEqYear15Value alike, and the seekbar tags carry the same numbers.
	 */
	private static final int BASS_BAND_15Y = 0;
	private static final int TREBLE_BAND_15Y = 1;
	/**
	 * Band indices for the two EQ types, used the same way with getCurUserEqYear14Value; in
	 * USER_EQ_2BAND the middle index never carries a live level.
	 */
	private static final int BASS_BAND_14Y = 0;
	private static final int MID_BAND_14Y = 1;
	private static final int TREBLE_BAND_14Y = 2;

	/**
	 * Read from the arguments in onCreate; this default only holds until then.
	 */
	private int mUserEqType = TONE_CONTROL;

	private LinearLayout mMainLayout;
	/**
	 * Value labels indexed by band number, rebuilt on every initBandLevels pass and rewritten
	 * while a slider moves.
	 */
	private TextView[] mBandLevelTexts;

	/**
	 * Pending one-shot timer that clears the stop-tracking flag; replaced on each release and
	 * cancelled when a new drag starts.
	 */
	private Timer mProgressStopTrackingProcessTimer = null;

	/**
	 * Levels read on the first initBandLevels pass that finds a connected device; later passes
	 * keep them, so Cancel restores the levels from when the dialog opened, not from the last
	 * refresh.
	 */
	private int[] bandLevelBackup = null;
	/**
	 * Set only by the OK button, before dismissing; onDismiss skips the restore when it is true.
	 */
	private boolean isOkProcess = false;

	public DeviceUserEqDialog() {
		// Empty constructor required for DialogFragment
	}

	/**
	 * Way to create the dialog with its type: onCreate reads the type from the arguments, and
	 * getArguments() would be null for an instance made with the bare constructor.
	 */
	public static DeviceUserEqDialog newInstance(int eqType) {
		DeviceUserEqDialog dialog = new DeviceUserEqDialog();

		Bundle bundle = new Bundle();
		bundle.putInt(USER_EQ_TYPE_KEY, eqType);
		dialog.setArguments(bundle);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so bandLevelBackup, isOkProcess and
		// the timer field outlive the recreated activity.
		setRetainInstance(true);

		mUserEqType = getArguments().getInt(USER_EQ_TYPE_KEY);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// mActivityReference must hold an activity at this point, since both the builder and the
		// inflater use it.
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivityReference.get());

		LayoutInflater inflater = mActivityReference.get().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_usereq, null);

		// If inflation gives null, the dialog is still built with its buttons but with no band
		// views, and no init pass runs.
		if (dialogView != null) {
			mMainLayout = (LinearLayout)dialogView.findViewById(R.id.dialog_usereq_layout);
			// First pass fills the sliders at once; labels are placed from getWidth() and the
			// thumb bounds, which stay zero until the views are laid out, so a second pass
			// follows.
			initBandLevels(mMainLayout);
			// One-shot 100 ms delay: onTick does nothing and onFinish reruns initBandLevels, by
			// which time the dialog's views have had a chance to be measured, so the label margins
			// can be recomputed from real sizes.
			new CountDownTimer(100, 100) {
				public void onTick(long millisUntilFinished) {

				}

				public void onFinish() {
					((MediaActivity)mActivityReference.get()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Runs on the UI thread because it touches views; it reuses
							// mMainLayout from the first pass rather than inflating again.
							initBandLevels(mMainLayout);
						}
					});
				}
			}.start();
		}

		// Both buttons route to onClick below, which decides whether onDismiss restores the
		// backup.
		dialogBuilder.setPositiveButton(R.string.ok, this);
		dialogBuilder.setNegativeButton(R.string.cancel, this);
		dialogBuilder.setView(dialogView);

		final Dialog dialog = dialogBuilder.create();
		// Window features must be requested before the dialog's content is installed, which
		// happens when it is first shown, so this call has to come before showing.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	//데이터 초기화 하고 유아이 화면 업데이트
	private void initBandLevels(LinearLayout mainLayout) {
		// Without a service or a connected device nothing is read, the sliders keep their prior
		// state and bandLevelBackup stays unset for a later pass to fill.
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
			return;
		}
		// Kept as a short so the progress and label math below uses the same -5 offset as
		// onProgressChanged.
		short minEQLevel = USER_EQ_MIN_LEVEL;
		try {
			short numberOfBands = 0;

			//방법이 3가지- 방식 마다 초기화를 다르게 한다.
			//일단 value[] 만 채우면 됨....
			int value[] = null;
			String bandName[] = null;

			// Each branch fills value with the device's current level per band, names the bands
			// and resets the last-sent array.
			switch (mUserEqType) {
				case TONE_CONTROL:
					numberOfBands = 2;
					value = new int[numberOfBands];

					value[0] = btControllerService.getConnectedDeviceInfo().getCurUserEqYear15Value(BASS_BAND_15Y);//첫번째
					value[1] = btControllerService.getConnectedDeviceInfo().getCurUserEqYear15Value(TREBLE_BAND_15Y);//두번째

					bandName = new String[numberOfBands];
					bandName[0] = getString(R.string.bass);
					bandName[1] = getString(R.string.treble);

					// Fresh last-sent array, one slot per band, each set to 0xff; 255 lies outside
					// -5..5, so it marks a band with nothing sent since this pass and makes the
					// first move always send. Every pass, including the delayed one and
					// updateView, resets it.
					btControllerService.getConnectedDeviceInfo().setBeforeSendUserEqData(new int[numberOfBands]); //소리바 움직이기 전에, 보내야 하는 데이터를 저장할 공간이 필요

					for (int i = 0; i < btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData().length; i++) {
						btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[i] = 0xff;
					}
					break;
				case USER_EQ_3BAND:
					numberOfBands = 3;
					value = new int[numberOfBands];

					//3밴드: 0,1,2 순서
					value[0] = btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(BASS_BAND_14Y);
					value[1] = btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(MID_BAND_14Y);
					value[2] = btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(TREBLE_BAND_14Y);

					bandName = new String[numberOfBands];
					bandName[0] = getString(R.string.bass);
					bandName[1] = getString(R.string.mid);
					bandName[2] = getString(R.string.treble);

					btControllerService.getConnectedDeviceInfo().setBeforeSendUserEqData(new int[numberOfBands]); //소리바 움직이기 전에, 보내야 하는 데이터를 저장할 공간이 필요

					for (int i = 0; i < btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData().length; i++) {
						btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[i] = 0xff;
					}
					break;
				case USER_EQ_2BAND:
					// Three slots even though only two bands exist, so band indices and the
					// four-byte frame line up with USER_EQ_3BAND; value[1] stays 0 and bandName[1]
					// stays null.
					numberOfBands = 3;
					value = new int[numberOfBands];
					//3칸을 만들지만 2개의 데이터만 넣고 두번째 데이터는 비워둔다.

					value[0] = btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(BASS_BAND_14Y);
					value[2] = btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(TREBLE_BAND_14Y);

					bandName = new String[numberOfBands];
					bandName[0] = getString(R.string.bass);
					bandName[2] = getString(R.string.treble);

					btControllerService.getConnectedDeviceInfo().setBeforeSendUserEqData(new int[numberOfBands]); //소리바 움직이기 전에, 보내야 하는 데이터를 저장할 공간이 필요

					for (int i = 0; i < btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData().length; i++) {
						btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[i] = 0xff;
					}
					break;
				default:
					// Any other type is read like USER_EQ_3BAND here, but the view loop below
					// binds no views for it.
					numberOfBands = 3;
					value = new int[numberOfBands];

					value[0] = btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(BASS_BAND_14Y);
					value[1] = btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(MID_BAND_14Y);
					value[2] = btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(TREBLE_BAND_14Y);

					bandName = new String[numberOfBands];
					bandName[0] = getString(R.string.bass);
					bandName[1] = getString(R.string.mid);
					bandName[2] = getString(R.string.treble);

					btControllerService.getConnectedDeviceInfo().setBeforeSendUserEqData(new int[numberOfBands]); //소리바 움직이기 전에, 보내야 하는 데이터를 저장할 공간이 필요

					for (int i = 0; i < btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData().length; i++) {
						btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[i] = 0xff;
					}
					break;
			}

			//초기화에 필요한 데이터 준비
			LinearLayout[] bandLayouts = new LinearLayout[numberOfBands];
			// These view arrays live only for this pass; each seekbar keeps its band through the
			// tag set below.
			CustomSeekBar[] bandSeekBars = new CustomSeekBar[numberOfBands];
			TextView[] bandNames = new TextView[numberOfBands];
			// Replaced each pass, so onProgressChanged writes to the labels bound by the latest
			// pass.
			mBandLevelTexts = new TextView[numberOfBands];

			//소리바를 움직이기 전에 값을 저장해 둔다.
			if (bandLevelBackup == null) {
				bandLevelBackup = new int[numberOfBands];
				for (int i = 0; i < bandLevelBackup.length; i++) {
					// Copied only when no backup exists yet; for USER_EQ_2BAND value[1] is 0,
					// which is also the middle byte that two-band frames send.
					bandLevelBackup[i] = value[i];
				}
			}

			// Binds each band to a layout slot; treble takes the first slot and bass the
			// highest-numbered slot in use, so the on-screen order is the reverse of the band
			// indices.
			for (short i = 0; i < numberOfBands; i++) {

				switch (mUserEqType) {
					case TONE_CONTROL:
						switch (i) {
							//1번째 - 2번째 순서
							case BASS_BAND_15Y:
								bandLayouts[i] = (LinearLayout) mainLayout.findViewById(R.id.usereq_2nd_band_layout);
								bandSeekBars[i] = (CustomSeekBar) mainLayout.findViewById(R.id.usereq_2nd_band_seekbar);
								bandNames[i] = (TextView) mainLayout.findViewById(R.id.usereq_2nd_band_name);
								mBandLevelTexts[i] = (TextView) mainLayout.findViewById(R.id.usereq_2nd_band_value);
								bandLayouts[i].setVisibility(View.VISIBLE);
								break;
							//2번째 - 1번째 순서
							case TREBLE_BAND_15Y:
								bandLayouts[i] = (LinearLayout) mainLayout.findViewById(R.id.usereq_1st_band_layout);
								bandSeekBars[i] = (CustomSeekBar) mainLayout.findViewById(R.id.usereq_1st_band_seekbar);
								bandNames[i] = (TextView) mainLayout.findViewById(R.id.usereq_1st_band_name);
								mBandLevelTexts[i] = (TextView) mainLayout.findViewById(R.id.usereq_1st_band_value);
								bandLayouts[i].setVisibility(View.VISIBLE);
								break;
							default:
								break;
						}
						break;
					case USER_EQ_3BAND:
						//0번째,1번째,2번째 다찍는다.
						switch (i) {
							//1번째 - 3번째 순서
							case BASS_BAND_14Y:
								bandLayouts[i] = (LinearLayout) mainLayout.findViewById(R.id.usereq_3rd_band_layout);
								bandSeekBars[i] = (CustomSeekBar) mainLayout.findViewById(R.id.usereq_3rd_band_seekbar);
								bandNames[i] = (TextView) mainLayout.findViewById(R.id.usereq_3rd_band_name);
								mBandLevelTexts[i] = (TextView) mainLayout.findViewById(R.id.usereq_3rd_band_value);
								bandLayouts[i].setVisibility(View.VISIBLE);
								break;
							//2번째 - 2번째 순서
							case MID_BAND_14Y:
								bandLayouts[i] = (LinearLayout) mainLayout.findViewById(R.id.usereq_2nd_band_layout);
								bandSeekBars[i] = (CustomSeekBar) mainLayout.findViewById(R.id.usereq_2nd_band_seekbar);
								bandNames[i] = (TextView) mainLayout.findViewById(R.id.usereq_2nd_band_name);
								mBandLevelTexts[i] = (TextView) mainLayout.findViewById(R.id.usereq_2nd_band_value);
								bandLayouts[i].setVisibility(View.VISIBLE);
								break;
							//3번째 - 1번째 순서
							case TREBLE_BAND_14Y:
								bandLayouts[i] = (LinearLayout) mainLayout.findViewById(R.id.usereq_1st_band_layout);
								bandSeekBars[i] = (CustomSeekBar) mainLayout.findViewById(R.id.usereq_1st_band_seekbar);
								bandNames[i] = (TextView) mainLayout.findViewById(R.id.usereq_1st_band_name);
								mBandLevelTexts[i] = (TextView) mainLayout.findViewById(R.id.usereq_1st_band_value);
								bandLayouts[i].setVisibility(View.VISIBLE);
								break;
							default:
								break;
						}
						break;
					case USER_EQ_2BAND:
						switch (i) {
							//1번째 - 3번째 순서
							case BASS_BAND_14Y:
								bandLayouts[i] = (LinearLayout) mainLayout.findViewById(R.id.usereq_3rd_band_layout);
								bandSeekBars[i] = (CustomSeekBar) mainLayout.findViewById(R.id.usereq_3rd_band_seekbar);
								bandNames[i] = (TextView) mainLayout.findViewById(R.id.usereq_3rd_band_name);
								mBandLevelTexts[i] = (TextView) mainLayout.findViewById(R.id.usereq_3rd_band_value);
								bandLayouts[i].setVisibility(View.VISIBLE);
								break;
							//2번째 - 2번째 순서 - 비워둔다. (아래 1번째 순서 처리로 이어진다)
							case MID_BAND_14Y:
								bandLayouts[i] = (LinearLayout) mainLayout.findViewById(R.id.usereq_2nd_band_layout);
								bandSeekBars[i] = (CustomSeekBar) mainLayout.findViewById(R.id.usereq_2nd_band_seekbar);
								bandNames[i] = (TextView) mainLayout.findViewById(R.id.usereq_2nd_band_name);
								mBandLevelTexts[i] = (TextView) mainLayout.findViewById(R.id.usereq_2nd_band_value);
							//3번째 - 1번째 순서
							case TREBLE_BAND_14Y:
								bandLayouts[i] = (LinearLayout) mainLayout.findViewById(R.id.usereq_1st_band_layout);
								bandSeekBars[i] = (CustomSeekBar) mainLayout.findViewById(R.id.usereq_1st_band_seekbar);
								bandNames[i] = (TextView) mainLayout.findViewById(R.id.usereq_1st_band_name);
								mBandLevelTexts[i] = (TextView) mainLayout.findViewById(R.id.usereq_1st_band_value);
								bandLayouts[i].setVisibility(View.VISIBLE);
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}

				bandNames[i].setText(bandName[i]);
				// Max is 5 - (-5) = 10 and progress is the level shifted by +5, e.g. level -2
				// gives progress 3; setProgress calls the listener with fromUser false, so nothing
				// is sent from here.
				bandSeekBars[i].setMax(USER_EQ_MAX_LEVEL - minEQLevel);
				bandSeekBars[i].setProgress(value[i] - minEQLevel);
				bandSeekBars[i].setOnSeekBarChangeListener(this);
				bandSeekBars[i].setMinimumWidth(50);
				bandSeekBars[i].setMinimumHeight(50);
				// The tag is the band index; onProgressChanged and onStopTrackingTouch unbox it to
				// know which band moved.
				bandSeekBars[i].setTag(Short.valueOf(i));

				// Positive levels get an explicit plus sign, giving labels such as +3, 0 and -2.
				if (value[i] > 0) {
					mBandLevelTexts[i].setText("+" + value[i]);
				} else {
					mBandLevelTexts[i].setText(String.valueOf(value[i]));
				}

				LinearLayout.LayoutParams layoutParams;
				layoutParams = (LinearLayout.LayoutParams)mBandLevelTexts[i].getLayoutParams();
				// Centres the label over the thumb using the margin from getValueXPos.
				layoutParams.leftMargin = getValueXPos(bandSeekBars[i], mBandLevelTexts[i]);
				mBandLevelTexts[i].setLayoutParams(layoutParams);
			}
		} catch (NullPointerException e){
			// Any NullPointerException, such as one from a view lookup that found nothing, ends
			// this pass after logging; bands already bound keep their settings.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int buttonType) {
		// OK must set isOkProcess before dismissing, because dismiss leads to onDismiss, which
		// reads the flag; Cancel only dismisses and leaves the restore to onDismiss.
		switch (buttonType) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				isOkProcess = true;
				dialog.dismiss();
				break;
		}
	}

	@Override
	public void onDestroyView() {
		// On a configuration change the old dialog's dismiss arrives only after the new activity
		// is attached, so it is not sent at all: the retained dialog stays open, its edits kept.
		if (getDialog() != null && getActivity() != null && getActivity().isChangingConfigurations()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		//ok 버튼 누른게 아니면, 이전 데이터로 복구
		if(!isOkProcess) {
			// Reached on Cancel, back, or any other close without OK; onDestroyView keeps a
			// configuration change from getting here. The full backup frame is resent so the device
			// returns to its starting levels.
			BTControllerService btControllerService = MediaActivity.getBtControllerService();
			// Without a service or device the restore frame is skipped but the dialog still
			// closes.
			if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
				super.onDismiss(dialog);
				return;
			}
			switch (mUserEqType) {
				case TONE_CONTROL:
					// Same three-byte layout as the tone-control frames sent while dragging,
					// filled from the backup: opening levels -2 and +3 become bytes 0xFE and 0x03
					// after the byte cast.
					byte[] bandData = {0x03 , (byte)bandLevelBackup[0] , (byte)bandLevelBackup[1]};
					btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 0x1f, 0x03, bandData);
					break;
				case USER_EQ_3BAND:
				// Both EQ types share the four-byte frame and message code 0x04, matching what
				// onProgressChanged sends for them.
				case USER_EQ_2BAND:
					byte[] bandData2 = {0x01 , (byte)bandLevelBackup[0] , (byte)bandLevelBackup[1] , (byte)bandLevelBackup[2]};
					btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 0x1f, 0x04, bandData2);
					break;
				default:
					break;
			}
		}
		// Called on every path so the base class finishes its own dismiss handling whether or not
		// a restore frame went out.
		super.onDismiss(dialog);
	}

	/**
	 * Rereads the device levels into the existing views; this resets the last-sent array to 0xff
	 * but leaves bandLevelBackup untouched, so Cancel still restores the opening levels.
	 */
	public void updateView() {
		initBandLevels(mMainLayout);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// With no device the slider moves but neither the label nor the device changes.
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
			return;
		}
		try{
			// bandNumber comes from the tag set in initBandLevels; bandLevelValue shifts progress
			// back to a level, e.g. progress 8 gives +3.
			short bandNumber = (Short)seekBar.getTag();
			short minEQLevel = USER_EQ_MIN_LEVEL;
			short bandLevelValue = (short)(minEQLevel + progress);

			//유저가 만짓을때만 처리한다.
			if (fromUser) {
				//타입별 조건을 나눠준다. - 2밴드와 비슷하지만 -
				//한번에 리스트 단위로 보내줘야 한다..
				// 그래서 조건문을 이렇게 다 만들어야 한다.....
				switch (mUserEqType) {
					// Each frame carries every band: the moved band gets the new level and the
					// others get the device's current values from the connected device info.
					case TONE_CONTROL:
						byte[] bandData = new byte[3];
						bandData[0] = 0x03;

						//1번째 소리바를 만졌을때 -> 3번째 형태의 명령
						if (bandNumber == BASS_BAND_15Y) {
							bandData[1] = (byte) bandLevelValue;
							bandData[2] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear15Value(TREBLE_BAND_15Y);

							//소리바가 움직이는 동안 화면 업데이트.
							if (bandLevelValue > 0) {
								mBandLevelTexts[BASS_BAND_15Y].setText("+" + bandLevelValue);
							} else {
								mBandLevelTexts[BASS_BAND_15Y].setText(String.valueOf(bandLevelValue));
							}

							LinearLayout.LayoutParams layoutParams;
							layoutParams = (LinearLayout.LayoutParams) mBandLevelTexts[BASS_BAND_15Y].getLayoutParams();
							layoutParams.leftMargin = getValueXPos((CustomSeekBar) seekBar, mBandLevelTexts[BASS_BAND_15Y]);
							mBandLevelTexts[BASS_BAND_15Y].setLayoutParams(layoutParams);

						} else {
							bandData[1] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear15Value(BASS_BAND_15Y);
							bandData[2] = (byte) bandLevelValue;

							if (bandLevelValue > 0) {
								mBandLevelTexts[TREBLE_BAND_15Y].setText("+" + bandLevelValue);
							} else {
								mBandLevelTexts[TREBLE_BAND_15Y].setText(String.valueOf(bandLevelValue));
							}

							LinearLayout.LayoutParams layoutParams;
							layoutParams = (LinearLayout.LayoutParams) mBandLevelTexts[TREBLE_BAND_15Y].getLayoutParams();
							layoutParams.leftMargin = getValueXPos((CustomSeekBar) seekBar, mBandLevelTexts[TREBLE_BAND_15Y]);
							mBandLevelTexts[TREBLE_BAND_15Y].setLayoutParams(layoutParams);
						}

						//중복 명령 방지.
					if(bandLevelValue != btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber]) {
						// Reached only when the level differs from the last one sent for this
						// band, e.g. dragging from +2 to +3 sends once while a repeated callback
						// at +3 is skipped; 0xff never equals a level, so the first move after a
						// pass always sends. The label above updates either way.
						btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber] = bandLevelValue;
						btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 0x1f, 0x03, bandData);
					}
						break;
					// Three-band frames start with 0x01 and carry one byte per band in bass, mid,
					// treble order.
					case USER_EQ_3BAND:
						byte[] bandData3 = new byte[4];
						bandData3[0] = 0x01;

						switch (bandNumber){
							//1번째 소리바를 만졌을때 -> 4번째 형태의 명령
							case BASS_BAND_14Y:
								bandData3[1] = (byte) bandLevelValue;
								bandData3[2] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(MID_BAND_14Y);
								bandData3[3] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(TREBLE_BAND_14Y);

								if (bandLevelValue > 0) {
									mBandLevelTexts[BASS_BAND_14Y].setText("+" + bandLevelValue);
								} else {
									mBandLevelTexts[BASS_BAND_14Y].setText(String.valueOf(bandLevelValue));
								}

								LinearLayout.LayoutParams layoutParams;
								layoutParams = (LinearLayout.LayoutParams) mBandLevelTexts[BASS_BAND_14Y].getLayoutParams();
								layoutParams.leftMargin = getValueXPos((CustomSeekBar) seekBar, mBandLevelTexts[BASS_BAND_14Y]);
								mBandLevelTexts[BASS_BAND_14Y].setLayoutParams(layoutParams);

								break;
							case MID_BAND_14Y:
								bandData3[1] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(BASS_BAND_14Y);
								bandData3[2] = (byte) bandLevelValue;
								bandData3[3] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(TREBLE_BAND_14Y);

								if (bandLevelValue > 0) {
									mBandLevelTexts[MID_BAND_14Y].setText("+" + bandLevelValue);
								} else {
									mBandLevelTexts[MID_BAND_14Y].setText(String.valueOf(bandLevelValue));
								}

								LinearLayout.LayoutParams layoutParams2;
								layoutParams2 = (LinearLayout.LayoutParams) mBandLevelTexts[MID_BAND_14Y].getLayoutParams();
								layoutParams2.leftMargin = getValueXPos((CustomSeekBar)seekBar, mBandLevelTexts[MID_BAND_14Y]);
								mBandLevelTexts[MID_BAND_14Y].setLayoutParams(layoutParams2);
								break;

							case TREBLE_BAND_14Y:
								bandData3[1] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(BASS_BAND_14Y);
								bandData3[2] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(MID_BAND_14Y);
								bandData3[3] = (byte) bandLevelValue;

								if (bandLevelValue > 0) {
									mBandLevelTexts[TREBLE_BAND_14Y].setText("+" + bandLevelValue);
								} else {
									mBandLevelTexts[TREBLE_BAND_14Y].setText(String.valueOf(bandLevelValue));
								}

								LinearLayout.LayoutParams layoutParams3;
								layoutParams3 = (LinearLayout.LayoutParams) mBandLevelTexts[TREBLE_BAND_14Y].getLayoutParams();
								layoutParams3.leftMargin = getValueXPos((CustomSeekBar)seekBar, mBandLevelTexts[TREBLE_BAND_14Y]);
								mBandLevelTexts[TREBLE_BAND_14Y].setLayoutParams(layoutParams3);
								break;

							default:
								break;
						}

						//중복 명령 방지.
					if(bandLevelValue !=  btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber]) {
						btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber] = bandLevelValue;
						btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 0x1f, 0x04, bandData3);
					}
						break;
					// Two-band frames reuse the four-byte layout with the middle byte fixed at 0;
					// only tags 0 and 2 occur, because the first slot's seekbar ends with tag 2,
					// and the labels are addressed by those same indices.
					case USER_EQ_2BAND:
						byte[] bandData4 = new byte[4];
						bandData4[0] = 0x01;

						//0번째 - 2번째 순서로
						switch (bandNumber){
							//1번째 소리바를 만졌을때 -> 4번째 형태의 명령
							case BASS_BAND_14Y:
								bandData4[1] = (byte) bandLevelValue;
								bandData4[2] = 0;
								bandData4[3] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(TREBLE_BAND_14Y);

								if (bandLevelValue > 0) {
									mBandLevelTexts[0].setText("+" + bandLevelValue);
								} else {
									mBandLevelTexts[0].setText(String.valueOf(bandLevelValue));
								}

								LinearLayout.LayoutParams layoutParams;
								layoutParams = (LinearLayout.LayoutParams) mBandLevelTexts[0].getLayoutParams();
								layoutParams.leftMargin = getValueXPos((CustomSeekBar) seekBar, mBandLevelTexts[0]);
								mBandLevelTexts[0].setLayoutParams(layoutParams);

								break;

							//3번째 소리바를 만졌을때 -> 4번째 형태의 명령
							case TREBLE_BAND_14Y:
								bandData4[1] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(BASS_BAND_14Y);
								bandData4[2] = 0;
								bandData4[3] = (byte) bandLevelValue;

								if (bandLevelValue > 0) {
									mBandLevelTexts[2].setText("+" + bandLevelValue);
								} else {
									mBandLevelTexts[2].setText(String.valueOf(bandLevelValue));
								}

								LinearLayout.LayoutParams layoutParams3;
								layoutParams3 = (LinearLayout.LayoutParams) mBandLevelTexts[2].getLayoutParams();
								layoutParams3.leftMargin = getValueXPos((CustomSeekBar)seekBar, mBandLevelTexts[2]);
								mBandLevelTexts[2].setLayoutParams(layoutParams3);
								break;
							default:
								break;
						}

						//중복 명령 방지.
					if(bandLevelValue !=  btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber]) {
						btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber] = bandLevelValue;
						btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 0x1f, 0x04, bandData4);
					}
						break;
					default:
						break;
				}
			}
		} catch (NullPointerException e){
			// Reached for example when a seekbar has no tag, since unboxing a null Short throws;
			// the move is logged and dropped.
			e.printStackTrace();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
			return;
		}
		// Marks the device info as driven by the app for the length of the drag;
		// onStopTrackingTouch clears it.
		btControllerService.getConnectedDeviceInfo().setControllingByApp(true);
		// If the previous release's 500 ms have not passed, cancelling its timer leaves the
		// stop-tracking flag set through this drag; the next release raises it again and restarts
		// the countdown.
		stopProgressStopTrackingProcessTimer();

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
			return;
		}
		try{
			// Cleared before the frame is built, so the flag drops even if building the frame
			// throws.
			btControllerService.getConnectedDeviceInfo().setControllingByApp(false);
			short bandNumber = (Short)seekBar.getTag();

			//타입별 조건 나뉘는 부분
			//값 갱신용으로 사용중
			switch (mUserEqType) {
				case TONE_CONTROL:
					byte[] bandData = new byte[3];
					bandData[0] = 0x03;

					//1번째 소리바를 만졌을때 -> 3번째 형태의 명령

					if (bandNumber == BASS_BAND_15Y) {
						// Example: dragged to +3 and sent, so the slot holds 3 and the frame is
						// 0x03, 3, current treble; a tap with no move leaves 0xff and resends the
						// device's own levels.
						if (btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber] == 0xff) {

							bandData[1] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear15Value(BASS_BAND_15Y);
							bandData[2] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear15Value(TREBLE_BAND_15Y);

						} else {
							bandData[1] = (byte)btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber];
							bandData[2] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear15Value(TREBLE_BAND_15Y);
						}
					}
					else {
						bandData[1] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear15Value(BASS_BAND_15Y);
						if (btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber] == 0xff) {

							bandData[2] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear15Value(TREBLE_BAND_15Y);
						} else {
							bandData[2] = (byte)btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber];
						}
					}
					//설정값 전송
					btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 0x1f, 0x03, bandData);
					break;
				case USER_EQ_3BAND:
					byte[] bandData3 = new byte[4];
					bandData3[0] = 0x01;

					//이전에 선택된게 있는지 없는지중에 선택 하자

					switch (bandNumber){
						//1번째 소리바를 만졌을때 -> 4번째 형태의 명령
						case BASS_BAND_14Y:
							if (btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber] == 0xff) {
								bandData3[1] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(BASS_BAND_14Y);
							} else {
								bandData3[1] = (byte) btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber];
							}
							bandData3[2] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(MID_BAND_14Y);
							bandData3[3] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(TREBLE_BAND_14Y);
							break;
						case MID_BAND_14Y:
							bandData3[1] = (byte)btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(BASS_BAND_14Y);
							if (btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber] == 0xff) {
								bandData3[2] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(MID_BAND_14Y);
							} else {
								bandData3[2] = (byte) btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber];
							}
							bandData3[3] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(TREBLE_BAND_14Y);
							break;
						case TREBLE_BAND_14Y:
							bandData3[1] = (byte)btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(BASS_BAND_14Y);
							bandData3[2] = (byte)btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(MID_BAND_14Y);
							if (btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber] == 0xff) {
								bandData3[3] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(TREBLE_BAND_14Y);
							} else {
								bandData3[3] = (byte) btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber];
							}
							break;
						default:
							break;
					}

					//설정값 전송
					btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 0x1f, 0x04, bandData3);
					break;
				// Two-band release frames keep the middle byte at 0 and handle only tags 0 and 2,
				// as in onProgressChanged.
				case USER_EQ_2BAND:
					byte[] bandData4 = new byte[4];
					bandData4[0] = 0x01;
					//0번째 - 2번째 순서로
					switch (bandNumber){
						//1번째 소리바를 만졌을때 -> 4번째 형태의 명령
						case BASS_BAND_14Y:

							//이전 값이 없다면 live 데이터 값을 쓰고,
							//싱크에 맞춘다.
							if (btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber] == 0xff) {
								bandData4[1] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(BASS_BAND_14Y);
							} else {
								bandData4[1] = (byte)btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber];
							}
							bandData4[2] = 0;
							bandData4[3] = (byte)btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(TREBLE_BAND_14Y);
							break;
						//3번째 소리바를 만졌을때 -> 4번째 형태의 명령
						case TREBLE_BAND_14Y:
							bandData4[1] = (byte)btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(BASS_BAND_14Y);
							bandData4[2] = 0;
							if (btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber] == 0xff) {
								bandData4[3] = (byte) btControllerService.getConnectedDeviceInfo().getCurUserEqYear14Value(TREBLE_BAND_14Y);
							} else {
								bandData4[3] = (byte)btControllerService.getConnectedDeviceInfo().getBeforeSendUserEqData()[bandNumber];
							}
							break;
						default:
							break;
					}
					//설정값 전송
					btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 0x1f, 0x04, bandData4);
					break;
				default:
					break;
			}

			// Raised after the closing frame is sent and cleared 500 ms later by the timer, unless
			// a new drag cancels the timer first.
			btControllerService.getConnectedDeviceInfo().setNeedStopTrackingProcess(true);
			runProgressStopTrackingProcessTimer();
		} catch (NullPointerException e){
			e.printStackTrace();
		}
	}

	private int getValueXPos(CustomSeekBar seekBar, View view) {
		// Thumb left edge plus half the label's width, e.g. a thumb at 120 px and a 40 px label
		// give a 140 px left margin; both values are 0 before layout.
		return seekBar.getSeekBarThumb().getBounds().left + view.getWidth() / 2;
	}

	/*
	 * Clears the stop-tracking flag set in onStopTrackingTouch after 500 ms.
	 */
	private void runProgressStopTrackingProcessTimer() {
		// Cancels any earlier countdown so only the latest release's timer can clear the flag.
		stopProgressStopTrackingProcessTimer();
		// A java.util.Timer runs its task on its own background thread, so this task must not
		// touch views; it touches only the device info flag.
		final Timer timer = new Timer();
		mProgressStopTrackingProcessTimer = timer;
		mProgressStopTrackingProcessTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Its one task has run, so the timer's thread ends here.
				timer.cancel();
				// The service is looked up again when the task runs, since it may be gone 500 ms
				// after the release.
				BTControllerService btControllerService = MediaActivity.getBtControllerService();
				if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null) {
					return;
				}
				btControllerService.getConnectedDeviceInfo().setNeedStopTrackingProcess(false);
			}
		}, 500);
	}

	//사용자가 만질때 사라지는 타이머
	private void stopProgressStopTrackingProcessTimer() {
		// The field still points at a timer that has already fired; cancelling it again has no
		// effect, and resetting to null lets the next run start from nothing.
		if (mProgressStopTrackingProcessTimer != null) {
			mProgressStopTrackingProcessTimer.cancel();
			mProgressStopTrackingProcessTimer = null;
		}
	}
}
