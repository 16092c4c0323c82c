/*
 * Lists the strings from MainLogic's shared history list, one TextView row each. The adapter holds
 * no data of its own and reads the list through MainLogic.getIns() on every call.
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
 * Quick phrases of the chosen group (MainLogic's history strings), one per row.
 */
public class ReplyHisAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public ReplyHisAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count comes from the shared list at call time, so it follows any list replaced
		// inside MainLogic.
		return MainLogic.getIns().getHisStrList().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getHisStrList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.replyhis_item, null);
		}
		((TextView) convertView.findViewById(R.id.content)).setText(MainLogic.getIns().getHisStrList().get(position));
		return convertView;
	}
}
