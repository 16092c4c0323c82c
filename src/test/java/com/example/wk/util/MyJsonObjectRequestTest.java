package com.example.wk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyJsonObjectRequestTest {

	@Test
	public void paramsRideInTheUrlAndTheReplyIsReadAsUtf8() throws Exception {
		final String[] received = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				received[0] = ex.getRequestMethod() + " " + ex.getRequestURI().getQuery();
				byte[] body = "{\"code\":\"0\",\"message\":\"发送成功\"}".getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "application/json");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		JSONObject param = new JSONObject().put("biz", "com.api.v2.class.notice.create")
				.put("data", new JSONObject().put("cne_content", "明天 春游&野餐+1"));
		final JSONObject[] reply = new JSONObject[1];
		RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
		queue.add(new MyJsonObjectRequest(Method.POST, "http://127.0.0.1:" + server.getAddress().getPort()
				+ "/api?params=" + param.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						reply[0] = response;
					}
				}, null));
		for (int i = 0; i < 100 && reply[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop(0);
		assertEquals("POST params=" + param.toString(), received[0]);
		assertEquals("发送成功", reply[0].optString("message"));
	}
}
