/*
 * Expandable list adapter whose groups are attendance entries and whose children come from one
 * shared detail list. That detail list is attached only under the group at nowPosition, and every
 * other group reports zero children. Group rows show the entry's name and an arrival or departure
 * state derived from its remark. Both lists are supplied by the caller at construction, and no
 * setter replaces them later.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.AttendanceBean;
import com.example.wk.bean.AttendanceDetail;
import com.example.wkevolve.act.R;

import java.util.ArrayList;

public class AttendanceListNewAdapter2 extends BaseExpandableListAdapter{
	ArrayList<AttendanceBean> attdentList = new ArrayList<AttendanceBean>();
	/**
	 * Holds the details of one group only, namely the one at nowPosition, not details for every
	 * group.
	 */
	ArrayList<AttendanceDetail> attdentDetailList = new ArrayList<AttendanceDetail>();
	private Context context;
	 LayoutInflater inflater;
	 /**
	  * Index of the only group that is given children.
	  */
	 private int nowPosition;
	 
	 public AttendanceListNewAdapter2(Context context,ArrayList<AttendanceBean> attdentList,ArrayList<AttendanceDetail> attdentDetailList,int nowPesition){
		 this.context=context;
		 inflater = LayoutInflater.from(context);
		 // The constructor stores the caller's list objects themselves. Later changes the caller
		 // makes to them appear after notifyDataSetChanged.
		 this.attdentList=attdentList;
		 this.attdentDetailList = attdentDetailList;
		 this.nowPosition = nowPesition;
	 }
	 
	 
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder ch;
		// The holder is created once per inflated view and reused through the view tag when the
		// list recycles rows.
		if (convertView == null) {
    		ch = new ChildHolder();
            convertView = inflater.inflate(R.layout.attendance_new_son_item, null);
            ch.img = (ImageView) convertView.findViewById(R.id.img);
            ch.stateTv = (TextView) convertView.findViewById(R.id.content);
            ch.timeTv = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(ch);
        } else {
        	ch = (ChildHolder) convertView.getTag();
        }
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With nowPosition 2 and five details, group 2 reports 5 children and every other group
		// reports 0. A nowPosition outside the group range gives no group any children.
		return groupPosition==nowPosition?attdentDetailList.size():0;
	}

	@Override
	public AttendanceBean getGroup(int groupPosition) {
		return attdentList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return attdentList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ParentHolder ph ;
		if (convertView == null) {
			ph = new ParentHolder();
            // Group rows are inflated from the same layout as child rows, with the name view
            // looked up as well.
            convertView = inflater.inflate(R.layout.attendance_new_son_item, null);
            ph.img = (ImageView) convertView.findViewById(R.id.img);
            ph.stateTv = (TextView) convertView.findViewById(R.id.content);
            ph.timeTv = (TextView) convertView.findViewById(R.id.time);
            ph.nameTv = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(ph);
        } else {
            ph = (ParentHolder) convertView.getTag();
        }
		AttendanceBean entity = attdentList.get(groupPosition);
		String state="";
		// A remark of 0 gives 到校, and every other value, including 1, gives 离校. No "--" case
		// exists here, unlike the flat attendance adapter.
		if(entity.getRemark()==0)
			state="到校";
		else
			state="离校";
		ph.nameTv.setText(entity.getName());
		ph.stateTv.setText(entity.getName());
		ph.stateTv.setText(state);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Caches the views of one group row so that findViewById runs only when the row is first
	 * inflated.
	 */
	class ParentHolder
	   {
	       private ImageView img;//学生照片
	       private TextView nameTv;//姓名
	       private TextView stateTv;//到校/离校
	       private TextView timeTv;//时间
	   }
	class ChildHolder
	   {
	       private ImageView img;//学生照片
	       private TextView stateTv;//到校/离校
	       private TextView timeTv;//时间
	   }
}
