/*
 * Home-screen fragment that shows a grid of feature tiles, gates each tile on per-school menu
 * settings, and starts the matching screen when one is tapped. On view creation it downloads the
 * menu configuration, replaces the stored MenuBean rows and fills the shared menu list in
 * MainLogic. It then follows any "TITLE" extra from the host activity by simulating a tile click.
 * On every resume it redraws badge dots from counters in ConfigApp preferences. It also loads the
 * avatar and background from the MainLogic cache or AsyncBitmapLoader2, and may run a fee check
 * that shows a payment reminder. The growth-archive tile runs a chain of requests: term list, then
 * term choice (automatic or through the chooser view), then classmates, then teachers, and finally
 * ChengzhangPagerActivity. The steps share the chosen term and result lists through the MainLogic
 * singleton.
 */
package com.example.wk.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.example.wk.activeandroid.query.Delete;
import com.example.wk.activity.AttendanceNewActivity;
import com.example.wk.activity.CameraActivity;
import com.example.wk.activity.ChengzhangPagerActivity;
import com.example.wk.activity.ClassNoticeMainActivity;
import com.example.wk.activity.ClassPhotoActivity;
import com.example.wk.activity.CommunicatActivity;
import com.example.wk.activity.CourseNewActivity;
import com.example.wk.activity.DiscussMainActivity;
import com.example.wk.activity.DishNewActivity;
import com.example.wk.activity.HeadClassPhotoActivity;
import com.example.wk.activity.LeaveMainActivity;
import com.example.wk.activity.LoginActivity;
import com.example.wk.activity.MainActivity22;
import com.example.wk.activity.MyActivity;
import com.example.wk.activity.CommodityActivity;
import com.example.wk.activity.RecreationMenuActivity;
import com.example.wk.activity.SelfPhotoActivity;
import com.example.wk.activity.SystemNoticeMainActivity;
import com.example.wk.activity.VideoListActivity;
import com.example.wk.activity.WeiKeTangMainActivity;
import com.example.wk.bean.ChengZhangGradeBean;
import com.example.wk.bean.ChengZhangTermBean;
import com.example.wk.bean.GrowthAtHomeInfo;
import com.example.wk.bean.GrowthAtSchoolInfo;
import com.example.wk.bean.MenuBean;
import com.example.wk.bean.SchoolClassBean;
import com.example.wk.bean.SchoolGradeBean;
import com.example.wk.bean.Student;
import com.example.wk.bean.Teacher;
import com.example.wk.logic.MainLogic;
import com.example.wk.service.DownloadService;
import com.example.wk.service.MusicService;
import com.example.wk.util.AsyncBitmapLoader2;
import com.example.wk.util.BitmapCuter;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.DateUtil;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MenuFactory;
import com.example.wk.util.MyJsonObjectRequest;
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

public class MainFragment2 extends Fragment implements View.OnClickListener {
	/**
	 * Reused by most navigation branches; each branch overwrites it just before starting an
	 * activity.
	 */
	private Intent intent;
	/**
	 * Value of the "TITLE" extra on the host activity's intent, read once per view creation by
	 * intentToClass.
	 */
	private String title;
	/**
	 * Feature tiles; all are wired to this fragment's onClick in initView, and item11/item12
	 * visibility is later set by the menu response.
	 */
	private RelativeLayout item0, item1, item2, item3, item4, item5, item6,
			item7, item8, item10, item11, item12;
	private ImageButton rightBtn;
	private Context context;
	/**
	 * Loader used by onResume for both the avatar and the background image.
	 */
	private AsyncBitmapLoader2 abl;
	private ImageView headPhoto, bgPhoto;
	private TextView schoolName, schoolName1, nameTv, classTv;
	/**
	 * Badge dots toggled by changeDots; each one mirrors a numeric counter string kept in
	 * ConfigApp.
	 */
	public LinearLayout dot_qingjia, dot_kaoqin, dot_tongzhi, dot_sixin;
	/**
	 * Term chooser overlay for the growth archive; its cztb field holds the term the user picked,
	 * and it is shown only when more than one term comes back.
	 */
	public ChengZhangChooseDialogView chooseview;
	
	/**
	 * Caches the activity as context. Toasts, dialogs and the asynchronous HTTP callbacks below
	 * use this field rather than calling getActivity() each time.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context= getActivity();
		abl=new AsyncBitmapLoader2();
	}

	/**
	 * The order of the calls matters: initView must bind the tiles first, because the menu
	 * response changes item11/item12 visibility and intentToClass calls performClick on tiles.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent; the returned view is attached by the fragment framework.
		View view = inflater.inflate(R.layout.fragment2, null);
		initView(view);		
		reqForMenu();
		intentToClass();
		return view;
	}

	/**
	 * Binds every clickable view to onClick, fills the header texts from preferences (an empty
	 * string when a key is missing), and installs the term chooser callback.
	 */
	private void initView(View view) {
		dot_qingjia = (LinearLayout) view.findViewById(R.id.dot_qingija);
		dot_kaoqin = (LinearLayout) view.findViewById(R.id.dot_kaoqin);
		dot_tongzhi = (LinearLayout) view.findViewById(R.id.dot_tongzhi);
		dot_sixin = (LinearLayout) view.findViewById(R.id.dot_sixin);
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
		item10 = (RelativeLayout) view.findViewById(R.id.item10);
		item10.setOnClickListener(this);
		item11 = (RelativeLayout) view.findViewById(R.id.item11);
		item11.setOnClickListener(this);
		item12 = (RelativeLayout) view.findViewById(R.id.item12);
		item12.setOnClickListener(this);
		rightBtn = (ImageButton) view.findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		headPhoto = (ImageView) view.findViewById(R.id.headphoto);
		headPhoto.setOnClickListener(this);
		bgPhoto = (ImageView) view.findViewById(R.id.bgphoto);
		view.findViewById(R.id.button1).setOnClickListener(this);
		view.findViewById(R.id.button2).setOnClickListener(this);
		view.findViewById(R.id.button3).setOnClickListener(this);
		view.findViewById(R.id.button4).setOnClickListener(this);

		schoolName = (TextView) view.findViewById(R.id.schoolname);
		schoolName.setText(ConfigApp.getConfig().getString("schoolName", ""));

		nameTv = (TextView) view.findViewById(R.id.nameTv);
		nameTv.setText(ConfigApp.getConfig().getString("Name", ""));
		classTv = (TextView) view.findViewById(R.id.classTv);
		classTv.setText(ConfigApp.getConfig().getString("className", ""));

		// The callback below continues the growth-archive chain after the user picks a term in the
		// chooser.
		chooseview = (ChengZhangChooseDialogView) view
				.findViewById(R.id.chengzhangchooseview);
		chooseview.setBack(new ChengZhangChooseDialogView.CallBack() {

			// Runs only with a selected term. Both growth arrays are sized from the term's
			// gtm_number, so gtm_number 18 gives two arrays of 18 null slots. That number is also
			// stored under "trem_num". The chooser is then hidden and a progress indicator is
			// shown before reqForClassmate, because reqForClassmate does not open one itself;
			// reqForTeacher dismisses it at the end.
			@Override
			public void onResult() {
				if (chooseview.cztb != null) {
					MainLogic.getIns().setChooseTerm(chooseview.cztb);
					MainLogic
							.getIns()
							.setAtHomeList(
									new GrowthAtHomeInfo[MainLogic.getIns()
											.getChooseTerm().gtm_number]);
					MainLogic
							.getIns()
							.setAtSchoolList(
									new GrowthAtSchoolInfo[MainLogic.getIns()
											.getChooseTerm().gtm_number]);
					ConfigApp
							.getConfig()
							.edit()
							.putInt("trem_num",
									MainLogic.getIns().getChooseTerm().gtm_number)
							.commit();
					chooseview.setVisibility(View.GONE);
					HttpUtil.showProgress(context, null, "正在加载...");
					reqForClassmate();
				} else {
					// Without a selection the chooser stays visible so the user can pick again.
					Toast.makeText(context, "请选择学期", Toast.LENGTH_LONG).show();
				}
			}

			// Cancelling only hides the chooser; no request is made and the shared term state is
			// left as it was.
			@Override
			public void onCancle() {
				chooseview.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * 从消息过来，跳转到指定类
	 */
	private void intentToClass() {
		// Codes map to targets: "100" clicks item0, "101" opens the leave screen and forwards the
		// code as TITLE, "102" clicks item4, "105" clicks button3, and "106" opens system notices.
		// Any other value, or no extra, does nothing. The performClick paths go through onClick
		// and so keep its MenuBean checks. The "101" and "106" paths start their activities
		// directly.
		title = getActivity().getIntent().getStringExtra("TITLE");
		if (title != null) {
			if (title.equals("100")) {
				item0.performClick();
			} else if (title.equals("101")) {
				intent = new Intent(getActivity(), LeaveMainActivity.class);
				intent.putExtra("TITLE", title);
				startActivity(intent);
			} else if (title.equals("102")) {
				item4.performClick();
			} else if (title.equals("105")) {
				// button3 has no field, so it is found through the root view of an already bound
				// tile.
				item1.getRootView().findViewById(R.id.button3).performClick();
			} else if (title.equals("106")) {
				intent = new Intent(context, SystemNoticeMainActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Each counter is stored as a string, and a value of 1 or more shows its dot. A missing key
	 * defaults to "0", which hides the dot. The "zuoye" counter drives dot_tongzhi. onClick resets
	 * a counter to "0" when its screen opens, so the dot goes away at the next resume.
	 */
	public void changeDots() {
		if (Integer.valueOf(ConfigApp.getConfig().getString("kaoqin", "0")) >= 1) {
			dot_kaoqin.setVisibility(View.VISIBLE);
		} else {
			dot_kaoqin.setVisibility(View.GONE);
		}

		if (Integer.valueOf(ConfigApp.getConfig().getString("qingjia", "0")) >= 1) {
			dot_qingjia.setVisibility(View.VISIBLE);
		} else {
			dot_qingjia.setVisibility(View.GONE);
		}
		if (Integer.valueOf(ConfigApp.getConfig().getString("sixin", "0")) >= 1) {
			dot_sixin.setVisibility(View.VISIBLE);
		} else {
			dot_sixin.setVisibility(View.GONE);
		}
		if (Integer.valueOf(ConfigApp.getConfig().getString("zuoye", "0")) >= 1) {
			dot_tongzhi.setVisibility(View.VISIBLE);
		} else {
			dot_tongzhi.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs every time the fragment returns to the foreground, so the dots and images reflect
	 * whatever changed on the screen just left.
	 */
	@Override
	public void onResume() {
		super.onResume();
		changeDots();
		// A head bitmap already held in MainLogic is reused without touching the network.
		if (MainLogic.getIns().getHead() != null) {
			Bitmap cc = Bitmap.createScaledBitmap(MainLogic.getIns().getHead(),
					200, 200, true);
			cc = BitmapCuter.toRoundCorner(MainLogic.getIns().getHead(), 20);
			headPhoto.setImageBitmap(cc);
		} else {
			// The avatar URL comes from the "avatar" preference. The callback handles an image
			// that arrives later: it caches it in MainLogic, scales it to 250x250 and rounds the
			// corners with radius 20, or draws the same treatment of icon_loading when the bitmap
			// is null.
			Bitmap bitmap = abl.loadBitmap(headPhoto, ConfigApp.getConfig()
					.getString("avatar", ""), new AsyncBitmapLoader2.ImageCallBack() {

				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					if (bitmap != null) {
						MainLogic.getIns().setHead(bitmap);// 将头像全局化
						bitmap = Bitmap.createScaledBitmap(bitmap, 250, 250,
								true);
						bitmap = BitmapCuter.toRoundCorner(bitmap, 20);
						headPhoto.setImageBitmap(bitmap);
					} else {
						Bitmap bc = BitmapFactory.decodeResource(
								getResources(), R.drawable.icon_loading);
						bc = Bitmap.createScaledBitmap(bc, 250, 250, true);
						bc = BitmapCuter.toRoundCorner(bc, 20);
						imageView.setImageBitmap(bc);
					}
				}
			});

			// A bitmap returned directly gets the same caching and treatment as in the callback. A
			// null return shows the rounded loading icon until the callback replaces it.
			if (bitmap != null) {
				MainLogic.getIns().setHead(bitmap);// 将头像全局化
				bitmap = Bitmap.createScaledBitmap(bitmap, 250, 250, true);
				bitmap = BitmapCuter.toRoundCorner(bitmap, 20);
				headPhoto.setImageBitmap(bitmap);
			} else {
				Bitmap bc = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_loading);
				bc = Bitmap.createScaledBitmap(bc, 250, 250, true);
				bc = BitmapCuter.toRoundCorner(bc, 20);
				headPhoto.setImageBitmap(bc);
			}
		}
		// The background follows the same pattern as the avatar. A directly returned bitmap is
		// cached and shown, and a null return leaves the view as it is. The callback falls back to
		// ld_bg1 when its bitmap is null.
		if (MainLogic.getIns().getBg() != null) {
			bgPhoto.setImageBitmap(MainLogic.getIns().getBg());
		} else {
			Bitmap bitmap = abl.loadBitmap(bgPhoto, ConfigApp.getConfig()
					.getString("background", ""), new AsyncBitmapLoader2.ImageCallBack() {

				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					if (bitmap != null) {
						MainLogic.getIns().setBg(bitmap);// 将背景图全局化
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageResource(R.drawable.ld_bg1);
					}
				}
			});

			if (bitmap != null) {
				MainLogic.getIns().setBg(bitmap);// 将背景图全局化
				bgPhoto.setImageBitmap(bitmap);
			}
		}

		// 判断是否需要提示缴费
		if (!"0".equals(ConfigApp.getConfig().getString("uac_fee_stt", "-1"))
				&& ConfigApp.getConfig().getInt("is_graduate", 1) != 0) {
			// The fee check is skipped when the stored status is "0" or is_graduate is 0. A fresh
			// install has neither key, so the defaults "-1" and 1 make the check run.
			reqCheckFee();
		}
		
		LogUtil.e("stt", ConfigApp.getConfig().getString("uac_fee_stt", "-1"));
		
	}

	/**
	 * Most tiles follow the same rule: open their screen when MenuBean.isEnable reports their
	 * feature id as enabled, and toast otherwise. The exceptions are rightBtn and headphoto
	 * (request 10000, handled in onActivityResult), item6 (checks an installed package), item4
	 * (opens in both cases), item7 (starts a request chain) and item10 (posts to the main
	 * activity's handler).
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightBtn:// 进入个人中心
			intent = new Intent(getActivity(), MyActivity.class);
			startActivityForResult(intent, 10000);
			break;
		case R.id.button1: // 营养食谱
			if (MenuBean.isEnable(20)) {
				intent = new Intent(getActivity(), DishNewActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item6: // 透明厨房
			// Launches the installed app by its intent action, with CLEAR_TOP and SINGLE_TOP so a
			// running instance is reused. Otherwise it asks whether to download the plugin.
			if (checkPackage("com.video.pvm")) {
				intent = new Intent("zt.ydkd");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				showNoticeDialog();
			}
			break;
		case R.id.item0:// 本班作业
			if (MenuBean.isEnable(24)) {
				intent = new Intent(getActivity(), ClassNoticeMainActivity.class);
				startActivity(intent);
				// The counter is cleared only after the screen is launched, so its dot hides at
				// the next changeDots.
				ConfigApp.getConfig().edit().putString("zuoye", "0").commit();
			} else {
				Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item1:// 我们班级
			if (MenuBean.isEnable(22)) {
				intent = new Intent(context, ClassPhotoActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item2:// 我的班级
			if (MenuBean.isEnable(30)) {
				intent = new Intent(context, SelfPhotoActivity.class);
				intent.putExtra("isSelf", true);
				// Started for a result with code 10005 and isSelf set to true.
				startActivityForResult(intent, 10005);
			} else {
				Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item4:// 沟通私信
			// Both branches open the same screen and clear the "sixin" counter. When feature 28 is
			// disabled, the extra isNoStudent=true is added instead of showing a toast.
			if (MenuBean.isEnable(28)) {
				intent = new Intent(getActivity(), CommunicatActivity.class);
				startActivity(intent);
				ConfigApp.getConfig().edit().putString("sixin", "0").commit();
			}
			else{
				intent = new Intent(getActivity(), CommunicatActivity.class);
				intent.putExtra("isNoStudent", true);
				startActivity(intent);
				ConfigApp.getConfig().edit().putString("sixin", "0").commit();
			}
			break;
		case R.id.item5:// 觅食小组
			if (MenuBean.isEnable(29)) {
				intent = new Intent(getActivity(), RecreationMenuActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.headphoto: // 头像点击事件
			intent = new Intent(getActivity(), MyActivity.class);
			startActivityForResult(intent, 10000);
			break;
		case R.id.button2: // 班级课程表
			if (MenuBean.isEnable(21)) {
				intent = new Intent(getActivity(), CourseNewActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.button3: // 考勤
			if (MenuBean.isEnable(25)) {
				intent = new Intent(getActivity(), AttendanceNewActivity.class);
				intent.putExtra("isSelf", true);
				startActivity(intent);
				ConfigApp.getConfig().edit().putString("kaoqin", "0").commit();
			} else {
				Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.button4: // 请假
			if (MenuBean.isEnable(23)) {
				intent = new Intent(getActivity(), LeaveMainActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item12: // 微课堂
			if (MenuBean.isEnable(41)) {
				intent = new Intent(getActivity(), WeiKeTangMainActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item7: // 成长档案
			if (MenuBean.isEnable(26)) {
				// No activity is started here; reqForChengzhangTermList decides between choosing a
				// term automatically and showing the chooser.
				reqForChengzhangTermList();
			} else {
				Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item3: // 育儿交流
			if (MenuBean.isEnable(27)) {
				intent = new Intent(getActivity(), DiscussMainActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item8: // 亲子园
			if (MenuBean.isEnable(31)) {
				intent = new Intent(context, VideoListActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item11: // 巧手摄影
			if (MenuBean.isEnable(38)) {
				intent = new Intent(context, CameraActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(context, "此功能未开放", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.item10: // 应用后台
			// Switches a page of the host activity through its static handler instead of starting
			// an activity.
			MainActivity22.sendHandlerMessage(MainActivity22.TO_PAGE, 0);
			break;
		}
	}

	/**
	 * 获取功能菜单配置
	 */
	private void reqForMenu() {
		// Builds the JSON envelope used by every request in this class: "biz" names the server
		// operation and "data" holds its arguments. It is sent as a single form field named
		// "params".
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			// The role sent is the stored "root" value plus one; root 1 sends 2, and a missing
			// root (-1) sends 0.
			data.put("ame_role", (ConfigApp.getConfig().getInt("root", -1)+1));
			data.put("gra_id", ConfigApp.getConfig().getString("gradeId", ""));
			param.put("biz", "com.api.v2.app.module.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		HttpUtil.showProgress(context, null, "正在加载...");
		HttpUtil.httpExecute("http://admin.school.example/api", npList, "post",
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
							JSONObject data = response.optJSONObject("data");
							if (returnCode.equals("0")) {
								if (data == null) {
									return;
								}
								// Existing MenuBean rows for this school are deleted before the
								// fresh items are saved, so repeated calls replace the
								// configuration instead of adding to it.
								new Delete()
										.from(MenuBean.class)
										.where("schoolId = ?",
												ConfigApp.getConfig().getString("schoolId", "")).execute();
								List<MenuBean> list1 = new ArrayList<MenuBean>();
								JSONArray items = data.optJSONArray("items");
								if (items != null) {
									for (int i = 0; i < items.length(); i++) {
										MenuBean mb = new MenuBean();
										JSONObject obj = items.optJSONObject(i);
										mb.itemId = obj.optInt("ame_id");
										mb.position = obj.optInt("ame_order");
										mb.enable = obj.optInt("isSam");
										// Every saved row gets role 2, whatever role value was
										// sent in the request.
										mb.role = 2;
										mb.schoolId = ConfigApp.getConfig().getString("schoolId", "");
										mb.save();
										if (mb != null)
											list1.add(mb);
										// Visibility of the two optional tiles changes only when
										// the response contains their ids; if an id is absent, the
										// tile keeps its layout visibility.
										if (mb.itemId == 38) { // 巧手摄影
											if (mb.enable == 1)
												item11.setVisibility(View.VISIBLE);
											else
												item11.setVisibility(View.GONE);
										}
										if (mb.itemId == 41) { // 微课堂
											if (mb.enable == 1)
												item12.setVisibility(View.VISIBLE);
											else
												item12.setVisibility(View.GONE);
										}
									}
									list1 = MenuFactory
											.orderMenu(list1);
								}

								// If "items" is missing, list1 stays empty, so the shared menu
								// list ends up cleared, matching the rows deleted above.
								MainLogic.getIns().getMenuList().clear();
								MainLogic.getIns().getMenuList().addAll(list1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						exception.printStackTrace();
					}
				});
	}

	private void reqForSchoolClass() {
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaijiazai));
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("sch_id",
					ConfigApp.getConfig().getString("schoolId", ""));
			data.put("usr_token",
					ConfigApp.getConfig().getString("userToken", ""));
			param.put("biz", "com.api.v1.get.class.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		HttpUtil.httpExecute("http://admin.school.example/api", npList, "post",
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
							JSONObject data = response.optJSONObject("data");
							if (returnCode.equals("0")) {
								if (data == null) {
									return;
								}
								JSONArray gradeItems = data
										.optJSONArray("items");
								List<SchoolGradeBean> list = new ArrayList<>();
								if (gradeItems == null) {
									return;
								}
								for (int i = 0; i < gradeItems.length(); i++) {
									JSONObject gobj = gradeItems
											.optJSONObject(i);
									SchoolGradeBean sgb = new SchoolGradeBean();
									sgb.setName(gobj.optString("gra_name"));
									JSONArray classItems = gobj
											.optJSONArray("cls_items");
									List<SchoolClassBean> sclist = new ArrayList<SchoolClassBean>();
									if (classItems != null) {
										for (int j = 0; j < classItems.length(); j++) {
											JSONObject cobj = classItems
													.optJSONObject(j);
											SchoolClassBean scb = new SchoolClassBean();
											scb.setClassName(cobj
													.optString("cls_name"));
											scb.setClassId(cobj.optString("cls_id"));
											sclist.add(scb);
										}
									}
									sgb.setClassList(sclist);
									list.add(sgb);
								}
								SchoolGradeBean sb = new SchoolGradeBean();
								sb.setName("全校");
								list.add(sb);
								MainLogic.getIns().setSglist(list);
								intent = new Intent(getActivity(),
										HeadClassPhotoActivity.class);
								startActivity(intent);
							} else {
								Toast.makeText(context, returnMessage,Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(String error, Exception exception) {
					}
				});

		MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST,
				"http://admin.school.example/api" + "?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!MainFragment2.this.isAdded())
							return;
						HttpUtil.disProgress();
						if (error instanceof TimeoutError) {
							HttpUtil.showToast(context,
									getResources().getString(
											R.string.timeouterror));
						}
						if (error instanceof NetworkError
								|| error instanceof AuthFailureError) {
							HttpUtil.showToast(context,
									getResources().getString(
											R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									getResources().getString(
											R.string.othererror));
						}
					}
				});
		// 只记录地址，不记录含令牌的参数
		LogUtil.e("url",request.getUrl().split("\\?")[0]);
	}

	/**
	 * Student and user id are both taken from the stored "Id". The progress indicator opened here
	 * stays up on the success path through reqForClassmate and reqForTeacher, and is dismissed on
	 * the branches that stop the chain.
	 */
	private void reqForChengzhangTermList() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			data.put("student", ConfigApp.getConfig().getString("Id", ""));
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("cls_id", ConfigApp.getConfig().getString("classId", ""));
			param.put("biz", "com.api.v2.grow.terms.all.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		HttpUtil.showProgress(context, null, getString(R.string.zhengzaijiazai));
		HttpUtil.httpExecute("http://admin.school.example/api", npList, "post",
				new HttpResultCallback<String>() {
					@Override
					public String onResult(String result) {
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
							if (returnCode.equals("0")) {
								if (data == null) {
									return;
								}
								JSONArray items = data.optJSONArray("items");
								List<ChengZhangTermBean> list = new ArrayList<>();
								for (int i = 0; i < items.length(); i++) {
									JSONObject obj = items.optJSONObject(i);
									ChengZhangTermBean cztb = new ChengZhangTermBean();
									cztb.sch_id = ConfigApp.getConfig()
											.getString("schoolId", "");
									cztb.gtm_term = obj.optString("gtm_term");
									cztb.gtm_number = obj.optInt("gtm_number");
									cztb.gtm_id = obj.optString("gtm_id");
									cztb.gtm_term_start = obj
											.optString("gtm_term_start");
									cztb.gtm_term_end = obj
											.optString("gtm_term_end");
									cztb.cls_id = obj.optString("cls_id");
									cztb.cls_name = obj.optString("cls_name");
									cztb.year = obj.optString("year");
									// gtm_term is read as an integer: 1 picks the first-term
									// label, and any other value, including a missing one read as
									// 0, picks the second-term label.
									cztb.term_content = obj.optInt("gtm_term") == 1 ? "第一学期"
											: "第二学期";
									cztb.is_now = obj.optInt("now_term");
									cztb.grade_id = obj.optString("gtm_grade_id");
									cztb.isChoose = false;
									list.add(cztb);
								}
								// The term list replaces the shared one. The grade list is then
								// rebuilt with one entry per distinct year in response order, and
								// only the first term's year is marked selected. For example,
								// years A, A, B give two entries, A selected and B not.
								MainLogic.getIns().setTermbean(list);
								List<String> tempList = new ArrayList<String>();
								MainLogic.getIns().getGradebean().clear();
								for (int i = 0; i < MainLogic.getIns()
										.getTermbean().size(); i++) {
									if (!tempList
											.contains(MainLogic.getIns()
													.getTermbean().get(i).year)) {
										tempList.add(MainLogic.getIns()
												.getTermbean().get(i).year);
										if (i == 0) {
											MainLogic
													.getIns()
													.getGradebean()
													.add(new ChengZhangGradeBean(
															MainLogic.getIns()
																	.getTermbean()
																	.get(i).year,
															true));
										} else {
											MainLogic
													.getIns()
													.getGradebean()
													.add(new ChengZhangGradeBean(
															MainLogic.getIns()
																	.getTermbean()
																	.get(i).year,
															false));
										}
									}
								}
								// With no terms, the chain stops with a toast. The shared term and
								// grade lists have already been replaced with empty ones at this
								// point.
								if (list.size() == 0) {
									HttpUtil.disProgress();
									Toast.makeText(context,
											"学校未设置本学期期数，请先设置期数再进行操作",
											Toast.LENGTH_LONG).show();
									return;
								}
								// A single term is chosen without asking, with the same array
								// sizing and "trem_num" storage as the chooser callback. The
								// progress indicator stays up for reqForClassmate.
								if (list.size() == 1) {
									MainLogic.getIns().setChooseTerm(
											list.get(0));
									MainLogic
											.getIns()
											.setAtHomeList(
													new GrowthAtHomeInfo[list
															.get(0).gtm_number]);
									MainLogic
											.getIns()
											.setAtSchoolList(
													new GrowthAtSchoolInfo[list
															.get(0).gtm_number]);
									ConfigApp
											.getConfig()
											.edit()
											.putInt("trem_num",
													list.get(0).gtm_number)
											.commit();
									reqForClassmate();
								} else {
									// With several terms, the progress indicator is dismissed and
									// the chooser is shown; its onResult picks the chain up again.
									HttpUtil.disProgress();
									chooseview.setAdapter();
									chooseview.setVisibility(View.VISIBLE);
								}

							} else {
								HttpUtil.disProgress();
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							HttpUtil.disProgress();
							e.printStackTrace();
						}

					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						exception.printStackTrace();
						if (!MainFragment2.this.isAdded())
							return;
						if (error.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context,
									getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									getString(R.string.othererror));
						}
					}
				});
	}

	/**
	 * Requires MainLogic's chosen term to be set already, since its cls_id is read here. Both
	 * callers set it first and keep the progress indicator open for this request.
	 */
	private void reqForClassmate() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
			param.put("biz", "com.api.v1.growth.student.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		HttpUtil.httpExecute("http://admin.school.example/api", npList, "post",
				new HttpResultCallback<String>() {
					@Override
					public String onResult(String result) {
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
							// On code "0", reqForTeacher is called even when data or student_items
							// is missing. In that case the previously stored growth students are
							// kept unchanged.
							if (returnCode.equals("0")) {
								if (data != null) {
									JSONArray array = data
											.optJSONArray("student_items");
									List<Student> list = new ArrayList<Student>();
									if (array != null) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array
													.optJSONObject(i);
											Student s = new Student();
											s.setName(obj
													.optString("usr_name"));
											s.setGravatar(obj
													.optString("usr_avatar"));
											list.add(s);
										}
										MainLogic.getIns().setGrowthStudents(
												list);
									}
								}
								reqForTeacher();
							} else {
								HttpUtil.disProgress();
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							HttpUtil.disProgress();
							e.printStackTrace();
						}

					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						exception.printStackTrace();
						if (!MainFragment2.this.isAdded())
							return;
						if (error.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context,
									getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									getString(R.string.othererror));
						}
					}
				});
	}

	/**
	 * Asks for page 1 with a limit of 100 and does not request further pages, so at most the first
	 * 100 teachers in the response are stored. The class and grade come from the chosen term, and
	 * the remaining filters are sent empty.
	 */
	private void reqForTeacher() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("page", 1);
			data.put("limit", 100);
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			data.put("cls_id", MainLogic.getIns().getChooseTerm().cls_id);
			data.put("gra_id", MainLogic.getIns().getChooseTerm().grade_id);
			data.put("dpm_id", "");
			data.put("usr_like_name", "");
			data.put("type", "");
			param.put("biz", "com.api.v1.grow.teacher.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		HttpUtil.httpExecute("http://admin.school.example/api", npList, "post",
				new HttpResultCallback<String>() {
					@Override
					public String onResult(String result) {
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
							if (returnCode.equals("0")) {
								if (data != null) {
									JSONArray array = data
											.optJSONArray("items");
									List<Teacher> list = new ArrayList<Teacher>();
									if (array != null) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array
													.optJSONObject(i);
											Teacher t = new Teacher();
											t.setName(obj.optString("usr_name"));
											t.setGravater(obj
													.optString("usr_avatar"));
											t.setSign(obj.optString("usr_sign"));
											list.add(t);
										}
										MainLogic.getIns().setGrowthTeachers(
												list);
									}
								}
								// End of the growth chain: the progress indicator is closed and
								// the pager opens after students and teachers have been stored in
								// MainLogic.
								HttpUtil.disProgress();
								intent = new Intent(getActivity(),
										ChengzhangPagerActivity.class);
								startActivity(intent);
							} else {
								HttpUtil.disProgress();
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							HttpUtil.disProgress();
							e.printStackTrace();
						}

					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						exception.printStackTrace();
						if (!MainFragment2.this.isAdded())
							return;
						if (error.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context,
									getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									getString(R.string.othererror));
						}
					}
				});
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(String orderInfo, String sign) {
		// The payment string is built as orderInfo, then &sign="<sign>", then &sign_type="RSA".
		// For example, orderInfo a=1 with sign xyz gives a=1&sign="xyz"&sign_type="RSA".
		final String payInfo = orderInfo + "&" + "sign=\"" + sign + "\"&"
				+ getSignType();
		LogUtil.e("payinfo", payInfo);

		// PayTask.pay waits for the payment to finish, so it runs on a separate thread. Its result
		// string is handed to the main activity's handler with what=1.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(getActivity());

				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				new Message();
				MainActivity22.sendHandlerMessage(1, result);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Gives the sign-type pair appended by pay, quoted in the same way as the sign value.
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * @param packageName
	 * @return 根据包名,查看手机上是否安装了应用
	 */
	public boolean checkPackage(String packageName) {
		// A null or empty package name is reported as not installed without asking PackageManager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// getApplicationInfo throws NameNotFoundException for an unknown package, which is
			// mapped to false. The GET_UNINSTALLED_PACKAGES flag widens the lookup to packages the
			// system still records as uninstalled.
			getActivity().getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Confirming starts DownloadService with the plugin APK URL. Its host comes from the
	 * wk.plugin.host system property, with a built-in default.
	 */
	private void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("插件下载");
		builder.setMessage("使用“透明厨房”功能需要下载相应插件，是否确定");
		builder.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(context, DownloadService.class);
				// NEW_TASK is added because the service is started through the fragment's context.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("url", "http://" + System.getProperty("wk.plugin.host", "203.0.113.10") + "/pvm/mobile_cc.apk");
				context.startService(it);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.qvxiao, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// The dialog closes with the back key but not with a touch outside it.
		noticeDialog.setCancelable(true);
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.show();
	}

	/**
	 * Sends the stored user name and password to the login operation again. The response is used
	 * only to refresh the fee fields in preferences and decide whether to show the payment
	 * reminder.
	 */
	private void reqCheckFee() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("uid", ConfigApp.getConfig().getString("userName", ""));
			data.put("password",
					ConfigApp.getConfig().getString("passWord", ""));
			param.put("biz", "com.api.v2.user.login");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add(bn);
		HttpUtil.httpExecute("http://admin.school.example/api", npList, "post",
				new HttpResultCallback<String>() {
					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							final JSONObject data = response
									.optJSONObject("data");
							// Only code "0" with a data object stores anything. Each field is
							// committed separately, and the decision below reads the values back
							// from preferences.
							if (returnCode.equals("0")) {
								if (data != null) { // 将数据存起来
									ConfigApp
											.getConfig()
											.edit()
											.putString("sch_fee",
													data.optString("sch_fee"))
											.commit();
									ConfigApp
											.getConfig()
											.edit()
											.putInt("sch_fee_way",
													data.optInt("sch_fee_way"))
											.commit();
									ConfigApp
											.getConfig()
											.edit()
											.putString(
													"sch_effect_time",
													data.optString("sch_effect_time"))
											.commit();
									ConfigApp
											.getConfig()
											.edit()
											.putString(
													"sch_expire_time",
													data.optString("sch_expire_time"))
											.commit();
									// The reminder and cut-off dates are both derived from
									// sch_effect_time using the returned remind_time and
									// abandon_time values through DateUtil.getFutherDate.
									ConfigApp
											.getConfig()
											.edit()
											.putString(
													"remind_time",
													DateUtil.getFutherDate(
															data.optInt("remind_time"),
															data.optString("sch_effect_time")))
											.commit();
									ConfigApp
											.getConfig()
											.edit()
											.putString(
													"abandon_time",
													DateUtil.getFutherDate(
															data.optInt("abandon_time"),
															data.optString("sch_effect_time")))
											.commit();
									// The status is normalised before it is stored: an empty value
									// becomes "1", "2" becomes "0", and any other value is kept. A
									// stored "0" makes onResume skip the fee check from then on.
									ConfigApp					
											.getConfig()
											.edit()
											.putString(
													"uac_fee_stt",
													StringUtil
															.isStringEmpty(data
																	.optString("uac_fee_stt")) ? "1"
															: data.optString(
																	"uac_fee_stt").equals(
																	"2") ? "0"
																	: data.optString("uac_fee_stt"))
											.commit();
									// An empty fee is treated as "0" so that the float parse below
									// always has a number to read.
									String fee = ConfigApp.getConfig().getString(
											"sch_fee", "0");
									if (StringUtil.isStringEmpty(fee))
										fee = "0";
									// The reminder needs all of the following: a status other than
									// 0, fee way 2, a positive fee, and a remind_time earlier than
									// today in yyyy-MM-dd form.
									if (Integer.parseInt(ConfigApp.getConfig()
											.getString("uac_fee_stt", "1")) != 0
											&& ConfigApp.getConfig().getInt(
													"sch_fee_way", -1) == 2
											&& Float.parseFloat(fee) > 0) {
										String remendtime = ConfigApp.getConfig().getString("remind_time", "");
										String nowdate = DateUtil.getNowDate();
										if(DateUtil.before(remendtime, nowdate,"yyyy-MM-dd")){
											showPayDialog();
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						if (error.equals("无法连接到网络，请检查您的网络环境！")) {
							if (MainFragment2.this.isAdded())
								HttpUtil.showToast(context,
										getString(R.string.netwrokerror));
						} else {
							if (MainFragment2.this.isAdded())
								HttpUtil.showToast(context,
										getString(R.string.othererror));
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10000 && resultCode == 1) {
			intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			MusicService.sendHandlerMessage(MusicService.STOP_PLAY, null);
			getActivity().finish();
		}
	}

	/**
	 * The last payment reminder built; it prevents a second one from stacking while the first is
	 * still showing.
	 */
	private Dialog d;

	/**
	 * A new dialog is built only when none is showing, so repeated resumes do not stack reminders.
	 * The deadline is the stored abandon_time, reformatted from yyyy-MM-dd to the year-month-day
	 * form used in the message.
	 */
	public void showPayDialog() {
		if (d == null || !d.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("付费提醒");
			d = builder
					.setMessage(
							"该账户未付款，最后付款日期为"
									+ DateUtil
											.reFormat(ConfigApp.getConfig()
													.getString("abandon_time",
															""),
													"yyyy-MM-dd",
													"yyyy年MM月dd日") + "，超过该期限将对您的使用造成影响，请前往支付。")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent(context,
											CommodityActivity.class);
									// NEW_TASK is set because the activity is started from the
									// fragment's context inside a dialog callback.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			d.show();
		}

	}
}
