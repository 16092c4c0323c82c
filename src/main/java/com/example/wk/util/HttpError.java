/*
 * Groups fixed Chinese user-facing messages for HTTP request outcomes as constants in a nested
 * interface, where fields are implicitly public static final.
 */
package com.example.wk.util;

public class HttpError {

	/**
	 * 类描述：http请求结果提示常量
	 */
	public interface HTTP_STATUS_RESULT {
		String SUCCECE = "服务器响应成功";
		String CLIENTPROTOCOL_EXCEPTION = "请求不符合HTTP协议！";
		String UNSUPPORTEDENCODING_EXCEPTION = "编码异常！";
		String FAILD = "服务器异常，响应失败!";
		String IO_EXCEPTION = "无法连接到网络，请检查您的网络环境！";
	}
}
