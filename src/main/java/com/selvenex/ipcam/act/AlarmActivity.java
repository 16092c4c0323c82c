/*
 * Screen for one device's alarm settings. It finishes at once if no alarm set exists for the
 * device; otherwise it loads the alarm config from the server, shows the arming state on two
 * buttons, and lists seven weekday rows. Tapping a row opens a dialog of 24 hour cells: taps edit
 * a working copy, and OK writes only the changed hours back into the config. Nothing leaves the
 * phone until the set button is pressed, which sends the config first to the device and then to
 * the server.
 */
package com.selvenex.ipcam.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wkevolve.act.R;
import com.selvenex.ipcam.AlarmConfig;
import com.selvenex.ipcam.AlarmSet;
import com.selvenex.ipcam.Util;
import com.selvenex.ipcam.VideoInfo;
import com.selvenex.ipcam.act.util.CC;
import com.selvenex.ipcam.act.util.ServiceForAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmActivity extends Activity {
	
	private Button openButton = null;
	private Button scheduleButton = null;
	private AlarmConfig config = null;
	private List<Map<String, Object>> list = null;
	private SimpleAdapter adapter = null;
	private int[] weekResArray = {R.string.monday, R.string.tuesday, 
			R.string.wednesday, R.string.thursday, R.string.friday, 
			R.string.saturday, R.string.sunday};
	private ListView  listView = null;
	private VideoInfo vi;
	private View  textBoxView = null;
	private int curIndex = 0;
	private TextView dlgTitleView = null;
	/**
	 * Hour cells of the schedule dialog, indexed by hour 0 to 23.
	 */
	private View[] dlgViewArray = new View[24];
	/**
	 * Hour states as read from the config when the dialog was opened, kept so that OK can tell
	 * which hours the user changed.
	 */
	private boolean[] bolckValue1 = new boolean[24];
	/**
	 * Hour states as edited in the dialog; each cell tap flips one entry.
	 */
	private boolean[] bolckValue2 = new boolean[24];
	private String ip_port;
	private String domain;
	private AlarmSet alarmSet = null;
	private String serial;
	
	private void myfinish() {
		finish();
	}
	
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.ButtonBack:
				myfinish();
				break;
			case R.id.buttonSet:
				set();
				break;
			case R.id.button1:
				openClick();
				break;
			case R.id.button2:
				openClick2();
				break;
			}
		}		
	};
	
	private OnClickListener scheduleTimeClick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tag is the hour index that initTextBoxView stored on the cell.
			int timeblock = (Integer) view.getTag();
			bolckValue2[timeblock] = !bolckValue2[timeblock];
			// Uses the same color value that initDlgData gives a scheduled hour, so a tapped cell
			// matches how it is drawn when reopened.
			if(bolckValue2[timeblock])
				view.setBackgroundColor(2131034122);
			else
				view.setBackgroundColor(Color.TRANSPARENT);
		}
	};	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ffmpeg_preview);

		Intent intent=getIntent();
		vi=(VideoInfo)intent.getSerializableExtra("vi");
		domain = vi.getDdnsname();
		
		// A null result means the device cannot take alarm settings, so the screen is closed at
		// once.
		alarmSet = AlarmSet.getAlarmSet(vi, CC.config);
		if(alarmSet != null) {
			initUI(vi.getTitle());
			ServiceForAccount serviceForMessage = new ServiceForAccount(this);
			serial = serviceForMessage.getValueByKey("PhoneSerial");
			// Joins host, a colon, port, and then the app suffix with no separator; set() reuses
			// this address.
			ip_port = CC.config.getIp() + ":" + CC.config.getPort() + CC.config.getApp();
			// Loaded before initList and refreshStatus, because both read the config.
			config = Util.getAlarmConfig(ip_port, serial, domain);
			initList();
			refreshStatus();
		}else {
			Toast.makeText(this, "该设备不支持告警设置", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void initUI(String title) {
		((TextView)findViewById(R.id.textTitle)).setText(title);
		findViewById(R.id.ButtonBack).setOnClickListener(listener);
		findViewById(R.id.buttonSet).setOnClickListener(listener);
		openButton = (Button)findViewById(R.id.button1);
		scheduleButton = (Button)findViewById(R.id.button2);
		openButton.setOnClickListener(listener);
		scheduleButton.setOnClickListener(listener);
	}

	private void initList() {
		list = new ArrayList<Map<String,Object>>(7);
		for(int i=0; i<7; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("day", getResources().getString(weekResArray[i]));
			int count = 0;
			for(int j=0; j<24; j++) {
				if(config.isScheduled(i, j))
					count++;
			}
			// Same wording rule as in updateSchedule, so keep the two in step. For example, 5
			// scheduled hours gives a title with 5 in it, 0 gives the none-chosen text, and 24
			// gives the whole-day text.
			if(count == 0)
				map.put("title", "暂未选择任何时间段");
			else if(count == 24)
				map.put("title", "已选择全天时段");
			else
				map.put("title", "已选择" + count + "小时的时间段");
			list.add(map);
		}
		listView = (ListView) findViewById(R.id.list);
		listView.setDividerHeight(0);
		adapter = new SimpleAdapter(this, list, R.layout.activity_image_bucket, 
				new String[]{"day", "title"}, 
                new int[]{ R.id.textView1, R.id.textTitle});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				changeSchedule(index);
			}
		});
	}
	
	/**
	 * Status -1 highlights neither button, 0 highlights only the first, and 1 highlights both and
	 * shows the weekday list. Any other value leaves the screen as it was.
	 */
	private void refreshStatus() {
		Log.d("status", "s=" + config.getStatus());
		switch(config.getStatus()) {
		case -1:
			openButton.setBackgroundResource(R.drawable.a3_bgline2);
			scheduleButton.setBackgroundResource(R.drawable.a3_bgline2);
			listView.setVisibility(View.INVISIBLE);
			break;
		case 0:
			openButton.setBackgroundResource(R.drawable.bg003);
			scheduleButton.setBackgroundResource(R.drawable.a3_bgline2);
			listView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			openButton.setBackgroundResource(R.drawable.bg003);
			scheduleButton.setBackgroundResource(R.drawable.bg003);
			listView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Moves between -1 and 0. From 1 it goes to -1, which also hides the list.
	 */
	private void openClick() {
		if(config.getStatus() == -1) {
			config.setStatus(0);
		}else {
			config.setStatus(-1);
		}
		refreshStatus();
	}

	/**
	 * Moves between 1 and 0. From -1 it goes straight to 1.
	 */
	private void openClick2() {
		if(config.getStatus() == 1) {
			config.setStatus(0);
		}else {
			config.setStatus(1);
		}
		refreshStatus();
	}
	
	private void changeSchedule(int index) {
		curIndex = index;
		// The hour-cell view is built once and reused for every weekday.
		if(textBoxView == null) {
			initTextBoxView();
		}
		// Must run before each showing: showDialog caches the dialog from its first
		// onCreateDialog, so the same cells come back and still hold the last weekday's colors.
		initDlgData(index);
		showDialog(0);
	}
	
	private void initDlgData(int index) {
		dlgTitleView.setText(weekResArray[index]);
		for(int i=0; i<24; i++) {
			if(config.isScheduled(index, i)) {
				dlgViewArray[i].setBackgroundColor(2131034122);
				// Both arrays start equal, so a day the user leaves untouched produces no changes
				// on OK.
				bolckValue1[i] = bolckValue2[i] = true;
			}else {
				dlgViewArray[i].setBackgroundColor(Color.TRANSPARENT);
				bolckValue1[i] = bolckValue2[i] = false;
			}			
		}
	}

	private void initTextBoxView() {
		// Inflated with no parent, because the dialog builder attaches it as its content.
		textBoxView = LayoutInflater.from(this).inflate(R.layout.activity_recorder_progress, null);
		dlgTitleView = (TextView) textBoxView.findViewById(R.id.textTitle);
		dlgViewArray[0] = textBoxView.findViewById(R.id.view00);
		dlgViewArray[1] = textBoxView.findViewById(R.id.view01);
		dlgViewArray[2] = textBoxView.findViewById(R.id.view02);
		dlgViewArray[3] = textBoxView.findViewById(R.id.view03);
		dlgViewArray[4] = textBoxView.findViewById(R.id.view04);
		dlgViewArray[5] = textBoxView.findViewById(R.id.view05);
		dlgViewArray[6] = textBoxView.findViewById(R.id.view06);
		dlgViewArray[7] = textBoxView.findViewById(R.id.view07);
		dlgViewArray[8] = textBoxView.findViewById(R.id.view08);
		dlgViewArray[9] = textBoxView.findViewById(R.id.view09);
		dlgViewArray[10] = textBoxView.findViewById(R.id.view10);
		dlgViewArray[11] = textBoxView.findViewById(R.id.view11);
		dlgViewArray[12] = textBoxView.findViewById(R.id.view12);
		dlgViewArray[13] = textBoxView.findViewById(R.id.view13);
		dlgViewArray[14] = textBoxView.findViewById(R.id.view14);
		dlgViewArray[15] = textBoxView.findViewById(R.id.view15);
		dlgViewArray[16] = textBoxView.findViewById(R.id.view16);
		dlgViewArray[17] = textBoxView.findViewById(R.id.view17);
		dlgViewArray[18] = textBoxView.findViewById(R.id.view18);
		dlgViewArray[19] = textBoxView.findViewById(R.id.view19);
		dlgViewArray[20] = textBoxView.findViewById(R.id.view20);
		dlgViewArray[21] = textBoxView.findViewById(R.id.view21);
		dlgViewArray[22] = textBoxView.findViewById(R.id.view22);
		dlgViewArray[23] = textBoxView.findViewById(R.id.view23);
		for(int i=0; i<24; i++) {
			dlgViewArray[i].setTag(i);
			dlgViewArray[i].setOnClickListener(scheduleTimeClick);
		}
	}
	
	private void set() {
		// The server copy is updated only after the device accepts the config, and each failure
		// gets its own message.
		if(alarmSet.alarmSet(config)) {
			if(Util.setAlarmConfig(ip_port, serial, domain, config)) 
				Toast.makeText(this, "设置成功...", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, "连接服务器出错，请重试...", Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(this, "连接设备出错，请重试...", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void updateSchedule() {
		boolean changed = false;
		for(int i=0; i<24; i++) {
			// Only hours that differ from their state at opening are written, so an open and OK
			// with no taps leaves the config and the list row untouched.
			if(bolckValue1[i] !=bolckValue2[i]) {
				config.setScheduled(curIndex, i, bolckValue2[i]);
				changed = true;
			}
		}
		if(changed) {
			int count = 0;
			for(int i=0; i<24; i++) {
				if(config.isScheduled(curIndex, i))
					count++;
			}
			// The row map is changed in place; the adapter holds this same list, so
			// notifyDataSetChanged is enough to redraw it.
			Map<String, Object> map = list.get(curIndex);
			if(count == 0)
				map.put("title", "暂未选择任何时间段");
			else if(count == 24)
				map.put("title", "已选择全天时段");
			else
				map.put("title", "已选择" + count + "小时的时间段");
			adapter.notifyDataSetChanged();			
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored: the activity only ever shows dialog 0.
		return new AlertDialog.Builder(AlarmActivity.this)
		.setTitle("设置布防时间段")
		.setView(textBoxView)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				updateSchedule();
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			// Cancel discards edits simply by not copying bolckValue2; the next open reloads the
			// cells from the config.
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create();
	}
}
