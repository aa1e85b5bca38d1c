/*
 * Reads audio properties from an MP4 container through mp4parser, inspecting the first sample
 * entry of the first track. An "mp4a" entry is reported as lossy AAC using the parsed
 * AudioSampleEntry values. An "alac" entry is re-read from the raw file bytes by parse, which
 * decodes the channel count, sample size and sample rate and reports lossless ALAC. Any other
 * entry type returns true with the constructor defaults left unchanged.
 */
package com.lge.media.lgbluetoothremote2015.metadata;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.util.Path;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class ALACMetaData extends MetaData {
    private final static String[] MIME_TYPES = new String[]{"audio/mp4",};

    /**
     * Constructor
     */
    public ALACMetaData() {
        mFormat = "Apple Lossless";
        mCompression = Compression.LOSSLESS;
    }

    @Override
    public boolean retrieveMetaData(String fullPath) throws FileNotFoundException {
        boolean ret = false;

        // Box path to the sample description box of the first track, as in the ISO base media file
        // format.
        final String PATH = "/moov[0]/trak[0]/mdia[0]/minf[0]/stbl[0]/stsd[0]";

        IsoFile isoFile = null;
        try {
            isoFile = new IsoFile(fullPath);

            // For ALAC, "/moov[0]/trak[0]/mdia[0]/minf[0]/stbl[0]/stsd[0]"
            // has a single subbox, then find out "alac" or "mp4a"
            SampleDescriptionBox sdb = (SampleDescriptionBox) Path.getPath(isoFile, PATH);
            // A file without this box path returns false.
            if (sdb != null) {
                List<Box> boxes = sdb.getBoxes();
                // An empty sample description also returns false.
                if (boxes.size() > 0) {
                    Box box = boxes.get(0);
                    // The same MIME type covers both codecs, so the entry type overrides the
                    // constructor defaults.
                    if (box.getType().equals("mp4a")) {
                        AudioSampleEntry ase = (AudioSampleEntry) box;

                        mChannels = ase.getChannelCount();
                        mSampleRateInHz = ase.getSampleRate();
                        mSampleSize = ase.getSampleSize();
                        mFormat = "AAC";
                        mCompression = Compression.LOSSY;
                    } else if (box.getType().equals("alac")) {
                        // Parse ALAC magic cookie
                        if (!parse(fullPath, box.getOffset())) {
                            // A failed byte read of the alac entry returns false.
                            isoFile.close();
                            return ret;
                        }
                    }

                    // Any entry type other than the two handled still reaches this point and
                    // returns true.
                    isoFile.close();
                    ret = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (isoFile != null) {
                try {
                    isoFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Reads the start of the sample entry directly from the file at the box offset and decodes
     * fields at fixed positions; returns false only when opening or reading throws.
     */
    protected boolean parse(String fullPath, long offset) {
        boolean ret = false;

        // Enough bytes of the "alac" sample entry to reach the sample rate field
        byte[] buffer = new byte[36];

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fullPath);
            BufferedInputStream is = new BufferedInputStream(fis);

            // The offset points at the box header, so the buffer positions count from the 4-byte
            // size and 4-byte type.
            is.skip(offset);
            is.read(buffer, 0, buffer.length);

            mFormat = "ALAC";
            mCompression = Compression.LOSSLESS;

            // Channels, sample size and sample rate (held in the upper 16 bits)
            mChannels = ((buffer[24] & 0xff) << 8) | (buffer[25] & 0xff);
            // Channel count and sample size are big-endian 16-bit fields at positions 24 and 26 of
            // the audio sample entry.
            mSampleSize = ((buffer[26] & 0xff) << 8) | (buffer[27] & 0xff);
            // The rate is a 16.16 fixed-point value, so only the integer half is kept, e.g.
            // 0xAC440000 >>> 16 = 0xAC44 = 44100.
            mSampleRateInHz = (((buffer[32] & 0xff) << 24) |
                    ((buffer[33] & 0xff) << 16) |
                    ((buffer[34] & 0xff) << 8) |
                    (buffer[35] & 0xff)) >>> 16;

            is.close();
            fis.close();

            ret = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    @Override
    protected String[] getMimeTypes() {
        return MIME_TYPES;
    }
}
