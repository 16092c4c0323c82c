/*
 * Lists classes from the shared MainLogic grade list as a checklist, where each class has a check
 * flag that its row toggles. The row reuses the dialog item layout that the staff rows also use,
 * hides that layout's extra image, and shows a framed tick or empty mark based on the flag.
 * Tapping either the mark or the whole row flips the flag in the shared list and redraws, so
 * selections live in MainLogic rather than in the adapter.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

public class OAHeadGrandeAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	CallBack back;
	private Context context;

	public interface CallBack {
		void onSelectItem(int id);
	}

	public OAHeadGrandeAdapter(Context ctx, CallBack back) {
		this.back = back;
		inflater = LayoutInflater.from(ctx);
		context = ctx;
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getOagradelist().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns no item, so callers read classes from the MainLogic grade list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.addoadialoglist_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.next = (ImageView) convertView.findViewById(R.id.next);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		//展示班级
		holder.next.setBackgroundResource(R.drawable.bg_kuang);
		holder.image.setVisibility(View.GONE);
		holder.name.setText(MainLogic.getIns().getOagradelist().get(position).getName());
		if (MainLogic.getIns().getOagradelist().get(position).isCheck()) {
			holder.next.setImageResource(R.drawable.bg_gou);
		} else {
			holder.next.setImageResource(R.drawable.ungou);
		}
		// A new listener is set on each bind because rows are recycled, so the position captured
		// here matches the row now shown.
		holder.next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MainLogic.getIns().getOagradelist().get(position).setCheck(!MainLogic.getIns().getOagradelist().get(position).isCheck());
				OAHeadGrandeAdapter.this.notifyDataSetChanged();
			}
		});
		final ImageView check = holder.next;
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				check.performClick();
			}
		});

		return convertView;
	}

	public final class ItemHolder {
		public ImageView next;
		public TextView name;
		public ImageView image;
	}
}
