package com.example.wk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.wkevolve.act.R;

/**
 * Shows why a partner app's login was refused (extra data, the server's message); back returns.
 */
public class BackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.back_layout);
		((TextView) findViewById(R.id.content)).setText(getIntent().getStringExtra("data"));
		((ImageButton) findViewById(R.id.leftBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
