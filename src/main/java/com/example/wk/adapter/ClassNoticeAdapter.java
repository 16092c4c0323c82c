/*
 * Renders MainLogic's shared getClassNotice() list as notice rows showing sender name, content,
 * time, reply count and an optional history label. The list is read on every call, so the rows
 * reflect its current contents. Each row's body background is chosen from the "root" value in
 * ConfigApp.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.bean.ClassNotice;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;

/**
 * 通知界面中的列表
 * */
public class ClassNoticeAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context;

	public ClassNoticeAdapter(Context ctx) {
		this.inflater = LayoutInflater.from(ctx);
		this.context = ctx;
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getClassNotice().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getClassNotice().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("position ------------>"+position);
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.classnotice_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.dot_num = (LinearLayout) convertView
					.findViewById(R.id.dot_num);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.body = (RelativeLayout) convertView.findViewById(R.id.body);
			holder.top = (TextView) convertView.findViewById(R.id.top);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		ClassNotice entity = MainLogic.getIns().getClassNotice().get(position);
		// 按登录类型设置背景
		switch (ConfigApp.getConfig().getInt("root", -1)) {
		case 0:
			holder.body.setBackgroundResource(R.drawable.bg_a2);
			break;
		case 1:
			holder.body.setBackgroundResource(R.drawable.bg_a3);
			break;
		case 2:
			holder.body.setBackgroundResource(R.drawable.bg_a1);
			break;
		}
		holder.name.setText(entity.getName());
		holder.content.setText(entity.getContent());
		// Keeps the first 16 characters of getDay(); a shorter string throws
		// StringIndexOutOfBoundsException.
		holder.time.setText(entity.getDay().substring(0, 16));
		// The count is joined to the label, e.g. 3 becomes "3回复".
		holder.count.setText(entity.getCount() + "回复");

		// The history label appears only when isShow() is true and getTop() is non-empty, e.g. a
		// top value of "X" shows "X历史数据"; otherwise it is hidden so recycled rows don't keep an
		// old label.
		if (entity.isShow() && !StringUtil.isStringEmpty(entity.getTop())) {
			holder.top.setText(entity.getTop() + "历史数据");
			holder.top.setVisibility(View.VISIBLE);
		} else {
			holder.top.setVisibility(View.GONE);
		}
		return convertView;
	}

	public final class ItemHolder {
		public TextView name;
		public TextView time;
		public TextView content;
		public LinearLayout dot_num;
		public TextView count;
		public RelativeLayout body;
		public TextView top;
	}

}
