/*
 * Binds each SpeakerItem of the list it was given to a row: the controller's main speaker image,
 * the item's name, and a check box that mirrors the item's selected flag. A tap on the row flips
 * that flag in the shared list itself, so whoever holds the same list sees the pick. It then asks
 * the view to redraw its selection state.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.multiplay;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.media.lgbluetoothremote2015.R;

import java.util.List;

/**
 * The scanned speakers, each with a check box; a tap picks or drops one.
 */
public class MultiPlayAdapter extends RecyclerView.Adapter<MultiPlayScanDeviceViewHolder> {
    private final Context context;
    /**
     * Held by reference as passed in, so picks made here are written into the caller's own items.
     */
    private final List<SpeakerItem> speakers;
    private final MultiPlayController controller;
    private final MultiPlayView view;

    public MultiPlayAdapter(Context context, List<SpeakerItem> speakers, MultiPlayController controller, MultiPlayView view) {
        this.context = context;
        this.speakers = speakers;
        this.controller = controller;
        this.view = view;
    }

    @Override
    public MultiPlayScanDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MultiPlayScanDeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_multi_play_scan_device, parent, false));
    }

    @Override
    public void onBindViewHolder(final MultiPlayScanDeviceViewHolder holder, int position) {
        final SpeakerItem item = speakers.get(position);
        holder.imgViewItem.setImageResource(controller.getMainSpeakerImageRes());
        holder.txtViewItemName.setText(item.name);
        holder.checkItem.setChecked(item.selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first so that the check box and updateSelectionState both
                // read the new value.
                item.selected = !item.selected;
                holder.checkItem.setChecked(item.selected);
                view.updateSelectionState();
            }
        });
    }

    @Override
    public int getItemCount() {
        return speakers.size();
    }
}
