// Stand-in for VideoActivity of the IP-camera SDK (com.selvenex.ipcam.act), its live view: shows which
// camera would play (extra "vi").
package com.selvenex.ipcam.act;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.selvenex.ipcam.VideoInfo;

public class VideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoInfo vi = (VideoInfo) getIntent().getSerializableExtra("vi");
		TextView tv = new TextView(this);
		tv.setText(vi.getTitle() + "\n" + vi.getDdnsname());
		setContentView(tv);
	}
}
