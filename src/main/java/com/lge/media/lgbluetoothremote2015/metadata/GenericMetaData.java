/*
 * Stands in for an audio MIME type with no parser, carrying only a MIME type string and never
 * reporting metadata.
 */
package com.lge.media.lgbluetoothremote2015.metadata;

import java.io.FileNotFoundException;

public class GenericMetaData extends MetaData {
    private static final String GENERIC_MIME_TYPE = "audio/generic";

    private String mMimeType;

    public GenericMetaData() {
        // Without an argument, the type reported is "audio/generic".
        mMimeType = GENERIC_MIME_TYPE;
    }

    @Override
    public boolean retrieveMetaData(String fullPath) throws FileNotFoundException {
        // Always false, so no fields are filled from the file.
        return false;
    }

    public GenericMetaData(String mimeType) {
        mMimeType = mimeType;
    }

    @Override
    protected String[] getMimeTypes() {
        // Builds a one-element array on every call holding the MIME type given at construction.
        return new String[]{mMimeType};
    }
}
