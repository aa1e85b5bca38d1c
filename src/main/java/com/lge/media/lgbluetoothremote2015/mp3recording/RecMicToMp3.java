/*
 * Each start launches one background thread that waits for any earlier recording thread to finish,
 * then runs record. record opens the microphone and the output file, sets up a LAME encoder for
 * constant-rate mono, and loops reading half-second blocks, encoding them and appending the bytes
 * until stop clears mIsRecording or a step fails. Afterwards it flushes the encoder, releases the
 * recorder and encoder, and closes the file. The thread posts exactly one result code to the
 * handler, plus MSG_REC_STARTED once the microphone is running. mThread marks the newest
 * recording, so an older thread neither keeps recording nor clears the flag of a newer one.
 */
package com.lge.media.lgbluetoothremote2015.mp3recording;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Process;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (16-bit mono PCM) into an MP3 file, encoding as it goes. Progress goes
 * to the handler: 0 started, 1 stopped, 3 file not created, 4 recorder not started, 5 recorder
 * read failed, 6 encoding failed, 7 file write failed, 8 file close failed, 9 storage full.
 */
public class RecMicToMp3 {

    public static final int MSG_REC_STARTED = 0;
    public static final int MSG_REC_STOPPED = 1;
    public static final int MSG_ERROR_CREATE_FILE = 3;
    public static final int MSG_ERROR_REC_START = 4;
    public static final int MSG_ERROR_AUDIO_RECORD = 5;
    public static final int MSG_ERROR_AUDIO_ENCODE = 6;
    public static final int MSG_ERROR_WRITE_FILE = 7;
    public static final int MSG_ERROR_CLOSE_FILE = 8;
    public static final int MSG_ERROR_STORAGE_FULL = 9;

    /**
     * Constant bit rate in kbit/s, used because VBR is turned off below.
     */
    private static final int MP3_BIT_RATE = 128;

    private final String mFilePath;
    private final int mSampleRate;
    private volatile boolean mIsRecording = false;
    /**
     * May stay null, in which case no progress or result messages are posted.
     */
    private Handler mHandler;
    private volatile Thread mThread;

    public RecMicToMp3(String filePath, int sampleRate) {
        mFilePath = filePath;
        mSampleRate = sampleRate;
    }

    public void setHandle(Handler handler) {
        mHandler = handler;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void start() {
        synchronized (this) {
            if (mIsRecording) {
                return;
            }
            // Set here so that a stop() right after start() ends the recording thread.
            mIsRecording = true;
            // Kept so the new thread can join it, so two recordings never hold the microphone and
            // a file at the same time.
            final Thread previous = mThread;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                    if (previous != null) {
                        try {
                            previous.join();
                        } catch (InterruptedException e) {
                            // Restores the interrupt status; the new recording still goes ahead.
                            Thread.currentThread().interrupt();
                        }
                    }
                    int result = record();
                    synchronized (RecMicToMp3.this) {
                        // Only the newest thread clears the flag, so an older thread finishing
                        // after a later start leaves the new recording running.
                        if (mThread == this) {
                            mIsRecording = false;
                        }
                    }
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(result);
                    }
                }
            };
            mThread = thread;
            thread.start();
        }
    }

    public void stop() {
        mIsRecording = false;
    }

    // Records until stop() or an error; returns the message to post at the end.
    private int record() {
        int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code when the rate or format is not supported
        // on the device.
        if (minBufferSize <= 0) {
            return MSG_ERROR_REC_START;
        }
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
        // Half a second of mono samples, e.g. 22,050 shorts at 44,100 Hz.
        short[] buffer = new short[mSampleRate / 2];
        int[] samples = new int[buffer.length];
        // LAME's worst case: 1.25 times the samples plus 7200 bytes.
        byte[] mp3Buffer = new byte[(int) (7200 + buffer.length * 1.25)];

        FileOutputStream output;
        try {
            output = new FileOutputStream(new File(mFilePath));
        } catch (IOException e) {
            // The recorder is released here because the finally block below has not been entered
            // yet.
            audioRecord.release();
            return MSG_ERROR_CREATE_FILE;
        }

        Lame lame = createLame();
        LameGlobalFlags flags = lame.lame_init();
        flags.num_channels = 1;
        flags.in_samplerate = mSampleRate;
        flags.out_samplerate = mSampleRate;
        flags.mode = MPEGMode.MONO;
        flags.VBR = VbrMode.vbr_off;
        flags.brate = MP3_BIT_RATE;
        flags.quality = 5;
        // No ID3 tag is written, so the file holds only MPEG frames.
        flags.write_id3tag_automatic = false;

        // MSG_REC_STOPPED also means "no error so far": the loop and the final flush run only
        // while result still holds it.
        int result = MSG_REC_STOPPED;
        try {
            if (lame.lame_init_params(flags) < 0) {
                result = MSG_ERROR_AUDIO_ENCODE;
            } else {
                audioRecord.startRecording();
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    result = MSG_ERROR_REC_START;
                }
            }
            if (result == MSG_REC_STOPPED && mHandler != null) {
                mHandler.sendEmptyMessage(MSG_REC_STARTED);
            }
            // A start() after stop() takes over mThread, so this stopped run ends though the flag is set again.
            while (result == MSG_REC_STOPPED && mIsRecording && mThread == Thread.currentThread()) {
                int readSize = audioRecord.read(buffer, 0, buffer.length);
                if (readSize < 0) {
                    result = MSG_ERROR_AUDIO_RECORD;
                } else if (readSize > 0) {
                    // LAME takes full-scale 32-bit samples; the mono channel is given as both.
                    for (int i = 0; i < readSize; i++) {
                        // Shifting into the top half scales the 16-bit range up to full 32-bit
                        // scale, e.g. 1000 becomes 65,536,000 and -1 becomes -65,536.
                        samples[i] = buffer[i] << 16;
                    }
                    // write returns MSG_REC_STOPPED on success, so the loop keeps going; any error
                    // code ends it.
                    result = write(output, lame.lame_encode_buffer_int(flags, samples, samples, readSize,
                            mp3Buffer, 0, mp3Buffer.length), mp3Buffer);
                }
            }
            if (result == MSG_REC_STOPPED) {
                // The encoder's remaining frames are flushed only on a clean stop, not after an
                // error.
                result = write(output, lame.lame_encode_flush(flags, mp3Buffer, 0, mp3Buffer.length), mp3Buffer);
            }
        } catch (IllegalStateException e) {
            // startRecording throws IllegalStateException when the AudioRecord failed to
            // initialize.
            result = MSG_ERROR_REC_START;
        } finally {
            // stop is called only while recording, because startRecording may have failed or never
            // run.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
            lame.lame_close(flags);
        }

        try {
            // Closed outside the finally block. A close failure is reported only when nothing
            // failed before it, so the first error is the one posted.
            output.close();
        } catch (IOException e) {
            if (result == MSG_REC_STOPPED) {
                result = MSG_ERROR_CLOSE_FILE;
            }
        }
        return result;
    }

    /**
     * Returns a message code: MSG_REC_STOPPED on success, otherwise the error to post.
     */
    private int write(FileOutputStream output, int size, byte[] mp3Buffer) {
        if (size < 0) {
            return MSG_ERROR_AUDIO_ENCODE;
        }
        // Requires room for this chunk plus a full buffer before every write. With a 34,762-byte
        // buffer and 4000 encoded bytes, 38,762 bytes must be free. getAbsoluteFile ensures a
        // relative path still has a parent directory.
        if (new File(mFilePath).getAbsoluteFile().getParentFile().getUsableSpace() < size + mp3Buffer.length) {
            return MSG_ERROR_STORAGE_FULL;
        }
        try {
            output.write(mp3Buffer, 0, size);
        } catch (IOException e) {
            return MSG_ERROR_WRITE_FILE;
        }
        return MSG_REC_STOPPED;
    }

    // Wires the encoder's modules together, as the LAME library expects before lame_init.
    private static Lame createLame() {
        Lame lame = new Lame();
        GainAnalysis gainAnalysis = new GainAnalysis();
        BitStream bitStream = new BitStream();
        Presets presets = new Presets();
        QuantizePVT quantizePVT = new QuantizePVT();
        Quantize quantize = new Quantize();
        VBRTag vbrTag = new VBRTag();
        Version version = new Version();
        ID3Tag id3Tag = new ID3Tag();
        Reservoir reservoir = new Reservoir();
        Takehiro takehiro = new Takehiro();
        MPGLib mpgLib = new MPGLib();

        lame.setModules(gainAnalysis, bitStream, presets, quantizePVT, quantize, vbrTag, version, id3Tag, mpgLib);
        bitStream.setModules(gainAnalysis, mpgLib, version, vbrTag);
        id3Tag.setModules(bitStream, version);
        presets.setModules(lame);
        quantize.setModules(bitStream, reservoir, quantizePVT, takehiro);
        quantizePVT.setModules(takehiro, reservoir, lame.enc.psy);
        reservoir.setModules(bitStream);
        takehiro.setModules(quantizePVT);
        vbrTag.setModules(lame, bitStream, version);
        return lame;
    }
}
