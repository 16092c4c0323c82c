/*
 * Lists attendance beans as rows showing a name, an avatar and a tick image, and lets the user
 * toggle each bean's chosen flag. The adapter keeps the list it is given rather than a copy, so
 * the flags it flips are visible to whoever owns that list. Each toggle redraws through
 * notifyDataSetChanged, and a click anywhere on the row forwards to the tick image so both toggle
 * the same way.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.AttendanceBean;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AddAttDialogListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private List<AttendanceBean> list = new ArrayList<AttendanceBean>();
	private Context context;

	public AddAttDialogListAdapter(Context context, List<AttendanceBean> list) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 设置组内子控件的资源
	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		// Rows are recycled through the ItemHolder tag, so every bind must reset the tick image,
		// text and listeners for the current position.
		ItemHolder holder;
		if (v == null) {
			holder = new ItemHolder();
			v = inflater.inflate(R.layout.addoadialoglist_item, null);
			holder.name = (TextView) v.findViewById(R.id.name);

			holder.next = (ImageView) v.findViewById(R.id.next);
			holder.image = (ImageView) v.findViewById(R.id.image);
			v.setTag(holder);
		} else {
			holder = (ItemHolder) v.getTag();
		}

		AttendanceBean e = list.get(position);

		holder.next.setBackgroundResource(R.drawable.bg_kuang);

		holder.image = (ImageView) v.findViewById(R.id.image);

		holder.name.setText(e.getName());

		if (e.isChooce()) {
			holder.next.setImageResource(R.drawable.bg_gou);
		} else {
			holder.next.setImageResource(R.drawable.ungou);
		}

		// The listener is replaced on each bind, so it always flips the bean now at this position
		// and redraws so the tick matches.
		holder.next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				list.get(position).setChooce(!list.get(position).isChooce());
				notifyDataSetChanged();

			}
		});
		final ImageView check = holder.next;
		// Row clicks reuse the tick's listener through performClick.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				check.performClick();

			}
		});

		// An empty avatar URL shows the loading drawable directly; otherwise that drawable serves
		// as placeholder and error image.
		if (!StringUtil.isStringEmpty(e.getUsr_avatar())) {
			Picasso.with(context).load(e.getUsr_avatar())
					.placeholder(R.drawable.icon_loading)
					.error(R.drawable.icon_loading).into(holder.image);
		} else {
			Picasso.with(context).load(R.drawable.icon_loading)
					.into(holder.image);
		}

		return v;
	}

	public final class ItemHolder {

		public TextView name;
		public ImageView image;

		public ImageView next;
	}

}
