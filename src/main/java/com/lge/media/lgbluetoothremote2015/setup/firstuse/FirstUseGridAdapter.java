/*
 * Builds grid cells for two kinds of item: RecommendGenre entries and
 * FirstUseMoodFragment.MoodType entries. The layout for each cell is picked by checking its
 * runtime type. Every cell gets a cyclic background image, and checked items are painted with the
 * selected colour instead.
 */
package com.lge.media.lgbluetoothremote2015.setup.firstuse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.musiccover.recommendation.RecommendGenre;

import java.util.List;

/**
 * Grid adapter for the first-use genre and mood selection screens.
 */
public class FirstUseGridAdapter extends BaseAdapter {
    /**
     * Kept as the caller's own list reference, not a copy. The fragments' clear and addAll calls
     * therefore show up here after notifyDataSetChanged.
     */
    List<?> mList;
    Context mContext;
    LayoutInflater mInflater;
    
    /**
     * Ten genre backgrounds and eight mood backgrounds, each reused cyclically through
     * setBackgroundImage.
     */
    private int[] genreBackgroundImage = {
    		R.drawable.first_use_genre_bg_01,
    		R.drawable.first_use_genre_bg_02,
    		R.drawable.first_use_genre_bg_03,
    		R.drawable.first_use_genre_bg_04,
    		R.drawable.first_use_genre_bg_05,
    		R.drawable.first_use_genre_bg_06,
    		R.drawable.first_use_genre_bg_07,
    		R.drawable.first_use_genre_bg_08,
    		R.drawable.first_use_genre_bg_09,
			R.drawable.first_use_genre_bg_10
    };
    private int[] moodBackgroundImage = {
    		R.drawable.first_use_list_bg_01,
			R.drawable.first_use_list_bg_02,
    		R.drawable.first_use_list_bg_03,
			R.drawable.first_use_list_bg_04,
    		R.drawable.first_use_list_bg_05,
			R.drawable.first_use_list_bg_06,
    		R.drawable.first_use_list_bg_07,
			R.drawable.first_use_list_bg_08
    };


    public FirstUseGridAdapter(Context con, List<?> item) {
        this.mList = item;
        this.mContext = con;
        this.mInflater = LayoutInflater.from(mContext);
    }
    
    @Override
    public int getCount() {
        return this.mList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids because the items have no stable id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
    		
    	// A new view is inflated on every call, and convertView is never reused. Items that are
    	// neither genres nor moods produce a null view.
    	if(!mList.isEmpty()) {
    		if((mList.get(position) instanceof RecommendGenre)) {
    			v = mInflater.inflate(R.layout.item_genre_grid, parent, false);

    			RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.genre_grid_item_layout);
    			setBackgroundImage(layout, position, false);

    			TextView name = (TextView) v.findViewById(R.id.genre_grid_item_name);
    			name.setText(((RecommendGenre)mList.get(position)).getName());

    			// For a checked item, setBackgroundColor replaces the background image that was
    			// just set, so selected cells show only the highlight colour.
    			if(((RecommendGenre)mList.get(position)).isChecked()) {
    				layout.setBackgroundColor(mContext.getResources().getColor(R.color.mood_grid_item_selected));
    			}
    		} else if(mList.get(position) instanceof FirstUseMoodFragment.MoodType) {
                v = mInflater.inflate(R.layout.item_first_use_mood_grid, parent, false);

                RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.mood_grid_item_layout);
                setBackgroundImage(layout, position, true);

                TextView name = (TextView) v.findViewById(R.id.mood_grid_item_name);
                name.setText(((FirstUseMoodFragment.MoodType)mList.get(position)).nameId);

                ImageView icon = (ImageView) v.findViewById(R.id.mood_grid_item_icon);
                icon.setImageResource(((FirstUseMoodFragment.MoodType)mList.get(position)).iconId);


                if(((FirstUseMoodFragment.MoodType)mList.get(position)).isChecked) {
                    layout.setBackgroundColor(mContext.getResources().getColor(R.color.mood_grid_item_selected));
                }
            }
        }
    	return v;
    }
    
    public void setBackgroundImage(RelativeLayout layout, int position, boolean isMoodGrid) {
    	if(isMoodGrid)
    		layout.setBackgroundResource(moodBackgroundImage[position % moodBackgroundImage.length]);
    	else
    		layout.setBackgroundResource(genreBackgroundImage[position % genreBackgroundImage.length]);
    }

}
