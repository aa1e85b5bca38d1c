/*
 * Reads the sample rate, channel count and bits per sample of a FLAC file from its stream info
 * through the FlacNativeFile parser. It also takes lyrics from the first "lyrics" comment tag when
 * present, and returns false if parsing throws.
 */
package com.lge.media.lgbluetoothremote2015.metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.gagravarr.flac.FlacInfo;
import org.gagravarr.flac.FlacNativeFile;
import org.gagravarr.flac.FlacTags;

public class FLACMetaData extends MetaData {
    /**
     * FLAC supported MIME Types
     */
    private final static String[] MIME_TYPES = new String[]{
            "audio/flac",
            "audio/x-flac",
    };

    /**
     * Constructor
     */
    public FLACMetaData() {
        mFormat = "FLAC";
        mCompression = Compression.LOSSLESS;
    }

    /**
     * If success, return true else return false
     */
    @Override
    public boolean retrieveMetaData(String fullPath) throws FileNotFoundException {
        boolean ret = true;

        // Opened outside the try block, so a missing file throws FileNotFoundException rather than
        // returning false.
        InputStream is = new FileInputStream(new File(fullPath));

        FlacNativeFile flacFile;
        try {
            // Any exception from parsing or tag reading, not only IOException, is caught below and
            // turns into false.
            flacFile = new FlacNativeFile(is);
            FlacInfo header = flacFile.getInfo();
            mSampleRateInHz = header.getSampleRate();
            mChannels = header.getNumChannels();
            mSampleSize = header.getBitsPerSample();

            // Get lyrics if exists
            mLyrics = null;
            FlacTags tags = flacFile.getTags();
            if (tags != null) {
                // Only the first of several lyrics comments is used.
                List<String> comments = tags.getComments("lyrics");
                if (comments != null && !comments.isEmpty()) {
                    // Carriage returns become newlines, e.g. "a\r\nb" turns into "a\n\nb".
                    mLyrics = comments.get(0).replaceAll("\r", "\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            try {
                is.close();
            } catch (IOException ioe) { /* NO OP */ }
        }

        return ret;
    }

    @Override
    protected String[] getMimeTypes() {
        return MIME_TYPES;
    }
}
