/*
 * Adapter over MainLogic's shared micro-lesson list, read on every call. Each row shows the
 * lesson's title and uploader name. After changing the list, the owner has to call
 * notifyDataSetChanged.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.bean.WeiKeTangBean;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

/**
 * 微课堂 list of the newf demo UI (shown by no screen): MainLogic's micro-lessons.
 */
public class F2sWeiketangListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public F2sWeiketangListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getWeiketangList().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getWeiketangList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.f2s_weiketang_item, null);
		}
		// The bean's public title and user_name fields are read directly at bind time.
		WeiKeTangBean entity = MainLogic.getIns().getWeiketangList().get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(entity.title);
		((TextView) convertView.findViewById(R.id.name)).setText(entity.user_name);
		return convertView;
	}
}
