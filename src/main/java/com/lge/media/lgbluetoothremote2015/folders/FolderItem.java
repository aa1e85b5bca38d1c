/*
 * Holds one folder row: a sample file path, the folder name cut from it, an album id, a cover art
 * path, and a file count that starts at 1 and is raised by addCount.
 */
package com.lge.media.lgbluetoothremote2015.folders;

public class FolderItem {
    private String mFilePath;
    private String mDirName;
    private long mAlbumId;
    private int mCount;
    private String mCoverArtPath;

    public static final String FILEPATH_KEY = "FILEPATH";
    public static final String DIRNAME_KEY = "DIRNAME";

    public FolderItem(String filePath, long albumId, String coverArtPath) {
        mFilePath = filePath;
        // The path must contain "/", or lastIndexOf gives -1 and substring throws. Two cuts keep
        // the last folder name: "/sdcard/Music/Rock/a.mp3" becomes "/sdcard/Music/Rock", then
        // "Rock".
        mDirName = mFilePath.substring(0, mFilePath.lastIndexOf("/"));
        mDirName = mDirName.substring(mDirName.lastIndexOf("/") + 1);
        mAlbumId = albumId;
        mCount = 1;
        mCoverArtPath = coverArtPath;

    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getDirName() {
        return mDirName;
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public int getCount() {
        return mCount;
    }

    public void addCount() {
        mCount++;
    }

    public String getCoverArtPath() {
        return mCoverArtPath;
    }

    public void setCoverArtPath(String coverArtPath) {
        mCoverArtPath = coverArtPath;
    }
}
