/*
 * Shows a saved attachment's name, an icon picked from its file extension and a note naming the
 * folder it was saved in, then opens it in another app when the name is tapped. onCreate reads the
 * "fileName" and "cacheDir" extras before initView and onClick use them, and both build on those
 * two fields. The header colours follow the "root" config value. checkPackage separately reports
 * whether a package name is known to the package manager.
 */
package com.example.wk.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.util.ConfigApp;
import com.example.wkevolve.act.R;

import java.io.File;

/**
 * 附件预览
 * 
 */
public class FileActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout top;
	private ImageButton leftBtn;

	private TextView fileNameTv;
	private String fileName;
	private String cacheDir;
	private Context context;
	private TextView tishi;
	private ImageView icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_layout);
		context = this;
		// Required: initView and onClick call endsWith on this value directly, so a null extra
		// would throw.
		fileName = getIntent().getStringExtra("fileName");
		cacheDir = getIntent().getStringExtra("cacheDir");
		initView();
	}

	/**
	 * 初始化View
	 */
	public void initView() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		top = (RelativeLayout) findViewById(R.id.top);
		fileNameTv = (TextView) findViewById(R.id.fileName);
		fileNameTv.setOnClickListener(this);
		fileNameTv.setText(fileName);
		tishi = (TextView) findViewById(R.id.tishi);
		tishi.setText("附件需使用支持该格式的应用打开，已为您保存在" + cacheDir + "中");
		icon = (ImageView) findViewById(R.id.icon);
		// Extension checks are case-sensitive, so "A.XLSX" gets neither the Excel nor the Word
		// icon and falls through to the PDF one.
		if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")
				|| fileName.endsWith(".xlsm") || fileName.endsWith(".xltx")
				|| fileName.endsWith(".xltm") || fileName.endsWith(".xlam")
				|| fileName.endsWith(".xlsb")) {// excel文档
			icon.setImageResource(R.drawable.excel);
		} else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")
				|| fileName.endsWith(".dotm") || fileName.endsWith(".dotx")
				|| fileName.endsWith(".docm")) {// Word文档
			icon.setImageResource(R.drawable.wrod);
		} else {
			// Every extension not listed above, including ".pdf" and unknown ones, shows the PDF
			// icon.
			icon.setImageResource(R.drawable.pdf);
		}
		// Values other than 0, 1 and 2, including the -1 default when "root" is unset, leave the
		// layout's own backgrounds.
		switch (ConfigApp.getConfig().getInt("root", -1)) {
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.fileName:
			// 获取mimeType
			String mimeType;
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			// The viewer is started in its own task rather than on top of this activity's task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The path is cacheDir and fileName joined by "/", e.g. "/sdcard/wk" and "a.pdf" give
			// "/sdcard/wk/a.pdf".
			Uri uri = Uri
					.fromFile(new File(cacheDir + "/" + fileName));
			if (fileName.endsWith(".pdf")) {
				mimeType = "application/pdf";
				intent.setDataAndType(uri, mimeType);
			} else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")
					|| fileName.endsWith(".xlsm") || fileName.endsWith(".xltx")
					|| fileName.endsWith(".xltm") || fileName.endsWith(".xlam")
					|| fileName.endsWith(".xlsb")) {// excel文档
				mimeType = "application/vnd.ms-excel";
				intent.setDataAndType(uri, mimeType);
			} else {// 其它格式全部Word
				mimeType = "application/msword";
				intent.setDataAndType(uri, mimeType);
			}
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, "没有可打开该附件的应用", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 判断此不包存在
	 * 
	 * @param packagename
	 * @return
	 */
	public boolean checkPackage(String packagename) {
		// Null or empty names return false without asking the package manager.
		if (packagename == null || "".equals(packagename))
			return false;
		try {
			// GET_UNINSTALLED_PACKAGES widens the lookup beyond fully installed apps; only a
			// NameNotFoundException yields false.
			getPackageManager().getApplicationInfo(packagename,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
