/*
 * Adapter over a school-year list passed in by the caller and kept by reference, so changes show
 * after notifyDataSetChanged. Each row shows the year.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.bean.ChengZhangGradeBean;
import com.example.wkevolve.act.R;

import java.util.List;

/**
 * 成长档案 选择学年适配器.
 */
public class ChengZhangChooseGradeAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<ChengZhangGradeBean> list;

	public ChengZhangChooseGradeAdapter(Context ctx, List<ChengZhangGradeBean> list) {
		inflater = LayoutInflater.from(ctx);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chengzhangchoose_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		// year is shown as stored, with no formatting.
		title.setText(list.get(position).year);
		// The colour is set on every bind, so recycled rows do not keep an earlier highlight. A
		// year with isChoose set gets the first colour.
		title.setTextColor(Color.parseColor(list.get(position).isChoose ? "#ff6000" : "#3e3a39"));
		return convertView;
	}
}
