package com.example.wk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.example.wk.application.AppApplication;
import com.example.wkevolve.act.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A backend call as the screens send it (MyJsonObjectRequest, POST ?params={"biz","data"}): data holds
 * usr_id, uac_id, usr_token and the given name/value pairs. A failed code or network error is toasted;
 * a successful reply's data (never null) goes to done.
 */
public class ApiRequest {
	public interface Done {
		void onData(JSONObject data);
	}

	public static void post(final Context ctx, RequestQueue mrq, String biz, final Done done, Object... kv) {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			for (int i = 0; i < kv.length; i += 2) {
				data.put((String) kv[i], kv[i + 1]);
			}
			param.put("biz", biz);
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final ProgressDialog pd = ProgressDialog.show(ctx, "", "正在加载...");
		mrq.add(new MyJsonObjectRequest(Request.Method.POST, AppApplication.ROOT_URL1 + "?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.e("response", response.toString());
						pd.dismiss();
						if (response.optString("code").equals("0")) {
							JSONObject data = response.optJSONObject("data");
							done.onData(data == null ? new JSONObject() : data);
						} else {
							Toast.makeText(ctx, response.optString("message"), Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						toastError(ctx, error);
					}
				}));
	}

	/** Tells the user why a request failed: a timeout, no network, or the server. */
	public static void toastError(Context ctx, VolleyError error) {
		HttpUtil.showToast(ctx, ctx.getString(error instanceof TimeoutError ? R.string.timeouterror
				: error instanceof NetworkError || error instanceof AuthFailureError ? R.string.netwrokerror : R.string.othererror));
	}
}
