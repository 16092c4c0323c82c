/*
 * Lists the school news items held in MainLogic.getIns().getSnb(), showing the title, a shortened
 * time, a view count with the "次浏览" suffix, and a thumbnail loaded with Picasso. In edit mode an
 * item's delete button is shown. A tap sends MainActivity00.DELETE_NEWS with the item's id through
 * MainActivity00.sendHandlerMessage, so the deletion itself happens there.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.activity.MainActivity00;
import com.example.wk.bean.SchoolNewsBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

public class SchoolNewsAdapter2 extends BaseAdapter {

	private LayoutInflater inflater = null;// 布局容器
	private Context context;

	public SchoolNewsAdapter2(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		context = ctx;
	}

	public int getCount() {
		// Reads the shared list on each call, so the count matches the list that getItem and
		// getView index.
		return MainLogic.getIns().getSnb().size();
	}

	public Object getItem(int position) {
		return MainLogic.getIns().getSnb().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.schoolnews_item2, null);
			holder.title = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.deleteBtn = (TextView)convertView.findViewById(R.id.deleteBtn);
			holder.img = (ImageView)convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		final SchoolNewsBean entity = MainLogic.getIns().getSnb().get(position);
		holder.title.setText(entity.getTitle());
		// Keeps at most the first 10 characters of the time string and then trims them.
		String time = entity.getTime();
		// For example, a 16-character time string is cut to its first 10 characters, while a
		// shorter one is only trimmed.
		holder.time.setText((time.length() > 10 ? time.substring(0, 10) : time).trim());
		holder.count.setText(new StringBuilder(String.valueOf(entity.getCount())).append("次浏览").toString());
		if(entity.isEdit()){
			holder.deleteBtn.setVisibility(View.VISIBLE);
			// A new listener is set on each bind and captures this row's final entity, so a
			// recycled button sends the id of the item now shown.
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity00.sendHandlerMessage(MainActivity00.DELETE_NEWS, entity.getId());
				}
			});
		}else{
			// The previous listener stays attached, but the button is hidden.
			holder.deleteBtn.setVisibility(View.GONE);
		}
		// An empty image URL shows icon_loading directly. Otherwise icon_loading serves as both
		// the placeholder and the error image.
		if(!StringUtil.isStringEmpty(entity.getImg())){
			Picasso.with(context).load(entity.getImg()).placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(holder.img);
		}else{
			Picasso.with(context).load(R.drawable.icon_loading).into(holder.img);
		}
		return convertView;
	}

	public final class ItemHolder {
		public TextView title;
		public TextView time;
		public TextView count;
		public TextView deleteBtn;
		public ImageView img;
	}
}
