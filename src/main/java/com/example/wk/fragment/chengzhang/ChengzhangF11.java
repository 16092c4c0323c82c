/*
 * Shows one numbered issue of a student's at-school growth record and, for teachers, lets its
 * remark be edited. When the view is created, the fragment asks the server for that issue. It
 * turns the first returned item into up to two ImageEntity photos in imgs and stores a
 * GrowthAtSchoolInfo in the MainLogic at-school cache at index position. It then fills the views
 * from both. Edit mode is toggled by the edit button; cancelBtn visibility marks whether it is
 * active, and editflag decides what a tap on the photo area does. Leaving edit mode with text of
 * 300 characters or fewer posts the remark, and the cached record is updated only after the server
 * returns code "0".
 */
package com.example.wk.fragment.chengzhang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.ChengzhangPagerActivity;
import com.example.wk.activity.ModifyAtSchoolActivity;
import com.example.wk.activity.ModifyChengzhangContentActivity;
import com.example.wk.activity.PictureShowActivity2;
import com.example.wk.bean.GrowthAtSchoolInfo;
import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.BitmapUtil;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.StringUtil;
import com.example.wk.util.WindowUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第11期
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class ChengzhangF11 extends ChengzhangBaseFragment implements
		View.OnClickListener {

	// Zero-based issue index; the title and both requests use position + 1.
	private int position;// 哪一期
	private TextView tv0;// 第几期
	private ImageView img1;
	// Shows either the photo count such as "2张图片" or the "点击编辑" prompt while in edit mode.
	private TextView content;// 显示文字多少张图片
	private EditText contentEt;
	private TextView contentTv;
	private Button editBtn;
	private Button cancelBtn;
	private TextView replyBtn;
	private Context context;
	private Intent intent;
	private RelativeLayout rel1;
	// These bitmaps are decoded in onCreateView and kept as fields so onDestroy can detach and
	// recycle them.
	Bitmap bg002;
	Bitmap icon_flw;
	Bitmap icon_loading;
	Bitmap text8;
	/** 背景图片 */
	RelativeLayout r_bg002;
	ImageView flw;
	ImageView img_title;

	// Holds at most two photos from the latest response, each tagged with slot 0 or 1; it is
	// cleared when a request starts and again on a successful reply.
	private List<ImageEntity> imgs = new ArrayList<ImageEntity>();

	// With this constructor, position is read from arguments in onCreate.
	public ChengzhangF11() {
	}

	// Storing position in the arguments bundle lets onCreate read it back, so both construction
	// paths end with the same field value.
	public ChengzhangF11(int position) {
		this.position = position;
		setArguments(new Bundle());
		getArguments().putInt("position", position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt("position");
		context = getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The background is detached before its bitmap is recycled so the view no longer draws a
		// recycled bitmap.
		if (r_bg002 != null) {
			r_bg002.setBackgroundDrawable(null);
		}
		if (bg002 != null && !bg002.isRecycled()) {
			bg002.recycle();
			bg002 = null;
		}
		// Each ImageView is cleared before its bitmap is recycled, for the same reason as the
		// background.
		flw.setImageBitmap(null);
		if (icon_flw != null && !icon_flw.isRecycled()) {
			icon_flw.recycle();
			icon_flw = null;
		}
		img1.setImageBitmap(null);
		if (icon_loading != null && !icon_loading.isRecycled()) {
			icon_loading.recycle();
			icon_loading = null;
		}
		img_title.setImageBitmap(null);
		if (text8 != null && !text8.isRecycled()) {
			text8.recycle();
			text8 = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.czp11, null);
		initView(view);
		r_bg002 = (RelativeLayout) view.findViewById(R.id.r_bg002);
		// Each drawable is decoded through BitmapUtil against the screen size; the -1 argument is
		// passed as is.
		bg002 = BitmapUtil.getBitmapById(context, R.drawable.bg002, -1,
				WindowUtil.getScreenSize(getActivity()));
		r_bg002.setBackgroundDrawable(new BitmapDrawable(bg002));
		flw = (ImageView) view.findViewById(R.id.flw);
		icon_flw = BitmapUtil.getBitmapById(context, R.drawable.icon_flw, -1,
				WindowUtil.getScreenSize(getActivity()));
		flw.setImageBitmap(icon_flw);
		img_title = (ImageView) view.findViewById(R.id.img_title);
		text8 = BitmapUtil.getBitmapById(context, R.drawable.text8, -1,
				WindowUtil.getScreenSize(getActivity()));
		img_title.setImageBitmap(text8);
		img1 = (ImageView) view.findViewById(R.id.img1);
		icon_loading = BitmapUtil.getBitmapById(context,
				R.drawable.icon_loading, -1, WindowUtil.getScreenSize(getActivity()));
		img1.setImageBitmap(icon_loading);
		// The fetch starts only after every view is bound, because its callback writes to img1,
		// content, contentTv and editBtn.
		reqForData();
		return view;
	}

	/**
	 * 设置控件
	 */
	private void initView(View view) {
		// The title shows the one-based issue, e.g. position 10 gives "第      11      期".
		int index = position + 1;
		tv0 = (TextView) view.findViewById(R.id.tv0);
		tv0.setText("第      " + index + "      期");
		img1 = (ImageView) view.findViewById(R.id.img1);
		replyBtn = (TextView) view.findViewById(R.id.replyBtn);
		replyBtn.setOnClickListener(this);
		rel1 = (RelativeLayout) view.findViewById(R.id.rel1);
		rel1.setOnClickListener(this);
		content = (TextView) view.findViewById(R.id.content);
		contentEt = (EditText) view.findViewById(R.id.contentEt);
		contentTv = (TextView) view.findViewById(R.id.contentTv);
		editBtn = (Button) view.findViewById(R.id.editBtn);
		cancelBtn = (Button) view.findViewById(R.id.cancelBtn);

		// Only root 1 gets edit and cancel listeners; every other value, including a missing one
		// (-1), hides the edit button.
		switch (ConfigApp.getConfig().getInt("root", -1)) {
		case 1: // 老师
			editBtn.setOnClickListener(this);

			cancelBtn.setOnClickListener(this);

			break;

		default:
			editBtn.setVisibility(View.GONE);
			break;
		}
		// A term whose is_now is nonzero hides the edit button even for a teacher.
		if (MainLogic.getIns().getChooseTerm().is_now != 0) {
			editBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editBtn:
			enableflag = true;
			// A visible cancel button means edit mode is active, so this press means "finish";
			// otherwise it means "start editing".
			if (cancelBtn.getVisibility() == View.VISIBLE) {
				// Length counts chars, so 300 characters are saved while 301 show a toast and keep
				// edit mode open.
				if (contentEt.getText().toString().length() <= 300) {
					cancelBtn.setVisibility(View.GONE);
					editBtn.setText(R.string.bianji);
					editflag = false;
					cancelBtn.setVisibility(View.GONE);
					editBtn.setText(R.string.bianji);
					setEnable(contentEt, false, contentTv, "", true);
					replyBtn.setVisibility(View.GONE);
					// Paging in the pager activity is re-enabled on leaving edit mode; entering
					// edit mode sends DISABLETOUCH instead.
					ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);
					if (imgs.size() > 0) {
						content.setVisibility(View.VISIBLE);
						content.setText(imgs.size() + "张图片");
					} else {
						content.setVisibility(View.GONE);
					}

					// The request goes out after the UI has already returned to read-only mode; a
					// server failure only shows a toast and leaves the cache unchanged.
					reqFoModifySchool();
				} else {
					Toast.makeText(context, "评论不能大于300字", Toast.LENGTH_LONG)
							.show();
				}

			} else {
				editflag = true;
				cancelBtn.setVisibility(View.VISIBLE);
				editBtn.setText(R.string.wancheng);
				content.setVisibility(View.VISIBLE);
				content.setText("点击编辑");
				setEnable(contentEt, true, contentTv, "输入文字评价，您可点“快捷回复”选择评价语", false);
				replyBtn.setVisibility(View.VISIBLE);
				ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.DISABLETOUCH, null);
			}
			break;
		case R.id.cancelBtn:
			// The read-only state is restored only after the dialog confirms; the last setEnable
			// argument is false here, while the save path passes true.
			showCancelDialog(context, new CancelCallback() {
				@Override
				public void callback() {
					editflag = false;
					cancelBtn.setVisibility(View.GONE);
					editBtn.setText(R.string.bianji);
					setEnable(contentEt, false, contentTv, "", false);
					replyBtn.setVisibility(View.GONE);
					if (imgs.size() > 0) {
						content.setVisibility(View.VISIBLE);
						content.setText(imgs.size() + "张图片");
					} else {
						content.setVisibility(View.GONE);
					}
					ChengzhangPagerActivity.sendHandlerMessage(ChengzhangPagerActivity.ENABLETOUCH, null);
				}
			});

			break;
		case R.id.rel1:
			// In edit mode a tap opens the photo editor, passing slot 0 as img1/et1 and slot 1 as
			// img2/et2; a reply with result code 3 for request 10005 reloads the images.
			if (editflag) {
				// 选择图片界面
				intent = new Intent(context, ModifyAtSchoolActivity.class);
				intent.putExtra("position", position);
				for (ImageEntity img : imgs) {
					if (img.getPosition() == 0) {
						intent.putExtra("img1", img.getImg());
						intent.putExtra("et1", img.getText());
					}
					if (img.getPosition() == 1) {
						intent.putExtra("img2", img.getImg());
						intent.putExtra("et2", img.getText());
					}
				}

				startActivityForResult(intent, 10005);

			} else {
				// Outside edit mode the viewer opens only when at least one photo exists, and the
				// list is handed over through the MainLogic singleton.
				if (imgs.size() > 0) {
					MainLogic.getIns().setBigImageEntites(imgs);
					startActivity(new Intent(context,
							PictureShowActivity2.class));
				}
			}
			break;
		case R.id.replyBtn:
			// The quick-reply picker returns a phrase under "str", which onActivityResult appends
			// to the edit text.
			intent = new Intent(context, ModifyChengzhangContentActivity.class);
			startActivityForResult(intent, 10006);
			break;

		default:
			break;
		}
	}

	public void reqForData() {
		reqForAtSchool(false);
	}

	// With refresh true only the image is reloaded, so the count label and the remark text being
	// edited are not overwritten.
	private void setData(boolean refresh) {
		if (imgs.size() > 0
				&& !StringUtil.isStringEmpty(imgs.get(0).getImg())) {
			// Only the first list entry is shown; if only the second photo exists, that entry is
			// the slot 1 photo.
			Picasso.with(context).load(imgs.get(0).getImg()).into(img1);
			if (!refresh) {
				content.setVisibility(View.VISIBLE);
				content.setText(imgs.size() + "张图片");
			}

		} else {
			Picasso.with(context).load(R.drawable.icon_loading).into(img1);
			if (!refresh) {
				content.setVisibility(View.GONE);
			}

		}

		if (!refresh) {
			// The remark comes from the cache entry at position, which reqForAtSchool fills just
			// before calling here.
			contentTv.setText(MainLogic.getIns().getAtSchoolList()[position]
					.getTeacherRecord());
		}

	}

	/**
	 * 请求在校详情
	 */
	private void reqForAtSchool(final boolean refresh) {
		// The list is emptied before sending, so it stays empty until a successful reply arrives.
		imgs.clear();

		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// The query depends on role: a parent (0) sends the chosen student and current school
			// id, a teacher (1) sends the chosen student and the stored schoolId, and an
			// information officer (2) sends its own stored Id as the student. Any other role sends
			// only term and term_number.
			switch (ConfigApp.getConfig().getInt("root", -1)) {
			case 0: // 家长
				data.put("student", MainLogic.getIns().getGrowthCurStudent()
						.getId());
				data.put("cls_id", MainLogic.getIns().getChooseTerm()
						.cls_id);
				data.put("sch_id", MainLogic.getIns().getCurSchool().getId());

				break;
			case 1: // 老师
				data.put("student", MainLogic.getIns().getGrowthCurStudent()
						.getId());
				data.put("sch_id", ConfigApp.getConfig()
						.getString("schoolId", ""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm()
						.cls_id);

				break;
			case 2: // 信息员
				data.put("student", ConfigApp.getConfig().getString("Id", ""));
				data.put("sch_id", ConfigApp.getConfig()
						.getString("schoolId", ""));
				data.put("cls_id", MainLogic.getIns().getChooseTerm()
						.cls_id);
				break;

			default:
				break;
			}
			data.put("term", MainLogic.getIns().getChooseTerm()
					.gtm_term);
			data.put("term_number", position + 1);
			// The "biz" key names the server operation, and the payload goes under "data".
			param.put("biz", "com.api.v1.grow.school.show.find");
			param.put("data", data);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair nameValuePair = new BasicNameValuePair("params",
				param.toString());
		// The whole JSON goes as one form field named "params".
		npList.add(nameValuePair);
		HttpUtil.httpExecute("http://admin.growth-app.example/api", npList, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						// The raw string is passed unchanged to onHandlerPost.
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("message");
							JSONObject data = response.optJSONObject("data");
							// Code "0" means success; any other code shows the server's message
							// and leaves imgs and the cache as they are.
							if (returnCode.equals("0")) {
								imgs.clear();
								GrowthAtSchoolInfo gasi = new GrowthAtSchoolInfo();
								if (data != null) {
									// Only the first element of "items" is read.
									JSONObject obj = data.optJSONArray("items")
											.optJSONObject(0);
									if (obj != null) {
										gasi.setContent1(obj
												.optString("gss_photo_first_remark"));
										gasi.setContent2(obj
												.optString("gss_photo_second_remark"));
										gasi.setPhoto1(obj
												.optString("gss_photo_first"));
										gasi.setPhoto2(obj
												.optString("gss_photo_second"));
										gasi.setTeacherRecord(obj
												.optString("gss_teacher_record"));
										// Direction 1 means portrait and is set only when height
										// is greater than width. Missing sizes read as 0, so they
										// give 0; for example, width 600 and height 800 gives 1,
										// while 800 by 800 gives 0.
										if (obj.optInt("gss_photo_first_height") > obj
												.optInt("gss_photo_first_width")) {
											// Vertical纵向，竖屏
											gasi.setDirection1(1);
										} else {
											// Horizontal横向，横屏
											gasi.setDirection1(0);
										}
										if (obj.optInt("gss_photo_second_height") > obj
												.optInt("gss_photo_second_width")) {
											// Vertical纵向，竖屏
											gasi.setDirection2(1);
										} else {
											// Horizontal横向，横屏
											gasi.setDirection2(0);
										}

										// A photo with an empty URL is skipped, so imgs can end
										// with 0, 1 or 2 entries.
										if (!StringUtil.isStringEmpty(gasi
												.getPhoto1())) {
											ImageEntity entity = new ImageEntity();
											entity.setImg(gasi.getPhoto1());
											entity.setText(gasi.getContent1());
											entity.setPosition(0);
											imgs.add(entity);
										}
										if (!StringUtil.isStringEmpty(gasi
												.getPhoto2())) {
											ImageEntity entity = new ImageEntity();
											entity.setImg(gasi.getPhoto2());
											entity.setText(gasi.getContent2());
											entity.setPosition(1);
											imgs.add(entity);
										}
									}
								}

								// When the cache is missing or too short, it is replaced with a
								// new array sized by "trem_num" (default 0), and earlier entries
								// are dropped. For example, trem_num 12 gives 12 slots, and this
								// issue is stored at index position.
								if (MainLogic.getIns().getAtSchoolList() != null
										&& MainLogic.getIns().getAtSchoolList().length > position) {
									MainLogic.getIns().getAtSchoolList()[position] = gasi;
								} else {
									MainLogic.getIns().setAtSchoolList(
											new GrowthAtSchoolInfo[ConfigApp
													.getConfig().getInt(
															"trem_num", 0)]);
									MainLogic.getIns().getAtSchoolList()[position] = gasi;
								}
								// 更新设置
								setData(refresh);
								// The edit button is enabled only after the first load, not after
								// a photo refresh.
								if (!refresh) {
									editBtn.setEnabled(true);
								}
							} else {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error, Exception exception) {

						if (exception != null) {
							exception.printStackTrace();
						}

						// The exact network-failure text from HttpUtil selects the network toast;
						// any other error shows the generic one.
						if (error.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context,
									context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));
						}

					}

				});
	}

	/**
	 * 请求提交修改在校评价
	 */
	private void reqFoModifySchool() {

		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();

		try {
			data.put(
					"student",
					MainLogic.getIns().getGrowthCurStudent().getId());
			// The teacher id is the logged-in user's stored "Id".
			data.put("teacher", ConfigApp.getConfig().getString("Id", ""));
			data.put("sch_id",
					ConfigApp.getConfig().getString("schoolId", ""));
			data.put("gra_id", MainLogic.getIns().getChooseTerm()
					.grade_id);
			data.put("cls_id", MainLogic.getIns().getChooseTerm()
					.cls_id);
			data.put("term", MainLogic.getIns().getChooseTerm()
					.gtm_term);
			// The remark sent is whatever contentEt holds when this request is built.
			data.put("gss_teacher_record", contentEt.getText().toString());
			data.put("term_number", position + 1);
			data.put("type", 2);
			param.put("biz", "com.api.v1.grow.school.show.all.modify");
			param.put("data", data);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair nameValuePair = new BasicNameValuePair("params",
				param.toString());
		npList.add(nameValuePair);
		// The progress dialog is dismissed in both onHandlerPost and onError.
		HttpUtil.showProgress(context, null,
				context.getString(R.string.zhengzaifasong));
		HttpUtil.httpExecute("http://admin.growth-app.example/api", npList, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						HttpUtil.disProgress();
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("message");
							response.optJSONObject("data");
							if (returnCode.equals("0")) {
								// On success the cached remark is set from contentEt's text at the
								// moment the reply arrives, which setData later shows.
								MainLogic
										.getIns()
										.getAtSchoolList()[position]
										.setTeacherRecord(contentEt.getText()
												.toString());
							} else {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();

						if (error.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context,
									context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));
						}

					}

				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 3 is the success marker for both child activities.
		if (resultCode == 3 && requestCode == 10005) {
			// 刷新图片
			reqForAtSchool(true);
		}

		if (resultCode == 3 && requestCode == 10006) {
			// The chosen phrase is appended, so the existing text is kept.
			contentEt.append(data.getStringExtra("str"));
		}
	}

}
