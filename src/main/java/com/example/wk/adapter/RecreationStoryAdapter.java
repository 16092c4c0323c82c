/*
 * Shows RecreationStoryBean items as rows with title, summary and a cover image loaded by Picasso,
 * and hides the row layout's delete button. The constructor copies the entries into the adapter's
 * own public list. Callers that want to change the rows edit that field and then notify.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.RecreationStoryBean;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Stories and songs of one type: cover, title and summary.
 */
public class RecreationStoryAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Owned by the adapter and filled from the constructor argument, so later changes to that
	 * argument do not reach the rows.
	 */
	public List<RecreationStoryBean> list = new ArrayList<RecreationStoryBean>();

	public RecreationStoryAdapter(Context context, List<RecreationStoryBean> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recreation_story_item, null);
			// Hidden only when a row is first inflated; recycled rows stay hidden because nothing
			// here shows the button again.
			convertView.findViewById(R.id.deleteBtn).setVisibility(View.GONE);
		}
		RecreationStoryBean entity = list.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(entity.getTitle());
		((TextView) convertView.findViewById(R.id.content)).setText(entity.getSummary());
		ImageView img = (ImageView) convertView.findViewById(R.id.image);
		// When StringUtil reports the cover url as non-empty, the cover is loaded with the loading
		// icon as both placeholder and error image.
		if (!StringUtil.isStringEmpty(entity.getCoverImg())) {
			Picasso.with(context).load(entity.getCoverImg()).placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(img);
		} else {
			// Loading the icon even without a url replaces the cover left over from the row this
			// view last showed. It also cancels any earlier Picasso request for this ImageView.
			Picasso.with(context).load(R.drawable.icon_loading).into(img);
		}
		return convertView;
	}
}
