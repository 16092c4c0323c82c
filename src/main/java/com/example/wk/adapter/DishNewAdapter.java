/*
 * Adapter over MainLogic's shared dish list, read on every call, so it shows whatever that list
 * holds when the view asks. Each row shows the title and time. The holder cached in the row's tag
 * spares lookups on recycled rows.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.bean.DishBean;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

/**
 * Rows of MainLogic's dish list (recipes or week plans): title and time.
 */
public class DishNewAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	public DishNewAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getDishlist().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getDishlist().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.dishnew_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			// The holder is kept as the tag so the else branch can reuse it.
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// Read by position from the shared list, so the list must not shrink between getCount and
		// getView without notifyDataSetChanged.
		DishBean db = MainLogic.getIns().getDishlist().get(position);
		holder.title.setText(db.getTitle());
		holder.time.setText(db.getTime());
		return convertView;
	}

	public final class ItemHolder {
		public TextView title;
		public TextView time;
	}
}
