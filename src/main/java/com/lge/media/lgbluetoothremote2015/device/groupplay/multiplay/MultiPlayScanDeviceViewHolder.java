/*
 * Row holder for the multi-play scan list. Its constructor binds the item's check box, image and
 * name text from the row view, so all three fields are usable as soon as construction returns.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.multiplay;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lge.media.lgbluetoothremote2015.R;

public class MultiPlayScanDeviceViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.check_item)
  CheckBox   checkItem;
  @BindView(R.id.img_item)
  ImageView  imgViewItem;
  @BindView(R.id.txt_name)
  TextView   txtViewItemName;

  public MultiPlayScanDeviceViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }
}
