package com.example.wk.util;

import java.security.MessageDigest;

public class MD5Util {

	/** Lowercase hex MD5 of the UTF-8 bytes (the password form the server stores). */
	public static String toMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
