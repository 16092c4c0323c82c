/*
 * Supplies a pager with one ImageView per page and loads each page's image address into a recycled
 * view with Picasso. getCount caches the list size in size, and getPosition uses that cache to map
 * pager positions back to list indexes, so the count must be read before pages are built. When
 * infinite looping is switched on through setInfiniteLoop, the count becomes Integer.MAX_VALUE and
 * positions wrap around the list.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.wk.util.LogUtil;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private List<String> imageAddList;
	private boolean isInfiniteLoop;
	private int size;
	/**
	 * Used only when the list is empty or the chosen address is empty; Picasso loads use
	 * icon_loading as both their placeholder and their error image.
	 */
	private int placeholder = R.drawable.icon_loading;

	public ImagePagerAdapter(Context context, List<String> imageAddList,
			int placeholder) {
		this.context = context;
		this.imageAddList = imageAddList;
		this.isInfiniteLoop = false;
		this.placeholder = placeholder;
	}

	@Override
	public int getCount() {
		// Infinite loop
		size = imageAddList == null ? 0 : imageAddList.size();
		return isInfiniteLoop ? Integer.MAX_VALUE : imageAddList == null ? 0
				: imageAddList.size();
	}

	/**
	 * get really position
	 */
	private int getPosition(int position) {
		if (size == 0)
			position = 0;
		else if (isInfiniteLoop) {
			// Wraps the pager position onto the list; for example, position 7 with 3 images gives
			// index 1.
			position = position % size;
		}

		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();

			ImageView imageView = new ImageView(context);
			holder.imageView = imageView;
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			view = holder.imageView;
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if ((imageAddList != null) && (imageAddList.size() > 0)
				&& !StringUtil.isStringEmpty(imageAddList.get(getPosition(position)))) {
			LogUtil.e("position", getPosition(position) + "");
			LogUtil.e("url", imageAddList.get(getPosition(position)));
			Picasso.with(context).load(imageAddList.get(getPosition(position)))
					.placeholder(R.drawable.icon_loading)
					.error(R.drawable.icon_loading).into(holder.imageView);
		} else
			holder.imageView.setImageResource(placeholder);
		return view;
	}

	private static class ViewHolder {

		ImageView imageView;
	}

	/**
	 * @return the isInfiniteLoop
	 */
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * @param isInfiniteLoop
	 *            the isInfiniteLoop to set
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		// Returns the adapter so the setting can be chained right after construction.
		return this;
	}
}
