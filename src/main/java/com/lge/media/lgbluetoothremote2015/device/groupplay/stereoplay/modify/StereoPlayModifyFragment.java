/*
 * Shows the two speakers of a stereo pair with their images and names, and lets the user swap left
 * and right or end the pair. Clicks are passed to the presenter, and the view methods implemented
 * here read the speakers back or leave the screen. Every Bluetooth message arriving on the handler
 * is forwarded to the activity, and some codes first refresh the speakers or close the activity.
 * The presenter is created in onCreate, before onCreateView binds the views and fills them, and
 * the bindings are released in onDestroyView.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.modify;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.StereoPlayScanDevice;

public class StereoPlayModifyFragment extends MediaFragment implements StereoPlayModifyView {

    public final static String TAG = "StereoPlayModifyFragment";

    Unbinder unbinder;

    StereoPlayModifyPresenter presenter;

    @BindView(R.id.img_left_spk)
    ImageView imgViewLeftSpk;

    @BindView(R.id.txt_left_spk_name)
    TextView txtViewLeftSpkName;

    @BindView(R.id.img_right_spk)
    ImageView imgViewRightSpk;

    @BindView(R.id.txt_right_spk_name)
    TextView txtViewRightSpkName;

    /**
     * Hold the presenter's speakers from the last updateSpeakers call and are null until then.
     */
    StereoPlayScanDevice leftSpeaker;
    StereoPlayScanDevice rightSpeaker;

    public static StereoPlayModifyFragment newInstance() {
        StereoPlayModifyFragment f = new StereoPlayModifyFragment();
        return f;
    }

    @OnClick(R.id.btn_lr_switching)
    void OnClickLRSwitching(ImageButton btnLRSwitching) {
        presenter.switchLeftRight();
    }

    @OnClick(R.id.btn_disconnect)
    void OnClickStereoPlayDisconnect(Button btnDisconnect) {
        presenter.disconnectStereoPlay();
    }

    @Override
    public void updateSpeakers() {
        leftSpeaker = presenter.getLeftSpeaker();
        rightSpeaker = presenter.getRightSpeaker();
        // Views change only when both speakers are known; if either is null, the previous images
        // and names stay on screen.
        if (leftSpeaker != null && rightSpeaker != null) {
            imgViewLeftSpk.setImageResource(presenter.getSpeakerImageResource(leftSpeaker.deviceType));
            txtViewLeftSpkName.setText(leftSpeaker.name);
            txtViewLeftSpkName.setContentDescription(getString(R.string.label_stereo_play_left_speaker, leftSpeaker.name));
            imgViewRightSpk.setImageResource(presenter.getSpeakerImageResource(rightSpeaker.deviceType));
            txtViewRightSpkName.setText(rightSpeaker.name);
            txtViewRightSpkName.setContentDescription(getString(R.string.label_stereo_play_right_speaker, rightSpeaker.name));
        }
    }

    /** The speaker's messages reach the screen through MediaFragment's handler. */
    {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onMessage(msg);
            }
        };
    }

    public void onMessage(Message message) {
        switch (message.what) {
            // Codes 57 and 72 refresh the speakers through the presenter before the message is
            // passed on to the activity, the same as every other code.
            case 57:
            case 72:
                presenter.refreshSpeakers();
                sendBtMessageToActivity(message.what, message.arg1, message.arg2, message.obj, message.getData());
                break;
            case 51:
                sendBtMessageToActivity(message.what, message.arg1, message.arg2, message.obj, message.getData());
                // When isAppFunction is true, code 51 also closes the hosting activity after
                // forwarding; the null check covers a fragment that is no longer attached.
                if (MediaActivity.isAppFunction()) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                break;
            default:
                sendBtMessageToActivity(message.what, message.arg1, message.arg2, message.obj, message.getData());
                break;
        }
    }

    @Override
    public void goBack() {
        // Delegates to the activity's back handling and does nothing once the weak reference is
        // empty.
        if (mActivityReference != null && mActivityReference.get() != null) {
            mActivityReference.get().onBackPressed();
        }
    }

    @Override
    public void finishActivity() {
        // Finishes only when isAppFunction is true and the activity reference still resolves.
        if (MediaActivity.isAppFunction() && mActivityReference != null && mActivityReference.get() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreateView calls updateSpeakers, which needs the presenter.
        presenter = new StereoPlayModifyPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stereo_play_modify, container, false);
        unbinder = ButterKnife.bind(this, v);
        updateSpeakers();

        setActionBarTitle(getString(R.string.stereo_play));

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound view fields to null; they stay null until the next onCreateView.
        unbinder.unbind();
    }
}
