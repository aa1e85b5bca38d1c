/*
 * Plays a looping help animation for auto music play by toggling which of eleven cached image
 * views are visible. onCreateView inflates the layout, caches the views, draws the first frame and
 * puts a custom two-line view into the action bar, shrinking the title text when it is long. The
 * AnimationHandler re-posts a redraw message to itself; each message advances a tick, runs one of
 * five steps through animate(), then waits for that step's duration. onStart begins the chain and
 * onStop removes every pending message, so the animation runs only while the fragment is started.
 */
package com.lge.media.lgbluetoothremote2015.settings.automusicplay.help;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AutoMusicPlayHelpFragment extends MediaFragment {
    private static final String TAG = AutoMusicPlayHelpFragment.class.getSimpleName();

    /**
     * Only message code the handler acts on; any other what value is ignored.
     */
    private static final int MSG_REDRAW = 2;

    private ImageView mLSpk = null;
    private ImageView mRSpk = null;
    private ImageView mPhone1 = null;
    private ImageView mPhone2 = null;
    private ImageView mSignal1 = null;
    private ImageView mSignal2 = null;
    private ImageView mNote1 = null;
    private ImageView mNote2 = null;
    private ImageView mNote3 = null;
    private ImageView mNote4 = null;
    private ImageView mNote5 = null;

    private AnimationHandler mAnimationHandler = null;

    public static AutoMusicPlayHelpFragment newInstance() {
        return new AutoMusicPlayHelpFragment();
    }

    public AutoMusicPlayHelpFragment() {
        super();

        // Created in the constructor so it already exists when onStart calls start(); the
        // no-argument Handler uses the Looper of the thread that builds the fragment.
        mAnimationHandler = new AnimationHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_automusicplay_help, container, false);

        mLSpk = (ImageView)view.findViewById(R.id.guide_img_11);
        mRSpk = (ImageView)view.findViewById(R.id.guide_img_13);
        mPhone1 = (ImageView)view.findViewById(R.id.guide_img_31);
        mPhone2 = (ImageView)view.findViewById(R.id.guide_img_32);
        mSignal1 = (ImageView)view.findViewById(R.id.guide_img_21);
        mSignal2 = (ImageView)view.findViewById(R.id.guide_img_22);
        mNote1 = (ImageView)view.findViewById(R.id.guide_img_41);
        mNote2 = (ImageView)view.findViewById(R.id.guide_img_42);
        mNote3 = (ImageView)view.findViewById(R.id.guide_img_43);
        mNote4 = (ImageView)view.findViewById(R.id.guide_img_44);
        mNote5 = (ImageView)view.findViewById(R.id.guide_img_45);

        // Sets the complete baseline frame before the first message arrives, because steps 1 to 4
        // each change only a few views and depend on this state.
        animate0();

        final ActionBar actionBar = mActivityReference.get().getSupportActionBar();
        if (actionBar != null) {
            View setupActionBarView = mActivityReference.get().getLayoutInflater().inflate(R.layout.header_double_line_actionbar, null);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(setupActionBarView);

            String str = getString(R.string.auto_music_play);
            // Long titles are scaled down: more than 25 characters gives 80 percent size, 21 to 25
            // gives 90 percent, and shorter titles are set unchanged; a 22-character title gets
            // 0.9.
            if(str.length() > 25) {
                SpannableStringBuilder SS = new SpannableStringBuilder(str);
                SS.setSpan(new RelativeSizeSpan(0.8f), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // setup_title is looked up through the activity, so it is found only after the
                // custom view has been set on the action bar above.
                TextView setupTitleText = (TextView) mActivityReference.get().findViewById(R.id.setup_title);
                setupTitleText.setText(SS);
            } else if(str.length() > 20) {
                SpannableStringBuilder SS = new SpannableStringBuilder(str);
                SS.setSpan(new RelativeSizeSpan(0.9f), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextView setupTitleText = (TextView) mActivityReference.get().findViewById(R.id.setup_title);
                setupTitleText.setText(SS);
            } else {
                TextView setupTitleText = (TextView) mActivityReference.get().findViewById(R.id.setup_title);
                setupTitleText.setText(str);
            }
        }
        setActionBarTitle("");

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views from onCreateView exist by the time onStart runs, so the first redraw can touch
        // them.
        mAnimationHandler.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Without removing the queued redraw, the chain would keep re-posting and changing hidden
        // views after the fragment stops.
        mAnimationHandler.stop();
    }

    /**
     * Step 0 resets the whole frame: both speakers, the first phone and the first note visible,
     * everything else hidden.
     */
    private void animate0() {
        mLSpk.setVisibility(View.VISIBLE);
        mRSpk.setVisibility(View.VISIBLE);
        mPhone1.setVisibility(View.VISIBLE);
        mPhone2.setVisibility(View.INVISIBLE);
        mSignal1.setVisibility(View.INVISIBLE);
        mSignal2.setVisibility(View.INVISIBLE);
        mNote1.setVisibility(View.VISIBLE);
        mNote2.setVisibility(View.INVISIBLE);
        mNote3.setVisibility(View.INVISIBLE);
        mNote4.setVisibility(View.INVISIBLE);
        mNote5.setVisibility(View.INVISIBLE);
    }

    /**
     * Step 1 swaps the phone image and shows the first signal.
     */
    private void animate1() {
        mPhone1.setVisibility(View.INVISIBLE);
        mPhone2.setVisibility(View.VISIBLE);
        mSignal1.setVisibility(View.VISIBLE);
    }

    /**
     * Step 2 moves both the signal and the note to their second images.
     */
    private void animate2() {
        mSignal1.setVisibility(View.INVISIBLE);
        mSignal2.setVisibility(View.VISIBLE);
        mNote1.setVisibility(View.INVISIBLE);
        mNote2.setVisibility(View.VISIBLE);
    }

    private void animate3() {
        mNote2.setVisibility(View.INVISIBLE);
        mNote3.setVisibility(View.VISIBLE);
    }

    private void animate4() {
        mNote3.setVisibility(View.INVISIBLE);
        mNote4.setVisibility(View.VISIBLE);
        mNote5.setVisibility(View.VISIBLE);
    }

    /**
     * Values outside 0 to 4 fall to default and change nothing; the handler only passes a tick
     * modulo 5.
     */
    private void animate(int activateStep) {
        switch (activateStep) {
            case 0:
                animate0();
                break;
            case 1:
                animate1();
                break;
            case 2:
                animate2();
                break;
            case 3:
                animate3();
                break;
            case 4:
                animate4();
                break;
            default:
                break;
        }
    }

    /**
     * Holds the fragment through a weak reference, so queued messages do not keep it from being
     * collected.
     */
    private static class AnimationHandler extends Handler {
        private WeakReference<AutoMusicPlayHelpFragment> target;
        private int animationTick = 0;
        /**
         * Delay in milliseconds after each step, indexed by step; one full cycle takes
         * 700+400+300+300+750 = 2450 ms.
         */
        private int[] animationDuration = new int[] { 700, 400, 300, 300, 750 };

        public AnimationHandler(AutoMusicPlayHelpFragment target) {
            this.target = new WeakReference<AutoMusicPlayHelpFragment>(target);
        }

        public void start() {
            animationTick = 0;
            sendEmptyMessage(MSG_REDRAW);
        }

        public void stop() {
            removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            AutoMusicPlayHelpFragment parent = target.get();
            // When the fragment is gone the message is not re-posted, which ends the chain.
            if (parent == null) {
                return;
            }

            switch (msg.what) {
                case MSG_REDRAW:
                    // Each message re-posts itself, so each start() runs exactly one chain. start()
                    // resets the counter, so after a restart the cycle begins again at step 0 with
                    // a full frame.
                    int activateStep = animationTick++ % 5;
                    parent.animate(activateStep);
                    // The frame drawn by a step stays for that step's entry; for example step 0
                    // stays 700 ms before step 1 runs.
                    sendEmptyMessageDelayed(MSG_REDRAW, animationDuration[activateStep]);
                    break;
                default:
                    break;
            }
        }
    }
}
