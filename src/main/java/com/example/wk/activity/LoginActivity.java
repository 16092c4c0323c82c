/*
 * Runs the login screen: it takes a typed or saved account, posts a login request, and stores the
 * returned profile in ConfigApp preferences and a local UserBean row. It then chains further
 * requests chosen by the user's role before opening a home screen. The role is usr_role minus one,
 * stored as "root", and it picks the path: 0 runs requestForJifen then reqForHeadSchool, 1 runs
 * requestForJifen then reqForClass, and 2 goes straight to reqForClass. The later requests read
 * the Id, newId, userToken and schoolId preferences that the login response writes, so they must
 * run after login succeeds. One progress dialog opens when login starts, and reqForProperties runs
 * alongside the role chain.
 */
package com.example.wk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activeandroid.query.Delete;
import com.example.wk.activeandroid.query.Select;
import com.example.wk.bean.Schools;
import com.example.wk.bean.UserBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DateUtil;
import com.example.wk.util.FileUtil;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MD5Util;
import com.example.wk.util.StringUtil;
import com.example.wk.view.InputMethodRelativeLayout;
import com.example.wkevolve.act.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the login, clear-password and forgot-password views, and size-change
 * callbacks from the outer input layout.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		InputMethodRelativeLayout.OnSizeChangedListenner {
	private Context context;
	private EditText uname;
	private EditText upassword;
	private ImageView show;
	private TextView forget;
	private TextView loginin;
	private TextView versionTv;
	LinearLayout login_logo_layout_h;
	LinearLayout login_logo_layout_v;
	private ProgressDialog pd;
	private Intent intent;
	private String unameStr;
	private String upasswordStr;
	/**
	 * Set to false when saved credentials trigger an automatic login, and set back to true
	 * whenever the server answers a request with a non-zero code.
	 */
	private boolean isFirstLogin = true;
	private InputMethodRelativeLayout inputMethodRelativeLayout;
	/**
	 * onDestroy ends the whole process only while this is true; onCreate resets it to false.
	 */
	boolean exit = false;
	private ImageView deleteBtn;

	/**
	 * Read from the launching intent's "TITLE" extra and passed on, when non-null, to whichever
	 * home screen this activity opens.
	 */
	String title;

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		}

		;
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		exit = false;
		this.context = this;
		title = getIntent().getStringExtra("TITLE");
		initView();
		// Clears the head value held by the shared MainLogic singleton before any new login
		// starts.
		MainLogic.getIns().setHead(null);
		System.gc();
		// saved credentials: log in automatically
		if (!StringUtil.isStringEmpty(ConfigApp.getConfig().getString("userName", ""))) {
			isFirstLogin = false;
			unameStr = ConfigApp.getConfig().getString("userName", "");
			LogUtil.e("username", unameStr);
			upasswordStr = ConfigApp.getConfig().getString("passWord", "");

			uname.setText(unameStr);
			// The fixed text only fills the password field. The automatic request sends
			// upasswordStr and never reads this field.
			upassword.setText("000000");
			reqForLogin(true);
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		uname = (EditText) findViewById(R.id.uname);
		upassword = (EditText) findViewById(R.id.upassword);
		show = (ImageView) this.findViewById(R.id.show);
		forget = (TextView) this.findViewById(R.id.foget);
		login_logo_layout_v = (LinearLayout) this
				.findViewById(R.id.login_logo_layout_v);
		login_logo_layout_h = (LinearLayout) this
				.findViewById(R.id.login_logo_layout_h);
		
		inputMethodRelativeLayout = (InputMethodRelativeLayout) findViewById(R.id.out);
		inputMethodRelativeLayout
				.setOnSizeChangedListenner(this);
		versionTv = (TextView) findViewById(R.id.versionTv);
		// Stays empty if the package lookup throws, which leaves the version label blank.
		String version = "";
		try {
			version = this.getPackageManager().getPackageInfo(
					"com.example.wkevolve.act", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionTv.setText(version);
		loginin = (TextView) this.findViewById(R.id.loginin);
		loginin.setOnClickListener(this);
		forget.setOnClickListener(this);
		deleteBtn = (ImageView) findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(this);

		// The show image is visible for 2000 ms after the views are built, and then a delayed
		// runnable hides it.
		show.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				show.setVisibility(View.GONE);
			}
		}, 2000);
	}

	@Override
	public void onBackPressed() {
		uname.setFocusable(false);
		upassword.setFocusable(false);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		// Only when exit has been set does leaving this screen terminate the whole process instead
		// of just this activity.
		if (exit) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any class data held in MainLogic each time this screen returns to the front, so a
		// new login does not start with the previous class data.
		MainLogic.getIns().setClassInfo(null);
		MainLogic.getIns().setClassInfoes(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginin:
			checkLogin();
			break;
		case R.id.deleteBtn:
			// Clears only the password field; the user name is kept.
			upassword.setText("");
			break;
		case R.id.foget:
			intent = new Intent(this, ForgetActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Hashes the typed password with MD5 before validating it. The empty check therefore tests the
	 * raw field text, not the hash.
	 */
	private void checkLogin() {
		unameStr = uname.getText().toString();
		upasswordStr = MD5Util.toMD5(upassword.getText().toString());
		if (StringUtil.isStringEmpty(unameStr)
				|| StringUtil.isStringEmpty(upassword.getText().toString())) {
			// A missing name or password shows the noempty message, and no request is sent.
			Toast.makeText(context, "" + getResources().getString(R.string.noempty),
					Toast.LENGTH_LONG).show();
			return;
		}
		reqForLogin(false);
	}

	/**
	 * Posts a form with a single "params" field holding a JSON envelope, {"biz": action, "data":
	 * {...}}. The other request methods use the same envelope with their own biz value and data.
	 */
	private void reqForLogin(final boolean auto) {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("uid", unameStr);
			data.put("password", upasswordStr);
			// first_auto is set to false before the request goes out, whatever the result turns
			// out to be.
			ConfigApp.getConfig().edit().putBoolean("first_auto", false)
					.commit();
			param.put("biz", "com.api.v2.user.login");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add((NameValuePair) bn);

		// Opens the progress dialog. A response handler later in the chain dismisses it, or an
		// error handler does.
		HttpUtil.showProgress(this, null,
				getString(R.string.zhengzaijiazai));
		HttpUtil.httpExecute("http://api.school.example/api", npList, "post",
				new HttpResultCallback<String>() {
					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						try {
							JSONObject response = new JSONObject(object);
							// the login response carries the user token, so only the code is logged
							LogUtil.e("response", response.optString("code"));
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("message");
							JSONObject data = response.optJSONObject("data");
							// Only code "0" counts as success. Any other code shows the server's
							// message, clears the password field and resets isFirstLogin.
							if (returnCode.equals("0")) {
								if (data != null) {
									// usr_role is shifted down by one, so "1" becomes root 0, "2"
									// becomes 1 and "3" becomes 2. reqForClass adds the one back
									// when it sends the role.
									int user_role = Integer.parseInt(data
											.optString("usr_role")) - 1;
									// Each value is committed separately. The ids, token and
									// school id stored here are what reqForClass, reqForHeadSchool
									// and requestForJifen send later.
									ConfigApp.getConfig().edit()
											.putString("userName", unameStr)
											.commit();
									ConfigApp.getConfig().edit()
											.putString("passWord", upasswordStr)
											.commit();
									ConfigApp.getConfig().edit()
											.putInt("root", user_role).commit();
									ConfigApp.getConfig().edit()
											.putString("Id", data.optString("usr_id")).commit();
									ConfigApp.getConfig().edit()
											.putString("newId", data.optString("uac_id")).commit();
									ConfigApp.getConfig().edit()
											.putString("userToken", data.optString("usr_token")).commit();
									ConfigApp.getConfig().edit()
											.putString("Name", data.optString("usr_name")).commit();
									ConfigApp.getConfig().edit()
											.putString("schoolId", data.optString("sch_id")).commit();
									ConfigApp.getConfig().edit()
											.putString("schoolName", data.optString("sch_name")).commit();
									ConfigApp.getConfig().edit()
											.putString("schoolLv", data.optString("sch_level")).commit();
									ConfigApp.getConfig().edit()
											.putString("avatar", data.optString("usr_avatar")).commit();
									ConfigApp.getConfig().edit()
											.putString("background", data.optString("usr_backgroud")).commit();
									ConfigApp.getConfig().edit()
											.putString("schoolBg", data.optString("sch_logo")).commit();
									ConfigApp.getConfig().edit()
											.putString("mobile", data.optString("uac_mobile")).commit();
									ConfigApp.getConfig().edit().
											putInt("att_image_switch", data.optInt("sch_punch_image_switch")).commit();
									// An empty sch_fee is stored as "0". The fee fields after it
									// get similar treatment. uac_fee_stt maps empty to "1" and "2"
									// to "0", and keeps any other value, so "3" stays "3".
									// remind_time and abandon_time are stored as the dates
									// DateUtil.getFutherDate returns for their integer values and
									// sch_effect_time.
									if (!StringUtil.isStringEmpty(data
											.optString("sch_fee"))) {
										ConfigApp.getConfig()
												.edit()
												.putString("sch_fee",
														data.optString("sch_fee")).commit();
									} else {
										ConfigApp.getConfig().edit()
												.putString("sch_fee", "0")
												.commit();
									}
									// 计费方式
									ConfigApp.getConfig().edit().
										putInt("sch_fee_way", data.optInt("sch_fee_way")).commit();
									// 初进生效时间
									ConfigApp.getConfig().edit()
											.putString("sch_effect_time", data.optString("sch_effect_time")).commit();
									// 过期时间
									ConfigApp.getConfig().edit()
											.putString("sch_expire_time", data.optString("sch_expire_time")).commit();
									// 提醒付费时间
									ConfigApp.getConfig().edit()
											.putString("remind_time", DateUtil.getFutherDate(data.optInt("remind_time"), data.optString("sch_effect_time"))).commit();
									// 欠费提醒时间
									ConfigApp.getConfig().edit()
											.putString("abandon_time", DateUtil.getFutherDate(data.optInt("abandon_time"), data.optString("sch_effect_time"))).commit();
									// 用户付费状态
									ConfigApp.getConfig().edit()
											.putString("uac_fee_stt", StringUtil.isStringEmpty(data.optString("uac_fee_stt")) ? "1" :
												(data.optString("uac_fee_stt").equals("2") ? "0" : data.optString("uac_fee_stt"))).commit();
									// Builds the local account record from the login name, the
									// hashed password and the profile ids in the response.
									UserBean ub = new UserBean();
									ub.setUsername(unameStr);
									ub.setPassWord(upasswordStr);
									ub.setHeadPic(data.optString("usr_avatar"));
									ub.setName(data.optString("usr_name"));
									ub.setUserId(data.optString("usr_id"));
									ub.setNewuserId(data.optString("uac_id"));
									UserBean ub2 = null;
									// Deletes any existing rows with this uac_id before saving, so
									// the account is left with one stored row. An SQLiteException
									// skips the rest of this block silently, and login carries on.
									try {
										// replace any stored record of this account
										ub2 = new Select()
												.from(UserBean.class)
												.where("newuserId = ?", data.optString("uac_id"))
												.executeSingle();
										if (ub2 != null) {
											new Delete()
													.from(UserBean.class)
													.where("newuserId = ?",
															data.optString("uac_id"))
													.execute();
										}
										ub.save();
									} catch (SQLiteException e) {
									}
									// Example: usr_role "1" gives role 0, which marks is_graduate
									// as 1 and calls requestForJifen(0). That reaches
									// reqForHeadSchool. Role 1 goes through requestForJifen to
									// reqForClass, and role 2 calls reqForClass directly. Any
									// other role closes the dialog, shows unknow_role and opens no
									// home screen.
									switch (user_role) {
									case 0:
										ConfigApp.getConfig()
												.edit()
												.putInt("is_graduate",
														1).commit();
										requestForJifen(0);
										break;
									case 1:
										requestForJifen(1);
										break;
									case 2:
										reqForClass();
										break;
									default:
										HttpUtil.disProgress();
										Toast.makeText(context,
												getResources().getString(R.string.unknow_role),
												Toast.LENGTH_LONG).show();
										break;
									}
									// The broadcast and the properties request are sent after the
									// role dispatch for every role, including unknown ones.
									sendBroadcast(new Intent(
											"tw.WKEvolve.receive.setAlias"));
									reqForProperties();
								}
							} else {
								HttpUtil.disProgress();
								isFirstLogin = true;
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
								upassword.setText("");
							}
						} catch (JSONException e) {
							// A response that is not valid JSON is reported with the same
							// network-error message as a failed connection, and the password field
							// is cleared.
							HttpUtil.disProgress();
							e.printStackTrace();
							Toast.makeText(context, R.string.netwrokerror,
									Toast.LENGTH_LONG).show();
							upassword.setText("");
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						// Only the exact fixed no-network text maps to netwrokerror. Any other
						// error string shows othererror.
						if (error.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(context,
									getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									getString(R.string.othererror));
						}
						upassword.setText("");
					}
				});
	}

	/**
	 * Fetches the maximum message length and stores it in the shared static
	 * Constant.MESSAGE_LENGTH. Parsing happens in onResult. A non-zero code, missing data, bad
	 * JSON or a failed request leaves the previous value unchanged.
	 */
	private void reqForProperties() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			param.put("biz", "com.api.v1.sms.max.length");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add((NameValuePair) bn);
		HttpUtil.httpExecute("http://api.school.example/api", npList, "post",
				new HttpResultCallback<String>() {
					@Override
					public String onResult(String result) {
						try {
							JSONObject response = new JSONObject(result);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("message");
							JSONObject data = response.optJSONObject("data");
							if (returnCode.equals("0")) {
								if (data != null) {
									// A response whose data lacks sms_max_length makes optInt
									// return 0, so 0 is stored.
									Constant.MESSAGE_LENGTH = data
											.optInt("sms_max_length");
								}
							}
						} catch (JSONException e) {
						}
						return result;
					}

					@Override
					public void onHandlerPost(String object) {

					}

					@Override
					public void onError(String error, Exception exception) {

					}
				});
	}

	/**
	 * Sends the saved session and school ids together with usr_role as root plus one. For example,
	 * root 2 is sent as 3. If root was never stored, the default -2 is sent as -1. On success it
	 * stores the grade and class fields and opens the home screen for the stored role.
	 */
	private void reqForClass() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("usr_token",
					ConfigApp.getConfig().getString("userToken", ""));
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			data.put("usr_role",
					ConfigApp.getConfig().getInt("root", -2) + 1);
			param.put("biz", "com.api.v1.class.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add((NameValuePair) bn);

		HttpUtil.httpExecute("http://api.school.example/api", npList, "post",
				new HttpResultCallback<String>() {
					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						// The dialog is closed before the response is examined, so it closes on
						// every outcome.
						HttpUtil.disProgress();
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("message");
							JSONObject data = response.optJSONObject("data");
							if (returnCode.equals("0")) {
								if (data != null) {
									ConfigApp.getConfig()
											.edit()
											.putString("gradeId",
													data.optString("gra_id"))
											.commit();
									ConfigApp.getConfig()
											.edit()
											.putString(
													"gradeName",
													data.optString("gra_name"))
											.commit();
									ConfigApp.getConfig()
											.edit()
											.putString("classId",
													data.optString("cls_id"))
											.commit();
									ConfigApp.getConfig()
											.edit()
											.putString(
													"className",
													data.optString("cls_name"))
											.commit();
									// Overwrites the is_graduate value that role 0 set during
									// login.
									ConfigApp.getConfig()
											.edit()
											.putInt("is_graduate",
													data.optInt("is_graduate"))
											.commit();
									ConfigApp.getConfig().edit()
									.putString("gra_year", data.optString("gra_year"))
									.commit();

									// Deletes the wk/pic folder under external storage, with its
									// contents, before a home screen opens.
									File f = new File(
											Environment
													.getExternalStorageDirectory(),
											"wk/pic/");
									if (f.exists()) {
										FileUtil.deleteFolderFile(
												f.getAbsolutePath(), true);
									}
									// Re-reads root, defaulting to -1. Root 1 opens MainActivity11
									// and root 2 opens MainActivity22; any other value leaves this
									// screen open with no message.
									switch (ConfigApp.getConfig().getInt(
											"root", -1)) {
									case 1:
										intent = new Intent(context,
												MainActivity11.class);
										if (title != null) {
											intent.putExtra("TITLE", title);
										}
										startActivity(intent);
										// Finishing removes the login screen from the back stack,
										// so Back from the home screen does not return here.
										finish();
										break;
									case 2:
										intent = new Intent(context,
												MainActivity22.class);
										if (title != null) {
											intent.putExtra("TITLE", title);
										}
										startActivity(intent);
										finish();
										break;
									default:
										break;
									}
								}
							} else {
								// A non-zero code shows the server message, and the user stays on
								// the login screen.
								isFirstLogin = true;
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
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
	 * Asks for the schools belonging to the head account, sending the saved session ids and the
	 * school level and name. On success it always opens HeadFristAcitivity.
	 */
	private void reqForHeadSchool() {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("uac_id", ConfigApp.getConfig().getString("newId", ""));
			data.put("usr_token",
					ConfigApp.getConfig().getString("userToken", ""));
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			data.put("sch_level",
					ConfigApp.getConfig().getString("schoolLv", ""));
			data.put("sch_name",
					ConfigApp.getConfig().getString("schoolName", ""));
			param.put("biz", "com.api.v1.headmaster.school.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add((NameValuePair) bn);
		HttpUtil.httpExecute("http://api.school.example/api", npList, "post",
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
								if (data != null) {
									// Each item becomes a Schools with its id, name and logo, and
									// the finished list replaces the one in MainLogic. When items
									// is absent, MainLogic keeps its old list, but the home screen
									// still opens.
									JSONArray schools = data
											.optJSONArray("items");
									if (schools != null) {
										List<Schools> list = new ArrayList<Schools>();

										for (int i = 0; i < schools.length(); i++) {
											JSONObject sch = schools
													.optJSONObject(i);
											Schools s = new Schools();
											s.setId(sch.optString("sch_id"));
											s.setName(sch.optString("sch_name"));
											s.setBg(sch.optString("sch_logo"));
											list.add(s);
										}
										MainLogic.getIns().setSchools(list);
									}
									// Like reqForClass, this clears the wk/pic folder before
									// leaving the login screen.
									File f = new File(
											Environment
													.getExternalStorageDirectory(),
											"wk/pic/");
									if (f.exists()) {
										FileUtil.deleteFolderFile(
												f.getAbsolutePath(), true);
									}
									intent = new Intent(context,
											HeadFristAcitivity.class);
									if (title != null) {
										intent.putExtra("TITLE", title);
									}
									startActivity(intent);
									finish();
								}
							} else {
								isFirstLogin = true;
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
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
	 * A true flag switches to the compact layout: -10 top padding, horizontal logo shown and
	 * vertical logo hidden. A false flag restores zero padding and the vertical logo.
	 */
	@Override
	public void onSizeChange(boolean flag, int w, int h) {
		if (flag) {
			inputMethodRelativeLayout.setPadding(0, -10, 0, 0);
			login_logo_layout_v.setVisibility(View.GONE);
			login_logo_layout_h.setVisibility(View.VISIBLE);
		} else {
			inputMethodRelativeLayout.setPadding(0, 0, 0, 0);
			login_logo_layout_v.setVisibility(View.VISIBLE);
			login_logo_layout_h.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Fetches this month's score for the user and school. root is the value from the login
	 * dispatch, and it decides which request follows: 0 leads to reqForHeadSchool and 1 to
	 * reqForClass. Any other root ends the chain here.
	 */
	public void requestForJifen(final int root) {
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("usr_id", ConfigApp.getConfig().getString("Id", ""));
			data.put("sch_id", ConfigApp.getConfig().getString("schoolId", ""));
			param.put("biz", "com.api.v1.user.score.month.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> npList = new ArrayList<NameValuePair>();
		BasicNameValuePair bn = new BasicNameValuePair("params",
				param.toString());
		npList.add((NameValuePair) bn);
		HttpUtil.httpExecute("http://api.school.example/api", npList, "post",
				new HttpResultCallback<String>() {
					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						// The dialog is closed before the next request in the chain starts, and
						// that request does not reopen it.
						HttpUtil.disProgress();
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("message");
							JSONObject data = response.optJSONObject("data");
							if (returnCode.equals("0")) {
								if (data != null) {
									
									// Only is_show "0" saves the score and turns show_jifen on.
									// Any other value turns show_jifen off and leaves the
									// previously stored jifen unchanged.
									if (data.optString("is_show").equals("0")) {
										ConfigApp.getConfig().edit()
										.putString("jifen", data.optString("score")).commit();
										ConfigApp.getConfig().edit()
										.putBoolean("show_jifen", true).commit();
									} else {
										ConfigApp.getConfig().edit()
										.putBoolean("show_jifen", false).commit();
									}
										
									switch (root) {
									case 0:
										reqForHeadSchool(); // 获取园长下的学校列表
										break;
									case 1:
										reqForClass();
										break;
									default:
										break;
									}

								}
							} else {
								// A non-zero code stops the chain, so no home screen opens and the
								// server message is shown.
								isFirstLogin = true;
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						// Shares the connectivity check used by the login request; the chain stops
						// here and the user stays on this screen.
						HttpUtil.disProgress();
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

}
