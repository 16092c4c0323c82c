/*
 * Uploads batches of local image files to a photo album on a server, one file per HTTP request,
 * with the files of a batch sent in order. Three kinds of upload exist (self, class and school),
 * and they differ in the album field name, the "biz" operation, an extra school id, and which
 * screens they message. Each two-argument entry point stores a batch key (the current millisecond
 * time as text) in taglist and albumIdList, then starts the five-argument step at index 0. Each
 * step runs on a three-thread pool, and the next step is queued only from the success callback.
 * Every way a batch ends removes its key, and screens are messaged only when no other batch of
 * that kind is still pending.
 */
package com.example.wk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.wk.activity.ClassPhotoActivity;
import com.example.wk.activity.ClassPhotoAlbumActivity2;
import com.example.wk.activity.SchoolPhotoActivity;
import com.example.wk.activity.SchoolPhotoAlbumActivity2;
import com.example.wk.activity.SelfPhotoActivity;
import com.example.wk.activity.SelfPhotoAlbumActivity2;
import com.example.wk.application.AppApplication;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadImgManager {
	/**
	 * Private so the only instance comes from getIns.
	 */
	private UploadImgManager() {
	}

	/**
	 * Created by the first getIns call and reused after that.
	 */
	private static UploadImgManager ins;
	/**
	 * Fixed pool of three threads, created together with the instance. Each upload step is one
	 * task, so steps of different batches can run at the same time. Steps of one batch never
	 * overlap, because step n+1 is submitted only after step n succeeds.
	 */
	private ExecutorService excutor;
	public final String TAG_SELF_PHOTO = "self_photo";
	public final String TAG_CLASS_PHOTO = "class_photo";
	public final String TAG_SCHOOL_PHOTO = "school_photo";
	/**
	 * Maps each pending batch key to its kind tag. containsValue on this map decides whether any
	 * batch of a kind is still running.
	 */
	public HashMap<String, String> taglist = new HashMap<String, String>();
	/**
	 * Maps the same batch key to its album id, and is added to and removed from together with
	 * taglist.
	 */
	public HashMap<String, String> albumIdList = new HashMap<String, String>();

	/**
	 * Builds the instance and its executor on the first call and returns that same object
	 * afterwards.
	 */
	public static UploadImgManager getIns() {
		if (ins != null) {

		} else {
			ins = new UploadImgManager();
			ins.excutor = Executors.newFixedThreadPool(3);
		}
		return ins;
	}

	/**
	 * bitmapfile must be non-empty, because the first step reads bitmapfile[0]. For example, three
	 * files give key t, length 3 and index 0, and indexes 1 and 2 follow only after each earlier
	 * success.
	 */
	public void uploadSelfImage(final String[] bitmapfile, final String albumId) {
		final String t = System.currentTimeMillis() + "";
		taglist.put(t, TAG_SELF_PHOTO);
		albumIdList.put(t, albumId);
		uploadSelfImage(bitmapfile, albumId, bitmapfile.length, 0, t);
	}

	/**
	 * Uploads bitmapfile[index] as one step of batch t. length is the batch size, and 0 <= index <
	 * length must hold.
	 */
	public void uploadSelfImage(final String[] bitmapfile, final String albumId,
			final int length, final int index, final String t) {
		excutor.execute(new Runnable() {

			@Override
			public void run() {
				String url = "https://photos.example/api";
				JSONObject param = new JSONObject();
				JSONObject data = new JSONObject();
				JSONObject map = new JSONObject();
				try {
					// The request body is params = {biz, data}, where data carries the album id
					// plus the user id and token from ConfigApp (empty string when unset).
					data.put("upo_album_id", albumId);

					data.put("usr_id",
							ConfigApp.getConfig().getString("Id", ""));
					data.put("usr_token",
							ConfigApp.getConfig().getString("userToken", ""));
					param.put(
							"biz", "com.api.v1.user.photo.create");
					param.put("data", data);
					map.put("params", param);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The JSON goes as the text of one form field named "params", and the image
				// travels separately as a bitmap.
				List<NameValuePair> npList = new ArrayList<NameValuePair>();
				BasicNameValuePair bn = new BasicNameValuePair("params",
						param.toString());
				npList.add(bn);
				// The decoded bitmap is passed through getRotate with the degree read from the
				// same file before it is uploaded.
				int degree = CompressImageUtil
						.readPictureDegree(bitmapfile[index]);
				Bitmap b = BitmapFactory.decodeFile(bitmapfile[index]);
				b = CompressImageUtil.getRotate(b, degree);
				HttpUtil.httpExecuteWithBitmap(
						url,
						npList,
						new Bitmap[] { b },
						"post",
						new HttpResultCallback<String>() {

							@Override
							public void onError(String msg, Exception e) {
								// The exact error message text picks the network-error toast, and
								// any other message gets the generic error toast.
								if (msg.equals("无法连接到网络，请检查您的网络环境！")) {
									HttpUtil.showToast(AppApplication.getIns().getApplicationContext(),
											AppApplication.getIns().getApplicationContext().getResources().getString(R.string.netwrokerror));
								} else {
									HttpUtil.showToast(AppApplication.getIns().getApplicationContext(),
											AppApplication.getIns().getApplicationContext().getResources().getString(R.string.othererror));
								}
								// A transport error ends the whole batch, so later files are not
								// sent. The key is removed before the check below so that this
								// batch does not count itself.
								taglist.remove(t);
								albumIdList.remove(t);
								// With two self-photo batches pending, the first one to finish
								// leaves the other's tag in place, so only the last one to finish
								// messages the screens.
								if (!taglist.containsValue(TAG_SELF_PHOTO)) {
									SelfPhotoAlbumActivity2
											.sendHandlerMessage(
													1002,
													null);
									SelfPhotoAlbumActivity2
											.sendHandlerMessage(
													1002,
													null);
								}
							}

							@Override
							public void onHandlerPost(String json) {
								try {
									JSONObject result = new JSONObject(json);
									LogUtil.e("response", json);
									String returnCode = result
											.optString("code");
									String msg = result
											.optString("message");
									result.optJSONObject("data");
									// optString yields "" when "code" is absent, so a response
									// without a code takes the failure branch.
									if (returnCode.equals("0")) {
										// Only the last index (index == length - 1) finishes the
										// batch. Any earlier index queues the step for index + 1
										// with the same key.
										if (index == length - 1) {
											taglist.remove(t);
											albumIdList.remove(t);
											if (!taglist
													.containsValue(TAG_SELF_PHOTO)) {
												SelfPhotoAlbumActivity2
														.sendHandlerMessage(
																1000,
																null);
												SelfPhotoActivity
														.sendHandlerMessage(
																1005,
																null);
											}
										} else {
											// upload the next file once this one succeeded
											uploadSelfImage(bitmapfile,
													albumId, length,
													index + 1, t);
										}
									} else {
										// A non-zero code shows the server's message and ends the
										// batch, so remaining files are skipped.
										HttpUtil.showToast(AppApplication.getIns().getApplicationContext(),msg);
										taglist.remove(t);
										albumIdList.remove(t);
										if (!taglist
												.containsValue(TAG_SELF_PHOTO)) {
											SelfPhotoAlbumActivity2
													.sendHandlerMessage(
															1000,
															null);
											SelfPhotoAlbumActivity2
													.sendHandlerMessage(
															1000,
															null);
										}
									}
								} catch (JSONException e) {
									// A response that is not valid JSON also ends the batch and
									// clears its key.
									taglist.remove(t);
									albumIdList.remove(t);
									if (!taglist
											.containsValue(TAG_SELF_PHOTO)) {
										SelfPhotoAlbumActivity2
												.sendHandlerMessage(
														1002,
														null);
										SelfPhotoAlbumActivity2
												.sendHandlerMessage(
														1002,
														null);
										SelfPhotoActivity
										.sendHandlerMessage(
												1005,
												null);
									}
									e.printStackTrace();
								}
							}

							@Override
							public String onResult(String json) {
								return json;
							}
						});
			}
		});
	}

	/**
	 * Same registration as the self-photo entry, but tagged class_photo. bitmapfile must be
	 * non-empty.
	 */
	public void uploadClassImage(final String[] bitmapfile, final String albumId) {
		final String t = System.currentTimeMillis() + "";
		taglist.put(t, TAG_CLASS_PHOTO);
		albumIdList.put(t, albumId);
		uploadClassImage(bitmapfile, albumId, bitmapfile.length, 0, t);
	}

	/**
	 * Same step flow as the self-photo upload, but with a class album field, a class "biz"
	 * operation, and an extra 1000 argument passed to httpExecuteWithBitmap.
	 */
	public void uploadClassImage(final String[] bitmapfile,
			final String albumId, final int length, final int index,
			final String t) {
		excutor.execute(new Runnable() {

			@Override
			public void run() {
				String url = "https://photos.example/api";
				JSONObject param = new JSONObject();
				JSONObject data = new JSONObject();
				JSONObject map = new JSONObject();
				try {
					data.put("cpo_album_id", albumId);

					data.put("usr_id",
							ConfigApp.getConfig().getString("Id", ""));
					data.put("usr_token",
							ConfigApp.getConfig().getString("userToken", ""));
					param.put(
							"biz", "com.api.v1.class.photo.create");
					param.put("data", data);
					map.put("params", param);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				List<NameValuePair> npList = new ArrayList<NameValuePair>();
				BasicNameValuePair bn = new BasicNameValuePair("params",
						param.toString());
				npList.add(bn);
				int degree = CompressImageUtil
						.readPictureDegree(bitmapfile[index]);
				Bitmap b = BitmapFactory.decodeFile(bitmapfile[index]);
				b = CompressImageUtil.getRotate(b, degree);
				HttpUtil.httpExecuteWithBitmap(
						url,
						npList,
						new Bitmap[] { b },
						"post",
						1000,
						new HttpResultCallback<String>() {

							@Override
							public void onError(String msg, Exception e) {
								if (msg.equals("无法连接到网络，请检查您的网络环境！")) {
									HttpUtil.showToast(AppApplication.getIns().getApplicationContext(),
											AppApplication.getIns().getApplicationContext().getResources().getString(R.string.netwrokerror));
								} else {
									HttpUtil.showToast(AppApplication.getIns().getApplicationContext(),
											AppApplication.getIns().getApplicationContext().getResources().getString(R.string.othererror));
								}
								taglist.remove(t);
								albumIdList.remove(t);
								// The class-photo album screen is messaged only when no other
								// class batch is pending.
								if (!taglist.containsValue(TAG_CLASS_PHOTO)) {
									ClassPhotoAlbumActivity2
											.sendHandlerMessage(
													1002,
													null);

								}
							}

							@Override
							public void onHandlerPost(String json) {
								try {
									JSONObject result = new JSONObject(json);
									LogUtil.e("response", json);
									String returnCode = result
											.optString("code");
									String msg = result
											.optString("message");
									result.optJSONObject("data");
									if (returnCode.equals("0")) {
										// The chained call below passes bitmapfile.length, which
										// equals length because the entry point derived length
										// from it.
										if (index == length - 1) {
											taglist.remove(t);
											albumIdList.remove(t);
											if (!taglist
													.containsValue(TAG_CLASS_PHOTO)) {
												ClassPhotoAlbumActivity2
														.sendHandlerMessage(
																1000,
																null);
												ClassPhotoActivity
														.sendHandlerMessage(
																1005,
																null);

											}
										} else {
											// upload the next file once this one succeeded
											uploadClassImage(bitmapfile,
													albumId, bitmapfile.length,
													index + 1, t);
										}
									} else {
										// On a non-zero code the key is cleared and the screen
										// messaged first, and the server message is toasted after
										// that.
										taglist.remove(t);
										albumIdList.remove(t);
										if (!taglist
												.containsValue(TAG_CLASS_PHOTO)) {
											ClassPhotoAlbumActivity2
													.sendHandlerMessage(
															1000,
															null);
										}
										HttpUtil.showToast(AppApplication.getIns().getApplicationContext(),msg);
									}
								} catch (JSONException e) {
									taglist.remove(t);
									albumIdList.remove(t);
									if (!taglist
											.containsValue(TAG_CLASS_PHOTO)) {
										ClassPhotoAlbumActivity2
												.sendHandlerMessage(
														1002,
														null);

									}
									e.printStackTrace();
								}
							}

							@Override
							public String onResult(String json) {
								return json;
							}
						});
			}
		});

	}

	/**
	 * Same registration as the other entry points, tagged school_photo. bitmapfile must be
	 * non-empty.
	 */
	public void uploadSchoolImage(final String[] bitmapfile,
			final String albumId) {
		final String t = System.currentTimeMillis() + "";
		taglist.put(t, TAG_SCHOOL_PHOTO);
		albumIdList.put(t, albumId);
		uploadSchoolImage(bitmapfile, albumId, bitmapfile.length, 0, t);
	}

	/**
	 * Same step flow as the other kinds, plus a school id in data.
	 */
	public void uploadSchoolImage(final String[] bitmapfile,
			final String albumId, final int length, final int index,
			final String t) {
		excutor.execute(new Runnable() {

			@Override
			public void run() {
				String url = "https://photos.example/api";
				JSONObject param = new JSONObject();
				JSONObject data = new JSONObject();
				JSONObject map = new JSONObject();
				try {
					data.put("spo_album_id", albumId);
					data.put("usr_id",
							ConfigApp.getConfig().getString("Id", ""));
					data.put("usr_token",
							ConfigApp.getConfig().getString("userToken", ""));
					// The current school is read anew at every step, so each file carries
					// whichever school MainLogic holds when its step runs.
					data.put("spo_school_id", MainLogic.getIns().getCurSchool().getId());
					param.put(
							"biz", "com.api.v1.school.photo.create");
					param.put("data", data);
					map.put("params", param);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				List<NameValuePair> npList = new ArrayList<NameValuePair>();
				BasicNameValuePair bn = new BasicNameValuePair("params",
						param.toString());
				npList.add(bn);
				int degree = CompressImageUtil
						.readPictureDegree(bitmapfile[index]);
				Bitmap b = BitmapFactory.decodeFile(bitmapfile[index]);
				b = CompressImageUtil.getRotate(b, degree);
				HttpUtil.httpExecuteWithBitmap(
						url,
						npList,
						new Bitmap[] { b },
						"post",
						new HttpResultCallback<String>() {

							@Override
							public void onError(String msg, Exception e) {
								if (msg.equals("无法连接到网络，请检查您的网络环境！")) {
									HttpUtil.showToast(AppApplication.getIns().getApplicationContext(),
											AppApplication.getIns().getApplicationContext().getResources().getString(R.string.netwrokerror));
								} else {
									HttpUtil.showToast(AppApplication.getIns().getApplicationContext(),
											AppApplication.getIns().getApplicationContext().getResources().getString(R.string.othererror));
								}
								taglist.remove(t);
								albumIdList.remove(t);
								if (!taglist.containsValue(TAG_SCHOOL_PHOTO)) {
									SchoolPhotoAlbumActivity2
											.sendHandlerMessage(
													1002,
													null);
								}
							}

							@Override
							public void onHandlerPost(String json) {
								try {
									JSONObject result = new JSONObject(json);
									LogUtil.e("response", json);
									String returnCode = result
											.optString("code");
									String msg = result
											.optString("message");
									result.optJSONObject("data");
									if (returnCode.equals("0")) {
										if (index == length - 1) {
											taglist.remove(t);
											albumIdList.remove(t);
											if (!taglist
													.containsValue(TAG_SCHOOL_PHOTO)) {
												SchoolPhotoAlbumActivity2
														.sendHandlerMessage(
																1000,
																null);
												// When the batch completes, the school photo screen
												// gets its REFRESH message, while the album screen
												// gets 1000.
												SchoolPhotoActivity.sendHandlerMessage(SchoolPhotoActivity.REFRESH, null);
											}
										} else {
											// upload the next file once this one succeeded
											uploadSchoolImage(bitmapfile,
													albumId, bitmapfile.length,
													index + 1, t);
										}
									} else {
										HttpUtil.showToast(AppApplication.getIns().getApplicationContext(),msg);
										taglist.remove(t);
										albumIdList.remove(t);
										if (!taglist
												.containsValue(TAG_SCHOOL_PHOTO)) {
											SchoolPhotoAlbumActivity2
													.sendHandlerMessage(
															1000,
															null);
										}
									}
								} catch (JSONException e) {
									// On an unparsable response the school path prints the error
									// first, then clears the key and sends 1000 to the album
									// screen.
									e.printStackTrace();
									taglist.remove(t);
									albumIdList.remove(t);
									if (!taglist
											.containsValue(TAG_SCHOOL_PHOTO)) {
										SchoolPhotoAlbumActivity2
												.sendHandlerMessage(
														1000,
														null);
									}
								}
							}

							@Override
							public String onResult(String json) {
								return json;
							}
						});
			}
		});
	}

}
