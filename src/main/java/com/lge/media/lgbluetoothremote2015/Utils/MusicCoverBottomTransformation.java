/*
 * Shades a bitmap's bottom: clear down to 60.9% of its height, then a gradient to SHADOW_COLOR at
 * the bottom edge.
 */
package com.lge.media.lgbluetoothremote2015.Utils;

public class MusicCoverBottomTransformation extends ShadowTransformation {
    private static final int SHADOW_COLOR = 0xB3000000;

    public MusicCoverBottomTransformation() {
        super(new float[]{0, 0.609f, 1}, new int[]{0, 0, SHADOW_COLOR});
    }

    @Override
    public String key() {
        return "music_cover_bottom_transform";
    }
}
