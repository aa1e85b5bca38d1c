/*
 * Wires the stereo pair screen's four views into the fragment's fields and routes its two buttons
 * to the fragment's click methods. Each button view is kept so that unbind can detach its
 * listener. Every lookup throws if an id is missing or a view has the wrong type.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.modify;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lge.media.lgbluetoothremote2015.R;

public class StereoPlayModifyFragment_ViewBinding implements Unbinder {
    private StereoPlayModifyFragment target;

    /**
     * Kept only so that unbind can remove the click listeners from these buttons.
     */
    private View lrSwitchButton;
    private View disconnectButton;

    public StereoPlayModifyFragment_ViewBinding(StereoPlayModifyFragment target, View source) {
        this.target = target;

        target.imgViewLeftSpk = Utils.findRequiredViewAsType(source, R.id.img_left_spk, "field 'imgViewLeftSpk'", ImageView.class);
        target.txtViewLeftSpkName = Utils.findRequiredViewAsType(source, R.id.txt_left_spk_name, "field 'txtViewLeftSpkName'", TextView.class);
        target.imgViewRightSpk = Utils.findRequiredViewAsType(source, R.id.img_right_spk, "field 'imgViewRightSpk'", ImageView.class);
        target.txtViewRightSpkName = Utils.findRequiredViewAsType(source, R.id.txt_right_spk_name, "field 'txtViewRightSpkName'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.btn_lr_switching, "method 'OnClickLRSwitching'");
        lrSwitchButton = view;
        // The debouncing listener ignores further clicks until the main thread has run once more,
        // so a quick double tap reaches OnClickLRSwitching only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // castParam checks that the clicked view is an ImageButton and throws, naming the
                // method, if it is not.
                target.OnClickLRSwitching((ImageButton) Utils.castParam(p0, "doClick",
                        0, "OnClickLRSwitching", 0));
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_disconnect, "method 'OnClickStereoPlayDisconnect'");
        disconnectButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickStereoPlayDisconnect((Button) Utils.castParam(p0, "doClick",
                        0, "OnClickStereoPlayDisconnect", 0));
            }
        });
    }

    @Override
    public void unbind() {
        StereoPlayModifyFragment target = this.target;
        // Throws on a second unbind, so the bindings can be released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgViewLeftSpk = null;
        target.txtViewLeftSpkName = null;
        target.imgViewRightSpk = null;
        target.txtViewRightSpkName = null;

        // Detaching the listeners means the buttons no longer hold the anonymous listeners that
        // reference target.
        lrSwitchButton.setOnClickListener(null);
        lrSwitchButton = null;
        disconnectButton.setOnClickListener(null);
        disconnectButton = null;
    }
}
