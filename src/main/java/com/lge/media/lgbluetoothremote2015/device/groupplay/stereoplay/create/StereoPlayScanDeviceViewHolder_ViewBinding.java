/*
 * Assigns the scan row's three views to the holder's fields at construction and sets them back to
 * null on unbind. Each lookup throws if the id is absent or the view has another type, and the
 * error message names the field.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.create;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lge.media.lgbluetoothremote2015.R;

public class StereoPlayScanDeviceViewHolder_ViewBinding implements Unbinder {
    private StereoPlayScanDeviceViewHolder target;

    public StereoPlayScanDeviceViewHolder_ViewBinding(StereoPlayScanDeviceViewHolder target, View source) {
        this.target = target;

        target.imgViewItem = Utils.findRequiredViewAsType(source, R.id.img_item, "field 'imgViewItem'", ImageView.class);
        target.txtViewItemName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtViewItemName'", TextView.class);
        target.btnConnect = Utils.findRequiredViewAsType(source, R.id.btn_connect, "field 'btnConnect'", Button.class);
    }

    @Override
    public void unbind() {
        StereoPlayScanDeviceViewHolder target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgViewItem = null;
        target.txtViewItemName = null;
        target.btnConnect = null;
    }
}
