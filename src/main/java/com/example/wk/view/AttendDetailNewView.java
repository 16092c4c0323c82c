/*
 * A compound view that lists attendance details, with a confirm button that asks
 * AttendanceNewActivity to go back. The att_image_switch config value, read once with a default of
 * 1, selects the header layout and the adapter mode. Only when it is 0 are rows clickable, opening
 * PictureShowActivity at the tapped image. notifyData rebuilds the image list from MainLogic's
 * attendance details, sets the title and refreshes the adapter.
 */
package com.example.wk.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.activity.AttendanceNewActivity;
import com.example.wk.activity.PictureShowActivity;
import com.example.wk.adapter.AttendanceDialogNewAdapter;
import com.example.wk.bean.AttendanceDetail;
import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

public class AttendDetailNewView extends RelativeLayout implements View.OnClickListener {

	private ListView listView;
	private Button btn;
	private Context context;
	private AttendanceDialogNewAdapter adapter;
	/**
	 * 0 turns image display on; any other value uses the plain item header.
	 */
	private int isImage;
	private List<ImageEntity> imgs = new ArrayList<ImageEntity>();
	private TextView title;
	
	public AttendDetailNewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		isImage = ConfigApp.getConfig().getInt("att_image_switch", 1);
		
		LayoutInflater.from(context).inflate(R.layout.attendancedialoglist,this);
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listview);
		
		if(isImage == 0){//打开图片默认显示
			listView.addHeaderView(LayoutInflater.from(context).inflate(
					R.layout.attendancedialog_new_img_head, null));
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Taps on the header row are ignored.
					if (position < listView.getHeaderViewsCount()) {
						return;
					}
					// The whole list is handed over so the viewer can page between images.
					MainLogic.getIns().setBigImageEntites(imgs);
					Intent intent = new Intent(AttendDetailNewView.this.context,PictureShowActivity.class);
					// The single header takes position 0, so row 1 opens image 0.
					intent.putExtra("index", position-1);
					AttendDetailNewView.this.context.startActivity(intent);
				}
			});
		} else {
			listView.addHeaderView(LayoutInflater.from(context).inflate(
					R.layout.attendancedialog_new_item, null));
		}
		
		btn = (Button) findViewById(R.id.btn_sure);
		btn.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		adapter = new AttendanceDialogNewAdapter(context,isImage);
		listView.setAdapter(adapter);
	}

	
	public void notifyData(String str){
		imgs.clear();
		// Rebuilt in the attendance detail list's order, one entry per record, so a row position
		// minus the header gives its index.
		for(AttendanceDetail att : MainLogic.getIns().getAttdetaillist()){
			imgs.add(new ImageEntity(att.getImg()));
		}
		title.setText(str);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			AttendanceNewActivity.sendHandlerMessage(AttendanceNewActivity.TO_BACK, null);
			break;
		default:
			break;
		}
	}

}
