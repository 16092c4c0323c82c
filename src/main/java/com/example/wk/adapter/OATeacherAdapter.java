/*
 * Lists teacher notices held in the shared MainLogic singleton, reading the list afresh on each
 * call. Each row shows the author and department, the content, the trimmed time and the reply
 * count. The row background is chosen from the "root" config value.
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

import com.example.wk.bean.OATeacher;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wkevolve.act.R;

public class OATeacherAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context;

	public OATeacherAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		context = ctx;
	}

	public int getCount() {
		// The count and the items both come from the singleton's list, so changes to it appear
		// after notifyDataSetChanged.
		return MainLogic.getIns().getOaTeacher().size();
	}

	public Object getItem(int position) {
		return MainLogic.getIns().getOaTeacher().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {// 获取view
		System.out.println("position ------------>" + position);
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.classnotice_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.dot_num = (LinearLayout) convertView.findViewById(R.id.dot_num);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.body = (RelativeLayout) convertView.findViewById(R.id.body);
			holder.top = (TextView) convertView.findViewById(R.id.top);

			// Runs only when a view is first inflated, so a recycled row keeps the background it
			// got then. If "root" is absent, the -1 default reaches the default branch and no
			// background is set.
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
			default:
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		
		// Fetched again by position, so the row always shows the current list entry, not one held
		// in the holder.
		OATeacher entity = MainLogic.getIns().getOaTeacher().get(position);
		
		// For name "Li" and department "Math" this shows "Li[Math]".
		holder.name.setText(entity.getName() + "[" + entity.getDpm_name() + "]");
		holder.content.setText(entity.getContent());
		// Keeps the first 16 characters of the time string. The string must be at least that long,
		// or substring throws.
		holder.time.setText(entity.getTime().substring(0, 16));
		holder.count.setText(entity.getCount() + "回复");
		// The top marker is hidden on every row.
		holder.top.setVisibility(View.GONE);

		return convertView;
	}

	public final class ItemHolder {
		public TextView name;
		public TextView time;
		public TextView content;
		public LinearLayout dot_num;
		public TextView count;
		public RelativeLayout body;
		private TextView top;
	}
}
