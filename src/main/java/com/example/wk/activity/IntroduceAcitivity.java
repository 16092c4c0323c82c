/*
 * Shows an about screen with the installed version name, a header styled by the saved "root"
 * setting, and three entries. One entry checks the server for a newer build, and the other two
 * open IntroActivity and HelpActivity. The check runs from onClick to reqForNewVersion, which
 * posts a JSON query through the activity's Volley queue. A successful reply becomes a
 * VersionEntity, and checkUpdate compares it with the installed version. If the server's number is
 * higher and DownloadService reports no download running, showNoticeDialog asks the user, and on
 * confirm startDownLoadService hands the version and url to DownloadService.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.wk.bean.VersionEntity;
import com.example.wk.service.DownloadService;
import com.example.wk.service.MessageWKService;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyJsonObjectRequest;
import com.example.wkevolve.act.R;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroduceAcitivity extends BaseActivity implements View.OnClickListener {

	private ImageButton leftBtn;
	private Intent intent;
	private RelativeLayout top, item0, item1, item2;
	private Context context;
	private TextView lvtv;
	private ProgressDialog pd;
	/**
	 * The Volley queue is created once in onCreate and reused by every version request from this
	 * screen.
	 */
	private RequestQueue mrq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce_layout);
		context = this;
		mrq = Volley.newRequestQueue(this);
		initView();
	}

	/**
	 * Returns the versionName of the package behind the given context. If the lookup throws, the
	 * empty catch means the initial empty string is returned.
	 */
	public String getPackageVersion(Context mContext) {
		String version = "";
		try {

			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			version = pi.versionName;

		} catch (Exception e) {
		}
		return version;
	}

	private void initView() {
		lvtv = (TextView) findViewById(R.id.lvtv);
		lvtv.setText(getPackageVersion(this));
		item0 = (RelativeLayout) findViewById(R.id.item0);
		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		// The header and back-button drawables follow the saved "root" value, which defaults to 0.
		// Any value other than 0, 1 or 2 keeps the backgrounds from the layout.
		switch (ConfigApp.getConfig().getInt("root", 0)) {
		case 0:
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
			break;
		case 1:
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
			break;
		case 2:
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
			break;
		}
		item0 = (RelativeLayout) findViewById(R.id.item0);
		item0.setOnClickListener(this);
		item1 = (RelativeLayout) findViewById(R.id.item1);
		item1.setOnClickListener(this);
		item2 = (RelativeLayout) findViewById(R.id.item2);
		item2.setOnClickListener(this);
	}

	private void reqForNewVersion(final double versionCode) {
		// Sends the MessageWKService.STOP_NEW_VERSION broadcast before the query starts.
		sendBroadcast(new Intent(MessageWKService.STOP_NEW_VERSION));
		// The progress dialog is dismissed by both the response and the error listener, so every
		// finished request closes it.
		pd = ProgressDialog.show(context, "", getString(R.string.zhengzaifasong));
		JSONObject param = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("avn_device_type", "0");
			param.put("biz", "com.api.v1.version.find");
			param.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole request, biz name plus data, travels as JSON text in the "params" query
		// parameter, and the request body is null.
		MyJsonObjectRequest jr = new MyJsonObjectRequest(Request.Method.POST,
				"http://api.example/api?params=" + param.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String returnCode = response.optString("code");
						String message = response.optString("message");
						JSONObject data = response.optJSONObject("data");
						// Only code "0" counts as success. The avn_version text is parsed as a
						// double, so "2.1" becomes 2.1. checkUpdate is then called with showToast
						// true, so the user also hears when no update exists.
						if (returnCode.equals("0")) {
							double newVersion = Double.parseDouble(data.optString("avn_version"));
							String url = data.optString("avn_url");
							VersionEntity versionEntity = new VersionEntity();
							versionEntity.setVersion(newVersion);
							versionEntity.setUrl(url);
							versionEntity.setContent(data.optString("avn_version_inf"));
							checkUpdate(versionEntity, true);
						} else {
							// For any non-zero code, the server's message is shown.
							HttpUtil.showToast(context, message);
						}
						pd.dismiss();
						LogUtil.e("response", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						HttpUtil.showToast(context, getString(R.string.huoqvbanbenshibai));
					}
				});
		LogUtil.e("url", jr.getUrl());
		mrq.add(jr);
		mrq.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.item0:
			try {
				// Reads the versionName of the fixed package name and parses it as a double before
				// starting the query. A NameNotFoundException is only printed.
				String version = getPackageManager().getPackageInfo("com.example.wkevolve.act", 0).versionName;
				reqForNewVersion(Double.parseDouble(version));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.item1:
			intent = new Intent(this, IntroActivity.class);
			startActivity(intent);
			break;
		case R.id.item2:
			intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 判断是否需要升级
	 * 
	 */
	public boolean isUpdateByVersion(double version) {
		// The installed versionName is parsed as a double and compared strictly. For example, a
		// server version of 1.6 against an installed 1.5 gives true, while 1.5 against 1.5 gives
		// false.
		double versionCode = Double.valueOf(getPackageVersion(context));
		if (version > versionCode) {
			return true;
		} else {
			return false;
		}
	}

	public void checkUpdate(VersionEntity entity, Boolean showToast) {

		// When an update exists but DownloadService is already downloading, a toast appears only
		// if showToast is set. Otherwise the dialog opens.
		if (isUpdateByVersion(Double.valueOf(entity.getVersion()))) {
			if (DownloadService.getIsDowLoading()) {
				if (showToast)
					Toast.makeText(context, getString(R.string.soft_updating), Toast.LENGTH_SHORT).show();
			} else {
				showNoticeDialog(entity);
			}
		} else {
			// When no newer version exists, the "no update" toast also depends on showToast.
			if (showToast)
				Toast.makeText(context, context.getString(R.string.soft_update_no), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog(final VersionEntity versionEntity) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.soft_update_title);
		double serverversion = versionEntity.getVersion();
		// The message places the server version between two string resources, then adds a fixed
		// heading and the entity content with each space turned into a line break, so "a b"
		// becomes "a" and "b" on separate lines.
		builder.setMessage(new StringBuilder(context.getString(R.string.soft_update1)).append(serverversion)
				.append(context.getString(R.string.soft_update2)).append("\n\n").append("更新内容：\n")
				.append(versionEntity.getContent().replace(" ", "\n")).toString());

		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startDownLoadService(versionEntity);
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		// The back key may cancel the dialog, but a touch outside it does not.
		noticeDialog.setCancelable(true);
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.show();
	}

	private void startDownLoadService(VersionEntity veEntity) {
		Intent it = new Intent(context, DownloadService.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The version (a double) and the url go to DownloadService as extras named "version" and
		// "url".
		it.putExtra("version", veEntity.getVersion());
		it.putExtra("url", veEntity.getUrl());
		context.startService(it);
	}

}
