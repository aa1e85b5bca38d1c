/*
 * Crops the middle half of a bitmap in each dimension for Picasso, recycling the source when a new
 * bitmap results.
 */
package com.lge.media.lgbluetoothremote2015.Utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class MenuCoverArtCropTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // For a 400x300 source this keeps the 200x150 region starting at (100, 75).
        int width = sourceWidth / 2;
        int height = sourceHeight / 2;
        int startX = sourceWidth / 4;
        int startY = sourceHeight / 4;
        Bitmap result = Bitmap.createBitmap(source, startX, startY, width, height);

        if (!result.equals(source)) {
            source.recycle();
        }

        return result;
    }

    @Override
    public String key() {
        return "menu_cover_art_crop";
    }
}
