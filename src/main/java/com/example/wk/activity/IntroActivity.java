package com.example.wk.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.wkevolve.act.R;

/**
 * 功能介绍, the about screen's introduction page, shown as HelpActivity shows the help page.
 */
public class IntroActivity extends HelpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.wk)).setText("功能介绍");
		((WebView) findViewById(R.id.webview)).loadUrl("http://help.example/html/intro.html");
	}
}
