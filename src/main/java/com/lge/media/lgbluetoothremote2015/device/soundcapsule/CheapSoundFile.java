/*
 * Parses an MP3 or MP4/M4A file just far enough to learn its sample rate and, for MP3, where the
 * audio frames begin, then writes a cropped copy that stays within a byte limit. create picks the
 * format by file extension. For MP4 it reads the audio track's sample entry and closes the tracks
 * again, so writeCropFile opens the source afresh on each call. The MP3 path copies whole frames
 * from mAudioStart until the next frame would pass the limit. The MP4 path rebuilds a movie from
 * the first N audio samples and shrinks N by a tenth until the output fits. Clearing mRunningCrop
 * from another thread ends either loop.
 */
package com.lge.media.lgbluetoothremote2015.device.soundcapsule;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.MpegFrame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * A parsed MP3 or MP4/M4A audio file that can be cropped, from its start, to a size the sound
 * capsule takes. MP3 files are cut on whole frames, MP4 files on whole samples of the audio track.
 */
public class CheapSoundFile {

    /**
     * Called only by create, with 1.0 once a file of a known type has been parsed; the returned
     * boolean is not read.
     */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    private final File mFile;
    private final int mSampleRate;
    // MP3: where the first audio frame starts.
    private int mAudioStart;
    /**
     * Chooses the crop path in writeCropFile; it is set only when create built the object from an
     * .m4a or .mp4 file.
     */
    private boolean mIsMp4 = false;
    /**
     * Volatile because another thread clears it. No crop sets it back, so after a cancel every
     * later writeCropFile stops at once until setRunningCrop(true) is called.
     */
    private volatile boolean mRunningCrop = true;

    private CheapSoundFile(File file, int sampleRate) {
        mFile = file;
        mSampleRate = sampleRate;
    }

    /**
     * Returns null for a file of another type.
     */
    public static CheapSoundFile create(String path, ProgressListener progressListener) throws Exception {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        // A fixed locale keeps the extension test independent of the device's language rules, so
        // ".MP3" and ".mp3" both match.
        String lowerPath = path.toLowerCase(Locale.US);
        CheapSoundFile soundFile = null;
        if (lowerPath.endsWith(".mp3")) {
            Mp3File mp3File = new Mp3File(file);
            soundFile = new CheapSoundFile(file, mp3File.getSampleRate());
            soundFile.mAudioStart = mp3File.getStartOffset();
        } else if (lowerPath.endsWith(".m4a") || lowerPath.endsWith(".mp4")) {
            Movie movie = MovieCreator.build(path);
            // The tracks are closed even when findAudioTrack throws or the sample entry cannot be
            // read, and the exception still reaches the caller.
            try {
                // The cast cannot fail, because findAudioTrack only returns a track whose sample
                // entry is an AudioSampleEntry.
                AudioSampleEntry audioEntry = (AudioSampleEntry) findAudioTrack(movie).getSampleDescriptionBox()
                        .getSampleEntry();
                soundFile = new CheapSoundFile(file, (int) audioEntry.getSampleRate());
                soundFile.mIsMp4 = true;
            } finally {
                closeTracks(movie);
            }
        }
        // An unknown extension leaves soundFile null, so no progress is reported and null is
        // returned.
        if (soundFile != null && progressListener != null) {
            progressListener.reportProgress(1.0);
        }
        return soundFile;
    }

    private static Track findAudioTrack(Movie movie) throws IOException {
        for (Track track : movie.getTracks()) {
            // "soun" is the MP4 handler type of sound tracks; the first sound track with an audio
            // sample entry wins.
            if ("soun".equals(track.getHandler())
                    && track.getSampleDescriptionBox().getSampleEntry() instanceof AudioSampleEntry) {
                return track;
            }
        }
        throw new IOException("no audio track");
    }

    private static void closeTracks(Movie movie) throws IOException {
        for (Track track : movie.getTracks()) {
            track.close();
        }
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getFileSizeBytes() {
        return (int) mFile.length();
    }

    // Clearing it makes a running writeCropFile stop early.
    public void setRunningCrop(boolean runningCrop) {
        mRunningCrop = runningCrop;
    }

    /**
     * Writes the start of the audio, at most maxSize bytes, to outFile.
     */
    public void writeCropFile(File outFile, int maxSize) throws IOException {
        if (mIsMp4) {
            writeCropMp4File(outFile, maxSize);
            return;
        }
        // The input is opened first, so if the output cannot be created the input is closed before
        // the exception is rethrown.
        RandomAccessFile in = new RandomAccessFile(mFile, "r");
        FileOutputStream out;
        try {
            out = new FileOutputStream(outFile);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            long position = mAudioStart;
            long written = 0;
            byte[] header = new byte[4];
            // At least four bytes must remain to hold a frame header; a shorter tail ends the copy
            // without an error.
            while (mRunningCrop && position + header.length <= in.length()) {
                in.seek(position);
                in.readFully(header);
                int frameLength;
                try {
                    // The frame length comes from the four header bytes alone and includes the
                    // header itself.
                    frameLength = new MpegFrame(header).getLengthInBytes();
                } catch (InvalidDataException e) {
                    // The audio ends here, e.g. at a trailing tag.
                    break;
                }
                // With maxSize 1,000,000 and 418-byte frames, 2392 frames write 999,856 bytes; a
                // 2393rd would reach 1,000,274, so the loop stops there. A frame cut off by the
                // end of the file is dropped as well.
                if (frameLength <= 0 || written + frameLength > maxSize || position + frameLength > in.length()) {
                    break;
                }
                byte[] frame = new byte[frameLength];
                // readFully left the file pointer past the header, so the read goes back to the
                // frame start and the header is copied with the frame.
                in.seek(position);
                in.readFully(frame);
                out.write(frame);
                written += frameLength;
                position += frameLength;
            }
        } finally {
            out.close();
            in.close();
        }
    }

    private void writeCropMp4File(File outFile, int maxSize) throws IOException {
        Movie sourceMovie = MovieCreator.build(mFile.getPath());
        try {
            Track audioTrack = findAudioTrack(sourceMovie);
            long sampleBytes = 0;
            for (Sample sample : audioTrack.getSamples()) {
                sampleBytes += sample.getSize();
            }
            // The samples that fit once the original's non-sample overhead is set aside.
            long budget = maxSize - (mFile.length() - sampleBytes);
            int sampleCount = 0;
            // Samples are counted from the start while the budget stays at zero or above; the
            // sample that drives it negative, and all after it, are left out.
            for (Sample sample : audioTrack.getSamples()) {
                budget -= sample.getSize();
                if (budget < 0) {
                    break;
                }
                sampleCount++;
            }
            // The rebuilt file's overhead can differ from the source's, so its real size is
            // checked after each write rather than trusted from the estimate.
            while (mRunningCrop && sampleCount > 0) {
                Movie movie = new Movie();
                movie.addTrack(new CroppedTrack(audioTrack, 0, sampleCount));
                Container container = new DefaultMp4Builder().build(movie);
                FileOutputStream out = new FileOutputStream(outFile);
                try {
                    container.writeContainer(out.getChannel());
                } finally {
                    out.close();
                }
                if (outFile.length() <= maxSize) {
                    return;
                }
                // Integer division shrinks the count, e.g. 1000 to 900 to 810, and 1 becomes 0,
                // which ends the loop.
                sampleCount = sampleCount * 9 / 10;
            }
            // Reached when the crop was cancelled, when no sample fit the budget, or when
            // shrinking reached zero samples; outFile may hold the last, oversized attempt.
            throw new IOException("crop of " + mFile + " stopped or too small");
        } finally {
            // The source tracks are closed only after the last container has been written, since
            // the cropped tracks take their samples from the source track.
            closeTracks(sourceMovie);
        }
    }
}
