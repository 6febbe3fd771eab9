/*
 * Orders strings so that runs of digits compare by numeric size and other runs compare by
 * character, e.g., "file2" before "file10". compareNatural walks both strings chunk by chunk using
 * nextChunk. compare casts both arguments to String, so any other type throws ClassCastException.
 */
package org.fenmevex.moml.core.framework;

import java.util.Comparator;

public final class NaturalOrderComparator implements Comparator<Object> {
	private static boolean isDigit(char c) {
		return (c >= '0' && c <= '9') ? true : false;
	}

	/**
	 * Returns the longest run from pos that is all digits or all non-digits, decided by the first
	 * character; e.g., "ab12c" gives "ab" from 0 and "12" from 2. pos must be below strlen.
	 */
	private static String nextChunk(String s, int strlen, int pos) {
		int scanpos = pos;
		StringBuilder chunkBuilder = new StringBuilder();

		char c = s.charAt(scanpos);
		chunkBuilder.append(c);
		scanpos++;

		if (isDigit(c) == true) {
			while (scanpos < strlen) {
				c = s.charAt(scanpos);
				if (isDigit(c) == false)
					break;
				chunkBuilder.append(c);
				scanpos++;
			}
		} else { // not digit
			while (scanpos < strlen) {
				c = s.charAt(scanpos);
				if (isDigit(c) == true)
					break;
				chunkBuilder.append(c);
				scanpos++;
			}
		}
		return chunkBuilder.toString();
	}

	private static int compareNatural(String s1, String s2) {
		int len1 = s1.length();
		int len2 = s2.length();
		int strpos1 = 0;
		int strpos2 = 0;

		while (strpos1 < len1 && strpos2 < len2) {
			int cmp = 0;
			String s1chunk = nextChunk(s1, len1, strpos1);
			strpos1 += s1chunk.length();

			String s2chunk = nextChunk(s2, len2, strpos2);
			strpos2 += s2chunk.length();

			// Digit runs compare by length first, then digit by digit, so "9" sorts before "10".
			// Leading zeros count toward length, so "010" sorts after "10".
			if ((isDigit(s1chunk.charAt(0)) == true) && (isDigit(s2chunk.charAt(0)) == true)) {
				int s1chunk_len = s1chunk.length();
				cmp = s1chunk_len - s2chunk.length();
				if (cmp == 0) { // same length;
					for (int i = 0; i < s1chunk_len; i++) {
						cmp = s1chunk.charAt(i) - s2chunk.charAt(i);
						if (cmp != 0)
							break;
					}
				}
			} else {
				// A digit run against a non-digit run also lands here, so the first differing
				// character decides, e.g., "1" before "a".
				cmp = s1chunk.compareTo(s2chunk);
			}
			if (cmp != 0)
				return cmp;
		}

		// Reached when one string runs out with all chunks equal so far, so the shorter string
		// sorts first, e.g., "a1" before "a1b".
		return (len1 - len2);
	}

	public final int compare(Object o1, Object o2) {
		return compareNatural((String) (o1), (String) (o2));
	}
}
