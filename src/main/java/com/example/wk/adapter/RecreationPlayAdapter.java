/*
 * Binds RecreationPlayBean items to rows from recreation_play_item, each showing a title, the
 * author prefixed with "作者：", and a cover image. The cover is loaded through the ImageFetcher
 * passed in, not Picasso, so caching and threading are whatever that fetcher provides.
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

import com.example.wk.bean.RecreationPlayBean;
import com.example.wk.util.ImageFetcher;
import com.example.wkevolve.act.R;

import java.util.List;

public class RecreationPlayAdapter extends BaseAdapter {
	/**
	 * Public so callers can reach the backing list. getCount treats null as empty, but getView
	 * assumes a non-null list at every counted position.
	 */
	public List<RecreationPlayBean> list;
	private LayoutInflater inflater;
	private Context context;
	private ImageFetcher mImageFetcher;

	public RecreationPlayAdapter(Context context,ImageFetcher mImageFetcher, List<RecreationPlayBean> list) {
		this.mImageFetcher = mImageFetcher;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null here and id 0 below for every position, so click handlers must look up the
		// list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recreation_play_item, null);
			vh = new ViewHolder();
			vh.img = (ImageView) convertView.findViewById(R.id.image);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.auther = (TextView) convertView.findViewById(R.id.author);
			vh.imgRel = (RelativeLayout) convertView.findViewById(R.id.imgRel);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		RecreationPlayBean entity = list.get(position);
		vh.name.setText(entity.getTitle());
		vh.auther.setText("作者："+entity.getAuthor());
		// Called on every bind, including recycled rows, so the ImageView always gets the current
		// entity's cover.
		mImageFetcher.loadImage(entity.getCoverImg(), vh.img);
		return convertView;
	}

	private class ViewHolder {
		private ImageView img;
		private TextView name;
		private TextView auther;
		private RelativeLayout imgRel;
	}
}
