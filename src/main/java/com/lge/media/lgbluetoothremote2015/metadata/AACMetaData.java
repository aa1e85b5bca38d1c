/*
 * Reads audio properties from an AAC file's first ADTS header: MPEG version, sample rate and
 * channel count. retrieveMetaData fills the MetaData fields, and toString formats the format name
 * and the rate in kHz. A file without the 12-bit sync word is reported as a failure.
 */
package com.lge.media.lgbluetoothremote2015.metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AACMetaData extends MetaData {
    /**
     * AAC supported MIME Type
     */
    private final static String[] MIME_TYPES = new String[]{"audio/aac",};

    /**
     * Sample Rate
     */
    private static final int[] SAMPLING_FREQUENCY = { // Indexed by sampling_frequency_index
            96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350, 0, 0, -1
    };

    /**
     * Constructor
     */
    public AACMetaData() {
        mFormat = "Advanced Audio";
        mCompression = Compression.LOSSY;
    }

    @Override
    public boolean retrieveMetaData(String fullPath) throws FileNotFoundException {
        boolean ret = true;

        // Opened before the try block, so a missing file throws FileNotFoundException to the
        // caller instead of returning false.
        InputStream is = new FileInputStream(new File(fullPath));

        try {
            // Read the ADTS header
            byte[] syncword = new byte[8];
            // A file shorter than the buffer leaves trailing zero bytes, which fail the sync-word
            // check when the first two bytes are missing.
            is.read(syncword);
            if (checkSyncWord(syncword)) {
                // check id
                int id = (syncword[1] >> 3) & 0x1;
                if (id == 0) {
                    mFormat = "MPEG-4 AAC";
                } else if (id == 1) {
                    mFormat = "MPEG-2 AAC";
                }

                // Bits 2 to 5 of the third byte index the rate table, e.g. 0x50 & 0x3c = 0x10,
                // shifted right by 2 gives 4, which is 44100 Hz; indices 13 to 15 yield 0 or -1.
                mSampleRateInHz = SAMPLING_FREQUENCY[(syncword[2] & 0x3c) >> 2];

                // The channel configuration spans the low bit of the third byte and the top two
                // bits of the fourth, e.g. bytes 0x50 and 0x80 give (0 << 2) | 2 = 2.
                mChannels = ((syncword[2] & 0x01) << 2) | ((syncword[3] & 0xc0) >> 6);
            } else {
                ret = false;
            }

        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        } finally {
            try {
                is.close();
            } catch (IOException e) { /* NO OP */ }
        }

        return ret;
    }

    /*
     * Checks for the 12-bit sync word of all ones at the start of the header.
     */
    private boolean checkSyncWord(byte[] buffer) {
        return ((buffer[0] & (0x000000FF)) == 0xFF) && ((buffer[1] & (0x000000F0)) == 0xF0);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();

        if (!mFormat.isEmpty()) {
            builder.append(String.format("%s\n", mFormat));
        }

        // A rate with a remainder keeps one decimal, e.g. 44100 prints "44.1 kHz" and 48000 prints
        // "48 kHz".
        if ((mSampleRateInHz % 1000) > 0) {
            builder.append(String.format("%.1f kHz\n", mSampleRateInHz * 0.001f));
        } else {
            builder.append(String.format("%.0f kHz\n", mSampleRateInHz * 0.001f));
        }

        return builder.toString();
    }


    @Override
    protected String[] getMimeTypes() {
        return MIME_TYPES;
    }

    @Override
    public String getLyrics() {
        // The ADTS header read here carries no lyrics, so none are returned.
        return null;
    }
}
