/*
 * Wraps HttpUtil's upload calls with a progress dialog and one shared callback. send builds the
 * params field, shows the wait text, and picks the upload path by whether a recording is given. A
 * photo post goes straight to httpExecuteWithBitmap. A voice post converts the recording on a new
 * thread and then posts the mp3. Either way the callback hides the progress dialog and ends in
 * onOk or a toast.
 */
package com.example.wk.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.example.wkevolve.act.R;
import com.pocketdigi.utils.FLameUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends {"biz", "data"} as the form field params of a multipart post, with photos (parts "image")
 * or a voice take (the raw recording made mp3, part "voice"). A reply whose code is "0" goes to
 * onOk; any other shows the server's message.
 */
public class ParamsPost {

	public interface OnOk {
		void onOk(JSONObject response);
	}

	public static void send(final Context context, final String url, String biz, JSONObject data, Bitmap[] images,
			final String rawVoice, String wait, final OnOk ok) {
		JSONObject param = new JSONObject();
		try {
			param.put("biz", biz);
			param.put("data", data);
		} catch (JSONException e) {
			// A failure here is only printed; the post still goes out with whatever param holds.
			e.printStackTrace();
		}
		final List<NameValuePair> np = new ArrayList<NameValuePair>();
		np.add(new BasicNameValuePair("params", param.toString()));
		HttpUtil.showProgress(context, null, wait);
		final HttpResultCallback<String> cb = new HttpResultCallback<String>() {
			public String onResult(String result) {
				// Passes the body through unchanged; parsing happens in onHandlerPost.
				return result;
			}

			public void onHandlerPost(String result) {
				HttpUtil.disProgress();
				LogUtil.e("response", result);
				try {
					JSONObject response = new JSONObject(result);
					// optString turns a numeric code into text, so both 0 and "0" count as
					// success.
					if ("0".equals(response.optString("code"))) {
						ok.onOk(response);
					} else {
						HttpUtil.showToast(context, response.optString("message"));
					}
				} catch (JSONException e) {
					// A reply that is not a JSON object gets the generic error toast.
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}

			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
			}
		};
		if (rawVoice == null) {
			HttpUtil.httpExecuteWithBitmap(url, np, images, HttpUtil.POST, cb);
		} else {
			new Thread() {
				public void run() {
					// Every ".raw" in the path becomes ".mp3", e.g. "RAW/a.raw" gives "RAW/a.mp3".
					String mp3 = rawVoice.replace(".raw", ".mp3");
					new FLameUtils(1, 16000, 96).raw2mp3(rawVoice, mp3);
					HttpUtil.httpExecuteWithVoice(url, np, mp3, HttpUtil.POST, cb);
				}
			}.start();
		}
	}
}
