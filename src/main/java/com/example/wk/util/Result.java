/*
 * Takes the text between the braces after "resultStatus="; for example
 * "resultStatus={9000};memo={}" gives "9000". It stays null when absent.
 */
package com.example.wk.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Alipay's pay result "resultStatus={9000};memo={...};result={...}". */
public class Result {
	public String resultStatus;

	public Result(String rawResult) {
		Matcher m = Pattern.compile("resultStatus=\\{(.*?)\\}").matcher(rawResult);
		if (m.find()) {
			resultStatus = m.group(1);
		}
	}
}
