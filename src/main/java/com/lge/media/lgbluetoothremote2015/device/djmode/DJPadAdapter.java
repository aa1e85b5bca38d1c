/*
 * RecyclerView adapter that shows DJ pads as buttons. bindViewHolder styles and labels each
 * button, dims it and sets its description according to the connected device's enabled pads, and
 * attaches a click handler that runs handlePadClick. A click either reports an unavailable pad
 * through onPadSelected, or sends command 43 with sub-code 0x02 and a two-byte payload through
 * BTControllerService and then calls onPadsChanged. onCreateViewHolder and onBindViewHolder only
 * delegate to inflateViewHolder and bindViewHolder.
 */
package com.lge.media.lgbluetoothremote2015.device.djmode;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lge.media.lgbluetoothremote2015.BaseActivity;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import java.util.ArrayList;
import java.util.List;

public class DJPadAdapter extends RecyclerView.Adapter
{

    // ~ Inner classes ==============================================================
    public interface DJPadListener
    {
        void onPadSelected(DJPad pad);

        void onPadsChanged();
    }

    public class DJPadViewHolder extends RecyclerView.ViewHolder
    {

        @BindView(R.id.item_dj_pro_pad)
        Button btnDJPad;

        public DJPadViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    // ~ Instance fields ============================================================
    private Context context;

    /**
     * The initial list is replaced by the constructor's list, which is stored by reference, so
     * getItemCount and bindViewHolder read the caller's list as it changes.
     */
    private List<DJPad> items = new ArrayList<>();

    private DJPadListener listener;

    // ~ Methods ====================================================================
    public DJPadAdapter(Context context, List<DJPad> items, DJPadListener listener)
    {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    private void handlePadClick(BTControllerService service, DJPad pad, View v)
    {
        // Without a service, device or pad, a click sends nothing and notifies no listener.
        if (service == null || service.getDevice() == null || pad == null)
        {
            return;
        }

        // When the device reports every pad enabled, a pad beyond the pad count or one that is not
        // enabled goes to onPadSelected with nothing sent, and type 4 never counts as a type
        // switch. Otherwise any type that differs from the current one is a switch.
        if (service.getDevice().getEnabledPadCount() == service.getDevice().getPadCount())
        {
            if (pad.index >= service.getDevice().getPadCount() || !service.getDevice()
                    .isPadEnabled(pad.type, pad.index))
            {
                listener.onPadSelected(pad);
                return;
            }

            // A type switch sends {type, 0} and records pad.index as the current index. Otherwise
            // the pad is chosen by bit, for example type 1 with index 2 sends {1, 4}; the byte
            // cast drops bits above 7, so index 7 gives 0x80.
            if (pad.type != service.getDevice().getCurrentPadType() && pad.type != 4)
            {
                byte[] res = {(byte) pad.type, (byte) 0};
                service.sendCommand(
                        service.getDevice().getAddress(),
                        43,
                        0x02,
                        res);
                service.getDevice().setCurrentPadIndex(pad.index);
            }
            else
            {
                byte[] res = {(byte) pad.type, (byte) (1 << pad.index)};
                service.sendCommand(
                        service.getDevice().getAddress(),
                        43,
                        0x02,
                        res);
            }
        }
        else
        {
            if (pad.type != service.getDevice().getCurrentPadType())
            {
                byte[] res = {(byte) pad.type, (byte) 0};
                service.sendCommand(
                        service.getDevice().getAddress(),
                        43,
                        0x02,
                        res);
                service.getDevice().setCurrentPadIndex(pad.index);
            }
            else
            {
                byte[] res = {(byte) pad.type, (byte) (1 << pad.index)};
                service.sendCommand(
                        service.getDevice().getAddress(),
                        43,
                        0x02,
                        res);
            }
        }

        // Reached after a command has been sent in either branch; it is skipped when onPadSelected
        // handled the click.
        listener.onPadsChanged();
    }

    public void bindViewHolder(DJPadViewHolder holder, int position)
    {
        // An out-of-range or null entry leaves the holder untouched, so a recycled button keeps
        // its previous look and click handler.
        if (items.size() <= position)
        {
            return;
        }

        if (items.get(position) == null)
        {
            return;
        }

        DJPad pad = items.get(position);

        // Styles 0 to 3 pick the club, drum, user or party background and the matching text
        // colors; any other style keeps the button's existing look.
        switch (pad.style)
        {
            case 0:
            {
                holder.btnDJPad.setBackgroundResource(R.drawable
                        .djmode_pad_club_btn);
                holder.btnDJPad.setTextColor(context
                        .getResources()
                        .getColorStateList(R.color
                                .dj_pro_pad_button1_text));
                break;
            }
            case 1:
            {
                holder.btnDJPad.setBackgroundResource(R.drawable
                        .djmode_pad_drum_btn);
                holder.btnDJPad.setTextColor(context
                        .getResources()
                        .getColorStateList(R.color
                                .dj_pro_pad_button2_text));
                break;
            }
            case 2:
            {
                holder.btnDJPad.setBackgroundResource(R.drawable
                        .djmode_pad_user_btn);
                holder.btnDJPad.setTextColor(context
                        .getResources()
                        .getColorStateList(R.color
                                .dj_pro_pad_button3_text));
                break;
            }
            case 3:
            {
                holder.btnDJPad.setBackgroundResource(R.drawable
                        .djmode_pad_party_btn);
                holder.btnDJPad.setTextColor(context
                        .getResources()
                        .getColorStateList(R.color
                                .dj_pro_pad_button4_text));
                break;
            }
            default:
            {
                break;
            }
        }

        // Type 4 pads show the label alone; other pads add a 1-based index, so a label "Drum" with
        // index 0 shows "Drum 1".
        holder.btnDJPad.setText(
                (pad.type == 4) ? pad.label
                        : pad.label + " " + (pad.index + 1));

        BTControllerService service = BaseActivity.getControllerService();

        // Alpha and content description change only when every pad is enabled: 1.0 with the
        // party-starter or DJ-pad description for enabled pads, and 0.3 with ", " plus the
        // disabled label for the rest. Otherwise the values from an earlier binding remain.
        if (service != null && service.getDevice() != null)
        {
            if (service.getDevice().getEnabledPadCount() == service.getDevice().getPadCount())
            {
                if (service.getDevice().isPadEnabled(pad.type, pad.index))
                {
                    if (pad.type == 4)
                    {
                        holder.btnDJPad.setAlpha(1.0f);
                        holder.btnDJPad.setContentDescription(context.getString(
                                R.string.label_dj_mode_party_starter, holder.btnDJPad.getText()));
                    }
                    else
                    {
                        holder.btnDJPad.setAlpha(1.0f);
                        holder.btnDJPad.setContentDescription(context.getString(
                                R.string.label_dj_mode_dj_pad, holder.btnDJPad.getText()));
                    }
                }
                else
                {
                    holder.btnDJPad.setAlpha(0.3f);
                    holder.btnDJPad.setContentDescription(
                            holder.btnDJPad.getText() + ", " + context.getString(
                                    R.string.label_disabled));
                }
            }
        }

        // The lambda captures the service looked up at bind time, which may be null, rather than
        // fetching it again on each click.
        holder.btnDJPad.setOnClickListener((View v) -> handlePadClick(service, pad, v));
    }

    public DJPadViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dj_mode_pad_grid, parent, false);

        return new DJPadViewHolder(v);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Item ids are simply positions.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast assumes every holder came from inflateViewHolder.
        bindViewHolder((DJPadViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent, viewType);
    }

}
