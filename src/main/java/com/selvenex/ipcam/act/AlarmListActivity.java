/*
 * Shows a device's alarm records a page at a time. Every action funnels into refresh, which
 * empties the shared list, lets Util fill it with one page and return the total record count, and
 * then recomputes the page count. When the current page now lies past the end, refresh steps back
 * to the last page and reloads.
 */
package com.selvenex.ipcam.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wkevolve.act.R;
import com.selvenex.ipcam.Util;
import com.selvenex.ipcam.act.util.CC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlarmListActivity extends Activity {
	
	private ListView  m_ListView = null;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place and never replaced.
	 */
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	private String ddns = null;
	private int total = 0;
	private static int pageSize = 7;
	private SimpleAdapter adapter = null;
	private int pageCount = 1;
	private int curPage = 1;
	private TextView textV = null;
	private String ip_port;
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.buttonClear:
				clear();
				break;
			case R.id.ButtonRefresh:
				myrefresh();
				break;
			case R.id.buttonNext:
				next();
				break;
			case R.id.buttonPPrevious:
				previous();
				break;
			}
		}
	
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);		

		ddns = getIntent().getStringExtra("ddns");
		String title = getIntent().getStringExtra("title");
		((TextView)findViewById(R.id.textTitle)).setText("报警记录-" + title);
		
		ip_port = CC.config.getIp() + ":" + CC.config.getPort() + CC.config.getApp();
		
		m_ListView=(ListView) findViewById(R.id.list);
		m_ListView.setDividerHeight(0);
		adapter = new SimpleAdapter(this, list, R.layout.activity_image_grid, 
				new String[]{"show"}, 
                new int[]{R.id.textTitle});
		m_ListView.setAdapter(adapter);
		
		textV = (TextView)findViewById(R.id.textPrompt);
		findViewById(R.id.buttonClear).setOnClickListener(listener);
		findViewById(R.id.ButtonRefresh).setOnClickListener(listener);
		findViewById(R.id.buttonNext).setOnClickListener(listener);
		findViewById(R.id.buttonPPrevious).setOnClickListener(listener);
		
		refresh();
	}

	private void updatePageShow() {
		// Ceiling division. With 15 records and 7 per page, (14 / 7) + 1 gives 3. With 0 records,
		// -1 / 7 truncates to 0, so the display still reads 1/1.
		pageCount = (total - 1) / pageSize + 1;
		textV.setText(curPage + "/" + pageCount);
	}
	
	private void refresh() {
		list.clear();
		total = Util.getAlarmList(ip_port, ddns, list, curPage, pageSize);
		updatePageShow();
		if(curPage > pageCount) {
			// records went on the server: show the last page that is left
			curPage = pageCount;
			// Ends after one extra load, because pageCount is at least 1 and curPage now equals
			// it.
			refresh();
			return;
		}
		adapter.notifyDataSetChanged();
	}
	
	private void previous() {
		if(curPage > 1) 
			curPage--;
		// Reloads even when already on page 1.
		refresh();
	}

	private void next() {
		if(curPage < pageCount) {
			curPage++;
			refresh();
		}
	}
	
	/**
	 * Back to page 1 after a successful clear, since the earlier pages are gone.
	 */
	private void clear() {
		if(Util.clearAlarmList(ip_port, ddns)) {
			Toast.makeText(this, "清除记录成功...", Toast.LENGTH_SHORT).show();
			curPage = 1;
			refresh();
		}else {
			Toast.makeText(this, "清除记录失败，请稍后重试...", Toast.LENGTH_SHORT).show();
		}
	}

	private void myrefresh() {
		refresh();
		// The toast is shown whatever the fetch returned.
		Toast.makeText(this, "刷新记录成功...", Toast.LENGTH_SHORT).show();
	}
	
}
