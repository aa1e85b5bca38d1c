/*
 * Runs RecMicToMp3 directly, with ShadowAudioRecord feeding a 440 Hz tone and a main-looper
 * Handler collecting the what codes it posts. The recorder reads on a thread of its own, so the
 * tests sleep in real time while samples are fed and idle the main looper to receive messages. The
 * tests cover a normal start and stop, a microphone read failure, a file that cannot be created,
 * and a stop followed at once by a start on the same recorder.
 */
package com.lge.media.lgbluetoothremote2015.mp3recording;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mpatric.mp3agic.Mp3File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecMicToMp3Test {
    /**
     * Holds the what codes in arrival order; it fills only when the main looper is idled.
     */
    private final List<Integer> mMessages = new ArrayList<Integer>();
    // Mp3RecordingFragment's mRecUiHandler takes the same messages.
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mMessages.add(msg.what);
        }
    };
    /**
     * Counts the samples fed so far and is shared by the source and the test loops; once it
     * reaches REC_SAMPLATE, the source stops giving tone.
     */
    private int mSamplesRead;

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * Polls up to 1000 rounds of 10 ms looper time and 10 ms sleep, then requires exactly count
     * messages, so an extra message fails the check too.
     */
    private void waitForMessages(int count) throws Exception {
        for (int i = 0; i < 1000 && mMessages.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(count, mMessages.size());
    }

    /** The microphone: a 440 Hz tone, then the given read result once the tone has lasted a second. */
    private void micGives(final int afterASecond) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // After one second of tone, every read returns the chosen result: 0 gives no data,
                // and the failure test's negative value leads to MSG_ERROR_AUDIO_RECORD.
                if (mSamplesRead >= Mp3RecordingFragment.REC_SAMPLATE) {
                    return afterASecond;
                }
                for (int i = 0; i < sizeInShorts; i++, mSamplesRead++) {
                    audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * mSamplesRead / 44100.0));
                }
                return sizeInShorts;
            }
        });
    }

    @Test
    public void recordingWritesAnMp3AndPostsStartAndStop() throws Exception {
        // Reads give nothing once the tone is over, so the file should hold about one second.
        micGives(0);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Rec 1.mp3");
        RecMicToMp3 recorder = new RecMicToMp3(file.getPath(), Mp3RecordingFragment.REC_SAMPLATE);
        recorder.setHandle(mHandler);
        recorder.start();
        waitForMessages(1);
        assertEquals(RecMicToMp3.MSG_REC_STARTED, (int) mMessages.get(0));
        // Waits in real time, because the recorder's thread does the reading, until the full
        // second has been fed.
        for (int i = 0; i < 500 && mSamplesRead < Mp3RecordingFragment.REC_SAMPLATE; i++) {
            Thread.sleep(10);
        }
        recorder.stop();
        waitForMessages(2);
        assertEquals(RecMicToMp3.MSG_REC_STOPPED, (int) mMessages.get(1));

        Mp3File mp3 = new Mp3File(file);
        // The file must be 44100 Hz, 128 kbps and mono, and one second of tone gives a length of
        // 1000 to 1200 ms.
        assertEquals(44100, mp3.getSampleRate());
        assertEquals(128, mp3.getBitrate());
        assertEquals("Mono", mp3.getChannelMode());
        assertTrue(mp3.getLengthInMilliseconds() >= 1000 && mp3.getLengthInMilliseconds() < 1200);
    }

    @Test
    public void failuresArePostedInsteadOfStop() throws Exception {
        // The microphone fails mid-way: started, then the read error.
        micGives(-3);
        RecMicToMp3 recorder = new RecMicToMp3(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "Rec 2.mp3").getPath(), Mp3RecordingFragment.REC_SAMPLATE);
        recorder.setHandle(mHandler);
        recorder.start();
        // Two messages are expected: MSG_REC_STARTED first, then the error once the read after the
        // second of tone returns -3.
        waitForMessages(2);
        assertEquals(RecMicToMp3.MSG_ERROR_AUDIO_RECORD, (int) mMessages.get(1));

        // A file that cannot be made: no start, only the error.
        mMessages.clear();
        // The missing directory does not exist under the files directory, and exactly one message,
        // the file error, is expected.
        recorder = new RecMicToMp3(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "missing/Rec 3.mp3").getPath(), Mp3RecordingFragment.REC_SAMPLATE);
        recorder.setHandle(mHandler);
        recorder.start();
        waitForMessages(1);
        assertEquals(RecMicToMp3.MSG_ERROR_CREATE_FILE, (int) mMessages.get(0));
    }

    @Test
    public void startRightAfterStopKeepsTheSecondRecording() throws Exception {
        micGives(0);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Rec 4.mp3");
        RecMicToMp3 recorder = new RecMicToMp3(file.getPath(), Mp3RecordingFragment.REC_SAMPLATE);
        recorder.setHandle(mHandler);
        recorder.start();
        waitForMessages(1);
        for (int i = 0; i < 500 && mSamplesRead < Mp3RecordingFragment.REC_SAMPLATE; i++) {
            Thread.sleep(10);
        }
        // Stop and start again at once: the first recording ends, then the second one starts.
        recorder.stop();
        // start is called before the stopped recording's message has been received, and the
        // assertions below require STOPPED to come before the new STARTED.
        recorder.start();
        waitForMessages(3);
        assertEquals(RecMicToMp3.MSG_REC_STOPPED, (int) mMessages.get(1));
        assertEquals(RecMicToMp3.MSG_REC_STARTED, (int) mMessages.get(2));
        // Resetting the count gives the second recording a fresh second of tone.
        mSamplesRead = 0; // another second of the tone
        for (int i = 0; i < 500 && mSamplesRead < Mp3RecordingFragment.REC_SAMPLATE; i++) {
            Thread.sleep(10);
        }
        recorder.stop();
        waitForMessages(4);
        assertEquals(RecMicToMp3.MSG_REC_STOPPED, (int) mMessages.get(3));

        // The file holds the second recording: the second of tone.
        long length = new Mp3File(file).getLengthInMilliseconds();
        // The length is one second, not two, so the second recording replaced the first in the
        // same file rather than adding to it.
        assertTrue("length " + length, length >= 1000 && length < 1200);
    }
}
