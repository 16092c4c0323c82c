/*
 * Lists the shared MainLogic attendance entries as rows of name, clock-in time and clock-out time.
 * Tapping the name posts message 1001 to one of two activities depending on the stored "root"
 * setting, and each time is cut down to hours and minutes.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.activity.AttendanceListActivity;
import com.example.wk.activity.HeadAttendanceTeacherAcitivity;
import com.example.wk.bean.AttendanceBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wkevolve.act.R;

public class AttendanceListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	Context context;

	public AttendanceListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getAttendanceLists().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getAttendanceLists().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 设置组内子控件的资源
	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		// Recycled views bring their holder in the tag; new ones are inflated and tagged once.
		ItemHolder holder;

		if (v == null) {
			holder = new ItemHolder();
			v = inflater.inflate(R.layout.attendancelist_item, null);
			holder.day = (TextView) v.findViewById(R.id.day);
			holder.timeIn = (TextView) v.findViewById(R.id.timeIn);
			holder.timeOut = (TextView) v.findViewById(R.id.timeOut);
			v.setTag(holder);
		} else {
			holder = (ItemHolder) v.getTag();
		}

		holder.day.setText(MainLogic.getIns().getAttendanceLists().get(position)
				.getName());

		holder.day.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A "root" of 0 sends the entry's id to the head-teacher screen; any other value,
				// including the default -1 when unset, sends the row position to the list screen.
				if (ConfigApp.getConfig().getInt("root", -1) == 0) {
					HeadAttendanceTeacherAcitivity.sendHandlerMessage(1001,
							MainLogic.getIns().getAttendanceLists()
									.get(position).getId());
				} else {
					AttendanceListActivity
							.sendHandlerMessage(1001, position);
				}

			}
		});

		String timeI = MainLogic.getIns().getAttendanceLists().get(position)
				.getPrd_in();
		String timeO = MainLogic.getIns().getAttendanceLists().get(position)
				.getPrd_out();
		// A value that is blank after removing spaces shows empty text; otherwise the second
		// space-separated part is cut to five characters, e.g. "<day> 08:30:15" gives "08:30".
		if (!timeI.replace(" ", "").equals("")) {
			holder.timeIn.setText(timeI.split(" ")[1].substring(0, 5));

		} else {
			holder.timeIn.setText("");
			// Clears any click listener left on the empty time view.
			holder.timeIn.setOnClickListener(null);
		}
		if (!timeO.replace(" ", "").equals("")) {
			holder.timeOut.setText(timeO.split(" ")[1].substring(0, 5));
		} else {
			holder.timeOut.setText("");
			holder.timeOut.setOnClickListener(null);
		}

		return v;
	}

	public final class ItemHolder {
		public TextView day;
		public TextView timeIn;
		public TextView timeOut;

	}

}
