/*
 * Maps positions in a folder list to CustomIndexer sections by the first character of each
 * upper-cased directory name.
 */
package com.lge.media.lgbluetoothremote2015.widget;

import com.lge.media.lgbluetoothremote2015.folders.FolderItem;

import java.util.ArrayList;

public class FolderIndexer extends CustomIndexer {

	private ArrayList<FolderItem> mFolderList = null;

	public FolderIndexer(ArrayList<FolderItem> folderList) {
		mFolderList = folderList;
	}

	public void setFolderList(ArrayList<FolderItem> folderList) {
		mFolderList = folderList;
	}

	/**
	 * Returns the first position whose section is at or after the requested one, which assumes the
	 * list is sorted by section; if none is found, it returns position 0.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < mFolderList.size(); i++) {
			if (section <= getSectionForPosition(i))
				return i;
		}

		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		String curName = mFolderList.get(position).getDirName().toUpperCase();

		if (startsWithNumber(curName)) {
			return 0;
		} else if (startsWithHangul(curName)) {
			for (int k = 0; k < HANGUL_CONSONANT_INDEX.length; k++) {
				if (getIndex(curName.charAt(0)) == HANGUL_CONSONANT_INDEX[k])
					return NUMBER_ALPHABET.length() + k;
			}
		} else {
			return getPositionInAlphabet(curName.charAt(0));
		}

		return 0;
	}
}
