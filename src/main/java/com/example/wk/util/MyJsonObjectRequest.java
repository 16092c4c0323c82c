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
 * The app's backend request: the JSON that the caller's URL carries as "?params=" is sent, percent-encoded
 * in UTF-8, as the form field "params" of the body, so the user's token stays out of the URL; jsonRequest
 * (mostly null) is the body of a URL without it, and the reply's body is read as a UTF-8 JSON object.
 */
public class MyJsonObjectRequest extends JsonRequest<JSONObject> {

	/** The JSON after the caller's "?params=", or null where the URL carries none. */
	private final String params;

	public MyJsonObjectRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url.split("\\?params=", 2)[0], jsonRequest == null ? null : jsonRequest.toString(), listener,
				errorListener);
		params = url.contains("?params=") ? url.split("\\?params=", 2)[1] : null;
	}

	/** The URL with its params, as before they moved to the body, so that two requests share no cached reply. */
	@Override
	public String getCacheKey() {
		return params == null ? super.getCacheKey() : getUrl() + "?params=" + params;
	}

	@Override
	public String getBodyContentType() {
		return params == null ? super.getBodyContentType() : "application/x-www-form-urlencoded; charset=UTF-8";
	}

	@Override
	public byte[] getBody() {
		try {
			return params == null ? super.getBody() : ("params=" + URLEncoder.encode(params, "UTF-8")).getBytes("UTF-8");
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
