/*
 * Lists leave records held by the shared MainLogic instance and re-reads that list on every count,
 * item and bind call, so rows follow the current data. The integer stored under root in ConfigApp
 * picks how a row is filled. Value 1 shows the requester, the leave type and a read-status button,
 * and value 2 shows only the leave type with an approval-status label. Any other value fills only
 * the common time, explanation and bottom-spacer fields. In mode 1, a click on an unread button
 * reports the row position through ClickCallBack.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.bean.LeaveRecords;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wkevolve.act.R;

public class LeaveRecordAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * May be null; the click handler checks it before calling it.
	 */
	private ClickCallBack clickCallBack;
	public interface ClickCallBack {
		void onItemClick(int position);
	}

	public LeaveRecordAdapter(Context ctx, ClickCallBack clickCallBack) {
		this.clickCallBack = clickCallBack;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getLeaveRecords().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getLeaveRecords().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the shared list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.leaverecord_item2, null);

			holder.title1 = (TextView) convertView.findViewById(R.id.title1);
			holder.title2 = (TextView) convertView.findViewById(R.id.title2);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.trightTv = (TextView) convertView.findViewById(R.id.trightBtn);
			holder.sright=(RelativeLayout) convertView.findViewById(R.id.srightBtn);
			holder.srightTv=(TextView) convertView.findViewById(R.id.zhuangtai_tv);
			holder.bottomView = convertView.findViewById(R.id.bottomView);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		LeaveRecords lr = MainLogic.getIns().getLeaveRecords().get(position);
		switch (ConfigApp.getConfig().getInt("root", 0)) {
		case 1:
			holder.trightTv.setVisibility(View.VISIBLE);
			holder.sright.setVisibility(View.GONE);
			holder.title1.setText("请假人："+lr.getName());
			holder.title2.setText("请假类型："+lr.getType());
			if(lr.isAgree()){
				holder.trightTv.setText("已读");
				holder.trightTv.setBackgroundResource(R.drawable.greybtn);
				// A new listener is set on each bind because rows are recycled; without it, an
				// already-read row could keep the callback of an unread row shown there earlier.
				holder.trightTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
					}
				});
			}else{
				holder.trightTv.setText("未读");
				holder.trightTv.setBackgroundResource(R.drawable.btnblueo);
				holder.trightTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(clickCallBack!=null)
							clickCallBack.onItemClick(position);
					}
				});
			}

			break;
		case 2:
			holder.trightTv.setVisibility(View.GONE);
			holder.sright.setVisibility(View.VISIBLE);
			holder.title1.setText("请假类型："+lr.getType());
			holder.title2.setVisibility(View.GONE);
			if(lr.isAgree()){
				holder.srightTv.setText("已同意");
				holder.srightTv.setTextColor(Color.parseColor("#AAAAAA"));
			}
			else{
				holder.srightTv.setText("未批复");
				holder.srightTv.setTextColor(Color.parseColor("#FFB623"));
			}

			break;
		case 3:
			break;
		}
		// Only the final row shows the bottom spacer; the else branch hides it again when a view
		// that was the last row is reused higher up.
		if (position == (MainLogic.getIns().getLeaveRecords().size() - 1))
			holder.bottomView.setVisibility(View.VISIBLE);
		else
			holder.bottomView.setVisibility(View.GONE);
		// Start and end are joined with a dash; for example, start 9:00 and end 17:00 read as
		// 请假时间：9:00-17:00.
		holder.time.setText("请假时间："+lr.getStartTime()+"-"+lr.getEndTime());
		holder.content.setText(lr.getExplain());
		return convertView;
	}

	public final class ItemHolder {
		private TextView title1;
		private TextView title2;
		private TextView time;
		private TextView content;
		private TextView trightTv;
		private RelativeLayout sright;
		private TextView srightTv;
		private View bottomView;
	}
}
