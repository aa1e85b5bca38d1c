/*
 * RecyclerView adapter that shows each SoundCheckItem as a row with the setting's name, its
 * current value and its default, all as ready-made strings. Rows are inflated with the context
 * given to the constructor, not the parent's.
 */
package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis.soundbar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lge.media.lgbluetoothremote2015.R;

import java.util.List;

/**
 * Lists the settings that differ from their defaults before a sound check.
 */
public class SoundCheckAdapter extends RecyclerView.Adapter<SBarSmartDiagnosisSoundCheckInitialListItemViewHolder> {

    private final Context context;
    /**
     * The list is kept by reference and not copied; it is the one SoundCheckItem.listChanged
     * returned.
     */
    private final List<SoundCheckItem> items;

    public SoundCheckAdapter(Context context, List<SoundCheckItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public SBarSmartDiagnosisSoundCheckInitialListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since the RecyclerView adds the row itself.
        return new SBarSmartDiagnosisSoundCheckInitialListItemViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_smart_diagnosis_sbar_sound_check, parent, false));
    }

    @Override
    public void onBindViewHolder(SBarSmartDiagnosisSoundCheckInitialListItemViewHolder holder, int position) {
        SoundCheckItem item = items.get(position);
        holder.txtViewName.setText(item.name);
        holder.txtViewCurState.setText(item.curState);
        // The texts were already formatted as on/off or dB when each item was created, so binding
        // does no conversion.
        holder.txtViewDefState.setText(item.defState);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
