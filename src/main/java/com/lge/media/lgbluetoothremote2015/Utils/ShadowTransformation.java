/*
 * Paints a vertical gradient over a Picasso bitmap in place, using stop positions and colors
 * supplied at construction. The cache key includes both arrays, so different gradients never share
 * a cached result.
 */
package com.lge.media.lgbluetoothremote2015.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

import java.util.Arrays;

public class ShadowTransformation implements Transformation {
    private float[] mPositions;
    private int[] mColors;

    public ShadowTransformation(float[] positions, int[] colors) {
        mPositions = positions;
        mColors = colors;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The canvas draws straight into source, so source must be mutable; it is returned itself
        // and nothing is recycled.
        Canvas canvas = new Canvas(source);

        float bitmapHeight = source.getHeight();
        // Positions are fractions of the height from top (0) to bottom (1); CLAMP keeps the end
        // colors outside the outer stops.
        Shader shader = new LinearGradient(0f, 0f, 0f, bitmapHeight, mColors, mPositions, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setDither(true);

        canvas.drawRect(0, 0, source.getWidth(), bitmapHeight, paint);
        return source;
    }

    @Override
    public String key() {
        return "shadow_transform" + Arrays.toString(mPositions) + Arrays.toString(mColors);
    }
}
