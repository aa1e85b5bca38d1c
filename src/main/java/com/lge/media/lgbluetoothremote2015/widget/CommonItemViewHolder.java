/*
 * Holds one list row's title, toggle, arrow image and subtitle views, filled in when the holder is
 * built so adapters can set them directly.
 */
package com.lge.media.lgbluetoothremote2015.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lge.media.lgbluetoothremote2015.R;

public class CommonItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.item_title)
    public TextView txtViewTitle;

    @BindView(R.id.item_toggle)
    public ToggleButton toggleButton;

    @BindView(R.id.item_arrow_img)
    public ImageView imgViewArrow;

    @BindView(R.id.item_subtitle)
    public TextView txtViewSubTitle;

    public CommonItemViewHolder(View view) {
        super(view);
        // Binding runs in the constructor, so every field is set before any adapter code sees the
        // holder.
        ButterKnife.bind(this, view);
    }
}
