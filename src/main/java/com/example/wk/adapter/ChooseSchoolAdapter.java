/*
 * Adapter over a school list passed in by the caller and kept by reference. The choice state is
 * each school's own flag, so the caller reads the choices straight from that list.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.Schools;
import com.example.wkevolve.act.R;

import java.util.List;

/**
 * Check list over the caller's schools; a tap toggles the school's chosen flag.
 */
public class ChooseSchoolAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<Schools> list;

	public ChooseSchoolAdapter(Context context, List<Schools> list) {
		inflater = LayoutInflater.from(context);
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
	public View getView(final int position, View v, ViewGroup parent) {
		if (v == null) {
			v = inflater.inflate(R.layout.chooseschool_item, null);
		}
		((TextView) v.findViewById(R.id.name)).setText(list.get(position).getName());
		((ImageView) v.findViewById(R.id.next)).setImageResource(list.get(position).isChooce() ? R.drawable.bg_gou : R.drawable.ungou);
		// A new listener replaces the old one on every bind, so a recycled row toggles the school
		// at its current position.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag in the shared list itself, and then notifyDataSetChanged redraws
				// the check mark.
				list.get(position).setChooce(!list.get(position).isChooce());
				notifyDataSetChanged();
			}
		});
		return v;
	}
}
