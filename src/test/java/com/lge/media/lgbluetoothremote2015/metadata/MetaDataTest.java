package com.lge.media.lgbluetoothremote2015.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetaDataTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void flacStreamInfoGivesFormatRateAndDepth() throws Exception {
        // A native FLAC file holding its STREAMINFO block (48 kHz, stereo, 24 bits) and an
        // empty padding block that ends the metadata.
        ByteBuffer info = ByteBuffer.allocate(4 + 4 + 34 + 4);
        info.put("fLaC".getBytes("US-ASCII"));
        info.putInt(34); // metadata block type 0 (STREAMINFO), length 34
        info.putShort((short) 4096).putShort((short) 4096);
        info.put(new byte[6]); // min/max frame size unknown
        info.putLong((48000L << 44) | (1L << 41) | (23L << 36));
        info.put(new byte[16]); // MD5 unknown
        info.putInt(0x81 << 24); // last metadata block, type 1 (PADDING), length 0
        File file = mFolder.newFile("tone.flac");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(info.array());
        }

        MetaData meta = MetaData.getInstance("audio/flac");
        assertTrue(meta.retrieveMetaData(file.getPath()));
        assertEquals("FLAC", meta.getFormat());
        assertEquals(48000L, meta.getSampleRate());
        assertEquals(24, meta.getSampleSize());
        assertEquals(2, meta.getChannels());
        assertEquals("FLAC\n48 kHz\n24 bits", meta.toString());
    }
}
