/*
 * Lets the user set the signal-strength threshold for seamless play with a seek bar and shows live
 * which speaker is detected above it. onStart registers a Bluetooth state receiver, binds
 * BleSeamlessManager and starts scanning; the manager reports through onSpeakersDetected, which
 * filters and sorts speakers and posts messages to AnimationHandler to update the name and result
 * text on its thread. Seek bar positions 0 to 12 map to thresholds -27 down to -63 in steps of 3,
 * are saved to preferences and the playback service, and choose one of five distance images. A 120
 * s inactivity timeout on the same handler leaves the screen, and touching the screen or the bar
 * restarts it. onStop removes all handler messages, stops and starts the seamless play service
 * again, unbinds and unregisters.
 */
package com.lge.media.lgbluetoothremote2015.settings.automusicplaydistance;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.BleSeamlessManager;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.Speaker;
import com.lge.media.lgbluetoothremote2015.bluetooth.ble.Utils.NotificationSoundPool;
import com.lge.media.lgbluetoothremote2015.playback.MediaPlayService;
import com.lge.media.lgbluetoothremote2015.playback.PlaybackService;
import com.lge.media.lgbluetoothremote2015.settings.automusicplaydistance.help.AutoMusicPlayDistanceHelpActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AutoMusicPlayDistanceFragment extends MediaFragment implements AdapterView.OnItemClickListener, BleSeamlessManager.Client {
    private static final String TAG = AutoMusicPlayDistanceFragment.class.getSimpleName();
    private static final boolean D = false;

    private static final long TIME_OUT_DURATION = 625;
    /**
     * 625 * 2.16 = 1350 ms, how long a type-2 speaker name stays shown.
     */
    private static final long DETECTED_DEVICE_TIMEOUT_DURATION = Math.round(TIME_OUT_DURATION * 2.16);
    private static final long FRAGMENT_TIME_OUT = 120000; // 120 sec

    private static final int MSG_ANIMATION_TIMEOUT = 1;
    private static final int MSG_DETECTED_DEVICE_TIMEOUT = 2;
    private static final int MSG_UPDATE = 3;
    private static final int MSG_NOT_DETECTED = 4;
    /**
     * With STEP_SIZE 3 and NUMBER_OF_STEP 12 the threshold spans -27 to -27 - 36 = -63.
     */
    private static final int MAX_THRESHOLD = -27;
    private static final int STEP_SIZE = 3;
    private static final int NUMBER_OF_STEP = 12;

    private TextView mDetectedSpeaker = null;
    private TextView mThresholdValue = null;
    private ImageView mDistance01, mDistance02, mDistance03, mDistance04, mDistance05, mPhone;

    private BleSeamlessManager mBleSeamlessManager = null;
    private int mThreshold;
    private TextView mDtectedMessageView = null;

    /**
     * Posted on mAnimateHandler, so removeCallbacksAndMessages in onStop also cancels it.
     */
    private Runnable mFragmentTimeOut = new Runnable() {
        @Override
        public void run() {
            getActivity().onBackPressed();
        }
    };

    /**
     * Leaves the screen when Bluetooth is turning off or off; the -1 default for a missing extra
     * matches neither state.
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int cur = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (cur == BluetoothAdapter.STATE_TURNING_OFF || cur == BluetoothAdapter.STATE_OFF) {
                    getActivity().onBackPressed();
                }
            }
        }
    };

    private AnimationHandler mAnimateHandler;

    public static AutoMusicPlayDistanceFragment newInstance() {
        return new AutoMusicPlayDistanceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAnimateHandler = new AnimationHandler(this);
        mBleSeamlessManager = BleSeamlessManager.getInstance();
        // The stored threshold defaults to -45 when none was saved, which maps to seek bar
        // position 6.
        mThreshold = mPreferences.getInt("seamless_play.rssi_threshold", -45);

        setHasOptionsMenu(true);

    }

    @Override
    public void onStart() {
        super.onStart();

        // No return follows, so registration and binding below still run, and onStop undoes them.
        if (!mPreferences.getBoolean("seamless_play.enabled", false)) {
            getActivity().onBackPressed();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        getActivity().registerReceiver(mBluetoothReceiver, filter);

        mBleSeamlessManager.bind(this, 0);
        try {
            mBleSeamlessManager.startScanning();
            // The distance-setting flag set here is cleared again in onStop.
            MediaPlayService.setBleDistanceSetting(true);
        } catch (RemoteException e) {
            Log.w(TAG, "BleSeamlessService not bound.");
            getActivity().onBackPressed();
        }
		// Removing before posting keeps a single pending timeout when onStart runs again.
		mAnimateHandler.removeCallbacks(mFragmentTimeOut);
		mAnimateHandler.postDelayed(mFragmentTimeOut, FRAGMENT_TIME_OUT);
    }

    @Override
    public void onStop() {
        super.onStop();

        MediaPlayService.setBleDistanceSetting(false);
        // Drops the pending fragment timeout and every queued display message together.
        mAnimateHandler.removeCallbacksAndMessages(null);
        MediaPlayService.stopBleSeamlessPlayService();
        MediaPlayService.startBleSeamlessPlayService();
        mBleSeamlessManager.unbind(this);
        getActivity().unregisterReceiver(mBluetoothReceiver);
    }

    /**
     * Restarts the inactivity countdown: removes any pending timeout runnable and posts a new one.
     */
    private void setTimeOutFragment(long timeOutDuration) {
        mAnimateHandler.removeCallbacks(mFragmentTimeOut);
        mAnimateHandler.postDelayed(mFragmentTimeOut, timeOutDuration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_automusicplay_distance, container, false);

        // A tap anywhere on the root view restarts the 120 s countdown.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTimeOutFragment(FRAGMENT_TIME_OUT);
            }
        });
        mDistance01 = (ImageView)view.findViewById(R.id.distance_1);
        mDistance02 = (ImageView)view.findViewById(R.id.distance_2);
        mDistance03 = (ImageView)view.findViewById(R.id.distance_3);
        mDistance04 = (ImageView)view.findViewById(R.id.distance_4);
        mDistance05 = (ImageView)view.findViewById(R.id.distance_5);
        mPhone = (ImageView)view.findViewById(R.id.phone_1);
        mDetectedSpeaker = (TextView) view.findViewById(R.id.detected_speaker);
		mThresholdValue = (TextView) view.findViewById(R.id.threshold);
        mDtectedMessageView = (TextView) view.findViewById(R.id.detect_result_text);
        SeekBar sensitiveBar = (SeekBar) view.findViewById(R.id.sensitivity);

        // Max 12 gives 13 positions, 0 through 12.
        sensitiveBar.setMax(NUMBER_OF_STEP);

        // Example: -45 gives (-27 + 45) / 3 = 6.
        int initPosition = rssiToPosition(mThreshold);
        updateGuideView(initPosition);
        // The listener is attached only after this call, so setting the initial position does not
        // write the threshold back.
        sensitiveBar.setProgress(initPosition);
		sensitiveBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean b) {
                // Runs for every progress change, whether from the user or not, and applies the
                // new threshold to the service, the preferences and the guide image at once.
                mThreshold = positionToRssi(position);

                PlaybackService.setBleSeamlessPlayThreshold(mThreshold);

                mPreferences.edit().putInt("seamless_play.rssi_threshold", mThreshold).apply();
                updateGuideView(position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // The timeout is suspended while dragging and restarted with a full 120 s when the
                // touch ends.
                mAnimateHandler.removeCallbacks(mFragmentTimeOut);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setTimeOutFragment(FRAGMENT_TIME_OUT);
            }
        });

        setActionBarTitle(getActivity().getResources().getString(R.string.auto_music_play_distance_set));

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

    }

    /**
     * Position 0 gives -27 and 12 gives -63; a higher position lowers the threshold, so weaker
     * values pass the filter in onSpeakersDetected.
     */
    private int positionToRssi(int position) {
        return MAX_THRESHOLD - (position * STEP_SIZE);
    }

    /**
     * Inverse of positionToRssi with truncating division, clamped to 0..12: -50 gives 23 / 3 = 7,
     * -20 gives -7 / 3 = -2 and clamps to 0, -70 gives 14 and clamps to 12.
     */
    private int rssiToPosition(int rssi) {
        int position = (MAX_THRESHOLD - rssi) / STEP_SIZE;
        if (position < 0)
            position = 0;
        else if (position > NUMBER_OF_STEP)
            position = NUMBER_OF_STEP;
        return position;
    }

    private void updateGuideView(int position) {
        // Rounds position / 3 to an image index 0 to 4: positions 0-1 give 0, 2-4 give 1, 5-7 give
        // 2, 8-10 give 3 and 11-12 give 4; for example (5*4 + 6) / 12 = 2.
        int guideStep = (position*4 + 6) / 12;

        switch (guideStep) {
        case 0:
            mDistance01.setVisibility(View.VISIBLE);
            mDistance02.setVisibility(View.INVISIBLE);
            mDistance03.setVisibility(View.INVISIBLE);
            mDistance04.setVisibility(View.INVISIBLE);
            mDistance05.setVisibility(View.INVISIBLE);
            // Only this case sets mPhone; the other cases leave its visibility unchanged.
            mPhone.setVisibility(View.VISIBLE);
            break;
        case 1:
            mDistance01.setVisibility(View.INVISIBLE);
            mDistance02.setVisibility(View.VISIBLE);
            mDistance03.setVisibility(View.INVISIBLE);
            mDistance04.setVisibility(View.INVISIBLE);
            mDistance05.setVisibility(View.INVISIBLE);
            break;
        case 2:
            mDistance01.setVisibility(View.INVISIBLE);
            mDistance02.setVisibility(View.INVISIBLE);
            mDistance03.setVisibility(View.VISIBLE);
            mDistance04.setVisibility(View.INVISIBLE);
            mDistance05.setVisibility(View.INVISIBLE);
            break;
        case 3:
            mDistance01.setVisibility(View.INVISIBLE);
            mDistance02.setVisibility(View.INVISIBLE);
            mDistance03.setVisibility(View.INVISIBLE);
            mDistance04.setVisibility(View.VISIBLE);
            mDistance05.setVisibility(View.INVISIBLE);
            break;
        case 4:
            mDistance01.setVisibility(View.INVISIBLE);
            mDistance02.setVisibility(View.INVISIBLE);
            mDistance03.setVisibility(View.INVISIBLE);
            mDistance04.setVisibility(View.INVISIBLE);
            mDistance05.setVisibility(View.VISIBLE);
            break;
        }
    }

    @Override
    public Context getApplicationContext() {
        // Relies on the fragment being attached, since getActivity is dereferenced directly.
        return getActivity().getApplicationContext();
    }

    @Override
    public void onServiceConnected() {
    }

    @Override
    public void onSpeakersDetected(Collection<Speaker> speakers) {

        List<Speaker> list = new ArrayList<>();

        for (Speaker speaker : speakers) {
            if (speaker.getModelInfo().getSpeakerType() != -1) {
                if (speaker.getRepresentativeValue() > mThreshold) {
                    list.add(speaker);
                }
            }
        }

        if (list.size() > 0) {
            Collections.sort(list);
            Speaker detectedSpeaker = list.get(0);
            String verbose = detectedSpeaker.getName();

            // Clears pending name-blanking timers so this result's timer replaces them. The
            // fragment timeout runnable stays pending.
            mAnimateHandler.removeMessages(MSG_ANIMATION_TIMEOUT);
            mAnimateHandler.removeMessages(MSG_DETECTED_DEVICE_TIMEOUT);
            mAnimateHandler.removeMessages(MSG_UPDATE);
            mAnimateHandler.removeMessages(MSG_NOT_DETECTED);
            // Passes the speaker type in arg1 and the name in obj; the handler reads both when it
            // runs on its own thread.
            mAnimateHandler.obtainMessage(MSG_UPDATE, detectedSpeaker.getModelInfo().getSpeakerType(), 0, verbose).sendToTarget();
            // The tag sound plays on every callback that yields a match, not only when the speaker
            // changes.
            NotificationSoundPool.getInstance(getActivity()).play(NotificationSoundPool.Sound.TAG, 1);
        } else {
            // Clearing the same four codes here keeps a stale update or name-clear from landing
            // after the not-detected text.
            mAnimateHandler.removeMessages(MSG_ANIMATION_TIMEOUT);
            mAnimateHandler.removeMessages(MSG_DETECTED_DEVICE_TIMEOUT);
            mAnimateHandler.removeMessages(MSG_UPDATE);
            mAnimateHandler.removeMessages(MSG_NOT_DETECTED);
            Message.obtain(mAnimateHandler, MSG_NOT_DETECTED).sendToTarget();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, android.view.MenuInflater inflater) {
        // Adds the info item that opens the help activity.
        inflater.inflate(R.menu.ab_info, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_info) {
            Intent intent = new Intent(getActivity(), AutoMusicPlayDistanceHelpActivity.class);
            getActivity().startActivityForResult(intent, 23);
        }

        // Reports every item as handled, including ones other than menu_info.
        return true;
    }


    /**
     * Static with a weak reference to the fragment, so pending messages do not keep the fragment
     * alive; messages after collection are dropped.
     */
    private static class AnimationHandler extends Handler {
        private WeakReference<AutoMusicPlayDistanceFragment> target;

        public AnimationHandler(AutoMusicPlayDistanceFragment target) {
            this.target = new WeakReference<AutoMusicPlayDistanceFragment>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            AutoMusicPlayDistanceFragment parent = target.get();
            if (parent == null) {
                return;
            }

            switch (msg.what) {
            // Has no visible effect; it is only queued and removed alongside the other codes.
            case MSG_ANIMATION_TIMEOUT:
                break;
            case MSG_DETECTED_DEVICE_TIMEOUT:
                // Blanks the name with a single space rather than an empty string.
                parent.mDetectedSpeaker.setText(" ");
                break;
            case MSG_UPDATE:
                // arg1 carries the detected speaker type
                switch (msg.arg1) {
                // Type 2 is shown in blue and cleared after 1350 ms; every other type is light
                // gray and cleared after 625 ms.
                case 2:
                    parent.mDetectedSpeaker.setTextColor(Color.BLUE);
                    Message detectTimeout = Message.obtain(this, MSG_DETECTED_DEVICE_TIMEOUT);
                    sendMessageDelayed(detectTimeout, DETECTED_DEVICE_TIMEOUT_DURATION);
                    break;
                default:
                    parent.mDetectedSpeaker.setTextColor(Color.LTGRAY);
                    Message detectTimeout2 = Message.obtain(this, MSG_DETECTED_DEVICE_TIMEOUT);
                    sendMessageDelayed(detectTimeout2, TIME_OUT_DURATION);
                    break;
                }

                // The name stays until its clear message fires or a newer detection removes that
                // message and posts its own.
                parent.mDetectedSpeaker.setText((String) msg.obj);
                parent.mDtectedMessageView.setText(parent.getString(R.string.auto_music_play_distance_set_text01_y));
                Message timeout = Message.obtain(this, MSG_ANIMATION_TIMEOUT);
                sendMessageDelayed(timeout, TIME_OUT_DURATION);
                break;
            case MSG_NOT_DETECTED:
                // Not detected clears the name immediately instead of waiting for a timer.
                parent.mDetectedSpeaker.setText(" ");
                parent.mDtectedMessageView.setText(parent.getString(R.string.auto_music_play_distance_set_text01_n));
                break;
            default:
                break;
            }
        }
    }
}
