/*
 * Adapter over MainLogic's shared school news list, read on every call, with the title and time on
 * each row. The owner of the list has to call notifyDataSetChanged after changing it.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.bean.SchoolNewsBean;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

/**
 * Home list of the newf demo UI (shown by no screen): the school news in MainLogic.
 */
public class F1sListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public F1sListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getSnb().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getSnb().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.f1s_list_item, null);
		}
		// The entry is read by position at bind time, so the list must not shrink between getCount
		// and getView.
		SchoolNewsBean entity = MainLogic.getIns().getSnb().get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(entity.getTitle());
		((TextView) convertView.findViewById(R.id.time)).setText(entity.getTime());
		return convertView;
	}
}
