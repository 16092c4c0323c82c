/*
 * Fills a list of photo albums from the album list held by the MainLogic singleton, showing each
 * album's name, uploader and first photo loaded through Picasso. The type passed to the
 * constructor (SCHOOL, SELF or CLASS) decides which screen's handler gets a DELETE_ALBUM message
 * with the album id when a row's delete button is tapped. The delete button is shown only for
 * albums whose edit flag is set. Rows are recycled through an ItemHolder kept as the view's tag.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.activity.ClassPhotoActivity;
import com.example.wk.activity.MainActivity00;
import com.example.wk.activity.SchoolPhotoActivity;
import com.example.wk.activity.SelfPhotoActivity;
import com.example.wk.bean.AlbumBean;
import com.example.wk.logic.MainLogic;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

public class SchoolPhotoAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * One of SCHOOL, SELF or CLASS, fixed at construction and used in getView to pick where delete
	 * messages go.
	 */
	private int type;
	private Context context;
	public final static int SCHOOL = 0, SELF = 1, CLASS = 2;

	public SchoolPhotoAdapter(Context ctx, int type) {

		inflater = LayoutInflater.from(ctx);
		this.type = type;
		this.context = ctx;
	}

	@Override
	public int getCount() {
		// Reads the shared list on each call, so the row count follows whatever the singleton
		// holds when the list view asks.
		return MainLogic.getIns().getPhotoAlbumList2().size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	class ItemHolder {
		public ImageView image;
		public TextView name;
		public TextView author;
		public TextView deleteBtn;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ItemHolder holder;

		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.classphoto_list_item, null);

			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);

			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.author = (TextView) convertView.findViewById(R.id.count);
			holder.deleteBtn = (TextView) convertView.findViewById(R.id.deleteBtn);

			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		final AlbumBean entity = MainLogic.getIns().getPhotoAlbumList2().get(position);

		holder.name.setText(entity.getName());
		holder.author.setText(entity.getUper());

		// The first photo is the album cover; the photos array needs at least one slot, and a null
		// first slot shows the loading drawable instead of a network image.
		if (entity.getPhotos()[0] != null) {

			Picasso.with(context).load(entity.getPhotos()[0]).placeholder(R.drawable.icon_loading)
					.error(R.drawable.icon_loading).into(holder.image);

		} else {
			Picasso.with(context).load(R.drawable.icon_loading).into(holder.image);

		}

		// Visibility and the click listener are set on every bind because a recycled row still
		// carries the previous album's state; each listener captures this row's entity, so the id
		// sent is the one shown.
		if (type == SELF) {
			if (entity.isEdit()) {
				holder.deleteBtn.setVisibility(View.VISIBLE);

				holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SelfPhotoActivity.sendHandlerMessage(SelfPhotoActivity.DELETE_ALBUM, entity.getId());
					}
				});

			} else {
				holder.deleteBtn.setVisibility(View.GONE);

			}
		} else if (type == CLASS) {
			if (entity.isEdit()) {
				holder.deleteBtn.setVisibility(View.VISIBLE);
				holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ClassPhotoActivity.sendHandlerMessage(ClassPhotoActivity.DELETE_ALBUM, entity.getId());
					}
				});

			} else {
				holder.deleteBtn.setVisibility(View.GONE);

			}
		}else if(type==SCHOOL)
		{
			if (entity.isEdit()) {
				holder.deleteBtn.setVisibility(View.VISIBLE);
				holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// School albums send the same DELETE_ALBUM message and id to both the
						// school album screen and the main screen.
						SchoolPhotoActivity.sendHandlerMessage(SchoolPhotoActivity.DELETE_ALBUM, entity.getId());
						MainActivity00.sendHandlerMessage(MainActivity00.DELETE_ALBUM, entity.getId());

					}
				});

			} else {
				holder.deleteBtn.setVisibility(View.GONE);

			}
		}

		return convertView;
	}

}
