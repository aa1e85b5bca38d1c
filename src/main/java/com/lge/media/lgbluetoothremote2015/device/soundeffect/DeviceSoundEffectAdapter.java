/*
 * Binds DeviceSoundEffectInfo items to list rows and marks the row whose effect index equals the
 * connected device's current sound effect index with a selected background and a highlight text
 * color. The text colors are read once in the constructor. The current index is read again from
 * the shared BTControllerService for every row, so calling notifyDataSetChanged after the device's
 * effect changes is enough to move the mark.
 */
package com.lge.media.lgbluetoothremote2015.device.soundeffect;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaActivity;
import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.bluetooth.controller.BTControllerService;

import java.util.List;

public class DeviceSoundEffectAdapter extends ArrayAdapter<DeviceSoundEffectInfo> {

    private Context mContext;
    private LayoutInflater mInflater;
    private MediaFragment mFragment;

    private int mColorNormal;
    private int mColorHighlight;

    public DeviceSoundEffectAdapter(Context context, List<DeviceSoundEffectInfo> objects, MediaFragment fragment) {
        super(context, R.layout.item_device_sound_effect, objects);

        mContext = context;
        mFragment = fragment;
        mInflater = LayoutInflater.from(context);
        Resources r = context.getResources();
        mColorHighlight = r.getColor(R.color.playlist_title_highlight);
        mColorNormal = r.getColor(R.color.playlist_title_normal);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceSoundEffectInfo item = getItem(position);
        View view = null;
        if (convertView != null) { // recycle existing view if passed
            view = convertView;
        } else { // inflate new layout
            view = mInflater.inflate(R.layout.item_device_sound_effect, parent, false);
        }

        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        // Without a service or device info, the row is returned without its title or background
        // being set, so a recycled row keeps its earlier contents.
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            final int COLOR_SELECTED = mContext.getResources().getColor(R.color.btremote_background_selected);
            // Fully transparent, so unselected rows show the list's own background.
            final int COLOR_BASE = 0x00000000;

            {
                // Rows are matched by the effect's device index, not by list position, because the
                // fragment reorders the list.
                int color = (btControllerService.getConnectedDeviceInfo().getCurSoundEffectIndex() != getItem(position).getIndex()) ? COLOR_BASE : COLOR_SELECTED;
                view.setBackgroundColor(color);
            }

            TextView text1 = (TextView) view.findViewById(R.id.list_item_title);
            text1.setText(item.getName());

            // Highlight the current sound effect
            setHighlightView(text1, position);
        }
        return view;
    }

    /**
     * Always sets one of the two colors when the device info exists, so a recycled row never keeps
     * a stale highlight.
     */
    private void setHighlightView(TextView tv, int position) {
        BTControllerService btControllerService = MediaActivity.getBtControllerService();
        if (btControllerService != null && btControllerService.getConnectedDeviceInfo() != null) {
            if (getItem(position).getIndex() == btControllerService.getConnectedDeviceInfo().getCurSoundEffectIndex()) {
                tv.setTextColor(mColorHighlight);
            } else {
                tv.setTextColor(mColorNormal);
            }
        }
    }
}
