/*
 * Lists the video sources tied to the stored phone serial and opens a different screen for a
 * tapped entry depending on the "type" intent extra. onCreate reads type, sets the header image,
 * fetches the list from the configured server and binds it through an adapter that greys out
 * entries whose VideoInfo status is 0. choose then starts VideoActivity, AlarmListActivity or
 * AlarmActivity according to type. If the fetch yields null or an empty list, a toast is shown and
 * the activity finishes at once.
 */
package com.selvenex.ipcam.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wkevolve.act.R;
import com.selvenex.ipcam.Util;
import com.selvenex.ipcam.VideoInfo;
import com.selvenex.ipcam.act.util.CC;
import com.selvenex.ipcam.act.util.ServiceForAccount;

import java.util.List;
import java.util.Map;

public class VideoListActivity extends Activity{
	private ListView m_ListView = null;
	private List<Map<String,Object>> list = null;
	private String serial;
	private String ip_port;
	private int type=0;//0是报警，1是实时
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.adduser_layout);
		// type must be set before refreshTitle runs, because refreshTitle branches on it.
		type=getIntent().getIntExtra("type", 0);
		refreshTitle();
		ServiceForAccount sfa=new ServiceForAccount(this);
		serial=sfa.getValueByKey("PhoneSerial");
		// Joins ip, a colon and port, then appends the app value with no separator between port
		// and app.
		ip_port=CC.config.getIp()+":"+CC.config.getPort()+CC.config.getApp();
		list=Util.getVideoList(ip_port, serial, "");
		// A null list and an empty list are handled the same way, by the toast and finish below.
		if(list!=null&&list.size()>0){
			m_ListView = (ListView)findViewById(R.id.list);
			m_ListView.setDividerHeight(0);
			m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					choose(position);
				}});
			// Each map's "title" fills textTitle, while its "vi" entry is read separately in
			// getView.
			SimpleAdapter adapter = new SimpleAdapter(this,
					list, 
					R.layout.activity_recorder,
					new String[]{"title"},
					new int[]{R.id.textTitle}
			){

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// super.getView may reuse convertView, so both status branches must set the
					// text color and both backgrounds, or a reused row would keep the previous
					// row's look.
					View ll= super.getView(position, convertView, parent);
					VideoInfo vi=(VideoInfo) list.get(position).get("vi");
					TextView tv = (TextView) ll.findViewById(R.id.textTitle);
					ImageView iv1 = (ImageView) ll.findViewById(R.id.xiangqianjian);
					ImageView iv2 = (ImageView) ll.findViewById(R.id.a203_icon2);
					if(vi.getStatus()==0){
						tv.setTextColor(Color.GRAY);
						iv1.setBackgroundResource(R.drawable.background);
						iv2.setBackgroundResource(R.drawable.bg001);
					}else{
						tv.setTextColor(Color.WHITE);
						iv1.setBackgroundResource(R.drawable.bg);
						iv2.setBackgroundResource(R.drawable.bg002);
					}
					return ll;
				}
				
			};
			m_ListView.setAdapter(adapter);
		}else{
			Toast.makeText(this, "当前没有可用资源，请稍后重试...", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
	
	private void refreshTitle() {
		ImageView image=(ImageView) this.findViewById(R.id.a210_bg);
		// Any type other than 0 or 1 gets the third image, matching the final branch in choose.
		if(type==0){
			image.setImageResource(R.drawable.bg8);
		}else if(type==1){
			image.setImageResource(R.drawable.bg61);
		}else{
			image.setImageResource(R.drawable.a0_icon2);
		}
	}

	private void choose(int position) {
		VideoInfo vi=(VideoInfo) list.get(position).get("vi");
		if(type==1){
			// In live mode, an entry with status 0 only shows a toast and starts nothing.
			if(vi.getStatus()==0){
				vi.getId();
				vi.getHomeinfo();
				Toast.makeText(this, "当前摄像头不在线...请稍后退出重试", Toast.LENGTH_SHORT).show();
			}else{
				Intent it=new Intent();
				it.setClass(this, VideoActivity.class);
				it.putExtra("vi", vi);
				this.startActivity(it);
			}
		}else if(type==0){
			Intent it=new Intent();
			it.setClass(this, AlarmListActivity.class);
			it.putExtra("ddns", vi.getDdnsname());
			it.putExtra("title", vi.getTitle());
			this.startActivity(it);
		}else{
			Intent it=new Intent();
			it.setClass(this, AlarmActivity.class);
			it.putExtra("vi", vi);
			this.startActivity(it);
		}
		
	}

}
