/*
 * Shows ImageEntity pictures in a grid of square cells whose pixel size is given to the
 * constructor. Each cell loads its URL with Picasso, showing icon_loading while loading, on error,
 * or when the URL is empty. In edit mode a cell gets a gray background, plus a check image when
 * its entity is chosen.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.wk.bean.ImageEntity;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PictureListAdapter extends BaseAdapter {
	private Context context;
	List<ImageEntity> imageList;
	private LayoutInflater inflater;
	/**
	 * Side length in pixels of each square thumbnail, applied to both width and height.
	 */
	private int size;
	public PictureListAdapter(Context context, List<ImageEntity> list,int size) {
		this.context = context;
		this.imageList = list;
		inflater = LayoutInflater.from(this.context);
		this.size = size;
	}

	public int getCount() {
		if(imageList == null){
			return 0;
		}else{
			return imageList.size();
		}
	}

	public Object getItem(int position) {
		// Returns null for every position, so callers must read entities from the list they passed
		// in.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.picture_grid_item, null);	
			holder.headPhoto = (ImageView) convertView.findViewById(R.id.headPhoto);
			// Layout params are resized only when a cell is first inflated. Recycled cells keep
			// the same square because size never changes. The cast requires headPhoto's parent in
			// picture_grid_item to be a RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.headPhoto.getLayoutParams();
			params.width = size;
			params.height = size;
			holder.headPhoto.setLayoutParams(params);
			holder.chooceImg = (ImageView) convertView.findViewById(R.id.chooceImg);
			holder.bg = (RelativeLayout) convertView.findViewById(R.id.bg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ImageEntity entity = imageList.get(position);
		if(!StringUtil.isStringEmpty(entity.getImgs())){
			Picasso.with(context).load(entity.getImgs()).placeholder(R.drawable.icon_loading).error(R.drawable.icon_loading).into(holder.headPhoto);
		}else{
			Picasso.with(context).load(R.drawable.icon_loading).into(holder.headPhoto);
		}
		// Every branch sets both the background and the check visibility, so a recycled cell never
		// keeps the previous item's edit state.
		if(entity.isEdit()){
			holder.bg.setBackgroundColor(Color.parseColor("#AAAAAA"));
			if(entity.getIsChoose()){
				holder.chooceImg.setVisibility(View.VISIBLE);
			}else{
				holder.chooceImg.setVisibility(View.GONE);
			}
		}else{
			holder.bg.setBackgroundColor(Color.TRANSPARENT);
			holder.chooceImg.setVisibility(View.GONE);
		}
		return convertView;
	}

	class Holder {
		private ImageView headPhoto;
		private ImageView chooceImg;
		private RelativeLayout bg;
	}
}
