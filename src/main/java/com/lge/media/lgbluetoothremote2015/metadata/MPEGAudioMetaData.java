/*
 * Reads MP3 properties through the mp3agic library: sample rate, bitrate, MPEG version and layer,
 * plus lyrics from the first USLT frame of an ID3v2 tag. The sample size is fixed at 16 bits in
 * the constructor, since it is not read from the file. toString formats version, layer, bitrate
 * and rate in kHz for display.
 */
package com.lge.media.lgbluetoothremote2015.metadata;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2CommentFrameData;
import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2FrameSet;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.FileNotFoundException;
import java.io.IOException;

public class MPEGAudioMetaData extends MetaData {
    /**
     * MPEG audio layer supported MIME Type
     */
    private final static String[] MPEG_MIME_TYPES = new String[]{"audio/mpeg",};

    /**
     * ID3 tag id for lyrics
     */
    private static final String ID_LYRICS = "USLT";

    /**
     * MPEG audio layer
     */
    private String mLayer;

    /**
     * Constructor
     */
    public MPEGAudioMetaData() {
        // Fixed value, since nothing read from the file sets the sample size.
        mSampleSize = 16;
        mCompression = Compression.LOSSY;
    }

    /**
     * Returns true if success otherwise false
     */
    @Override
    public boolean retrieveMetaData(String fullPath) throws FileNotFoundException {
        boolean ret = true;

        try {
            // FileNotFoundException is a subclass of IOException, so a missing file is caught
            // below and returns false instead of being thrown.
            Mp3File mp3file = new Mp3File(fullPath);

            mSampleRateInHz = mp3file.getSampleRate();
            mBitRateInKbps = mp3file.getBitrate();

            // Check MPEG version
            mFormat = "Mpeg " + mp3file.getVersion();
            // Stored only for toString, which prints it after "Layer".
            mLayer = mp3file.getLayer();

            // Lyrics check
            mLyrics = null;
            // Check lyrics for mp3
            if (mp3file.hasId3v2Tag()) {
                ID3v2 id3v2tag = mp3file.getId3v2Tag();

                // Frame sets are keyed by frame id, so a tag without a USLT frame yields null and
                // leaves mLyrics null.
                ID3v2FrameSet frameSet = (ID3v2FrameSet) id3v2tag.getFrameSets().get(ID_LYRICS);
                if (frameSet != null) {
                    for (ID3v2Frame frame : frameSet.getFrames()) {
                        String id = frame.getId();
                        if (id.equals(ID_LYRICS)) {
                            // The lyrics frame is decoded with the comment frame parser, and its
                            // comment text becomes the lyrics.
                            ID3v2CommentFrameData commentFrameData = new ID3v2CommentFrameData(true, frame.getData());
                            mLyrics = commentFrameData.getComment().toString();
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        } catch (UnsupportedTagException e) {
            e.printStackTrace();
            ret = false;
        } catch (InvalidDataException e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    public String toString() {
        // A rate such as 44100 is shown as "44.1 kHz", while 48000 goes through the integer branch
        // and prints "48 kHz".
        if (mSampleRateInHz % 1000 != 0) {
            return String.format("%s Layer %s\n%d kbps\n%.1f kHz", mFormat, mLayer, mBitRateInKbps, mSampleRateInHz * 0.001);
        } else {
            return String.format("%s Layer %s\n%d kbps\n%d kHz", mFormat, mLayer, mBitRateInKbps, (int) (mSampleRateInHz * 0.001));
        }
    }

    @Override
    protected String[] getMimeTypes() {
        return MPEG_MIME_TYPES;
    }
}
