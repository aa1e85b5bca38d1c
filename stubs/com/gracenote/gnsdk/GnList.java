package com.gracenote.gnsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the Gracenote SDK (an online music-recognition service that no registry serves):
 * its genre list, kept in a local list database file. With no genre catalogue to read, an id is
 * bound the first time it is asked for to the next of the genres that the phone's own tracks
 * carry (given most tracks first), and the binding is kept in the file. An id left over when every
 * genre is bound has no name.
 */
public class GnList {
    private final File mFile;
    private final Properties mNames = new Properties();

    public GnList(File file) throws IOException {
        mFile = file;
        InputStream in = new FileInputStream(file);
        try {
            mNames.load(in);
        } finally {
            in.close();
        }
    }

    public synchronized String elementName(long id, List<String> localGenres) throws IOException {
        String key = String.valueOf(id);
        String name = mNames.getProperty(key);
        if (name == null) {
            for (String genre : localGenres) {
                if (!mNames.containsValue(genre)) {
                    name = genre;
                    break;
                }
            }
            if (name == null) {
                return "";
            }
            mNames.setProperty(key, name);
            OutputStream out = new FileOutputStream(mFile);
            try {
                mNames.store(out, null);
            } finally {
                out.close();
            }
        }
        return name;
    }
}
