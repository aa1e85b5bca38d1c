package com.lge.media.lgbluetoothremote2015.device.groupplay.multiplay;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class MultiPlayScanDeviceViewHolder extends RecyclerView.ViewHolder {

  @BindView
  CheckBox   checkItem;
  @BindView
  ImageView  imgViewItem;
  @BindView
  TextView   txtViewItemName;

  public MultiPlayScanDeviceViewHolder(View itemView) {
    super(itemView);
    // Binding in the constructor fills the three fields before the adapter first uses the holder.
    ButterKnife.bind(this, itemView);
  }
}
