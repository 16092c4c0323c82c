/*
 * Feeds a list view from the attendance list held by the shared MainLogic instance, with no local
 * copy of the data. Row count and row content are read from that list on every call, so whoever
 * changes the list must call notifyDataSetChanged afterwards. Each row shows the name, the last
 * time, and an in/out label taken from the remark.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.logic.MainLogic;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

public class AttendanceListNewAdapter extends BaseAdapter{
	  private LayoutInflater inflater = null;
	    Context context;
	
	public AttendanceListNewAdapter(Context context) {
		  inflater = LayoutInflater.from(context);
		  this.context =context;
	}

	@Override
	public int getCount() {
		// The count is read live from the shared list. Rows refresh only after
		// notifyDataSetChanged is called on this adapter.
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
	 @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
		 ItemHolder holder;
	        if (convertView == null) {
	        	holder = new ItemHolder();
	            // The layout is inflated and its views looked up only when no recycled view is
	            // given. The holder stored with setTag saves the lookups on later calls.
	            convertView = inflater.inflate(R.layout.attendancehistory_new_item, null);
	          holder.name = (TextView) convertView.findViewById(R.id.time);
	          holder.lastTime = (TextView) convertView.findViewById(R.id.lasttime);
	          holder.inout = (TextView) convertView.findViewById(R.id.inouot);
	            convertView.setTag(holder);
	        } else {
	        	holder = (ItemHolder) convertView.getTag();
	        }
	        holder.name.setText(MainLogic.getIns().getAttendanceLists().get(position).getName());
	        // When there is no last time, both the time and the in/out view show "--" and the
	        // remark is not consulted.
	        if(StringUtil.isStringEmpty(MainLogic.getIns().getAttendanceLists().get(position).getLastTime())){
	        	 holder.lastTime.setText("--");
	        	 holder.inout.setText("--");
	        }else{
	        	String name = "";
	        	// A remark of 0 gives 到校 and 1 gives 离校. Any other remark gives "--", while the
	        	// time is still shown.
	        	if(MainLogic.getIns().getAttendanceLists().get(position).getRemark()==0){
	        		name = "到校";
	        	}else if(MainLogic.getIns().getAttendanceLists().get(position).getRemark()==1)
	        		name="离校";
	        	else
	        		name = "--";
	        	 holder.lastTime.setText(MainLogic.getIns().getAttendanceLists().get(position).getLastTime());
	        	 holder.inout.setText(name);
	        }
	        return convertView;
	    }
	
	 
	 public final class ItemHolder {
	     public TextView name;
	     public TextView lastTime;  
		 public TextView inout;
	 }
	 
}
