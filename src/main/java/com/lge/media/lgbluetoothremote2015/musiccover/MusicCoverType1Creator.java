/*
 * Builds one cover image from a background and two rotated covers, and supplies the
 * CreativeImageView.ImageCacheCreator base class with that bitmap through createImpl and with a
 * cache file name through getCacheFileName. Every size and offset is given for a 720-pixel-wide
 * output and scaled to the width asked for. Each image is fetched with getBitmapWithPicasso, drawn
 * onto the background and recycled before the next one is fetched, so within createImpl at most
 * one cover bitmap is held beside the background.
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

public class MusicCoverType1Creator extends CreativeImageView.ImageCacheCreator {
    /**
     * Prefix of the cache file name; getCacheFileName appends mHash, so the name changes with the
     * image paths.
     */
    public static final String CACHE_FILE_NAME = "Type1Creator";

    /**
     * Drawable resources passed to getBitmapWithPicasso as the default for each slot: index 0 for
     * the main cover, 1 for the sub cover and 2 for the background.
     */
    public static final int[] DEFAULT_MUSIC_COVERS = {
        R.drawable.music_cover_default_01,
        R.drawable.music_cover_default_02,
        R.drawable.music_cover_default_03,
    };

    // Specifications
    private final int BASE_WIDTH = 840;
    private final int BASE_HEIGHT = 840;

    /**
     * Reference output frame; every other constant is in pixels of this 720 by 512 frame, which
     * fixes the output's aspect ratio.
     */
    private final int RESULT_WIDTH = 720;
    private final int RESULT_HEIGHT = 512;

    private final int MAIN_WIDTH = 534;
    private final int MAIN_HEIGHT = 534;
    /**
     * Degrees; a positive angle turns the cover clockwise on screen because the canvas y axis
     * points down.
     */
    private final int MAIN_ROTATION = 30;
    private final int MAIN_POS_X = 124;
    /**
     * Negative, so the main cover's top-left corner sits above the top edge and that part is cut
     * off by the canvas.
     */
    private final int MAIN_POS_Y = -78;

    private final int SUB_WIDTH = 386;
    private final int SUB_HEIGHT = 386;
    private final int SUB_ROTATION = 30;
    private final int SUB_POS_X = 654;
    private final int SUB_POS_Y = 122;

    private String mMainImageFile;
    private String mSubImageFile;
    private String mBackgroundFile;
    private int mHash;

    @SuppressWarnings("unused")
    private MusicCoverType1Creator() {
    }

    public MusicCoverType1Creator(String mainImage, String subImage, String background) {
        mMainImageFile = mainImage;
        mSubImageFile = subImage;
        mBackgroundFile = background;
        // The three paths are joined as text before hashing, so a null path contributes the text
        // "null".
        mHash = (mainImage + subImage + background).hashCode();
    }

    @Override
    protected Bitmap createImpl(Context context, int resultWidth) {
        final Paint antiAliasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        antiAliasPaint.setFilterBitmap(true);

        // The multiply comes before the divide so integer math keeps precision. For resultWidth
        // 1080 the factor is 1.5, giving baseWidth 1260, resultHeight 768, mainWidth 801, mainPosX
        // 186, mainPosY -117 and subPosX 981.
        int baseWidth = resultWidth * BASE_WIDTH / RESULT_WIDTH;
        int baseHeight = resultWidth * BASE_HEIGHT / RESULT_WIDTH;

        int resultHeight = resultWidth * RESULT_HEIGHT / RESULT_WIDTH;

        int mainWidth = resultWidth * MAIN_WIDTH / RESULT_WIDTH;
        int mainHeight = resultWidth * MAIN_HEIGHT / RESULT_WIDTH;
        int mainPosX = resultWidth * MAIN_POS_X / RESULT_WIDTH;
        int mainPosY = resultWidth * MAIN_POS_Y / RESULT_WIDTH;

        int subWidth = resultWidth * SUB_WIDTH / RESULT_WIDTH;
        int subHeight = resultWidth * SUB_HEIGHT / RESULT_WIDTH;
        int subPosX = resultWidth * SUB_POS_X / RESULT_WIDTH;
        int subPosY = resultWidth * SUB_POS_Y / RESULT_WIDTH;

        // The background is requested at the larger base size with a CenterCropTransform built
        // from the output size, and that bitmap becomes the drawing surface. If it is null, no
        // cover is drawn and null is returned.
        Bitmap resultBitmap = getBitmapWithPicasso(context, mBackgroundFile, baseWidth, baseHeight, new Transformation[] {
                new CenterCropTransform(resultWidth, resultHeight)
        }, 0f /*No Rotation*/, DEFAULT_MUSIC_COVERS[2]);

        Canvas canvas = null;
        if (resultBitmap != null) {
            // A Canvas can only wrap a mutable bitmap, so the background bitmap returned here must
            // be mutable.
            canvas = new Canvas(resultBitmap);
        }

        /**
         * Draw Main Cover
         */
        Matrix matrix = new Matrix();
        Bitmap bmpMain = getBitmapWithPicasso(context, mMainImageFile, mainWidth, mainHeight, null, 0f /*No Rotation*/, DEFAULT_MUSIC_COVERS[0]);

        // The cover is rotated about its own top-left corner and then moved. In the other order
        // the translation would be rotated too, and the cover would land elsewhere.
        matrix.reset();
        matrix.postRotate(MAIN_ROTATION);
        matrix.postTranslate(mainPosX, mainPosY);

        if (canvas != null && bmpMain != null) {
            canvas.drawBitmap(bmpMain, matrix, antiAliasPaint);
        }

        if (bmpMain != null){
            // Drawing copies the pixels into the background, so recycling after the draw does not
            // change the result.
            bmpMain.recycle();
        }

        /**
         * Draw Sub Cover
         */
        Bitmap bmpSub = getBitmapWithPicasso(context, mSubImageFile, subWidth, subHeight, null, 0f /*No Rotation*/, DEFAULT_MUSIC_COVERS[1]);

        // The sub cover is drawn after the main one, so it lies on top where the two overlap.
        matrix.reset();
        matrix.postRotate(SUB_ROTATION);
        matrix.postTranslate(subPosX, subPosY);

        if (canvas != null && bmpSub != null) {
            canvas.drawBitmap(bmpSub, matrix, antiAliasPaint);
        }
        if (bmpSub != null) {
            bmpSub.recycle();
        }

        return resultBitmap;
    }

    @Override
    protected String getCacheFileName() {
        return CACHE_FILE_NAME + mHash;
    }
}
