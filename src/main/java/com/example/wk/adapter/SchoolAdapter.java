/*
 * Builds a menu grid whose first six cells are fixed actions with their own labels and icons,
 * followed by one cell per school from the MainLogic singleton. Every call reads
 * MainLogic.getIns().getSchools() afresh, so the count and content follow that shared list as it
 * stands when the adapter view asks.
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
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

import java.util.List;

public class SchoolAdapter extends BaseAdapter {
	private List<Schools> list;
	private LayoutInflater inflater;
	private Context context;

	public SchoolAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// Six fixed action cells come before the schools, so three schools give 9 cells.
		return MainLogic.getIns().getSchools().size()+6;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.head_school_item, null);
			viewholder.schoolImg = (ImageView)convertView.findViewById(R.id.schoolImg);
			viewholder.schoolName = (TextView)convertView.findViewById(R.id.name);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder)convertView.getTag();
		}
		// Positions 0 to 5 map to the fixed actions in order. All later positions are schools.
		if(position == 0){
			viewholder.schoolName.setText("给家长发通知");
			viewholder.schoolImg.setImageResource(R.drawable.xz_iconb);
		}else if(position == 1){
			viewholder.schoolName.setText("给老师发通知");
			viewholder.schoolImg.setImageResource(R.drawable.xz_icona);
		}else if(position == 2){
			viewholder.schoolName.setText("通讯录");
			viewholder.schoolImg.setImageResource(R.drawable.xz_iconc);
		}else if(position == 3){
			viewholder.schoolName.setText("发布校园新闻");
			viewholder.schoolImg.setImageResource(R.drawable.ico_newsm);
		}else if(position == 4){
			viewholder.schoolName.setText("发布校园公告");
			viewholder.schoolImg.setImageResource(R.drawable.ico_notm);
		}else if(position == 5){
			viewholder.schoolName.setText("发布餐点");
			viewholder.schoolImg.setImageResource(R.drawable.icon_candian);
		}else{
			// Subtracts the six fixed cells: position 6 is school 0 and position 8 is school 2.
			Schools sc = MainLogic.getIns().getSchools().get(position-6);
			viewholder.schoolName.setText(sc.getName());
			// Every school cell uses the same logo; only the name differs.
			viewholder.schoolImg.setImageResource(R.drawable.xz_xxlogo);
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView schoolImg;
		private TextView schoolName;
	}
	 
}
