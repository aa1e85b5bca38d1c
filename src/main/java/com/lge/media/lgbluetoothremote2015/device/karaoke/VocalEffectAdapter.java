/*
 * Fills a grid of vocal effects with one cell per list entry, showing each effect's icon and name
 * and highlighting the effect that the current Bluetooth device reports. Tapping a cell sends that
 * effect's id to the current device through the controller service, which is looked up again on
 * every bind. The list belongs to the caller, so changes to it appear only after the caller
 * notifies the adapter.
 */
package com.lge.media.lgbluetoothremote2015.device.karaoke;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.BaseActivity;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import java.util.ArrayList;
import java.util.List;

public class VocalEffectAdapter extends RecyclerView.Adapter<VocalEffectAdapter.VocalEffectViewHolder> {

    private List<VocalEffect> effects = new ArrayList<>();
    private Context context;

    public VocalEffectAdapter(Context context, List<VocalEffect> effects) {
        this.context = context;
        // Keeps the caller's list itself rather than a copy, replacing the empty default.
        this.effects = effects;
    }

    public class VocalEffectViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.vocal_effect_item_layout)
        LinearLayout layoutItem;

        @BindView(R.id.vocal_effect_icon)
        ImageView imgViewIcon;

        @BindView(R.id.vocal_effect_name)
        TextView txtViewName;

        public VocalEffectViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an id follows the slot, not the effect.
        return position;
    }

    @Override
    public VocalEffectViewHolder onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vocal_effects_grid, parent, false);
        VocalEffectViewHolder viewHolder = new VocalEffectViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final VocalEffectViewHolder holder, final int position) {

        // Skips positions past the end of the list and null entries, leaving the recycled cell's
        // old content in place.
        if (effects.size() <= position || effects.get(position) == null)
            return;

        VocalEffect effect = effects.get(position);
        // -1 means no icon, and the cell then keeps whatever image it last showed.
        if (effect.iconResId != -1) {
            holder.imgViewIcon.setImageResource(effect.iconResId);
        }
        holder.txtViewName.setText(effect.name);

        BTControllerService btService = BaseActivity.getBTControllerService();
        // Without a service or a current device, the background and description are left as they
        // were.
        if (btService != null && btService.getCurrentDevice() != null) {
            // A cell is selected when its effect id equals the device's reported vocal effect, and
            // its description then gains a selected suffix.
            if (effect.id == btService.getCurrentDevice().getVocalEffect()) {
                holder.layoutItem.setBackgroundColor(context.getResources().getColor(R.color.karaoke_vocal_effects_grid_selector_color));
                holder.txtViewName.setContentDescription(context.getString(R.string.label_karaoke_vocal_effect, effect.name)
                        + ", " + context.getResources().getString(R.string.label_selected));
            } else {
                holder.layoutItem.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                holder.txtViewName.setContentDescription(context.getString(R.string.label_karaoke_vocal_effect, effect.name));
            }
        }

        // The listener uses the service fetched at bind time.
        holder.layoutItem.setOnClickListener(view -> {
            sendVocalEffect(btService, effect, view);
        });
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    private static void sendVocalEffect(BTControllerService btService, VocalEffect effect, View v) {
        if (btService != null && btService.getCurrentDevice() != null && effect != null) {
            // The two-byte payload is a zero byte followed by the effect id cut to its low byte,
            // so id 5 sends {0x00, 0x05} and id 300 sends {0x00, 0x2C}.
            byte data[] = {0x00, (byte) effect.id };
            btService.sendCommand(btService.getCurrentDevice().getAddress(), 89, 2, data);
        }
    }
}
