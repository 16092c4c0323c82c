/*
 * Delegates to MD5Util.toMD5, returning the same lowercase hex digest.
 */
package com.example.wk.util;

public class Md5Encode {

	public static String MD5Encode(String str) {
		return MD5Util.toMD5(str);
	}
}
