package com.example.wk.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils_2 {

	/** Opens a GET of url and returns the body stream. */
	public static InputStream getStreamFromURL(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		return conn.getInputStream();
	}
}
