/*
 * Binds a list of Emotion entries to grid cells, each showing the entry's count, name and icon
 * over a background that alternates by position. The list is held by reference, so a caller that
 * changes entries in place must call notifyDataSetChanged to redraw.
 */
package com.lge.media.lgbluetoothremote2015.musiccover.moodstation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.R;

import java.util.List;

public class MoodGridAdapter extends BaseAdapter {
    
    List<Emotion> mList;
    LayoutInflater mInflater;
    
    public MoodGridAdapter(Context context, List<Emotion> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; Emotion stores no id of its own here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled cell keeps its inflated layout, and every field is rebound below, so a reused
        // cell never shows the previous entry's data.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_mood_grid, parent, false);
        }
        
        RelativeLayout gridItemLayout = (RelativeLayout) convertView.findViewById(R.id.mood_grid_item_layout);
        // Even positions get the light color and odd ones the dark, so positions 0, 1, 2 read
        // light, dark, light.
        if (position%2 == 0) {
            gridItemLayout.setBackgroundResource(R.color.mood_grid_item_bg_light);
        } else {
            gridItemLayout.setBackgroundResource(R.color.mood_grid_item_bg_dark);
        }
        
        Emotion emotion = mList.get(position);
        TextView count = (TextView) convertView.findViewById(R.id.mood_grid_item_count);
        count.setText(String.valueOf(emotion.getCount()));
        TextView name = (TextView) convertView.findViewById(R.id.mood_grid_item_name);
        name.setText(emotion.getName());
        ImageView icon = (ImageView) convertView.findViewById(R.id.mood_grid_item_icon);
        icon.setImageResource(emotion.getIcon());

        return convertView;
    }
}
