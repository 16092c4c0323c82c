/*
 * Adapter over a class list that starts empty, so the count is 0 until setClassinfo is called.
 * Each row shows the class name.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.bean.ClassInfo;
import com.example.wkevolve.act.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择班级适配器: the classes of the chosen grade.
 */
public class ClassHeadChooseAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<ClassInfo> classinfo = new ArrayList<ClassInfo>();

	public ClassHeadChooseAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
	}

	/**
	 * Replaces the list reference without copying. The caller must call notifyDataSetChanged for
	 * the view to update.
	 */
	public void setClassinfo(List<ClassInfo> classinfo) {
		this.classinfo = classinfo;
	}

	@Override
	public int getCount() {
		return classinfo.size();
	}

	@Override
	public Object getItem(int position) {
		return classinfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.classheadchoose_item, null);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(classinfo.get(position).getClassName());
		return convertView;
	}
}
