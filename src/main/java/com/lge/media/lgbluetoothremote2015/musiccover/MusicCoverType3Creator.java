/*
 * Composes a cover image on a blank transparent bitmap from a main image and three sub images, two
 * of which are stamped twice at different offsets. createImpl supplies the result to the
 * CreativeImageView.ImageCacheCreator base class, and getCacheFileName names its cache file. Every
 * image is fetched already turned by BASE_ROTATION and placed with plain left/top offsets scaled
 * from a 720-pixel-wide layout. The paint draws each new image behind what is already there, so
 * the order of the calls fixes the stacking order. Each bitmap is recycled once its draws are
 * done.
 */
package com.lge.media.lgbluetoothremote2015.musiccover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.widget.CreativeImageView;

public class MusicCoverType3Creator extends CreativeImageView.ImageCacheCreator {
    public static final String CACHE_FILE_NAME = "Type3Creator";

    /**
     * Default drawable passed to getBitmapWithPicasso for each slot: index 0 for the main image
     * and 1 to 3 for sub images 1 to 3.
     */
    public static final int[] DEFAULT_MUSIC_COVERS = {
            R.drawable.music_cover_default_02,
            R.drawable.music_cover_default_03,
            R.drawable.music_cover_default_01,
            R.drawable.music_cover_default_01,
    };

    // Specifications
    private static final int RESULT_WIDTH = 720;
    private static final int RESULT_HEIGHT = 512;

    private static final int MAIN_IMAGE_LEFT = -15;
    private static final int MAIN_IMAGE_TOP = 81;
    private static final int MAIN_WIDTH = 534;
    private static final int MAIN_HEIGHT = 534;

    /**
     * Sub image 1 is drawn at two places: (LEFT1, TOP1) and (LEFT2, TOP2). Sub image 3 likewise
     * uses two positions, and sub image 2 uses one.
     */
    private static final int SUB_IMAGE1_LEFT1 = -449;
    private static final int SUB_IMAGE1_TOP1 = -66;
    private static final int SUB_IMAGE1_LEFT2 = 311;
    private static final int SUB_IMAGE1_TOP2 = -353;
    private static final int SUB_IMAGE2_LEFT = -102;
    private static final int SUB_IMAGE2_TOP = -266;
    private static final int SUB_IMAGE3_LEFT1 = 512;
    private static final int SUB_IMAGE3_TOP1 = -6;
    private static final int SUB_IMAGE3_LEFT2 = -361;
    private static final int SUB_IMAGE3_TOP2 = 349;

    private static final int SUB_WIDTH = 402;
    private static final int SUB_HEIGHT = 402;

    /**
     * Degrees passed to getBitmapWithPicasso for every image; negative means counter-clockwise on
     * screen.
     */
    private static final int BASE_ROTATION = -30;

    private String mMainImageFile;
    private String mSubImageFile1;
    private String mSubImageFile2;
    private String mSubImageFile3;

    private int mHash;

    public MusicCoverType3Creator(String mainImage, String subImage1, String subImage2, String subImage3) {
        mMainImageFile = mainImage;
        mSubImageFile1 = subImage1;
        mSubImageFile2 = subImage2;
        mSubImageFile3 = subImage3;

        // The four paths are joined as text before hashing, so a null path adds the text "null".
        mHash = (mainImage + subImage1 + subImage2 + subImage3).hashCode();
    }

    @Override
    public Bitmap createImpl(Context context, int resultWidth) {
        // The height is truncated, so for resultWidth 1 it is 0, and Bitmap.createBitmap throws
        // IllegalArgumentException for a zero dimension.
        int resultHeight = resultWidth * RESULT_HEIGHT / RESULT_WIDTH;

        // Integer division truncates toward zero. For resultWidth 1080 (factor 1.5),
        // sub1Image1Left is -449 * 1.5 = -673.5, which becomes -673; sub1Image2Top -529.5 becomes
        // -529; subWidth is 603 and mainWidth 801.
        int sub1Image1Left = resultWidth * SUB_IMAGE1_LEFT1 / RESULT_WIDTH;
        int sub1Image1Top = resultWidth * SUB_IMAGE1_TOP1 / RESULT_WIDTH;
        int sub1Image2Left = resultWidth * SUB_IMAGE1_LEFT2 / RESULT_WIDTH;
        int sub1Image2Top = resultWidth * SUB_IMAGE1_TOP2 / RESULT_WIDTH;

        int sub2ImageLeft = resultWidth * SUB_IMAGE2_LEFT / RESULT_WIDTH;
        int sub2ImageTop = resultWidth * SUB_IMAGE2_TOP / RESULT_WIDTH;

        int sub3Image1Left = resultWidth * SUB_IMAGE3_LEFT1 / RESULT_WIDTH;
        int sub3Image1Top = resultWidth * SUB_IMAGE3_TOP1 / RESULT_WIDTH;
        int sub3Image2Left = resultWidth * SUB_IMAGE3_LEFT2 / RESULT_WIDTH;
        int sub3Image2Top = resultWidth * SUB_IMAGE3_TOP2 / RESULT_WIDTH;

        int mainImageLeft = resultWidth * MAIN_IMAGE_LEFT / RESULT_WIDTH;
        int mainImageTop = resultWidth * MAIN_IMAGE_TOP / RESULT_WIDTH;

        int subWidth = resultWidth * SUB_WIDTH / RESULT_WIDTH;
        int subHeight = resultWidth * SUB_HEIGHT / RESULT_WIDTH;
        int mainWidth = resultWidth * MAIN_WIDTH / RESULT_WIDTH;
        int mainHeight = resultWidth * MAIN_HEIGHT / RESULT_WIDTH;

        final Paint antiAliasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        antiAliasPaint.setFilterBitmap(true);
        // DST_OVER keeps existing pixels on top and fills only behind them. On this transparent
        // bitmap the first image drawn stays frontmost: sub 1 is at the front, then sub 2, then
        // sub 3, with the main image at the back.
        antiAliasPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

        // Unlike a layout that uses a background image, this output starts fully transparent at
        // exactly the output size, so gaps between images stay transparent.
        Bitmap resultBitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = null;
        if (resultBitmap != null) {
            canvas = new Canvas(resultBitmap);
        }

        /**
         * Draw First Sub Cover Image
         */
        Bitmap bmpSub1 = getBitmapWithPicasso(context, mSubImageFile1, subWidth, subHeight, null, BASE_ROTATION, DEFAULT_MUSIC_COVERS[1]);

        // Both copies come from the same bitmap, so it is recycled only after both draws.
        if (canvas != null && bmpSub1 != null) {
            canvas.drawBitmap(bmpSub1, sub1Image1Left, sub1Image1Top, antiAliasPaint);
            canvas.drawBitmap(bmpSub1, sub1Image2Left, sub1Image2Top, antiAliasPaint);
        }

        if (bmpSub1 != null){
            bmpSub1.recycle();
        }

        /**
         * Draw Second Sub Cover Image
         */
        Bitmap bmpSub2 = getBitmapWithPicasso(context, mSubImageFile2, subWidth, subHeight, null, BASE_ROTATION, DEFAULT_MUSIC_COVERS[2]);

        // Drawn behind both copies of sub image 1.
        if (canvas != null && bmpSub2 != null) {
            canvas.drawBitmap(bmpSub2, sub2ImageLeft, sub2ImageTop, antiAliasPaint);
        }

        if (bmpSub2 != null){
            bmpSub2.recycle();
        }

        /**
         * Draw Third Sub Cover Image
         */
        Bitmap bmpSub3 = getBitmapWithPicasso(context, mSubImageFile3, subWidth, subHeight, null, BASE_ROTATION, DEFAULT_MUSIC_COVERS[3]);

        // Drawn behind sub images 1 and 2.
        if (canvas != null && bmpSub3 != null) {
            canvas.drawBitmap(bmpSub3, sub3Image1Left, sub3Image1Top, antiAliasPaint);
            canvas.drawBitmap(bmpSub3, sub3Image2Left, sub3Image2Top, antiAliasPaint);
        }

        if (bmpSub3 != null) {
            bmpSub3.recycle();
        }

        /**
         * Draw Main Cover Image
         */
        Bitmap bmpMain = getBitmapWithPicasso(context, mMainImageFile, mainWidth, mainHeight, null, BASE_ROTATION, DEFAULT_MUSIC_COVERS[0]);

        // Although the main image is the largest, it is drawn last under DST_OVER, so it shows
        // only where no sub image already covers the canvas.
        if (canvas != null && bmpMain != null) {
            canvas.drawBitmap(bmpMain, mainImageLeft, mainImageTop, antiAliasPaint);
        }

        if (bmpMain != null) {
            bmpMain.recycle();
        }

        return resultBitmap;
    }

    @Override
    protected String getCacheFileName() {
        // The result is, for example, "Type3Creator" followed by the hash digits, which may carry
        // a minus sign.
        return CACHE_FILE_NAME + mHash;
    }
}
