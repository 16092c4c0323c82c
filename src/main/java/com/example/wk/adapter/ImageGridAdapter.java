/*
 * Adapter over a list of photo file paths passed in by the caller and kept by reference. An entry
 * equal to "" draws the add image instead of a photo. Photos are loaded by Picasso straight from
 * the file and cropped to 200 by 200.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Grid of the chosen photos (file paths); an empty path is the add button.
 */
public class ImageGridAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	protected Context context;
	/**
	 * Kept protected so ImageGridAdapter2 can read the paths and inflate with the same fields.
	 */
	protected List<String> list;

	public ImageGridAdapter(Context context, List<String> list, Handler handler) {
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
		// An empty path marks the add button's slot. Comparing "" first also handles a null entry
		// without throwing.
		if ("".equals(list.get(position))) {
			Picasso.with(context).load(R.drawable.addpic0).into(img);
		} else {
			// Resizing and center-cropping keep each cell at 200 by 200 pixels whatever the
			// photo's size.
			Picasso.with(context).load(new File(list.get(position))).resize(200, 200).centerCrop().into(img);
		}
		return convertView;
	}
}
