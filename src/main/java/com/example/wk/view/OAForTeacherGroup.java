/*
 * Lists teacher groups and reports the chosen one. The header skin depends on the stored root
 * value, read with a default of -1, so an unset value leaves the layout's own look. Tapping a row
 * saves that group's dpm_id under "dpmId" in the config. It then sends TO_ADD_GROUP to
 * OAForTeacherMainActivity and records the group as selected in MainLogic.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.wk.activity.OAForTeacherMainActivity;
import com.example.wk.adapter.GroupAdapter;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wkevolve.act.R;

public class OAForTeacherGroup extends RelativeLayout implements View.OnClickListener{
	private ListView list;
	private ImageButton leftBtn;
	private Context ctx;
	private RelativeLayout top;
	public OAForTeacherGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx=context;
		LayoutInflater.from(context).inflate(R.layout.oaforteachergroup, this);
		initView();
	}
	private void initView(){
		top=(RelativeLayout) findViewById(R.id.top);
		leftBtn=(ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		if(ConfigApp.getConfig().getInt("root", -1)==1){
			top.setBackgroundResource(R.drawable.a2_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_blue);
		}else if(ConfigApp.getConfig().getInt("root", -1)==0){
			top.setBackgroundResource(R.drawable.yz_bg1);
			leftBtn.setBackgroundResource(R.drawable.topbtn_brown);
		}
		list=(ListView) findViewById(R.id.listview);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The ListView has no header row, so position indexes getTeacherGroups() directly
				// and the adapter must show that list in the same order.
				String dpm_id=MainLogic.getIns().getTeacherGroups().get(position).getDpm_id();
				// commit writes synchronously, and a null dpm_id would be stored as the text
				// "null".
				ConfigApp.getConfig().edit().putString("dpmId", dpm_id+"").commit();
				OAForTeacherMainActivity.sendHandlerMessage(OAForTeacherMainActivity.TO_ADD_GROUP, null);
				// The selected group is recorded after the message is sent.
				MainLogic.getIns().setSelectTeacherGroup(MainLogic.getIns().getTeacherGroups().get(position));
			}
		});
		adapter=new GroupAdapter(ctx);
		list.setAdapter(adapter);
	}
	GroupAdapter adapter;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			// Back sends TO_BACK with no payload.
			OAForTeacherMainActivity.sendHandlerMessage(OAForTeacherMainActivity.TO_BACK,null);
			break;
		case R.id.send:
			OAForTeacherMainActivity.sendHandlerMessage(OAForTeacherMainActivity.TO_ADD,null);
			break;
		default:
			break;
		}
	}
}
