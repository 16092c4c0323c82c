/*
 * Lays out ImageEntity pictures at a fixed width, with each cell's height derived from the
 * entity's own width and height. It also binds like and message counts into text views. Images
 * load through Picasso with icon_loading as the placeholder, or as the image itself when the URL
 * is empty. Edit mode grays the background and shows a check image for chosen entities.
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
import android.widget.TextView;

import com.example.wk.bean.ImageEntity;
import com.example.wk.util.StringUtil;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PictureListAdapter2 extends BaseAdapter {
	private Context context;
	List<ImageEntity> imageList;
	private LayoutInflater inflater;
	/**
	 * Target width in pixels of every image. Heights are derived from it for each item.
	 */
	private int size;
	public PictureListAdapter2(Context context, List<ImageEntity> list,int size) {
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
			convertView = inflater.inflate(R.layout.picture_grid_item2, null);	
			holder.headPhoto = (ImageView) convertView.findViewById(R.id.headPhoto);
			holder.chooceImg = (ImageView) convertView.findViewById(R.id.chooceImg);
			holder.bg = (RelativeLayout) convertView.findViewById(R.id.bg);
			holder.zanTv = (TextView) convertView.findViewById(R.id.zanTv);
			holder.mesTv = (TextView) convertView.findViewById(R.id.mesTv);
			holder.bottom = (RelativeLayout) convertView.findViewById(R.id.bottom);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ImageEntity entity = imageList.get(position);
		if(!StringUtil.isStringEmpty(entity.getImgs())){
			// Double division keeps fractions: 900x500 gives 1.8, which is over 1.5, so with size
			// 300 the height is 300/1.5 = 200. A zero height with a positive width gives Infinity
			// and takes this branch. If both are 0 the ratio is NaN, the test fails, and the next
			// check catches the zero width.
			if(((double)entity.getWidth()/(double)entity.getHeight())>1.5){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.headPhoto.getLayoutParams();
				params.width = size;
				params.height = (int)(size/1.5);
				holder.headPhoto.setLayoutParams(params);
				
				Picasso.with(context).load(entity.getImgs()).placeholder(R.drawable.icon_loading).into(holder.headPhoto);
			}else {
				// The width==0 test comes first and short-circuits, which keeps this integer
				// division and the one below from dividing by zero. The division is integer:
				// 400x900 gives 2, so the height becomes size*2, while 400x700 gives 1 and falls
				// through.
				if(entity.getWidth()==0 || entity.getHeight()/entity.getWidth()>=2){
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.headPhoto.getLayoutParams();
					params.width = size;
					params.height = size*2;
					holder.headPhoto.setLayoutParams(params);
					
					Picasso.with(context).load(entity.getImgs()).placeholder(R.drawable.icon_loading).into(holder.headPhoto);
				}else{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.headPhoto.getLayoutParams();
					params.width = size;
					// This keeps the source aspect ratio: 400x500 at size 300 gives 500*300/400 =
					// 375. Multiplying before dividing limits integer truncation to the final
					// step.
					params.height = entity.getHeight()*size/entity.getWidth();
					holder.headPhoto.setLayoutParams(params);
					
					Picasso.with(context).load(entity.getImgs()).placeholder(R.drawable.icon_loading).into(holder.headPhoto);
				}
			}
		}else{
			Picasso.with(context).load(R.drawable.icon_loading).into(holder.headPhoto);
		}
		holder.zanTv.setText(new StringBuilder(String.valueOf(entity.getZanCount())).toString());
		holder.mesTv.setText(new StringBuilder(String.valueOf(entity.getMesCount())).toString());
		// Both branches hide the bottom row. Edit mode differs only in the gray background and the
		// check image, and each is set in every branch so recycled cells drop old state.
		if(entity.isEdit()){
			holder.bottom.setVisibility(View.GONE);
			holder.bg.setBackgroundColor(Color.parseColor("#AAAAAA"));
			if(entity.getIsChoose()){
				holder.chooceImg.setVisibility(View.VISIBLE);
			}else{
				holder.chooceImg.setVisibility(View.GONE);
			}
		}else{
			holder.bottom.setVisibility(View.GONE);
			holder.bg.setBackgroundColor(Color.TRANSPARENT);
			holder.chooceImg.setVisibility(View.GONE);
		}
		return convertView;
	}

	class Holder {
		private ImageView headPhoto;
		private ImageView chooceImg;
		private TextView zanTv;
		private TextView mesTv;
		private RelativeLayout bottom;
		private RelativeLayout bg;
	}
}
