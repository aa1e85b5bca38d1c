/*
 * Shows an alarm editor with hour, minute and AM/PM columns, a sound choice and a volume bar, and
 * sends the chosen alarm to the connected Bluetooth device. newInstance stores an optional
 * AlarmInfo in the arguments. onCreate copies it into the fields, and onCreateView falls back to
 * the current clock time when none was given. Buttons, vertical drags and taps on each column
 * change hourOfDay, minute and isPm, then call updateTimeViews to redraw every label. The OK
 * button builds an AlarmInfo from the fields, sends it through sendAlarmSetting, which schedules a
 * second packet one second later, and closes the activity.
 */
package com.lge.media.lgbluetoothremote2015.settings.alarmnsleep;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import java.util.Calendar;
import java.util.Locale;

public class AlarmSettingFragment extends MediaFragment {
    public static final String TAG = "AlarmSettingFragment";
    @BindView(R.id.txt_before_am_pm) TextView txtViewBeforeAMPM;
    @BindView(R.id.txt_after_am_pm) TextView txtViewAfterAMPM;
    @BindView(R.id.txt_selected_am_pm) TextView txtViewSelectedAMPM;
    @BindView(R.id.txt_before_hour) TextView txtViewBeforeHour;
    @BindView(R.id.txt_after_hour) TextView txtViewAfterHour;
    @BindView(R.id.txt_selected_hour) TextView txtViewSelectedHour;
    @BindView(R.id.txt_before_minute) TextView txtViewBeforeMinute;
    @BindView(R.id.txt_after_minute) TextView txtViewAfterMinute;
    @BindView(R.id.txt_selected_minute) TextView txtViewSelectedMinute;
    @BindView(R.id.music_text) TextView txtViewSoundSelect;
    @BindView(R.id.layout_am_pm) View layoutAMPM;
    @BindView(R.id.layout_hour) View layoutHour;
    @BindView(R.id.layout_minute) View layoutMinute;
    @BindView(R.id.sound_layout) View layoutSoundSelect;
    @BindView(R.id.progressbar) SeekBar volumeSeekBar;
    private Unbinder unbinder;
    /**
     * Holds the alarm sent with set type 1 so that the CountDownTimer can send it again with set
     * type 0 when it finishes.
     */
    private AlarmInfo pendingAlarm;
    private boolean isPm = false;       // true:am, false:pm
    /**
     * Every handler that changes hourOfDay either recomputes isPm as hourOfDay / 12 < 1 or adds or
     * subtracts 12 while flipping isPm, so the two stay in step.
     */
    private int hourOfDay = 0;          // 0~23
    private int minute = 0;             // 0~59
    /**
     * Copied into the seek bar in onCreateView and written back by its listener; onClickOK reads
     * it from here.
     */
    private int volume = 10;            // 0~40
    private String soundName = "";      // alarm sound name
    /**
     * Sent as byte 7 of the packet; it comes from the passed alarm, the sound dialog or the
     * default chosen in onCreateView.
     */
    private int soundType = 0;          // alarm sound type
    /**
     * -1 until onCreate runs; 0 when no AlarmInfo was passed, so onCreateView fills in the current
     * clock time; 1 when the fields already hold the time to show, copied from the passed
     * AlarmInfo or filled in once by onCreateView.
     */
    private int restoreState = -1;
    /**
     * Shared by all three column touch handlers: the y where the current gesture started or last
     * stepped, in the touched view's own coordinates.
     */
    private float touchStartY = 0f;
    /**
     * Set false once a drag has stepped a value, so the release of that gesture does not step
     * again.
     */
    private boolean isTouchTracking = true;

    /**
     * The AlarmInfo may be null; onCreate reads it back under the same key and then the screen
     * starts at the current time.
     */
    public static AlarmSettingFragment newInstance(AlarmInfo alarmInfo) {
        Bundle args = new Bundle();
        args.putSerializable("alarm_info", alarmInfo);
        AlarmSettingFragment alarmSettingFragment = new AlarmSettingFragment();
        alarmSettingFragment.setArguments(args);
        return alarmSettingFragment;
    }

    /**
     * Moves to the morning half: when isPm is false (hours 12 to 23) it subtracts 12, so 21
     * becomes 9. If the hour is already in the morning half, only the views are redrawn.
     */
    @OnClick(R.id.btn_am_pm_before)public void onClickAMPMBefore() {
        if (!isPm) {
            isPm = true;
            hourOfDay -= 12;
        }
        updateTimeViews();
    }

    /**
     * Reverse of onClickAMPMBefore: hours 0 to 11 gain 12, so 9 becomes 21.
     */
    @OnClick(R.id.btn_am_pm_after)public void onClickAMPMAfter() {
        if (isPm) {
            isPm = false;
            hourOfDay += 12;
        }
        updateTimeViews();
    }

    /**
     * Steps the hour back by one, wrapping 0 to 23, and recomputes isPm from the new hour; the
     * minute is unchanged.
     */
    @OnClick(R.id.btn_hour_before)public void onClickHourBefore() {
        int before = hourOfDay - 1;
        hourOfDay = (before < 0) ? 23 : before;
        isPm = (hourOfDay / 12) < 1;
        updateTimeViews();
    }

    /**
     * Steps the hour forward by one, wrapping 23 to 0, so isPm turns true again at midnight.
     */
    @OnClick(R.id.btn_hour_after)public void onClickHourAfter() {
        int after = hourOfDay + 1;
        hourOfDay = (after >= 24) ? 0 : after;
        isPm = (hourOfDay / 12) < 1;
        updateTimeViews();
    }

    /**
     * Going below 0 sets 59 and borrows one hour, so 0:00 becomes 23:59.
     */
    @OnClick(R.id.btn_minute_before)public void onClickMinuteBefore() {
        int before = minute - 1;
        if (before < 0) {
            int hour = hourOfDay - 1;
            hourOfDay = (hour < 0) ? 23 : hour;
            isPm = (hourOfDay / 12) < 1;
            before = 59;
        }
        minute = before;
        updateTimeViews();
    }

    /**
     * Going past 59 sets 0 and carries into the hour, so 23:59 becomes 0:00.
     */
    @OnClick(R.id.btn_minute_after)public void onClickMinuteAfter() {
        int after = minute + 1;
        if (after >= 60) {
            int hour = hourOfDay + 1;
            hourOfDay = (hour >= 24) ? 0 : hour;
            isPm = (hourOfDay / 12) < 1;
            after = 0;
        }
        minute = after;
        updateTimeViews();
    }


    /**
     * Called with a one-second delay from onActivityResult; the null check covers a view already
     * cleared by onDestroyView's unbind.
     */
    private void focusSoundSelect() {
        if (layoutSoundSelect != null)
            layoutSoundSelect.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Request code 104 is the one onActivityResult looks for to read the chosen sound.
     */
    @OnClick(R.id.sound_layout)public void onClickMusicSelect() {
        AlarmSoundDialog newFragment = AlarmSoundDialog.newInstance();
        newFragment.setTargetFragment(this, 104);
        newFragment.show(getActivity().getSupportFragmentManager(), "alarm_sound_dialog");
    }

    /**
     * Closes the hosting activity without sending anything.
     */
    @OnClick(android.R.id.button1)public void onClickCancel() {
        if (mActivityReference != null && mActivityReference.get() != null)
            mActivityReference.get().finish();
    }

    @OnClick(android.R.id.button2)public void onClickOK() {
        // The alarm is always sent as enabled. The volume is the value last stored by
        // the seek bar listener.
        AlarmInfo info = new AlarmInfo(hourOfDay, minute, volume, true, soundType);
        // Set type 1 also schedules a resend with set type 0 one second later; the activity is
        // finished right after, without waiting for that timer.
        sendAlarmSetting(info, 1);
        if (mActivityReference != null && mActivityReference.get() != null)
            mActivityReference.get().finish();
    }

    /**
     * Redraws all three columns from hourOfDay, minute and isPm. Each column shows the selected
     * value with its neighbours, and its content description repeats the selected value for screen
     * readers.
     */
    private void updateTimeViews() {
        txtViewSelectedAMPM.setText((isPm) ? getString(R.string.am) : getString(R.string.pm));
        // Morning half: hour 0 shows as 12 and others as hourOfDay % 12; the upper AM/PM label is
        // blank because there is no earlier half.
        if (isPm) {
            txtViewBeforeAMPM.setText("");
            txtViewAfterAMPM.setText(getString(R.string.pm));
            txtViewSelectedHour.setText((hourOfDay == 0) ? "12" : String.valueOf(hourOfDay % 12));
        } else {
            txtViewBeforeAMPM.setText(getString(R.string.am));
            txtViewAfterAMPM.setText("");
            txtViewSelectedHour.setText((hourOfDay == 12 || hourOfDay == 24) ? "12" : String.valueOf(hourOfDay % 12));
        }
        // Neighbours are derived from the selected hour text on a 1-to-12 dial: the before label
        // wraps 0 to 12 and the after label wraps 13 to 1, so selected 1 shows 12 and 2, and
        // selected 12 shows 11 and 1.
        txtViewBeforeHour.setText(((Integer.valueOf(txtViewSelectedHour.getText().toString()) - 1) == 0) ? "12" : String.valueOf(Integer.valueOf(txtViewSelectedHour.getText().toString()) - 1));
        txtViewAfterHour.setText(((Integer.valueOf(txtViewSelectedHour.getText().toString()) + 1) == 13) ? "1" : String.valueOf(Integer.valueOf(txtViewSelectedHour.getText().toString()) + 1));
        // Minutes are two-digit and wrap like the buttons, so minute 0 shows 59 before it and 01
        // after it.
        txtViewSelectedMinute.setText(String.format(Locale.getDefault(), "%02d", minute));
        txtViewBeforeMinute.setText(String.format(Locale.getDefault(), "%02d", (minute - 1) < 0 ? 59 : minute - 1));
        txtViewAfterMinute.setText(String.format(Locale.getDefault(), "%02d", (minute + 1) >= 60 ? 0 : minute + 1));

        layoutAMPM.setContentDescription(getString(R.string.label_alarm_am_pm, txtViewSelectedAMPM.getText()));
        layoutHour.setContentDescription(getString(R.string.label_alarm_hour, txtViewSelectedHour.getText()));
        layoutMinute.setContentDescription(getString(R.string.label_alarm_minute, txtViewSelectedMinute.getText()));
    }

    /**
     * Maps a sound type code to a display label. For several codes the label depends on a
     * support-mode flag of the connected device. It returns null when no service exists or the
     * code is not listed.
     */
    private String getSourceName(int sourceType) {
        BTControllerService controllerService = MediaActivity.getBtControllerService();
        if (controllerService == null)
            return null;

        switch (sourceType) {
            case 129: // fall-through
            case 130: return getString(R.string.navigation_tuner);
            case 16: return (controllerService.getConnectedDeviceInfo().hasDvd()) ? getString(R.string.navigation_dvd_cd) : getString(R.string.navigation_cd);
            case 96: return getString(R.string.navigation_portable);
            case 80: return (controllerService.getConnectedDeviceInfo().getSupportMode(17)) ? getString(R.string.navigation_aux1) : getString(R.string.navigation_aux);
            case 81: return getString(R.string.navigation_aux_mic);
            case 64: return (controllerService.getConnectedDeviceInfo().getSupportMode(5)) ? getString(R.string.navigation_usb1) : getString(R.string.navigation_usb);
            case 65: return (controllerService.getConnectedDeviceInfo().getSupportMode(4)) ? getString(R.string.navigation_usb2) : getString(R.string.navigation_usb);
            case 131: return getString(R.string.navigation_dab);
            case 82: return (controllerService.getConnectedDeviceInfo().getSupportMode(6)) ? getString(R.string.navigation_aux2) : getString(R.string.navigation_aux);
            default: return null;
        }
    }

    /**
     * onResume and onDetach both hand the activity's handler stack to the service after changing
     * which handler the activity records as current or last.
     */
    @Override
    public void onResume() {
        super.onResume();
        // mHandler takes the Bluetooth messages while this screen shows.
        MediaActivity.setCurrentBtHandler(mHandler);
        if (MediaActivity.getBtControllerService() != null) {
            MediaActivity.getBtControllerService().setHandlerStack(MediaActivity.getBtHandlerStack());
        }
    }

    @Override
    public void onDetach() {
        // Records mHandler as the last handler before the fragment leaves, then re-pushes the
        // handler stack as onResume does.
        MediaActivity.setLastBtHandler(mHandler);
        if (MediaActivity.getBtControllerService() != null) {
            MediaActivity.getBtControllerService().setHandlerStack(MediaActivity.getBtHandlerStack());
        }
        super.onDetach();
    }

    /**
     * Message 51 closes the screen and still forwards the message to the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 51:
                    if (mActivityReference != null && mActivityReference.get() != null)
                        mActivityReference.get().finish();
                    sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
                    break;
                // Every other message is forwarded unchanged.
                default: sendBtMessageToActivity(msg.what, msg.arg1, msg.arg2, msg.obj, null);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 104, set by onClickMusicSelect, is handled.
        switch (requestCode) {
            case 104:
                if (data != null) {
                    int type = data.getIntExtra("alarm_type", -1);
                    String name = data.getStringExtra("alarm_type_name");
                    // -1 is the default when the result has no alarm_type extra. In that case the
                    // previous choice is kept, but focus still returns to the sound row.
                    if (type != -1) {
                        this.soundType = type;
                        this.soundName = name;
                        txtViewSoundSelect.setText(soundName);
                        txtViewSoundSelect.setContentDescription(txtViewSoundSelect.getText() + ", " + getString(R.string.label_alarm_sound_description));
                    }
                    // The one-second delay runs focusSoundSelect through the activity's handler.
                    mActivityReference.get().getHandler().postDelayed(() -> focusSoundSelect(), 1000);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set, as newInstance does; a null AlarmInfo leaves restoreState at 0.
        AlarmInfo alarmInfo = (AlarmInfo) getArguments().getSerializable("alarm_info");
        restoreState = 0;
        if (alarmInfo != null) {
            restoreState = 1;
            this.isPm = (alarmInfo.mHour / 12) < 1;
            this.hourOfDay = alarmInfo.mHour;
            this.minute = alarmInfo.mMin;
            this.volume = alarmInfo.mVolume;
            this.soundType = alarmInfo.mAlarmMusicType;
            // May be null when no service is connected or the type is not listed; onCreateView
            // then picks a default sound.
            this.soundName = getSourceName(soundType);
        }

        // The retained instance keeps the edited fields across configuration changes, and
        // restoreState 1 keeps onCreateView from resetting them to the clock time.
        setRetainInstance(true);
    }

    /**
     * Vertical gestures on the AM/PM column. Each drag of more than 50 pixels switches the half:
     * upward to the evening half, downward to the morning half. A gesture with no drag step is
     * resolved on release.
     */
    @OnTouch(R.id.layout_am_pm)public boolean onTouchAmPm(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        float y = motionEvent.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchStartY = y;
                isTouchTracking = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (Math.abs(touchStartY - y) > 50) {
                    if ((touchStartY - y) > 0) {
                        if (isPm) {
                            isPm = false;
                            hourOfDay += 12;
                        }
                    } else {
                        if (!isPm) {
                            isPm = true;
                            hourOfDay -= 12;
                        }
                    }
                    isTouchTracking = false;
                    // Resetting the start point makes a long drag step again for each further 50
                    // pixels.
                    touchStartY = y;
                    updateTimeViews();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isTouchTracking) {
                    // For a plain tap, the down position is compared with the view's top in its
                    // parent plus half its height (integer division). A larger value steps
                    // forward, to the evening half; otherwise it steps back.
                    float criticalY = view.getY() + (view.getHeight() / 2);
                    if (touchStartY - criticalY > 0) {
                        if (isPm) {
                            isPm = false;
                            hourOfDay += 12;
                        }
                    } else {
                        if (!isPm) {
                            isPm = true;
                            hourOfDay -= 12;
                        }
                    }
                    updateTimeViews();
                }
                break;
            }
        }
        // Returns true for every event so the gesture is consumed and MOVE and UP keep arriving
        // after DOWN.
        return true;
    }

    /**
     * Same gesture pattern as onTouchAmPm with a 100-pixel step: upward drags and taps add an hour
     * and downward ones subtract one, wrapping at 0 and 23.
     */
    @OnTouch(R.id.layout_hour)public boolean onTouchHour(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        float y = motionEvent.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchStartY = y;
                isTouchTracking = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (Math.abs(touchStartY - y) > 100) {
                    if ((touchStartY - y) > 0) {
                        int after = hourOfDay + 1;
                        hourOfDay = (after >= 24) ? 0 : after;
                        isPm = (hourOfDay / 12) < 1;
                    } else {
                        int before = hourOfDay - 1;
                        hourOfDay = (before < 0) ? 23 : before;
                        isPm = (hourOfDay / 12) < 1;
                    }
                    touchStartY = y;
                    isTouchTracking = false;
                    updateTimeViews();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isTouchTracking) {
                    float criticalY = view.getY() + (view.getHeight() / 2);
                    if (touchStartY - criticalY > 0) {
                        int after = hourOfDay + 1;
                        hourOfDay = (after >= 24) ? 0 : after;
                        isPm = (hourOfDay / 12) < 1;
                    } else {
                        int before = hourOfDay - 1;
                        hourOfDay = (before < 0) ? 23 : before;
                        isPm = (hourOfDay / 12) < 1;
                    }
                    updateTimeViews();
                }
                break;
            }
        }
        return true;
    }

    /**
     * Same pattern with a 50-pixel step on minutes. Crossing 59 or 0 carries into the hour like
     * the minute buttons, so 11:59 stepped up becomes 12:00 and isPm turns false.
     */
    @OnTouch(R.id.layout_minute)public boolean onTouchMinute(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        float y = motionEvent.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchStartY = y;
                isTouchTracking = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (Math.abs(touchStartY - y) > 50) {
                    if ((touchStartY - y) > 0) {
                        if ((minute + 1) >= 60) {
                            int after = hourOfDay + 1;
                            hourOfDay = (after >= 24) ? 0 : after;
                            isPm = (hourOfDay / 12) < 1;
                            minute = 0;
                        } else {
                            minute = minute + 1;
                        }
                    } else {
                        if ((minute - 1) < 0) {
                            int before = hourOfDay - 1;
                            hourOfDay = (before < 0) ? 23 : before;
                            isPm = (hourOfDay / 12) < 1;
                            minute = 59;
                        } else {
                            minute = minute - 1;
                        }
                    }
                    touchStartY = y;
                    isTouchTracking = false;
                    updateTimeViews();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isTouchTracking) {
                    float criticalY = view.getY() + (view.getHeight() / 2);
                    if (touchStartY - criticalY > 0) {
                        if ((minute + 1) >= 60) {
                            int after = hourOfDay + 1;
                            hourOfDay = (after >= 24) ? 0 : after;
                            isPm = (hourOfDay / 12) < 1;
                            minute = 0;
                        } else {
                            minute = minute + 1;
                        }
                    } else {
                        if ((minute - 1) < 0) {
                            int before = hourOfDay - 1;
                            hourOfDay = (before < 0) ? 23 : before;
                            isPm = (hourOfDay / 12) < 1;
                            minute = 59;
                        } else {
                            minute = minute - 1;
                        }
                    }
                    updateTimeViews();
                }
                break;
            }
        }
        return true;
    }

    /**
     * Builds one alarm packet and sends it. It returns without sending when there is no service or
     * no connected device info.
     */
    private void sendAlarmSetting(final AlarmInfo alarmInfo, final int setType) {
        BTControllerService controllerService = MediaActivity.getBtControllerService();
        if (controllerService == null || controllerService.getConnectedDeviceInfo() == null)
            return;

        // This is an 11-byte command with fixed bytes 0 to 2 and 10. Byte 3 is the set type, 4 is
        // enabled, 5 and 6 are hour and minute, 7 is the sound type, 8 is the maximum volume and 9 is
        // the volume.
        byte[] packet = new byte[11];
        packet[0] = 13;
        packet[1] = 12;
        packet[2] = 8;
        packet[10] = 127;

        // Set type 0 writes the minute plus one, so 7:30 goes out with byte 6 as 31, while set
        // type 1 writes it unchanged. Any other type leaves bytes 3, 5 and 6 at 0.
        switch (setType) {
            case 0:
            {
                packet[3] = 0x00;
                packet[5] = (byte) alarmInfo.mHour;
                packet[6] = (byte) (alarmInfo.mMin + 1);
            }
            break;
            case 1: // sends again with type 0 after one second
            {
                packet[3] = 0x01;
                packet[5] = (byte) alarmInfo.mHour;
                packet[6] = (byte) alarmInfo.mMin;
                // Each type-1 call starts its own timer, but every timer resends whatever alarm is
                // stored here last.
                pendingAlarm = alarmInfo;

                // A one-second timer with no tick work; onFinish calls back with set type 0.
                new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        sendAlarmSetting(pendingAlarm, 0);
                    }
                }.start();
            }
            break;
            default:
                break;
        }

        if (alarmInfo.isAlarmOn)
            packet[4] = 0x01;
        else
            packet[4] = 0x00;
        // The byte cast keeps the low 8 bits, so the defaults -127, -126 and -125 from
        // onCreateView go out as the same bytes as 129, 130 and 131.
        packet[7] = (byte) alarmInfo.mAlarmMusicType;
        // The maximum volume comes from the connected device, not from the seek bar's fixed
        // maximum of 40.
        packet[8] = (byte) controllerService.getConnectedDeviceInfo().getMaxVolume();
        packet[9] = (byte) alarmInfo.mVolume;

        controllerService.requestSendData(packet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_setting, container, false);
        if (view != null) {
            unbinder = ButterKnife.bind(this, view);
            // Only the first view creation without a passed alarm takes the current clock time;
            // later recreations of the retained instance keep the edited values.
            if (restoreState == 0) {
                Calendar calendar = Calendar.getInstance();
                hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                isPm = (hourOfDay / 12) < 1;
                restoreState = 1;
            }
            updateTimeViews();

            BTControllerService controllerService = MediaActivity.getBtControllerService();
            if (controllerService != null && controllerService.getConnectedDeviceInfo() != null) {
                // A name from the passed alarm or from the sound dialog is shown as is. Otherwise
                // the first supported of modes 10, 11 and 12 picks a default label and type, and
                // the tuner with -127 is the fallback.
                if (soundName != null && !soundName.equals("")) {
                    txtViewSoundSelect.setText(soundName);
                } else {
                    if (controllerService.getConnectedDeviceInfo().getSupportMode(10)) {
                        txtViewSoundSelect.setText(R.string.navigation_tuner);
                        soundName = getResources().getString(R.string.navigation_tuner);
                        soundType = -127;
                    } else if (controllerService.getConnectedDeviceInfo().getSupportMode(11)) {
                        txtViewSoundSelect.setText(R.string.navigation_tuner);
                        soundName = getResources().getString(R.string.navigation_tuner);
                        soundType = -126;
                    } else if (controllerService.getConnectedDeviceInfo().getSupportMode(12)) {
                        txtViewSoundSelect.setText(R.string.navigation_dab);
                        soundName = getResources().getString(R.string.navigation_dab);
                        soundType = -125;
                    } else {
                        txtViewSoundSelect.setText(R.string.navigation_tuner);
                        soundName = getResources().getString(R.string.navigation_tuner);
                        soundType = -127;
                    }
                }
                txtViewSoundSelect.setContentDescription(txtViewSoundSelect.getText() + ", " + getString(R.string.label_alarm_sound_description));

                // The sound row and the seek bar are set up only when a device is connected;
                // volume gives the starting progress.
                volumeSeekBar.setMax(40);
                volumeSeekBar.setProgress(volume);
                // Screen readers hear the maximum and current progress, read when the node info is
                // built.
                volumeSeekBar.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        BTControllerService service = MediaActivity.getBtControllerService();
                        if (service != null && service.getConnectedDeviceInfo() != null) {
                            info.setContentDescription(getString(R.string.label_alarm_volume_seekbar, volumeSeekBar.getMax(), volumeSeekBar.getProgress()));
                        }
                    }
                });
            }

            // Registered even without a connected device, so volume follows the bar in every case.
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    volume = progress;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        seekBar.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // volume is updated on every progress change and again when a touch drag ends.
                    volume = seekBar.getProgress();
                }
            });
        }

        setActionBarTitle(getString(R.string.set_alarm));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears the ButterKnife bindings made in onCreateView; after this the bound view fields
        // must not be used.
        unbinder.unbind();
        super.onDestroyView();
    }
}
