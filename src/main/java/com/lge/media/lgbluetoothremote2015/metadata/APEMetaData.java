/*
 * Declares the Monkey's Audio MIME type, whose format name and compression come only from the
 * constructor, because retrieveMetaData reads nothing from the file.
 */
package com.lge.media.lgbluetoothremote2015.metadata;

import java.io.FileNotFoundException;

public class APEMetaData extends MetaData {
    private final static String[] MIME_TYPES = new String[]{"audio/ape",};

    public APEMetaData() {
        mFormat = "Monkey's Audio";
        mCompression = Compression.LOSSLESS;
    }

    /**
     * Not supported yet
     */
    @Override
    public boolean retrieveMetaData(String fullPath) throws FileNotFoundException {
        // Always false, so callers keep only the constructor defaults.
        return false;
    }

    @Override
    protected String[] getMimeTypes() {
        return MIME_TYPES;
    }
}
