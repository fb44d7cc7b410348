package com.ralrebex.szxb.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Weibo-style length: a non-ASCII character is one unit, two ASCII characters make one unit
	 * (rounded up), so "ab中" gives 2.
	 */
	public static int getStringSize(String s) {
		return (halfUnits(s, s.length()) + 1) / 2;
	}

	/**
	 * Cuts s to at most maxUnits units (as getStringSize counts them) and appends "..." when
	 * anything was cut. A null text gives "".
	 */
	public static String getLimitedString(String s, int maxUnits) {
		if (s == null)
			return "";
		for (int i = 1; i <= s.length(); i++) {
			if (halfUnits(s, i) > maxUnits * 2)
				return s.substring(0, i - 1) + "...";
		}
		return s;
	}

	/** Splits on the literal separator (not a regex). A null or empty text gives null. */
	public static ArrayList<String> seperateText(String text, String separator) {
		if (text == null || text.length() == 0)
			return null;
		return new ArrayList<String>(Arrays.asList(text.split(Pattern.quote(separator))));
	}

	private static int halfUnits(String s, int end) {
		int n = 0;
		for (int i = 0; i < end; i++)
			n += s.charAt(i) < 128 ? 1 : 2;
		return n;
	}
}
