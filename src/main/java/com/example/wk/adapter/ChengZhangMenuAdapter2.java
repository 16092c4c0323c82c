/*
 * Adapter over a menu list passed in by the caller and kept by reference, one text per row taken
 * from getTv. Changes to the list show after notifyDataSetChanged.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.bean.ChengzhangMenuBean;
import com.example.wkevolve.act.R;

import java.util.List;

/**
 * 成长档案目录适配器.
 */
public class ChengZhangMenuAdapter2 extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<ChengzhangMenuBean> menus;

	public ChengZhangMenuAdapter2(Context ctx, List<ChengzhangMenuBean> menus) {
		inflater = LayoutInflater.from(ctx);
		this.menus = menus;
	}

	@Override
	public int getCount() {
		return menus.size();
	}

	@Override
	public Object getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, and only the text is rebound.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chengzhangmenu_item, null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(menus.get(position).getTv());
		return convertView;
	}
}
