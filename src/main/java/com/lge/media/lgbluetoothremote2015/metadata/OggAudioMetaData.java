/*
 * Reads an Ogg file, identifies the codec from its first packet and copies that codec's header
 * values into the shared MetaData fields. retrieveMetaData opens the file, wraps it in an OggFile
 * and calls identify. It then rewinds the file channel and hands the same OggFile to oggParser,
 * which chooses Vorbis, Speex, Opus, FLAC or PCM handling by the identified MIME type. An
 * unreadable first packet, an unhandled codec or an I/O error makes retrieveMetaData return false.
 */
package com.lge.media.lgbluetoothremote2015.metadata;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.gagravarr.flac.FlacInfo;
import org.gagravarr.flac.FlacOggFile;
import org.gagravarr.ogg.OggFile;
import org.gagravarr.ogg.OggPacket;
import org.gagravarr.ogg.OggStreamIdentifier;
import org.gagravarr.opus.OpusFile;
import org.gagravarr.opus.OpusInfo;
import org.gagravarr.speex.SpeexFile;
import org.gagravarr.speex.SpeexInfo;
import org.gagravarr.vorbis.VorbisFile;
import org.gagravarr.vorbis.VorbisInfo;

public class OggAudioMetaData extends MetaData {
	private final static String[] MIME_TYPES = new String[] {
			"application/ogg", "audio/ogg", "audio/vorbis", "audio/opus",
			"audio/speex", "audio/x-oggpcm", "audio/x-oggflac" };

	/**
	 * The format label is a default, which oggParser replaces with the codec name once a file is
	 * parsed.
	 */
	public OggAudioMetaData() {
		super();
		mFormat = "Ogg Vorbis";
		mCompression = Compression.LOSSY;
	}

	@Override
	public boolean retrieveMetaData(String path) throws FileNotFoundException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			FileChannel fc = fis.getChannel();
			OggFile oggFile = new OggFile(fis);
			fc.position(0);
			String type = identify(oggFile);
			if (type != null) {
				// identify has consumed the first packet, and the channel shares its position with
				// the stream, so the position is reset to the start before the codec parser reads
				// the headers.
				fc.position(0);
				boolean parsed = oggParser(oggFile, type);

				oggFile.close();
				if (!parsed) {
					return false;
				}
			} else {
				oggFile.close();
				// A file whose first packet cannot be read is reported as not parsed.
				return false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			// On a read error the stream is closed here before failure is reported.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignored) {
				}
			}
			return false;
		}
		return true;
	}

	protected String identify(OggFile oggFile) throws IOException {
		OggPacket packet = oggFile.getPacketReader().getNextPacket();
		String type = null;
		if (packet == null) {
			System.out.println("not OGG format file.");
			return null;
		} else {
			// oggParser compares this mimetype against the OggStreamIdentifier constants to choose
			// a branch.
			type = OggStreamIdentifier.identifyType(packet).mimetype;
		}
		return type;
	}

	@Override
	protected String[] getMimeTypes() {
		return MIME_TYPES;
	}

	/**
	 * Unlike the base class, the last line shows the bitrate rather than the sample size. For
	 * example, a 44100 Hz Vorbis file at 128 kbps gives "Vorbis", "44.1 kHz" and "128 kbps" on
	 * separate lines.
	 */
	public String toString() {
		StringBuilder result = new StringBuilder();
		if (!mFormat.isEmpty()) {
			result.append(String.format("%s\n", mFormat));
		}
		if (mSampleRateInHz % 1000 > 0) {
			result.append(String.format("%.1f kHz\n", mSampleRateInHz * 0.001f));
		} else {
			result.append(String.format("%.0f kHz\n", mSampleRateInHz * 0.001f));
		}
		result.append(String.format("%d kbps", mBitRateInKbps));

		return result.toString();
	}

	/**
	 * Only the fields a branch sets are updated. The rest keep their constructor values or the
	 * values from an earlier file, because getInstance reuses one object per MIME type. Opus, for
	 * example, leaves the bitrate untouched. retrieveMetaData reports failure when this returns false.
	 */
	protected boolean oggParser(OggFile oggFile, String type)
			throws IOException {
		if (type.equals(OggStreamIdentifier.OGG_VORBIS.mimetype)) {
			mFormat = "Vorbis";
			VorbisFile vf = new VorbisFile(oggFile);
			VorbisInfo vi = vf.getInfo();
			mSampleRateInHz = vi.getRate();
			// Nominal bitrate in bits per second is truncated to whole kbps: 128000 gives 128, and
			// 127999 gives 127.
			mBitRateInKbps = vi.getBitrateNominal() / 1000;
			mChannels = vi.getChannels();
		} else if (type.equals(OggStreamIdentifier.SPEEX_AUDIO.mimetype)) {
			mFormat = "Speex";
			SpeexFile sf = new SpeexFile(oggFile);
			SpeexInfo vi = sf.getInfo();
			mSampleRateInHz = vi.getRate();
			mBitRateInKbps = vi.getBitrate() / 1000;
			mChannels = vi.getNumChannels();
		} else if (type.equals(OggStreamIdentifier.OPUS_AUDIO.mimetype)) {
			mFormat = "Opus";
			OpusFile sf = new OpusFile(oggFile);
			OpusInfo vi = sf.getInfo();
			mSampleRateInHz = vi.getRate();
			mChannels = vi.getNumChannels();
		} else if (type.equals(OggStreamIdentifier.OGG_FLAC.mimetype)) {
			mFormat = "Flac";
			FlacOggFile flac = new FlacOggFile(oggFile);
			FlacInfo vi = flac.getInfo();
			mSampleRateInHz = vi.getSampleRate();
			// FLAC is the only branch that sets the sample size.
			mSampleSize = vi.getBitsPerSample();
			mChannels = vi.getNumChannels();
		} else if (type.equals(OggStreamIdentifier.OGG_PCM.mimetype)) {
			mFormat = "PCM";
			System.out.println("ogg_pcm");
		} else {
			// Any other identified type leaves every field unchanged and counts as a failure.
			return false;
		}
		return true;
	}
}
