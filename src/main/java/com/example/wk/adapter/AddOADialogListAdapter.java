/*
 * Shows the member items held by the shared MainLogic singleton as selectable rows with a name, an
 * avatar and a tick image. Nothing is copied: count, text and checked state are read live from
 * that list on every bind. A tick or row click flips the item's checked flag in the shared list
 * and redraws, so other code reading the list sees the selection.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.BuMengstfItem;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

public class AddOADialogListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	CallBack back;

	private Context context;

	public interface CallBack {
		void onSelectItem(int position);
	}

	public AddOADialogListAdapter(Context context, CallBack callBack) {
		this.back = callBack;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Size is read from the shared list on each call, so the rows follow it after
		// notifyDataSetChanged.
		return MainLogic.getIns().getBuMengsList().getBuMengstfItems().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null; callers read the shared list by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 设置组内子控件的资源
	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		// Recycled rows keep their ItemHolder in the tag, so the tick image, text and listeners
		// are reset on every bind.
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

		holder.next.setBackgroundResource(R.drawable.bg_kuang);

		holder.image = (ImageView) v.findViewById(R.id.image);

		holder.name.setText(MainLogic.getIns().getBuMengsList()
				.getBuMengstfItems().get(position).getUsr_name());

		if (MainLogic.getIns().getBuMengsList().getBuMengstfItems()
				.get(position).isChecked()) {

			holder.next.setImageResource(R.drawable.bg_gou);
		} else {
			holder.next.setImageResource(R.drawable.ungou);
		}

		holder.next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Flips the checked flag on the shared item at this position and redraws so the
				// tick image matches.
				MainLogic.getIns().getBuMengsList().getBuMengstfItems()
						.get(position)
						.setChecked(!MainLogic.getIns().getBuMengsList().getBuMengstfItems()
						.get(position).isChecked());
				notifyDataSetChanged();

			}
		});
		final ImageView check = holder.next;
		// A click anywhere on the row acts as a tick click through performClick.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				check.performClick();

			}
		});

		// An empty avatar URL shows the loading drawable directly; otherwise that drawable is the
		// placeholder and error image.
		if (!StringUtil.isStringEmpty(MainLogic.getIns().getBuMengsList()
				.getBuMengstfItems().get(position).getUsr_avatar())) {
			Picasso.with(context)
					.load(MainLogic.getIns().getBuMengsList().getBuMengstfItems().get(
							position).getUsr_avatar())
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
