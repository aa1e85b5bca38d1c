/*
 * Crops a Picasso bitmap around its center to the requested width and height, capped at the source
 * size, and recycles the source whenever a new bitmap is returned.
 */
package com.lge.media.lgbluetoothremote2015.Utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class CenterCropTransform implements Transformation {
    private int width;
    private int height;

    public CenterCropTransform(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        int width = sourceWidth < this.width ? sourceWidth : this.width;
        int height = sourceHeight < this.height ? sourceHeight : this.height;

        // A requested size below 1 keeps the full source dimension; e.g. 200x0 on a 400x300 source
        // gives width 200, height 300, start (100, 0).
        width = width < 1 ? sourceWidth : width;
        height = height < 1 ? sourceHeight : height;

        int startX = (sourceWidth - width) / 2;
        int startY = (sourceHeight - height) / 2;
        Bitmap result = Bitmap.createBitmap(source, startX, startY, width, height);

        if (!result.equals(source)) {
            source.recycle();
        }

        return result;
    }

    @Override
    public String key() {
        return "center_crop_" + width + "x" + height;
    }
}
