/*
 * Renders school notices read live from MainLogic's shared list as rows with title, date and view
 * count. When a notice is in edit mode, the row also shows a delete button. Tapping it does not
 * change the list; it posts DELETE_NOTICE with the notice id through MainActivity00, and removal
 * is left to whatever handles that message.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.activity.MainActivity00;
import com.example.wk.bean.SchoolNoticeBean;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

/**
 * Lists school notices from MainLogic's shared list, with title, date, view count and a delete
 * button in edit mode.
 */
public class SchoolNoticeAdapter2 extends BaseAdapter {

	private LayoutInflater inflater = null;

	public SchoolNoticeAdapter2(Context ctx) {
		inflater = LayoutInflater.from(ctx);
	}

	public int getCount() {
		return MainLogic.getIns().getSchoolNotices().size();
	}

	public Object getItem(int position) {
		return MainLogic.getIns().getSchoolNotices().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The four child views are looked up once at inflation and cached in the row's tag, so
		// recycled rows skip findViewById.
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.schoolnotice_item2, null);
			holder.title = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.deleteBtn = (TextView) convertView.findViewById(R.id.deleteBtn);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		final SchoolNoticeBean entity = MainLogic.getIns().getSchoolNotices().get(position);
		holder.title.setText(entity.getTitle());
		// Keeps only the first ten characters of a longer time, e.g. a 16-character value shows
		// characters 0 to 9; shorter values show whole. The time must not be null.
		holder.time.setText(entity.getTime().length() > 10 ? entity.getTime().substring(0, 10) : entity.getTime());
		// The count is followed by a fixed label suffix.
		holder.count.setText(entity.getCount() + "次浏览");
		// Visibility and listener are set on every bind, so a recycled row never keeps the delete
		// state or target of the notice it showed before.
		if (entity.isEdit()) {
			holder.deleteBtn.setVisibility(View.VISIBLE);
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener captures this bind's final entity, so the id sent is the id of
					// the notice currently in the row.
					MainActivity00.sendHandlerMessage(MainActivity00.DELETE_NOTICE, entity.getId());
				}
			});
		} else {
			holder.deleteBtn.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Stored as the row's tag; its fields are filled once at inflation and reused on every later
	 * bind of that row.
	 */
	public final class ItemHolder {
		public TextView title;
		public TextView time;
		public TextView count;
		public TextView deleteBtn;
	}
}
