/*
 * Holds one scan-result row, which has an image, a name label and a connect button. ButterKnife
 * finds these in the row view and assigns them to the annotated fields while the holder is built,
 * so they can be used right after construction.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.create;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lge.media.lgbluetoothremote2015.R;

public class StereoPlayScanDeviceViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.img_item)
    ImageView imgViewItem;

    @BindView(R.id.txt_name)
    TextView txtViewItemName;

    @BindView(R.id.btn_connect)
    Button btnConnect;

    public StereoPlayScanDeviceViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this,itemView);
    }
}
