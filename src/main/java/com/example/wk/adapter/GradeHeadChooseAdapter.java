/*
 * Lists class names from the array returned by MainLogic's getGradeInfo, read afresh on every
 * call. Type 0 entries are drawn in #ff6000 with the next arrow visible, and type 1 entries in
 * #3e3a39 with the arrow hidden.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

/**
 * 选择班级适配器.
 */
public class GradeHeadChooseAdapter extends BaseAdapter{
	
	private LayoutInflater inflater = null;
	
	public GradeHeadChooseAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// A null array would throw NullPointerException here, so the array must be set before the
		// list is shown.
		return MainLogic.getIns().getGradeInfo().length;
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getGradeInfo()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ItemHolder holder;
		if (convertView==null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.gradeheadchoose_item, null);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.next = (ImageView)convertView.findViewById(R.id.next);
			convertView.setTag(holder);
			
		}else{
			holder = (ItemHolder)convertView.getTag();
		}
		
		holder.title.setText(MainLogic.getIns().getGradeInfo()[position].getName());
		
		// Any type other than 0 or 1 changes neither the colour nor the arrow, so a recycled row
		// keeps the look of the entry it last showed.
		if (MainLogic.getIns().getGradeInfo()[position].getType()==0) {
			holder.title.setTextColor(Color.parseColor("#ff6000"));
			holder.next.setVisibility(View.VISIBLE);
		}else if (MainLogic.getIns().getGradeInfo()[position].getType()==1) {
			holder.title.setTextColor(Color.parseColor("#3e3a39"));
			holder.next.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	public final class ItemHolder {
		public TextView title;
		public ImageView next;
	}
}
