package com.lge.media.lgbluetoothremote2015.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the items of a horizontal list: the edge padding before the first and after the last,
 * half the spacing on each side between two.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int edge;
    private final int spacing;

    public SpacingItemDecoration(int edge, int spacing) {
        this.edge = edge;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = position == 0 ? edge : spacing / 2;
        outRect.right = position == state.getItemCount() - 1 ? edge : spacing / 2;
    }
}
