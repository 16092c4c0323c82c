package standin.backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.example.wk.AppRun;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.HttpUtils_2;
import com.example.wk.util.MD5Util;
import com.example.wk.util.MyJsonObjectRequest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The backend stand-in answering the app's own request code: HttpUtil (form and multipart) and MyJsonObjectRequest, http and https. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
	static final String API = "http://api.school.example/api";

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	static JSONObject call(String biz, Object... kv) throws Exception {
		JSONObject data = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) data.put((String) kv[i], kv[i + 1]);
		return new JSONObject().put("biz", biz).put("data", data);
	}

	/** HttpUtil.httpExecute as the screens call it: the JSON in the form field "params". */
	static JSONObject post(String url, JSONObject param) throws Exception {
		return reply(cb -> HttpUtil.httpExecute(url, params(param), HttpUtil.POST, cb));
	}

	/** HttpUtil.httpExecuteWithBitmap: "params" beside the photos, multipart. */
	static JSONObject upload(String url, JSONObject param, Bitmap... images) throws Exception {
		return reply(cb -> HttpUtil.httpExecuteWithBitmap(url, params(param), images, HttpUtil.POST, cb));
	}

	static List<NameValuePair> params(JSONObject param) {
		List<NameValuePair> np = new ArrayList<NameValuePair>();
		np.add(new BasicNameValuePair("params", param.toString()));
		return np;
	}

	static JSONObject reply(Consumer<HttpResultCallback<String>> send) throws Exception {
		String[] out = new String[1];
		send.accept(new HttpResultCallback<String>() {
			public String onResult(String result) {
				return result;
			}

			public void onHandlerPost(String result) {
				out[0] = result;
			}

			public void onError(String error, Exception exception) {
				out[0] = "{\"code\":\"" + error + "\"}";
			}
		});
		AppRun.waitFor(() -> out[0] != null);
		return new JSONObject(out[0]);
	}

	/** MyJsonObjectRequest as the screens call it: POST url?params=<json> with no body. */
	static JSONObject volley(String url, JSONObject param) throws Exception {
		JSONObject[] out = new JSONObject[1];
		Volley.newRequestQueue(RuntimeEnvironment.getApplication()).add(new MyJsonObjectRequest(Request.Method.POST, url + "?params=" + param.toString(), null,
				response -> out[0] = response, error -> out[0] = new JSONObject()));
		AppRun.waitFor(() -> out[0] != null);
		return out[0];
	}

	static JSONObject item(JSONObject reply, String key, String id) throws Exception {
		JSONArray items = reply.getJSONObject("data").getJSONArray("items");
		for (int i = 0; i < items.length(); i++) if (items.getJSONObject(i).getString(key).equals(id)) return items.getJSONObject(i);
		return null;
	}

	@Test
	public void loginAnswersEachRoleAndRefusesAWrongPassword() throws Exception {
		String[] users = {"head", "teacher", "parent"};
		for (int i = 0; i < users.length; i++)
			assertEquals(i + 1, post(API, call("com.api.v2.user.login", "uid", users[i], "password", MD5Util.toMD5("123456"))).getJSONObject("data").getInt("usr_role"));
		JSONObject r = post(API, call("com.api.v2.user.login", "uid", "teacher", "password", MD5Util.toMD5("654321")));
		assertNotEquals("0", r.getString("code"));
		assertEquals("用户名或密码错误", r.getString("message"));
	}

	@Test
	public void profileIsReadOverHttps() throws Exception {
		JSONObject r = volley("https://admin.app.example/api", call("com.api.v1.user.self.find", "usr_id", "2", "uac_id", "102", "uac_accname", "teacher"));
		assertEquals("快乐每一天", r.getJSONObject("data").getString("usr_sign"));
	}

	/** ClassPhotoView creates and finds, EditAblumActivity renames (the name unencoded in ?params=) and removes. */
	@Test
	public void classAlbumCreatedIsFoundRenamedAndRemoved() throws Exception {
		String cam = post(API, call("com.api.v1.class.album.create", "cam_creator", "2", "cam_name", "春游")).getJSONObject("data").getString("cam_id");
		JSONObject find = call("com.api.v2.class.album.limit.find", "cls_id", "1", "usr_id", "2", "page", 1, "limit", 50);
		assertEquals("春游", item(volley(API, find), "cam_id", cam).getString("cam_name"));
		volley(API, call("com.api.v2.class.album.modify", "cam_id", cam, "usr_id", "2", "cam_name", "春游 & 野餐+1 100%"));
		assertEquals("春游 & 野餐+1 100%", item(volley(API, find), "cam_id", cam).getString("cam_name"));
		assertEquals("0", volley(API, call("com.api.v2.class.album.remove", "cam_id", cam, "usr_id", "2")).getString("code"));
		assertNull(item(volley(API, find), "cam_id", cam));
	}

	@Test
	public void newsArePagedNewestFirstWithTheirTotal() throws Exception {
		int before = volley("http://school-news.example/api", call("com.api.v1.school.news.find", "sch_id", "2", "page", 1, "limit", 1)).getJSONObject("data").getInt("total");
		for (String title : new String[] {"一", "二", "三"})
			upload("http://school-news.example/api", call("com.api.v1.pc.school.news.create", "usr_id", "1", "snw_title", title, "snw_content", "内容", "sch_id", "2", "id", "[2]"));
		JSONObject data = volley("http://school-news.example/api", call("com.api.v1.school.news.find", "sch_id", "2", "page", 2, "limit", 2)).getJSONObject("data");
		assertEquals(before + 3, data.getInt("total"));
		assertEquals(Math.min(2, before + 1), data.getJSONArray("items").length());
		assertEquals("一", data.getJSONArray("items").getJSONObject(0).getString("snw_title"));
	}

	/** UploadImgManager's photo upload (https) is served back, also under its thumbnail name. */
	@Test
	public void uploadedPhotoIsServedWithItsThumbnailName() throws Exception {
		String sam = post("http://api.kindergarten.example/api", call("com.api.v1.school.album.create", "sam_school_id", "1", "sam_name", "运动会", "sam_creator", "1"))
				.getJSONObject("data").getString("sam_id");
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		assertEquals("0", upload("https://photos.example/api", call("com.api.v1.school.photo.create", "spo_album_id", sam, "spo_school_id", "1", "usr_id", "1"), b).getString("code"));
		String url = volley(API, call("com.api.v1.school.photo.find", "sam_id", sam, "page", 1, "limit", 10))
				.getJSONObject("data").getJSONArray("items").getJSONObject(0).getString("spo_photo");
		byte[] photo = HttpUtils_2.getStreamFromURL(url).readAllBytes();
		assertTrue(photo.length > 0);
		assertArrayEquals(photo, HttpUtils_2.getStreamFromURL(url.replaceAll("0\\.jpg$", "1.jpg")).readAllBytes());
	}
}
