/*
 * Checks MD5Util.toMD5 against a fixed 32-character lowercase hex digest for a sample password.
 */
package com.example.wk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5UtilTest {

	@Test
	public void loginPasswordIsLowercaseHexMd5WithLeadingZeros() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.toMD5("123456"));
	}
}
