/*
 * Shows a help page in a WebView with JavaScript enabled, under a title bar whose background and
 * back-button style depend on the root value in ConfigApp. The back button finishes the activity.
 */
package com.example.wk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.util.ConfigApp;
import com.example.wkevolve.act.R;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
	private TextView wk;
	private WebView webview;
	private ImageButton leftBtn;
	private RelativeLayout top;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introlayout);
		context = this;
		initView();
	}

	private void initView() {
		wk = (TextView) findViewById(R.id.wk);
		wk.setText("帮助信息");
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl("http://help.example/html/help.html");

		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		top = (RelativeLayout) findViewById(R.id.top);
		// title bar colours depend on the logged-in role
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
		case -1:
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
		}
	}

	@Override
	protected void onDestroy() {
		// System.gc only requests a collection, and it is made before the base teardown runs.
		System.gc();
		super.onDestroy();
	}

}
