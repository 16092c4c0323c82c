/*
 * Lists the shared MainLogic attendance history entries as rows of day, last time and an arrive or
 * leave label. Rows are recycled through an ItemHolder, and every field is rewritten on each bind
 * so a reused row never keeps old text.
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class AttendanceHistoryNewAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private Context context;
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	Date nowDate = new Date();

	public AttendanceHistoryNewAdapter(Context context) {

		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {

		// Count is read from the shared list each time, so it follows changes after
		// notifyDataSetChanged.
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

	// 设置组内子控件的资源
	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		// A recycled view brings its holder in the tag; a new one is inflated and tagged once.
		ItemHolder holder;
		if (v == null) {
			holder = new ItemHolder();

			v = inflater.inflate(R.layout.attendancehistory_new_item, null);
			holder.time = (TextView) v.findViewById(R.id.time);
			holder.lasttime = (TextView) v.findViewById(R.id.lasttime);
			holder.inout = (TextView) v.findViewById(R.id.inouot);
			v.setTag(holder);
		} else {
			holder = (ItemHolder) v.getTag();
		}

		holder.time.setText(MainLogic.getIns().getAttendanceHistorys().get(position)
				.getDay());

		// An empty last time shows "--" in both the time and the label fields.
		if (!StringUtil
				.isStringEmpty(MainLogic.getIns().getAttendanceHistorys()
						.get(position).getLastTime())) {
			// Remark 0 means "到校" and 1 means "离校"; any other value keeps "--".
			String inout = "--";
			
			if(MainLogic.getIns().getAttendanceHistorys().get(position).getRemark()==0){
				inout="到校";
			} else if(MainLogic.getIns().getAttendanceHistorys().get(position).getRemark()==1){
				inout="离校";
			}

			holder.lasttime.setText(MainLogic.getIns()
					.getAttendanceHistorys().get(position).getLastTime());
			holder.inout.setText(inout);
		} else {
			holder.lasttime.setText("--");
			holder.inout.setText("--");
		}

		return v;
	}

	public final class ItemHolder {

		public TextView time;
		public TextView inout;
		public TextView lasttime;
	}

}
