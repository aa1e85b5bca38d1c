package com.lge.media.lgbluetoothremote2015.Utils;

/**
 * PlaybackMusicCoverTransformation
 * Add gradation shadow to Bitmap of music song cover art of Playback Menu
 *
 */
public class PlaybackMusicCoverTransformation extends ShadowTransformation {
    // alpha value is 0x54 and color value is 0x000000.
    // color format for ShadowTransformation : (#AARRGGBB)
    private static final int SHADOW_COLOR = 0x54000000;

    /**
     * Dark at the top and bottom edges, clear through the middle third from 33% to 66% of the
     * height.
     */
    public PlaybackMusicCoverTransformation() {
        super(new float[]{0, 0.330f, 0.660f, 1}, new int[]{SHADOW_COLOR, 0, 0, SHADOW_COLOR});
    }
}
