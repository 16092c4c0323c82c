/*
 * Adapter over MainLogic's shared teacher groups, read on every call, showing each group's
 * getDpm_name. After changing the list, the owner has to call notifyDataSetChanged.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

/**
 * The teacher's departments (MainLogic's teacher groups), one name per row.
 */
public class GroupAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	public GroupAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getTeacherGroups().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getTeacherGroups().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, and only the name is rebound.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_item, null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(MainLogic.getIns().getTeacherGroups().get(position).getDpm_name());
		return convertView;
	}
}
