/*
 * Composes a cover image by drawing three rotated, equally sized images onto a background bitmap.
 * It hands the result to the CreativeImageView.ImageCacheCreator base class through createImpl and
 * names its cache file through getCacheFileName. All geometry is given for a 720-pixel-wide output
 * and scaled to the width asked for. The images are drawn bottom, middle, then top, so each one
 * covers the one before it. Each image is recycled before the next is fetched.
 */
package com.lge.media.lgbluetoothremote2015.musiccover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.CenterCropTransform;
import com.lge.media.lgbluetoothremote2015.widget.CreativeImageView;
import com.squareup.picasso.Transformation;

public class MusicCoverType2Creator extends CreativeImageView.ImageCacheCreator {
    /**
     * getCacheFileName appends mHash of the four paths to this prefix.
     */
    public static final String CACHE_FILE_NAME = "Type2Creator";

    /**
     * Default drawable for each slot as passed to getBitmapWithPicasso: index 0 for the top image,
     * 1 for the middle, 2 for the bottom and 3 for the background.
     */
    public static final int[] DEFAULT_MUSIC_COVERS = {
            R.drawable.music_cover_default_02,
            R.drawable.music_cover_default_01,
            R.drawable.music_cover_default_02,
            R.drawable.music_cover_default_03,
    };

    // Specifications
    private final int BASE_WIDTH = 840;
    private final int BASE_HEIGHT = 840;

    /**
     * Reference frame for every constant below; the output keeps this 720:512 aspect ratio.
     */
    private final int RESULT_WIDTH = 720;
    private final int RESULT_HEIGHT = 512;

    private final int TOP_WIDTH = 540;
    private final int TOP_HEIGHT = 540;
    /**
     * Negative angles turn an image counter-clockwise on screen. The three layers use -12, -30 and
     * -50 degrees, so they fan out from front to back.
     */
    private final int TOP_ROTATION = -12;
    private final int TOP_POS_X = 250;
    private final int TOP_POS_Y = 256;

    private final int MID_WIDTH = 540;
    private final int MID_HEIGHT = 540;
    private final int MID_ROTATION = -30;
    private final int MID_POS_X = 102;
    private final int MID_POS_Y = 208;

    private final int BOT_WIDTH = 540;
    private final int BOT_HEIGHT = 540;
    private final int BOT_ROTATION = -50;
    /**
     * Negative, so the bottom image starts left of the edge and is partly cut off.
     */
    private final int BOT_POS_X = -134;
    private final int BOT_POS_Y = 154;

    private String mTopImageFile;
    private String mMidImageFile;
    private String mBotImageFile;
    private String mBackgroundFile;
    private int mHash;

    @SuppressWarnings("unused")
    private MusicCoverType2Creator() {
    }

    public MusicCoverType2Creator(String topImage, String midImage, String botImage, String backImage) {
        mTopImageFile = topImage;
        mMidImageFile = midImage;
        mBotImageFile = botImage;
        mBackgroundFile = backImage;
        // Joined as text before hashing, so a null path adds the text "null" to the key.
        mHash = (topImage + midImage + botImage + backImage).hashCode();
    }

    @Override
    protected Bitmap createImpl(Context context, int resultWidth) {
        final Paint antiAliasPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        antiAliasPaint.setFilterBitmap(true);

        // Integer scaling truncates toward zero. For resultWidth 1080, resultHeight is 768, each
        // layer is 810 pixels square, botPosX is -201, midPosX 153, topPosX 375 and baseWidth
        // 1260.
        int resultHeight = resultWidth * RESULT_HEIGHT / RESULT_WIDTH;

        int botWidth = resultWidth * BOT_WIDTH / RESULT_WIDTH;
        int botHeight = resultWidth * BOT_HEIGHT / RESULT_WIDTH;
        int botPosX = resultWidth * BOT_POS_X / RESULT_WIDTH;
        int botPosY = resultWidth * BOT_POS_Y / RESULT_WIDTH;

        int midWidth = resultWidth * MID_WIDTH / RESULT_WIDTH;
        int midHeight = resultWidth * MID_HEIGHT / RESULT_WIDTH;
        int midPosX = resultWidth * MID_POS_X / RESULT_WIDTH;
        int midPosY = resultWidth * MID_POS_Y / RESULT_WIDTH;

        int topWidth = resultWidth * TOP_WIDTH / RESULT_WIDTH;
        int topHeight = resultWidth * TOP_HEIGHT / RESULT_WIDTH;
        int topPosX = resultWidth * TOP_POS_X / RESULT_WIDTH;
        int topPosY = resultWidth * TOP_POS_Y / RESULT_WIDTH;

        int baseWidth = resultWidth * BASE_WIDTH / RESULT_WIDTH;
        int baseHeight = resultWidth * BASE_HEIGHT / RESULT_WIDTH;

        // The background is loaded at the larger base size with a CenterCropTransform built from
        // the output size, and its bitmap is drawn on directly. A null background leaves canvas
        // null, which skips every draw, and the method returns null.
        Bitmap bgBitmap = getBitmapWithPicasso(context, mBackgroundFile, baseWidth, baseHeight, new Transformation[]{
                new CenterCropTransform(resultWidth, resultHeight)
        }, 0f/*No Rotation*/, DEFAULT_MUSIC_COVERS[3]);

        Canvas canvas = null;
        if (bgBitmap != null) {
            // A Canvas can only wrap a mutable bitmap, so the background bitmap must be mutable.
            canvas = new Canvas(bgBitmap);
        }

        // One matrix is reused for all three layers; reset clears the previous layer's rotation
        // and offset.
        Matrix matrix = new Matrix();

        /**
         * Draw Bottom Image
         */
        Bitmap bmpBot = getBitmapWithPicasso(context, mBotImageFile, botWidth, botHeight, null, 0f/*No Rotation*/, DEFAULT_MUSIC_COVERS[2]);

        matrix.reset();
        // Rotation about the image's top-left corner comes before the move; in the reverse order
        // the offset itself would be rotated.
        matrix.postRotate(BOT_ROTATION);
        matrix.postTranslate(botPosX, botPosY);

        if (canvas != null && bmpBot != null) {
            canvas.drawBitmap(bmpBot, matrix, antiAliasPaint);
        }

        if (bmpBot != null){
            // Recycled whether or not it was drawn; the canvas already holds a copy of its pixels.
            bmpBot.recycle();
        }

        /**
         * Draw Middle Image
         */
        Bitmap bmpMid = getBitmapWithPicasso(context, mMidImageFile, midWidth, midHeight, null, 0f/*No Rotation*/, DEFAULT_MUSIC_COVERS[1]);

        // Drawn after the bottom image, so it covers the bottom image where they overlap.
        matrix.reset();
        matrix.postRotate(MID_ROTATION);
        matrix.postTranslate(midPosX, midPosY);

        if (canvas != null && bmpMid != null) {
            canvas.drawBitmap(bmpMid, matrix, antiAliasPaint);
        }

        if (bmpMid != null){
            bmpMid.recycle();
        }

        /**
         * Draw Top Image
         */
        Bitmap bmpTop = getBitmapWithPicasso(context, mTopImageFile, topWidth, topHeight, null, 0f/*No Rotation*/, DEFAULT_MUSIC_COVERS[0]);

        // Drawn last, so this image is frontmost.
        matrix.reset();
        matrix.postRotate(TOP_ROTATION);
        matrix.postTranslate(topPosX, topPosY);

        if (canvas != null && bmpTop != null) {
            canvas.drawBitmap(bmpTop, matrix, antiAliasPaint);
        }
        if (bmpTop != null) {
            bmpTop.recycle();
        }

        return bgBitmap;
    }

    @Override
    protected String getCacheFileName() {
        // The result is, for example, "Type2Creator" followed by the hash digits, which may
        // include a minus sign.
        return CACHE_FILE_NAME + mHash;
    }
}
