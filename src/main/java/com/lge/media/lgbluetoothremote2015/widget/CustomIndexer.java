/*
 * A SectionIndexer base whose 46 sections are "#", the letters A to Z, and then 19 Hangul initial
 * consonants. Its static helpers classify the first character of a name, so subclasses can map
 * list positions to those sections.
 */
package com.lge.media.lgbluetoothremote2015.widget;

import android.widget.SectionIndexer;

import java.util.HashSet;
import java.util.Set;

public abstract class CustomIndexer implements SectionIndexer {
	public final static char HANGUL_SYLLABLES_UNIT = 0x24C;	// 21 * 28
	public final static char HANGUL_UNICODE_START = 0xac00;

	/**
	 * Ordered by initial-consonant index, so getIndex can use that index directly into this table.
	 */
	public final static char[] HANGUL_CONSONANT_INDEX = {		
		0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 
		0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 
		0x314c, 0x314d, 0x314e
	};

	public final static CharSequence NUMBER_ALPHABET = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ"; 
	/**
	 * Sections 0 to 26 come from NUMBER_ALPHABET and sections 27 to 45 from the consonant table.
	 */
	public final static CharSequence NUMBER_ALPHABET_HANGUL = NUMBER_ALPHABET + new String(HANGUL_CONSONANT_INDEX);

	public final static Set<Character.UnicodeBlock> HANGUL_UNICODE_BLOCKS = new HashSet<Character.UnicodeBlock>() {{
		add(Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO);
		add(Character.UnicodeBlock.HANGUL_JAMO);
		add(Character.UnicodeBlock.HANGUL_SYLLABLES);
	}};

	@Override
	public Object[] getSections() {
		String[] sections = new String[NUMBER_ALPHABET_HANGUL.length()];
		for (int i = 0; i < NUMBER_ALPHABET_HANGUL.length(); i++)
			sections[i] = String.valueOf(NUMBER_ALPHABET_HANGUL.charAt(i));
		return sections;
	}

	/**
	 * The loop starts at 1, so only A to Z match; any other character, lowercase letters included,
	 * maps to section 0, while 'C', for example, gives 3.
	 */
	public static int getPositionInAlphabet(char c) {
		for(int i = 1; i< NUMBER_ALPHABET.length(); i++) {
			if(NUMBER_ALPHABET.charAt(i) == c)
				return i;
		}
		
		return 0;
	}

	public static boolean startsWithNumber(String string) {
		// An empty string gives false, while a null string throws when isEmpty is called on it.
		return !string.isEmpty() && Character.isDigit(string.charAt(0));
	}


	public static boolean startsWithHangul(String string) {
		return !string.isEmpty() && HANGUL_UNICODE_BLOCKS.contains(Character.UnicodeBlock.of(string.charAt(0)));
	}

	/**
	 * For a precomposed syllable, the offset from the first syllable divided by 588 gives the
	 * initial-consonant index; for example, 0xAC00 + 600 gives 600 / 588 = 1, so the result is
	 * HANGUL_CONSONANT_INDEX[1]. Any other character comes back unchanged.
	 */
	public static char getIndex(char c) {
		if (Character.UnicodeBlock.of(c).equals(Character.UnicodeBlock.HANGUL_SYLLABLES))
			return HANGUL_CONSONANT_INDEX[(c - HANGUL_UNICODE_START) / (HANGUL_SYLLABLES_UNIT)];

		return c;
	}
}
