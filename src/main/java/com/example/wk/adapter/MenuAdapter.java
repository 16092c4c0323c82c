/*
 * Lists menu entries from the shared MainLogic menu list, showing an icon, a name, a content line
 * and an optional dot on each row. Every adapter call reads that list afresh, so the adapter holds
 * no copy, and a refresh after the list changes is enough to update it.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.MenuBean;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

public class MenuAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context;

	public MenuAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		context = ctx;
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getMenuList().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getMenuList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the bean's own id rather than the position, so an entry keeps its id if the list is
		// reordered.
		return MainLogic.getIns().getMenuList().get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.menu_itemlayout, null);
			holder.img = (ImageView) convertView.findViewById(R.id.icon0);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.dot = (ImageView) convertView.findViewById(R.id.dot);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		MenuBean entity = MainLogic.getIns().getMenuList().get(position);
		holder.img.setImageResource(entity.imgRes);
		holder.name.setText(entity.name);
		holder.content.setText(entity.content);
		// Both branches set visibility because a recycled row may still show a dot from an earlier
		// entry.
		if (entity.isdot)
			holder.dot.setVisibility(View.VISIBLE);
		else
			holder.dot.setVisibility(View.GONE);
		return convertView;
	}

	private final class ItemHolder {
		ImageView img;
		TextView name;
		TextView content;
		ImageView dot;
	}
}
