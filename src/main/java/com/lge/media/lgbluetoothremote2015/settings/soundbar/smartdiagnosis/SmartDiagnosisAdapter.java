/*
 * RecyclerView adapter that lists smart diagnosis items by their title string. Each bound row gets
 * a click listener that passes its item to SmartDiagnosisManager.selectItem, which decides whether
 * a dialog or the item's screen follows. The list is held by reference, so changes to it show only
 * after the adapter is notified.
 */
package com.lge.media.lgbluetoothremote2015.settings.soundbar.smartdiagnosis;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.R;

import java.util.List;

/**
 * Shows the smart diagnosis items; a tap hands the item to the manager.
 */
public class SmartDiagnosisAdapter extends RecyclerView.Adapter<SmartDiagnosisAdapter.ItemViewHolder> {

    private final List<SmartDiagnosisItem> items;
    /**
     * Receives every row tap; it decides what the tap opens.
     */
    private final SmartDiagnosisManager presenter;

    public SmartDiagnosisAdapter(List<SmartDiagnosisItem> items, SmartDiagnosisManager presenter) {
        this.items = items;
        this.presenter = presenter;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_smart_diagnosis, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The item is captured on each bind, so a recycled row's listener is replaced with the
        // item now at that position.
        final SmartDiagnosisItem item = items.get(position);
        holder.titleTextView.setText(item.titleRes);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.selectItem(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;

        ItemViewHolder(View view) {
            super(view);
            // Looked up once per holder so binding does not search the view tree again.
            titleTextView = (TextView) view.findViewById(R.id.txt_item_title);
        }
    }
}
