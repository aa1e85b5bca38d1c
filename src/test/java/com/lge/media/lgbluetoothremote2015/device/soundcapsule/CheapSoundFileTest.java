/*
 * Plain JUnit tests of CheapSoundFile on MP3 files that AppHost writes into a temporary folder,
 * which the rule deletes after each test. They check that writeCropFile keeps only whole audio
 * frames up to a byte limit and leaves out ID3 tags. They also check that it writes nothing after
 * setRunningCrop(false), that create returns null for an empty WAV file, and that create throws
 * FileNotFoundException for a missing path.
 */
package com.lge.media.lgbluetoothremote2015.device.soundcapsule;

import com.lge.media.lgbluetoothremote2015.AppHost;
import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class CheapSoundFileTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void mp3IsCroppedToWholeFramesWithinTheCapsuleLimit() throws Exception {
        File in = AppHost.writeMp3(mFolder.newFile("song.mp3"), 100, "Rock", null, 0);
        File out = new File(mFolder.getRoot(), "soundcapsule.mp3");
        // Ten frames plus 200 bytes: the spare bytes are not expected to hold an eleventh frame,
        // so the crop comes out exactly ten frames long.
        int maxSize = 10 * AppHost.MP3_FRAME_LENGTH + 200;

        // As MediaActivity.CropSoundFileThread does.
        CheapSoundFile soundFile = CheapSoundFile.create(in.getPath(), null);
        assertEquals(44100, soundFile.getSampleRate());
        // The 100-frame source must exceed the limit for the crop to cut anything.
        assertTrue(soundFile.getFileSizeBytes() > maxSize);
        soundFile.writeCropFile(out, maxSize);
        // Parsing the output again must not throw; its result is not used.
        CheapSoundFile.create(out.getPath(), null);

        assertEquals(10 * AppHost.MP3_FRAME_LENGTH, out.length());
        Mp3File cropped = new Mp3File(out);
        assertEquals(10, cropped.getFrameCount());
        // A length of exactly ten frames, together with the missing ID3v2 tag, shows that the
        // output holds audio frames and nothing else.
        assertFalse(cropped.hasId3v2Tag());
    }

    @Test
    public void cropEndsAtTheAudioAndOnStopAndRefusesOtherFiles() throws Exception {
        // A trailing ID3v1 tag is not audio.
        File tagged = AppHost.writeMp3(mFolder.newFile("tagged.mp3"), 5, "Jazz", null, 0);
        Mp3File mp3 = new Mp3File(tagged);
        mp3.setId3v1Tag(new ID3v1Tag());
        File withTail = new File(mFolder.getRoot(), "tail.mp3");
        mp3.save(withTail.getPath());
        File out = mFolder.newFile("out.mp3");
        // The 1 MiB limit (1 << 20) is far above five frames, so only the end of the audio decides
        // where the crop stops.
        CheapSoundFile.create(withTail.getPath(), null).writeCropFile(out, 1 << 20);
        assertEquals(5 * AppHost.MP3_FRAME_LENGTH, out.length());

        // Stopped (stopCrop): nothing is written.
        CheapSoundFile stopped = CheapSoundFile.create(tagged.getPath(), null);
        stopped.setRunningCrop(false);
        stopped.writeCropFile(out, 1 << 20);
        // Until here out held five frames, so a length of 0 shows the stopped crop emptied the
        // file and wrote nothing into it.
        assertEquals(0, out.length());

        File wav = mFolder.newFile("voice.wav");
        new FileOutputStream(wav).close();
        // An empty file with a .wav name gives null rather than an exception.
        assertNull(CheapSoundFile.create(wav.getPath(), null));
        try {
            CheapSoundFile.create(new File(mFolder.getRoot(), "gone.mp3").getPath(), null);
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
