/*
 * Binds each StereoPlayScanDevice to a row that shows the presenter's main speaker image and the
 * device name. The row's connect button hands that device straight to the presenter's connect,
 * which sends the pairing request. The list is the caller's own and is read by position, so the
 * adapter must be notified when it changes.
 */
package com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.create;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.device.groupplay.stereoplay.StereoPlayScanDevice;

import java.util.List;

/**
 * The scanned speakers, each with a button that pairs it.
 */
public class StereoPlayScanAdapter extends RecyclerView.Adapter<StereoPlayScanDeviceViewHolder> {
    private final Context context;
    private final List<StereoPlayScanDevice> devices;
    private final StereoPlayCreatePresenter presenter;

    public StereoPlayScanAdapter(Context context, List<StereoPlayScanDevice> devices, StereoPlayCreatePresenter presenter) {
        this.context = context;
        this.devices = devices;
        this.presenter = presenter;
    }

    @Override
    public StereoPlayScanDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StereoPlayScanDeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_stereo_play_scan_device, parent, false));
    }

    @Override
    public void onBindViewHolder(StereoPlayScanDeviceViewHolder holder, int position) {
        // Final so the click listener can capture it; rebinding the holder replaces the listener
        // with one for the new device.
        final StereoPlayScanDevice device = devices.get(position);
        // Every row uses the same image, whatever the device.
        holder.imgViewItem.setImageResource(presenter.getMainSpeakerImage());
        holder.txtViewItemName.setText(device.name);
        holder.btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.connect(device);
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }
}
