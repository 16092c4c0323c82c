/*
 * Shows each school name from MainLogic.getIns().getSchools() as one text row inflated from
 * course_listitem. The count, items and row text all read that shared list on each call, and
 * getItem returns the Schools object at the given position.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.bean.Schools;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

public class SchoolOAAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;//布局容器  

	public SchoolOAAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
	}

	public int getCount() {
		return MainLogic.getIns().getSchools().size();
	}

	public Object getItem(int position) {
		return MainLogic.getIns().getSchools().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Prints each bound position to standard output.
		System.out.println("position ------------>"+position);
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.course_listitem, null);
			// The holder's day field is bound to the view with id content, which is the only text
			// the row sets.
			holder.day = (TextView)convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}			
		holder.day.setText(MainLogic.getIns().getSchools().get(position).getName());
		return convertView;
	}

	public final class ItemHolder {
		public TextView day;
		public TextView content;
	}

}
