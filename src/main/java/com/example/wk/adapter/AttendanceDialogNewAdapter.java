/*
 * Lists the shared MainLogic attendance detail entries, each with its client time and an arrive or
 * leave label, optionally with a photo. The isImage value fixed at construction picks the row
 * layout: 0 uses the layout with an image, loaded rounded at 200 by 200, and any other value a
 * text-only layout.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.bean.AttendanceDetail;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.RoundedTransformation;
import com.example.wkevolve.act.R;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class AttendanceDialogNewAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private Context context;
	Date nowDate = new Date();
	/**
	 * Fixed per adapter, so recycled rows always come from the same layout and holder.image is set
	 * exactly when it is used.
	 */
	private int isImage = 0;

	public AttendanceDialogNewAdapter(Context context, int isImage) {

		inflater = LayoutInflater.from(context);
		this.context = context;
		this.isImage = isImage;
	}

	@Override
	public int getCount() {

		return MainLogic.getIns().getAttdetaillist().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getAttdetaillist().get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 设置组内子控件的资源
	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		ItemHolder holder;
		if (v == null) {
			holder = new ItemHolder();
			// Only the image layout looks up holder.image; the text-only layout leaves it null.
			if (isImage == 0) {
				v = inflater
						.inflate(R.layout.attendancedialog_new_img_item, null);
				holder.image = (ImageView) v.findViewById(R.id.image);
			} else {

				v = inflater.inflate(R.layout.attendancedialog_new_item, null);
			}

			holder.lasttime = (TextView) v.findViewById(R.id.lasttime);
			holder.inout = (TextView) v.findViewById(R.id.inouot);
			v.setTag(holder);
		} else {
			holder = (ItemHolder) v.getTag();
		}

		// Remark 0 shows "到校"; every other value shows "离校".
		String inout = MainLogic.getIns().getAttdetaillist().get(position).getRemark() == 0 ? "到校"
				: "离校";

		holder.lasttime.setText(MainLogic.getIns().getAttdetaillist().get(position)
				.getClientTime());
		holder.inout.setText(inout);

		if (isImage == 0) {
			// The entry's getImgs value is loaded with the loading drawable as placeholder and
			// error image, then resized and rounded.
			Picasso.with(context).load(MainLogic.getIns().getAttdetaillist().get(
					position).getImgs())
					.placeholder(R.drawable.icon_loading)
					.error(R.drawable.icon_loading).resize(200, 200)
					.transform(new RoundedTransformation(20, 0))
					.into(holder.image);

		}

		return v;
	}

	public final class ItemHolder {

		public TextView inout;
		public TextView lasttime;
		public ImageView image;
	}

}
