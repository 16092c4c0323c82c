package com.example.wk.util;

public class StringUtil {

	/** Empty also when blank, or when it is the "null" that optString gives for a JSON null. */
	public static boolean isStringEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	/** Like substring, but a shorter string is cut only as far as it reaches. */
	public static String subString(String str, int start, int end) {
		return str.substring(start, Math.min(end, str.length()));
	}
}
