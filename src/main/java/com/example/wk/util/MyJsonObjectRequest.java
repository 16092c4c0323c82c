package com.example.wk.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The app's backend request: the caller's URL carries the JSON as "?params=" (sent percent-encoded
 * in UTF-8), jsonRequest (mostly null) is the body, and the reply's body is read as a UTF-8 JSON
 * object.
 */
public class MyJsonObjectRequest extends JsonRequest<JSONObject> {

	public MyJsonObjectRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, encodeParams(url), jsonRequest == null ? null : jsonRequest.toString(), listener,
				errorListener);
	}

	private static String encodeParams(String url) {
		int i = url.indexOf("?params=") + 8;
		try {
			return i < 8 ? url : url.substring(0, i) + URLEncoder.encode(url.substring(i), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			return Response.success(new JSONObject(new String(response.data, "UTF-8")),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}
}
