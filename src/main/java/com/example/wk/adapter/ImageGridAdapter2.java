/*
 * Reuses the parent's fields and replaces getView. Each cell becomes a width-by-width square,
 * photos are cropped to that size, and the add slot shows the drawable picked by the stored "root"
 * value.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.example.wk.util.ConfigApp;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * ImageGridAdapter with square cells of the given width and the add button in the role's colour.
 */
public class ImageGridAdapter2 extends ImageGridAdapter {

	/**
	 * The add-button drawables, indexed by the stored "root" value.
	 */
	private static final int[] ADD = { R.drawable.addpic0, R.drawable.addpic1, R.drawable.addpic2 };
	private int width;

	public ImageGridAdapter2(Context context, List<String> list, Handler handler, int width) {
		super(context, list, handler);
		this.width = width;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.imagegrid_item, null);
			// Layout params are set only when a cell is inflated. Recycled cells keep them, so
			// every cell stays width by width.
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		if ("".equals(list.get(position))) {
			// Example: a stored root of 2 picks addpic2. With no stored value the default 0 picks
			// addpic0.
			Picasso.with(context).load(ADD[ConfigApp.getConfig().getInt("root", 0)]).into(img);
		} else {
			// The photo is cropped to the same width as the cell so it fills the square exactly.
			Picasso.with(context).load(new File(list.get(position))).resize(width, width).centerCrop().into(img);
		}
		return convertView;
	}
}
