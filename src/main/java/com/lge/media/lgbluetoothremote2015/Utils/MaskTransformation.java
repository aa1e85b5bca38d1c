package com.lge.media.lgbluetoothremote2015.Utils;

/**
 * MaskTransformation
 *
 * Create a Bitmap for music song cover art with translucent background
 *
 */
public class MaskTransformation extends ShadowTransformation {
    private static final int SHADOW_COLOR = 0x4D000000;

    /**
     * Both stops share one color, so the whole image gets a flat 0x4D-alpha black overlay.
     */
    public MaskTransformation() {
        super(new float[]{0, 1}, new int[]{SHADOW_COLOR, SHADOW_COLOR});
    }
}
