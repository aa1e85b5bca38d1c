/*
 * Answers whether external storage is mounted and how many bytes are free on it.
 */
package com.lge.media.lgbluetoothremote2015.Utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * External storage state, checked before downloads and recordings.
 */
public class MemoryStatus {

    public static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableExternalMemorySize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Widening to long before the multiply keeps large free sizes from overflowing int.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }
}
