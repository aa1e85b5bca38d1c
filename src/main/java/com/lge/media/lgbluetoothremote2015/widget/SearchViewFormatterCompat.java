/*
 * Holds an icon resource, where to show it and a hint text, and applies them in format() to the
 * SearchView's own search_button, search_mag_icon and search_src_text children. The setters only
 * store values, so they must be called before format().
 */
package com.lge.media.lgbluetoothremote2015.widget;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.SearchView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.R;

/**
 * Styles a support SearchView: its search icon, in the collapsed button and/or in front of the
 * hint, and its hint text.
 */
public class SearchViewFormatterCompat {

    private int mSearchIconResource;
    private boolean mSearchIconInLayout;
    private boolean mSearchIconInHint;
    private String mSearchHintText;

    /**
     * A resource of 0 turns the icon off in both places, whatever the flags say.
     */
    public void setSearchIconResource(int resource, boolean inLayout, boolean inHint) {
        mSearchIconResource = resource;
        mSearchIconInLayout = inLayout;
        mSearchIconInHint = inHint;
    }

    public void setSearchHintText(String hintText) {
        mSearchHintText = hintText;
    }

    public void format(SearchView searchView) {
        if (mSearchIconResource != 0 && mSearchIconInLayout) {
            ((ImageView) searchView.findViewById(R.id.search_button)).setImageResource(mSearchIconResource);
            ((ImageView) searchView.findViewById(R.id.search_mag_icon)).setImageResource(mSearchIconResource);
        }

        TextView textView = (TextView) searchView.findViewById(R.id.search_src_text);
        // Without a hint set here, the hint already on the text field is the one decorated.
        CharSequence hint = mSearchHintText != null ? mSearchHintText : textView.getHint();
        if (mSearchIconResource != 0 && mSearchIconInHint && hint != null) {
            Drawable icon = searchView.getContext().getResources().getDrawable(mSearchIconResource);
            // The icon is drawn a quarter larger than the text: 16 px text gives a 20 px square.
            int size = (int) (textView.getTextSize() * 1.25);
            icon.setBounds(0, 0, size, size);
            SpannableStringBuilder decorated = new SpannableStringBuilder("   ").append(hint);
            // The span covers only the middle one of the three spaces, so one space stays on each
            // side of the icon.
            decorated.setSpan(new ImageSpan(icon), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hint = decorated;
        }
        textView.setHint(hint);
    }
}
