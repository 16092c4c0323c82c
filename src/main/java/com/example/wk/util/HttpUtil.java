/*
 * Shared helpers for the app's network calls, plus a progress dialog and main-thread toasts for
 * the screens that start them. The asynchronous request methods return at once and do their work
 * on a new thread. There they build a fresh client through getHttpClient, add identity headers
 * read from ConfigApp and the package version, send a form-encoded or multipart body, and close
 * their own client in a finally block. A 200 response body is read to a String and passed to
 * callback.onResult on that worker thread; the returned object then goes to onHandlerPost on the
 * main thread through the shared handler. Non-200 statuses and I/O failures reach onError, also on
 * the main thread. setUpPicture is the one blocking upload, and downLoadVideo saves a remote video
 * into an external-storage cache.
 */
package com.example.wk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.example.wk.application.AppApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/** Http Network Utils
*/
@SuppressWarnings("deprecation")
public class HttpUtil {
	/**
	 * Request methods compare their method argument to these two constants with a case-sensitive
	 * equals, so "POST" or "Get" matches neither branch.
	 */
	public static final String POST = "post";
	public static final String GET = "get";
	/**
	 * One dialog is shared by every screen. It holds the Context of whichever showProgress call
	 * created it until disProgress sets the field back to null.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Holds the client that getHttpClient built most recently. The request methods each keep their
	 * own local client, so in this class only shutDownHttpClient reads this field.
	 */
	static HttpClient client;

  
	/**
	 * Created when the class loads, so AppApplication.getIns() must already return the application
	 * by the first use of HttpUtil. Runnables posted here run on the main thread, which is how
	 * worker threads reach the UI.
	 */
	static Handler handler = new Handler(AppApplication.getIns().getApplicationContext().getMainLooper());
	
	public static void showProgress(Context context, String title, String msg) {
		try {
			// While a dialog exists, the context argument is ignored and that dialog is retitled
			// and shown again. Only after disProgress does a call create a dialog for the new
			// context.
			if (progressDialog==null) {
				progressDialog =new ProgressDialog(context);
			}
			progressDialog.setTitle(title);
			progressDialog.setMessage(msg);
			// A cancel by the user closes the dialog but leaves the field set, so the next
			// showProgress reuses the same object.
			progressDialog.setCancelable(true);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the three-argument form, except that b decides whether the user can cancel the
	 * dialog: false keeps it up until disProgress.
	 */
	public static void showProgress(Context context, String title, String msg,boolean b) {
		try {
			if(progressDialog==null){
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.setTitle(title);
			progressDialog.setMessage(msg);
			progressDialog.setCancelable(b);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing the field after dismiss forces the next showProgress to build a dialog for its own
	 * context. With no dialog, the call does nothing.
	 */
	public static void disProgress() {
		try {
			if (progressDialog!=null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passing null removes every pending Runnable on the shared handler. That includes result and
	 * error callbacks that request threads have queued but the main thread has not yet run, so
	 * those callbacks never fire.
	 */
	public static void removeCallBack(){
		if (handler!=null) {
			handler.removeCallbacksAndMessages(null);
			LogUtil.e("removeHandler", "remove");
		}
	}
	
	/**
	 * Posting through the main-looper handler lets worker threads call this. The context is kept
	 * by the Runnable until the toast is shown.
	 */
	public static void showToast(final Context context,final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	

	/**
	 * Blocks the calling thread until the server answers. The file is sent as the raw request
	 * body, with no form fields. The method returns true only for status 200, and exceptions from
	 * building or executing the request propagate to the caller.
	 */
	public static boolean setUpPicture(String actionUrl, String picpath) throws Exception {
		// Calling getHttpClient also replaces the shared static client, so a later
		// shutDownHttpClient targets this one.
		final HttpClient client = getHttpClient();
		HttpPost httppost = new HttpPost(actionUrl);
		File file = new File(picpath);
		// 对请求的表单域进行填充
		FileEntity reqEntity = new FileEntity(file, "binary/octet-stream");
		httppost.setEntity(reqEntity);
		reqEntity.setContentType("binary/octet-stream");
		// 发送请求
		System.out.println("executing request " + httppost.getRequestLine());
		HttpResponse response = client.execute(httppost);
		HttpEntity resEntity;
		// Consuming the entity happens only on the non-200 path; the client built here is shut
		// down on both paths.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			client.getConnectionManager().shutdown();
			return true;
		} else {
			resEntity = response.getEntity();
			// The non-200 status line is written to standard output, not to LogUtil.
			System.out.println(response.getStatusLine());
			if (resEntity != null) {
				resEntity.consumeContent();
			}
			client.getConnectionManager().shutdown();
			return false;
		}

	}

	/**
	 * Acts on the last client built by getHttpClient and fails with a NullPointerException if none
	 * has been built yet.
	 */
	public static void shutDownHttpClient() {
		client.getConnectionManager().shutdown();
	}

	/**
	 * Builds a brand-new client and connection manager on each call; nothing is pooled across
	 * calls. synchronized only serialises construction and the write to the static field.
	 */
	public static synchronized HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);// 设置http版本为1.1
		// The form and text parts built by this class name UTF-8 explicitly. This default applies
		// only to content that does not name a charset.
		HttpProtocolParams.setContentCharset(httpParams, "ISO-8859-1");// 设置字符编码
		// With expect-continue on, the client sends its headers first and waits for the server's
		// interim 100 reply before sending a large body such as a file upload.
		HttpProtocolParams.setUseExpectContinue(httpParams, true);// 设置是否启用Expect Continue
		SchemeRegistry schReg = new SchemeRegistry();
		// Only the two standard schemes are registered, on their default ports; a URL that gives
		// its own port overrides these.
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The thread-safe manager would let one client serve several threads, but each request
		// method here uses its client for one request and then shuts it down.
		ClientConnectionManager conManager = new ThreadSafeClientConnManager(httpParams, schReg);
		client = new DefaultHttpClient(conManager, httpParams);
		return client;
	}

	/**
	 * HttpClient网络请求的统一处理类
	 * 
	 * @param httpUrl
	 *            请求的地址URL
	 * @param params
	 *            请求的参数
	 * @param method
	 *            请求方式，分Post/Get
	 */
	public static <T> void httpExecute(String httpUrl,List<NameValuePair> params,final String method,final HttpResultCallback<T> callback) {
		final String baseUrl = httpUrl.replaceAll(" ", "%20");
		new Thread(new Runnable() {
			public void run() {
				final HttpClient client = getHttpClient();
				HttpResponse resp = null;
				try {
					if (method.equals(POST)) {
						HttpPost postMethod = new HttpPost(baseUrl);
						// Header values are read from ConfigApp on every call, so a token saved
						// after login applies to the next request. A missing key sends an empty
						// header value.
						postMethod.addHeader("usr_id", ConfigApp.getConfig().getString("Id", ""));
						postMethod.addHeader("usr_token", ConfigApp.getConfig().getString("userToken", ""));
						postMethod.addHeader("mk_platform", "Android");
						postMethod.addHeader("uac_id", ConfigApp.getConfig().getString("newId", ""));
						// The version is looked up for a fixed package name. If that package is
						// not installed, getPackageInfo throws NameNotFoundException, which the
						// last catch below handles.
						postMethod.addHeader("mk_version", AppApplication.getIns().getPackageManager().getPackageInfo("com.example.wkevolve.act", 0).versionName);
						postMethod.addHeader("mk_identifier", "com.example.wkevolve.act");
						String logurl=baseUrl;
						// the values carry the user token and, at login, the password: only the names are logged
						for (NameValuePair param : params) {
							logurl=logurl+"&"+param.getName();
						}
						// params has already been iterated by the loop above, so the POST path
						// needs a non-null list. The GET path below accepts null.
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
						LogUtil.e("logurl", logurl.replaceFirst("&", "?"));
						postMethod.setEntity(entity);
						resp = client.execute(postMethod);
					} else if (method.equals(GET)) {
						HttpGet getMethod;
						// With null params the URL is used as is, with no "?" added.
						if (params != null) {
							// For pairs (page,1) and (size,20), format gives "page=1&size=20" with
							// UTF-8 percent-encoding, and the request goes to baseUrl +
							// "?page=1&size=20".
							String str = URLEncodedUtils.format(params, HTTP.UTF_8);
							getMethod = new HttpGet(baseUrl + "?" + str);
						}else {
							getMethod = new HttpGet(baseUrl);
						}
						resp = client.execute(getMethod);
					}
					LogUtil.i("httpClientExecute", "resCode = " + resp.getStatusLine().getStatusCode());
					// Only exactly 200 counts as success. Any other status, including other 2xx
					// codes, takes the error branch without reading the body.
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// EntityUtils uses the charset the response declares in its Content-Type.
						// "utf-8" is only the fallback when none is given.
						final String result = EntityUtils.toString(resp.getEntity(), "utf-8");
						LogUtil.i("httpClientResult", "result = " + result);
						// onResult runs on this worker thread, so parsing stays off the UI thread.
						// Its return value is captured as final for the Runnable that hands it to
						// onHandlerPost on the main thread.
						final T object=callback.onResult(result);
						// The body is already a String, so the connection shutdown in finally,
						// which may happen before this Runnable runs, cannot affect what the
						// callback receives.
						handler.post(new Runnable() {
							public void run() {
								callback.onHandlerPost(object);
							}
						});
					} else {
						// The status code is not passed on. The callback gets a fixed message and
						// a ConnectException with no detail, so every non-200 status looks the
						// same to it.
						handler.post(new Runnable() {
							public void run() {
								callback.onError("服务器异常，响应失败!", new ConnectException());
							}
						});
					}
				} catch (UnsupportedEncodingException e) {
					// The exception is captured by the Runnable and reported on the main thread
					// with an encoding message. The form entity and text parts can raise it.
					handler.post(new Runnable() {
						public void run() {
							callback.onError("编码异常！", e);
						}
					});
				} catch (ClientProtocolException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("请求不符合HTTP协议！", e);
						}
					});
				} catch (IOException e) {
					// UnsupportedEncodingException and ClientProtocolException are subclasses of
					// IOException, so Java requires them to be caught before this clause. Refused
					// connections, timeouts and failures while reading the body all land here.
					handler.post(new Runnable() {
						public void run() {
							callback.onError("无法连接到网络，请检查您的网络环境！", e);
						}
					});
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				} finally {
					// Runs on every exit from the try, normal or caught, and releases this
					// request's own connection manager. That is why the body must be read to a
					// String before this point.
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	
	
	/**
	 * 
	 * @param httpUrl
	 *            请求的地址
	 * @param params
	 *            请求的参数
	 */
	public static <T> void httpExecute(String httpUrl,final HashMap<String, String> params,final String photoZipPath, final String method,final HttpResultCallback<T> callback) {
		// Multipart POST only: each map entry becomes a UTF-8 text part, and the file at
		// photoZipPath, if it exists, is added as part "img". Any other method string throws a
		// ClientProtocolException, which the catch below reports through onError.
		final String baseUrl = httpUrl.replaceAll(" ", "%20");
		new Thread(new Runnable() {
			public void run() {
				final HttpClient client = getHttpClient();
				HttpResponse resp = null;
				try {
					if (method.equals(POST)) {
						HttpPost postMethod = new HttpPost(baseUrl);
						postMethod.addHeader("usr_id", ConfigApp.getConfig().getString("Id", ""));
						postMethod.addHeader("usr_token", ConfigApp.getConfig().getString("userToken", ""));
						postMethod.addHeader("mk_platform", "Android");
						postMethod.addHeader("uac_id", ConfigApp.getConfig().getString("newId", ""));
						postMethod.addHeader("mk_version", AppApplication.getIns().getPackageManager().getPackageInfo("com.example.wkevolve.act", 0).versionName);
						postMethod.addHeader("mk_identifier", "com.example.wkevolve.act");
						
						MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
						if (params != null) {
							Set<String> k = params.keySet();
							// HashMap iteration order is not insertion order, so the text parts
							// can appear in any order in the body.
							Iterator<String> it = k.iterator();
							while (it.hasNext()) {
								String key = it.next();
								// String.valueOf turns a null map value into the text "null"
								// instead of failing.
								String newStr=String.valueOf(params.get(key));
								ContentBody cb = new StringBody(newStr, Charset.forName("UTF-8"));
								mpEntity.addPart(key, cb);
							}
						}
						if (photoZipPath!=null) {
							File file=new File(photoZipPath);
							 // A missing file is skipped without notice, and the request still
							 // goes out with the text parts alone.
							 if (file.exists()) {
								 ContentBody cbFile = new FileBody(file);
								 mpEntity.addPart("img", cbFile);
							 }
						}
						postMethod.setEntity(mpEntity);
						resp = client.execute(postMethod);
					} else {
						// For example, passing GET here leads to onError with the protocol
						// message, not to a GET request.
						throw new ClientProtocolException("Unsupported method: " + method);
					}
					LogUtil.i("httpClientExecute", "resCode = " + resp.getStatusLine().getStatusCode());
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						final String result = EntityUtils.toString(resp.getEntity(), "utf-8");
						LogUtil.i("httpClientResult", "result = " + result);
						final T object=callback.onResult(result);
						handler.post(new Runnable() {
							public void run() {
								callback.onHandlerPost(object);
							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								callback.onError("服务器异常，响应失败!", new ConnectException());
							}
						});
					}
				} catch (UnsupportedEncodingException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("编码异常！", e);
						}
					});
				} catch (ClientProtocolException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("请求不符合HTTP协议！", e);
						}
					});
				} catch (IOException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("无法连接到网络，请检查您的网络环境！", e);
						}
					});
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
	
	
	/** 上传未压缩的图片
	 */
	public static <T> void httpExecuteWithBitmapUncompressImg(String httpUrl, final List<NameValuePair> params, final Bitmap[] lazyload_image,final String method,final HttpResultCallback<T> callback) {
		// POST sends each non-null bitmap as a JPEG part named "image", with no resizing before
		// encoding, alongside the text pairs. GET ignores the bitmaps and sends params as a query
		// string, so params must then be non-null.
		final String baseUrl = httpUrl.replaceAll(" ", "%20");
		new Thread(new Runnable() {
			public void run() {
				final HttpClient client = getHttpClient();
				HttpResponse resp = null;
				try {
					if (method.equals(POST)) {
						HttpPost postMethod = new HttpPost(baseUrl);
						postMethod.addHeader("usr_id", ConfigApp.getConfig().getString("Id", ""));
						postMethod.addHeader("usr_token", ConfigApp.getConfig().getString("userToken", ""));
						postMethod.addHeader("mk_platform", "Android");
						postMethod.addHeader("uac_id", ConfigApp.getConfig().getString("newId", ""));
						postMethod.addHeader("mk_version", AppApplication.getIns().getPackageManager().getPackageInfo("com.example.wkevolve.act", 0).versionName);
						postMethod.addHeader("mk_identifier", "com.example.wkevolve.act");
						
						MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
						if (params != null) {
							for (NameValuePair nameValuePair : params) {
								ContentBody cb = new StringBody(nameValuePair.getValue(), Charset.forName("UTF-8"));
								mpEntity.addPart(nameValuePair.getName(), cb);
							}
						}
						if (lazyload_image!=null) {
							for (int i = 0; i < lazyload_image.length; i++) {
								if (lazyload_image[i]!=null) {
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									// Quality 100 gives the largest JPEG for the bitmap. The
									// encoding runs on this worker thread, keeping it off the UI.
									lazyload_image[i].compress(Bitmap.CompressFormat.JPEG, 100, baos); // 压缩位图
									byte[] imagedata = baos.toByteArray(); // 将位图转换成字节数组
									// 将二进制数据转成包装为byte数组
									ByteArrayBody byteArrayBody = new ByteArrayBody(imagedata, System.currentTimeMillis() + ".jpg");
									// Every image shares the part name "image", so the server
									// receives a repeated field, in array order, rather than
									// numbered names.
									mpEntity.addPart("image", byteArrayBody); // 将字节流消息实体存到早已创建好的多部分实体中
								}
							}
						}
						postMethod.setEntity(mpEntity);
						resp = client.execute(postMethod);
					} else if (method.equals(GET)) {
						String str = URLEncodedUtils.format(params, HTTP.UTF_8);
						HttpGet getMethod = new HttpGet(baseUrl + "?" + str);
						resp = client.execute(getMethod);
					}
					LogUtil.i("httpClientExecute", "resCode = " + resp.getStatusLine().getStatusCode());
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						final String result = EntityUtils.toString(resp.getEntity(), "utf-8");
						LogUtil.i("httpClientResult", "result = " + result);
						final T object=callback.onResult(result);
						handler.post(new Runnable() {
							public void run() {
								callback.onHandlerPost(object);
							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								callback.onError("服务器异常，响应失败!", new ConnectException());
							}
						});
					}
				} catch (UnsupportedEncodingException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("编码异常！", e);
						}
					});
				} catch (ClientProtocolException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("请求不符合HTTP协议！", e);
						}
					});
				} catch (IOException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("无法连接到网络，请检查您的网络环境！", e);
						}
					});
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
	
	


	public static <T> void httpExecuteWithBitmap(String httpUrl,final List<NameValuePair> params,final Bitmap[] lazyload_image,final String method,final int size,final HttpResultCallback<T> callback){
		// Same flow as the overload without size, except that each bitmap's bytes come from
		// CompressImageUtil.compressImg(bitmap, size); what size controls is defined in that
		// class.
		final String baseUrl = httpUrl.replaceAll(" ", "%20");
		new Thread(new Runnable() {
			public void run() {
				final HttpClient client = getHttpClient();
				HttpResponse resp = null;
				try {
					if (method.equals(POST)) {
						HttpPost postMethod = new HttpPost(baseUrl);
						postMethod.addHeader("usr_id", ConfigApp.getConfig().getString("Id", ""));
						postMethod.addHeader("usr_token", ConfigApp.getConfig().getString("userToken", ""));
						postMethod.addHeader("mk_platform", "Android");
						postMethod.addHeader("uac_id", ConfigApp.getConfig().getString("newId", ""));
						postMethod.addHeader("mk_version", AppApplication.getIns().getPackageManager().getPackageInfo("com.example.wkevolve.act", 0).versionName);
						postMethod.addHeader("mk_identifier", "com.example.wkevolve.act");
						
						MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
						if (params != null) {
							for (NameValuePair nameValuePair : params) {
								ContentBody cb = new StringBody(nameValuePair.getValue(), Charset.forName("UTF-8"));
								mpEntity.addPart(nameValuePair.getName(), cb);
							}
						}
						if (lazyload_image!=null) {
							for (int i = 0; i < lazyload_image.length; i++) {
								if (lazyload_image[i]!=null) {
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									byte[] imagedata =CompressImageUtil.compressImg(lazyload_image[i],size).toByteArray(); // 将位图转换成字节数组
									// 将二进制数据转成包装为byte数组
									ByteArrayBody byteArrayBody = new ByteArrayBody(imagedata, System.currentTimeMillis() + ".jpg");
									// Null array entries are skipped, so the number of "image"
									// parts equals the number of non-null bitmaps, not the array
									// length.
									mpEntity.addPart("image", byteArrayBody); // 将字节流消息实体存到早已创建好的多部分实体中
								}
							}
						}
						postMethod.setEntity(mpEntity);
						resp = client.execute(postMethod);
					} else if (method.equals(GET)) {
						String str = URLEncodedUtils.format(params, HTTP.UTF_8);
						HttpGet getMethod = new HttpGet(baseUrl + "?" + str);
						resp = client.execute(getMethod);
					}
					LogUtil.i("httpClientExecute", "resCode = " + resp.getStatusLine().getStatusCode());
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						final String result = EntityUtils.toString(resp.getEntity(), "utf-8");
						LogUtil.i("httpClientResult", "result = " + result);
						final T object=callback.onResult(result);
						handler.post(new Runnable() {
							public void run() {
								callback.onHandlerPost(object);
							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								callback.onError("服务器异常，响应失败!", new ConnectException());
							}
						});
					}
				} catch (UnsupportedEncodingException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("编码异常！", e);
						}
					});
				} catch (ClientProtocolException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("请求不符合HTTP协议！", e);
						}
					});
				} catch (IOException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("无法连接到网络，请检查您的网络环境！", e);
						}
					});
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
	/** 上传压缩后的图片
	 */
	public static <T> void httpExecuteWithBitmap(String httpUrl,final List<NameValuePair> params,final Bitmap[] lazyload_image,final String method,final HttpResultCallback<T> callback) {
		// Same flow as the sized overload, but each bitmap goes through the one-argument
		// CompressImageUtil.compressImg before being sent as an "image" part.
		final String baseUrl = httpUrl.replaceAll(" ", "%20");
		new Thread(new Runnable() {
			public void run() {
				final HttpClient client = getHttpClient();
				HttpResponse resp = null;
				try {
					if (method.equals(POST)) {
						HttpPost postMethod = new HttpPost(baseUrl);
						postMethod.addHeader("usr_id", ConfigApp.getConfig().getString("Id", ""));
						postMethod.addHeader("usr_token", ConfigApp.getConfig().getString("userToken", ""));
						postMethod.addHeader("mk_platform", "Android");
						postMethod.addHeader("uac_id", ConfigApp.getConfig().getString("newId", ""));
						postMethod.addHeader("mk_version", AppApplication.getIns().getPackageManager().getPackageInfo("com.example.wkevolve.act", 0).versionName);
						postMethod.addHeader("mk_identifier", "com.example.wkevolve.act");
						
						MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
						if (params != null) {
							for (NameValuePair nameValuePair : params) {
								ContentBody cb = new StringBody(nameValuePair.getValue(), Charset.forName("UTF-8"));
								mpEntity.addPart(nameValuePair.getName(), cb);
							}
						}
						if (lazyload_image!=null) {
							for (int i = 0; i < lazyload_image.length; i++) {
								if (lazyload_image[i]!=null) {
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									byte[] imagedata =CompressImageUtil.compressImg(lazyload_image[i]).toByteArray(); // 将位图转换成字节数组
									// 将二进制数据转成包装为byte数组
									ByteArrayBody byteArrayBody = new ByteArrayBody(imagedata, System.currentTimeMillis() + ".jpg");
									mpEntity.addPart("image", byteArrayBody); // 将字节流消息实体存到早已创建好的多部分实体中
								}
							}
						}
						postMethod.setEntity(mpEntity);
						resp = client.execute(postMethod);
					} else if (method.equals(GET)) {
						// On GET the bitmaps are ignored. URLEncodedUtils.format is given params
						// directly, so a null list is not handled on this path.
						String str = URLEncodedUtils.format(params, HTTP.UTF_8);
						HttpGet getMethod = new HttpGet(baseUrl + "?" + str);
						resp = client.execute(getMethod);
					}
					LogUtil.i("httpClientExecute", "resCode = " + resp.getStatusLine().getStatusCode());
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						final String result = EntityUtils.toString(resp.getEntity(), "utf-8");
						LogUtil.i("httpClientResult", "result = " + result);
						final T object=callback.onResult(result);
						handler.post(new Runnable() {
							public void run() {
								callback.onHandlerPost(object);
							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								callback.onError("服务器异常，响应失败!", new ConnectException());
							}
						});
					}
				} catch (UnsupportedEncodingException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("编码异常！", e);
						}
					});
				} catch (ClientProtocolException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("请求不符合HTTP协议！", e);
						}
					});
				} catch (IOException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("无法连接到网络，请检查您的网络环境！", e);
						}
					});
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
	
	
	/** 上传压缩后的图片，每张图片使用对应的字段名
	 */
	public static <T> void httpExecuteWithBitmapAndName(String httpUrl,final List<NameValuePair> params,final String[] image_Name,final Bitmap[] lazyload_image,final String method,final HttpResultCallback<T> callback) {
		// Like httpExecuteWithBitmap, except that bitmap i is sent under the part name
		// image_Name[i]. image_Name must have an entry at each index where lazyload_image is
		// non-null. For example, names {"front","back"} with bitmaps {b0,null} send a single part,
		// "front".
		final String baseUrl = httpUrl.replaceAll(" ", "%20");
		new Thread(new Runnable() {
			public void run() {
				final HttpClient client = getHttpClient();
				HttpResponse resp = null;
				try {
					if (method.equals(POST)) {
						HttpPost postMethod = new HttpPost(baseUrl);
						postMethod.addHeader("usr_id", ConfigApp.getConfig().getString("Id", ""));
						postMethod.addHeader("usr_token", ConfigApp.getConfig().getString("userToken", ""));
						postMethod.addHeader("mk_platform", "Android");
						postMethod.addHeader("uac_id", ConfigApp.getConfig().getString("newId", ""));
						postMethod.addHeader("mk_version", AppApplication.getIns().getPackageManager().getPackageInfo("com.example.wkevolve.act", 0).versionName);
						postMethod.addHeader("mk_identifier", "com.example.wkevolve.act");
						
						MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
						if (params != null) {
							for (NameValuePair nameValuePair : params) {
								ContentBody cb = new StringBody(nameValuePair.getValue(), Charset.forName("UTF-8"));
								mpEntity.addPart(nameValuePair.getName(), cb);
							}
						}					
						if (lazyload_image!=null) {
							for (int i = 0; i < lazyload_image.length; i++) {
								if (lazyload_image[i]!=null) {
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									byte[] imagedata =CompressImageUtil.compressImg(lazyload_image[i]).toByteArray(); // 将位图转换成字节数组
									// 将二进制数据转成包装为byte数组
									ByteArrayBody byteArrayBody = new ByteArrayBody(imagedata, System.currentTimeMillis() + ".jpg");
									// Indexing by i ties each name to its bitmap's position, so a
									// null bitmap leaves its name unused rather than shifting
									// later names forward.
									mpEntity.addPart(image_Name[i], byteArrayBody); // 将字节流消息实体存到早已创建好的多部分实体中
								}
							}
						}
						postMethod.setEntity(mpEntity);
						resp = client.execute(postMethod);
					} else if (method.equals(GET)) {
						String str = URLEncodedUtils.format(params, HTTP.UTF_8);
						HttpGet getMethod = new HttpGet(baseUrl + "?" + str);
						resp = client.execute(getMethod);
					}
					LogUtil.i("httpClientExecute", "resCode = " + resp.getStatusLine().getStatusCode());
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						final String result = EntityUtils.toString(resp.getEntity(), "utf-8");
						LogUtil.i("httpClientResult", "result = " + result);
						final T object=callback.onResult(result);
						handler.post(new Runnable() {
							public void run() {
								callback.onHandlerPost(object);
							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								callback.onError("服务器异常，响应失败!", new ConnectException());
							}
						});
					}
				} catch (UnsupportedEncodingException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("编码异常！", e);
						}
					});
				} catch (ClientProtocolException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("请求不符合HTTP协议！", e);
						}
					});
				} catch (IOException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("无法连接到网络，请检查您的网络环境！", e);
						}
					});
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/** Voice Upload
	 * @param url
	 * @param params
	 * @param filePath
	 * @param method
	 */
	public static <T> void httpExecuteWithVoice(String url, List<NameValuePair> params,final String filePath,final String method,final HttpResultCallback<T> callback) {
		// POST sends the text pairs plus the file at filePath, if it exists, as part "voice". GET
		// sends only a query string built from params, which must then be non-null.
		final String baseUrl = url.replaceAll(" ", "%20");
		new Thread(new Runnable() {
			public void run() {
				final HttpClient client = getHttpClient();
				HttpResponse resp = null;
				try {
					if (method.equals(POST)) {
						HttpPost postMethod = new HttpPost(baseUrl);
						postMethod.addHeader("usr_id", ConfigApp.getConfig().getString("Id", ""));
						postMethod.addHeader("usr_token", ConfigApp.getConfig().getString("userToken", ""));
						postMethod.addHeader("mk_platform", "Android");
						postMethod.addHeader("uac_id", ConfigApp.getConfig().getString("newId", ""));
						postMethod.addHeader("mk_version", AppApplication.getIns().getPackageManager().getPackageInfo("com.example.wkevolve.act", 0).versionName);
						postMethod.addHeader("mk_identifier", "com.example.wkevolve.act");
						
						MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
						if (params != null) {
							for (NameValuePair param : params) {
								ContentBody cb = new StringBody(param.getValue(), Charset.forName("UTF-8"));
								mpEntity.addPart(param.getName(), cb);
							}
						}
						if (filePath!=null) {
							File file=new File(filePath);
							 // A missing file is dropped without notice, and the text parts are
							 // still posted.
							 if (file.exists()) {
								 ContentBody cbFile = new FileBody(file);
								 mpEntity.addPart("voice", cbFile);
							 }
						}
						postMethod.setEntity(mpEntity);
						resp = client.execute(postMethod);
					} else if (method.equals(GET)) {
						String str = URLEncodedUtils.format(params, HTTP.UTF_8);
						HttpGet getMethod = new HttpGet(baseUrl + "?" + str);
						resp = client.execute(getMethod);
					}
					LogUtil.i("httpClientExecute", "resCode = " + resp.getStatusLine().getStatusCode());
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						final String result = EntityUtils.toString(resp.getEntity(), "utf-8");
						LogUtil.i("httpClientResult", "result = " + result);
						final T object=callback.onResult(result);
						handler.post(new Runnable() {
							public void run() {
								callback.onHandlerPost(object);
							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								callback.onError("服务器异常，响应失败!", new ConnectException());
							}
						});
					}
				} catch (UnsupportedEncodingException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("编码异常！", e);
						}
					});
				} catch (ClientProtocolException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("请求不符合HTTP协议！", e);
						}
					});
				} catch (IOException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("无法连接到网络，请检查您的网络环境！", e);
						}
					});
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/** 视频上传
	 * @param url
	 * @param params
	 * @param filePath
	 * @param method
	 */
	public static <T> void httpExecuteWithVideo(String url, List<NameValuePair> params,final String filePath,final String method,final HttpResultCallback<T> callback) {
		// Same flow as httpExecuteWithVoice, with the file sent as part "video".
		final String baseUrl = url.replaceAll(" ", "%20");
		new Thread(new Runnable() {
			public void run() {
				final HttpClient client = getHttpClient();
				HttpResponse resp = null;
				try {
					if (method.equals(POST)) {
						HttpPost postMethod = new HttpPost(baseUrl);
						postMethod.addHeader("usr_id", ConfigApp.getConfig().getString("Id", ""));
						postMethod.addHeader("usr_token", ConfigApp.getConfig().getString("userToken", ""));
						postMethod.addHeader("mk_platform", "Android");
						postMethod.addHeader("uac_id", ConfigApp.getConfig().getString("newId", ""));
						postMethod.addHeader("mk_version", AppApplication.getIns().getPackageManager().getPackageInfo("com.example.wkevolve.act", 0).versionName);
						postMethod.addHeader("mk_identifier", "com.example.wkevolve.act");
						
						MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
						if (params != null) {
							for (NameValuePair param : params) {
								ContentBody cb = new StringBody(param.getValue(), Charset.forName("UTF-8"));
								mpEntity.addPart(param.getName(), cb);
							}
						}
						if (filePath!=null) {
							File file=new File(filePath);
							 if (file.exists()) {
								 ContentBody cbFile = new FileBody(file);
								 mpEntity.addPart("video", cbFile);
							 }
						}
						postMethod.setEntity(mpEntity);
						resp = client.execute(postMethod);
					} else if (method.equals(GET)) {
						String str = URLEncodedUtils.format(params, HTTP.UTF_8);
						HttpGet getMethod = new HttpGet(baseUrl + "?" + str);
						resp = client.execute(getMethod);
					}
					LogUtil.i("httpClientExecute", "resCode = " + resp.getStatusLine().getStatusCode());
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						final String result = EntityUtils.toString(resp.getEntity(), "utf-8");
						LogUtil.i("httpClientResult", "result = " + result);
						final T object=callback.onResult(result);
						handler.post(new Runnable() {
							public void run() {
								callback.onHandlerPost(object);
							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								callback.onError("服务器异常，响应失败!", new ConnectException());
							}
						});
					}
				} catch (UnsupportedEncodingException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("编码异常！", e);
						}
					});
				} catch (ClientProtocolException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("请求不符合HTTP协议！", e);
						}
					});
				} catch (IOException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onError("无法连接到网络，请检查您的网络环境！", e);
						}
					});
				} catch (NameNotFoundException e) {
					e.printStackTrace();
					// Unlike the other request methods, this one also reports a failed package
					// lookup to the callback, reusing the protocol-error message.
					handler.post(new Runnable() {
						public void run() {
							callback.onError("请求不符合HTTP协议！", e);
						}
					});

				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/**
	 *  视频缓存
	 * @param videoPath
	 * @param name
	 */
	public static void downLoadVideo(final String videoPath, final String name) {
		// Runs on its own thread and reports nothing back; any exception is printed and ends the
		// download. The finished file is dir/name, inside the "wk/videoCache" folder under
		// external storage.
		new Thread() {
			@Override
			public void run() {
				try {
					File dir = new File(Environment.getExternalStorageDirectory() + "/wk/videoCache/");
					// Creates the whole directory chain the first time a video is cached.
					if (!dir.exists()) {
						dir.mkdirs();
					}
					final InputStream viIs = HttpUtils_2.getStreamFromURL(videoPath);
					FileUtil util = new FileUtil();
					// Writing to name + ".tmp" first means the final name only appears once
					// writeToSDfromInput has returned. Code that checks for dir/name therefore
					// sees only a finished write.
					File file = util.writeToSDfromInput(dir.getAbsolutePath(), name + ".tmp", viIs);
					File newfile = new File(dir.getAbsolutePath() + "/" + name);
					// Renaming inside the same directory swaps the finished ".tmp" file in under
					// its final name in one step.
					file.renameTo(newfile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
