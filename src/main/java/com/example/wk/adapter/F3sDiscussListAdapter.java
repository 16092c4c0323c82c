/*
 * Adapter over MainLogic's shared post list, read on every call. Each row shows the author name,
 * the content and the time. After changing the list, the owner has to call notifyDataSetChanged.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.bean.Discuss;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

/**
 * Forum list of the newf demo UI (shown by no screen): MainLogic's posts.
 */
public class F3sDiscussListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public F3sDiscussListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getDiscuss().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getDiscuss().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.f3s_discuss_item, null);
		}
		// The post is read by position at bind time, so the list must not shrink between getCount
		// and getView.
		Discuss entity = MainLogic.getIns().getDiscuss().get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(entity.getName());
		((TextView) convertView.findViewById(R.id.content)).setText(entity.getContent());
		((TextView) convertView.findViewById(R.id.time)).setText(entity.getTime());
		return convertView;
	}
}
