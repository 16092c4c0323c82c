/*
 * Adapter over MainLogic's attendance history. It reads the shared list on every call, so the
 * count and the rows follow whatever the list holds at that moment and the owner only needs to
 * call notifyDataSetChanged. getView reuses a recycled row together with its ItemHolder tag and
 * fills in the day, the in time and the out time.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.bean.AttendanceHistory;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

public class AttendanceHistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	public AttendanceHistoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getAttendanceHistorys().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getAttendanceHistorys().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ItemHolder holder;
		if (v == null) {
			holder = new ItemHolder();
			v = inflater.inflate(R.layout.attendancehistory_item, null);
			holder.time = (TextView) v.findViewById(R.id.time);
			holder.intime = (TextView) v.findViewById(R.id.intime);
			holder.outtime = (TextView) v.findViewById(R.id.outtime);
			// The holder is stored as the tag so recycled rows skip the findViewById lookups.
			v.setTag(holder);
		} else {
			holder = (ItemHolder) v.getTag();
		}
		AttendanceHistory ah = MainLogic.getIns().getAttendanceHistorys().get(position);
		holder.time.setText(ah.getDay());
		// A missing in time or out time shows as "--" instead of blank.
		holder.intime.setText(StringUtil.isStringEmpty(ah.getInTime()) ? "--" : ah.getInTime());
		holder.outtime.setText(StringUtil.isStringEmpty(ah.getOutTime()) ? "--" : ah.getOutTime());
		return v;
	}

	/**
	 * Caches the row's three TextViews, filled once when the row is inflated.
	 */
	public final class ItemHolder {
		public TextView time;
		public TextView intime;
		public TextView outtime;
	}
}
