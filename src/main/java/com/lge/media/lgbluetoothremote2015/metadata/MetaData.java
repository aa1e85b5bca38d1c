/*
 * Maps MIME type strings to shared audio metadata parsers and holds the stream properties they
 * fill in. The first getInstance call builds the map, registering one instance of each subclass
 * under every MIME type that instance reports, and a type not yet mapped gets a GenericMetaData
 * built from that string. Callers then run retrieveMetaData on the returned object and read the
 * getters or toString. Each object is shared by every lookup of its types, so its fields keep the
 * values of the last file parsed.
 */
package com.lge.media.lgbluetoothremote2015.metadata;

import java.io.FileNotFoundException;
import java.util.HashMap;

public abstract class MetaData {
	/**
	 * Built lazily by getInstance. When two parsers report the same MIME type, HashMap.put lets
	 * the one registered later replace the earlier one.
	 */
	private static HashMap<String, MetaData> mMimeMetaDataMap;

	protected int mBitRateInKbps;
	protected int mSampleSize;
	protected long mSampleRateInHz;
	protected int mChannels;
	protected String mLyrics;
	protected String mFormat;
	protected Compression mCompression;

	public enum Compression {
		UNCOMPRESSED("Uncompressed"), LOSSY("Lossy"), LOSSLESS("Lossless");

		private final String name;

		private Compression(String s) {
			name = s;
		}

		public boolean equalsName(String otherName) {
			// (otherName == null) check is not needed because name.equals(null)
			// returns false
			return otherName == null ? false : name.equals(otherName);
		}

		public String toString() {
			return this.name;
		}
	}

	protected MetaData() {
		mBitRateInKbps = 0;
		mSampleSize = 0;
		mSampleRateInHz = 0;
		mChannels = 0;
		mFormat = "";
		mLyrics = "";
		mCompression = Compression.UNCOMPRESSED;
	}

	public static MetaData getInstance(String metaType) {
		if (mMimeMetaDataMap == null) {
			mMimeMetaDataMap = new HashMap<String, MetaData>();
			putMimeType(new AACMetaData());
			putMimeType(new ALACMetaData());
			putMimeType(new APEMetaData());
			putMimeType(new FLACMetaData());
			putMimeType(new GenericMetaData());
			putMimeType(new MPEGAudioMetaData());
			putMimeType(new OggAudioMetaData());
		}
		if (!mMimeMetaDataMap.containsKey(metaType)) {
			putMimeType(new GenericMetaData(metaType));
		}
		return mMimeMetaDataMap.get(metaType);
	}

	private static void putMimeType(MetaData meta) {
		final String[] supportedMimeTypes = meta.getMimeTypes();
		for (String mimeType : supportedMimeTypes) {
			mMimeMetaDataMap.put(mimeType, meta);
		}
	}

	public int getBitRate() {
		return mBitRateInKbps;
	}

	public int getSampleSize() {
		return mSampleSize;
	}

	public long getSampleRate() {
		return mSampleRateInHz;
	}

	public int getChannels() {
		return mChannels;
	}

	public String getLyrics() {
		return (mLyrics == null ? "" : mLyrics);
	}

	protected abstract String[] getMimeTypes();

	public abstract boolean retrieveMetaData(String path)
			throws FileNotFoundException;

	public String toString() {
		StringBuilder result = new StringBuilder();
		if (!mFormat.isEmpty()) {
			result.append(String.format("%s\n", mFormat));
		}
		// A rate with a remainder below 1000 Hz keeps one decimal: 44100 gives "44.1 kHz", while
		// 48000 gives "48 kHz".
		if (mSampleRateInHz % 1000 > 0) {
			result.append(String.format("%.1f kHz\n", mSampleRateInHz * 0.001f));
		} else {
			result.append(String.format("%.0f kHz\n", mSampleRateInHz * 0.001f));
		}
		result.append(String.format("%d bits", mSampleSize));

		return result.toString();
	}

	public String getFormat() {
		return mFormat;
	}

	public Compression getCompression() {
		return mCompression;
	}
}
