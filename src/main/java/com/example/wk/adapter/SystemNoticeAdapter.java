/*
 * Shows system notices from MainLogic's shared list as rows with title, time and content. The list
 * is read fresh on every call and no copy is kept. Child views are looked up with findViewById on
 * each bind rather than cached.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.bean.SystemNotice;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

/**
 * System notices from MainLogic: title, date and content.
 */
public class SystemNoticeAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	public SystemNoticeAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
	}

	public int getCount() {
		return MainLogic.getIns().getSystemNoticeList().size();
	}

	public Object getItem(int position) {
		return MainLogic.getIns().getSystemNoticeList().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated once per new row; recycled rows only get their three texts overwritten.
			convertView = inflater.inflate(R.layout.systemnotice_item, null);
		}
		// The list is fetched again rather than stored, so a list replaced inside MainLogic shows
		// after the next notify.
		SystemNotice sn = MainLogic.getIns().getSystemNoticeList().get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(sn.getTitle());
		((TextView) convertView.findViewById(R.id.time)).setText(sn.getTime());
		((TextView) convertView.findViewById(R.id.content)).setText(sn.getContent());
		return convertView;
	}
}
