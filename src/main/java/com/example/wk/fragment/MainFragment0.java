/*
 * Drives a school-level home screen: a header with the school name, avatar, background and
 * optional points label, and a grid of entries that open other activities. When the view is
 * created it posts two requests, one for the enabled menu modules and one for the school's grades
 * and classes. Their results go into the MainLogic singleton and, for menus, into saved MenuBean
 * rows that the click handler later checks through MenuBean.isEnable. onResume fills the avatar
 * and background from bitmaps cached in MainLogic, or loads them from addresses kept in ConfigApp
 * and caches them there.
 */
package com.example.wk.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.example.wk.activeandroid.query.Delete;
import com.example.wk.activity.AttendanceHeadActivity;
import com.example.wk.activity.CameraActivity;
import com.example.wk.activity.ClassHeadChooseActivity;
import com.example.wk.activity.ClassNoticeMainActivity;
import com.example.wk.activity.DiscussMainActivity;
import com.example.wk.activity.DishNewActivity;
import com.example.wk.activity.HeadAttendanceTeacherAcitivity;
import com.example.wk.activity.HeadClassPhotoActivity;
import com.example.wk.activity.MainActivity00;
import com.example.wk.activity.MyActivityHead;
import com.example.wk.activity.ScoreMainActivity;
import com.example.wk.activity.SystemNoticeMainActivity;
import com.example.wk.activity.TeacherListForHeadActivity;
import com.example.wk.activity.WeiKeTangHeadActivity;
import com.example.wk.bean.MenuBean;
import com.example.wk.bean.SchoolClassBean;
import com.example.wk.bean.SchoolGradeBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.AsyncBitmapLoader2;
import com.example.wk.util.BitmapCuter;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MenuFactory;
import com.example.wk.util.StringUtil;
import com.example.wk.view.ChengZhangChooseDialogView;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment0 extends Fragment implements View.OnClickListener {
	private Context context;
	private RequestQueue mrq;
	private ImageButton leftBtn, rightBtn;
	private TextView wk;
	/**
	 * Grid entries whose clicks are dispatched by id in onClick; item11 and item12 are also shown
	 * or hidden by the menu response.
	 */
	private RelativeLayout item0, item1, item2, item3, item4, item5, item6, item7, item8, item9, item11, item12;
	private TextView chengzhangTv;
	public ChengZhangChooseDialogView chooseview;
	private ImageView bgPhoto;
	private ImageView headImg;
	private TextView headText;
	private TextView jifen;
	/**
	 * Shared by every click branch and by intentToClass; each use builds a fresh Intent before
	 * starting it.
	 */
	private Intent intent;
	String title;
	private AsyncBitmapLoader2 abl;//异步获取图片对象

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the toasts and progress dialog have a Context; it is taken in onCreate, so it is
		// set before onCreateView runs.
		context = getActivity();
		abl = new AsyncBitmapLoader2();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.h_head_school, null);
		initView(view);
		// Both requests start here, before intentToClass, and each shows the same progress dialog
		// and dismisses it in its own callback.
		reqForMenu();
		reqForSchoolClass(MainLogic.getIns().getCurSchool().getId());
		intentToClass();
		return view;
}
	
	@Override
	public void onResume() {
		super.onResume();
		if (MainLogic.getIns().getHead()!=null) {
			// A cached head bitmap is scaled to 100x100 and then rounded with a radius of half its
			// width, 50 here, versus 250 and 125 on the load path below.
			Bitmap c=Bitmap.createScaledBitmap(MainLogic.getIns().getHead(),100,100,true);
			c=BitmapCuter.toRoundCorner(c, c.getWidth()/2);
			headImg.setImageBitmap(c);
		} else {
			// The loader's result is handled twice: a bitmap returned at once is used directly
			// below, and one delivered later arrives in the callback; both paths cache it in
			// MainLogic so the next onResume takes the fast branch.
			Bitmap bmp = abl.loadBitmap(headImg, ConfigApp.getConfig().getString("avatar", ""),
					new AsyncBitmapLoader2.ImageCallBack() {
						// 回调接口，用于加载完成后给ImageView填充图片
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							if (bitmap != null) {
								MainLogic.getIns().setHead(bitmap);
								Bitmap c=Bitmap.createScaledBitmap(bitmap,250,250,true);
								c=BitmapCuter.toRoundCorner(c, c.getWidth()/2);
								headImg.setImageBitmap(c); // 加载后更新图标
							} else {
								// 加载图标
								Bitmap c=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_loading),250,250,true);
								c=BitmapCuter.toRoundCorner(c, c.getWidth()/2);
								imageView.setImageBitmap(c);
							}
						}
					});
			if (bmp!=null) {
				MainLogic.getIns().setHead(bmp);
				Bitmap c=Bitmap.createScaledBitmap(bmp,250,250,true);
				c=BitmapCuter.toRoundCorner(c, c.getWidth()/2);
				headImg.setImageBitmap(c); // 加载后更新图标
			}
			else {
				// A null immediate result shows the loading placeholder until the callback, if
				// any, replaces it.
				Bitmap c=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_loading),250,250,true);
				c=BitmapCuter.toRoundCorner(c, c.getWidth()/2);
				headImg.setImageBitmap(c);
			}
		}
		if (MainLogic.getIns().getBg()!=null) {
			bgPhoto.setImageBitmap(MainLogic.getIns().getBg());
			return;
		} else {
			// Same cache-or-load pattern for the background; a failed load falls back to ld_bg1
			// and is not cached.
			Bitmap bmp = abl.loadBitmap(bgPhoto, ConfigApp.getConfig().getString("background", ""),
					new AsyncBitmapLoader2.ImageCallBack() {
						// 回调接口，用于加载完成后给ImageView填充图片
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							if (bitmap != null) {
								MainLogic.getIns().setBg(bitmap);
								imageView.setImageBitmap(bitmap); // 加载后更新图标
							} else {
								imageView.setImageResource(R.drawable.ld_bg1);
							}
						}
					});
			if (bmp!=null) {
				MainLogic.getIns().setBg(bmp);
				bgPhoto.setImageBitmap(bmp); // 加载后更新图标
			}
		}
	}
	
	private void initView(View view) {
		wk = (TextView) view.findViewById(R.id.topTv);
		// The title comes from the current school in MainLogic, which must already be set before
		// this fragment's view is built.
		wk.setText(MainLogic.getIns().getCurSchool().getName());
		leftBtn = (ImageButton) view.findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) view.findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);

		item0 = (RelativeLayout) view.findViewById(R.id.item0);
		item0.setOnClickListener(this);
		item1 = (RelativeLayout) view.findViewById(R.id.item1);
		item1.setOnClickListener(this);
		item2 = (RelativeLayout) view.findViewById(R.id.item2);
		item2.setOnClickListener(this);
		item3 = (RelativeLayout) view.findViewById(R.id.item3);
		item3.setOnClickListener(this);
		item4 = (RelativeLayout) view.findViewById(R.id.item4);
		item4.setOnClickListener(this);
		item5 = (RelativeLayout) view.findViewById(R.id.item5);
		item5.setOnClickListener(this);
		item6 = (RelativeLayout) view.findViewById(R.id.item6);
		item6.setOnClickListener(this);
		item7 = (RelativeLayout) view.findViewById(R.id.item7);
		item7.setOnClickListener(this);
		item8 = (RelativeLayout) view.findViewById(R.id.item8);
		item8.setOnClickListener(this);
		item9 = (RelativeLayout) view.findViewById(R.id.item9);
		item9.setOnClickListener(this);
		item11 = (RelativeLayout) view.findViewById(R.id.item11);
		item11.setOnClickListener(this);
		item12 = (RelativeLayout) view.findViewById(R.id.item12);
		item12.setOnClickListener(this);
		chengzhangTv = (TextView) view.findViewById(R.id.chengzhangTv2);
		// This label is set from stored menu flags at view creation; reqForMenu overwrites it
		// later with literal text if the response contains item 8.
		if (MenuBean.isEnable(8)) {
			((TextView) view.findViewById(R.id.chengzhangTv2)).setText(getString(R.string.xueshengxinxi_label));
		} else {
			((TextView) view.findViewById(R.id.chengzhangTv2)).setText(getString(R.string.xueshengxinxi_label2));
		}

		headImg = (ImageView) view.findViewById(R.id.headImg);
		headImg.setOnClickListener(this);
		headText = (TextView) view.findViewById(R.id.head_text1);
		headText.setText(ConfigApp.getConfig().getString("Name", "") + "  " + getString(R.string.laoshi));
		headImg = (ImageView) view.findViewById(R.id.headImg);
		headText = (TextView) view.findViewById(R.id.head_text1);
		headText.setText(ConfigApp.getConfig().getString("Name", "") + "  " + getString(R.string.laoshi));
		bgPhoto= (ImageView) view.findViewById(R.id.bgphoto);
		
		jifen=(TextView) view.findViewById(R.id.jifen);
		jifen.setOnClickListener(this);
		// The points label is shown only when show_jifen is true; an empty stored jifen value is
		// displayed as 0.
		if (ConfigApp.getConfig().getBoolean("show_jifen", false)) {
			jifen.setVisibility(View.VISIBLE);
			String jifenStr="";
			if (StringUtil.isStringEmpty(ConfigApp.getConfig().getString("jifen", ""))) {
				jifenStr="0";
			} else {
				jifenStr=ConfigApp.getConfig().getString("jifen", "") ;
			}
			jifen.setText("积分："+jifenStr+"分");
		} else {
			jifen.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			// Closes the host activity rather than popping the fragment.
			getActivity().finish();
			break;
		case R.id.rightBtn:
			intent = new Intent(getActivity(), MyActivityHead.class);
			// Request code 10000 is matched in onActivityResult, so the profile screen can close
			// this activity by returning result 1.
			startActivityForResult(intent, 10000);
			break;
		case R.id.headImg:
			intent = new Intent(getActivity(), MyActivityHead.class);
			startActivityForResult(intent, 10000);
			break;
		case R.id.item6:
			// Each gated entry checks its module id with MenuBean.isEnable and shows a toast
			// instead of opening the screen when the module is off; here id 9 opens the class
			// chooser with type 1002.
			if (MenuBean.isEnable(9)) {
				intent = new Intent(getActivity(), ClassHeadChooseActivity.class);
				intent.putExtra("type", 1002);
				startActivity(intent);
			} else {
				Toast.makeText(context, getString(R.string.cigongnengweijihuo), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item0:
			if (MenuBean.isEnable(1)) {
				intent = new Intent(getActivity(), AttendanceHeadActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, getString(R.string.cigongnengweijihuo), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item1:
			if (MenuBean.isEnable(3)) {
				intent = new Intent(getActivity(), ClassNoticeMainActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, getString(R.string.cigongnengweijihuo), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item2:
			if (MenuBean.isEnable(4)) {
				intent = new Intent(getActivity(), DishNewActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, getString(R.string.cigongnengweijihuo), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item4:
			if (MenuBean.isEnable(7)) {
				intent = new Intent(getActivity(), TeacherListForHeadActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, getString(R.string.cigongnengweijihuo), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item5:
			// Unlike the other entries, item5 always opens the chooser with type 1001; module 8
			// only decides the isChengzhang flag passed with it.
			if (MenuBean.isEnable(8)) {
				intent = new Intent(getActivity(), ClassHeadChooseActivity.class);
				intent.putExtra("type", 1001);
				intent.putExtra("isChengzhang", true);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), ClassHeadChooseActivity.class);
				intent.putExtra("type", 1001);
				intent.putExtra("isChengzhang", false);
				startActivity(intent);
			}
			break;
		case R.id.item12://微课堂
			if (MenuBean.isEnable(39)) {
				intent = new Intent(getActivity(), WeiKeTangHeadActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item7:
			if (MenuBean.isEnable(6)) {
				intent = new Intent(getActivity(), HeadClassPhotoActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, getString(R.string.cigongnengweijihuo), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item3:
			if (MenuBean.isEnable(5)) {
				intent = new Intent(getActivity(), DiscussMainActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, getString(R.string.cigongnengweijihuo), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item8:
			if (MenuBean.isEnable(2)) {
				intent = new Intent(getActivity(), HeadAttendanceTeacherAcitivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, getString(R.string.cigongnengweijihuo), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item11:
			if (MenuBean.isEnable(36)) {
				intent = new Intent(context, CameraActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.jifen:
			intent = new Intent(getActivity(), ScoreMainActivity.class);
			startActivity(intent);
			break;
		case R.id.item9:
			// Instead of starting an activity, this asks MainActivity00 to switch to page 0
			// through its handler.
			MainActivity00.sendHandlerMessage(MainActivity00.TO_PAGE, 0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a body of the form {"biz": ..., "data": {sch_id, usr_token}}, sends it as the single
	 * form field params, and turns the reply into grade beans holding class beans.
	 */
	private void reqForSchoolClass(String sch_id) {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("sch_id", sch_id);
			data.put("usr_token", ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.get.class.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		NameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		HttpUtil.showProgress(context, null, getString(R.string.zhengzaijiazai));
		HttpUtil.httpExecute("https://admin.campus.example/api", npList, "post", new HttpResultCallback<String>() {

			// Passes the raw response text through unchanged to onHandlerPost.
			@Override
			public String onResult(String result) {
				return result;
			}

			@Override
			public void onHandlerPost(String result) {
				HttpUtil.disProgress();
				JSONObject response;
				try {
					response = new JSONObject(result);
					String returnCode = response.optString("code");
					String returnMessage = response.optString("message");
					JSONObject data = response.optJSONObject("data");
					// Only code "0" is a success; any other code shows the server's message as a
					// toast and leaves the stored grade list untouched.
					if (returnCode.equals("0")) {
						if (data != null) {
							JSONArray gradelist = data.optJSONArray("items");
							List<SchoolGradeBean> list = new ArrayList<SchoolGradeBean>();
							// The stored list is replaced only when items is present; a missing or
							// null items array keeps the previous list in MainLogic.
							if (gradelist!=null) {
								for (int i = 0; i < gradelist.length(); i++) {
									JSONObject gobj = gradelist.optJSONObject(i);
									SchoolGradeBean sgb = new SchoolGradeBean();
									sgb.setName(gobj.optString("gra_name"));
									//班级列表
									JSONArray cglist = gobj.optJSONArray("cls_items");
									List<SchoolClassBean> sclist = new ArrayList<SchoolClassBean>();
									if (cglist!=null) {
										for (int j = 0; j < cglist.length(); j++) {
											JSONObject cobj = cglist.optJSONObject(j);
											SchoolClassBean scb = new SchoolClassBean();
											scb.setClassName(cobj.optString("cls_name"));
											scb.setClassId(cobj.optString("cls_id"));
											sclist.add(scb);
										}
									}
									sgb.setClassList(sclist);
									list.add(sgb);
								}
								// One extra grade named by R.string.quanxiao is appended with no
								// class list, so three grades from the server give a list of four.
								SchoolGradeBean sb = new SchoolGradeBean();
								sb.setName(context.getString(R.string.quanxiao));
								list.add(sb);
								MainLogic.getIns().setSglist(list);
							}
						}
					} else {
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
					}
					LogUtil.e("response", response.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String message, Exception e) {
				HttpUtil.disProgress();
				// getResources needs the fragment to be attached, so errors that arrive after it
				// is detached are dropped without a toast.
				if (isAdded()) {
					// Compares against the exact text HttpUtil reports for no connection; any
					// other message maps to the generic error string.
					if (message.equals("无法连接到网络，请检查您的网络环境！")) {
						HttpUtil.showToast(context, getResources().getString(R.string.netwrokerror));
					} else {
						HttpUtil.showToast(context, getResources().getString(R.string.othererror));
					}
				}
			}

		});

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 from the profile screen is passed up to the host activity, which is then
		// finished.
		if (requestCode==10000&&resultCode==1) {
			getActivity().setResult(1);
			getActivity().finish();
		}
	}

	/**
	 * 获取菜单
	 */
	private void reqForMenu() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("sch_id", MainLogic.getIns().getCurSchool().getId());
			// The role sent is the stored root value plus one, so a missing root of -1 sends 0 and
			// a root of 2 sends 3.
			data.put("ame_role", ConfigApp.getConfig().getInt("root", -1) + 1);
			// The grade id is sent as an empty string, so the request is for the school as a
			// whole.
			data.put("gra_id", "");
			param.put("biz", "com.api.v2.app.module.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		NameValuePair bn = new BasicNameValuePair("params", param.toString());
		npList.add(bn);
		HttpUtil.showProgress(context, null, getString(R.string.zhengzaijiazai));
		HttpUtil.httpExecute("https://admin.campus.example/api", npList, "post", new HttpResultCallback<String>() {

			@Override
			public String onResult(String result) {
				return result;
			}

			@Override
			public void onHandlerPost(String object) {
				HttpUtil.disProgress();
				JSONObject response;
				try {
					response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					response.optString("message");
					JSONObject data = response.optJSONObject("data");
					// Nothing is deleted or changed unless the code is "0" and data is present, so
					// a failed reply keeps the previous menu rows and list.
					if (returnCode.equals("0")) {
						if (data != null) {
							//clear first
							new Delete().from(MenuBean.class).where("schoolId = ?", MainLogic.getIns().getCurSchool().getId()).execute();
							List<MenuBean> list=new ArrayList<MenuBean>();
							JSONArray menuList = data.optJSONArray("items");
							if (menuList!=null) {
								for (int i = 0; i < menuList.length(); i++) {
									MenuBean mb=new MenuBean();
									JSONObject obj=menuList.optJSONObject(i);
									mb.itemId=obj.optInt("ame_id");
									mb.position=obj.optInt("ame_order");
									mb.enable=obj.optInt("isSam");
									// Every row from this response is saved with role 0 and the
									// current school's id, which is the column the delete above
									// filters on.
									mb.role=0;
									mb.schoolId=MainLogic.getIns().getCurSchool().getId();
									list.add(mb);
									mb.save();
									//判断是否显示更改item5名称
									if (mb.itemId==8) {
										if (mb.enable==1) {
											chengzhangTv.setText("学生的个人主页和成长档案");
										} else {
											chengzhangTv.setText("学生的个人主页");
										}
									}
									else if (mb.itemId==36) {
										if (mb.enable==1) {
											item11.setVisibility(View.VISIBLE);
										} else {
											item11.setVisibility(View.GONE);
										}
									}
									else if (mb.itemId==39) {
										if (mb.enable==1) {
											item12.setVisibility(View.VISIBLE);
										} else {
											item12.setVisibility(View.GONE);
										}
									}
								}
								// Ordering runs only when the items array exists; with no array
								// the list stays empty and the shared menu list below ends up
								// cleared.
								list = MenuFactory.orderMenu(list);
							}
							// The list that getMenuList returns is emptied and refilled in place,
							// not swapped for a new list.
							MainLogic.getIns().getMenuList().clear();
							MainLogic.getIns().getMenuList().addAll(list);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String message, Exception e) {
				HttpUtil.disProgress();
				e.printStackTrace();
			}

		});

	}
	
	/**
	 * 根据启动参数跳转到不同的界面
	 */
	private void intentToClass() {
		// Reads the TITLE extra from the host activity's launch intent; only the value "106" is
		// acted on, opening the system notice screen on top of this one.
		title=getActivity().getIntent().getStringExtra("TITLE");
		if (title!=null) {
			if (title.equals("106")) {
				intent = new Intent(context, SystemNoticeMainActivity.class);
				startActivity(intent);
			}
		}
	}
}
