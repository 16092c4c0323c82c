/*
 * Backs a grid of image thumbnails from the MainLogic singleton's image list, putting mNumColumns
 * zero-height placeholder cells in front so real images start on the second row. Every position at
 * or past mNumColumns maps to image index position - mNumColumns. Thumbnails are loaded through
 * the shared ImageFetcher, whose target size setItemHeight updates. In edit mode each cell's
 * background shows whether its image is chosen, with the chosen color picked from the stored
 * "root" setting.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.ImageFetcher;
import com.example.wk.view.RecyclingImageView;
import com.example.wkevolve.act.R;

import java.util.List;

public class ShiShangImageAdapter extends BaseAdapter {

	private Context mContext;
	private int mItemHeight = 0;
	/**
	 * Number of placeholder cells before the first image; zero until setNumColumns is called, in
	 * which case no placeholders are added.
	 */
	private int mNumColumns = 0;
	private ImageFetcher mImageFetcher;

	public ShiShangImageAdapter(Context context, ImageFetcher imageFetcher) {
		mImageFetcher = imageFetcher;
		mContext = context;

		TypedValue tv = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);

	}

	public List<ImageEntity> getImagesThumb() {
		return MainLogic.getIns().getImageList();
	}

	@Override
	public int getCount() {
		// Adds one placeholder per column; with 2 columns and 5 images the grid has 7 cells.
		return MainLogic.getIns().getImageList().size() + mNumColumns;
	}

	@Override
	public Object getItem(int position) {
		// With 2 columns, positions 0 and 1 return null and position 2 returns image 0.
		return position < mNumColumns ? null : MainLogic.getIns().getImageList().get(position - mNumColumns);
	}

	@Override
	public long getItemId(int position) {
		// Placeholders all report id 0; image cells report their index in the image list.
		return position < mNumColumns ? 0 : position - mNumColumns;
	}

	@Override
	public int getViewTypeCount() {
		// Two types of views, the normal ImageView and the top row of empty
		// views
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Placeholders use their own view type so they are never recycled into image cells, which
		// expect a ViewHolder tag.
		return (position < mNumColumns) ? 1 : 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		// First check if this is the top row
		if (position < mNumColumns) {
			if (convertView == null) {
				convertView = new View(mContext);
			}
			// Empty placeholder view with zero height
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			return convertView;
		}

		// Now handle the main ImageView thumbnails
		ViewHolder ivHolder = null;
		if (convertView == null) { // if it's not recycled, instantiate and
									// initialize
			ivHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.picture_show_item, null);
			
			ivHolder.ivImg = (RecyclingImageView) convertView.findViewById(R.id.xiang_che_img);
			ivHolder.bg = (LinearLayout) convertView.findViewById(R.id.bg);
			ivHolder.bg.setGravity(position%2==0?Gravity.LEFT:Gravity.RIGHT);
			
			convertView.setTag(ivHolder);
		} else { // Otherwise re-use the converted view
			ivHolder = (ViewHolder) convertView.getTag();
		}

		// Background order: outside edit mode it is transparent; in edit mode a chosen image takes
		// the color for the current "root" value and an unchosen one takes a fixed color.
		if (MainLogic.getIns().getImageList().get(position - mNumColumns).isEdit()) {
			if (MainLogic.getIns().getImageList().get(position - mNumColumns).getIsChoose()) {
				if (ConfigApp.getConfig().getInt("root", 0) == 2) {
					ivHolder.bg.setBackgroundColor(Color.parseColor("#D90303"));
				} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
					ivHolder.bg.setBackgroundColor(Color.parseColor("#3AAFDA"));
				} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
					ivHolder.bg.setBackgroundColor(Color.parseColor("#F8744D"));
				}
			}else{
				ivHolder.bg.setBackgroundColor(Color.parseColor("#AAAAAA"));
			}
		}else{
			ivHolder.bg.setBackgroundColor(Color.TRANSPARENT);
		}

		// The fetcher loads by the image's getImgs value into the recycled view, which a later
		// bind may reuse for a different image.
		mImageFetcher.loadImage(MainLogic.getIns().getImageList().get(position - mNumColumns).getImgs(), ivHolder.ivImg);
		return convertView;
	}

	/**
	 * 设置Item高度,改变大小
	 */
	public void setItemHeight(int height) {
		// Skips work when the height is unchanged, so repeated layout passes do not trigger a full
		// refresh each time.
		if (height == mItemHeight) {
			return;
		}
		mItemHeight = height;
		mImageFetcher.setImageSize(height);
		notifyDataSetChanged();
	}

	public void setNumColumns(int numColumns) {
		// Only stores the count; positions mapped after this use the new offset.
		mNumColumns = numColumns;
	}

	public int getNumColumns() {
		return mNumColumns;
	}

	private class ViewHolder {
		private ImageView ivImg;
		private LinearLayout bg;
	}

}
