/*
 * Adapter over a list of image entries passed in by the caller and kept by reference. Each cell
 * picks its source in a fixed order: a bitmap in memory wins, then a url loaded through Picasso,
 * and otherwise the add image. Changes to the list show after notifyDataSetChanged.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.wk.bean.ImageEntity;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Photo grid of a news item being edited: saved photos (url), newly taken ones (bitmap), and an
 * entry with neither as the add button.
 */
public class ImageGridModifyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<ImageEntity> list;

	public ImageGridModifyAdapter(Context context, List<ImageEntity> list, Handler handler) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.imagegrid_item, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		ImageEntity entity = list.get(position);
		// The bitmap is checked first, so an entry that has both a bitmap and a url shows the
		// bitmap.
		if (entity.getBitmap() != null) {
			// Cancelling first stops a Picasso load still pending from an earlier binding of this
			// recycled view from replacing the bitmap when it completes.
			Picasso.with(context).cancelRequest(img);
			img.setImageBitmap(entity.getBitmap());
		} else if (!StringUtil.isStringEmpty(entity.getImg())) {
			// The loading drawable serves both as the placeholder and as the image on failure, so
			// a broken url looks like a load in progress.
			Picasso.with(context).load(entity.getImg()).placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(img);
		} else {
			// An entry with neither a bitmap nor a url is drawn as the add button.
			Picasso.with(context).load(R.drawable.addpic0).into(img);
		}
		return convertView;
	}
}
