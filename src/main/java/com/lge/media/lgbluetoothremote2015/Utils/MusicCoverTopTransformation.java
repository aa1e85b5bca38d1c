/*
 * Shades a bitmap's top: SHADOW_COLOR at the top edge, fading to clear by 71.1% of its height and
 * staying clear below.
 */
package com.lge.media.lgbluetoothremote2015.Utils;

public class MusicCoverTopTransformation extends ShadowTransformation {
    private static final int SHADOW_COLOR = 0x99000000;

    public MusicCoverTopTransformation() {
        super(new float[]{0, 0.711f, 1}, new int[]{SHADOW_COLOR, 0, 0});
    }

    @Override
    public String key() {
        return "music_cover_top_transform";
    }
}
