/*
 * Lists the class entries in MainLogic's getClassInfoes() array, each with its image and name. The
 * array is read again on every call, so the rows follow MainLogic's current contents. Row 0 shows
 * the bare name on its own background, and later rows append 的通知列表 and alternate between two
 * backgrounds.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

/**
 * 通知界面的班级选择
 * */
public class ClassChooseNoticeAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	public ClassChooseNoticeAdapter(Context ctx) {
		this.inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// Count, item and row content all index the same shared array, so it must not change
		// length between getCount and getView.
		return MainLogic.getIns().getClassInfoes().length;
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getClassInfoes()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.classchoosenotice_item,
					null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.next = (ImageView) convertView.findViewById(R.id.next);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.img.setBackgroundResource(MainLogic.getIns().getClassInfoes()[position].getImage());
		// Only the first entry keeps its plain name; e.g. entry 2 reads "<className>的通知列表".
		if(position == 0){
			holder.title.setText(MainLogic.getIns().getClassInfoes()[position].getClassName());
		}else{
			holder.title.setText(MainLogic.getIns().getClassInfoes()[position].getClassName()+"的通知列表");
		}
		
		// Row 0 gets new_bg5; after that even rows get ls_bg25 and odd rows get ls_bg26, e.g. rows
		// 1, 2, 3 give ls_bg26, ls_bg25, ls_bg26.
		if(position == 0){
			convertView.setBackgroundResource(R.drawable.new_bg5);
		}else{
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.ls_bg25);
			} else {
				convertView.setBackgroundResource(R.drawable.ls_bg26);
			}
		}
		return convertView;
	}

	public final class ItemHolder {
		public ImageView img;
		public ImageView next;
		public TextView title;
	}

}
