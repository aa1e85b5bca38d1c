package com.lge.media.lgbluetoothremote2015.Utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * PaddingCropTransform creates Bitmap by cropping from the center of source Bitmap.
 * It has the padding of a specific ratio inside the source Bitmap.
 *
 */
public class PaddingCropTransform implements Transformation {
    private int mInsidePaddingPercent = 0;

    /**
     * Constructor makes the Transformation object to create a bitmap having a padding
     * @param insidePaddingPercent the percentage of the padding to be crop from the source bitmap
     */
    public PaddingCropTransform(int insidePaddingPercent) {
        // Values outside 0..100 fall back to 0, which keeps the whole source.
        if(insidePaddingPercent >= 0 && insidePaddingPercent <= 100) {
            mInsidePaddingPercent = insidePaddingPercent;
        } else {
            mInsidePaddingPercent = 0;
        }
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The same percentage is taken off every edge; 10% of 200x100 gives start (20, 10) and a
        // 160x80 result.
        int startX = (int) (source.getWidth() * mInsidePaddingPercent * 0.01f);
        int startY = (int) (source.getHeight() * mInsidePaddingPercent * 0.01f);
        Bitmap result = Bitmap.createBitmap(source, startX, startY,
                source.getWidth() - 2 * startX, source.getHeight() - 2 * startY);

        // Recycle only when createBitmap returned a new bitmap, as Picasso requires.
        if (!result.equals(source)) {
            source.recycle();
        }

        return result;
    }

    @Override
    public String key() {
        return "padding_crop" + mInsidePaddingPercent;
    }
}
