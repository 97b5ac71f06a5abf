/*
 * Returns one uppercase letter for the first non-blank character. Latin letters are used directly,
 * other characters go through their GB2312 code, and "#" is returned when neither applies.
 */
package com.valtario.common.util;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * 取字符的拼音首字母（大写）：英文字母原样转大写，GB2312 一级汉字按区位码查表，其它为 "#"
 */
public class FirstLetterUtil {
	/** 各首字母在 GB2312 一级汉字中的起始区位码 */
	private static final int[] SECTION_START = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
	private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O',
			'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

	public static String getFirstLetter(String str) {
		if (str == null || str.trim().length() == 0)
			return "#";
		char c = str.trim().charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
			return String.valueOf(c).toUpperCase(Locale.ENGLISH);
		byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
		// A character encoded as one byte, such as a digit, has no code to look up.
		if (bytes.length < 2)
			return "#";
		// Each byte minus 160 gives the zone and position; for example, bytes 0xB0 0xA1 give 16 *
		// 100 + 1 = 1601, which falls in the first range and returns A.
		int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		for (int i = 0; i < LETTERS.length; i++) {
			if (code >= SECTION_START[i] && code < SECTION_START[i + 1])
				return String.valueOf(LETTERS[i]);
		}
		return "#";
	}
}
