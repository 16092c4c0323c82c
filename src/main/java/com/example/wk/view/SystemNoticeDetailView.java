/*
 * Shows one system notice in full. The constructor inflates the detail layout and themes the
 * header from the stored "root" setting. A caller then passes a list position to initData, which
 * reads that entry from the notice list held by MainLogic and fills the title, time and content
 * fields. The back button only sends message 1000 to SystemNoticeMainActivity's handler, so any
 * screen change is handled there.
 */
package com.example.wk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.activity.SystemNoticeMainActivity;
import com.example.wk.bean.SystemNotice;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.GetBitmapCallBack;
import com.example.wkevolve.act.R;

public class SystemNoticeDetailView extends RelativeLayout implements View.OnClickListener, GetBitmapCallBack{

	private RelativeLayout top;
	private ImageButton leftBtn;
	private TextView title,time,content;
	private Context context;
	public SystemNoticeDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.systemnotice_detail, this);
		initView();
	}
	private void initView(){
		top = (RelativeLayout) findViewById(R.id.top);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		content = (TextView) findViewById(R.id.content);
		// The header and back-button drawables depend on the "root" config value. Each of 2, 1 and
		// 0 picks a matching set, and any other value keeps the layout's own backgrounds.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg_top);
			leftBtn.setBackgroundResource(R.drawable.topbtn_red);
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
		} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
			top.setBackgroundResource(R.drawable.ld_topbg);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
		}
	}
	/**
	 * position must be a valid index into MainLogic's notice list. SystemNoticeListView fills that
	 * list and sends a clicked row's index with message 1001.
	 */
	public void initData(int position){
		SystemNotice sn = MainLogic.getIns().getSystemNoticeList().get(position);
		title.setText(sn.getTitle());
		time.setText(sn.getTime());
		content.setText(sn.getContent());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			SystemNoticeMainActivity.sendHandlerMessage(1000, null);
			break;

		default:
			break;
		}
	}
	@Override
	public void onGetBitmap(Bitmap bitmap, String path) {
		
	}
	@Override
	public void onDeleteBitmap(int position) {
	}
	@Override
	public void onBigImage() {
	}
}
