/*
 * Section indexer for a sorted cursor column whose sections are '#', A to Z, and then the Hangul
 * consonant table entries. Positions are mapped directly by the first character of the upper-cased
 * value. Digits go to section 0, letters to their alphabet slot, and Hangul characters to 27 plus
 * the matching table index. Anything else falls back to the base class's collator-driven lookup.
 */
package com.lge.media.lgbluetoothremote2015.widget;

import android.database.Cursor;
import android.widget.AlphabetIndexer;

import java.lang.Character.UnicodeBlock;
import java.text.Collator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AlphabetHangulIndexer extends AlphabetIndexer {

	private final Collator mEnUsCollator = Collator.getInstance(new Locale("en", "US"));

	private static final char HANGUL_UNICODE_START = 0xac00;
	private static final char HANGUL_SYLLABLES_UNIT = 0x24c;
	private static final char[] HANGUL_CONSONANT_INDEX = new char[] { 0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139,
			0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e };

	private static final CharSequence NUMBER_ALPHABET = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Section numbers are positions in this sequence: '#' is 0, 'A' is 1 through 'Z' at 26, and
	 * the Hangul entries start at 27.
	 */
	private static final CharSequence NUMBER_ALPHABET_HANGUL = NUMBER_ALPHABET + new String(HANGUL_CONSONANT_INDEX);
	private static final Set<UnicodeBlock> HANGUL_UNICODE_BLOCKS = new HashSet<UnicodeBlock>() {
		{
			add(UnicodeBlock.HANGUL_COMPATIBILITY_JAMO);
			add(UnicodeBlock.HANGUL_JAMO);
			add(UnicodeBlock.HANGUL_SYLLABLES);
		}
	};

	public AlphabetHangulIndexer(Cursor cursor, int sortedColumnIndex) {
		super(cursor, sortedColumnIndex, NUMBER_ALPHABET_HANGUL);
	}

	@Override
	public int getSectionForPosition(int position) {
		int sectionId = 0;
		// The cursor position is saved and restored so the caller's cursor is left where it was.
		int savedCursorPos = mDataCursor.getPosition();
		mDataCursor.moveToPosition(position);
		String curName = mDataCursor.getString(mColumnIndex).toUpperCase();
		mDataCursor.moveToPosition(savedCursorPos);

		if (startsWithNumber(curName)) {
			sectionId = 0;
		} else if (startsWithHangul(curName)) {
			int hangulIndexLength = HANGUL_CONSONANT_INDEX.length;
			int sectionLength = NUMBER_ALPHABET.length();
			for (int i = 0; i < hangulIndexLength; i++)
			{
				char index = getIndex(curName.charAt(0));
				if(index == HANGUL_CONSONANT_INDEX[i])
				{
					// For example, a syllable whose initial is entry 2 of HANGUL_CONSONANT_INDEX
					// lands in section 27 + 2 = 29. A Hangul character whose getIndex result is
					// not in the table keeps section 0.
					sectionId = sectionLength + i;
					break;
				}
			}
		} else if (startsWithAlphabet(curName)) {
			int alphabetLength = NUMBER_ALPHABET.length();
			for (int i = 1; i < alphabetLength; i++) {
				// 'C' matches at i = 3, so its section is 3; index 0, the '#', is skipped.
				if(NUMBER_ALPHABET.charAt(i) == curName.charAt(0)) {
					sectionId = i;
					break;
				}
			}
		} else {
			sectionId = super.getSectionForPosition(position);
		}

		return sectionId;
	}

	@Override
	protected int compare(String word, String letter) {
		String firstLetter = word.length() == 0 ? " " : word.substring(0, 1);
		// Only the first letter is compared, using an en_US collator; an empty word compares as a
		// single space.
		return mEnUsCollator.compare(firstLetter, letter);
	}

	private static boolean startsWithNumber(String str) {
		return !str.isEmpty() && Character.isDigit(str.charAt(0));
	}

	private static boolean startsWithHangul(String str) {
		return !str.isEmpty() && HANGUL_UNICODE_BLOCKS.contains(Character.UnicodeBlock.of(str.charAt(0)));
	}

	private static boolean startsWithAlphabet(String str) {
		boolean startsWithAlphabet = false;

		if (!str.isEmpty()) {
			int alphabetLength = NUMBER_ALPHABET.length();
			for (int i = 1; i < alphabetLength; i++) {
				if(NUMBER_ALPHABET.charAt(i) == str.charAt(0)) {
					startsWithAlphabet = true;
					break;
				}
			}
		}

		return startsWithAlphabet;
	}

	// Maps a Hangul syllable to its initial consonant; other characters are returned unchanged.
	private static char getIndex(char ch) {
		// The offset from HANGUL_UNICODE_START divided by HANGUL_SYLLABLES_UNIT picks the table
		// entry. A character at least three units past the start, but short of four, gives entry
		// 3.
		return Character.UnicodeBlock.of(ch).equals(Character.UnicodeBlock.HANGUL_SYLLABLES) ? 
				HANGUL_CONSONANT_INDEX[(ch - HANGUL_UNICODE_START) / HANGUL_SYLLABLES_UNIT] : ch;
	}

}
