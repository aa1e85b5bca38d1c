/*
 * Shows a DJ control screen for the connected Bluetooth device and turns each touch into a byte
 * command sent through BTControllerService. onCreateView binds the views, enables each panel by
 * the device's feature flags, and wires the seek bars, rotary knob and buttons to build command
 * payloads from the device info state. Device events reach mHandler, which calls updateView to
 * redraw selections and tempo and then forwards the message to the activity. A global layout
 * listener lazily builds a two-page coach-mark overlay and re-lays it out on every layout pass
 * until the user taps through it.
 */
package com.lge.media.lgbluetoothremote2015.device.djmode;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;
import com.lge.media.lgbluetoothremote2015.coachmark.CoachItem;
import com.lge.media.lgbluetoothremote2015.coachmark.CoachMarkView;
import com.lge.media.lgbluetoothremote2015.coachmark.ViewHighlightItem;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;
import com.lge.media.lgbluetoothremote2015.musiccover.ILayoutCoachMarkView;
import com.lge.media.lgbluetoothremote2015.widget.RotaryKnobView;
import com.lge.media.lgbluetoothremote2015.widget.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The view fields stay null unless a device was connected when onCreateView ran, so later code
 * that touches them guards against a NullPointerException.
 */
public class DjModeFragment extends MediaFragment {
	public static final String TAG = "DjModeFragment";
		
	/**
	 * Rotary knob that emits command 44 on each change, with a sub-value picked by the sign of the
	 * change.
	 */
	private RotaryKnobView mDjModeCenter;
		
    private TextView mLeftTempoText;
    private VerticalSeekBar mLeftTempoSeekBar;
    
    private TextView mClubModeText;
    private TextView mFootballModeText;
    
    private SeekBar mDjEffectSeekBar;
    private LinearLayout mDjEffectLayout;
    private FrameLayout mDjScratchLayout;
    private LinearLayout mDjProLayout;
    
    /**
     * Only one of the six-button and three-button panels is visible at a time, chosen by a special
     * feature flag in onCreateView; both send through djProButtonClickListener.
     */
    private LinearLayout mDjProSixButtonLayout;
    private LinearLayout mDjProThreeButtonLayout;
    
    private Button mFlangerButton;
    private Button mPhaserButton;
    private Button mChorusButton;
    private Button mDelayButton;
    
    private Button mBtSound1;
    private Button mBtSound2;
    private Button mBtSound3;
    private Button mBtSound4;
    private Button mBtSound5;
    private Button mBtSound6;
    
    private Button mBtThreeTypeSound1;
    private Button mBtThreeTypeSound2;
    private Button mBtThreeTypeSound3;
    
    private View mDjModeStroke1;
    private View mDjModeStroke2;
    
    private LinearLayout mMainLayout;
    
    /**
     * Loaded from the "tutorial_dj_on_off" preference and cleared once the user taps past the last
     * coach page.
     */
    private boolean mCoachMarkEnabled;
	private CoachMarkView mCoachMarkView;
	/**
	 * One layout callback per coach page, indexed by mCurrentCoachMarkPage; built in
	 * initCoachMarkView.
	 */
	private List<ILayoutCoachMarkView> mLayoutCoachMarkViewCallbacks;
	/**
	 * Page index, starting at 0; a value at or past the callback count means the tutorial is
	 * finished.
	 */
	private int mCurrentCoachMarkPage;
	/**
	 * Kept in a field so onDestroyView can unregister the same listener instance.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

	public static DjModeFragment newInstance() {
		return new DjModeFragment();
    }
 
	/**
	 * Reports this screen to the host activity, which must be a MediaActivity or the cast throws.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MediaActivity) getActivity()).onSectionAttached(20 + 32);
		
	}

	/**
	 * Binding and listener setup happen only when a service and device info exist; otherwise the
	 * bare layout is returned and the coach-mark listener is still registered.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainLayout = (LinearLayout)inflater.inflate(R.layout.fragment_dj_mode, container, false);
		final BTControllerService btControllerService = MediaActivity.getBtControllerService();
		
		// When this check fails, all view fields below stay null; updateView and the handler then
		// hit null and swallow the exception.
		if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
			mDjEffectLayout = (LinearLayout)mMainLayout.findViewById(R.id.dj_effect_layout);
			mDjScratchLayout = (FrameLayout)mMainLayout.findViewById(R.id.dj_scratch_layout);
			mDjProLayout = (LinearLayout)mMainLayout.findViewById(R.id.dj_pro_layout);
			
			mDjProSixButtonLayout = (LinearLayout)mMainLayout.findViewById(R.id.dj_pro_six_button_layout);
			mDjProThreeButtonLayout = (LinearLayout)mMainLayout.findViewById(R.id.dj_pro_three_button_layout);
			
			mFlangerButton = (Button)mMainLayout.findViewById(R.id.dj_mode_bt_flanger);
			// Tags 0 to 3 are the effect indices that djEffectButtonClickListener sends and that
			// the effect switch statements below match on.
			mFlangerButton.setTag(Integer.valueOf(0));
			mFlangerButton.setOnClickListener(djEffectButtonClickListener);
			mPhaserButton = (Button)mMainLayout.findViewById(R.id.dj_mode_bt_phaser);
			mPhaserButton.setTag(Integer.valueOf(1));
			mPhaserButton.setOnClickListener(djEffectButtonClickListener);
			mChorusButton = (Button)mMainLayout.findViewById(R.id.dj_mode_bt_chorus);
			mChorusButton.setTag(Integer.valueOf(2));
			mChorusButton.setOnClickListener(djEffectButtonClickListener);
			mDelayButton = (Button)mMainLayout.findViewById(R.id.dj_mode_bt_delay);
			mDelayButton.setTag(Integer.valueOf(3));
			mDelayButton.setOnClickListener(djEffectButtonClickListener);
			
			mBtSound1 = (Button)mMainLayout.findViewById(R.id.dj_mode_bt_sound1);
			// Tags 0 to 5 become bit positions in the DJ pro payload, so the second button sends
			// mask 2 and the sixth sends mask 32.
			mBtSound1.setTag(Integer.valueOf(0));
			mBtSound1.setOnClickListener(djProButtonClickListener);
			mBtSound2 = (Button)mMainLayout.findViewById(R.id.dj_mode_bt_sound2);
			mBtSound2.setTag(Integer.valueOf(1));
			mBtSound2.setOnClickListener(djProButtonClickListener);
			mBtSound3 = (Button)mMainLayout.findViewById(R.id.dj_mode_bt_sound3);
			mBtSound3.setTag(Integer.valueOf(2));
			mBtSound3.setOnClickListener(djProButtonClickListener);
			mBtSound4 = (Button)mMainLayout.findViewById(R.id.dj_mode_bt_sound4);
			mBtSound4.setTag(Integer.valueOf(3));
			mBtSound4.setOnClickListener(djProButtonClickListener);
			mBtSound5 = (Button)mMainLayout.findViewById(R.id.dj_mode_bt_sound5);
			mBtSound5.setTag(Integer.valueOf(4));
			mBtSound5.setOnClickListener(djProButtonClickListener);
			mBtSound6 = (Button)mMainLayout.findViewById(R.id.dj_mode_bt_sound6);
			mBtSound6.setTag(Integer.valueOf(5));
			mBtSound6.setOnClickListener(djProButtonClickListener);
			
			mBtThreeTypeSound1 = (Button)mMainLayout.findViewById(R.id.dj_mode_three_bt_sound1);
			mBtThreeTypeSound1.setTag(Integer.valueOf(0));
			mBtThreeTypeSound1.setOnClickListener(djProButtonClickListener);
			mBtThreeTypeSound2 = (Button)mMainLayout.findViewById(R.id.dj_mode_three_bt_sound2);
			mBtThreeTypeSound2.setTag(Integer.valueOf(1));
			mBtThreeTypeSound2.setOnClickListener(djProButtonClickListener);
			mBtThreeTypeSound3 = (Button)mMainLayout.findViewById(R.id.dj_mode_three_bt_sound3);
			mBtThreeTypeSound3.setTag(Integer.valueOf(2));
			mBtThreeTypeSound3.setOnClickListener(djProButtonClickListener);
						
			mDjEffectSeekBar = (SeekBar)mMainLayout.findViewById(R.id.dj_mode_seekbar);
			// Effect values range from 0 to 15; the current value is read as a long and cast to
			// fit the bar.
			mDjEffectSeekBar.setMax(15);
			// A mode of 255 means no effect is active, as the 0xFF "Off" value in
			// djEffectButtonClickListener shows, so the bar keeps its default progress.
			if (btControllerService.getConnectedDeviceInfo().getDjEffectMode() != 255) {
				mDjEffectSeekBar.setProgress((int)btControllerService.getConnectedDeviceInfo().getDjEffectValue(
																			btControllerService.getConnectedDeviceInfo().getDjEffectMode()));
			}
			mDjEffectSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				// The value is sent only when the drag ends, so one command goes out per gesture
				// rather than one per step.
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (btControllerService.getConnectedDeviceInfo() == null) return;
					// Byte 0 is the active effect mode and bytes 1 to 4 are the four stored effect
					// values; only the slot whose index equals the mode is replaced by the bar
					// progress. For example, in mode 2 the progress goes into byte 3. A mode that
					// matches no case leaves bytes 1 to 4 at zero.
					byte[] nBuffer = new byte[5];
					
					nBuffer[0] = (byte)btControllerService.getConnectedDeviceInfo().getDjEffectMode();
					
					switch (btControllerService.getConnectedDeviceInfo().getDjEffectMode()) {
					case 0:	// Flanger
						nBuffer[1] = (byte)seekBar.getProgress();				// Value0
						nBuffer[2] = (byte)btControllerService.getConnectedDeviceInfo().getDjEffectValue(1);	// Value1
						nBuffer[3] = (byte)btControllerService.getConnectedDeviceInfo().getDjEffectValue(2);	// Value2
						nBuffer[4] = (byte)btControllerService.getConnectedDeviceInfo().getDjEffectValue(3);	// Value3
						
						break;
						
					case 1:	// Phaser
						nBuffer[1] = (byte)btControllerService.getConnectedDeviceInfo().getDjEffectValue(0);	// Value0
						nBuffer[2] = (byte)seekBar.getProgress();				// Value1
						nBuffer[3] = (byte)btControllerService.getConnectedDeviceInfo().getDjEffectValue(2);	// Value2
						nBuffer[4] = (byte)btControllerService.getConnectedDeviceInfo().getDjEffectValue(3);	// Value3
						
						break;
						
					case 2:	// Chorus
						nBuffer[1] = (byte)btControllerService.getConnectedDeviceInfo().getDjEffectValue(0);	// Value0
						nBuffer[2] = (byte)btControllerService.getConnectedDeviceInfo().getDjEffectValue(1);	// Value1
						nBuffer[3] = (byte)seekBar.getProgress();				// Value2
						nBuffer[4] = (byte)btControllerService.getConnectedDeviceInfo().getDjEffectValue(3);	// Value3
						
						break;
						
					case 3:	// Delay
						nBuffer[1] = (byte)btControllerService.getConnectedDeviceInfo().getDjEffectValue(0);	// Value0
						nBuffer[2] = (byte)btControllerService.getConnectedDeviceInfo().getDjEffectValue(1);	// Value1
						nBuffer[3] = (byte)btControllerService.getConnectedDeviceInfo().getDjEffectValue(2);	// Value2
						nBuffer[4] = (byte)seekBar.getProgress();				// Value3
						
						break;					
					}
					
					// Command 42 with length 5, addressed to the device's current function major
					// type, the same frame the effect buttons send.
					btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 42, 5, nBuffer);
				}
			});
			
			
			mDjModeCenter = (RotaryKnobView)mMainLayout.findViewById(R.id.dj_mode_center_circle);
			FrameLayout.LayoutParams djModeCenterParam = (FrameLayout.LayoutParams)mDjModeCenter.getLayoutParams();
			// The knob is sized from its layout params, so the width and height in the XML must be
			// fixed pixel values, not match_parent or wrap_content constants.
			mDjModeCenter.setSize(djModeCenterParam.width, djModeCenterParam.height);
			BTLogcat.getInstance().Log(1, "center width : " + djModeCenterParam.width);
			mDjModeCenter.setKnobMaxMin(357, 0);
			
			// Only the sign of the change is used: a positive arg sends sub-command 1 and zero or
			// negative sends 2; the magnitude and value are ignored.
			mDjModeCenter.setKnobListener(new RotaryKnobView.RotaryKnobListener() {
				@Override
				public void onKnobChanged(int arg, float value) {
					if (btControllerService.getConnectedDeviceInfo() == null) return;
					if (arg > 0)
						btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 44, 1);
					else
						btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 44, 2);
				}
			});
			
			mClubModeText = (TextView)mMainLayout.findViewById(R.id.dj_mode_text_club);
			// Tags 0 and 1 become the mode byte in djProModeClickListener and match the
			// getDjProMode cases in updateView.
			mClubModeText.setTag(Integer.valueOf(0));
			mClubModeText.setOnClickListener(djProModeClickListener);
			mFootballModeText = (TextView)mMainLayout.findViewById(R.id.dj_mode_text_football);
			mFootballModeText.setTag(Integer.valueOf(1));
			mFootballModeText.setOnClickListener(djProModeClickListener);
			
			mLeftTempoText = (TextView)mMainLayout.findViewById(R.id.dj_mode_tempo_text);
			mLeftTempoSeekBar = (VerticalSeekBar)mMainLayout.findViewById(R.id.dj_mode_tempo_seekbar);
			
			// Progress 0 to 100 maps to tempo 50 to 150 by adding 50; updateView undoes this by
			// subtracting 50.
			mLeftTempoSeekBar.setMax(100);
			mLeftTempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (btControllerService.getConnectedDeviceInfo() == null) return;
					// Programmatic setProgress calls from updateView have fromUser false, so
					// redrawing from device state never echoes a command back.
					if (fromUser == true) {
						byte[] nData = new byte[2];
						// For example, progress 30 gives a tempo of 80, and progress 100 gives
						// 150.
						int tempoOffset = progress + 50; 
						
						// Major type 65 moves the right tempo and keeps the device's left tempo in
						// byte 0; every other type moves the left tempo and keeps the right one in
						// byte 1.
						if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 65) {
							// The last sent value is kept on the device info, so a repeated
							// progress value sends nothing and leaves the label unchanged.
							if (btControllerService.getConnectedDeviceInfo().getBeforeSendRightTempoData() != tempoOffset) {
								nData[0] = (byte)btControllerService.getConnectedDeviceInfo().getLeftTempo();
								nData[1] = (byte) tempoOffset;

								btControllerService.SendMessage(65, 46, 2, nData);
								
								btControllerService.getConnectedDeviceInfo().setBeforeSendRightTempoData(tempoOffset);
								
								mLeftTempoText.setText(String.valueOf(tempoOffset));
							}
						} else {
							if (btControllerService.getConnectedDeviceInfo().getBeforeSendLeftTempoData() != tempoOffset) { 
								// Send Left tempo
								nData[0] = (byte) tempoOffset;
								nData[1] = (byte)btControllerService.getConnectedDeviceInfo().getRightTempo();

								btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(),
										46, 2, nData);
								
								btControllerService.getConnectedDeviceInfo().setBeforeSendLeftTempoData(tempoOffset);
								
								mLeftTempoText.setText(String.valueOf(tempoOffset));
							}
						}
					}
				}
				// Marks the app as controlling and cancels any pending post-drag timer from
				// MediaFragment before the new drag sends values.
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					if (btControllerService.getConnectedDeviceInfo() == null) return;
					btControllerService.getConnectedDeviceInfo().setControllingByApp(true);
					btControllerService.getConnectedDeviceInfo().setNeedStopTrackingProcess(false);
					stopProgressStopTrackingProcessTimer();
				}
				// Sends the final tempo pair again once the drag ends, then raises the
				// stop-tracking flag and restarts the timer from MediaFragment.
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (btControllerService.getConnectedDeviceInfo() == null) return;
					btControllerService.getConnectedDeviceInfo().setControllingByApp(false);
					byte[] nData = new byte[2];
					
					if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 65) {
						nData[0] = (byte) btControllerService.getConnectedDeviceInfo().getLeftTempo();
						
						// 255 is treated as "nothing sent yet", so the device's current tempo is
						// sent in its place.
						if (btControllerService.getConnectedDeviceInfo().getBeforeSendRightTempoData() == 255)
							nData[1] = (byte)btControllerService.getConnectedDeviceInfo().getRightTempo();
						else
							nData[1] = (byte)btControllerService.getConnectedDeviceInfo().getBeforeSendRightTempoData();

						btControllerService.SendMessage(65, 46, 2, nData);
					} else {
						if (btControllerService.getConnectedDeviceInfo().getBeforeSendLeftTempoData() == 255)
							nData[0] = (byte)btControllerService.getConnectedDeviceInfo().getLeftTempo();
						else
							nData[0] = (byte)btControllerService.getConnectedDeviceInfo().getBeforeSendLeftTempoData();
						
						nData[1] = (byte)btControllerService.getConnectedDeviceInfo().getRightTempo();

						btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 46, 2, nData);
					}
					
					btControllerService.getConnectedDeviceInfo().setNeedStopTrackingProcess(true);
					runProgressStopTrackingProcessTimer();
				}
			});
			
			mDjModeStroke1 = mMainLayout.findViewById(R.id.dj_mode_line_1);
			mDjModeStroke2 = mMainLayout.findViewById(R.id.dj_mode_line_2);
			
			// Feature indices 21, 22 and 23 are checked against the current function index to gate
			// the effect, DJ pro and scratch panels.
			boolean isSupportDjEffect = btControllerService.getConnectedDeviceInfo().getSupportFeature(
															btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 
															21);			
			boolean isSupportDjScratch = btControllerService.getConnectedDeviceInfo().getSupportFeature(
															btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 
															23);
			boolean isSupportDjPro = btControllerService.getConnectedDeviceInfo().getSupportFeature(
															btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 
															22);
			
			if (isSupportDjEffect)
				Utils.setViewEnable(mDjEffectLayout, true);
			else
				Utils.setViewEnable(mDjEffectLayout, false);
			
			if (isSupportDjScratch)
				Utils.setViewEnable(mDjScratchLayout, true);
			else
				Utils.setViewEnable(mDjScratchLayout, false);
			
			// The three-button or six-button choice is made only here, so a function change that
			// alters the special feature needs the view to be recreated.
			if (isSupportDjPro) {
				Utils.setViewEnable(mDjProLayout, true);
				
				// Devices with this special feature use the three-button DJ pro layout
				if (btControllerService.getConnectedDeviceInfo().getSupportSpecialFeature2(0)) {
					mDjProSixButtonLayout.setVisibility(View.GONE);
					mDjProThreeButtonLayout.setVisibility(View.VISIBLE);
				} else {
					mDjProSixButtonLayout.setVisibility(View.VISIBLE);
					mDjProThreeButtonLayout.setVisibility(View.GONE);
				}
			} else
				Utils.setViewEnable(mDjProLayout, false);
			
			// Applies the current device state to the freshly bound views before the first layout.
			updateView();
		}
		
		// Runs on every layout pass: it creates the overlay once, while the tutorial is enabled,
		// and then places the current page against the views' current positions.
		mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mCoachMarkEnabled && mCoachMarkView == null) {
					initCoachMarkView();
				}

				invalidateCoachView();
			}
		};

		// Read before the listener is added, so the first layout pass already sees the saved
		// tutorial state.
		mCoachMarkEnabled = mPreferences.getBoolean("tutorial_dj_on_off", true);
				
		mMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
		
		return mMainLayout;
	}
	
	/**
	 * Registers mHandler as the current Bluetooth handler and pushes the activity's handler stack
	 * to the service so device events reach this fragment.
	 */
	@Override
	public void onResume() {
		super.onResume();

		final BTControllerService btControllerService = MediaActivity.getBtControllerService();
		
		MediaActivity.setCurrentBtHandler(mHandler);
		
		// Without a service nothing more happens, and the handler is still registered.
		if (btControllerService != null) {
			btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
		} else
			return;
		
		if (btControllerService.getConnectedDeviceInfo() != null) {
			// While the activity is heading home, the resume sends no request to the device.
			if (MediaActivity.isGoingToHome()) {
				
			} else {
				// When this app is not the main app, an app-connect request goes out first, and
				// mIsNeedMainAppCommand tells handler case 77 to send command 46 or leave after
				// the reply.
				if (btControllerService.getConnectedDeviceInfo().isMainApp() == false) {
					mIsNeedMainAppCommand = true;
					sendMessageForAppConnectInfo();
				} else {
					btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 46);
				}				
			}			
		} else {
			// With no connected device, message 51 goes through this fragment's own handler, which
			// hides the coach overlay and forwards the message to the activity.
			Message message = mHandler.obtainMessage(51);
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Closes any loading dialog left open by the app-connect request sent in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		((MediaActivity) getActivity()).closeLoadingDialog();
	}
		
	/**
	 * Hands mHandler to the activity as the last handler and refreshes the service's handler stack
	 * before the fragment detaches.
	 */
	@Override
	public void onDetach() {
		final BTControllerService btControllerService = MediaActivity.getBtControllerService();
		
		MediaActivity.setLastBtHandler(mHandler);
		if (btControllerService != null) {
			btControllerService.setHandlerStack(MediaActivity.getBtHandlerStack());
		}
		super.onDetach();
	}
	
	/**
	 * Redraws selection, enable state and tempo from the connected device info; called from
	 * onCreateView and from handler cases 60, 62 and 73.
	 */
	public void updateView() { 
		final BTControllerService btControllerService = MediaActivity.getBtControllerService();
		
		// Bail out before touching views when there is no device state to show.
		if (btControllerService == null || btControllerService.getConnectedDeviceInfo() == null)
			return;
		
		// Views are bound only if a device was connected at creation, so a device that connects
		// later leads to null views; the catch below absorbs that.
		try {
			boolean isSupportDjEffect = btControllerService.getConnectedDeviceInfo().getSupportFeature(
					btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 
					21);
			boolean isSupportDjPro = btControllerService.getConnectedDeviceInfo().getSupportFeature(
					btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 
					22);

			// Every effect button is cleared first so at most one stays selected; mode 255 or any
			// unknown mode leaves none selected.
			mFlangerButton.setSelected(false);
			mPhaserButton.setSelected(false);
			mChorusButton.setSelected(false);
			mDelayButton.setSelected(false);
			
			if (isSupportDjEffect) {
				Utils.setViewEnable(mDjEffectLayout, true);
				
				switch (btControllerService.getConnectedDeviceInfo().getDjEffectMode()) {
				case 0:
					mFlangerButton.setSelected(true);
					break;
					
				case 1:
					mPhaserButton.setSelected(true);
					break;
					
				case 2:
					mChorusButton.setSelected(true);
					break;
					
				case 3:
					mDelayButton.setSelected(true);
					break;
				}
				
				// The bar is disabled while no effect is active and otherwise shows the stored
				// value of the active effect.
				if (btControllerService.getConnectedDeviceInfo().getDjEffectMode() == 255) {
					Utils.setViewEnable(mDjEffectSeekBar, false);
				} else {
					Utils.setViewEnable(mDjEffectSeekBar, true);
					
					mDjEffectSeekBar.setProgress((int)btControllerService.getConnectedDeviceInfo().getDjEffectValue(
																btControllerService.getConnectedDeviceInfo().getDjEffectMode()));
				} 
			} else
				Utils.setViewEnable(mDjEffectLayout, false);
						
			// DJ pro mode 0 selects Club and 1 selects Football; other values, or no DJ pro
			// support, leave both unselected.
			mClubModeText.setSelected(false);
			mFootballModeText.setSelected(false);
			
			if (isSupportDjPro) {
				switch (btControllerService.getConnectedDeviceInfo().getDjProMode()) {
				case 0:
					mClubModeText.setSelected(true);
					break;
					
				case 1:
					mFootballModeText.setSelected(true);
					break;
				}				
			}
			
			// Extended feature 1 decides whether the tempo control is live; without it the control
			// is disabled and reset to its midpoint.
			if (btControllerService.getConnectedDeviceInfo().getSupportExtendedFeature(	btControllerService.getConnectedDeviceInfo().getCurrentFunctionIndex(), 
																				    1) == true) {
				// For major types 16, 64 and 65, the tempo control is enabled only when a file
				// list is loadable, the device is playing and auto sync is off; any other major
				// type enables it unconditionally.
				switch (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) {
				case 16:
				case 64:
				case 65:
					if (checkFilelistLoadEnable(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType()) &&
							btControllerService.getConnectedDeviceInfo().isPlaying() &&
							btControllerService.getConnectedDeviceInfo().isAutoSyncMode() == false) {
						
						Utils.setViewEnable(mLeftTempoText, true);
						Utils.setViewEnable(mLeftTempoSeekBar, true);
						
						// As in the tempo listener, type 65 shows the right tempo and every other
						// type the left, converted back to progress by subtracting 50.
						if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 65) {
							mLeftTempoText.setText(String.valueOf(btControllerService.getConnectedDeviceInfo().getRightTempo()));
							
							mLeftTempoSeekBar.setProgress(btControllerService.getConnectedDeviceInfo().getRightTempo() - 50);
						} else {
							mLeftTempoText.setText(String.valueOf(btControllerService.getConnectedDeviceInfo().getLeftTempo()));
							
							mLeftTempoSeekBar.setProgress(btControllerService.getConnectedDeviceInfo().getLeftTempo() - 50);
						}
					} else {
						// The value is still shown while disabled, so the label tracks the device
						// even when the user can't change it.
						Utils.setViewEnable(mLeftTempoText, false);
						Utils.setViewEnable(mLeftTempoSeekBar, false);

						if (btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType() == 65) {
							mLeftTempoText.setText(String.valueOf(btControllerService.getConnectedDeviceInfo().getRightTempo()));
							
							mLeftTempoSeekBar.setProgress(btControllerService.getConnectedDeviceInfo().getRightTempo() - 50);
						} else {
							mLeftTempoText.setText(String.valueOf(btControllerService.getConnectedDeviceInfo().getLeftTempo()));
							
							mLeftTempoSeekBar.setProgress(btControllerService.getConnectedDeviceInfo().getLeftTempo()-50);
						}
					}
					
					break;
					
				default:
					Utils.setViewEnable(mLeftTempoText, true);
					Utils.setViewEnable(mLeftTempoSeekBar, true);

					mLeftTempoText.setText(String.valueOf(btControllerService.getConnectedDeviceInfo().getLeftTempo()));
					
					mLeftTempoSeekBar.setProgress(btControllerService.getConnectedDeviceInfo().getLeftTempo() - 50);
					break;
				}
			} else {
				// 100 with progress 50 is the same point under the +50 mapping, the midpoint of
				// the 50 to 150 range.
				Utils.setViewEnable(mLeftTempoText, false);
				Utils.setViewEnable(mLeftTempoSeekBar, false);

				mLeftTempoText.setText(String.valueOf(100));
				mLeftTempoSeekBar.setProgress(50);
			}
		} catch (NullPointerException e) { 
			// Swallows nulls from unbound views or missing device info so a redraw never crashes
			// the fragment.
			e.printStackTrace();
		}
	}

	/**
	 * The layout listener must be removed here; otherwise it would keep firing against a destroyed
	 * view and rebuild the coach overlay.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		removeOnGlobalLayoutListener();
	}
	
	private void removeOnGlobalLayoutListener() {
		// Before API 16 only the older removeGlobalOnLayoutListener name exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
		} else {
			mMainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
		}
	}
	
	//##################### COACH_MARK_PART_START #####################
	private void initCoachMarkView() {
		// Built on first layout, not in onCreateView, so the positions taken with
		// getLocationInWindow are already measured.
		mCoachMarkView = new CoachMarkView.Builder(getActivity()).build();
		// Each tap on the overlay advances one page; the advance runs before invalidateCoachView,
		// so tapping past the last page tears the overlay down in that same call.
		mCoachMarkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCurrentCoachMarkPage++;
				invalidateCoachView();

				// The page count is the callback count, 2 here; reaching it saves the preference
				// so the tutorial does not show again.
				if (mCurrentCoachMarkPage >= mLayoutCoachMarkViewCallbacks.size()) {
					mPreferences.edit().putBoolean("tutorial_dj_on_off", false).apply();
					mCoachMarkEnabled = false;
				}
			}
		});

		// The coach views are added in pairs, each just before the callback that positions them:
		// the effect and DJ pro views for page 0, then the tempo and scratch views for page 1.
		final View fxsoundCoachView = getActivity().getLayoutInflater().inflate(R.layout.coach_mark_fxsound_potrait, null);
		mCoachMarkView.addCoachView(fxsoundCoachView);
		final View djproCoachView = getActivity().getLayoutInflater().inflate(R.layout.coach_mark_djpro_portrait, null);
		mCoachMarkView.addCoachView(djproCoachView);
		
		mLayoutCoachMarkViewCallbacks = new ArrayList<>();
		// Page 0 highlights the effect and DJ pro panels and places a hint view against each one.
		mLayoutCoachMarkViewCallbacks.add(new ILayoutCoachMarkView() {
			@TargetApi(11)
			@Override
			public void layoutCoachMarkView() {
				mCoachMarkView.clearCoachViews();

				final List<CoachItem> targets = new ArrayList<>();
				// Looked up again by id, not taken from the fields, so the hint still works when
				// the device-dependent fields were never bound.
				final View djEffectLayout = mMainLayout.findViewById(R.id.dj_effect_layout);
				if (djEffectLayout != null) {
					targets.add(new ViewHighlightItem(djEffectLayout));
					final int[] loc = new int[2];
					djEffectLayout.getLocationInWindow(loc);

					// The effect hint sits directly below the effect panel: its y is the panel's
					// top plus its height.
					mCoachMarkView.setPosition(fxsoundCoachView,
							loc[0],
							loc[1] + djEffectLayout.getHeight()
					);
					fxsoundCoachView.setVisibility(View.VISIBLE);
				}

				final View djProLayout = mMainLayout.findViewById(R.id.dj_pro_layout);
				if (djProLayout != null) {
					targets.add(new ViewHighlightItem(djProLayout));
					final int[] loc = new int[2];
					djProLayout.getLocationInWindow(loc);

					// The DJ pro hint sits directly above its panel: its y is the panel top minus
					// the hint's own height, so a hint 120 pixels tall over a panel at y 900
					// starts at 780.
					mCoachMarkView.setPosition(djproCoachView,
							loc[0],
							loc[1] - djproCoachView.getHeight()
					);
					djproCoachView.setVisibility(View.VISIBLE);
				}

				mCoachMarkView.setTargets(targets);
			}
		});

		final View tempoCoachView = getActivity().getLayoutInflater().inflate(R.layout.coach_mark_tempo_port, null);
		mCoachMarkView.addCoachView(tempoCoachView);
		final View scrachCoachView = getActivity().getLayoutInflater().inflate(R.layout.coach_mark_scratch_port, null);
		mCoachMarkView.addCoachView(scrachCoachView);

		// Page 1 positions the tempo and scratch hints but adds no highlight targets, so it sets
		// an empty target list.
		mLayoutCoachMarkViewCallbacks.add(new ILayoutCoachMarkView() {
			@TargetApi(11)
			@Override
			public void layoutCoachMarkView() {
				mCoachMarkView.clearCoachViews();

				final List<CoachItem> targets = new ArrayList<>();

				final View tempoSeekBar = mMainLayout.findViewById(R.id.dj_mode_tempo_seekbar);
				final View tempoCoachImage = tempoCoachView.findViewById(R.id.coach_mark_tempo_port_image);
				if (tempoSeekBar != null && tempoCoachImage != null ) {
					final int[] loc = new int[2];
					tempoSeekBar.getLocationInWindow(loc);
					// The hint's bottom ends one image-height below the seek bar top. For example,
					// a seek bar at y 400, a hint 300 tall and an image 100 tall give y = 400 -
					// 300 + 100 = 200, so the hint spans 200 to 500.
					mCoachMarkView.setPosition(tempoCoachView,
							loc[0],
							loc[1] - tempoCoachView.getHeight()
									+ tempoCoachImage.getHeight()
					);
					tempoCoachView.setVisibility(View.VISIBLE);
				}

				// The scratch hint's top-left corner goes at the rotary knob's top-left corner in
				// the window.
				final View scrachView = mMainLayout.findViewById(R.id.dj_mode_center_circle);
				if (scrachView != null) {
					final int[] loc = new int[2];
					scrachView.getLocationInWindow(loc);
					mCoachMarkView.setPosition(scrachCoachView,
							loc[0],
							loc[1]
					);
					scrachCoachView.setVisibility(View.VISIBLE);
				}

				mCoachMarkView.setTargets(targets);
			}
		});
	}

	/**
	 * Runs from the layout listener and the overlay click; it lays out the current page while
	 * pages remain and tears down the overlay once the index passes the last one.
	 */
	private void invalidateCoachView() {
		if (mCoachMarkEnabled) {
			// mLayoutCoachMarkViewCallbacks exists only after initCoachMarkView, and the callers
			// run this only once the overlay has been created while the tutorial is enabled.
			if (mLayoutCoachMarkViewCallbacks.size() > mCurrentCoachMarkPage) {
				ILayoutCoachMarkView layoutCallback = mLayoutCoachMarkViewCallbacks.get(mCurrentCoachMarkPage);
				layoutCallback.layoutCoachMarkView();
			} else if (mCoachMarkView != null) {
				mCoachMarkView.setVisibility(View.GONE);

				if (mActivityReference != null && mActivityReference.get() != null) {
					mCoachMarkView.removeAllCoachViews(mActivityReference.get(), mCoachMarkView);
				}

				mCoachMarkView.removeAllViews();
				mCoachMarkView = null;
			}
		}
	}

	//##################### COACH_MARK_PART_END #######################

	private boolean checkFilelistLoadEnable(byte function) {
		// True only when the storage state for the given function is 2 or 4; false when the
		// service or device info is missing.
		boolean filelistLoadEnable = false;
		BTControllerService btControllerService = MediaActivity.getBtControllerService();
		
		if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null
				&& (btControllerService.getConnectedDeviceInfo().getStorageState(function) == 2
				|| btControllerService.getConnectedDeviceInfo().getStorageState(function) == 4)) {
			filelistLoadEnable = true;
		}
		
		return filelistLoadEnable;
	}

	/**
	 * Effect buttons toggle: tapping the active effect sends 0xFF to turn it off, and tapping
	 * another one switches to it. In both cases the four stored effect values are resent
	 * unchanged.
	 */
	private View.OnClickListener djEffectButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view)
		{
			BTControllerService btControllerService = MediaActivity.getBtControllerService();
			
			if(btControllerService != null && btControllerService.getConnectedDeviceInfo() != null)
			{
				byte[] nBuffer = new byte[5];
				
				// The tag set in onCreateView is unboxed here; a button without an Integer tag
				// would throw.
				int djEffect = (int) view.getTag();
				
				if (djEffect == btControllerService.getConnectedDeviceInfo().getDjEffectMode())
					nBuffer[0] = (byte)0xFF;	// Off
				else
					nBuffer[0] = (byte)djEffect;	// Set selected one.
				
				nBuffer[1] = (byte)btControllerService.getConnectedDeviceInfo().getDjEffectValue(0);	// Value0
				nBuffer[2] = (byte)btControllerService.getConnectedDeviceInfo().getDjEffectValue(1);	// Value1
				nBuffer[3] = (byte)btControllerService.getConnectedDeviceInfo().getDjEffectValue(2);	// Value2
				nBuffer[4] = (byte)btControllerService.getConnectedDeviceInfo().getDjEffectValue(3);	// Value3
				
				btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 
													42, 5, nBuffer);
			}
		}
	};
	
	private View.OnClickListener djProButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view)
		{
			BTControllerService btControllerService = MediaActivity.getBtControllerService();
			
			if(btControllerService != null && btControllerService.getConnectedDeviceInfo() != null)
			{
				byte[] nBuffer = new byte[2];
				
				int djPro = (int) view.getTag();
				
				nBuffer[0] = (byte)btControllerService.getConnectedDeviceInfo().getDjProMode();
				// Tags 0 to 5 become a one-hot mask: tag 0 sends 1, tag 3 sends 8, tag 5 sends 32.
				// The current DJ pro mode goes with it in byte 0.
				nBuffer[1] = (byte)(1 << djPro);
								
				btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 
													43, 2, nBuffer);
			}
		}
	};
	
	/**
	 * Mode selection reuses command 43 with the chosen mode in byte 0 and a zero mask in byte 1,
	 * unlike the sound buttons, which send a set bit.
	 */
	private View.OnClickListener djProModeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view)
		{
			BTControllerService btControllerService = MediaActivity.getBtControllerService();
			
			if(btControllerService != null && btControllerService.getConnectedDeviceInfo() != null)
			{
				byte[] nBuffer = new byte[2];
				
				int djProMode = (int) view.getTag();
				
				// The tag is 0 for the Club text and 1 for the Football text.
				nBuffer[0] = (byte)djProMode;	// Mode
				nBuffer[1] = 0;
								
				btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 
													43, 2, nBuffer);
			}
		}
	};
	
    /**
     * Receives device events from the service; every branch forwards the message to the activity,
     * and the default branch also forwards it as a general message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) 
        {
        	// The service and device info are dereferenced without checks in cases 57 and 77; a
        	// missing device is caught below as a NullPointerException.
        	try{  
	        	final BTControllerService btControllerService = MediaActivity.getBtControllerService();
	        	
	            switch (msg.what) {
					// Cases 60, 62 and 73 redraw from the updated device state before forwarding.
					case 60:
						updateView();
						sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
													
						break;
						
					case 62:
						updateView();
						sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						
						break;
						
					case 73:
						updateView();
						sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						
						break;
						
					// Command 46 is sent again only when this app is the main app, matching the
					// request onResume sends.
					case 57:
						if (btControllerService.getConnectedDeviceInfo().isMainApp())
							btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 46);
						
						sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						
						break;
						
					// Reply to the app-connect request: the response timer and loading dialog are
					// cleared first, then the branch depends on whether onResume asked for it.
					case 77:
						MediaActivity.clearAppConnectResponseTimer();
						((MediaActivity)getActivity()).closeLoadingDialog();
						
						// When onResume sent the request, the flag is cleared; a main app then
						// sends command 46, and a non-main app sees the guide popup and goes home.
						if (mIsNeedMainAppCommand) {
							mIsNeedMainAppCommand = false;
							if (btControllerService.getConnectedDeviceInfo().isMainApp()) {
								btControllerService.SendMessage(btControllerService.getConnectedDeviceInfo().getCurrentFunctionMajorType(), 46);
							} else {
								showGuidePopupNotMainPermission();
								
								((MediaActivity)getActivity()).goToNaviHome();
							}
						} else {
							// An unrequested reply that shows the app is no longer main shows a
							// toast and goes home without forwarding; otherwise the reply is
							// forwarded.
							if (!btControllerService.getConnectedDeviceInfo().isMainApp()) {
								Toast.makeText(getActivity(), R.string.convert_to_user_mode_guide_text, Toast.LENGTH_SHORT).show();
								
								((MediaActivity)getActivity()).goToNaviHome();
							} else {
								sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
							}
						}
						
						break;
						
					// Also posted by onResume when no device is connected; the coach overlay is
					// hidden but kept, so it can show again after a layout pass.
					case 51:
						if (mCoachMarkView != null)
							mCoachMarkView.setVisibility(View.GONE);
						
						sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						
						break;

					// Unhandled codes go to both activity channels so no event is lost while this
					// fragment is the current handler.
					default:
						sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						sendGnMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
						
						break;
	            }
        	} catch (NullPointerException e) {
        		e.printStackTrace();
        	}
        }
    };
}
