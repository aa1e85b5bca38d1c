/*
 * Fills and clears the three view fields of a multi-play scan row holder. The constructor finds
 * each required id in the row view and casts it, throwing an exception if one is missing. unbind
 * nulls the fields and throws if called a second time.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.multiplay;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lge.media.lgbluetoothremote2015.R;

public class MultiPlayScanDeviceViewHolder_ViewBinding implements Unbinder {
  private MultiPlayScanDeviceViewHolder target;

  public MultiPlayScanDeviceViewHolder_ViewBinding(MultiPlayScanDeviceViewHolder target, View source) {
    this.target = target;

    target.checkItem = Utils.findRequiredViewAsType(source, R.id.check_item, "field 'checkItem'", CheckBox.class);
    target.imgViewItem = Utils.findRequiredViewAsType(source, R.id.img_item, "field 'imgViewItem'", ImageView.class);
    target.txtViewItemName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtViewItemName'", TextView.class);
  }

  @Override
  public void unbind() {
    MultiPlayScanDeviceViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else is what makes a repeated unbind fail.
    this.target = null;

    target.checkItem = null;
    target.imgViewItem = null;
    target.txtViewItemName = null;
  }
}
