/*
 * Sends one named API call to the backend over HTTP, the way an app would, and returns the
 * response's data object.
 */
package com.example.wk.notice;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

import standin.backend.Backend;

/** Puts records into the backend stand-in through its own calls, as another user's app would. */
public final class Seed {
	private Seed() {
	}

	/**
	 * kv is read as key and value pairs, and an odd length throws ArrayIndexOutOfBoundsException.
	 * The POST body is one form field, params, holding URL-encoded JSON with biz prefixed by
	 * com.api. and the data. The whole response is read through the \A delimiter, and its data
	 * object is returned, or null when it is absent.
	 */
	public static JSONObject call(String biz, Object... kv) throws Exception {
		Backend.start();
		JSONObject d = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			d.put((String) kv[i], kv[i + 1]);
		HttpURLConnection c = (HttpURLConnection) new URL("http://admin.wk.example/api").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("params=" + URLEncoder.encode(new JSONObject().put("biz", "com.api." + biz).put("data", d).toString(), "UTF-8")).getBytes("UTF-8"));
		}
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next()).optJSONObject("data");
		}
	}
}
