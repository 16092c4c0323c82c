package standin.backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.wk.util.CompressImageUtil;
import com.example.wk.util.HttpUtils_2;
import com.example.wk.util.MD5Util;
import com.example.wk.util.MyJsonObjectRequest;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in answering the app's request code: MyJsonObjectRequest, and HttpUtil's client and entities
 * (form, multipart, https), rebuilt here until HttpUtil and AppApplication join the build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	static JSONObject call(String biz, Object... kv) throws Exception {
		JSONObject data = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) data.put((String) kv[i], kv[i + 1]);
		return new JSONObject().put("biz", biz).put("data", data);
	}

	static JSONObject await(Object[] out) throws Exception {
		for (int i = 0; i < 400 && out[0] == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return new JSONObject(String.valueOf(out[0]));
	}

	/** What HttpUtil.httpExecute / httpExecuteWithBitmap send: the form field "params", or multipart with "image" parts, on HttpUtil's client set-up. */
	static JSONObject post(String url, JSONObject param, Bitmap... images) throws Exception {
		HttpParams hp = new BasicHttpParams();
		HttpProtocolParams.setVersion(hp, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(hp, "ISO-8859-1");
		HttpProtocolParams.setUseExpectContinue(hp, true);
		SchemeRegistry sr = new SchemeRegistry();
		sr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		sr.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		HttpPost post = new HttpPost(url);
		post.addHeader("mk_platform", "Android");
		List<NameValuePair> np = new ArrayList<NameValuePair>();
		np.add(new BasicNameValuePair("params", param.toString()));
		MultipartEntity mp = new MultipartEntity();
		mp.addPart("params", new StringBody(param.toString(), Charset.forName("UTF-8")));
		for (Bitmap b : images) mp.addPart("image", new ByteArrayBody(CompressImageUtil.compressImg(b).toByteArray(), System.currentTimeMillis() + ".jpg"));
		post.setEntity(images.length == 0 ? new UrlEncodedFormEntity(np, "UTF-8") : mp);
		HttpResponse r = new DefaultHttpClient(new ThreadSafeClientConnManager(hp, sr), hp).execute(post);
		assertEquals(200, r.getStatusLine().getStatusCode());
		return new JSONObject(EntityUtils.toString(r.getEntity(), "utf-8"));
	}

	/** MyJsonObjectRequest as the screens call it: POST url?params=<json> with no body. */
	static JSONObject volley(String url, JSONObject param) throws Exception {
		final Object[] out = new Object[1];
		RequestQueue q = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
		q.add(new MyJsonObjectRequest(Request.Method.POST, url + "?params=" + param.toString(), null,
				response -> out[0] = response, error -> out[0] = "{\"code\":\"" + error + "\"}"));
		return await(out);
	}

	@Test
	public void loginAnswersEachRoleAndRefusesAWrongPassword() throws Exception {
		String[] users = {"head", "teacher", "parent"};
		for (int i = 0; i < users.length; i++) {
			JSONObject r = post("http://api.school.example/api", call("com.api.v2.user.login", "uid", users[i], "password", MD5Util.toMD5("123456")));
			assertEquals("0", r.getString("code"));
			assertEquals(i + 1, Integer.parseInt(r.getJSONObject("data").optString("usr_role")));
			assertEquals("阳光幼儿园", r.getJSONObject("data").getString("sch_name"));
		}
		JSONObject r = post("http://api.school.example/api", call("com.api.v2.user.login", "uid", "teacher", "password", MD5Util.toMD5("654321")));
		assertEquals("用户名或密码错误", r.getString("message"));
		assertNotEquals("0", r.getString("code"));
	}

	@Test
	public void headProfileIsReadOverHttps() throws Exception {
		JSONObject r = volley("https://admin.app.example/api", call("com.api.v1.user.self.find", "usr_id", "2", "uac_id", "102", "uac_accname", "teacher"));
		assertEquals("快乐每一天", r.getJSONObject("data").getString("usr_sign"));
	}

	@Test
	public void albumCreatedIsFoundRenamedAndRemoved() throws Exception {
		String sam = post("http://api.kindergarten.example/api", call("com.api.v1.school.album.create", "sam_school_id", "1", "sam_name", "春游 & 野餐",
				"sam_creator", "1")).getJSONObject("data").getString("sam_id");
		JSONObject find = call("com.api.v1.school.album.find", "sch_id", "1");
		assertEquals("春游 & 野餐", album(volley("http://api.kindergarten.example/api", find), sam).getString("sam_name"));
		post("http://api.school.example/api", call("com.api.v1.school.album.modify", "sam_id", sam, "sam_name", "秋游", "usr_id", "1"));
		assertEquals("秋游", album(volley("http://api.kindergarten.example/api", find), sam).getString("sam_name"));
		assertEquals("0", volley("http://api.kindergarten.example/api", call("com.api.v1.school.album.remove", "usr_id", "1", "sam_id", sam)).getString("code"));
		assertEquals(null, album(volley("http://api.kindergarten.example/api", find), sam));
	}

	static JSONObject album(JSONObject reply, String id) throws Exception {
		JSONArray items = reply.getJSONObject("data").getJSONArray("items");
		for (int i = 0; i < items.length(); i++) if (items.getJSONObject(i).getString("sam_id").equals(id)) return items.getJSONObject(i);
		return null;
	}

	@Test
	public void newsArePagedNewestFirstWithTheirTotal() throws Exception {
		for (String title : new String[] {"一", "二", "三"})
			post("http://school-news.example/api", call("com.api.v1.pc.school.news.create", "usr_id", "1", "snw_title", title, "snw_content", "内容", "sch_id", "2", "id", "[2]"));
		JSONObject data = volley("http://school-news.example/api", call("com.api.v1.school.news.find", "sch_id", "2", "page", 2, "limit", 2)).getJSONObject("data");
		assertEquals(3, data.getInt("total"));
		assertEquals(1, data.getJSONArray("items").length());
		assertEquals("一", data.getJSONArray("items").getJSONObject(0).getString("snw_title"));
	}

	@Test
	public void classNoticeReachesTheChosenParentsOnly() throws Exception {
		post("http://api.example/api", call("com.api.v2.class.notice.create", "usr_id", "2", "cnr_receiver", new JSONArray().put("4"), "cne_content", "明天春游", "is_msg", "1"));
		JSONObject notice = call("com.api.v2.class.notice.find", "cls_id", "1", "page", "1", "limit", "10", "usr_role", "3");
		assertEquals("明天春游", volley("http://api.example/api", notice.put("data", notice.getJSONObject("data").put("usr_id", "4")))
				.getJSONObject("data").getJSONArray("items").getJSONObject(0).getString("cne_content"));
		assertEquals(0, volley("http://api.example/api", notice.put("data", notice.getJSONObject("data").put("usr_id", "5")))
				.getJSONObject("data").getJSONArray("items").length());
	}

	@Test
	public void uploadedPhotoIsServedWithItsThumbnailName() throws Exception {
		String sam = post("http://api.kindergarten.example/api", call("com.api.v1.school.album.create", "sam_school_id", "1", "sam_name", "运动会", "sam_creator", "1"))
				.getJSONObject("data").getString("sam_id");
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		assertEquals("0", post("https://photos.example/api", call("com.api.v1.school.photo.create", "spo_album_id", sam, "spo_school_id", "1", "usr_id", "1"), b).getString("code"));
		String url = volley("http://api.school.example/api", call("com.api.v1.school.photo.find", "sam_id", sam, "page", 1, "limit", 10))
				.getJSONObject("data").getJSONArray("items").getJSONObject(0).getString("spo_photo");
		byte[] photo = HttpUtils_2.getStreamFromURL(url).readAllBytes();
		assertTrue(photo.length > 0);
		assertArrayEquals(photo, HttpUtils_2.getStreamFromURL(url.replaceAll("0\\.jpg$", "1.jpg")).readAllBytes());
	}
}
