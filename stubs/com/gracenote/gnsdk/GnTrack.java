package com.gracenote.gnsdk;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2FrameSet;
import com.mpatric.mp3agic.ID3v2TextFrameData;
import com.mpatric.mp3agic.Mp3File;

import org.gagravarr.flac.FlacFile;
import org.gagravarr.vorbis.VorbisFile;
import org.gagravarr.vorbis.VorbisStyleComments;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Gracenote SDK (an online music-recognition service that no registry serves):
 * a recognised track. With no service to ask, identify answers from the file's own tags: the
 * genre, and the mood and tempo (beats per minute) where the file carries them. MP3 (ID3), FLAC
 * and Ogg Vorbis files are read; any other file, or one with none of the three, is not recognised.
 */
public class GnTrack {
    private final String mGenre;
    private final String mMood;
    private final int mTempo;

    public GnTrack(String genre, String mood, int tempo) {
        mGenre = genre == null ? "" : genre.trim();
        mMood = mood == null ? "" : mood.trim();
        mTempo = tempo;
    }

    public static GnTrack identify(String path) {
        GnTrack track = null;
        String lowerPath = path == null ? "" : path.toLowerCase(Locale.US);
        try {
            if (lowerPath.endsWith(".mp3")) {
                track = fromMp3(new Mp3File(path));
            } else if (lowerPath.endsWith(".flac")) {
                FlacFile flacFile = FlacFile.open(new File(path));
                track = fromComments(flacFile.getTags());
                flacFile.close();
            } else if (lowerPath.endsWith(".ogg")) {
                VorbisFile vorbisFile = new VorbisFile(new File(path));
                track = fromComments(vorbisFile.getComment());
                vorbisFile.close();
            }
        } catch (Exception e) {
            return null;
        }
        if (track == null || (track.mGenre.isEmpty() && track.mMood.isEmpty() && track.mTempo <= 0)) {
            return null;
        }
        return track;
    }

    private static GnTrack fromMp3(Mp3File mp3File) throws Exception {
        if (mp3File.hasId3v2Tag()) {
            ID3v2 tag = mp3File.getId3v2Tag();
            String mood = null;
            ID3v2FrameSet moodFrames = tag.getFrameSets().get("TMOO");
            if (moodFrames != null && !moodFrames.getFrames().isEmpty()) {
                mood = new ID3v2TextFrameData(tag.hasUnsynchronisation(),
                        moodFrames.getFrames().get(0).getData()).getText().toString();
            }
            return new GnTrack(tag.getGenreDescription(), mood, tag.getBPM());
        }
        return mp3File.hasId3v1Tag() ? new GnTrack(mp3File.getId3v1Tag().getGenreDescription(), null, 0) : null;
    }

    private static GnTrack fromComments(VorbisStyleComments comments) {
        int tempo = 0;
        try {
            tempo = (int) Math.round(Double.parseDouble(first(comments.getComments("BPM"))));
        } catch (NumberFormatException e) {
            tempo = 0;
        }
        return new GnTrack(comments.getGenre(), first(comments.getComments("MOOD")), tempo);
    }

    private static String first(List<String> values) {
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    public String genre() {
        return mGenre;
    }

    public String mood() {
        return mMood;
    }

    public int tempo() {
        return mTempo;
    }
}
