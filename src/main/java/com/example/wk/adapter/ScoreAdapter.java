/*
 * Shows the monthly score entries from the MainLogic singleton's score list as expandable rows:
 * each row shows the month and score, and its content panel and arrow icon follow the entry's
 * check flag. Rows are recycled through an ItemHolder kept in the view tag.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.bean.ScoreMonthBean;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;

public class ScoreAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context;

	public ScoreAdapter(Context ctx) {

		inflater = LayoutInflater.from(ctx);
		this.context = ctx;
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getScoreList().size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the same entry getView binds at this position.
		return MainLogic.getIns().getScoreList().get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	private final class ItemHolder {
		TextView scoreTv;
		ImageView icon;
		TextView contentTv;
		RelativeLayout contentRel;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ItemHolder holder;

		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.score_list_item, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.scoreTv = (TextView) convertView.findViewById(R.id.scoreTv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
			holder.contentRel = (RelativeLayout) convertView.findViewById(R.id.contentRel);

			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		final ScoreMonthBean entity = MainLogic.getIns().getScoreList().get(position);

		// The time string needs at least six characters: the first four become the year and the
		// next two the month, so "123456" shows as "1234年56月"; a shorter string makes substring
		// throw.
		String time = entity.getTime().substring(0, 4) + "年" + entity.getTime().substring(4, 6) + "月";
		holder.scoreTv.setText(time + ":" + entity.getScore()+"分");
		holder.contentTv.setText(entity.getContent());
		
		// Both branches set the icon and visibility because a recycled row may carry the other
		// state; a row expands or collapses only when its entry's check flag changes and the list
		// is bound again.
		if(entity.isCheck())
		{
			holder.icon.setImageResource(R.drawable.icon_down);
			holder.contentRel.setVisibility(View.VISIBLE);
		}else{
			holder.icon.setImageResource(R.drawable.icon_go);
			holder.contentRel.setVisibility(View.GONE);
		}
		


		return convertView;
	}

}
